// Stand-in for Unity's engine player (the engine is not rebuilt): only what the plug-in calls.
// UnitySendMessage prints each message on one line, so that a run can be read.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String methodName, String message) {
        System.out.println("UnitySendMessage(" + gameObject + ", " + methodName + ", " + message + ")");
    }
}
