/*
 * Drives the Chartboost extension through AirHost, as ActionScript would, and checks both the
 * answers of its functions and the ordered codes of the StatusEvents it dispatches. `initialized`
 * builds a host and runs Init. `show` caches an ad at the location "home", shows it, checks the
 * intent the show started, and builds the ChartboostActivity from that intent. Tests b and c call
 * `initialized` again, so they rely on the second Init doing no harm to the static state that test
 * a set up.
 */
package com.miratra.ads.chartboost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

import host.AirHost;

// The wrapper keeps its state in statics, as in an app: the test before Init runs first.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ChartboostExtensionTest
{
    /**
     * Init's third argument is false here and true in test a. Idling the main looper runs the
     * tasks Init queued there, so their events are dispatched before the caller goes on.
     */
    private static AirHost initialized() throws Exception
    {
        AirHost _host = new AirHost(new Main());
        _host.call("Init", "app-id", "app-signature", false);
        AirHost.idleMainLooper();
        return _host;
    }

    /** Shows the ad cached at a location: returns the ChartboostActivity built from the intent the show started. */
    private static ActivityController<ChartboostActivity> show(AirHost _host, String _kind, String _type) throws Exception
    {
        // Show is only asserted after a Cache at the same location, so both answers must be true
        // for the intent to exist.
        assertTrue(_host.callBool("Cache" + _kind, "home"));
        assertTrue(_host.callBool("Show" + _kind, "home"));
        // Robolectric records the started intent without launching anything, and
        // getNextStartedActivity takes it off that record. The activity is therefore built by hand
        // below.
        Intent _intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChartboostActivity.class.getName(), _intent.getComponent().getClassName());
        assertEquals(_type, _intent.getStringExtra("type"));
        assertEquals("home", _intent.getStringExtra("location"));
        // setup drives the activity through create, start and resume, as a real launch would.
        return Robolectric.buildActivity(ChartboostActivity.class, _intent).setup();
    }

    @Test
    public void a_cacheAndShowBeforeInitAnswerFalse() throws Exception
    {
        // This host is never initialized, so Cache and Show must answer false, and no event may be
        // dispatched before Init.
        AirHost _host = new AirHost(new Main());
        assertFalse(_host.callBool("CacheInterstitial", "home"));
        assertFalse(_host.callBool("ShowRewardedVideo", "home"));
        assertTrue(_host.callBool("Init", "app-id", "app-signature", true));
        AirHost.idleMainLooper();
        // Only DID_INITIALIZE is expected: the two refused calls dispatched nothing.
        assertEquals(Arrays.asList(EventDispatcher.DID_INITIALIZE), _host.codes());
        // A second Init on the same static state answers false.
        assertFalse(_host.callBool("Init", "app-id", "app-signature", true));
    }

    @Test
    public void b_interstitialIsShownAndClosedOnBack() throws Exception
    {
        AirHost _host = initialized();
        ActivityController<ChartboostActivity> _controller = show(_host, "Interstitial", ChartboostActivity.TYPE_INTERSTITIAL);
        // Back on the ad screen finishes it, and the lifecycle calls below let the dismiss and
        // close events fire.
        _controller.get().onBackPressed();
        assertTrue(_controller.get().isFinishing());
        _controller.pause().stop().destroy();
        // Shown once: the show caches one again, and the wrapper hears of it
        assertFalse("shown once", _host.callBool("ShowInterstitial", "home"));
        // The first six codes come from the cache and the show. The last pair comes from the
        // re-cache that followed the show.
        assertEquals(Arrays.asList(EventDispatcher.SHOULD_REQUEST_INTERSTITIAL, EventDispatcher.DID_CACHE_INTERSTITIAL,
                EventDispatcher.WILL_DISPLAY_INTERSTITIAL, EventDispatcher.DID_DISPLAY_INTERSTITIAL,
                EventDispatcher.DID_DISMISS_INTERSTITIAL, EventDispatcher.DID_CLOSE_INTERSTITIAL,
                EventDispatcher.SHOULD_REQUEST_INTERSTITIAL, EventDispatcher.DID_CACHE_INTERSTITIAL), _host.codes());
    }

    @Test
    public void c_rewardedVideoIsShownCompletedAndClosedOnBack() throws Exception
    {
        AirHost _host = initialized();
        ChartboostActivity _activity = show(_host, "RewardedVideo", ChartboostActivity.TYPE_REWARDED_VIDEO).get();
        _activity.onBackPressed();
        assertTrue(_activity.isFinishing());
        // Unlike the interstitial, no SHOULD_REQUEST event comes first, and DID_COMPLETE comes
        // before the dismiss even though the screen was left with Back.
        assertEquals(Arrays.asList(EventDispatcher.DID_CACHE_REWARDED_VIDEO, EventDispatcher.WILL_DISPLAY_VIDEO,
                EventDispatcher.DID_DISPLAY_REWARDED_VIDEO, EventDispatcher.DID_COMPLETE_REWARDED_VIDEO,
                EventDispatcher.DID_DISMISS_REWARDED_VIDEO, EventDispatcher.DID_CLOSE_REWARDED_VIDEO), _host.codes());
    }
}
