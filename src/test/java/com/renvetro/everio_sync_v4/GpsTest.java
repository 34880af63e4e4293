/*
 * Runs the app under Robolectric against CameraStandIn and checks the location feature end to end.
 * It checks whether the app listens to the LocationManager, which latitude, longitude and display
 * type reach the camera, whether the camera's location switch is on, and what the GPS on/off and
 * period preferences hold. Each test starts the camera in setUp, connects through monitor() and
 * opens the GPS settings from the monitor's footer or from the settings list. Positions are fed
 * through the shadow LocationManager, and await polls the camera until the expected value arrives.
 */
package com.renvetro.everio_sync_v4;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.settings.GpsSettingTopActivity;
import com.renvetro.everio_sync_v4.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import camera.CameraStandIn;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.schedulers.TestScheduler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sending the phone's position to the camera: the GPS settings screen turns it on and off and sets the interval and
 *  the display type; CameraConnection sends SetCamCtrlLocation, then SetLocation with what LocationModule gets. */
@RunWith(RobolectricTestRunner.class)
public class GpsTest {
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private final AppHost host = new AppHost();
    private Application app;
    /**
     * The shadow of this manager both feeds positions and shows whether the app is listening.
     */
    private LocationManager locations;

    @Before
    public void setUp() throws Exception {
        // Started before each test; tearDown disconnects from it and stops it.
        CameraStandIn.start(0, "everio", "0000", null, null, 130);
        app = RuntimeEnvironment.getApplication();
        locations = app.getSystemService(LocationManager.class);
        // what EulaActivity leaves on the first start; no live picture, these tests are about positions
        prefs().edit().putString(app.getString(R.string.KEY_PREF_HTTP_AUTH), app.getString(R.string.pref_init_http_auth))
                .putInt(app.getString(R.string.KEY_PREF_LOC_PERIOD), app.getResources().getInteger(R.integer.pref_init_loc_period))
                .putBoolean(app.getString(R.string.KEY_PREF_MONITORING), false)
                .apply();
    }

    @After
    public void tearDown() {
        // Undoes the scheduler handlers that the interval test installs, so the other tests run on
        // the real schedulers.
        RxJavaPlugins.reset();
        // CameraConnection.INSTANCE is shared across tests, so it is disconnected after each one.
        CameraConnection.INSTANCE.disconnect();
        CameraStandIn.stop();
    }

    @Test
    public void monitorGpsButtonSendsThePhonesPosition() throws Exception {
        // With userAllows off, the test answers the permission request itself: it grants FINE to
        // the shadow application and then passes the result to the activity.
        host.userAllows = false;
        Activity gps = gpsScreenFromMonitor();
        click(gps, "Send location");
        ShadowActivity.PermissionsRequest asked = shadowOf(gps).getLastRequestedPermission();
        assertNotNull("location permission asked", asked);
        // Only fine location is requested.
        assertArrayEquals(new String[]{FINE}, asked.requestedPermissions);
        shadowOf(app).grantPermissions(FINE);
        gps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        position(35.6812, 139.7671);
        // Waits until the camera's last SetLocation carries this latitude; the longitude and flags
        // are then checked on that same message.
        awaitPosition(35.6812);
        Map<String, Object> sent = CameraStandIn.getLastLocation();
        assertEquals(true, sent.get("Valid"));
        assertEquals(139.7671, ((Number) sent.get("Longitude")).doubleValue(), 1e-9);
        assertTrue(CameraStandIn.isLocationOn());
        // Turning sending on is also stored in the preferences.
        assertTrue(prefs().getBoolean(app.getString(R.string.KEY_PREF_GPS_ONOFF), false));
    }

