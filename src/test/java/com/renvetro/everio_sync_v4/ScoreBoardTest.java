/*
 * Robolectric tests that drive the app's monitor screen, score board and tag settings screens
 * against CameraStandIn, which the app reaches over HTTP on 127.0.0.1. Each screen test connects
 * through openMonitor and then moves between screens with AppHost, whose launch, click, back and
 * settle calls hand back the activity the test continues with. Assertions compare what the screens
 * show with the teams, scores, markers and recording flag that CameraStandIn recorded. Because
 * both sides catch up only after further settling, most checks poll through waitFor. Two tests
 * call CssColor and the state parser directly, with no screen.
 */
package com.renvetro.everio_sync_v4;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.renvetro.everio_sync_v4.platform.data.CssColor;
import com.renvetro.everio_sync_v4.platform.data.DataBundle;
import com.renvetro.everio_sync_v4.platform.data.TagTypes;
import com.renvetro.everio_sync_v4.platform.database.TagDatabase;
import com.renvetro.everio_sync_v4.platform.dialog.TagScoreEditDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import camera.CameraStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Score board, tag settings and the mark screen, run from the monitor screen against the camera stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ScoreBoardTest {
    /**
     * A new AppHost comes with every test, since JUnit builds a fresh instance of the class for
     * each test method.
     */
    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The user and password here must match the "everio:0000" value that openMonitor stores
        // for HTTP auth. The port is read back later through getPort rather than fixed in the
        // tests.
        CameraStandIn.start(0, "everio", "0000", null, null, 130);
    }

    @After
    public void tearDown() throws Exception {
        // The finally block disconnects the shared CameraConnection.INSTANCE and stops the server
        // even when leaving the screens throws, so no connection carries over into the next test.
        try {
            host.leave();                                                       // the screens stop asking the camera
        } finally {
            CameraConnection.INSTANCE.disconnect();
            CameraStandIn.stop();
        }
    }

    @Test
    public void scoreBoardPlaysAGameFromTheMonitor() throws Exception {
        Activity board = openBoard();
        waitFor(() -> find(board, "ImageButton_GameStart").isEnabled());
        click(board, "ImageButton_GameStart");
        waitFor(CameraStandIn::isGameStarted);
        assertEquals("{1=TEAM01, 2=TEAM02}", CameraStandIn.getTeams().toString());   // setteam for both teams
        // The board's default sport is sent to the camera as sports id 2001.
        assertEquals(2001, CameraStandIn.getSportsId());

        // Point button 2 of team 0 adds two points, so the first-layer score reads "2".
        waitFor(() -> pointButton(board, 0, 2).isEnabled());
        pointButton(board, 0, 2).performClick();
        waitFor(() -> "2".equals(score(board, 0, "L1")));

        click(board, "ImageButton_Rec");
        waitFor(() -> find(board, "ImageButton_Undo").isEnabled());             // undo needs a recording
        click(board, "ImageButton_Undo");
        // Undo asks for confirmation first; the positive button sends it, and the score drops back
        // to 0.
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> "0".equals(score(board, 0, "L1")));

        // Tapping team 0's score table opens a menu whose first item edits the scores directly.
        View scoreTable = find(find(board, "TagTeamBoardView_TeamBoard00"), "LinearLayout_TeamBoardScoreTable");
        waitFor(scoreTable::isEnabled);
        scoreTable.performClick();
        chooseItem(0);                                                          // adjust score
        TagScoreEditDialog edit = (TagScoreEditDialog) ShadowDialog.getLatestDialog();
        // The camera's score array is ordered team0, team1, team0_L2, team1_L2, team0_L3,
        // team1_L3, as boardScores shows. So "3" in mEtScore[0] lands at index 0, and "1" in
        // mEtSet[1] lands at index 3, giving {3, 0, 0, 1, 0, 0}.
        edit.mEtScore[0].setText("3");
        edit.mEtSet[1].setText("1");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Arrays.equals(new int[] {3, 0, 0, 1, 0, 0}, CameraStandIn.getScores()));

        Activity again = openBoardFrom(host.click("ImageButton_Back"));   // a new board reads `state`
        waitFor(() -> "3".equals(score(again, 0, "L1")) && "1".equals(score(again, 1, "L2")));
        // A board opened while a game is already running keeps Game Start disabled.
        assertFalse(find(again, "ImageButton_GameStart").isEnabled());

        waitFor(() -> find(again, "ImageButton_GameEnd").isEnabled());
        click(again, "ImageButton_GameEnd");
        dialogButton(DialogInterface.BUTTON_POSITIVE);                          // the rec-pause option is off
        waitFor(() -> !CameraStandIn.isGameStarted());
        // Ending the game leaves the camera with exactly these three markers, in this order.
        assertEquals(Arrays.asList(52, 70, 50), CameraStandIn.getMarkers());
        // With the rec-pause option off, ending the game does not stop recording; Rec Pause has to
        // stop it.
        assertTrue(CameraStandIn.isRecording());
        click(again, "ImageButton_RecPause");
        waitFor(() -> !CameraStandIn.isRecording());
    }

    @Test
    public void aScoreTheCameraRefusesShowsTheFailure() throws Exception {
        Activity board = openBoard();
        waitFor(() -> find(board, "ImageButton_GameStart").isEnabled());
        click(board, "ImageButton_GameStart");
        waitFor(() -> pointButton(board, 0, 1).isEnabled());
        vtag("{\"ver\":1,\"com\":\"putmk\",\"args\":[{\"tid\":50}]}");            // the game ends on the camera itself
        pointButton(board, 0, 1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        // The refused point shows an AlertDialog titled with string SS306.
        assertEquals(app.getString(R.string.SS306), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString());
        waitFor(() -> find(board, "ImageButton_GameStart").isEnabled());       // and the board follows the camera
    }

    @Test
    public void aCameraOutOfReachShowsTheFailure() throws Exception {
        Activity board = openBoard();
        waitFor(() -> find(board, "ImageButton_GameStart").isEnabled());
        CameraStandIn.stop();                                                   // the board's next request finds no camera
        // Every dialog AppHost lists is searched, not just the latest one, for an AlertDialog
        // titled SS306.
        waitFor(() -> AppHost.dialogs().stream().anyMatch(dialog -> dialog instanceof AlertDialog
                && app.getString(R.string.SS306).equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))));
    }

    @Test
    public void theBoardKeepsTheTeamColorsOfTheCamerasGame() throws Exception {
        // The teams and the game are set through vtag before the board opens, so the board must
        // take them from the camera rather than from its own settings.
        Activity monitor = openMonitor();                                       // another controller started this game
        vtag("{\"ver\":1,\"com\":\"setteam\",\"args\":[{\"names\":[\"HAWKS\"],\"color\":\"green\",\"mbrs\":[]}]}");
        vtag("{\"ver\":1,\"com\":\"setteam\",\"args\":[{\"names\":[\"OWLS\"],\"color\":\"orange\",\"mbrs\":[]}]}");
        vtag("{\"ver\":1,\"com\":\"putmk\",\"args\":[{\"tid\":52,\"gids\":[1,2],\"nprms\":[2001],\"comment\":\"cup\"}]}");
        Activity board = openBoardFrom(monitor);
        View team0 = find(board, "TagTeamBoardView_TeamBoard00");
        waitFor(() -> "HAWKS".equals(((TextView) find(team0, "TextView_TeamBoardName")).getText().toString()));
        // Each round idles the main looper 100 ms and settles, so layout passes run before the
        // background colour is read.
        for (int frame = 0; frame < 5; frame++) {                               // the board is laid out again
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            host.settle(100);
        }
        // The second gradient colour is 0xFF008000, the CSS value of "green", which is the colour
        // the camera's game gave HAWKS.
        assertEquals(0xFF008000, ((GradientDrawable) team0.getBackground()).getColors()[1]);
    }

    @Test
    public void markViewKeepsOneTimerThroughPausesAndStillMarks() throws Exception {
        Activity monitor = openMonitor();
        // Timer threads are counted before any pause, so that leaked timers would show up as a
        // higher count afterwards.
        int timers = markTimers();
        for (int i = 0; i < 3; i++) {                                           // the monitor pauses and comes back
            openBoardFrom(monitor);
            // Each round trip opens the board over the monitor and goes back, pausing and resuming
            // the monitor once.
            assertTrue(host.back() instanceof MonitorActivity);
        }
        waitFor(() -> markTimers() == timers);
        click(monitor, "monitor_footer_ibtn_mark");
        View mark = find(find(monitor, "TagMarkView_Mark"), "Button_Mark");
        waitFor(mark::isEnabled);
        mark.performClick();
        waitFor(() -> CameraStandIn.getMarkers().size() == 1);
    }

    @Test
    public void scoreEditKeepsItsFieldsWhenTheBoardIsRecreated() throws Exception {
        Activity board = openBoard();
        waitFor(() -> find(board, "ImageButton_GameStart").isEnabled());
        click(board, "ImageButton_GameStart");
        click(board, "ImageButton_Rec");
        View scoreTable = find(find(board, "TagTeamBoardView_TeamBoard00"), "LinearLayout_TeamBoardScoreTable");
        waitFor(() -> CameraStandIn.isRecording() && scoreTable.isEnabled());
        scoreTable.performClick();
        chooseItem(0);                                                          // adjust score
        TagScoreEditDialog edit = (TagScoreEditDialog) ShadowDialog.getLatestDialog();
        // An empty score field comes back as "0" in the recreated dialog, while the set field
        // keeps its "1".
        edit.mEtScore[0].setText("");                                           // cleared by the user
        edit.mEtSet[1].setText("1");
        recreate(board);                                                        // the phone turns
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        TagScoreEditDialog again = (TagScoreEditDialog) ShadowDialog.getLatestDialog();
        // The recreated board shows a new TagScoreEditDialog rather than the old instance.
        assertTrue(again != edit && again.isShowing());
        assertEquals("0", again.mEtScore[0].getText().toString());
        assertEquals("1", again.mEtSet[1].getText().toString());
    }

    @Test
    public void settingDialogsCloseWhenTheirScreenIsRecreated() throws Exception {
        openBoard();
        Activity general = preference(host.click("ImageButton_ScoreSetting"), R.string.KEY_PREF_TAG_GENERAL_BOARD);
        preference(general, R.string.KEY_PREF_TAG_POINT_SETTING);
        Activity points = host.click("Button_Nob02");
        // This opens the value dialog for point button 1. Recreating the screen must leave AppHost
        // with no dialogs.
        find(points, "TagPointButton01").performClick();
        recreate(points);                                                       // the phone turns
        assertTrue(AppHost.dialogs().isEmpty());
        host.back();
        host.back();

        // The first team's edit screen is used. Its list items 0 and 1 open the name and the
        // colour dialogs.
        Activity team1 = forwardItem(preference(general, R.string.KEY_PREF_TAG_TEAMLIST), 0);
        for (int item = 0; item < 2; item++) {                                  // the name, then the color
            list(team1).performItemClick(null, item, item);
            host.settle(0);
            team1 = recreate(team1);
            assertTrue(AppHost.dialogs().isEmpty());
        }
        list(team1).performItemClick(null, 0, 0);                               // the name is asked again
        host.settle(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditText_InputText)).setText("EAGLES");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        // After two recreations the name dialog still opens, and its saved value appears on the
        // recreated screen.
        assertTrue(AppHost.texts(team1).contains("EAGLES"));
    }

    @Test
    public void namesWithAnApostropheAreSavedAsTyped() throws Exception {
        Activity board = openBoard();
        View scoreTable = find(find(board, "TagTeamBoardView_TeamBoard00"), "LinearLayout_TeamBoardScoreTable");
        waitFor(scoreTable::isEnabled);
        scoreTable.performClick();
        // Menu item 0 picks the sport, and item 2 in the next list is tennis. After that, the same
        // menu's item 2 opens the player editor.
        chooseItem(0);                                                          // select sport
        chooseItem(2);                                                          // tennis
        waitFor(scoreTable::isEnabled);
        scoreTable.performClick();
        chooseItem(2);                                                          // edit players
        Activity tennisPlayers = host.top();
        rename(forwardItem(tennisPlayers, 2), "D'ARCY");
        assertEquals("D'ARCY", list(tennisPlayers).getAdapter().getItem(2));
        // The apostrophe must survive both the list adapter and the database lookup by name.
        assertNotNull(new TagDatabase(app).getPlayer("D'ARCY"));
        host.back();

        Activity general = preference(host.click("ImageButton_ScoreSetting"), R.string.KEY_PREF_TAG_GENERAL_BOARD);
        Activity players = forwardItem(forwardItem(preference(general, R.string.KEY_PREF_TAG_TEAMLIST), 0), 2);
        click(players, "ImageButton_Add");
        rename(forwardItem(players, 0), "O'NEIL");
        assertEquals("O'NEIL", list(players).getAdapter().getItem(0));
        // The team's players field stores each name followed by a newline, so a single added
        // player reads "O'NEIL\n".
        assertEquals("O'NEIL\n", new TagDatabase(app).getTeam("TEAM01").players);
    }

    @Test
    public void teamEditsReachTheBoardAndTheCamera() throws Exception {
        Activity board = openBoard();
        Activity general = preference(host.click("ImageButton_ScoreSetting"), R.string.KEY_PREF_TAG_GENERAL_BOARD);
        Activity teams = preference(general, R.string.KEY_PREF_TAG_TEAMLIST);

        click(teams, "ImageButton_Add");
        // Adding a team makes a third row, and deleting it from its own screen brings the count
        // back to 2.
        assertEquals(3, list(teams).getCount());
        Activity added = forwardItem(teams, 2);
        host.click("Button_Delete");
        assertEquals(2, list(teams).getCount());

        Activity team1 = forwardItem(teams, 0);
        assertFalse(find(team1, "Button_Delete").isEnabled());                  // the first two teams stay
        list(team1).performItemClick(null, 0, 0);
        host.settle(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditText_InputText)).setText("EAGLES");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        list(team1).performItemClick(null, 1, 1);
        host.settle(0);
        ((AbsListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class))
                .performItemClick(null, 4, 4);                                  // green
        host.click("Button_Save");
        host.back();
        host.back();
        // Three backs leave the team, team list and general settings screens, returning to the
        // board.
        host.back();
        assertEquals("green", new TagDatabase(app).getTeam("EAGLES").color);
        assertEquals("EAGLES", ((TextView) find(find(board, "TagTeamBoardView_TeamBoard00"), "TextView_TeamBoardName")).getText().toString());

        waitFor(() -> find(board, "ImageButton_GameStart").isEnabled());
        click(board, "ImageButton_GameStart");
        waitFor(CameraStandIn::isGameStarted);
        // The renamed first team is what the camera receives as team 1 when the game starts.
        assertEquals("{1=EAGLES, 2=TEAM02}", CameraStandIn.getTeams().toString());
    }

    @Test
    public void pointAndRecPauseOptionsReachTheBoard() throws Exception {
        Activity board = openBoard();
        Activity general = preference(host.click("ImageButton_ScoreSetting"), R.string.KEY_PREF_TAG_GENERAL_BOARD);
        // Clicking the rec-pause preference flips it on, which later makes Game End also stop
        // recording.
        preferences(general).findPreference(app.getString(R.string.KEY_PREF_TAG_RECPAUSE_WHEN_GAMEEND)).performClick();
        Activity pointType = preference(general, R.string.KEY_PREF_TAG_POINT_SETTING);
        Activity points = host.click("Button_Nob02");
        find(points, "TagPointButton01").performClick();
        host.settle(0);
        ((EditText) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("6");
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click("OK");
        host.back();
        host.back();
        host.back();
        // After these point settings, the board hides team 0's third point button.
        assertEquals(View.GONE, find(board, "TagTeamBoardView_TeamBoard00").findViewById(R.id.TagPointButton03).getVisibility());

        waitFor(() -> find(board, "ImageButton_GameStart").isEnabled());
        click(board, "ImageButton_GameStart");
        click(board, "ImageButton_Rec");
        waitFor(() -> CameraStandIn.isRecording() && pointButton(board, 0, 1).isEnabled());
        pointButton(board, 0, 1).performClick();
        waitFor(() -> CameraStandIn.getScores()[0] == 6 && find(board, "ImageButton_GameEnd").isEnabled());
        click(board, "ImageButton_GameEnd");
        // The rec-pause option leaves the end dialog's option ticked, so confirming ends the game
        // and stops recording together.
        dialogButton(DialogInterface.BUTTON_POSITIVE);                          // ticked by the rec-pause option
        waitFor(() -> !CameraStandIn.isGameStarted() && !CameraStandIn.isRecording());
    }

    @Test
    public void tennisRulesAndWallpaperReachTheBoard() throws Exception {
        Activity board = openBoard();
        Activity top = host.click("ImageButton_ScoreSetting");
        preferences(top).findPreference(app.getString(R.string.KEY_PREF_TAG_WALLPAPER)).performClick();
        host.settle(0);
        ((AbsListView) find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), AbsListView.class))
                .performItemClick(null, 1, 1);                                  // the second wallpaper
        Activity tennis = preference(top, R.string.KEY_PREF_TAG_TENNIS_BOARD);
        PreferenceFragmentCompat rules = preferences(tennis);
        // Each choose call selects a list entry by its value and checks that the preference kept
        // it.
        choose(rules, R.string.KEY_PREF_TAG_NUM_OF_SETS, "Set1");
        choose(rules, R.string.KEY_PREF_TAG_NUM_OF_GAMES, "Games4");
        choose(rules, R.string.KEY_PREF_TAG_ADVANTAGE_TYPE, "NoAd");
        choose(rules, R.string.KEY_PREF_TAG_TIEBREAK_TYPE, "AllSet7Point");
        host.back();
        host.back();
        assertEquals(R.drawable.back_score02_p, shadowOf(find(board, "TagScoreBoardView_Main").getBackground()).getCreatedFromResId());

        View scoreTable = find(find(board, "TagTeamBoardView_TeamBoard00"), "LinearLayout_TeamBoardScoreTable");
        waitFor(scoreTable::isEnabled);
        scoreTable.performClick();
        chooseItem(0);                                                          // select sport
        chooseItem(2);                                                          // tennis
        waitFor(() -> find(board, "ImageButton_GameStart").isEnabled());
        click(board, "ImageButton_GameStart");
        waitFor(CameraStandIn::isGameStarted);
        // The tennis sport is sent to the camera as sports id 3005, with the players P01 and P02
        // as the two teams.
        assertEquals(3005, CameraStandIn.getSportsId());
        assertEquals("{1=P01, 2=P02}", CameraStandIn.getTeams().toString());

        for (int game = 0; game < 8; game++) {                                  // games to 4-4, no advantage
            // Four straight points win each game. Game n goes to team n % 2, so the games
            // alternate and end at 4-4.
            for (int point = 0; point < 4; point++) tennisPoint(board, game % 2);
        }
        // Team 1's game count is shown in its L2 field.
        assertEquals("4", score(board, 1, "L2"));
        tennisPoint(board, 0);                                                  // the tiebreak opens with its marker
        waitFor(() -> "1".equals(score(board, 0, "L1")));
        // The marker just before the newest one is 91.
        assertEquals(91, (int) CameraStandIn.getMarkers().get(CameraStandIn.getMarkers().size() - 2));
    }

    @Test
    public void markScreenPutsTheMarkChosenInTheSettings() throws Exception {
        // The marking preference is stored before the monitor opens, so the mark screen reads
        // "Good" from the start; the single marker then put is 60.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.KEY_PREF_MARKING), "Good").commit();
        Activity monitor = openMonitor();
        click(monitor, "monitor_footer_ibtn_mark");
        View mark = find(find(monitor, "TagMarkView_Mark"), "Button_Mark");
        waitFor(mark::isEnabled);                                               // the camera's state allows marks
        mark.performClick();
        waitFor(() -> CameraStandIn.getMarkers().equals(Arrays.asList(60)));
    }

    @Test
    public void cssColorsParseNamesAndRejectBadInput() {
        assertEquals(0xFFFF0000, CssColor.parseColor("red"));
        assertEquals(0xFF87CEEB, CssColor.parseColor(" SkyBlue "));
        // A three-digit hex form doubles each digit: #0f0 becomes 00FF00 with full alpha.
        assertEquals(0xFF00FF00, CssColor.parseColor("#0f0"));
        assertEquals(0xFF123456, CssColor.parseColor("#123456"));
        // fail throws an AssertionError, which the IllegalArgumentException catch does not stop.
        // So any input that parses makes the test fail.
        for (String bad : new String[] {null, "", "reddish", "#12", "#12345g"}) {
            try {
                CssColor.parseColor(bad);
                fail("parsed " + bad);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void stateParserDisablesTheButtonsTheCameraLists() throws Exception {
        // The camera's command list allows putmk (with 52 and 89) and rmprmk, and its markers
        // include one with tid 52.
        DataBundle inGame = state("{\"ver\":1,\"ret\":\"ok\",\"vals\":[{\"priv\":{\"video-rec\":true},"
                + "\"commands\":[{\"com\":\"putmk\",\"args\":[52,89]},{\"com\":\"rmprmk\"}],"
                + "\"markers\":[{\"tid\":52,\"gids\":[1,2],\"nprms\":[2001]}]}]}");
        assertFalse(inGame.getBool("isGameStartEnabled"));
        assertTrue(inGame.getBool("isGameEndEnabled"));
        assertTrue(inGame.getBool("isScoreEnabled"));
        assertTrue(inGame.getBool("isMarkEnabled"));
        assertTrue(inGame.getBool("isUndoEnabled"));
        assertTrue(inGame.getBool("isGameStarted"));

        // With no command list at all, every flag checked below comes out false.
        DataBundle noCommands = state("{\"ver\":1,\"ret\":\"ok\",\"vals\":[{\"markers\":[]}]}");
        assertFalse(noCommands.getBool("isGameStartEnabled"));                  // nothing allowed without a putmk list
        assertFalse(noCommands.getBool("isMarkEnabled"));
        assertFalse(noCommands.getBool("isUndoEnabled"));
        assertFalse(noCommands.getBool("isGameStarted"));
    }

    /**
     * Reflection reaches the parser's String constructor and getStateData; setAccessible lets the
     * call go ahead even when those members are not public.
     */
    private static DataBundle state(String json) throws Exception {
        Class<?> parser = Class.forName("com.renvetro.everio_sync_v4.middle.webapi.TagCommandParser");
        Constructor<?> create = parser.getDeclaredConstructor(String.class);
        create.setAccessible(true);
        Method stateData = parser.getDeclaredMethod("getStateData");
        stateData.setAccessible(true);
        return (DataBundle) stateData.invoke(create.newInstance(json));
    }

    /** What another controller of the camera sends. */
    private static void vtag(String command) throws Exception {
        // The POST reuses the session cookie of the app's own connection, so this works only after
        // openMonitor has connected.
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + CameraStandIn.getPort() + "/cgi-bin/vtag.cgi").openConnection();
        http.setRequestMethod("POST");
        http.setRequestProperty("Cookie", CameraConnection.INSTANCE.getConnectInfo().getCookie());
        http.setDoOutput(true);
        http.getOutputStream().write(command.getBytes(StandardCharsets.UTF_8));
        // getResponseCode sends the request and waits for the answer, which must be 200.
        assertEquals(200, http.getResponseCode());
        http.disconnect();
    }

    private Activity openMonitor() throws Exception {
        // The storage permission is granted and the auth preference stored before connecting.
        // setPreferenceContext is called first so the connection has a context to read preferences
        // from.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.KEY_PREF_HTTP_AUTH), "everio:0000").commit();
        CameraConnection.INSTANCE.setPreferenceContext(app);
        CameraConnection.INSTANCE.connectCamera("127.0.0.1", String.valueOf(CameraStandIn.getPort()), CameraConnection.CONNECT_KIND.OUTDOOR);
        // Polling runs up to 600 rounds of 50 ms, about 30 seconds, idling the main looper each
        // round in case the connection posts work to it.
        for (int i = 0; i < 600 && CameraConnection.INSTANCE.getConnectStatus() != CameraConnection.CONNECT_STATUS.CONNECTED; i++) {
            ShadowLooper.idleMainLooper();                                      // no screen is up yet to settle
            Thread.sleep(50);
        }
        assertEquals(CameraConnection.CONNECT_STATUS.CONNECTED, CameraConnection.INSTANCE.getConnectStatus());
        return host.launch(MonitorActivity.class);
    }

    private Activity openBoard() throws Exception {
        return openBoardFrom(openMonitor());
    }

    private Activity openBoardFrom(Activity monitor) throws Exception {
        assertTrue(monitor instanceof MonitorActivity);
        ((ViewGroup) find(monitor, "monitor_footer_ibtn_score_set")).getChildAt(0).performClick();   // game score
        Activity board = host.settle(0);
        assertTrue(board instanceof TagScoreBoardActivity);
        return board;
    }

    /** The phone turns: the screen is made anew from its saved state. */
    private Activity recreate(Activity screen) throws Exception {
        // The activity must come back as a different instance of the same class, or the assertion
        // fails.
        screen.recreate();
        Activity again = host.settle(0);
        assertTrue(again != screen && again.getClass() == screen.getClass());
        return again;
    }

    /** Types a new name on a player screen and saves it. */
    private void rename(Activity player, String name) throws Exception {
        // List item 0 of a player screen is its name; the dialog's input field takes the new name
        // before saving.
        list(player).performItemClick(null, 0, 0);
        host.settle(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.EditText_InputText)).setText(name);
        dialogButton(DialogInterface.BUTTON_POSITIVE);
        host.click("Button_Save");
    }

    /** The mark button's timer threads (the app's only timers that are not daemons). */
    private static int markTimers() {
        int alive = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // Threads from java.util.Timer are named "Timer-" plus a number and are non-daemon by
            // default. Only live ones are counted.
            if (thread.getName().startsWith("Timer-") && !thread.isDaemon() && thread.isAlive()) alive++;
        }
        return alive;
    }

    private Activity forwardItem(Activity from, int position) throws Exception {
        // A frame must pass before the list has child views. getChildAt(position) assumes the list
        // is scrolled to the top, so that child index equals adapter position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));       // a frame passes: the list is laid out
        list(from).performItemClick(list(from).getChildAt(position), position, position);
        return host.settle(0);
    }

    private Activity preference(Activity settings, int key) throws Exception {
        preferences(settings).findPreference(app.getString(key)).performClick();
        return host.settle(0);
    }

    private static PreferenceFragmentCompat preferences(Activity settings) {
        // The settings screens host their PreferenceFragmentCompat in android.R.id.content.
        return (PreferenceFragmentCompat) ((FragmentActivity) settings).getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void choose(PreferenceFragmentCompat fragment, int key, String value) throws Exception {
        ListPreference preference = fragment.findPreference(app.getString(key));
        preference.performClick();
        host.settle(0);
        // findIndexOfValue returns -1 for a value not in the entries. The click then selects
        // nothing, and the final assertEquals fails.
        int index = preference.findIndexOfValue(value);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, index, index);
        host.settle(0);
        assertEquals(value, preference.getValue());
    }

    private void tennisPoint(Activity board, int team) throws Exception {
        waitFor(() -> pointButton(board, team, 1).isEnabled());
        // The marker count is taken before the click, so that the wait below knows this point
        // reached the camera.
        int before = CameraStandIn.getMarkers().size();
        pointButton(board, team, 1).performClick();
        // The next point is sent only once the board's state matches the camera's scores, so each
        // point builds on the last.
        waitFor(() -> CameraStandIn.getMarkers().size() > before && pointButton(board, team, 1).isEnabled()
                && Arrays.equals(boardScores(board), CameraStandIn.getScores()));   // the next point counts from here
    }

    private static int[] boardScores(Activity board) {
        TagTypes.TagStatus state = ((TagScoreBoardActivity) board).mScoreBoard.mState;
        // A null state makes Arrays.equals false, so tennisPoint keeps waiting until the board has
        // a state.
        return state == null ? null : new int[] {state.teamScore0, state.teamScore1, state.teamScore0_L2, state.teamScore1_L2,
                state.teamScore0_L3, state.teamScore1_L3};
    }

    private static View pointButton(Activity board, int team, int number) {
        // View names are built from digits: team 0 with button 1 gives
        // "TagTeamBoardView_TeamBoard00" and "TagPointButton01". Only single-digit team and button
        // numbers fit this pattern.
        return find(find(board, "TagTeamBoardView_TeamBoard0" + team), "TagPointButton0" + number);
    }

    private static String score(Activity board, int team, String layer) {
        return ((TextView) find(find(board, "TagTeamBoardView_TeamBoard0" + team), "TextView_TeamBoardScore" + layer)).getText().toString();
    }

    private static ListView list(Activity activity) {
        return (ListView) find(activity, "list_view");
    }

    private void chooseItem(int index) throws Exception {
        // Settling before the click lets the dialog come up; settling after lets the choice take
        // effect.
        host.settle(0);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(index);
        host.settle(0);
    }

    private void dialogButton(int which) throws Exception {
        host.settle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Both the platform AlertDialog and the androidx one are handled. Any other dialog type
        // fails the cast.
        Button button = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((androidx.appcompat.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        host.settle(0);
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // The condition is polled for at most 150 rounds of settle(100), then checked once more so
        // that a timeout fails with an assertion.
        for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) host.settle(100);
        assertTrue(condition.getAsBoolean());
    }

    private static View find(Activity activity, String name) {
        return find(activity.getWindow().getDecorView(), name);
    }

    private static View find(View view, String name) {
        View found = AppHost.find(view, name);
        // A missing view fails at once with its name, rather than handing null to the caller.
        if (found == null) throw new AssertionError("nothing named " + name);
        return found;
    }

    private static View find(View view, Class<? extends View> type) {
        // The search is depth-first and checks the view itself before its children. It returns the
        // first match in child order, or null when none matches.
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, String name) {
        find(activity, name).performClick();
    }
}
