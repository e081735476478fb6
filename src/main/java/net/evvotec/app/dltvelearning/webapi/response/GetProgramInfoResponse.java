/*
 * Wraps a program-info reply. Gson puts the status number from "code" and the ProgramInfoModel
 * objects from the "data" array into these fields, and callers then read them through the getters.
 */
package net.evvotec.app.dltvelearning.webapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramInfoModel;

public class GetProgramInfoResponse {
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("data")
    @Expose
    private List<ProgramInfoModel> programInfoModels;

    /**
     * The status is boxed, so a reply without "code" shows as null rather than 0.
     */
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public List<ProgramInfoModel> getProgramInfoModels() {
        return programInfoModels;
    }

    public void setProgramInfoModels(List<ProgramInfoModel> programInfoModels) {
        this.programInfoModels = programInfoModels;
    }

}
