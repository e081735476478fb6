/*
 * Extends the default track selector so that video formats the renderer reports as exceeding its
 * capabilities are still offered for selection. Before handing video selection to the parent, it
 * rewrites those support flags to handled in place. All other selection logic comes unchanged from
 * DefaultTrackSelector.
 */
package net.evvotec.lib.media.exoplayer2;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.upstream.BandwidthMeter;

public class TCTrackSelector extends DefaultTrackSelector {

    public TCTrackSelector() {
        super();
    }

    public TCTrackSelector(BandwidthMeter bandwidthMeter) {
        // Wraps the meter in an adaptive selection factory so video tracks are chosen using
        // measured bandwidth.
        super(new AdaptiveTrackSelection.Factory(bandwidthMeter));
    }

    public TCTrackSelector(TrackSelection.Factory trackSelectionFactory) {
        super(trackSelectionFactory);
    }

    @Override
    protected TrackSelection selectVideoTrack(RendererCapabilities rendererCapabilities, TrackGroupArray groups, int[][] formatSupport, Parameters params, TrackSelection.Factory adaptiveTrackSelectionFactory) throws ExoPlaybackException {
        // Indexes are group, then track; the caller's support array is changed in place, so the
        // parent sees the rewritten values.
        for (int r = 0; r < formatSupport.length; r++) {
            for (int t = 0; t < formatSupport[r].length; t++) {
                if ((formatSupport[r][t] & RendererCapabilities.FORMAT_SUPPORT_MASK) == RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES) {
                    // Treat formats that exceed the renderer's capabilities as handled.
                    formatSupport[r][t] ^= RendererCapabilities.FORMAT_EXCEEDS_CAPABILITIES;
                    // The XOR clears exactly those support bits, since they were just found equal
                    // to FORMAT_EXCEEDS_CAPABILITIES, so this OR leaves FORMAT_HANDLED and keeps
                    // bits outside the mask such as adaptive support.
                    formatSupport[r][t] |= RendererCapabilities.FORMAT_HANDLED;
                }
            }
        }

        return super.selectVideoTrack(rendererCapabilities, groups, formatSupport, params, adaptiveTrackSelectionFactory);
    }
}
