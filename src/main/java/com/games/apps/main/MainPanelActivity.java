/*
 * Bridges a Unity game to Android services, with results sent back through
 * UnityPlayer.UnitySendMessage, mostly to a game object named "Engine". onCreate overlays an
 * inflated splash layout on the Unity view, keeps the window fullscreen and immersive, and records
 * foreground state in AppStatic and in preferences. Sign-in, achievements, leaderboards, saved
 * games and real-time multiplayer go through the GooglePlay helper built in setLogin, so that call
 * must come first, and multiplayer events reach Unity only after startListen. Local notifications
 * use AlarmManager broadcasts on API 25 and below and JobScheduler jobs on API 26 and up, with
 * fire times and payloads stored in AppStatic preferences. Photo picking, file downloads, storage
 * and version queries round out the bridge.
 */
package com.games.apps.main;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PersistableBundle;
import android.os.StatFs;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Warnings are suppressed because the class calls several deprecated APIs, such as ProgressDialog,
 * AsyncTask, setSystemUiVisibility, StatFs.getAvailableBlocks and PackageInfo.versionCode.
 */
@SuppressWarnings("deprecation")
@SuppressLint("InlinedApi")
public class MainPanelActivity extends UnityPlayerActivity {

	/**
	 * Set by setLogin during onCreate and replaced on each later setLogin call. It stays null if
	 * the constructor throws, and then every method that uses it outside a try block throws.
	 */
	private GooglePlay gplay;
	/**
	 * Request code that onActivityResult matches to send the sign-in result to
	 * gplay.OnSuccessfullySignIn.
	 */
	private final static int RC_SIGN_IN = 9001;
	/**
	 * Written by AchievementLoader's callback on the UI thread (even with null) and returned
	 * unchanged by getAchievementsArray. It is null until the first load answers.
	 */
	public String[] acheievement;
	public String[] req_message;
	/**
	 * Holds view1 and is added on top of the Unity content in add_AdsView.
	 */
	public FrameLayout layout_1;
	public View view1;
	public int scrwidth = 0;
	public int scrheight = 0;
	/**
	 * Static reference to the latest created instance, assigned in onCreate after the overlay and
	 * login setup have already run.
	 */
	public static Context ctx;
	private ProgressDialog dialog;
	/**
	 * Looked up in showWaitingScreen and hidden in startScreen. It stays null until the waiting
	 * screen has been shown once.
	 */
	private ProgressBar pb;
	Handler handle = new Handler();

	/**
	 * Passed to gplay.loadAchievements by AchievementLoader. onCallback carries the loaded names,
	 * and onFailedback signals an error.
	 */
	public interface loadAchievementcallback {
		void onCallback(String[] achievement);

		void onFailedback();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// add_AdsView reads UnityPlayer.currentActivity, so the Unity base setup has to finish
		// before the overlay is built.
		super.onCreate(savedInstanceState);

		// The Splash helper is called before the overlay exists, and its getAdid step runs before
		// its own onCreate.
		Splash dev = new Splash();
		dev.getAdid(this);
		dev.onCreate(this);

		// The overlay goes on after the Unity view, so it is drawn on top of the game.
		add_AdsView(); // add the ads view

		// Creates gplay. Every sign-in, achievement, leaderboard and multiplayer bridge below
		// depends on this having succeeded.
		setLogin();
		ctx = this;
		AppStatic.appForeground = true;

		Utility.logV("Main PanelActivity onCreate");

	}

