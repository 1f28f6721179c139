package com.sydelia.wifix.ui.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.data.entity.WifiHotspots;

/**
 * Bottom dialog for one hotspot with connect, share, input and forget actions, plus an optional
 * view-password action.
 */
public class HotspotPasswordDialog extends BottomDialog<HotspotPasswordDialog> {
    /**
     * All five are assigned in createView, and bindViews dereferences them, so bindViews must run
     * after createView.
     */
    LinearLayout connectButton;
    LinearLayout shareButton;
    LinearLayout inputButton;
    LinearLayout forgetButton;
    LinearLayout viewPwdButton;

    TextView wifiNameView,wifiFreeView;
    private WifiHotspots hotspots;
    private Typeface mediumFont;

    public HotspotPasswordDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        // setHotspot must be called before the dialog is created, because hotspots is read here
        // during onCreate.
        View view = View.inflate(context, R.layout.dialog_conn_share_forget, null);
        // A new Typeface is created from assets on every createView call, shared by both labels.
        mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        connectButton = (LinearLayout) view.findViewById(R.id.ll_bottom_connect);
        shareButton = (LinearLayout)view.findViewById(R.id.ll_bottom_share);
        inputButton = (LinearLayout)view.findViewById(R.id.ll_bottom_input);
        forgetButton = (LinearLayout)view.findViewById(R.id.ll_bottom_forget);
        viewPwdButton = (LinearLayout)view.findViewById(R.id.ll_bottom_view_pwd);

        // The view-password button starts hidden, with an empty block shown in its place.
        // bindViews swaps them only when a listener is set.
        view.findViewById(R.id.view_pwd_empty_block).setVisibility(View.VISIBLE);
        view.findViewById(R.id.ll_bottom_view_pwd).setVisibility(View.GONE);

        wifiNameView  = (TextView)view.findViewById(R.id.tv_bottom_wifi_name);
        // The SSID is shown exactly as getSsid returns it, and only once; later changes to
        // hotspots do not reach this label.
        wifiNameView.setText(hotspots.getSsid());
        wifiNameView.setTypeface(mediumFont);
        wifiFreeView = (TextView)view.findViewById(R.id.tv_bottom_wifi_free);
        wifiFreeView.setTypeface(mediumFont);
        // The free label shows only when freeState is non-zero and isComFree is true.
        if (hotspots.getFreeState() != 0 && hotspots.isComFree()) {
            wifiFreeView.setVisibility(View.VISIBLE);
        } else {
            wifiFreeView.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void bindViews() {
        // Listeners are read when the dialog attaches, so they must be set before show. A null
        // listener leaves that button without a click handler.
        connectButton.setOnClickListener(connectListener);
        shareButton.setOnClickListener(shareListener);
        inputButton.setOnClickListener(inputListener);
        forgetButton.setOnClickListener(forgetListener);
        // With a null viewPwdListener the button stays GONE below, so it is never tappable without
        // a handler.
        viewPwdButton.setOnClickListener(viewPwdListener);
        if (viewPwdListener != null) {
            // contentView is the same view createView returned, so these lookups find the views
            // hidden and shown above.
            contentView.findViewById(R.id.view_pwd_empty_block).setVisibility(View.GONE);
            contentView.findViewById(R.id.ll_bottom_view_pwd).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps the reference only. createView reads it, so it has no effect on a view already
     * created.
     */
    public void setHotspot(WifiHotspots hotspots) {
        this.hotspots = hotspots;
    }

    private View.OnClickListener connectListener;
    /**
     * Stored only. bindViews copies it onto the button, so a call after bindViews leaves the
     * earlier handler bound.
     */
    public void setOnConnectClick(View.OnClickListener listener){
        this.connectListener=listener;
    }

    private View.OnClickListener shareListener;
    public void setOnShareClick(View.OnClickListener listener){
        this.shareListener=listener;
    }

    private View.OnClickListener forgetListener;
    public void setOnForgetClick(View.OnClickListener listener){
        this.forgetListener=listener;
    }


    private View.OnClickListener inputListener;
    public void setOnInputPasswordClick(View.OnClickListener listener){
        this.inputListener=listener;
    }

    private View.OnClickListener viewPwdListener;
    /**
     * Whether this is null when bindViews runs decides if the button or the empty block is
     * visible. A later call changes neither.
     */
    public void setOnViewPasswordClick(View.OnClickListener listener){
        this.viewPwdListener=listener;
    }

}
