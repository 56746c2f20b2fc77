/*
 * Wraps a native depth-map and refocus (bokeh) engine for one image file, and reports its results
 * through a listener. When the static check finds refocus disabled, each public method bails out
 * early: it returns, returns null, 0 or false, or throws IOException. The expected order is
 * construct, setOnCompletionListener, prepare, and then calculateBokeh. mIsPrepared and
 * mIsDepthMapReady only become true when EventHandler receives a success event, so calculateBokeh
 * only runs after the prepared event has been handled. Results travel from postEventFromNative to
 * EventHandler on a looper thread, and from there to the listener.
 */
package com.htc.lib1.duallens;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.htc.lib0.customization.HtcWrapCustomizationManager;

import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * DualLens is used to manage depth map and refocus with depth map.
 *
 */
public final class DualLens {

    private final static String TAG = "DepthMapSDK";
    /**
     * Computed once, when the class loads, before the static block below runs, so the log line
     * reports the final value.
     */
    private static boolean mIsRefocusNotSupported = !isRefocusSupported();
    static
    {
        try {
            Log.i(TAG, "Load Jni (dmSDK_jni) Shared lib! Supported?" + mIsRefocusNotSupported);
            System.loadLibrary("DmSDKJni");
            // Any failure to load the library or run _init is swallowed here, so later native
            // calls are the first place such a failure shows up.
            _init();
        }  catch (Throwable e) {
            e.printStackTrace();
        }
    }
    /**
     * Scans the "htc_album_feature_diff" entries, each of the form name:value, split at the last
     * colon. For example "albumeffect_refocus:1" gives true and "albumeffect_refocus:0" gives
     * false. If several entries match, the last one wins.
     */
    static boolean isRefocusSupported() {
        boolean allow = false;
        String[] hFeatureDiffArray;
        HtcWrapCustomizationManager cm = new HtcWrapCustomizationManager();
        hFeatureDiffArray = cm.getCustomizationReader("System", 0, false).readStringArray("htc_album_feature_diff", null);
        if(null != hFeatureDiffArray) {
            for(int i = 0; i < hFeatureDiffArray.length; i++) {
              String featureName = hFeatureDiffArray[i].substring(0, hFeatureDiffArray[i].lastIndexOf(':'));
              if (featureName.equals("albumeffect_refocus")) {
                 int value = Integer.parseInt(hFeatureDiffArray[i].substring(hFeatureDiffArray[i].lastIndexOf(':') + 1));
                 allow = (value == 1);
              }
            }

        }

        return allow;
    }
    /**
     * Native result codes, carried in Message.arg1; only DEPTH_MAP_NO_ERROR counts as success.
     */
    private static final int DEPTH_MAP_ERROR_UNKNOWN = 0x10000001;
    private static final int DEPTH_MAP_ERROR_ABORT = 0x10000010;
    private static final int DEPTH_MAP_NO_ERROR = 0x10000000;
    /**
     * Message types, carried in Message.what, for events that arrive through postEventFromNative.
     */
    private static final int DUAL_LENS_DEPTHMAP_DONE = 3;
    private static final int DUAL_LENS_BOKEH_DONE = 4;
    private static final int DUAL_LENS_PREPARED = 2;
    private static final int DUAL_LENS_ERROR = 1;
    private static final int DUAL_LENS_NO_ERROR = 0;
    private boolean mIsPrepared;
    private boolean mIsDepthMapReady;
    private boolean mIsSelf;
    private boolean mDepthMapDone;
    private final Object mTaskObj;
    private int mStrength = 0;
    private Point mPoint;
    private boolean mIsBound = false;
    private String mFilePath = null;
    private Context mContext = null;
    private DualLens mDualLens = null;

    /**
     * Runs on the looper chosen in the constructor and turns each native result code into isError
     * 0 (success) or 1 for the listener.
     */
    class EventHandler extends Handler {

