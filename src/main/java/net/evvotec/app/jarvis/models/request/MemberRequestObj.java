package net.evvotec.app.jarvis.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body of get_recommend: the member's token.
 */
public class MemberRequestObj {

    @SerializedName("token")
    @Expose
    private String token;

    public MemberRequestObj(String token) {
        this.token = token;
    }
}
