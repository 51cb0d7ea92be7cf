/*
 * Returns the active notification ids as JSON array text in ascending order, because getActive
 * collects them in a TreeSet; for example ids 12, 3 and 7 give [3,7,12].
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.receivers.NotificationReceiver;

import org.json.JSONArray;

public class GetActiveNotificationListFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			return FREObject.newObject(new JSONArray(NotificationReceiver.getActive(_context.getActivity())).toString());
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
}
