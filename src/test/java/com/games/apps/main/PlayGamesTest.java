/*
 * Drives Play Games sign-in, saved games, achievements, leaderboards and the multiplayer screens
 * through MainPanelActivity as Unity would. Two things are then checked: the messages Unity
 * received, collected in order by texts, and the intents the activity started for a result, read
 * by nextScreen. Activity results go through result, which settles the host so background work and
 * posted callbacks finish before the asserts. Snapshot conflicts are made by opening several
 * copies of one snapshot with a second client and committing each copy.
 */
package com.games.apps.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.games.unitygames.R;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Play Games and the multiplayer screens through MainPanelActivity, then the rules they rest on.
 * The stand-in's package is instrumented so that its clock is Robolectric's, which only the test
 * moves: snapshot times are then equal or newer as the test says.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.games")
public class PlayGamesTest {

    /**
     * These are the actions the started screen intents must carry.
     */
    private static final String ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";
    private static final String LEADERBOARDS = "com.google.android.gms.games.SHOW_LEADERBOARDS";
    private static final String LEADERBOARD = "com.google.android.gms.games.SHOW_LEADERBOARD";

    @Test
    public void playGames() throws Exception {
        UnityHost host = new UnityHost();
        // The launch signs in by itself: onGoogleConnected with 1 arrives without any call.
        assertTrue(host.sent("onGoogleConnected", "1"));
        assertEquals(true, host.call("isLogin"));

        host.call("saveGameState", "slot", "level 3", "", "d");
        assertTrue(host.sent("onSaved", "Saved"));
        host.call("loadGameState", "slot");
        assertTrue(host.sent("onLoadGame", "level 3"));
        host.call("saveGameState", "slot", "level 4", "", "d");
        host.call("loadGameState", "slot");
        // A name never saved loads as an empty text, the last of the three onLoadGame texts.
        host.call("loadGameState", "never saved");
        assertEquals(Arrays.asList("level 3", "level 4", ""), texts(host, "onLoadGame"));

        host.call("CallUnlockAchievements", "Collector");
        // The 3 steps here and the 4 below for index 1 add up to the 7 of 10 in the Ten Wins
        // entry.
        host.call("CallUnlockIncrementalAchievements", "Ten Wins", "3");
        host.call("unlockAchievement", "0", "");
        host.call("unlockIncrementalAchievement", "1", "4");
        host.call("getAllAcheievement");
        assertTrue(host.sent("onAchievementLoaded", "1"));
        // Each entry is fields joined by ## and ends with ##.
        assertArrayEquals(new String[] {"First Win##0##0##0##1##", "Ten Wins##1##7##10##0##",
                "Collector##1##0##50##1##"}, (String[]) host.call("getAchievementsArray"));

        host.call("onShowAchievementsRequested");
        assertEquals(ACHIEVEMENTS, nextScreen(host).getAction());
        host.call("onShowLeaderboardsRequested");
        assertEquals(LEADERBOARDS, nextScreen(host).getAction());
        // The score is remembered per leaderboard name and travels as the score extra when that
        // board, leaderboard_high_score, is shown.
        host.call("submitScoreOnGBoard", "120", "High Score");
        host.call("onShowLeaderboardsRequested", "leaderboard_high_score");
        Intent board = nextScreen(host);
        assertEquals(LEADERBOARD, board.getAction());
        assertEquals(120L, board.getLongExtra("score", -1));

        host.call("getPlayerName");
        assertTrue(host.sent("onNameRecieved", "Local Player"));

        // The sign-in button: without Play services here the silent sign-in fails, so Google's
        // sign-in screen opens. The host plays it: it stores the account with play-services-auth's
        // own factory and store (zaa, zbn), then returns it in the result.
        host.call("onSignInButtonClicked");
        assertTrue(host.sent("onGoogleConnectionFailed", "1"));
        // The request code of the sign-in screen is read back so the result answers that same
        // request.
        int request = shadowOf(host.activity).getNextStartedActivityForResult().requestCode;
        GoogleSignInAccount account = GoogleSignInAccount.zaa("7", null, "ann@example.com", "Ann",
                null, null, null, 0L, "7", new HashSet<>());
        zbn.zbc(host.activity).zbe(GoogleSignInOptions.DEFAULT_SIGN_IN, account);
        // Returning OK with the account connects again: a second onGoogleConnected arrives, and
        // the name and email now come from that account.
        result(host, request, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));
        assertEquals(2, texts(host, "onGoogleConnected").size());
        assertEquals("Ann", host.call("getName"));
        assertEquals("ann@example.com", host.call("getEmail"));
        // Signing out clears the stored account, so no account is last signed in.
        host.call("onSignOutButtonClicked");
        assertNull(GoogleSignIn.getLastSignedInAccount(host.activity));

