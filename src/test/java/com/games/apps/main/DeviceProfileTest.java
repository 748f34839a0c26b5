/*
 * Robolectric tests that drive the plug-in through UnityHost, calling its methods by name and
 * comparing the answers with what the framework and its shadows report. They cover the device
 * profile, network state, small system actions and the Utility helpers. Each test sets the shadow
 * state it needs before building its host, except the network test, which changes the active
 * network between calls on one host. Expected values come from the same framework calls the
 * plug-in relies on, such as the display, Build, WebView and Locale.
 */
package com.games.apps.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Pair;
import android.webkit.WebSettings;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceProfileTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void launchWritesTheProfileThatTheGettersReadBack() throws Exception {
        // The SIM country is set before UnityHost is built, because the profile is written at
        // launch.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso("in");
        UnityHost host = new UnityHost();
        // The ISO code comes back upper-cased, and its calling code 91 is derived from it.
        assertEquals("IN", host.call("getCountryCode"));
        assertEquals("91", host.call("getISD"));
        android.view.Display display = host.activity.getWindowManager().getDefaultDisplay();
        // Orientation is PORTRAIT only when the width is smaller than the height, so a square
        // display reads LANDSCAPE.
        assertEquals(display.getWidth() < display.getHeight() ? "PORTRAIT" : "LANDSCAPE", host.call("getOrient"));
        assertEquals(Build.MANUFACTURER, host.call("getMake"));
        assertEquals(new WebView(host.activity).getSettings().getUserAgentString(), host.call("getUserAgent"));
        assertEquals(Locale.getDefault().getLanguage().toUpperCase(), host.call("getLangCode"));
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), host.call("getSDdir"));
        assertEquals(true, host.call("isOreo"));
        assertEquals(1, host.call("getVersionCode"));

        host.call("set_ADID", "ad-42");
        assertEquals("ad-42", host.call("getADID"));

        AccountManager accounts = AccountManager.get(host.activity);
        // With no account registered the answer is null, and after one com.google account is added
        // it is that account's name.
        assertNull(host.call("getAccount"));
        shadowOf(accounts).addAccount(new Account("player@example.com", "com.google"));
        assertEquals("player@example.com", host.call("getAccount"));

        // This registers 100 total, 40 free and 30 available blocks. The expected space is
        // available blocks times the shadow's 4096-byte block size: 30 × 4096 = 122880.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 40, 30);
        assertEquals(String.valueOf(30L * 4096), host.call("getAvailableSpaceInBytes"));
    }

    @Test
    public void withoutASimCountryTheCountryAndCallingCodeAreNA() throws Exception {
        // An empty SIM country gives NA for both the country and the calling code.
        shadowOf(app().getSystemService(TelephonyManager.class)).setSimCountryIso("");
        UnityHost host = new UnityHost();
        assertEquals("NA", host.call("getCountryCode"));
        assertEquals("NA", host.call("getISD"));
    }

    /** The active network as the system reports it; a negative type means none. */
    private static void network(int type, int subType, String typeName) {
        // A negative type leaves info null, which Connectivity reads as no active network.
        NetworkInfo info = null;
        if (type >= 0) {
            info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                    NetworkInfo.State.CONNECTED);
            // newInstance takes no type name, so it is set by reflection, because ConnectedType
            // returns getTypeName.
            ReflectionHelpers.setField(info, "mTypeName", typeName);
        }
        shadowOf(app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    @Test
    public void wifiIsFastMobileIsFastFrom3GAndNoNetworkIsNeither() throws Exception {
        network(ConnectivityManager.TYPE_WIFI, 0, "WIFI");
        // One host is enough for all four networks, because every getter asks ConnectivityManager
        // again.
        UnityHost host = new UnityHost();
        assertEquals("WIFI", host.call("getNetwork"));
        // getWifi answers with the strings "1" and "0", while isNetworkFast answers with a
        // boolean.
        assertEquals("1", host.call("getWifi"));
        assertEquals(true, host.call("isNetworkFast"));

        // EDGE is among the slow mobile subtypes and LTE is not, so only the second mobile network
        // is fast.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE, "MOBILE");
        assertEquals("0", host.call("getWifi"));
        assertEquals(false, host.call("isNetworkFast"));

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE");
        assertEquals(true, host.call("isNetworkFast"));

        network(-1, 0, null);
        assertEquals("0", host.call("getWifi"));
        assertEquals(false, host.call("isNetworkFast"));
        assertEquals("NA", Connectivity.ConnectedType(host.activity));
    }

    @Test
    public void smallActionsReachTheSystemAndUnity() throws Exception {
        UnityHost host = new UnityHost();
        // ShareOption returns its text and starts a chooser whose wrapped intent carries that text
        // as EXTRA_TEXT.
        assertEquals("hello", host.call("ShareOption", "hello"));
        Intent chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("hello", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        host.call("_openSettings");
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(host.activity).getNextStartedActivity().getAction());
        host.call("openNotificationSetting");
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(host.activity).getNextStartedActivity().getAction());

        // The duration goes in as a string and is read back as 300 ms from the vibrator shadow.
        assertEquals("done", host.call("_Viberate", "300"));
        assertEquals(300, shadowOf(host.activity.getSystemService(Vibrator.class)).getMilliseconds());

        host.call("noSpaceAvailable");
        assertEquals("No Space Available", ShadowToast.getTextOfLatestToast());

        assertEquals(true, host.call("isAppNotificationEnabled"));
        // OP_POST_NOTIFICATION is a hidden framework constant, so it is read by reflection.
        int postNotification = ReflectionHelpers.getStaticField(AppOpsManager.class, "OP_POST_NOTIFICATION");
        // Notifications read as enabled until this app op is set to MODE_IGNORED for the app's uid
        // and package.
        shadowOf(host.activity.getSystemService(AppOpsManager.class)).setMode(postNotification,
                host.activity.getApplicationInfo().uid, host.activity.getPackageName(), AppOpsManager.MODE_IGNORED);
        assertEquals(false, host.call("isAppNotificationEnabled"));

        // Messages sent with no delegate, or with a delegate whose method is null, are dropped.
        // Only "score 10" arrives, formatted as object, method and text joined by ", ".
        host.call("send_Message", "lost");
        host.call("setResult_Delegate", "Menu", null);
        host.call("send_Message", "lost too");
        host.call("setResult_Delegate", "Menu", "onResult");
        host.call("send_Message", "score 10");
        assertEquals(1, host.messages().stream().filter(m -> m.startsWith("Menu")).count());
        assertTrue(host.messages().contains("Menu, onResult, score 10"));
        // a key never stored: no repeat count yet
        assertEquals(0, host.call("getNotificationRepeatTime", "7"));
    }

    @Test
    public void utilityHelpersThatUnityCallsStatically() throws Exception {
        UnityHost host = new UnityHost();
        // setLanguage changes both the JVM default locale and the activity's resource
        // configuration.
        Utility.setLanguage(host.activity, "fr");
        assertEquals("fr", Locale.getDefault().getLanguage());
        assertEquals("fr", host.activity.getResources().getConfiguration().locale.getLanguage());

        android.view.View content = host.activity.getWindow().getDecorView();
        // The screenshot size matches the decor view's first child, not the decor view itself.
        android.graphics.Bitmap shot = Utility.fetchScreenshot(host.activity);
        android.view.View first = ((android.view.ViewGroup) content).getChildAt(0);
        assertEquals(first.getWidth(), shot.getWidth());
        assertEquals(first.getHeight(), shot.getHeight());

        // Values may contain HTML: the <b> tags are rendered, so the message text holds 42 without
        // them.
        AlertDialog dialog = Utility.buildResultDialog(host.activity, new Pair<>("Score", "10"), new Pair<>("Time", "<b>42</b>"));
        dialog.show();
        String message = shadowOf(dialog).getMessage().toString();
        assertTrue(message.contains("Score") && message.contains("10") && message.contains("Time") && message.contains("42"));
        assertFalse(message.contains("<b>"));

        WebView web = new WebView(host.activity);
        // The helper turns JavaScript on, zoom off and caching off.
        Utility.configure_WebViews(web);
        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertFalse(web.getSettings().supportZoom());
        assertEquals(WebSettings.LOAD_NO_CACHE, web.getSettings().getCacheMode());
    }
}