      public EventHandler(DualLens r, Looper mainLooper) {
          super(mainLooper);
          mDepthMapEngine = r;
        }
        private DualLens mDepthMapEngine;
        @Override
        public void handleMessage(Message msg) {
          // Once mNativeContext is zero, events are logged and dropped.
          if (mDepthMapEngine.mNativeContext != 0) {
              switch (msg.what) {
                  case DUAL_LENS_PREPARED:
                      if (null != mOnCompletionListener) {
                          if (msg.arg1 == DEPTH_MAP_NO_ERROR) {
                              DualLens.this.mIsPrepared = true;
                          }
                          // isError comes from the stored mIsPrepared flag, so after one
                          // successful prepare it stays 0.
                          mOnCompletionListener.onCompletion(mDepthMapEngine, 1,
                              DualLens.this.mIsPrepared? 0:1, (String)(msg.obj));
                      }
                      return;
                  case DUAL_LENS_DEPTHMAP_DONE:
                      if (null != mOnCompletionListener) {
                          if (msg.arg1 == DEPTH_MAP_NO_ERROR) {
                              DualLens.this.mIsDepthMapReady = true;
                          }
                          mOnCompletionListener.onCompletion(mDepthMapEngine, DUAL_LENS_DEPTHMAP_DONE,
                              DualLens.this.mIsDepthMapReady? 0:1, (String)(msg.obj));
                      }
                    // mIsSelf is set only by calculateBokeh, so a depth map started that way
                    // chains straight into the strength calculation. An IOException from that step
                    // is reported as a failed DUAL_LENS_BOKEH_DONE carrying the exception message.
                    if(mIsSelf) {
                      if (DualLens.this.mIsDepthMapReady) {
                              try {
                                  calBokehStrength();
                              } catch (IOException e) {
                                  e.printStackTrace();
                                  if (null != mOnCompletionListener) {
                                      mOnCompletionListener.onCompletion(mDepthMapEngine, DUAL_LENS_BOKEH_DONE,
                                          1, e.getMessage());
                                  }
                              }
                      }
                    }
                    return;
                  case DUAL_LENS_BOKEH_DONE:
                      if (null != mOnCompletionListener) {
                          mOnCompletionListener.onCompletion(mDepthMapEngine, DUAL_LENS_BOKEH_DONE,
                              (msg.arg1 == DEPTH_MAP_NO_ERROR) ? 0 : 1, (String)(msg.obj));
                      }
                      return;
                  default:
                      Log.e(TAG, "Unknown message type " + msg.what);
                      return;
              }
          } else {
              Log.e(TAG, "mDepthMapEngine went away with unhandled events");
              return;
          }
        }
    }
    private EventHandler mEventHandler;
    /**
     * Receives native events through a weak reference, so an engine that has already been
     * collected just logs the event and ignores it.
     */
    private static void postEventFromNative(Object depthmapengine_ref,
            int what, int arg1, int arg2, String info) {
      DualLens duallens = (DualLens)((WeakReference)depthmapengine_ref).get();
        if (duallens == null) {
            Log.e(TAG,"SDK - DepthMap eng away...");
            return ;
        }
        if (duallens.mEventHandler != null) {
          // The waiter in calculateBokeh is woken here, on the calling thread, before the message
          // is queued. That means the wait ends before the handler sets mIsDepthMapReady or starts
          // the bokeh step.
          if(what == DUAL_LENS_DEPTHMAP_DONE) {
            synchronized (duallens.mTaskObj) {
            duallens.mDepthMapDone = true;
            duallens.mTaskObj.notify();
          }
        }
         Message m = duallens.mEventHandler.obtainMessage(what, arg1, arg2, info);
            duallens.mEventHandler.sendMessage(m);
        }
    }
  private native final void native_setup(Object mmengine_this, String imagePath);
    private int mNativeContext;
  /**
   * When refocus is unsupported this returns before native_setup, leaving mEventHandler and mPoint
   * null.
   */
  public DualLens(Context context, String filePath) {
    mContext = context;
    mIsBound = false;
    mFilePath = filePath;
    mDualLens = this;
    mStrength = 0;
    mIsPrepared = false;
    mIsDepthMapReady = false;
    mIsSelf = false;
    mTaskObj = new Object();
    if (mIsRefocusNotSupported) {
      return;
    }
    Looper looper;
    // Events are delivered on the constructing thread's looper if it has one, otherwise on the
    // main looper.
    if ((looper = Looper.myLooper()) != null) {
      mEventHandler = new EventHandler(this, looper);
    } else if ((looper = Looper.getMainLooper()) != null) {
      mEventHandler = new EventHandler(this, looper);
    } else {
      mEventHandler = null;
    }
    // (-1, -1) is the default focus point handed to _calBokehStrength, since nothing in this class
    // changes it.
    mPoint = new Point(-1, -1);
    native_setup(new WeakReference(this), filePath);
  }

  public static boolean isDualImage(String imagePath) {
    if( mIsRefocusNotSupported) {
      return false;
    } else {
      return _isDualImage(imagePath);
    }
  }
    /** Set strength (0 to 100)
    *
    */
    public int setStrength(int strength) {
      if( mIsRefocusNotSupported) {
        return 0;
      }
      // The bounds are inclusive: 100 is stored and returns 1, while 101 returns 0 and keeps the
      // previous strength.
      if ((strength >= 0) && (strength <= 100)) {
        this.mStrength = strength;
        return 1;
      } else {
        return 0;
      }
    }

    /**
    * Set focus point
    *
    */
    private void setFocus(int x, int y) {
      if( mIsRefocusNotSupported) {
        return;
      }
      this.mPoint.x = x;
      this.mPoint.y = y;
    }

  /**
   * Prepare DepthMap
   */
  public void prepare()
    throws IOException, IllegalStateException
  {
    if( mIsRefocusNotSupported) {
      throw new IOException();
    }
    _prepare();
  }

