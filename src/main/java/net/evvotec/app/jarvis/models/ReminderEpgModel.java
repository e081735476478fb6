/*
 * A Gson-mapped programme card that holds reminder and recommend flags, a list of upcoming EPG
 * entries and a flat copy of one EPG entry's fields. An instance comes from JSON, from the
 * six-argument constructor or from setData, which fills the EPG fields from an
 * EpgDataPojo.EpgData. All fields are public and mutable, so callers read and write them directly.
 */
package net.evvotec.app.jarvis.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ReminderEpgModel{
    @SerializedName("flag_recommend")
    @Expose
    public Boolean flag_recommend = false;
    @SerializedName("flag_reminder")
    @Expose
    public Boolean flag_reminder = false;

    @SerializedName("epg")
    @Expose
    public List<EpgBasicModel> epgUpcomingList;

    @SerializedName("nam_program_th")
    @Expose
    public String nam_program_th;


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

    @SerializedName("onair_desc")
    @Expose
    public String onair_desc;

    /**
     * Instances created through this constructor keep the false defaults on both flags.
     */
    public ReminderEpgModel(){}
    /**
     * Only these six fields are set. Every other field stays null or 0 until setData runs or a
     * caller assigns it.
     */
    public ReminderEpgModel(int program_id, String program_name, String start, String end, Boolean recommend, Boolean reminder){
        id_program = program_id;
        nam_program_th = program_name;
        epg_start = start;
        epg_stop = end;
        flag_recommend = recommend;
        flag_reminder = reminder;
    }

    /**
     * This copies 25 fields from epgData and overwrites the epg_start, epg_stop and id_program
     * that the six-argument constructor set. It leaves flag_recommend, flag_reminder,
     * nam_program_th, epgUpcomingList and onair_desc unchanged, so calling it after that
     * constructor keeps the flags and program name.
     */
    public void setData(EpgDataPojo.EpgData epgData){

        id_epg = epgData.id_epg;
        card_type = epgData.card_type;
        json_data = epgData.json_data;
        epg_image = epgData.epg_image;
        nam_epg_th = epgData.nam_epg_th;
        desc_epg_th = epgData.desc_epg_th;
        epg_start = epgData.epg_start;
        epg_stop = epgData.epg_stop;
        epg_video_type = epgData.epg_video_type;
        epg_video_url = epgData.epg_video_url;
        url_live = epgData.url_live;
        live_ep_flag = epgData.live_ep_flag;
        like_flag = epgData.like_flag;
        id_program = epgData.id_program;
        id_channel = epgData.id_channel;
        channel_image = epgData.channel_image;
        nam_channel_th = epgData.nam_channel_th;
        likes = epgData.likes;
        comments = epgData.comments;
        views = epgData.views;
        owner_id = epgData.owner_id;
        owner_name = epgData.owner_name;
        owner_img = epgData.owner_img;
        message = epgData.message;
        community = epgData.community;
    }
}
