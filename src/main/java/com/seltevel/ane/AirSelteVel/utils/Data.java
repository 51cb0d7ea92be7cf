/*
 * Static helpers that describe the app and device: package name, a platform name derived from the
 * manufacturer, app version, screen metrics and foreground state, plus two values from the
 * application meta-data in the manifest. The meta-data is cached in a static Bundle on first read,
 * and init clears and reloads that cache.
 */
package com.seltevel.ane.AirSelteVel.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

public class Data
{
	/**
	 * Shared by all callers; null until the first read.
	 */
	private static Bundle meta_data;

	public static void init(Context _context)
	{
		meta_data = null;
		getMetaData(_context);
	}

	public static boolean isAmazon()
	{
		// equalsIgnoreCase is called on the constant, so a null MANUFACTURER gives false.
		return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
	}

	public static String getPlatformName()
	{
		return isAmazon() ? "amazon" : "android";
	}

	public static String getBundleID(Context _context)
	{
		return _context.getPackageName();
	}

	public static String getAppVersion(Context _context)
	{
		try
		{
			return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return null;
		}
	}

	public static String getBuilderVersion(Context _context)
	{
		// Bundle.getString gives null when the key is absent or holds a non-string, such as a
		// numeric meta-data value.
		return getMetaData(_context).getString("builder_version");
	}

	public static String getProductionID(Context _context)
	{
		return getMetaData(_context).getString("production_app_id");
	}

	public static int getScreenWidth(Context _context)
	{
		return _context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context _context)
	{
		return _context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int getScreenDPI(Context _context)
	{
		return _context.getResources().getDisplayMetrics().densityDpi;
	}

	// Whether this app's process is the one in the foreground
	public static boolean inForeground(Context _context)
	{
		ActivityManager _manager = (ActivityManager) _context.getSystemService(Context.ACTIVITY_SERVICE);

		// getRunningAppProcesses may return null, so it is checked first; on recent Android it
		// lists only the caller's own processes.
		if(_manager.getRunningAppProcesses() != null)
		{
			for(ActivityManager.RunningAppProcessInfo _process : _manager.getRunningAppProcesses())
			{
				// Only the process named after the package is checked; any other processes of the
				// app are ignored.
				if(_process.processName.equals(_context.getPackageName()))
				{
					// Only IMPORTANCE_FOREGROUND counts, so a visible but unfocused process gives
					// false.
					return _process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return false;
	}

	// The application's meta-data, read once: an empty Bundle when it has none
	private static Bundle getMetaData(Context _context)
	{
		if(meta_data == null)
		{
			try
			{
				// metaData is null when the manifest's application element declares none.
				meta_data = _context.getPackageManager().getApplicationInfo(_context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			}
			catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			if(meta_data == null)
			{
				meta_data = new Bundle();
			}
		}
		return meta_data;
	}
}
