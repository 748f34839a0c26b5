// Stand-in for Google Play Games services (not rebuilt): what the service remembers for the running
// app process (a new Application is a new process): whether the one local player is signed in,
// the achievements, the best score per leaderboard and the saved games, all filled only by the
// calls made on the clients.
package com.google.android.gms.games;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;

final class GamesState {

    private static GamesState current;

    private final Context app;
    boolean signedIn;
    private final Map<String, Progress> achievements = new LinkedHashMap<>();
    final Map<String, Long> bestScores = new HashMap<>();
    final Map<String, Saved> saves = new HashMap<>();
    /** Snapshots handed out by open and not yet committed or discarded, with the version they were opened on. */
    final Map<Snapshot, Integer> opened = new IdentityHashMap<>();

    /** An achievement's progress; one with more than one step to go is incremental. */
    static final class Progress {
        String name;
        int totalSteps = 1;
        int currentSteps;
        boolean unlocked;
    }

    /** A saved game: the kept version, how often it was replaced, and commits made on older versions. */
    static final class Saved {
        Snapshot kept;
        int version;
        final Deque<Snapshot> conflicts = new ArrayDeque<>();

        Saved(Snapshot kept) {
            this.kept = kept;
        }
    }

    private GamesState(Context app) {
        this.app = app;
    }

    /**
     * The state lives only in this process's memory and is replaced when the application context
     * changes, unlike Play Games services, which keep sign-in, achievements, scores and saves on
     * their servers.
     */
    static synchronized GamesState of(Context context) {
        Context app = context.getApplicationContext();
        if (current == null || current.app != app) {
            current = new GamesState(app);
        }
        return current;
    }

    /** The value for a signed-in player; a failed task asking for sign-in otherwise. */
    <T> Task<T> answer(T value) {
        return signedIn ? Tasks.forResult(value)
                : Tasks.<T>forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
    }

    /**
     * Every achievement known so far: first those of the game's own arrays (achievement_id_array,
     * achievement_name_array and achievement_score_array, whose score above 1 is the step count
     * of an incremental one), then those met only in calls, named by their id.
     */
    Map<String, Progress> achievements() {
        if (achievements.isEmpty()) {
            String[] ids = strings("achievement_id_array");
            String[] names = strings("achievement_name_array");
            int scores = app.getResources().getIdentifier("achievement_score_array", "array", app.getPackageName());
            int[] steps = scores == 0 ? new int[0] : app.getResources().getIntArray(scores);
            for (int i = 0; i < ids.length; i++) {
                Progress p = new Progress();
                p.name = i < names.length ? names[i] : ids[i];
                p.totalSteps = i < steps.length ? Math.max(1, steps[i]) : 1;
                achievements.put(ids[i], p);
            }
        }
        return achievements;
    }

    Progress achievement(String id) {
        Progress p = achievements().get(id);
        if (p == null) {
            p = new Progress();
            p.name = id;
            achievements.put(id, p);
        }
        return p;
    }

    private String[] strings(String arrayName) {
        Resources res = app.getResources();
        int id = res.getIdentifier(arrayName, "array", app.getPackageName());
        return id == 0 ? new String[0] : res.getStringArray(id);
    }
}
