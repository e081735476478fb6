/*
 * Holds the reply to a member-info update: a numeric message code, its text and a free-form
 * description, each bound by Gson to the JSON key of the same name.
 */
package net.evvotec.app.dltvelearning.webapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class SetMemberInfoResponse {

    @SerializedName("msgCode")
    @Expose
    private Integer msgCode;
    @SerializedName("msgText")
    @Expose
    private String msgText;
    /**
     * Typed as Object so Gson accepts any JSON shape here. It yields a String, Double, Boolean,
     * map, list or null, which callers must check before casting.
     */
    @SerializedName("msgDesc")
    @Expose
    private Object msgDesc;

    public Integer getMsgCode() {
        return msgCode;
    }

    public void setMsgCode(Integer msgCode) {
        this.msgCode = msgCode;
    }

    public String getMsgText() {
        return msgText;
    }

    public void setMsgText(String msgText) {
        this.msgText = msgText;
    }

    public Object getMsgDesc() {
        return msgDesc;
    }

    public void setMsgDesc(Object msgDesc) {
        this.msgDesc = msgDesc;
    }

}
