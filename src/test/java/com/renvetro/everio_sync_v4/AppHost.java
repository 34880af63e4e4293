package com.renvetro.everio_sync_v4;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here (Robolectric stands in for the phone): starts the launcher as the system would, follows the
 * activities it starts and finishes in the phone's order (the screen below a new one stops; a finished one hands its
 * result to the screen that started it, which comes back up, and is destroyed) and plays the phone's parts (Wi-Fi,
 * permission dialog, display surfaces, services, media store, GPS). The steps of -Dapp.clicks, comma separated, are the
 * user's: NAME clicks the view with this text, content description or id name (in a dialog that shows first; a list
 * scrolls to bring it into view), NAME=TEXT types the text into that field, NAME@MILLIS presses and holds it, @back
 * presses the Back key; what the main thread has queued runs before each step. Then it prints the texts of the screen
 * that is up, its dialogs and web pages, saves a PNG of it (-Dapp.png, default target/screen.png) and leaves the app as
 * a user does. Tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    /**
     * Every screen built, in start order. Finished and destroyed ones stay in the list, so lookups
     * scan from the end and skip them by state.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** Each screen the app started: the screen that started it and the request (its code is -1 for no result). */
    private final Map<Activity, Started> started = new HashMap<>();
    /** Whether the user taps Allow on the system's permission dialog; else the dialog is left to the caller. */
    public boolean userAllows = true;
    /**
     * Each network callback gets onAvailable only once, although the shadow keeps listing it on
     * every pass.
     */
    private final Set<ConnectivityManager.NetworkCallback> answered = new HashSet<>();
    /**
     * Set by position() and cleared once reported, so GPS delivers one fix.
     */
    private Location position;

    @Test
    public void start() throws Exception {
        wifiOnLoopback();
        mediaStore(new File(System.getProperty("app.media", "target/phone")));
        // -Dapp.location is "LAT,LNG". Any other shape, including none, leaves GPS silent.
        String[] at = System.getProperty("app.location", "").split(",");
        if (at.length == 2) position(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        Activity screen = launch(SplashActivity.class);
        AssertionError failed = null;
        for (String step : System.getProperty("app.clicks", "").split(",")) {
            // After the app closes or a step fails, the remaining steps are skipped, but the
            // report below still runs.
            if (screen == null || failed != null) break;
            if (step.trim().isEmpty()) continue;
            System.out.println("step: " + step);
            try {
                step(step.trim());
                screen = settle(Long.getLong("app.wait", 3000));
            } catch (AssertionError e) {
                System.out.println(e.getMessage());
                failed = e;
                // The report then shows whatever screen the failure left up.
                screen = top();
            }
        }
        if (screen == null) {
            System.out.println("the app has closed");
        } else {
            System.out.println("screen: " + screen.getClass().getSimpleName());
            for (String text : texts(screen)) System.out.println("  " + text);
            for (Dialog dialog : dialogs()) System.out.println("dialog: " + texts(dialog.getWindow().getDecorView()));
            for (View page : shown(screen.getWindow().getDecorView(), new ArrayList<>())) {
                if (page instanceof WebView) System.out.println("web page: " + shadowOf((WebView) page).getLastLoadedUrl());
            }
            File png = new File(System.getProperty("app.png", "target/screen.png"));
            screenshot(screen, png);
            System.out.println("saved " + png);
        }
        leave();
        // The failure is rethrown only after leave(), so the app is still shut down first.
        if (failed != null) throw failed;
    }

    /** One step of -Dapp.clicks, as the user does it. */
    private void step(String step) throws Exception {
        // "@back" is checked first, then "=" before "@". So "Title=a@b" types "a@b", and a name
        // beginning with "=" or "@" is clicked as it stands. "Start@1500" holds Start for 1500 ms.
        int typed = step.indexOf('='), held = step.lastIndexOf('@');
        if (step.equals("@back")) {
            back();
        } else if (typed > 0) {
            type(step.substring(0, typed), step.substring(typed + 1));
        } else if (held > 0) {
            hold(step.substring(0, held), Long.parseLong(step.substring(held + 1)));
        } else {
            click(step);
        }
    }

    /** The phone's Wi-Fi has 127.0.0.1, so the camera search stays on the loopback interface. */
    public static void wifiOnLoopback() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
    }

    /** Starts an activity as the launcher does and follows what it starts; returns the screen that is up. */
    public Activity launch(Class<? extends Activity> activity) throws Exception {
        // setup() brings the launcher screen to resumed before settle follows what it starts.
        screens.add(Robolectric.buildActivity(activity).setup());
        return settle(0);
    }

    /** Runs the main looper, following the activities started and finished, for the given time (the app's background
     *  work posts its results to it) and at least until no more activities start or finish; returns the screen that is up. */
    public Activity settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            // Queued main-thread work runs first in each pass, since that is what starts and
            // finishes screens and registers the listeners answered next.
            idleMainLooper();
            answerNetworkRequests();
            reportPosition();
            Activity top = top();
            if (top != null) showSurfaces(top);
            ShadowActivity.IntentForResult next = nextStarted();
            // Starts outside the app are consumed either way. Only the permission request is
            // answered, and only when userAllows is set.
            if (next != null && next.intent.getComponent() == null) {   // not one of the app's screens
                if (userAllows && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.intent.getAction())) allow(top, next.intent);
                continue;
            }
            if (next != null) {
                open(next);
                continue;
            }
            ActivityController<? extends Activity> finished = finished();
            if (finished != null) {
                close(finished);
                continue;
            }
            // Returns only after a pass with nothing to start or finish once the time is up, so
            // with 0 on the first quiet pass. A closed app returns null at once.
            if (top == null || System.currentTimeMillis() >= end) return top;
            // Real time passes, so the app's background threads can post to the main looper.
            Thread.sleep(50);
        }
    }

    /** The next activity the app started and its request, or null. */
    private ShadowActivity.IntentForResult nextStarted() {
        if (screens.isEmpty()) return null;
        ShadowActivity system = shadowOf(screens.get(0).get());   // any screen's shadow reads the phone's one record
        Intent next = system.getNextStartedActivity();
        if (next == null) return null;
        ShadowActivity.IntentForResult request;
        // The two records are consumed separately. Entries a test took from the first stay in the
        // second, so this drops them up to the same intent, compared by identity.
        do request = system.getNextStartedActivityForResult(); while (request.intent != next);   // passes over the starts a test took itself
        return request;
    }

    /** As the phone does: the screen on top pauses, the started one comes up over it, then the one below stops. */
    private void open(ShadowActivity.IntentForResult request) throws Exception {
        ActivityController<? extends Activity> below = null;
        // The last screen not destroyed may be one that is finishing.
        for (ActivityController<? extends Activity> screen : screens) if (!screen.get().isDestroyed()) below = screen;
        if (below != null && below.get().isResumed()) below.pause();
        Class<? extends Activity> cls = Class.forName(request.intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls, request.intent).setup();
        screens.add(screen);
        // Kept so close() can hand a result back to the starter. The starter is null when no
        // screen was open.
        started.put(screen.get(), new Started(below == null ? null : below.get(), request));
        // A finishing screen below is left to close(), which stops and destroys it.
        if (below != null && !below.get().isFinishing()) below.stop();
    }

    /** A screen that has finished and is not destroyed yet, the one on top first; null when there is none. */
    private ActivityController<? extends Activity> finished() {
        // Top first, so finished screens close from the top down.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isFinishing() && !screens.get(i).get().isDestroyed()) return screens.get(i);
        }
        return null;
    }

    /** As the phone does with a finished screen: it pauses, the screen below comes back up and the one that started it
     *  for a result gets its result (RESULT_CANCELED when it set none), then the finished screen is destroyed. */
    private void close(ActivityController<? extends Activity> closed) {
        Activity finished = closed.get();
        if (finished.isResumed()) closed.pause();
        ActivityController<? extends Activity> below = topScreen();
        // Only a screen that is not resumed is restarted and resumed.
        boolean returns = below != null && !below.get().isResumed();
        if (returns) below.restart();
        Started by = started.get(finished);
        // Results go only to a starter that is still alive and asked with a request code of 0 or
        // more; a plain start records -1.
        if (by != null && by.screen() != null && !by.screen().isFinishing() && by.request().requestCode >= 0) {
            shadowOf(by.screen()).receiveResult(by.request().intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        }
        // Resumed after the result, so onActivityResult runs before onResume, as on a phone.
        if (returns) below.resume();
        closed.stop().destroy();
    }

    private record Started(Activity screen, ShadowActivity.IntentForResult request) {}

    /** Runs what the app posted to the main thread; as on a phone, an exception nothing catches there ends the app. */
    private static void idleMainLooper() {
        Thread main = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = main.getUncaughtExceptionHandler();
        List<Throwable> uncaught = new ArrayList<>();
        // Uncaught exceptions are collected only while the looper idles. The previous handler is
        // back before the first one is rethrown as a failure.
        main.setUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        ShadowLooper.idleMainLooper();
        main.setUncaughtExceptionHandler(before);
        if (!uncaught.isEmpty()) throw new AssertionError("the app ended: uncaught on the main thread", uncaught.get(0));
    }

    /** The phone's Wi-Fi is there: it answers the network requests the app makes (Robolectric only records them). */
    private void answerNetworkRequests() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The loop runs over a copy, so callbacks may register others in onAvailable.
        for (ConnectivityManager.NetworkCallback callback : new ArrayList<>(shadowOf(cm).getNetworkCallbacks())) {
            if (answered.add(callback)) callback.onAvailable(cm.getActiveNetwork());
        }
    }

    /** The user allows what the system's permission dialog asks for. */
    private static void allow(Activity activity, Intent request) {
        String[] names = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[names.length]);
        // The result goes to the top screen, the one that asked.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The phone's GPS reports this position once the app listens for positions. */
    public void position(double latitude, double longitude) {
        position = new Location(LocationManager.GPS_PROVIDER);
        position.setLatitude(latitude);
        position.setLongitude(longitude);
    }

    private void reportPosition() {
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // Nothing is sent until the app registers a listener; the fix is then stamped with the
        // current time.
        if (position == null || shadowOf(locations).getLocationUpdateListeners().isEmpty()) return;
        position.setTime(System.currentTimeMillis());
        shadowOf(locations).simulateLocation(position);
        position = null;
    }

    /** The activity on top, or null when the app has closed. */
    public Activity top() {
        ActivityController<? extends Activity> top = topScreen();
        return top == null ? null : top.get();
    }

    private ActivityController<? extends Activity> topScreen() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            // A finishing screen counts as gone before it is destroyed.
            if (!screens.get(i).get().isFinishing()) return screens.get(i);
        }
        return null;
    }

    /** The dialogs that show, the latest first. */
    public static List<Dialog> dialogs() {
        List<Dialog> showing = new ArrayList<>();
        // Inserting at 0 puts the newest dialog first. Dismissed dialogs are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) showing.add(0, dialog);
        return showing;
    }

    /** The view this name stands for where the user can reach it: in a dialog that shows, else on the screen, whose
     *  list is scrolled down to bring it into view; null when there is none. */
    public View view(String name) throws Exception {
        // Each round searches the dialogs first, then scrolls the screen's first scrollable view
        // by half its height, at most 50 times.
        for (int scrolls = 0; ; scrolls++) {
            settle(0);                                               // as on a phone, what is queued runs first
            for (Dialog dialog : dialogs()) {
                View found = find(dialog.getWindow().getDecorView(), name);
                if (found != null) return found;
            }
            View screen = top().getWindow().getDecorView(), found = find(screen, name), list = scrollable(screen);
            if (found != null || list == null || scrolls == 50) return found;
            // List rows move with scrollListBy; other views move by their scroll offset.
            if (list instanceof AbsListView) ((AbsListView) list).scrollListBy(list.getHeight() / 2);
            else list.scrollBy(0, list.getHeight() / 2);
        }
    }

    private View named(String name) throws Exception {
        View view = view(name);
        if (view == null) throw new AssertionError("nothing named " + name + " on " + top() + ": " + texts(top()));
        return view;
    }

    /** Clicks what this name stands for: the view, the row it is in (a preference) or its list item, as a tap does
     *  (on a disabled one, nothing). */
    public Activity click(String name) throws Exception {
        View view = named(name);
        // Climbs from the text to the nearest clickable parent, such as a preference row, stopping
        // below an AdapterView so that list items go through performItemClick.
        while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
            view = (View) view.getParent();
        }
        // The enabled check is made on the view that would take the tap, after the climb.
        if (!view.isEnabled()) {
            System.out.println(name + " is disabled: a tap does nothing");
        } else if (view.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) view.getParent();
            int at = list.getPositionForView(view);
            list.performItemClick(view, at, list.getItemIdAtPosition(at));
        } else {
            view.performClick();
        }
        return settle(0);
    }

    /** Types the text into the field so named. */
    public Activity type(String name, String text) throws Exception {
        ((TextView) named(name)).setText(text);
        return settle(0);
    }

    /** Presses the view so named and holds it for the given time. */
    public Activity hold(String name, long millis) throws Exception {
        View view = named(name);
        touch(view, MotionEvent.ACTION_DOWN);
        // The main looper keeps running while the finger is down, so long-press callbacks fire.
        settle(millis);
        touch(view, MotionEvent.ACTION_UP);
        return settle(0);
    }

    public static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // A single pointer at (1,1) in the view's own coordinates.
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The Back key, pressed and let go: it goes to the dialog that shows, else to the screen that is up. */
    public Activity back() throws Exception {
        settle(0);                                                   // as on a phone, what is queued runs first
        List<Dialog> showing = dialogs();
        // Dialog and Activity both take key events as Window.Callback.
        Window.Callback target = showing.isEmpty() ? top() : showing.get(0);
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        target.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        return settle(0);
    }

    /** The Home key: the app goes aside, the screen that is up pauses and stops (its background work goes on). */
    public void home() throws Exception {
        settle(0);
        // The app must be open: with no screen up, this throws.
        topScreen().pause().stop();
    }

    /** Back to the app after home(): the screen that was up comes back up. */
    public Activity reopen() throws Exception {
        topScreen().restart().resume();
        return settle(0);
    }

    /** Leaves the app as a user does: Back up to the top screen (whose Back puts the app aside), then the system
     *  destroys the screens; the app's own code ends what it had open. */
    public void leave() throws Exception {
        // At most 10 Backs, so a screen that ignores Back cannot loop forever. It stops at
        // TopScreenActivity, whose Back only puts the app aside.
        for (int i = 0; i < 10 && top() != null && !(top() instanceof TopScreenActivity); i++) {
            back();
            settle(1000);
        }
        // Destroyed from the top down, each paused first if resumed, as the lifecycle requires.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (screens.get(i).get().isResumed()) screens.get(i).pause();
            if (!screens.get(i).get().isDestroyed()) screens.get(i).stop().destroy();
        }
        // Lets work posted while closing run before the host returns.
        settle(1000);
        System.out.println("left the app");
    }

    /** The first view that shows this text, has this content description or this id name. */
    public static View find(View root, String name) {
        for (View view : shown(root, new ArrayList<>())) {
            // Matches by text, then content description, then id name, and takes the first view in
            // layout order. contentEquals also compares styled text.
            if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) return view;
            if (name.contentEquals(view.getContentDescription() == null ? "" : view.getContentDescription())) return view;
            // Ids of 0 or below (NO_ID) have no name to match.
            if (view.getId() > 0 && name.equals(idName(view))) return view;
        }
        return null;
    }

    /** The views of this tree that show (visible with all their parents), in layout order. */
    private static List<View> shown(View view, List<View> views) {
        // A view that is not VISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return views;
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) shown(((ViewGroup) view).getChildAt(i), views);
        return views;
    }

    private static View scrollable(View root) {
        // Null once nothing can scroll further down, which ends view()'s scrolling.
        for (View view : shown(root, new ArrayList<>())) if (view.canScrollVertically(1)) return view;
        return null;
    }

    /** The system brings a surface up for each SurfaceView that is laid out on the screen. */
    private static void showSurfaces(Activity screen) {
        for (View view : shown(screen.getWindow().getDecorView(), new ArrayList<>())) {
            // A width above zero means laid out. show() acts only once per view.
            if (view instanceof SurfaceView && view.getWidth() > 0) ((Display) Shadow.extract(view)).show();
        }
    }

    /** The texts the screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : shown(root, new ArrayList<>())) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private static String idName(View view) {
        try {
            // Ids without a resource entry have no name, so the lookup throws and they match
            // nothing.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1x1, since a bitmap cannot have a zero size before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Made absolute so a bare file name still has a parent folder to create.
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The phone's display: Robolectric's SurfaceView has no surface to draw on; this one draws into a bitmap of the
     * view's size once the view is laid out, and the screen shows it where the view is.
     */
    @Implements(SurfaceView.class)
    public static class Display extends ShadowSurfaceView {
        @RealObject
        private SurfaceView view;
        private Bitmap surface;
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            @Override
            public Canvas lockCanvas() {
                // Null until the surface is shown, so the app's drawing waits as it would without
                // a surface.
                return surface == null ? null : new Canvas(surface);
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }

        @Implementation
        protected void dispatchDraw(Canvas canvas) {
            // The surface is drawn at the view's origin, which puts it in the screenshot.
            if (surface != null) canvas.drawBitmap(surface, 0, 0, null);
        }

        void show() {
            // The size is taken once, and later layout changes are not passed on.
            if (surface != null) return;
            surface = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
                callback.surfaceChanged(holder, PixelFormat.RGB_565, view.getWidth(), view.getHeight());
            }
        }

        public int pixel(int x, int y) {
            return surface.getPixel(x, y);
        }
    }

    /**
     * The system's part for the app's services (Robolectric only records the calls): bindService creates the
     * service and hands its binder to the app, startService delivers the intent to it, stopService destroys it.
     */
    @Implements(className = "android.app.ContextImpl")
    public static class Phone extends ShadowContextImpl {
        private final Map<ComponentName, ServiceController<? extends Service>> running = new HashMap<>();

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            // The service's binder is registered for this intent before the base call, so it is
            // what the connection receives. This also creates the service if needed.
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                    intent.getComponent(), service(intent).get().onBind(intent));
            return super.bindService(intent, connection, flags);
        }

        @Implementation
        protected ComponentName startService(Intent intent) {
            ServiceController<? extends Service> service = service(intent);
            // Posted, so onStartCommand runs on the next main-looper pass after startService
            // returns. The start id is always 1.
            new Handler(Looper.getMainLooper()).post(() -> service.withIntent(intent).startCommand(0, 1));
            return super.startService(intent);
        }

        @Implementation
        protected boolean stopService(Intent intent) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent());
            // Destroy is posted the same way. Stopping a service that is not running only records
            // the call.
            if (service != null) new Handler(Looper.getMainLooper()).post(service::destroy);
            return super.stopService(intent);
        }

        private ServiceController<? extends Service> service(Intent intent) {
            // One service per component, created on its first bind or start and shared by both. An
            // unknown class throws IllegalArgumentException.
            return running.computeIfAbsent(intent.getComponent(), component -> {
                try {
                    return Robolectric.buildService(Class.forName(component.getClassName()).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalArgumentException(e);
                }
            });
        }
    }

    /** Sets up the phone's media store (Robolectric has none), its files in this folder. */
    public static PhoneMediaStore mediaStore(File dir) {
        PhoneMediaStore store = Robolectric.setupContentProvider(PhoneMediaStore.class, MediaStore.AUTHORITY);
        store.dir = dir;
        return store;
    }

    /** The phone's media store: the rows the app inserts, their files in a folder (RELATIVE_PATH/DISPLAY_NAME). */
    public static class PhoneMediaStore extends ContentProvider {
        private File dir;
        /**
         * Row ids count from 1 in insertion order.
         */
        public final Map<Long, ContentValues> rows = new LinkedHashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            ContentValues row = new ContentValues(values);
            String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            int dot = name.lastIndexOf('.');
            // Names are always built from the original, so a second "a.jpg" in one RELATIVE_PATH
            // becomes "a (1).jpg" and a third "a (2).jpg". A clashing name must contain a dot.
            for (int n = 1; taken(row); n++) {   // as the media store does: "NAME (1).ext"
                row.put(MediaStore.MediaColumns.DISPLAY_NAME, name.substring(0, dot) + " (" + n + ")" + name.substring(dot));
            }
            long id = rows.size() + 1;
            rows.put(id, row);
            Uri item = ContentUris.withAppendedId(uri, id);
            // The file is created only when the app opens the stream. Its path is read from the
            // row at that time, so an earlier update of the row moves it.
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(item, () -> {
                try {
                    file(item).getParentFile().mkdirs();
                    return new FileOutputStream(file(item));
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            });
            return item;
        }

        private boolean taken(ContentValues row) {
            for (ContentValues other : rows.values()) {
                if (other.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).equals(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
                        && other.getAsString(MediaStore.MediaColumns.DISPLAY_NAME).equals(row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            rows.get(ContentUris.parseId(uri)).putAll(values);
            // Always reports one row changed.
            return 1;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // The file goes before the row, because file() reads its path from the row.
            file(uri).delete();
            return rows.remove(ContentUris.parseId(uri)) == null ? 0 : 1;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Queries get no cursor.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            // Any path without "/video/" counts as a JPEG.
            return uri.getPath().contains("/video/") ? "video/mp4" : "image/jpeg";
        }

        /** A thumbnail: a photo is decoded as it is; frames of these videos cannot be decoded. */
        @Override
        public AssetFileDescriptor openTypedAssetFile(Uri uri, String filter, Bundle opts) throws FileNotFoundException {
            if (!getType(uri).startsWith("image/")) throw new FileNotFoundException("no frame to show in " + uri);
            ParcelFileDescriptor file = ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(new ParcelFileDescriptor(file) {
                @Override
                public void close() {
                    // left open: Robolectric closes a descriptor by reflection into java.io, which this JVM does not open
                }
            }, 0, AssetFileDescriptor.UNKNOWN_LENGTH);
        }

        public File file(Uri uri) {
            ContentValues row = rows.get(ContentUris.parseId(uri));
            // The file lives at dir/RELATIVE_PATH/DISPLAY_NAME.
            return new File(new File(dir, row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)),
                    row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        }
    }
}
