/*
 * Robolectric tests of the menu screen. click() finds the single view showing a string resource's
 * text, clicks it and runs the main looper. play() clicks a game button, takes the intent started
 * for a result and feeds back a result as BowlingActivity does. leaderboardScore() reads the score
 * sent to the leaderboard, and restoreScreen() and restore() run HighScoreRestoreActivity and
 * relay its result. Model's statics are reset before each test. Saved preferences and the sign-in
 * state carry the menu's state between these steps.
 */
package com.ixvaro.bowling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Random;

/** The menu screen, driven as Android runs it: clicks, results and the main looper. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void resetGame() {
        Model.GOAL = 130;
        Model.setGameLevel(1);
    }

    static void click(Activity a, int textId) {
        ArrayList<View> buttons = new ArrayList<View>();
        a.getWindow().getDecorView().findViewsWithText(buttons, a.getString(textId), View.FIND_VIEWS_WITH_TEXT);
        // Exactly one match is required, so a label shared by two views fails here instead of
        // clicking the wrong one.
        assertEquals(a.getString(textId), 1, buttons.size());
        buttons.get(0).performClick();
        // Click handlers may post work, so the looper is run before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static MainActivity menu() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static Intent gameResult(int total, int goal, boolean mute) {
        // These keys match those BowlingActivity returns in BowlingActivityTest.
        return new Intent().putExtra("TotalScore", total).putExtra("Goal", goal).putExtra("IsMute", mute);
    }

    /** Plays a game from the menu and hands its result back as BowlingActivity does. */
    static Intent play(MainActivity a, int button, Intent result) {
        click(a, button);
        Intent game = shadowOf(a).getNextStartedActivityForResult().intent;
        // Delivers the result to the menu as if the game had finished with RESULT_OK.
        shadowOf(a).receiveResult(game, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        return game;
    }

    static long leaderboardScore(MainActivity a) {
        // The handler is called directly; the score extra reads -1 when the started intent has
        // none.
        a.onLeaderboardClicked(null);
        Intent board = shadowOf(a).getNextStartedActivity();
        assertEquals(Games.ACTION_SHOW_LEADERBOARD, board.getAction());
        return board.getLongExtra(Games.EXTRA_SCORE, -1);
    }

    static float speedScale() throws Exception {
        // BALL_SPEED_SCALE is a private static, so it is read by reflection with a null target.
        Field f = Model.class.getDeclaredField("BALL_SPEED_SCALE");
        f.setAccessible(true);
        return f.getFloat(null);
    }

    @Test
    public void menuOpensWithSpeedsAndInHousePage() throws Exception {
        MainActivity a = menu();
        assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        Spinner speeds = a.findViewById(R.id.speedSpinner);
        assertEquals(5, speeds.getCount());
        // The selected position is one less than DEFAULT_BALL_SPEED.
        assertEquals(MainActivity.DEFAULT_BALL_SPEED - 1, speeds.getSelectedItemPosition());

        WebView page = a.findViewById(R.id.qui_adview);
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/"));
        // The page comes from the app's assets; the path after the prefix must open as an asset.
        assertNotNull(a.getAssets().open(url.substring("file:///android_asset/".length())));

        // A link tapped in the page opens outside the app.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://example.com/game"));
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://example.com/game"), link.getData());
    }

    @Test
    public void chosenSpeedReachesGameAndIsSaved() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Spinner speeds = c.get().findViewById(R.id.speedSpinner);
        speeds.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        click(c.get(), R.string.play);
        // Position 0 sets the scale to 1/3 as a float, 0.33333334.
        assertEquals(0.33333334F, speedScale(), 0F);
        assertEquals(BowlingActivity.class.getName(),
                shadowOf(c.get()).getNextStartedActivityForResult().intent.getComponent().getClassName());
        c.pause().stop().destroy();

        MainActivity again = menu();
        // The choice is saved, so a new menu opens with it and level 2 uses the same scale.
        assertEquals(0, ((Spinner) again.findViewById(R.id.speedSpinner)).getSelectedItemPosition());
        click(again, R.string.level2);
        assertEquals(0.33333334F, speedScale(), 0F);
    }

    @Test
    public void muteFlagGoesToGameAndComesBack() {
        MainActivity a = menu();
        click(a, R.string.sound);
        // Sound was toggled to mute, so the game gets IsMute true. The result's flag then becomes
        // the menu's state: false here makes the next game unmuted, and true there mutes the one
        // after.
        Intent game = play(a, R.string.play, gameResult(0, 130, false));
        assertTrue(game.getBooleanExtra("IsMute", false));
        Intent next = play(a, R.string.play, gameResult(0, 130, true));
        assertFalse(next.getBooleanExtra("IsMute", true));
        click(a, R.string.play);
        assertTrue(shadowOf(a).getNextStartedActivityForResult().intent.getBooleanExtra("IsMute", false));
    }

    @Test
    public void levelsOpenTheGameWithTheirGoalLabelAndBanner() {
        MainActivity a = menu();
        String[] labels = {"Beginner", "Beginner", "Expert:130"};
        int[] buttons = {R.string.play, R.string.level1, R.string.level2};
        for (int i = 0; i < buttons.length; i++) {
            click(a, buttons[i]);
            IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            // Play and both levels all start the game with request code 10.
            assertEquals(10, started.requestCode);
            BowlingActivity game = Robolectric.buildActivity(BowlingActivity.class, started.intent).setup().get();
            // Play and level 1 both show Beginner; level 2 shows Expert and the goal.
            assertEquals(labels[i], ((TextView) game.findViewById(R.id.scoreGoal)).getText().toString());
            ViewGroup ad = game.findViewById(R.id.adPlaceHolder);
            assertEquals(1, ad.getChildCount());
        }
    }

    @Test
    public void gameResultKeepsHighestPerfectCountAndGoal() {
        MainActivity a = menu();
        int seed = 0;
        while (new Random(seed).nextInt(2) != 0) seed++;
        BaseUtil.random_.setSeed(seed);
        play(a, R.string.level1, gameResult(120, 130, false));
        assertEquals("Ad", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(120, leaderboardScore(a));

        while (new Random(seed).nextInt(2) == 0) seed++;
        BaseUtil.random_.setSeed(seed);
        int dialogs = ShadowDialog.getShownDialogs().size();
        play(a, R.string.level2, gameResult(300, 215, false));
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        SharedPreferences prefs = a.getPreferences(Context.MODE_PRIVATE);
        assertEquals(300, prefs.getInt("HighestScore", 0));
        // FullScore counts 300-point games, here 1.
        assertEquals(1, prefs.getInt("FullScore", 0));
        assertEquals(215, prefs.getInt("Goal", 0));
        // Level 2 results never reach the leaderboard.
        assertEquals(120, leaderboardScore(a));

        // 200 does not replace the highest score of 300, but the goal always follows the latest
        // result.
        play(a, R.string.level2, gameResult(200, 207, false));
        assertEquals(300, prefs.getInt("HighestScore", 0));
        assertEquals(207, prefs.getInt("Goal", 0));
    }

    @Test
    public void savedGoalIsPlayedAfterRestart() {
        MainActivity a = menu();
        // The goal of 140 is saved to preferences.
        play(a, R.string.level2, gameResult(150, 140, false));
        // Resetting the static goal shows that the new menu reads the saved 140 rather than
        // Model.GOAL.
        Model.GOAL = 130;
        MainActivity again = menu();
        click(again, R.string.level2);
        BowlingActivity game = Robolectric.buildActivity(BowlingActivity.class,
                shadowOf(again).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Expert:140", ((TextView) game.findViewById(R.id.scoreGoal)).getText().toString());
    }

    @Test
    public void helpShowsTextWithBackAndExit() {
        MainActivity a = menu();
        click(a, R.string.help);
        AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.help_txt), shadowOf(help).getMessage().toString());
        // The negative button closes the help but keeps the menu open.
        help.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(help.isShowing());
        assertFalse(a.isFinishing());

        // Rebuilt while the help shows, the screen shows it again.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        click(c.get(), R.string.help);
        c.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        click(a, R.string.help);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void submitAndLeaderboardNeedSignIn() {
        // The controller is only created, not started, so sign-in has not connected; the
        // leaderboard click shows a toast and starts nothing.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity a = c.get();
        click(a, R.string.leaderboard);
        assertEquals("Could not sign into Google play services", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        // A level 1 result while signed out is kept, and Submit sends it once signed in.
        play(a, R.string.level1, gameResult(180, 130, false));
        // Starting and resuming connects, as the toast shows.
        c.start().resume();
        assertEquals("Signed into google play services", ShadowToast.getTextOfLatestToast());
        click(a, R.string.submit);
        assertEquals(180, leaderboardScore(a));
    }

    @Test
    public void signInFailureResolvesOrShowsTheErrorDialog() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).create().get();
        PendingIntent resolution = PendingIntent.getActivity(a, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        a.onConnectionFailed(new ConnectionResult(4, resolution));
        // A failure that carries a resolution starts it for a result under request code 1001.
        assertEquals(1001, shadowOf(a).getLastIntentSenderRequest().requestCode);
        // A resolution that failed is over: the next failure resolves again, and one that comes
        // back with data signs in.
        a.onActivityResult(1001, Activity.RESULT_CANCELED, null);
        PendingIntent again = PendingIntent.getActivity(a, 1, new Intent("again"), PendingIntent.FLAG_IMMUTABLE);
        a.onConnectionFailed(new ConnectionResult(4, again));
        assertEquals(again.getIntentSender(), shadowOf(a).getLastIntentSenderRequest().intentSender);
        a.onActivityResult(1001, Activity.RESULT_OK, new Intent());
        assertEquals("Signed into google play services", ShadowToast.getTextOfLatestToast());

        MainActivity b = menu();
        // Without a resolution, the failure shows a toast and an error dialog whose message
        // contains the code.
        b.onConnectionFailed(new ConnectionResult(4));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Failed to sign into google play services", ShadowToast.getTextOfLatestToast());
        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(error).getMessage().toString().contains("4"));
        // While that failure is being handled, another one shows nothing more.
        b.onConnectionFailed(new ConnectionResult(5));
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(error, ShadowDialog.getLatestDialog());
        // Once the dialog is closed, the next failure shows one again.
        error.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        b.onConnectionFailed(new ConnectionResult(6));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("6"));
    }

    @Test
    public void restoreShowsKeyAndTakesTypedScore() throws Exception {
        MainActivity a = menu();
        // A perfect game makes the count 1.
        play(a, R.string.level1, gameResult(300, 130, false));
        HighScoreRestoreActivity shown = restoreScreen(a);
        click(shown, R.string.show_key);
        String text = ((TextView) shown.findViewById(R.id.current_score_key)).getText().toString();
        assertTrue(text, text.startsWith("Score:1 Key:"));
        String key = text.substring("Score:1 Key:".length());
        // The key is the first ten hex digits of the MD5 of device, app and score.
        String id = Settings.Secure.getString(shown.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The id, the package name, Model.APP_ID, "1000" and the count are joined and hashed.
        byte[] md5 = MessageDigest.getInstance("MD5").digest((id + "com.qspgames.bowling" + Model.APP_ID + "1000" + "1").getBytes());
        // %032X pads to 32 upper-case hex digits, keeping leading zeros, before the first ten are
        // taken.
        assertEquals(String.format("%032X", new BigInteger(1, md5)).substring(0, 10), key);

        // A fresh install: the count is back to 0 until the shown key restores it.
        a.getPreferences(Context.MODE_PRIVATE).edit().clear().commit();
        MainActivity fresh = menu();
        // A wrong key fails, and so does the right key with an empty score; after both the restore
        // screen still gets MaxScore 0.
        restore(fresh, "1", "0000000000");
        assertEquals("Score retrieve failed!", ShadowToast.getTextOfLatestToast());
        restore(fresh, "", key);
        assertEquals("Score retrieve failed!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, restoreScreen(fresh).getIntent().getIntExtra("MaxScore", -1));
        // The right score and key restore the count, and a new menu then passes 1 as MaxScore.
        restore(fresh, "1", key);
        assertEquals("Score retrieve successful!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, restoreScreen(menu()).getIntent().getIntExtra("MaxScore", -1));
    }

    static HighScoreRestoreActivity restoreScreen(MainActivity a) {
        click(a, R.string.restore);
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        // The restore screen is started under RETRIEVE_SCORE_CODE.
        assertEquals(HighScoreRestoreActivity.RETRIEVE_SCORE_CODE, started.requestCode);
        return Robolectric.buildActivity(HighScoreRestoreActivity.class, started.intent).setup().get();
    }

    static void restore(MainActivity a, String score, String key) {
        HighScoreRestoreActivity r = restoreScreen(a);
        ((EditText) r.findViewById(R.id.scoreEdit)).setText(score);
        ((EditText) r.findViewById(R.id.keyEdit)).setText(key);
        click(r, R.string.restore);
        // The restore click must finish the screen; its result code and data are then passed back
        // to the menu as the reply to its request.
        assertTrue(r.isFinishing());
        shadowOf(a).receiveResult(r.getIntent(), shadowOf(r).getResultCode(), shadowOf(r).getResultIntent());
    }

    @Test
    public void exitAndBackSubmitPerfectGameThenFinish() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity a = c.get();
        // A perfect level 1 game is played while signed out, then the menu is started and resumed
        // so it signs in.
        play(a, R.string.level1, gameResult(300, 130, false));
        c.start().resume();
        click(a, R.string.exit);
        assertTrue(a.isFinishing());
        // Exit sends the kept 300 to the leaderboard and finishes the menu.
        assertEquals(300, leaderboardScore(a));

        MainActivity b = menu();
        // Back is consumed and finishes the menu as well.
        assertTrue(b.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(b.isFinishing());
    }
}
