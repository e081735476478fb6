// Part of the stand-in for Android-Image-Cropper (not served here): the crop screen. It shows nothing
// and crops nothing: the picture is copied to a new file in the cache and returned as the result.
// Manifest: <activity android:name="com.theartofdev.edmodo.cropper.CropImageActivity"
//           android:theme="@android:style/Theme.NoDisplay"/>
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = getIntent().getParcelableExtra(CropImage.CROP_IMAGE_EXTRA_SOURCE);
        try {
            File out = File.createTempFile("cropped", ".jpg", getCacheDir());
            try (InputStream in = getContentResolver().openInputStream(source); OutputStream os = new FileOutputStream(out)) {
                byte[] buf = new byte[65536];
                for (int n; (n = in.read(buf)) > 0; ) {
                    os.write(buf, 0, n);
                }
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.CROP_IMAGE_EXTRA_RESULT, Uri.fromFile(out)));
        } catch (Exception e) {
            Log.e("CropImageActivity", "Failed to copy " + source, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, new Intent());
        }
        finish();
    }
}
