/*
 * Extension function that cancels the alarm and any posted notification for the integer id in its
 * first argument, and drops that id from the active set; it returns null either way.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;

public class CancelNotificationByIdFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			NotificationReceiver.cancel(_context.getActivity(), _args[0].getAsInt());
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
