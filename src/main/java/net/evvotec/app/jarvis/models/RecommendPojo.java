package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the recommendation response: a status code (0 = ok) plus the recommended
 * programmes under "data".
 */
public class RecommendPojo {

    @SerializedName("code")
    @Expose
    private Integer msgCode;
    @SerializedName("data")
    @Expose
    private List<MsgDesc> msgDesc = new ArrayList<MsgDesc>();

    public Integer getMsgCode() {
        return msgCode;
    }

    public List<MsgDesc> getMsgDesc() {
        return msgDesc;
    }

    public static class MsgDesc {

        @SerializedName("id_program")
        @Expose
        private int idProgram;

        public int getIdProgram() {
            return idProgram;
        }
    }
}
