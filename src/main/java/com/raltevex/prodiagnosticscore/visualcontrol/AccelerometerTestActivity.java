/*
 * Plots accelerometer readings and targets on a panel image while a VisualAccelerometerTest runs.
 * The activity registers as the test's average observer in onCreate and unregisters in onDestroy.
 * Each averages callback computes the panel geometry on first use, then posts a redraw to the UI
 * thread. The redraw paints the newest target's live reading as a small dot and every target as a
 * ring whose colour shows its state, then shows the result in panelImageView.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.tests.AccelerometerTest;
import com.raltevex.prodiagnosticscore.tests.MotionSensorBaseTest;
import com.raltevex.prodiagnosticscore.tests.VisualAccelerometerTest;
import com.raltevex.prodiagnosticscore.utils.MathUtils;

import java.util.List;
import java.util.Map;

public class AccelerometerTestActivity extends BasicTestActivity implements MotionSensorBaseTest.AverageObserver {
    private VisualAccelerometerTest visualTest;
    private Bitmap panelBitmap;
    private Bitmap canvasBitmap;
    private Map<MotionSensorBaseTest.Axis, Float> averageValues;

    private Point origin, bottomPoint, leftPoint, rightPoint, topPoint;
    private Point upperRightPoint, upperLeftPoint;
    private int halfHeight;
    private int dotRadius;
    private float maxRange;

    /**
     * Set once refreshDetailsImage has filled in the geometry fields; those fields are not valid
     * before the first averages callback.
     */
    private boolean initoneTime = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the test
        visualTest = (VisualAccelerometerTest) getTest();
        visualTest.addAverageObserver(this);

        // Load the images
        panelBitmap = ((BitmapDrawable) DeviceDescriptorManager.getInstance().getDeviceDescriptor()
                .getFileDrawable("images/test_panels/spatial_test_v2.png")).getBitmap();
        // Blank ARGB_8888 bitmap the size of the panel; each redraw paints on a new bitmap built
        // from it, so no frame carries marks from the previous one.
        canvasBitmap = Bitmap.createBitmap(panelBitmap.getWidth(),
                panelBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removing the observer stops averages callbacks from drawing for a destroyed activity.
        visualTest.removeAverageObserver(this);
    }

    private void refreshDetailsImage(){
        if(!initoneTime){
            // The sensor's maximum range, capped at the constant; every plotted offset is divided
            // by this, so a value equal to maxRange lands halfHeight pixels from the origin.
            maxRange = Math.min(visualTest.getMaximumRange(), 13.72931F);
            //INIT POINTS WITH CONST COORDS
            halfHeight = panelBitmap.getHeight()/2;
            origin = new Point();
            // With a panel 400 wide and 201 high, halfHeight is 100 and the origin is (200, 101);
            // height minus halfHeight rounds the centre down for odd heights.
            origin.set(panelBitmap.getWidth()/2, panelBitmap.getHeight()-halfHeight);
            leftPoint = new Point();
            leftPoint.set(origin.x - halfHeight, origin.y);
            rightPoint = new Point();
            rightPoint.set(origin.x + halfHeight, origin.y);
            bottomPoint = new Point();
            bottomPoint.set(origin.x, panelBitmap.getHeight()-1);
            topPoint = new Point();
            // Two halfHeights above the bottom row: for height 201 that is y = 200 - 200 = 0.
            topPoint.set(origin.x, panelBitmap.getHeight()-1 - 2*halfHeight);
            upperRightPoint = new Point();
            // The diagonal points use the MathUtils cos and sin of 30.0 as factors on halfHeight,
            // the same factors the Z axis uses when plotting.
            upperRightPoint.x = origin.x + (int)(MathUtils.cos(30.0)*halfHeight);
            upperRightPoint.y = origin.y - (int)(MathUtils.sin(30.0)*halfHeight);
            upperLeftPoint = new Point();
            upperLeftPoint.x = origin.x - (int)(MathUtils.cos(30.0)*halfHeight);
            upperLeftPoint.y = origin.y + (int)(MathUtils.sin(30.0)*halfHeight);

            // With halfHeight 100, dotRadius is 10, so the live dot has radius 5 and ring strokes
            // are 1.8 pixels wide.
            dotRadius = halfHeight/10;
            initoneTime = true;
        }
    }

    @Override
    public void updateAverageValues(Map<MotionSensorBaseTest.Axis, Float> averageValues) {
        // Geometry is built lazily here rather than in onCreate; after the first call this does
        // nothing.
        refreshDetailsImage();
        // The runnable reads this field when it runs, not when it is posted, so it always draws
        // the newest map even if several updates arrive before it executes.
        this.averageValues = averageValues;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Get a new copy of the image and a canvas to paint on
                Bitmap newCanvasImage = Bitmap.createBitmap(canvasBitmap);
                Canvas canvas = new Canvas(newCanvasImage);

                // Plot the targets
                List<AccelerometerTest.Target> targets = visualTest.getTargets();

                if(targets.size()>0){
                    // The last target in the list is treated as the active one; an empty list
                    // skips the live dot.
                    AccelerometerTest.Target active = targets.get(targets.size()-1);
                    Paint activePaint = new Paint();

                    activePaint.setColor(ContextCompat.getColor(AccelerometerTestActivity.this,R.color.cyan));
                    Point p = new Point();
                    if(active.getAxis() == MotionSensorBaseTest.Axis.X){

                        // X goes right, Y goes up (y is subtracted because screen y grows
                        // downward), and Z goes down and to the left along the cos/sin 30.0
                        // diagonal. With halfHeight 100, maxRange 10 and an X average of 5, the
                        // dot sits 50 pixels right of the origin.
                        p.x = origin.x + (int)(AccelerometerTestActivity.this.averageValues.get(active.getAxis())*halfHeight/maxRange);
                        p.y = origin.y;
                    }else if(active.getAxis() == MotionSensorBaseTest.Axis.Y){
                        p.x = origin.x;
                        p.y = origin.y - (int)(AccelerometerTestActivity.this.averageValues.get(active.getAxis())*halfHeight/maxRange);
                    }else if(active.getAxis() == MotionSensorBaseTest.Axis.Z){
                        p.x = origin.x - (int)(MathUtils.cos(30.0)*AccelerometerTestActivity.this.averageValues.get(active.getAxis())*halfHeight/maxRange);
                        p.y = origin.y + (int)(MathUtils.sin(30.0)*AccelerometerTestActivity.this.averageValues.get(active.getAxis())*halfHeight/maxRange);
                    }
                    canvas.drawCircle(p.x, p.y, dotRadius/2, activePaint);
                }

                Paint overlayPaint = new Paint();
                overlayPaint.setStyle(Paint.Style.STROKE);
                overlayPaint.setStrokeWidth(dotRadius*0.18f);

                // The locked check comes first, so a target that is both locked and reached is
                // drawn green; otherwise reached is cyan and anything else is orange.
                for (AccelerometerTest.Target target: targets) {
                    if (target.isLocked()) {
                        overlayPaint.setColor(Color.GREEN);
                    }
                    else if (target.isReached()) {
                        overlayPaint.setColor(Color.CYAN);
                    }
                    else {
                        overlayPaint.setColor(ContextCompat.getColor(AccelerometerTestActivity.this, R.color.orange));
                    }

                    Point p = new Point();
                    if(target.getAxis() == MotionSensorBaseTest.Axis.X){
                        p.x = origin.x + (int)(target.getTarget() * halfHeight/maxRange);
                        p.y = origin.y;
                    }else if(target.getAxis() == MotionSensorBaseTest.Axis.Y){
                        p.x = origin.x;
                        p.y = origin.y - (int)(target.getTarget() * halfHeight/maxRange);
                    }else if(target.getAxis() == MotionSensorBaseTest.Axis.Z){
                        p.x = origin.x - (int)(MathUtils.cos(30.0)*target.getTarget()*halfHeight/maxRange);
                        p.y = origin.y + (int)(MathUtils.sin(30.0)*target.getTarget()*halfHeight/maxRange);
                    }

                    // The ring radius scales the target's allowed error like a position, widened
                    // by 1.2: an error of 1 with maxRange 10 and halfHeight 100 gives a 12-pixel
                    // ring.
                    canvas.drawCircle(p.x, p.y,(int)(target.getError()/maxRange*halfHeight*1.2),overlayPaint);

                }

                // Display the refreshed panel
                panelImageView.setImageBitmap(newCanvasImage);
            }
        });
    }
}