	/**
	 * Looks up the layout "game_main_left" by name through AppStatic.getIdentifier, wraps it in a
	 * FrameLayout and adds that as an extra content view filling the screen. Any failure, such as
	 * a missing resource, is logged and swallowed, and the game then runs without the overlay.
	 */
	public void add_AdsView() {

		try {
			int identifier = AppStatic.getIdentifier(UnityPlayer.currentActivity, "game_main_left", "layout");
			view1 = UnityPlayer.currentActivity.getLayoutInflater().inflate(identifier, null);
						
			layout_1 = new FrameLayout(this);

			// Both views are made non-focusable and non-clickable so the overlay does not take
			// focus or consume clicks meant for the game beneath it.
			view1.setFocusable(false);
			view1.setClickable(false);
			layout_1.setFocusable(false);
			layout_1.setClickable(false);

			Utility.logV("view1 :" + view1.toString());
			Utility.logV("layout_1 :" + layout_1.toString());

			// The splash frame is optional. If the layout has no "splashlayout" id, findViewById
			// returns null and the background image is skipped.
			int R_id_splashlayout = AppStatic.getIdentifier(UnityPlayer.currentActivity, "splashlayout", "id");

			FrameLayout fl = view1.findViewById(R_id_splashlayout);
			if (fl != null) {
				int R_drawable_addimage1 = AppStatic.getIdentifier(UnityPlayer.currentActivity, "addimage1", "drawable");
				Utility.logV("R_drawable_addimage1 :" + R_drawable_addimage1);

				fl.setBackgroundResource(R_drawable_addimage1);
			}

			// The third argument is the gravity, and 0 means none, so the child simply fills its
			// parent.
			layout_1.addView(view1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0));
			// addContentView adds to the existing content instead of replacing it, which keeps the
			// Unity player view under the overlay.
			UnityPlayer.currentActivity.addContentView(layout_1, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// On API 30 and up the bars are hidden through WindowInsetsController and reappear
			// briefly on a swipe. Older versions use the deprecated system UI flags instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
				WindowInsetsController insetsController = getWindow().getInsetsController();
				if (insetsController != null) {
					insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
					insetsController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
				}
			} else {
				getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
			}
		} catch (Exception e) {
			Utility.logEC("Exception in add_AdsView(): " + e.getLocalizedMessage());

		}
	}

	/**
	 * Hides the splash frame inside the overlay. The work is posted to the UI thread because view
	 * changes are only allowed there and the caller may be on another thread. If the frame is not
	 * found, the null dereference is caught and logged.
	 */
	public void hideSplashView() {
		UnityPlayer.currentActivity.runOnUiThread((new Runnable() {
			@Override
			public void run() {

				try {
					int splashlayout = AppStatic.getIdentifier(MainPanelActivity.this, "splashlayout", "id");
					FrameLayout fl = findViewById(splashlayout);
					fl.setVisibility(View.GONE);

					Utility.logV("HideSplashView done*****************************");
				} catch (Exception e) {
					Utility.logEC("Exception into hideSplashView( " + e.getLocalizedMessage());
				}

			}
		}));
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	public void onResume() {

		super.onResume();

		// Only API 23 and up, above LOLLIPOP_MR1, update the stored flag. Both branches write
		// "true" and differ only in logging.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

			if (AppStatic.getAppDataFromPrefs(this, AppStatic._isAppInForground)
					.equals("false")) {
				AppStatic.setAppDataToPrefs(this, AppStatic._isAppInForground,
						"true");
			} else {
				Utility.logV("start resume ");
				AppStatic.setAppDataToPrefs(this, AppStatic._isAppInForground,
						"true");
			}
		}

		// Set on every API level, unlike the preference above.
		AppStatic.appForeground = true;

	}

	@Override
	public void onPause() {

		// Cleared before the superclass pauses, so anything checking the flag during the pause
		// already sees false.
		AppStatic.appForeground = false;

		super.onPause();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {

		// Engine is told through onDestroyCalled before the Unity player is torn down by
		// super.onDestroy.
		UnityPlayer.UnitySendMessage("Engine", "onDestroyCalled", "done");
		AppStatic.appForeground = false;

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// Runs only when focus returns. The fullscreen flags are applied again each time because
		// dialogs and other windows can clear them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && hasFocus) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}

	}

	/**
	 * Target object and method for send_Message, set through setResult_Delegate. Both start as
	 * null.
	 */
	private String _callbackObject = null;
	private String _callbackMethod = null;

	public void setResult_Delegate(String obj, String method) {
		_callbackObject = obj;
		_callbackMethod = method;
	}

	/**
	 * Does nothing until both target fields have been set through setResult_Delegate.
	 */
	private void send_Message(String stringmessage) {

		if (_callbackObject != null && _callbackMethod != null)
			UnityPlayer.UnitySendMessage(_callbackObject, _callbackMethod, stringmessage);
	}

	/**
	 * The stored foreground flag is written as "false" at once on the calling thread, before the
	 * UI-thread work runs.
	 */
	public void exit_Activity() {

		AppStatic.setAppDataToPrefs(this, AppStatic._isAppInForground,
				"false");

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On API 23 and up the app is not finished. Engine is notified, the foreground
				// flag is cleared, and the home screen is launched so the task moves to the
				// background while the process keeps running. Older versions finish the activity
				// instead.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {

					Utility.logV("minimize app ");

					UnityPlayer.UnitySendMessage("Engine", "onDestroyCalled",
							"done");
					AppStatic.appForeground = false;

					Intent startMain = new Intent(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(startMain);

				} else {
					Utility.logV("finish");
					UnityPlayer.currentActivity.finish();
				}
			}

		});

	}

	// Restarts the activity shortly after killing the process
	public void recallActivity() {

		// Posted to the UI thread, so the restart happens only after the caller's current work has
		// returned.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				Utility.logV("recall activity ");

				Intent mStartActivity = new Intent(UnityPlayer.currentActivity,
						MainPanelActivity.class);
				// The fixed request code 12345699 with FLAG_CANCEL_CURRENT replaces any earlier
				// pending restart. FLAG_IMMUTABLE keeps the intent from being changed by whoever
				// fires it.
				PendingIntent setPendingIntent = PendingIntent.getActivity(
						UnityPlayer.currentActivity, 12345699, mStartActivity,
						PendingIntent.FLAG_CANCEL_CURRENT
								| PendingIntent.FLAG_IMMUTABLE);
				AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity
						.getSystemService(Context.ALARM_SERVICE);
				// The alarm is set 100 ms ahead with RTC, not RTC_WAKEUP, so a sleeping device
				// waits until it next wakes. The alarm is held by the system service, so it
				// survives the System.exit below.
				alarmManager.set(AlarmManager.RTC,
						System.currentTimeMillis() + 100, setPendingIntent);

				// Ends the whole process at once. Lifecycle callbacks such as onDestroy are not
				// guaranteed to run.
				System.exit(0);
			}
		});

	}

	// Checking for network is fast or slow
	public boolean isNetworkFast() {
		return Connectivity.isConnectedFast(UnityPlayer.currentActivity);
	}

	// Setting ADID
	public void set_ADID(String ADID) {
		// Kept both in the static field and in preferences, so getADID returns it after a restart.
		AppStatic._ADID = ADID;
		AppStatic.setAppDataToPrefs(this, AppStatic.PARAM_ADID,
				AppStatic._ADID);
	}

	// ShareOption to open the phones share options
	public String ShareOption(String text) {

		// Opens the system chooser titled "Share using" for plain text. The returned string is the
		// unchanged input.
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, text);
		UnityPlayer.currentActivity.startActivity(Intent.createChooser(
				shareIntent, "Share using"));

		return text;
	}

	public void _openSettings() {

		Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
		UnityPlayer.currentActivity.startActivity(intent);

	}

	/**
	 * val is the duration in milliseconds, widened to long by the call. Any exception, for example
	 * a missing vibrator service, is swallowed, and "done" is returned in every case.
	 */
	public String _Viberate(int val) {

		try {
			Vibrator v = (Vibrator) UnityPlayer.currentActivity
					.getSystemService(Context.VIBRATOR_SERVICE);

			v.vibrate(val);

		} catch (Exception e) {

		}

		return "done";
	}

	// Getting Prefs value
	public String getCS() {
		// Like the getters below it, returns whatever AppStatic last stored under this key, so
		// each one shows whatever was last stored, however old.
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_CS);
	}

	public String getOrient() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_ORIENT);
	}

	public String getNetwork() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_NETWORK);
	}

	public String getADID() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_ADID);
	}

	public String getMake() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_MAKE);
	}

	public String getUserAgent() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_UA);
	}

	public String getLangCode() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_LANGCODE);
	}

	public String getCountryCode() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_COUNTRY_CODE);
	}

	public String getISD() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_ISD);
	}

	public String getEmail() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_EMAIL);
	}

	public String getName() {
		return AppStatic.getAppDataFromPrefs(this, AppStatic.PARAM_NAME);
	}

	public String getWifi() {

		// Returns "1" or "0" instead of a boolean so the caller gets a plain string.
		if (Connectivity.isConnectedWifi(this)) {
			return "1";
		} else {
			return "0";
		}

	}

	public void setLogin() {

		try {
			// Each call builds a new GooglePlay and drops the previous one, together with any
			// listeners set on it.
			gplay = new GooglePlay(this);
			Utility.logEC("into setLogin");

		} catch (Exception e) {
			Utility.logEC("Exception into setLogin" + e.getLocalizedMessage());
		}

	}

	/**
	 * Returns false when gplay is null or its check throws, because the exception is caught and
	 * ignored.
	 */
	public boolean isLogin() {

		try {
			Utility.logEC("isLogin");
			return gplay.isLogin();

		} catch (Exception e) {
		}

		return false;

	}

	public void onSignInButtonClicked() {
		try {
			Utility.logEC("into onSignInButtonClicked");
			// Unlike the sign-out path, a null gplay is skipped here rather than relying on the
			// catch.
			if (gplay != null) {
				gplay.signIn();

			}
		} catch (Exception e) {
			Utility.logEC("Exception into onSignInButtonClicked" + e.getLocalizedMessage());
		}

	}

	public void onSignOutButtonClicked() {

		try {
			Utility.logEC("into onSignOutButtonClicked");
			gplay.signOut();

		} catch (Exception e) {
			Utility.logEC("into onSignOutButtonClicked Exception :" + e.getLocalizedMessage());

		}

	}

	// Results of sign-in, multiplayer, saved game and photo requests
	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {

		// The base class gets the result first. The switch below then sends each known request
		// code to its handler.
		super.onActivityResult(requestCode, responseCode, intent);

		// Each case swallows its own exceptions, so one failing handler does not affect the result
		// delivery.
		switch (requestCode) {
			// Camera or URL result. PhotoSelect gets an empty path and true, while the gallery
			// case passes a resolved path and false. Nothing happens if fetchImagePath never
			// created select.
			case PHOTO_URL:
				try {
					if (responseCode == Activity.RESULT_OK 
							&& select != null) {
						select.grabImage(this, "", true);
					}
				} catch (Exception e) {

				}
				break;

			// Runs for every response code, because grabImage itself ignores anything other than
			// RESULT_OK.
			case RESULT_LOAD:
				try {
					grabImage(responseCode, intent);
				} catch (Exception e) {

				}
				break;

			case RC_SIGN_IN:
				try {
					// The arguments go in as response code first, then request code.
					gplay.OnSuccessfullySignIn(responseCode, requestCode, intent);
				} catch (Exception e) {

				}

				break;

			// Match-inbox and player-turn results are received and ignored.
			case GooglePlay.RC_LOOK_AT_MATCHES:
			case GooglePlay.RC_SELECT_PLAYERS_TURN:
				break;

			case GooglePlay.RC_REQUEST_PERMISSION_SUCCESS_CONTINUE_FILE_CREATION:

				try {
					// The request-code test repeats the case label. Only RESULT_OK sends
					// onGoogleSaveData "1", and a cancel sends nothing.
					if (responseCode == Activity.RESULT_OK 
							&& GooglePlay.RC_REQUEST_PERMISSION_SUCCESS_CONTINUE_FILE_CREATION == requestCode) {

						UnityPlayer.UnitySendMessage("Engine", "onGoogleSaveData", "1");

					}

				} catch (Exception e) {

				}

				break;

			case GooglePlay.RC_SELECT_PLAYERS:
				try {
					gplay.handleSelectPlayersResult(responseCode, intent);
				} catch (Exception e) {

				}

				break;

			case GooglePlay.RC_INVITATION_INBOX:

				try {

					gplay.handleInvitationInboxResult(responseCode, intent);

				} catch (Exception e) {

				}

				break;

		}

	}

	/**
	 * Created in fetchImagePath. While it is null, photo results in onActivityResult are dropped.
	 */
	private PhotoSelect select;
	/**
	 * These request codes are constant expressions and must differ from each other and from the
	 * GooglePlay codes in the same switch, because duplicate case labels do not compile.
	 */
	public final int PHOTO_URL = 1001;
	public final int RESULT_LOAD = 1002;

	/**
	 * Turns a gallery content Uri into a file path by reading the MediaStore DATA column of the
	 * first row. Non-OK results are ignored, and a null path is dropped. A null or empty cursor
	 * throws out of this method, and onActivityResult swallows that exception.
	 */
	public void grabImage(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			Uri selectedImage = data.getData();
			final String[] filePathColumn = {MediaStore.Images.Media.DATA};

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			String picturePath;
			try {
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				picturePath = cursor.getString(columnIndex);
			} finally {
				// The cursor is closed in the finally block even when reading the column throws.
				cursor.close();
			}

			if (picturePath != null) {
				if (select != null)
					select.grabImage(this, picturePath, false);
			}
		}

	}

	// show Achievement
	public void onShowAchievementsRequested() {

		// Has no try block, unlike the leaderboard methods, so a null gplay throws to the caller.
		gplay.showAchievements();

	}

	// Show Leaderboard
	public void onShowLeaderboardsRequested() {

		// Any failure from gplay, including a null gplay, is swallowed silently.
		try {

			gplay.showLeaderboard();

		} catch (Exception e) {
		}

	}

	public void onShowLeaderboardsRequested(String id) {

		try {

			gplay.showLeaderboard(id);

		} catch (Exception e) {
		}

	}

	// unlock normal achievement
	private void CallUnlockAchievements(final String achievementname) {
		// The unlock is posted to the UI thread, and this activity is passed to gplay as the
		// context.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				gplay.CallUnlockAchievement(achievementname,
						MainPanelActivity.this);

			}
		});

	}

	// unlock incremental achievement
	private void CallUnlockIncrementalAchievements(
			final String achievementname, final int iteration) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				gplay.CallUnlockIncrementalAchievements(achievementname,
						iteration, MainPanelActivity.this);

			}
		});

	}

	// Submitting score on leaderboard
	private void submitScoreOnGBoard(int score, String leaderboard_ID) {
		// Runs on the caller's thread, unlike the unlock methods, which post to the UI thread.
		gplay.submitScoreOnGBoard(score, leaderboard_ID, this);
	}

	void unlockAchievement(final int achievementId, final String fallbackString) {
		// The try covers only posting the runnable. An exception inside gplay.unlockAchievement
		// happens later on the UI thread and is not caught here.
		try {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					gplay.unlockAchievement(achievementId, fallbackString);

				}
			});
		} catch (Exception e) {

			Utility.logV("unlockAchievement() exception ");

		}

	}

	void unlockIncrementalAchievement(final int achievementId, final int step) {
		try {
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					gplay.unlockIncrementalAchievement(achievementId, step);

				}
			});
		} catch (Exception e) {

			Utility.logV("unlockAchievement() exception ");

		}

	}

	// Async-Task to load achievement
	class AchievementLoader extends AsyncTask<Void, Void, Void> {

		/**
		 * Shown in onPreExecute and dismissed when doInBackground returns. If loadAchievements
		 * answers later through cb, the dialog can close before the result arrives.
		 */
		ProgressDialog pd;
		/**
		 * Sends onAchievementLoaded "1" only for a non-null, non-empty array and "0" for null,
		 * empty or failure. It then stores the array in the outer field inside the same UI-thread
		 * runnable.
		 */
		loadAchievementcallback cb = new loadAchievementcallback() {

			@Override
			public void onCallback(final String[] acheievement) {

				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (acheievement != null) {
							if (acheievement.length > 0) {
								UnityPlayer.UnitySendMessage("Engine", "onAchievementLoaded", "1");
							} else {
								UnityPlayer.UnitySendMessage("Engine", "onAchievementLoaded", "0");
							}
						} else {
							UnityPlayer.UnitySendMessage("Engine", "onAchievementLoaded", "0");
						}
						// The qualified name is needed because the parameter has the same name as
						// the outer field.
						MainPanelActivity.this.acheievement = acheievement;
					}
				});
			}

			@Override
			public void onFailedback() {

				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UnityPlayer.UnitySendMessage("Engine", "onAchievementLoaded", "0");

					}
				});
			}

		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// ProgressDialog.show must run on the UI thread. getAllAcheievement posts execute
			// there, and onPreExecute runs on the thread that calls execute.
			pd = ProgressDialog.show(MainPanelActivity.this, "", "");
		}

		@Override
		protected Void doInBackground(Void... params) {

			Utility.logEC("doInBackground param");
			// Runs on the AsyncTask's background thread, and cb posts back to the UI thread
			// itself.
			gplay.loadAchievements(cb);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (pd != null) {
				pd.dismiss();
			}
		}
	}

	public void getAllAcheievement() {
		try {

			// The task is created and executed on the UI thread so that onPreExecute can show its
			// dialog.
			UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					AchievementLoader loader = new AchievementLoader();
					loader.execute();
				}
			});
		} catch (Exception e) {
			Utility.logEC("getAllAcheievement :" + e.getLocalizedMessage());
		}
	}

	/**
	 * Returns the array from the last load, or null if none has answered yet.
	 */
	public String[] getAchievementsArray() {

		return acheievement;
	}

	public void setupNotification(String title, String des, final long time,
			final int id, boolean isContinue, boolean isSound,
			boolean islights, boolean isviberate, boolean isDefaultSound,
			String type) {
	
		// API 26 and up hand the work to the JobScheduler overload with the same ten arguments.
		// Everything in the else branch is the alarm path for older versions.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			
			scheduleJob(title, des, time, id, isContinue, isSound, islights, isviberate, isDefaultSound, type);
			
		}else{

		String nms = null;
		if (isContinue) {
			// Builds the payload with "=??=" between fields and isContinue as 1 or 0. For example,
			// id 3, title "A", des "B", true, false, true, true, ".mp3", 60 and continue gives
			// "3=??=A=??=B=??=true=??=false=??=true=??=true=??=.mp3=??=60=??=1".
			nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
					+ "=??=" + isviberate + "=??=" + isDefaultSound + "=??=" + type + "=??=" + time + "=??=" + 1;

		} else {
			nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
					+ "=??=" + isviberate + "=??=" + isDefaultSound + "=??=" + type + "=??=" + time + "=??=" + 0;

		}
		// The request code is id * 7, so id 3 gives 21. PendingIntent matching ignores extras, so
		// a later call with the same id and action replaces this alarm, and FLAG_UPDATE_CURRENT
		// swaps in the new payload.
		PendingIntent notify_p = PendingIntent.getBroadcast(
				this,
				id * 7,
				new Intent(getPackageName()
						+ "_NOTIFYME_GAME_" + AppStatic._APP_ID).putExtra("notifykey", nms),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		long val = System.currentTimeMillis();
		// Only API 20 to 25 use setExact, and API 19 and below use set. The time argument is in
		// seconds, so 60 schedules the alarm 60,000 ms after now.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

			alarmManager.setExact(AlarmManager.RTC_WAKEUP,
					val + (time * 1000), notify_p);

		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, val + time * 1000,
					notify_p);

		}
		Utility.logRC("Value:"+ nms);
		// With a custom sound, the asset named "not_" + id + type, such as "not_3.mp3" for id 3
		// and ".mp3", is copied into app files under the same name. A missing asset is only
		// logged.
		if (!isDefaultSound) {
			try {
				AssetManager assetManager = getApplicationContext().getAssets();
				InputStream istr = null;
				
				try {
					Utility.logRC("not_" + id + type);
					istr = assetManager.open("not_" + id + type);

					if (istr != null) {
						Utility.logRC("available into assets");
						createFileFromInputStream(istr, id, type);
					}

				} catch (IOException e) {

					Utility.logRC("Exception "+ e.getLocalizedMessage());
					e.printStackTrace();
				}

			} catch (Exception e) {

			}

		}
		
		// Stores the absolute fire time in epoch milliseconds, which getCallBackOfNotification
		// later turns into seconds remaining.
		AppStatic.setAppNotificationDataToPrefs(this, "" + id,
				"" + (val + (time*1000)));
		}
	}

	// Copies the notification sound from the assets into the app's files
	private File createFileFromInputStream(InputStream inputStream, int id, String type) {
		try {

			Utility.logRC("create file inside");

			File f = new File(this.getFilesDir(), "not_" + id + type);

			OutputStream outputStream = this.openFileOutput("not_" + id + type,
					Context.MODE_PRIVATE);
			byte buffer[] = new byte[4 * 1024];

			Utility.logRC("creating start file");

			int length = 0;
			while (true) {
				length = inputStream.read(buffer);
				// read returns -1 at the end of the stream, and a 0 also stops the loop.
				if (length <= 0) {
					break;

				}
				outputStream.write(buffer, 0, length);

			}
			outputStream.close();
			inputStream.close();

			return f;

		} catch (IOException e) {
			Utility.logRC("write time exception" + e.getLocalizedMessage());
			return null;
		}

	}

	public void cancleNotification(String title, String des, final long time,
			final int id, boolean isContinue, boolean isSound,
			boolean islights, boolean isviberate, boolean isDefaultSound,
			String type) {
		
		// On API 26 and up, the job whose id equals the notification id is cancelled.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			
			cancelOreoNotification(id);
			
		}else{

		String nms = null;
		if (isContinue) {
			nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
					+ "=??=" + isviberate + "=??=" + isDefaultSound + "=??=" + type + "=??=" + time + "=??=" + 1;

		} else {
			nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
					+ "=??=" + isviberate + "=??=" + isDefaultSound + "=??=" + type + "=??=" + time + "=??=" + 0;

		}
		// Rebuilds the same action and request code id * 7 used by the relative setupNotification.
		// Extras do not affect matching, so the title and other fields need not match the
		// scheduled ones. The stored fire time in preferences is left in place.
		PendingIntent notify_p = PendingIntent.getBroadcast(
				this,
				id * 7,
				new Intent(getPackageName()
						+ "_NOTIFYME_GAME_" + AppStatic._APP_ID).putExtra("notifykey", nms),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		alarmManager.cancel(notify_p);
		
		}

	}

	public void cancleNotification(String title, String des,
			final long notifyTime, long fromtime, long totime, final int id,
			boolean isContinue, boolean isSound, boolean islights,
			boolean isviberate, boolean isDefaultSound, String type) {

		try {
			// The whole body is in a try, so any failure is logged with the id and not rethrown.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
				
				cancelOreoNotification(id);
				
			}else{
				
			Utility.logRC("cancle notification " + id);
			String nms = null;
			if (isContinue) {
				

				nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
						+ "=??=" + isviberate + "=??=" + isDefaultSound
						+ "=??=" + type + "=??=" + notifyTime + "=??=" + fromtime + "=??=" + totime + "=??=" + 1;

				
			} else {
				

				nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
						+ "=??=" + isviberate + "=??=" + isDefaultSound
						+ "=??=" + type + "=??=" + notifyTime + "=??=" + fromtime + "=??=" + totime + "=??=" + 0;

				
			}
			// The action ends in "_NOTIFYME_GAME_1", matching the absolute-time setupNotification.
			// This overload cancels those alarms and not the ones from the "_NOTIFYME_GAME_"
			// variants.
			PendingIntent notify_p = PendingIntent.getBroadcast(
					this,
					id * 7,
					new Intent(getPackageName()
							+ "_NOTIFYME_GAME_1" + AppStatic._APP_ID).putExtra("notifykey",
							nms), PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(notify_p);

			Utility.logRC("cancled notification " + id);
			}
		} catch (Exception e) {
			Utility.logRC("error cancle notification " + id);
		}

	}

	// Seconds left until the notification fires
	public String getCallBackOfNotification(int id) {
		// Stays 0 when no time is stored or parsing fails, so callers get "0" in those cases.
		long dismissTime = 0;
		String val = AppStatic
				.getAppNotificationDataFromPrefs(MainPanelActivity.this,
						"" + id);
		if (val != null) {
			try {
				// Stored epoch ms minus now. For example, a stored 1,000,060,000 with now at
				// 1,000,000,000 gives 60,000 ms, which becomes 60 seconds below.
				dismissTime = Long.parseLong(val.trim())
						- System.currentTimeMillis();
			} catch (Exception e1) {

			}
			try {
				// Integer division truncates toward zero, so 500 ms overdue gives 0 and keeps the
				// entry. 1,500 ms overdue gives -1, which deletes the entry, and the negative
				// value is still returned.
				dismissTime = dismissTime / 1000;
				if (dismissTime < 0) {
					AppStatic.deleteAppNotificationDataFromPrefs(
							MainPanelActivity.this, "" + id);
				}

			} catch (Exception e) {

			}
		}
		return String.valueOf(dismissTime);

	}

	public void setupNotification(String title, String des, final long time,
			final int id, boolean isContinue, boolean isSound,
			boolean islights, boolean isviberate, boolean isDefaultSound,
			String type, String title1, String des1, final long time1, int id1) {

		// On API 26 and up, the JobScheduler overload does the same id bookkeeping and scheduling
		// itself.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			scheduleJob(title, des, time, id, isContinue,isSound, islights, isviberate, isDefaultSound,
					type, title1, des1, time1, id1);
		} else {
		
			// NOTIF_IDS holds every scheduled id joined with "#". With "3#5" stored, id 7 gives
			// "3#5#7" and id 5 leaves it unchanged. A single "3" with id 3 stays unchanged, and an
			// empty value becomes "7". A null value writes nothing.
			String ids = AppStatic.getAppNotificationDataFromPrefs(MainPanelActivity.this ,AppStatic.NOTIF_IDS);
			
			if(ids != null){
				
				if(!TextUtils.isEmpty(ids)){
					
					if(ids.contains("#")){
						
						String[] split = ids.split("#");
						
						boolean found = false;
						
						for(String single : split){
							
							// A non-numeric entry in a "#" list throws NumberFormatException out
							// of this method, since only the single-id branch catches parse
							// errors.
							int pid = Integer.parseInt(single);
							
							if(id ==pid){
								found = true;
							}
						}
						
						if(!found){
							
							AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this ,AppStatic.NOTIF_IDS,
									ids+"#"+String.valueOf(id));
						}
						
					}else{
						
						try{
						
						int pid = Integer.parseInt(ids);
						
						if(id!=pid){
							
							AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this ,AppStatic.NOTIF_IDS,
									ids+"#"+String.valueOf(id));
						}
						
						}catch(Exception e){
							
						}
						
					}
					
					
					
				}else{
					
					AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this ,AppStatic.NOTIF_IDS,
											String.valueOf(id));
				}
			}

		String nms = null;
		if (isContinue) {
			// Same payload as the simple variant, with the second notification's title1, des1,
			// time1 and id1 appended after the continue flag.
			nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
					+ "=??=" + isviberate + "=??=" + isDefaultSound + "=??=" + type + "=??=" + time + "=??=" + 1 + "=??="
							+ title1 + "=??=" + des1 + "=??=" + time1 + "=??=" + id1;

		} else {
			nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
					+ "=??=" + isviberate + "=??=" + isDefaultSound + "=??=" + type + "=??=" + time + "=??=" + 0 + "=??="
							+ title1 + "=??=" + des1 + "=??=" + time1 + "=??=" + id1;

		}

		PendingIntent notify_p = PendingIntent.getBroadcast(
				this,
				id * 7,
				new Intent(getPackageName()
						+ "_NOTIFYME_GAME_" + AppStatic._APP_ID).putExtra("notifykey", nms),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);
		long val = System.currentTimeMillis();

		Date fromDate = new Date();
		fromDate.setTime(val);

		// The formatted from and to times are used only in the log line below.
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");
		String fromText = dateFormat.format(fromDate);

		Date toDate = new Date();
		toDate.setTime(val + (time * 1000));
		String toText = dateFormat.format(toDate);

		Utility.logRC("hierarchy not :" + "\nFrom:" + fromText
				+ "\nTo" + toText);

		// Same version split as the simple variant: exact alarms on API 20 to 25 and set on 19 and
		// below, both at now plus time seconds.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {

			alarmManager.setExact(AlarmManager.RTC_WAKEUP, val + (time * 1000),
					notify_p);

		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			alarmManager.set(AlarmManager.RTC_WAKEUP, val + time * 1000,
					notify_p);

		}

		if (!isDefaultSound) {
			AssetManager assetManager = getApplicationContext().getAssets();
			InputStream istr = null;
			try {

				istr = assetManager.open("not_" + id + type);

				if (istr != null) {
					createFileFromInputStream(istr, id, type);
				}

			} catch (IOException e) {

				Utility.logRC("null");
				e.printStackTrace();
			}

		}

		// Saves the fire time and the full payload under id and id + "_value", both in the
		// notification preferences.
		AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this, "" + id,
				"" + (val + (time*1000)));
		AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this,
				"" + id + "_value", nms);
		}
	}

	public void setupNotification(String title, String des, final long notifyTime,
			long fromTime, long toTime, final int id, boolean isContinue,
			boolean isSound, boolean islights, boolean isviberate,
			boolean isDefaultSound, String type) {

		
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
			// In this variant fromTime and toTime are absolute wall-clock ms. The job fires at
			// fromTime, and toTime is only logged.
			scheduleJob(title, des, notifyTime, fromTime, toTime, id, isContinue, isSound, islights, isviberate, isDefaultSound, type);
			
		}else{
		

		// The payload carries notifyTime, fromTime and toTime as given. Only fromTime schedules
		// the alarm, and notifyTime is never added to the clock.
		String nms = null;
		if (isContinue) {

			nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
					+ "=??=" + isviberate + "=??=" + isDefaultSound
					+ "=??=" + type + "=??=" + notifyTime + "=??=" + fromTime + "=??=" + toTime + "=??=" + 1;

		} else {

			nms = id + "=??=" + title + "=??=" + des + "=??=" + isSound + "=??=" + islights
					+ "=??=" + isviberate + "=??=" + isDefaultSound
					+ "=??=" + type + "=??=" + notifyTime + "=??=" + fromTime + "=??=" + toTime + "=??=" + 0;

		}

		// Uses the "_NOTIFYME_GAME_1" action, which the thirteen-argument cancleNotification
		// overload rebuilds to cancel this alarm.
		PendingIntent notify_p = PendingIntent.getBroadcast(
				this,
				id * 7,
				new Intent(getPackageName()
						+ "_NOTIFYME_GAME_1" + AppStatic._APP_ID).putExtra("notifykey", nms),
				PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager alarmManager = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);

		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd_HH-mm-ss");

		Date fromDate = new Date();
		fromDate.setTime(fromTime);
		String fromText = dateFormat.format(fromDate);

		Date toDate = new Date();
		toDate.setTime(toTime);
		String toText = dateFormat.format(toDate);

		Utility.logRC("TOTIME:" + fromText + " DeadTime:" + toText);

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT
				&& Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
			// The alarm fires at the absolute fromTime. A fromTime already in the past makes it
			// fire at once.
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,
					fromTime, notify_p);

		} else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
			alarmManager
					.set(AlarmManager.RTC_WAKEUP, fromTime, notify_p);

		}

		// Stores fromTime itself, so getCallBackOfNotification counts down to that moment.
		AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this, "" + id,
				"" + fromTime);
		AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this,
				"" + id + "_value", nms);

		}
	}

	public String getSDdir() {
		// Returns the path of the shared external storage root as reported by the deprecated
		// Environment call.
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void saveGameState(final String name, final String data,
			final Bitmap icon, final String description) {
		// Hands the save to gplay with this activity as the context. A null gplay throws, because
		// there is no try block.
		gplay.saveGameState(MainPanelActivity.this, name, data, icon, description);
	}

	public void loadGameState(final String name) {
		gplay.loadGameState(MainPanelActivity.this, name);
	}

	// getting account details
	public String getAccount() {
		// The loop keeps only the last Google account's name. The result is null when there are no
		// accounts or the lookup throws, for example without account permission.
		String email = null;
		try {
			AccountManager manager = AccountManager.get(this);
			Account[] accounts = manager.getAccountsByType("com.google");
			for (Account account : accounts) {
				email = account.name;
			}

		} catch (Exception e) {
			Log.i("Exception", "Exception:" + e);
		}
		return email;
	}

	/**
	 * Reads the "AdsDataPrefs" file. A missing key returns "0", and a present key returns its
	 * stored string.
	 */
	public String getDataFromSharedPrefs(String key_val) {
		SharedPreferences sp = getSharedPreferences("AdsDataPrefs", MODE_PRIVATE);

		if (sp.contains(key_val)) {
			return sp.getString(key_val, "");
		} else {
			return "0";
		}
	}

	public void deleteAppDataFromPrefs(String key) {
		try {
			SharedPreferences sp = getSharedPreferences("AdsDataPrefs", MODE_PRIVATE);
			// Editor Obj
			SharedPreferences.Editor ed = sp.edit();
			ed.remove(key);
			// commit writes to disk synchronously, so the removal is persisted before this method
			// returns.
			ed.commit();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns -1 when nothing is stored under NOTIFICATION_REPEAT + id, 0 for an empty string, and
	 * the parsed value otherwise. A non-numeric value throws NumberFormatException.
	 */
	public int getNotificationRepeatTime(int id) {

		int time = -1;

		String val = AppStatic
				.getAppNotificationDataFromPrefs(this, AppStatic.NOTIFICATION_REPEAT + id);

		if(val != null){

		if(val.isEmpty()){
			
			time = 0;
		}else{
			
			time = Integer.parseInt(val);
			
		}
		
		}
		
		return time;
	}

	public void setNotificationRepeatTime(int id, int time) {

		// Negative times are ignored, so -1 from the getter can only mean nothing was stored.
		if (time >= 0) {

			AppStatic.setAppNotificationDataToPrefs(this,
					AppStatic.NOTIFICATION_REPEAT + id, String.valueOf(time));

		}
	}

	public boolean isAppNotificationEnabled() {

		
		// Below API 19 this reports false without checking. Any exception from the check also
		// yields false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			
			try {
				return Utility.isNotificationEnabled(this);

			} catch (Exception exp) {
				
				return false;
			}
		} else {
			
			return false;
		}
	}

	public void openNotificationSetting() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Both branches start the same notification listener settings action, so the
				// screen opened is the same on every API level.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
					startActivity(new Intent(
							"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
				} else {
					startActivity(new Intent(
							"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
				}
			}
		});
	}

	public void fetchImagePath(final String dirname) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A new PhotoSelect replaces the old one on each call. It is kept in select so
				// onActivityResult can pass the picked image to it, and its listener forwards the
				// path or error to Engine.
				select = new PhotoSelect();
				select.photoSelect(MainPanelActivity.this, dirname,
						new PhotoSelect.PhotoListener() {

							@Override
							public void onPhotoSuccessfullyGet(String path) {
								UnityPlayer.UnitySendMessage("Engine", "onLoadPhoto", path);
							}

							@Override
							public void onPhotoError(String err) {
								UnityPlayer.UnitySendMessage("Engine", "onPhotoError", err);
							}
						});
			}
		});

	}

	public void inviteMultiplayer(final int auto, final int max) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Multiplayer entry points like this one check sign-in on the UI thread and show a
				// "Sign in required" toast instead of calling gplay when signed out.
				if (gplay.isLogin()) {

					gplay.inviteFriends(MainPanelActivity.this,auto, max);

				} else
					Toast.makeText(MainPanelActivity.this, "Sign in required",
							Toast.LENGTH_LONG).show();
			}
		});

	}

	public void quickPlay(final int min, final int max, final int gamemode) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (gplay.isLogin()) {
					gplay.startQuickGame(MainPanelActivity.this,min, max, gamemode);
				} else
					Toast.makeText(MainPanelActivity.this, "Sign in required",
							Toast.LENGTH_LONG).show();

			}
		});
	}

	public void quickPlay(final int min, final int max) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (gplay.isLogin()) {
					gplay.startQuickGame(MainPanelActivity.this, min, max);
				} else
					Toast.makeText(MainPanelActivity.this, "Sign in required",
							Toast.LENGTH_LONG).show();

			}
		});
	}

	public void seeInvitation() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (gplay.isLogin()) {
					gplay.seeInvitation(MainPanelActivity.this);
				} else {
					Toast.makeText(MainPanelActivity.this, "Sign in required",
							Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	public void acceptInvitation(final String invitationid) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (gplay.isLogin()) {
					gplay.acceptInviteToRoom(invitationid);
					// The pending incoming invitation id is cleared after accepting, so the same
					// invitation is not accepted twice.
					gplay.mIncomingInvitationId = null;
				} else
					Toast.makeText(MainPanelActivity.this, "Sign in required",
							Toast.LENGTH_LONG).show();
			}
		});

	}

	/**
	 * Forwards GooglePlay multiplayer events to Engine. It only receives events after startListen
	 * has registered it with gplay.
	 */
	GooglePlay.MultiplayerListener multiplayerListen = new GooglePlay.MultiplayerListener() {

		@Override
		public void onScreenWait() {
			Utility.logEC("onScreen wait called");
			// Shows the progress bar before telling Unity, so the spinner is visible while waiting
			// for the room.
			showWaitingScreen();
			UnityPlayer.UnitySendMessage("Engine", "onScreenWait", "1");
		}

		@Override
		public void onScreenStart(boolean done) {
			Utility.logEC("on start called " + done);

			startScreen();

			// The mapping is reversed: done true sends "0" and done false sends "1". Unity
			// handlers have to keep this order.
			if (done) {
				UnityPlayer.UnitySendMessage("Engine", "onScreenStart", "0");
			} else {
				UnityPlayer.UnitySendMessage("Engine", "onScreenStart", "1");
			}
		}

		@Override
		public void onFinalScoreRecieved(String senderID) {

			UnityPlayer.UnitySendMessage("Engine", "onFinalScoreRecieved", senderID);
		}

		@Override
		public void onUpdateData(String[] score) {
			try {
				Utility.logEC("on data called" + score);
				if (score != null) {
					// Only a non-null array is stored, so getScore keeps the previous data when a
					// null update arrives.
					participantsData = score;
					UnityPlayer.UnitySendMessage("Engine", "onUpdateData", "1");
				} else {
					UnityPlayer.UnitySendMessage("Engine", "onUpdateData", "0");
				}
			} catch (Exception e) {}
		}

		@Override
		public void onDataReset() {
			Utility.logEC("on data reset called");
			UnityPlayer.UnitySendMessage("Engine", "onDataReset", "1");
		}

		@Override
		public void onInvitationRecieved(String id) {
			Utility.logEC("onInvitation recieved");
			// A null invitation id is sent as "0".
			if (id != null) {
				UnityPlayer.UnitySendMessage("Engine", "onInvitationRecieved",
						"" + id);
			} else {
				UnityPlayer.UnitySendMessage("Engine", "onInvitationRecieved",
						"0");
			}
		}

		@Override
		public void onInvitationRemoved() {
			UnityPlayer.UnitySendMessage("Engine", "onInvitationRemoved", "1");
		}

		@Override
		public void onPlayerDisconnected(String id) {
			UnityPlayer.UnitySendMessage("Engine", "onPlayerDisconnected", id);
		}
	};

	public void startGame(final boolean multiplayer, final String mScore) {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					Utility.logEC("start game multiplayer start");
					// Errors from starting the match are logged and not passed on to Unity.
					gplay.startGame(multiplayer, mScore);
				} catch (Exception e) {
					Utility.logRC("Exception :" + e.getLocalizedMessage());
				}
			}
		});
	}

	public void broadCastScore(final boolean reliable, final String score) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	public void broadCastScore(final boolean finalScore, final boolean reliable, final String score) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

			}
		});
	}

	/**
	 * Latest participant data from onUpdateData, returned by getScore. It is null before the first
	 * update.
	 */
	String[] participantsData = null;

	public void updateScore() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
			}
		});

	}

	public String[] getScore() {
		return participantsData;
	}

	public void leaveRoom() {

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				gplay.leaveRoom();
			}
		});
	}

	public void startListen() {

		// Must be called after setLogin and before any match, or multiplayer events never reach
		// Engine.
		gplay.setMultiplayerListener(multiplayerListen);
	}

	/**
	 * Guard so repeated wait events show the progress bar only once. startScreen resets it.
	 */
	boolean iswaitingdialog = false;

	/**
	 * Touches views, so it must run on the UI thread. The bar is looked up by the name
	 * "progressBar_1", and there is no try, so a missing view throws to the caller.
	 */
	public void showWaitingScreen() {
		if (iswaitingdialog == false) {
			Utility.logRC("waiting dialog start");

			int progressBar = AppStatic.getIdentifier(this, "progressBar_1", "id");
			pb = findViewById(progressBar);
			pb.setVisibility(View.VISIBLE);

			iswaitingdialog = true;

		}

	}

	/**
	 * Hides the bar only if showWaitingScreen ever found it, and always clears the guard.
	 */
	public void startScreen() {

		try {
			Utility.logRC("start screen dismiss");
			iswaitingdialog = false;

			if (pb != null) {

				pb.setVisibility(View.GONE);

			}
		} catch (Exception e) {

		}

	}

	public void getPlayerName() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// The player name is read from gplay on the UI thread and sent to Engine's
				// onNameRecieved.
				UnityPlayer.UnitySendMessage("Engine", "onNameRecieved",
						gplay.getPlayerName());

			}
		});

	}

	// Setting multiplayer delegate
	public void setDelegate(String gameobject, String delegate) {
		gplay.setDelegate(gameobject, delegate);
	}

	// ** Turn Base multiplayer *********************************************//

	public void StartMyTurn() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});

	}

	public void checkMyGame() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});

	}

	public void quickTurnBaseGame() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});
	}

	public void leaveTurnBaseGame() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});

	}

	public void cancelTurnBaseGame() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});

	}

	public void finishTurnBaseGame() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});

	}

	public void updateDoneData(final String data) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

			}
		});

	}

	// listener for turn based events
	public void setTurnBaseListener() {
		// Registers a listener that forwards turn-based events to Engine as onTurnStart,
		// onTurnWaiting, onStartGameUi with the turn string, and onInvitationRecieved with the id.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				gplay.setTurnBaseListener(new GooglePlay.TurnBaseListener() {

					@Override
					public void onStartScreen() {
						UnityPlayer.UnitySendMessage("Engine", "onTurnStart", "1");

					}

					@Override
					public void onShowWaiting() {

						UnityPlayer.UnitySendMessage("Engine", "onTurnWaiting", "1");

					}

					@Override
					public void onStartGameUi(String myturn) {

						UnityPlayer.UnitySendMessage("Engine", "onStartGameUi", myturn);
					}

					@Override
					public void onInvitationRecieved(String id) {

						UnityPlayer.UnitySendMessage("Engine", "onInvitationRecieved",
								id);
					}
				});
			}
		});

	}

	/**
	 * The most recently started download. Starting another replaces this reference without
	 * cancelling the earlier task.
	 */
	DownloadFileFromURL downloadtask;

	public void DownloadFile(final String url, final String filename,
			final String path, final String root) {

		// Any null argument returns silently, so no download starts and no message reaches Unity.
		if (url == null || filename == null || path == null || root == null) {
			return;
		}

		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {

					// The source is url + "/" + filename, so "base" and "a.zip" request
					// "base/a.zip". The task gets root and path for where to save it.
					downloadtask = new DownloadFileFromURL(
							MainPanelActivity.this, root, path);
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						// THREAD_POOL_EXECUTOR lets the download run alongside other AsyncTasks,
						// since plain execute runs tasks one at a time on API 11 and up.
						downloadtask.executeOnExecutor(
								AsyncTask.THREAD_POOL_EXECUTOR, url + "/"
										+ filename);
					} else {
						downloadtask.execute(url + "/" + filename);
					}
				} catch (Exception e) {

				}
			}
		});

	}

	public void cancelDownloading() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (downloadtask != null) {
						// cancel(true) also interrupts the worker thread. Only the latest task is
						// cancelled, and the field is cleared either way.
						downloadtask.cancel(true);
					}
					downloadtask = null;

				} catch (Exception e) {

				}
			}
		});

	}

	public void SendMessage(String s) {
		// Progress text is forwarded to Engine's onDownloadingProgress unchanged.
		UnityPlayer.UnitySendMessage("Engine", "onDownloadingProgress", "" + s);
	}

	public void downloadingFinish(String s) {
		UnityPlayer.UnitySendMessage("Engine", "onDownloadingFinished", "" + s);
	}

	public String getAvailableSpaceInBytes() {

		StatFs stat = new StatFs(Environment.getExternalStorageDirectory()
				.getPath());

		// Both factors are cast to long before multiplying because the product can exceed int. For
		// example, 2,000,000 blocks of 4,096 bytes is 8,192,000,000, above the int maximum of
		// 2,147,483,647.
		long availableSpace = (long) stat.getAvailableBlocks()
				* (long) stat.getBlockSize();

		return String.valueOf(availableSpace);

	}

	// Parses the major Android version; unknown versions count as Oreo or newer
	public boolean isOreo() {

		boolean oreoOrNewer = true;

		// String.valueOf turns a null RELEASE into the text "null", which is why the check below
		// looks for "null" and not only a null reference.
		String version = String.valueOf(Build.VERSION.RELEASE);

		if(version == null)
			oreoOrNewer = true;

		else if(version.isEmpty())
			oreoOrNewer = true;

		else if(version.contains("null"))
			oreoOrNewer =true;

		else if(version.contains(".")){

			int major;

			try{
				// Only the part before the first dot counts: "8.1.0" gives 8 and true, and "7.1.2"
				// gives 7 and false. A non-numeric prefix returns true.
				major= Integer.parseInt(version.split("\\.")[0]);
			}catch (Exception s){
				Utility.logV("contains . exception :"+s.getLocalizedMessage());
				return true;
			}

			if(major>=8)
				oreoOrNewer = true;

			else
				oreoOrNewer = false;


		}else{

			int major;

			if(version.length()>0){

			try{

				// Without a dot the whole version is the major number. "9" gives 9 and true, "7"
				// gives 7 and false, "15" gives 15 and true.
				major= Integer.parseInt(version);

			}catch (Exception s){

				Utility.logV("exception :"+s.getLocalizedMessage());

				return true;
			}
			
			if(major>=8)
				oreoOrNewer = true;
			
			else
				oreoOrNewer = false;
			
			}else{
				oreoOrNewer = false;
			}

		}
		return oreoOrNewer;
	}

	public int getVersionCode() {

		int code = 0;
		try {
			// Reads the deprecated int versionCode of this package, with 0 if the package lookup
			// fails.
			code = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			code = 0;
		}
		return code;
	}

	public void noSpaceAvailable() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// Posted to the UI thread because a Toast must be shown from a thread with a
				// Looper, and the caller may be on another thread.
				Toast.makeText(MainPanelActivity.this, "No Space Available",
						Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * Works because every scheduleJob overload uses the notification id as the job id.
	 */
	@TargetApi(Build.VERSION_CODES.O)
	private void cancelOreoNotification(int id) {
		JobScheduler jobScheduler = getSystemService(JobScheduler.class);
		jobScheduler.cancel(id);
	}

	/**
	 * Schedules an absolute-time notification as a job on JobService, with the payload string in
	 * the extras under "MyObject". The job id equals the notification id, so scheduling the same
	 * id again replaces the earlier job.
	 */
	@SuppressLint({"NewApi", "IdleBatteryChargingConstraints"})
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void scheduleJob(String title, String des, final long timeToWake, final long currentime, final long removeTime, final int id, boolean isContinue,
			boolean isSound, boolean islights, boolean isviberate, boolean isDefaultSound, String type) {

		String nms = null;
		if (isContinue) {
			nms = new StringBuilder().append(id).append("=??=").append(title).append("=??=").append(des).append(
					"=??=").append(isSound).append("=??=").append(islights).append("=??=").append(isviberate).append("=??=").append(isDefaultSound).append("=??=").append(type).append("=??=").append(timeToWake).append("=??=").append(currentime).append("=??=").append(removeTime).append("=??=")
									.append(1)
					.toString();
		} else {
			nms = new StringBuilder().append(id).append("=??=").append(title).append("=??=").append(des).append(
					"=??=").append(isSound).append("=??=").append(islights).append("=??=").append(isviberate).append("=??=").append(isDefaultSound).append("=??=").append(type).append("=??=").append(timeToWake).append("=??=").append(currentime).append("=??=").append(removeTime).append("=??=")
									.append(0)
					.toString();
		}

		PersistableBundle bundle = new PersistableBundle();
		bundle.putString("MyObject", nms);
		ComponentName serviceName = new ComponentName(getApplicationContext(),
				JobService.class);

		JobInfo.Builder builder = new JobInfo.Builder(id, serviceName);


		// The delay is the time left until currentime, floored at 0. For example, currentime at
		// now plus 90,000 gives 90,000 ms, and a time already past gives 0, so the job may run at
		// once.
		long latency = Math.max(0, currentime - System.currentTimeMillis());
		builder.setMinimumLatency(latency);

		// The deadline forces the job to run at most 10 s after the minimum delay, even if other
		// conditions are not met.
		builder.setOverrideDeadline(latency + 10 * 1000);

		builder.setExtras(bundle);
		JobScheduler jobScheduler = null;

		// The scheduler is fetched only on API 23 and up. This overload is called only on API 26
		// and up, so it is set whenever the schedule call runs.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			jobScheduler = getSystemService(JobScheduler.class);
		}

		jobScheduler.schedule(builder.build());

		Utility.logRC("Value:" + nms);

		if (!isDefaultSound) {
			try {

				AssetManager assetManager = getApplicationContext().getAssets();
				InputStream istr = null;
				try {

					Utility.logRC("not_" + id + type);
					istr = assetManager.open("not_" + id + type);

					if (istr != null) {
						Utility.logRC("available into assets");
						createFileFromInputStream(istr, id, type);
					}

				} catch (IOException e) {

					Utility.logRC("Exception "+  e.getLocalizedMessage());
					e.printStackTrace();
				}

			} catch (Exception e) {

			}

		}

		// Stores currentime as the fire time, matching what getCallBackOfNotification counts down
		// to.
		AppStatic.setAppNotificationDataToPrefs(this, "" + id,
				"" + (currentime));



		AppStatic.setAppNotificationDataToPrefs(this,
				"" + id + "_value", nms);
	}

	/**
	 * Relative-time job variant for the two-notification setup. It keeps the same NOTIF_IDS list
	 * as the alarm path and puts the second notification's fields at the end of the payload.
	 */
	@SuppressLint({"NewApi", "IdleBatteryChargingConstraints"})
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void scheduleJob(String title, String des, final long timeToWake, final int id, boolean isContinue,
			boolean isSound, boolean islights, boolean isviberate, boolean isDefaultSound, String type, String title1, String des1, long time1, int id1) {

		String ids = AppStatic.getAppNotificationDataFromPrefs(MainPanelActivity.this ,AppStatic.NOTIF_IDS);

		if(ids != null){

			if(!TextUtils.isEmpty(ids)){

				if(ids.contains("#")){

					String[] split = ids.split("#");

					boolean found = false;

					for(String single : split){

						int pid = Integer.parseInt(single);

						if(id ==pid){
							found = true;
						}
					}

					if(!found){

						AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this ,AppStatic.NOTIF_IDS,
								ids+"#"+String.valueOf(id));
					}

				}else{

					try{

						int pid = Integer.parseInt(ids);

						if(id!=pid){

							AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this ,AppStatic.NOTIF_IDS,
									ids+"#"+String.valueOf(id));
						}

					}catch(Exception e){

					}

				}



			}else{

				AppStatic.setAppNotificationDataToPrefs(MainPanelActivity.this ,AppStatic.NOTIF_IDS,
						String.valueOf(id));
			}
		}



		String nms = null;
		if (isContinue) {
			nms = new StringBuilder().append(id).append("=??=").append(title).append("=??=").append(des).append(
					"=??=").append(isSound).append("=??=").append(islights).append("=??=").append(isviberate).append("=??=").append(isDefaultSound).append("=??=").append(type).append("=??=").append(timeToWake).append("=??=").append(1).append("=??=")
					.append(title1).append("=??=").append(des1).append("=??=").append(time1).append("=??=").append(id1).toString();
		} else {
			nms = new StringBuilder().append(id).append("=??=").append(title).append("=??=").append(des).append(
					"=??=").append(isSound).append("=??=").append(islights).append("=??=").append(isviberate).append("=??=").append(isDefaultSound).append("=??=").append(type).append("=??=").append(timeToWake).append("=??=").append(0).append("=??=")
					.append(title1).append("=??=").append(des1).append("=??=").append(time1).append("=??=").append(id1).toString();
		}

		long val = System.currentTimeMillis();

		PersistableBundle bundle = new PersistableBundle();
		bundle.putString("MyObject", nms);
		ComponentName serviceName = new ComponentName(getApplicationContext(),
				JobService.class);

		JobInfo.Builder builder = new JobInfo.Builder(id, serviceName);


		// timeToWake is in seconds. A value of 60 gives a minimum delay of 60,000 ms and a
		// deadline of 70,000 ms.
		builder.setMinimumLatency(timeToWake * 1000);

		builder.setOverrideDeadline((timeToWake+10) * 1000);

		builder.setExtras(bundle);
		JobScheduler jobScheduler = null;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			jobScheduler = getSystemService(JobScheduler.class);
		}

		jobScheduler.schedule(builder.build());

		Utility.logRC("Value:" + nms);

		if (!isDefaultSound) {
			try {

				AssetManager assetManager = getApplicationContext().getAssets();
				InputStream istr = null;
				try {

					Utility.logRC("not_" + id + type);
					istr = assetManager.open("not_" + id + type);

					if (istr != null) {
						Utility.logRC("available into assets");
						createFileFromInputStream(istr, id, type);
					}

				} catch (IOException e) {

					Utility.logRC("Exception "+  e.getLocalizedMessage());
					e.printStackTrace();
				}

			} catch (Exception e) {

			}

		}

		// The fire time is now plus timeToWake seconds, and the payload is stored under id +
		// "_value" for later lookup.
		AppStatic.setAppNotificationDataToPrefs(this, "" + id,
				"" + (val + (timeToWake*1000)));



		AppStatic.setAppNotificationDataToPrefs(this,
				"" + id + "_value", nms);
	}

	/**
	 * Relative-time job for a single notification. Its payload ends with the continue flag, and it
	 * stores only the fire time, not the payload.
	 */
	@SuppressLint({"NewApi", "IdleBatteryChargingConstraints"})
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void scheduleJob(String title, String des, final long timeToWake, final int id, boolean isContinue,
			boolean isSound, boolean islights, boolean isviberate, boolean isDefaultSound, String type) {

		String nms = null;
		if (isContinue) {
			nms = new StringBuilder().append(id).append("=??=").append(title).append("=??=").append(des).append(
					"=??=").append(isSound).append("=??=").append(islights).append("=??=").append(isviberate).append("=??=").append(isDefaultSound).append("=??=").append(type).append("=??=").append(timeToWake).append("=??=")
					.append(1)
					.toString();
		} else {
			nms = new StringBuilder().append(id).append("=??=").append(title).append("=??=").append(des).append(
					"=??=").append(isSound).append("=??=").append(islights).append("=??=").append(isviberate).append("=??=").append(isDefaultSound).append("=??=").append(type).append("=??=").append(timeToWake).append("=??=")
					.append(0)
					.toString();
		}

		long val = System.currentTimeMillis();

		PersistableBundle bundle = new PersistableBundle();
		bundle.putString("MyObject", nms);
		ComponentName serviceName = new ComponentName(getApplicationContext(),
				JobService.class);

		JobInfo.Builder builder = null;
		JobScheduler jobScheduler =null;

		// The job is built and scheduled only on API 21 and up, while the sound copy and fire time
		// below run on every level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
		 builder = new JobInfo.Builder(id, serviceName);


		builder.setMinimumLatency(timeToWake * 1000);

		builder.setOverrideDeadline((timeToWake+10) * 1000);

		builder.setExtras(bundle);
		jobScheduler = getSystemService(JobScheduler.class);

		jobScheduler.schedule(builder.build());

		}

		Utility.logRC("Value:" + nms);

		if (!isDefaultSound) {
			try {

				AssetManager assetManager = getApplicationContext().getAssets();
				InputStream istr = null;
				try {

					Utility.logRC("not_" + id + type);
					istr = assetManager.open("not_" + id + type);

					if (istr != null) {
						Utility.logRC("available into assets");
						createFileFromInputStream(istr, id, type);
					}

				} catch (IOException e) {

					Utility.logRC("Exception "+  e.getLocalizedMessage());
					e.printStackTrace();
				}

			} catch (Exception e) {

			}

		}

		// Saves now plus timeToWake seconds, so for 60 the stored time is 60,000 ms ahead.
		AppStatic.setAppNotificationDataToPrefs(this, "" + id,
				"" + (val + (timeToWake*1000)));

	}
}
