// Stand-in for the PanFrame 360 SDK's PFView (vendor jar not on any Maven registry): the view a
// 360 asset is shown in.
package com.panframe.android.lib;

import android.view.View;

public interface PFView {
    void displayAsset(PFAsset asset);

    View getView();

    void handleOrientationChange();

    void release();

    void setNavigationMode(PFNavigationMode mode);

    boolean supportsNavigationMode(PFNavigationMode mode);
}
