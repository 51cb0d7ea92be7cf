/*
 * Exposes native code to the ActionScript side of an AIR native extension by binding string names
 * to FREFunction handlers. The AIR runtime asks the context for its function map and routes each
 * ActionScript call by its name string to the handler stored under that key. The handlers are
 * independent objects created fresh on each call to getFunctions. This class keeps no state of its
 * own, so whatever state the handlers share lives in them and not here.
 */
package com.seltevel.ane.AirSelteVel;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayFailedFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelayIdleFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheDelaySuccessFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCachePanelFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCachePlayableFunction;
import com.seltevel.ane.AirSelteVel.functions.AutoCacheRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelAllNotificationsFunction;
import com.seltevel.ane.AirSelteVel.functions.CancelNotificationByIdFunction;
import com.seltevel.ane.AirSelteVel.functions.ConnectionSpeedLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.GetActiveNotificationListFunction;
import com.seltevel.ane.AirSelteVel.functions.GetAllTutoAppsFunction;
import com.seltevel.ane.AirSelteVel.functions.GetInstallReferrer;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationCountFunction;
import com.seltevel.ane.AirSelteVel.functions.GetNotificationIDFunction;
import com.seltevel.ane.AirSelteVel.functions.InitAdolfFunction;
import com.seltevel.ane.AirSelteVel.functions.InterstitialCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.IsInstalledFunction;
import com.seltevel.ane.AirSelteVel.functions.IsSupportedFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadPanelFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadPlayableFunction;
import com.seltevel.ane.AirSelteVel.functions.LoadRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelClickedFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelCloseFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelImpressionFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelOpenFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelReleaseFunction;
import com.seltevel.ane.AirSelteVel.functions.PanelReportErrorFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableClickedFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableCompletedFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableReleaseFunction;
import com.seltevel.ane.AirSelteVel.functions.PlayableReportErrorFunction;
import com.seltevel.ane.AirSelteVel.functions.RequestIDFAFunction;
import com.seltevel.ane.AirSelteVel.functions.RewardedVideoCacheLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.ScheduleNotificationFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCampaignsInRowFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCappingPerGameFunction;
import com.seltevel.ane.AirSelteVel.functions.SetClientIdFunction;
import com.seltevel.ane.AirSelteVel.functions.SetConfigUrlFunction;
import com.seltevel.ane.AirSelteVel.functions.SetCreativeInRowLimitFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGamesCappedByAdTypeFunction;
import com.seltevel.ane.AirSelteVel.functions.SetGoogleAnalyticsIdFunction;
import com.seltevel.ane.AirSelteVel.functions.ShareImageFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowInterstitialFunction;
import com.seltevel.ane.AirSelteVel.functions.ShowRewardedVideoFunction;
import com.seltevel.ane.AirSelteVel.functions.TrackInstallFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * Extension context whose only job is to publish the name-to-handler table. It owns no resources,
 * which is why its dispose method does nothing.
 */
public class AirSelteVelExtensionContext extends FREContext {

	/**
	 * Left empty because this context opens nothing that would need releasing when the runtime
	 * disposes it.
	 */
	@Override
	public void dispose() {
		
	}

