/*
 * Robolectric tests that build BowlingActivity with its intent and drive PlayArea directly. roll()
 * marks standing pins as hit and fires the rolling-stop event, and fling() sends a down, move and
 * up touch sequence. idle() advances the paused main looper so delayed work runs. Private fields
 * are read by reflection, and sheet() records the texts that ScoreView draws. Model keeps static
 * state between tests, so it is reset before each test. Every MediaPlayer created is collected so
 * that sounds can be checked.
 */
package com.ixvaro.bowling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The game screen as the app opens it: rolls, aiming, scoring, game over, Back and sounds. */
@RunWith(RobolectricTestRunner.class)
public class BowlingActivityTest {
    /**
     * Filled in creation order by the create listener; tests read the newest entries to see which
     * sound started.
     */
    private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

    @Before
    public void resetGame() {
        // Model's statics outlive a test, so each test starts from goal 130, level 1 and a fixed
        // random seed.
        Model.GOAL = 130;
        Model.setGameLevel(1);
        Model.random_.setSeed(7);
        // Robolectric's MediaPlayer shadow needs media info for each data source, so both strike
        // sounds are registered under their resource URIs.
        for (int raw : new int[] {R.raw.strike1, R.raw.strike2}) {
            ShadowMediaPlayer.addMediaInfo(
                    DataSource.toDataSource("android.resource://com.ixvaro.bowling/" + raw),
                    new ShadowMediaPlayer.MediaInfo());
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so the field must be
        // declared there and not in a superclass.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static BowlingActivity game(boolean mute) {
        Intent intent = new Intent().putExtra("IsMute", mute);
        // setup() runs the activity through create, start and resume, so the views exist and are
        // laid out.
        return Robolectric.buildActivity(BowlingActivity.class, intent).setup().get();
    }

    static void idle(long millis) {
        // Runs every main-looper message that falls due within the given span of simulated time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static Pin[] pins(PlayArea pa) throws Exception {
        // Reaches through PlayArea's pinset_ to its pinArray field.
        return (Pin[]) field(field(pa, "pinset_"), "pinArray");
    }

    static int pinsDown(PlayArea pa) throws Exception {
        int down = 0;
        // A pin that is no longer visible counts as down.
        for (Pin pin : pins(pa)) down += pin.isVisible() ? 0 : 1;
        return down;
    }

    /** Knocks down that many standing pins and reports the stop, as a ball does, then waits 1.5 s. */
    static void roll(PlayArea pa, int count) throws Exception {
        // Pins are taken in array order; a count larger than the number standing just knocks down
        // the rest.
        for (Pin pin : pins(pa)) {
            if (count > 0 && pin.isVisible()) {
                pin.setCollisionType(Pin.BALL_COLLISION_CENTER);
                count--;
            }
        }
        // Fires the same event a stopped ball does; the 1.5 s wait lets the delayed scoring and
        // reset run.
        pa.rollingEventListener_.onRollingStop();
        idle(1500);
    }

    static void rolls(PlayArea pa, int... counts) throws Exception {
        for (int count : counts) roll(pa, count);
    }

    static void touch(PlayArea pa, long down, long at, int action, float x, float y) {
        pa.onTouchEvent(MotionEvent.obtain(down, at, action, x, y, 0));
    }

    /** A quick swipe from (x, y), five steps of (dx, dy) in 60 ms. */
    static void fling(PlayArea pa, float x, float y, float dx, float dy) {
        // The moves are 10 ms apart and the up comes at 60 ms, so fling(x, y, 0, -40) ends 200 px
        // above its start.
        long t = SystemClock.uptimeMillis();
        touch(pa, t, t, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 5; i++) touch(pa, t, t + 10 * i, MotionEvent.ACTION_MOVE, x + dx * i, y + dy * i);
        touch(pa, t, t + 60, MotionEvent.ACTION_UP, x + dx * 5, y + dy * 5);
    }

    /** The texts the score sheet draws, in order. */
    static List<String> sheet(ScoreView sv) {
        final List<String> texts = new ArrayList<String>();
        // Only drawText is overridden, so the other draw calls go to a bare Canvas and just the
        // texts are kept.
        sv.onDraw(new Canvas() {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    @Test
    public void flingRollsTheBallIntoThePinsAndSetsItAgain() throws Exception {
        BowlingActivity a = game(false);
        PlayArea pa = a.findViewById(R.id.PlayArea);
        ScoreView sv = a.findViewById(R.id.ScoreView);
        Ball ball = (Ball) field(pa, "ball_");
        // x_ and y_ are the ball's top-left corner, so adding the radius gives its centre as the
        // touch point.
        float x = (Float) field(ball, "x_") + ball.getRadius(), y = (Float) field(ball, "y_") + ball.getRadius();

        fling(pa, x, y, 0, -40);
        assertTrue(ball.isRolling());
        // The player created second to last is the one started by the roll.
        assertEquals(MediaPlayer.class, players.get(players.size() - 2).getClass());
        assertTrue(players.get(players.size() - 2).isPlaying());

        Canvas canvas = new Canvas(Bitmap.createBitmap(Model.getBowlingScreenWidth(), Model.getBowlingScreenHeight(), Bitmap.Config.ARGB_8888));
        // The loop is capped at 1000 steps, so a ball that never stops fails the assertion below
        // instead of hanging the test.
        for (int i = 0; i < 1000 && ball.isRolling(); i++) {
            pa.update();
            pa.doDraw(canvas);
        }
        assertFalse(ball.isRolling());
        assertTrue((Float) field(ball, "y_") < y);
        for (int i = 0; i < 60; i++) pa.doDraw(canvas);
        int down = pinsDown(pa);
        assertTrue("pins down " + down, down > 0);
        // The newest player is the sound started once the pins are hit.
        assertTrue(players.get(players.size() - 1).isPlaying());

        idle(1500);
        // A full rack is stored as Frame.BALL_ROLLED_STRIKE, not as 10.
        assertEquals(down == 10 ? Frame.BALL_ROLLED_STRIKE : down, sv.getFrames()[0].balls_[0]);
        // After 1.5 s the ball is back at the fling start, within 1 px, and at rest.
        assertEquals(y, (Float) field(ball, "y_") + ball.getRadius(), 1F);
        assertEquals(0, ball.getSpeed());
    }

    @Test
    public void angledRollBouncesOffTheSideOnce() throws Exception {
        PlayArea pa = game(false).findViewById(R.id.PlayArea);
        Ball ball = (Ball) field(pa, "ball_");
        float x = (Float) field(ball, "x_") + ball.getRadius(), y = (Float) field(ball, "y_") + ball.getRadius();
        // A swipe up and to the left gives the ball a negative x speed until it hits the side.
        fling(pa, x, y, -30, -30);
        assertTrue(ball.getSpeedX() < 0);
        float minX = x;
        for (int i = 0; i < 1000 && ball.isRolling(); i++) {
            pa.update();
            minX = Math.min(minX, (Float) field(ball, "x_"));
        }
        assertTrue(ball.boundsHit_);
        // Off the left side it heads right at the model's left angle, and stays on that course.
        assertTrue(ball.getSpeedX() > 0);
        assertEquals(Math.toRadians(Model.LEFT_ANGLE), ball.angleRad_, 1e-9);
        // The leftmost x must be at least 20 px left of the start, so the ball really reached the
        // side before turning.
        assertTrue(minX < x - 20);
    }

    @Test
    public void laneThreadRollsTheBallWhileTheSurfaceLives() throws Exception {
        PlayArea pa = game(false).findViewById(R.id.PlayArea);
        Ball ball = (Ball) field(pa, "ball_");
        float x = (Float) field(ball, "x_") + ball.getRadius(), y = (Float) field(ball, "y_") + ball.getRadius();
        // surfaceCreated starts the lane's ViewThread, which then moves the ball in real time;
        // that is why the loop below sleeps instead of idling the looper.
        SurfaceHolder holder = shadowOf(pa).getFakeSurfaceHolder();
        pa.surfaceCreated(holder);
        ViewThread thread = (ViewThread) field(pa, "thread_");
        assertTrue(thread.isAlive());

        fling(pa, x, y, 0, -40);
        assertTrue(ball.isRolling());
        for (int i = 0; i < 100 && ball.isRolling(); i++) Thread.sleep(100);
        assertFalse(ball.isRolling());
        assertTrue((Float) field(ball, "y_") < y);

        // The thread has ended when the surface is gone, so a surface made again at once gets a new one.
        pa.surfaceDestroyed(holder);
        assertFalse(thread.isAlive());
        pa.surfaceCreated(holder);
        ViewThread next = (ViewThread) field(pa, "thread_");
        assertTrue(next.isAlive());
        pa.surfaceDestroyed(holder);
        assertFalse(next.isAlive());

        // The loop updates the game 30 times for each second that passes.
        final AtomicInteger updates = new AtomicInteger();
        // update() is replaced by a counter, so only the pacing of the loop is measured.
        PlayArea counted = new PlayArea(pa.getContext()) {
            @Override
            void update() {
                updates.incrementAndGet();
            }
        };
        ViewThread pacing = new ViewThread(counted);
        pacing.setRunning(true);
        pacing.start();
        // PlayArea's monitor is notified every 10 ms until the first update, so a thread that
        // waits on it gets woken.
        while (updates.get() == 0) {
            synchronized (counted) { counted.notify(); }
            Thread.sleep(10);
        }
        long from = System.currentTimeMillis();
        int first = updates.get();
        Thread.sleep(1000);
        int done = updates.get() - first;
        long took = System.currentTimeMillis() - from;
        pacing.setRunning(false);
        pacing.join();
        // At 30 updates a second, 1004 ms allows 1004 * 30 / 1000 + 3 = 33 updates; only going
        // faster fails.
        assertTrue(done + " updates in " + took + " ms", done <= took * 30 / 1000 + 3);
    }

    @Test
    public void longPressThenDragMovesTheBall() throws Exception {
        PlayArea pa = game(false).findViewById(R.id.PlayArea);
        Ball ball = (Ball) field(pa, "ball_");
        float x = (Float) field(ball, "x_") + ball.getRadius(), y = (Float) field(ball, "y_") + ball.getRadius();
        long t = SystemClock.uptimeMillis();
        touch(pa, t, t, MotionEvent.ACTION_DOWN, x, y);
        // Holding still for a second switches on ball-position mode.
        idle(1000);
        assertTrue(Model.ballPositionMode_);
        touch(pa, t, t + 1000, MotionEvent.ACTION_MOVE, 60, y);
        touch(pa, t, t + 1100, MotionEvent.ACTION_UP, 70, y);
        assertFalse(Model.ballPositionMode_);
        // The ball's left edge ends at the release x minus the radius scaled at lly_.
        assertEquals(70 - ball.modelRef_.getScaleAt(ball.modelRef_.lly_) * ball.radius_, (Float) field(ball, "x_"), 0F);
        assertFalse(ball.isRolling());
    }

    @Test
    public void wholeGameTotalsAgreeOnSheetAndPlayerAndReturnToMenu() throws Exception {
        BowlingActivity a = game(false);
        PlayArea pa = a.findViewById(R.id.PlayArea);
        ScoreView sv = a.findViewById(R.id.ScoreView);
        Player player = (Player) field(a, "player_");
        // A strike, then 7/3, then 9 0: 10+7+3 = 20, 20+10+9 = 39, 39+9 = 48. Each box draws its
        // marks, its running total and its number, and frames 4 to 6 only show their numbers.
        rolls(pa, 10, 7, 3, 9, 0);
        assertEquals(Arrays.asList("X", "20", "1", "7", "/", "39", "2", "9", "0", "48", "3", "4", "5", "6"), sheet(sv));
        // Twelve zeros fill frames 4 to 9; the game is not over yet.
        rolls(pa, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertFalse(a.isFinishing());
        // A tenth-frame strike with 7 and 2 adds 19, so 48 + 19 = 67.
        rolls(pa, 10, 7, 2);
        assertEquals(67, player.getTotalScore());
        // The row has moved on to frames 6 to 11; the tenth frame's extra rolls show in box 11.
        assertEquals(Arrays.asList("0", "0", "48", "6", "0", "0", "48", "7", "0", "0", "48", "8", "0", "0", "48", "9",
                "X", "67", "10", "7", "2", "67", "11"), sheet(sv));
        // The last roll ends the game, and the result intent carries the total.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(67, shadowOf(a).getResultIntent().getIntExtra("TotalScore", 0));
    }

    @Test
    public void tenthFrameExtraRollsCountOnce() throws Exception {
        int[][] games = {
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 7, 2},
            {10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10, 10},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 7, 3},
            {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 4, 5},
        };
        // 10+7+2 = 19; twelve strikes give 300; 10+7+3 = 20; a 6/4 spare plus 5 gives 15.
        int[] totals = {19, 300, 20, 15};
        for (int g = 0; g < games.length; g++) {
            BowlingActivity a = game(false);
            PlayArea pa = a.findViewById(R.id.PlayArea);
            rolls(pa, games[g]);
            assertTrue(a.isFinishing());
            assertEquals(totals[g], shadowOf(a).getResultIntent().getIntExtra("TotalScore", 0));
            List<String> texts = sheet((ScoreView) a.findViewById(R.id.ScoreView));
            assertTrue(texts.contains(String.valueOf(totals[g])));
        }
    }

    @Test
    public void challengeSaysWonLostOrTieAndOkStartsNewGame() throws Exception {
        // Level 2 is the challenge mode, whose label reads Expert: and the goal.
        Model.setGameLevel(2);
        ActivityController<BowlingActivity> c = Robolectric.buildActivity(BowlingActivity.class).setup();
        BowlingActivity a = c.get();
        PlayArea pa = a.findViewById(R.id.PlayArea);
        ScoreView sv = a.findViewById(R.id.ScoreView);
        // Goal 130 with no pins gives a loss and a next goal of 65, score 0 against goal 0 ties,
        // and score 1 against goal 0 wins.
        int[] goals = {130, 0, 0};
        int[] firstRoll = {0, 0, 1};
        String[] messages = {"You have LOST.Next challenge is 65.", "It is TIE.Next challenge is 0.",
                "You have WON.Next challenge is 0."};
        for (int g = 0; g < goals.length; g++) {
            Model.GOAL = goals[g];
            roll(pa, firstRoll[g]);
            // Twenty rolls in all, two for each of ten frames, with no strike or spare to add
            // extra rolls.
            for (int i = 1; i < 20; i++) roll(pa, 0);
            DialogFragment challenge = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("challengedialog");
            AlertDialog dialog = (AlertDialog) challenge.getDialog();
            assertEquals(messages[g], ((TextView) shadowOf(dialog).getView()).getText().toString());
            // The dialog's negative button starts a new game: the goal label is refreshed, the
            // sheet is back to bare frame numbers 1 to 6 and the dialog fragment is gone.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle(0);
            assertFalse(a.isFinishing());
            assertEquals("Expert:" + Model.GOAL, ((TextView) a.findViewById(R.id.scoreGoal)).getText().toString());
            assertEquals(Arrays.asList("1", "2", "3", "4", "5", "6"), sheet(sv));
            assertNull(a.getSupportFragmentManager().findFragmentByTag("challengedialog"));
        }

        // Rebuilt while the dialog shows, the screen shows the same result and the goal moves once.
        Model.GOAL = 130;
        for (int i = 0; i < 20; i++) roll(pa, 0);
        // The activity is rebuilt while the result dialog is still up.
        c.recreate();
        idle(0);
        DialogFragment challenge = (DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("challengedialog");
        AlertDialog dialog = (AlertDialog) challenge.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals(messages[0], ((TextView) shadowOf(dialog).getView()).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals("Expert:65", ((TextView) c.get().findViewById(R.id.scoreGoal)).getText().toString());
    }

    @Test
    public void backReturnsScoreMuteAndGoal() {
        Model.GOAL = 140;
        BowlingActivity a = game(true);
        // onKeyDown returns true for Back, consuming the key, and finishes with a result.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        // No rolls were made, so the total is 0; the mute flag and goal come back as they were
        // given.
        assertEquals(0, result.getIntExtra("TotalScore", -1));
        assertTrue(result.getBooleanExtra("IsMute", false));
        assertEquals(140, result.getIntExtra("Goal", 0));
    }

    @Test
    public void mutedGamePlaysNoSound() throws Exception {
        PlayArea pa = game(true).findViewById(R.id.PlayArea);
        // Both events would start a sound, and players are created for them, but with mute on none
        // of them plays.
        pa.rollingEventListener_.onRollingStart();
        pa.rollingEventListener_.onCollision();
        assertFalse(players.isEmpty());
        for (MediaPlayer player : players) assertFalse(player.isPlaying());
    }
}
