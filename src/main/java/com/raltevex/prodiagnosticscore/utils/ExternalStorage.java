/*
 * Singleton that finds the removable SD card, or failing that the primary external storage, and
 * records its mount point, size, free space and a state string. The constructor picks a detection
 * path by API level, confirms the mount in /proc/mounts and reads sizes through StatFs. A receiver
 * registered in the constructor re-detects the path on each media event, updates the same fields
 * and calls the registered listeners. The getters mostly return these cached values. getInstance
 * builds the object and needs ProDiagnosticsCore to already hold an application context.
 */
package com.raltevex.prodiagnosticscore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExternalStorage {
    /**
     * Absolute path of the detected volume, null until detection sets it. The receiver,
     * setSdCardMountPoint and checkIfSdCardMounted can all replace it later.
     */
    private String mountPoint = null;
    /**
     * Whole megabytes, 0 until read and reset to 0 by removal-type events; availableMb follows the
     * same rule.
     */
    private int sizeMb;
    private int availableMb;
    private Boolean sdCardFound;
    private Boolean mounted;
    /**
     * Holds "unknown", "mounted", "nofs", "unmountable", "unmounted", "removed" or "bad_removal",
     * or an Environment state string on the primary-storage fallback.
     */
    private String state;
    private Logger logger = new Logger(getClass());
    /**
     * Called after each media event that matches the mount point.
     */
    private List<ExternalStorageListener> listeners;
    private static ExternalStorage instance;

    public interface ExternalStorageListener {
        void onExternalStorageChanged();
    }
    /**
     * Each branch sets sdCardFound and usually mountPoint; the shared tail below then reads mount
     * status and sizes.
     */
    private ExternalStorage(Context context) {

        this.sdCardFound = false;
        this.mounted = false;
        this.state = "unknown";
        this.sizeMb = 0;
        this.availableMb = 0;
        listeners = new ArrayList<>();
        // Initial initialisation of the external storage
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// marshmallow and above
            // This default is kept when no entry in /storage matches, so on Android 6 and later a
            // card always counts as found.
            this.mountPoint = "/storage/1234-5678";
            this.sdCardFound = true;
            File folder = new File("/storage/");
            if(folder.isDirectory()) {
                for (int i=0;i<folder.listFiles().length;i++) {
                    File file = folder.listFiles()[i];
                    // Matches nine-character names containing a dash, such as "ABCD-1234"; if
                    // several match, the last one in listing order wins.
                    if(file.getName().contains("-") && file.getName().length() == 9 ) {
                        this.mountPoint = file.getAbsolutePath();
                    }
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // The environment variable is tried first and the "external_sd_path" system property
            // second; an empty result counts as no card.
            this.mountPoint = System.getenv("SECONDARY_STORAGE");
            if(this.mountPoint==null) {
                this.mountPoint = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("external_sd_path",logger);
            }
            if(this.mountPoint!=null && !this.mountPoint.isEmpty()) {
                this.sdCardFound = true;
            } else {
                this.sdCardFound = false;
            }
        } else {
            File internalSdFstabFile = new File(Environment.getRootDirectory().getAbsolutePath()+"/etc/internal_sd.fstab");
            File voldFstabFile = new File(Environment.getRootDirectory().getAbsolutePath()+"/etc/vold.fstab");
            File voldConfFile = new File(Environment.getRootDirectory().getAbsolutePath()+"/etc/vold.conf");
            // Only the first config file that exists is parsed; detectSdCardFromFstab also stores
            // the mount point it finds.
            if(internalSdFstabFile.exists()) {
                this.sdCardFound = this.detectSdCardFromFstab(internalSdFstabFile.getPath());
            } else if (voldFstabFile.exists()){
                this.sdCardFound = this.detectSdCardFromFstab(voldFstabFile.getPath());
            } else if (voldConfFile.exists()){
                this.sdCardFound = this.detectSdCardFromFstab(voldConfFile.getPath());
            } else {
                this.sdCardFound = false;
            }
        }
        // A card that is found but missing from /proc/mounts keeps state "unknown" and zero sizes.
        if(this.sdCardFound && this.mountPoint != null) {
            this.mounted = isMountedInProcMounts();
            if(this.mounted) {
                this.sizeMb = calculateSdCardSizeMb(this.mountPoint);
                this.availableMb = calculateSdCardAvailableMb(this.mountPoint);
                this.state = "mounted";
            }
        } else if(!this.sdCardFound) {
            // fall back to the primary external storage
            this.mountPoint = Environment.getExternalStorageDirectory().getAbsolutePath();
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The state decides the mounted flag, but sizes are read whatever the state, and a
            // StatFs failure yields 0.
            this.state = Environment.getExternalStorageState();
            this.mounted = this.state.equals(Environment.MEDIA_MOUNTED);
            this.sizeMb = calculateSdCardSizeMb(this.mountPoint);
            this.availableMb = calculateSdCardAvailableMb(this.mountPoint);
        }

        // Register receiver to track changes in the external storage
        context.registerReceiver(new BroadcastReceiver() {
            // Runs for each action in getRescanIntentFilter: it re-detects the path, filters by
            // mount point, updates the fields and then notifies.
            @Override
            public void onReceive(Context context, final Intent intent) {
                //re-detect the sdcard filesystem
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {// marshmallow and above
                    // Repeats the constructor's /storage scan so a card inserted after startup is
                    // picked up; with no match, the previous mountPoint is kept.
                    File folder = new File("/storage/");
                    if(folder.isDirectory()) {
                        for (int i=0;i<folder.listFiles().length;i++) {
                            File file = folder.listFiles()[i];
                            if(file.getName().contains("-") && file.getName().length() == 9 ) {
                                mountPoint = file.getAbsolutePath();
                                sdCardFound = true;
                            }
                        }
                    }
                }
                if(DeviceDescriptorManager.getInstance().getDeviceDescriptor().refreshSdCardMountPoint()) {
                    mountPoint = ProDiagnosticsCore.getInstance().getDeviceProperties().getSystemProperty("external_sd_path",true,logger);// this is required to pickup the new sdcard path
                }

                String tmpMountPoint = "";
                try {
                    // The canonical form lets the check below match URIs that carry the resolved
                    // path of a symlinked mount point. If this call fails, tmpMountPoint stays
                    // empty, and because every string contains the empty string, any event then
                    // passes.
                    tmpMountPoint = new File(mountPoint).getCanonicalPath();
                } catch (IOException e) {
                    Log.e(getClass().getSimpleName(), e.getMessage());
                }
                if(intent.getDataString().contains(mountPoint) || intent.getDataString().contains(tmpMountPoint) ) {

                    String action = intent.getAction();
                    if (action.equals(Intent.ACTION_MEDIA_NOFS)) {
                        sizeMb = 0;
                        availableMb = 0;
                        mounted = false;
                        state = "nofs";
                    } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTABLE)){
                        sizeMb = 0;
                        availableMb = 0;
                        mounted = false;
                        state = "unmountable";
                    } else if(action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        // read the sizes after a 500ms delay
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // This runs on the receiver thread's looper 500 ms later.
                                // Listeners are notified here, after the values are updated.
                                sizeMb = calculateSdCardSizeMb(mountPoint);
                                availableMb = calculateSdCardAvailableMb(mountPoint);
                                mounted = true;
                                state = "mounted";
                                notifiyListeners();
                            }
                        }, 500);
                        // Returning here skips the notify below, so listeners hear about a mount
                        // only once, from the delayed runnable after the sizes are re-read.
                        return;
                    } else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)){
                        sizeMb = 0;
                        availableMb = 0;
                        mounted = false;
                        state = "unmounted";
                    } else if (action.equals(Intent.ACTION_MEDIA_REMOVED)){
                        sizeMb = 0;
                        availableMb = 0;
                        mounted = false;
                        state = "removed";
                    } else if (action.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
                        sizeMb = 0;
                        availableMb = 0;
                        mounted = false;
                        state = "bad_removal";
                    }

                    // Only the five non-mount actions reach this point, each having already zeroed
                    // the sizes and cleared mounted.
                    notifiyListeners();
                }
            }
        }, getRescanIntentFilter());
    }

    public void addListener(ExternalStorageListener externalStorageListener) {
        // Adding a listener that is already present, judged by equals, does nothing.
        if(!listeners.contains(externalStorageListener)) {
            listeners.add(externalStorageListener);
        }
    }
    public void removeListener(ExternalStorageListener externalStorageListener) {
        if(listeners.contains(externalStorageListener)) {
            listeners.remove(externalStorageListener);
        }
    }

    /**
     * Calls each listener synchronously on the caller's thread, in the order they were added.
     */
    public void notifiyListeners() {
        for(ExternalStorageListener listener : listeners) {
            listener.onExternalStorageChanged();
        }
    }

    /**
     * Rounds up, so 30436 MB gives 29.72 and then 30 GB, and any non-zero size under 1024 MB gives
     * 1.
     */
    public int getSdCardSizeGb() {
        // round up to whole GBs
        return (int) Math.ceil(((double) sizeMb / 1024));
    }

    public int getSdCardSizeMb() {
        return sizeMb;
    }
    
    public int getSdCardSizeAvailableMb() {
    		return availableMb;
    }
    
    /**
     * Queries StatFs again instead of using the cached fields, and returns the share that is not
     * available.
     */
    public int getSdCardSizeAvailablePercent() {
        float availableSize = calculateSdCardAvailableMb(mountPoint);
        float size = calculateSdCardSizeMb(this.mountPoint);

        int percent = 0;

        if(availableSize > 0 && size > 0) {
            // For example, 2000 MB free of 8000 MB gives 100 * (1 - 0.25) = 75; a zero value,
            // including a completely full card, leaves the result at 0.
            percent = (int)(100 * (1 - ((availableSize/size))));
        }

        return percent;
    }

    /**
     * The cached state applies only when a card was found; otherwise the live primary-storage
     * state is returned.
     */
    public String getSdCardState() {
        if(this.sdCardFound) {
            return this.state;
        } else {
            return Environment.getExternalStorageState();
        }
    }

    public String getSdCardMountPoint() {
        return this.mountPoint;
    }

    public void setSdCardMountPoint(String mountPoint) {
        this.mountPoint = mountPoint;
    }

    public Boolean isSdCardMounted() {
        return mounted;
    }

    /**
     * Returns true at the first /proc/mounts line that names the mount point or its canonical path
     * and passes the device rule below. It returns false for a null mount point, no match or a
     * read error, and the finally block closes the reader in every case.
     */
    private boolean isMountedInProcMounts() {
        BufferedReader bufferedReader = null;
        try {
            if(this.mountPoint!=null) {
                bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
                String currentLine;
                while ((currentLine = bufferedReader.readLine()) != null) {
                    if(currentLine.contains(this.mountPoint) || currentLine.contains(new File(this.mountPoint).getCanonicalPath() )) {
                        // On BlackBerry devices or model Z970, a matching line counts only if it
                        // contains /mnt/; elsewhere any matching line without tmpfs counts.
                        if(Build.MANUFACTURER.equalsIgnoreCase("blackberry") || Build.MODEL.equalsIgnoreCase("Z970") ) {// only accept /mnt/ entries on these devices
                            if(currentLine.contains("/mnt/")) {
                                return true;
                            }
                        } else if(!currentLine.contains("tmpfs")) {// skip tmpfs entries
                            return true;
                        }
                    }
                }
            }
            return false;
        } catch(IOException ex) {
            Log.e(getClass().getSimpleName(), ex.getMessage());
            return false;
        } finally {
            try {
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
            } catch(IOException ex) {
                Log.e(getClass().getSimpleName(), ex.getMessage());
            }
        }
    }

    /**
     * Replaces the stored mount point before checking, so the given path stays in use afterwards
     * even when the result is false.
     */
    public boolean checkIfSdCardMounted(String mountPoint) {
        setSdCardMountPoint(mountPoint);
        return isMountedInProcMounts();
    }

    /**
     * Splits each line on single spaces and takes the first "dev_mount" line whose label names an
     * SD card and whose path is not legacy. That path is stored in mountPoint and true is
     * returned; any exception is logged and gives false.
     */
    private boolean detectSdCardFromFstab(String fileName) {
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
        try {
            BufferedReader bufRead = new BufferedReader(new FileReader(fileName),2048);
            String line;
            line = bufRead.readLine();
            while ((line) != null) {
                line = line.trim();
                splitter.setString(line);
                String text = splitter.next();
                if ("dev_mount".equals(text))
                {
                    //<label>      <mount_point>      <part>      <sysfs>
                    String label = splitter.next().trim();
                    if(label.contains("sdcard") || label.contains("ext_card") || label.contains("external_SD") || label.contains("external_sd")) {
                        String mountPoint = splitter.next().trim();
                        // For example, "/mnt/ext_sd:1" becomes "/mnt/ext_sd".
                        if(mountPoint.contains(":")) {// omit partition number
                            mountPoint = mountPoint.split(":")[0];
                        }
                        if(isNonLegacyPath(mountPoint)) {
                            this.mountPoint = mountPoint;
                            bufRead.close();
                            return true;
                        }
                    }
                }
                line = bufRead.readLine();
            }
            bufRead.close();
            return false;
        }  catch(Exception e) {
            logger.log(Logger.Level.ERROR,e);
            return false;
        }
    }

    /**
     * Media broadcasts carry the volume as a file: URI, and an IntentFilter with no data scheme
     * does not match intents that have data, so the scheme is needed for the receiver to fire.
     */
    public IntentFilter getRescanIntentFilter() {
        // Register the interesting rescaning intents
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        intentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        intentFilter.addAction(Intent.ACTION_MEDIA_NOFS);
        intentFilter.addDataScheme("file");
        return intentFilter;
    }

    /**
     * Rejects only these two exact paths; any other path, including a subpath of them, counts as
     * non-legacy.
     */
    private boolean isNonLegacyPath(String path) {
        ArrayList<String> badPaths = new ArrayList<String>();
        
        badPaths.add("/mnt/sdcard");
        badPaths.add("/storage/sdcard0");
        
        for(String badPath : badPaths) {
            if(badPath.equals(path)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Block size times block count, divided by 1024 twice and truncated: 4096-byte blocks ×
     * 2,000,000 blocks = 8,192,000,000 bytes, which gives 7812 MB. Returns 0 when StatFs rejects
     * the path.
     */
    public int calculateSdCardSizeMb(String mountPoint) {
        StatFs statFs;
        try {
            statFs = new StatFs(mountPoint);
        } catch (IllegalArgumentException ex) {
            logger.log(Logger.Level.ERROR,ex);
            return 0;
        }
        long blockSize = statFs.getBlockSize(); //in bytes
        long total = statFs.getBlockCount(); //totalBlocks
        return (int)((((float) blockSize * (float) total) / 1024)/1024);
    }

    /**
     * Same arithmetic as calculateSdCardSizeMb, applied to the blocks available to apps instead of
     * the total.
     */
    private int calculateSdCardAvailableMb(String mountPoint) {
        StatFs statFs;
        try {
            statFs = new StatFs(mountPoint);
        } catch (IllegalArgumentException ex) {
            logger.log(Logger.Level.ERROR,ex);
            return 0;
        }

        long blockSize = statFs.getBlockSize(); //in bytes
        long availableBlocks = statFs.getAvailableBlocks(); //availableBlocks
        return (int)((((float) blockSize * (float) availableBlocks) / 1024)/1024);
    }

    /**
     * Built lazily on the first call; the constructor also registers the media receiver, so
     * registration happens once for each instance created.
     */
    public static ExternalStorage getInstance() {
        if(instance==null) {
            instance = new ExternalStorage(ProDiagnosticsCore.getInstance().getApplicationContext());
        }
        return instance;
    }
}
