/*
 * Request body for updating a member's profile, in which callers set only the fields they change.
 * Gson writes each field under its @SerializedName key, so a field left unset is not sent. Every
 * key is snake_case except the uid.
 */
package net.evvotec.app.dltvelearning.webapi.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Body of SetMember, filled field by field. The JSON keys are those of SetMemberRequest, with the
 * uid under the camel-case key "firebaseUid"; Gson leaves unset (null) fields out.
 */
public class SetMemberInfoRequest {
    /**
     * The key is the camel-case "firebaseUid"; changing the annotation changes the key the
     * member's uid is sent under.
     */
    @SerializedName("firebaseUid")
    @Expose
    private String firebaseUid;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("dsp_name")
    @Expose
    private String dspName;
    @SerializedName("photo_uri")
    @Expose
    private String photoUri;
    @SerializedName("flg_gender")
    @Expose
    private String flgGender;
    /**
     * Carried as an unchecked string: no date format is enforced here, so the caller decides the
     * exact text sent.
     */
    @SerializedName("dte_birth")
    @Expose
    private String dteBirth;
    @SerializedName("idcard")
    @Expose
    private String idcard;
    @SerializedName("phone_no")
    @Expose
    private String phoneNo;
    /**
     * Address parts, like every field here, are plain strings sent as given, without checking one
     * against another.
     */
    @SerializedName("zip")
    @Expose
    private String zip;
    @SerializedName("district")
    @Expose
    private String district;
    @SerializedName("city")
    @Expose
    private String city;
    @SerializedName("province")
    @Expose
    private String province;
    @SerializedName("contact_address")
    @Expose
    private String contactAddress;

    public void setFirebaseUid(String firebaseUid) {
        this.firebaseUid = firebaseUid;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * dspName and photoUri are the only fields with getters; the rest can be set, but only Gson
     * reads them when it serializes the object.
     */
    public String getDspName() {
        return dspName;
    }

    public void setDspName(String dspName) {
        this.dspName = dspName;
    }

    public String getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(String photoUri) {
        this.photoUri = photoUri;
    }

    public void setFlgGender(String flgGender) {
        this.flgGender = flgGender;
    }

    public void setDteBirth(String dteBirth) {
        this.dteBirth = dteBirth;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public void setContactAddress(String contactAddress) {
        this.contactAddress = contactAddress;
    }
}
