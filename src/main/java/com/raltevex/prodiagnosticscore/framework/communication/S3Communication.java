/*
 * Uploads one local file to the Amazon S3 bucket "device-descriptors-data" on a background thread,
 * using Cognito credentials in region US_EAST_1. Success or failure is then passed to the optional
 * callback on the UI thread.
 */
package com.raltevex.prodiagnosticscore.framework.communication;

import android.os.AsyncTask;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;

import java.io.File;

public class S3Communication extends AsyncTask<String, Void, Boolean> {

    private OnS3CommunicationCallback callback;
    public S3Communication() {
        callback = null;
    }

    public S3Communication(OnS3CommunicationCallback cb) {
        callback = cb;
    }

    /**
     * params[0] is the object key and params[1] the local file path, so execute needs at least two
     * strings; only AmazonClientException, which also covers service errors, turns into false.
     */
    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // Initialize the Amazon Cognito credentials provider
            CognitoCachingCredentialsProvider credentialsProvider = new CognitoCachingCredentialsProvider(
                    ProDiagnosticsCore.getInstance().getApplicationContext(),
                    "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1 // Region
            );

            AmazonS3Client s3client = new AmazonS3Client(credentialsProvider);
            File file = new File(params[1]);
            s3client.putObject(new PutObjectRequest("device-descriptors-data", params[0], file));
        } catch (AmazonClientException e) {
            Log.e(this.getClass().getSimpleName(), e.getMessage());
            return false;
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if(callback != null) {
            callback.onS3CommunicationResult(result);
        }
    }

    public interface OnS3CommunicationCallback {
        void onS3CommunicationResult(boolean result);
    }
}
