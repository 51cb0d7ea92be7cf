/*
 * Schedules a local notification from four arguments in order (integer id, title, message and
 * delay in seconds), passed on to NotificationReceiver.schedule; it returns null whether or not
 * that succeeds.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;

public class ScheduleNotificationFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			NotificationReceiver.schedule(_context.getActivity(), _args[0].getAsInt(), _args[1].getAsString(), _args[2].getAsString(), _args[3].getAsInt());
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
