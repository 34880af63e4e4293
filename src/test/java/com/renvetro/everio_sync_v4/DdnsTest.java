/*
 * Drives the app's screens under Robolectric against DdnsStandIn, a local web server that is
 * started before each test and stopped after it. The tests check what the screens show, what lands
 * in the default shared preferences and what the server holds. Each test reaches the top screen
 * through top() and then moves on with click(), which finds a view by name, clicks it and returns
 * whatever screen is on top once AppHost settles. Server answers arrive on other threads, so steps
 * that depend on them poll with waitFor. signUpOnTheWeb makes accounts over plain HTTP, as a
 * browser would, so that the sign-in tests start from a known server state.
 */
package com.renvetro.everio_sync_v4;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import camera.CameraStandIn;
import ddns.DdnsStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * DDNS jobs against the web server stand-in (stubs/ddns): sign up, sign in and outdoor set-up up to the camera
 * connection, DDNS login from the settings, and the errors the server and the app report on the way.
 */
@RunWith(RobolectricTestRunner.class)
public class DdnsTest {
    /**
     * Name of the system property that holds the server's base URL; startServer both reads and
     * writes it.
     */
    private static final String SERVER = "everio.sync.server";
    private static final String EMAIL = "owner@mail.example";
    private static final String PASSWORD = "secret-pass";

    private final AppHost host = new AppHost();

    @Before
    public void startServer() throws Exception {
        // The web clients keep the address they were first made with: the stand-in stays on the port first named.
        String server = System.getProperty(SERVER);
        // On the first test the property is unset, so the server starts on port 0 and takes a free
        // port, say 50123. baseUrl then goes into the property, and every later test restarts the
        // server on 50123.
        DdnsStandIn.start(server == null ? 0 : URI.create(server).getPort());
        System.setProperty(SERVER, DdnsStandIn.baseUrl());
        AppHost.wifiOnLoopback();
    }

    @After
    public void stopServer() {
        // Stopping after each test lets startServer restart the server on the same port in the
        // next test.
        DdnsStandIn.stop();
    }

    @Test
    public void signUpFromTheTopScreenConfirmsTheMailAndReturnsToSignIn() throws Exception {
        // The Demo button of the top screen leads to the DDNS sign-in screen, the
        // OutdoorConnectionActivity that later asserts cast to.
        Activity screen = click(top(), "Demo");
        screen = click(screen, "registrationDdns");
        assertTrue(screen instanceof RegistrationDdnsActivity);
        // On the registration screen, the button of the same name fetches the terms from the
        // server on another thread, hence the wait.
        click(screen, "registrationDdns");
        waitFor(() -> text(host.top(), "agreement").contains("DDNS service terms of use"));
        View next = AppHost.find(screen.getWindow().getDecorView(), "rightButton");
        // The next button stays disabled until the terms are accepted.
        assertFalse(next.isEnabled());
        click(screen, "accept");
        assertTrue(next.isEnabled());
        click(screen, "rightButton");
        type(screen, "mailAddress", EMAIL);
        type(screen, "serialNumber", "ab12cd34");
        type(screen, "password", PASSWORD);
        type(screen, "passwordRetype", PASSWORD);
        click(screen, "rightButton");
        // The serial typed in lower case is shown upper-cased on the confirmation page and is
        // saved that way, as the preference check further down shows.
        assertEquals("AB12CD34", text(screen, "confirmSerialNo"));
        click(screen, "rightButton");
        waitFor(() -> host.top() instanceof DdnsRegisterConfirmActivity);
        // Confirming sends the sign-up to the server, which now holds the account even though its
        // mail is not yet confirmed.
        assertTrue(DdnsStandIn.hasAccount(EMAIL));

        screen = click(host.top(), "rightButton");                    // mail sent -> open the browser
        click(screen, "mailRecvNg");                                  // no mail: the deny-setting advice, and back
        assertNotNull(AppHost.find(screen.getWindow().getDecorView(), "reRegistration"));
        click(click(screen, "leftButton"), "rightButton");
        click(screen, "confirmRegister");                             // not confirmed yet
        // Checking the registration before the mail's link is followed brings up the SS643 dialog,
        // which must be dismissed before the next click.
        waitFor(() -> dialogShows(string(R.string.SS643)));
        ShadowDialog.getLatestDialog().dismiss();
        get(DdnsStandIn.confirmLink(EMAIL));                          // the browser follows the mail's link
        click(screen, "confirmRegister");
        // With the link followed, the same check ends in the COMPLETE state.
        waitFor(() -> ((DdnsRegisterConfirmActivity) host.top()).getStatus() == DdnsRegisterConfirmActivity.STATE.COMPLETE);
        Activity signIn = click(screen, "rightButton");

        assertTrue(signIn instanceof OutdoorConnectionActivity);
        assertEquals(EMAIL, text(signIn, "mailAddress"));
        assertEquals(PASSWORD, text(signIn, "password"));
        // The serial reaches the preferences in upper case, as it was shown on the confirmation
        // page.
        assertEquals("AB12CD34", pref(R.string.KEY_PREF_DDNS_SERIAL));
        // this sign-in screen came after a sign-up: registering again replaces it
        assertTrue(click(signIn, "registrationDdns") instanceof RegistrationDdnsActivity);
        assertTrue(signIn.isFinishing());
    }

