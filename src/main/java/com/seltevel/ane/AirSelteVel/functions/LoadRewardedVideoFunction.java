/*
 * Extension function that starts TutoAds.LoadRewardedVideo with the activity and returns null; the
 * call has no try block around it.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;

public class LoadRewardedVideoFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		TutoAds.LoadRewardedVideo(_context.getActivity());
		return null;
	}
}
