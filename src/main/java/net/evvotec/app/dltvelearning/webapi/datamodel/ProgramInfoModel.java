/*
 * Holds one program's details as Gson decodes them from a JSON object, with each field bound to
 * the snake_case key named in its annotation. Gson fills the fields directly rather than through
 * the setters. A key missing from the payload therefore leaves its field null, and the boxed
 * Integer ids stay null instead of becoming 0.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProgramInfoModel {
    @SerializedName("id_program")
    @Expose
    private Integer idProgram;
    @SerializedName("url_image_program")
    @Expose
    private String urlImageProgram;
    @SerializedName("nam_program_th")
    @Expose
    private String namProgramTh;
    @SerializedName("desc_program_th")
    @Expose
    private String descProgramTh;
    @SerializedName("id_channel")
    @Expose
    private Integer idChannel;
    @SerializedName("nam_channel_th")
    @Expose
    private String namChannelTh;
    @SerializedName("onair_desc")
    @Expose
    private String onairDesc;
    /**
     * The start time is kept as the raw string the server sent; nothing here parses it or checks
     * its format.
     */
    @SerializedName("epg_start")
    @Expose
    private String epgStart;

    /**
     * Callers that unbox this id must check it for null first, since an absent key leaves it
     * unset.
     */
    public Integer getIdProgram() {
        return idProgram;
    }

    public void setIdProgram(Integer idProgram) {
        this.idProgram = idProgram;
    }

    public String getUrlImageProgram() {
        return urlImageProgram;
    }

    public void setUrlImageProgram(String urlImageProgram) {
        this.urlImageProgram = urlImageProgram;
    }

    public String getNamProgramTh() {
        return namProgramTh;
    }

    public void setNamProgramTh(String namProgramTh) {
        this.namProgramTh = namProgramTh;
    }

    public String getDescProgramTh() {
        return descProgramTh;
    }

    public void setDescProgramTh(String descProgramTh) {
        this.descProgramTh = descProgramTh;
    }

    public Integer getIdChannel() {
        return idChannel;
    }

    public void setIdChannel(Integer idChannel) {
        this.idChannel = idChannel;
    }

    public String getNamChannelTh() {
        return namChannelTh;
    }

    public void setNamChannelTh(String namChannelTh) {
        this.namChannelTh = namChannelTh;
    }

    public String getOnairDesc() {
        return onairDesc;
    }

    public void setOnairDesc(String onairDesc) {
        this.onairDesc = onairDesc;
    }

    public String getEpgStart() {
        return epgStart;
    }

    public void setEpgStart(String epgStart) {
        this.epgStart = epgStart;
    }

}
