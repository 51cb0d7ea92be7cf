/*
 * Extension function that passes its first argument, read as a boolean, to
 * TutoAds.autoPreLoadInterstitials with the activity; an exception is only printed, and the call
 * returns null either way.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;

public class AutoCacheInterstitialFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			TutoAds.autoPreLoadInterstitials(_context.getActivity(), _args[0].getAsBool());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
