// Stand-in for Google Play Games services (not rebuilt): the local player's best score per
// leaderboard and the leaderboard screens; the one-leaderboard screen shows that best score.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class LeaderboardsClient {

    private final GamesState state;

    LeaderboardsClient(GamesState state) {
        this.state = state;
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        synchronized (state) {
            return state.answer(new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS"));
        }
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        synchronized (state) {
            Intent screen = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD")
                    .putExtra("leaderboardId", leaderboardId);
            Long best = state.bestScores.get(leaderboardId);
            if (best != null) {
                screen.putExtra("score", best.longValue());
            }
            return state.answer(screen);
        }
    }

    public void submitScore(String leaderboardId, long score) {
        synchronized (state) {
            if (state.signedIn) {
                // Only the local player's best per leaderboard is kept here, with no time spans or
                // other players, unlike Play Games services.
                state.bestScores.merge(leaderboardId, score, Math::max);
            }
        }
    }
}
