/*
 * Stores the first argument, read as an integer, in the static TutoAds.game_capping; an unreadable
 * argument leaves the old value and is only printed.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;

public class SetCappingPerGameFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			TutoAds.game_capping = _args[0].getAsInt();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
