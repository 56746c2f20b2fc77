/*
 * Describes tablets held in landscape. It adds no test types or model numbers, and returns null
 * for the commercial name and every version read location. It replaces the motion sensor test
 * order with one suited to landscape holding.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

import com.raltevex.prodiagnosticscore.tests.MotionSensorTest.MotionSensorTestSteps;

import java.util.ArrayList;
import java.util.List;

public class LandscapeTabletDeviceDescriptor extends TabletDeviceDescriptor
{
	public LandscapeTabletDeviceDescriptor(DeviceDescriptor parent, Context context)
	{
		super(parent, context);
	}

	@Override
	public String getCommercialName()
	{
		return null;
	}

	@Override
	public String getPath()
	{
		return "landscape_tablets";
	}

	@Override
	public String getBasebandVersionReadLocation()
	{
		return null;
	}

	@Override
	public String getBuildNumberReadLocation()
	{
		return null;
	}

	@Override
	public String getSoftwareVersionReadLocation()
	{
		return null;
	}

	@Override
	public String getSoftwareNumberReadLocation()
	{
		return null;
	}

	@Override
	public List<MotionSensorTestSteps> getMotionSensorTestSequence()
	{
		// A new list is built on each call, so callers may change it freely. The nine steps start
		// by waiting for the first gyroscope values, then alternate target waits with rotations,
		// and end with the results display; the X rotation uses its landscape variant.
		List<MotionSensorTestSteps> result = new ArrayList<MotionSensorTestSteps>();

		result.add(MotionSensorTestSteps.WAIT_FOR_FIRST_GYRO_VALUES);
		result.add(MotionSensorTestSteps.WAIT_NEGATIVE_Z_TARGET);
		result.add(MotionSensorTestSteps.COUNTER_CLOCKWISE_Y_ROTATION);
		result.add(MotionSensorTestSteps.WAIT_POSITIVE_X_TARGET);
		result.add(MotionSensorTestSteps.CLOCKWISE_Z_ROTATION);
		result.add(MotionSensorTestSteps.WAIT_POSITIVE_Y_TARGET);
		result.add(MotionSensorTestSteps.COUNTER_CLOCKWISE_X_ROTATION_FOR_LANDSCAPE);
		result.add(MotionSensorTestSteps.WAIT_KEEP_DEVICE_FLAT);
		result.add(MotionSensorTestSteps.DISPLAY_RESULTS);

		return result;
	}
}
