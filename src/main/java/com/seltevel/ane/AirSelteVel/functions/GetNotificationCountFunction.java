/*
 * Returns how many notification ids are recorded as active, taken as the size of the set
 * NotificationReceiver.getActive reads from preferences.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;

public class GetNotificationCountFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			return FREObject.newObject(NotificationReceiver.getActive(_context.getActivity()).size());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
