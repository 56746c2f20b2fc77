/*
 * Hides the system bars for test activities. The window is made full screen at creation, and
 * setLayout hides the navigation bar on devices whose descriptor reports one. On API 19 and up,
 * sticky immersive mode keeps the bar hidden; on API 14 to 18, a visibility listener hides it
 * again a second after it reappears. setNavigationBarVisibility lets subclasses show the bar or
 * hide it again, and it flips the shared navigationBarVisible flag that the delayed re-hide
 * checks.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.raltevex.prodiagnosticscore.framework.TestActivity;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * The application UI without system bars
 */
public abstract class FullScreenTestActivity extends TestActivity
{
    /**
     * Starts from the device descriptor and is inverted by setNavigationBarVisibility, so true
     * means hiding is enforced.
     */
    private Boolean navigationBarVisible;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Assigned before super.onCreate because setLayout unboxes this Boolean, and unboxing a
        // null would throw.
        navigationBarVisible = DeviceDescriptorManager.getInstance().getDeviceDescriptor().hasNavigationBar();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @Override
    public void setLayout()
    {
        // Does nothing below API 14 or on devices without a navigation bar.
        if (Build.VERSION.SDK_INT >= 14 && navigationBarVisible)
        {
            final View decorView = getWindow().getDecorView();

            int uiOptions = 0;
            // API 19 and up relies on sticky immersive mode, and below that a visibility listener
            // hides the bar again.
            if (Build.VERSION.SDK_INT >= 19)
            {
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            }
            else
            {
                uiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
                {
                    @Override
                    public void onSystemUiVisibilityChange(int visibility)
                    {
                        // When the navigation bar comes back, hide it again
                        if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                && navigationBarVisible)
                        {
                            // تأخير المهمة لمدة ثانية واحدة
                            ScheduledExecutorService ses = Executors.newSingleThreadScheduledExecutor();
                            // A throwaway executor runs the task once, and calling shutdown still
                            // lets the delayed task run; the hide itself is posted to the UI
                            // thread.
                            long delayInMS = 1000;
                            ses.schedule(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Rechecked at run time, so a
                                            // setNavigationBarVisibility(true) call made during
                                            // the delay keeps the bar shown.
                                            if (navigationBarVisible)
                                                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                                        }
                                    });
                                }
                            }, delayInMS, TimeUnit.MILLISECONDS);
                            ses.shutdown();
                        }
                    }
                });
            }
            // Applied after the listener is installed, so on older APIs any reveal of the bar from
            // here on is caught.
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * The flag changes at once on the calling thread, while the flags change on the UI thread. For
     * example, setNavigationBarVisibility(true) sets the flag to false and clears all UI flags
     * with 0, while false reapplies the same hiding flags as setLayout.
     */
    @SuppressLint("NewApi")
    protected void setNavigationBarVisibility(final boolean visible)
    {
        if (Build.VERSION.SDK_INT >= 14)
        {
            final View decorView = getWindow().getDecorView();
            navigationBarVisible = !visible;
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!navigationBarVisible)
                    {
                        decorView.setSystemUiVisibility(0);
                    }
                    else
                    {
                        int uiOptions = 0;
                        if (Build.VERSION.SDK_INT >= 19)
                        {
                            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        }
                        else
                        {
                            uiOptions = uiOptions | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                        }
                        decorView.setSystemUiVisibility(uiOptions);
                    }

                }

            });
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Runs after the base resume each time the activity returns to the foreground.
        resetFullScreen();
    }
}
