// Stand-in for ExoPlayer r2.7 com.google.android.exoplayer2.C (not served here): the constants the project reads.
package com.google.android.exoplayer2;

import java.util.UUID;

public final class C {
    private C() {
    }

    /** Unknown time or duration. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    public static final int INDEX_UNSET = -1;
    public static final int LENGTH_UNSET = -1;
    public static final int RESULT_END_OF_INPUT = -1;

    public static final int ENCODING_PCM_16BIT = 2;
    /**
     * ExoPlayer defines this as the platform's AudioFormat.ENCODING_PCM_FLOAT, which is 4. This
     * stub also sets bit 0x40000000, so its value is not the one ExoPlayer uses.
     */
    public static final int ENCODING_PCM_FLOAT = 0x40000000 | 4;

    public static final int BUFFER_FLAG_END_OF_STREAM = 4;
    public static final int BUFFER_FLAG_DECODE_ONLY = 0x80000000;

    public static final int SELECTION_REASON_UNKNOWN = 0;
    public static final int SELECTION_REASON_INITIAL = 1;
    public static final int SELECTION_REASON_MANUAL = 2;
    public static final int SELECTION_REASON_ADAPTIVE = 3;

    public static final int TRACK_TYPE_UNKNOWN = -1;
    public static final int TRACK_TYPE_DEFAULT = 0;
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;

    public static final int DATA_TYPE_MEDIA = 1;
    public static final int DATA_TYPE_MANIFEST = 4;

    public static final int TYPE_DASH = 0;
    public static final int TYPE_SS = 1;
    public static final int TYPE_HLS = 2;
    public static final int TYPE_OTHER = 3;

    public static final UUID CLEARKEY_UUID = new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);
    public static final UUID WIDEVINE_UUID = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final UUID PLAYREADY_UUID = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    public static long usToMs(long timeUs) {
        return timeUs == TIME_UNSET ? TIME_UNSET : timeUs / 1000;
    }

    public static long msToUs(long timeMs) {
        return timeMs == TIME_UNSET ? TIME_UNSET : timeMs * 1000;
    }
}
