/*
 * Checks the GPS test against Robolectric's location manager shadow. Each case enables or disables
 * the GPS provider, starts a ConnectivityTestRun and feeds it simulated fixes. awaitResults waits
 * for a given text, so the cases follow the screens the test shows: waiting, the reported
 * latitude, waiting for coordinates, and the instructions to turn GPS on.
 */
package com.raltevex.prodiagnosticscore.tests;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.result.TestResult.TestExecutionResult;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import org.junit.Before;
import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GPSTestTest {

    @Rule
    public TestEnvironment env = new TestEnvironment();

    /**
     * JUnit creates a fresh instance for each test method, so these fields are read from that
     * method's Robolectric application.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

    @Before
    public void phoneWithGps() {
        // Runs before every case, so each case starts on a phone that declares
        // PackageManager.FEATURE_LOCATION_GPS.
        ConnectivityTestRun.phoneWith(env, PackageManager.FEATURE_LOCATION_GPS);
    }

    @org.junit.Test
    public void theFirstLocationPasses() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The provider is enabled before the run starts, so the first text shown is the waiting
        // text rather than the GPS-off instructions.
        ConnectivityTestRun run = new ConnectivityTestRun("GPSTest");
        run.awaitResults(app.getString(R.string.gps_test_waiting));

        // With no target arguments, the first fix delivered to the shadow's listeners is enough to
        // pass.
        shadowOf(locationManager).simulateLocation(location(51.5, -0.12));

        run.await(TestExecutionResult.PASS);
        // The shown results include the latitude of the fix, 51.5.
        run.awaitResults(app.getString(R.string.gps_test_latitude) + " 51.5");
    }

    @org.junit.Test
    public void aTargetPassesOnlyWithinItsRadius() {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The three Float arguments set a target at 51.5, -0.12 with a radius of 100 metres.
        ConnectivityTestRun run = new ConnectivityTestRun("GPSTest",
                new Argument("latitude", "Float", "51.5"),
                new Argument("longitude", "Float", "-0.12"),
                new Argument("radius", "Float", "100"));

        // about 220 m north of the target
        shadowOf(locationManager).simulateLocation(location(51.502, -0.12));
        // The waiting text is formatted with the radius, which is 100 here.
        run.awaitResults(String.format(app.getString(R.string.gps_test_waiting_coordinates), 100));
        // Idles for 300 ms after the far fix, so that a late verdict would show up before the
        // INCOMPLETE assertion.
        ConnectivityTestRun.idleFor(300);
        assertEquals(TestExecutionResult.INCOMPLETE, run.test.getSystemResult());

        // about 55 m north of it
        shadowOf(locationManager).simulateLocation(location(51.5005, -0.12));
        // At roughly 111 km per degree of latitude, 0.0005° is about 55 m, which is inside the 100
        // m radius. The first fix's 0.002° is about 222 m, which is outside it.
        run.await(TestExecutionResult.PASS);
    }

    @org.junit.Test
    public void turningGpsOnIsShownWhileWaiting() {
        // With the provider off, the run first shows the instructions to turn GPS on.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ConnectivityTestRun run = new ConnectivityTestRun("GPSTest");
        run.awaitResults(app.getString(R.string.gps_test_gps_disabled_instructions));

        // Enabling the provider mid-run switches the text to waiting. This shows that the test
        // watches provider changes, not only the state at start.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        run.awaitResults(app.getString(R.string.gps_test_waiting));
    }

    /**
     * Builds a fix from the GPS provider with the given coordinates and a timestamp of the current
     * wall-clock time.
     */
    private static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}
