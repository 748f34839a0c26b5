/*
 * Launches MainPanelActivity through UnityHost and checks the start screen and the foreground
 * bookkeeping. That bookkeeping is the in-memory flag AppStatic.appForeground and its copy stored
 * in preferences as the text "true" or "false". Each test builds its own host, so state starts
 * from a fresh launch. Lifecycle steps go through host.controller, and Unity's calls go through
 * host.call, which settles the looper afterwards.
 */
package com.games.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.games.unitygames.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchAddsTheSplashOverlayAndHideSplashViewHidesIt() throws Exception {
        UnityHost host = new UnityHost();
        View splash = host.activity.findViewById(R.id.splashlayout);
        assertEquals(View.VISIBLE, splash.getVisibility());
        // The splash background must be a BitmapDrawable or the cast fails, and its top-left pixel
        // must be exactly rgb(20, 40, 120).
        assertEquals(Color.rgb(20, 40, 120), ((BitmapDrawable) splash.getBackground()).getBitmap().getPixel(0, 0));
        assertEquals(View.GONE, host.activity.findViewById(R.id.progressBar_1).getVisibility());
        // the profile is written and the app is in the foreground
        assertEquals("1", host.call("getCS"));
        assertTrue(AppStatic.appForeground);
        assertEquals("true", AppStatic.getAppDataFromPrefs(host.activity, AppStatic._isAppInForground));

        host.call("hideSplashView");
        assertEquals(View.GONE, splash.getVisibility());
    }

    @Test
    public void foregroundFlagsFollowPauseResumeExitAndDestroy() throws Exception {
        UnityHost host = new UnityHost();
        host.controller.pause();
        assertFalse(AppStatic.appForeground);
        host.controller.resume();
        assertTrue(AppStatic.appForeground);

        // Exiting sends Unity onDestroyCalled with done, clears both the flag and its stored copy,
        // and starts a home-category intent, which the shadow reads back below.
        host.call("exit_Activity");
        assertTrue(host.sent("onDestroyCalled", "done"));
        assertFalse(AppStatic.appForeground);
        assertEquals("false", AppStatic.getAppDataFromPrefs(host.activity, AppStatic._isAppInForground));
        Intent home = shadowOf(host.activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));

        host.controller.resume();
        assertEquals("true", AppStatic.getAppDataFromPrefs(host.activity, AppStatic._isAppInForground));
        // Counting the messages first makes the index point at the first message sent after the
        // lifecycle ends, which must be the destroy report.
        int before = host.messages().size();
        host.controller.pause().stop().destroy();
        assertEquals("Engine, onDestroyCalled, done", host.messages().get(before));
        assertFalse(AppStatic.appForeground);
    }
}
