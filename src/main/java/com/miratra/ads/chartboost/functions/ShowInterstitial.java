/*
 * Extension function that passes the application context, the activity and the first argument,
 * read as a string, to ChartboostWrapper.showInterstitial and returns its wrapped result; any
 * exception, including a missing argument, is printed and gives null.
 */
package com.miratra.ads.chartboost.functions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.miratra.ads.chartboost.ChartboostWrapper;

public class ShowInterstitial implements FREFunction
{
    @Override
    public FREObject call(FREContext _context, FREObject[] _args)
    {
        try {
            Activity _activity = _context.getActivity();
            return FREObject.newObject(ChartboostWrapper.showInterstitial(_activity.getApplicationContext(), _activity, _args[0].getAsString()));
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
