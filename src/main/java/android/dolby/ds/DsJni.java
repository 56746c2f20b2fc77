/*
 * Wraps a native library: the static block loads it and calls native_init, the constructor runs
 * native_setup, and the parameter methods pass native code an int key built from four bytes, plus
 * the value buffer and its length.
 */
package android.dolby.ds;

import android.dolby.DsLog;

public class DsJni
{
	private static final String TAG = "DsJni";
	public DsJni() throws RuntimeException
	{
		DsLog.log2(TAG, "DsJni");
		// A nonzero result means setup failed, so construction aborts.
		if (native_setup() != 0)
			throw new RuntimeException("Exception in DsJni");
	}

	// Reads the first four bytes as a little-endian int
	private static int ByteArrayToInt(byte[] b)
	{
		// Example: key {0x01, 0x02, 0, 0} gives 0x0201, which is 513; bytes past index 3 are
		// ignored.
		return (b[3] & 0xFF) << 24 | (b[2] & 0xFF) << 16 | (b[1] & 0xFF) << 8 | (b[0] & 0xFF);
	}
	public int getParameter(byte[] key, byte[] value) throws IllegalStateException
	{
		DsLog.log2(TAG, "DsJni::getParameter");
		// The full value.length is passed, so native code may use the whole array.
		return native_getParameter(ByteArrayToInt(key), value.length, value);
	}
	public int setParameter(byte[] key, byte[] value) throws IllegalStateException
	{
		DsLog.log2(TAG, "DsJni::setParameter:");
		return native_setParameter(ByteArrayToInt(key), value.length, value);
	}
	public void release()
	{
		DsLog.log2(TAG, "DsJni::release");
		native_release();
	}
	@Override
	public void finalize()
	{
		DsLog.log2(TAG, "DsJni::finalize");
		native_finalize();
	}
	private native final int native_getParameter(int key, int value_len, byte[] value);
	private native final int native_setParameter(int key, int value_len, byte[] value);
	private static final native void native_init();
	private native final int native_setup();
	private native final void native_release();
	private native final void native_finalize();
  	static
  	{
	    // Runs once when the class loads, before any constructor can call native_setup.
	    System.loadLibrary("ds_jni");
    	native_init();
  	}
}
