/*
 * Builds Measurement Protocol event hits from two static ids set beforehand and fires each one
 * through TrackEvent.
 */
package com.seltevel.ane.AirSelteVel.utils;

import com.seltevel.ane.AirSelteVel.ads.TrackEvent;

// Google Analytics events, sent with the Measurement Protocol once an id is set
public class StatsTracker
{
	public static final String MEASUREMENT_URL = "https://www.google-analytics.com/collect";

	private static String google_analytics_id;
	private static String client_id;

	public static void setGoogleAnalyticsId(String _id)
	{
		google_analytics_id = _id;
	}

	public static void setClientId(String _id)
	{
		client_id = _id;
	}

	// The arguments come URL-ready
	public static void trackEvent(String _bundle_id, String _category, String _action, String _label, String _value)
	{
		// Events tracked before an id is set are dropped, not queued.
		if(google_analytics_id == null)
		{
			return;
		}

		// An unset client_id is concatenated as the text "null".
		String _hit = MEASUREMENT_URL + "?v=1&t=event&tid=" + google_analytics_id + "&cid=" + client_id + "&aid=" + _bundle_id
				+ "&ec=" + _category + "&ea=" + _action + "&el=" + _label + "&ev=" + _value;

		// Without a body this is a GET on its own thread; the reply body is never read.
		TrackEvent.dispatchEvent(_hit);
	}
}
