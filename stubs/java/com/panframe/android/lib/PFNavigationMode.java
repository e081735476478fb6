// Stand-in for the PanFrame 360 SDK's PFNavigationMode (vendor jar not on any Maven registry).
package com.panframe.android.lib;

public enum PFNavigationMode {
    MOTION, TOUCH
}
