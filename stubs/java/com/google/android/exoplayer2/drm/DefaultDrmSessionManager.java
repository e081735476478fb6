// Stand-in for ExoPlayer r2.7 drm.DefaultDrmSessionManager (not served here).
package com.google.android.exoplayer2.drm;

import android.os.Handler;

import java.util.HashMap;
import java.util.UUID;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T> {

    public interface EventListener {
    }

    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
                                    EventListener eventListener, boolean multiSession) {
        // The key request parameters, event handler, listener and multiSession flag are ignored in
        // this stub.
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
    }
}
