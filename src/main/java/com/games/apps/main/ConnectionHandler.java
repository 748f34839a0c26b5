/*
 * Fetches a URL with a plain GET and returns its whole body as text, closing the stream and
 * disconnecting on every path.
 */
package com.games.apps.main;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET helper.
 */
public class ConnectionHandler {

    /**
     * Returns the response body as UTF-8 text, or null when the request fails (bad URL, HTTP
     * error, I/O error).
     */
    public static String getAppDataFrmUrl(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // For an HTTP error status getInputStream throws, so the catch returns null.
            InputStream input = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try {
                byte[] data = new byte[4096];
                int count;
                while ((count = input.read(data)) != -1) {
                    body.write(data, 0, count);
                }
            } finally {
                input.close();
            }
            // The body is decoded only after the last read, so a multi-byte character split across
            // two 4096-byte reads is not broken.
            return body.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
