package com.raltevex.prodiagnosticscore.visualcontrol;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.raltevex.prodiagnosticscore.tests.GPSTest;

/**
 * Screen of the GPS test. While resumed it listens for GPS locations and hands each one, and every
 * change of the GPS provider's state, to the test.
 */
public class GPSTestActivity extends BasicTestActivity implements LocationListener {
    private GPSTest gpsTest;
    private LocationManager locationManager;

    @Override
    public void setLayout() {
        gpsTest = (GPSTest) getTest();
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Read before the test starts, so its first state shows the right text.
        gpsTest.setIsGpsEnabled(locationManager != null
                && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without the permission the base class has asked for it, and the next resume listens.
        if (locationManager != null && ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            gpsTest.setIsGpsEnabled(locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (locationManager != null) {
            locationManager.removeUpdates(this);
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        gpsTest.setLocation(location);
    }

    @Override
    public void onProviderEnabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            gpsTest.setIsGpsEnabled(true);
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
        if (LocationManager.GPS_PROVIDER.equals(provider)) {
            gpsTest.setIsGpsEnabled(false);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
