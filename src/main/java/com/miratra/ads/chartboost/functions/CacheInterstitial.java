/*
 * Extension function that passes the activity and its first argument, read as a string, to
 * ChartboostWrapper.cacheInterstitial and returns the wrapped result; any exception, such as a
 * missing argument, is printed and gives null.
 */
package com.miratra.ads.chartboost.functions;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.miratra.ads.chartboost.ChartboostWrapper;

public class CacheInterstitial implements FREFunction
{
    @Override
    public FREObject call(FREContext _context, FREObject[] _args)
    {
        try {
            return FREObject.newObject(ChartboostWrapper.cacheInterstitial(_context.getActivity(), _args[0].getAsString()));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
