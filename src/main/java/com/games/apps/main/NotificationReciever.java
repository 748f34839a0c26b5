/*
 * Receives the app's alarm broadcasts and turns each one into a status-bar notification, or into a
 * Unity message when the game is in the foreground. onReceive picks a branch by action. The game
 * action is built from the package name, "_NOTIFYME_GAME_" and the stored AppId; its
 * "=??="-separated payload may re-arm itself and schedule a follow-up before it is shown. The
 * server-time action passes its payload to checkServerTime, which on a worker thread compares a
 * stored due time with the time read from timestampURL, then either posts a notification to the
 * handler or reschedules through setupNotification. Alarms use the request code not_id * 7, and
 * payloads and due times are kept in two SharedPreferences stores, this class's and AppStatic's.
 * The Context field is set at the start of each onReceive and every helper reads it, so the
 * helpers need a broadcast to have arrived first.
 */
package com.games.apps.main;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class NotificationReciever extends BroadcastReceiver {

    /**
     * Set from the Context of the current broadcast at the start of onReceive. Every helper, the
     * worker thread in checkServerTime and the runnable it posts all read it.
     */
    Context context;
    /**
     * Queried by checkServerTime. A reply with more than two "#"-separated parts gives its first
     * part as the server time in seconds.
     */
    String timestampURL = "http://timestamp.example/android/timestamp.aspx";
    /**
     * Name of this class's SharedPreferences store. It holds the AppId that ends every action
     * name, and the last shown payload for each notification id.
     */
    private String shared_PrefName = "AdsDataPrefs";
    /**
     * Bound to the looper of the thread that constructed the receiver. checkServerTime posts to it
     * so the notification is built off its worker thread.
     */
    Handler handle = new Handler();
    /**
     * Raw payload of the last server-time broadcast. The game branch of onReceive declares its own
     * local value, which hides this field.
     */
    String value;
    /**
     * value split on "=??=". Only the server-time branch fills it, and checkServerTime and its
     * posted runnable read it later.
     */
    String[] tokens;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        this.context = context;


        // The game action is the package name, "_NOTIFYME_GAME_" and the stored AppId, or "0" when
        // none is stored. Every alarm this branch sets rebuilds the same string, so re-armed
        // alarms come back here.
        if (action.equals(context.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId"))) {
            // on alarm receive actions

            try {
                Bundle data = intent.getExtras();
                String value = data.getString("notifykey");
                Utility.logRC("value:" + value);
                // split takes a regex, so the question marks are escaped; "3=??=Hi=??=..." yields
                // "3", "Hi" and so on. The 10-field layout is: id, title, text, sound, light,
                // vibrate, default-sound flag, sound file suffix, repeat seconds, repeat flag.
                String[] tokenize = value.split("=\\?\\?=");
                // Only exactly 10 or 14 fields schedule anything; other lengths go straight to
                // display. An exception from a short or malformed payload is caught at the end of
                // this branch, which then ends with no notification.
                if (tokenize.length == 10) {


                    // Repeat interval in seconds, e.g. "3600" re-arms one hour later. Because the
                    // value is a long, the product with 1000 does not overflow int.
                    long repeatingTimeStatic = Long.parseLong(tokenize[8]);
                    // Flag "1" re-arms the alarm with the unchanged payload, so each delivery
                    // schedules the next one.
                    if (tokenize[9].equals("1")) {

                        // setPackage keeps the broadcast inside this app.
                        Intent notifyIntent = new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", value);
                        notifyIntent.setPackage(context.getPackageName());
                        PendingIntent pendingIntent;
                        // FLAG_IMMUTABLE exists from API 23
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The request code is the id times seven, e.g. id 3 gives 21. Without
                            // FLAG_UPDATE_CURRENT, an existing PendingIntent with this code and
                            // action is returned with its earlier extras.
                            pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(tokenize[0]) * 7,
                                    notifyIntent, PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(context, Integer.parseInt(tokenize[0]) * 7,
                                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }


                        // Get the AlarmManager service
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        long timestamp = System.currentTimeMillis();
                        // Exact alarms are set only on API 20 to 25, and plain set() is used on
                        // API 19 and below. On API 26 and above this branch schedules nothing.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                am.setExact(AlarmManager.RTC_WAKEUP, timestamp + repeatingTimeStatic * 1000, pendingIntent);
                            }
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            am.set(AlarmManager.RTC_WAKEUP, timestamp + repeatingTimeStatic * 1000, pendingIntent);
                        }
                    }
                } else if (tokenize.length > 10) {
                    // The 14-field layout adds the follow-up title, text, delay in seconds and
                    // follow-up id at indexes 10 to 13.
                    if (tokenize.length == 14) {

                        // local notification repeat alarm to reset for future
                        long repeatingTimeStatic = Long.parseLong(tokenize[8]);
                        long currentTimestamp = System.currentTimeMillis();


                        String title = tokenize[10];
                        String text = tokenize[11];
                        int delayTime = Integer.parseInt(tokenize[12]);
                        int not_id = Integer.parseInt(tokenize[13]);
                        String followUp = "";

                        // Boolean.valueOf is true only for "true", ignoring case, so any other
                        // text counts as false. The sound suffix is carried over only when the
                        // default-sound flag is false.
                        if (!Boolean.valueOf(tokenize[6])) {


                            // Ten fields ending in repeat flag "0". When the follow-up arrives it
                            // takes the 10-field path, shows once and does not re-arm itself.
                            followUp = not_id + "=??=" + title + "=??=" + text + "=??=" + Boolean.valueOf(tokenize[3]) + "=??=" + Boolean.valueOf(tokenize[4]) + "=??=" + Boolean.valueOf(tokenize[5]) + "=??=" + Boolean.valueOf(tokenize[6]) + "=??=" + tokenize[7] + "=??=" + repeatingTimeStatic + "=??=" + "0";
                        } else {
                            // The doubled separator leaves an empty sound-suffix field, which
                            // keeps the count at ten.
                            followUp = not_id + "=??=" + title + "=??=" + text + "=??=" + Boolean.valueOf(tokenize[3]) + "=??=" + Boolean.valueOf(tokenize[4]) + "=??=" + Boolean.valueOf(tokenize[5]) + "=??=" + Boolean.valueOf(tokenize[6]) + "=??==??=" + repeatingTimeStatic + "=??=" + "0";
                        }

                        // After the delay the rebuilt 10-field payload of not_id follows, under
                        // not_id's request code, so it does not replace the repeat alarm below.

                        Intent notifyIntent = new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", followUp);
                        notifyIntent.setPackage(context.getPackageName());
                        PendingIntent pendingIntent;

                        // FLAG_IMMUTABLE exists from API 23
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The request code comes from the follow-up id, e.g. id 5 gives 35.
                            pendingIntent = PendingIntent.getBroadcast(context, not_id * 7,
                                    notifyIntent, PendingIntent.FLAG_IMMUTABLE);
                        } else {
                            pendingIntent = PendingIntent.getBroadcast(context, not_id * 7,
                                    notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        }

                        // Get the AlarmManager service
                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                // On API 20 to 25, a flagged payload re-arms the original payload
                                // under the original id's code. The follow-up is then set
                                // delayTime seconds ahead, widened with 1000L because delayTime is
                                // an int.
                                if (tokenize[9].equals("1")) {
                                    Intent repeatIntent = new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", value);
                                    repeatIntent.setPackage(context.getPackageName());
                                    PendingIntent repeatPendingIntent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                                            ? PendingIntent.getBroadcast(context, Integer.parseInt(tokenize[0]) * 7,
                                            repeatIntent, PendingIntent.FLAG_IMMUTABLE)
                                            : PendingIntent.getBroadcast(context, Integer.parseInt(tokenize[0]) * 7,
                                            repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    AlarmManager repeatAm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                                    repeatAm.setExact(AlarmManager.RTC_WAKEUP, currentTimestamp + repeatingTimeStatic * 1000, repeatPendingIntent);
                                }
                                // For example, a delay of 30 at device time T fires the follow-up
                                // at T + 30000 ms.
                                am.setExact(AlarmManager.RTC_WAKEUP, currentTimestamp + delayTime * 1000L, pendingIntent);
                            }
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            // On API 19 and below the same two alarms go through set(), with
                            // FLAG_UPDATE_CURRENT, since FLAG_IMMUTABLE needs API 23.
                            if (tokenize[9].equals("1")) {
                                Intent repeatIntent = new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", value);
                                repeatIntent.setPackage(context.getPackageName());
                                PendingIntent repeatPendingIntent = PendingIntent.getBroadcast(context,
                                        Integer.parseInt(tokenize[0]) * 7, repeatIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
                                        .set(AlarmManager.RTC_WAKEUP, currentTimestamp + repeatingTimeStatic * 1000, repeatPendingIntent);
                            }
                            Utility.logEC("trigger kitkat and below :" + delayTime);
                            am.set(AlarmManager.RTC_WAKEUP, currentTimestamp + delayTime * 1000L, pendingIntent);
                        }

                        // Records when the next repeat is due, now plus the interval in ms, under
                        // the id in AppStatic's store. This happens even when no repeat was set.
                        // checkServerTime reads this key as its stored due time; e.g. repeat 3600
                        // at time T stores T + 3600000.
                        AppStatic.setAppNotificationDataToPrefs(context, tokenize[0], String.valueOf(currentTimestamp + repeatingTimeStatic * 1000));

                    }
                }


                // With the app in the background a notification is shown. In the foreground only
                // the id goes to the Unity object "Engine", and nothing is stored.
                if (!AppStatic.appForeground) {
                    if (tokenize.length > 0) {
                        // The large icon comes from asset "<id>.png", e.g. "3.png". It is null
                        // when the asset is missing.
                        Bitmap bmp = getBitmapFromAsset(tokenize[0] + ".png");
                        if (tokenize.length == 10) {
                            // Only the 10-field payload passes its sound suffix. Other layouts
                            // pass an empty one, so with a custom sound selected they look for a
                            // file named just "not_<id>".
                            BuildNotification(tokenize[1], tokenize[2], bmp, Integer.parseInt(tokenize[0]), Boolean.valueOf(tokenize[3]), Boolean.valueOf(tokenize[4]), Boolean.valueOf(tokenize[5]), Boolean.valueOf(tokenize[6]), tokenize[7]);
                        } else {
                            BuildNotification(tokenize[1], tokenize[2], bmp, Integer.parseInt(tokenize[0]), Boolean.valueOf(tokenize[3]), Boolean.valueOf(tokenize[4]), Boolean.valueOf(tokenize[5]), Boolean.valueOf(tokenize[6]), "");
                        }
                        // Stores the full raw payload under the id in this class's store,
                        // replacing the one from the previous showing.
                        setAppDataToPrefs(context, tokenize[0], value);

                    }
                } else {

                    UnityPlayer.UnitySendMessage("Engine", "onNotificationResume", tokenize[0]);


                }


            } catch (Exception e) {
            }

        }

        else if (action.equals(context.getPackageName()+"_NOTIFYME_ADS_" + getDataFromSharedPrefs(context, "AppId"))) {

            // local broadcast for ads one-a-day
            String timeValue = String.valueOf(1 * 60 * 60 * 24);
            try {
                Bundle data = intent.getExtras();
                String value = data.getString("notifykey");
            } catch (Exception e) {
            }
        }


        else if (action.equals(context.getPackageName()+"_NOTIFYME_GAME_destroy")) {

        } else if (action.equals("android.intent.action.BOOT_COMPLETED")) {

        }  else if (action.equals(context.getPackageName()+"_NOTIFYME_GAME_1" + getDataFromSharedPrefs(context, "AppId"))) {
            // server time mapping
            Bundle data = intent.getExtras();
            // The payload goes into fields rather than parameters because checkServerTime reads it
            // from its own thread.
            value = data.getString("notifykey");
            tokens = value.split("=\\?\\?=");
            checkServerTime();

        }
    }

    /**
     * Increments a per-id show counter, then builds and posts the notification under not_id. A
     * later notification with the same id replaces this one in the status bar.
     */
    private void BuildNotification(String title, String text, Bitmap bmp, int not_id, boolean sound, boolean light, boolean vibrate, boolean isDefaultSound, String soundname) {

        String storeValue = AppStatic.getAppNotificationDataFromPrefs(context, AppStatic.NOTIFICATION_REPEAT + not_id);
        Utility.logRC("RepeatTime:" + storeValue);
        try {
            // An empty stored count starts at 0, so the first showing stores "1". A value that
            // does not parse is dropped by the catch and the count stays as it was.
            int count = storeValue.isEmpty() ? 0 : Integer.parseInt(storeValue);

            AppStatic.setAppNotificationDataToPrefs(context, AppStatic.NOTIFICATION_REPEAT + not_id, String.valueOf(count + 1));
            Utility.logRC(" After set RepeatTime:" + AppStatic.getAppNotificationDataFromPrefs(context, AppStatic.NOTIFICATION_REPEAT + not_id));
        } catch (Exception e) {

        }
        // Looks up drawable "small" by name; getIdentifier returns 0 when no such drawable exists.
        int smalliconid = context.getResources().getIdentifier("small", "drawable", context.getPackageName());
        // channel(not_id) gives each id its own channel. setAutoCancel removes the notification
        // when it is tapped.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channel(not_id)).setLargeIcon(bmp).setContentTitle(title).setContentText(text).setColor(0x008000).setSmallIcon(smalliconid).setAutoCancel(true);
        Utility.logRC("sound:" + sound);
        if (sound) {
            Utility.logRC("def sound:" + isDefaultSound);
            // The default-sound flag selects the system notification tone. Only when the flag is
            // false is a custom file looked up.
            if (isDefaultSound) {
                mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);
            } else {
                Utility.logRC("name of sound:" + "/not_" + not_id + soundname);
                // The name is "not_" + id + suffix inside the app's files directory, e.g. id 3
                // with suffix ".ogg" gives "not_3.ogg". A missing file falls back to the default
                // tone.
                File file = new File(context.getFilesDir(), "/not_" + not_id + soundname);
                if (file.exists()) {
                    Utility.logRC("available sound");
                    Uri soundUri = Uri.fromFile(file);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // From API 24 a file Uri may not leave the app, so the system that plays
                        // the sound reads it through the FileProvider.
                        soundUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                        // getUriForFile needs a provider with this authority whose paths cover the
                        // files directory, or it throws and the caller's catch ends the showing.
                        // The grant lets the system UI process read the Uri.
                        context.grantUriPermission("com.android.systemui", soundUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    mBuilder.setSound(soundUri, AudioManager.STREAM_NOTIFICATION);
                } else {
                    Utility.logRC("not found sound");
                    mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), AudioManager.STREAM_NOTIFICATION);
                }
            }

        }

        // The light is white, one second on and one second off. The vibrate pattern waits one
        // second, then alternates one-second buzzes and pauses.
        if (light)
            mBuilder.setLights(Color.WHITE, 1000, 1000);

        if (vibrate)
            mBuilder.setVibrate(new long[]{1000, 1000, 1000, 1000, 1000});

        // Tapping opens MainPanelActivity, and SINGLE_TOP reuses it when it is already on top.
        // Request code 0 with the same intent means every notification shares one PendingIntent.
        Intent resultIntent = new Intent(context, MainPanelActivity.class);
        resultIntent.setPackage(context.getPackageName());
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent resultPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

