/*
 * Reuses the message-display test for the third microphone record check. Wizard builds get their
 * own description; other builds keep the description the base class set.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.utils.BuildConfigUtils;

public class TertiaryMicrophoneRecordTest extends DisplayMessageTest {

    @Override
    public void init() {
        super.init();

        // Outside wizard builds the inherited description stays in place.
        if (BuildConfigUtils.isWizard()) {
            setDescription(R.string.record_tertiary_test_description);
        }
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.MICROPHONE_3;
    }

    @Override
    public boolean isImageAutoRotate() {
        return false;
    }
}
