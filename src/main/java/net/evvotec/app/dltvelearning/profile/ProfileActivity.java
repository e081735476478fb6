/*
 * Edits the user's profile: the activity binds its view model to the layout, lets the avatar be
 * replaced with a cropped image, and keeps the province, district and city spinners and the gender
 * buttons in step with the view model. Each spinner is rebuilt from the view model's current list
 * whenever the matching data-binding property id arrives in onViewModelPropertyChanged. Image
 * changes go through onActivityResult: a picker result is rotated and sent to cropping, and the
 * crop result's file path is handed to the view model. onCreate relies on viewModel already having
 * been set by initViewModel.
 */
package net.evvotec.app.dltvelearning.profile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import androidx.databinding.DataBindingUtil;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.util.List;

import net.evvotec.app.dltvelearning.CameraController;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.TCAnalytic;
import net.evvotec.app.dltvelearning.databinding.ActivityProfileEditBinding;
import net.evvotec.app.dltvelearning.webapi.datamodel.City;
import net.evvotec.app.dltvelearning.webapi.datamodel.District;
import net.evvotec.app.dltvelearning.webapi.datamodel.Province;
import net.evvotec.util.BaseActivity;
import net.evvotec.util.BaseViewModel;
import net.evvotec.util.Utils;

import pl.aprilapps.easyphotopicker.DefaultCallback;
import pl.aprilapps.easyphotopicker.EasyImage;

public class ProfileActivity extends BaseActivity {
    static final String TAG = "ProfileActivity";
    private ProfileActivityViewModel viewModel;
    private ActivityProfileEditBinding binding;
    /**
     * Fetched in onCreate and used there once to report this screen's view.
     */
    private TCAnalytic mTCAnalytic;

    @Override
    public BaseViewModel initViewModel() {
        // The same instance is kept in the field and returned, so the binding, the spinners and
        // the image callbacks all work on one view model.
        viewModel = new ProfileActivityViewModel(this);
        return viewModel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only devices that Utils does not treat as large tablets are locked; large tablets keep
        // rotating.
        if (!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this);
        }
        // The binding must exist before init() runs, because the spinner and gender handlers below
        // dereference binding as soon as the view model reports a change.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_profile_edit);
        binding.setViewModel(viewModel);
        viewModel.init();

        binding.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Capture is started through CameraController; whatever comes back arrives in
                // onActivityResult.
                CameraController.launchCamera(ProfileActivity.this);
            }
        });

        mTCAnalytic = TCAnalytic.Companion.getInstant(this);
        mTCAnalytic.sendScreens(getString(R.string.screen_edit_profile));
    }

    /**
     * Builds the names array in the same order as the view model's list, so a spinner position
     * indexes that list directly: position 2 selects getCityList().get(2). A new adapter and
     * listener replace the old ones on every call.
     */
    private void initCitySpinner() {
        List<City> cityItems = viewModel.getCityList();
        String[] citiesNames = new String[cityItems.size()];
        for (int i = 0; i < cityItems.size(); i++) {
            citiesNames[i] = cityItems.get(i).getCityName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, citiesNames);
        binding.citySpinner.setAdapter(adapter);

        binding.citySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The list is read again at selection time, so the position only matches while the
                // list is the one the adapter was built from.
                viewModel.setSelectedCity(viewModel.getCityList().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // A null city clears the view model's selection.
                viewModel.setSelectedCity(null);
            }
        });

        // First selects the view model's default index right away; the delayed task below then
        // selects again by name.
        binding.citySpinner.setSelection(viewModel.getCitySelectIndex(), true);

        // Half a second later the index is looked up again from selectedCityName and applied. That
        // second selection overrides the first one and fires the listener again. The Handler posts
        // to the looper of the thread that built it, which here is the UI thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int selectIndex = viewModel.getCitySelectIndex(viewModel.selectedCityName);
                binding.citySpinner.setSelection(selectIndex, true);
            }
        }, 500);
    }

    /**
     * Same pattern as the city spinner, driven by the district list and selectedDistrictName.
     */
    private void initDistrictSpinner() {
        List<District> districtItems = viewModel.getDistrictList();
        String[] districtNames = new String[districtItems.size()];
        for (int i = 0; i < districtItems.size(); i++) {
            districtNames[i] = districtItems.get(i).getDistrictName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, districtNames);
        binding.districtSpinner.setAdapter(adapter);

        binding.districtSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewModel.setSelectedDistrict(viewModel.getDistrictList().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                viewModel.setSelectedDistrict(null);
            }
        });
        // Default index first, then the name-based selection below replaces it after 500 ms.
        binding.districtSpinner.setSelection(viewModel.getDistrictSelectIndex(), true);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int selectIndex = viewModel.getDistrictSelectIndex(viewModel.selectedDistrictName);
                binding.districtSpinner.setSelection(selectIndex, true);
            }
        }, 500);

    }

    /**
     * Same pattern as the city spinner, driven by the province list and selectedProvinceName.
     */
    private void initProvinceSpinner() {
        List<Province> provinceItems = viewModel.getProvinceList();
        String[] provinceNames = new String[provinceItems.size()];
        for (int i = 0; i < provinceItems.size(); i++) {
            provinceNames[i] = provinceItems.get(i).getProvinceName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, provinceNames);
        binding.provinceSpinner.setAdapter(adapter);

        binding.provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                viewModel.setSelectedProvince(viewModel.getProvinceList().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                viewModel.setSelectedProvince(null);
            }
        });
        // Default index first, then the name-based selection below replaces it after 500 ms.
        binding.provinceSpinner.setSelection(viewModel.getProvinceSelectIndex(), true);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                int selectIndex = viewModel.getProvinceSelectIndex(viewModel.selectedProvinceName);
                binding.provinceSpinner.setSelection(selectIndex, true);

            }
        }, 500);
    }

    @Override
    protected void onViewModelPropertyChanged(int propertyId) {
        super.onViewModelPropertyChanged(propertyId);
        // generated data binding property ids
        switch (propertyId) {
            // Each id rebuilds or updates only the widget tied to it; any other id does nothing
            // beyond the super call.
            case 25:
                initProvinceSpinner();
                break;
            case 6:
                initDistrictSpinner();
                break;
            case 3:
                initCitySpinner();
                break;
            case 18:
                // A false value leaves the male button as it is; it is never unchecked here.
                if (viewModel.isMale()) {
                    binding.maleButton.setChecked(true);
                }
                break;
            case 10:
                // Likewise, the female button is only ever checked, never cleared.
                if (viewModel.isFemale()) {
                    binding.femaleButton.setChecked(true);
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // This branch receives the result of the crop started in onImagesPicked below.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                viewModel.setImageUrl(resultUri.toString().replace("file://", ""));
            }

        } else {
            // Every other request code is passed to EasyImage, which calls back below only for
            // results it recognises.
            EasyImage.handleActivityResult(requestCode, resultCode, data, this, new DefaultCallback() {
                @Override
                public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
                }

                @Override
                public void onImagesPicked(List<File> imagesFiles, EasyImage.ImageSource source, int type) {
                    // Only the first picked file is used. Its EXIF rotation is applied before
                    // cropping, and the crop result comes back to the first branch above.
                    File imageSelected = imagesFiles.get(0);
                    Utils.rotateImageExif(imageSelected);
                    CropImage.activity(Uri.fromFile(imageSelected)).start(ProfileActivity.this);
                }
            });
        }


    }

}
