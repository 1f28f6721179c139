package com.sydelia.wifix.ui.widget.dialog;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.data.entity.WifiHotspots;

/**
 * @description：连接分享对话框
 */
public class HotspotDialog extends BottomDialog<HotspotDialog> {
    /**
     * Bottom dialog for one hotspot with connect, share and password-input actions.
     */
    LinearLayout connectButton,shareButton,inputButton;
    TextView wifiNameView,wifiFreeView;
    private WifiHotspots hotspots;
    /**
     * Loaded from assets on each createView call and applied to both the name label and the free
     * label.
     */
    private Typeface mediumFont;

    public HotspotDialog(Context context) {
        super(context);
    }

    /**
     * setHotspot must be called before the dialog is created, because hotspots is read here
     * during onCreate.
     */
    @Override
    public View createView() {
        // With a null parent, the layout_ attributes on the root of this layout are not applied by
        // inflation.
        View view = View.inflate(context, R.layout.dialog_conn_share, null);
        mediumFont = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
        connectButton = (LinearLayout) view.findViewById(R.id.ll_bottom_connect);
        shareButton = (LinearLayout)view.findViewById(R.id.ll_bottom_share);
        inputButton = (LinearLayout)view.findViewById(R.id.ll_bottom_input);
        wifiNameView  = (TextView)view.findViewById(R.id.tv_bottom_wifi_name);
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
    }

    /**
     * The labels are filled once in createView, so changing this object or calling this again
     * later does not update a view already created.
     */
    public void setHotspot(WifiHotspots hotspots) {
        this.hotspots = hotspots;
    }

    /**
     * Only stored here. bindViews copies it onto the button, so setting it after bindViews has run
     * leaves the earlier handler in place.
     */
    private View.OnClickListener connectListener;
    public void setOnConnectClick(View.OnClickListener listener){
        this.connectListener=listener;
    }

    private View.OnClickListener shareListener;
    public void setOnShareClick(View.OnClickListener listener){
        this.shareListener=listener;
    }

    private View.OnClickListener inputListener;
    public void setOnInputPasswordClick(View.OnClickListener listener){
        this.inputListener=listener;
    }
}
