/*
 * Runs one download on the AsyncTask background thread and reports to MainPanelActivity on the
 * main thread: progress through SendMessage and the outcome through downloadingFinish. The
 * constructor fixes the destination folder, and execute takes the URL as its first argument.
 */
package com.games.apps.main;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one URL into the folder root/path under the URL's last segment. While reading it
 * reports the percentage done (when the length is known) and at the end "1" for a complete file or
 * "0" for a failed download. Cancelled, it stops reading, removes the partial file and reports
 * nothing more.
 */
public class DownloadFileFromURL extends AsyncTask<String, Integer, Boolean> {

    private final MainPanelActivity activity;
    private final String root;
    private final String path;

    public DownloadFileFromURL(MainPanelActivity activity, String root, String path) {
        this.activity = activity;
        this.root = root;
        this.path = path;
    }

    @Override
    protected Boolean doInBackground(String... urls) {
        HttpURLConnection connection = null;
        File file = null;
        boolean complete = false;
        try {
            URL url = new URL(urls[0]);
            connection = (HttpURLConnection) url.openConnection();
            // Any status but 200 returns before a file is created, so there is nothing to delete.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            // The length is -1 when the server sends no length, which turns off progress reports
            // below.
            long length = connection.getContentLengthLong();

            File folder = new File(root + "/" + path);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            // The file name is the text after the last '/' of the URL path, which excludes any
            // query string.
            String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
            file = new File(folder, name);

            InputStream input = connection.getInputStream();
            OutputStream output = new FileOutputStream(file);
            long total = 0;
            int percent = -1;
            try {
                byte[] data = new byte[8192];
                int count;
                // isCancelled is checked before each read, so a cancel stops the loop after at
                // most one more 8192-byte write.
                while (!isCancelled() && (count = input.read(data)) != -1) {
                    output.write(data, 0, count);
                    total += count;
                    // Percentages are computed in long arithmetic, so large files do not overflow,
                    // and a value is sent only when the integer changes. For example, with length
                    // 100000, a total of 8192 gives 8.
                    if (length > 0 && total * 100 / length != percent) {
                        percent = (int) (total * 100 / length);
                        publishProgress(percent);
                    }
                }
            } finally {
                output.close();
                input.close();
            }
            // With an unknown length, any finished read counts as complete. With a known length, a
            // body that ends short counts as failed.
            complete = !isCancelled() && (length < 0 || total == length);
            return complete;
        } catch (Exception e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // complete becomes true only on the success path, so an exception, a short body or a
            // cancel deletes the partial file.
            if (!complete && file != null) {
                file.delete();
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        // A progress value queued before a cancel can still arrive here, and this check keeps it
        // from Unity.
        if (!isCancelled()) {
            activity.SendMessage("" + values[0]);
        }
    }

    @Override
    protected void onPostExecute(Boolean complete) {
        // AsyncTask calls onCancelled instead of this method after a cancel, which is why a
        // cancelled download sends no "1" or "0".
        activity.downloadingFinish(complete ? "1" : "0");
    }
}
