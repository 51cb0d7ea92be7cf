package com.miratra.ads.chartboost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

/**
 * Static entry point for the extension functions. Readiness comes only from didInitialize, not
 * from init returning.
 */
public class ChartboostWrapper {

    /**
     * True while ChartboostActivity is up. It lets cache calls through before didInitialize has
     * arrived.
     */
    public static boolean active = false;

    private static boolean initialized = false;

	/**
	 * Long-lived delegate for caching and initialization. ChartboostActivity swaps in its own
	 * while an ad is up and restores this one in onDestroy.
	 */
	static ChartboostDelegate delegate = new ChartboostDelegate() {

        /*
         * Interstitials
         */

		@Override
		public boolean shouldRequestInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.SHOULD_REQUEST_INTERSTITIAL, "Should request interstitial at " + location + "?", location);
			// Always approves. The dispatched event only informs the caller and cannot veto the
			// request.
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.SHOULD_DISPLAY_INTERSTITIAL, "Should display interstitial at " + location + "?", location);
			return true;
		}

		@Override
		public void didCacheInterstitial(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CACHE_INTERSTITIAL, "Interstitial cached at " + location, location);
		}

		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            EventDispatcher.dispatch(EventDispatcher.DID_FAIL_TO_LOAD_INTERSTITIAL, "Interstitial failed to load at " + location + " with error: " + error.name(), location);
		}

		/*
		 * Rewarded Videos
		 */

		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			EventDispatcher.dispatch(EventDispatcher.SHOULD_DISPLAY_REWARDED_VIDEO, "Should display rewarded video at " + location + "?", location);
			return true;
		}


        @Override
        public void didCacheRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CACHE_REWARDED_VIDEO, "Did cache rewarded video " + location, location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location,
                                               CBError.CBImpressionError error) {
            EventDispatcher.dispatch(EventDispatcher.DID_FAIL_TO_LOAD_REWARDED_VIDEO, "Rewarded Video failed to load at " + location + " with error: " + error.name(), location);
        }

        /*
         * General Events
         */

        @Override
        public void didInitialize() {
            EventDispatcher.dispatch(EventDispatcher.DID_INITIALIZE, "Chartboost SDK is initialized and ready!", null);
            // Until this runs, init can be called again and will repeat the SDK start, since its
            // guard reads this flag.
            ChartboostWrapper.initialized = true;
        }


    };

    /**
     * Method to initialise Chartboost
     * @param _app_context: Application Context
     * @param _app_activity: Application Activity
     * @param _app_id: Chartboost application ID
     * @param _app_signature: Chartboost application signature
     * @param _restrict_data_collection: Set this to true to restrict data collection
     * @return true if successful, false else
     */
    public static boolean init(Context _app_context, Activity _app_activity, String _app_id, String _app_signature, Boolean _restrict_data_collection) {

        boolean _ret = false;

        // Init Chartboost
        if (initialized) {
            // False only once the SDK has reported ready.
            _ret = false;
        }
        else {

            // Check if data collection needs to be restricted for this user
            Chartboost.restrictDataCollection(_app_context, _restrict_data_collection);

            // Initialise chartboost
            Chartboost.startWithAppId(_app_activity, _app_id, _app_signature);
            Chartboost.onCreate(_app_activity);
            Chartboost.setLoggingLevel(CBLogging.Level.NONE);
            Chartboost.setDelegate(delegate);

            // True means the start was requested, not that the SDK is ready. Readiness arrives as
            // DID_INITIALIZE.
            _ret = true;
        }

        return _ret;

    }

    /**
     * Method to precache an interstitial
     * @param _activity: Calling Activity
     * @param _name: Corresponding spot in Chartboost dashboard
     * @return true if successful, false else
     */
    public static boolean cacheInterstitial(Activity _activity, String _name) {

        boolean _ret = false;

        // If precaching interstitials
        if (initialized || active) {

            Chartboost.onCreate(_activity);
            // Re-registers this delegate so the cache result is reported here.
            Chartboost.setDelegate(delegate);

            // Cache interstitial
            Chartboost.cacheInterstitial(_name);

            _ret = true;
        }

        return _ret;

    }

    /**
     * Method to precache a rewarded video
     * @param _activity: Calling Activity
     * @param _name: Corresponding spot in Chartboost dashboard
     * @return true if successful, false else
     */
    public static boolean cacheRewardedVideo(Activity _activity, String _name) {

        boolean _ret = false;

        // If precaching rewarded videos
        if (initialized || active) {

            Chartboost.onCreate(_activity);
            Chartboost.setDelegate(delegate);

            // Cache rewarded video
            Chartboost.cacheRewardedVideo(_name);

            _ret = true;
        }

        return _ret;

    }

    /**
     * The method to show an interstitial that has been precached
     * @param _context: Application context of the calling task
     * @param _activity: The activity from which this method is called from
     * @param _name: Corresponding spot in Chartboost dashboard
     * @return true if successful, false else
     */
    public static boolean showInterstitial(Context _context, Activity _activity, String _name) {

        boolean _ret = false;

        // If a showing an interstitial
        if (initialized) {

            Chartboost.onCreate(_activity);

            // Check if has interstitial available & show if found, else attempt to cache the interstitial for later
            if (Chartboost.hasInterstitial(_name)) {

                Intent _chartboost_activity = new Intent(_context, ChartboostActivity.class);
                // _context may be a non-activity context, and starting an activity from one
                // without this flag throws.
                _chartboost_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _chartboost_activity.putExtra("type", ChartboostActivity.TYPE_INTERSTITIAL);
                _chartboost_activity.putExtra("location", _name);
                _context.startActivity(_chartboost_activity);

                _ret = true;

            }
            else {
                // Nothing is shown and false is returned. The ad cached here can be shown by a
                // later call.
                Chartboost.cacheInterstitial(_name);
            }

        }

        return _ret;

    }

    /**
     * Same flow as showInterstitial, for a rewarded video location.
     */
    public static boolean showRewardedVideo(Context _context, Activity _activity, String _name) {

        boolean _ret = false;

        // If showing a rewarded video
        if (initialized) {

            Chartboost.onCreate(_activity);

            // Check if has rewarded video available & show if found, else attempt to cache the rewarded video for later
            if (Chartboost.hasRewardedVideo(_name)) {

                Intent _chartboost_activity = new Intent(_context, ChartboostActivity.class);
                _chartboost_activity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                _chartboost_activity.putExtra("type", ChartboostActivity.TYPE_REWARDED_VIDEO);
                _chartboost_activity.putExtra("location", _name);
                _context.startActivity(_chartboost_activity);

                _ret = true;

            }
            else {
                Chartboost.cacheRewardedVideo(_name);
            }

        }

        return _ret;

    }

}
