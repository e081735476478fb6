// Stand-in for the PanFrame 360 SDK's PFAssetStatus (com.panframe.android.lib, vendor jar not on any
// Maven registry).
package com.panframe.android.lib;

public enum PFAssetStatus {
    DOWNLOADING, ERROR, DOWNLOADED, LOADED, COMPLETE, DOWNLOADCANCELLED, PAUSED, PLAYING, STOPPED
}
