/*
 * Logging and assertion helpers. log writes an info-level entry with a throwable under a shared
 * tag. check throws a RuntimeException when its condition is false.
 */
package jp.co.synonor.comm.ble.util;

import android.util.Log;

public final class DebugLog
{
	public static void log(Throwable throwable, String message)
	{
		Log.i("TNTBLE", message, throwable);
	}

	public static void check(boolean condition, String message)
	{
		if (!condition)
		{
			// A null message yields an exception built without a message argument.
			if (message != null)
			{
				throw new RuntimeException(message);
			}
			throw new RuntimeException();
		}
	}
}
