// Stand-in for ExoPlayer r2.7 drm.DrmSessionManager (not served here).
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T extends ExoMediaCrypto> {
}