    @Test
    public void backFromRegistrationReturnsToTheSignIn() throws Exception {
        Activity signIn = click(top(), "Demo");
        assertTrue(click(signIn, "registrationDdns") instanceof RegistrationDdnsActivity);
        // host.back() returns the screen on top after Back; assertSame proves it is the same
        // sign-in instance and not a new one.
        assertSame(signIn, host.back());                              // the sign-in screen takes the result
        assertEquals(OutdoorConnectionActivity.STATE.RETURN_FROM_REGISTER, ((OutdoorConnectionActivity) signIn).getStatus());
    }

    @Test
    public void signInSavesTheDdnsUrlAndTheCameraRegisteredThereIsConnected() throws Exception {
        // The account is made and confirmed on the web so that the app's sign-in succeeds.
        signUpOnTheWeb(EMAIL, "CAM00001", PASSWORD, true);
        CameraStandIn.start(0, "everio", "0000", null, null, 130);
        // The DDNS name leads to the camera as a DDNS name does; here the JVM's HTTP proxy plays the name service.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(CameraStandIn.getPort()));
        try {
            Activity screen = click(top(), "Demo");
            type(screen, "mailAddress", EMAIL);
            type(screen, "password", PASSWORD);
            click(screen, "login");
            waitFor(() -> host.top() instanceof OutdoorLoginActivity);
            // The saved URL is the DDNS host with an http scheme in front.
            assertEquals("http://" + DdnsStandIn.ddnsHost(EMAIL), pref(R.string.KEY_PREF_URL));
            assertEquals(EMAIL, pref(R.string.KEY_PREF_DDNS_USER_NAME));
            assertEquals(PASSWORD, pref(R.string.KEY_PREF_DDNS_PASSWORD));
            screen = host.top();
            // Each of the three QR views must hold a real bitmap once sign-in has succeeded.
            assertTrue(hasPicture(screen, "qrCode") && hasPicture(screen, "qrCode2") && hasPicture(screen, "qrCode3"));

            click(screen, "rightButton");
            click(screen, "registerWps");
            // WPS is a state of its own; the left button then goes back so the access-point way
            // can be chosen.
            assertEquals(OutdoorLoginActivity.STATE.WPS, ((OutdoorLoginActivity) screen).getStatus());
            click(screen, "leftButton");
            click(screen, "registerAp");
            type(screen, "ssid", "HomeNetwork");
            type(screen, "password", "wifi-pass");
            click(screen, "rightButton");
            // After the SSID and password are entered, the next page shows the access-point QR
            // code as a bitmap.
            assertTrue(hasPicture(screen, "apQrCode3"));
            // Three next clicks in a row, each on the screen the previous click left on top, end
            // on StartingActivity.
            Activity starting = click(click(click(screen, "rightButton"), "rightButton"), "rightButton");
            assertTrue(starting instanceof StartingActivity);
            // connected when the camera holds the session and the starting screen opens the index
            idleUntil(() -> CameraStandIn.isSessionLive() && opens(starting, IndexActivity.class));
            // Disconnecting and waiting until the session ends leaves the camera idle before the
            // finally block stops it.
            CameraConnection.INSTANCE.disconnect();
            idleUntil(() -> !CameraStandIn.isSessionLive());
        } finally {
            // The proxy settings are JVM-wide, so they are cleared even on failure; otherwise
            // later tests' HTTP would go to the camera.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            CameraStandIn.stop();
        }
    }

