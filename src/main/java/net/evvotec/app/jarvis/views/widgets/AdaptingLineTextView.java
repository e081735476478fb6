package net.evvotec.app.jarvis.views.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A TextView that shows as many lines as its height holds and ends the last one with an ellipsis,
 * so text in a fixed-size box never gets cut through the middle of a line.
 */
public class AdaptingLineTextView extends TextView {

    public AdaptingLineTextView(Context context) {
        super(context);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int lineHeight = getLineHeight();
        if (lineHeight > 0) {
            int lines = (h - getPaddingTop() - getPaddingBottom()) / lineHeight;
            setMaxLines(Math.max(lines, 1));
        }
    }
}
