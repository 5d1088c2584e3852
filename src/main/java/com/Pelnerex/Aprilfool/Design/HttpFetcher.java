/*
 * Downloads the body of a URL as a String with a plain GET, retrying when the response is blank.
 * fetchContent is the public entry point and allows two retries, so at most three requests are
 * made. Failures never throw out of it: it returns "" or "-1" instead.
 */
package com.Pelnerex.Aprilfool.Design;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpFetcher {

    public HttpFetcher() {

    }

    public static String fetchContent(String urlString) throws IOException {
        // With 2 retries, a blank first response leads to a second request and then a third. The
        // third result is returned as it is, even if it is still blank.
        return fetchContentWithRetry(urlString, 2);
    }

    // Returns "" when the connection fails and "-1" when reading fails; retries on an empty response.
    private static String fetchContentWithRetry(String urlString, int retryCount)
            throws IOException {
        String result = null;
        try {
            URL url = null;
            HttpURLConnection conn = null;
            try {
                url = new URL(urlString);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.setDoOutput(false);
                conn.connect();
            } catch (IOException ioe) {
                // This return happens before the retry check, so a failed connection is not
                // retried.
                return "";
            }
            // getInputStream throws for HTTP error statuses such as 404. The outer catch turns
            // that into "-1".
            BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            StringBuffer strBuffer = new StringBuffer();
            char[] streamChar = new char[1000];
            int len;
            try {
                // Reads in 1000-character chunks until read reports end of stream with -1.
                while ((len = rd.read(streamChar)) > 0) {
                    strBuffer.append(new String(streamChar, 0, len));
                }
            } finally {
                rd.close();
                conn.disconnect();
            }
            result = strBuffer.toString();

            // Blank means empty after trimming, so "  \n" counts. A nested call's "" or "-1" is
            // passed back unchanged.
            if (retryCount > 0 && (result == null || result.trim().equals("")))
                result = fetchContentWithRetry(urlString, retryCount - 1);
        } catch (Exception e) {
            result = "-1";
        }
        return result;
    }

}
