/*
 * Badge showing a slot number whose background, a TransitionDrawable, fades in to mark a live
 * desktop connection and blinks once a second while the device is USB-plugged but not connected.
 * All of this runs only when the device arguments contain a SlotNumber key; otherwise the view
 * just shows its layout. Setup reads the current connection state, registers a battery-change
 * receiver that tracks the plugged state, and makes this view the desktop communication's delegate
 * so that onConnect and onConnectionLost reach it. The flags connected, plugged and blinking are
 * shared by the receiver, those callbacks and the blink task, and onDetachedFromWindow undoes the
 * receiver, the executor and the delegate.
 */
package com.raltevex.prodiagnosticscore.gui.views;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.TransitionDrawable;
import android.os.BatteryManager;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceArgumentsManager;
import com.raltevex.protobuf.communication.CommunicationLineDelegate;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SlotNumber extends LinearLayout implements CommunicationLineDelegate {

    private LinearLayout background;
    private TextView numberText;
    private ScheduledExecutorService blinkExecutor;
    private BroadcastReceiver batteryReceiver;
    /**
     * connected tracks the desktop link, plugged the last seen USB state, and blinking which way
     * the next toggle goes: true means the next tick fades out.
     */
    private boolean connected, plugged, blinking;

    public SlotNumber(Context context) {
        super(context);
        setup();
    }

    public SlotNumber(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public SlotNumber(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SlotNumber(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setup();
    }

    private void setup() {
        inflate(getContext(), R.layout.layout_slot_number, this);
        background = (LinearLayout) findViewById(R.id.slotNumberBackground);
        numberText = (TextView) findViewById(R.id.slotNumberTextView);

        if (DeviceArgumentsManager.getInstance().getDeviceArgumentsMap().containsKey("SlotNumber")) {
            // Check if connected
            if (ProDiagnosticsCore.getInstance().getCommunicationQueue().getDesktopCommunication() != null &&
                ProDiagnosticsCore.getInstance().getCommunicationQueue().getDesktopCommunication().isConnectionAvailable() &&
                !ProDiagnosticsCore.getInstance().getCommunicationQueue().getDesktopCommunication().isConnectionLost()) {

                // With connected set here, a later USB plug does not start blinking.
                connected = true;
                // Show the connected background immediately
                ((TransitionDrawable)background.getBackground()).startTransition(0);
            }

            // Register charging receiver
            IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                        // Only USB counts as plugged; AC or wireless power, or a missing extra
                        // (-1), leave isPlugged false.
                        boolean isPlugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1) == BatteryManager.BATTERY_PLUGGED_USB;

                        // The broadcast repeats on every battery update, so only a change in
                        // plugged state is acted on.
                        if (isPlugged != plugged) {
                            plugged = isPlugged;

                            // Do nothing if connection available, we already get the callback
                            if (plugged && !connected) {
                                // Each tick posts toggleBlink to the UI thread because views must
                                // be changed there; the initial delay of 0 makes the first fade-in
                                // start at once.
                                blinkExecutor = Executors.newSingleThreadScheduledExecutor();
                                blinkExecutor.scheduleAtFixedRate(new Runnable() {
                                    @Override
                                    public void run() {
                                        post(new Runnable() {
                                            @Override
                                            public void run() {
                                                toggleBlink();
                                            }
                                        });
                                    }
                                }, 0, 1, TimeUnit.SECONDS);
                            } else if (!plugged) {
                                if (blinkExecutor != null) {
                                    blinkExecutor.shutdown();
                                }

                                // This branch also runs when connected, so unplugging returns the
                                // background to its first layer in that case too.
                                resetFade();
                            }
                        }
                    }
                }
            };
            // Registered on the application context rather than the view's, so
            // onDetachedFromWindow must unregister it there.
            ProDiagnosticsCore.getInstance().getApplicationContext().registerReceiver(batteryReceiver, batteryFilter);

            // Set communication callback
            if (ProDiagnosticsCore.getInstance().getCommunicationQueue().getDesktopCommunication() != null) {
                ProDiagnosticsCore.getInstance().getCommunicationQueue().getDesktopCommunication().setDelegate(this);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // batteryReceiver is null when no SlotNumber argument was present or after a successful
        // unregister, so a second detach does not unregister again.
        if (batteryReceiver != null) {
            try {
                ProDiagnosticsCore.getInstance().getApplicationContext().unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (IllegalArgumentException iae) {
                Log.e(getClass().getSimpleName(), iae.getMessage());
            }
        }
        if (blinkExecutor != null) {
            blinkExecutor.shutdown();
            blinkExecutor = null;
        }
        // The next screen's badge may already have taken the delegate over, so only this badge's
        // own registration is cleared.
        if (ProDiagnosticsCore.getInstance().getCommunicationQueue().getDesktopCommunication() != null &&
            ProDiagnosticsCore.getInstance().getCommunicationQueue().getDesktopCommunication().getDelegate() == this) {
            ProDiagnosticsCore.getInstance().getCommunicationQueue().getDesktopCommunication().setDelegate(null);
        }
    }

    public void setSlotNumber(String number) {
        // E.g. number "3" displays "#3".
        numberText.setText("#" + number);
    }

    @Override
    public void onConnect() {
        // Set before the blink stops, so a battery broadcast that follows sees the badge as
        // connected and does not start blinking again.
        connected = true;

        if (blinkExecutor != null) {
            blinkExecutor.shutdown();
        }

        // The fade is posted so the drawable is changed on the UI thread.
        post(new Runnable() {
            @Override
            public void run() {
                fadeIn();
            }
        });
    }

    @Override
    public void onConnectionLost() {
        // Only a drop from connected acts, so a repeated lost callback does nothing.
        if (connected) {
            connected = false;

            // Blinking restarts only while USB-plugged; if unplugged, the background is left as it
            // was.
            if (plugged) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        blinkExecutor = Executors.newSingleThreadScheduledExecutor();
                        blinkExecutor.scheduleAtFixedRate(new Runnable() {
                            @Override
                            public void run() {
                                post(new Runnable() {
                                    @Override
                                    public void run() {
                                        toggleBlink();
                                    }
                                });
                            }
                        }, 0, 1, TimeUnit.SECONDS);
                    }
                });
            }
        }
    }

    private void fadeIn() {
        // Each fade takes 1000 ms and blink ticks come every second, so a full fade-in or fade-out
        // fits within one tick.
        if (background != null) {
            ((TransitionDrawable)background.getBackground()).startTransition(1000);
        }
    }

    private void fadeOut() {
        if (background != null) {
            ((TransitionDrawable) background.getBackground()).reverseTransition(1000);
        }
    }

    private void resetFade() {
        if (background != null) {
            ((TransitionDrawable) background.getBackground()).resetTransition();
        }
    }

    /**
     * Alternates: the first tick (blinking false) fades in and sets blinking true, and the next
     * fades out, giving a two-second on/off cycle.
     */
    private void toggleBlink() {
        if (background != null) {
            if (blinking) {
                fadeOut();
                blinking = false;
            } else {
                fadeIn();
                blinking = true;
            }
        }
    }
}
