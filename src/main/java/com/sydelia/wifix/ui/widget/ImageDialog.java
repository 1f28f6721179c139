/*
 * Builds a confirmation dialog on BaseDialog whose image, title, message and positive button text
 * depend on the type passed in. Type 113 hides the image and shows the text_mobile_data_disable
 * title, message and button. Any other type shows the icon and a forget prompt followed by a name.
 * initView inflates the layout and looks up the views, so setIcon and setContent only work after
 * it; applyView then hands that layout to the builder, and the listener setters return the dialog
 * for chaining.
 */
package com.sydelia.wifix.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.wifix.R;

public class ImageDialog extends BaseDialog {

    public ImageDialog(Context context, int type){
        super(context,R.style.AlertDialogCustom);
        this.type = type;
    }
    ImageView imageView;
    TextView titleView;
    TextView messageView;
    View dialogView;
    Typeface typeface;
    int type;

    @Override
    public void applyView() {
        builder.setView(dialogView);
    }

    @Override
    protected void initView() {
        // The layout is inflated with a null parent, so its root layout parameters are not applied
        // at inflation time.
        dialogView = LayoutInflater.from(context).inflate(R.layout.layout_wifix_image_dialog,null);
        titleView = ((TextView)dialogView.findViewById(R.id.image_title));
        imageView = ((ImageView)dialogView.findViewById(R.id.image_view));
        typeface = Typeface.createFromAsset(context.getAssets(),"fonts/Roboto-Medium.ttf");
        messageView = (TextView)dialogView.findViewById(R.id.image_message);
    }

    @Override
    public void configureWindow(Window dialogWindow) {
        dialogWindow.setWindowAnimations(R.style.input_dialog_anim);
    }

    /**
     * Must run after initView, because imageView is null until then.
     */
    public void setIcon(int imageResId){
        //for 113, we will not display the image.
        if(113 == type){
            imageView.setVisibility(View.GONE);
        }else{
            imageView.setImageResource(imageResId);
        }
    }

    /**
     * Like setIcon, this needs initView to have run first. For any type other than 113 the message
     * stays INVISIBLE, so it still takes up its space. The title reads the forget text, a space,
     * then forgetName, and Java concatenation renders a null forgetName as "null".
     */
    public void setContent(String forgetName){
        messageView.setVisibility(View.INVISIBLE);
        if(type == 113) {
            titleView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            titleView.setTextSize(18);
            titleView.setText(context.getString(R.string.text_mobile_data_disable_title));
            messageView.setText(context.getString(R.string.text_mobile_data_disable_content));
        }else {
            titleView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.INVISIBLE);
            titleView.setGravity(Gravity.CENTER);
            titleView.setText( context.getString(R.string.text_sure_you_want_to_forget)+" " + forgetName);
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    /**
     * The button label follows the same type test as setContent, and the dialog is also made
     * cancelable here.
     */
    public ImageDialog setPositiveListener( DialogInterface.OnClickListener onClickListener) {
        String text = "";
        if(113 == type){
            text= context.getString(R.string.text_mobile_data_disable_button);
        }else {
            text= context.getString(R.string.text_forget);
        }
        setCancelable(true);
        addPositiveButton(text, onClickListener);
        return this;
    }

    public ImageDialog setNegativeListener( DialogInterface.OnClickListener onClickListener)  {
        addNegativeButton(context.getString(R.string.text_cancel_upper_case), onClickListener);
        return this;
    }
}
