/*
 * Static hub that forwards ad lifecycle events to two listeners: the AIR extension context, as
 * status events coded by the constants below, and an optional Unity proxy set through
 * SetUnityProxy. Interstitial and rewarded-video methods notify both listeners, the AIR side
 * first. Playable, panel and IDFA methods reach only the AIR side. A null listener makes its side
 * a no-op, so events fired before setup are dropped, not queued.
 */
package com.seltevel.ane.AirSelteVel.events;

import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;

public class EventDispatcher 
{
	/**
	 * Event codes passed as the status-event code; the second argument (the level) carries either
	 * a fixed message or a caller-supplied payload.
	 */
	public final static String PLAYABLE_LOADED = "PLAYABLE_LOADED";
	public final static String PLAYABLE_NOFILL = "PLAYABLE_NOFILL";
	public final static String PLAYABLE_ERROR = "PLAYABLE_ERROR";
	
	public final static String INTERSTITIAL_LOADED = "INTERSTITIAL_LOADED";
	public final static String INTERSTITIAL_OPENED = "INTERSTITIAL_OPENED";
	public final static String INTERSTITIAL_CLICKED = "INTERSTITIAL_CLICKED";
	public final static String INTERSTITIAL_CLOSED = "INTERSTITIAL_CLOSED";
	public final static String INTERSTITIAL_NOFILL = "INTERSTITIAL_NOFILL";
	public final static String INTERSTITIAL_ERROR = "INTERSTITIAL_ERROR";
	
	public final static String REWARDED_VIDEO_LOADED = "REWARDED_VIDEO_LOADED";
	public final static String REWARDED_VIDEO_OPENED = "REWARDED_VIDEO_OPENED";
	public final static String REWARDED_VIDEO_CLOSED = "REWARDED_VIDEO_CLOSED";
	public final static String REWARDED_VIDEO_COMPLETED = "REWARDED_VIDEO_COMPLETED";
	public final static String REWARDED_VIDEO_CLICKED = "REWARDED_VIDEO_CLICKED";
	public final static String REWARDED_VIDEO_NOFILL = "REWARDED_VIDEO_NOFILL";
	public final static String REWARDED_VIDEO_ERROR = "REWARDED_VIDEO_ERROR";
	
	public final static String PANEL_LOADED = "PANEL_LOADED";
	public final static String PANEL_NOFILL = "PANEL_NOFILL";
	public final static String PANEL_ERROR = "PANEL_ERROR";
	
	
	/**
	 * Code used by reportIDFA, whose level string carries the identifier value itself.
	 */
	public final static String IDFA_VALUE = "IDFA_VALUE";
	
	
	/**
	 * Single shared proxy for the whole process; only interstitial and rewarded-video events are
	 * forwarded to it.
	 */
	static IUnityEventDispacher unityEventDispacher;
	
	
	/**
	 * Replaces any earlier proxy; passing null turns Unity forwarding off.
	 */
	public static void SetUnityProxy(IUnityEventDispacher _proxy)
	{
		unityEventDispacher = _proxy;
	}
	
	/**
	 * Same pattern for every interstitial and rewarded-video method: a fixed message goes to AIR,
	 * then the matching callback goes to the proxy if one is set.
	 */
	public static void interstitialLoaded()
	{
		dispatchEvent(INTERSTITIAL_LOADED,"Interstitial Loaded");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.interstitialLoaded();
		}		
	}
	
	public static void interstitialOpened()
	{
		dispatchEvent(INTERSTITIAL_OPENED,"Interstitial Opened");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.interstitialOpened();
		}		
	}
	
	public static void interstitialClicked()
	{
		dispatchEvent(INTERSTITIAL_CLICKED,"Interstitial Clicked");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.interstitialClicked();
		}		
	}
	
	public static void interstitialClosed()
	{
		dispatchEvent(INTERSTITIAL_CLOSED,"Interstitial Closed");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.interstitialClosed();
		}			
	}
	
	public static void interstitialNoFill()
	{
		dispatchEvent(INTERSTITIAL_NOFILL,"Interstitial No Fill");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.interstitialNoFill();
		}			
	}
	
	/**
	 * The error text is passed unchanged to both listeners, as the AIR level and as the proxy
	 * argument.
	 */
	public static void interstitialError(String _error)
	{
		dispatchEvent(INTERSTITIAL_ERROR,_error);
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.interstitialError(_error);
		}			
	}	

	public static void rewardedVideoLoaded()
	{
		dispatchEvent(REWARDED_VIDEO_LOADED,"Rewarded Video Loaded");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.rewardedVideoLoaded();
		}			
	}	

	public static void rewardedVideoOpened()
	{
		dispatchEvent(REWARDED_VIDEO_OPENED,"Rewarded Video Opened");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.rewardedVideoOpened();
		}			
	}

	
	public static void rewardedVideoClosed()
	{
		dispatchEvent(REWARDED_VIDEO_CLOSED,"Rewarded Video Closed");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.rewardedVideoClosed();
		}		
	}	

	
	public static void rewardedVideoCompleted()
	{
		dispatchEvent(REWARDED_VIDEO_COMPLETED,"Rewarded Video Completed");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.rewardedVideoCompleted();
		}			
	}	

	
	public static void rewardedVideoClicked()
	{
		dispatchEvent(REWARDED_VIDEO_CLICKED,"Rewarded Video Clicked");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.rewardedVideoClicked();
		}			
	}	

	
	public static void rewardedVideoNoFill()
	{
		dispatchEvent(REWARDED_VIDEO_NOFILL,"Rewarded Video No Fill");
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.rewardedVideoNoFill();
		}				
	}
	
	/**
	 * Like the interstitial error, the caller's text reaches both sides unchanged.
	 */
	public static void rewardedVideoError(String _error)
	{
		dispatchEvent(REWARDED_VIDEO_ERROR,_error);
		
		if(unityEventDispacher != null)
		{
			unityEventDispacher.rewardedVideoError(_error);
		}				
	}
	
	/**
	 * Playable events have no proxy counterpart; the loaded event passes the caller's data string
	 * as the level.
	 */
	public static void playableLoaded(String _data){ dispatchEvent(PLAYABLE_LOADED,_data); }
	public static void playableNofill(){ dispatchEvent(PLAYABLE_NOFILL,"Playable No Fill"); }
	public static void playableError(String _error){ dispatchEvent(PLAYABLE_ERROR,_error); }
	
	/**
	 * Panel events also go only to the AIR side; the loaded event carries the caller's data string
	 * as the level.
	 */
	public static void panelLoaded(String _data){ dispatchEvent(PANEL_LOADED,_data); }
	public static void panelNofill(){ dispatchEvent(PANEL_NOFILL,"Playable No Fill"); }
	public static void panelError(String _error){ dispatchEvent(PANEL_ERROR,_error); }
	
	/**
	 * The identifier string is sent as the level of an IDFA_VALUE event.
	 */
	public static void reportIDFA(String _idfa){dispatchEvent(IDFA_VALUE,_idfa); }
	

	/**
	 * Every event funnels through here; if the extension's static context is not yet set, the AIR
	 * event is silently skipped. Delivery to AIR is asynchronous, so this returns before listeners
	 * run.
	 */
	private static void dispatchEvent(String _code,String _level)
	{
		if(AirSelteVelExtension.context != null)
		{
			AirSelteVelExtension.context.dispatchStatusEventAsync(_code, _level);
		}
		
	}
	
	
	
}
