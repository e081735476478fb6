/*
 * A data-bound view model for a member profile edit screen. init() starts two requests at once:
 * one loads the member record by Firebase UID into the bindable fields, and one loads the province
 * list. Province, city and district names from the record are kept as plain strings. They are
 * matched against the lists whichever way the responses arrive, and the city and district lists
 * load only when the view reports a selected province or city. setMemberInfo checks the display
 * name, uploads a locally picked photo to Firebase Storage if there is one, and then sends the
 * update. The activity is used for toasts, for the working bar when it implements
 * CommonAppInterface, and for finishing the screen.
 */
package net.evvotec.app.dltvelearning.profile;

import net.evvotec.app.dltvelearning.BR;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.databinding.Bindable;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evvotec.app.dltvelearning.Globals;
import net.evvotec.app.dltvelearning.webapi.base.ThaiAddressServer;
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer;
import net.evvotec.app.dltvelearning.webapi.datamodel.City;
import net.evvotec.app.dltvelearning.webapi.datamodel.District;
import net.evvotec.app.dltvelearning.webapi.datamodel.Member;
import net.evvotec.app.dltvelearning.webapi.datamodel.Province;
import net.evvotec.app.dltvelearning.webapi.request.GetCityRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetDistrictRequest;
import net.evvotec.app.dltvelearning.webapi.request.GetMemberInfoRequest;
import net.evvotec.app.dltvelearning.webapi.request.SetMemberInfoRequest;
import net.evvotec.app.dltvelearning.webapi.response.GetCityResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetDistrictResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetMemberInfoResponse;
import net.evvotec.app.dltvelearning.webapi.response.GetProvinceResponse;
import net.evvotec.app.dltvelearning.webapi.response.SetMemberInfoResponse;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.util.BaseViewModel;
import net.evvotec.util.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own DatePickerDialog listener, so onCalendarClick passes this and onDateSet
 * receives the chosen date.
 */
public class ProfileActivityViewModel extends BaseViewModel implements DatePickerDialog.OnDateSetListener {

    private String displayName;
    private String imageUrl;
    /**
     * After a new upload succeeds, the stored object at this URL is deleted and the field is
     * replaced with the new download URL.
     */
    private String originalImageUrl; //This is for delete when image changed
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNo;
    private String address;
    private String postCode;
    /**
     * Holds the gender code from the server or from the gender buttons. It is compared
     * case-insensitively with the M and F constants, and null leaves both radio states off.
     */
    private String flgGender;
    private final String flgGenderM = "M";
    private final String flgGenderF = "F";


    /**
     * The three selected objects stay null until the view picks a value. setMemberInfo adds a
     * location field to the request only when its object is non-null.
     */
    private Province selectedProvince;
    private City selectedCity;
    private District selectedDistrict;
    /**
     * Not bindable and never notified; it is sent back unchanged in the update request.
     */
    private String idCard;

    /**
     * After a fetch, each list starts with a placeholder entry with id 0. Index 0 therefore means
     * no choice. The getters return these same instances, so bound views see the in-place changes
     * after a notification.
     */
    private List<District> districtList = new ArrayList<>();
    private List<City> cityList = new ArrayList<>();
    private List<Province> provinceList = new ArrayList<>();

    /**
     * The birth date is split into parts, with the month 1-based. Zero means unset, and the
     * getters then render an empty string.
     */
    private int year = 0;
    private int month = 0;
    private int date = 0;


    private FirebaseAuth mAuth = null;
    private FirebaseAuth.AuthStateListener mAuthListener = null;
    private String TAG = "ProfileViewModel";
    private StorageReference mStorageRef;

    private final Activity activity;

    /**
     * Parses the member record's birth date. A string in any other pattern is dropped silently by
     * setBirthDate.
     */
    final SimpleDateFormat birthDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * The names from the member record wait here until the lists that may hold them have loaded.
     * selectText is the placeholder label, and it is turned into an empty string when saving.
     */
    String selectedCityName = "";
    String selectedDistrictName = "";
    String selectText = "-- select --";
    int selectedProvinceIndex = 0;
    String selectedProvinceName = "";

