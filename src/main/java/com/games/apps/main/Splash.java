/*
 * Gathers device and locale facts once at startup and writes each one to app preferences through
 * AppStatic. The facts are language, SIM country and its dialling code, WebView user agent, model,
 * maker, tablet flag, network type, screen orientation and advertising ID. onCreate stores the
 * context and runs the collection at once. Each probe has its own try, so a failing probe keeps
 * the "NA" default for its field while the rest still run. The advertising ID is looked up on a
 * background thread, so its preference can be written after onCreate returns. The context must be
 * an Activity for the orientation probe to succeed.
 */
package com.games.apps.main;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class Splash {
    private Context mContext;
    private LocationManager mLocationManager;
    /**
     * "NA" marks a value that could not be read, and it is written to preferences as is.
     */
    private String languageCode = "NA";
    private String country = "NA";
    private String ua = "NA";
    private String wifi = "NA";
    private String orient = "NA";
    private String deviceName = "NA";
    private String deviceMan = "NA";
    private String tablet = "NA";
    private String status = "NA";
    private String u_name = "NA";
    private String u_email = "NA";
    private String country_code = "NA";

    /**
     * new Handler() binds to the Looper of the thread that builds this object, so building Splash
     * on a thread without a Looper throws.
     */
    private Handler mHandler = new Handler();
    public double lati = 0;
    public double longi = 0;
    public String zip = "NA";


    public void onCreate(Context context) {

        mContext = context;
        _setNewParameter(context);
    }


    private void _setNewParameter(Context context) {
        try {

            Utility.logV("_setNewParameter " + context);

            try {

                AppStatic.setAppDataToPrefs(context, AppStatic.PARAM_CS, "1");
                getAdid(context);
            } catch (Exception e) {

                Utility.logV("Exception " + e);
            }

            try {

                Locale defaultLocale = Locale.getDefault();
                String toLanguage = defaultLocale.getLanguage();
                // A value that is null, empty or contains "null" keeps "NA". For example, "en" is
                // stored as "EN".
                if (toLanguage != null && !toLanguage.isEmpty() && !toLanguage.contains("null")) {
                    languageCode = toLanguage.toUpperCase();
                }
            } catch (Exception e) {
            }

            try {
                // getCountryIsdCode also sets country as a side effect, so it must run before
                // PARAM_COUNTRY_CODE is written below.
                country_code = getCountryIsdCode();
            } catch (Exception e) {
            }

            try {
                // Creating a WebView must happen on a thread with a Looper. If it throws, ua and
                // AppStatic._USER_AGENT stay as before.
                String userAgent = new WebView(mContext).getSettings()
                        .getUserAgentString();

                if (userAgent != null && !userAgent.isEmpty() && !userAgent.contains("null")) {
                    ua = userAgent;
                }
                // This runs even when no user agent was read, so AppStatic._USER_AGENT then holds
                // "NA".
                AppStatic._USER_AGENT = ua;
            } catch (Exception e) {
            }

            try {
                String model = Build.MODEL;
                if (model != null && !model.isEmpty() && !model.contains("null")) {
                    deviceName = model;
                }
            } catch (Exception e) {
            }

            try {
                String manufacture = Build.MANUFACTURER;
                if (manufacture != null && !manufacture.isEmpty() && !manufacture.contains("null")) {
                    deviceMan = manufacture;
                }
            } catch (Exception e) {
            }

            try {
                if (isTablet(mContext)) {
                    tablet = "1";
                } else {
                    tablet = "0";
                }
            } catch (Exception e) {
            }

            try {
                mContext.getPackageManager()
                        .getPackageInfo(mContext.getPackageName(), 0);
            } catch (Exception e) {
            }

            try {
                status = Connectivity.ConnectedType(mContext);
            } catch (Exception e) {

            }

            try {

                Display display = ((Activity) mContext).getWindowManager()
                        .getDefaultDisplay();
                // Compares the deprecated display width and height. For example, 1080 by 1920
                // gives PORTRAIT and equal sides give SQUARE.
                if (display.getWidth() == display.getHeight()) {
                    orient = "SQUARE";
                } else if (display.getWidth() < display.getHeight()) {
                    orient = "PORTRAIT";
                } else {
                    orient = "LANDSCAPE";
                }
            } catch (Exception e) {

            }

            // These writes sit outside the inner tries. One that throws goes to the outer catch,
            // and the writes after it are skipped.
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_ORIENT,
                    orient);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_NETWORK,
                    status);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_TAB, tablet);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_MAKE, deviceMan);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_UA, ua);
            // PARAM_COUNTRY_CODE gets the upper-cased SIM ISO letters. PARAM_ISD gets the dialling
            // code looked up from the CountryCodes resource.
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_COUNTRY_CODE, country);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_LANGCODE, languageCode);
            AppStatic.setAppDataToPrefs(mContext, AppStatic.PARAM_ISD, country_code);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the advertising ID lookup on a new thread, since it blocks. The preference is written
     * through UnityPlayer.currentActivity, not the given context. On failure _ADID becomes the
     * literal string "null" and no preference is written.
     */
    public void getAdid(final Context context) {
        try {

            Thread advThread = new Thread(new Runnable() {

                public void run() {

                    try {

                        AppStatic._ADID = AdvertisingIdClient.getAdvertisingIdInfo(context)
                                .getId();

                        AppStatic.setAppDataToPrefs(UnityPlayer.currentActivity, AppStatic.PARAM_ADID, AppStatic._ADID);

                    } catch (Exception e) {
                        AppStatic._ADID = "null";
                    }
                }
            });
            advThread.start();
        } catch (Exception e) {
            AppStatic._ADID = "null";
        }
    }


    /**
     * Masks out the screen-size bits of screenLayout. LARGE and XLARGE count as a tablet, while
     * SMALL and NORMAL do not.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * Returns an empty string when the geocoder finds nothing, because the fallback Address has no
     * postal code.
     */
    private String getZipCodeFromLocation(Location location) {
        Address address = getAddressFromLocation(location);
        String postalCode = "";
        if (address.getPostalCode() != null) {
            postalCode = address.getPostalCode();
        }
        return postalCode;

    }

    /**
     * Asks the geocoder for at most one result. No result or an IOException returns an empty
     * Address for the default locale instead of null.
     */
    private Address getAddressFromLocation(Location location) {
        Geocoder geocoder = new Geocoder(mContext);
        Address address = new Address(Locale.getDefault());
        try {
            List<Address> addressList = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (addressList.size() > 0) {
                address = addressList.get(0);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return address;
    }

    /**
     * labelRes is 0 when the app label is a plain string and not a resource, and getString(0) then
     * throws.
     */
    public static String getApplicationName(Context context) {
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return context.getString(stringId);
    }

    /**
     * Each CountryCodes entry must hold a comma, or fields[1] throws. The SIM ISO code is compared
     * to the second field, and the first field of the match is returned. No SIM gives an empty
     * code, no match, and "NA". A missing array resource throws, and the caller catches it.
     */
    public String getCountryIsdCode() {

        TelephonyManager manager = (TelephonyManager) mContext
                .getSystemService(Context.TELEPHONY_SERVICE);
        String simCountryIso, simCountry;
        simCountry = manager.getSimCountryIso().toUpperCase(
                Locale.getDefault());

        simCountryIso = manager.getSimCountryIso();

        if (simCountryIso != null && !simCountryIso.isEmpty()
                && !simCountryIso.contains("null")) {
            country = simCountryIso.toUpperCase();
        }
        int countryCodesId = mContext.getResources().getIdentifier(
                "CountryCodes", "array", mContext.getPackageName());
        String[] countryCodes = mContext.getResources().getStringArray(countryCodesId);
        // The first match wins, and its first field is returned without trimming. For example, the
        // entry "44,GB" with SIM ISO "gb" returns "44".
        for (int i = 0; i < countryCodes.length; i++) {
            String[] fields = countryCodes[i].split(",");
            if (fields[1].trim().equals(simCountry.trim())) {

                return fields[0];

            }
        }
        return "NA";
    }
}
