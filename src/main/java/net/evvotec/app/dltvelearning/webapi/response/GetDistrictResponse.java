package net.evvotec.app.dltvelearning.webapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.dltvelearning.webapi.datamodel.District;

/**
 * Gson reads the list from "data"; it stays null when "data" is absent.
 */
public class GetDistrictResponse {
    @SerializedName("data")
    @Expose
    private List<District> districts;

    public List<District> getDistricts() {
        return districts;
    }
}
