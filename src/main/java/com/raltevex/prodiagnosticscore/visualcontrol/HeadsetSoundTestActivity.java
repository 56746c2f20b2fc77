/*
 * On devices whose descriptor is a ZTEZmaxDeviceDescriptor, turns the Dolby DS effect off while
 * the activity is started. onStart binds a DsClient whose connect callback records the current on
 * state and then switches the effect off. onStop writes the recorded state back before unbinding.
 * On other devices both overrides only defer to the parent.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.dolby.DsClient;
import android.dolby.IDsClientEvents;
import android.os.RemoteException;
import android.util.Log;

import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.ZTEZmaxDeviceDescriptor;

/**
 * Activity class extended for the headset test so that on ZTE devices, it can disable the Dolby sound effects while the test is running.
 */
public class HeadsetSoundTestActivity extends StartButtonTestActivity
{
    private boolean savedDsOn;
    /**
     * True only after the connect callback has read the original state; it guards the restore so
     * that a state never read is not written back.
     */
    private boolean dsStateSaved;
    /**
     * Created only on the ZTE Zmax path, and onStop uses it under the same descriptor check.
     */
    private DsClient dsClient;

    @Override
    public void onStart()
    {
        super.onStart();

        if(DeviceDescriptorManager.getInstance().getDeviceDescriptor() instanceof ZTEZmaxDeviceDescriptor)
        {
            dsClient = new DsClient();
            dsClient.setEventListener(new IDsClientEvents()
            {
                @Override
                public void onClientConnected()
                {
                    try
                    {
                        // Read before switching off, so the user's setting, whether on or off, can
                        // be restored later.
                        savedDsOn = dsClient.getDsOn();
                        dsStateSaved = true;
                        dsClient.setDsOn(false);
                    }
                    catch (RemoteException e)
                    {
                        // A failed read or write is only logged. If the read failed, the flag
                        // stays false and nothing is restored.
                        Log.e(getClass().getSimpleName(), String.valueOf(e.getMessage()), e);
                    }
                }

                @Override
                public void onClientDisconnected()
                {

                }

                @Override
                public void onProfileSettingsChanged(int i)
                {

                }

                @Override
                public void onEqSettingsChanged(int i, int i1)
                {

                }

                @Override
                public void onProfileSelected(int i)
                {

                }

                @Override
                public void onProfileNameChanged(int i, String s)
                {

                }

                @Override
                public void onDsOn(boolean b)
                {

                }
            });
            // The save and the switch-off happen only when onClientConnected is called back after
            // this bind.
            dsClient.bindDsService(this);
        }
    }

    @Override
    public void onStop()
    {
        if(DeviceDescriptorManager.getInstance().getDeviceDescriptor() instanceof ZTEZmaxDeviceDescriptor)
        {
            try
            {
                if(dsStateSaved)
                {
                    // Cleared before the write, so a later onStop does not restore again, even if
                    // the write throws.
                    dsStateSaved = false;
                    dsClient.setDsOn(savedDsOn);
                }

                // Unbinding runs whether or not a state was saved. It is skipped if the restore
                // throws, since both share one try block.
                dsClient.unBindDsService(this);
            }
            catch (RemoteException e)
            {
                Log.e(getClass().getSimpleName(), String.valueOf(e.getMessage()), e);
            }
        }
        super.onStop();
    }
}
