/*
 * Returns the boolean from InstallReceiver.packageExists, called on a new instance with the
 * activity and the first argument read as a string; any exception is printed and gives null.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.receivers.InstallReceiver;

public class IsInstalledFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			return FREObject.newObject(new InstallReceiver().packageExists(_context.getActivity(), _args[0].getAsString()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
