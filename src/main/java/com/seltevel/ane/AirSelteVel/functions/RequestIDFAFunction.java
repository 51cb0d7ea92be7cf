/*
 * Reads the advertising id on a new thread, because AdvertisingIdClient.getAdvertisingIdInfo
 * blocks and throws on the main thread, then hands the id to EventDispatcher.reportIDFA; the call
 * itself returns null at once.
 */
package com.seltevel.ane.AirSelteVel.functions;

import android.content.Context;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

public class RequestIDFAFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		final Context _activity = _context.getActivity();

		new Thread(new Runnable() { public void run()
		{
			try
			{
				EventDispatcher.reportIDFA(AdvertisingIdClient.getAdvertisingIdInfo(_activity).getId());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}}).start();
		return null;
	}
}
