/*
 * Runs a voice recognition test on the start-button test base and shows it in its own activity.
 * Its first and only state checks network connectivity and, while the device is offline, puts a
 * data-connection instruction in the results. The check re-arms itself every 500, so the message
 * appears and clears as connectivity changes. teardown and onStart are empty overrides.
 */
package com.raltevex.prodiagnosticscore.tests;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.test.TestState;
import com.raltevex.prodiagnosticscore.framework.test.TestTypes;
import com.raltevex.prodiagnosticscore.framework.test.TimerTestState;
import com.raltevex.prodiagnosticscore.visualcontrol.StartButtonTestActivity;
import com.raltevex.prodiagnosticscore.visualcontrol.VoiceRecognitionTestActivity;

public class VoiceRecognitionTest extends StartButtonTest implements StartButtonTestActivity.StartButtonInterface {

    @Override
    public void init() {
        super.init();

        DeviceDescriptor deviceDescriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
        setName(R.string.voice_recognition_test_label);
        setDescription(R.string.voice_recognition_test_description);
        setIconImage(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setThumbnail(deviceDescriptor.getFileDrawable("images/test_icons/test_icon_audio_record.png"));
        setDetailsImage("images/test_panels/main_microphone_record_test.png");
    }

    @Override
    public void setup() {
        super.setup();
    }

    @Override
    public void teardown() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public Class<? extends TestActivity> getActivityClass() {
        return VoiceRecognitionTestActivity.class;
    }

    @Override
    public TestState getFirstRunState() {
        // The run begins at the connectivity check, the state that then repeats itself.
        return new TestState(this, "CHECK_CONNECTIVITY", "checkConnectivity");
    }

    public TestState checkConnectivity() {
        // Empty by default, so the results text is cleared whenever a network is present.
        String results = "";

        // The check runs only on API level 22 and above; below that the results are always set to
        // empty.
        if (Build.VERSION.SDK_INT >= 22) {

            ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);//CHECK NETWORK
            // A null active network means there is no default network, and it is treated the same
            // as a network that is neither connected nor connecting.
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

            if (activeNetworkInfo == null || !activeNetworkInfo.isConnectedOrConnecting()) {
                results = getContext().getString(R.string.voice_recognition_test_data_instruction);
            }
        }

        // Results are rewritten on every tick, so the instruction disappears as soon as a
        // connection returns.
        setResults(results);

        // Always returns its own state, so the check repeats every 500 for as long as this state
        // is active.
        return new TimerTestState(this, "CHECK_CONNECTIVITY", "checkConnectivity", 500);
    }

    @Override
    public TestTypes.TestType getTestType() {
        return TestTypes.TestType.VOICE_RECOGNITION;
    }

    @Override
    public Test.TestSupport getTestSupport() {
        return Test.TestSupport.ENABLED;
    }

    @Override
    public String getButtonString() {
        return getContext().getString(R.string.start);
    }

    @Override
    public TestState getPreconditionState() {
        return null;
    }
}
