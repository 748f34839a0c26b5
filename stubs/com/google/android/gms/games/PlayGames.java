// Stand-in for Google Play Games services (not rebuilt): the entry point to the sign-in and
// players clients of the local player.
package com.google.android.gms.games;

import android.app.Activity;

public final class PlayGames {

    private PlayGames() {
    }

    public static GamesSignInClient getGamesSignInClient(Activity activity) {
        return new GamesSignInClient(GamesState.of(activity));
    }

    public static PlayersClient getPlayersClient(Activity activity) {
        return new PlayersClient(GamesState.of(activity));
    }
}
