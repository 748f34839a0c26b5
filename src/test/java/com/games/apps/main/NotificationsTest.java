/*
 * Checks how notifications are scheduled, shown and cancelled, both through jobs (JobService and
 * JobScheduler) and through alarm broadcasts (NotificationReciever). Payloads are fields joined by
 * "=??=". Field 0 is the id under which the job, the posted notification and the stored data are
 * kept, and field 8 is the delay in seconds. The helpers read pending jobs and posted
 * notifications back from Robolectric's shadows, runJob hands a payload straight to onStartJob,
 * and receive calls onReceive directly. Most tests pause the activity first, because in the
 * foreground a job reports to Unity instead of posting.
 */
package com.games.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.PersistableBundle;

import com.games.unitygames.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    /**
     * Ten fields: id 5, a title, a text, four true/false fields, an empty field 7, a 60 s delay in
     * field 8 and 1 in field 9.
     */
    private static final String HELLO = "5=??=Hello=??=World=??=false=??=false=??=false=??=true=??==??=60=??=1";
    private UnityHost host;
    private Application app;

    @Before
    public void setUp() {
        host = new UnityHost();
        app = RuntimeEnvironment.getApplication();
    }

    private JobInfo job(int id) {
        return app.getSystemService(JobScheduler.class).getPendingJob(id);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification shown(int id) {
        return shadowOf(notifications()).getNotification(id);
    }

    private static String title(Notification n) {
        return n.extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * getCallBackOfNotification answers, as text, with the whole seconds left until the due time
     * stored under the id.
     */
    private long seconds(int id) throws Exception {
        return Long.parseLong((String) host.call("getCallBackOfNotification", "" + id));
    }

    private void runJob(String payload) {
        PersistableBundle extras = new PersistableBundle();
        extras.putString("MyObject", payload);
        // The payload goes in the extras under MyObject, the same key the scheduled jobs carry, as
        // job(id).getExtras() reads it below.
        Robolectric.buildService(JobService.class).create().get().onStartJob(new JobParameters(
                null, null, 0, extras, null, null, 0, false, false, false, null, null, null));
    }

    private void receive(String action, String payload) {
        NotificationReciever receiver = new NotificationReciever();
        // The time server is out of reach here: point it at a closed port of this machine.
        receiver.timestampURL = "http://127.0.0.1:9/timestamp";
        receiver.onReceive(app, new Intent(action).putExtra("notifykey", payload));
    }

    @Test
    public void eachFormSchedulesAJobThatJobServiceShowsAndCancelRemovesIt() throws Exception {
        host.controller.pause();
        long now = System.currentTimeMillis();
        // Three argument forms are used. Ten arguments give title, text, delay in seconds, id and
        // flags. Fourteen add a follow-up's title, text, delay and id. Twelve give title, text, 0,
        // window start and end in epoch ms, id and flags.
        host.call("setupNotification", "T5", "D5", "60", "5", "false", "false", "false", "false", "true", "");
        host.call("setupNotification", "T6", "D6", "30", "6", "false", "false", "false", "false", "true", "",
                "T9", "D9", "90", "9");
        host.call("setupNotification", "T7", "D7", "0", "" + (now + 120000), "" + (now + 600000), "7",
                "false", "false", "false", "false", "true", "");
        assertEquals(60000, job(5).getMinLatencyMillis());
        assertEquals(30000, job(6).getMinLatencyMillis());
        // For the window form the latency is the time left until the start: 120000 ms less the few
        // milliseconds spent since now was read. The job may run up to 10000 ms later than that.
        long latency = job(7).getMinLatencyMillis();
        assertTrue(latency > 110000 && latency <= 120000);
        assertEquals(latency + 10000, job(7).getMaxExecutionDelayMillis());
        assertTrue(Math.abs(60 - seconds(5)) <= 1 && Math.abs(30 - seconds(6)) <= 1 && Math.abs(120 - seconds(7)) <= 1);
        // Running each job's own stored payload must post a notification titled after its id, e.g.
        // T6 for job 6.
        for (int id = 5; id <= 7; id++) {
            runJob(job(id).getExtras().getString("MyObject"));
            assertEquals("T" + id, title(shown(id)));
        }

        host.call("cancleNotification", "T5", "D5", "60", "5", "false", "false", "false", "false", "true", "");
        host.call("cancleNotification", "T6", "D6", "30", "6", "false", "false", "false", "false", "true", "");
        // The window form is cancelled by its id: zeros in place of the times still remove job 7.
        host.call("cancleNotification", "T7", "D7", "0", "0", "0", "7", "false", "false", "false", "false", "true", "");
        assertNull(job(5));
        assertNull(job(6));
        assertNull(job(7));
    }

    /** The HELLO payload's notification is posted with its title, text and icon, counted and kept. */
    private void assertHelloShownOnce() throws Exception {
        Notification n = shown(5);
        assertEquals("Hello", title(n));
        assertEquals("World", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.small, n.getSmallIcon().getResId());
        assertNotNull(notifications().getNotificationChannel(n.getChannelId()));
        // After one showing, the repeat count for id 5 is 1, and the payload is kept in
        // preferences under its id.
        assertEquals(1, host.call("getNotificationRepeatTime", "5"));
        assertEquals(HELLO, host.call("getDataFromSharedPrefs", "5"));
    }

    @Test
    public void jobServiceShowsInBackgroundAndReportsInForeground() throws Exception {
        host.controller.pause();
        runJob(HELLO);
        assertHelloShownOnce();
        // Showing re-arms job 5 with the same payload and the 60 s of field 8.
        assertEquals(HELLO, job(5).getExtras().getString("MyObject"));
        assertEquals(60000, job(5).getMinLatencyMillis());

        // Each follow-up job takes its payload's id: id 5's repeat, id 6's and id 9's all stay.
        host.controller.resume();
        String fourteen = "6=??=Old=??=Text=??=false=??=false=??=false=??=true=??==??=30=??=1=??=New=??=Later=??=90=??=9";
        runJob(fourteen);
        // In the foreground the job reports id 6 to Unity and posts no notification.
        assertTrue(host.sent("onNotificationResume", "6"));
        assertNull(shown(6));
        assertEquals(HELLO, job(5).getExtras().getString("MyObject"));
        assertEquals(fourteen, job(6).getExtras().getString("MyObject"));
        // The follow-up takes its id from field 13 and its title and text from fields 10 and 11.
        // It keeps fields 3 to 8, sets field 9 to 0, and is delayed by field 12, 90 s.
        assertEquals("9=??=New=??=Later=??=false=??=false=??=false=??=true=??==??=30=??=0",
                job(9).getExtras().getString("MyObject"));
        assertEquals(90000, job(9).getMinLatencyMillis());
    }

    @Test
    public void receiverShowsTheAlarmsNotifications() throws Exception {
        host.controller.pause();
        // This action carries the ten-field payload; the window form below uses the action that
        // ends in _NOTIFYME_GAME_1.
        receive(app.getPackageName() + "_NOTIFYME_GAME_" + AppStatic._APP_ID, HELLO);
        assertHelloShownOnce();

        // The window opened 5 s ago and closes in 10 min; the server is out of reach, so the device
        // clock stands in for it.
        long now = System.currentTimeMillis();
        host.call("setupNotification", "T8", "D8", "0", "" + (now - 5000), "" + (now + 600000), "8",
                "false", "false", "false", "false", "true", "");
        // Twelve fields: the window start and end, in epoch ms, sit in fields 9 and 10.
        receive(app.getPackageName() + "_NOTIFYME_GAME_1" + AppStatic._APP_ID, "8=??=T8=??=D8=??=false=??=false=??=false"
                + "=??=true=??==??=0=??=" + (now - 5000) + "=??=" + (now + 600000) + "=??=0");
        // The window payload is posted from background work after the time lookup fails. So the
        // loop idles the main looper for up to 200 rounds of 50 ms, 10 s in all, until id 8
        // appears.
        for (int i = 0; i < 200 && shown(8) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("T8", title(shown(8)));
    }

    /**
     * Up to API 25 alarms re-arm: a broadcast each, the 14-field delay with its 10-field follow-up.
     * A sound of its own, copied to the files folder, reaches the system as content.
     */
    @Test
    public void upToApi25TheReceiverArmsABroadcastAlarmEachAndSharesItsSound() throws Exception {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is changed by reflection so the receiver takes its path for API 25 and lower;
        // the finally block restores it for later tests in the same run.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            host.controller.pause();
            String game = app.getPackageName() + "_NOTIFYME_GAME_" + AppStatic._APP_ID;
            String fourteen = "6=??=Old=??=Text=??=false=??=false=??=false=??=false=??=Mon=??=30=??=1=??=New=??=Later=??=90=??=9";
            long now = System.currentTimeMillis();
            receive(game, HELLO);
            receive(game, fourteen);
            Map<String, Long> armed = new HashMap<>();
            for (ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
                assertTrue(shadowOf(alarm.operation).isBroadcast());
                armed.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("notifykey"),
                        (alarm.getTriggerAtMs() - now) / 1000);
            }
            Map<String, Long> expected = new HashMap<>();
            expected.put(HELLO, 60L);
            expected.put(fourteen, 30L);
            // The follow-up keeps Mon in field 7 because field 6 is false, and it is armed at
            // field 12's 90 s.
            expected.put("9=??=New=??=Later=??=false=??=false=??=false=??=false=??=Mon=??=30=??=0", 90L);
            assertEquals(expected, armed);

            // The file is named not_ plus the id plus the extension in field 7, here not_4.mp3.
            // Field 3 is true only in this payload.
            Files.write(new File(app.getFilesDir(), "not_4.mp3").toPath(), "ding".getBytes());
            receive(game, "4=??=Ding=??=D=??=true=??=false=??=false=??=false=??=.mp3=??=60=??=0");
            Uri sound = shown(4).sound;
            assertEquals("content", sound.getScheme());
            // Reading the content URI back gives the file's bytes, so the posted sound is the
            // copied file.
            assertEquals("ding", new String(app.getContentResolver().openInputStream(sound).readAllBytes()));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void parsersReadTheirLayoutsAndSkipMalformedPayloads() throws Exception {
        host.controller.pause();
        String game = app.getPackageName() + "_NOTIFYME_GAME_" + AppStatic._APP_ID;
        // One payload has no separators and the other has a non-numeric id; neither the job nor
        // the receiver may post anything for them.
        for (String bad : new String[]{"5 Hello World",
                "x=??=T=??=D=??=false=??=false=??=false=??=true=??==??=60=??=0"}) {
            runJob(bad);
            receive(game, bad);
        }
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        // 14 fields: title and text in 1 and 2; the next due time (field 8 in seconds) under the id;
        // the follow-up keeps the day of field 7 while field 6 is false.
        String fourteen = "=??=Old=??=Text=??=false=??=false=??=false=??=false=??=Mon=??=30=??=0=??=New=??=Later=??=90=??=9";
        long before = System.currentTimeMillis();
        receive(game, "6" + fourteen);
        runJob("7" + fourteen);
        long after = System.currentTimeMillis();
        for (int id = 6; id <= 7; id++) {
            assertEquals("Old", title(shown(id)));
            // The due time stored under the id is in epoch ms: field 8's 30 s after handling, so
            // it must fall between before and after plus 30000.
            long due = Long.parseLong(AppStatic.getAppNotificationDataFromPrefs(app, "" + id));
            assertTrue(due >= before + 30000 && due <= after + 30000);
        }
        assertEquals("9=??=New=??=Later=??=false=??=false=??=false=??=false=??=Mon=??=30=??=0",
                job(9).getExtras().getString("MyObject"));
    }

    @Test
    public void notifIdsListsEachIdOnce() throws Exception {
        // Each case gives the stored list, the id to add and the expected list. An empty list
        // given 5 becomes 5, 3#7 given 5 becomes 3#7#5, and 3 given 3 stays 3. The follow-up id 9
        // is never listed.
        String[][] cases = {{"", "5", "5"}, {"3#7", "5", "3#7#5"}, {"3", "3", "3"}};
        for (String[] c : cases) {
            AppStatic.setAppNotificationDataToPrefs(app, AppStatic.NOTIF_IDS, c[0]);
            host.call("setupNotification", "T", "D", "30", c[1], "false", "false", "false", "false", "true", "",
                    "T1", "D1", "60", "9");
            assertEquals(c[2], AppStatic.getAppNotificationDataFromPrefs(app, AppStatic.NOTIF_IDS));
        }
    }

    @Test
    public void callBackTruncatesToSecondsAndDeletesPastEntries() throws Exception {
        long now = System.currentTimeMillis();
        // 1500 ms ahead truncates to 1 s. 500 ms past gives 0 and keeps the entry. 5000 ms past
        // gives -5 and clears the entry to an empty text. An id never stored gives 0.
        AppStatic.setAppNotificationDataToPrefs(app, "9", "" + (now + 1500));
        assertEquals(1, seconds(9));
        AppStatic.setAppNotificationDataToPrefs(app, "9", "" + (now - 500));
        assertEquals(0, seconds(9));
        assertEquals("" + (now - 500), AppStatic.getAppNotificationDataFromPrefs(app, "9"));
        AppStatic.setAppNotificationDataToPrefs(app, "9", "" + (now - 5000));
        assertEquals(-5, seconds(9));
        assertEquals("", AppStatic.getAppNotificationDataFromPrefs(app, "9"));
        assertEquals(0, seconds(10));
    }

    @Test
    public void repeatCountIgnoresNegativesAndKeepsAnUnreadableCount() throws Exception {
        host.call("setNotificationRepeatTime", "4", "3");
        // A negative count is ignored, so 3 stays.
        host.call("setNotificationRepeatTime", "4", "-1");
        assertEquals(3, host.call("getNotificationRepeatTime", "4"));
        // An unreadable stored count must not stop the notification, and it stays as it was.
        AppStatic.setAppNotificationDataToPrefs(app, AppStatic.NOTIFICATION_REPEAT + 4, "x");
        host.controller.pause();
        runJob("4=??=T=??=D=??=false=??=false=??=false=??=true=??==??=60=??=0");
        assertNotNull(shown(4));
        assertEquals("x", AppStatic.getAppNotificationDataFromPrefs(app, AppStatic.NOTIFICATION_REPEAT + 4));
    }
}
