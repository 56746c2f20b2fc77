/*
 * Camera test configured by arguments: cameraId picks the id that openCamera opens, and
 * cameraPosition ("front" or "back") picks the label, description, icons and sample size. The
 * position defaults to back at init, and setting it through setArgument refreshes the shown
 * information at once. setup walks the device's cameras and passes the matching index and natural
 * angle to setCameraId and setCameraNaturalAngle. openCamera uses the legacy
 * android.hardware.Camera API and records success in isCameraOpen.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.hardware.Camera;
import android.util.Log;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

public class CustomCameraTest extends CameraTest  {
	
	public static final String CAMERA_ID_ARGUMENT_NAME = "cameraId";
	public static final String CAMERA_POSITION_ARGUMENT_NAME = "cameraPosition";

	public static final String POSITION_FRONT = "front";
	public static final String POSITION_BACK = "back";
	
	private int cameraId;
	private String cameraPosition;
	private DeviceDescriptor deviceDescriptor;

	@Override
	public void init() {
		super.init();
		this.cameraId = 0;
		this.cameraPosition ="back";
		this.deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
	}

	@Override
	public void setup() {
		super.setup();
		
		// For front facing, the first front camera found wins and the loop stops. For back facing
		// there is no break, so the last back camera found is kept; for example, back cameras at 0
		// and 2 give id 2.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(i, info);
			
			if (this.isFrontFacing() && (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)) {
				this.setCameraId(i);
				// The descriptor offset is added to the sensor orientation without wrapping, e.g.
				// orientation 270 with offset 90 gives 360.
				this.setCameraNaturalAngle(info.orientation + deviceDescriptor.getFrontCameraNaturalAngleOffset());
				break;
			} else if (!this.isFrontFacing() && (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK)) {
				this.setCameraId(i);
				this.setCameraNaturalAngle(info.orientation + deviceDescriptor.getBackCameraNaturalAngleOffset());
			}
		}
	}
	
	@Override
	public Camera openCamera() {		
		// An already-open camera is returned as it is, without being reopened.
		if (this.isCameraOpen.get()) {
			return this.camera;
		}
		
		// Opens only when the device has at least one camera. On a device with no camera this
		// always returns null.
		if (Camera.getNumberOfCameras() > 0) {
			try{
				// Camera.open throws RuntimeException when the camera cannot be connected. That
				// case is logged through the test logger, and any other Throwable goes to android
				// Log. Both paths leave camera null and the flag false.
				this.camera = Camera.open(this.cameraId);
				if (null != this.camera) {
                    isCameraOpen.set(true);
                } else {
					isCameraOpen.set(false);
				}
			}
			catch(RuntimeException e)
			{
				logger.log(Logger.Level.ERROR, e);
				this.camera = null;
				isCameraOpen.set(false);
			}
			catch(Throwable t)
			{
				Log.e("CustomCameraTest","Couldn't open camera: " + t.getMessage());
				this.camera = null;
				isCameraOpen.set(false);
			}
		} else {
			isCameraOpen.set(false);
			return null;
		}
	        
		return this.camera;
	}
	
	@Override
	protected void updateDescription() {
		// A position other than front or back matches neither branch, so the description is left
		// unchanged.
		if (this.cameraPosition.equalsIgnoreCase(POSITION_BACK)) {
			if(this.getMode() == CameraTest.StartMode.BUTTON){
				this.setDescription(R.string.back_camera_test_button_description);
			} else {
				this.setDescription(R.string.back_camera_test_timer_description);
			}
	    } else if (this.cameraPosition.equalsIgnoreCase(POSITION_FRONT)) {
	    	if(this.getMode() == CameraTest.StartMode.BUTTON){
				this.setDescription(R.string.front_camera_test_button_description);
			} else {
				this.setDescription(R.string.front_camera_test_timer_description);
			}
	    }
	}	
	
	public void updateTestInformation() {
		// As in updateDescription, an unrecognised position leaves the name, icons and images as
		// they were.
		if (this.cameraPosition.equalsIgnoreCase(POSITION_BACK)) {
			this.setName(R.string.back_camera_test_label);
			this.updateDescription();
			this.setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_camera.png"));
			this.setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_back_camera.png"));
			this.setDetailsImage("images/test_panels/back_camera_test.png");
	    } else if (this.cameraPosition.equalsIgnoreCase(POSITION_FRONT)) {
	    	this.setName(R.string.front_camera_test_label);
	    	this.updateDescription();
			this.setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_front_camera.png"));
			this.setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_front_camera.png"));
			this.setDetailsImage("images/test_panels/front_camera_test.png");
	    }
	}

	@Override
	public boolean setArgument(Argument argument) {
		if (CAMERA_ID_ARGUMENT_NAME.equals(argument.getName())) {
			// Changes only the id that openCamera uses; the shown test information is not
			// refreshed.
			this.cameraId = Argument.getIntegerValue(argument.getValue());
			return true;
		} else if (CAMERA_POSITION_ARGUMENT_NAME.equals(argument.getName())) {
			// Stored exactly as given; every later comparison ignores case, so "FRONT" counts as
			// front.
			this.cameraPosition = argument.getValue();
			this.updateTestInformation();
			return true;
		} else {
			return super.setArgument(argument);
		}
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.CUSTOM_CAMERA;
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}

	@Override
	public boolean isFrontFacing() {
		// Front facing needs both a front position and descriptor support for FRONT_CAMERA;
		// otherwise setup looks for a back camera.
		if (this.cameraPosition.equalsIgnoreCase(POSITION_FRONT) && this.deviceDescriptor.isTestTypeSupported(TestTypes.TestType.FRONT_CAMERA)) {
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public int getPictureSampleSize() {
		// Any position other than back, including an unrecognised one, uses the front sample size.
		if (this.cameraPosition.equalsIgnoreCase(POSITION_BACK)) 
			return deviceDescriptor.getBackCameraSampleSize();
		else return deviceDescriptor.getFrontCameraSampleSize(); 
	}
	
	@Override
	public boolean isImageAutoRotate() {
		return false;
	}
}
