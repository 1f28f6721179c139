/*
 * Builds a five-star rating sheet on BottomDialog. It opens with all five stars lit and a rating
 * of 5. Tapping star n lights stars 1 through n, sets rating to n and reports n to analytics.
 * Submitting with 3 or fewer stars opens the in-app feedback screen. A higher rating opens the
 * app's store page and records a RATED preference. Either way the dialog is then dismissed.
 */
package com.sydelia.wifix.ui.widget.dialog;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.analytics.AnalyticsHub;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.ui.activity.WifiXFeedbackActivity;

public class RateDialog extends BottomDialog<RateDialog> implements View.OnClickListener {
    private TextView titleView;
    private View rateView;
    private ImageView starOne;
    private ImageView starTwo;
    private ImageView starThree;
    private ImageView starFour;
    private ImageView starFive;
    private Button rateButton;
    /**
     * Holds the current star count. It is 1 to 5 once createView has run, because showStars() sets
     * it to 5.
     */
    private int rating = 0;

    public RateDialog(Context context) {
        super(context);
    }

    @Override
    public View createView() {
        rateView = View.inflate(context, R.layout.layout_wifix_rate_dialog_content, null);

        // 获取控件引用
        starOne = (ImageView) rateView.findViewById(R.id.rate_star_one);
        starOne.setOnClickListener(this);
        starTwo = (ImageView) rateView.findViewById(R.id.rate_star_two);
        starTwo.setOnClickListener(this);
        starThree = (ImageView) rateView.findViewById(R.id.rate_star_three);
        starThree.setOnClickListener(this);
        starFour = (ImageView) rateView.findViewById(R.id.rate_star_four);
        starFour.setOnClickListener(this);
        starFive = (ImageView) rateView.findViewById(R.id.rate_star_five);
        starFive.setOnClickListener(this);
        titleView = (TextView) rateView.findViewById(R.id.rate_title);
        rateButton = (Button) rateView.findViewById(R.id.rate_btn);
        // The button is disabled here, but the call to showStars() below enables it, so it is
        // usable as soon as the view is built.
        rateButton.setEnabled(false);
        rateButton.setOnClickListener(this);

        String title = context.getResources().getString(R.string.text_rate);
        String appName = context.getResources().getString(R.string.app_name);
        // The title joins two string resources with a space between them.
        titleView.setText(title + " " + appName);

        showStars();
        return rateView;
    }

    @Override
    public void bindViews() {
    }

    /**
     * Turns all five stars off. Each star case in onClick then lights the stars it needs.
     */
    private void resetStars() {
        starOne.setImageResource(R.drawable.icon_star_default);
        starTwo.setImageResource(R.drawable.icon_star_default);
        starThree.setImageResource(R.drawable.icon_star_default);
        starFour.setImageResource(R.drawable.icon_star_default);
        starFive.setImageResource(R.drawable.icon_star_default);
    }

    /**
     * Sets the starting state to a full 5-star rating with submit enabled.
     */
    private void showStars() {
        starOne.setImageResource(R.drawable.icon_star_shining);
        starTwo.setImageResource(R.drawable.icon_star_shining);
        starThree.setImageResource(R.drawable.icon_star_shining);
        starFour.setImageResource(R.drawable.icon_star_shining);
        starFive.setImageResource(R.drawable.icon_star_shining);
        rating = 5;
        enableSubmit();
    }

    @Override
    public void onClick(View v) {
        // Example: a tap on the third star logs "3", turns every star off, lights stars one to
        // three and sets rating to 3. Submitting then takes the feedback branch.
        switch (v.getId()) {
            case R.id.rate_star_one:
                AnalyticsHub.getInstance().trackRateUsStars("1");
                resetStars();
                enableSubmit();
                starOne.setImageResource(R.drawable.icon_star_shining);
                rating = 1;
                break;
            case R.id.rate_star_two:
                AnalyticsHub.getInstance().trackRateUsStars("2");
                resetStars();
                enableSubmit();
                starOne.setImageResource(R.drawable.icon_star_shining);
                starTwo.setImageResource(R.drawable.icon_star_shining);
                rating = 2;
                break;
            case R.id.rate_star_three:
                AnalyticsHub.getInstance().trackRateUsStars("3");
                resetStars();
                enableSubmit();
                starOne.setImageResource(R.drawable.icon_star_shining);
                starTwo.setImageResource(R.drawable.icon_star_shining);
                starThree.setImageResource(R.drawable.icon_star_shining);
                rating = 3;
                break;
            case R.id.rate_star_four:
                AnalyticsHub.getInstance().trackRateUsStars("4");
                resetStars();
                enableSubmit();
                starOne.setImageResource(R.drawable.icon_star_shining);
                starTwo.setImageResource(R.drawable.icon_star_shining);
                starThree.setImageResource(R.drawable.icon_star_shining);
                starFour.setImageResource(R.drawable.icon_star_shining);
                rating = 4;
                break;
            // No reset is needed here because all five stars are lit anyway.
            case R.id.rate_star_five:
                AnalyticsHub.getInstance().trackRateUsStars("5");
                enableSubmit();
                starOne.setImageResource(R.drawable.icon_star_shining);
                starTwo.setImageResource(R.drawable.icon_star_shining);
                starThree.setImageResource(R.drawable.icon_star_shining);
                starFour.setImageResource(R.drawable.icon_star_shining);
                starFive.setImageResource(R.drawable.icon_star_shining);
                rating = 5;
                break;
            case R.id.rate_btn:
                AnalyticsHub.getInstance().trackRateUsOk();
                // A rating of 1, 2 or 3 goes to the feedback activity. A rating of 4 or 5 goes to
                // the store.
                if (3 >= getRating()) {
                    Intent i = new Intent(context, WifiXFeedbackActivity.class);
                    context.startActivity(i);
                } else {
                    final String appPackageName = context.getPackageName();
                    Uri uri = null;
                    try {
                        // The market: scheme opens the store app directly. If no activity handles
                        // it, the catch block opens the web page for the same package.
                        uri = Uri.parse("market://details?id=" + appPackageName);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException anfe) {
                        // no store app installed: open the store page in a browser
                        uri = Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName);
                        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    }
                    // Written only on the store path, after the store intent has been started. The
                    // feedback path does not set it.
                    PrefsUtil.putBoolean(context, "RATED", true);
                }
                // Runs on both submit paths, so the sheet closes after a single submit.
                dismiss();
                break;
        }
    }

    public int getRating() {
        return rating;
    }

    /**
     * Enables the submit button. The button is never disabled again after createView.
     */
    public void enableSubmit() {
        rateButton.setEnabled(true);
    }
}
