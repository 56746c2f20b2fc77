/*
 * Describes a model that is registered but not yet ready. The constructor adds no test types, so
 * the base descriptor's set is used unchanged. Its single model number is marked IN_DEVELOPMENT.
 */
package com.raltevex.prodiagnosticscore.framework.descriptors;

import android.content.Context;

public class GooglePixelDeviceDescriptor extends PhoneDeviceDescriptor
{
	public static final String UNLOCKED = "Pixel";


	/**
	 * Constructor
	 *
	 * @param descriptor the device descriptor
	 * @param context the context which the device will belong to
	 */
	public GooglePixelDeviceDescriptor(DeviceDescriptor descriptor, Context context)
	{
		super(descriptor, context);

		// IN_DEVELOPMENT rather than SUPPORTED is the only support status in this document that
		// differs from the others.
		modelNumbers.add(new ModelNumber(UNLOCKED, ModelNumber.Carriers.UNLOCKED, ModelSupport.IN_DEVELOPMENT));
	}

	@Override
	public String getCommercialName()
	{
		return "Pixel";
	}

	@Override
	public String getDeviceManufacturer()
	{
		return "Google";
	}

	@Override
	public VolumeButtonsPosition getVolumeButtonsPosition()
	{
		return VolumeButtonsPosition.RIGHT;
	}

        @Override
	public String getBuildNumberReadLocation() {
		// All four read-location getters here return null, so no system property key is supplied
		// for build, software or baseband data.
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
	public String getBasebandVersionReadLocation()
	{
		return null;
	}

	@Override
	public String getPath()
	{
		return "google_pixel";
	}
}
