/*
 * Native extension entry point: each createContext call builds a new AirSelteVelExtensionContext
 * and keeps it in the public static context field, and dispose sets that field back to null.
 */
package com.seltevel.ane.AirSelteVel;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;

public class AirSelteVelExtension implements FREExtension
{
	public static AirSelteVelExtensionContext context;

	@Override
	public void initialize()
	{
	}

	@Override
	public FREContext createContext(String _type)
	{
		context = new AirSelteVelExtensionContext();
		return context;
	}

	@Override
	public void dispose()
	{
		context = null;
	}
}
