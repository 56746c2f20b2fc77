/*
 * Reuses the LED test's behaviour unchanged; init only swaps in the power-button-and-LED name and
 * description, the LED icon and thumbnail, and the LED panel image.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;

public class PowerButtonAndLedTest extends LedTest {

	@Override
	public void init() {
		super.init();
		setName(R.string.power_button_led_test_label);
		setDescription(R.string.power_button_led_test_description);
		setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_led.png"));
		setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_led.png"));
		setDetailsImage("images/test_panels/led_test.png");
	}
	
}
