// Stand-in for Google Play Games services (not rebuilt): the local player's sign-in, which holds
// from the first signIn() on.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {

    private final GamesState state;

    GamesSignInClient(GamesState state) {
        this.state = state;
    }

    public Task<AuthenticationResult> isAuthenticated() {
        synchronized (state) {
            return Tasks.forResult(new AuthenticationResult(state.signedIn));
        }
    }

    /**
     * Always succeeds at once here, whereas Play Games may show sign-in UI and fail.
     */
    public Task<AuthenticationResult> signIn() {
        synchronized (state) {
            state.signedIn = true;
            return Tasks.forResult(new AuthenticationResult(true));
        }
    }
}