        result(host, 898989, Activity.RESULT_OK, null);
        assertTrue(host.sent("onGoogleSaveData", "1"));
    }

    @Test
    public void multiplayerScreens() throws Exception {
        UnityHost host = new UnityHost();
        host.call("startListen");
        // Cancelling either screen, request 10000 or 10001, reports onScreenStart 1, once for
        // each.
        result(host, 10000, Activity.RESULT_CANCELED, null);
        result(host, 10001, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("1", "1"), texts(host, "onScreenStart"));

        // Choosing player p2 on screen 10000 shows the progress bar and tells Unity to wait and to
        // reset its data.
        result(host, 10000, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("players", new ArrayList<>(Collections.singletonList("p2"))));
        View bar = host.activity.findViewById(R.id.progressBar_1);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertTrue(host.sent("onScreenWait", "1") && host.sent("onDataReset", "1"));
        // startGame reports onScreenStart 0 and hides the bar again.
        host.call("startGame", "true", "0");
        assertTrue(host.sent("onScreenStart", "0"));
        assertEquals(View.GONE, bar.getVisibility());

        host.activity.setLogin(); // a new GooglePlay, whose sign-in check has not answered yet
        // quickPlay before sign-in has answered shows the sign-in toast.
        host.activity.quickPlay(2, 4);
        assertEquals("Sign in required", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Newer wins only when strictly newer; three conflicts in a row resolve, a fourth does not. A
     * load or save that cannot resolve closes its dialog and its snapshot, so the next one goes on.
     */
    @Test
    public void snapshotConflicts() throws Exception {
        UnityHost host = new UnityHost();
        // Another device of the same player commits on versions that were replaced meanwhile.
        SnapshotsClient other = Games.getSnapshotsClient(host.activity, null);
        // Four copies of chain are opened before any commit, so each commit lands on a replaced
        // version and conflicts with the one before.
        Snapshot[] opened = open(other, "chain", 4);
        commit(other, opened[0], "a");
        // Only this step moves the clock, so a is older than b, while b, c and d share one time.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        commit(other, opened[1], "b"); // newer than "a"
        commit(other, opened[2], "c"); // as new as "b"
        commit(other, opened[3], "d");
        host.call("loadGameState", "chain");
        // The conflicts resolve in order: b wins over a because it is strictly newer, and c and d,
        // being only as new as b, do not replace it.
        assertEquals(Collections.singletonList("b"), texts(host, "onLoadGame"));

        opened = open(other, "four", 5);
        for (int i = 0; i < 5; i++) {
            commit(other, opened[i], "v" + i);
        }
        // Five commits at one time make four conflicts. The fourth is left unresolved, so no text
        // is sent and the dialog closes.
        host.call("loadGameState", "four");
        assertEquals(1, texts(host, "onLoadGame").size());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        host.call("loadGameState", "four");
        // The next load of four goes on and gives v0.
        assertEquals(Arrays.asList("b", "v0"), texts(host, "onLoadGame"));

        opened = open(other, "five", 5);
        for (int i = 0; i < 5; i++) {
            commit(other, opened[i], "w" + i);
        }
        // A save into the conflicting five sends no onSaved, yet the next load still goes on and
        // gives w0.
        host.call("saveGameState", "five", "mine", "", "d");
        assertFalse(host.sent("onSaved", "Saved"));
        host.call("loadGameState", "five");
        assertEquals(Arrays.asList("b", "v0", "w0"), texts(host, "onLoadGame"));
    }

    /** Before sign-in answers, saves are refused and achievements wait; -1 marks no pending score. */
    @Test
    public void beforeSignInAndPendingScore() throws Exception {
        UnityHost host = new UnityHost();
        host.activity.setLogin(); // a new GooglePlay, whose sign-in check has not answered yet
        // This is called directly rather than through host.call, so no settle runs; the save is
        // refused with a toast.
        host.activity.saveGameState("early", "x", null, "d");
        assertEquals("Not Connected to server", ShadowToast.getTextOfLatestToast());
        host.call("CallUnlockAchievements", "Collector"); // kept; sign-in answers afterwards
        host.call("CallUnlockAchievements", "First Win"); // sends both
        host.call("getAllAcheievement");
        String[] entries = (String[]) host.call("getAchievementsArray");
        assertEquals("First Win##0##0##0##1##", entries[0]);
        assertEquals("Collector##1##0##50##1##", entries[2]);
        assertFalse(host.sent("onSaved", "Saved"));

        // A negative score is not kept, so the screen opens without a score extra; zero is kept
        // and is sent.
        host.call("submitScoreOnGBoard", "-5", "Best Time");
        host.call("onShowLeaderboardsRequested", "leaderboard_best_time");
        assertFalse(nextScreen(host).hasExtra("score"));
        host.call("submitScoreOnGBoard", "0", "Best Time");
        host.call("onShowLeaderboardsRequested", "leaderboard_best_time");
        assertEquals(0L, nextScreen(host).getLongExtra("score", -1));
    }

    /**
     * All copies are opened before any of them is committed, so they share one base version.
     */
    private static Snapshot[] open(SnapshotsClient client, String name, int count) {
        Snapshot[] opened = new Snapshot[count];
        for (int i = 0; i < count; i++) {
            opened[i] = client.open(name, true).getResult().getData();
        }
        return opened;
    }

    /**
     * The metadata change is empty, so only the bytes differ between commits.
     */
    private static void commit(SnapshotsClient client, Snapshot snapshot, String data) {
        snapshot.getSnapshotContents().writeBytes(data.getBytes());
        client.commitAndClose(snapshot, new SnapshotMetadataChange.Builder().build());
    }

    /**
     * settle lets the callbacks that the result sets off finish before the test reads the
     * messages.
     */
    private static void result(UnityHost host, int request, int code, Intent data) {
        shadowOf(host.activity).callOnActivityResult(request, code, data);
        host.settle();
    }

    private static Intent nextScreen(UnityHost host) {
        return shadowOf(host.activity).getNextStartedActivityForResult().intent;
    }

    /** The texts that Unity got for one method, in order. */
    private static List<String> texts(UnityHost host, String method) {
        List<String> texts = new ArrayList<>();
        for (String m : host.messages()) {
            // The trailing comma and space keep a method from matching a longer name that starts
            // with it.
            if (m.startsWith("Engine, " + method + ", ")) {
                texts.add(m.substring(("Engine, " + method + ", ").length()));
            }
        }
        return texts;
    }
}
