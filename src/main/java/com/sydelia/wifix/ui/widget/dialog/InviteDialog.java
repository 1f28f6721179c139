/*
 * Bottom dialog offering three invite channels: SMS, email and a generic text share. createView
 * inflates the layout and looks up the three buttons. bindViews, which AnimatedDialog calls later
 * on attach, gives each button its listener.
 */
package com.sydelia.wifix.ui.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.network.DeviceUtils;

/**
 * @description：邀请窗口
 */
public class InviteDialog extends BottomDialog<InviteDialog> {

    LinearLayout messageButton;
    LinearLayout emailButton;
    LinearLayout otherButton;

    public InviteDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // Button fields are assigned here so they are ready when bindViews runs after onCreate.
        View view = View.inflate(context, R.layout.dialog_message_mail_other, null);
        messageButton = (LinearLayout)view.findViewById(R.id.bottom_dialog_message);
        emailButton = (LinearLayout)view.findViewById(R.id.bottom_dialog_email);
        otherButton = (LinearLayout)view.findViewById(R.id.bottom_dialog_other);
        return view;
    }

    /**
     * Each listener logs its own analytics event, starts the share through DeviceUtils with the
     * dialog's context, and then dismisses, which in BottomDialog goes through the exit animation.
     * Logging comes before the share call, so the event is recorded even if sharing throws.
     */
    @Override
    public void bindViews() {
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHub.getInstance().trackNavigationBehavior("LJ_INVITATION_MESSAGE");

                DeviceUtils.shareBySms(context);
                dismiss();
            }
        });

        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHub.getInstance().trackNavigationBehavior("LJ_INVITATION_MAIL");

                DeviceUtils.shareByEmail(context);
                dismiss();
            }
        });

        otherButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsHub.getInstance().trackNavigationBehavior("LJ_INVITATION_OTHER");

                DeviceUtils.shareByText(context);
                dismiss();
            }
        });
    }
}
