// Stand-in for the Chartboost SDK (an ad service, not rebuilt): it shows no ad, but calls the
// delegate back as the SDK would: didInitialize once started, then on cache, show and back.
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();

    private static ChartboostDelegate delegate = new ChartboostDelegate() {};
    private static String shownInterstitial;
    private static String shownRewardedVideo;

    public static void restrictDataCollection(Context _context, boolean _restrict) {}

    public static void setLoggingLevel(CBLogging.Level _level) {}

    public static void startWithAppId(Activity _activity, String _app_id, String _app_signature)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                delegate.didInitialize();
            }
        });
    }

    public static void setDelegate(ChartboostDelegate _delegate)
    {
        delegate = _delegate;
    }

    public static void cacheInterstitial(String _location)
    {
        // Caching succeeds at once and calls the delegate back on the calling thread, where the
        // real SDK fetches the ad over the network and reports back later.
        if (delegate.shouldRequestInterstitial(_location)) {
            interstitials.add(_location);
            delegate.didCacheInterstitial(_location);
        }
    }

    public static void cacheRewardedVideo(String _location)
    {
        rewardedVideos.add(_location);
        delegate.didCacheRewardedVideo(_location);
    }

    public static boolean hasInterstitial(String _location)
    {
        return interstitials.contains(_location);
    }

    public static boolean hasRewardedVideo(String _location)
    {
        return rewardedVideos.contains(_location);
    }

    public static void showInterstitial(String _location)
    {
        if (!interstitials.remove(_location)) {
            delegate.didFailToLoadInterstitial(_location, CBError.CBImpressionError.NO_AD_FOUND);
        }
        else if (delegate.shouldDisplayInterstitial(_location)) {
            delegate.willDisplayInterstitial(_location);
            shownInterstitial = _location;
            delegate.didDisplayInterstitial(_location);
        }
    }

    public static void showRewardedVideo(String _location)
    {
        if (!rewardedVideos.remove(_location)) {
            delegate.didFailToLoadRewardedVideo(_location, CBError.CBImpressionError.NO_AD_FOUND);
        }
        else if (delegate.shouldDisplayRewardedVideo(_location)) {
            delegate.willDisplayVideo(_location);
            shownRewardedVideo = _location;
            delegate.didDisplayRewardedVideo(_location);
            // Completion comes right after display with a fixed reward of 1, where the real SDK
            // waits for the video to finish playing.
            delegate.didCompleteRewardedVideo(_location, 1);
        }
    }

    /** Closes the ad on screen, if any, as its close button would. */
    public static boolean onBackPressed()
    {
        String _interstitial = shownInterstitial;
        String _rewarded_video = shownRewardedVideo;
        shownInterstitial = null;
        shownRewardedVideo = null;
        if (_interstitial != null) {
            delegate.didDismissInterstitial(_interstitial);
            delegate.didCloseInterstitial(_interstitial);
        }
        if (_rewarded_video != null) {
            delegate.didDismissRewardedVideo(_rewarded_video);
            delegate.didCloseRewardedVideo(_rewarded_video);
        }
        return _interstitial != null || _rewarded_video != null;
    }

    /**
     * These lifecycle hooks do nothing in this stub.
     */
    public static void onCreate(Activity _activity) {}
    public static void onStart(Activity _activity) {}
    public static void onResume(Activity _activity) {}
    public static void onPause(Activity _activity) {}
    public static void onStop(Activity _activity) {}
    public static void onDestroy(Activity _activity) {}
}