    @Test
    public void refusedPermissionLeavesSendingOff() throws Exception {
        host.userAllows = false;
        Activity gps = gpsScreenFromMonitor();
        click(gps, "Send location");
        ShadowActivity.PermissionsRequest asked = shadowOf(gps).getLastRequestedPermission();
        gps.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        host.settle(0);
        // The default of true makes the assertion fail if nothing wrote the key, so it proves an
        // explicit false.
        assertFalse(prefs().getBoolean(app.getString(R.string.KEY_PREF_GPS_ONOFF), true));
        assertTrue("the app does not listen for positions", shadowOf(locations).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void switchingOffStopsTheCameraAndThePhone() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        Activity gps = gpsScreenFromMonitor();
        click(gps, "Send location");
        position(34.7025, 135.4959);
        awaitPosition(34.7025);

        // A second click on the same item switches sending off.
        click(gps, "Send location");
        await("the camera takes no more positions", () -> !CameraStandIn.isLocationOn());
        await("the app stops listening for positions", () -> shadowOf(locations).getLocationUpdateListeners().isEmpty());
        assertFalse(prefs().getBoolean(app.getString(R.string.KEY_PREF_GPS_ONOFF), true));
    }

    @Test
    public void settingsGpsSetsTheDisplayType() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        Activity settings = click(monitor(), "header_monitor_ibtn_setting");
        assertTrue(settings instanceof SettingsActivity);
        Activity gps = click(settings, "Location information");
        assertTrue(gps instanceof GpsSettingTopActivity);
        click(gps, "Send location");
        position(43.0687, 141.3508);
        awaitPosition(43.0687);
        // DispType is 0 before a format is chosen; choosing degrees, minutes and seconds below
        // makes the next sends carry 1.
        assertEquals(0L, ((Number) CameraStandIn.getLastLocation().get("DispType")).longValue());

        click(gps, "Coordinate format");
        host.click("Degrees, minutes, seconds (ddd\u00b0mm'ss\")");
        await("the camera shows degrees, minutes, seconds", () -> ((Number) CameraStandIn.getLastLocation().get("DispType")).longValue() == 1);
    }

    @Test
    public void intervalChosenOnScreenPacesTheSending() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        Activity gps = gpsScreenFromMonitor();
        click(gps, "Send location");
        position(26.2124, 127.6792);
        awaitPosition(26.2124);

        // from here the sending clock is the test's and each send completes within the tick that makes it
        TestScheduler clock = new TestScheduler();
        // Advancing this TestScheduler is what makes the periodic sends happen below, so the test
        // moves time by hand; I/O work runs on the calling thread.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        click(gps, "Sending interval");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) AppHost.find(dialog.getWindow().getDecorView(), "location_interval_dialog_seekbar")).setProgress(9);
        assertNotNull("10 s shown", AppHost.find(dialog.getWindow().getDecorView(), "10"));
        Button ok = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        host.settle(0);

        position(26.3344, 127.8056);
        host.settle(0);
        // After nine of the ten seconds the camera still has the earlier latitude; the tenth
        // second sends the newer one.
        clock.advanceTimeBy(9, TimeUnit.SECONDS);
        assertEquals(26.2124, latitudeSent(), 1e-9);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(26.3344, latitudeSent(), 1e-9);

