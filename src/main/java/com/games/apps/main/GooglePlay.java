/*
 * Connects a Unity game to Google Play Games Services on Android and reports results back to the
 * Unity object "Engine" through UnitySendMessage. Sign-in can start in the constructor's
 * authentication check, in signIn with its silent attempt, or in OnSuccessfullySignIn once the
 * sign-in screen returns; the successful paths shown all lead to onConnected, which builds the
 * achievement, leaderboard, event, player and snapshot clients. Achievement and leaderboard calls
 * turn the names Unity sends into ids read from app resources by the AccomplishmentsOutbox
 * constructor, and use the achi_state flags as pending unlocks. Saving and loading hand snapshot
 * work to GameState on the UI thread, and the multiplayer and turn-based members pass events on to
 * listeners the caller sets.
 */
package com.games.apps.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.EventsClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.android.gms.games.PlayGames;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The constructor's context is cast to Activity in many places, so it must be an Activity. mOutbox
 * and the achievement and leaderboard arrays are only set during construction, so the achievement
 * and score methods depend on that step having succeeded.
 */
public class GooglePlay {

    private String TAG_ACHI_NAME = "achi_name";
    /**
     * Replaced by a new GameState on every save or load, so only the latest operation's instance
     * is held here.
     */
    private GameState gamestate;
    public boolean mSignInClicked = false;
    // Last known answer of the sign-in checks, returned by isLogin.
    private boolean mSignedIn = false;
    /**
     * While true, a failed silent sign-in does not open the sign-in screen; OnSuccessfullySignIn
     * sets it back to false.
     */
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInFlow = true;
    private GoogleSignInClient mGoogleSignInClient;
    private AchievementsClient mAchievementsClient;
    private LeaderboardsClient mLeaderboardsClient;
    private EventsClient mEventsClient;
    private PlayersClient mPlayersClient;
    public LinearLayout plusoneLayout;
    public SkeletonTurn mTurnData;
    private AlertDialog mAlertDialog;
    private boolean mHardMode = false;
    /**
     * Set in onConnected and OnSuccessfullySignIn and passed to GameState for saves and loads; it
     * is null until one of them runs.
     */
    public SnapshotsClient mSnapshotsClient = null;

    /**
     * Parallel arrays filled by the AccomplishmentsOutbox constructor: index i of achi_name,
     * achi_id and achi_state all describe one achievement, and leaderboard_name[i] pairs with
     * leaderboard_id[i]. Each array stays null if its resource is missing.
     */
    private int[] achi_limit_score;
    private boolean[] achi_state;
    private String[] achi_name, achi_id, leaderboard_id,
            leaderboard_name;

    /**
     * Filled asynchronously by the player lookup in onConnected; it stays empty until then and
     * becomes "???" if the lookup fails.
     */
    private String playerDisplayName = "";


    public String getPlayerName() {
        return playerDisplayName;
    }

    private Context context;

