// Stand-in for ExoPlayer r2.7 drm.ExoMediaCrypto (not served here).
package com.google.android.exoplayer2.drm;

public interface ExoMediaCrypto {
}
