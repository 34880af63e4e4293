package com.renvetro.everio_sync_v4;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host here (Robolectric stands in for the phone): starts the launcher as the system would, follows the
 * activities it starts, clicks what -Dapp.clicks names (view texts or id names, comma separated), prints the texts of
 * the screen that is up and saves a PNG of it (-Dapp.png, default target/screen.png). Tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final List<Activity> stack = new ArrayList<>();
    /** Whether the user taps Allow on the system's permission dialog; else the dialog is left to the caller. */
    public boolean userAllows = true;
    private final Set<ConnectivityManager.NetworkCallback> answered = new HashSet<>();

    @Test
    public void start() throws Exception {
        wifiOnLoopback();
        Activity screen = launch(SplashActivity.class);
        for (String click : System.getProperty("app.clicks", "").split(",")) {
            if (click.isEmpty() || screen == null) continue;
            View view = find(screen.getWindow().getDecorView(), click.trim());
            if (view == null) throw new AssertionError("nothing to click named " + click + " on " + screen);
            System.out.println("click: " + click);
            view.performClick();
            screen = settle(Long.getLong("app.wait", 3000));
        }
        if (screen == null) {
            System.out.println("the app has closed");
            return;
        }
        System.out.println("screen: " + screen.getClass().getSimpleName());
        for (String text : texts(screen)) System.out.println("  " + text);
        File png = new File(System.getProperty("app.png", "target/screen.png"));
        screenshot(screen, png);
        System.out.println("saved " + png);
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
        stack.add(Robolectric.buildActivity(activity).setup().get());
        return settle(0);
    }

    /** Runs the main looper, following the activities started, for the given time (the app's background work posts
     *  its results to it) and at least until no more activities start; returns the screen that is up. */
    public Activity settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            ShadowLooper.idleMainLooper();
            answerNetworkRequests();
            Activity top = top();
            Intent next = top == null ? null : shadowOf(top).getNextStartedActivity();
            if (next == null) {
                for (Activity a : stack) {
                    Intent more = shadowOf(a).getNextStartedActivity();
                    if (more != null) { next = more; break; }
                }
            }
            if (next != null && next.getComponent() == null) {   // not one of the app's screens
                if (userAllows && "android.content.pm.action.REQUEST_PERMISSIONS".equals(next.getAction())) allow(top, next);
                continue;
            }
            if (next != null) {
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                stack.add(Robolectric.buildActivity(cls, next).setup().get());
                continue;
            }
            stack.removeIf(Activity::isFinishing);
            if (stack.isEmpty() || System.currentTimeMillis() >= end) return top();
            Thread.sleep(50);
        }
    }

    /** The phone's Wi-Fi is there: it answers the network requests the app makes (Robolectric only records them). */
    private void answerNetworkRequests() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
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
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
    }

    /** The activity on top, or null when the app has closed. */
    public Activity top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            if (!stack.get(i).isFinishing()) return stack.get(i);
        }
        return null;
    }

    /** The first view that shows this text or has this id name. */
    public static View find(View view, String name) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && name.contentEquals(((TextView) view).getText())) return view;
        if (view.getId() != View.NO_ID && name.equals(idName(view))) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts the screen shows, in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public static void screenshot(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        png.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
