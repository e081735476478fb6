package net.evvotec.app.dltvelearning;

import android.app.Activity;

import pl.aprilapps.easyphotopicker.EasyImage;

/**
 * Opens the picture picker for a screen. The user chooses between taking a photo with the camera
 * and picking one from the gallery; the result comes back to the activity's onActivityResult and
 * is read there with EasyImage.handleActivityResult.
 */
public class CameraController {
    private static final String CHOOSER_TITLE = "Select picture";
    private static final int IMAGE_TYPE = 0;

    public static void launchCamera(Activity activity) {
        // Callers pass getActivity(), which is null once the fragment is detached.
        if (activity == null) {
            return;
        }

        EasyImage.openChooserWithGallery(activity, CHOOSER_TITLE, IMAGE_TYPE);
    }
}
