/*
 * Stand-in for Google Play games, which is not served. Leaderboards keep the best score submitted
 * for each leaderboard id in the signed-in client, and the leaderboard intent names the
 * leaderboard and carries that score.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games {
    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";
    public static final String EXTRA_LEADERBOARD_ID = "leaderboardId";
    public static final String EXTRA_SCORE = "score";

    private Games() {
    }

    public static final class Leaderboards {
        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Long best = client.leaderboardScores.get(leaderboardId);
            if (best == null || score > best) {
                client.leaderboardScores.put(leaderboardId, score);
            }
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            Intent intent = new Intent(ACTION_SHOW_LEADERBOARD);
            intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
            Long best = client.leaderboardScores.get(leaderboardId);
            if (best != null) {
                intent.putExtra(EXTRA_SCORE, best.longValue());
            }
            return intent;
        }
    }
}
