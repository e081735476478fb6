// Stand-in for ExoPlayer r2.7 Format (not served here): the description of one media track.
package com.google.android.exoplayer2;

import java.util.Collections;
import java.util.List;

public final class Format {
    public static final int NO_VALUE = -1;

    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final float pixelWidthHeightRatio;
    public final int channelCount;
    public final int sampleRate;
    public final String language;
    // Codec-specific data; the container probe reads none, so it is always empty here.
    public final List<byte[]> initializationData = Collections.emptyList();

    private Format(String id, String containerMimeType, String sampleMimeType, String codecs, int bitrate,
                   int width, int height, float frameRate, float pixelWidthHeightRatio, int channelCount,
                   int sampleRate, String language) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.language = language;
    }

    public static Format createVideoContainerFormat(String id, String containerMimeType, String sampleMimeType,
                                                    String codecs, int bitrate, int width, int height,
                                                    float frameRate) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, width, height, frameRate,
                NO_VALUE, NO_VALUE, NO_VALUE, null);
    }

    public static Format createAudioContainerFormat(String id, String containerMimeType, String sampleMimeType,
                                                    String codecs, int bitrate, int channelCount, int sampleRate,
                                                    String language) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE,
                NO_VALUE, channelCount, sampleRate, language);
    }

    public static String toLogString(Format format) {
        if (format == null) {
            return "null";
        }
        StringBuilder builder = new StringBuilder();
        builder.append("id=").append(format.id).append(", mimeType=").append(format.sampleMimeType);
        if (format.bitrate != NO_VALUE) {
            builder.append(", bitrate=").append(format.bitrate);
        }
        if (format.width != NO_VALUE && format.height != NO_VALUE) {
            builder.append(", res=").append(format.width).append("x").append(format.height);
        }
        if (format.frameRate != NO_VALUE) {
            builder.append(", fps=").append(format.frameRate);
        }
        if (format.channelCount != NO_VALUE) {
            builder.append(", channels=").append(format.channelCount);
        }
        if (format.sampleRate != NO_VALUE) {
            builder.append(", sample_rate=").append(format.sampleRate);
        }
        if (format.language != null) {
            builder.append(", language=").append(format.language);
        }
        return builder.toString();
    }

    @Override
    public String toString() {
        // In this stub toString wraps the toLogString text. ExoPlayer's Format.toString instead
        // lists the id, MIME types, bitrate, language, size, frame rate, channels and sample rate
        // in a fixed bracketed layout.
        return "Format(" + toLogString(this) + ")";
    }
}
