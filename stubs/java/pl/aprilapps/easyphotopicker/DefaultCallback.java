// Stand-in for pl.aprilapps.easyphotopicker.DefaultCallback (EasyImage, not served here): Callbacks
// with nothing to do on error and on cancel.
package pl.aprilapps.easyphotopicker;

public abstract class DefaultCallback implements EasyImage.Callbacks {
    @Override
    public void onImagePickerError(Exception e, EasyImage.ImageSource source, int type) {
    }

    @Override
    public void onCanceled(EasyImage.ImageSource source, int type) {
    }
}
