/*
 * Gathers install details and hands them to InstallReceiver.trackInstall: package name, platform
 * name, builder and app versions, production id, and a referrer string read from default
 * preferences under the package name.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.app.Activity;
import android.preference.PreferenceManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.receivers.InstallReceiver;
import com.seltevel.ane.AirSelteVel.utils.Data;

public class TrackInstallFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		Activity _activity = _context.getActivity();
		// The default here is null, not the empty string that GetInstallReferrer returns.
		String _referrer = PreferenceManager.getDefaultSharedPreferences(_activity).getString(_activity.getPackageName(), null);

		new InstallReceiver().trackInstall(_activity, Data.getBundleID(_activity), Data.getPlatformName(), _referrer,
				Data.getBuilderVersion(_activity), Data.getAppVersion(_activity), Data.getProductionID(_activity));
		return null;
	}
}
