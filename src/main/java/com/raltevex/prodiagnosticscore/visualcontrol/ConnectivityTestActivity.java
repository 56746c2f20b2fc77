/*
 * Shows Wi-Fi and/or Bluetooth status images side by side, choosing which to show from the
 * concrete test type. Each image is recoloured from its test's image state whenever the details
 * image updates. On resume, for tests that need it, it offers to open the location settings when
 * location is off. setLayout must run before updateDetailsImage, because the two image views are
 * created there.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.gui.views.ConnectivityImageView;
import com.raltevex.prodiagnosticscore.tests.BluetoothTest;
import com.raltevex.prodiagnosticscore.tests.ConnectivityTest;
import com.raltevex.prodiagnosticscore.tests.WiFiTest;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientation;
import com.raltevex.prodiagnosticscore.utils.ScreenOrientationManager;

public class ConnectivityTestActivity extends BasicTestActivity {
    private LinearLayout imageContainer;
    private ConnectivityImageView wiFiImageView;
    private ConnectivityImageView bluetoothImageView;
    /**
     * Cleared in onCreate below API 23, and for a Bluetooth test that does not use LE scan. This
     * disables the location prompt in onResume.
     */
    private boolean checkLocationSetting = true;

    /**
     * Builds a horizontal row holding only the requested views. Both views are always created and
     * rotated, so later calls can colour either one even when it is not shown.
     */
    private void setupImageViews(boolean wifi, boolean bluetooth) {
        imageContainer = new LinearLayout(this);
        imageContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        imageContainer.setOrientation(LinearLayout.HORIZONTAL);
        wiFiImageView = new ConnectivityImageView(this);
        bluetoothImageView = new ConnectivityImageView(this);

        // We want to make sure that these two ImageViews have the same aspect ratio.
        // Instead of setting an explicit layout height/width, it would be easier to set height
        // and width to expand, and weight to be equal. This ensures that they have the same ratio.
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);
        // Both views share one params object with weight 1. When both are added, each takes half
        // the row.
        wiFiImageView.setLayoutParams(layoutParams);
        bluetoothImageView.setLayoutParams(layoutParams);

        // We want to show only the images passed in.
        if (wifi) {
            imageContainer.addView(wiFiImageView);
        }

        if (bluetooth) {
            imageContainer.addView(bluetoothImageView);
        }

        // Rotation is applied only for upside-down portrait when the test does not rotate its
        // images itself.
        boolean isDegreeRotated180 = (ScreenOrientationManager.getInstance().getScreenOrientation()
                == ScreenOrientation.PORTRAIT_UPSIDE_DOWN) && !getTest().isImageAutoRotate();
        rotateImage(wiFiImageView, isDegreeRotated180);
        rotateImage(bluetoothImageView, isDegreeRotated180);

        // Inserting at panelImageView's index puts the row directly above that view.
        final LinearLayout scrollViewLinearLayout =
                (LinearLayout)findViewById(R.id.scrollViewLinearLayout);
        // Add the imageContainer to the layout above the existing panelImageView.
        scrollViewLinearLayout.addView(imageContainer,
                scrollViewLinearLayout.indexOfChild(panelImageView));
    }

    @Override
    public void setLayout() {
        Test test = getTest();
        // A combined ConnectivityTest takes each image and content description from its Wi-Fi and
        // Bluetooth subtests. The single tests supply their own.
        if (test instanceof ConnectivityTest) {
            setupImageViews(true, true);
            wiFiImageView.setImageDrawable(
                    ((ConnectivityTest)test).wiFiTest.getDetailsImage());
            wiFiImageView.setContentDescription(
                    ((ConnectivityTest)test).wiFiTest.getDetailsImagePath());
            bluetoothImageView.setImageDrawable(
                    ((ConnectivityTest)test).bluetoothTest.getDetailsImage());
            bluetoothImageView.setContentDescription(
                    ((ConnectivityTest)test).bluetoothTest.getDetailsImagePath());
        }
        else if (test instanceof BluetoothTest) {
            setupImageViews(false, true);
            bluetoothImageView.setImageDrawable(test.getDetailsImage());
            bluetoothImageView.setContentDescription(test.getDetailsImagePath());
        }
        else if (test instanceof WiFiTest) {
            setupImageViews(true, false);
            wiFiImageView.setImageDrawable(test.getDetailsImage());
            wiFiImageView.setContentDescription(test.getDetailsImagePath());
        }
        else {
            // For any other test type, no row is built and panelImageView stays visible.
            Log.w(getClass().getSimpleName(), "setLayout: Activity called with invalid Test Class");
            return;
        }

        // The single panel image is replaced by the row of connectivity images.
        panelImageView.setVisibility(View.GONE);
        imageContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No location check below Android 6.0 or for a Bluetooth test without LE scan.
        if (Build.VERSION.SDK_INT < 23 || refreshDetailsImage()) {
            checkLocationSetting = false;
        }
    }

    /**
     * Offers to open the location settings when location is turned off.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (checkLocationSetting
                && getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION)) {
            // Stays 0 if reading the setting throws. Since LOCATION_MODE_OFF is 0, a failed read
            // also shows the dialog.
            int locationMode = 0;
            try {
                locationMode =
                        Settings.Secure.getInt(getContentResolver(), Settings.Secure.LOCATION_MODE);
            }
            catch (Exception e) {
                Log.e(getClass().getSimpleName(), e.getMessage());
            }

            // Checked on every resume, so coming back from settings with location still off shows
            // the dialog again.
            if (locationMode == Settings.Secure.LOCATION_MODE_OFF) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setMessage(getString(R.string.connectivity_test_location_disabled));
                alertDialog.setPositiveButton(getString(R.string.connectivity_test_location_settings),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(
                                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings. The result is not awaited;
                                // the next onResume checks the setting again.
                                startActivity(intent);
                            }
                        });
                alertDialog.setNegativeButton(getString(R.string.cancel), null);
                alertDialog.show();
            }
        }
    }

    @Override
    public void updateDetailsImage(final Test test) {
        // Get the image state of each test; a combined test provides both.
        ConnectivityImageView.TestImageState bState = ConnectivityImageView.TestImageState.WAITING;
        // A state not supplied by the test stays WAITING. For a WiFiTest, the unseen Bluetooth
        // view is still coloured as WAITING.
        ConnectivityImageView.TestImageState wState = ConnectivityImageView.TestImageState.WAITING;

        if (test instanceof ConnectivityTest) {
            bState = ((ConnectivityTest)test).bluetoothTest.getTestImageState();
            wState = ((ConnectivityTest)test).wiFiTest.getTestImageState();
        }
        else if (test instanceof BluetoothTest) {
            bState = ((BluetoothTest)test).getTestImageState();
        }
        else if (test instanceof WiFiTest) {
            wState = ((WiFiTest)test).getTestImageState();
        }

        // Final copies are needed so the anonymous runnable can capture the states.
        final ConnectivityImageView.TestImageState finalBluetoothState = bState;
        final ConnectivityImageView.TestImageState finalWiFiState = wState;
        // since we are in the test thread, have the UI thread do the image actions
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bluetoothImageView.setColorFromImageState(finalBluetoothState);
                wiFiImageView.setColorFromImageState(finalWiFiState);
            }
        });
        // The superclass update runs after the colour change is posted, not after it has been
        // applied.
        super.updateDetailsImage(test);
    }

    // True for a Bluetooth test that does not use LE scan.
    private boolean refreshDetailsImage() {
        return getTest() instanceof BluetoothTest
                && !((BluetoothTest)getTest()).doesUseLeScan();
    }
}
