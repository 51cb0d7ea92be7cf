/*
 * Scans every installed package and collects those whose name contains the publisher prefix into a
 * JSON array of objects holding packageName and version, which GetAllTutoAppsFunction returns as
 * text.
 */
package com.seltevel.ane.AirSelteVel;

import android.content.Context;
import android.content.pm.PackageInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCalls
{
	public static final String PUBLISHER_PACKAGE = "com.seltevel.";

	// The publisher's apps installed on the device (AIR apps carry an "air." prefix)
	public static JSONArray GetTutoApps(Context _context)
	{
		JSONArray _apps = new JSONArray();

		for(PackageInfo _package : _context.getPackageManager().getInstalledPackages(0))
		{
			// contains rather than startsWith, so a name with a leading "air." also matches.
			if(_package.packageName.contains(PUBLISHER_PACKAGE))
			{
				// A failing put skips only this package; the loop goes on with the rest.
				try
				{
					JSONObject _app = new JSONObject();
					_app.put("packageName", _package.packageName);
					_app.put("version", _package.versionName);
					_apps.put(_app);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return _apps;
	}
}
