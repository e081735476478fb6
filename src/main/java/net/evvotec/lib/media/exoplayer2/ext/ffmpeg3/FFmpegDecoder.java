/*
 * Runs a native FFmpeg decoder inside ExoPlayer's SimpleDecoder buffer loop, in video or audio
 * mode fixed by the constructor used. The video constructor stores a given DECODER_TYPE_* value
 * and the audio one stores DECODER_TYPE_AUDIO; decode and release branch on it to call the
 * matching native routines. Video input goes through FFmpegDecode and the frame is copied out with
 * FFmpegGetFrame into an FFmpegOutputBuffer. Audio is decoded straight into the output buffer, and
 * the first successful call records channel count and sample rate. Both constructors check that
 * the native libraries load before calling any native method.
 */
package net.evvotec.lib.media.exoplayer2.ext.ffmpeg3;

import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.decoder.SimpleDecoder;
import com.google.android.exoplayer2.decoder.SimpleOutputBuffer;
import com.google.android.exoplayer2.util.MimeTypes;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.List;

import net.evvotec.lib.media.FrameworkManager;

/**
 * FFmpeg library video and audio decoder.
 */
public final class FFmpegDecoder extends SimpleDecoder<FFmpegInputBuffer, SimpleOutputBuffer, FFmpegDecoderException> {

    public static final int OUTPUT_MODE_NONE = -1;
    public static final int OUTPUT_MODE_YUV = 0;
    public static final int OUTPUT_MODE_RGB = 1;
    public static final int COLOR_FORMAT_NONE = -1;
    public static final int COLOR_FORMAT_YUV420 = 0;
    public static final int COLOR_FORMAT_RGB565LE = 1;
    public static final int COLOR_FORMAT_BGR32 = 2;
    public static final int DECODER_TYPE_UNKNOWN = -1;
    public static final int DECODER_TYPE_H264 = 0;
    public static final int DECODER_TYPE_MPEG4 = 1;
    public static final int DECODER_TYPE_MPEG2 = 2;
    public static final int DECODER_TYPE_AUDIO = 4;
    /**
     * Chosen once at construction; DECODER_TYPE_AUDIO selects the audio paths and every other
     * value selects the video paths.
     */
    private volatile int decoderType = DECODER_TYPE_UNKNOWN;
    /**
     * Passed to each output buffer as it is prepared for a frame; volatile so a value set from
     * another thread is seen by the decode thread.
     */
    private volatile int outputMode;
    private volatile boolean deinterlaceEnabled = false;

    // Native decoder context, read and written by the JNI code.
    private int ctxData;
    private long ctxData64;

    // Player Audio
    private volatile String codecName = "";
    private volatile byte[] extraData = null;
    /**
     * Set after the first successful audio decode; until then channel count and sample rate hold
     * their defaults of 1 and 48000.
     */
    private volatile boolean audioFormatKnown = false;
    private volatile int encoding = 0;
    private volatile int channelCount = 1;
    private volatile int sampleRate = 48000;
    /**
     * Size each audio output buffer is prepared with, and the limit handed to the native decoder
     * for that buffer.
     */
    private volatile int outputBufferSize = 48 * 1024;

    /**
     * Creates a new FFmpeg video decoder.
     * @param decoderType One of the {@code DECODER_TYPE_*} constants.
     * @param numInputBuffers The number of input buffers.
     * @param numOutputBuffers The number of output buffers.
     * @param initialInputBufferSize The initial size of each input buffer.
     * @throws FFmpegDecoderException Thrown if an exception occurs when initializing the decoder.
     */
    public FFmpegDecoder(int videoWidth, int decoderType, int numInputBuffers, int numOutputBuffers, int initialInputBufferSize) throws FFmpegDecoderException {
        // The arrays are only sized here; SimpleDecoder fills them through createInputBuffer and
        // createOutputBuffer.
        super(new FFmpegInputBuffer[numInputBuffers], new FFmpegOutputBuffer[numOutputBuffers]);
        // Checked first because every native call below needs the libraries loaded.
        if (!FFmpegLibrary.isAvailable()) {
            throw new FFmpegDecoderException("Failed to load FFmpeg decoder native libraries.");
        }
        Log.d("FFmpeg.FFmpegDecoder", "Init. FFmpegDecoder");

        this.decoderType = decoderType;
        // The deinterlace choice is read from the framework preference once here; later preference
        // changes do not reach this decoder.
        deinterlaceEnabled = (FrameworkManager.getPrefDeinterlaceFilter() == 11);
        // videoWidth and the decoder type go to the native init; a false result leaves no usable
        // context, so construction fails.
        if (!FFmpegInit(videoWidth, decoderType)) {
            throw new FFmpegDecoderException("Initialization FFmpeg decoder failed.");
        }
        // Must run before any input buffer is handed out, which holds here because decoding has
        // not started.
        setInitialInputBufferSize(initialInputBufferSize);
    }

