// Stand-in for Google Play Games services (not rebuilt): the signed-in local player.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;

public class PlayersClient {

    private final GamesState state;

    PlayersClient(GamesState state) {
        this.state = state;
    }

    public Task<Player> getCurrentPlayer() {
        synchronized (state) {
            // A fixed player here, not the signed-in account's.
            return state.answer(new Player("local", "Local Player"));
        }
    }
}
