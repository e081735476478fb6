/*
 * Picasso transformation that shrinks a bitmap so its longer side equals maxSize while keeping the
 * aspect ratio, and returns smaller bitmaps untouched.
 */
package net.evvotec.app.jarvis.utils;

import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

public class ScaleDownRatioTransformation implements Transformation {
    int maxSize;

    public ScaleDownRatioTransformation(int maxSize){
        this.maxSize = maxSize;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int maxResolution = Math.max(source.getWidth(), source.getHeight());
        if (maxResolution < maxSize)
            return source;

        // Example: a 2000x1000 source with maxSize 500 gives ratio 0.25 and a 500x250 result; a
        // longer side equal to maxSize gives ratio 1 and the same bitmap back.
        float ratio = ((float)maxSize/(float)maxResolution) * 1.f;
        int targetWidth = (int) ((float)source.getWidth() * ratio);
        int targetHeight = (int) ((float)source.getHeight() * ratio);

        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
        if (result != source) {
            // Same bitmap is returned if sizes are the same
            source.recycle();
        }
        return result;
    }


    @Override
    public String key() {
        // Picasso caches by this key, so including maxSize keeps results for different limits
        // apart.
        return "ScaleDownRatio(" + maxSize + ")";
    }
}
