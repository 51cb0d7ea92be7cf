/*
 * Returns a true boolean on every call, without checking the device or the arguments.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class IsSupportedFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			return FREObject.newObject(true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
