package com.raltevex.prodiagnosticscore.tests;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.TestEnvironment;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.framework.test.TestFactory;
import com.raltevex.prodiagnosticscore.framework.test.container.suite.Argument;

import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSensor;

/**
 * A phone of a given model, fitted with the given sensors before the program starts. A diagnostic
 * test runs on it as the consumer app's grid button runs it (a session, then runTestSaveResult), or
 * as the test chooser does, and its sensors report through Robolectric's sensor shadow.
 */
class SensorPhone {

    private final Map<Integer, Sensor> sensors = new HashMap<>();
    Test test;
    Activity activity;

    /**
     * @param model the phone's model number (Build.MODEL), or null for Robolectric's own
     */
    SensorPhone(String model, int... sensorTypes) {
        if (model != null) {
            ShadowBuild.setModel(model);
        }
        for (int type : sensorTypes) {
            Sensor sensor = ShadowSensor.newInstance(type);
            shadowOf(sensorManager()).addSensor(sensor);
            sensors.put(type, sensor);
        }
        TestEnvironment.restartProgram();
    }

    Sensor sensor(int type) {
        return sensors.get(type);
    }

    /**
     * Runs the test of the shipped definition, with the given arguments on top of the definition's.
     */
    Test run(String identifier, Argument... arguments) {
        ProDiagnosticsCore.getInstance().getTestRunController().runTestSaveResult(create(identifier, arguments));
        return startActivity();
    }

    /**
     * Runs the test as the test chooser does, where the device's test list does not apply.
     */
    Test choose(String identifier, Argument... arguments) {
        ProDiagnosticsCore.getInstance().getTestRunController().runTest(create(identifier, arguments));
        return startActivity();
    }

    private Test create(String identifier, Argument... arguments) {
        ProDiagnosticsCore.getInstance().getTestRunController().createNewTestSession();
        test = TestFactory.createInstance(identifier);
        for (Argument argument : arguments) {
            test.setArgument(argument);
        }
        return test;
    }

    private Test startActivity() {
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = TestEnvironment.activityFor(started).setup().get();
        return test;
    }

    /**
     * One reading of a fitted sensor (none for a sensor that the phone lacks), repeated so that
     * every averager of the tests holds it alone.
     */
    void send(int type, float... values) {
        Sensor sensor = sensors.get(type);
        if (sensor == null) {
            return;
        }
        try {
            for (int i = 0; i < 20; i++) {
                shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build(), sensor);
            }
        } catch (ConcurrentModificationException e) {
            // the test's own thread changed its listeners meanwhile: these readings are lost
        }
    }

    void await(TestResult.TestExecutionResult result) {
        TestEnvironment.idleUntil(() -> test.getSystemResult() == result, 10000);
    }

    /**
     * Stops the running test, as its activity's end would, so that its state thread does not run
     * on into the next test.
     */
    static void stopTest() {
        Test test = ProDiagnosticsCore.getInstance().getTestRunController().getCurrentTest();
        if (test != null) {
            test.stopAndWait();
        }
    }

    static Argument argument(String name, String value) {
        return new Argument(name, "String", value);
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

}
