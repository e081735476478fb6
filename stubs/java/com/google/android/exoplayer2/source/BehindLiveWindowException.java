// Stand-in for ExoPlayer r2.7 source.BehindLiveWindowException (not served here).
package com.google.android.exoplayer2.source;

import java.io.IOException;

public final class BehindLiveWindowException extends IOException {
    public BehindLiveWindowException() {
        super();
    }
}
