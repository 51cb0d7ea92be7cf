/*
 * Passes the first argument, read as a string, to StatsTracker.setClientId; any exception is
 * printed, and the function returns null in every case.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.utils.StatsTracker;

public class SetClientIdFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			StatsTracker.setClientId(_args[0].getAsString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
