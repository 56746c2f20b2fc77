/*
 * Configures SPenInsertRemoveTest to wait for the pen to be removed. init calls super.init()
 * first, then sets the label, description, images, detail panel and waiting message. It sets
 * insertMode to false, which getFirstRunState reads to choose the remove-waiting state and
 * monitorSPen reads to detect a later reinsertion.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;

public class SPenRemoveTest extends SPenInsertRemoveTest {

    @Override
    public void init() {
        super.init();

        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.spen_remove_test_label);
        setDescription(R.string.spen_remove_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_spen_remove.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_spen_remove.png"));
        setDetailsImage("images/test_panels/spen_remove_test.png");
        // The message is resolved from resources now and shown later by getFirstRunState.
        setWaitingMessage(getContext().getString(R.string.spen_remove_test_waiting_pen_remove));
        setInsertMode(false);
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }
}
