package net.evvotec.app.dltvelearning.webapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.dltvelearning.webapi.datamodel.Province;

/**
 * Gson reads the list from "data"; it stays null when "data" is absent.
 */
public class GetProvinceResponse {
    @SerializedName("data")
    @Expose
    private List<Province> provinces;

    public List<Province> getProvinces() {
        return provinces;
    }
}
