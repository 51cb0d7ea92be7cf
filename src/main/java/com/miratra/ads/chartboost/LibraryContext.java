/*
 * Gives the native extension context the five functions it exposes, mapping each call name to the
 * object that handles it. dispose is empty, as the context holds no state of its own.
 */
package com.miratra.ads.chartboost;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.miratra.ads.chartboost.functions.CacheInterstitial;
import com.miratra.ads.chartboost.functions.CacheRewardedVideo;
import com.miratra.ads.chartboost.functions.Init;
import com.miratra.ads.chartboost.functions.ShowInterstitial;
import com.miratra.ads.chartboost.functions.ShowRewardedVideo;

import java.util.HashMap;
import java.util.Map;

public class LibraryContext extends FREContext
{

    @Override
    public void dispose()
    {
    }

    @Override
    public Map<String, FREFunction> getFunctions()
    {
        // The keys are the names callers use to invoke the functions; a new map and new function
        // objects are built each time this is called.
        Map<String, FREFunction> _function_map = new HashMap<String, FREFunction>();
        _function_map.put("Init", new Init());
        _function_map.put("CacheInterstitial", new CacheInterstitial());
        _function_map.put("CacheRewardedVideo", new CacheRewardedVideo());
        _function_map.put("ShowInterstitial", new ShowInterstitial());
        _function_map.put("ShowRewardedVideo", new ShowRewardedVideo());

        return _function_map;
    }
}
