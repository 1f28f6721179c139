package com.sydelia.wifix.ui.widget.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.sydelia.wifix.R;
import com.sydelia.wifix.network.PrefsUtil;
import com.sydelia.wifix.ui.activity.WifiXFeedbackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The drawer's invite and rate sheets (WifiToolbarPresenter opens them with new X(activity).show()). */
@RunWith(RobolectricTestRunner.class)
public class InviteRateDialogTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void inviteByMessageOpensSmsComposer() {
        InviteDialog d = new InviteDialog(activity);
        d.show();
        // Runs the work that show() posted before the row is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.bottom_dialog_message).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // "smsto:" with no number: the composer opens with no recipient.
        assertEquals("smsto:", sent.getData().toString());
    }

    @Test
    public void lowRatingOpensFeedbackAndHighRatingOpensStore() {
        RateDialog low = new RateDialog(activity);
        low.show();
        // Two stars, then the rate button, lead to the feedback activity.
        low.findViewById(R.id.rate_star_two).performClick();
        low.findViewById(R.id.rate_btn).performClick();
        assertEquals(WifiXFeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        RateDialog high = new RateDialog(activity);
        high.show();
        // No star is tapped here, so the dialog's starting rating decides, and this test expects
        // the store.
        high.findViewById(R.id.rate_btn).performClick();
        assertEquals("market://details?id=" + activity.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getData().toString());
        // Only the store path is checked for the RATED flag.
        assertTrue(PrefsUtil.getBoolean(activity, "RATED"));
    }
}
