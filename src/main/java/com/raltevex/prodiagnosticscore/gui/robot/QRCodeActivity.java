/*
 * Shows a QR code that describes this device so a robot can connect to it. onCreate starts the
 * shared robot communication or resumes the existing one. Each onResume checks the phone-state
 * permission; once it is granted, a JSON payload is built from the screen's physical size, the
 * device identity and the Wi-Fi address with port 18000. A background task renders that payload
 * into a bitmap for the image view. A new code is made only when none is shown yet or the Wi-Fi
 * address has changed, and onDestroy closes the robot connection.
 */
package com.raltevex.prodiagnosticscore.gui.robot;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.format.Formatter;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.gui.BasicActivity;
import com.raltevex.prodiagnosticscore.utils.GenerateQRCodeTask;

import org.apache.commons.math3.util.Precision;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QRCodeActivity extends BasicActivity {

    private ImageView qrCodeView;
    private WifiManager wifiManager;
    private String hostAddress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().hide();
        setContentView(R.layout.activity_qrcode);

        qrCodeView = findViewById(R.id.qrCodeImageView);

        wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // The first creation sets up the communication. Later creations resume the instance that a
        // previous onDestroy closed.
        if(ProDiagnosticsCore.getInstance().getRobotCommunication() == null) {
            ProDiagnosticsCore.getInstance().initRobotCommunication();
        } else {
            ProDiagnosticsCore.getInstance().getRobotCommunication().resume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check for Manifest.permission.READ_PHONE_STATE
        if (ContextCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1 must match the check in onRequestPermissionsResult. If the user
            // denies, no code is generated until a later resume is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);

        } else {
            generateQRCode();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        logger.log(Logger.Level.DEBUG, "Closing connection");
        ProDiagnosticsCore.getInstance().getRobotCommunication().close();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions ,@NonNull int[] grantResults) {
        if (requestCode == 1) // Request Permission for reading Phone device information
        {
            // An empty grantResults array, as from an interrupted request, is treated as a denial
            // and nothing is drawn.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                generateQRCode();
            }
        }
    }

    /**
     * Compares the dotted IPv4 text of the current Wi-Fi connection with the cached value and
     * updates the cache. The first call always reports a change because hostAddress starts as null
     * and equals(null) is false.
     */
    private boolean hostAddressChanged() {
        String currentHostAddress = Formatter.formatIpAddress(wifiManager.getConnectionInfo().getIpAddress());
        if(!currentHostAddress.equals(hostAddress)) {
            logger.log(Logger.Level.DEBUG, "Host address has changed");
            hostAddress = currentHostAddress;
            return true;
        }
        return false;
    }

    private void generateQRCode() {

        // Always refresh the host address so the first QR code carries it
        boolean addressChanged = hostAddressChanged();
        // A bitmap already on screen with an unchanged address is reused across resumes. A null
        // bitmap from the task leaves any previous image in place.
        if(qrCodeView.getDrawable() == null || addressChanged) {

            GenerateQRCodeTask task = new GenerateQRCodeTask(new GenerateQRCodeTask.OnQRCodeGeneratedCallback() {
                @Override
                public void onQRCodeGenerated(Bitmap qrCodeBitmap) {
                    if(qrCodeBitmap != null) {
                        qrCodeView.setImageBitmap(qrCodeBitmap);
                    }
                }
            });

            task.execute(buildConnectionJson(hostAddress));
        }
    }

    /**
     * Pixels divided by dots per inch give inches, and times 25.4 gives millimetres. For example,
     * 1080 px at 420 xdpi is 2.571 in, which is 65.31 mm.
     */
    private String buildConnectionJson(String hostAddress) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int heightPixels = displayMetrics.heightPixels;
        int widthPixels = displayMetrics.widthPixels;
        double widthMM = (displayMetrics.widthPixels / displayMetrics.xdpi) * 25.4;
        double heightMM = (displayMetrics.heightPixels / displayMetrics.ydpi) * 25.4;

        // The diagonal is derived from the width alone. For a width of 65.31 mm: 0.7645 × 65.31 /
        // cos(45°) = 49.93 / 0.7071 ≈ 70.61 mm.
        double diagonalMMerror = 0.7645;

        // Diagonal size in millimeters, derived from the width and a correction factor
        double diagonalMM = diagonalMMerror * widthMM / Math.cos(Math.PI / 4.0);

        JSONObject jsonObject = new JSONObject();
        try {
            // version
            jsonObject.put("_v", 1);
            // type and screen dimensions
            jsonObject.put("_t", "plane");
            // Sizes are rounded to two decimals, so 70.6134 becomes 70.61.
            jsonObject.put("_d", Precision.round(diagonalMM, 2));
            jsonObject.put("_w", Precision.round(widthMM, 2));
            jsonObject.put("_h", Precision.round(heightMM, 2));
            // origin offset: negative half of width and height
            jsonObject.put("_o", new JSONArray().put(Precision.round(-0.5 * widthMM, 2)).put(Precision.round(-0.5 * heightMM, 2)));
            // device name
            jsonObject.put("name", Build.BRAND);
            // kind
            jsonObject.put("kind", "dut");
            // resolution
            jsonObject.put("resolution", new JSONArray().put(widthPixels).put(heightPixels));
            // hardware brand
            jsonObject.put("brand", Build.MANUFACTURER);
            // hardware model
            jsonObject.put("model", Build.MODEL);
            // address and port
            jsonObject.put("addr", new JSONArray().put(hostAddress).put(18000));
            // os version
            jsonObject.put("os", Build.VERSION.RELEASE);
        } catch (JSONException ex) {
            // put rejects NaN or infinite doubles, for example a size computed from a zero dpi.
            // The error is only logged, and whatever keys were already added are still serialised
            // and returned.
            logger.log(Logger.Level.ERROR, ex.getMessage());
        }

        return jsonObject.toString();
    }

}
