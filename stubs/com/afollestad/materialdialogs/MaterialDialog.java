// Stand-in for the material-dialogs library's MaterialDialog, built on android.app.AlertDialog.
// The callers (WifiConnectPage view-password dialog, WifiHomePresenter view-password and
// password-recovery dialogs) use the Builder's title, content, contentGravity, contentColor,
// positiveText, negativeText, onPositive, onNegative and show. On the shown dialog they call
// setTitle(int) and setContent(text) to change the content.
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
    public void setContent(CharSequence content) {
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

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder content(CharSequence content) {
            this.content = content;
            return this;
        }

        public Builder content(int contentRes) {
            return content(context.getText(contentRes));
        }

        public Builder contentGravity(GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder contentColor(int color) {
            this.contentColor = color;
            return this;
        }

        public Builder positiveText(int positiveRes) {
            this.positiveText = context.getText(positiveRes);
            return this;
        }

        public Builder negativeText(CharSequence negative) {
            this.negativeText = negative;
            return this;
        }

        public Builder negativeText(int negativeRes) {
            return negativeText(context.getText(negativeRes));
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        /** Builds and shows the dialog. */
        public MaterialDialog show() {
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
