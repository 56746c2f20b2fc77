/*
 * Reuses DisplayMessageTest unchanged except for reporting the SD_CARD_REMOVE_MANUAL test type;
 * init only defers to the base class.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.framework.test.TestTypes;

public class SdCardRemoveManualTest extends DisplayMessageTest {
    @Override
    public void init() {
        super.init();
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.SD_CARD_REMOVE_MANUAL;
    }
}
