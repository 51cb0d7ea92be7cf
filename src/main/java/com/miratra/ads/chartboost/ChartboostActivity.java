/*
 * Shows one Chartboost ad inside its own activity and reports what happens to it.
 * ChartboostWrapper launches it with "type" and "location" extras. onCreate marks the wrapper
 * active, sends the SDK's callbacks to this activity's delegate and asks the SDK to show the ad.
 * The delegate forwards each display event to EventDispatcher and finishes the activity when the
 * ad is dismissed, closed or fails to load. onDestroy gives the callbacks back to
 * ChartboostWrapper.delegate, and the static ChartboostWrapper.active flag is cleared on every way
 * out.
 */
package com.miratra.ads.chartboost;

import android.app.Activity;
import android.os.Bundle;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class ChartboostActivity extends Activity {

	/**
	 * Values of the "type" extra that onCreate switches on; ChartboostWrapper writes the matching
	 * constant into the launching intent.
	 */
	public static final String TYPE_INTERSTITIAL = "Interstitial";
	public static final String TYPE_REWARDED_VIDEO = "RewardedVideo";

    /**
     * Both are read once from the intent in onCreate; location is the spot name handed to the
     * SDK's show call.
     */
    private String type;
    private String location;

	/**
	 * Handles only callbacks that happen while this activity is showing an ad; cache and
	 * should-request/display callbacks stay in ChartboostWrapper.delegate, which replaces this one
	 * again in onDestroy.
	 */
	private ChartboostDelegate delegate = new ChartboostDelegate() {

        /*
         * Interstitials
         */

		// Called after an interstitial has been displayed on the screen
		@Override
		public void didDisplayInterstitial(String _location) {
            EventDispatcher.dispatch(EventDispatcher.DID_DISPLAY_INTERSTITIAL, "Interstitial displayed at " + _location, _location);
		}

		// Called before an interstitial will be displayed on the screen
		@Override
		public void willDisplayInterstitial(String _location) {
            EventDispatcher.dispatch(EventDispatcher.WILL_DISPLAY_INTERSTITIAL, "Will display interstitial at " + _location, _location);
		}

		// Called after an interstitial has been dismissed on the screen
		@Override
		public void didDismissInterstitial(String _location) {
            EventDispatcher.dispatch(EventDispatcher.DID_DISMISS_INTERSTITIAL, "Interstitial dismissed at " + _location, _location);
            // Dismiss and close both end the activity, because it exists only to host the ad that
            // has just gone away.
            ChartboostActivity.this.finish();
		}

		// Called after an interstitial has been closed
		@Override
		public void didCloseInterstitial(String _location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CLOSE_INTERSTITIAL, "Interstitial closed at " + _location, _location);
        	ChartboostActivity.this.finish();
		}

		// Called after an interstitial has been clicked
		@Override
		public void didClickInterstitial(String _location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CLICK_INTERSTITIAL, "Interstitial clicked at " + _location, _location);
		}

		// Called after an interstitial has failed to show
		@Override
		public void didFailToLoadInterstitial(String _location, CBError.CBImpressionError error) {
            // error.name() puts the SDK's enum constant name into the message; the activity also
            // finishes, since nothing will be shown.
            EventDispatcher.dispatch(EventDispatcher.DID_FAIL_TO_LOAD_INTERSTITIAL, "Interstitial failed to load at " + _location + " with error: " + error.name(), _location);
            ChartboostActivity.this.finish();
		}

        /*
         * Rewarded Videos
         */

        @Override
        public void willDisplayVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.WILL_DISPLAY_VIDEO, "Will display video at " + location, location);
        }

        @Override
        public void didCompleteRewardedVideo(String location,
                                             int reward) {
            // The reward amount appears only inside the message text; the event payload has no
            // separate field for it.
            EventDispatcher.dispatch(EventDispatcher.DID_COMPLETE_REWARDED_VIDEO, "Rewarded video completed at " + location + "for reward: " + reward, location);
        }

        @Override
        public void didDismissRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_DISMISS_REWARDED_VIDEO, "Rewarded video dismissed at " + location, location);
            ChartboostActivity.this.finish();
        }

        @Override
        public void didCloseRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CLOSE_REWARDED_VIDEO, "Rewarded video closed at " + location, location);
            ChartboostActivity.this.finish();
        }

        @Override
        public void didClickRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_CLICK_REWARDED_VIDEO, "Rewarded video clicked at " + location, location);
        }

        @Override
        public void didDisplayRewardedVideo(String location) {
            EventDispatcher.dispatch(EventDispatcher.DID_DISPLAY_REWARDED_VIDEO, "Rewarded video displayed at " + location, location);
        }

        @Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            EventDispatcher.dispatch(EventDispatcher.DID_FAIL_TO_LOAD_REWARDED_VIDEO, "Rewarded Video failed to load at " + location + " with error: " + error.name(), location);
            // A failed load also ends the activity, so it does not stay open with no ad in it.
            ChartboostActivity.this.finish();
        }

        /*
         * Errors
         */

		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			// A click failure has no spot name, so null is passed as the location and the payload
			// carries only the message.
			String errorMessage = "Failed to record click " + (uri == null ? "null" : uri) + ", error: " + error.name();
            EventDispatcher.dispatch(EventDispatcher.DID_FAIL_TO_RECORD_CLICK, errorMessage, null);
		}

	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else so ChartboostWrapper's cache methods, which accept initialized
        // or active, work while the ad is up.
        ChartboostWrapper.active = true;

        Chartboost.onCreate(this);
        // From here on SDK callbacks reach this activity's delegate instead of the wrapper's,
        // until onDestroy puts the wrapper's back.
        Chartboost.setDelegate(delegate);

        type = getIntent().getStringExtra("type");
        location = getIntent().getStringExtra("location");

        // Only the two constants are handled; any other type string shows no ad and leaves the
        // activity open.
        switch (type) {
            case ChartboostActivity.TYPE_INTERSTITIAL:
                Chartboost.showInterstitial(location);
                break;
            case ChartboostActivity.TYPE_REWARDED_VIDEO:
                Chartboost.showRewardedVideo(location);
                break;
        }
    }

	@Override
	public void onStart() {
		super.onStart();
		// Each lifecycle method passes the same event on to the SDK after the framework call,
		// keeping the SDK's view of the activity in step.
		Chartboost.onStart(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		Chartboost.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		Chartboost.onPause(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Chartboost.onStop(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Cleared again here as well as in finish, so a destroy that did not go through finish
        // still leaves the wrapper inactive.
        ChartboostWrapper.active = false;
		Chartboost.onDestroy(this);
        // The wrapper hears the SDK again once the ad is gone
        Chartboost.setDelegate(ChartboostWrapper.delegate);
	}

	@Override
	public void onBackPressed() {
		// If an interstitial is on screen, close it. Otherwise continue as normal.
		if (!Chartboost.onBackPressed())
        {
            // Reached only when the SDK did not take the back press; the flag is cleared because
            // the activity is about to close.
            ChartboostWrapper.active = false;
            super.onBackPressed();
        }
	}

    /**
     * Every finish, including those from the delegate callbacks, clears the shared active flag
     * before the activity closes.
     */
    public void finish() {
        ChartboostWrapper.active = false;
        super.finish();
    }

}
