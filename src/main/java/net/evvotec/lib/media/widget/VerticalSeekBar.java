/*
 * The bar runs the stock horizontal SeekBar on swapped dimensions and turns it a quarter turn when
 * drawing. Measure and size calls pass width and height swapped to the superclass, onDraw rotates
 * the canvas, and touches are handled here instead of by the superclass. The listener is kept so
 * touch handling can report start, change and stop itself.
 */
package net.evvotec.lib.media.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A SeekBar laid out, drawn and touched vertically: the minimum is at the bottom and the maximum
 * at the top.
 */
public class VerticalSeekBar extends AppCompatSeekBar {

    /**
     * Kept so trackTouch can detach it and put it back, and call it with fromUser true.
     */
    private OnSeekBarChangeListener changeListener;

    public VerticalSeekBar(Context context) {
        super(context);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        changeListener = listener;
        super.setOnSeekBarChangeListener(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Swapping makes the superclass lay its track out along the view's height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // The superclass measured with swapped specs, so its measured width is the real height;
        // swapping back gives the tall view.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 and then translating by -height sends the superclass's x to height - x
        // on screen: x 0 lands at the bottom edge and x height at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // The thumb position is computed for the rotated size.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled bar leaves the touch unconsumed, so parents can handle it.
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (changeListener != null) {
                    changeListener.onStartTrackingTouch(this);
                }
                setPressed(true);
                trackTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                trackTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                trackTouch(event);
                setPressed(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                setPressed(false);
                if (changeListener != null) {
                    changeListener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the move and up events of the gesture coming.
        return true;
    }

    /** Maps the touch height to a progress value, as a change made by the user. */
    private void trackTouch(MotionEvent event) {
        int available = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room between the paddings (before layout, say) the division below would be by
        // zero.
        if (available <= 0) {
            return;
        }
        float fromBottom = getHeight() - getPaddingBottom() - event.getY();
        // Example: height 200, paddings 10, touch y 100 gives fromBottom 90 of 180, scale 0.5,
        // progress 50 of max 100; touches past either end clamp to 0 or max.
        float scale = Math.max(0f, Math.min(1f, fromBottom / available));
        int progress = Math.round(scale * getMax());
        if (progress != getProgress()) {
            // Detached so the superclass's own callback does not report this change with fromUser
            // false.
            super.setOnSeekBarChangeListener(null);
            super.setProgress(progress);
            super.setOnSeekBarChangeListener(changeListener);
            onSizeChanged(getWidth(), getHeight(), 0, 0);
            if (changeListener != null) {
                changeListener.onProgressChanged(this, progress, true);
            }
        }
    }
}
