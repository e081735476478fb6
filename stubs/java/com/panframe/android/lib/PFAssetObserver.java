// Stand-in for the PanFrame 360 SDK's PFAssetObserver (vendor jar not on any Maven registry).
package com.panframe.android.lib;

public interface PFAssetObserver {
    void onStatusMessage(PFAsset asset, PFAssetStatus status);
}