    public FFmpegDecoder(int numInputBuffers,
                         int numOutputBuffers,
                         int initialInputBufferSize,
                         String mimeType, List<byte[]> initializationData, boolean decryptOnly) throws FFmpegDecoderException {
        super(new FFmpegInputBuffer[numInputBuffers], new FFmpegOutputBuffer[numOutputBuffers]);
        if (!FFmpegLibrary.isAvailable()) {
            throw new FFmpegDecoderException("Failed to load FFmpeg decoder native libraries.");
        }
        Log.d("FFmpeg.FFmpegDecoder", "Init. FFmpegDecoder (audio)");

        decoderType = DECODER_TYPE_AUDIO;

        // A MIME type with no mapping yields a null codec name, which is passed to the native init
        // as is.
        codecName = FFmpegLibrary.getLibraryNameForMimeType(mimeType);
        extraData = createAudioExtraData(mimeType, initializationData);
        // The decryptOnly flag picks the sample format: false gives 16-bit PCM and true gives
        // float PCM; the same flag also goes to the native audio init.
        encoding = (decryptOnly == false) ? C.ENCODING_PCM_16BIT : C.ENCODING_PCM_FLOAT;

        // Float samples need twice the space of 16-bit PCM.
        outputBufferSize = (decryptOnly == false) ? 48 * 1024 : 96 * 1024;

        Log.d("FFmpeg.FFmpegDecoder", "Init. FFmpegDecoder (audio)");
        if (!FFmpegInitAudio(codecName, extraData, decryptOnly)) {
            throw new FFmpegDecoderException("Initialization FFmpeg audio decoder failed.");
        }
        setInitialInputBufferSize(initialInputBufferSize);
    }

    /**
     * A non-zero decode code other than the invalid-data case is returned rather than thrown, and
     * SimpleDecoder reports it. Otherwise the output buffer is prepared for the current output
     * mode; with no data area it is marked decode-only, and FFmpegGetFrame returning 1 means no
     * frame is ready, which is marked decode-only too so nothing is rendered.
     */
    private FFmpegDecoderException decodeVideo(FFmpegInputBuffer iBuffer, FFmpegOutputBuffer oBuffer, boolean reset) {
        // A reset request from SimpleDecoder, such as after a flush, clears native decoder state
        // before this input is decoded.
        if (reset) {
            FFmpegReset();
        }
        ByteBuffer inputData = iBuffer.data;
        int err = FFmpegDecode(inputData, inputData.limit(), iBuffer.timeUs);
        if (err != 0) {
            switch (err) {
                case -1094995529:
                    // AVERROR_INVALIDDATA: reset the decoder and still try to fetch a frame.
                    FFmpegReset();
                    Log.w("FFmpeg.FFmpegDecoder", "decodeVideo: Invalid Data!!, try reset decoder");
                    break;
                default:
                    return new FFmpegDecoderException("Error decoding video. Code: " + err);
            }
        }
        oBuffer.initVideoFrame(iBuffer.timeUs, outputMode);
        if (oBuffer.data == null) {
            oBuffer.addFlag(C.BUFFER_FLAG_DECODE_ONLY);
        } else {
            ByteBuffer outputData = oBuffer.data;
            long retVal = FFmpegGetFrame(outputData, deinterlaceEnabled);
            if (retVal == 1) {
                oBuffer.addFlag(C.BUFFER_FLAG_DECODE_ONLY);
            } else if (retVal == -1) {
                return new FFmpegDecoderException("Buffer initialization failed.");
            }
        }
        // Color info is carried from input to output even for decode-only buffers.
        oBuffer.colorInfo = iBuffer.colorInfo;
        return null;
    }

    /**
     * Decodes one input unit into the output buffer, and a negative native result becomes the
     * returned error. The non-negative result is the byte count, and it sets the readable range,
     * so a result of 4096 exposes bytes 0 to 4095.
     */
    private FFmpegDecoderException decodeAudio(DecoderInputBuffer iBuffer, SimpleOutputBuffer sBuffer, boolean reset) {
        if (reset) {
            FFmpegReset();
        }
        ByteBuffer inputData = iBuffer.data;
        int size = inputData.limit();
        // Prepares the output buffer with outputBufferSize bytes, e.g. 48 KiB for 16-bit PCM,
        // before the native call writes into it.
        sBuffer.init(iBuffer.timeUs, outputBufferSize);
        int result = FFmpegDecodeAudio(inputData, size, sBuffer.data, outputBufferSize);
        if (result < 0) {
            return new FFmpegDecoderException("Error decoding audio. Code: " + result);
        }
        // Only the first successful decode reads the stream layout; later calls keep those values.
        if (!audioFormatKnown) {
            channelCount = FFmpegGetAudioChannelCount();
            sampleRate = FFmpegGetAudioSampleRate();
            audioFormatKnown = true;
        }
        ((Buffer) sBuffer.data).position(0);
        ((Buffer) sBuffer.data).limit(result);
        return null;
    }

