/*
 * AsyncTask that encodes its first string argument as a 512×512 QR code bitmap on a background
 * thread. The optional callback receives the result on the UI thread.
 */
package com.raltevex.prodiagnosticscore.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class GenerateQRCodeTask extends AsyncTask<String, Void, Bitmap> {
    public interface OnQRCodeGeneratedCallback {
        public void onQRCodeGenerated(Bitmap qrCode);
    }

    /**
     * Stays null with the no-argument constructor, and the result is then dropped.
     */
    private OnQRCodeGeneratedCallback callback = null;

    public GenerateQRCodeTask() {
        super();
    }
    public GenerateQRCodeTask(OnQRCodeGeneratedCallback callback) {
        super();

        this.callback = callback;
    }

    @Override
    protected Bitmap doInBackground(String... params) {

        // Only the first argument is encoded; any further arguments are ignored.
        String content = params[0];

        QRCodeWriter writer = new QRCodeWriter();

        Bitmap bmp = null;

        try {
            // The bitmap takes its size from the matrix, and each set module becomes a black
            // pixel, every other pixel white.
            BitMatrix bitMatrix = writer.encode(content, BarcodeFormat.QR_CODE, 512, 512);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            for (int x = 0; x < width; x++) {
                for (int y = 0; y < height; y++) {
                    bmp.setPixel(x, y, bitMatrix.get(x, y) ? Color.BLACK : Color.WHITE);
                }
            }
        } catch (WriterException | IllegalArgumentException ex) {
            // On an encoding failure the error is logged and bmp stays null, so the callback
            // receives null.
            Log.e(getClass().getSimpleName(), ex.getMessage());
        }

        return bmp;
    }

    @Override
    protected void onPostExecute(Bitmap qrCode) {

        if(callback!=null) {
            callback.onQRCodeGenerated(qrCode);
        }
    }
}
