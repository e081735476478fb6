package net.evvotec.lib.media;

import java.util.Locale;

/**
 * A class for containing and manipulating video details
 */
public class VideoItem {

    public static final int TYPE_HLS_AVC = 1;
    public static final int TYPE_HLS_MP2 = 3;
    public static final int TYPE_YOUTUBE = 0;
    public static final int TYPE_DASH = 97;
    public static final int TYPE_SS = 98;
    public static final int TYPE_OTHER = 99;
    public static final int TYPE_UNKNOWN = -1;

    /**
     * guessVideoType never returns this value. It is only set explicitly.
     */
    public static final int TYPE_360 = 2;

    public static final String EXTEN_M2V = ".m2v";
    public static final String EXTEN_MP2V = ".mp2v";
    public static final String EXTEN_MP4 = ".mp4";
    public static final String EXTEN_M4V = ".m4v";
    public static final String EXTEN_HLS = ".m3u8";
    public static final String EXTEN_MP2TS = ".ts";
    public static final String EXTEN_DASH = ".mpd";
    public static final String EXTEN_SS = ".ism";
    public static final String EXTEN_WEBM = ".webm";
    public static final String EXTEN_M2TS = ".m2ts";
    public static final String EXTEN_AAC = ".aac";
    public static final String EXTEN_MP3 = ".mp3";
    public static final String EXTEN_OGG = ".ogg";

    // Attribute
    private final String title;
    private final String url;
    private final int videoType;
    private final String contentId;

    /**
     * Create video item object
     *
     * @param title Title of video
     * @param url Video URL
     * @param videoType Video type
     */
    public VideoItem(String title, String url, int videoType) {
        this.title = title;
        this.url = url;
        this.videoType = videoType;
        // The derived ID is the lower-cased title with all whitespace removed, so "My Show 1"
        // becomes "myshow1". A null title throws here.
        contentId = title.toLowerCase(Locale.US).replaceAll("\\s","");
    }

    /**
     * Create video item with given content ID
     *
     * @param title Title of video
     * @param url Video URL
     * @param videoType Video type
     * @param contentId Content ID
     */
    public VideoItem(String title, String url, int videoType, String contentId) {
        this.title = title;
        this.url = url;
        this.videoType = videoType;
        this.contentId = contentId;
    }

    /**
     * Return content ID
     */
    public String getContentId() {
        return contentId;
    }

    /**
     * Return video title
     */
    public String getTitle() {
        return title;
    }

    /**
     * Return video URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * Return video type
     */
    public int getVideoType() {
        return videoType;
    }

    /**
     * Guess content type
     */
    public int guessVideoType(){
        return guessVideoType(url);
    }

    /**
     * Static guess content type
     *
     * @param url Content URL
     */
    public static int guessVideoType( String url ){
        // A null or empty URL is UNKNOWN rather than an error.
        if((url == null) || url.isEmpty()) {
            return TYPE_UNKNOWN;
        }

        // Special case for digitallife video URLs
        String urlLower = url.toLowerCase(Locale.US);
        // This check runs before extension detection, so these URLs are HLS whatever their suffix.
        if(urlLower.contains("/digitallife/video?")){
            return VideoItem.TYPE_HLS_AVC;
        }

        // Auto detect by extension
        int query = url.indexOf('?');
        int index = url.lastIndexOf(".", (query == -1) ? url.length() : query - 1);
        if(index == -1) {
            return TYPE_UNKNOWN;
        }

        String ext = url.toLowerCase(Locale.US).substring(index);

        // These are prefix matches, so anything starting with ".ts" also counts as ".ts".
        if(ext.startsWith(VideoItem.EXTEN_DASH))          // .mpd
            return VideoItem.TYPE_DASH;
        else if(ext.startsWith(VideoItem.EXTEN_HLS))      // .m3u8
            return VideoItem.TYPE_HLS_AVC;
        else if(ext.startsWith(VideoItem.EXTEN_SS))       // .ism
            return VideoItem.TYPE_SS;
        else if(
                (ext.startsWith(VideoItem.EXTEN_M2V))     // .m2v
            ||  (ext.startsWith(VideoItem.EXTEN_MP2V))    // .mp2v
            ||  (ext.startsWith(VideoItem.EXTEN_M2TS))    // .m2ts
            ||  (ext.startsWith(VideoItem.EXTEN_MP2TS))   // .ts
            ||  (ext.startsWith(VideoItem.EXTEN_MP4))     // .mp4
            ||  (ext.startsWith(VideoItem.EXTEN_M4V))     // .m4v
            ||  (ext.startsWith(VideoItem.EXTEN_WEBM))    // .webm
            ||  (ext.startsWith(VideoItem.EXTEN_AAC))     // .aac
            ||  (ext.startsWith(VideoItem.EXTEN_MP3))     // .mp3
            ||  (ext.startsWith(VideoItem.EXTEN_OGG))     // .ogg
        )
            return VideoItem.TYPE_OTHER;
        else
            return TYPE_UNKNOWN;
    }
}
