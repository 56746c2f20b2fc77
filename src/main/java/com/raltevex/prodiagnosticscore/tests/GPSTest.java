package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.location.Location;
import android.location.LocationManager;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.GPSTestActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The GPS test is a simple test that gets coordinates from the GPS sensor and displays those coordinates to the user.
 *
 * The GPS test supports 4 arguments.
 *
 * "latitude" is the latitude of the location that the device has to reach before the GPS test passes.
 * "longitude" is the longitude of the location that the device has to reach before the GPS test passes.
 * "radius" is the radius around the coordinates in meters within which the device has to be.
 * Only if "latitude", "longitude" and "radius" are all set does the test wait for the location to be reached.
 *
 * "readingCount" specifies the number of coordinate reads that needs to be done before the test passes.
 * If "latitude", "longitude" or "radius" is absent the test will wait for the specified number of reads before
 * passing. If none of these are set the test passes on the first reading.
 */
public class GPSTest extends Test {

    /**
     * Written from outside through setLocation(). Each tick of displayLocation() reads the latest
     * value.
     */
    private Location currentLocation;
    private boolean gpsEnabled;
    private float latitude;
    private float longitude;
    private float radius;
    private int readingCount;
    private int receivedReadings;

    /**
     * The init method is called after an instance of the test has been created. Any initialization that has to be
     * done for the instance goes here.
     */
    public void init() {
        super.init();
        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.gps_test_label);
        setDescription(R.string.gps_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_gps.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_gps.png"));
        setDetailsImage("images/test_panels/gps_test.png");
        // NaN marks a coordinate or radius as unset. A target is only checked when all three are
        // set.
        latitude = Float.NaN;
        longitude = Float.NaN;
        radius = Float.NaN;
        // A value of zero or below means no reading count, so the test passes on the first
        // reading.
        readingCount = -1;
        receivedReadings = 0;
    }

    /**
     * Returns the test activity that displays the customized user interface for this test.
     *
     * @return The GPS test activity.
     */
    public Class<? extends TestActivity> getActivityClass() {
        return GPSTestActivity.class;
    }

    /**
     * The setup method is called before the first run of the first state of the test.
     */
    public void setup() {
        super.setup();
    }

    /**
     * Sets the GPS Test arguments from the provided test arguments
     * @param arg an argument that is parsed to extract the required values from it
     * @return true if the argument was handled
     */
    public boolean setArgument(Argument arg) {
        // Unmatched names fall through to the base class.
        if (arg.equals("latitude")) {
            latitude = Argument.getFloatValue(arg.getValue());
            return true;
        }
        if (arg.equals("longitude")) {
            longitude = Argument.getFloatValue(arg.getValue());
            return true;
        }
        if (arg.equals("radius")) {
            radius = Argument.getFloatValue(arg.getValue());
            return true;
        }
        if (arg.equals("readingCount")) {
            readingCount = Argument.getIntegerValue(arg.getValue());
            return true;
        }
        return super.setArgument(arg);
    }

    /**
     * Returns the initial test state
     */
    public TestState getFirstRunState() {
        // Only sets the waiting or disabled text. Polling is left to displayLocation().
        if (isGpsEnabled()) {
            setResults(getContext().getString(R.string.gps_test_waiting));
        } else {
            setResults(getContext().getString(R.string.gps_test_gps_disabled_instructions));
        }
        return new TestState(this, "DISPLAY_LOCATION", "displayLocation");
    }

