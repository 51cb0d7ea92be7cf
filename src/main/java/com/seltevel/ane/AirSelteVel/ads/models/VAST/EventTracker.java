package com.seltevel.ane.AirSelteVel.ads.models.VAST;

import java.util.HashMap;

// The tracking links of an ad, by event name
public class EventTracker
{
	private HashMap<String, String> event_links = new HashMap<String, String>();

	void addEventLink(String _event, String _link)
	{
		if(_link != null && !event_links.containsKey(_event))
		{
			event_links.put(_event, _link);
		}
	}

	public String getEventLink(String _event)
	{
		return event_links.get(_event);
	}
}