// MUST ADD LINE BELOW TO PUT INTENT IN NOTIFICATION_
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        // Assigning flags replaces everything the builder set, so auto-cancel is stated again here
        // next to the light flag.
        if (light) {
            notification.defaults = Notification.DEFAULT_LIGHTS;
            notification.flags = Notification.FLAG_AUTO_CANCEL | Notification.FLAG_SHOW_LIGHTS;
        }
        mNotificationManager.notify(not_id, notification);
    }

    /**
     * build  notification for push notification
     */
    private void BuildNotification(String title, String text, int not_id) {

        // This plain variant has no large icon, sound, lights or vibration. A tap opens
        // MainPanelActivity without SINGLE_TOP.
        int smalliconid = AppStatic.getIdentifier(context, "small", "drawable");
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, channel(not_id)).setContentTitle(title).setSmallIcon(smalliconid).setContentText(text).setAutoCancel(true);

        Intent resultIntent = new Intent(context, MainPanelActivity.class);
        resultIntent.setPackage(context.getPackageName());
        PendingIntent resultPendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }


// MUST ADD LINE BELOW TO PUT INTENT IN NOTIFICATION_
        mBuilder.setContentIntent(resultPendingIntent);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under not_id replaces any notification already shown with that id, including one
        // from the richer variant.
        mNotificationManager.notify(not_id, mBuilder.build());

    }

    /**
     * The id's channel, as JobService names it; from API 26 a notification without one is dropped.
     */
    private String channel(int not_id) {
        // For id 3 the channel id is the package name followed by "_3". On API 26 and above,
        // creating a channel that already exists keeps its first importance, so calling this for
        // every notification does not reset it.
        String id = context.getPackageName() + "_" + not_id;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(id, Splash.getApplicationName(context), NotificationManager.IMPORTANCE_DEFAULT));
        }
        return id;
    }

    /**
     * method to get bitmap from asset folder
     *
     * @return bitmap
     */
    public Bitmap getBitmapFromAsset(String filename) {
        // Returns null when the asset cannot be opened, or when BitmapFactory cannot decode it.
        // Either way the notification shows without a large icon.
        AssetManager am = context.getAssets();
        InputStream is = null;
        Bitmap bit = null;
        try {
            is = am.open(filename);
            bit = BitmapFactory.decodeStream(is);
            is.close();

        } catch (IOException e1) {
        }


        return bit;
    }

    private String getDataFromSharedPrefs(Context cntxt, String key_val) {
        String value;
        SharedPreferences pref_appData = cntxt.getSharedPreferences(shared_PrefName, Context.MODE_PRIVATE);

        // A missing key yields "0", so until an AppId is saved every action name ends in "0".
        if (pref_appData.contains(key_val)) {
            value = pref_appData.getString(key_val, "");
        } else {
            value = "0";
        }
        return value;
    }

    /**
     * set/save  value to Shared pref data
     */
    public void setAppDataToPrefs(Context context, String _key, String _value) {
        SharedPreferences pref_appData = context.getSharedPreferences(shared_PrefName, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = pref_appData.edit();
        editor.putString(_key, _value);
        // commit writes synchronously before returning, so the payload is stored before the caller
        // continues. Its boolean result is ignored.
        editor.commit();
    }

    private void checkServerTime() { //check time from server
        // The request runs on a new thread because onReceive runs on the main thread, where
        // network access throws NetworkOnMainThreadException.
        new Thread(new Runnable() {
            public void run() {

                String response = ConnectionHandler.getAppDataFrmUrl(timestampURL);

                String serverSeconds = null;
                if (response != null)
                    if (!response.isEmpty()) {
                        // For example, "12345#x#y" gives "12345". With two or fewer parts, the
                        // device clock is used instead.
                        String parts[] = response.split("#");
                        if (parts.length > 2) {
                            serverSeconds = parts[0];
                        }
                    }

                try {
                    // server time in seconds, or the device UTC time if the server gave none
                    long serverTime;
                    if (serverSeconds != null && !serverSeconds.isEmpty()) {
                        serverTime = Long.parseLong(serverSeconds);
                    } else {
                        // Device time in epoch seconds, on the same scale as the server value.
                        serverTime = Calendar.getInstance(TimeZone.getTimeZone("UTC")).getTimeInMillis() / 1000;
                    }
                    // TimeZone.getTimeZone returns GMT for an ID it does not recognise, as here.
                    // Copying the UTC fields of the server time into this calendar therefore
                    // yields the server time in ms, and set() leaves the millisecond field as it
                    // was at creation.
                    Calendar timestamp = Calendar.getInstance(TimeZone.getTimeZone("LocalTimeZone")); // Get the local calendar
                    Calendar local = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    local.clear();
                    local.setTimeInMillis(serverTime * 1000);
                    timestamp.set(local.get(Calendar.YEAR), local.get(Calendar.MONTH), local.get(Calendar.DAY_OF_MONTH), local.get(Calendar.HOUR_OF_DAY), local.get(Calendar.MINUTE), local.get(Calendar.SECOND));

                    // tokens is the field filled by the "_NOTIFYME_GAME_1" branch of onReceive. It
                    // must hold the 12-field layout written by setupNotification.
                    final int not_id = Integer.parseInt(tokens[0]);
                    final String title = tokens[1];
                    final String text = tokens[2];
                    final boolean sound = Boolean.parseBoolean(tokens[3]);
                    final boolean light = Boolean.parseBoolean(tokens[4]);
                    final boolean vibrate = Boolean.parseBoolean(tokens[5]);
                    final boolean isDefaultSound = Boolean.parseBoolean(tokens[6]);
                    final String soundname = tokens[7];
                    String repeatFlag = tokens[11];
                    long timestampValue = timestamp.getTimeInMillis();
                    long endTimeStatic = Long.parseLong(tokens[10]);
                    long repeatingTimeStatic = Long.parseLong(tokens[8]);
                    // The stored due time in ms, written under the id by the game branch of
                    // onReceive. If none is stored, or it does not parse, the exception goes to
                    // the catch and nothing is scheduled.
                    long storetimeLong = Long.parseLong(AppStatic.getAppNotificationDataFromPrefs(context, String.valueOf(tokens[0])));
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

                    Date storedDate = new Date();
                    storedDate.setTime(storetimeLong);
                    // A positive result means the due time is still ahead of server time; e.g.
                    // stored 1,000,000 against server 900,000 leaves 100,000 ms.
                    long remainingTime = (storetimeLong - timestampValue);

                    long currentTimestamp = System.currentTimeMillis();
                    if (remainingTime <= 0) {

                        // A past-due notification is shown only while the device clock is still
                        // before the end time.
                        if (currentTimestamp < endTimeStatic) {
                            // send loop message manually to notification pop
                            handle.post(new Runnable() {

                                @Override
                                public void run() {

                                    try {


                                        // This runs on the handler's looper. In the background a
                                        // notification is built and the payload stored; in the
                                        // foreground only Unity is told.
                                        if (!AppStatic.appForeground) {
                                            Bitmap bmp = getBitmapFromAsset(tokens[0] + ".png");
                                            // A false default-sound flag passes the sound suffix
                                            // and true passes "", as in the game branch.
                                            if (!Boolean.valueOf(tokens[6])) {
                                                BuildNotification(title, text, bmp, not_id, sound, light, vibrate, isDefaultSound, soundname);

                                            } else {
                                                BuildNotification(tokens[1], tokens[2], bmp, not_id, sound, light, vibrate, isDefaultSound, "");

                                            }
                                            // Stores the field value, the raw payload that started
                                            // this check.
                                            setAppDataToPrefs(context, tokens[0], value);

                                        } else {
                                            UnityPlayer.UnitySendMessage("Engine", "onNotificationResume", tokens[0]);


                                        }

                                    } catch (Exception s) {

                                    }


                                }

                            });


                        }

                    } else {

                        long setTimeStaticLong = 0;
                        if (remainingTime <= 0) {
                            setTimeStaticLong = -remainingTime;
                        } else {
                            setTimeStaticLong = remainingTime;
                        }

                        // remainingTime is positive in this branch, so the alarm is the device
                        // clock plus the time left. With 100,000 ms left at device time 950,000,
                        // it lands at 1,050,000.
                        long setTime = 0;
                        setTime = currentTimestamp + setTimeStaticLong;

                        Utility.logRC("set new time: " + sdf.format(storedDate));
                        // The start time is the device time now, so in repeat mode the interval
                        // that setupNotification derives equals the time left. The sound suffix is
                        // passed empty.
                        setupNotification(title, text, currentTimestamp, setTime, endTimeStatic, not_id, repeatFlag.equals("1"), sound, light, vibrate, isDefaultSound, "");
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * schedules the server-time notification alarm
     **/

    public void setupNotification(String title, String text, long startTime, long timestamp, long endTimeStatic, int not_id, boolean rep_notify, boolean sound, boolean light, boolean vibrate, boolean isDefaultSound, String soundname) {

        // Builds the 12-field server-time payload: id, title, text, sound, light, vibrate,
        // default-sound flag, suffix, start, due, end, and a final "1" or "0". It is armed on the
        // server-time action, so it returns to checkServerTime.
        Intent notifyIntent = null;
        if (rep_notify) {
            notifyIntent = new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + "1" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", not_id + "=??=" + title + "=??=" + text + "=??=" + sound + "=??=" + light + "=??=" + vibrate + "=??=" + isDefaultSound + "=??=" + soundname + "=??=" + startTime + "=??=" + timestamp + "=??=" + endTimeStatic + "=??=1");
        } else {
            notifyIntent = new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + "1" + getDataFromSharedPrefs(context, "AppId")).putExtra("notifykey", not_id + "=??=" + title + "=??=" + text + "=??=" + sound + "=??=" + light + "=??=" + vibrate + "=??=" + isDefaultSound + "=??=" + soundname + "=??=" + startTime + "=??=" + timestamp + "=??=" + endTimeStatic + "=??=0");
        }


        // FLAG_IMMUTABLE is used on every API level here. An existing PendingIntent with this code
        // and action is reused with its earlier extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context,
                not_id * 7,
                notifyIntent,
                PendingIntent.FLAG_IMMUTABLE);

        // Get the AlarmManager service
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // setting new alarm for current time

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");

        Date date = new Date();
        // The Date is used only for the log line below.
        date.setTime(timestamp);

        Utility.logRC("set now  time: " + sdf.format(date));

        // One-shot alarms use setExact on API 20 to 25, set on 19 and below, and nothing above 25.
        // The repeating case runs on all levels with an interval of timestamp minus startTime,
        // e.g. start 1,000 and due 61,000 repeat every 60,000 ms, inexactly from API 19.
        if (!rep_notify) {

            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                    am.setExact(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
                }
            } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                am.set(AlarmManager.RTC_WAKEUP, timestamp, pendingIntent);
            }

        } else {
            // for rc enabled flag
            am.setRepeating(AlarmManager.RTC_WAKEUP, timestamp, (timestamp - startTime), pendingIntent);

        }


    }


    // controller method to decode message and reset timer for local time,
    private void resetServerNotification(String message) {
        // message is one id or "#"-separated ids, e.g. "3#5". For each id, AppStatic's store gives
        // a due time under the id and a payload under id + "_value". A due time still in the
        // future re-arms the server-time action with that payload.
        if (message.contains("#")) {
            String[] tokens = message.split("#");
            for (String nots : tokens) {
                String value = AppStatic.getAppNotificationDataFromPrefs(context, String.valueOf(nots));
                String recreate = AppStatic.getAppNotificationDataFromPrefs(context, String.valueOf(nots + "_value"));

                long currentTimestamp = System.currentTimeMillis();
                // An empty due time skips the id. In this loop a parse error is not caught and
                // leaves the method.
                if (!value.isEmpty()) {
                    // Due times that have already passed are not re-armed.
                    if (currentTimestamp < Long.parseLong(value)) {


                        // Get the AlarmManager service
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                context,
                                Integer.parseInt(nots) * 7,
                                new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + "1" + getDataFromSharedPrefs(context, "AppId"))
                                        .putExtra("notifykey", recreate),
                                PendingIntent.FLAG_IMMUTABLE);


                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                am.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(value), pendingIntent);
                            }
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(value), pendingIntent);
                        }
                    }
                }

            }

        } else {
            // only 1
            try {
                // Single-id path; a parse error here is caught and the id is skipped.
                String value = AppStatic.getAppNotificationDataFromPrefs(context, String.valueOf(message));
                String recreate = AppStatic.getAppNotificationDataFromPrefs(context, String.valueOf(message + "_value"));

                long currentTimestamp = System.currentTimeMillis();

                if (!value.isEmpty()) {
                    if (currentTimestamp < Long.parseLong(value)) {

                        // Get the AlarmManager service
                        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                                context,
                                Integer.parseInt(message) * 7,
                                new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + "1" + getDataFromSharedPrefs(context, "AppId"))
                                        .putExtra("notifykey", recreate),
                                PendingIntent.FLAG_IMMUTABLE);


                        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                                am.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(value), pendingIntent);
                            }
                        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                            am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(value), pendingIntent);
                        }
                    }
                }

            } catch (Exception e) {

            }
        }
    }


    // controller method to decode message and reset timer for local time,
    private void TriggerOldAlarm(String _value_timer, String value) {
        // Re-arms a game-action alarm for the payload's id at _value_timer ms, but only while that
        // time is still ahead. It records the payload under id + "_value", the key
        // resetServerNotification reads back.
        try {

            String tokens[] = value.split("=\\?\\?=");
            // The id is the first field, e.g. "3=??=..." gives "3" and request code 21.
            String not_id = tokens[0];

            long currentTimestamp = System.currentTimeMillis();


            PendingIntent pendingIntent = null;
            // Get the AlarmManager service

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                pendingIntent = PendingIntent.getBroadcast(
                        context,
                        Integer.parseInt(not_id) * 7,
                        new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId"))
                                .putExtra("notifykey", value),
                        PendingIntent.FLAG_IMMUTABLE);
            } else {
                pendingIntent = PendingIntent.getBroadcast(
                        context,
                        Integer.parseInt(not_id) * 7,
                        new Intent(context.getPackageName() + "_NOTIFYME_GAME_" + getDataFromSharedPrefs(context, "AppId"))
                                .putExtra("notifykey", value),
                        PendingIntent.FLAG_UPDATE_CURRENT);

            }

            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            // A time already passed schedules nothing and stores nothing, though the PendingIntent
            // above has already been obtained.
            if (currentTimestamp < Long.parseLong(_value_timer)) {

                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                        am.setExact(AlarmManager.RTC_WAKEUP, Long.parseLong(_value_timer), pendingIntent);
                    }
                } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(_value_timer), pendingIntent);
                }

                AppStatic.setAppNotificationDataToPrefs(context, not_id + "_value", value);
            }


        } catch (Exception e) {

        }
    }

}
