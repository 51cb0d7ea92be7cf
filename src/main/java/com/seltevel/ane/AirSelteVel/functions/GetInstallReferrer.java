/*
 * Returns the string stored in default shared preferences under the app's own package name as key,
 * or an empty string when nothing is stored there; TrackInstallFunction reads the same key.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class GetInstallReferrer implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			Activity _activity = _context.getActivity();
			return FREObject.newObject(PreferenceManager.getDefaultSharedPreferences(_activity).getString(_activity.getPackageName(), ""));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
