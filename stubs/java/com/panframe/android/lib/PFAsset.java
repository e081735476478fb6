// Stand-in for the PanFrame 360 SDK's PFAsset (vendor jar not on any Maven registry): a 360 movie,
// downloaded before it plays. Times are in seconds.
package com.panframe.android.lib;

public interface PFAsset {
    void play();

    void pause();

    void release();

    PFAssetStatus getStatus();

    float getDuration();

    float getPlaybackTime();

    void setPLaybackTime(float seconds);

    /** Percent of the download done. */
    int getDownloadProgress();

    String getUrl();
}
