/*
 * Configures SPenInsertRemoveTest to wait for the pen to be inserted. init calls super.init()
 * first, then sets the label, description, images, detail panel and waiting message. It sets
 * insertMode to true, which getFirstRunState reads to choose the insert-waiting state and
 * monitorSPen reads to detect a later removal.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;

public class SPenInsertTest extends SPenInsertRemoveTest {

    @Override
    public void init() {
        super.init();

        DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.spen_insert_test_label);
        setDescription(R.string.spen_insert_test_description);
        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_spen_insert.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_spen_insert.png"));
        setDetailsImage("images/test_panels/spen_insert_test.png");
        // The message is resolved from resources now and shown later by getFirstRunState.
        setWaitingMessage(getContext().getString(R.string.spen_insert_test_waiting_pen_insert));
        setInsertMode(true);
    }

    @Override
    public TestSupport getTestSupport() {
        return TestSupport.ENABLED;
    }
}
