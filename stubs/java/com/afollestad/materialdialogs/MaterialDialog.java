// Stand-in for com.afollestad.materialdialogs.MaterialDialog (material-dialogs; only a support-library
// build is served here): a message dialog built on android.app.AlertDialog; the positive button
// closes it.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.positiveText != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, builder.positiveText, (d, which) -> dismiss());
        }
    }

    public static class Builder {
        protected final Context context;
        protected CharSequence content;
        protected CharSequence positiveText;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            this.positiveText = context.getText(positiveRes);
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
