// Stand-in for Google Play Games services (not rebuilt): the local player's achievements, kept by
// unlock and increment, listed by load, and the achievements screen.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AchievementsClient {

    private final GamesState state;

    AchievementsClient(GamesState state) {
        this.state = state;
    }

    public Task<Intent> getAchievementsIntent() {
        synchronized (state) {
            return state.answer(new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS"));
        }
    }

    public void unlock(String id) {
        synchronized (state) {
            if (state.signedIn) {
                state.achievement(id).unlocked = true;
            }
        }
    }

    /** Steps stop at the achievement's total, which unlocks it. */
    public void increment(String id, int numSteps) {
        synchronized (state) {
            if (state.signedIn) {
                GamesState.Progress p = state.achievement(id);
                p.currentSteps = Math.min(p.totalSteps, p.currentSteps + numSteps);
                p.unlocked |= p.currentSteps == p.totalSteps;
            }
        }
    }

    /**
     * In this stub forceReload is ignored and the kept state is always listed; in Play Games
     * services the argument chooses whether cached data may be used.
     */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        synchronized (state) {
            List<Achievement> list = new ArrayList<>();
            for (Map.Entry<String, GamesState.Progress> e : state.achievements().entrySet()) {
                GamesState.Progress p = e.getValue();
                list.add(new Achievement(e.getKey(), p.name, p.totalSteps, p.currentSteps, p.unlocked));
            }
            return state.answer(new AnnotatedData<>(new AchievementBuffer(list)));
        }
    }
}
