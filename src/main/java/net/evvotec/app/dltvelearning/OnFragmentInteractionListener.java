/*
 * Calls a host offers to fragments to show or hide snackbars and a working bar, and to report a
 * failed connection.
 */
package net.evvotec.app.dltvelearning;

import android.view.View;

public interface OnFragmentInteractionListener {
    void showSnackbar(int stringId, int duration);

    void showSnackbar(int stringId, int labelStringId, int duration, View.OnClickListener onClick);

    void hideSnackbar();

    void showWorkingBar();

    void hideWorkingBar();

    void onWarningConnectionFailed();

}
