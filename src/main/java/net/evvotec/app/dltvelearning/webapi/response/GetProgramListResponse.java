/*
 * Wraps a program-list reply; Gson fills the "code" status and the ProgramListModel entries from
 * "data".
 */
package net.evvotec.app.dltvelearning.webapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel;

public class GetProgramListResponse {
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("data")
    @Expose
    private List<ProgramListModel> programListModels;


    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    /**
     * This list has no setter, so it only gets a value when Gson deserializes a reply.
     */
    public List<ProgramListModel> getProgramListModels() {
        return programListModels;
    }
}
