/*
 * Records the device's colour. The first run state reads the colour name, the colour value and
 * optional choice lists from the shared device arguments, shows them through a registered
 * DeviceColorTestListener and builds a picker dialog. The start button, labelled edit, opens that
 * dialog, and choosing an entry replaces the current name and value, updates the display and sets
 * a pass. A pass is also set straight away when a non-empty colour value is already stored.
 * Listener calls are dropped while no listener is registered.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceColor;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.gui.DeviceColorAlertDialogBuilder;
import com.raltevex.prodiagnosticscore.visualcontrol.DeviceColorTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.util.ArrayList;
import java.util.List;

public class DeviceColorTest extends Test implements StartButtonTestActivity.StartButtonInterface {
	
	private DeviceColorTestListener colorListener;
	private DeviceDescriptor deviceDescriptor;
	private DeviceColorAlertDialogBuilder colorDialogBuilder;
	/**
	 * Holds DeviceColor entries, one per name/value pair; setup clears it and checkDeviceColor
	 * appends to it, and dialog positions index into it.
	 */
	private List<Object> colorList;

	/**
	 * The value is stored without a leading '#' when read from the arguments, but with one when
	 * chosen from the dialog, since list entries are built with the prefix.
	 */
	private String currentColorName;
	private String currentColorValue;

	public void setDeviceColorListener(DeviceColorTestListener listener)
	{
		this.colorListener = listener;
	}
	
	public void clearDeviceColorListener(DeviceColorTestListener listener)
	{
		// Clears the field only when the caller's listener is still the registered one, so a newer
		// listener is kept.
		if(this.colorListener == listener){this.colorListener  = null;}
	}
	
	protected void setText(String text)
	{
		if(null != this.colorListener)
		{
			this.colorListener.setText(text);
		}
	}
	
	protected void setTextSize(float size)
	{
		if(null != this.colorListener)
		{
			this.colorListener.setTextSize(size);
		}
	}
	
	protected void setColor(String color)
	{
		if(null != this.colorListener)
		{
			this.colorListener.setColor(color);
		}
	}

	@Override
	public void init() {
		super.init();

		this.deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        this.setName(R.string.device_color_test_label);
        this.setDescription(R.string.device_color_test_description);
        this.setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));
        this.setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));
        this.setDetailsImage("images/test_panels/blank_test.png");

        this.colorList = new ArrayList<>();
        this.currentColorName = null;
        this.currentColorValue = null;
		}
	
	@Override
	public void setup() {
		super.setup();
		this.colorList.clear();
	}

	@Override
	public void teardown() {}

	@Override
	public Class<? extends TestActivity> getActivityClass() {
		return DeviceColorTestActivity.class;
	}

	@Override
	public TestState getPreconditionState() {
		return null;
	}

	@Override
	public TestState getFirstRunState() {
		return new TestState(this, "CHECK_DEVICE_COLOR", "checkDeviceColor");
	}

	public TestState checkDeviceColor() {
		// A missing or empty DeviceColorName shows the na string; when the key exists, the stored
		// name takes the argument value even if it is null or empty.
		if(DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("DeviceColorName")){
			this.currentColorName = ((Argument) DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("DeviceColorName")).getValue();
			if(currentColorName == null || currentColorName.isEmpty()) {
				setText(this.getContext().getString(R.string.na));
				} else {
				setText(this.currentColorName);
				}
		}else{setText(this.getContext().getString(R.string.na));}

		if(DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("DeviceColorValue")){
			this.currentColorValue = ((Argument) DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("DeviceColorValue")).getValue();
			if(this.currentColorValue != null && !this.currentColorValue.isEmpty()) {
				// The display gets the value with a '#' prefix, e.g. stored ff0000 is shown as
				// #ff0000. A pass is set only for a non-empty value, and nothing here sets a
				// failure.
				setColor("#" + this.currentColorValue);
				setSystemResult(TestResult.TestExecutionResult.PASS);
			}
		}

		// Both lists default to empty arrays, so a missing or empty argument gives length 0.
		String[] colorNames = {};
		String[] colorValues = {};

		if(DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("DeviceColorNameList")){
			String colorNamesString = ((Argument) DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("DeviceColorNameList")).getValue();
			if(colorNamesString != null && !colorNamesString.isEmpty()) {
				colorNames = colorNamesString.split(",");
			}
		}

		if(DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("DeviceColorValueList")){
			String colorValuesString = ((Argument) DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get("DeviceColorValueList")).getValue();
			if(colorValuesString != null && !colorValuesString.isEmpty()) {
				colorValues = colorValuesString.split(",");
			}
		}

		// Pairs are built only when both lists have the same non-zero length, matched by index.
		// For example, "Red,Blue" with "ff0000,0000ff" gives Red/#ff0000 and Blue/#0000ff. Items
		// are not trimmed, so a space after a comma stays in the name or value.
		if (colorNames.length == colorValues.length && colorNames.length > 0 ) {
            for (int i = 0; i < colorNames.length; i++) {
                 this.colorList.add(new DeviceColor(colorNames[i],"#"+colorValues[i]));
				}
			}else {
				logger.log(Logger.Level.ERROR,"Lists for color names and values are either empty or not the same length");
				}

		// The dialog is built even when colorList is empty; the callback reads the chosen index
		// from colorList and makes that entry the current colour.
		colorDialogBuilder = new DeviceColorAlertDialogBuilder(this.getContext(),this.colorList, new DeviceColorAlertDialogBuilder.OnListItemSelectedListener() {
			@Override
            public void onListItemSelected(int position) {
				DeviceColor colorPacket = (DeviceColor) DeviceColorTest.this.colorList.get(position);
				DeviceColorTest.this.currentColorName = colorPacket.getColorName();
				DeviceColorTest.this.currentColorValue = colorPacket.getColorValue();
				DeviceColorTest.this.setText(DeviceColorTest.this.currentColorName);
				DeviceColorTest.this.setColor(DeviceColorTest.this.currentColorValue);
				DeviceColorTest.this.setSystemResult(TestResult.TestExecutionResult.PASS);
				}
		});
		// No next state is returned, so the state chain ends here, and later changes come only
		// through the dialog.
		return null;
	}

	@Override
	public void onStart() {
		// Needs checkDeviceColor to have run first, since that is where colorDialogBuilder is
		// created.
		colorDialogBuilder.show();
	}
	
	@Override
	public String getButtonString() {
		return this.getContext().getString(R.string.edit);
	}

	@Override
	public TestTypes.TestType getTestType() {
		return TestTypes.TestType.DEVICE_COLOR;
	}

	@Override
	public Test.TestSupport getTestSupport() {
		return Test.TestSupport.ENABLED;
	}

    @Override
	public boolean isDataCollector() {
		return true;
	}

	//================================== GETTERS/SETTERS ==========================

	public String getCurrentColorName() {
			return currentColorName;
		}

    public void setCurrentColorName(String currentColorName) {
		this.currentColorName = currentColorName;
	}

	public String getCurrentColorValue() {
			return currentColorValue;
		}

	public void setCurrentColorValue(String currentColorValue) {
		this.currentColorValue = currentColorValue;
	}


	//================================== INNER CLASSES ================================

	public interface DeviceColorTestListener
	{
		public void setColor(String color);
		public void setText(String text);
		public void setTextSize(float size);
	}
}
