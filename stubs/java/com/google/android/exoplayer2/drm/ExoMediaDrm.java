// Stand-in for ExoPlayer r2.7 drm.ExoMediaDrm (not served here).
package com.google.android.exoplayer2.drm;

public interface ExoMediaDrm<T extends ExoMediaCrypto> {
}
