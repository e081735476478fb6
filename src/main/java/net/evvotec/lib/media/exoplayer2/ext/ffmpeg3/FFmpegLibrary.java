/*
 * Loads the FFmpeg native libraries once per process, preferring a NEON build when the machine
 * specs report NEON support and otherwise using the plain build. The cached loader backs
 * isAvailable, which getVersion and supportsFormat check before any native call. supportsFormat
 * combines the mapping from MIME type to FFmpeg decoder name with a native check that the loaded
 * build includes that decoder.
 */
package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import android.util.Log;

import com.google.android.exoplayer2.ExoPlayerLibraryInfo;
import com.google.android.exoplayer2.util.LibraryLoader;
import com.google.android.exoplayer2.util.MimeTypes;

import net.evvotec.lib.media.util.MachineSpecsUtil;

/**
 * Configures and queries the underlying native library.
 */
public final class FFmpegLibrary {

    /**
     * Created on the first isAvailable call and reused afterwards, so the choice of library is
     * made only once.
     */
    private static LibraryLoader loader = null;

    static {
        // Registers this extension's module name with ExoPlayer's library info when the class is
        // first used.
        ExoPlayerLibraryInfo.registerModule("evvotec.exo.ffmpeg3");
    }

    private FFmpegLibrary() {
    }


    /* package */ static String getLibraryNameForMimeType(String mimeType) {
        // Returns FFmpeg decoder names; DTS and DTS-HD share one decoder, and any type not listed
        // gives null.
        switch (mimeType) {
            case MimeTypes.AUDIO_AAC: return "aac";
            case MimeTypes.AUDIO_MPEG: return "mp3";
            case MimeTypes.AUDIO_AC3: return "ac3";
            case MimeTypes.AUDIO_E_AC3: return "eac3";
            case MimeTypes.AUDIO_DTS:   // Fall through.
            case MimeTypes.AUDIO_DTS_HD: return "dca";
            case MimeTypes.AUDIO_TRUEHD: return "truehd";
            case MimeTypes.AUDIO_VORBIS: return "vorbis";
            case MimeTypes.AUDIO_OPUS: return "opus";
            case MimeTypes.AUDIO_AMR_NB: return "amrnb";
            case MimeTypes.AUDIO_AMR_WB: return "amrwb";
            case MimeTypes.AUDIO_FLAC: return "flac";
            case MimeTypes.AUDIO_ALAC: return "alac";
            case "audio/mpeg-L1": return "mp1";
            case "audio/mpeg-L2": return "mp2";
            default:
                return null;
        }
    }

    /**
     * Returns the version of the underlying library if available, or null otherwise.
     */
    public static String getVersion() {
        return isAvailable() ? FFmpegGetVersion() : null;
    }

    /**
     * Returns whether the underlying library is available, loading it if necessary.
     */
    public static boolean isAvailable() {
        if (loader == null) {
            // The NEON loader is built only when machine specs are available and report NEON.
            if (MachineSpecsUtil.checkMachineSpecs() && MachineSpecsUtil.getMachineSpecs().hasNeon) {
                loader = new LibraryLoader("ffmpeg-neon", "ffmpeg-decoder-jni-neon");
            }
            // If no NEON loader was built or its libraries fail to load, the plain build replaces
            // it.
            if (loader == null || !loader.isAvailable()) {
                loader = new LibraryLoader("ffmpeg", "ffmpeg-decoder-jni");
                Log.d("FFmpegLibrary", "LibraryLoader: ffmpeg");
            } else {
                Log.d("FFmpegLibrary", "LibraryLoader: ffmpeg-neon");
            }
        }
        return loader.isAvailable();
    }

    /**
     * Returns whether the underlying library supports the specified MIME type.
     */
    public static boolean supportsFormat(String mimeType) {
        if (!isAvailable()) {
            return false;
        }
        String codecName = getLibraryNameForMimeType(mimeType);
        // False when the type has no mapped decoder name or when the native build lacks that
        // decoder.
        return codecName != null && FFmpegHasDecoder(codecName);
    }

    private static native String FFmpegGetVersion();
    private static native boolean FFmpegHasDecoder(String codecName);
}
