/*
 * Runs as a scheduled job that reads a delimited notification payload from its extras and may
 * schedule further jobs from it. It then either posts a system notification or, while the app is
 * in the foreground, sends the id to the game engine. onStartJob does all of this at once in
 * doWork, which calls jobFinished itself before it returns. scheduleAgain uses the payload's first
 * field as the job id. Repeat counts and payloads are kept in SharedPreferences, partly through
 * AppStatic and partly in the "AdsDataPrefs" file.
 */
package com.games.apps.main;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.PersistableBundle;

import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.io.InputStream;

/**
 * Shows a scheduled local notification and schedules follow-up jobs. The payload is one string in
 * the "MyObject" extra, with fields joined by the literal "=??=". Field 0 is the numeric id, 1 and
 * 2 are title and text, and 3 to 6 are the sound, lights, vibration and default-sound flags. Field
 * 7 is the sound name, 8 is the delay in seconds, and 9 is the repeat flag "1". A 14-field payload
 * adds old title, description, interval and id in 10 to 13.
 */
public class JobService extends android.app.job.JobService {
    /**
     * True only while doWork runs; onStopJob passes it on as the reschedule request.
     */
    boolean isWorking = false;
    boolean jobCancelled = false;
    /**
     * Importance given to every channel that buildOreoNotification creates.
     */
    int importance = NotificationManager.IMPORTANCE_DEFAULT;
    /**
     * Private preferences file in which setAppDataToPrefs stores each payload under its id.
     */
    private String shared_PrefName = "AdsDataPrefs";

    @Override
    public boolean onStartJob(JobParameters params) {
        Utility.logEC("Job started!");
        isWorking = true;
        // We need 'jobParameters' so we can call 'jobFinished'
        startWork(params);
        // doWork has already reset isWorking, so this returns false and tells the system that no
        // work remains.
        return isWorking;
    }

    private void startWork(final JobParameters jobParameters) {
        doWork(jobParameters);
    }


