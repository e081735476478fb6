/*
 * A fragment with an onReSelected hook that does nothing here.
 */
package net.evvotec.app.dltvelearning;

import androidx.fragment.app.Fragment;

public class TabFragment extends Fragment {

    public void onReSelected() {

    }
}
