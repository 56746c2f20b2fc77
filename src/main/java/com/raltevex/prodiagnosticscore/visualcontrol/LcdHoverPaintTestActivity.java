/*
 * Runs a hover version of the paint test. Once the test is started, each hover event from the
 * source the test expects paints squares into the inherited bitmap, and a red marker at the last
 * pointer is drawn on a separate trail copy. Touch events are consumed without drawing. The
 * activity frames the paint area with a green border sized from screen density. When the device
 * descriptor reports hover settings, it shows a button that opens a settings screen chosen by
 * descriptor and API level. The test object calls back through the listener methods to toggle that
 * button, show a settings popup, read the start state and resize the border.
 */
package com.raltevex.prodiagnosticscore.visualcontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.raltevex.prodiagnosticscore.R;
import com.raltevex.prodiagnosticscore.framework.configuration.DeviceDescriptorManager;
import com.raltevex.prodiagnosticscore.framework.descriptors.DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyMegaDeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyNote2DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyNote3DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyS4DeviceDescriptor;
import com.raltevex.prodiagnosticscore.framework.descriptors.SamsungGalaxyS5DeviceDescriptor;
import com.raltevex.prodiagnosticscore.tests.LcdHoverPaintTest;

public class LcdHoverPaintTestActivity extends LcdPaintTestActivity implements LcdHoverPaintTest.LcdHoverPaintTestListener {
	
	/**
	 * Border width in pixels. onCreate sets it to 16 dp, and setBorderSize replaces it. For
	 * example, densityDpi 320 gives a factor of 2.0, so the border is 32 px.
	 */
	protected int borderSize;
	/**
	 * This is what onDraw shows: either the shared paint bitmap itself or a per-event copy that
	 * carries the hover marker.
	 */
	private Bitmap trailBitmap;
	private Canvas trailCanvas;
    private Button settingsButton;
    private boolean settingsButtonEnabled;
    private String popupMessage;
    /**
     * Latched true by isTestStarted once painting has begun, and cleared again in onCreate.
     */
    private boolean testStarted2;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		testStarted2 = false;
		// Use larger squares for hover test
		squareSize *= 2;
		
		DisplayMetrics metrics = getResources().getDisplayMetrics();
	    // Dividing densityDpi by 160 gives the dp-to-pixel factor.
	    float logicalDensity = metrics.densityDpi / 160.0f;
		borderSize = (int) (16 * logicalDensity);
		
