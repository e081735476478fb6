package net.evvotec.lib;

import android.app.Activity;
import android.view.View;

import com.google.android.material.snackbar.Snackbar;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Implemented by the app's activities so fragments and helpers can show the warning bar, the
 * working bar, alerts and snackbars of whatever activity hosts them.
 */
public interface CommonAppInterface {

    void warningNoConnection();

    void warningConnectionFailed();

    void hideWarning();

    void showAlertDialog(int titleResId, int messageResId);

    void showAlertDialog(int titleResId, String message);

    void showWorkingBar();

    void hideWorkingBar();

    default void onWarningConnectionFailed() {
        warningConnectionFailed();
    }

    default void showSnackbar(int messageResId, int duration) {
        showSnackbar(messageResId, duration, 0, null);
    }

    /**
     * Shows the message on the activity's content view; an action is added when both its label
     * and listener are given. Only the latest snackbar of each activity is kept for hideSnackbar.
     */
    default void showSnackbar(int messageResId, int duration, int actionResId, View.OnClickListener listener) {
        if (!(this instanceof Activity)) {
            return;
        }
        View content = ((Activity) this).findViewById(android.R.id.content);
        if (content == null) {
            return;
        }
        Snackbar snackbar = Snackbar.make(content, messageResId, duration);
        if (actionResId != 0 && listener != null) {
            snackbar.setAction(actionResId, listener);
        }
        final CommonAppInterface owner = this;
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                if (Snackbars.latest.get(owner) == transientBottomBar) {
                    Snackbars.latest.remove(owner);
                }
            }
        });
        Snackbars.latest.put(this, snackbar);
        snackbar.show();
    }

    default void hideSnackbar() {
        Snackbar snackbar = Snackbars.latest.remove(this);
        if (snackbar != null) {
            snackbar.dismiss();
        }
    }

    /** Latest snackbar shown through the default showSnackbar, per implementing object. */
    final class Snackbars {
        static final Map<Object, Snackbar> latest = new WeakHashMap<>();

        private Snackbars() {
        }
    }
}
