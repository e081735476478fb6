/*
 * Gson model of the programme-list reply: msgCode comes from "code", and under "data" there is a
 * list of EpgData, one per programme. Readers reach the programmes through
 * getMsgDesc().getEpgData(). The outer getEpgData is separate and returns a blank programme for
 * callers to fill.
 */
package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of the programme-list response: a status code (0 = ok) plus the programmes under
 * "data"."epg_data".
 */
public class EpgDataPojo {

    /**
     * Boxed, so it is null when "code" is missing; comparing it to 0 by unboxing then throws a
     * NullPointerException.
     */
    @SerializedName("code")
    @Expose
    private Integer msgCode;
    /**
     * Null when "data" is absent, so the result of getMsgDesc needs a null check before its list
     * is read.
     */
    @SerializedName("data")
    @Expose
    private MsgDesc msgDesc;

    public Integer getMsgCode() {
        return msgCode;
    }

    public MsgDesc getMsgDesc() {
        return msgDesc;
    }

    /**
     * Returns a new, empty EpgData on every call; callers fill it field by field.
     */
    public EpgData getEpgData() {
        // Not connected to the parsed reply: the result never comes from msgDesc, and two calls
        // give two separate objects.
        return new EpgData();
    }

    public static class MsgDesc {

        @SerializedName("epg_data")
        @Expose
        private List<EpgData> epgData = new ArrayList<EpgData>();

        public List<EpgData> getEpgData() {
            return epgData;
        }
    }

    /**
     * One programme as the server sends it. The fields carry the server's names; the camelCase
     * getters below read the same fields.
     */
    public static class EpgData {

        /**
         * The programme entry's own id, a long; id_program below is a separate int id.
         */
        @SerializedName("id_epg")
        @Expose
        public long id_epg;

        @SerializedName("card_type")
        @Expose
        public String card_type;

        @SerializedName("json_data")
        @Expose
        public String json_data;

        @SerializedName("epg_image")
        @Expose
        public String epg_image;

        @SerializedName("nam_epg_th")
        @Expose
        public String nam_epg_th;

        @SerializedName("desc_epg_th")
        @Expose
        public String desc_epg_th;

        /**
         * Start and stop stay as the server's text; nothing here parses or checks their format.
         */
        @SerializedName("epg_start")
        @Expose
        public String epg_start;

        @SerializedName("epg_stop")
        @Expose
        public String epg_stop;

        @SerializedName("epg_video_type")
        @Expose
        public String epg_video_type;

        @SerializedName("epg_video_url")
        @Expose
        public String epg_video_url;

        @SerializedName("url_live")
        @Expose
        public String url_live;

        /**
         * Primitive ints read 0 when their key is missing, so a missing flag looks the same as a
         * zero flag.
         */
        @SerializedName("live_ep_flag")
        @Expose
        public int live_ep_flag;

        @SerializedName("like_flag")
        @Expose
        public int like_flag;

        @SerializedName("id_program")
        @Expose
        public int id_program;

        @SerializedName("id_channel")
        @Expose
        public int id_channel;

        @SerializedName("channel_image")
        @Expose
        public String channel_image;

        @SerializedName("nam_channel_th")
        @Expose
        public String nam_channel_th;

        @SerializedName("likes")
        @Expose
        public int likes;

        @SerializedName("comments")
        @Expose
        public int comments;

        @SerializedName("views")
        @Expose
        public int views;

        @SerializedName("owner_id")
        @Expose
        public int owner_id;

        @SerializedName("owner_name")
        @Expose
        public String owner_name;

        @SerializedName("owner_img")
        @Expose
        public String owner_img;

        @SerializedName("message")
        @Expose
        public String message;

        @SerializedName("community")
        @Expose
        public String community;

        @SerializedName("ondemand")
        @Expose
        public int ondemand;

        @SerializedName("timeshift")
        @Expose
        public int timeshift;

        @SerializedName("comment_off")
        @Expose
        public int comment_off;

        @SerializedName("channel_pin")
        @Expose
        public int channel_pin;

        @SerializedName("onair_desc")
        @Expose
        public String onair_desc;
        /**
         * The camelCase getters cover only these four fields; the others are read directly as
         * public fields.
         */
        public int getIdProgram() {
            return id_program;
        }

        public String getNamEpgTh() {
            return nam_epg_th;
        }

        public String getEpgStart() {
            return epg_start;
        }

        public String getEpgStop() {
            return epg_stop;
        }
    }
}