    @Test
    public void outdoorSetUpKeepsItsStepWhenTheScreenIsMadeAgain() throws Exception {
        signUpOnTheWeb(EMAIL, "CAM00006", PASSWORD, true);
        Activity screen = click(top(), "Demo");
        type(screen, "mailAddress", EMAIL);
        type(screen, "password", PASSWORD);
        click(screen, "login");
        waitFor(() -> host.top() instanceof OutdoorLoginActivity);
        // the phone is turned on a later step: the screen is made again from its saved state
        screen = turn(click(host.top(), "rightButton"));
        // assertStep checks the restored state, the title and the fragment in R.id.base together,
        // so a screen that restores one of them but not the others fails.
        assertStep(screen, OutdoorLoginActivity.STATE.SELECT_REGISTER_MODE, R.string.SS753, OutdoorConnectionRegisterCameraFragment.class);
        screen = turn(click(screen, "rightButton"));
        assertStep(screen, OutdoorLoginActivity.STATE.TO_CONNECT, R.string.SS754, OutdoorConnectionCompleteFragment.class);
        // Each left button steps back one page: from TO_CONNECT to the mode choice, then to the
        // DDNS QR page.
        assertStep(click(screen, "leftButton"), OutdoorLoginActivity.STATE.SELECT_REGISTER_MODE, R.string.SS753, OutdoorConnectionRegisterCameraFragment.class);
        assertStep(click(screen, "leftButton"), OutdoorLoginActivity.STATE.DDNS_QR_CODE, R.string.SS752, OutdoorConnectionQrFragment.class);
    }

    @Test
    public void ddnsLoginFromTheSettingsShowsTheAcquiredUrl() throws Exception {
        signUpOnTheWeb(EMAIL, "CAM00002", PASSWORD, true);
        Activity screen = click(top(), "Settings");
        screen = host.click("DDNS login");
        assertTrue(screen instanceof DdnsLoginSettingActivity);
        // Opened from the settings, the sign-in form has no registration button.
        assertNull(AppHost.find(screen.getWindow().getDecorView(), "registrationDdns"));
        type(screen, "mailAddress", EMAIL);
        type(screen, "password", PASSWORD);
        click(screen, "login");
        waitFor(() -> AppHost.find(host.top().getWindow().getDecorView(), "acquiredUrl") != null);
        // The screen shows the bare DDNS host, while the saved URL carries the http scheme.
        assertEquals(DdnsStandIn.ddnsHost(EMAIL), text(screen, "acquiredUrl"));
        assertEquals("http://" + DdnsStandIn.ddnsHost(EMAIL), pref(R.string.KEY_PREF_URL));
    }

    @Test
    public void signUpInputIsCheckedByTheAppThenByTheServer() throws Exception {
        // EMAIL is registered on the server first, unconfirmed, so the later sign-up meets a
        // duplicate-address error.
        signUpOnTheWeb(EMAIL, "CAM00003", PASSWORD, false);
        Activity screen = click(click(top(), "Demo"), "registrationDdns");
        click(screen, "registrationDdns");
        waitFor(() -> !text(host.top(), "agreement").isEmpty());
        click(click(screen, "accept"), "rightButton");

        // Submitting the empty form gives three messages from the app alone.
        click(screen, "rightButton");
        assertEquals(string(R.string.SS626), text(screen, "mailAddressError"));
        assertEquals(string(R.string.SS625), text(screen, "serialNumberError"));
        assertEquals(string(R.string.SS535), text(screen, "passwordError"));
        type(screen, "mailAddress", EMAIL);
        // These values pass the app's own checks except that the two passwords differ; the short
        // serial and the short password are left for the server to refuse.
        type(screen, "serialNumber", "cam");
        type(screen, "password", "short");
        type(screen, "passwordRetype", "shorter");
        click(screen, "rightButton");
        assertEquals(string(R.string.SS546), text(screen, "passwordError"));

        type(screen, "passwordRetype", "short");
        // Next, then the confirm page's next, sends the form. The server's three refusals are
        // shown together and the input form stays on screen.
        click(click(screen, "rightButton"), "rightButton");
        waitFor(() -> AppHost.find(host.top().getWindow().getDecorView(), "errorMessage") != null);
        String errors = text(screen, "errorMessage");
        assertTrue(errors, errors.contains("Email has already been taken"));
        assertTrue(errors, errors.contains("Serial number is invalid"));
        assertTrue(errors, errors.contains("Password is too short"));
        assertNotNull(AppHost.find(screen.getWindow().getDecorView(), "ddns_input_layout"));
        assertTrue(host.top() instanceof RegistrationDdnsActivity);
    }

