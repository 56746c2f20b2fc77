/*
 * Shows the device storage capacity as text and passes at once, with no precondition state and
 * nothing to tear down.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.StorageUtils;

/**
 * Test that shows the storage capacity
 * 
 */
public class StorageCapacityTest extends CenterTextTest {

	@Override
	public void init() {
		super.init();

		DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

		setName(R.string.storage_capacity_test_label);
		setDescription(R.string.storage_capacity_test_description);
		setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_internal_storage.png"));
		setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_internal_storage.png"));
		setDetailsImage("images/test_panels/internal_storage_test.png");
	}

	/**
	 * All the work happens here: the capacity from StorageUtils is formatted into the size string,
	 * PASS is set, and no next state is returned.
	 */
	@Override
	public TestState getFirstRunState() {

		setText(String.format(getContext().getString(R.string.storage_capacity_test_size), StorageUtils.getStorageCapacity()));
		setSystemResult(TestResult.TestExecutionResult.PASS);

		return null;
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.INTERNAL_STORAGE;
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}
	
	/**
	 * Returns no precondition state, unlike the volume check in the sound tests.
	 */
	@Override
	public TestState getPreconditionState() {
		return null;
	}

	/**
	 * Nothing is acquired, so nothing is released.
	 */
	@Override
	public void teardown() {}
}
