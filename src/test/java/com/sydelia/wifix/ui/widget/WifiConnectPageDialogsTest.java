package com.sydelia.wifix.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.sydelia.wifix.R;
import com.sydelia.wifix.TestDevice;
import com.sydelia.wifix.data.entity.WifiHotspots;
import com.sydelia.wifix.network.WifiHelper;
import com.sydelia.wifix.ui.connect.WifiConnectPage;
import com.sydelia.wifix.ui.home.WifiHomePresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The hotspot menus, the password prompt and the confirm dialog, opened by WifiConnectPage. */
@RunWith(RobolectricTestRunner.class)
public class WifiConnectPageDialogsTest {
    /**
     * setup() runs the activity through create, start and resume, so the dialogs the page opens
     * have a live window.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * JUnit builds a new instance per test, so this list starts empty in each test. Entries read
     * "<code> <ssid>", or "forget <ssid>" for onForget.
     */
    private final List<String> actions = new ArrayList<>();
    private WifiConnectPage page;

    @Before
    public void setUp() throws Exception {
        TestDevice.reset();
        // Initialised again in every test because each test has its own activity.
        WifiHelper.getInstance().init(activity);
        page = new WifiConnectPage(activity);
        page.setHotspotListener(new WifiHomePresenter.HotspotListener() {
            public void onMoreClick() {}
            public void onLongPress(int position, View view) {}
            public void onClick(View v) {}
            public void onForget(WifiHotspots spot) {
                actions.add("forget " + spot.getSsid());
            }
            public void onMenuAction(WifiHotspots spot, int actionCode) {
                actions.add(actionCode + " " + spot.getSsid());
            }
            public void onItemClick(WifiHotspots spot, View v) {}
            public void onRequestWifi() {}
        });
    }

    private static WifiHotspots hotspot(String ssid, int networkId, int securityType) {
        WifiHotspots h = new WifiHotspots();
        h.setSsid(ssid);
        h.setNetworkId(networkId);
        h.setSecurityType(securityType);
        return h;
    }

    /**
     * The main looper only runs posted work when idled, so a show() that was posted but not yet
     * run would leave the previous dialog as the latest.
     */
    private static Dialog latest() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Moves the looper clock forward by ms and runs whatever was posted with a delay up to that
     * time.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void newHotspotMenuConnectsWithoutTypingOrOpensThePasswordPrompt() {
        // The tests pass networkId -1 where they expect the menu of a hotspot that is not saved.
        WifiHotspots cafe = hotspot("Cafe", -1, 2);
        page.showHotspotPopup(activity, cafe);
        Dialog menu = latest();
        assertEquals("Cafe", ((TextView) menu.findViewById(R.id.tv_bottom_wifi_name)).getText().toString());
        menu.findViewById(R.id.ll_bottom_connect).performClick();
        // The connect row reports through onMenuAction straight away. No password is typed first.
        assertEquals("26 Cafe", actions.get(0));

        // A fresh menu is opened for the input row.
        page.showHotspotPopup(activity, cafe);
        latest().findViewById(R.id.ll_bottom_input).performClick();
        AlertDialog prompt = (AlertDialog) latest();
        assertEquals("CONNECT", prompt.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void savedHotspotMenuForgetsTheNetwork() {
        page.showHotspotPopup(activity, hotspot("Home", 4, 2));
        Dialog menu = latest();
        // The row for viewing the password is GONE in this hotspot's menu.
        assertEquals(View.GONE, menu.findViewById(R.id.ll_bottom_view_pwd).getVisibility());
        menu.findViewById(R.id.ll_bottom_forget).performClick();
        assertEquals("forget Home", actions.get(0));
    }

    @Test
    public void connectPromptNeedsEightCharactersAndConnectsWithThem() {
        WifiHotspots home = hotspot("Home", -1, 2);
        page.showPasswordDialog(112, home);
        AlertDialog prompt = (AlertDialog) latest();
        Button connect = prompt.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText input = (EditText) prompt.findViewById(R.id.input_pw_view);
        // The button is off while the text is shorter than eight characters, and it turns off
        // again when the text drops below eight: 7 is off, 8 is on, back to 7 is off.
        assertFalse(connect.isEnabled());
        input.setText("1234567");
        assertFalse(connect.isEnabled());
        input.setText("12345678");
        assertTrue(connect.isEnabled());
        input.setText("1234567");
        assertFalse(connect.isEnabled());
        // Cleared first so the committed text is not appended to the earlier text. commitText goes
        // through an input connection as a keyboard would, and quotes, colon, backslash and
        // backtick must all come through unchanged.
        input.setText("");
        input.onCreateInputConnection(new EditorInfo()).commitText("my \"pass\": a\\b`", 1);
        assertEquals("my \"pass\": a\\b`", input.getText().toString());
        input.setText("secret99");
        connect.performClick();
        // The connect call is asserted only after 600 ms of looper time, so it arrives after a
        // delay.
        idle(600);
        assertEquals("secret99", home.getPassword());
        assertEquals("19 Home", actions.get(0));
    }

    @Test
    public void wepSharePromptAcceptsAFiveCharacterKeyAndHidesTheShareCheck() {
        page.showPasswordDialog(110, hotspot("Old", -1, 1));
        AlertDialog prompt = (AlertDialog) latest();
        Button share = prompt.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText input = (EditText) prompt.findViewById(R.id.input_pw_view);
        assertEquals("SHARE", share.getText().toString());
        // With 110 and security type 1 the bar is five characters: 4 is off, 5 is on.
        input.setText("1234");
        assertFalse(share.isEnabled());
        input.setText("12345");
        assertTrue(share.isEnabled());
        assertFalse(prompt.findViewById(R.id.wifix_input_dialog_share_check).isShown());
    }

    @Test
    public void shareCheckIsRememberedForTheNextPrompt() {
        // The checked state outlives the dialog, and the next prompt on the same page opens with
        // it.
        page.showPasswordDialog(112, hotspot("Home", -1, 2));
        ((CheckBox) latest().findViewById(R.id.wifix_input_dialog_share_check)).setChecked(true);
        page.showPasswordDialog(112, hotspot("Home", -1, 2));
        assertTrue(((CheckBox) latest().findViewById(R.id.wifix_input_dialog_share_check)).isChecked());
    }

    @Test
    public void mobileDataPromptOpensTheSettings() {
        // A null hotspot is accepted for 113.
        page.showConfirmDialog(113, null);
        AlertDialog prompt = (AlertDialog) latest();
        assertEquals("Mobile data is off", ((TextView) prompt.findViewById(R.id.image_title)).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // idle(0) runs the work the click posted for the current time, which includes the activity
        // start.
        idle(0);
        // This only checks that some activity was started, not which settings screen.
        assertTrue(shadowOf(activity).getNextStartedActivity() != null);
    }
}
