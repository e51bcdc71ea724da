/*
 * Tests launch BowlingActivity repeatedly on Robolectric's shadow clock and check when its rate
 * prompt appears: on the tenth launch once two days have passed, not in twelve launches before
 * then, again after "later", and no more after rate or no thanks. After each button click the main
 * looper is idled so the click's work runs before the next launch.
 */
package com.ixvaro.bowling;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** The rate prompt, as BowlingActivity asks for it on each launch, on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.ixvaro.bowling")
public class MyAppRaterTest {
    @Before
    public void resetGame() {
        Model.setGameLevel(1);
    }

    /** Opens the game and returns the rate prompt it showed, or null. */
    static AlertDialog launch() {
        // The count taken before launching means a dialog left over from an earlier launch is not
        // mistaken for a new prompt.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(BowlingActivity.class, new Intent()).setup().get();
        // Idling runs work the activity posted during setup, so a prompt shown that way is
        // counted.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getShownDialogs().size() == shown ? null : (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Returns the prompt from the last of count launches; each loop step asserts the previous
     * launch showed nothing, so an early prompt fails and names its launch.
     */
    static AlertDialog launches(int count) {
        AlertDialog prompt = null;
        for (int i = 0; i < count; i++) {
            assertNull("launch " + i, prompt);
            prompt = launch();
        }
        return prompt;
    }

    @Test
    public void promptsOnTenthLaunchOnceTwoDaysHavePassed() {
        assertNull(launch());
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        // With the first launch above, launches(9) makes the tenth launch overall, which must
        // prompt.
        assertNotNull(launches(9));
    }

    @Test
    public void noPromptBeforeTwoDays() {
        // Twelve launches with no time passed stay silent, so the launch count alone does not
        // bring the prompt.
        assertNull(launches(12));
        ShadowSystemClock.advanceBy(Duration.ofDays(2));
        AlertDialog prompt = launch();
        assertNotNull(prompt);
        // Later asks again on a later launch.
        prompt.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(launch());
    }

    @Test
    public void rateOpensStorePageAndStopsPrompts() {
        launch();
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        AlertDialog prompt = launches(9);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=com.qspgames.bowling"), store.getData());
        assertNull(launch());
    }

    @Test
    public void noThanksStopsPrompts() {
        launch();
        ShadowSystemClock.advanceBy(Duration.ofDays(3));
        launches(9).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(launch());
        // A second launch checks that the prompt stays off, not just skipped once.
        assertNull(launch());
    }
}
