/*
 * Counts app launches in private preferences and shows a rating dialog once both the launch
 * threshold and the day threshold are met. The static settings are read on every call; left at 0,
 * both thresholds are met on the first launch. Rate opens the store page and No thanks stops all
 * later prompts. Later only closes the dialog, so the counters keep growing and every later launch
 * prompts again.
 */
package com.ixvaro.bowling;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks the player to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT times and
 * DAYS_UNTIL_PROMPT days have passed since the first launch.
 */
public class MyAppRater {
	static String APP_TITLE;
	static String APP_PNAME;
	static int DAYS_UNTIL_PROMPT;
	static int LAUNCHES_UNTIL_PROMPT;

	private static final String PREFS = "apprater";
	private static final String DONT_SHOW_AGAIN = "dontshowagain";
	private static final String LAUNCH_COUNT = "launch_count";
	private static final String FIRST_LAUNCH = "date_firstlaunch";
	/**
	 * A long, so DAYS_UNTIL_PROMPT * DAY_MILLIS is long arithmetic: 30 days is 2,592,000,000 ms,
	 * which would overflow an int.
	 */
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	static void app_launched(Context context) {
		final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// Once either button has stored this flag, launches are no longer counted and nothing else
		// happens.
		if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
			return;
		}
		SharedPreferences.Editor editor = prefs.edit();
		// The current launch is counted before the check, so with LAUNCHES_UNTIL_PROMPT at 5 the
		// fifth launch can prompt.
		long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
		editor.putLong(LAUNCH_COUNT, launchCount);
		long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
		// 0 means no first launch is stored yet, so this call records the current time.
		if (firstLaunch == 0) {
			firstLaunch = System.currentTimeMillis();
			editor.putLong(FIRST_LAUNCH, firstLaunch);
		}
		// Stored before the dialog shows, so the count survives even if the dialog is never
		// answered.
		editor.commit();

		// With DAYS_UNTIL_PROMPT at 3, prompting becomes possible 259,200,000 ms after the stored
		// first launch.
		if (launchCount >= LAUNCHES_UNTIL_PROMPT
				&& System.currentTimeMillis() >= firstLaunch + DAYS_UNTIL_PROMPT * DAY_MILLIS) {
			showRateDialog(context, prefs);
		}
	}

	private static void showRateDialog(final Context context, final SharedPreferences prefs) {
		new AlertDialog.Builder(context)
			.setTitle("Rate " + APP_TITLE)
			.setMessage("If you enjoy " + APP_TITLE + ", please take a moment to rate it. Thanks for your support!")
			.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					context.startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id=" + APP_PNAME)));
					stopPrompts(prefs);
				}
			})
			.setNeutralButton("Later", null)
			.setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					stopPrompts(prefs);
				}
			})
			.show();
	}

	private static void stopPrompts(SharedPreferences prefs) {
		prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).commit();
	}
}
