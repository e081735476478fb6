// Stand-in for the YouTube Android Player API's YouTubeInitializationResult (never published on a
// Maven registry).
package com.google.android.youtube.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    SERVICE_MISSING,
    SERVICE_DISABLED,
    NETWORK_ERROR,
    DEVELOPER_KEY_INVALID;

    /** The user can fix these, e.g. by enabling or installing the YouTube app. */
    public boolean isUserRecoverableError() {
        return this == SERVICE_MISSING || this == SERVICE_DISABLED;
    }

    /** A dialog telling the user what to fix; requestCode is kept for the caller's result handling. */
    public Dialog getErrorDialog(Activity activity, int requestCode) {
        String message = this == SERVICE_MISSING ? "The YouTube app is not installed."
                : this == SERVICE_DISABLED ? "The YouTube app is disabled." : "The YouTube player cannot start.";
        return new AlertDialog.Builder(activity)
                .setTitle("YouTube")
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
