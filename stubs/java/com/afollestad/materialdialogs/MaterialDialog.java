// Stand-in for MaterialDialog of com.afollestad.material-dialogs (core). The served build of that
// library is based on the old support library, so this own code gives the members the app calls,
// shown through AppCompat's AlertDialog.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

/**
 * A message dialog with an optional positive button that closes it.
 */
public class MaterialDialog extends AlertDialog {

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        if (builder.content != null) {
            setMessage(builder.content);
        }
        if (builder.positiveText != null) {
            setButton(DialogInterface.BUTTON_POSITIVE, builder.positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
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

        public Builder positiveText(@StringRes int positiveRes) {
            this.positiveText = context.getText(positiveRes);
            return this;
        }

        /**
         * Builds the dialog and shows it at once.
         */
        public MaterialDialog show() {
            MaterialDialog dialog = new MaterialDialog(this);
            dialog.show();
            return dialog;
        }
    }
}
