/*
 * Extension function that reads three arguments in order, two strings and a boolean, and passes
 * them with the application context and the activity to ChartboostWrapper.init, returning its
 * boolean wrapped; any exception is printed and gives null.
 */
package com.miratra.ads.chartboost.functions;

import android.app.Activity;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.miratra.ads.chartboost.ChartboostWrapper;

public class Init implements FREFunction
{
    @Override
    public FREObject call(FREContext _context, FREObject[] _args)
    {
        try {
            Activity _activity = _context.getActivity();
            boolean _ret = ChartboostWrapper.init(_activity.getApplicationContext(), _activity, _args[0].getAsString(), _args[1].getAsString(), _args[2].getAsBool());
            return FREObject.newObject(_ret);
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