		// Check if the device supports hover feature
		boolean hoverSupported = DeviceDescriptorManager.getInstance().getDeviceDescriptor().hasHoverSettings();
		if (hoverSupported) {
			// set up the button to open hover settings
			settingsButton = (Button) findViewById(R.id.settingsButton);
	        settingsButton.setVisibility(View.VISIBLE);
			settingsButton.setText(getString(R.string.lcd_hover_paint_test_hover_settings));

	        // Open the hover settings screen matching the device
	        settingsButton.setOnClickListener(new View.OnClickListener() {
	            @Override
	            @SuppressLint("InlinedApi")
				public void onClick(View v) {
	            	Intent settingsIntent;
	            	
	            	DeviceDescriptor descriptor = DeviceDescriptorManager.getInstance().getDeviceDescriptor();
	            	// S4, S5 and Mega open finger air view settings. Note 2 and Note 3 open air
	            	// view on API 18 and up, and pen settings below that. Any other descriptor
	            	// falls back to finger air view.
	            	if (descriptor instanceof SamsungGalaxyS4DeviceDescriptor || descriptor instanceof SamsungGalaxyS5DeviceDescriptor
	    					|| descriptor instanceof SamsungGalaxyMegaDeviceDescriptor) {
	            		settingsIntent = new Intent("android.settings.FINGER_AIR_VIEW_SETTINGS");
	    			} else if (descriptor instanceof SamsungGalaxyNote2DeviceDescriptor
	    					|| descriptor instanceof SamsungGalaxyNote3DeviceDescriptor) {
	    				if (Build.VERSION.SDK_INT >= 18) {
	    					settingsIntent = new Intent("android.settings.AIR_VIEW_SETTINGS");
	    				} else {
	    					settingsIntent = new Intent("android.settings.PEN_SETTINGS");
	    				}
	    			} else {
	    				settingsIntent = new Intent("android.settings.FINGER_AIR_VIEW_SETTINGS");
	    			}
	            	startActivity(settingsIntent);
	            }
	        });
		}
	}

	@Override
    public void onResume() {
		super.onResume();
		
		// The test is set up before the start button is re-enabled, so a press always finds a
		// prepared test.
		getTest().setup();
		// Enable start button
		updateStartButtonState(true);

		((LcdHoverPaintTest)getTest()).checkSPenSettings();
	}

    @Override
    protected void onStartButtonPress() {
    	// Disable start button
    	updateStartButtonState(false);
		// Hiding the action bar and the scroll view lets the new paint view fill the test layout.
		getSupportActionBar().hide();
		
    	scrollView.setVisibility(View.GONE);
    	RelativeLayout innerLayout = (RelativeLayout) findViewById(R.id.testRelativeLayout);
    	paintView = new HoverPaintView(this);
    	innerLayout.addView(paintView);

    	// isPainting is set last, so hover events that arrive before the view is attached are
    	// ignored by onHover.
    	isPainting = true;
    }

	@SuppressLint("NewApi")
	public class HoverPaintView extends PaintView implements View.OnHoverListener
	{
		public HoverPaintView(Context context)
		{
			super(context);
			this.setOnHoverListener( this );

			// The frame is painted once into the inherited canvas, as top, left, right and bottom
			// bars each borderSize thick. A setBorderSize call made after this view is built does
			// not change the frame already drawn.
			Paint paint = new Paint();
			paint.setColor(ContextCompat.getColor(LcdHoverPaintTestActivity.this, R.color.green));
			canvas.drawRect(0, 0, canvas.getWidth(), borderSize, paint);
			canvas.drawRect(0, 0, borderSize, canvas.getHeight(), paint);
			canvas.drawRect(canvas.getWidth() - borderSize, 0, canvas.getWidth(), canvas.getHeight(), paint);
			canvas.drawRect(0, canvas.getHeight() - borderSize, canvas.getWidth(), canvas.getHeight(), paint);
		}

		/**
		 * The filled 6 px dot and the 60 px ring go only onto trailCanvas, so the marker never
		 * enters the bitmap that is handed to the test.
		 */
		private void drawTouchMarker(int x, int y) {
			Paint paint = new Paint(); 
			paint.setColor(Color.RED);
			trailCanvas.drawCircle(x, y, 6, paint);
			
			paint = new Paint(); 
			paint.setColor(Color.RED);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(6);
			trailCanvas.drawCircle(x, y, 60, paint);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// Until the first hover move, trailBitmap is null, so the plain paint bitmap is shown.
			if(trailBitmap == null) {
				trailBitmap = bitmap;
			}

			canvas.drawBitmap( trailBitmap, 0, 0, null );
		}

		@Override
		public boolean onHover(View view, MotionEvent motionEvent) {
			// Events from any other source return false, leaving them to other handlers.
			if(lcdPaintTest.getSourceId() == motionEvent.getSource()) {
				switch (motionEvent.getAction()) {
					case MotionEvent.ACTION_HOVER_ENTER:
					case MotionEvent.ACTION_HOVER_MOVE:
						// Only do stuff if the test is started
						if(isPainting) {
							// Every pointer paints a square, but only the last pointer, at index
							// pointerCount - 1, gets the marker.
							int pointerCount = motionEvent.getPointerCount();
							for (int i = 0; i < pointerCount; ++i) {
								int x = (int) motionEvent.getX(i);
								int y = (int) motionEvent.getY(i);
								drawRect(x, y);
							}
							// A fresh ARGB_8888 copy is made on each event, so the previous marker
							// disappears. This costs one full-size bitmap allocation per hover
							// move.
							trailBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
							trailCanvas = new Canvas();
							trailCanvas.setBitmap(trailBitmap);
							trailCanvas.drawBitmap(bitmap, 0, 0, null);

							drawTouchMarker((int) motionEvent.getX(pointerCount - 1), (int) motionEvent.getY(pointerCount - 1));
							invalidate();
						}
						break;
					case MotionEvent.ACTION_HOVER_EXIT:
						// Only do stuff if the test is started
						if(isPainting) {
							// On exit the view shows the bitmap without a marker, hands it to the
							// test and flags the up event so the test can evaluate the coverage.
							trailBitmap = bitmap;
							lcdPaintTest.setBitmap(bitmap);
							lcdPaintTest.setGotUpEvent(true);
							invalidate();
						}
						break;
				}
				return true;
			} else {
				return false;
			}
		}
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Returning true consumes ordinary touches, so only hover input paints.
			return true;
		} 

	}

	@Override
	public void updateSettingsButtonState(boolean enabled) {
		// The value is stored in a field because the Runnable reads it later on the UI thread. The
		// disabled state uses INVISIBLE, which hides the button but keeps its layout space.
		settingsButtonEnabled = enabled;
		// Create a new Runnable so that we can post it to the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (settingsButtonEnabled) {
					settingsButton.setEnabled(true);
					settingsButton.setVisibility(View.VISIBLE);
				} else {
					settingsButton.setEnabled(false);
					settingsButton.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	@Override
	public boolean isTestStarted() {
		// Once isPainting has been seen true, the result stays true even if painting later stops.
		if(!testStarted2 && isPainting) {
			testStarted2 = true;
		}
		return testStarted2;
	}
	
	@Override
	public void showSettingsPopup(String message) {
		// Disable start button
		updateStartButtonState(false);
		
		// Set the popup message
		popupMessage = message;

		// Create a new Runnable so that we can post it to the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Show a popup with the message
				AlertDialog.Builder builder = new AlertDialog.Builder(LcdHoverPaintTestActivity.this);
				builder.setMessage(popupMessage);
				builder.setTitle(getString(R.string.air_view_settings));
				builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startActivity(new Intent("android.settings.AIR_VIEW_SETTINGS"));
				}});
				builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						((LcdHoverPaintTest)getTest()).notifyPopupCancel();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	@Override
	public void setBorderSize(int logicalSize) {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int width = metrics.widthPixels;
		float logicalDensity = metrics.densityDpi / 160.0f;
		borderSize = (int) (logicalSize * logicalDensity);
		// The border is clamped to the range 0 to width / 4. For example, logicalSize 100 at
		// density 3.0 gives 300 px, which is cut to 270 on a 1080 px wide screen.
		if(borderSize < 0) {
			borderSize = 0;
		}
		if(borderSize > width / 4) {
			borderSize = width / 4;
		}
	}
}