        click(gps, "Sending interval");   // the lowest step: 1 s
        dialog = ShadowDialog.getLatestDialog();
        ((SeekBar) AppHost.find(dialog.getWindow().getDecorView(), "location_interval_dialog_seekbar")).setProgress(0);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(0);
        // KEY_PREF_LOC_PERIOD holds the seekbar step, not seconds.
        assertEquals(0, prefs().getInt(app.getString(R.string.KEY_PREF_LOC_PERIOD), -1));
        position(26.5, 127.9);
        host.settle(0);
        // At the 1 s step, a single second is enough for the new position to be sent.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(26.5, latitudeSent(), 1e-9);
    }

    @Test
    public void networkPositionsGiveWayToGpsOnes() throws Exception {
        shadowOf(app).grantPermissions(FINE);
        Activity gps = gpsScreenFromMonitor();
        click(gps, "Send location");
        // Waits until the app listens and has sent its first location before the network position
        // is simulated.
        await("the app listens for positions", () -> !shadowOf(locations).getLocationUpdateListeners().isEmpty()
                && CameraStandIn.getLastLocation() != null);
        // With no GPS fix yet, a network position is sent.
        network(33.5902, 130.4017);
        awaitPosition(33.5902);
        position(33.5897, 130.4207);   // GPS
        awaitPosition(33.5897);
        // Once a GPS fix exists, a later network position is not sent even though it is newer.
        network(33.6, 130.41);
        host.settle(7000);             // the next sends (every 5 s)
        assertEquals(33.5897, latitudeSent(), 1e-9);
    }

    @Test
    public void gpsOnlyOnWifiDirect() throws Exception {
        // The camera answers without Wi-Fi Direct from the start. Even with GPS stored as on, the
        // app then neither shows the button nor listens.
        CameraStandIn.setWiFiDirect(false);
        shadowOf(app).grantPermissions(FINE);
        prefs().edit().putBoolean(app.getString(R.string.KEY_PREF_GPS_ONOFF), true).apply();
        Activity monitor = monitor();
        assertNull("no GPS button", AppHost.find(monitor.getWindow().getDecorView(), "monitor_footer_ibtn_gps"));
        assertTrue("the app does not listen for positions", shadowOf(locations).getLocationUpdateListeners().isEmpty());

        Activity settings = click(monitor, "header_monitor_ibtn_setting");
        assertTrue(settings instanceof SettingsActivity);
        // The click leaves the same settings screen on top.
        assertSame("GPS settings do not open", settings, click(settings, "Location information"));
    }

    // ---------------------------------------------------------------- helpers

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /** Connects to the stand-in as the connect screen does and opens the monitor. */
    private Activity monitor() throws Exception {
        AppHost.wifiOnLoopback();
        CameraConnection.INSTANCE.setPreferenceContext(app);
        // Connects straight to the camera's loopback port and waits for CONNECTED, so the monitor
        // launches with a live connection.
        CameraConnection.INSTANCE.connectCamera("127.0.0.1", String.valueOf(CameraStandIn.getPort()), CameraConnection.CONNECT_KIND.DIRECT);
        await("connected", () -> CameraConnection.INSTANCE.getConnectStatus() == CameraConnection.CONNECT_STATUS.CONNECTED);
        return host.launch(MonitorActivity.class);
    }

    /** The monitor's GPS button, once the monitor has had the camera's answer to its own location setting. */
    private Activity gpsScreenFromMonitor() throws Exception {
        Activity monitor = monitor();
        // ShadowLog keeps each log entry, so this waits for the first entry under the
        // stopGetGpsInfo tag.
        await("monitor set the camera's location", () -> !ShadowLog.getLogsForTag("stopGetGpsInfo").isEmpty());
        Activity gps = click(monitor, "monitor_footer_ibtn_gps");
        assertTrue(gps instanceof GpsSettingTopActivity);
        return gps;
    }

    /** Clicks what is named on the screen that is up, scrolling its list down to it as a user would. */
    private Activity click(Activity screen, String name) throws Exception {
        // The screen passed must be the one on top, because host.click looks for the named item
        // there.
        assertSame(screen, host.top());
        return host.click(name);
    }

    /** The phone's location provider reports a position once the app listens and has begun sending. */
    private void position(double latitude, double longitude) throws Exception {
        // A position reported before the app listens and has made its first send could be lost, so
        // both are awaited first.
        await("the app listens for positions", () -> !shadowOf(locations).getLocationUpdateListeners().isEmpty()
                && CameraStandIn.getLastLocation() != null);
        host.position(latitude, longitude);
        host.settle(0);
    }

    /** The phone's network location provider reports a position. */
    private void network(double latitude, double longitude) throws Exception {
        Location at = new Location(LocationManager.NETWORK_PROVIDER);
        at.setLatitude(latitude);
        at.setLongitude(longitude);
        at.setTime(System.currentTimeMillis());
        // simulateLocation hands the position to the listeners registered on the shadow manager,
        // here as a network fix.
        shadowOf(locations).simulateLocation(at);
        host.settle(0);
    }

    private double latitudeSent() {
        Map<String, Object> sent = CameraStandIn.getLastLocation();
        // NaN before any send: it never equals a latitude, so awaitPosition keeps waiting.
        return sent == null ? Double.NaN : ((Number) sent.get("Latitude")).doubleValue();
    }

    private void awaitPosition(double latitude) throws Exception {
        // Exact double equality: the latitude must come back from the camera unchanged.
        await("the camera has latitude " + latitude, () -> latitudeSent() == latitude);
    }

    private void await(String what, BooleanSupplier done) throws Exception {
        // At most 300 rounds of a settle and a 50 ms sleep; the check after the loop decides.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            host.settle(0);
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }
}
