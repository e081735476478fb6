// Stand-in for pl.aprilapps.easyphotopicker.EasyImage (EasyImage, not served here). openCamera,
// openGallery and openChooserWithGallery start the picker for result; handleActivityResult turns the
// result into a file (the camera's picture, or the picked content copied under <cache>/EasyImage) and
// reports it to the Callbacks. What was started (and the "type" given) is kept in preferences, so it
// survives the activity being recreated meanwhile.
package pl.aprilapps.easyphotopicker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasyImage {

    public enum ImageSource {
        GALLERY, DOCUMENTS, CAMERA_IMAGE, CAMERA_VIDEO
    }

    public interface Callbacks {
        void onImagePickerError(Exception e, ImageSource source, int type);

        void onImagesPicked(List<File> imageFiles, ImageSource source, int type);

        void onCanceled(ImageSource source, int type);
    }

    private static final int REQ_CHOOSER = 0x1D10;
    private static final int REQ_GALLERY = 0x1D11;
    private static final int REQ_CAMERA = 0x1D12;

    private static final String PREFS = "pl.aprilapps.easyphotopicker";
    private static final String KEY_TYPE = "type";
    private static final String KEY_CAMERA_FILE = "camera_file";

    private EasyImage() {
    }

    public static void openCamera(Activity activity, int type) {
        activity.startActivityForResult(cameraIntent(activity, type), REQ_CAMERA);
    }

    public static void openGallery(Activity activity, int type) {
        prefs(activity).edit().putInt(KEY_TYPE, type).remove(KEY_CAMERA_FILE).apply();
        activity.startActivityForResult(galleryIntent(), REQ_GALLERY);
    }

    /** A chooser of the gallery apps with the camera as an extra choice. */
    public static void openChooserWithGallery(Activity activity, String chooserTitle, int type) {
        Intent camera = cameraIntent(activity, type);
        Intent chooser = Intent.createChooser(galleryIntent(), chooserTitle);
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        activity.startActivityForResult(chooser, REQ_CHOOSER);
    }

    private static Intent galleryIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        return intent;
    }

    /** The camera writes into a new file of ours when EasyImageFiles is registered, else returns a thumbnail. */
    private static Intent cameraIntent(Activity activity, int type) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SharedPreferences.Editor e = prefs(activity).edit().putInt(KEY_TYPE, type).remove(KEY_CAMERA_FILE);
        if (activity.getPackageManager().resolveContentProvider(EasyImageFiles.authority(activity), 0) != null) {
            File file = new File(EasyImageFiles.dir(activity), "camera_" + System.currentTimeMillis() + ".jpg");
            intent.putExtra(MediaStore.EXTRA_OUTPUT, EasyImageFiles.uriFor(activity, file));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            e.putString(KEY_CAMERA_FILE, file.getAbsolutePath());
        }
        e.apply();
        return intent;
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, Callbacks callbacks) {
        if (requestCode != REQ_CHOOSER && requestCode != REQ_GALLERY && requestCode != REQ_CAMERA) {
            return;
        }
        boolean camera = requestCode == REQ_CAMERA
                || requestCode == REQ_CHOOSER && (data == null || data.getData() == null && data.getClipData() == null);
        ImageSource source = camera ? ImageSource.CAMERA_IMAGE : ImageSource.GALLERY;
        if (activity == null) {
            callbacks.onImagePickerError(new IllegalArgumentException("No activity to read the picked image with"), source, 0);
            return;
        }
        SharedPreferences prefs = prefs(activity);
        int type = prefs.getInt(KEY_TYPE, 0);
        String cameraPath = prefs.getString(KEY_CAMERA_FILE, null);
        prefs.edit().remove(KEY_CAMERA_FILE).apply();
        File cameraFile = cameraPath == null ? null : new File(cameraPath);
        if (resultCode != Activity.RESULT_OK) {
            if (cameraFile != null) {
                cameraFile.delete();
            }
            callbacks.onCanceled(source, type);
            return;
        }
        try {
            List<File> files = new ArrayList<>();
            if (camera) {
                if (cameraFile != null && cameraFile.length() > 0) {
                    files.add(cameraFile);
                } else {
                    files.add(thumbnail(activity, data));
                }
            } else if (data.getClipData() != null) {
                for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                    files.add(copy(activity, data.getClipData().getItemAt(i).getUri()));
                }
            } else {
                files.add(copy(activity, data.getData()));
            }
            callbacks.onImagesPicked(Collections.unmodifiableList(files), source, type);
        } catch (Exception e) {
            callbacks.onImagePickerError(e, source, type);
        }
    }

    private static File thumbnail(Context context, Intent data) throws IOException {
        Object bitmap = data == null || data.getExtras() == null ? null : data.getExtras().get("data");
        if (!(bitmap instanceof Bitmap)) {
            throw new IOException("The camera returned no picture");
        }
        File file = new File(EasyImageFiles.dir(context), "camera_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            ((Bitmap) bitmap).compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return file;
    }

    /** The picked content, copied to a file of its own. */
    private static File copy(Context context, Uri uri) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File file = new File(EasyImageFiles.dir(context), "picked_" + System.nanoTime() + "." + (ext == null ? "jpg" : ext));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buf = new byte[65536];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            file.delete();
            throw e;
        }
        return file;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