  /**
   * Calculate depth map +  bokeh
   *
   */
  public void calculateBokeh()
    throws IllegalStateException, IOException
  {
    if( mIsRefocusNotSupported) {
      throw new IOException();
    }
    // There are three states. Prepared without a depth map computes it and then blocks. Prepared
    // with a depth map goes straight to strength. Anything else is an IllegalStateException.
    if (mIsPrepared && !mIsDepthMapReady) {
      mIsSelf = true;
      synchronized(mTaskObj) {
        // Clearing the flag before starting keeps an earlier completion from ending this wait.
        mDepthMapDone = false;
      }
      calculateDepthMap();
      synchronized(mTaskObj) {
        try {
            // The loop absorbs spurious wakeups. An interrupt ends the wait early, possibly before
            // the depth map is done.
            while (!mDepthMapDone) {
              mTaskObj.wait();
            }
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
      }
    } else if (mIsPrepared && mIsDepthMapReady) {
      // Reuses the existing depth map with the current mStrength and mPoint.
      calBokehStrength();
    } else {
      throw new IllegalStateException();
    }
  }

  private void calBokehStrength()
    throws IllegalStateException, IOException

  {
    // cal bokeh
    _calBokehStrength(mStrength, mPoint);
  }

  /**
   *  Call native function to run DepthMap Algorithm
   */
  void calculateDepthMap()
  throws IllegalStateException, IOException 
  {
    if( mIsRefocusNotSupported) {
      throw new IOException();
    }
    // A depth map can only be computed after preparation, and only once, while none is ready.
    if (!mIsPrepared || mIsDepthMapReady) {
      throw new IllegalStateException();
    }

    _calDepthMap();
  }

    /**
    * Get strength map
    *
    */
  public DataInfo getStrengthMap(Holder<byte[]> holder) {
    if( mIsRefocusNotSupported) {
      return null;
    }
    // Dimensions and bytes come from separate native calls; the caller receives the bytes through
    // holder.value.
    DataInfo pacInfo = new DataInfo();
    pacInfo.width = getStrengthWidth();
    pacInfo.height = getStrengthHeight();
    pacInfo.depth = getStrengthDepth();
    holder.value = getStrengthMap();

    return(pacInfo);
  }

    /**
    * Get depth map
    *
    */
  DataInfo getDepthMap(Holder<byte[]> holder)
  {
    if( mIsRefocusNotSupported) {
      return null;
    }
    // Same pattern as getStrengthMap: the dimensions go into the returned DataInfo and the
    // depth-map bytes into holder.
    DataInfo pacInfo = new DataInfo();
    pacInfo.width = getDepthMapWidth();
    pacInfo.height = getDepthMapHeight();
    pacInfo.depth = getDepthMapDepth();
    // the byte array of depth map
    holder.value = getDepthMap();
    return pacInfo;
  }

    /**
    * Release DepthMapEngine
    *
    */
  public void release()
  {
    if( mIsRefocusNotSupported) {
      return;
    }
    _release();
  }

    /**
    * Inner class DataInfo stores width, height, depth of a map
    *
    */
  public class DataInfo
  {
    public int width;
    public int height;
    public int depth;
  }

    /**
    * Callback interface
    *
    */
  public static abstract interface OnCompletionListener
  {
      public abstract void onCompletion(DualLens dlens, int eventType, int isError, String info);
  }

  private OnCompletionListener mOnCompletionListener;

    /**
    * Set callback
    *
    * @param listener listener for call back
    *
    */

  public void setOnCompletionListener(OnCompletionListener listener)
  {
    if( mIsRefocusNotSupported) {
      mOnCompletionListener = null;
    }
    mOnCompletionListener = listener;
  }

  /**
   * Returns null both when the native side gives no bytes and when BitmapFactory cannot decode
   * them.
   */
  Bitmap parser(int resID) {
    if( mIsRefocusNotSupported) {
        return null;
    }
    byte [] data = getImage(resID);
    if(data != null) {
        Bitmap result = BitmapFactory.decodeByteArray(data, 0, data.length);
        return result;
    }else {
        return null;
    }
  }

  static int parser(Holder <byte []> image, String filename, int resID) {
      if( mIsRefocusNotSupported) {
          return 0;
      }
      return 1;
  }
    /**
    * Holder
    *
    */
  public final class Holder<T> {
    public T value;
  }

  private static native void _init(); //init
  private final native void _release();

  private native void _prepare() throws IOException, IllegalStateException;

  private native void _calDepthMap() throws IOException, IllegalStateException;

  private native void _calBokehStrength(int strength, Point point) throws IOException, IllegalStateException;

  private static native boolean _isDualImage(String imagePath); //is dual image

  private native int getDepthMapWidth();

  private native int getDepthMapHeight();

  private native int getDepthMapDepth();

  private native byte[] getDepthMap() throws RuntimeException;

  private native int getStrengthWidth();

  private native int getStrengthHeight();

  private native int getStrengthDepth();

  private native byte[] getStrengthMap() throws RuntimeException;

  private native byte[] getImage(int resID) throws RuntimeException; //get Image
}
