// Stand-in for ExoPlayer r2.7 decoder.SimpleDecoder (not served here): a decoder with fixed pools of
// input and output buffers. Queued input is decoded on the caller's thread into a free output buffer.
package com.google.android.exoplayer2.decoder;

import java.util.ArrayDeque;

public abstract class SimpleDecoder<I extends DecoderInputBuffer, O extends OutputBuffer, E extends Exception>
        implements Decoder<I, O, E> {

    private final ArrayDeque<I> availableInputBuffers = new ArrayDeque<>();
    private final ArrayDeque<O> availableOutputBuffers = new ArrayDeque<>();
    private final ArrayDeque<O> decodedOutputBuffers = new ArrayDeque<>();
    private final I[] inputBuffers;
    private boolean resetPending;
    private boolean released;
    private E exception;

    protected SimpleDecoder(I[] inputBuffers, O[] outputBuffers) {
        this.inputBuffers = inputBuffers;
        for (int i = 0; i < inputBuffers.length; i++) {
            inputBuffers[i] = createInputBuffer();
            availableInputBuffers.add(inputBuffers[i]);
        }
        for (int i = 0; i < outputBuffers.length; i++) {
            outputBuffers[i] = createOutputBuffer();
            availableOutputBuffers.add(outputBuffers[i]);
        }
    }

    /** Gives every input buffer room for {@code size} bytes. */
    protected final void setInitialInputBufferSize(int size) {
        for (I inputBuffer : inputBuffers) {
            inputBuffer.ensureSpaceForWrite(size);
        }
    }

    @Override
    public final synchronized I dequeueInputBuffer() throws E {
        maybeThrowException();
        return availableInputBuffers.poll();
    }

    @Override
    public final synchronized void queueInputBuffer(I inputBuffer) throws E {
        maybeThrowException();
        O outputBuffer = availableOutputBuffers.poll();
        if (outputBuffer == null) {
            // When no output buffer is free, ExoPlayer's decoder waits for one to be released, but
            // this stub throws instead.
            throw new IllegalStateException("No free output buffer");
        }
        outputBuffer.clear();
        if (inputBuffer.isEndOfStream()) {
            outputBuffer.addFlag(com.google.android.exoplayer2.C.BUFFER_FLAG_END_OF_STREAM);
        } else {
            if (inputBuffer.isDecodeOnly()) {
                outputBuffer.addFlag(com.google.android.exoplayer2.C.BUFFER_FLAG_DECODE_ONLY);
            }
            try {
                // ExoPlayer calls decode on its own decoder thread, but here it runs inside
                // queueInputBuffer and holds the decoder's lock until it returns.
                exception = decode(inputBuffer, outputBuffer, resetPending);
            } catch (RuntimeException | OutOfMemoryError e) {
                exception = createUnexpectedDecodeException(e);
            }
            resetPending = false;
        }
        inputBuffer.clear();
        availableInputBuffers.add(inputBuffer);
        if (exception != null) {
            availableOutputBuffers.add(outputBuffer);
            maybeThrowException();
        }
        // Decode-only outputs are also queued for the caller here, whereas ExoPlayer's
        // SimpleDecoder releases them itself and counts them as skipped.
        decodedOutputBuffers.add(outputBuffer);
    }

    @Override
    public final synchronized O dequeueOutputBuffer() throws E {
        maybeThrowException();
        return decodedOutputBuffers.poll();
    }

    protected synchronized void releaseOutputBuffer(O outputBuffer) {
        outputBuffer.clear();
        availableOutputBuffers.add(outputBuffer);
    }

    @Override
    public final synchronized void flush() {
        resetPending = true;
        while (!decodedOutputBuffers.isEmpty()) {
            releaseOutputBuffer(decodedOutputBuffers.poll());
        }
    }

    @Override
    public synchronized void release() {
        released = true;
        availableInputBuffers.clear();
        availableOutputBuffers.clear();
        decodedOutputBuffers.clear();
    }

    private void maybeThrowException() throws E {
        if (released) {
            throw new IllegalStateException("Decoder released");
        }
        if (exception != null) {
            throw exception;
        }
    }

    protected abstract I createInputBuffer();

    protected abstract O createOutputBuffer();

    protected abstract E createUnexpectedDecodeException(Throwable error);

    /** Decodes inputBuffer into outputBuffer; returns the failure, or null. */
    protected abstract E decode(I inputBuffer, O outputBuffer, boolean reset);
}
