/*
 * Holds the identity, timing and playback details of one channel, episode or video item as public
 * fields plus a few private ones behind accessors. validChId decides whether any channel id is
 * set, and the time-shift, episode, catch-up and live checks build on it. setCatchUpPeriod parses
 * a start and stop time and puts the seek point at the start. setTimeSeek then sets the seek point
 * as an offset from dtStart, or, when there is no stop time, from a start worked out as now minus
 * the time-shift window.
 */
package net.evvotec.lib.media.util;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EpisodeHolder implements Serializable {
    public int idCh = 0;
    public int idTcCh = 0;
    public int idPg = 0;
    public int sidCh = 0;
    public int streamQuality = 50;
    public String action = "";
    public String chRefId = "";
    public String chName = "";
    public String epName = "";
    public String pgName = "";
    public String chDesc = "";
    public String pgDesc = "";
    public String epDesc = "";
    /**
     * "0", like empty or null, counts as no episode in hasEpisodeInfo.
     */
    public String uuidEp = "0";
    public Date dtStart = null;
    public Date dtStop = null;
    public Date dtSeek = null;
    public int favID = 0;
    public int favType = 0;
    public int vdoViewCount = 0;
    public String vdoTitle = "";
    public String vdoStreamingUrl = "";
    public boolean vdoUseApiProtocol = true;
    public boolean isDefault = false;
    public boolean recordEnable = false;
    public boolean recommended = false;
    public int order = 0;
    public int category = 0;
    public int streamingType = 0;
    public int maximumRecordableChannels = 0;
    public String pathEpgInfo = "";
    public String pathProgramInfo = "";
    public String pathImage = "";
    public String pathThumbnail = "";
    /**
     * Two hours in milliseconds, used by the getter whenever the stored window is five minutes
     * (300000) or less.
     */
    public static final int MAX_TIMESHIFT_MCB_MSECS = 7200000;
    private static final long serialVersionUID = 4742568284908406049L;
    boolean unusedFlag = false;
    String unusedLabel = "";
    /**
     * Read once when the class loads, so later changes to the JVM default zone do not reach
     * parseDate.
     */
    private static final TimeZone defaultTimeZone = TimeZone.getDefault();
    private int maxTimeShiftMsecs = 7200000;
    private String thumbUrl = "";
    private String thumbUrlOld = "";

    // Unparseable input falls back to the current time
    private static Date parseDate(String itmName) {
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        fmt.setTimeZone(defaultTimeZone);
        try {
            return fmt.parse(itmName);
        } catch (ParseException e) {
            return new Date();
        }
    }

    /**
     * Gives 0 without a channel id. Otherwise a stored 0 (for example after
     * setMaxTimeShiftDuration(-5)) or 300000 gives 7200000, and a stored 600000 is returned as is.
     */
    public int getMaxTimeShiftDuration() {
        if (!validChId()) {
            return 0;
        }
        if (this.maxTimeShiftMsecs <= 300000) {
            return MAX_TIMESHIFT_MCB_MSECS;
        }
        return this.maxTimeShiftMsecs;
    }

    public int getStreamQuality() {
        return this.streamQuality;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public String getThumbUrlOld() {
        return this.thumbUrlOld;
    }

    public Date getTimeSeek() {
        return this.dtSeek;
    }

    public int getViewCount() {
        return this.vdoViewCount;
    }

    public boolean hasEpisodeInfo() {
        // Needs a channel id, a real episode id and both period bounds.
        if (validChId() && this.uuidEp != null && !this.uuidEp.isEmpty() && !this.uuidEp.equals("0") && this.dtStart != null && this.dtStop != null) {
            return true;
        }
        return false;
    }

    public boolean isEpisodeCatchUp() {
        return validChId() && this.dtStart != null && this.dtStop != null && this.vdoUseApiProtocol;
    }

    public boolean isLiveContent() {
        // This works out to live exactly when dtStop is null and validChId holds. The second
        // clause adds no case, because a non-empty chRefId already makes validChId true.
        if ((this.dtStop != null || !validChId()) && (this.dtStop != null || this.idTcCh > 0 || this.chRefId == null || this.chRefId.isEmpty())) {
            return false;
        }
        return true;
    }

    public void setCatchUpPeriod(String start, String end) {
        try {
            this.dtStart = parseDate(start);
            this.dtStop = parseDate(end);
            // Playback of a catch-up period starts at its beginning.
            this.dtSeek = this.dtStart;
        } catch (Exception e) {
            // Reached only if parsing throws something other than ParseException. dtSeek keeps its
            // earlier value.
            this.dtStart = null;
            this.dtStop = null;
        }
    }

    public void setMaxTimeShiftDuration(int msecs) {
        int i;
        // Zero and negative values are stored as 0, which the getter then reads as the two-hour
        // default.
        if (msecs <= 0) {
            i = 0;
        } else {
            i = msecs;
        }
        this.maxTimeShiftMsecs = i;
    }

    public void setStreamQuality(int Quality) {
        this.streamQuality = Quality;
    }

    public void setThumbUrl(String url) {
        // Null becomes empty here, unlike setThumbUrlOld, which stores its argument as given.
        if (url == null) {
            url = "";
        }
        this.thumbUrl = url;
    }

    public void setThumbUrlOld(String url) {
        this.thumbUrlOld = url;
    }

    public void setTimeSeek(Date seekPos) {
        this.dtSeek = seekPos;
    }

    public void setViewCount(int count) {
        this.vdoViewCount = count;
    }

    public boolean validChId() {
        // True for a positive idCh or idTcCh, and otherwise only for a non-empty chRefId. For
        // example, idCh 0, idTcCh 0 and chRefId "x" give true.
        if (this.idCh > 0 || this.idTcCh > 0) {
            return true;
        }
        if (this.idTcCh > 0) {
            return false;
        }
        if (this.chRefId == null || this.chRefId.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public EpisodeHolder clone() {
        // The thumbnail URLs and several flags are not copied, so the copy keeps their defaults.
        // The Date fields are assigned by reference, so the copy and the original share the same
        // Date objects.
        EpisodeHolder ret = new EpisodeHolder("", 0, 0, "0", 0, 0, "", "");
        ret.idCh = this.idCh;
        ret.idTcCh = this.idTcCh;
        ret.idPg = this.idPg;
        ret.sidCh = this.sidCh;
        ret.streamQuality = this.streamQuality;
        ret.chRefId = this.chRefId;
        ret.chName = this.chName;
        ret.epName = this.epName;
        ret.pgName = this.pgName;
        ret.chDesc = this.chDesc;
        ret.pgDesc = this.pgDesc;
        ret.epDesc = this.epDesc;
        ret.uuidEp = this.uuidEp;
        ret.dtStart = this.dtStart;
        ret.dtStop = this.dtStop;
        ret.dtSeek = this.dtSeek;
        ret.favID = this.favID;
        ret.favType = this.favType;
        ret.vdoViewCount = this.vdoViewCount;
        ret.vdoTitle = this.vdoTitle;
        ret.vdoStreamingUrl = this.vdoStreamingUrl;
        ret.vdoUseApiProtocol = this.vdoUseApiProtocol;
        ret.category = this.category;
        ret.streamingType = this.streamingType;
        ret.pathImage = this.pathImage;
        ret.pathThumbnail = this.pathThumbnail;
        ret.maxTimeShiftMsecs = this.maxTimeShiftMsecs;
        return ret;
    }

    public void setTimeSeek(int msecs) {
        setTimeSeek(msecs, false);
    }

    /**
     * Field 14 is Calendar.MILLISECOND. With a stop time, dtStart 10:00 and msecs 90000 give a
     * seek point of 10:01:30. Without a stop time and a 7200000 window, msecs 3600000 sets dtStart
     * two hours ago and the seek point one hour ago. Passing exactly the window without
     * allow_max_redirect clears both start and seek instead.
     */
    public void setTimeSeek(int msecs, boolean allow_max_redirect) {
        Date curdate = new Date();
        Calendar calendar = Calendar.getInstance();
        if (this.dtStop != null) {
            calendar.setTime(this.dtStart);
        } else if (msecs != getMaxTimeShiftDuration() || allow_max_redirect) {
            calendar.setTime(curdate);
            calendar.add(14, -getMaxTimeShiftDuration());
            this.dtStart = calendar.getTime();
        } else {
            this.dtStart = null;
            this.dtSeek = null;
            return;
        }
        if (this.dtStart != null) {
            calendar.add(14, msecs);
            this.dtSeek = calendar.getTime();
        }
    }

    /**
     * chIdTC goes into idCh and chIdMM into idPg, so idTcCh stays 0.
     */
    public EpisodeHolder(String chRefId, int chIdTC, int chIdMM, String epRefId, String vdoTitle, String vdoStreamingUrl) {
        this.idCh = chIdTC;
        this.idPg = chIdMM;
        this.uuidEp = epRefId;
        this.chRefId = chRefId;
        this.vdoTitle = vdoTitle;
        this.vdoStreamingUrl = vdoStreamingUrl;
        this.thumbUrl = "";
        this.thumbUrlOld = "";
        this.maxTimeShiftMsecs = MAX_TIMESHIFT_MCB_MSECS;
    }

    /**
     * pgRefId goes into favID, and thumbUrlOld keeps its "" initializer.
     */
    public EpisodeHolder(String chRefId, int chIdTC, int chIdMM, String epRefId, int pgRefId, int favType, String vdoTitle, String vdoStreamingUrl) {
        this.idCh = chIdTC;
        this.idPg = chIdMM;
        this.uuidEp = epRefId;
        this.favID = pgRefId;
        this.favType = favType;
        this.chRefId = chRefId;
        this.vdoTitle = vdoTitle;
        this.vdoStreamingUrl = vdoStreamingUrl;
        this.thumbUrl = "";
        this.maxTimeShiftMsecs = MAX_TIMESHIFT_MCB_MSECS;
    }

    /**
     * All fields keep their initializers, including the two-hour maxTimeShiftMsecs that the other
     * constructors set explicitly.
     */
    public EpisodeHolder() {
    }
}
