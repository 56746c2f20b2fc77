/*
 * Shows a configured list of choices and records which one the user picks. setArgument stores the
 * listArgument and instructions arguments. setup uses the listArgument value as a key into the
 * device arguments map and splits the stored value on commas into items. showDialogue then builds
 * the dialog, which onStart shows. A selection sets the text and passes the test, and saveTestInfo
 * later saves it under the same key.
 */
package com.raltevex.prodiagnosticscore.tests;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.gui.DisplayListAlertDialogBuilder;
import com.raltevex.prodiagnosticscore.utils.LocalizableString;
import com.raltevex.prodiagnosticscore.visualcontrol.DisplayListTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test that displays a list of items to the user, and records their selection from the list
 *
 * Uses a DisplayListAlertDialogBuilder to display the dialog
 */

public class DisplayListTest extends CenterTextTest implements StartButtonTestActivity.StartButtonInterface {
    /**
     * Its value is not the list itself but the key looked up in the device arguments map.
     * setArgument must supply it before setup or saveTestInfo runs.
     */
    private Argument listArgument;
    private LocalizableString instructions;
    /**
     * Created once in init and refilled on each setup.
     */
    private List<String> items;
    private String selectedItem;
    private DisplayListAlertDialogBuilder dialogBuilder;

    @Override
    public void init() {
        super.init();

        final DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.display_list_test_label);
        setDescription(R.string.carrier_name_test_description);

        setIconImage(descriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));
        setThumbnail(descriptor.getFileDrawable("images/test_icons/test_icon_os_version.png"));

        items = new ArrayList<>();
    }

    @Override
    public void setup() {
        super.setup();

        // parse arguments passed in to create list
        items.clear();
        // Cleared along with items, so a rerun with an empty list leaves onStart no stale dialog
        // to show.
        dialogBuilder = null;
        String[] items_array = new String[]{};
        if (DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey(listArgument.getValue())) {
            Argument argument = (Argument) DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().get(listArgument.getValue());

            String items_string = argument.getValue();

            if (items_string != null && !items_string.isEmpty()) {
                // For example, "red,green,blue" gives three items. String.split drops trailing
                // empty strings, so "a,b," also gives two items, while "a,,b" keeps an empty
                // middle entry.
                items_array = items_string.split(",");
            }

            // When the key is missing, items stays empty and showDialogue reports it as a
            // configuration error.
            Collections.addAll(items, items_array);
        }
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return DisplayListTestActivity.class;
    }

    @Override
    public boolean setArgument(Argument argument) {

        if (argument.getName().equals("listArgument")) {
            listArgument = argument;

            return true;
        } else if (argument.getName().equals("instructions")) {
            // Required whenever the list is non-empty, since showDialogue shows its string as the
            // results.
            instructions = (LocalizableString) Argument.getArgumentValue(argument);

            return true;
        }

        return super.setArgument(argument);
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public TestState getFirstRunState() {
        return new TestState(this, "SHOW_DIALOGUE", "showDialogue");
    }

    public TestState showDialogue() {

        // A placeholder until the listener replaces it with the chosen item.
        setText("?");

        final String name = getName();

        if (!items.isEmpty()) {
            dialogBuilder = new DisplayListAlertDialogBuilder(getContext(), items, name, new DisplayListAlertDialogBuilder.OnListItemSelectedListener() {

                @Override
                public void onListItemSelected(int position) {
                    // position indexes items, which is the same list handed to the dialog builder.
                    selectedItem = items.get(position);
                    setText(selectedItem);
                    setSystemResult(TestResult.TestExecutionResult.PASS);
                }
            });

            setResults(instructions.getString());
        } else {
            // An empty list still passes, so a misconfigured list does not fail the run.
            setResults(getContext().getString(R.string.display_list_test_config_error));
            setSystemResult(TestResult.TestExecutionResult.PASS);
        }

        return null;
    }

    @Override
    public void teardown() {

    }

    @Override
    public boolean isDataCollector() {
        return true;
    }

    public void saveTestInfo() {

        if (selectedItem != null && !selectedItem.isEmpty()) {
            // Keyed by the listArgument value, the same key setup used. Nothing is stored if no
            // item was chosen or the chosen item is an empty string.
            addTestInfo(listArgument.getValue(), "String", selectedItem);
        }

    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.INFO;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public void onStart() {
        // The builder is null when the list was empty or when showDialogue has not run since
        // setup.
        if (dialogBuilder != null) {
            dialogBuilder.show();
        }
    }

    @Override
    public String getButtonString() {
        return "select";
    }
}