    /**
     * This state checks for all the conditions specified in the parameters before changing the status of the test
     * to pass
     * @return the same state again after a delay
     */
    public TestState displayLocation() {
        if (currentLocation != null) {
            // Counts ticks that have a location, whether or not the location changed since the
            // previous tick.
            receivedReadings++;
            StringBuilder sb = new StringBuilder();
            sb.append(getContext().getString(R.string.gps_test_gps_coordinates));
            sb.append("<br>");
            sb.append("<br>");
            sb.append(getContext().getString(R.string.gps_test_latitude) + " " + currentLocation.getLatitude());
            sb.append("<br>");
            sb.append(getContext().getString(R.string.gps_test_longitude) + " " + currentLocation.getLongitude());
            sb.append("<br>");
            sb.append("<br>");
            // If coordinates and radius were provided in the test arguments try to reach them.
            // Only if the distance between the current location and the provided coordinates is smaller than
            // radius report test as passed. Otherwise wait for the reading count, or pass immediately if none is set.
            if (Float.compare(latitude, Float.NaN) != 0 && Float.compare(longitude, Float.NaN) != 0 && Float.compare(radius, Float.NaN) != 0) {
                Location targetLocation = new Location(LocationManager.GPS_PROVIDER);
                targetLocation.setLatitude(latitude);
                targetLocation.setLongitude(longitude);
                // The radius is cut to an int for display only. A radius of 25.7 shows as 25 but
                // is compared as 25.7.
                sb.append(String.format(getContext().getString(R.string.gps_test_waiting_coordinates), (int) radius));
                // Strictly inside. A distance equal to the radius keeps waiting.
                if (currentLocation.distanceTo(targetLocation) < radius) {
                    sb.append(" - ");
                    sb.append(getContext().getString(R.string.pass_html));
                    setSystemResult(TestResult.TestExecutionResult.PASS);
                } else {
                    sb.append(" - ");
                    sb.append(getContext().getString(R.string.waiting_html));
                }
            } else {
                if (readingCount > 0) {
                    sb.append(getContext().getString(R.string.gps_test_waiting_values));
                    if (receivedReadings > readingCount) {
                        sb.append(" - ");
                        sb.append(getContext().getString(R.string.pass_html));
                        setSystemResult(TestResult.TestExecutionResult.PASS);
                    } else {
                        sb.append(" - ");
                        sb.append(getContext().getString(R.string.waiting_html));
                    }

                } else {
                    // With no target and no reading count, the first location passes.
                    setSystemResult(TestResult.TestExecutionResult.PASS);
                }
            }
            setResults(sb.toString(), false);
        } else {
            if (isGpsEnabled()) {
                setResults(getContext().getString(R.string.gps_test_waiting));
            } else {
                setResults(getContext().getString(R.string.gps_test_gps_disabled_instructions));
            }
        }
        // Re-scheduled even after PASS so the coordinates keep updating. The delay is 100.
        return new TimerTestState(this, "DISPLAY_LOCATION", "displayLocation", 100);
    }

    public void teardown() {
    }

    /**
     * Returns whether GPS is enabled
     */
    public boolean isGpsEnabled() {
        return gpsEnabled;
    }

    /**
     * Sets whether GPS is enabled
     * @param enabled true if GPS is enabled
     */
    public void setIsGpsEnabled(boolean enabled) {
        this.gpsEnabled = enabled;
    }

    /**
     * This method specifies the test type so that it can be identified in different parts of the framework. The
     * test type is also used to identify the result of the test. Use the constants defined in TestType.
     *
     * @return The TestType for the test.
     */
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.GPS;
    }

    /**
     * Specifies the test support level tells us if the test is supported on the device and if the user is allowed to
     * run it.
     *
     * @return The TestSupport level for the test.
     */
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }

    /**
     * The GPS test doesn't need a precondition
     * @return null
     */
    public TestState getPreconditionState() {
        return null;
    }

    /**
     * Returns the last received location
     */
    public Location getLocation() {
        return currentLocation;
    }

    /**
     * Sets the last received location
     * @param location the current location
     */
    public void setLocation(Location location) {
        this.currentLocation = location;
    }

    /**
     * Gets the permissions for the GPS Test
     * @return a list of permissions as strings
     */
    @Override
    public List<String> getPermissions() {
        // A new list on every call, holding both coarse and fine location.
        List<String> permissions = new ArrayList<String>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        return permissions;
    }

    /**
     * GPS test is not a subjective test
     */
    public boolean isSubjective() {
        return false;
    }

}
