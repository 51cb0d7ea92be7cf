/*
 * Parses the first argument as JSON object text and passes it to TutoAds.PanelRelease; bad JSON or
 * a missing argument is printed, and the call returns null anyway.
 */
package com.seltevel.ane.AirSelteVel.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.seltevel.ane.AirSelteVel.ads.TutoAds;

import org.json.JSONObject;

public class PanelReleaseFunction implements FREFunction
{
	@Override
	public FREObject call(FREContext _context, FREObject[] _args)
	{
		try
		{
			TutoAds.PanelRelease(new JSONObject(_args[0].getAsString()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
}
