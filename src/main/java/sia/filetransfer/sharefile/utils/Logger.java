/*
 * Static logging facade over android.util.Log and System.out, gated by a fixed level of 7. Every
 * threshold here is at most 5, so all calls output. startTiming and logElapsed share lastTimestamp
 * to report lap times at error level.
 */
package sia.filetransfer.sharefile.utils;

import android.text.TextUtils;
import android.util.Log;

public final class Logger
{
	private static int level = 7;
	private static String tag = "Share in Air";
	
	/**
	 * Shared by all callers; 0 until startTiming or logElapsed first runs.
	 */
	private static long lastTimestamp;
	
	public static void verbose(String msg)
	{
		if(level > 0)
			Log.v(tag, msg);
	}
	
	public static void verbose(String TAG, String msg)
	{
		if(level > 0)
			Log.v(TAG, msg);
	}
	
	public static void debug(String msg)
	{
		if(level >= 2)
			Log.d(tag, msg);
	}
	
	public static void debug(String TAG, String msg)
	{
		if(level >= 2)
			Log.d(TAG, msg);
	}
	
	public static void info(String msg)
	{
		if(level >= 3)
			Log.i(tag, msg);
	}
	
	public static void info(String TAG, String msg)
	{
		if(level >= 3)
			Log.i(TAG, msg);
	}
	
	public static void error(String msg)
	{
		if(level >= 5)
			Log.e(tag, msg);
	}
	
	public static void error(String TAG, String msg)
	{
		if(level >= 5)
			Log.e(TAG, msg);
	}
	
	public static void printLine(String msg)
	{
		// Writes to standard output rather than the Android log, under the same gate as error.
		if(level >= 5)
			System.out.println(msg);
	}
	
	public static void startTiming(String msg)
	{
		lastTimestamp = System.currentTimeMillis();
		String label = msg;
		
		// The start time is always recorded, but only a non-empty label is logged.
		if(!TextUtils.isEmpty(label))
		{
			msg = "[Started：" + lastTimestamp + "]";
			error(msg + label);
		}
	}
	
	/**
	 * Reports milliseconds since the last startTiming or logElapsed and then resets the mark.
	 * Calls at 1000, 1250 and 1600 ms after a start report 1000, 250 and 350. Before any timing
	 * call, the value is the full epoch time.
	 */
	public static void logElapsed(String msg)
	{
		long timestamp = System.currentTimeMillis();
		long elapsed = timestamp - lastTimestamp;
		lastTimestamp = timestamp;
		error("[Elapsed：" + elapsed + "]" + msg);
	}
}
