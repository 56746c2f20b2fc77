/*
 * Checks that the device reports the expected charger connection and then keeps watching it, so a
 * plug that drops power even once marks the test failed. setArgument picks the expected source
 * (AC, USB or either). checkPlugState polls the sticky battery broadcast until that source is
 * seen, then hands over to refreshPlugState. refreshPlugState re-reads the same broadcast in a
 * loop, rewrites the on-screen HTML result on each pass and latches FAIL on the first disconnect.
 * Both states read only the two settings that setArgument writes.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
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
import com.raltevex.prodiagnosticscore.visualcontrol.BasicTestActivity;

/**
 *
 * This test performs 2 check functions:
 *
 *      -Make sure that the system recognizes a valid plug insert
 *      -Refresh the status on the screen upon any change..
 */
public class UsbWiggleTest extends Test {




    /**
     * Holds the battery broadcast from the latest poll; both states overwrite it on every pass.
     */
    private Intent batteryIntent;

    /**
     * Accepted values of the testType argument; only the AC and USB values are tested for by name
     * in setArgument.
     */
    public static final String USB_MODE = "usb_mode";
    public static final String AC_MODE = "ac_mode";
    public static final String BOTH_MODE = "both_mode";

	public static final String TEST_TYPE_NAME = "testType";



    /*RunTime settings */
    private int expectedPlugState;
    /**
     * When true, either BATTERY_PLUGGED_USB or BATTERY_PLUGGED_AC counts as plugged and
     * expectedPlugState is not read; when false, only the single source held in expectedPlugState
     * counts.
     */
    private boolean bothMode;



    @Override
    public void init(){
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();

        setName(R.string.usb_wiggle_test_label);
        setDescription(R.string.usb_wiggle_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_usb_wiggle.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_usb_wiggle.png"));

        setDetailsImage("images/test_panels/usb_wiggle_test.png");

    }

    @Override
    public boolean doesRunInBackground() {
        return true;
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {

        return BasicTestActivity.class;
    }

    @Override
    public void teardown(){

    }

    @Override
    public boolean setArgument(Argument arg){


        // Only the testType argument is handled here; every other argument goes to the base class.
        // Any value other than ac_mode or usb_mode, both_mode included, selects both mode and
        // leaves expectedPlugState unchanged.
        if(arg.equals(TEST_TYPE_NAME)){

            String value = arg.getValue();

            if (value.equals(AC_MODE)) {

                expectedPlugState = BatteryManager.BATTERY_PLUGGED_AC;
                bothMode = false;
            }

            else if  (value.equals(USB_MODE)) {
                expectedPlugState = BatteryManager.BATTERY_PLUGGED_USB;
                bothMode = false;
            }

            else if (value.equals(BOTH_MODE))
                bothMode = true;
            else
                bothMode = true;


            return true;
        }


        return super.setArgument(arg);

    }




    @Override
    public TestState getFirstRunState(){


        // The third argument names the method this state runs, so polling begins in
        // checkPlugState.
        TestState checkStateTestState = new TestState(this,"CHECK_USB_PLUG_STATE","checkPlugState");

        return checkStateTestState;

    }

    public TestState checkPlugState(){

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and just returns the current sticky
        // ACTION_BATTERY_CHANGED intent, so this is a one-off read. EXTRA_PLUGGED then falls back
        // to -1 when the extra is absent.
        batteryIntent = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, ifilter);

        // Which power source is plugged in?

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        if(bothMode){

            // A wireless source or the -1 fallback counts as not plugged, so the prompt is shown
            // and this same state is queued again through a TimerTestState built with 250.
            if(status == BatteryManager.BATTERY_PLUGGED_USB  || status == BatteryManager.BATTERY_PLUGGED_AC) {
                 return new TestState(this, "REFRESH_PLUG_STATE", "refreshPlugState");
            }
            else{
                setResults(getContext().getString(R.string.usb_wiggle_test_result_plug_in));
                TestState checkStateTestState = new TimerTestState(this,"CHECK_USB_PLUG_STATE","checkPlugState",250);
                return checkStateTestState;
            }
        }

        else {

            // Example: in usb_mode a charger that reports BATTERY_PLUGGED_AC differs from
            // expectedPlugState, so the USB prompt is shown and polling goes on; control moves to
            // refreshPlugState only once USB is reported.
            if (status != expectedPlugState) {
                if (expectedPlugState == BatteryManager.BATTERY_PLUGGED_USB) {
                    setResults(getContext().getString(R.string.usb_wiggle_test_result_plug_in_usb));
                } else if (expectedPlugState == BatteryManager.BATTERY_PLUGGED_AC) {
                    setResults(getContext().getString(R.string.usb_wiggle_test_result_plug_in_ac));
                }
                TestState checkStateTestState = new TimerTestState(this, "CHECK_USB_PLUG_STATE", "checkPlugState", 250);
                return checkStateTestState;
            } else {
                return new TestState(this, "REFRESH_PLUG_STATE", "refreshPlugState");
            }
        }


    }


    /**
     * Rebuilds the whole result string on every pass and always queues itself again with 50, so no
     * branch in this method ends the loop.
     */
    public TestState refreshPlugState(){


        StringBuilder sb = new StringBuilder();
            IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryIntent = ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(null, ifilter);

            // Which power source is plugged in?

        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);

        Context context = getContext();
        sb.append(context.getString(R.string.usb_wiggle_test_plug_state));
        sb.append(" ");

          if(bothMode){

            if(status == BatteryManager.BATTERY_PLUGGED_USB  || status == BatteryManager.BATTERY_PLUGGED_AC){
                sb.append(context.getString(R.string.usb_wiggle_test_connected));

                // FAIL is sticky: once any pass has seen the plug missing, later connected passes
                // keep FAIL and add no pass tag. This is what catches a plug that drops out while
                // it is being wiggled.
                if(getSystemResult() != TestResult.TestExecutionResult.FAIL) {
                    setSystemResult(TestResult.TestExecutionResult.PASS);
                    sb.append(" - ");
                    sb.append(context.getString(R.string.pass_html));
                }
            }
            else{
                sb.append(context.getString(R.string.usb_wiggle_test_disconnected));
                setSystemResult(TestResult.TestExecutionResult.FAIL);
            }
        }
        else {

            if (status != expectedPlugState) {


                sb.append(context.getString(R.string.usb_wiggle_test_disconnected));

                setSystemResult(TestResult.TestExecutionResult.FAIL);


            } else {


                sb.append(context.getString(R.string.usb_wiggle_test_connected));
                if(getSystemResult() != TestResult.TestExecutionResult.FAIL) {
                    setSystemResult(TestResult.TestExecutionResult.PASS);
                    sb.append(" - ");
                    sb.append(context.getString(R.string.pass_html));
                }
            }
        }

          // Example: plugged, then unplugged once, then plugged again shows "connected" on the
          // first line and the unplugged line with its fail tag below it, because the system
          // result stayed FAIL.
          if(getSystemResult() == TestResult.TestExecutionResult.FAIL){
              sb.append("<br>");
              sb.append(context.getString(R.string.usb_wiggle_test_unplugged));
              sb.append(" - ");
              sb.append(context.getString(R.string.fail_html));
          }



          setResults(sb.toString());
          return new TimerTestState(this,"REFRESH_PLUG_STATE","refreshPlugState",50);




    }





    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.USB;
    }

    @Override
    public TestSupport getTestSupport(){
        return TestSupport.ENABLED;
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }



}
