package net.evvotec.app.jarvis.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the image's corners and draws a border of the given colour along the rounded edge.
 * Sizes are in pixels; the border lies inside the image bounds.
 */
public class BorderedRound2Transform implements Transformation {
    private final int borderPx;
    private final int radiusPx;
    private final int color;

    public BorderedRound2Transform(int borderPx, int radiusPx, int color) {
        this.borderPx = borderPx;
        this.radiusPx = radiusPx;
        this.color = color;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);

        Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        imagePaint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        canvas.drawRoundRect(new RectF(0, 0, width, height), radiusPx, radiusPx, imagePaint);

        if (borderPx > 0) {
            // The stroke is centred on its path, so the path is inset by half the border width.
            float half = borderPx / 2f;
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderPx);
            borderPaint.setColor(color);
            float radius = Math.max(radiusPx - half, 0f);
            canvas.drawRoundRect(new RectF(half, half, width - half, height - half), radius, radius, borderPaint);
        }

        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "BorderedRound2(border=" + borderPx + ", radius=" + radiusPx + ", color=" + color + ")";
    }
}
