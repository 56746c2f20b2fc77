package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Build;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.TestExclusionsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.TestInclusionsManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.xml.DeviceDescriptorElement;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.tests.MotionSensorTest;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;
import com.raltevex.prodiagnosticscore.utils.ConnectorLocation;
import com.raltevex.prodiagnosticscore.utils.KeyboardKey;
import com.raltevex.prodiagnosticscore.utils.PowerButtonPosition;
import com.raltevex.prodiagnosticscore.utils.RecordSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * This will describe the limitations of the device that are relevant to the tests.
 */
abstract public class DeviceDescriptor {

  /**
   * Default port
   */
  public static final int DEFAULT_PORT = 14000;

  /**
   * Types of tests supported by each family of device.  Populated once and
   * shared between DeviceDescriptor objects.
   */
  private static List<TestTypes.TestType> sharedTestTypes = null;

  /**
   * List of model numbers handled by this device descriptor
   */
  protected List<ModelNumber> modelNumbers = new ArrayList<ModelNumber>();

  public enum VolumeButtonsPosition {
    LEFT,
    RIGHT,
    RIGHT_REVERSE, // volume buttons on the right but reversed
    BACK

  }

  public enum HeadsetPosition {
    TOP, BOTTOM
  }

  /**
   * Phone or tablet
   */
  public enum DeviceType {
    PHONE,
    TABLET
  }

  public enum ModelSupport {
    IN_DEVELOPMENT(true, false), // in development, should appear in debug version only
    SUPPORTED(true, true), // supported
    DEPRECATED(true, true), // old models
    UNSUPPORTED(false, false); // device not supported

    private boolean supportedInDebug;
    private boolean supportedInRelease;

    ModelSupport(boolean supportedInDebug, boolean supportedInRelease) {
      this.supportedInDebug = supportedInDebug;
      this.supportedInRelease = supportedInRelease;
    }

    public boolean runInDebug() {
      return supportedInDebug;
    }

    public boolean runInRelease() {
      return supportedInRelease;
    }

    /**
     * The flag is chosen by build type: IN_DEVELOPMENT counts as supported only in debug builds,
     * and UNSUPPORTED in neither.
     */
    public boolean isSupported() {
      // return true if run mode is active (debug or release)
      if (BuildConfigUtils.isDebug()) {
        return runInDebug();
      } else {
        return runInRelease();
      }
    }
  }

  public enum DeviceSupportLevel {
    ASSET_SCIENCE_APPROVED("ASSET_SCIENCE_APPROVED"), // default
    CUSTOMER_APPROVED("CUSTOMER_APPROVED"),
    UNSUPPORTED("UNSUPPORTED");

    private String value;

    DeviceSupportLevel(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }

    /**
     * Matching is exact and case-sensitive. Null or any unknown string yields
     * ASSET_SCIENCE_APPROVED rather than an error.
     */
    public static DeviceSupportLevel fromString(String state) {
      for (DeviceSupportLevel deviceSupportLevel : DeviceSupportLevel.values()) {
        if (deviceSupportLevel.getValue().equals(state)) {
          return deviceSupportLevel;
        }
      }

      return ASSET_SCIENCE_APPROVED; // default value when unknown
    }
  }

  /**
   * Logger for this descriptor
   */
  protected Logger logger;

  /**
   * Level of support of the device under test
   */
  protected DeviceSupportLevel deviceSupportLevel = DeviceSupportLevel.ASSET_SCIENCE_APPROVED;

  /**
   * List of types of tests available for the device under test
   */
  protected List<TestTypes.TestType> testTypes;

  /**
   * Parent descriptor, used as a fallback for assets
   */
  private DeviceDescriptor parentDescriptor;

  /**
   * Context passed on creation
   */
  protected Context context;

  /**
   * Default backlight brightness steps
   */
  public static final int[] DEFAULT_BRIGHTNESS_STEPS = {1, 25, 50, 75, 100};

  /**
   * Minimum time between two different backlight brightness changes
   */
  public static final int BACKLIGHT_MIN_DELAY = 100;

  /**
   * Maximum headset volume level
   */
  public static final int HEADSET_MAX_VOLUME = 60;
  /**
   * Maximum loudspeaker volume level
   */
  public static final int LOUDSPEAKER_MAX_VOLUME = 100;
  /**
   * Magnetic sensor threshold
   */
  public static final float MAGNETIC_THRESHOLD = 25f;
  /**
   * Magnetic interference sensor threshold
   */
  public static final float MAGNETIC_INTERFERENCE_THRESHOLD = 75f;
  /**
   * Time to wait for a pressure sensor measurement before timeout
   */
  public static final long PRESSURE_SENSOR_TIMEOUT = 7500000000L;
  /**
   * Time to wait for a temperature sensor measurement before timeout
   */
  public static final long TEMPERATURE_SENSOR_TIMEOUT = 5000000000L;
  /**
   * Time to wait for a humidity sensor measurement before timeout
   */
  public static final long HUMIDITY_SENSOR_TIMEOUT = 5000000000L;
  /**
   * Audio prepare time, in ms, below API 18
   */
  public static final int AUDIO_PREPARE_TIME = 0;
  /**
   * Audio prepare time, in ms, from API 18
   */
  public static final int AUDIO_PREPARE_TIME_API_18 = 1750;
  /**
   * Samsung manufacturer name
   */
  public static final String MANUFACTURER_SAMSUNG = "samsung";
  /**
   * ZTE manufacturer name
   */
  public static final String MANUFACTURER_ZTE = "zte";

  /**
   * Each descriptor gets its own copy of the shared test types, so the additions below and later
   * addTestType or removeTestType calls change only this instance. hasReceiverSpeaker,
   * hasRemovableBattery and hasEmbeddedSim run before any subclass constructor body, so overrides
   * see subclass fields still at their default values. parentDescriptor is also still null during
   * those calls.
   */
  public DeviceDescriptor(DeviceDescriptor parent, Context context) {
    this.context = context;

    logger = new Logger(this.getClass());

    // initialize the list of TestTypes based on family/device characteristics
    testTypes = new ArrayList<TestTypes.TestType>(loadTestTypes(context));

    // If device has receiver speaker, add an Audio Receiver Test
    if (hasReceiverSpeaker()) {
      testTypes.add(TestTypes.TestType.AUDIO_RECEIVER);
    }

    // some devices have a removable battery and others integrated one
    if (hasRemovableBattery()) {
      // Exactly one of the two battery test types is always added.
      testTypes.add(TestTypes.TestType.REMOVABLE_BATTERY);
    } else {
      testTypes.add(TestTypes.TestType.INTERNAL_BATTERY);
    }

    if (!hasEmbeddedSim()) {
      // SIM removal is offered only when the SIM is not embedded.
      testTypes.add(TestTypes.TestType.SIM_CARD_REMOVE);
    }


    this.parentDescriptor = parent;
  }

