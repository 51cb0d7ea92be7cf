/*
 * Sends a debug message to Android's log under the given tag.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.util.Log;

public class Logger
{
	public static void d(String _tag, String _message)
	{
		Log.d(_tag, _message);
	}
}
