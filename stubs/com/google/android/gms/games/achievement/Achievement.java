// Stand-in for Google Play Games services (not rebuilt): one achievement as a load lists it. The
// game's arrays carry no descriptions, so the description is empty.
package com.google.android.gms.games.achievement;

public final class Achievement {

    public static final int TYPE_INCREMENTAL = 1;
    public static final int STATE_UNLOCKED = 1;

    private final String id;
    private final String name;
    private final int totalSteps;
    private final int currentSteps;
    private final boolean unlocked;

    /** More than one step makes an incremental achievement. */
    public Achievement(String id, String name, int totalSteps, int currentSteps, boolean unlocked) {
        this.id = id;
        this.name = name;
        this.totalSteps = totalSteps;
        this.currentSteps = currentSteps;
        this.unlocked = unlocked;
    }

    public String getAchievementId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        // Always empty in this stub, unlike Play Games services, which return the achievement's
        // description.
        return "";
    }

    public int getType() {
        return totalSteps > 1 ? TYPE_INCREMENTAL : 0;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public int getTotalSteps() {
        return totalSteps;
    }

    public int getState() {
        return unlocked ? STATE_UNLOCKED : 0;
    }
}
