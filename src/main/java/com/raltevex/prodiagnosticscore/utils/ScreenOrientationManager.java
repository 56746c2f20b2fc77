/*
 * Keeps the app in normal or upside-down portrait and remembers which lock is in force. The single
 * instance is made on the first getInstance call and seeds that state from the display rotation.
 * After that, rotateScreen flips the lock when a sensor angle enters the opposite band, and
 * applyOrientation picks a lock from a layout type and a connector location. Both paths go through
 * lockPortrait and lockReversePortrait, which set the activity's orientation and the remembered
 * state together.
 */
package com.raltevex.prodiagnosticscore.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.Surface;
import android.view.WindowManager;

import com.raltevex.prodiagnosticscore.ProDiagnosticsCore;
import com.raltevex.prodiagnosticscore.gui.BasicActivity;

public class ScreenOrientationManager {

    // Allowed screen orientations
    private ScreenOrientation screenOrientation;

    // Singleton
    private static ScreenOrientationManager instance;

    // Sensor angles UPSIDE DOWN
    private static int upsideDownMinAngle = 135;
    private static int upsideDownMaxAngle = 225;

    // Sensor angles Normal
    private static int normalMinAngle = 315;
    /**
     * This band wraps past 0, so rotateScreen tests it with OR: 315 and above, or 45 and below.
     */
    private static int normalMaxAngle = 45;


    private ScreenOrientationManager(){

        WindowManager windowManager = (WindowManager) ProDiagnosticsCore.getInstance().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Only ROTATION_180 yields upside-down; 90, 270 and any other value fall back to normal,
        // because just the two portrait states are tracked.
        switch(rotation){
            case Surface.ROTATION_0:
                this.screenOrientation = ScreenOrientation.PORTRAIT_NORMAL;
                break;
            case Surface.ROTATION_180:
                this.screenOrientation = ScreenOrientation.PORTRAIT_UPSIDE_DOWN;
                break;
            case Surface.ROTATION_90:
                // Not considered
                this.screenOrientation = ScreenOrientation.PORTRAIT_NORMAL;
                break;
            case Surface.ROTATION_270:
                // Not considered
                this.screenOrientation = ScreenOrientation.PORTRAIT_NORMAL;
                break;
            default:
                this.screenOrientation = ScreenOrientation.PORTRAIT_NORMAL;
        }

    }

    public static ScreenOrientationManager getInstance(){

        if(instance == null){
            instance = new ScreenOrientationManager();
        }

        return instance;
    }

    /**
     * From normal, an angle of 200 lies in 135–225 and locks reverse portrait; from upside down,
     * 10 is at most 45 and locks portrait. Angles in the gaps, such as 90 or 270, change nothing,
     * so a sideways tilt keeps the last lock.
     */
    public void rotateScreen(Activity activity, int angle){

        if ((screenOrientation == ScreenOrientation.PORTRAIT_NORMAL) && (upsideDownMinAngle <= angle) && (angle <= upsideDownMaxAngle)) {
            this.lockReversePortrait(activity);
        } else if ((screenOrientation == ScreenOrientation.PORTRAIT_UPSIDE_DOWN) && ((normalMinAngle <= angle) || (angle <= normalMaxAngle))) {
            this.lockPortrait(activity);
        }
    }

    private void lockPortrait(Activity activity){

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Updating the state here is what makes the next rotateScreen call test the opposite band.
        this.screenOrientation = ScreenOrientation.PORTRAIT_NORMAL;
    }

    private void lockReversePortrait(Activity activity){

        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
        this.screenOrientation = ScreenOrientation.PORTRAIT_UPSIDE_DOWN;
    }


    public ScreenOrientation getScreenOrientation(){return this.screenOrientation;}

    // Apply orientation based on the connector reference position and reference side of the UI
    public void applyOrientation(BasicActivity activity, String screenType, ConnectorLocation basicUiSideSelection){

        // Side based
        if(screenType.equalsIgnoreCase("Bottom")){
            // A matching layout and connector (Bottom with BOTTOM, Top with TOP) gives normal
            // portrait, and opposite ones give reverse portrait. Other locations or an unknown
            // screenType change nothing, and screenType must be non-null because its method is
            // called.
            if(basicUiSideSelection == ConnectorLocation.TOP){
                this.lockReversePortrait(activity);
            }else if(basicUiSideSelection == ConnectorLocation.BOTTOM){
                this.lockPortrait(activity);
            }
        }
        else if(screenType.equalsIgnoreCase("Top")){
            if(basicUiSideSelection == ConnectorLocation.TOP){
                this.lockPortrait(activity);
            }else if(basicUiSideSelection == ConnectorLocation.BOTTOM){
                this.lockReversePortrait(activity);
            }
        }
        // Corner based
        else if(screenType.equalsIgnoreCase("RightSide")){
            // Corners are grouped by side only: RightSide with either left corner reverses, and
            // with either right corner stays normal; LeftSide mirrors it.
            if((basicUiSideSelection == ConnectorLocation.LEFT_TOP) || (basicUiSideSelection == ConnectorLocation.LEFT_BOTTOM)){
                this.lockReversePortrait(activity);
            }else if((basicUiSideSelection == ConnectorLocation.RIGHT_TOP) || (basicUiSideSelection == ConnectorLocation.RIGHT_BOTTOM)){
                this.lockPortrait(activity);
            }
        }
        else if(screenType.equalsIgnoreCase("LeftSide")){
            if((basicUiSideSelection == ConnectorLocation.LEFT_TOP) || (basicUiSideSelection == ConnectorLocation.LEFT_BOTTOM)){
                this.lockPortrait(activity);
            }else if((basicUiSideSelection == ConnectorLocation.RIGHT_TOP) || (basicUiSideSelection == ConnectorLocation.RIGHT_BOTTOM)){
                this.lockReversePortrait(activity);
            }
        }
    }


}
