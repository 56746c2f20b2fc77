/*
 * Works out a device's carrier name and lets the user override it from a configured list. setup
 * loads the list options from the "CarrierNamesList" device argument. checkCarrier then fills the
 * on-screen text through updateCarrierDisplay and, when options exist, builds a list dialog that
 * onStart shows. A choice made in the dialog takes precedence over the "CarrierName" device
 * argument, which in turn takes precedence over carrier names matched from system properties.
 * saveTestInfo records whichever name won, and a non-empty name marks the test as passed.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.log.Logger;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.gui.DisplayListAlertDialogBuilder;
import com.raltevex.prodiagnosticscore.utils.DeviceProperties;
import com.raltevex.prodiagnosticscore.visualcontrol.DisplayListTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test used to scan for the carrier information for a device.
 */
public class CarrierSelectionTest extends CenterTextTest implements StartButtonTestActivity.StartButtonInterface {

    /**
     * Options shown in the carrier dialog; created once in init, then cleared and refilled on
     * every setup.
     */
    private List<String> carrierOptions;
    private DisplayListAlertDialogBuilder carrierDialog;
    /**
     * Name found from the "CarrierName" argument or from system properties; kept in a field so
     * saveTestInfo and the pass check can read it.
     */
    private String carrierName;
    /**
     * User's pick from the dialog; null until a list item is selected, and reset in setup so a
     * rerun starts without one.
     */
    private String selectedCarrier;