    /**
     * Starts an asynchronous authentication check and returns before it finishes. The listeners
     * later set mSignedIn and, on success, call onConnected with the last signed-in account. Any
     * exception here is logged and swallowed, which can leave mOutbox and mGoogleSignInClient
     * null.
     */
    public GooglePlay(Context context) {
        this.context = context;
        try {
            signInClient =PlayGames.getGamesSignInClient((Activity)context);
            signInClient.isAuthenticated().addOnCompleteListener(task -> {
                // A failed check counts as not authenticated, so an error in the check also starts
                // the interactive sign-in below.
                boolean isAuthenticated =
                        (task.isSuccessful() && task.getResult().isAuthenticated());
                mSignedIn = isAuthenticated;

                if (isAuthenticated) {
                    Utility.logEC("User is authenticated with Play Games.");
                    onConnected(GoogleSignIn.getLastSignedInAccount(context));
                } else {
                    Utility.logEC("User is NOT authenticated. Starting sign-in.");
                    // Sign-in starts at once when the check fails or reports no authentication.
                    // The player lookup only logs; onConnected builds the clients.
                    signInClient.signIn().addOnCompleteListener(signInTask -> {
                        if (signInTask.isSuccessful()) {
                            // A sign-in task can succeed while still reporting no authentication,
                            // so mSignedIn is taken from the result rather than set to true.
                            mSignedIn = signInTask.getResult().isAuthenticated();
                            if (mSignedIn)
                                onConnected(GoogleSignIn.getLastSignedInAccount(context));
                            PlayGames.getPlayersClient((Activity)context).getCurrentPlayer()
                                    .addOnSuccessListener(player -> {
                                        Utility.logEC("Signed in as: " + player.getDisplayName() + " (" + player.getPlayerId() + ")");
                                    })
                                    .addOnFailureListener(e -> {
                                        Utility.logEC("Failed to get player info: " + e);
                                    });                        } else {
                            Utility.logEC("Sign-in failed: " + signInTask.getException());
                        }
                    });
                }
            });
            // Reads the achievement and leaderboard resource arrays into the fields of this class
            // as a side effect of construction.
            mOutbox = new AccomplishmentsOutbox(context);
            // The client of the sign-in button (signIn, signOut and the RC_SIGN_IN screen).
            mGoogleSignInClient = GoogleSignIn.getClient((Activity) context, GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        } catch (Exception e) {
            Utility.logEC("Exception in GooglePlay: " + e);
        }
    }

    /**
     * Receives the signed-in account from every sign-in path. It rebuilds the four games clients
     * from that account, stores the profile name and email in preferences, starts the player id
     * and name lookups, creates the snapshots client, and then tells Unity "onGoogleConnected".
     * Calling it again simply replaces the clients.
     */
    private void onConnected(GoogleSignInAccount googleSignInAccount) {
        Utility.logEC("onConnected(): connected to Google APIs");

        mAchievementsClient = Games.getAchievementsClient(context, googleSignInAccount);
        mLeaderboardsClient = Games.getLeaderboardsClient(context, googleSignInAccount);
        mEventsClient = Games.getEventsClient(context, googleSignInAccount);
        mPlayersClient = Games.getPlayersClient(context, googleSignInAccount);


        // The profile preferences and the snapshots client use the last signed-in account, not the
        // parameter, so they can differ from the account the clients above were built from.
        GoogleSignInAccount acct = GoogleSignIn.getLastSignedInAccount(context);
        if (acct != null) {
            try {
                String personName = acct.getDisplayName();
                if (personName != null && !personName.isEmpty()) {
                    AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_NAME, personName);
                }
            } catch (Exception e) {
            }
            try {
                String personEmail = acct.getEmail();
                // An empty email is stored as "NA", a non-empty one as itself, and a null email
                // leaves the stored preference unchanged.
                if (personEmail != null && personEmail.isEmpty()) {
                    AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_EMAIL, "NA");
                } else if (personEmail != null) {
                    AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_EMAIL, personEmail);
                }
            } catch (Exception e) {
            }

        }

        try {
            if (mPlayersClient != null) {
                mPlayersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>() {
                    @Override
                    public void onSuccess(Player player) {
                        // mPlayerId and playerDisplayName are set by two separate listeners on the
                        // same task, and both run only after onConnected has returned.
                        mPlayerId = player.getPlayerId();
                    }
                }).addOnCompleteListener(new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete(Task<Player> task) {
                        if (task.isSuccessful()) {
                            playerDisplayName = task.getResult().getDisplayName();
                        } else {
                            playerDisplayName = "???";
                        }
                    }
                });


                Utility.logEC("onConnected.............");

                Utility.logEC("ON***************************** connected");

                Utility.logRC("register invitation listener");
                // The activation hint is requested, but its result is not passed anywhere;
                // failures go to createFailureListener.
                Games.getGamesClient(context, googleSignInAccount)
                        .getActivationHint()
                        .addOnSuccessListener(new OnSuccessListener<Bundle>() {
                            @Override
                            public void onSuccess(Bundle hint) {
                            }
                        })
                        .addOnFailureListener(createFailureListener("There was a problem getting the activation hint!"));
            }
        } catch (Exception e) {
        }
        try {
            mSnapshotsClient = Games.getSnapshotsClient(context, acct);
        } catch (Exception e) {
        }

        // Sent once the clients are built, even if the snapshots client could not be created,
        // because that exception is swallowed.
        UnityPlayer.UnitySendMessage("Engine", "onGoogleConnected", "1");
    }


    /**
     * Builds a listener that does nothing with either the message or the exception.
     */
    private OnFailureListener createFailureListener(final String message) {
        return new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
            }
        };


    }

    /**
     * Returns the cached mSignedIn at once. The new check updates it only when its listener runs
     * later, so the answer reflects an earlier check: the first call after construction can return
     * false even though the player is signed in.
     */
    public boolean isLogin() {
        // A new GamesSignInClient is fetched on every call and replaces the one stored by the
        // constructor.
        signInClient = PlayGames.getGamesSignInClient((Activity)context);

        signInClient.isAuthenticated().addOnCompleteListener(task -> {
            mSignedIn = task.isSuccessful() && task.getResult().isAuthenticated();
        });

        // The last known answer; the check above refreshes it once its listener runs.
        return mSignedIn;
    }



    public void intailizeGPlusButton(final int gravity, final int margin, final int margin2, final String DEF_URL) {
        try {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Tries the silent sign-in first; if that fails, signInSilently opens the sign-in screen.
     */
    public void signIn() {
        // Does nothing beyond setting the flag if mGoogleSignInClient is null, for example when
        // the constructor threw before assigning it.
        try {
            Utility.logEC("singIn google play :");
            mSignInClicked = true;
            if (mGoogleSignInClient != null)
                signInSilently();

        } catch (Exception e) {
            Utility.logEC("singIn google play exception :"
                    + e.getLocalizedMessage());
        }
    }

    /**
     * On success it passes the silent result to onConnected. On failure it tells Unity
     * "onGoogleConnectionFailed" and, unless a failure is being resolved, starts revoking access
     * and opens the sign-in screen with RC_SIGN_IN; the data that screen returns can be passed to
     * OnSuccessfullySignIn.
     */
    private void signInSilently() {
        Utility.logEC("signInSilently()");

        // Binding the listener to the Activity means the Tasks API removes it when that Activity
        // stops, so a result that arrives afterwards is dropped.
        mGoogleSignInClient.silentSignIn().addOnCompleteListener((Activity) context,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            Utility.logEC("signInSilently(): success");
                            onConnected(task.getResult());
                        } else {
                            Utility.logEC("signInSilently(): failure" + task.getException());
                            UnityPlayer.UnitySendMessage("Engine", "onGoogleConnectionFailed", "1");
                            if (!mResolvingConnectionFailure) {
                                // revokeAccess is started but not awaited, so the sign-in screen
                                // opens while the revoke may still be running.
                                mGoogleSignInClient.revokeAccess();
                                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                                ((Activity) context).startActivityForResult(signInIntent, RC_SIGN_IN);
                            }
                        }
                    }
                });
    }

    /**
     * Signs out only the GoogleSignInClient; mSignedIn and the clients built by onConnected keep
     * their current values.
     */
    public void signOut() {
        mSignInClicked = false;
        try {
            if (mGoogleSignInClient != null) {
                mGoogleSignInClient.signOut().addOnCompleteListener((Activity) context,
                        new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Reads the account from the result data of the sign-in screen; resultCode and requestCode are
     * not checked. getResult throws ApiException for a cancelled or failed sign-in, which is only
     * logged, so Unity gets no message on that path.
     */
    public void OnSuccessfullySignIn(int resultCode, int requestCode, Intent data) {
        mSignInClicked = false;
        mResolvingConnectionFailure = false;

        Task<GoogleSignInAccount> task =
                GoogleSignIn.getSignedInAccountFromIntent(data);
        try {
            GoogleSignInAccount account =
                    task.getResult(ApiException.class);
            // onConnected, called next, replaces this client with one built from the last
            // signed-in account.
            mSnapshotsClient = Games.getSnapshotsClient(context, account);
            onConnected(account);
        } catch (ApiException apiException) {
            Utility.logEC("apiecxception :"
                    + apiException.getStatusCode() + " "
                    + apiException.getMessage() + " "
                    + apiException.getCause());
            apiException.printStackTrace();
        }
    }

    // Open the popup for game's achievements
    public void showAchievements() {
        try {

            // Uses the cached answer of isLogin, so the screen can be skipped or shown based on an
            // earlier sign-in check.
            if (isLogin() && mAchievementsClient != null) {
                mAchievementsClient.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent) {
                        ((Activity) context).startActivityForResult(intent, RC_UNUSED);
                    }
                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Utility.logEC("failure to connect acheievements");
                            }
                        });

            }
        } catch (Exception e) {
        }
    }

    public void showLeaderboard() {
        // Opens the screen that lists every leaderboard; showLeaderboard(String) opens a single
        // leaderboard by its Play id.
        if (isLogin() && mLeaderboardsClient != null) {
            mLeaderboardsClient.getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                @Override
                public void onSuccess(Intent intent) {
                    ((Activity) context).startActivityForResult(intent, RC_UNUSED);
                }
            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Utility.logEC("failure to connect leaderboard");
                        }
                    });
        }
    }

    public void showLeaderboard(String id) {
        if (isLogin() && mLeaderboardsClient != null) {
            mLeaderboardsClient.getLeaderboardIntent(id).addOnSuccessListener(new OnSuccessListener<Intent>() {
                                                                                  @Override
                                                                                  public void onSuccess(Intent intent) {
                                                                                      ((Activity) context).startActivityForResult(intent, RC_UNUSED);
                                                                                  }
                                                                              }
            );
        }
    }

    /**
     * Sets the pending flag of every entry whose name equals achName and returns the index of the
     * last match, or -1 if none match. Example: with names {"a","b","a"}, "a" flags entries 0 and
     * 2 and returns 2. If achi_name is null the loop throws, and both Call methods swallow that.
     */
    public int checkForAchievements(String achName) {
        int i, posi = -1;
        for (i = 0; i < achi_name.length; i++) {
            if (achName.equals(achi_name[i])) {
                achi_state[i] = true;
                posi = i;
            }
        }
        return posi;

    }


    /**
     * The context argument, not the field, is the one passed on to the outbox save.
     */
    public void CallUnlockAchievement(String name, Context context) {
        try {
            int posi = checkForAchievements(name);
            if (posi != -1) {
                push_Plugin_Accomplishment(context);
            }
        } catch (Exception e) {
        }
    }


    public void CallUnlockIncrementalAchievements(final String name, final int incremental, Context context) {
        try {
            int posi = checkForAchievements(name);
            if (posi != -1) {
                push_increment_Plugin_Accomplishment(incremental, context);
            }
        } catch (Exception e) {
        }
    }


    /**
     * When not signed in, the flags stay set, so a later push unlocks them. When signed in, it
     * unlocks every flagged achievement, not only the one just named, and clears a flag only if
     * the achievements client exists.
     */
    void push_Plugin_Accomplishment(Context context) {
        if (!isLogin()) {
            mOutbox.saveLocal(context);
            return;
        }
        for (int i = 0; i < achi_state.length; i++) {
            if (achi_state[i]) {
                if (mAchievementsClient != null) {
                    mAchievementsClient.unlock(achi_id[i]);
                    achi_state[i] = false;
                }
            }
        }

        mOutbox.saveLocal(context);
    }


    /**
     * Adds the same increment to every flagged achievement: with entries 1 and 3 flagged and
     * incremental 5, both go up by 5. Unlike the unlock path, the flag is cleared even when the
     * client is null or the call throws, so that step is not retried.
     */
    void push_increment_Plugin_Accomplishment(int incremental, Context context) {
        if (!isLogin()) {
            mOutbox.saveLocal(context);
            return;
        }

        for (int i = 0; i < achi_state.length; i++) {
            if (achi_state[i]) {
                try {
                    if (mAchievementsClient != null)
                        mAchievementsClient.increment(achi_id[i], incremental);
                } catch (Exception e) {
                }
                achi_state[i] = false;
            }
        }
        mOutbox.saveLocal(context);

    }


    /**
     * The score is put in mOutbox.score and submitted for the first leaderboard whose name
     * matches; the reset to -1 stops a second match from also receiving it. A negative score is
     * never submitted, and if the client is null the score stays pending in the outbox. A null
     * leaderboard_name array throws to the caller.
     */
    public void submitScoreOnGBoard(int score, String leaderboardname, Context context) {
        mOutbox.score = score;
        for (int i = 0; i < leaderboard_name.length; i++) {
            if (leaderboard_name[i].equals(leaderboardname)) {

                if (mOutbox.score >= 0 && context != null && mLeaderboardsClient != null) {
                    mLeaderboardsClient.submitScore(leaderboard_id[i], mOutbox.score);
                    mOutbox.score = -1;
                }

            }
        }
        mOutbox.saveLocal(context);
    }

    /**
     * achievementId is an index into achi_id, not a Play id, and a fresh client is built from the
     * last signed-in account instead of using mAchievementsClient.
     */
    public void unlockAchievement(final int achievementId, final String fallbackString) {

        if (isLogin()) {
            AchievementsClient mAchievementsClient = Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context));
            mAchievementsClient.unlock(achi_id[achievementId]);
        }

    }


    public void unlockIncrementalAchievement(final int achievementId, final int increment) {
        if (isLogin()) {
            AchievementsClient mAchievementsClient = Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context));
            mAchievementsClient.increment(achi_id[achievementId], increment);
        }

    }

    String[] acheievement = null;

    /**
     * Loads achievements without forcing a reload and turns each one into
     * "name##incremental##current##total##unlocked##description". Example: an incremental
     * achievement at 3 of 10 steps, still locked, becomes "Name##1##3##10##0##Desc"; a standard
     * unlocked one becomes "Name##0##0##0##1##Desc". The result is also kept for getachievements.
     */
    public void loadAchievements(final MainPanelActivity.loadAchievementcallback cb) {

        try {
            Task<AnnotatedData<AchievementBuffer>> achievementData = Games.getAchievementsClient(context, GoogleSignIn.getLastSignedInAccount(context)).load(false);
            achievementData.addOnSuccessListener(new OnSuccessListener<AnnotatedData<AchievementBuffer>>() {
                @Override
                public void onSuccess(AnnotatedData<AchievementBuffer> achievementBufferAnnotatedData) {
                    AchievementBuffer achievementBuffer = achievementBufferAnnotatedData.get();
                    int collectionSize = achievementBuffer.getCount();
                    acheievement = new String[collectionSize];
                    for (int index = 0; index < collectionSize; index++) {
                        Achievement achievement = achievementBuffer.get(index);
                        StringBuilder sb = new StringBuilder();

                        sb.append(achievement.getName() + "##");

                        boolean incremental = achievement.getType() == Achievement.TYPE_INCREMENTAL;
                        if (incremental)
                            sb.append("1##");

                        else
                            sb.append("0##");

                        if (incremental)
                            sb.append(achievement.getCurrentSteps() + "##" + achievement.getTotalSteps() + "##");
                        else
                            sb.append("0##0##");

                        boolean unlocked = achievement.getState() == Achievement.STATE_UNLOCKED;


                        if (unlocked)
                            sb.append("1");
                        else
                            sb.append("0");

                        sb.append("##" + achievement.getDescription());

                        acheievement[index] = sb.toString();
                    }
                    // Each string is built before the buffer is closed, because the Achievement
                    // objects read from a buffer are only valid while it is open.
                    achievementBuffer.close();
                    if (context != null) {
                        cb.onCallback(acheievement);
                    }
                }
            });
            achievementData.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    if (context != null) {
                        cb.onFailedback();
                    }
                }
            });
        } catch (Exception e) {
            Utility.logEC("Exception loadAchievements"
                    + e.getLocalizedMessage());
            // Exceptions thrown while starting the load reach the callback here, even if context
            // is null, while asynchronous failures go through the listener above.
            cb.onFailedback();
        }
    }

    /**
     * Returns null until a load has succeeded, and afterwards the list from the latest successful
     * load.
     */
    public String[] getachievements() {
        return acheievement;
    }

    /**
     * Runs on the UI thread of UnityPlayer.currentActivity. snapshotData is turned into bytes with
     * the platform default charset, and Unity receives "onSaved" only once GameState calls the
     * listener. When isLogin reports false, a toast is shown instead.
     */
    public void saveGameState(final Activity activity, final String snapshotName, final String snapshotData, final Bitmap bitmap, final String description) {
        try {
            UnityPlayer.currentActivity.runOnUiThread
                    (new Runnable() {

                        @Override
                        public void run() {
                            gamestate = new GameState();
                            final GameState.GameSavedListener listener = new GameState.GameSavedListener() {

                                @Override
                                public void onGameSavedListener() {

                                    Utility.logEC("^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^" + snapshotName);

                                    UnityPlayer.UnitySendMessage("Engine", "onSaved", "Saved");

                                }
                            };

                            if (isLogin()) {
                                Utility.logEC(snapshotName + "^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^^" + snapshotData);
                                gamestate.saveSnapshot(mSnapshotsClient, null, activity, snapshotName, snapshotData.getBytes(), bitmap, description, listener);
                            } else
                                Toast.makeText(activity, "Not Connected to server", Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception x) {
        }


    }

    /**
     * Runs on the UI thread; the string GameState passes to the listener is forwarded unchanged to
     * Unity as "onLoadGame".
     */
    public void loadGameState(final Activity activity, final String snapshotName) {
        try {
            UnityPlayer.currentActivity.runOnUiThread
                    (new Runnable() {

                        @Override
                        public void run() {
                            gamestate = new GameState();
                            final GameState.GameLoadListener listener = new GameState.GameLoadListener() {

                                @Override
                                public void onGameLoadListener(String data) {

                                    Utility.logEC("************************************" + snapshotName);

                                    UnityPlayer.UnitySendMessage("Engine", "onLoadGame", data);
                                }
                            };

                            if (isLogin()) {
                                gamestate.loadFromSnapshot(activity, null, mSnapshotsClient, snapshotName, listener);
                            } else
                                Toast.makeText(activity, "Not Connected to server", Toast.LENGTH_LONG).show();
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Assigned in the constructor and again on every isLogin call.
     */
    private GamesSignInClient signInClient = null;

    private static final int PLUS_ONE_REQUEST_CODE = 0;
    /**
     * RC_SIGN_IN is the request code of the sign-in screen and RC_UNUSED that of the achievements
     * and leaderboard screens.
     */
    private static final int RC_RESOLVE = 5000;
    private static final int RC_UNUSED = 5001;
    private static final int RC_SIGN_IN = 9001;
    final static int RC_SELECT_PLAYERS = 10000;
    final static int RC_INVITATION_INBOX = 10001;
    final static int RC_WAITING_ROOM = 10002;
    final static int RC_LOOK_AT_MATCHES = 100002;
    final static int RC_SELECT_PLAYERS_TURN = 1000001;
    public static final int RC_REQUEST_PERMISSION_SUCCESS_CONTINUE_FILE_CREATION = 898989;
    final static int TOAST_DELAY = 0;

    String mRoomId = null;

    // Are we playing in multiplayer mode?
    boolean mMultiplayer = false;

    String mMyId = null;

    String mIncomingInvitationId = null;

    /**
     * Set true by setGameplayUI and false by onCancelMatch and onLeaveMatch.
     */
    public boolean isDoingTurn = false;


    ProgressDialog pd = null;


    public void intializeGButton(String DEF_URL) {
    }

    public void startQuickGame(Context context, int min, int max) {
    }

    public void startQuickGame(Context context, int min, int max, int variant) {
    }

    public void inviteFriends(final Context context, int min, int max) {
    }

    void acceptInviteToRoom(String invId) {
    }

    public void seeInvitation(final Context context) {
    }

    private MultiplayerListener multiListener;

    /**
     * Event hooks for the caller; handleSelectPlayersResult, handleInvitationInboxResult,
     * showGameError and startGame report through it.
     */
    static interface MultiplayerListener {
        public void onInvitationRecieved(String inv);

        public void onScreenStart(boolean starting);

        public void onUpdateData(String[] data);

        public void onScreenWait();

        public void onFinalScoreRecieved(String data);

        public void onInvitationRemoved();

        public void onPlayerDisconnected(String playerId);

        public void onDataReset();
    }

    public void setMultiplayerListener(MultiplayerListener listener) {
        this.multiListener = listener;
    }

    String[] participantsData;

    private TurnBaseListener tblisten;

    interface TurnBaseListener {
        public void onInvitationRecieved(String inv);

        public void onStartScreen();

        public void onStartGameUi(String playerState);

        public void onShowWaiting();
    }

    private String mPlayerId;

    /**
     * Clears the participant scores and the set of finished participants before a new game.
     */
    private void resetGameVars() {
        mParticipantScore.clear();
        mFinishedParticipants.clear();
    }

    // Score of other participants.
    Map<String, String> mParticipantScore = new HashMap<String, String>();

    // Participants who sent us their final score.
    Set<String> mFinishedParticipants = new HashSet<String>();

    /**
     * Keeps the screen on until stopKeepingScreenOn clears the flag; context must be an Activity.
     */
    void keepScreenOn(final Context context) {
        ((Activity) context).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    void stopKeepingScreenOn(final Context context) {
        ((Activity) context).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * A result other than RESULT_OK tells the listener onScreenStart(false) and stops. Otherwise
     * it logs the invitee count from the "players" extra, which throws if data or that extra is
     * null, then calls onScreenWait, keeps the screen on and calls onDataReset.
     */
    public void handleSelectPlayersResult(int response, Intent data) {
        if (response != Activity.RESULT_OK) {
            Utility.logRC("*** select players UI cancelled, " + response);

            if (multiListener != null) {
                Utility.logRC("*** listener onScreenStart called ");
                multiListener.onScreenStart(false);
            }

            return;
        }

        Utility.logRC("Select players UI succeeded.");

        Utility.logRC("Invitee count: " + data.getStringArrayListExtra("players").size());

        Utility.logRC("Creating room...");
        if (multiListener != null) {
            Utility.logRC("*** listener onScreenWait called ");
            multiListener.onScreenWait();
        }
        keepScreenOn(context);
        if (multiListener != null) {
            Utility.logRC("*** listener onDataReset called ");
            multiListener.onDataReset();
        }
        Utility.logRC("Room created, waiting for it to be ready...");
    }

    /**
     * Unlike handleSelectPlayersResult, this calls multiListener without a null check, so a
     * listener must be set before a cancelled result arrives.
     */
    public void handleInvitationInboxResult(int response, Intent data) {
        if (response != Activity.RESULT_OK) {
            Utility.logRC("*** invitation inbox UI cancelled, " + response);

            Utility.logRC("*** listener onScreenStart called ");
            multiListener.onScreenStart(false);
            return;
        }

        Utility.logRC("Invitation inbox UI succeeded.");
    }

    void showGameError() {
        multiListener.onScreenStart(false);
    }

    /**
     * Stores the multiplayer mode and tells the listener onScreenStart(true), or only logs if no
     * listener is set.
     */
    void startGame(boolean multiplayer, String json) {
        Utility.logRC("start Game");

        mMultiplayer = multiplayer;
        Utility.logRC("start Game2");
        if (multiListener != null)
            multiListener.onScreenStart(true);
        else
            Utility.logRC("multilistener null");
    }

    /**
     * Stores the Unity game object and callback names.
     */
    public void setDelegate(String gameobj, String callback) {
        this.unityGameObj = gameobj;
        this.unityCallback = callback;
    }

    String unityGameObj = null, unityCallback = null;

    void leaveRoom() {
    }

    /**
     * Each call replaces pd, so dismissSpinner only closes the most recent dialog.
     */
    public void showSpinner() {
        pd = ProgressDialog.show(context, "", "");
    }

    public void dismissSpinner() {
        if (pd != null)
            pd.dismiss();
    }

    public void setTurnBaseListener(TurnBaseListener tlistener) {
        this.tblisten = tlistener;
    }

    /**
     * Closes the spinner, ends the turn state and shows the match id in a warning.
     */
    private void onCancelMatch(String matchId) {
        dismissSpinner();
        isDoingTurn = false;
        showWarning("Match", "This match (" + matchId
                + ") was canceled.  " + "All other players will have their game ended.");
    }

    private void onLeaveMatch() {
        dismissSpinner();
        isDoingTurn = false;
        showWarning("Left", "You've left this match.");
    }

    /**
     * Neither button's handler does any work, so choosing either one just closes the dialog.
     */
    public void askForRematch() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage("Do you want a rematch?");

        builder.setCancelable(false).setPositiveButton("Sure, rematch!",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                }).setNegativeButton("No.",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });

        builder.show();
    }

    /**
     * Keeps the shown dialog in mAlertDialog; it cannot be cancelled by touching outside or
     * pressing back, only by pressing OK.
     */
    public void showWarning(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // set title
        builder.setTitle(title).setMessage(message);

        // set dialog message
        builder.setCancelable(false).setPositiveButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                    }
                });

        // create alert dialog
        mAlertDialog = builder.create();

        // show it
        mAlertDialog.show();
    }

    /**
     * Needs mTurnData and tblisten to be set. The string is "turnCounter##data": a turnCounter of
     * 3 with data "x" gives "3##x".
     */
    public void setGameplayUI() {

        isDoingTurn = true;
        String currpar = mTurnData.turnCounter + "##" + mTurnData.data;

        tblisten.onStartGameUi(currpar);
    }

    protected void stopLocationUpdates() {
    }

    /**
     * Its constructor writes the resource arrays into the fields of the enclosing class.
     * getIdentifier returns 0 for a missing resource, so that array's field is left unchanged.
     */
    class AccomplishmentsOutbox {

        public AccomplishmentsOutbox(Context ctx) {

            int achidarray = ctx.getResources().getIdentifier("achievement_id_array", "array", ctx.getPackageName());
            int achiscorearray = ctx.getResources().getIdentifier("achievement_score_array", "array", ctx.getPackageName());
            int achinamearray = ctx.getResources().getIdentifier("achievement_name_array", "array", ctx.getPackageName());
            int leadidarray = ctx.getResources().getIdentifier("leaderboard_id_array", "array", ctx.getPackageName());
            int leadnamearray = ctx.getResources().getIdentifier("leaderboard_name_array", "array", ctx.getPackageName());

            if (achidarray != 0)
                achi_id = ctx.getResources().getStringArray(achidarray);
            if (achinamearray != 0)
                achi_name = ctx.getResources().getStringArray(achinamearray);
            if (leadidarray != 0)
                leaderboard_id = ctx.getResources().getStringArray(leadidarray);
            if (leadnamearray != 0)
                leaderboard_name = ctx.getResources().getStringArray(leadnamearray);
            if (achiscorearray != 0)
                achi_limit_score = ctx.getResources().getIntArray(achiscorearray);
            // achi_state is sized from achi_id, while checkForAchievements indexes it with
            // positions from achi_name, so the two resource arrays must have the same length.
            if (achi_id != null)
                achi_state = new boolean[achi_id.length];
        }

        public void loadLocal(Context ctx) {

        }

        /**
         * True only when no score is pending and no achievement flag is set: score -1 with all
         * flags false gives true, and score 0 gives false. It throws if achi_state is null.
         */
        boolean isEmpty() {
            boolean isempty = score < 0;
            for (boolean b : achi_state) {
                isempty = isempty && !b;
            }
            return isempty;
        }


        public void saveLocal(Context ctx) {

        }

        int mBoredSteps = 0;
        /**
         * -1 means no score is waiting; submitScoreOnGBoard sets it and resets it after a
         * submission.
         */
        int score = -1;
    }

    private AccomplishmentsOutbox mOutbox;


}
