/*
 * Runs a start-button test where the button either takes a photo with the system camera or opens a
 * gallery app. The behaviour is chosen by the current test, which must implement
 * CameraImageResultInterface. Captured images are passed back to that test.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.MediaStore;

public class SecondaryBackCameraTestActivity extends StartButtonTestActivity {

    private CameraImageResultInterface cameraImageResult;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast fails here if the test does not implement CameraImageResultInterface, so every
        // test shown by this activity must implement it.
        cameraImageResult = (CameraImageResultInterface) getTest();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onStartButtonPress() {
        if (cameraImageResult.doesStartButtonOpenCamera()) {
            updateStartButtonState(false);

            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(cameraIntent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
        } else {
            updateStartButtonState(false);

            Intent i = new Intent();
            // The class name is set only when that package is installed; otherwise the intent is
            // started with no target set.
            if (doesPackageExist("com.htc.album")) {
                i.setClassName("com.htc.album", "com.htc.album.AlbumMain.ActivityMainTabHost");
            }
            startActivity(i);

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results tagged with the capture request code (600) go to the test; all others take
        // the parent's path.
        if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
            cameraImageResult.onCameraImageResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public boolean doesPackageExist(String targetPackage) {
        PackageManager pm = getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is not installed, which
            // is turned into false.
            pm.getPackageInfo(targetPackage, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return true;
    }

    public interface CameraImageResultInterface {

        /**
         * Defines a callback method that indicates whether pressing the start button opens the camera and take a photo, or if it opens the gallery.
         */
        Boolean doesStartButtonOpenCamera();

        void onCameraImageResult(int requestCode, int resultCode, Intent data);
    }

    public static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 600;
}