    private void doWork(JobParameters jobParameters) {
        try {
            // A missing extra gives null, which makes split throw; the empty catch then jumps
            // straight to jobFinished.
            String value = jobParameters.getExtras().getString("MyObject");
            Utility.logRC("value:"+value);
            // The delimiter is matched literally, so "5=??=Hi=??=Text" splits into 3 fields.
            // Payloads of any length other than 10 or 14 skip scheduling.
            String val[] = value.split("=\\?\\?=");
            if(val.length==10) {
                // Field 8 is in seconds; scheduleAgain multiplies it by 1000.
                long schedule_ST = Long.parseLong(val[8]);
                String isRepeating = val[9];
                if(isRepeating.equals("1")) {
                    // The repeat reuses the unchanged payload, so the new job carries the same id,
                    // delay and repeat flag, and it repeats again when it runs.
                    scheduleAgain(value, schedule_ST);
                }
            }
            else if(val.length>10){
                if(val.length==14){
                    long schedule_ST = Long.parseLong(val[8]);

                    long currentTime = System.currentTimeMillis();
                    String oldTitle = val[10];
                    String oldDescription = val[11];
                    int oldInterval = Integer.parseInt(val[12]);
                    int oldId = Integer.parseInt(val[13]);
                    String followUp = "";
                    // Boolean.valueOf is true only for "true" in any letter case; every other text
                    // counts as false.
                    boolean isDefaultSound = Boolean.valueOf(val[6]);

                    // Both branches build a 10-field payload whose repeat field is "0". When field
                    // 6 is true, the sound name is left empty.
                    if(!isDefaultSound) {
                        followUp = oldId + "=??=" + oldTitle + "=??=" + oldDescription + "=??=" + Boolean.valueOf(val[3])
                                + "=??=" + Boolean.valueOf(val[4]) + "=??=" + Boolean.valueOf(val[5])
                                + "=??=" + Boolean.valueOf(val[6]) + "=??=" + val[7] + "=??=" + schedule_ST + "=??=0";
                    }else {
                        followUp = oldId + "=??=" + oldTitle + "=??=" + oldDescription + "=??=" + Boolean.valueOf(val[3])
                                + "=??=" + Boolean.valueOf(val[4]) + "=??=" + Boolean.valueOf(val[5])
                                + "=??=" + Boolean.valueOf(val[6]) + "=??=" + "=??="+schedule_ST + "=??=0";
                    }
                    String isRepeating = val[9];
                    if(isRepeating.equals("1")) {
                        scheduleAgain(value, schedule_ST);
                    }
                    // oldInterval is in seconds. Each job takes its payload's id, so this one (id
                    // oldId) and the repeat above (id val[0]) both stay pending.
                    scheduleAgain(followUp, oldInterval);
                    // Stores the absolute time in ms at which the repeat is due, under the raw id
                    // from field 0. With currentTime 1000000 and field 8 set to 60, it stores
                    // "1060000". This is written even when the repeat flag is not "1".
                    AppStatic.setAppNotificationDataToPrefs(getApplicationContext(), val[0], String.valueOf(currentTime + (schedule_ST * 1000)));
                }
            }

            // While the AppStatic foreground flag is set, no notification is posted and no payload
            // is stored; only the id goes to the engine.
            if(!AppStatic.appForeground) {
                if (val.length > 0) {
                    // The large icon is the asset named after the id, so field 0 set to "7" loads
                    // "7.png". A missing asset gives a null bitmap.
                    Bitmap bitmap = getBitmapFromAsset(val[0] + ".png");
                    if(val.length==10) {
                        buildOreoNotification(this.getApplicationContext(), val[1], val[2],
                                bitmap, Integer.parseInt(val[0]), Boolean.valueOf(val[3]), Boolean.valueOf(val[4]), Boolean.valueOf(val[5]),
                                Boolean.valueOf(val[6]), val[7]);
                    }else {
                        // For any length other than 10, an empty sound name is passed, so field 7
                        // of a 14-field payload is not used for its own notification.
                        buildOreoNotification(this.getApplicationContext(), val[1], val[2],
                                bitmap, Integer.parseInt(val[0]), Boolean.valueOf(val[3]), Boolean.valueOf(val[4]), Boolean.valueOf(val[5]),
                                Boolean.valueOf(val[6]), "");
                    }
                    // Keyed by field 0, so each new payload for that id replaces the stored one.
                    setAppDataToPrefs(this.getApplication(), val[0], value);
                }
            }
            else{
                // Sends the id string to the method onNotificationResume on the scene object named
                // "Engine".
                UnityPlayer.UnitySendMessage("Engine", "onNotificationResume", val[0]);
            }
        } catch (Exception e){
        }

        Utility.logEC("Job finished!");
        isWorking = false;
        boolean needsReschedule = false;
        // Reached on every path, including after a swallowed exception, always without asking for
        // a reschedule.
        jobFinished(jobParameters, needsReschedule);
    }

    /**
     * work must start with a numeric id field, or Integer.parseInt throws out of this method.
     * Callers in doWork are covered by its catch.
     */
    public void scheduleAgain(String work, long delay){
        long currentTime = System.currentTimeMillis();

        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("MyObject", work);
        ComponentName serviceComponent = new ComponentName(this.getApplicationContext(), JobService.class);
        // The job id is the payload's notification id, as in MainPanelActivity's jobs, so jobs of
        // other notifications stay pending and cancelOreoNotification(id) removes this one too.
        JobInfo.Builder builder = new JobInfo.Builder(Integer.parseInt(work.split("=\\?\\?=")[0]), serviceComponent);
        // Latency and deadline are relative delays, not absolute times
        builder.setMinimumLatency(delay*1000);
        // Both values are relative delays; delay = 60 gives a latency of 60000 ms and a deadline
        // of 70000 ms.
        builder.setOverrideDeadline((delay+10)*1000); // Maximum delay
        builder.setExtras(bundle);
        JobScheduler jobScheduler = (JobScheduler)getSystemService(JOB_SCHEDULER_SERVICE);
        // Scheduling with an id that is already pending replaces that job.
        jobScheduler.schedule(builder.build());
    }

    /**
     * Passes isWorking as both the jobFinished flag and the return value, so a reschedule is
     * requested only if doWork has not yet finished.
     */
    @Override
    public boolean onStopJob(JobParameters params) {
        Utility.logEC("Job cancelled before being completed.");
        jobCancelled = true;
        boolean needsReschedule = isWorking;
        jobFinished(params, needsReschedule);
        return needsReschedule;
    }

