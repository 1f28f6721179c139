package com.sydelia.wifix.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.ui.widget.dialog.ForceUpdateDialog;
import com.sydelia.wifix.ui.widget.dialog.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The update dialogs, opened the way DialogUtil.requestUpdate does. */
@RunWith(RobolectricTestRunner.class)
public class UpdateDialogsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own activity and click log.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> clicked = new ArrayList<>();

    /**
     * Records, in click order, the name of each listener that fires.
     */
    private DialogInterface.OnClickListener log(final String name) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                clicked.add(name);
            }
        };
    }

    private void clickPositive(BaseDialog d) {
        d.dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted, such as the dismiss, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void updateDialogShowsTheNewsAndConfirmStartsTheUpdate() {
        UpdateDialog d = new UpdateDialog(activity);
        d.setTitleRes(R.string.dialog_button_update);
        d.setContent("Faster scans");
        d.setCancelListener(log("cancel"));
        d.setConfirmListener(log("update"));
        d.showDialog();
        // Called after showDialog, in the same order DialogUtil.requestUpdate uses.
        d.setDismissible(true);
        assertEquals("Faster scans", ((TextView) d.dialog.findViewById(R.id.update_message)).getText().toString());
        clickPositive(d);
        assertEquals("update", clicked.get(0));
        assertFalse(d.dialog.isShowing());
    }

    @Test
    public void forceUpdateSurvivesBackAndAsksToUpdate() {
        ForceUpdateDialog d = new ForceUpdateDialog(activity);
        d.setContent("Required fix");
        d.setConfirmListener(log("update"));
        d.showDialog();
        d.setDismissible(true);
        // Sends both the down and the up of back. Even though it is set dismissible, the forced
        // dialog stays open and shows a toast.
        d.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        d.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(d.dialog.isShowing());
        assertEquals(activity.getString(R.string.update_please), ShadowToast.getTextOfLatestToast());
    }
}