    private native boolean FFmpegInit(int videoWidth, int decoderType);
    /**
     * Returns 0 on success or a negative FFmpeg error code, as decodeVideo reads it.
     */
    private native int FFmpegDecode(ByteBuffer inputBuffer, int inputSize, long timeUs);
    /**
     * Returns 1 when no frame is ready and -1 when the output buffer could not be set up, as
     * decodeVideo reads it.
     */
    private native long FFmpegGetFrame(ByteBuffer outputBuffer, boolean deinterlaceEnabled);
    private native void FFmpegReset();
    private native void FFmpegRelease();
    private native void FFmpegReleaseAudio();

    private native boolean FFmpegInitAudio(String codecName, byte[] extraData, boolean decryptOnly);
    /**
     * Returns the number of bytes written to outputBuffer, or a negative value on failure.
     */
    private native int FFmpegDecodeAudio(ByteBuffer inputBuffer, int inputSize, ByteBuffer outputBuffer, int outputSize);
    private native int FFmpegGetAudioChannelCount();
    private native int FFmpegGetAudioSampleRate();

    public native int getWidth();
    public native int getHeight();
    public native int getOutputByteSize();
    public native boolean isFrameReady();

    /**
     * Converts the container's initialization data into the layout the native audio init expects.
     */
    private static byte[] createAudioExtraData(String mimeType, List<byte[]> initializationData) {
        switch (mimeType) {
            case MimeTypes.AUDIO_VORBIS:
                byte[] header0 = initializationData.get(0);
                byte[] header1 = initializationData.get(1);
                // Vorbis packs two headers, each preceded by its length as two big-endian bytes,
                // with two zero bytes between them. Headers of 30 and 100 bytes give 136 bytes,
                // with the second length at offsets 34 and 35 and its data from offset 36; at
                // least two entries are required.
                byte[] extraData = new byte[header0.length + header1.length + 6];
                extraData[0] = (byte) (header0.length >> 8);
                extraData[1] = (byte) (header0.length & 0xFF);
                System.arraycopy(header0, 0, extraData, 2, header0.length);
                extraData[header0.length + 2] = 0;
                extraData[header0.length + 3] = 0;
                extraData[header0.length + 4] = (byte) (header1.length >> 8);
                extraData[header0.length + 5] = (byte) (header1.length & 0xFF);
                System.arraycopy(header1, 0, extraData, header0.length + 6, header1.length);
                return extraData;
            case MimeTypes.AUDIO_OPUS:
            case MimeTypes.AUDIO_ALAC:
            case MimeTypes.AUDIO_AAC:
                // Opus, ALAC and AAC use the first initialization entry unchanged.
                return initializationData.get(0);
            default:
                // Other codecs do not require extra data.
                return null;
        }
    }

    @Override
    protected FFmpegOutputBuffer createOutputBuffer() {

        // Each output buffer is given this decoder; the video path of decode casts back to
        // FFmpegOutputBuffer, which holds because only this type is created.
        return new FFmpegOutputBuffer(this);
    }

    @Override
    protected void releaseOutputBuffer(SimpleOutputBuffer buffer) {
        super.releaseOutputBuffer(buffer);
    }

    @Override
    public String getName() {
        // Appends the loaded library's version to the decoder name.
        return "FFmpeg" + FFmpegLibrary.getVersion();
    }

    /**
     * Sets the output mode for frames rendered by the decoder.
     * @param outputMode The output mode.
     */
    public void setOutputMode(int outputMode) {
        this.outputMode = outputMode;
    }


    @Override
    protected FFmpegInputBuffer createInputBuffer() {
        return new FFmpegInputBuffer();

    }

    @Override
    protected FFmpegDecoderException createUnexpectedDecodeException(Throwable error) {
        return new FFmpegDecoderException("Unexpected decode error: " + error);
    }

    @Override
    protected FFmpegDecoderException decode(FFmpegInputBuffer inputBuffer, SimpleOutputBuffer outputBuffer, boolean reset) {
        if (decoderType == DECODER_TYPE_AUDIO) {
            return decodeAudio(inputBuffer, outputBuffer, reset);
        } else {
            return decodeVideo(inputBuffer, (FFmpegOutputBuffer) outputBuffer, reset);
        }
    }


    @Override
    public void release() {

        // The parent release runs first so the decode thread has stopped before the native context
        // is freed.
        super.release();
        // Frees the audio or video context according to the type fixed at construction.
        if (decoderType == DECODER_TYPE_AUDIO) {
            FFmpegReleaseAudio();
        } else {
            FFmpegRelease();
        }
    }

    public int getEncoding() {
        // Set only by the audio constructor; a video decoder returns 0.
        return encoding;
    }

    /**
     * This and getSampleRate return the defaults of 1 channel and 48000 Hz until the first audio
     * decode succeeds.
     */
    public int getChannelCount() {
        return channelCount;
    }

    public int getSampleRate() {
        return sampleRate;
    }

}