    @Test
    public void signInShowsTheServersAlertForAWrongPasswordOrAnUnconfirmedAccount() throws Exception {
        signUpOnTheWeb(EMAIL, "CAM00004", PASSWORD, true);
        signUpOnTheWeb("new@mail.example", "CAM00005", PASSWORD, false);
        Activity screen = click(top(), "Demo");
        // signIn returns the server's alert text exactly as shown.
        assertEquals("Invalid Email or password.", signIn(screen, EMAIL, "wrong-pass"));
        assertEquals("You have to confirm your email address before continuing.", signIn(screen, "new@mail.example", PASSWORD));
        assertTrue(host.top() instanceof OutdoorConnectionActivity);
        // Failed sign-ins save no DDNS user name; pref gives an empty string for a missing key.
        assertEquals("", pref(R.string.KEY_PREF_DDNS_USER_NAME));
    }

    @Test
    public void signInReportsAServerErrorAndAnUnreachableServer() throws Exception {
        Activity screen = click(top(), "Demo");
        // In maintenance mode the very first request fails and SS538 is shown.
        DdnsStandIn.setMaintenance(true);
        assertEquals(string(R.string.SS538), signIn(screen, EMAIL, PASSWORD));
        // the site goes down once the sign-in form is served: the sign-in itself gets the maintenance page
        DdnsStandIn.setMaintenance(false);
        PrintStream out = System.out;
        // The wrapped System.out turns maintenance on when the line logging the sign-in form's GET
        // is printed, so that request is served and the next one fails. This relies on each
        // request being logged there as a line.
        System.setOut(new PrintStream(out, true) {
            @Override
            public void println(String line) {
                super.println(line);
                if (line.contains("GET /users/sign_in ")) DdnsStandIn.setMaintenance(true);
            }
        });
        try {
            assertEquals(string(R.string.SS538), signIn(screen, EMAIL, PASSWORD));
        } finally {
            // System.out is restored even when the assertion fails, so later tests print normally.
            System.setOut(out);
        }
        // With the server stopped nothing answers, which the app reports as SS537 rather than
        // SS538.
        DdnsStandIn.stop();
        assertEquals(string(R.string.SS537), signIn(screen, EMAIL, PASSWORD));
    }

    /** The screen is made again, as when the phone is turned; returns the new one. */
    private Activity turn(Activity screen) throws Exception {
        // recreate replaces the activity with a new instance; settle returns that new one, and the
        // old reference is not used afterwards.
        screen.recreate();
        return host.settle(0);
    }

    private static void assertStep(Activity screen, OutdoorLoginActivity.STATE step, int title, Class<?> page) {
        assertEquals(step, ((OutdoorLoginActivity) screen).getStatus());
        assertEquals(string(title), text(screen, "titleBar"));
        assertEquals(page, screen.getFragmentManager().findFragmentById(R.id.base).getClass());
    }

    /** Signs in on the outdoor connection screen and returns the message shown when the login button is back. */
    private String signIn(Activity screen, String email, String password) throws Exception {
        type(screen, "mailAddress", email);
        type(screen, "password", password);
        // The login view is taken before the click. It comes back enabled once the request has
        // ended, and at that point resultMessage holds the outcome.
        View login = AppHost.find(screen.getWindow().getDecorView(), "login");
        click(screen, "login");
        waitFor(login::isEnabled);
        return text(screen, "resultMessage");
    }

    /** The top screen, reached as a user does: the launcher, then OK on the licence terms the first time. */
    private Activity top() throws Exception {
        Activity screen = host.launch(SplashActivity.class);
        if (screen instanceof EulaActivity) screen = click(screen, "OK");
        assertTrue(screen instanceof TopScreenActivity);
        return screen;
    }