  /**
   * Returns the shared test type list, populating it on first use.
   *
   * @param context context to retrieve necessary objects
   */
  private static List<TestTypes.TestType> loadTestTypes(Context context) {
    // The list is built only once per process, from the first context passed in. Later descriptors
    // reuse that result even when created with a different context.
    if (sharedTestTypes == null) {
      populateTestTypes(context);
    }

    return sharedTestTypes;
  }

  /**
   * Populate and evaluates if device supports each test type
   */
  private static void populateTestTypes(Context context) {

    Logger logger = new Logger(DeviceDescriptor.class);

    // The sensor, camera and package manager probes are each caught separately. A throw part way
    // through one of them keeps the types already added, and the later probes still run.
    sharedTestTypes = new ArrayList<TestTypes.TestType>();
    // default test types, added for all devices
    sharedTestTypes.add(TestTypes.TestType.AUDIO_LOUD);
    sharedTestTypes.add(TestTypes.TestType.BATTERY);
    sharedTestTypes.add(TestTypes.TestType.BACKLIGHT);
    sharedTestTypes.add(TestTypes.TestType.CARRIER);
    sharedTestTypes.add(TestTypes.TestType.PHONE);
    sharedTestTypes.add(TestTypes.TestType.DEVICE_COLOR);
    sharedTestTypes.add(TestTypes.TestType.DISPLAY);
    sharedTestTypes.add(TestTypes.TestType.DISPLAY_MESSAGE);
    sharedTestTypes.add(TestTypes.TestType.HEADSET);
    sharedTestTypes.add(TestTypes.TestType.HEADSET_MEDIA_BUTTON);
    sharedTestTypes.add(TestTypes.TestType.HEADSET_VOLUME_BUTTON);
    sharedTestTypes.add(TestTypes.TestType.IMEI);
    sharedTestTypes.add(TestTypes.TestType.INFO);
    sharedTestTypes.add(TestTypes.TestType.INTERNAL_STORAGE);
    sharedTestTypes.add(TestTypes.TestType.MICROPHONE_1);
    sharedTestTypes.add(TestTypes.TestType.MICROPHONE_1_SELFTEST);
    sharedTestTypes.add(TestTypes.TestType.MICROPHONE_2_SELFTEST);
    sharedTestTypes.add(TestTypes.TestType.POWER_BUTTON);
    sharedTestTypes.add(TestTypes.TestType.LOOPBACK_VIBRATION);
    sharedTestTypes.add(TestTypes.TestType.ROOT);
    sharedTestTypes.add(TestTypes.TestType.VOLUME_BUTTON);
    sharedTestTypes.add(TestTypes.TestType.SIM_CARD);
    sharedTestTypes.add(TestTypes.TestType.PAINT);
    sharedTestTypes.add(TestTypes.TestType.USB);
    sharedTestTypes.add(TestTypes.TestType.VERSION_TEST);
    sharedTestTypes.add(TestTypes.TestType.VIDEO);
    sharedTestTypes.add(TestTypes.TestType.VIBRATOR);


    // the sensor manager may be unavailable; failures are only logged
    try {
      SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
      // A null sensor manager silently skips every sensor type; only an exception is logged.
      if (sensorManager != null) {
        // If device has an accelerometer sensor, add the accelerometer test case
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
          sharedTestTypes.add(TestTypes.TestType.ACCELEROMETER_SENSOR);
          if (sharedTestTypes.contains(TestTypes.TestType.MAGNETOMETER_SENSOR)) {
            sharedTestTypes.add(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
          }
        }

        // If device has a magnetometer sensor, add the magnetometer test case
        if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null) {
          sharedTestTypes.add(TestTypes.TestType.MAGNETOMETER_SENSOR);
          // The accelerometer block runs first, so on a freshly built list the combined type is
          // added here when both sensors exist.
          if (sharedTestTypes.contains(TestTypes.TestType.ACCELEROMETER_SENSOR)) {
            sharedTestTypes.add(TestTypes.TestType.ACCELEROMETER_MAGNETOMETER_SENSOR);
          }
        }

        // If device has a light sensor, add the ambient light sensor test case
        if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null) {
          sharedTestTypes.add(TestTypes.TestType.LIGHT_SENSOR);
        }

        // If device has a proximity sensor, add the proximity sensor test case
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
          sharedTestTypes.add(TestTypes.TestType.PROXIMITY_SENSOR);
        }

