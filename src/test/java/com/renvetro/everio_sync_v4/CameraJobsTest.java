/*
 * Runs the app under Robolectric the way a user would, against CameraStandIn. Each test starts
 * CameraStandIn, accepts the splash screen to reach the top screen, and taps Remote or Index. It
 * then waits in until, which keeps calling AppHost.settle until a condition holds or 60 s pass.
 * The conditions read both sides: views, drawables, toasts and dialogs in the app, and the mode,
 * commands, zoom, markers, streams and session that CameraStandIn records. The speaker listener
 * counts the sound the app writes. Setup points Wi-Fi at loopback, and teardown closes the screens
 * before it disconnects CameraConnection.INSTANCE and stops CameraStandIn.
 */
package com.renvetro.everio_sync_v4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.settings.CameraNameAccess;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import camera.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera jobs (connect, live monitor, remote control, quick mark) as a user runs them from the top screen,
 * against the camera stand-in, and the error paths the app checks on the way.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraJobsTest {
    /**
     * One AppHost per test instance; its screens are closed in stop() before the connection and
     * CameraStandIn are shut down.
     */
    private final AppHost host = new AppHost();
    /**
     * Both are written from the audio listener, which runs off the test thread, so they are
     * atomics. rate keeps the last sample rate seen, and played keeps the total bytes written
     * since the test began.
     */
    private final AtomicInteger rate = new AtomicInteger(), played = new AtomicInteger();
    /**
     * Registered in wifi() and removed in stop(), so it counts only the sound written during one
     * test.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener speaker = (track, data, format) -> {
        rate.set(format.getSampleRate());
        // This adds up across every write and is never reset. Tests therefore take a snapshot
        // first and wait for it to grow by a margin, as in heard + 3200.
        played.addAndGet(data.length);
    };

    @Before
    public void wifi() throws Exception {
        // This must run before any test starts CameraStandIn or launches a screen, so that the
        // app's Wi-Fi lookups see loopback.
        AppHost.wifiOnLoopback();
        ShadowAudioTrack.addAudioDataListener(speaker);
    }

    @After
    public void stop() throws Exception {
        // The finally block runs every cleanup step even when leave() throws. Otherwise a failing
        // test could leave CameraStandIn running or the listener registered, which would break the
        // next test.
        try {
            host.leave();                                                       // the screens stop asking the camera
        } finally {
            // The callback is cleared before disconnect, so that disconnecting does not call back
            // into screens that have already closed.
            CameraConnection.INSTANCE.clearCallback();
            CameraConnection.INSTANCE.disconnect();
            CameraStandIn.stop();
            ShadowAudioTrack.removeAudioDataListener(speaker);
        }
    }

    @Test
    public void remoteConnectsToTheCameraFoundAndOpensTheMonitor() throws Exception {
        // The second and third arguments are the user and password that CameraStandIn accepts, as
        // the Basic auth in cameraInUseByAnotherPhoneIsRefused shows. With null as the fifth
        // argument it answers no search. The last argument is the camera version it plays.
        CameraStandIn.start(0, "everio", "0000", null, "lo", 130);
        click(topScreen(), "Remote");
        until("the monitor opens", () -> host.top() instanceof MonitorActivity);
        // The session is checked as soon as the monitor is on top. The live view is then awaited
        // separately, because it can start a little later.
        assertTrue(CameraStandIn.isSessionLive());
        until("the live view is asked for", CameraStandIn::isMonitoring);
    }

    @Test
    public void indexConnectsAndOpensTheVideoIndex() throws Exception {
        CameraStandIn.start(0, "everio", "0000", null, "lo", 130);
        click(topScreen(), "Index");
        until("the index opens", () -> host.top() instanceof IndexActivity);
        until("the camera shows its videos", () -> "VideoIndex".equals(CameraStandIn.getMode()));
    }

    @Test
    public void monitorShowsPicturePlaysSoundShowsStatusAndBackDisconnects() throws Exception {
        Set<Thread> earlier = players();
        Activity monitor = monitor(130);
        View surface = view(monitor, "monitor_view_mjpeg");
        AppHost.Display display = Shadow.extract(surface);
        // Samples one pixel near the right edge at mid-height; for a 320×240 surface that is (300,
        // 120). It must lie within 15 of (35, 40, 50) in each channel.
        until("the camera's picture is shown", () -> near(display.pixel(surface.getWidth() * 15 / 16, surface.getHeight() / 2), 35, 40, 50));
        // The 3200 bytes are only a margin showing that sound keeps arriving. The check after it
        // confirms that the player was set up at 16000 Hz.
        until("its sound plays", () -> played.get() > 3200);
        assertEquals(16000, rate.get());
        until("its status is shown", () -> shows(monitor, "monitor_status_view_battery_icon", R.drawable.icon_indi_bat_g2)
                && AppHost.texts(monitor).contains("[2h00m]"));

        List<Throwable> uncaught = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler phone = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));   // on a phone these end the app
        try {
            host.back();   // with frames still coming in
            until("back on the top screen", () -> host.top() instanceof TopScreenActivity);
            until("the session is finished", () -> !CameraStandIn.isSessionLive() && !CameraStandIn.isMonitoring());
            // This passes only when every running player thread was already there before the test,
            // which means the one the monitor started has exited.
            until("the sound player is let go", () -> earlier.containsAll(players()));
            host.settle(1000);   // the camera's answers to MonitorStop and the frames queued before it reach the app
        } finally {
            // Restored in finally, so that a failing wait does not leave the collecting handler in
            // place for later tests.
            Thread.setDefaultUncaughtExceptionHandler(phone);
        }
        assertEquals("uncaught on the stream threads", List.of(), uncaught);
    }

    @Test
    public void streamsTheCameraEndsAreAskedForAgain() throws Exception {
        monitor(130);
        until("its status is known", () -> CameraConnection.INSTANCE.getCurrentCameraStatus() != null);
        // These counts are taken before the streams end. The later wait needs both of them to
        // grow, which proves the app reopened both streams and did not just keep a stale
        // connection.
        int pictures = CameraStandIn.getStreamsOpened("mjpeg.cgi"), sounds = CameraStandIn.getStreamsOpened("lpcm.cgi");
        CameraStandIn.endStreams();
        until("the picture and the sound are asked for again", () -> CameraStandIn.getStreamsOpened("mjpeg.cgi") > pictures
                && CameraStandIn.getStreamsOpened("lpcm.cgi") > sounds);
        int heard = played.get();
        // The sound is measured from after the reconnect, so the bytes it counts come from the new
        // sound stream.
        until("the sound plays on", () -> played.get() > heard + 3200);
        until("the status is no longer taken from the ended stream", () -> CameraConnection.INSTANCE.getCurrentCameraStatus() == null);
    }

    @Test
    public void partsOfAnotherTypeInTheStreamsArePassedOver() throws Exception {
        Activity monitor = monitor(130);
        int pictures = CameraStandIn.getStreamsOpened("mjpeg.cgi"), sounds = CameraStandIn.getStreamsOpened("lpcm.cgi");
        // From here CameraStandIn also sends stream parts of another content type. The app must
        // skip them and must not treat them as a broken stream.
        CameraStandIn.setOtherParts(true);
        click(monitor, "rec_control_ibtn_rec_start");
        // The recording status can only come from parts that follow the foreign ones, so this
        // shows the picture and status keep being parsed.
        until("its status shows the recording", () -> shows(monitor, "monitor_status_view_status_icon", R.drawable.icon_indi_rec));
        int heard = played.get();
        until("the sound plays on", () -> played.get() > heard + 3200);
        // Equal counts show that neither stream was reopened because of the foreign parts.
        assertEquals("picture streams", pictures, CameraStandIn.getStreamsOpened("mjpeg.cgi"));
        assertEquals("sound streams", sounds, CameraStandIn.getStreamsOpened("lpcm.cgi"));
    }

    @Test
    public void remoteControlsReachTheCameraAndItsStatusShowsThem() throws Exception {
        Activity monitor = monitor(130);
        click(monitor, "rec_control_ibtn_rec_start");
        // Both sides must agree: CameraStandIn records the command, and the status icon the app
        // draws reflects it.
        until("recording", () -> CameraStandIn.isRecording()
                && shows(monitor, "monitor_status_view_status_icon", R.drawable.icon_indi_rec));
        click(monitor, "rec_control_ibtn_rec_stop");
        until("stopped", () -> !CameraStandIn.isRecording()
                && shows(monitor, "monitor_status_view_status_icon", R.drawable.icon_indi_pause));

        click(monitor, "rec_control_ibtn_snapshot");
        until("a snapshot", () -> "SetCamCtrl Snapshot".equals(CameraStandIn.getLastCommand()));
        // A toast with this text must be the latest one after the snapshot command is seen by
        // CameraStandIn.
        assertEquals("SNAPSHOT", ShadowToast.getTextOfLatestToast());

        AppHost.touch(view(monitor, "zoom_control_ibtn_zoom_tele"), MotionEvent.ACTION_DOWN);
        // The zoom must rise above 10 while the button is held, and releasing it must send
        // TeleEnd.
        until("zoomed in", () -> CameraStandIn.getZoom() > 10);
        AppHost.touch(view(monitor, "zoom_control_ibtn_zoom_tele"), MotionEvent.ACTION_UP);
        until("tele ends", () -> "SetCamCtrl TeleEnd".equals(CameraStandIn.getLastCommand()));
        int zoom = CameraStandIn.getZoom();
        AppHost.touch(view(monitor, "zoom_control_ibtn_zoom_tele"), MotionEvent.ACTION_DOWN);
        AppHost.touch(view(monitor, "zoom_control_ibtn_zoom_tele"), MotionEvent.ACTION_CANCEL);   // the press taken away
        // After a cancelled press the zoom keeps rising, and a new press must continue from there.
        until("zooming in", () -> CameraStandIn.getZoom() > zoom);
        int zoomed = CameraStandIn.getZoom();
        AppHost.touch(view(monitor, "zoom_control_ibtn_zoom_tele"), MotionEvent.ACTION_DOWN);     // and pressed again
        until("zooming in on", () -> CameraStandIn.getZoom() > zoomed);
        AppHost.touch(view(monitor, "zoom_control_ibtn_zoom_tele"), MotionEvent.ACTION_UP);
        until("tele ends again", () -> "SetCamCtrl TeleEnd".equals(CameraStandIn.getLastCommand()));
        // The pause checks that no other zoom command follows the TeleEnd during the next second.
        host.settle(1000);
        assertEquals("SetCamCtrl TeleEnd", CameraStandIn.getLastCommand());
        AppHost.touch(view(monitor, "zoom_control_ibtn_zoom_wide"), MotionEvent.ACTION_DOWN);
        // Holding wide brings the zoom back to 10 before WideEnd is sent on release.
        until("zoomed out", () -> CameraStandIn.getZoom() == 10);
        AppHost.touch(view(monitor, "zoom_control_ibtn_zoom_wide"), MotionEvent.ACTION_UP);
        until("wide ends", () -> "SetCamCtrl WideEnd".equals(CameraStandIn.getLastCommand()));

        // Opens the light choices. Each light() call taps one choice and waits for CameraStandIn's
        // light and the app's icon to agree.
        click(monitor, "monitor_light_btn");
        light(monitor, "monitor_light_on_btn", "ON", R.drawable.icon_light_on);
        light(monitor, "monitor_light_auto_btn", "AUTO", R.drawable.icon_light_auto);
        light(monitor, "monitor_light_off_btn", "OFF", R.drawable.icon_light_off);

        // Each tap switches the recording format. The first wait also requires the progress bar to
        // be gone, so that the second tap does not land while the switch is still underway.
        click(monitor, "monitor_ibtn_recchange");
        until("MP4 recording", () -> "MonitorMP4Rec".equals(CameraStandIn.getMode())
                && shows(monitor, "monitor_status_view_format_icon", R.drawable.icon_format_mp4)
                && monitor.findViewById(R.id.Monitor_progressBar).getVisibility() == View.GONE);
        click(monitor, "monitor_ibtn_recchange");
        until("AVCHD recording", () -> "Monitor".equals(CameraStandIn.getMode())
                && shows(monitor, "monitor_status_view_format_icon", R.drawable.icon_format_avchd));
    }

    @Test
    public void cameraNameDialogNamesTheCamera() throws Exception {
        Activity monitor = monitor(180);   // the C3Z/C6B/C7B keep their own name
        click(monitor, "monitor_status_view_camera_name");
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Field cam");
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(0);
        assertTrue(AppHost.texts(monitor).contains("Field cam"));
        // CameraNameAccess reads the saved name, so the name is checked both on screen and in
        // storage.
        assertEquals("Field cam", new CameraNameAccess().getCameraName(monitor));
    }

    @Test
    public void cameraNameWithAColonStaysThisCamerasName() throws Exception {
        Activity monitor = monitor(180);
        name(monitor, "Cam:1");
        // The colon is dropped from the saved name, so "Cam:1" is stored as "Cam1".
        assertEquals("Cam1", new CameraNameAccess().getCameraName(monitor));
        name(monitor, "Field cam");   // the saved record reads back: the next name takes its place
        assertEquals("Field cam", new CameraNameAccess().getCameraName(monitor));
        assertTrue(AppHost.texts(monitor).contains("Field cam"));
    }

    @Test
    public void markButtonPutsAMarkAndRestsForFiveSeconds() throws Exception {
        Activity monitor = monitor(130);
        click(monitor, "monitor_footer_ibtn_mark");
        // The mark button is reached through the footer and may be disabled at first, so the test
        // waits until it can be pressed.
        until("the mark button is ready", () -> view(monitor, "Button_Mark").isEnabled());
        View mark = view(monitor, "Button_Mark");
        mark.performClick();
        // This time is taken right after the click. It bounds the rest from below: the button must
        // stay hidden at least 5000 ms.
        long marked = System.currentTimeMillis();
        // This waits for the value 40 in CameraStandIn's marker list, the mark that a single press
        // puts.
        until("a Free mark is put", () -> CameraStandIn.getMarkers().contains(40));
        // As soon as the mark is put, the first button is hidden and the second is shown in its
        // place.
        assertEquals(View.GONE, mark.getVisibility());
        assertEquals(View.VISIBLE, view(monitor, "Button_Mark2").getVisibility());
        until("the mark button is back", () -> mark.getVisibility() == View.VISIBLE);
        assertTrue(System.currentTimeMillis() - marked >= 5000);
    }

    @Test
    public void wrongPasswordIsAskedAgainAndTheRightOneIsKept() throws Exception {
        // CameraStandIn accepts a different password from the one tried first, so the first login
        // is refused.
        CameraStandIn.start(0, "everio", "1234", null, "lo", 130);
        click(topScreen(), "Remote");
        Dialog first = passwordDialog(null);
        login(first, "everio", "0000");
        // Passing the first dialog makes the wait ignore it until a new password dialog appears.
        Dialog again = passwordDialog(first);
        login(again, "everio", "1234");
        until("the monitor opens", () -> host.top() instanceof MonitorActivity);
        // After the accepted login, the preference holds user and password joined by a colon.
        assertEquals("everio:1234", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString(RuntimeEnvironment.getApplication().getString(R.string.KEY_PREF_HTTP_AUTH), ""));
    }

    @Test
    public void cameraInUseByAnotherPhoneIsRefused() throws Exception {
        CameraStandIn.start(0, "everio", "0000", null, "lo", 130);
        // Another client opens the session first with Basic auth, so the app's own session request
        // is refused.
        HttpURLConnection other = (HttpURLConnection) new URL("http://127.0.0.1:" + CameraStandIn.getPort() + "/php/session_auth.php").openConnection();
        other.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("everio:0000".getBytes()));
        assertEquals(200, other.getResponseCode());
        click(topScreen(), "Remote");
        okThenTop("The camera is already connected to another device.");
    }

    @Test
    public void lostSessionIsReportedAndLeadsBackToTheTopScreen() throws Exception {
        monitor(130);
        // A HEAD request with the app's own cookie ends its session from outside, as if the camera
        // had dropped it.
        HttpURLConnection finish = (HttpURLConnection) new URL("http://127.0.0.1:" + CameraStandIn.getPort() + "/php/session_finish.php").openConnection();
        finish.setRequestMethod("HEAD");
        finish.setRequestProperty("Cookie", CameraConnection.INSTANCE.getCookie());
        assertEquals(200, finish.getResponseCode());   // the camera drops the session
        okThenTop("Disconnected from the camera.");
    }

    @Test
    public void remoteWithWifiSwitchedOffStillTriesTheCameraFound() throws Exception {
        CameraStandIn.start(0, "everio", "0000", null, "lo", 130);
        ((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        click(topScreen(), "Remote");
        until("the monitor opens", () -> host.top() instanceof MonitorActivity);
    }

    @Test
    public void noCameraFoundOffersToGoBack() throws Exception {
        // With no search answered, the app ends up with its connect-failure dialog.
        CameraStandIn.start(0, "everio", "0000", null, null, 130);   // answers no search
        click(topScreen(), "Remote");
        okThenTop("Could not connect to the camera. Go back and try again?");
    }

    @Test
    public void twoCamerasAreOfferedAndTheChosenOneConnects() throws Exception {
        Process second = twoCameras();
        try {
            StartingActivity starting = (StartingActivity) until("the choice", () -> multiCamera() != null);
            MultiCameraFragment choice = multiCamera();
            String button = "127.0.0.1".equals(choice.requireArguments().getString("IP1")) ? "Button1" : "Button2";
            // The label checks that the choice shows the camera's reported name.
            assertEquals("Everio R", ((Button) view(starting, button)).getText().toString());
            click(starting, button);
            until("the monitor opens", () -> host.top() instanceof MonitorActivity);
            // The session is checked on this JVM's CameraStandIn, which proves the chosen camera
            // is the one that connected.
            assertTrue(CameraStandIn.isSessionLive());
        } finally {
            second.destroy();
        }
    }

    @Test
    public void cameraChosenAfterThePhoneLockedAndUnlockedConnects() throws Exception {
        Process second = twoCameras();
        try {
            StartingActivity starting = (StartingActivity) until("the choice", () -> multiCamera() != null);
            MultiCameraFragment choice = multiCamera();
            FragmentManager fragments = starting.getSupportFragmentManager();   // the lock pauses the choice, the unlock resumes it
            // Lowering the fragment to STARTED and then raising it to RESUMED gives it the pause
            // and resume that a lock and unlock would.
            fragments.beginTransaction().setMaxLifecycle(choice, Lifecycle.State.STARTED).commitNow();
            fragments.beginTransaction().setMaxLifecycle(choice, Lifecycle.State.RESUMED).commitNow();
            click(starting, "127.0.0.1".equals(choice.requireArguments().getString("IP1")) ? "Button1" : "Button2");
            until("the monitor opens", () -> host.top() instanceof MonitorActivity);
        } finally {
            second.destroy();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** The camera stand-in and a second one on 127.0.0.2, both answering the search; then Top -> Remote. */
    private Process twoCameras() throws Exception {
        // The first camera runs in this JVM. The second runs in a child JVM, so both answer the
        // search at the same time on different addresses.
        CameraStandIn.start(0, "everio", "0000", null, "lo", 130);
        File log = new File("target/second-camera.log");
        // The old log is deleted first, so that a line left by an earlier run cannot pass the
        // wait.
        Files.deleteIfExists(log.toPath());
        // The child runs CameraStandIn.java from source. Its output goes to the log, whose
        // "discovery" line shows it is up, and port 0 takes any free port.
        Process second = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/camera/CameraStandIn.java",
                "--bind", "127.0.0.2", "--port", "0").redirectErrorStream(true).redirectOutput(log).start();
        try {
            until("the second camera is up", () -> log.exists() && read(log).contains("discovery"));
            click(topScreen(), "Remote");
        } catch (Throwable e) {
            second.destroy();
            throw e;
        }
        return second;
    }

    private Activity topScreen() throws Exception {
        // Each call launches a new splash screen, so a test calls this once.
        click(host.launch(SplashActivity.class), "OK");   // the EULA
        return until("the top screen", () -> host.top() instanceof TopScreenActivity);
    }

    /** Top -> Remote with the camera stand-in playing the given camera version; returns the monitor when it runs. */
    private Activity monitor(int camVer) throws Exception {
        CameraStandIn.start(0, "everio", "0000", null, "lo", camVer);
        click(topScreen(), "Remote");
        // All three must hold: the monitor is on top, CameraStandIn is serving the live view, and
        // CameraConnection reports monitoring. Together they mean the streams are open at both
        // ends.
        return until("the monitor runs", () -> host.top() instanceof MonitorActivity && CameraStandIn.isMonitoring()
                && CameraConnection.INSTANCE.isMonitoring());
    }

    /** Names the camera in the monitor's camera name dialog. */
    private void name(Activity monitor, String name) throws Exception {
        click(monitor, "monitor_status_view_camera_name");
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(name);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // settle(0) lets the app handle the click so the new name is stored before the caller
        // reads it.
        host.settle(0);
    }

    private void light(Activity monitor, String button, String light, int icon) throws Exception {
        click(monitor, button);
        // Waits for both sides to agree: CameraStandIn's light and the icon in the app.
        until("light " + light, () -> light.equals(CameraStandIn.getLight()) && shows(monitor, "monitor_light_icon", icon));
    }

    private MultiCameraFragment multiCamera() {
        Activity top = host.top();
        // Returns null for screens without fragments, so until keeps polling.
        if (!(top instanceof FragmentActivity)) return null;
        Object f = ((FragmentActivity) top).getSupportFragmentManager().findFragmentById(R.id.base);
        return f != null && f.getClass() == MultiCameraFragment.class ? (MultiCameraFragment) f : null;   // the choice, not the search (its subclass)
    }

    /** Waits for a user/password dialog other than the one given. */
    private Dialog passwordDialog(Dialog other) throws Exception {
        until("the user/password dialog", () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The dialog must be new, showing, and have the user field. A stale or dismissed
            // dialog does not count.
            return d != other && d != null && d.isShowing() && d.findViewById(R.id.input_user_pass_text_user) != null;
        });
        return ShadowDialog.getLatestDialog();
    }

    private void login(Dialog dialog, String user, String password) {
        ((EditText) dialog.findViewById(R.id.input_user_pass_text_user)).setText(user);
        ((EditText) dialog.findViewById(R.id.input_user_pass_text_pass)).setText(password);
        ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Answers the dialog showing the message with its first button, which leads back to the top screen. */
    private void okThenTop(String message) throws Exception {
        until("the message: " + message, () -> saying(message) != null);
        // saying() is called again, because until only reports whether a match exists. By then the
        // dialog is known to be showing.
        saying(message).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until("back on the top screen", () -> host.top() instanceof TopScreenActivity);
    }

    private static AlertDialog saying(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Only dialogs that are showing are checked, so a message dismissed in an earlier step
            // cannot match.
            View text = d.isShowing() ? d.findViewById(android.R.id.message) : null;
            // The text must match exactly; contentEquals compares the characters of whatever
            // CharSequence the TextView holds.
            if (d instanceof AlertDialog && text instanceof TextView && message.contentEquals(((TextView) text).getText())) return (AlertDialog) d;
        }
        return null;
    }

    private static void click(Activity screen, String name) {
        view(screen, name).performClick();
    }

    private static View view(Activity screen, String name) {
        // AppHost.find searches by name under the window's decor view. The assert turns a missing
        // view into a failure that names the view and the screen.
        View view = AppHost.find(screen.getWindow().getDecorView(), name);
        assertNotNull(name + " on " + screen, view);
        return view;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // A depth-first search that checks the view itself before its children and returns the
        // first match in that order, or null.
        if (type.isInstance(view)) return type.cast(view);
        // Views that are not a ViewGroup end the loop at once, because the condition fails before
        // any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(Activity screen, String name, int drawable) {
        View view = AppHost.find(screen.getWindow().getDecorView(), name);
        // This compares the resource the drawable was made from, not its pixels. A missing view, a
        // view that is not an ImageView, or an empty image counts as not shown.
        return view instanceof ImageView && ((ImageView) view).getDrawable() != null
                && shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId() == drawable;
    }

    /** The sound players' threads that run. */
    private static Set<Thread> players() {
        Set<Thread> players = new HashSet<>();
        // Players are found by thread name, so any running thread with that name is counted.
        for (Thread thread : Thread.getAllStackTraces().keySet()) if ("EVERIO LPCMPlayer".equals(thread.getName())) players.add(thread);
        return players;
    }

    private static boolean near(int color, int r, int g, int b) {
        // Each channel must differ by less than 16: (45, 40, 50) is near (35, 40, 50), and (51,
        // 40, 50) is not.
        return Math.abs(Color.red(color) - r) < 16 && Math.abs(Color.green(color) - g) < 16 && Math.abs(Color.blue(color) - b) < 16;
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()));
        } catch (java.io.IOException e) {
            // A log that cannot be read counts as not yet containing the marker, so the wait keeps
            // polling.
            return "";
        }
    }

    /** Lets the app run until the state is reached (at most 60 s); returns the screen that is up. */
    private Activity until(String what, BooleanSupplier reached) throws Exception {
        // The deadline is absolute. Each pass lets the app run about 100 ms, and a state reached
        // just at the deadline is still accepted.
        long end = System.currentTimeMillis() + 60000;
        while (!reached.getAsBoolean() && System.currentTimeMillis() < end) host.settle(100);
        // The final check decides the result, and the description names the state that was never
        // reached.
        assertTrue(what, reached.getAsBoolean());
        // Returning the top screen lets callers wait for a screen and use it in one step.
        return host.top();
    }
}