    private Activity click(Activity screen, String name) throws Exception {
        View view = AppHost.find(screen.getWindow().getDecorView(), name);
        // Both checks fail with the name given, so a missing or disabled control in a long flow is
        // easy to find.
        assertNotNull("nothing named " + name + " on " + screen, view);
        assertTrue(name + " is disabled", view.isEnabled());
        view.performClick();
        // The returned screen is whatever is on top after the click settles, which may be a new
        // activity.
        return host.settle(0);
    }

    private static void type(Activity screen, String id, String text) {
        ((TextView) AppHost.find(screen.getWindow().getDecorView(), id)).setText(text);
    }

    private static String text(Activity screen, String id) {
        View view = AppHost.find(screen.getWindow().getDecorView(), id);
        // An absent view reads as empty, so waitFor conditions can poll before the view exists.
        return view == null ? "" : ((TextView) view).getText().toString();
    }

    private static boolean hasPicture(Activity screen, String id) {
        ImageView image = (ImageView) AppHost.find(screen.getWindow().getDecorView(), id);
        // Counts only a BitmapDrawable that actually holds a bitmap; any other drawable gives
        // false.
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap() != null;
    }

    private static boolean opens(Activity screen, Class<? extends Activity> next) {
        Intent intent = shadowOf(screen).peekNextStartedActivity();
        // peekNextStartedActivity looks without taking the intent off the queue, so idleUntil can
        // call this on every round.
        return intent != null && intent.getComponent().getClassName().equals(next.getName());
    }

    private static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // find is given a message text here rather than an id, so a dialog counts only if one of
        // its views shows that text.
        return dialog != null && dialog.isShowing() && AppHost.find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static String pref(int key) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Unset keys read as an empty string.
        return pref.getString(string(key), "");
    }

    /** Runs the app until the condition holds (the answers of the servers come on other threads), at most 20 s. */
    private void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of settle(100) make up the 20 s. The check after the loop decides, so a
        // condition met on the final round still passes.
        for (int i = 0; i < 200 && !condition.call(); i++) host.settle(100);
        assertTrue("condition not reached on " + host.top(), condition.call());
    }

    /** Runs the main looper without following the screens started until the condition holds, at most 20 s. */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            // settle is not used here, so the intent for IndexActivity stays pending for opens()
            // to find.
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(condition.call());
    }

    /** Signs up on the site as a user does from a PC's browser, and follows the link of the mail if asked to. */
    private static void signUpOnTheWeb(String email, String serial, String password, boolean confirm) throws Exception {
        HttpURLConnection form = (HttpURLConnection) new URL(DdnsStandIn.baseUrl() + "/users/sign_up").openConnection();
        // The part of the session cookie before the first ';' goes back with the post, so the
        // form's token matches the session.
        String cookie = form.getHeaderField("Set-Cookie").split(";")[0];
        // The sign-up page carries an authenticity token that the post body must include.
        Matcher token = Pattern.compile("name=\"authenticity_token\" value=\"([^\"]+)\"").matcher(get(form));
        assertTrue(token.find());
        HttpURLConnection post = (HttpURLConnection) new URL(DdnsStandIn.baseUrl() + "/users").openConnection();
        post.setRequestProperty("Cookie", cookie);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            // Field names follow the site's user form; their brackets are percent-encoded, and
            // each value goes through enc.
            out.write(("utf8=%E2%9C%93&authenticity_token=" + enc(token.group(1)) + "&user%5Bemail%5D=" + enc(email)
                    + "&user%5Bserial_no%5D=" + enc(serial) + "&user%5Bpassword%5D=" + enc(password)
                    + "&user%5Bpassword_confirmation%5D=" + enc(password)).getBytes(StandardCharsets.UTF_8));
        }
        get(post);
        // Reading the reply is what sends the post; the account must exist afterwards, confirmed
        // or not.
        assertTrue(DdnsStandIn.hasAccount(email));
        // Following the confirm link is what lets the account sign in.
        if (confirm) get(DdnsStandIn.confirmLink(email));
    }

    private static String get(String url) throws Exception {
        return get((HttpURLConnection) new URL(url).openConnection());
    }

    private static String get(HttpURLConnection connection) throws Exception {
        try (InputStream in = connection.getInputStream()) {
            // The whole body is read as UTF-8, and the stream is closed by try-with-resources.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String enc(String text) {
        // Form encoding, so a space becomes '+' and '@' becomes %40.
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
