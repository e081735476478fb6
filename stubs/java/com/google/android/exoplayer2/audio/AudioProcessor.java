// Stand-in for ExoPlayer r2.7 audio.AudioProcessor (not served here): an audio processing stage
// handed to the audio renderers (nothing is decoded here, so none is run).
package com.google.android.exoplayer2.audio;

public interface AudioProcessor {
}
