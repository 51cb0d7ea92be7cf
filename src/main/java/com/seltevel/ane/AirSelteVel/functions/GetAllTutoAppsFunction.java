/*
 * Returns NativeCalls.GetTutoApps for the activity as JSON text, an array of objects holding
 * packageName and version; any exception is printed and gives null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.NativeCalls;

public class GetAllTutoAppsFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			return FREObject.newObject(NativeCalls.GetTutoApps(_context.getActivity()).toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
