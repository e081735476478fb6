// Stand-in for ExoPlayer r2.7 drm.FrameworkMediaCrypto (not served here).
package com.google.android.exoplayer2.drm;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {
    private FrameworkMediaCrypto() {
    }
}