	/**
	 * Builds a new map on every call, and every entry gets a new handler instance. Any change to a
	 * key here breaks the ActionScript calls that use the old name, since the runtime matches
	 * names by exact string.
	 */
	@Override
	public Map<String, FREFunction> getFunctions() {
		// A HashMap keeps no order, so the blank-line groups below only aid reading and have no
		// effect at run time. A repeated key would silently replace the earlier handler, and each
		// key here is distinct.
		Map<String, FREFunction> functionMap = new HashMap<String, FREFunction>();
        // Keys are the exact strings ActionScript passes when it calls; the class on the right is
        // only the handler it reaches.
        functionMap.put("IsSupported", new IsSupportedFunction());
		functionMap.put("RequestIDFA", new RequestIDFAFunction());
		functionMap.put("IsInstalled", new IsInstalledFunction());
        functionMap.put("GetAllTutoApps", new GetAllTutoAppsFunction());
        functionMap.put("ShareImage", new ShareImageFunction());
		functionMap.put("GetInstallReferrer", new GetInstallReferrer());

		// The keys from here down are grouped by name prefix; this group covers notification
		// scheduling, lookup, counting and cancelling.
		functionMap.put("ScheduleNotification", new ScheduleNotificationFunction());
		functionMap.put("GetNotificationID", new GetNotificationIDFunction());
		// The key and the class name differ here: ActionScript calls "GetActiveNotificationCount",
		// which reaches GetNotificationCountFunction.
		functionMap.put("GetActiveNotificationCount", new GetNotificationCountFunction());
		functionMap.put("GetActiveNotificationList", new GetActiveNotificationListFunction());
		functionMap.put("CancelAllNotifications", new CancelAllNotificationsFunction());
		functionMap.put("CancelNotificationById", new CancelNotificationByIdFunction());

		// Both setup entries are registered together, but nothing in this map enforces an order
		// between them; any calling order is decided by the handlers or by the ActionScript side.
		functionMap.put("SetConfigUrl", new SetConfigUrlFunction());
		functionMap.put("InitAdolf", new InitAdolfFunction());

		// These delay and speed-limit keys carry no ad-type prefix, unlike the per-type groups
		// that follow.
		functionMap.put("AutoCacheDelayFailed", new AutoCacheDelayFailedFunction());
		functionMap.put("AutoCacheDelayIdle", new AutoCacheDelayIdleFunction());
		functionMap.put("AutoCacheDelaySuccess", new AutoCacheDelaySuccessFunction());
		functionMap.put("ConnectionSpeedLimit", new ConnectionSpeedLimitFunction());

		// The interstitial, rewarded video, playable and panel groups below each follow a similar
		// load, auto-cache and cache-limit naming pattern.
		functionMap.put("LoadInterstitial", new LoadInterstitialFunction());
		functionMap.put("ShowInterstitial", new ShowInterstitialFunction());
		functionMap.put("AutoCacheInterstitial", new AutoCacheInterstitialFunction());
		functionMap.put("InterstitialCacheLimit", new InterstitialCacheLimitFunction());

		functionMap.put("LoadRewardedVideo", new LoadRewardedVideoFunction());
		functionMap.put("ShowRewardedVideo", new ShowRewardedVideoFunction());
		functionMap.put("AutoCacheRewardedVideo", new AutoCacheRewardedVideoFunction());
		functionMap.put("RewardedVideoCacheLimit", new RewardedVideoCacheLimitFunction());

		functionMap.put("LoadPlayable", new LoadPlayableFunction());
		functionMap.put("AutoCachePlayable", new AutoCachePlayableFunction());
		functionMap.put("PlayableCacheLimit", new PlayableCacheLimitFunction());
		functionMap.put("PlayableCompleted", new PlayableCompletedFunction());
		functionMap.put("PlayableClicked", new PlayableClickedFunction());
		functionMap.put("PlayableRelease", new PlayableReleaseFunction());
		functionMap.put("PlayableReportError", new PlayableReportErrorFunction());

		functionMap.put("AutoCachePanel", new AutoCachePanelFunction());
		functionMap.put("PanelCacheLimit", new PanelCacheLimitFunction());
		functionMap.put("PanelImpression", new PanelImpressionFunction());
		// The key and the handler name differ: "PanelOpened" maps to PanelOpenFunction.
		functionMap.put("PanelOpened", new PanelOpenFunction());
		functionMap.put("PanelClicked", new PanelClickedFunction());
		// The key and the handler name differ: "PanelClosed" maps to PanelCloseFunction.
		functionMap.put("PanelClosed", new PanelCloseFunction());
		functionMap.put("PanelRelease", new PanelReleaseFunction());
		functionMap.put("PanelReportError", new PanelReportErrorFunction());
		functionMap.put("LoadPanel", new LoadPanelFunction());

		functionMap.put("SetClientId", new SetClientIdFunction());
		functionMap.put("SetGoogleAnalyticsId", new SetGoogleAnalyticsIdFunction());
		functionMap.put("SetCreativeInRowLimit", new SetCreativeInRowLimitFunction());
		// The key ends in "Limit" but the handler class does not, so ActionScript must use
		// "SetCampaignsInRowLimit".
		functionMap.put("SetCampaignsInRowLimit", new SetCampaignsInRowFunction());
		functionMap.put("SetCappingPerGame", new SetCappingPerGameFunction());
		functionMap.put("SetGamesCappedByAdType", new SetGamesCappedByAdTypeFunction());

		functionMap.put("TrackInstall", new TrackInstallFunction());
        // Returns the map it just built; no copy or cached instance is kept in this class.
        return functionMap;
	}

}
