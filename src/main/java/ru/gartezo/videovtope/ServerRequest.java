/*
 * Runs one HTTP GET off the main thread and passes the body to a listener on the main thread; the
 * app's screens send their encrypted requests through it. An exception, a timeout or any status
 * other than 200 becomes null, so every listener has to cope with a null result.
 */
package ru.gartezo.videovtope;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A GET of one URL in the background; the listener gets the body, or null on any failure. */
public class ServerRequest extends AsyncTask<String, Void, String> {
    private static final String TAG = "ServerRequest";

    public interface ResultListener {
        void onResult(String result);
    }

    private final ResultListener listener;

    public ServerRequest(ResultListener listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... uri) {
        HttpURLConnection urlConnection = null;
        try {
            // Only the first URL passed to execute is used.
            urlConnection = (HttpURLConnection) new URL(uri[0]).openConnection();
            // Allows 20 s to connect and 20 s for each read, so a silent server yields null after
            // about that long at each stage.
            urlConnection.setConnectTimeout(20000);
            urlConnection.setReadTimeout(20000);
            // Any other code, such as 500 or a redirect, counts as failure and returns null
            // without the body being read.
            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            return Application.readStream(new BufferedInputStream(urlConnection.getInputStream()));
        } catch (Exception e) {
            Log.e(TAG, "doInBackground: " + e.toString());
            return null;
        } finally {
            if (urlConnection != null) {
                // Runs in finally, so the connection is released after success and failure alike.
                urlConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String result) {
        listener.onResult(result);
    }
}
