/*
 * Runs the TutoAds ad flow of AirSelteVel against a stub AdServer that serves the files in
 * stubs/adserver. Each test checks the dispatched events and the request lines the server logged.
 * One server is shared by all tests, and each test gets a fresh AirHost pointed at it. Because the
 * ad models are static, later tests show or reuse ads that earlier tests loaded. `load` waits for
 * one load's event and gives its level. `requests` filters the server log by prefix. `copyWithout`
 * builds a server folder that lacks chosen files, to provoke no-fill and download errors.
 */
package com.seltevel.ane.AirSelteVel.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import adserver.AdServer;
import host.AirHost;

// TutoAds keeps its models and settings in statics, as in an app: the tests run in order, against one ad server.
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AdolfTest
{
    /**
     * One static server serves every test. Its `requests` list holds request lines such as "GET
     * /load/panel...", which server threads add to.
     */
    private static AdServer server;
    private AirHost host;

    @Before
    public void startServer() throws Exception
    {
        // The server is created on first use and then kept for the later tests.
        if (server == null) {
            server = new AdServer(new File("stubs/adserver"));
        }
        // Clearing the log lets each test count only its own requests.
        server.requests.clear();
        host = new AirHost(new AirSelteVelExtension());
        // Each new host must be pointed at the server again before any ad call.
        host.call("SetConfigUrl", server.url());
    }

    /** Calls Load TYPE and waits for the event with this code: gives its level. */
    private String load(String _type, String _code) throws Exception
    {
        // Old events are cleared so that `await` finds this load's event, not an earlier one with
        // the same code.
        host.context.statusEvents.clear();
        host.call("Load" + _type);
        String _level = host.await(_code);
        Thread.sleep(100); // the load ends just after its event
        return _level;
    }

    private static List<String> requests(AdServer _server, String _start)
    {
        // Server threads add to the list while the test reads it, so filtering holds the list's
        // lock.
        synchronized (_server.requests) {
            return _server.requests.stream().filter(_request -> _request.startsWith(_start)).collect(Collectors.toList());
        }
    }

    private static void awaitRequests(AdServer _server, String... _starts) throws Exception
    {
        for (String _start : _starts) {
            // Each prefix is awaited in turn, each for up to ten seconds.
            AirHost.await(() -> !requests(_server, _start).isEmpty());
        }
    }

    /** A copy of the ad server's folder without these files. */
    private static File copyWithout(String... _missing) throws Exception
    {
        Path _from = Paths.get("stubs/adserver");
        Path _to = Files.createTempDirectory("adserver");
        try (Stream<Path> _files = Files.walk(_from)) {
            // Files.walk also yields the root and folders, parents before their files. The root's
            // relative path is "", which resolves to the existing temp folder, so REPLACE_EXISTING
            // keeps that copy from failing.
            for (Path _file : (Iterable<Path>) _files::iterator) {
                // Names to leave out are compared as relative path strings, such as
                // "interstitial/vast.xml".
                if (!Arrays.asList(_missing).contains(_from.relativize(_file).toString())) {
                    Files.copy(_file, _to.resolve(_from.relativize(_file).toString()), StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        return _to.toFile();
    }

    @Test
    public void a_initThenEachTypeLoads() throws Exception
    {
        PackageInfo _app = new PackageInfo();
        _app.packageName = "com.seltevel.puzzle";
        _app.versionName = "2.1";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(_app);
        // A file left in the external cache's Adolf folder must be gone after InitAdolf.
        File _stale = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "Adolf/old.png");
        _stale.getParentFile().mkdirs();
        assertTrue(_stale.createNewFile());
        host.call("InitAdolf");
        assertFalse(_stale.exists());

        load("Interstitial", EventDispatcher.INTERSTITIAL_LOADED);
        load("RewardedVideo", EventDispatcher.REWARDED_VIDEO_LOADED);
        // A loaded playable's level is JSON whose playable_link names a local file that must
        // exist.
        JSONObject _playable = new JSONObject(load("Playable", EventDispatcher.PLAYABLE_LOADED));
        assertTrue(new File(_playable.getString("playable_link")).isFile());
        JSONObject _panel = new JSONObject(load("Panel", EventDispatcher.PANEL_LOADED));
        // A panel's media URL is given as an absolute address on the ad server.
        assertEquals(server.url() + "panel/banner.png", _panel.getJSONArray("media_files").getJSONObject(0).getString("url"));

        String _load = requests(server, "GET /load/interstitial?").get(0);
        // The load URL carries the app's bundle id and platform, plus the installed publisher app
        // and its version from the PackageInfo above.
        assertTrue(_load, _load.contains("?bundle_id=com.syvetia.free&platform=android&") && _load.contains("&bundle_ids=com.seltevel.puzzle&bundle_ids_versions=2.1"));
        // Each ad_loaded tracker is called in the background, so the test waits for all four.
        awaitRequests(server, "GET /track/interstitial/ad_loaded", "GET /track/video/ad_loaded", "GET /track/playable/ad_loaded", "GET /track/panel/ad_loaded");
    }

    @Test
    public void b_playableAndPanelEventsReachTheirTrackersUntilReleased() throws Exception
    {
        JSONObject _playable = new JSONObject(load("Playable", EventDispatcher.PLAYABLE_LOADED));
        // Each playable event gets JSON naming the loaded ad's id. Its msg becomes the body of the
        // error POST, as the awaited "POST /track/playable/error canvas failed" shows.
        String _playable_message = "{\"id\":\"" + _playable.getString("id") + "\",\"msg\":\"canvas failed\"}";
        for (String _function : new String[] { "PlayableCompleted", "PlayableClicked", "PlayableReportError" }) {
            host.call(_function, _playable_message);
        }
        // The panel cache is full (one): Load gives the loaded panel again
        String _panel_message = "{\"id\":\"" + new JSONObject(load("Panel", EventDispatcher.PANEL_LOADED)).getString("id") + "\",\"msg\":\"no texture\"}";
        // Having no panel load request proves the panel came from the cache.
        assertTrue(requests(server, "GET /load/panel").isEmpty());
        for (String _function : new String[] { "PanelImpression", "PanelOpened", "PanelClicked", "PanelClosed", "PanelReportError" }) {
            host.call(_function, _panel_message);
        }
        awaitRequests(server, "GET /track/playable/impression", "GET /track/playable/click", "POST /track/playable/error canvas failed",
                "GET /track/panel/impression", "GET /track/panel/open", "GET /track/panel/click", "GET /track/panel/close", "POST /track/panel/error no texture");

        // Releasing deletes the playable's file, which is awaited because it happens off this
        // thread. Releasing the panel frees its cache slot, so the next panel load must ask the
        // server once.
        host.call("PlayableRelease", _playable_message);
        host.call("PanelRelease", _panel_message);
        AirHost.await(() -> !new File(_playable.optString("playable_link")).exists());
        load("Panel", EventDispatcher.PANEL_LOADED);
        assertEquals(1, requests(server, "GET /load/panel").size());
    }

    @Test
    public void c_noFillAndFailedDownloadsGiveTheirEvents() throws Exception
    {
        // This server's folder lacks the interstitial and panel VAST files and the video's end
        // card. Raising the panel limit to 2 makes Load ask the server instead of giving back the
        // cached panel.
        AdServer _server = new AdServer(copyWithout("interstitial/vast.xml", "panel/vast.xml", "video/endcard.png"));
        host.call("SetConfigUrl", _server.url());
        host.call("PanelCacheLimit", 2);
        load("Interstitial", EventDispatcher.INTERSTITIAL_NOFILL);
        load("Panel", EventDispatcher.PANEL_NOFILL);
        // The video loads but its end card cannot be fetched. The error's level gives the reason,
        // and the error is also posted to the tracker.
        assertEquals("Rewarded Video image file does not exist", load("RewardedVideo", EventDispatcher.REWARDED_VIDEO_ERROR));
        awaitRequests(_server, "POST /track/video/error");
        // The temporary server is stopped, and the shared one is used again.
        _server.stop();

        host.call("SetConfigUrl", server.url());
        // With the speed limit at Integer.MAX_VALUE, loading a playable gives PLAYABLE_ERROR. The
        // limit is then set to 200 before the tests that follow.
        host.call("ConnectionSpeedLimit", Integer.MAX_VALUE);
        assertEquals("Playable file does not exist", load("Playable", EventDispatcher.PLAYABLE_ERROR));
        host.call("ConnectionSpeedLimit", 200);
    }

    @Test
    public void d_autoCacheLoadsUpToTheCacheLimit() throws Exception
    {
        // One interstitial is loaded: two more fill the cache
        host.call("InterstitialCacheLimit", 3);
        host.call("AutoCacheDelaySuccess", 10);
        host.call("AutoCacheDelayIdle", 10);
        host.call("AutoCacheDelayFailed", 10);
        host.call("AutoCacheInterstitial", true);
        // Forty rounds each advance the main looper by 10 ms and wait 50 ms of real time for
        // background loads, about two seconds in all.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(50);
        }
        // Auto-caching is switched off before counting, so no further load can change the count.
        host.call("AutoCacheInterstitial", false);
        assertEquals(2, requests(server, "GET /load/interstitial").size());
    }

    @Test
    public void e_cappingSettingsGoIntoTheNextLoadUrl() throws Exception
    {
        // With high row limits and capping per game at 0, the load URL gets no creative, campaign
        // or extra game ids.
        host.call("InterstitialCacheLimit", 100);
        host.call("SetCreativeInRowLimit", 100);
        host.call("SetCampaignsInRowLimit", 100);
        host.call("SetCappingPerGame", 0);
        load("Interstitial", EventDispatcher.INTERSTITIAL_LOADED);
        String _load = requests(server, "GET /load/interstitial").get(0);
        assertFalse(_load, _load.contains("ad_creative_ids") || _load.contains("ad_campaign_ids") || _load.contains("gems"));

        // With limits of 3 and capping per game on, the next load URL lists com.seltevel.gems
        // after the installed puzzle and ends with a creative id and a campaign id.
        host.call("SetCreativeInRowLimit", 3);
        host.call("SetCampaignsInRowLimit", 3);
        host.call("SetCappingPerGame", 3);
        host.call("SetGamesCappedByAdType", false);
        load("Interstitial", EventDispatcher.INTERSTITIAL_LOADED);
        _load = requests(server, "GET /load/interstitial").get(1);
        assertTrue(_load, _load.contains("&bundle_ids=com.seltevel.puzzle;com.seltevel.gems&") && _load.endsWith("&ad_creative_ids=7001&ad_campaign_ids=301"));
    }

    @Test
    public void f_showInterstitialOpensItsScreen() throws Exception
    {
        // This test calls no Load, so the interstitial shown comes from earlier tests. OPENED is
        // already among the codes when ShowInterstitial returns.
        host.call("ShowInterstitial");
        assertEquals(Arrays.asList(EventDispatcher.INTERSTITIAL_OPENED), host.codes());
        Intent _intent = shadowOf(host.context.getActivity()).getNextStartedActivity();
        assertEquals("market://details?id=com.seltevel.gems", _intent.getStringExtra("click_through"));
        assertEquals(server.url() + "track/interstitial/click", _intent.getStringExtra("event_click"));

        // Building the screen from the intent starts it, which calls the impression tracker.
        TutoAdsInterstitial _screen = Robolectric.buildActivity(TutoAdsInterstitial.class, _intent).setup().get();
        awaitRequests(server, "GET /track/interstitial/impression");
        // Tapping the image calls the click tracker and opens click_through with ACTION_VIEW.
        _screen.image.performClick();
        awaitRequests(server, "GET /track/interstitial/click");
        Intent _view = shadowOf(_screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, _view.getAction());
        assertEquals("market://details?id=com.seltevel.gems", _view.getDataString());
        // Close finishes the screen, which makes the third event, INTERSTITIAL_CLOSED.
        _screen.close.performClick();
        assertTrue(_screen.isFinishing());
        assertEquals(Arrays.asList(EventDispatcher.INTERSTITIAL_OPENED, EventDispatcher.INTERSTITIAL_CLICKED, EventDispatcher.INTERSTITIAL_CLOSED), host.codes());
    }

    @Test
    public void g_showRewardedVideoPlaysItThenShowsTheEndCard() throws Exception
    {
        host.call("ShowRewardedVideo");
        Intent _intent = shadowOf(host.context.getActivity()).getNextStartedActivity();
        ActivityController<TutoAdsRewardedVideo> _controller = Robolectric.buildActivity(TutoAdsRewardedVideo.class, _intent).setup();
        TutoAdsRewardedVideo _screen = _controller.get();
        // The screen plays the local file named by the intent's link_to_video extra.
        assertEquals(_intent.getStringExtra("link_to_video"), shadowOf(_screen.video).getVideoPath());
        awaitRequests(server, "GET /track/video/impression", "GET /track/video/start", "GET /track/video/fullscreen");
        // Switched away and back: the video plays on
        _controller.pause().stop().restart().resume();
        assertTrue(_screen.video.isPlaying());

        // Ending the video by hand calls the completion listener. That must show the end card
        // image and call the complete tracker.
        shadowOf(_screen.video).getOnCompletionListener().onCompletion(null);
        assertNotNull(_screen.end_card.getDrawable());
        awaitRequests(server, "GET /track/video/complete");
        _screen.close.performClick();
        assertEquals(Arrays.asList(EventDispatcher.REWARDED_VIDEO_OPENED, EventDispatcher.REWARDED_VIDEO_COMPLETED, EventDispatcher.REWARDED_VIDEO_CLOSED), host.codes());

        // A screen left before its video ends sends no more quartiles
        ActivityController<TutoAdsRewardedVideo> _left = Robolectric.buildActivity(TutoAdsRewardedVideo.class, _intent).setup();
        // The second screen is destroyed before its video moves. After seeking to two seconds and
        // letting time pass, no firstQuartile request may appear.
        _left.pause().stop().destroy();
        _left.get().video.seekTo(2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(300);
        assertTrue(requests(server, "GET /track/video/firstQuartile").isEmpty());

        // The only one loaded is shown
        host.call("ShowRewardedVideo");
        // A second show finds no rewarded video loaded, so it gives REWARDED_VIDEO_ERROR with this
        // message as its level.
        assertEquals("Rewarded video not loaded", host.await(EventDispatcher.REWARDED_VIDEO_ERROR));
    }
}