    @Override
    public void init() {
        super.init();
        DeviceDescriptor dd = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.carrier_name_test_label);
        setDescription(R.string.carrier_name_test_description);
        setIconImage(dd.getFileDrawable("images/test_icons/test_icon_os_version.png"));
        setThumbnail(dd.getFileDrawable("images/test_icons/test_icon_os_version.png"));
        carrierOptions = new ArrayList<String>();
    }


    @Override
    public void setup() {
        super.setup();
        selectedCarrier = null;
        carrierDialog = null;
        carrierOptions.clear();
        String[] carriers = new String[]{};

        // If the key is missing, the list stays empty and checkCarrier reports a configuration
        // error instead of building a dialog.
        if (DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("CarrierNamesList")) {
            String carrierString = DeviceArgumentsManager.getInstance().getDeviceArgumentsMap()
                    .get("CarrierNamesList").getValue();
            if (carrierString != null && !carrierString.isEmpty()) {
                // Splits on commas without trimming, so "AT&T, Verizon" yields "AT&T" and "
                // Verizon", the second keeping its leading space.
                carriers = carrierString.split(",");
            }
            Collections.addAll(carrierOptions, carriers);
        }
    }


    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return DisplayListTestActivity.class;
    }


    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "CHECK_CARRIER", "checkCarrier");
    }


    /**
     * Runs once: returning null ends the state sequence. The dialog, if built, is opened later by
     * onStart, and its listener updates the display and result after that.
     */
    public TestState checkCarrier() {
        updateCarrierDisplay();

        final String dialogTitle = this.getContext().getString(R.string.carrier_name_test_label);
        if (!carrierOptions.isEmpty()) {
            carrierDialog = new DisplayListAlertDialogBuilder(getContext(),
                    carrierOptions,
                    dialogTitle,
                    new DisplayListAlertDialogBuilder.OnListItemSelectedListener() {
                        @Override
                        public void onListItemSelected(int index) {
                            // The dialog index maps straight back into carrierOptions because the
                            // same list was passed to the builder.
                            selectedCarrier = carrierOptions.get(index);
                            updateCarrierDisplay();
                        }
                    });
        } else {
            // Set after updateCarrierDisplay, so it replaces the results that call wrote.
            setResults(this.getContext().getString(R.string.display_list_test_config_error));
        }

        return null; // exit state
    }


    /**
     * Chooses the displayed name in priority order: dialog selection, then the "CarrierName"
     * argument, then system properties. The argument is replaced by its canonical name when
     * matchCarrier recognises it, so "verizon wireless" becomes "Verizon". Only the property path
     * writes a "not found" result; the other paths leave the results as an empty string.
     */
    private void updateCarrierDisplay() {
        StringBuilder results = new StringBuilder();
        if (selectedCarrier != null && !selectedCarrier.isEmpty()) {
            setText(selectedCarrier);
        } else if (DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("CarrierName")) {
            this.carrierName = DeviceArgumentsManager.getInstance().getDeviceArgumentsMap()
                    .get("CarrierName").getValue();
            if (carrierName == null || carrierName.equals("") || carrierName.isEmpty()) {
                setText(this.getContext().getString(R.string.carrier_name_test_na));
            } else {
                String matchedCarrier = matchCarrier(carrierName);
                if (matchedCarrier != null) {
                    carrierName = matchedCarrier;
                }
                setText(carrierName);
            }
        } else {
            this.carrierName = readCarrierFromProperties();
            if (carrierName == null || carrierName.equals("") || carrierName.isEmpty()) {
                setText(this.getContext().getString(R.string.carrier_name_test_na));
                results.append(this.getContext().getString(R.string.carrier_name_test_not_found));
            } else {
                setText(carrierName);
            }
        }
        setResults(results.toString());
        // Passes when a name was detected or when any dialog selection exists; otherwise the
        // system result is left unchanged.
        if ((carrierName != null && !carrierName.isEmpty()) || selectedCarrier != null) {
            setSystemResult(TestResult.TestExecutionResult.PASS);
        }
    }


    /**
     * Stores the dialog selection when it is non-empty, else the detected name; if neither is
     * non-empty, no CarrierName info is added.
     */
    public void saveTestInfo() {
        if (selectedCarrier != null && !selectedCarrier.isEmpty()) {
            addTestInfo("CarrierName", "String", selectedCarrier);
        } else if (carrierName != null && !carrierName.isEmpty()) {
            addTestInfo("CarrierName", "String", carrierName);
        }
    }


    @Override
    public void teardown() {
    }


    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.CARRIER;
    }


    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }


    /**
     * Reads four system properties and returns the canonical name of the first one that matches,
     * or null when none does.
     */
    private String readCarrierFromProperties() {
        List<String> carrierPropList = new ArrayList<>();
        carrierPropList.add(DeviceProperties.getInstance().getSystemProperty("ro.build.characteristics", new Logger(this.getClass())));
        carrierPropList.add(DeviceProperties.getInstance().getSystemProperty("ro.com.google.clientidbase.am", new Logger(this.getClass())));
        carrierPropList.add(DeviceProperties.getInstance().getSystemProperty("ro.com.google.clientidbase.ms", new Logger(this.getClass())));
        carrierPropList.add(DeviceProperties.getInstance().getSystemProperty("ril.baseband.config.version", new Logger(this.getClass())));
        // Match Carrier
        return matchCarrierFromList(carrierPropList);
    }


    private String matchCarrier(String carrierName) {
        List<String> carrierPropList = new ArrayList<>();
        carrierPropList.add(carrierName);
        return matchCarrierFromList(carrierPropList);
    }


    /**
     * Checks entries in list order and returns on the first hit, so an earlier entry wins over a
     * later one. Within one entry, the T-Mobile patterns are tested before AT&T, Verizon and
     * MetroPCS.
     */
    private String matchCarrierFromList(List<String> carrierPropList) {
        String property;
        for (int i = 0; i < carrierPropList.size(); i++) {
            property = carrierPropList.get(i);
            // Each comparison lower-cases the property first, so "T-Mobile" and "TMO" both match.
            // "att" is a plain substring test, so any value containing those three letters that is
            // not caught by the T-Mobile patterns maps to AT&T.
            if (property.toLowerCase().equals("tmo")
                    || property.toLowerCase().contains("tmobile-us")
                    || property.toLowerCase().contains("tmobile")
                    || property.toLowerCase().contains("t-mobile")) {
                return "T-Mobile";
            } else if (property.toLowerCase().contains("att")
                    || property.toLowerCase().contains("at&t")) {
                return "AT&T";
            } else if (property.toLowerCase().contains("verizon")) {
                return "Verizon";
            } else if (property.toLowerCase().contains("metropcs")) {
                return "MetroPCS";
            }
        }
        return null;
    }


    @Override
    public void onStart() {
        // The dialog exists only after checkCarrier ran with a non-empty option list; otherwise
        // pressing start does nothing.
        if (carrierDialog != null) {
            carrierDialog.show();
        }
    }


    @Override
    public String getButtonString() {
        return this.getContext().getString(R.string.display_list_button_title);
    }


    @Override
    public TestState getPreconditionState() {
        return null;
    }


    @Override
    public boolean isDataCollector() {
        return true;
    }

}
