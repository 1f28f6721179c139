// Stand-in for the material-dialogs library's MaterialDialog, built on android.app.AlertDialog.
// The callers (WifiConnectPage view-password dialog, WifiHomePresenter view-password and
// password-recovery dialogs) use the Builder with short method names:
// a(text)/a(int) title, b(text)/b(int) content, a(GravityEnum) content gravity,
// c(int) content colour, d(int) positive button text, d(text) and e(int) negative button text,
// a(callback) positive click, b(callback) negative click, c() show. On the shown dialog they
// call setTitle(int) and b(text) to change the content.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

public class MaterialDialog extends AlertDialog {

    MaterialDialog(Context context) {
        super(context);
    }

    /** Replaces the content text. */
    public void b(CharSequence content) {
        setMessage(content);
    }

    public interface SingleButtonCallback {
        void onClick(MaterialDialog dialog, DialogAction which);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence content;
        private GravityEnum contentGravity;
        private Integer contentColor;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private SingleButtonCallback onPositive;
        private SingleButtonCallback onNegative;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder a(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder a(int titleRes) {
            return a(context.getText(titleRes));
        }

        public Builder b(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder b(int contentRes) {
            return b(context.getText(contentRes));
        }

        public Builder a(GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder c(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder d(int positiveRes) {
            this.positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder d(CharSequence negative) {
            this.negativeText = negative;
            return this;
        }

        public Builder e(int negativeRes) {
            return d(context.getText(negativeRes));
        }

        public Builder a(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder b(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog c() {
            final MaterialDialog dialog = new MaterialDialog(context);
            if (title != null) {
                dialog.setTitle(title);
            }
            if (content != null) {
                dialog.setMessage(content);
            }
            if (positiveText != null) {
                dialog.setButton(BUTTON_POSITIVE, positiveText, click(dialog, onPositive, DialogAction.POSITIVE));
            }
            if (negativeText != null) {
                dialog.setButton(BUTTON_NEGATIVE, negativeText, click(dialog, onNegative, DialogAction.NEGATIVE));
            }
            dialog.show();
            TextView message = (TextView) dialog.findViewById(android.R.id.message);
            if (message != null) {
                if (contentGravity != null) {
                    message.setGravity(contentGravity.gravity);
                }
                if (contentColor != null) {
                    message.setTextColor(contentColor);
                }
            }
            return dialog;
        }

        private static DialogInterface.OnClickListener click(final MaterialDialog dialog,
                final SingleButtonCallback callback, final DialogAction action) {
            return new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (callback != null) {
                        callback.onClick(dialog, action);
                    }
                }
            };
        }
    }
}
