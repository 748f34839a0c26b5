/*
 * Android helpers used by the other classes: screenshot capture, language switching, an HTML
 * result dialog, WebView setup, a notification-permission check through reflection, and the pieces
 * of the photo flow. The photo pieces create a temporary camera file, compute a sample size, save
 * a PNG and trigger a media scan, and rotate bitmaps. The static helpers take everything as
 * arguments. The photo helpers are instance methods with no state, so callers create a new Utility
 * for each call. The log methods have empty bodies, so calls to them do nothing.
 */
package com.games.apps.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.Html;
import android.text.format.Time;
import android.util.Base64;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class Utility {

    static String tag = "GameLogicEng:";
    static String ntag = "NotificationEng:";

    /**
     * Captures the first child of the window's decor view, which is the content root, from its
     * drawing cache.
     */
    public static Bitmap fetchScreenshot(Activity _activity) {

        ViewGroup view = (ViewGroup) ((ViewGroup) _activity.getWindow()
                .getDecorView()).getChildAt(0);
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        // createBitmap copies the cache, so the screenshot stays valid after the cache is disabled
        // on the next line.
        Bitmap screenshot = Bitmap.createBitmap(view.getDrawingCache(true));
        view.setDrawingCacheEnabled(false);

        return screenshot;
    }

    public static void printHash_Key(Context pContext) {
        try {
            PackageInfo info = pContext.getPackageManager().getPackageInfo(
                    pContext.getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Base64.encodeToString(md.digest(), Base64.DEFAULT);

            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Sets both the JVM default locale and the resources' locale, for example from a code such as
     * "fr". The new Configuration sets only its locale field explicitly.
     */
    public static void setLanguage(Context mContext, String mLocaleCode) {

        Locale locale = new Locale(mLocaleCode);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        mContext.getResources().updateConfiguration(config, mContext
                .getResources().getDisplayMetrics());
    }

    /**
     * Each pair becomes a heading from first and a body from second, followed by two line breaks.
     * For example, ("Score","10") adds "<h3>Score</h3>10<br><br>". A null first or second is
     * printed as "null". The OK button only closes the dialog, and the caller must call show().
     */
    public static AlertDialog buildResultDialog(Activity activity,
                                                Pair<String, String>... messages) {

        StringBuilder msg = new StringBuilder();
        for (Pair<String, String> pair : messages) {
            msg.append(String.format("<h3>%s</h3>", pair.first));
            msg.append(String.valueOf(pair.second));
            msg.append("<br><br>");
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(Html.fromHtml(msg.toString()))
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        return builder.create();
    }

    @SuppressWarnings("deprecation")
    public static void configure_WebViews(WebView webView) {
        // Get the web view settings instance
        WebSettings settings = webView.getSettings();
        settings.setSupportZoom(false);
        // Enable java script in web view
        settings.setJavaScriptEnabled(true);

        // Disable the web view cache
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // Returning true marks each page console message as handled, so WebView does not log it.
        webView.setWebChromeClient(new WebChromeClient() {
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return true;
            }
        });
        webView.setBackgroundColor(Color.TRANSPARENT);
        // setLayerType exists from API 11, hence the HONEYCOMB check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
    }

    /**
     * Names of the hidden AppOpsManager method and constant, which are looked up by reflection
     * below.
     */
    private static final String CHECK_OP_NO_THROW = "checkOpNoThrow";
    private static final String OP_POST_NOTIFICATION = "OP_POST_NOTIFICATION";

    public static boolean isNotificationEnabled(Context context) {
        AppOpsManager mAppOps = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        boolean isNotify = false;
        Class appOpsClass = null;
        try {
            // Reflection is used since checkOpNoThrow and OP_POST_NOTIFICATION are hidden APIs
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod(
                    CHECK_OP_NO_THROW, Integer.TYPE, Integer.TYPE,
                    String.class);
            Field opPostNotificationValue = appOpsClass
                    .getDeclaredField(OP_POST_NOTIFICATION);
            // OP_POST_NOTIFICATION is static, so Field.get ignores its argument and reads the
            // class value.
            int value = (int) opPostNotificationValue.get(Integer.class);
            int mode = (Integer) checkOpNoThrowMethod.invoke(mAppOps, value,
                    uid, pkg);
            // Any reflection failure skips this line, so the method returns false.
            isNotify = mode == AppOpsManager.MODE_ALLOWED;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return isNotify;
    }

    /**
     * Creates a hidden ".temp" folder, one level deep, under external storage. createTempFile
     * inserts random digits between prefix and suffix, as in "photo1" + digits + ".png". A prefix
     * under three characters, no storage access or any other failure returns null.
     */
    public File createTemporaryFile(String part, String ext) {
        File tempDir = null;
        try {
            tempDir = new File(Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + "/.temp/");
            if (!tempDir.exists()) {
                tempDir.mkdir();
            }
            return File.createTempFile(part, ext, tempDir);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the largest power of two, at least 1, that keeps half of each side divided by it
     * above the target. For example, a 3000 wide by 4000 high image with a 1080 by 1920 target has
     * halves 1500 and 2000, which gives 2, because the next step 1000 is not above 1920.
     */
    public int calculateInSampleSize(BitmapFactory.Options options,
                                     int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * The file name is DirName followed by day, month, year and time, for example DirName + "5_2_"
     * + year + hour_minute_second + ".png". Time.month counts from 0, so the third month appears
     * as 2. %k pads single-digit hours with a space. Returns the absolute path, or null when an
     * I/O step fails.
     */
    public String SaveBitmap(Context context, Bitmap bitmap, String DirName) {
        try {

            Time now = new Time(Time.getCurrentTimezone());
            now.setToNow();

            String filename = DirName + now.monthDay + "_" + now.month + "_"
                    + now.year + "_" + now.format("%k_%M_%S") + ".png";

            File folder = new File(Environment.getExternalStorageDirectory()
                    + "/" + DirName);

            if (!folder.exists()) {
                // mkdir creates only the last folder level, so DirName must name a single folder
                // directly under the storage root.
                folder.mkdir();
            }

            File imageFile = new File(
                    Environment.getExternalStorageDirectory(), "/" + DirName
                    + "/" + filename);

            if (!imageFile.exists()) {

                imageFile.createNewFile();
            }

            FileOutputStream fos = new FileOutputStream(
                    imageFile.getAbsolutePath());

            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();

            // From KitKat on, sending ACTION_MEDIA_MOUNTED is reserved for the system, so only the
            // new file is scanned. Older releases ask for a rescan of the whole storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                Intent mediaScanIntent = new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                Uri contentUri = Uri.fromFile(imageFile);
                mediaScanIntent.setData(contentUri);
                context.sendBroadcast(mediaScanIntent);
            } else {
                context.sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
                        + Environment.getExternalStorageDirectory())));
            }

            return imageFile.getAbsolutePath();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;

        } catch (IOException e) {
            e.printStackTrace();
            return null;

        }
    }

    /**
     * Returns a new bitmap and leaves src as it was. Passing true turns on filtering for smoother
     * edges, and 90 or 270 degrees swaps width and height. A null src throws NullPointerException.
     */
    public Bitmap rotateImage(Bitmap src, float degree) {
        // create new matrix object
        Matrix matrix = new Matrix();
        // setup rotation degree
        matrix.postRotate(degree);
        // return new bitmap rotated using matrix
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
                matrix, true);
    }

    // Logs:
    public static void logV(String msg) {
    }

    public static void logI(String msg) {
    }

    public static void logEC(String msg) {
    }

    public static void logRC(String msg) {
    }

    public static void logparam(String msg) {
    }

    public static void logfb(String msg) {
    }

    public static void logSC(String msg) {
    }
}
