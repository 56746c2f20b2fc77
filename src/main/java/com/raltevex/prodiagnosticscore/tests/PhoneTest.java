/*
 * Shows the configured phone number with a start button and waits for the operator to press it. It
 * then either opens the system dialer or places the call directly. The onStart button callback
 * sets an AtomicBoolean that the waitStart step polls on a timer, so the press and the polling can
 * happen on different threads. The phoneNumber argument must be set before the run; without it the
 * test fails at once. The result is PASS as soon as the call intent is started, and the outcome of
 * the call is not checked.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class PhoneTest extends StartButtonTest implements StartButtonTestActivity.StartButtonInterface {

    private boolean dialOnly;
    private String phoneNumber;

    /**
     * Written by onStart and read by waitStart; setup clears it so each run needs a new press.
     */
    private AtomicBoolean startRequested;

    @Override
    public void init() {
        super.init();
        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.phone_test_label);
        setDescription(R.string.phone_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_phone.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_phone.png"));
        setDetailsImage("images/test_panels/phone_test.png");

        startRequested = new AtomicBoolean(false);
        dialOnly = false;
        phoneNumber = "";

        // The start button state stays off until getFirstRunState has a number to show.
        setStartButtonState(false);
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return StartButtonTestActivity.class;
    }

    @Override
    public void setup() {
        super.setup();
        startRequested.set(false);
    }

    @Override
    public TestState getFirstRunState() {

        // phoneNumber starts as an empty string in init, so an empty value means the argument was
        // never given.
        if(phoneNumber.equals("")) {
            setResults("Missing a phoneNumber Argument");
            setSystemResult(TestResult.TestExecutionResult.FAIL);
            return null;
        }

        // The label resource is a format string whose placeholder receives the number.
        String resultsText = String.format(getContext().getString(R.string.phone_test_results), phoneNumber);
        setResults(resultsText);
        setStartButtonState(true);
        return new TestState(this, "WAIT_START_OF_TEST", "waitStart");
    }

    public TestState waitStart(){

        if(startRequested.get()){
            return new TestState(this, "DIAL_NUMBER", "dialNumber");
        }

        // The button state is switched on again on every poll until a press is seen.
        setStartButtonState(true);
        return new TimerTestState(this, "WAIT_START_OF_TEST", "waitStart", 250);
    }

    public TestState dialNumber(){
        Intent callIntent = new Intent();

        // ACTION_DIAL only opens the dialer with the number filled in. ACTION_CALL places the call
        // and needs the CALL_PHONE permission listed in getPermissions.
        if(dialOnly)
            callIntent.setAction(Intent.ACTION_DIAL);
        else
            callIntent.setAction(Intent.ACTION_CALL);

        callIntent.setData(Uri.parse("tel:" + phoneNumber));
        // Lets startActivity run from a context that is not an Activity.
        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(callIntent);

        setSystemResult(TestResult.TestExecutionResult.PASS);
        return null;
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.PHONE;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public void onStart() {
        startRequested.set(true);
    }

    @Override
    public String getButtonString() {
        // The label follows dialOnly, so it names the action that dialNumber will take.
        if(dialOnly)
            return getContext().getString(R.string.phone_test_button_label_dial);
        else
            return getContext().getString(R.string.phone_test_button_label_call);
    }

    @Override
    public boolean setArgument(Argument a) {
        if(a.equals("dialOnly")){
            dialOnly = Argument.getBooleanValue(a.getValue());
            return true;
        }

        if(a.equals("phoneNumber")){
            phoneNumber = a.getValue();
            return true;
        }

        return super.setArgument(a);
    }

    @Override
    public List<String> getPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.READ_PHONE_STATE);
        permissions.add(Manifest.permission.CALL_PHONE);

        return permissions;
    }
    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }

    @Override
    public void teardown() {
        // Nothing to be done yet
    }


}
