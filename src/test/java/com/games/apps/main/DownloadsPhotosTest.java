/*
 * Robolectric tests for downloads and photo picking. They run against a local HttpServer that
 * serves one fixed 100000-byte body and a fake media provider that maps image ids to files under
 * DCIM. setUp fills the body, starts the server on a free port, and builds a fresh host and
 * Gallery for each test, and tearDown stops the server. Photo tests open the "Choose" dialog
 * through fetchImagePath, click a button, feed a result back to the activity, call host.settle,
 * and read the saved path from the last onLoadPhoto message.
 */
package com.games.apps.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadsPhotosTest {

    /**
     * The body is the letters a to z repeated, so it is also valid UTF-8 text for the plain GET
     * check.
     */
    private final byte[] body = new byte[100000];
    private HttpServer server;
    private String base;
    private String root;
    private UnityHost host;

    /** The device's media provider: image id N is the file DCIM/N.png in storage. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] columns, String s, String[] a, String o) {
            // The row holds a single value, the DCIM path for the id in the URI's last segment,
            // placed in the first requested column.
            MatrixCursor cursor = new MatrixCursor(columns);
            cursor.addRow(new Object[] {dcim(uri.getLastPathSegment()).getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        for (int i = 0; i < body.length; i++) {
            body[i] = (byte) ('a' + i % 26);
        }
        // Serves /files/game.bin at once, /files/slow.bin a kilobyte every 20 ms, 404 otherwise.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/files/", exchange -> {
            // substring(7) drops the "/files/" prefix, leaving only the file name.
            String name = exchange.getRequestURI().getPath().substring(7);
            boolean slow = name.equals("slow.bin");
            // A 404 is sent with length -1, meaning no body, and the loop below then writes
            // nothing because the response code is not 200.
            exchange.sendResponseHeaders(slow || name.equals("game.bin") ? 200 : 404,
                    slow || name.equals("game.bin") ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                // The body goes out as 100 pieces of 1000 bytes, each flushed so the client
                // receives data while the rest is still pending.
                for (int i = 0; i < body.length && exchange.getResponseCode() == 200; i += 1000) {
                    out.write(body, i, 1000);
                    out.flush();
                    // slow.bin takes about 100 × 20 ms = 2 s, long enough for the cancel test to
                    // catch it mid-transfer.
                    if (slow) Thread.sleep(20);
                }
            } catch (Exception e) {
                // the client went away
            }
        });
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        // Port 0 let the system choose a free port, which is read back from the bound address.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/files";
        host = new UnityHost();
        root = host.activity.getFilesDir().getPath();
        // Gallery is registered under the MediaStore authority, so image content URIs resolve to
        // it.
        Robolectric.buildContentProvider(Gallery.class).create(MediaStore.AUTHORITY);
        // dcim("") is the DCIM folder itself, created so tests can write images into it.
        dcim("").mkdirs();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void downloadWritesFileAndReportsProgress() throws Exception {
        // The base URL and file name are passed separately, along with a folder under root, so the
        // file lands at root/packs/a/game.bin.
        host.call("DownloadFile", base, "game.bin", "packs/a", root);

        assertArrayEquals(body, Files.readAllBytes(new File(root, "packs/a/game.bin").toPath()));
        List<Integer> progress = new ArrayList<>();
        for (String m : host.messages()) {
            // 31 is the length of the prefix "Engine, onDownloadingProgress, ", so the rest is the
            // percentage.
            if (m.startsWith("Engine, onDownloadingProgress, ")) {
                progress.add(Integer.parseInt(m.substring(31)));
            }
        }
        // More than one value, each strictly larger than the one before and ending at 100, shows
        // that every percentage is sent once and the whole body arrived.
        assertTrue(progress.size() > 1);
        for (int i = 1; i < progress.size(); i++) {
            assertTrue(progress.get(i) > progress.get(i - 1));
        }
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertTrue(host.sent("onDownloadingFinished", "1"));
    }

    @Test
    public void cancelDownloadingStopsAndLeavesNoFile() throws Exception {
        File file = new File(root, "packs/slow.bin");
        // The download is started directly, so the loop below can poll the file while it is still
        // being written.
        host.activity.DownloadFile(base, "slow.bin", "packs", root);
        // The loop waits up to 300 × 10 ms = 3 s for the first bytes to reach disk.
        for (int i = 0; i < 300 && file.length() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(file.length() > 0);

        host.call("cancelDownloading");

        // A cancel deletes the partial file, and onPostExecute never runs, so no finish message is
        // sent.
        assertFalse(file.exists());
        assertFalse(host.messages().toString().contains("onDownloadingFinished"));
    }

    @Test
    public void galleryPhotoIsSavedAsPng() throws Exception {
        save(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), dcim("7"),
                Bitmap.CompressFormat.PNG);
        IntentForResult pick = choose(DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(1002, pick.requestCode);

        // The URI's last segment, 7, is what Gallery turns back into DCIM/7.png.
        shadowOf(host.activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        host.settle();

        assertSavedPhoto(40, 30);
    }

    @Test
    public void cameraPhotoIsRotatedByExifAndSaved() throws Exception {
        // Both quarter turns swap width and height, so a 40×30 shot is expected to be saved as
        // 30×40.
        for (int orientation : new int[] {ExifInterface.ORIENTATION_ROTATE_90, ExifInterface.ORIENTATION_ROTATE_270}) {
            IntentForResult shot = choose(DialogInterface.BUTTON_NEGATIVE);
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
            assertEquals(1001, shot.requestCode);
            // The camera app writes its picture, turned a quarter either way, to EXTRA_OUTPUT.
            String output = ((Uri) shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
            save(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), new File(output),
                    Bitmap.CompressFormat.JPEG);
            ExifInterface exif = new ExifInterface(output);
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            exif.saveAttributes();

            // The camera result carries no data, so the activity must use the file it named in
            // EXTRA_OUTPUT.
            shadowOf(host.activity).receiveResult(shot.intent, Activity.RESULT_OK, null);
            host.settle();

            assertSavedPhoto(30, 40);
        }
    }

    @Test
    public void failuresReportZeroOrErrorOrNothing() throws Exception {
        // HTTP error: "0" and no file; the plain GET gives the body, or null on an error.
        host.call("DownloadFile", base, "missing.bin", "packs", root);
        assertTrue(host.sent("onDownloadingFinished", "0"));
        assertFalse(new File(root, "packs/missing.bin").exists());
        // Because the body is plain letters, it decodes to the same text the server sent.
        assertEquals(new String(body, "UTF-8"), ConnectionHandler.getAppDataFrmUrl(base + "/game.bin"));
        assertNull(ConnectionHandler.getAppDataFrmUrl(base + "/missing.bin"));

        // A result other than RESULT_OK sends nothing; an undecodable image gives the error.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        Files.write(dcim("8").toPath(), "not an image".getBytes());
        IntentForResult pick = choose(DialogInterface.BUTTON_POSITIVE);
        // A canceled result must send no message containing "Photo".
        shadowOf(host.activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        host.settle();
        assertFalse(host.messages().toString().contains("Photo"));
        shadowOf(host.activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "8")));
        host.settle();
        assertTrue(host.sent("onPhotoError", "Bitmap is null"));
    }

    @Test
    public void sampleSizeIsLargestPowerOfTwoKeepingBothSidesAboveRequest() {
        // Each case is expected to give the largest power of two that keeps both sampled sides at
        // or above the request. 4000×3000 against 720×1280 gives 2, because 2000×1500 still covers
        // the request while 4 would give 750 < 1280. 1400×1400 against 720×720 gives 1, since 700
        // < 720. Unknown sizes of -1 and images smaller than the request give 1.
        int[][] cases = { // width, height, requested width, requested height, sample size
                {4000, 3000, 720, 1280, 2}, {4000, 4000, 100, 100, 32}, {400, 300, 720, 1280, 1},
                {1400, 1400, 720, 720, 1}, {-1, -1, 720, 1280, 1}};
        for (int[] c : cases) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.outWidth = c[0];
            options.outHeight = c[1];
            assertEquals(c[4], new Utility().calculateInSampleSize(options, c[2], c[3]));
        }
    }

    private static File dcim(String id) {
        // An empty id gives the DCIM folder, and any other id gives DCIM/id.png, the same path
        // Gallery returns.
        return new File(Environment.getExternalStorageDirectory(), "DCIM/" + id + (id.isEmpty() ? "" : ".png"));
    }

    private static void save(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // compress returns false on failure, and asserting it keeps a test from going on with
            // an empty file.
            assertTrue(bitmap.compress(format, 90, out));
        }
    }

    /** Unity's "Choose" dialog: clicks one button and returns what it started. */
    private IntentForResult choose(int button) throws Exception {
        // The argument names the folder under external storage that receives the saved photo, as
        // assertSavedPhoto checks.
        host.call("fetchImagePath", "Shots");
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose", shadowOf(dialog).getTitle().toString());
        // POSITIVE starts the gallery pick and NEGATIVE the camera, as the tests above expect.
        dialog.getButton(button).performClick();
        host.settle();
        return shadowOf(host.activity).getNextStartedActivityForResult();
    }

    private void assertSavedPhoto(int width, int height) throws Exception {
        String path = null;
        // The last onLoadPhoto message wins, and 21 is the length of its "Engine, onLoadPhoto, "
        // prefix.
        for (String m : host.messages()) {
            if (m.startsWith("Engine, onLoadPhoto, ")) {
                path = m.substring(21);
            }
        }
        File saved = new File(path);
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Shots"), saved.getParentFile());
        byte[] png = Files.readAllBytes(saved.toPath());
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG, so this proves the saved file is
        // PNG even when the source was a camera JPEG.
        assertEquals("PNG", new String(png, 1, 3, "US-ASCII"));
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertEquals(width, bitmap.getWidth());
        assertEquals(height, bitmap.getHeight());
    }
}