        // If device has both a light sensor and a proximity sensor, add the combined test case
        if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null &&
          sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
          sharedTestTypes.add(TestTypes.TestType.PROXIMITY_AND_LIGHT_SENSOR);
        }

        // If device has a gyroscope sensor, add the gyroscope sensor test case
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
          sharedTestTypes.add(TestTypes.TestType.GYROSCOPE_SENSOR);
        }

        // If device has both an accelerometer sensor and a gyroscope sensor, add the combined test case
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null &&
          sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
          sharedTestTypes.add(TestTypes.TestType.MOTION_SENSORS);
        }

        // If device has a pressure sensor, add the Pressure Sensor test
        if (sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE) != null) {
          sharedTestTypes.add(TestTypes.TestType.PRESSURE_SENSOR);
        }

        // If device has a temperature sensor, add the Temperature Sensor test
        if (sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null) {
          sharedTestTypes.add(TestTypes.TestType.TEMPERATURE_SENSOR);
        }

        // If device has a humidity sensor, add the Relative Humidity Sensor test
        if (sensorManager.getDefaultSensor(Sensor.TYPE_RELATIVE_HUMIDITY) != null) {
          sharedTestTypes.add(TestTypes.TestType.HUMIDITY_SENSOR);
        }
      }
    } catch (RuntimeException re) {
      logger.log(Logger.Level.WARN, "Could not get information from sensor manager from device");
      logger.log(Logger.Level.WARN, re);
    }

    // Cameras are probed only once the ProDiagnosticsCore singleton exists. Otherwise no camera
    // test type is added.
    if (ProDiagnosticsCore.getInstance() != null) {
      try {
        // If device has a camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
          Camera.CameraInfo info = new Camera.CameraInfo();
          Camera.getCameraInfo(i, info);
          // The first back-facing camera adds BACK_CAMERA and any later one adds BACK_CAMERA_2.
          // Front-facing cameras follow the same rule, and a camera facing neither way adds
          // nothing.
          if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
            if (!sharedTestTypes.contains(TestTypes.TestType.BACK_CAMERA)) {
              // adding back image because it's the first available back camera
              sharedTestTypes.add(TestTypes.TestType.BACK_CAMERA);
            } else {
              // adding back image because it's the second available back camera
              sharedTestTypes.add(TestTypes.TestType.BACK_CAMERA_2);
            }
          } else if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (!sharedTestTypes.contains(TestTypes.TestType.FRONT_CAMERA)) {
              // adding front image because it's the first available front camera
              sharedTestTypes.add(TestTypes.TestType.FRONT_CAMERA);
            } else {
              // adding front image because it's the second available front camera
              sharedTestTypes.add(TestTypes.TestType.FRONT_CAMERA_2);
            }
          }

        }
      } catch (RuntimeException re) {
        logger.log(Logger.Level.WARN, "Could not get information for camera from device");
        logger.log(Logger.Level.WARN, re);
      }
    }

    try {
      PackageManager packageManager = context.getPackageManager();
      // A null package manager silently skips every feature-based type.
      if (packageManager != null) {
        // If device has a NFC
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_NFC)) {
          sharedTestTypes.add(TestTypes.TestType.NFC);
        }

        // If device has a WIFI
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI)) {
          sharedTestTypes.add(TestTypes.TestType.WIFI);
        }

        // If device has Bluetooth
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
          sharedTestTypes.add(TestTypes.TestType.BLUETOOTH);
        }

        //If device has Wifi and Bluetooth the connectivity test should be added
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI) && packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH)) {
          sharedTestTypes.add(TestTypes.TestType.CONNECTIVITY);
        }

        // If device has a Camera Flash, add the flash on/off test
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
          sharedTestTypes.add(TestTypes.TestType.FLASH);
        }

        // If device has an IR blaster, add the IR test
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
          // FEATURE_CONSUMER_IR exists only from API 19 (KITKAT), hence the version guard around
          // this check.
          if (packageManager.hasSystemFeature(PackageManager.FEATURE_CONSUMER_IR)) {
            sharedTestTypes.add(TestTypes.TestType.INFRARED);
          }
        }

        // If device has a GPS, add the GPS test
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS)) {
          sharedTestTypes.add(TestTypes.TestType.GPS);
        }

      }
    } catch (RuntimeException re) {
      logger.log(Logger.Level.WARN, "Could not get information from package manager from device");
      logger.log(Logger.Level.WARN, re);
    }

    // device protection test from API 22
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
      sharedTestTypes.add(TestTypes.TestType.DEVICE_PROTECTION);
    }

    // fingerprint test when fingerprint hardware is detected
    FingerprintManagerCompat fmc = FingerprintManagerCompat.from(context);
    if (fmc.isHardwareDetected()) {
      sharedTestTypes.add(TestTypes.TestType.FINGERPRINT);
    }
  }

  /**
   * Add a TestType to the list of TestTypes supported by the DeviceDescriptor
   *
   * @param testType is the TestType to add to the list of supported TestTypes
   */
  public void addTestType(TestTypes.TestType testType) {
    // Duplicates are ignored, so adding a type already present does nothing.
    if (!testTypes.contains(testType)) {
      testTypes.add(testType);
    }
  }

  /**
   * test if test type was properly detected, else add it manually
   */
  public void checkTestType(TestTypes.TestType testType) {
    // This acts only when the running model is listed and supported by this descriptor. A missing
    // type is then treated as a detection error: it is logged and added.
    if (isCurrentRunningDevice()) {
      if (!testTypes.contains(testType)) {
        testTypes.add(testType);
        logger.log(Logger.Level.ERROR, "Error while checking Test Type " + testType + ", adding Test Type manually.");
      }
    }
  }

  /**
   * Remove a TestType from the list of TestTypes supported by the DeviceDescriptor
   *
   * @param testType is the TestType to remove from the list of supported TestTypes
   */
  public void removeTestType(TestTypes.TestType testType) {
    if (testTypes.contains(testType)) {
      // remove(Object) drops only the first occurrence of the type.
      testTypes.remove(testType);
    }
  }

  /**
   * Returns a list of all TestTypes supported by the DeviceDescriptor
   */
  public List<TestTypes.TestType> getTestTypes() {
    // The live list is returned, so changes made by callers apply to this descriptor.
    return testTypes;
  }

  /**
   * Returns a list of all the ModelNumbers handled by this DeviceDescriptor
   */
  public List<ModelNumber> getModelNumbers() {
    return modelNumbers;
  }

  /**
   * Return device profile parent
   */
  public DeviceDescriptor getAssetParent() {
    return parentDescriptor;
  }

  /**
   * Open a file in the assets directory for this profile
   */
  public InputStream getFile(String filename) {
    // The asset path is getPath() plus "/" plus the filename, or the filename alone when getPath()
    // is empty. For example, "abc" and "img.png" give "abc/img.png".
    StringBuilder path = new StringBuilder(getPath());
    if (path.length() > 0) {
      path.append("/"); // add separator
    }
    path.append(filename);

    InputStream inputStream = null;
    try {
      // A missing asset is not fatal here: the parent is asked next with the same filename, under
      // its own path.
      inputStream = ProDiagnosticsCore.getInstance().getApplicationContext().getAssets().open(path.toString());
    } catch (IOException ioException) {
      // only log when there is no parent to fall back on
      if (getAssetParent() == null) {
        logger.log(Logger.Level.ERROR, ioException);
      }
    }

    // The lookup recurses up the parent chain and returns null only when no descriptor in the
    // chain has the file. The caller owns the returned stream and must close it.
    if (inputStream == null && getAssetParent() != null) {
      return getAssetParent().getFile(filename);
    } else {
      return inputStream;
    }
  }

  /**
   * Open a file in the assets directory for this profile
   */
  public AssetFileDescriptor getFileDescriptor(String filename) {
    StringBuilder path = new StringBuilder(getPath());
    if (path.length() > 0) {
      path.append("/"); // add separator
    }
    path.append(filename);

    AssetFileDescriptor assetFileDescriptor = null;
    try {
      // openFd works only for assets stored uncompressed in the APK. A compressed asset fails here
      // like a missing one and falls through to the parent.
      assetFileDescriptor = ProDiagnosticsCore.getInstance().getApplicationContext().getAssets().openFd(path.toString());
    } catch (IOException ioException) {
      // only log when there is no parent to fall back on
      if (getAssetParent() == null) {
        logger.log(Logger.Level.ERROR, ioException);
      }
    }

    if (assetFileDescriptor == null && getAssetParent() != null) {
      return getAssetParent().getFileDescriptor(filename);
    } else {
      return assetFileDescriptor;
    }
  }

  /**
   * Open a file in the assets directory as a bitmap
   */
  public Bitmap getFileBitmap(String filename) {
    InputStream inputStream = getFile(filename);
    if (inputStream == null) {
      return null;
    }
    Bitmap smallBitmap = BitmapFactory.decodeStream(inputStream);
    closeStream(inputStream);
    // DENSITY_NONE stops the bitmap from being scaled to the screen density when drawn, so the
    // asset keeps its own pixel size.
    smallBitmap.setDensity(Bitmap.DENSITY_NONE);
    return smallBitmap;
  }

  /**
   * Open a file in the assets directory as a drawable
   */
  public Drawable getFileDrawable(String filename) {

    InputStream inputStream = getFile(filename);
    if (inputStream == null) {
      return null;
    }
    Bitmap smallBitmap = BitmapFactory.decodeStream(inputStream);
    closeStream(inputStream);
    // Same density handling as getFileBitmap.
    smallBitmap.setDensity(Bitmap.DENSITY_NONE);
    return new BitmapDrawable(smallBitmap);

  }

  /**
   * Close an asset stream, logging any failure
   */
  private void closeStream(InputStream inputStream) {
    try {
      inputStream.close();
    } catch (IOException ioException) {
      logger.log(Logger.Level.WARN, ioException);
    }
  }


  /**
   * Serializes this descriptor through DeviceDescriptorElement into an indented XML string. Any
   * failure to build or write the document is logged and returned as null.
   */
  public String toXml() {
    try {
      DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
      Document document = documentBuilder.newDocument();

      DeviceDescriptorElement deviceDescriptorElement = new DeviceDescriptorElement(document, this);
      document.appendChild(deviceDescriptorElement.getRootElement());

      TransformerFactory transformerFactory = TransformerFactory.newInstance();
      Transformer transformer = transformerFactory.newTransformer();

      transformer.setOutputProperty(OutputKeys.INDENT, "yes");
      // The indent amount is a non-standard property read by Apache-derived transformers; it sets
      // two spaces per nesting level.
      transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");

      DOMSource source = new DOMSource(document);
      ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
      StreamResult result = new StreamResult(byteArrayOutputStream);

      transformer.transform(source, result);
      // toString() decodes the bytes with the platform default charset.
      return byteArrayOutputStream.toString();

    } catch (ParserConfigurationException e) {
      Log.e(getClass().getSimpleName(), e.getMessage());
      return null;
    } catch (TransformerException e) {
      Log.e(getClass().getSimpleName(), e.getMessage());
      return null;
    }
  }

  /**
   * Return true if test is supported by current device descriptor
   *
   * @param test to check if supported
   */
  public boolean isTestSupported(Test test) {

    // A string test type in the definition takes precedence over the test's own type. Either way,
    // the test's support level must also allow the current build type.
    if (test.getTestDefinition().getTestType() != null) {
      // Use string test type since it exists
      return testTypes.contains(TestTypes.TestType.fromString(test.getTestDefinition().getTestType()))
        // test must be supported for device descriptor
        && (test.getTestSupport().isSupported());
    } else {
      // Use direct type
      return testTypes.contains(test.getTestType())
        // test must be supported for device descriptor
        && (test.getTestSupport().isSupported());
    }
  }

  /**
   * Return true if test type is supported
   *
   * @param testType to verify if supported
   */
  public boolean isTestTypeSupported(TestTypes.TestType testType) {

    return testTypes.contains(testType);
  }

  /**
   * Return maximum camera size
   *
   * @param camera to retrieve source for size
   */
  public Camera.Size getMaximumCameraPictureSize(Camera camera) {
    // Integer.MAX_VALUE on both sides places no limit on the picture size by default. Size is an
    // inner class of Camera, so a camera instance is needed to create one.
    return camera.new Size(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  /**
   * @return true if navigation bar present and API 19 or more
   */
  public boolean hideNavigationBar() {
    // Both conditions must hold: a descriptor without a navigation bar never hides one, whatever
    // the API level.
    return this.hasNavigationBar() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
  }

  /**
   * @return display height raw dimension
   */
  @SuppressLint("NewApi")
  public int getDisplayHeight() {


    WindowManager service = (WindowManager) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

    // -1 signals that the window manager was unavailable; callers must treat it as an error, not
    // as a height.
    if (service == null) {
      logger.log(Logger.Level.ERROR, "Window manager is null in getDisplayHeight");
      return -1;
    }
    Display display = service.getDefaultDisplay();
    DisplayMetrics displayMetrics = new DisplayMetrics();

    // getRealMetrics (API 17+) includes system decorations such as the navigation bar, while
    // getMetrics gives only the app-usable area. Heights are therefore not comparable across that
    // API boundary. The NewApi lint is suppressed because this call is guarded.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealMetrics(displayMetrics);
    } else {
      display.getMetrics(displayMetrics);
    }

    return displayMetrics.heightPixels;
  }

  /**
   * Get time, in millis, to wait for audio recording preparation.
   */
  public int getAudioPrepareTime() {
    // 18 is JELLY_BEAN_MR2. From that level on, 1750 ms is waited before recording; below it,
    // there is no wait.
    if (Build.VERSION.SDK_INT >= 18) {
      return AUDIO_PREPARE_TIME_API_18;
    } else {
      return AUDIO_PREPARE_TIME;
    }
  }

  /**
   * @return true if test should be excluded, i.e. device in parameter
   */
  public boolean isTestExcluded(Test test) {

    Map<String, Set<String>> deviceExclusionMap = TestExclusionsManager.getInstance().getDeviceExclusionMap();
    Set<String> excludedDevices = null;
    // A model-number entry replaces a commercial-name entry rather than merging with it. For
    // example, if the name maps to {A} and the model to {B}, only B is checked.
    if (deviceExclusionMap.containsKey(getCommercialName())) {
      excludedDevices = deviceExclusionMap.get(getCommercialName());
    }

    if (deviceExclusionMap.containsKey(getModelNumber())) {
      excludedDevices = deviceExclusionMap.get(getModelNumber());
    }

    // With no entry for either the commercial name or the model number, nothing is excluded.
    if (excludedDevices == null) {
      return false;
    } else {
      return excludedDevices.contains(test.getIdentifier());
    }
  }

  /**
   * @return true if test should be included during run, i.e. device in parameter
   */
  public boolean isTestIncluded(Test test) {

    Map<String, Set<String>> testPlanInclusionMap = TestInclusionsManager.getInstance().getTestInclusionMap();
    // Tests absent from the inclusion map run on every device. A listed test runs only on devices
    // named in its set, by commercial name or by model number.
    if (testPlanInclusionMap.containsKey(test.getIdentifier())) {
      Set<String> includedDevices = testPlanInclusionMap.get(test.getIdentifier());
      return includedDevices.contains(getCommercialName()) || includedDevices.contains(getModelNumber());
    }
    return true;
  }

  /**
   * @return back camera starting angle, zero for most devices
   */
  public int getBackCameraNaturalAngleOffset() {
    return 0;
  }

  /**
   * @return front camera starting angle, zero for most devices
   */
  public int getFrontCameraNaturalAngleOffset() {
    return 0;
  }

  /**
   * @return main microphone record source
   */
  public RecordSource getMainMicrophoneRecordSource() {
    return new RecordSource(MediaRecorder.AudioSource.MIC);
  }

  /**
   * Get secondary microphone record source
   *
   * @return secondary microphone record source
   */
  public RecordSource getSecondaryMicrophoneRecordSource() {
    return new RecordSource(MediaRecorder.AudioSource.CAMCORDER);
  }

  /**
   * @return sequence of steps for the motion sensor test
   */
  public List<MotionSensorTest.MotionSensorTestSteps> getMotionSensorTestSequence() {
    // A fresh list is built on each call, so callers may modify it. The list order is the step
    // order.
    List<MotionSensorTest.MotionSensorTestSteps> list = new ArrayList<MotionSensorTest.MotionSensorTestSteps>();
    list.add(MotionSensorTest.MotionSensorTestSteps.WAIT_FOR_FIRST_GYRO_VALUES);
    list.add(MotionSensorTest.MotionSensorTestSteps.WAIT_NEGATIVE_Z_TARGET);
    list.add(MotionSensorTest.MotionSensorTestSteps.COUNTER_CLOCKWISE_X_ROTATION);
    list.add(MotionSensorTest.MotionSensorTestSteps.WAIT_NEGATIVE_Y_TARGET);
    list.add(MotionSensorTest.MotionSensorTestSteps.CLOCKWISE_Z_ROTATION);
    list.add(MotionSensorTest.MotionSensorTestSteps.WAIT_POSITIVE_X_TARGET);
    list.add(MotionSensorTest.MotionSensorTestSteps.CLOCKWISE_Y_ROTATION);
    list.add(MotionSensorTest.MotionSensorTestSteps.WAIT_KEEP_DEVICE_FLAT);
    list.add(MotionSensorTest.MotionSensorTestSteps.DISPLAY_RESULTS);

    return list;
  }

  /**
   * @return main microphone position
   */
  public int getMainMicrophonePosition() {
    return R.string.bottom;
  }

  /**
   * @return secondary microphone position
   */
  public int getSecondaryMicrophonePosition() {
    return R.string.top;
  }

  /**
   * @return tertiary microphone position
   */
  public int getTertiaryMicrophonePosition() {
    return R.string.top;
  }

  /**
   * Retrieve audio parameters turning main microphone loopback on
   *
   * @return loopback parameters
   */
  public String getMainMicrophoneLoopbackOnParameters() {
    // The manufacturer is compared case-insensitively, so "Samsung" and "samsung" both select the
    // Samsung strings. Each "on" string pairs with the "off" string for the same manufacturer in
    // getMainMicrophoneLoopbackOffParameters, and the two must change together.
    if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(getDeviceManufacturer())) {
      return "factory_test_loopback=on;factory_test_path=mic_rcv;factory_test_type=packet";
    } else if (MANUFACTURER_ZTE.equalsIgnoreCase(getDeviceManufacturer())) {
      return "LoopBack=handset_on";
    } else {

      return "loopback=rcv_on";
    }
  }

  /**
   * Retrieve audio parameters turning main microphone loopback off. {@link #getMainMicrophoneLoopbackOnParameters()}
   *
   * @return loopback parameters
   */
  public String getMainMicrophoneLoopbackOffParameters() {
    if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(getDeviceManufacturer())) {
      return "factory_test_loopback=off";
    } else if (MANUFACTURER_ZTE.equalsIgnoreCase(getDeviceManufacturer())) {
      return "LoopBack=off";
    } else {

      return "loopback=rcv_off";
    }
  }

  /**
   * Retrieve audio parameters turning secondary microphone loopback on
   *
   * @return loopback parameters
   */
  public String getSecondaryMicrophoneLoopbackOnParameters() {

    // Same manufacturer selection as the main microphone, with a matching off string in
    // getSecondaryMicrophoneLoopbackOffParameters.
    if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(getDeviceManufacturer())) {
      return "factory_test_loopback=on;factory_test_path=mic2_spk;factory_test_type=packet";
    } else if (MANUFACTURER_ZTE.equalsIgnoreCase(getDeviceManufacturer())) {
      return "LoopBack=speaker_on";
    } else {

      return "loopback=spk_on";
    }
  }

  /**
   * Retrieve audio parameters turning secondary microphone loopback off {@link #getSecondaryMicrophoneLoopbackOnParameters()}
   *
   * @return loopback parameters
   */
  public String getSecondaryMicrophoneLoopbackOffParameters() {
    if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(getDeviceManufacturer())) {
      return "factory_test_loopback=off";
    } else if (MANUFACTURER_ZTE.equalsIgnoreCase(getDeviceManufacturer())) {
      return "LoopBack=off";
    } else {

      return "loopback=spk_off";
    }
  }

  /**
   * Retrieve audio parameters turning tertiary microphone loopback on
   *
   * @return loopback parameters
   */
  public String getTertiaryMicrophoneLoopbackOnParameters() {

    // Same manufacturer selection, with a matching off string in
    // getTertiaryMicrophoneLoopbackOffParameters.
    if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(getDeviceManufacturer())) {
      return "factory_test_loopback=on;factory_test_path=mic3_rcv;factory_test_type=packet";
    } else if (MANUFACTURER_ZTE.equalsIgnoreCase(getDeviceManufacturer())) {
      return "LoopBack=auxMICtest_on";
    } else {
      return "loopback=sub_mic2_spk_on";
    }
  }

  /**
   * Retrieve audio parameters turning tertiary microphone loopback off
   *
   * @return loopback parameters
   */
  public String getTertiaryMicrophoneLoopbackOffParameters() {

    if (MANUFACTURER_SAMSUNG.equalsIgnoreCase(getDeviceManufacturer())) {
      return "factory_test_loopback=off";
    } else if (MANUFACTURER_ZTE.equalsIgnoreCase(getDeviceManufacturer())) {
      return "LoopBack=off";
    } else {

      // Outside Samsung and ZTE, the tertiary off string is the same as the secondary one.
      return "loopback=spk_off";
    }
  }

  /**
   * @return name of the tertiary microphone loopback output
   */
  public String getTertiaryMicrophoneLoopbackOutput() {
    return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.loudspeaker);
  }

  /**
   * Retrieve instructions for LED test
   *
   * @return LED test instructions
   */
  public String getLedInstructions() {
    return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.led_test_initial_instructions);
  }

  /**
   * @return true if a single notification should be shown for the LED test
   */
  public boolean shouldShowSingleNotificationForLed() {
    return false;
  }

  /**
   * @return true if the notification should be canceled between refreshes
   */
  public boolean shouldCancelNotificationBetweenRefresh() {
    return false;
  }

  /**
   * @return list of LED colors to be tested, default includes 4 basic colors.
   */
  public List<Integer> getLedColors() {
    // A new list is built on each call, so callers can change it without affecting later calls.
    List<Integer> ledColorList = new ArrayList<Integer>();
    ledColorList.add(Color.RED);
    ledColorList.add(Color.GREEN);
    ledColorList.add(Color.BLUE);
    ledColorList.add(Color.WHITE);
    return ledColorList;
  }

  /**
   * @return number of milliseconds that the led will be off between colors
   */
  public int getLedOffMS() {
    return (1);
  }

  /**
   * @return true if the USB state intent should be verified
   */
  public boolean verifyUsbStateIntent() {
    return false;
  }

  /**
   * @return backlight brightness steps to test
   */
  public int[] getBrightnessSteps() {
    // The shared static array itself is returned, not a copy. Writing into it changes the default
    // steps for every descriptor.
    return DEFAULT_BRIGHTNESS_STEPS;
  }

  /**
   * @return true if the softkey backlight is controlled by the light sensor
   */
  public boolean isSoftkeyBacklightControlledByLightSensor() {
    return false;
  }

  /**
   * @return true if the softkey backlight requires a button press
   */
  public boolean doesSoftkeyBacklightRequiresButtonPress() {
    return false;
  }

  /**
   * @return true if the softkey backlight requires a screen touch
   */
  public boolean doesSoftkeyBacklightRequiresScreenTouch() {
    return false;
  }

  /**
   * @return mapping native key codes to keyboard keys
   */
  public Map<Integer, KeyboardKey> getKeyboardMap() {
    // A new, empty, mutable map is built on each call; by default no key codes are mapped.
    return new HashMap<Integer, KeyboardKey>();
  }

  /**
   * @return alt left key label
   */
  public String getAltLeftString() {
    return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.keycode_alt_left);

  }

  /**
   * @return alt right key label
   */
  public String getAltRightString() {
    return ProDiagnosticsCore.getInstance().getApplicationContext().getResources().getString(R.string.keycode_alt_right);
  }

  /**
   * @return D-pad center key label
   */
  public String getDPadCenterString() {
    return KeyEvent.keyCodeToString(KeyEvent.KEYCODE_DPAD_CENTER);
  }

  /**
   * @return 4 key label
   */
  public String get4String() {
    return KeyEvent.keyCodeToString(KeyEvent.KEYCODE_4);
  }

  /**
   * Retrieve media button key code. Also known as headset button key code.
   *
   * @return keycode for media/headset button on current device.
   */
  public int getMediaButtonTestKeyCode() {
    return KeyEvent.KEYCODE_HEADSETHOOK;
  }

  /**
   * Custom button key code
   *
   * @return keycode for custom button, -1 if none.
   */
  public int getCustomButtonKeyCode() {
    return -1;
  }

  /**
   * Speaker button key code
   *
   * @return keycode for speaker button, -1 if none.
   */
  public int getSpeakerButtonKeyCode() {
    return -1;
  }

  /**
   * @return true if automatic backlight should be disabled
   */
  public boolean shouldDisableAutomaticBacklight() {
    return false;
  }

  public boolean doesNfcRequiresBackCover() {
    return false;
  }

  /**
   * @return time to wait for a relative humidity sensor value before timeout
   */
  public long getRelativeHumiditySensorValueTimeout() {
    return HUMIDITY_SENSOR_TIMEOUT;
  }

  /**
   * @return time to wait for a temperature sensor value before timeout
   */
  public long getTemperatureSensorValueTimeout() {
    return TEMPERATURE_SENSOR_TIMEOUT;
  }

  /**
   * @return time to wait for a pressure sensor value before timeout
   */
  public long getPressureSensorValueTimeout() {
    // 7500000000 exceeds Integer.MAX_VALUE (2147483647), which is why these timeouts are held as
    // long values.
    return PRESSURE_SENSOR_TIMEOUT;
  }

  /**
   * @return list of hall sensors on device
   */
  public List<HallSensor> getHallSensors() {
    // Collections.emptyList() is immutable, so adding to the default list throws.
    return Collections.emptyList();
  }

  /**
   * @return device type
   */
  public abstract DeviceType getDeviceType();

  /**
   * @return list of grip sensors on device
   */
  public List<GripSensor> getGripSensors() {
    // Same as getHallSensors: the default list is immutable and empty.
    return Collections.emptyList();
  }

  /**
   * Retrieve volume button position to indicate which button to test
   *
   * @return volume button position
   */
  public VolumeButtonsPosition getVolumeButtonsPosition() {
    return VolumeButtonsPosition.LEFT;
  }

  /**
   * @return headset jack position
   */
  public HeadsetPosition getHeadsetPosition() {
    return HeadsetPosition.TOP;
  }

  /**
   * Retrieve device brand
   *
   * @return brand
   */
  public String getDeviceBrand() {
    // By default, brand and manufacturer both come from Build.MANUFACTURER.
    return android.os.Build.MANUFACTURER;
  }

  /**
   * Retrieve device manufacturer
   *
   * @return manufacturer
   */
  public String getDeviceManufacturer() {
    return android.os.Build.MANUFACTURER;
  }

  /**
   * Retrieve device model number
   *
   * @return model number
   */
  public String getModelNumber() {
    // Every model-number lookup in this class compares against this value with an exact,
    // case-sensitive equals.
    return android.os.Build.MODEL;
  }

  /**
   * @return true if the running device's model number is handled by this descriptor and supported
   */
  public boolean isCurrentRunningDevice() {
    // True if any entry for the running model is supported, even when an earlier entry for that
    // model is not.
    String deviceModelNumber = getModelNumber();
    for (ModelNumber modelNumber : modelNumbers) {
      if (modelNumber.getModelNumber().equals(deviceModelNumber) && modelNumber.isSupported()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @return true if the first matching model number is supported
   */
  public boolean isModelSupported() {
    // Unlike isCurrentRunningDevice, only the first entry for the running model decides. For
    // example, an unsupported entry followed by a supported entry for the same model makes this
    // false, while isCurrentRunningDevice returns true.
    String deviceModelNumber = getModelNumber();
    for (ModelNumber modelNumber : modelNumbers) {
      if (modelNumber.getModelNumber().equals(deviceModelNumber)) {
        return modelNumber.isSupported();
      }
    }
    return false;
  }

  /**
   * Retrieve device commercial name
   *
   * @return string for device report
   */
  public abstract String getCommercialName();

  /**
   * Minimum delay between two backlight changes
   */
  public int getMinimumBacklightChangeDelay() {
    return BACKLIGHT_MIN_DELAY;
  }

  /**
   * Retrieve magnetic threshold
   */
  public float getMagneticThreshold() {
    return MAGNETIC_THRESHOLD;
  }

  /**
   * Retrieve threshold for magnetic interference
   */
  public float getMagneticInterferenceThreshold() {
    return MAGNETIC_INTERFERENCE_THRESHOLD;
  }

  /**
   * @return carrier associated with the model number of the current device, UNKNOWN if none.
   */
  public ModelNumber.Carriers getCarrierFromModelNumber() {
    // The first entry matching the model wins, whether or not it is supported.
    String deviceModelNumber = getModelNumber();
    for (ModelNumber modelNumber : getModelNumbers()) {
      if (modelNumber.getModelNumber().equals(deviceModelNumber)) {
        return modelNumber.getCarrier();
      }
    }
    return ModelNumber.Carriers.UNKNOWN;
  }

  /**
   * @return proximity sensor threshold
   */
  public int getProximitySensorThreshold() {
    return 0;
  }

  /**
   * @return location to read the software version from
   */
  public abstract String getSoftwareVersionReadLocation();

  /**
   * @return location to read the build number from
   */
  public abstract String getBuildNumberReadLocation();

  /**
   * @return location to read the software number from
   */
  public abstract String getSoftwareNumberReadLocation();

  /**
   * @return location to read the baseband version from
   */
  public abstract String getBasebandVersionReadLocation();

  /**
   * @return assets directory path of this profile
   */
  public abstract String getPath();

  /**
   * Set device support level
   *
   * @param deviceSupportLevel new support level
   */
  public void setDeviceSupportLevel(DeviceSupportLevel deviceSupportLevel) {
    this.deviceSupportLevel = deviceSupportLevel;
  }

  /**
   * Get device support level
   */
  public DeviceSupportLevel getDeviceSupportLevel() {
    return deviceSupportLevel;
  }

  /**
   * Get user friendly device approval status
   */
  public String getDeviceApprovalStatus() {
    switch (deviceSupportLevel) {
    // ASSET_SCIENCE_APPROVED still depends on the model list, so an unlisted or unsupported model
    // is reported as unsupported. CUSTOMER_APPROVED is reported as such whatever the model list
    // says.
    case ASSET_SCIENCE_APPROVED:
      if (isModelSupported()) {
        return ProDiagnosticsCore.getInstance().getApplicationContext().getString(R.string.device_descriptor_status_asset_science_approved);
      } else {
        return ProDiagnosticsCore.getInstance().getApplicationContext().getString(R.string.device_descriptor_status_unsupported);
      }

    case CUSTOMER_APPROVED:
      return ProDiagnosticsCore.getInstance().getApplicationContext().getString(R.string.device_descriptor_status_customer_approved);
    case UNSUPPORTED:
    default:
      return ProDiagnosticsCore.getInstance().getApplicationContext().getString(R.string.device_descriptor_status_unsupported);

    }
  }

  /**
   * Retrieve location of the power button
   *
   * @return position of the power button on the device under test
   */
  public PowerButtonPosition getPowerButtonPosition() {
    return PowerButtonPosition.RIGHT_SIDE_TOP;
  }

  /**
   * Retrieve USB charger connector position
   *
   * @return position of USB charger connector
   */
  public ConnectorLocation getConnectorLocation() {
    return ConnectorLocation.BOTTOM;
  }

  /**
   * @return intent opening the settings screen where fingerprints are managed
   */
  public Intent getFingerprintSettingsIntent() {
    return new Intent("android.settings.SECURITY_SETTINGS");
  }

  /**
   * @return string resources describing the path to the fingerprint settings
   */
  public List<Integer> getDescriptionOfPathToFingerprintSettings() {
    // singletonList is immutable; the default holds exactly one instruction.
    return Collections.singletonList(R.string.fingerprint_reader_test_instructions_generic_fingerprint);
  }

  /**
   * @return true if back camera auto focus should be skipped
   */
  public boolean skipBackCameraAutoFocus() {
    return false;
  }

  /**
   * Retrieve sample size used for back camera photos
   */
  public int getBackCameraSampleSize() {
    return 1;
  }

  /**
   * @return true if device has multiple SIM slots
   */
  public boolean hasMultiSim() {
    return false;
  }

  /**
   * @return true if device has an audio routing delay
   */
  public boolean hasAudioRoutingDelay() {
    return false;
  }

  /**
   * @return true if the LG Quick Remote app should be used
   */
  public boolean useLgQuickRemoteApp() {
    return false;
  }

  /**
   * @return true if quick clip button test should wait for an intent
   */
  public boolean useIntentForQuickClipButtonTest() {
    return false;
  }

  /**
   * @return true if SIM card test should use an intent
   */
  public boolean useIntentForSimCardTest() {
    return false;
  }

  /**
   * @return true if a popup may appear when USB is plugged
   */
  public boolean hasPopupOnUsbPlug() {
    return false;
  }

  /**
   * @return true if LED test requires the user to unplug USB
   */
  public boolean doesLedRequiresUsbUnplug() {
    return false;
  }

  /**
   * @return true if SD card test requires the user to unplug USB
   */
  public boolean doesSdCardRequiresUsbUnplug() {
    return false;
  }

  /**
   * @return true if camera permission is required on startup
   */
  public boolean requireCameraPermissionOnStartup() {
    return false;
  }

  /**
   * @return true if battery must be removed to access the SD card
   */
  public boolean removeBatteryForSdcard() {
    return false;
  }

  /**
   * Determine if device should restart after inserting SIM card.
   *
   * @return true if device should restart after SIM card insert
   */
  public boolean shouldRestartAfterSimCardInsert() {
    return false;
  }

  /**
   * @return true if device has hover settings
   */
  public boolean hasHoverSettings() {
    return false;
  }

  public String getSdCardMountPoint() {
    return "";
  }

  public boolean refreshSdCardMountPoint() {
    return false;
  }

  /**
   * @return true if device has a dual primary mode camera
   */
  public boolean hasDualPrimaryModeCamera() {
    return false;
  }

  /**
   * @return true if device has edge screen
   */
  public boolean hasEdgeScreen() {
    return false;
  }

  /**
   * @return true if device has dual flash
   */
  public boolean isDualFlash() {
    return false;
  }

  /**
   * @return true if device is expected to have a navigation bar
   */
  public boolean hasNavigationBar() {
    return false;
  }

  /**
   * @return touchscreen source id or -1 if device does not require a specific one
   */
  public int getTouchscreenSourceId() {
    return -1;
  }

  /**
   * @return maximum USB refresh time
   */
  public int getUsbMaximumRefreshTime() {
    return 0;
  }

  /**
   * @return LED instructions when USB is plugged, null if none
   */
  public String getUsbPluggedLedInstructions() {
    return null;
  }

  public boolean skipFrontCameraAutoFocus() {
    return false;
  }

  /**
   * Retrieve instructions for Back button last state test
   *
   * @return back button last state test instructions
   */
  public String getBackButtonTestSpecialInstruction() {
    return null;
  }

  public boolean useContinuousFocus() {
    return true;
  }

  public boolean isLighSensorSlow() {
    return false;
  }

  public int getFrontCameraSampleSize() {
    return 1;
  }

  public boolean isMediaPlayerLooping() {
    return true;
  }

  public int getRecordAudioMode(int id) {
    return 0;
  }

  public int getBatteryCapacity() {
    return -1;
  }

  public int getStorageCapacity() {
    return -1;
  }

  public int getAudioMode() {
    return AudioManager.MODE_IN_CALL;
  }

  public boolean needSoundForHeadsetVolumeButtons() {
    return false;
  }

  public int getMaximumHeadsetVolumeLevel() {
    return HEADSET_MAX_VOLUME;
  }

  public int getMaximumLoudSpeakerVolumeLevel() {
    return LOUDSPEAKER_MAX_VOLUME;
  }

  public boolean hasChargeLedToVerify() {
    return false;
  }

  public boolean hasReceiverSpeaker() {
    return true;
  }

  public boolean hasRemovableBattery() {
    return false;
  }

  public boolean hasEmbeddedSim() {
    return false;
  }

  public int getPort() {
    return DEFAULT_PORT;
  }

  /**
   * Public representation of a Hall sensor
   */
  public class HallSensor {
    private float x;
    private float y;
    private String path;
    private boolean passed;

    /**
     * HallSensor is an inner, non-static class, so it is created through a descriptor, as
     * descriptor.new HallSensor(x, y, path), and keeps a reference to it. passed starts false.
     */
    public HallSensor(float x, float y, String path) {
      this.x = x;
      this.y = y;
      this.path = path;
    }

    public float getX() {
      return x;
    }

    public void setX(float x) {
      this.x = x;
    }

    public float getY() {
      return y;
    }

    public void setY(float y) {
      this.y = y;
    }

    public String getPath() {
      return path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    public boolean isPassed() {
      return passed;
    }

    public void setPassed(boolean passed) {
      this.passed = passed;
    }
  }

  /**
   * Public representation of a Grip sensor
   */
  public class GripSensor {
    private int id;
    private float value;
    private boolean passed;

    /**
     * GripSensor is an inner, non-static class created through a descriptor. value starts at 0 and
     * passed at false.
     */
    public GripSensor(int id) {
      this.id = id;
    }

    public int getId() {
      return id;
    }

    public void setId(int id) {
      this.id = id;
    }

    public float getValue() {
      return value;
    }

    public void setValue(float value) {
      this.value = value;
    }

    public boolean isPassed() {
      return passed;
    }

    public void setPassed(boolean passed) {
      this.passed = passed;
    }
  }

}
