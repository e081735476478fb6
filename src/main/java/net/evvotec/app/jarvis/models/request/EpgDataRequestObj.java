package net.evvotec.app.jarvis.models.request;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * JSON body of get_epgdata: the channel and the "yyyy-MM-dd" (or "yyyy-MM-dd HH:mm:ss") range
 * whose programmes are wanted.
 */
public class EpgDataRequestObj {

    @SerializedName("id_channel")
    @Expose
    private int channelId;
    @SerializedName("date_start")
    @Expose
    private String dateStart;
    @SerializedName("date_stop")
    @Expose
    private String dateStop;

    public EpgDataRequestObj(int channelId, String dateStart, String dateStop) {
        this.channelId = channelId;
        this.dateStart = dateStart;
        this.dateStop = dateStop;
    }
}
