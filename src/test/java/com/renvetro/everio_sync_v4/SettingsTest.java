/*
 * Robolectric tests that start the app at SplashActivity, accept the EULA, and then use the
 * Settings screen the way a user would: its dialogs and rows, the licence list and the help pages.
 * They check saved preferences, window flags, started activities and, in one test, a login against
 * CameraStandIn. Each step acts on a view and then takes the activity that host.settle(0) returns.
 * Dialogs are read back through ShadowDialog.getLatestDialog, so openDialog must come before ok.
 * topScreen keeps the EULA text for a later comparison, and tearDown clears the static connection
 * and camera server between tests.
 */
package com.renvetro.everio_sync_v4;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.settings.LicenseActivity;
import com.renvetro.everio_sync_v4.settings.LicenseString;
import com.renvetro.everio_sync_v4.settings.TagSettingTopActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.function.BooleanSupplier;

import camera.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, help pages and licence list, started from the top screen as a user does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * One host per test instance; every helper that acts on a screen goes through it, so the
     * activity each helper returns is the one settle reports after that action.
     */
    private final AppHost host = new AppHost();
    /**
     * Set by topScreen from the first text on the EULA screen. rowsOpenTheirScreens compares the
     * Settings EULA dialog against it, so it only holds a value after topScreen ran in the same
     * test.
     */
    private String eulaText;

    @After
    public void tearDown() throws Exception {
        // CameraConnection.INSTANCE and CameraStandIn are static, so a connection left by one test
        // would carry into the next. CameraStandIn.start throws IllegalStateException while a
        // server is running, so stop must run after every test; when none was started, stop only
        // clears an already null reference.
        if (CameraConnection.INSTANCE.getConnectStatus() == CameraConnection.CONNECT_STATUS.CONNECTED) {
            CameraConnection.INSTANCE.disconnect();
            // Disconnecting finishes on background work, so the looper is pumped until the status
            // reads DISCONNECT before the server is stopped.
            idleUntil(() -> CameraConnection.INSTANCE.getConnectStatus() == CameraConnection.CONNECT_STATUS.DISCONNECT);
        }
        CameraStandIn.stop();
    }

    /** The URL, port and user/password dialogs save what the camera connection uses: Remote logs in to the camera. */
    @Test
    public void connectionSettingsReachTheCamera() throws Exception {
        // Port 0 lets the server pick a free port, and the null media folder and null interface
        // mean no media files and no multicast discovery. Only admin/secret is accepted, so Remote
        // can log in only if the dialogs below saved those values.
        CameraStandIn.start(0, "admin", "secret", null, null, 130);
        Activity settings = click(topScreen(), "Settings");
        EditText url = openDialog(settings, R.string.KEY_PREF_URL).findViewById(R.id.input_url_text_url);
        url.setText("127.0.0.1");
        ok();
        EditText port = openDialog(settings, R.string.KEY_PREF_PORT).findViewById(R.id.input_port_text_port);
        // The port is read back from CameraStandIn because port 0 let it choose one at start.
        port.setText(String.valueOf(CameraStandIn.getPort()));
        ok();
        Dialog auth = openDialog(settings, R.string.KEY_PREF_HTTP_AUTH);
        // The user field is expected to open with everio, which pins that default before the field
        // is overwritten.
        assertEquals("everio", ((EditText) auth.findViewById(R.id.input_user_pass_text_user)).getText().toString());
        ((EditText) auth.findViewById(R.id.input_user_pass_text_user)).setText("admin");
        ((EditText) auth.findViewById(R.id.input_user_pass_text_pass)).setText("secret");
        ok();
        // Back leaves Settings, and Remote is then clicked on the screen that host.settle(0)
        // reports.
        settings.onBackPressed();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Activity starting = click(host.settle(0), "Remote");
        // Connecting runs in the background, so idleUntil pumps the main looper for up to 20 s
        // until the singleton reports CONNECTED. Only then are the live session and the started
        // activity checked.
        idleUntil(() -> CameraConnection.INSTANCE.getConnectStatus() == CameraConnection.CONNECT_STATUS.CONNECTED);
        assertTrue("the camera accepted the saved login", CameraStandIn.isSessionLive());
        // getNextStartedActivity reads the intent that the screen returned after Remote fired, so
        // MonitorActivity is checked without being launched.
        assertEquals(MonitorActivity.class.getName(), shadowOf(starting).getNextStartedActivity().getComponent().getClassName());
    }

    /** Port: out of range or not a number shows the error, disables OK and keeps the old port; an empty URL clears it. */
    @Test
    public void dialogInputChecks() throws Exception {
        Activity settings = click(topScreen(), "Settings");
        Dialog dialog = openDialog(settings, R.string.KEY_PREF_PORT);
        EditText port = dialog.findViewById(R.id.input_port_text_port);
        TextView error = dialog.findViewById(R.id.input_port_text_error);
        View okButton = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        // With nothing saved, the port field shows 80, the same fallback that the preference read
        // below uses.
        assertEquals("80", port.getText().toString());
        assertEquals(View.GONE, error.getVisibility());
        // Each bad input must show the error and disable OK as soon as it is typed: 65536 is one
        // past the largest TCP port, 8o contains a letter, and the empty string is no number at
        // all.
        for (String bad : new String[]{"65536", "8o", ""}) {
            port.setText(bad);
            assertEquals(bad, View.VISIBLE, error.getVisibility());
            assertFalse(bad, okButton.isEnabled());
        }
        // The error text is read after the last input (empty), so this pins SS620 as the message
        // for at least that case.
        assertEquals(settings.getString(R.string.SS620), error.getText().toString());
        // ok() is pressed with the empty port still in the field, and the saved port must still
        // read 80 afterwards.
        ok();
        assertEquals("80", prefs().getString(settings.getString(R.string.KEY_PREF_PORT), "80"));

        ((EditText) openDialog(settings, R.string.KEY_PREF_URL).findViewById(R.id.input_url_text_url)).setText("cam.example");
        // A real host name is saved first, so the blank entry that follows has a value to clear.
        ok();
        ((EditText) openDialog(settings, R.string.KEY_PREF_URL).findViewById(R.id.input_url_text_url)).setText(" ");
        ok();
        // The default here is null, so a removed key would fail. A single space typed into the
        // field must be stored as an empty string.
        assertEquals("", prefs().getString(settings.getString(R.string.KEY_PREF_URL), null));
    }

    /** Keep screen on: the row changes the flag at once, and the next screen (help) follows the saved value. */
    @Test
    public void keepScreenOnFollowsTheSetting() throws Exception {
        Activity settings = click(topScreen(), "Settings");
        // The flag is already set when Settings opens, so with fresh preferences the ignore-sleep
        // setting starts on.
        assertTrue(keepsScreenOn(settings));
        // One click flips both the saved value and the flag of the open Settings window, without
        // reopening the window.
        row(settings, R.string.KEY_PREF_IGNORE_SLEEP).performClick();
        assertFalse(keepsScreenOn(settings));
        row(settings, R.string.KEY_PREF_HELP).performClick();
        // HelpIndexActivity is created after the change, so its missing flag shows that it read
        // the saved value when it started.
        Activity help = host.settle(0);
        assertTrue(help instanceof HelpIndexActivity);
        assertFalse(keepsScreenOn(help));
    }

    /** Movie duration: the row's seek bar saves the step IndexActivity reads and shows the seconds. */
    @Test
    public void movieDurationSeekBarSavesTheStep() throws Exception {
        Activity settings = click(topScreen(), "Settings");
        // recycler_view is the list in which PreferenceFragmentCompat places its rows; the seek
        // bar and value views are then found by name inside it.
        View list = settings.findViewById(androidx.preference.R.id.recycler_view);
        ((PreferenceFragmentCompat) fragment(settings)).scrollToPreference(settings.getString(R.string.KEY_PREF_MOV_DURATION));
        // Scrolling only asks the list to bind the row, and settling lets that layout happen so
        // the row's views exist for find.
        host.settle(0);
        SeekBar bar = (SeekBar) AppHost.find(list, "movie_interval_dialog_seekbar");
        TextView value = (TextView) AppHost.find(list, "movie_interval_dialog_value");
        row(settings, R.string.KEY_PREF_MOV_DURATION).performClick(); // the row itself opens no dialog
        // Fresh preferences give step 2, which the value view shows as 30.
        assertEquals(2, bar.getProgress());
        assertEquals("30", value.getText().toString());
        // One DPAD_RIGHT key moves the bar from step 2 to 3. The value view then reads 40, while
        // the preference stores the step (3), not the seconds.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("40", value.getText().toString());
        assertEquals(3, prefs().getInt(settings.getString(R.string.KEY_PREF_MOV_DURATION), -1));
    }

    /** The other rows: EULA shows the text of the first-start agreement; GPS, scoring, QR, licence, help open screens. */
    @Test
    public void rowsOpenTheirScreens() throws Exception {
        Activity settings = click(topScreen(), "Settings");
        Dialog eula = openDialog(settings, R.string.KEY_PREF_EULA);
        // android.R.id.message is the AlertDialog message view; its text must equal what topScreen
        // read from the EULA screen earlier in this test.
        assertEquals(eulaText, ((TextView) eula.findViewById(android.R.id.message)).getText().toString());
        ok();
        assertFalse("GPS needs a Wi-Fi Direct camera", row(settings, R.string.KEY_PREF_GPS_SETTING).isEnabled());
        assertOpens(settings, R.string.KEY_PREF_SCORING, TagSettingTopActivity.class);
        assertOpens(settings, R.string.KEY_PREF_QR_SETTING, QrcodeTopActivity.class);
        assertOpens(settings, R.string.KEY_PREF_LICENSE, LicenseActivity.class);
        assertOpens(settings, R.string.KEY_PREF_HELP, HelpIndexActivity.class);
        // findPreference gives null for a key that is not in the tree, so this requires the mark
        // category to be absent from Settings.
        assertEquals(null, row(settings, R.string.KEY_PREF_CATEGORY_MARK));
    }

    /** Licences: the list on top (the one that gets the touches) shows every raw licence text. */
    @Test
    public void licenceListShowsTheRawTexts() throws Exception {
        Activity settings = click(topScreen(), "Settings");
        row(settings, R.string.KEY_PREF_LICENSE).performClick();
        Activity licence = host.settle(0);
        ViewGroup content = licence.findViewById(android.R.id.content);
        // The content view can hold several children; the last one is drawn on top and receives
        // the touches, so that is the list checked here.
        ListView list = (ListView) content.getChildAt(content.getChildCount() - 1);
        // Nine rows are expected, and the first row must show exactly the text LicenseString reads
        // for R.raw.license1.
        assertEquals(9, list.getAdapter().getCount());
        TextView first = (TextView) list.getChildAt(0);
        assertEquals(new LicenseString().getString(licence, R.raw.license1), first.getText().toString());
    }

    /** Help: the index opens the transfer, monitor and score pages from the app's assets, and back returns to it. */
    @Test
    public void helpPagesFromTopScreen() throws Exception {
        Activity index = click(topScreen(), "Help");
        assertTrue(index instanceof HelpIndexActivity);
        // The three arrays run in step: entry i pairs an index button label, the WebView id on the
        // page that button opens, and the asset path that WebView must load.
        int[] buttons = {R.string.SS341, R.string.SS325, R.string.SS269};
        int[] webViews = {R.id.help_transfer_webview, R.id.help_remote_webview, R.id.help_score_webview};
        String[] pages = {"help/transfer.html", "help/monitor.html", "help/score.html"};
        for (int i = 0; i < pages.length; i++) {
            Activity help = click(index, index.getString(buttons[i]));
            WebView web = help.findViewById(webViews[i]);
            // The shadow only records the URL it was asked to load, so the next line opens the
            // asset itself to make a missing file fail the test.
            assertEquals("file:///android_asset/" + pages[i], shadowOf(web).getLastLoadedUrl());
            help.getAssets().open(pages[i]).close();
            clickBack(help);
            // Activity does not override equals, so this requires the very same index instance to
            // be in front again after back, not a new one.
            assertEquals(index, host.settle(0));
        }
    }

    // ---- helpers

    /** First start: the EULA screen (its text is kept), OK, then the top screen. */
    private Activity topScreen() throws Exception {
        // On a fresh install the splash leads to EulaActivity. Every test starts from here, so
        // each one begins as a first start.
        Activity eula = host.launch(SplashActivity.class);
        assertTrue(eula instanceof EulaActivity);
        // The first text on the EULA screen is kept in eulaText for rowsOpenTheirScreens.
        eulaText = AppHost.texts(eula).get(0);
        Activity top = click(eula, "OK");
        assertTrue(top instanceof TopScreenActivity);
        return top;
    }

    /**
     * Finds a view by name under the window's decor view and clicks it, failing with the screen
     * named in the message if the view is missing. It returns whatever host.settle(0) gives after
     * the click, which may be the same screen or a new one.
     */
    private Activity click(Activity screen, String name) throws Exception {
        View view = AppHost.find(screen.getWindow().getDecorView(), name);
        assertNotNull(name + " on " + screen, view);
        view.performClick();
        return host.settle(0);
    }

    /** Runs the main looper until the app's background work has reached the state (20 s at most). */
    private static void idleUntil(BooleanSupplier reached) throws InterruptedException {
        // The limit is 400 rounds with a 50 ms sleep each (400 × 50 ms = 20 000 ms). The looper is
        // idled before each check so posted callbacks have run, and the sleep gives the app's own
        // threads time between checks.
        for (int i = 0; i < 400; i++) {
            ShadowLooper.idleMainLooper();
            if (reached.getAsBoolean()) return;
            Thread.sleep(50);
        }
        throw new AssertionError("state not reached in 20 s");
    }

    /** The back arrow of the help header. */
    private static void clickBack(Activity help) {
        // The arrow is taken by position, the first child of the header's first child group, so a
        // change to help_index_header's structure breaks this helper.
        ViewGroup header = help.findViewById(R.id.help_index_header);
        ((ViewGroup) header.getChildAt(0)).getChildAt(0).performClick();
    }

    private static Object fragment(Activity settings) {
        // The preference fragment is taken as the fragment held in android.R.id.content, so
        // fragment and row both depend on Settings adding it there.
        return ((AppCompatActivity) settings).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static Preference row(Activity settings, int key) {
        // Keys are string resources, so the resource is turned into its text before
        // findPreference; a key that is not on the screen gives null.
        return ((PreferenceFragmentCompat) fragment(settings)).findPreference(settings.getString(key));
    }

    private Dialog openDialog(Activity settings, int key) throws Exception {
        // Clicks the row, settles, and then takes the dialog shown last, asserting that it is
        // still showing. A row that opens no dialog would return an older one or fail here.
        row(settings, key).performClick();
        host.settle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /**
     * Presses the positive button of the latest dialog, which is the one openDialog just returned,
     * then settles so the save and dismissal finish before the next step.
     */
    private void ok() throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(0);
    }

    /**
     * Only the intent fired by Settings is checked. getNextStartedActivity also removes that
     * intent from the queue, so each call sees the next row's intent.
     */
    private void assertOpens(Activity settings, int key, Class<? extends Activity> screen) {
        row(settings, key).performClick();
        assertEquals(screen.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    private static boolean keepsScreenOn(Activity activity) {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    private static SharedPreferences prefs() {
        // The screens save to the app's default shared preferences, and the tests read the values
        // back from that same file.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
