/*
 * Sends one HTTP POST off the main thread as an AsyncTask. doInBackground writes the first
 * argument as UTF-8 XML to the preference's URL with "results" appended and yields true only for a
 * 2xx status. onPostExecute then hands that flag to the optional callback on the main thread. Any
 * IOException is logged and reported as false.
 */
package com.raltevex.prodiagnosticscore.framework.communication;

import android.os.AsyncTask;
import android.util.Log;

import com.raltevex.prodiagnosticscore.utils.PreferencesManager;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Posts a results XML to the recording service, whose address is the preference
 * {@link #KEY_RECORDING_URL}, and reports whether the service accepted it.
 */
public class RecordingCommunication extends AsyncTask<String, Void, Boolean> {

    public static final String KEY_RECORDING_URL = "recordingURL";
    public static final String DEFAULT_RECORDING_URL = "https://recording.example/";

    private OnRecordingCommunicationCallback callback;

    public RecordingCommunication(OnRecordingCommunicationCallback cb) {
        callback = cb;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The path is appended by plain concatenation, so the stored URL has to end with a
            // slash.
            URL url = new URL(PreferencesManager.getString(KEY_RECORDING_URL, DEFAULT_RECORDING_URL) + "results");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            try {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    // Only params[0] is sent; the task expects exactly one argument, the results
                    // XML.
                    out.write(params[0].getBytes(StandardCharsets.UTF_8));
                }
                int status = connection.getResponseCode();
                // Counts only 2xx as accepted; e.g. 201 gives true, while 302 and 500 give false.
                return status >= 200 && status < 300;
            } finally {
                // Runs on both success and failure, releasing the connection.
                connection.disconnect();
            }
        } catch (IOException e) {
            Log.e(this.getClass().getSimpleName(), String.valueOf(e.getMessage()));
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // A null callback is allowed; the result is then dropped.
        if(callback != null) {
            callback.onRecordingCommunicationResult(result);
        }
    }

    public interface OnRecordingCommunicationCallback {
        void onRecordingCommunicationResult(boolean wasSuccessful);
    }
}
