/*
 * Callbacks a Unity-side bridge implements to receive interstitial and rewarded-video events from
 * EventDispatcher, one method per event, with text passed for the two error cases.
 */
package com.seltevel.ane.AirSelteVel.events;

public interface IUnityEventDispacher 
{
	public void interstitialLoaded();
	public void interstitialOpened();
	public void interstitialClicked();
	public void interstitialClosed();
	public void interstitialNoFill();
	public void interstitialError(String _text);
	
	public void rewardedVideoLoaded();
	public void rewardedVideoOpened();
	public void rewardedVideoClosed();
	public void rewardedVideoCompleted();
	public void rewardedVideoClicked();
	public void rewardedVideoNoFill();
	public void rewardedVideoError(String _text);
	
}
