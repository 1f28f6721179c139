package com.sydelia.wifix.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.network.AppLog;
import com.sydelia.wifix.network.PrefsUtil;

/**
 * Password prompt for one network. The positive button stays disabled and grey until the input
 * holds at least minPasswordLength characters (8 by default, 5 in short mode).
 */
public class PasswordInputDialog extends BaseDialog {
    EditText passwordInput;
    CheckBox shareCheck;
    ImageView passwordImage;
    TextView wifiNameView;
    View contentView;
    Typeface mediumFont;
    Typeface lightFont;
    private boolean shortLengthMode = false;
    /**
     * Read on every text change. setPasswordOptional switches it between 8 and 5.
     */
    private int minPasswordLength = 8;

    int mode;

    /**
     * dialogType is kept as mode. In setPositiveListener, 112 selects the connect label and any
     * other value selects the share label.
     */
    public PasswordInputDialog(Context context, int dialogType) {
        // initView runs inside this super call while mode is still 0; mode is only assigned
        // afterwards.
        super(context, R.style.AlertDialogCustom);
        mode = dialogType;
    }

    public String getPassword() {
        // Returns the full typed text, untrimmed; space is an accepted character.
        return passwordInput.getText().toString();
    }

    /**
     * The label is chosen from mode when this is called, so mode must already be final at that
     * point.
     */
    public PasswordInputDialog setPositiveListener(final DialogInterface.OnClickListener listener) {
        String str;
        // 112 is the connect mode
        if (112 == mode) {
            AppLog.debug("DIALOG_CONNECT");
            str = context.getResources().getString(R.string.text_connect_upper_case);
        } else {
            AppLog.debug("DIALOG_SHARE");
            str = context.getResources().getString(R.string.text_share_upper_case);
        }
        // Also stores the listener for setDismissible. The label is fixed once this has run.
        addPositiveButton(str, listener);
        return this;
    }

    public PasswordInputDialog setNegativeListener(DialogInterface.OnClickListener listener) {
        addNegativeButton(context.getString(R.string.text_cancel_upper_case), listener);
        return this;
    }

    @Override
    public void applyView() {
        // The dialog starts with the positive button disabled. showDialog applies positiveEnabled
        // to the real button after show.
        setPositiveEnabled(false);
        builder.setView(contentView);
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initView() {
        String mediumFontPath = "fonts/Roboto-Medium.ttf";
        String thinFontPath = "fonts/Roboto-Light.ttf";
        // No parent exists yet; applyView puts this view into the builder.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_wifix_input_password_dialog, null);
        // Both fonts are loaded from assets for each dialog. A missing asset file makes
        // createFromAsset throw.
        mediumFont = Typeface.createFromAsset(context.getAssets(), mediumFontPath);
        lightFont = Typeface.createFromAsset(context.getAssets(), thinFontPath);
        passwordInput = (EditText) contentView.findViewById(R.id.input_pw_view);
        passwordInput.setTypeface(lightFont);
        // Typed characters are limited to the listed letters, digits, symbols and space (the
        // printable ASCII a Wi-Fi password holds); others are rejected. getInputType reports a
        // password variation for the keyboard.
        passwordInput.setKeyListener(new NumberKeyListener() {
            @Override
            protected char[] getAcceptedChars() {
                return "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ~!@#$%^&*()=-+_;',./?><|[]{} \":\\`".toCharArray();
            }

            @Override
            public int getInputType() {
                return InputType.TYPE_TEXT_VARIATION_PASSWORD;
            }
        });
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Disabling happens here and enabling in afterTextChanged. With a minimum of 8,
                // typing the 8th character enables the button, and deleting back to 7 disables it
                // again.
                if (s == null || s.toString().length() < minPasswordLength) {
                    int greyColor = 0xFF999999;
                    // dialog is null until the first showDialog, so the text may only change after
                    // that.
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(greyColor);
                    dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A null Editable leaves the button as it is.
                if (s != null) {
                    if (s.toString().length() >= minPasswordLength) {
                        int blueColor = 0xFF0078FF;
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(blueColor);
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                    }
                }
            }
        });

        shareCheck = (CheckBox) contentView.findViewById(R.id.wifix_input_dialog_share_check);

        shareCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AnalyticsHub.getInstance().trackShareCheckToggle(isChecked);

                // The checkbox state is saved under "input_share" on every toggle, not only when
                // the dialog is confirmed.
                PrefsUtil.putBoolean(context,
                        "input_share", isChecked);
            }
        });

        passwordImage = (ImageView) contentView.findViewById(R.id.input_pw_image);
        wifiNameView = (TextView) contentView.findViewById(R.id.input_pw_wifi_name);


    }

    @Override
    public void configureWindow(Window window) {
        window.setWindowAnimations(R.style.input_dialog_anim);
    }

    @Override
    public void configureDialog(AlertDialog alertDialog) {
        // Runs on the built dialog, so it overrides a setCancelable(false) made on the builder.
        alertDialog.setCancelable(true);
    }

    public PasswordInputDialog setSsid(String name) {
        // The name uses the medium font and the input the light one.
        wifiNameView.setTypeface(mediumFont);
        wifiNameView.setText(name);
        return this;
    }

    public PasswordInputDialog setIcon(int resourceID) {
        passwordImage.setImageResource(resourceID);
        return this;
    }

    /**
     * The share checkbox shows only in connect mode. GONE also removes its space from the layout.
     */
    public void setConnectMode(Boolean isVisible) {
        // The Boolean is unboxed here, so a null argument throws.
        if (isVisible) {
            shareCheck.setVisibility(View.VISIBLE);
        } else {
            shareCheck.setVisibility(View.GONE);
        }
    }

    public void setShowIcon(boolean show) {
        passwordImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setShareChecked(boolean isChecked) {
        shareCheck.setChecked(isChecked);
    }

    /**
     * The dialog is created lazily on first use. true shows it once and false dismisses it; calls
     * matching the current state do nothing.
     */
    @Override
    public void showDialog(boolean show) {
        if (null == dialog) {
            createDialog();
        }

        if (show) {
            if (!dialog.isShowing()) {
                dialog.show();

                // This runs after show because AlertDialog buttons only exist once the dialog has
                // been shown.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(positiveEnabled);

                // Blue when enabled and grey when disabled, the same colours the text watcher
                // uses.
                int btnColor = positiveEnabled ? 0xFF0078FF : 0xFF999999;

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(btnColor);
            }
        } else {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /**
     * true sets the minimum to 5 and false to 8. The current text is not re-checked; the new
     * minimum applies from the next text change.
     */
    public void setPasswordOptional(boolean shortMode) {
        shortLengthMode = shortMode;
        if (shortLengthMode) {
            minPasswordLength = 5;
        } else {
            minPasswordLength = 8;
        }
    }
}
