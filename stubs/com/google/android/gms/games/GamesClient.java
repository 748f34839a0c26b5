// Stand-in for Google Play Games services (not rebuilt): the activation hint, which only a game
// started from a Play Games notification has; here none ever is, so it is null.
package com.google.android.gms.games;

import android.os.Bundle;

import com.google.android.gms.tasks.Task;

public class GamesClient {

    private final GamesState state;

    GamesClient(GamesState state) {
        this.state = state;
    }

    public Task<Bundle> getActivationHint() {
        synchronized (state) {
            // Always null here, even after a launch from a Play Games notification.
            return state.answer(null);
        }
    }
}