    public ProfileActivityViewModel(Activity activity) {
        super(activity);
        this.activity = activity;
    }

    /**
     * The two fetches run with no ordering between their responses. mStorageRef is set here, so
     * init must run before uploadProfilePicture.
     */
    public void init() {
        fetchData();
        fetchProvinceData();
        mStorageRef = FirebaseStorage.getInstance().getReference();
    }

    @Bindable
    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        notifyPropertyChanged(BR.imageUrl);
    }

    @Bindable
    public String getDisplayName() {
        // Returns an empty string for null so that the length check in setMemberInfo always has a
        // value to measure.
        return this.displayName != null ? this.displayName : "";
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
        notifyPropertyChanged(BR.displayName);
    }

    @Bindable
    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
        notifyPropertyChanged(BR.firstName);
    }

    @Bindable
    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
        notifyPropertyChanged(BR.lastName);
    }

    @Bindable
    public String getEmail() {
        return email;
    }


    @Bindable
    public String getPhoneNo() {
        return phoneNo;
    }


    @Bindable
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
        notifyPropertyChanged(BR.address);
    }


    @Bindable
    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
        notifyPropertyChanged(BR.postCode);
    }

    @Bindable
    public boolean isMale() {
        if(flgGender == null) return false;
        return flgGender.equalsIgnoreCase(flgGenderM);
    }

    @Bindable
    public boolean isFemale() {
        if(flgGender == null) return false;
        return flgGender.equalsIgnoreCase(flgGenderF);
    }

    /**
     * A two-state setter for bindings: false maps to female, so it can never clear the gender.
     */
    @Deprecated
    public void setMale(boolean male) { // Dont use this method
        if (male) {
            setMale();
        } else {
            setFemale();
        }
    }

    public void setMale() {
        this.setFlgGender("M");
    }

    public void setFemale() {
        this.setFlgGender("F");
    }

    /**
     * Notifies both male and female because this one field drives both radio states.
     */
    public void setFlgGender(String flgGender) {
        this.flgGender = flgGender;
        notifyPropertyChanged(BR.male);
        notifyPropertyChanged(BR.female);
    }

    @Bindable
    public String getFlgGender() {
        return this.flgGender;
    }

    /**
     * Zero-padded to two digits, so 7 becomes "07". The same padding is used by getMonth.
     */
    @Bindable
    public String getDate() {
        if (date == 0) return "";
        return String.format("%02d", date);
    }

    @Bindable
    public String getMonth() {
        if (month == 0) return "";
        return String.format("%02d", month);
    }

    @Bindable
    public String getYear() {
        if (year == 0) return "";
        return String.valueOf(year);
    }

    /**
     * Splits the timestamp into parts, adding 1 because Calendar months are zero-based. For
     * example, "2001-03-09 00:00:00" gives date 9, month 3 and year 2001. A null or unparsable
     * string throws, the exception is caught, and the old values stay with no notifications sent.
     */
    void setBirthDate(String dString) {
        try {
            Date date = birthDateFormat.parse(dString);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            this.date = calendar.get(Calendar.DATE);
            this.month = calendar.get(Calendar.MONTH) + 1;
            this.year = calendar.get(Calendar.YEAR);
            notifyPropertyChanged(BR.date);
            notifyPropertyChanged(BR.month);
            notifyPropertyChanged(BR.year);
        } catch (Exception e) {
        }
    }

    /**
     * Asks the web app server for the member with the UID from Globals and copies each field
     * through its setter so the bindings refresh. An HTTP error, a null body, a null member or a
     * network failure leaves every field as it was.
     */
    public void fetchData() {
        GetMemberInfoRequest request = new GetMemberInfoRequest(Globals.getFirebaseUID());
        WebAppServer.INSTANCE.createService().GetMember(request).enqueue(new Callback<GetMemberInfoResponse>() {
            @Override
            public void onResponse(Call<GetMemberInfoResponse> call, Response<GetMemberInfoResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Member member = response.body().getMsgDesc();
                    if (member == null) return;
                    setImageUrl(member.getPhotoUri());
                    // Kept apart from imageUrl because imageUrl may later hold a local file path,
                    // while the old remote picture still needs deleting.
                    originalImageUrl = member.getPhotoUri();
                    setAddress(member.getContactAddress());
                    setDisplayName(member.getDspName());
                    setLastName(member.getLastName());
                    setFirstName(member.getFirstName());
                    setFlgGender(member.getFlgGender());
                    setPostCode(member.getZip());
                    setIdCard(member.getIdCard());
                    setPhoneNo(member.getPhoneNo());
                    setBirthDate(member.getBirthDate());
                    // The province name is matched now if provinceList has already loaded, and
                    // matched again by fetchProvinceData when it has not.
                    if (member.getProvince() != null)
                        setSelectedProvinceWithName(member.getProvince());
                    // City and district names are only stored here. getCitySelectIndex and
                    // getDistrictSelectIndex match them once those lists load.
                    if (member.getCity() != null)
                        setSelectedCityWithName(member.getCity());
                    if (member.getDistrict() != null)
                        setSelectedDistrictWithName(member.getDistrict());
                }
            }

            @Override
            public void onFailure(Call<GetMemberInfoResponse> call, Throwable t) {

            }
        });
    }

    private void setSelectedCityWithName(String cityName) {
        selectedCityName = cityName;
    }

    private void setSelectedDistrictWithName(String districtName) {
        selectedDistrictName = districtName;
    }

    public void onMaleClick() {
        setMale();
    }

    public void onFemaleClick() {
        setFemale();
    }

    /**
     * Rebuilds provinceList as the placeholder followed by the server's provinces. On a null body
     * or a null list, only the placeholder remains. The name match runs again so that a member
     * record that arrived first still selects its province.
     */
    private void fetchProvinceData() {
        ThaiAddressServer.INSTANCE.createThaiAddressService().getProvince().enqueue(new Callback<GetProvinceResponse>() {
            @Override
            public void onResponse(Call<GetProvinceResponse> call, Response<GetProvinceResponse> response) {
                provinceList.clear();
                Province defaultProvince = new Province();
                defaultProvince.setProvinceId("0");
                defaultProvince.setProvinceName("-- select --");
                provinceList.add(defaultProvince);
                if (response.body() != null && response.body().getProvinces() != null)
                    provinceList.addAll(response.body().getProvinces());
                setSelectedProvinceIndex();
                notifyPropertyChanged(BR.provinceList);
            }

            @Override
            public void onFailure(Call<GetProvinceResponse> call, Throwable t) {
            }
        });
    }

    /**
     * A linear case-insensitive search by name in which the first match wins. With [placeholder,
     * A, B] and selectedProvinceName "b", the index becomes 2 and selectedProvince becomes B. With
     * no match, neither field changes.
     */
    private void setSelectedProvinceIndex() {
        int index = 0;
        for (Province province : this.provinceList) {
            if (province.getProvinceName().equalsIgnoreCase(selectedProvinceName)) {
                this.selectedProvince = province;
                this.selectedProvinceIndex = index;
                break;
            }
            index++;
        }
    }

    /**
     * Uses the same placeholder-first rebuild as the province list, keyed by the province id. The
     * list is cleared only when a response arrives, so the old cities remain until then. On
     * failure, the old cities remain.
     */
    private void fetchCityData(int provinceId) {
        GetCityRequest request = new GetCityRequest(provinceId);
        ThaiAddressServer.INSTANCE.createThaiAddressService().getCity(request).enqueue(new Callback<GetCityResponse>() {
            @Override
            public void onResponse(Call<GetCityResponse> call, Response<GetCityResponse> response) {
                cityList.clear();
                City defaultCity = new City();
                defaultCity.setCityId("0");
                defaultCity.setCityName("-- select --");
                cityList.add(defaultCity);
                if (response.body() != null && response.body().getCities() != null) {
                    cityList.addAll(response.body().getCities());
                }
                notifyPropertyChanged(BR.cityList);
            }

            @Override
            public void onFailure(Call<GetCityResponse> call, Throwable t) {
            }
        });
    }

    /**
     * Mirrors fetchCityData for districts of the given city id. The list is likewise cleared only
     * when a response arrives.
     */
    private void fetchDistrictData(int cityId) {
        GetDistrictRequest request = new GetDistrictRequest(cityId);
        ThaiAddressServer.INSTANCE.createThaiAddressService().getDistrict(request).enqueue(new Callback<GetDistrictResponse>() {
            @Override
            public void onResponse(Call<GetDistrictResponse> call, Response<GetDistrictResponse> response) {
                districtList.clear();
                District defaultDistrict = new District();
                defaultDistrict.setDistrictId("0");
                defaultDistrict.setDistrictName("-- select --");
                districtList.add(defaultDistrict);
                if (response.body() != null && response.body().getDistricts() != null) {
                    districtList.addAll(response.body().getDistricts());
                }
                notifyPropertyChanged(BR.districtList);
            }

            @Override
            public void onFailure(Call<GetDistrictResponse> call, Throwable t) {
            }
        });
    }

    /**
     * The working bar is shown before validation, so the short-name branch must hide it again
     * before returning. For example, "Al" has length 2 and is rejected with a toast.
     */
    public void setMemberInfo() {
        if (activity instanceof CommonAppInterface) {
            ((CommonAppInterface) activity).showWorkingBar();
        }

        if (getDisplayName().length() < 3) {
            if (activity instanceof CommonAppInterface) {
                ((CommonAppInterface) activity).hideWorkingBar();
            }
            Toast.makeText(context, "ขออภัยค่ะ กรุณาใช้ชื่อเล่นยาวอย่างน้อย 3 ตัวอักษร", Toast.LENGTH_LONG).show();
            return;
        }

        // Wrapped in a Runnable so the same request-building code can run right away or after an
        // upload. The getters are read when it runs, so an uploaded URL already written to
        // imageUrl is the one sent.
        final Runnable updateUserProfileTask = new Runnable() {
            @Override
            public void run() {
                final SetMemberInfoRequest request = new SetMemberInfoRequest();
                request.setFirebaseUid(Globals.getFirebaseUID());
                request.setFirstName(getFirstName());
                request.setLastName(getLastName());
                request.setDspName(getDisplayName());
                request.setPhotoUri(getImageUrl());
                request.setFlgGender(getFlgGender());
                // Joined from the rendered parts, for example 2001-03-09. When the date is unset,
                // every part is empty and the value becomes "--".
                request.setDteBirth(getYear()+"-"+getMonth()+"-"+getDate());
                request.setIdcard(idCard);
                request.setPhoneNo(phoneNo);
                request.setZip(getPostCode());
                // A placeholder selection maps to an empty string, so choosing "-- select --"
                // sends a blank name rather than the label.
                if (selectedDistrict != null) {
                    String didstName = selectedDistrict.getDistrictName();
                    if (didstName.equalsIgnoreCase(selectText))
                        didstName = "";
                    request.setDistrict(didstName);
                }
                if (selectedProvince != null) {
                    String prvncName = selectedProvince.getProvinceName();
                    if (prvncName.equalsIgnoreCase(selectText))
                        prvncName = "";
                    request.setProvince(prvncName);
                }
                if (selectedCity != null) {
                    String cityName = selectedCity.getCityName();
                    if (cityName.equalsIgnoreCase(selectText))
                        cityName = "";
                    request.setCity(cityName);
                }
                request.setContactAddress(getAddress());
                // The update is sent through the same web app service used by fetchData, with the
                // request built above.
                WebAppServer.INSTANCE.createService().SetMember(request).enqueue(new Callback<SetMemberInfoResponse>() {
                    @Override
                    public void onResponse(Call<SetMemberInfoResponse> call, Response<SetMemberInfoResponse> response) {
                        // The working bar is hidden for any HTTP response, but a toast shows only
                        // for a successful response with a body.
                        if (activity instanceof CommonAppInterface) {
                            ((CommonAppInterface) activity).hideWorkingBar();
                        }
                        if (response.isSuccessful() && response.body() != null) {
                            String msgText;
                            // A non-zero msgCode means the server refused the update, and its text
                            // is shown. Zero means success, and the new display name and photo are
                            // then copied into Globals.
                            if (response.body().getMsgCode() != 0) {
                                msgText = response.body().getMsgText();
                            } else {
                                msgText = "อัพเดตโปรไฟล์สำเร็จ";
                                Globals.setUserDSPName(request.getDspName());
                                Globals.setUserProfileImg(request.getPhotoUri());
                            }
                            Toast.makeText(context, msgText, Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void onFailure(Call<SetMemberInfoResponse> call, Throwable t) {
                        // On a network or conversion failure, a fixed error toast is shown and the
                        // working bar is hidden.
                        Toast.makeText(context, "อัพเดตโปรไฟล์ผิดพลาด กรุณาลองใหม่ภายหลัง", Toast.LENGTH_LONG).show();
                        if (activity instanceof CommonAppInterface) {
                            ((CommonAppInterface) activity).hideWorkingBar();
                        }
                    }
                });
            }

        };

        // A non-empty imageUrl that does not start with "http" is treated as a local file path and
        // uploaded first. When the upload fails, the callback never fires and no member update is
        // sent.
        if (!TextUtils.isEmpty(imageUrl) && !imageUrl.startsWith("http")) {
            uploadProfilePicture(new UploadCallback() {
                @Override
                public void uploadCompleted(String imageUrl) {
                    // Writes the field directly rather than through setImageUrl, so the view gets
                    // no notification before the request is built from it.
                    ProfileActivityViewModel.this.imageUrl = imageUrl;
                    updateUserProfileTask.run();
                }
            });

        } else {
            updateUserProfileTask.run();
        }
    }

    @Bindable
    public List<District> getDistrictList() {
        return districtList;
    }

    @Bindable
    public List<City> getCityList() {
        return cityList;
    }

    @Bindable
    public List<Province> getProvinceList() {
        return this.provinceList;
    }

    /**
     * The id is parsed as a decimal int, so the placeholder's "0" still starts a district fetch
     * for id 0. An id that is not numeric throws NumberFormatException to the caller.
     */
    public void setSelectedCity(City city) {
        selectedCity = city;
        fetchDistrictData(Integer.parseInt(city.getCityId()));
    }

    public void setSelectedDistrict(District district) {
        selectedDistrict = district;
    }

    /**
     * Parses the id the same way as setSelectedCity and loads that province's cities. Picking the
     * placeholder fetches cities for id 0.
     */
    public void setSelectedProvince(Province province) {
        selectedProvince = province;
        fetchCityData(Integer.parseInt(province.getProvinceId()));
    }

    /**
     * Called from fetchData. Notifying provinceList prompts the view to read
     * getProvinceSelectIndex again after the match.
     */
    public void setSelectedProvinceWithName(String name) {
        selectedProvinceName = name;
        setSelectedProvinceIndex();
        notifyPropertyChanged(BR.provinceList);
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public void setEmail(String email) {
        this.email = email;
        notifyPropertyChanged(BR.email);
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
        notifyPropertyChanged(BR.phoneNo);
    }


    /**
     * Called only when both the upload and the download URL lookup succeed, and it receives that
     * URL.
     */
    private interface UploadCallback {
        void uploadCompleted(String imageUrl);
    }

    /**
     * Shows the working bar, rewrites the local image through Utils, and uploads it under a
     * per-user path named by the current time to the second. It then asks for the object's
     * download URL.
     */
    private void uploadProfilePicture(final UploadCallback callback) {
        if (activity instanceof CommonAppInterface) {
            ((CommonAppInterface) activity).showWorkingBar();
        }

        // Decodes the file with Utils using the argument 200 and writes the bitmap back over the
        // same file. If either step throws, the trace is printed and the file is uploaded as it
        // is.
        try {
            File file = new File(this.imageUrl);
            Uri image = Uri.fromFile(file);
            Bitmap imageBitmap = Utils.decodeUri(context, image, 200);
            Utils.writeBitmapToFile(imageBitmap, file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        final SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

        // Produces a path such as users/<uid>/img_profiles_ followed by 14 digits in
        // yyyyMMddHHmmss form and then .jpg. Saves made in different seconds therefore get
        // different object names.
        final String storageFileUrl = "users/" + Globals.getFirebaseUID() + "/img_profiles_" + df.format(new Date()) + ".jpg";
        final StorageReference imageRef = mStorageRef.child(storageFileUrl);
        UploadTask uploadTask = imageRef.putFile(Uri.fromFile(new File(this.imageUrl)));
        // After the upload finishes, fetch the download URL or report the failure

        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // Rethrowing makes the chained task fail, so one completion listener handles both
                // an upload failure and a failed URL lookup.
                if (!task.isSuccessful()) {
                    throw task.getException();
                }

                return imageRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // The old picture is deleted before originalImageUrl moves to the new one. Any
                // exception from resolving the old URL is swallowed, so the new upload still goes
                // ahead.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    //After successfully uploaded delete old image
                    try {
                        FirebaseStorage storage = FirebaseStorage.getInstance();
                        StorageReference imgRef = storage.getReferenceFromUrl(originalImageUrl);
                        imgRef.delete(); //Dont care about error
                    } catch (Exception ex) {
                    }
                    originalImageUrl = downloadUri.toString();

                    // Updates the Firebase Auth profile photo alongside the member update that the
                    // callback triggers next.
                    updatePhotoUrl(downloadUri.toString());
                    callback.uploadCompleted(downloadUri.toString());
                    if (activity instanceof CommonAppInterface) {
                        ((CommonAppInterface) activity).hideWorkingBar();
                    }
                } else {
                    // The working bar is hidden here and the callback is skipped, so setMemberInfo
                    // sends nothing.
                    if (activity instanceof CommonAppInterface) {
                        ((CommonAppInterface) activity).hideWorkingBar();
                    }
                    Toast.makeText(context, "ไม่สามารถอัพโหลดรูปประจำตัวได้", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Builds an auth state listener that logs the signed-in user's uid, name and email, or logs a
     * signed-out message.
     */
    @Override
    public void onCreate() {
        mAuth = FirebaseAuth.getInstance();

        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null) {
                    // User is signed in
                    Log.d(TAG, "onAuthStateChanged:signed_in:" + "\n"
                            + user.getUid() + "\n"
                            + user.getDisplayName() + "\n"
                            + user.getEmail());
                } else {
                    // User is signed out
                    Log.d(TAG, "onAuthStateChanged:signed_out");
                }
            }
        };
    }

    /**
     * Sets the photo on the current Firebase user and does nothing when no one is signed in. On
     * failure, the exception message is toasted, or an empty string when there is none. On
     * success, Globals stores the new URL.
     */
    private void updatePhotoUrl(final String photoUrl) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        UserProfileChangeRequest.Builder userProfileChange = new UserProfileChangeRequest.Builder();
        userProfileChange.setPhotoUri(Uri.parse(photoUrl));
        if (auth.getCurrentUser() != null) {
            auth.getCurrentUser().updateProfile(userProfileChange.build()).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {
                    if (!task.isSuccessful()) {
                        String messError = "";
                        if (task.getException() != null) {
                            messError = task.getException().getMessage();
                        }
                        Toast.makeText(context, messError, Toast.LENGTH_LONG).show();
                    } else {
                        Globals.setUserProfileImg(photoUrl);
                    }
                }
            });
        }
    }


    /**
     * Holds the index found by the latest successful name match, or 0, the placeholder, if none
     * has matched yet.
     */
    public int getProvinceSelectIndex() {
        return selectedProvinceIndex;
    }

    /**
     * Returns the matching city index only while selectedProvince still has the same id as the
     * entry at selectedProvinceIndex, and 0 otherwise. For example, with cityList [placeholder, X,
     * Y] and selectedCityName "y", it returns 2. A null selectedProvince or an index out of range
     * throws, the exception is caught, and the result is 0.
     */
    public int getCitySelectIndex() {
        try {
            //make sure current selected province is right
            if (provinceList.get(selectedProvinceIndex).getProvinceId().equals(selectedProvince.getProvinceId())) {
                for (int c = 0; c < cityList.size(); c++) {
                    if (cityList.get(c).getCityName().equalsIgnoreCase(selectedCityName)) {
                        return c;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return 0;
    }

    /**
     * Applies the province check and then a city check. The city check uses the index from
     * getCitySelectIndex, so it holds only when the view picked the city that matches the stored
     * name. Any failure gives 0.
     */
    public int getDistrictSelectIndex() {
        try {
            //make sure current selected province is right
            if (provinceList.get(getProvinceSelectIndex()).getProvinceId().equals(selectedProvince.getProvinceId())) {
                if (cityList.get(getCitySelectIndex()).getCityId().equals(selectedCity.getCityId())) {
                    for (int c = 0; c < districtList.size(); c++) {
                        if (districtList.get(c).getDistrictName().equalsIgnoreCase(selectedDistrictName)) {
                            return c;
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return 0;
    }

    /**
     * Uses a name-only lookup with no consistency check: the first case-insensitive match wins. It
     * returns 0 when there is no match or the list holds only the placeholder. The city and
     * district overloads below behave the same way.
     */
    public int getProvinceSelectIndex(String provinceValue) {
        try {
            for (int c = 0; c < provinceList.size(); c++) {
                if (provinceList.get(c).getProvinceName().equalsIgnoreCase(provinceValue)) {
                    return c;
                }
            }
        } catch (Exception ex) {

        }
        return 0;
    }

    public int getCitySelectIndex(String value) {
        try {
            for (int c = 0; c < cityList.size(); c++) {
                if (cityList.get(c).getCityName().equalsIgnoreCase(value)) {
                    return c;
                }
            }
        } catch (Exception ex) {

        }
        return 0;
    }

    public int getDistrictSelectIndex(String value) {
        try {
            for (int c = 0; c < districtList.size(); c++) {
                if (districtList.get(c).getDistrictName().equalsIgnoreCase(value)) {
                    return c;
                }
            }
        } catch (Exception ex) {

        }
        return 0;
    }

    /**
     * Opens the picker at the stored birth date. An unset part is an empty string, which fails to
     * parse and falls back to 1990, month 1 and day 1. The month is made zero-based again for the
     * dialog, so a stored 3 opens March.
     */
    public void onCalendarClick() {
        int birthYear;
        int birthMonth;
        int birthDate;

        try {
            birthYear = Integer.parseInt(getYear());
        } catch (Exception e) {
            birthYear = 1990;
        }

        try {
            birthMonth = Integer.parseInt(getMonth());
        } catch (Exception e) {
            birthMonth = 1;
        }

        try {
            birthDate = Integer.parseInt(getDate());
        } catch (Exception e) {
            birthDate = 1;
        }

        DatePickerDialog datePickerDialog = new DatePickerDialog(context, this, birthYear, birthMonth-1, birthDate);
        datePickerDialog.show();
    }

    /**
     * Stores the chosen date with the picker's zero-based month shifted up, so 0 becomes 1. All
     * three parts are notified so the fields refresh together.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int yearSelect, int monthSelect, int dateSelect) {
        this.date = dateSelect;
        this.month = monthSelect+1;
        this.year = yearSelect;
        notifyPropertyChanged(BR.date);
        notifyPropertyChanged(BR.month);
        notifyPropertyChanged(BR.year);
    }

    /**
     * Closes the screen by finishing the activity passed to the constructor.
     */
    public void close(){
        activity.finish();
    }

}
