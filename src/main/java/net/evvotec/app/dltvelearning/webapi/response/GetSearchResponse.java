/*
 * Wraps a search reply, whose "data" array Gson decodes into FeedItem objects alongside the "code"
 * status.
 */
package net.evvotec.app.dltvelearning.webapi.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import net.evvotec.app.dltvelearning.model.FeedItem;

public class GetSearchResponse {
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("data")
    @Expose
    private List<FeedItem> feedItems;
    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
    /**
     * Only Gson assigns this list, and it is null if the reply lacks "data".
     */
    public List<FeedItem> getFeedItems() {
        return feedItems;
    }
}
