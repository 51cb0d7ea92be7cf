/*
 * Cancels every notification id recorded as active, one at a time; getActive returns a new set, so
 * cancel removing ids from storage does not disturb the loop.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;

public class CancelAllNotificationsFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			for(int _id : NotificationReceiver.getActive(_context.getActivity()))
			{
				NotificationReceiver.cancel(_context.getActivity(), _id);
			}
			return null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
