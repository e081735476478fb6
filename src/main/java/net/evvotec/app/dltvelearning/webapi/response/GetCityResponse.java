package net.evvotec.app.dltvelearning.webapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.dltvelearning.webapi.datamodel.City;

/**
 * Gson reads the list from "data"; it stays null when "data" is absent.
 */
public class GetCityResponse {
    @SerializedName("data")
    @Expose
    private List<City> cities;

    public List<City> getCities() {
        return cities;
    }
}
