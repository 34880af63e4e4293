/*
 * Checks the launch flow under Robolectric. SplashActivity opens EulaActivity until the EULA is
 * accepted, accepting writes the default preferences and shows TopScreenActivity, and each
 * top-screen button opens its screen. Each launch uses a new AppHost, so a second launch in one
 * test acts as a fresh start that reads the preferences left by the first.
 */
package com.renvetro.everio_sync_v4;

import android.app.Activity;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The launcher: the EULA on a first start, the top screen after it, and each top-screen button's screen. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    private static Activity click(AppHost host, Activity screen, String name) throws Exception {
        // The view is found by text or id name anywhere in the window. The result is whatever
        // settle reports afterwards, which is null once the app has closed.
        View view = AppHost.find(screen.getWindow().getDecorView(), name);
        view.performClick();
        return host.settle(0);
    }

    @Test
    public void firstStartAsksForTheEulaAndOkWritesTheDefaults() throws Exception {
        AppHost host = new AppHost();
        Activity screen = host.launch(SplashActivity.class);
        assertEquals(EulaActivity.class, screen.getClass());

        screen = click(host, screen, "eula_btn_ok");
        assertEquals(TopScreenActivity.class, screen.getClass());
        android.content.SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        assertTrue(pref.getBoolean(screen.getString(R.string.KEY_PREF_EULA), false));
        // Accepting also stores the default HTTP auth value.
        assertEquals("everio:0000", pref.getString(screen.getString(R.string.KEY_PREF_HTTP_AUTH), null));

        // A new host relaunching the splash skips the EULA, because the stored flag is now true.
        assertEquals(TopScreenActivity.class, new AppHost().launch(SplashActivity.class).getClass());
    }

    @Test
    public void cancellingTheEulaClosesTheAppAndAsksAgainNextTime() throws Exception {
        AppHost host = new AppHost();
        assertNull(click(host, host.launch(SplashActivity.class), "eula_btn_cancel"));
        // Cancel stores no EULA flag, so the next start shows the EULA again.
        assertEquals(EulaActivity.class, new AppHost().launch(SplashActivity.class).getClass());
    }

    @Test
    public void eachTopScreenButtonOpensItsScreen() throws Exception {
        // The flag is set first so that the splash goes straight to the top screen. commit writes
        // it synchronously, before the first launch.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(RuntimeEnvironment.getApplication().getString(R.string.KEY_PREF_EULA), true).commit();
        String[] buttons = {"Remote", "Index", "Connection guide", "Demo", "Settings", "Help"};
        // The arrays are paired by index. Remote and Index both lead to StartingActivity.
        Class<?>[] screens = {StartingActivity.class, StartingActivity.class, ConnectGuideActivity.class,
                OutdoorConnectionActivity.class, SettingsActivity.class, HelpIndexActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A new host for each button, so every click starts from a freshly launched top
            // screen.
            AppHost host = new AppHost();
            Activity top = host.launch(SplashActivity.class);
            assertEquals(TopScreenActivity.class, top.getClass());
            assertEquals(buttons[i], screens[i], click(host, top, buttons[i]).getClass());
        }
    }
}
