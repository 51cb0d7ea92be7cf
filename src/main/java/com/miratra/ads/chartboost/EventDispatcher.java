/*
 * Turns ad events into an event code plus a JSON payload and passes them on through Main.context.
 * The constants are the codes, named after the SDK callbacks that raise them. dispatch puts the
 * optional message and location into a JSONObject and hands its string form to dispatchEvent. For
 * example dispatch(DID_CACHE_INTERSTITIAL, "Interstitial cached at Home", "Home") sends code
 * "didCacheInterstitial" with a JSON object holding resultMessage "Interstitial cached at Home"
 * and resultLocation "Home".
 */
package com.miratra.ads.chartboost;

import org.json.JSONException;
import org.json.JSONObject;

public class EventDispatcher {

    /**
     * Each code string equals the name of the delegate callback that dispatches it, so listeners
     * can match on the callback name.
     */
    public static final String DID_INITIALIZE = "didInitialize";

    public static final String DID_CACHE_INTERSTITIAL = "didCacheInterstitial";
    public static final String DID_CLICK_INTERSTITIAL = "didClickInterstitial";
    public static final String DID_CLOSE_INTERSTITIAL = "didCloseInterstitial";
    public static final String DID_DISMISS_INTERSTITIAL = "didDismissInterstitial";
    public static final String DID_DISPLAY_INTERSTITIAL = "didDisplayInterstitial";
    public static final String WILL_DISPLAY_INTERSTITIAL = "willDisplayInterstitial";
    public static final String SHOULD_DISPLAY_INTERSTITIAL = "shouldDisplayInterstitial";
    public static final String SHOULD_REQUEST_INTERSTITIAL = "shouldRequestInterstitial";

    public static final String DID_CACHE_REWARDED_VIDEO = "didCacheRewardedVideo";
    public static final String DID_CLICK_REWARDED_VIDEO = "didClickRewardedVideo";
    public static final String DID_CLOSE_REWARDED_VIDEO = "didCloseRewardedVideo";
    public static final String DID_DISMISS_REWARDED_VIDEO = "didDismissRewardedVideo";
    public static final String DID_DISPLAY_REWARDED_VIDEO = "didDisplayRewardedVideo";
    public static final String WILL_DISPLAY_VIDEO = "willDisplayVideo";
    public static final String DID_COMPLETE_REWARDED_VIDEO = "didCompleteRewardedVideo";
    public static final String SHOULD_DISPLAY_REWARDED_VIDEO = "shouldDisplayRewardedVideo";

    public static final String DID_FAIL_TO_LOAD_INTERSTITIAL = "didFailToLoadInterstitial";
    public static final String DID_FAIL_TO_LOAD_REWARDED_VIDEO = "didFailToLoadRewardedVideo";
    public static final String DID_FAIL_TO_RECORD_CLICK = "didFailToRecordClick";

    /**
     * Keys of the JSON payload; a key is left out when its value is null.
     */
    public static final String RESULT_MESSAGE = "resultMessage";
    public static final String RESULT_LOCATION = "resultLocation";

    public static void dispatch(String _key, String _message, String _name) {
        JSONObject _data = new JSONObject();
        // A null message leaves the key out rather than writing a JSON null; if put throws, the
        // key is just missing.
        if (_message != null) {
            try {
                _data.put(RESULT_MESSAGE, _message);
            }
            catch (JSONException e) {
                // Do nothing
            }
        }
        if (_name != null) {
            try {
                _data.put(RESULT_LOCATION, _name);
            }
            catch (JSONException e) {
                // Do nothing
            }
        }
        // Even with both values null an event is still sent, with an empty JSON object "{}" as its
        // payload.
        dispatchEvent(_key, _data.toString());
    }

    private static void dispatchEvent(String _code, String _level) {
        // With no Main.context the event is dropped without any error.
        if (Main.context != null) {
            Main.context.dispatchStatusEventAsync(_code, _level);
        }
    }

}
