/*
 * Drives the app's connection guides and QR-code screens under Robolectric with native graphics,
 * clicking through each guide's pages and checking the activity and the fragment in the R.id.base
 * container after every step. Each test starts from a fresh launch through the shared AppHost. The
 * navigation helpers store the activity that the host returns in the screen field, so the
 * assertions look at the latest screen. QR tests read the rendered bitmap back with ZXing, check
 * and strip the fixed header, invert the payload bytes, and compare the newline-separated fields.
 * The input-error tests check which error lines become visible and which stay hidden after a
 * forward click.
 */
package com.renvetro.everio_sync_v4;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import com.renvetro.everio_sync_v4.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Connection guides, home access point registration and the QR codes the camera reads its settings from. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GuidesTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own host and no
     * navigation state carries over between tests.
     */
    private final AppHost host = new AppHost();
    /**
     * The activity in front. It is replaced after each click, because helpers such as type and
     * assertPage read views from it and would otherwise look at a screen that is gone.
     */
    private Activity screen;

    @Test
    public void directGuideStepsThroughItsPagesToStarting() throws Exception {
        guide("Direct");
        assertPage(ConnectGuideDirectActivity.class, DirectConnectionConfirmApFragment.class);
        // rightButton moves one page forward and leftButton one page back, so the back step must
        // land on the first page again.
        click("rightButton");
        assertPage(ConnectGuideDirectActivity.class, DirectConnectionWifiSettingFragment.class);
        click("leftButton");
        assertPage(ConnectGuideDirectActivity.class, DirectConnectionConfirmApFragment.class);
        // Two forward steps from the first page pass the Wi-Fi setting page and reach the Wi-Fi
        // confirmation page.
        click("rightButton");
        click("rightButton");
        assertPage(ConnectGuideDirectActivity.class, DirectConnectionConfirmWifiFragment.class);
        // The forward button on the last page leaves the guide and starts StartingActivity.
        click("rightButton");
        assertStartingFromGuide();
    }

    @Test
    public void indoorGuideStepsThroughItsPagesToStarting() throws Exception {
        guide("Indoor");
        assertPage(IndoorConnectionRegisterActivity.class, IndoorConnectionConfirmWifiFragment.class);
        click("rightButton");
        assertPage(IndoorConnectionRegisterActivity.class, IndoorConnectionRegisterApFragment.class);
        click("leftButton");
        assertPage(IndoorConnectionRegisterActivity.class, IndoorConnectionConfirmWifiFragment.class);
        // From the first page, two forward steps pass the register page and reach the access point
        // confirmation page.
        click("rightButton");
        click("rightButton");
        assertPage(IndoorConnectionRegisterActivity.class, IndoorConnectionConfirmApFragment.class);
        click("rightButton");
        assertPage(IndoorConnectionRegisterActivity.class, IndoorConnectionWifiOkFragment.class);
        click("rightButton");
        assertStartingFromGuide();
    }

    @Test
    public void outdoorGuideOpensOutdoorConnectionAndFooterBackLeavesTheGuide() throws Exception {
        guide("Outdoor");
        assertTrue(screen.toString(), screen instanceof OutdoorConnectionActivity);
        // Finishing the outdoor screen and settling brings the guide activity back to the front,
        // which is then kept as the screen.
        screen.finish();
        screen = host.settle(0);
        assertTrue(screen.toString(), screen instanceof ConnectGuideActivity);
        // On the guide's top page the footer's left button goes back to the top screen, not to an
        // earlier guide page.
        click("leftButton");
        assertTrue(screen.toString(), screen instanceof TopScreenActivity);
    }

    @Test
    public void wpsRegistrationStepsThroughItsPagesToStarting() throws Exception {
        guide("Indoor");
        click("rightButton");
        // From the indoor register page a separate button opens the WPS activity, which has its
        // own sequence of pages.
        click("registerWps");
        assertPage(IndoorWpsRegistrationApActivity.class, IndoorConnectionRegisterWpsFragment.class);
        click("rightButton");
        assertPage(IndoorWpsRegistrationApActivity.class, IndoorConnectionRegisterWps2Fragment.class);
        click("leftButton");
        assertPage(IndoorWpsRegistrationApActivity.class, IndoorConnectionRegisterWpsFragment.class);
        click("rightButton");
        click("rightButton");
        assertPage(IndoorWpsRegistrationApActivity.class, IndoorConnectionConfirmApFragment.class);
        click("rightButton");
        assertPage(IndoorWpsRegistrationApActivity.class, IndoorConnectionWifiOkFragment.class);
        click("rightButton");
        assertStartingFromGuide();
    }

    @Test
    public void manualRegistrationShowsTheAccessPointQrThenLeadsToStarting() throws Exception {
        guide("Indoor");
        click("rightButton");
        // The registerAp button opens the manual registration activity on the input form, with
        // WPA2 and DHCP preset.
        click("registerAp");
        assertPage(IndoorManualRegistrationApActivity.class, AccessPointRegisterInputFragment.class);
        type(R.id.ssid, "HomeNet");
        type(R.id.password, "secret123");
        click("rightButton");
        assertPage(IndoorManualRegistrationApActivity.class, AccessPointRegisterQrFragment.class);
        // WPA2 (the preset encryption) is sent as 3, DHCP as 1; C8B, C6B and C3Z read their own model number
        String fields = "0003\nHomeNet\n3\nsecret123\n1\n\n\n\n\n\n";
        // The three codes hold the same fields and differ only in the leading model line. After
        // the fixed 0003 line the fields are SSID, encryption 3, password, DHCP 1, and then five
        // empty address fields.
        assertEquals("0003\n" + fields, qr(R.id.apQrCode));
        assertEquals("0002\n" + fields, qr(R.id.apQrCode2));
        assertEquals("0001\n" + fields, qr(R.id.apQrCode3));
        // The typed password must appear in the QR payload but nowhere in the log that ShadowLog
        // captured.
        assertNotLogged("secret123");
        click("rightButton");
        assertPage(IndoorManualRegistrationApActivity.class, IndoorConnectionConfirmApFragment.class);
        click("rightButton");
        assertPage(IndoorManualRegistrationApActivity.class, IndoorConnectionWifiOkFragment.class);
        click("rightButton");
        assertStartingFromGuide();
    }

    @Test
    public void accessPointQrFromSettingsCarriesTheStaticAddresses() throws Exception {
        qrcodeTopFromSettings();
        click("registrationAP");
        assertPage(QrcodeTopActivity.class, AccessPointRegisterInputFragment.class);
        type(R.id.ssid, "Cafe");
        // Spinner position 2 gives the encryption sent as 0 and DHCP position 1 gives a static
        // address. In the expected string, the empty line after 0 is the password and the 0 after
        // it is the DHCP field.
        select(R.id.encryption, 2);
        select(R.id.dhcp, 1);
        type(R.id.ipaddress, "192.168.1.20");
        type(R.id.subnetmask, "255.255.255.0");
        type(R.id.gateway, "192.168.1.1");
        type(R.id.primaryDns, "192.168.1.1");
        click("rightButton");
        assertPage(QrcodeTopActivity.class, AccessPointRegisterQrFragment.class);
        // NONE is sent as 0 with no password, a static address as dhcp 0
        assertEquals("0001\n0003\nCafe\n0\n\n0\n192.168.1.20\n255.255.255.0\n192.168.1.1\n192.168.1.1\n\n", qr(R.id.apQrCode3));
        // Kept because click replaces screen. The forward button on the QR page must finish the QR
        // activity itself.
        Activity qrTop = screen;
        click("rightButton");
        assertTrue(qrTop.isFinishing());
    }

    @Test
    public void ddnsQrFromSettingsShowsTheThreeModelCodes() throws Exception {
        qrcodeTopFromSettings();
        click("ddnsQrcode");
        assertPage(QrcodeTopActivity.class, DdnsInfoInputFragment.class);
        type(R.id.ddnsUserName, "cam@example.com");
        type(R.id.ddnsPassword, "pass123");
        type(R.id.httpPort, "8080");
        click("rightButton");
        assertPage(QrcodeTopActivity.class, QrcodeAccessPointFragment.class);
        // DDNS and UPnP on are sent as 1; the camera's own password stays empty
        assertEquals("0003\n0002\n\n8080\n1\ncam@example.com\npass123\n1\n", qr(R.id.accessPointQr));
        assertEquals("0002\n0002\n\n8080\n1\ncam@example.com\npass123\n1\n", qr(R.id.accessPointQr2));
        assertEquals("0001\n0003\n\n8080\ncam@example.com\npass123\n1\n", qr(R.id.accessPointQr3));
        // The DDNS password must appear only in the QR payload and never in the log.
        assertNotLogged("pass123");
        Activity qrTop = screen;
        click("rightButton");
        assertTrue(qrTop.isFinishing());
    }

    @Test
    public void accessPointInputShowsEachErrorAndStays() throws Exception {
        // Launching QrcodeTopActivity directly reaches the same input form without going through
        // the settings screens.
        screen = host.launch(QrcodeTopActivity.class);
        click("registrationAP");
        // empty SSID; WPA2 (preset) needs a password of 8 to 63 characters
        click("rightButton");
        assertError(R.id.ssidError, R.string.SS769);
        assertError(R.id.passwordError, R.string.SS769);
        type(R.id.ssid, "Home Net");
        type(R.id.password, "short");
        click("rightButton");
        // With the SSID filled, even with a space in it, its error line hides. A password of
        // "short" is 5 characters, below the 8-character minimum, so it gets SS624.
        assertError(R.id.ssidError, 0);
        assertError(R.id.passwordError, R.string.SS624);
        // NONE needs no password; a static address needs IP, mask, gateway and primary DNS, all well formed
        select(R.id.encryption, 2);
        select(R.id.dhcp, 1);
        type(R.id.ipaddress, "192.168.1.300");
        type(R.id.gateway, "192.168.1.1");
        type(R.id.primaryDns, "8.8.8.8");
        type(R.id.secondaryDns, "8.8.4");
        click("rightButton");
        assertError(R.id.ipaddressError, R.string.SS770);
        assertError(R.id.subnetmaskError, R.string.SS769);
        assertError(R.id.gatewayError, 0);
        assertError(R.id.primaryDnsError, 0);
        assertError(R.id.secondaryDnsError, R.string.SS770);
        // While any error shows, the forward button keeps the input page in place.
        assertPage(QrcodeTopActivity.class, AccessPointRegisterInputFragment.class);
    }

    @Test
    public void ddnsInputShowsEachErrorAndStays() throws Exception {
        screen = host.launch(QrcodeTopActivity.class);
        click("ddnsQrcode");
        // Here an empty user name gives SS769 and the password "pass-123" gives SS771. Then
        // "not-a-mail" gives SS770.
        type(R.id.ddnsUserName, "");
        type(R.id.ddnsPassword, "pass-123");
        click("rightButton");
        assertError(R.id.usernameError, R.string.SS769);
        assertError(R.id.passwordError, R.string.SS771);
        type(R.id.ddnsUserName, "not-a-mail");
        click("rightButton");
        assertError(R.id.usernameError, R.string.SS770);
        // port range 0..65535
        type(R.id.ddnsUserName, "cam@example.com");
        type(R.id.ddnsPassword, "pass123");
        // 65536 is one past the top of the port range, so only the port error shows, while the
        // now-valid name and password hide theirs.
        type(R.id.httpPort, "65536");
        click("rightButton");
        assertError(R.id.usernameError, 0);
        assertError(R.id.passwordError, 0);
        assertError(R.id.httpPortError, R.string.SS620);
        assertPage(QrcodeTopActivity.class, DdnsInfoInputFragment.class);
    }

    /** Top screen -> Connection guide -> the guide button with this id. */
    private void guide(String button) throws Exception {
        screen = host.launch(TopScreenActivity.class);
        click("Connection guide");
        // The guide's top page is checked before the guide button is clicked, so a failure here
        // points at the path into the guide.
        assertPage(ConnectGuideActivity.class, ConnectGuideTopFragment.class);
        click(button);
    }

    /** Top screen -> Settings -> the QR code preference. */
    private void qrcodeTopFromSettings() throws Exception {
        screen = host.launch(TopScreenActivity.class);
        click("Settings");
        click(screen.getString(R.string.settings_title_qr));   // the list scrolls down to it
        assertPage(QrcodeTopActivity.class, QrCodeCreateTopFragment.class);
    }

    /** Clicks the view with this text or id name (a text's clickable row for preferences). */
    private void click(String name) throws Exception {
        // The host looks up the view by text or id name, clicks it, and returns the activity in
        // front afterwards, which may be a new one.
        screen = host.click(name);
    }

    /**
     * The text is set straight into the field. It is read only when the forward button is clicked.
     */
    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private void select(int id, int position) throws Exception {
        ((Spinner) screen.findViewById(id)).setSelection(position);
        // Settling lets posted work from the selection run before the next step. The returned
        // activity is not kept, since choosing an item leaves the same screen in front.
        host.settle(0);
    }

    private void assertPage(Class<? extends Activity> activity, Class<? extends Fragment> page) {
        // Exact class equality, so a subclass of the expected activity fails.
        assertEquals(activity, screen.getClass());
        Fragment current = screen.getFragmentManager().findFragmentById(R.id.base);
        // An empty R.id.base container compares as null, so the failure message names the missing
        // page instead of throwing.
        assertEquals(page, current == null ? null : current.getClass());
    }

    /** The error line shows this text, or is hidden when text is 0. */
    private void assertError(int id, int text) {
        TextView error = screen.findViewById(id);
        if (text == 0) {
            // A hidden error must be GONE. INVISIBLE would fail this check.
            assertEquals(View.GONE, error.getVisibility());
        } else {
            assertEquals(View.VISIBLE, error.getVisibility());
            assertEquals(screen.getString(text), error.getText().toString());
        }
    }

    /** No line of the phone's log holds this text (a password the user typed). */
    private static void assertNotLogged(String text) {
        // String.valueOf turns a null message into "null", so log items without a message do not
        // throw.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains(text));
    }

    /** StartingActivity is up, sent from a guide; the phone is on no Wi-Fi here (no camera search on the host's
     *  network, where other processes may answer), so it reports at once that no camera was reached. */
    private void assertStartingFromGuide() throws Exception {
        assertTrue(screen.toString(), screen instanceof StartingActivity);
        // The KEY_FROM extra must equal GUIDE, which shows that StartingActivity was started by a
        // guide.
        assertEquals(StartingActivity.getGUIDE(), screen.getIntent().getStringExtra(StartingActivity.getKEY_FROM()));
        // Polls at most 100 times with 100 ms settles, about 10 s, until a fragment tagged "TAG"
        // is attached. The assert after the loop reports a timeout.
        for (int i = 0; i < 100 && ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("TAG") == null; i++) {
            host.settle(100);
        }
        assertNotNull("no search result", ((AppCompatActivity) screen).getSupportFragmentManager().findFragmentByTag("TAG"));
    }

    /** Reads the QR code in this image view back: "JVCCAM01\n", then the payload with every byte inverted. */
    private String qr(int id) throws Exception {
        // The image view must hold a BitmapDrawable. getPixels fills the ARGB ints row by row,
        // with the stride equal to the width.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // HybridBinarizer turns luminance into black and white. decode throws if no QR code is
        // found, which fails the test.
        Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels))));
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        // The byte segments give the raw payload bytes, without the character-set guess that
        // result.getText() would apply.
        for (Object segment : (List<?>) result.getResultMetadata().get(ResultMetadataType.BYTE_SEGMENTS)) {
            raw.write((byte[]) segment);
        }
        byte[] bytes = raw.toByteArray();
        String head = "JVCCAM01\n";
        // The header is compared as ISO-8859-1 so that each byte maps to exactly one char.
        assertEquals(head, new String(bytes, 0, head.length(), StandardCharsets.ISO_8859_1));
        // ~ flips every bit of the payload bytes only. For example 0xCF becomes 0x30, the digit 0.
        for (int i = head.length(); i < bytes.length; i++) bytes[i] = (byte) ~bytes[i];
        return new String(bytes, head.length(), bytes.length - head.length(), StandardCharsets.UTF_8);
    }
}
