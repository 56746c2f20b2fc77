/*
 * Runs the hall sensor test screen. Pressing start hides the scroll view and button bar, adds a
 * HallSensorView that draws one circle per sensor of the HallSensorTest, and starts a
 * single-thread scheduler that posts the instruction toast to the UI thread every two seconds.
 * Result updates redraw the view, so each circle's colour follows that sensor's pass state. The
 * back handler, the system-result handler and onStop share the scheduler, the toast and the view;
 * all three stop the toast loop, and back or a passing system result also hide the view and bring
 * the normal screen back. setLayout must run before the view draws, because onDraw reads the test
 * it stores.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.Test;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.result.TestResult;
import com.raltevex.prodiagnosticscore.gui.views.Toast;
import com.raltevex.prodiagnosticscore.tests.HallSensorTest;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class HallSensorTestActivity extends StartButtonTestActivity
{
    private RelativeLayout testRelativeLayout;
    private HallSensorView hallSensorView;
    private HallSensorTest hallSensorTest;
    /**
     * Created anew on each start press and shut down by back, a passing system result or onStop,
     * which ends the repeating toast.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Holds only the most recent toast created by the loop, so cancelling it hides that one toast.
     */
    private Toast instructionToast;

    @Override
    public void setLayout()
    {
        super.setLayout();

        // Cached with its concrete type for HallSensorView.onDraw, which reads the sensor list on
        // every redraw.
        hallSensorTest = (HallSensorTest) getTest();
    }

    @Override
    protected void onStartButtonPress()
    {
        super.onStartButtonPress();

        // View changes must happen on the UI thread, so they are posted through runOnUiThread.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                scrollView.setVisibility(View.GONE);
                buttonBar.setVisibility(View.GONE);

                testRelativeLayout = (RelativeLayout) findViewById(R.id.testRelativeLayout);
                hallSensorView = new HallSensorView(HallSensorTestActivity.this);
                testRelativeLayout.addView(hallSensorView);
            }
        });

        scheduler = Executors.newSingleThreadScheduledExecutor();
        // Initial delay 0 and period 2 seconds: the first toast is posted at once and a new one
        // follows at 2 s, 4 s and so on, until the executor is shut down.
        scheduler.scheduleAtFixedRate(new Runnable()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        instructionToast = new Toast(HallSensorTestActivity.this);
                        instructionToast.setText(getString(R.string.hall_ic_test_instructions));
                        instructionToast.setDuration(0);
                        instructionToast.setGravity(Gravity.CENTER, 0, 0);
                        instructionToast.show();
                    }
                });
            }
        },0,2, TimeUnit.SECONDS);

    }

    @Override
    public void onBackPressed()
    {
        // While the sensor view is visible, back closes it, stops the toast loop and restores the
        // scroll view and button bar. Only a later back, or a back with no visible view, goes to
        // the default handling.
        if(hallSensorView != null && hallSensorView.getVisibility() == View.VISIBLE)
        {
            if (instructionToast != null)
            {
                instructionToast.cancel();
            }

            if (scheduler != null)
            {
                scheduler.shutdown();
            }

            hallSensorView.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            buttonBar.setVisibility(View.VISIBLE);
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void updateResults(Test test)
    {
        super.updateResults(test);

        // Null until the start button has been pressed, so before then there is nothing to redraw.
        if ((hallSensorView != null))
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Triggers onDraw, which re-reads each sensor's passed flag.
                    hallSensorView.invalidate();
                }
            });

        }
    }

    @Override
    public void updateSystemResults(Test test)
    {
        super.updateSystemResults(test);

        // Only a PASS system result ends the visual part; any other result leaves the view and the
        // toast loop running.
        if (test.getSystemResult().equals(TestResult.TestExecutionResult.PASS))
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (instructionToast != null)
                    {
                        instructionToast.cancel();
                    }

                    if (scheduler != null)
                    {
                        scheduler.shutdown();
                    }

                    if (hallSensorView != null)
                    {
                        hallSensorView.setVisibility(View.GONE);
                    }

                    scrollView.setVisibility(View.VISIBLE);
                    buttonBar.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    @Override
    public void onStop()
    {
        // Stops the repeating toasts when the activity leaves the foreground, so none keep
        // appearing over other screens.
        if (instructionToast != null)
        {
            instructionToast.cancel();
        }

        if (scheduler != null)
        {
            scheduler.shutdown();
        }

        super.onStop();
    }

    /**
     * Custom view that draws a circle for each hall sensor, green when it has passed and red otherwise.
     */
    public class HallSensorView extends View
    {
        private Paint passPaint;
        private Paint failPaint = new Paint();

        public HallSensorView(Context context)
        {
            super(context);
            failPaint.setColor(Color.RED);
            passPaint = new Paint();
            passPaint.setColor(Color.GREEN);
        }

        @Override
        protected void onDraw(Canvas canvas)
        {
            // Each circle is centred on the sensor's own coordinates. Its radius is 100 on a PHONE
            // device type and 50 on any other type, and it is green for a passed sensor and red
            // for the rest.
            for (DeviceDescriptor.HallSensor sensor : hallSensorTest.getHallSensors())
            {
                if (sensor.isPassed())
                {
                    if (DeviceDescriptorManager.getInstance().getDeviceDescriptor().getDeviceType().equals(DeviceDescriptor.DeviceType.PHONE))
                    {
                        canvas.drawCircle(sensor.getX(), sensor.getY(), 100, passPaint);
                    }
                    else
                    {
                        canvas.drawCircle(sensor.getX(), sensor.getY(), 50, passPaint);
                    }
                }
                else
                {
                    if (DeviceDescriptorManager.getInstance().getDeviceDescriptor().getDeviceType().equals(DeviceDescriptor.DeviceType.PHONE))
                    {
                        canvas.drawCircle(sensor.getX(), sensor.getY(), 100, failPaint);
                    }
                    else
                    {
                        canvas.drawCircle(sensor.getX(), sensor.getY(), 50, failPaint);
                    }
                }
            }
        }
    }
}
