package com.renvetro.everio_sync_v4;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.platform.widget.MediaIndexAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import camera.CameraStandIn;

import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The camera's recordings, from the top screen against the camera stand-in: browsing the index on its three tabs,
 * downloading recordings to the phone (DownloadService, run as the system would run it) and previewing them, and the
 * error paths of both (a thumbnail the camera cannot make, a recording too big for the phone, cancel, the camera gone).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RecordingsTest {
    /**
     * Base modification time in epoch milliseconds. The files are spaced a minute apart from it,
     * so their dates and order are fixed.
     */
    private static final long T0 = 1_700_000_000_000L;

    /**
     * TemporaryFolder creates fresh folders for each test and deletes them afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private File media;
    /**
     * Tests read its rows by id, 1 for the first saved file and 2 for the second.
     */
    private AppHost.PhoneMediaStore store;

    @Before
    public void setUp() throws Exception {
        media = tmp.newFolder("camera");
        video("00000.MTS", 300_000, T0);
        video("00001.MTS", 200_000, T0 + 60_000);
        video("MOV0001.mp4", 150_000, T0 + 120_000);
        still("IMG0001.jpg", Color.RED, T0 + 180_000);
        still("IMG0002.jpg", Color.BLUE, T0 + 240_000);
        // The port in use is read back from CameraStandIn.getPort() when the preferences are
        // written below.
        CameraStandIn.start(0, "everio", "0000", media, null, 130);
        // No Wi-Fi address: the search gives up at once and the app connects to the camera address the user set.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.KEY_PREF_EULA), true)
                .putString(app.getString(R.string.KEY_PREF_URL), "127.0.0.1")
                .putString(app.getString(R.string.KEY_PREF_PORT), String.valueOf(CameraStandIn.getPort()))
                .putString(app.getString(R.string.KEY_PREF_HTTP_AUTH), "everio:0000")
                .commit();
        store = AppHost.mediaStore(tmp.newFolder("phone"));
    }

    @After
    public void tearDown() {
        // CameraConnection.INSTANCE outlives the test instance, so its connection is dropped
        // before the next test starts.
        CameraConnection.INSTANCE.disconnect();
        CameraStandIn.stop();
        // RxJavaPlugins is static, so the schedule handler installed by the download test would
        // otherwise leak into later tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void browsesTheRecordingsOnEachTabAndGoesBackToTheMonitor() throws Exception {
        openIndex();
        // The AVCHD index puts CameraStandIn in VideoIndex mode. Its two .MTS files give two
        // thumbnails.
        assertEquals("VideoIndex", CameraStandIn.getMode());
        assertThumbnails(2);

        openTab("media_index_mp4_btn", "VideoIndexMP4");
        assertThumbnails(1);

        openTab("media_index_still_btn", "StillImageIndex");
        assertThumbnails(2);

        Activity index = host.top();
        assertTrue(view("header_index_ibtn_monitor").performClick());   // the monitor screen is the connect job's
        // started() runs the looper until the index asks for another activity without launching
        // it, so the intent itself can be checked.
        Intent next = started(index);
        assertEquals(MonitorActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Monitor", CameraStandIn.getMode());
        assertTrue(index.isFinishing());
    }

    @Test
    public void aThumbnailTheCameraCannotMakeIsSkippedAndTheIndexGoesOn() throws Exception {
        // A .jpg name holding non-image bytes makes the camera's thumbnail fail for that file.
        File broken = new File(media, "IMG0000.jpg");
        Files.write(broken.toPath(), "not a picture".getBytes());
        // Newest first, the stills list as IMG0002 at row 0, IMG0000 at row 1 and IMG0001 at row
        // 2.
        assertTrue(broken.setLastModified(T0 + 210_000));   // between IMG0001 and IMG0002
        openIndex();
        openTab("media_index_still_btn", "StillImageIndex");
        MediaIndexAdapter adapter = (MediaIndexAdapter) list().getAdapter();
        assertEquals(3, adapter.getCount());
        assertEquals(160, adapter.getItem(0).getImageBitmap().getWidth());
        // The broken file still lists with its own date, formatted in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(T0 + 210_000)), adapter.getItem(1).getDateTime());
        assertEquals(1, adapter.getItem(1).getImageBitmap().getWidth());   // no thumbnail: a blank one
        assertEquals(160, adapter.getItem(2).getImageBitmap().getWidth());
        assertTrue(host.top() instanceof IndexActivity);
    }

    @Test
    public void downloadsOneVideoToMoviesAndPreviewsIt() throws Exception {
        AtomicInteger runs = new AtomicInteger();   // each run of the app's background work
        // Every task scheduled through RxJava is wrapped so that each run is counted, and the
        // wrapper still runs the task.
        RxJavaPlugins.setScheduleHandler(run -> () -> {
            runs.incrementAndGet();
            run.run();
        });
        openIndex();
        select(1);   // newest first: row 1 is 00000.MTS
        transfer();
        // 1/1 means one file out of one is being transferred.
        until("the progress", () -> host.top() instanceof DownloadActivity && AppHost.texts(host.top()).contains("1/1"));
        until("the preview", () -> host.top() instanceof PreviewActivity);

        assertEquals(1, store.rows.size());
        ContentValues row = store.rows.get(1L);
        assertEquals("Movies/JVC_VID", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        // IS_PENDING 0 means the row was published after its bytes were written.
        assertEquals(0, (int) row.getAsInteger(MediaStore.MediaColumns.IS_PENDING));
        Uri uri = Uri.parse(host.top().getIntent().getStringExtra(PreviewActivity.KEY_URI));
        // The saved file must match the camera's file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File(media, "00000.MTS").toPath()), Files.readAllBytes(store.file(uri).toPath()));
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel("DownloadChannel"));

        // No frame of this video can be decoded: the preview shows no picture, but view and share work.
        assertNull(previewBitmap());
        Activity preview = host.top();
        AppHost.find(preview.getWindow().getDecorView(), "preview_btn_view").performClick();
        Intent view = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        AppHost.find(preview.getWindow().getDecorView(), "preview_btn_share").performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals("video/mp4", share.getType());
        assertEquals(uri, share.getParcelableExtra(Intent.EXTRA_STREAM));

        // The service is gone, and its work with it.
        assertNotNull(shadowOf(app).getNextStoppedService());
        // The counter is reset so that runs from the download itself do not count. Fewer than 50
        // runs in 0.5 s shows that no background work kept polling after the service stopped.
        runs.set(0);
        host.settle(500);
        assertTrue(runs.get() + " runs in 0.5 s", runs.get() < 50);
    }

    @Test
    public void downloadsAllStillsToPicturesAndPreviewsTheFirst() throws Exception {
        openIndex();
        openTab("media_index_still_btn", "StillImageIndex");
        // All selects both listed stills.
        click("All");
        transfer();
        until("the preview", () -> host.top() instanceof PreviewActivity);

        assertEquals(2, store.rows.size());
        for (long id = 1; id <= 2; id++) {
            ContentValues row = store.rows.get(id);
            assertEquals("Pictures/JVC_IMG", row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
            String camera = id == 1 ? "IMG0002.jpg" : "IMG0001.jpg";   // newest first
            assertArrayEquals(Files.readAllBytes(new File(media, camera).toPath()),
                    Files.readAllBytes(store.file(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id)).toPath()));
        }
        // A width above 1 tells a decoded image apart from the 1x1 blank bitmap.
        assertTrue(previewBitmap().getWidth() > 1);
        assertNull(view("preview_btn_view"));   // several files: no view/share
    }

    @Test
    public void aRecordingTooBigForThePhoneShowsTheSizeErrorAndReleasesTheService() throws Exception {
        File big = new File(media, "MOV0002.mp4");
        try (RandomAccessFile f = new RandomAccessFile(big, "rw")) {   // 3 GB of 1 s, sparse: more than the 2 GB the app offers
            // A 36-byte moov box holds a 28-byte mvhd box. 8 + 28 = 36.
            f.writeInt(36);
            f.writeBytes("moov");
            f.writeInt(28);
            f.writeBytes("mvhd");
            // The 12 zero bytes are version and flags, creation time and modification time. Time
            // scale 1000 and duration 1000 then give 1 s.
            f.write(new byte[12]);
            f.writeInt(1000);   // time scale
            f.writeInt(1000);   // duration
            // 3L << 30 is 3,221,225,472 bytes. setLength extends the file without writing those
            // bytes.
            f.setLength(3L << 30);
        }
        // Dated after every other file, so it is row 0 on the MP4 tab.
        assertTrue(big.setLastModified(T0 + 300_000));
        openIndex();
        openTab("media_index_mp4_btn", "VideoIndexMP4");
        select(0);
        transfer();
        until("the size error", () -> dialogShowing(app.getString(R.string.SS159)));
        clickInDialog("OK");
        until("the index", () -> host.top() instanceof IndexActivity);
        assertNotNull(shadowOf(app).getNextStoppedService());
        // The failed size check must leave no row in the phone's media store.
        assertTrue(store.rows.isEmpty());
    }

    @Test
    public void cancelStopsTheTransferOnTheCamera() throws Exception {
        transferringTheFirstRow();
        // Cancel on the progress screen asks for confirmation, and OK stops the transfer.
        click("Cancel");
        clickInDialog("OK");
        until("the index", () -> host.top() instanceof IndexActivity);
        assertFalse(CameraStandIn.isTransferring());
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertTrue(store.rows.isEmpty());
    }

    @Test
    public void theCameraGoingAwayDuringATransferShowsTheTransferFailed() throws Exception {
        transferringTheFirstRow();
        // Stopping CameraStandIn during the transfer cuts the app off mid-file. The app shows
        // SS45, stops the service and saves no row.
        CameraStandIn.stop();
        until("the failure", () -> dialogShowing(app.getString(R.string.SS45)));
        assertNotNull(shadowOf(app).getNextStoppedService());
        assertTrue(store.rows.isEmpty());
    }

    @Test
    public void comingBackAfterTheDownloadEndedAwayGoesToTheTopScreenWithoutDownloadingAgain() throws Exception {
        transferringTheFirstRow();
        // The number of started services so far, compared at the end to prove that no new download
        // was started.
        int started = shadowOf(app).getAllStartedServices().size();
        // The app goes to the background while the transfer runs, and the download finishes
        // unseen.
        host.home();
        until("the download", () -> CameraConnection.INSTANCE.getDownloadStatus() == DOWNLOAD_STATUS.DOWNLOADED);
        host.reopen();
        until("the top screen", () -> host.top() instanceof TopScreenActivity);
        assertEquals(started, shadowOf(app).getAllStartedServices().size());   // no download again
        assertEquals(1, store.rows.size());
    }

    @Test
    public void comingBackAfterTheTransferFailedAwayShowsTheFailureWithoutDownloadingAgain() throws Exception {
        transferringTheFirstRow();
        int started = shadowOf(app).getAllStartedServices().size();
        host.home();
        CameraStandIn.stop();
        // The transfer fails while the app is away, so the error status must be kept until the app
        // is reopened.
        until("the failure", () -> CameraConnection.INSTANCE.getDownloadStatus() == DOWNLOAD_STATUS.ERROR);
        host.reopen();
        until("the failure", () -> dialogShowing(app.getString(R.string.SS45)));
        assertEquals(started, shadowOf(app).getAllStartedServices().size());   // no download again
        clickInDialog("OK");
        until("the top screen", () -> host.top() instanceof TopScreenActivity);
    }

    // ---------------------------------------------------------------- helpers

    private void video(String name, int size, long date) throws IOException {
        // The size also seeds Random, so each video's bytes are the same from run to run.
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        File f = new File(media, name);
        Files.write(f.toPath(), bytes);
        // setLastModified returns false on failure, and a wrong date would change the listing
        // order.
        assertTrue(f.setLastModified(date));
    }

    private void still(String name, Color color, long date) throws IOException {
        // A 320x240 picture filled with one colour. Its thumbnails are checked as 160 wide.
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(color);
        g.fillRect(0, 0, 320, 240);
        File f = new File(media, name);
        ImageIO.write(img, "jpg", f);
        assertTrue(f.setLastModified(date));
    }

    /** Top screen -> Index -> the camera's AVCHD recordings, all listed. */
    private void openIndex() throws Exception {
        host.launch(TopScreenActivity.class);
        click("Index");
        // listed() gives -1 on other screens, and indexing() stays true while the progress view
        // exists, so the wait ends only once the index is done and shows two rows.
        until("the AVCHD index", () -> host.top() instanceof IndexActivity && listed() == 2 && !indexing());
    }

    /** Taps a tab; the camera switches to its index mode, and the app takes the mode and lists the recordings. */
    private void openTab(String button, String mode) throws Exception {
        click(button);
        // Waits for all three: the camera's mode, the tab button drawn as selected, and indexing
        // finished.
        until(mode, () -> mode.equals(CameraStandIn.getMode()) && view(button).isSelected() && !indexing());
    }

    private View view(String name) {
        return AppHost.find(host.top().getWindow().getDecorView(), name);
    }

    /** Checks one row of the list, as a tap on it does. */
    private void select(int row) throws Exception {
        ListView list = list();
        // getChildAt takes an index among the shown children, so the first visible position is
        // subtracted from the row.
        View view = list.getChildAt(row - list.getFirstVisiblePosition());
        assertNotNull("row " + row + " not shown", view);
        // The row number is passed as both position and id.
        list.performItemClick(view, row, row);
        host.settle(0);
    }

    /** Transfer -> confirm; the host runs DownloadService as the system does. */
    /** The index, its first row selected and sent to the phone; returns once the camera is sending it. */
    private void transferringTheFirstRow() throws Exception {
        openIndex();
        select(0);
        transfer();
        // Returns as soon as CameraStandIn reports a transfer in progress, while the download is
        // still running.
        until("the transfer", CameraStandIn::isTransferring);
    }

    private void transfer() throws Exception {
        click("index_trans_footer_ibtn_trans");
        // SS614 is the confirm button's text in the transfer dialog.
        clickInDialog(app.getString(R.string.SS614));
        // peekNextStartedService leaves the start request queued, so later tests can still read
        // started services.
        until("the download service", () -> host.top() instanceof DownloadActivity && shadowOf(app).peekNextStartedService() != null);
    }

    private Bitmap previewBitmap() {
        ImageView image = (ImageView) AppHost.find(host.top().getWindow().getDecorView(), "preview_image");
        // Gives null when the image view has no drawable, as for a video with no decodable frame.
        return image.getDrawable() == null ? null : ((BitmapDrawable) image.getDrawable()).getBitmap();
    }

    /** Runs the main looper until the activity starts another one (without starting it). */
    private Intent started(Activity from) throws Exception {
        // Waits at most 30 s. Each pass idles the main looper, then sleeps 50 ms so that work on
        // other threads can progress.
        long end = System.currentTimeMillis() + 30_000;
        while (shadowOf(from).peekNextStartedActivity() == null) {
            if (System.currentTimeMillis() > end) throw new AssertionError(from + " started nothing");
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // getNextStartedActivity takes the intent out of the queue, unlike the peek in the loop.
        return shadowOf(from).getNextStartedActivity();
    }

    private static boolean dialogShowing(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing count, because ShadowDialog also keeps dialogs that were
            // dismissed.
            if (dialog.isShowing() && AppHost.find(dialog.getWindow().getDecorView(), text) != null) return true;
        }
        return false;
    }

    private ListView list() {
        return (ListView) AppHost.find(host.top().getWindow().getDecorView(), "list_view");
    }

    private int listed() {
        // -1 marks a screen other than the index, so the count cannot match by chance during a
        // screen change.
        return host.top() instanceof IndexActivity ? list().getAdapter().getCount() : -1;
    }

    private boolean indexing() {
        // The empty-progress view is present only while the index is loading.
        return AppHost.find(host.top().getWindow().getDecorView(), "media_index_empty_progress") != null;
    }

    /** Each listed recording shows the camera's thumbnail (a failed one would be a 1x1 black bitmap). */
    private void assertThumbnails(int count) {
        MediaIndexAdapter adapter = (MediaIndexAdapter) list().getAdapter();
        assertEquals(count, adapter.getCount());
        // Width 160 is the camera's thumbnail. A failed one would be 1 wide.
        for (int i = 0; i < count; i++) assertEquals(160, adapter.getItem(i).getImageBitmap().getWidth());
    }

    private void click(String name) throws Exception {
        View view = AppHost.find(host.top().getWindow().getDecorView(), name);
        // On failure, the message lists the screen's texts to show what was there instead.
        assertNotNull("nothing named " + name + " on " + host.top() + ": " + AppHost.texts(host.top()), view);
        // performClick returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        host.settle(0);
    }

    private void clickInDialog(String text) throws Exception {
        // Only the latest dialog is searched, so the button must be in the dialog shown last.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        View button = AppHost.find(dialog.getWindow().getDecorView(), text);
        assertNotNull("no " + text + " in the dialog", button);
        button.performClick();
        host.settle(0);
    }

    /** Lets the app run until the condition holds (at most 30 s). */
    private void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + 30_000;
        // Settling once first lets pending work run, so a condition that is already met passes
        // without a 100 ms wait.
        host.settle(0);
        while (!condition.getAsBoolean()) {
            // On timeout the message names the awaited step and the screen in front, with its
            // texts if there is one.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + what + "; screen " + host.top() + ": "
                        + (host.top() == null ? "" : AppHost.texts(host.top())));
            }
            host.settle(100);
        }
    }
}