    /**
     * Acts only on API 26 or later and only when an application name is found. It creates a per-id
     * channel, increments that id's repeat counter in preferences and posts the notification under
     * not_id.
     */
    private void buildOreoNotification(Context mContext, String s_title, String s_text, Bitmap largeImage,
                                       int not_id, boolean sound, boolean lights, boolean vibration, boolean isDefaultSound, String soundname) {
        String storeValue = AppStatic.getAppNotificationDataFromPrefs(mContext, AppStatic.NOTIFICATION_REPEAT+not_id);

        String packageName = getPackageName();
        // With package a.b and id 7, the channel id is "a.b_7". Creating a channel whose id
        // already exists keeps the lights and vibration settings it was first created with.
        String id = packageName + "_" + not_id; // Channel id, unique per notification
        String appName = Splash.getApplicationName(mContext);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (appName != null) {
                NotificationChannel mChannel = new NotificationChannel(id, appName, importance);
                if (lights) {
                    mChannel.enableLights(true);
                }
                if (vibration) {
                    mChannel.enableVibration(true);
                }
                if (lights) {
                    mChannel.setLightColor(Color.WHITE);
                }
                // Values alternate wait and vibrate durations in ms; the pattern is set whether or
                // not vibration is enabled.
                long[] pattern = new long[]{500, 500, 500, 500, 500};
                mChannel.setVibrationPattern(pattern);
                mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);

                NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.createNotificationChannel(mChannel);

                try {
                    int count = 0;
                    // An empty stored value counts as 0, so the first show stores "1". A
                    // non-numeric value throws, and the counter stays unchanged.
                    if (!storeValue.isEmpty()) {
                        count = Integer.parseInt(storeValue);
                    }
                    AppStatic.setAppNotificationDataToPrefs(mContext, AppStatic.NOTIFICATION_REPEAT+not_id, String.valueOf(count + 1));
                    Utility.logRC(" After set RepeatTime:"+ AppStatic.getAppNotificationDataFromPrefs(mContext, AppStatic.NOTIFICATION_REPEAT + not_id));
                } catch (Exception ex) {

                }
                int small = -1;
                if(mContext!=null && mContext.getResources()!=null) {
                    small = mContext.getResources().getIdentifier("small", "drawable", mContext.getPackageName());
                }
                Notification.Builder notification = new Notification.Builder(mContext, id);
                notification.setLargeIcon(largeImage)
                        .setContentTitle(s_title)
                        .setContentText(s_text)
                        .setColor(0x008000)
                        .setAutoCancel(true);
                if (small != -1) {
                    notification.setSmallIcon(small);
                }
                Utility.logRC("sound:"+sound);
                Intent notifyIntent = new Intent(mContext, MainPanelActivity.class);
                notifyIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
                // PendingIntent; a tap opens MainPanelActivity and reuses it if it is already on
                // top.
                PendingIntent notifyPendingIntent = PendingIntent.getActivity(mContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                notification.setContentIntent( notifyPendingIntent);

                // Posting under an id that is already shown replaces that notification.
                mNotificationManager.notify(not_id, notification.build());
            }
        }
    }


    /**
     * Returns null when the asset cannot be opened; decodeStream itself also returns null for data
     * it cannot decode.
     */
    public Bitmap getBitmapFromAsset(String strName) {
        AssetManager assetManager = this.getApplicationContext().getAssets();
        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(strName);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            return null;
        }

        return bitmap;
    }


    /**
     * Returns "0" for a key that is absent and the stored string otherwise.
     */
    private String getDataFromSharedPrefs(Context context, String key_val){
        SharedPreferences prefs = context.getSharedPreferences(shared_PrefName, Context.MODE_PRIVATE);
        if(prefs.contains(key_val)) {
            return prefs.getString(key_val, "");
        }
        else{
            return "0";
        }
    }
    public void setAppDataToPrefs(Context context, String key, String value){
        SharedPreferences pref = context.getSharedPreferences(shared_PrefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so the file is written before doWork goes on to call
        // jobFinished.
        editor.commit();
    }
}
