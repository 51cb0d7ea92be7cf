/*
 * Fetches, validates, queues and hands out four kinds of ads (interstitial, rewarded video,
 * playable, panel), keeping all state in static fields shared by the calling thread, the loader
 * threads and one Handler. Init must run first: it builds the error link, clears the on-disk ad
 * folder, starts the foreground watcher, creates the per-type capping lists and the installed-game
 * string, and only then sets the flag that every canLoad check needs. Each Load call builds a
 * request URL that carries device data and capping parameters drawn from earlier loads. It parses
 * the VAST reply on a new thread, wraps a filled reply in a model, and appends a valid model to
 * that type's queue. Show calls and host callbacks take models from the queues, matching callbacks
 * to models by a JSON "id". Auto pre-cache runnables on the Handler keep each queue topped up, and
 * the foreground watcher pauses and resumes them.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.seltevel.ane.AirSelteVel.NativeCalls;
import com.seltevel.ane.AirSelteVel.ads.models.AdBaseModel;
import com.seltevel.ane.AirSelteVel.ads.models.InterstitialModel;
import com.seltevel.ane.AirSelteVel.ads.models.PanelModel;
import com.seltevel.ane.AirSelteVel.ads.models.PlayableModel;
import com.seltevel.ane.AirSelteVel.ads.models.RewardedVideoModel;
import com.seltevel.ane.AirSelteVel.ads.models.VAST.VASTModel;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.utils.Data;
import com.seltevel.ane.AirSelteVel.utils.Logger;
import com.seltevel.ane.AirSelteVel.utils.StatsTracker;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

/**
 * Although it extends Activity, every member shown is static, so callers use the class methods
 * directly and never need an instance.
 */
public class TutoAds extends Activity {
    public static final String TUTO_ADS_TAG = "TutoAds";
    /**
     * Both version numbers go into every load URL and into the error link as sdk_major_v and
     * sdk_minor_v.
     */
    public static final int    ADOLF_MAJOR_VERSION = 2;
    public static final int    ADOLF_MINOR_VERSION = 0;
    /**
     * The four type codes also serve as indices into the per-type capping lists, which Init sizes
     * with TOTAL_AD_TYPES. A new type needs a code below that count and its own case in
     * getAdLoadURL.
     */
    public static final int    AD_TYPE_INTERSTITIAL = 0;
    public static final int    AD_TYPE_VIDEO = 1;
    public static final int    AD_TYPE_PLAYABLE = 2;
    public static final int AD_TYPE_PANEL = 3;
    public static final int TOTAL_AD_TYPES = 4;

    /**
     * Holds one inner list per ad type, indexed by AD_TYPE_*, with creative ids in load order.
     * Entries are only ever appended, and getCreativeCappingParams reads them from the tail. The
     * outer list stays empty until Init fills it.
     */
    private static ArrayList<ArrayList<Integer> > creative_loaded_list = new ArrayList<ArrayList<Integer> >();
    /**
     * Keeps per-type campaign ids in load order, built like the creative list and read by
     * getCampaignCappingParams.
     */
    private static ArrayList<ArrayList<Integer> > campaign_loaded_list = new ArrayList<ArrayList<Integer> >();
    /**
     * Holds per-type bundle ids of loaded ads, used for game capping when games_capped_by_ad_type
     * is true.
     */
    private static ArrayList<ArrayList<String> > games_loaded_list = new ArrayList<ArrayList<String> >();
    /**
     * Holds the bundle ids of loaded ads across all types in one list, used for game capping when
     * games_capped_by_ad_type is false.
     */
    private static List<String> loaded_games_full_list = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Chooses whether game capping counts repeats within the requested type only, or across every
     * type together.
     */
    public static Boolean games_capped_by_ad_type = true;

    /**
     * Carries every auto pre-cache loop and the foreground watcher. pauseAdPreCache removes
     * everything pending on it at once.
     */
    private static Handler mHandler = new Handler();

    /**
     * These queues hold ready models in arrival order. Index 0 is the next one shown or reported;
     * loader threads append and show calls remove index 0.
     */
    private static List<InterstitialModel>     Interstitial_Models    = Collections.synchronizedList(new ArrayList<InterstitialModel>());
    private static List<RewardedVideoModel>    RewardedVideo_Models   = Collections.synchronizedList(new ArrayList<RewardedVideoModel>());
    private static List<PlayableModel>         Playable_Models        = Collections.synchronizedList(new ArrayList<PlayableModel>());
    private static List<PanelModel>            Panel_Models        = Collections.synchronizedList(new ArrayList<PanelModel>());

    /**
     * Set only at the very end of Init, so no load can start before the capping lists and game
     * strings exist.
     */
    private static boolean initialized = false;
    /**
     * Each loading flag is set on the calling thread before the loader thread starts, and cleared
     * by that thread on every normal or caught path. While it is set, a second Load call for the
     * same type starts no second request.
     */
    private static volatile boolean is_loading_interstitial = false;
    private static volatile boolean is_loading_rewarded_video = false;
    private static volatile boolean is_loading_playable = false;
    private static volatile boolean is_loading_panel = false;

    /**
     * Set by the autoPreLoad methods. Each pre-cache loop checks its flag on every run, and the
     * preLoad helpers check it too, so clearing a flag stops both refills and the loop.
     */
    private static boolean auto_pre_cache_interstitial = false;
    private static boolean auto_pre_cache_rewarded_video = false;
    private static boolean auto_pre_cache_playable = false;
    private static boolean auto_pre_cache_panel = false;

    /**
     * A running flag becomes true when a loop is posted and false when pauseAdPreCache clears the
     * Handler. resumeAdPreCache restarts only loops whose flag is false, so an active loop is not
     * posted twice.
     */
    private static boolean interstitial_pre_cache_running = false;
    private static boolean rewarded_video_pre_cache_running = false;
    private static boolean playable_pre_cache_running = false;
    private static boolean panel_pre_cache_running = false;

    /**
     * Each flag records the outcome of the latest finished load of its type. The pre-cache loops
     * read it to choose their next delay.
     */
    private static volatile boolean failed_to_load_interstitial = false;
    private static volatile boolean failed_to_load_rewarded_video = false;
    private static volatile boolean failed_to_load_playable = false;
    private static volatile boolean failed_to_load_panel = false;

    /**
     * Sets the most models each queue may hold before canLoad refuses new requests. For example,
     * with a limit of 2 and 2 queued interstitials, LoadInterstitial only re-reports the ready
     * state.
     */
    private static int cache_interstitial_limit = 2;
    private static int cache_rewarded_video_limit = 2;
    private static int cache_playable_limit = 2;
    private static int cache_panel_limit = 1;

    /**
     * Handed unchanged to every model constructor together with the VAST model. Changing it
     * affects only models built afterwards.
     */
    private static int connection_speed_limit = 200;
    /**
     * These delays are in milliseconds for Handler.postDelayed. By default the loop waits 5 s
     * after starting a load when the last load succeeded, 20 s when the queue is full, and 60 s
     * whenever the last load failed.
     */
    private static int auto_cache_delay_success = 5000;
    private static int auto_cache_delay_idle = 20000;
    private static int auto_cache_delay_failed = 60000;

    /**
     * Holds installed package names joined by ";", built once in Init and sent as bundle_ids.
     * game_version_list holds the versions in the same order.
     */
    private static String game_list = "";
    private static String game_version_list = "";

    /**
     * Stays null until generateErrorLink runs in Init. getErrorEventLink falls back to the bare
     * base link until then.
     */
    private static String error_event_link;
    public static final String BASE_ERROR_EVENT = "https://tracking.adserver.example/v2/error";
    /**
     * getAdLoadURL appends "load/" directly to this value, so a URL passed to setConfigUrl needs
     * its own trailing slash.
     */
    private static String config_url = "https://ads.adserver.example/v2/";

    /**
     * A value of 0 or less turns each cap off. The in-a-row caps name the last creative or
     * campaign when it filled the last N loads of a type. game_capping names any bundle loaded at
     * least that many times.
     */
    public static int creative_in_a_row_capping = 1;
    public static int campaign_in_a_row_capping = 1;
    public static int game_capping = 3;

    /**
     * Must run once before any load. The later steps depend on Data being initialised and on the
     * capping lists existing.
     */
    public static void Init(Context _context)
    {
        Data.init(_context);
        // generateErrorLink reads app data through Data, so it comes after Data.init.
        generateErrorLink(_context);

        // Clear ad files cached by previous sessions
        File _file = new File(_context.getExternalCacheDir(), "Adolf");
        // The recursion removes the folder's contents and then the folder itself. A missing folder
        // leads to a single failed delete and nothing else.
        DeleteFileRecursive(_file);

        // Run inside Foreground runnable
        appInForegroundRunnable(_context);

        // Init Capping stuffs
        for(int i=0;i<TOTAL_AD_TYPES;i++)
        {
            // Adds one inner list per type, so the get(_type) calls in the capping helpers find a
            // list for each of the four codes.
            creative_loaded_list.add(new ArrayList<Integer>());
            campaign_loaded_list.add(new ArrayList<Integer>());
            games_loaded_list.add(new ArrayList<String>());
        }

        // Returns objects carrying "packageName" and "version", which are joined below into the
        // two parallel semicolon lists.
        JSONArray _app_list = NativeCalls.GetTutoApps(_context);

        // The separator goes only between entries. For example, apps (p1, 1.0) and (p2, 2.0) give
        // game_list "p1;p2" and game_version_list "1.0;2.0".
        for (int i = 0; i < _app_list.length(); i++) {
            try {
                game_list += _app_list.getJSONObject(i).getString("packageName");
                game_version_list += _app_list.getJSONObject(i).getString("version");
                if ((i + 1) < _app_list.length()) {
                    game_list += ";";
                    game_version_list += ";";
                }
            } catch (JSONException e) {
                String _stacktrace = Log.getStackTraceString(e);
                String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "getURLParameters", "JSONException", null, null, _stacktrace);

                TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
            }
        }
        // Set last, so the canLoad checks stay false while the lists above are still being built.
        initialized = true;
    }

    /**
     * Refuses a request when uninitialised, when one is already in flight, or when the queue is
     * full. Otherwise it marks the type busy and fetches on a new thread. That thread parses the
     * reply as DOM XML, builds a VASTModel and reports no-fill, or builds and checks an
     * InterstitialModel. A valid model is queued, recorded for capping, tracked as "ad_loaded" and
     * announced. Every outcome clears the busy flag and updates the failure flag.
     */
    public static void LoadInterstitial(final Context _context)
    {
        if(canLoadInterstitial())
        {
            // Set before the thread starts, so a call arriving while the request is in flight
            // fails canLoadInterstitial and skips a duplicate fetch.
            is_loading_interstitial = true;
            // The URL is built on the calling thread, so its capping parameters reflect only loads
            // finished before this call.
            final String _interstitial_url = getAdLoadURL(_context, AD_TYPE_INTERSTITIAL);
            Thread _thread = new Thread(new Runnable() {
                public void run() {

                    VASTModel _vast_model = null;

                    try {
                        URLConnection _connection = new URL(_interstitial_url).openConnection();

                        DocumentBuilder _document_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document _document = _document_builder.parse(_connection.getInputStream());
                        // Normalising merges adjacent text nodes, so VASTModel sees each element's
                        // text as one node.
                        _document.getDocumentElement().normalize();

                        _vast_model = new VASTModel(_document);
                        // A reply with no ad still parses; it takes the no-fill branch and marks
                        // the load as failed.
                        if(!_vast_model.failedToFill())
                        {
                            // Only building the model is timed, and trackPreLoadTime sends a
                            // sampled share of these timings.
                            Long _start_time = System.currentTimeMillis();
                            InterstitialModel _interstitial_model = new InterstitialModel(_context, _vast_model, connection_speed_limit);
                            Long _diff = System.currentTimeMillis() - _start_time;

                            trackPreLoadTime(_context, "Interstitial", _diff.toString());

                            // Keeps the request URL on the model for later use.
                            _interstitial_model.load_link = _interstitial_url;

                            // isInterstitialModelValid sends its own error event and tracking on
                            // failure, so the else branch only records the failure.
                            if(isInterstitialModelValid(_interstitial_model))
                            {
                                Interstitial_Models.add(_interstitial_model);
                                // The capping lists grow only when a model is queued, so rejected
                                // or unfilled replies never count toward caps.
                                addCreativeToCap(AD_TYPE_INTERSTITIAL, _interstitial_model.VAST_Model.getCreativeId());
                                addCampaignToCap(AD_TYPE_INTERSTITIAL, _interstitial_model.VAST_Model.getCampaignId());
                                addGamesToCap(_interstitial_model.VAST_Model.getBundleId(), AD_TYPE_INTERSTITIAL);

                                Logger.d(TUTO_ADS_TAG, "Type: " + AD_TYPE_INTERSTITIAL + " cr: " + _interstitial_model.VAST_Model.getCreativeId() + " ca: " + _interstitial_model.VAST_Model.getCampaignId());
                                TrackEvent.dispatchEvent(_interstitial_model.tracker.getEventLink("ad_loaded"));

                                EventDispatcher.interstitialLoaded();
                                failed_to_load_interstitial = false;
                            }else
                            {
                                failed_to_load_interstitial = true;
                            }
                        }else
                        {
                            EventDispatcher.interstitialNoFill();
                            failed_to_load_interstitial = true;
                        }

                        is_loading_interstitial = false;
                    }catch (IOException e) {
                        String _vast = null;
                        if(_vast_model != null)
                        {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitial", "Interstitial Failed to parse VAST", _vast, null, _stacktrace);

                        TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);

                        EventDispatcher.interstitialError("Interstitial Failed to parse VAST");
                        is_loading_interstitial = false;
                        failed_to_load_interstitial = true;
                    }catch (Exception e) {
                        String _vast = null;
                        if(_vast_model != null)
                        {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadInterstitial", "Interstitial Error while loading", _vast, null, _stacktrace);

                        TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);

                        EventDispatcher.interstitialError("Interstitial Error while loading");
                        is_loading_interstitial = false;
                        failed_to_load_interstitial = true;
                    }
                }
            });
            _thread.setPriority(Thread.MAX_PRIORITY);
            _thread.start();
        }
        // Also reports a ready ad when no new load was started, for example when the queue was
        // already full. This lets the host treat every Load call as a request to be told once an
        // ad is ready.
        if(!is_loading_interstitial && Interstitial_Models.size() > 0)
        {
            EventDispatcher.interstitialLoaded();
        }
    }

    /**
     * Follows LoadInterstitial step for step, but builds a RewardedVideoModel, reports through the
     * rewarded-video events, and also writes the stack traces of caught exceptions to the log.
     */
    public static void LoadRewardedVideo(final Context _context)
    {
        if(canLoadRewardedVideo())
        {
            is_loading_rewarded_video = true;

            final String _rewarded_video_url = getAdLoadURL(_context, AD_TYPE_VIDEO);
            Thread _thread = new Thread(new Runnable() {
                public void run() {

                    VASTModel _vast_model = null;

                    try {
                        URLConnection _connection = new URL(_rewarded_video_url).openConnection();

                        DocumentBuilder _document_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document _document = _document_builder.parse(_connection.getInputStream());
                        _document.getDocumentElement().normalize();

                        // Sets _vast_model before the fill check, so the catch blocks can attach
                        // the VAST text of any later failure.
                        _vast_model = new VASTModel(_document);
                        if(!_vast_model.failedToFill())
                        {
                            Long _start_time = System.currentTimeMillis();
                            RewardedVideoModel _rewarded_video_model = new RewardedVideoModel(_context, _vast_model, connection_speed_limit);
                            Long _diff = System.currentTimeMillis() - _start_time;

                            trackPreLoadTime(_context, "Video", _diff.toString());

                            _rewarded_video_model.load_link = _rewarded_video_url;

                            if(isRewardedVideoModelValid(_rewarded_video_model))
                            {
                                // Queueing and the three capping records happen together, so each
                                // capping list has exactly one entry per queued rewarded video.
                                RewardedVideo_Models.add(_rewarded_video_model);
                                addCreativeToCap(AD_TYPE_VIDEO, _rewarded_video_model.VAST_Model.getCreativeId());
                                addCampaignToCap(AD_TYPE_VIDEO, _rewarded_video_model.VAST_Model.getCampaignId());
                                addGamesToCap(_rewarded_video_model.VAST_Model.getBundleId(), AD_TYPE_VIDEO);

                                Logger.d(TUTO_ADS_TAG,"Type: " + AD_TYPE_VIDEO + " cr: " + _rewarded_video_model.VAST_Model.getCreativeId() + " ca: " + _rewarded_video_model.VAST_Model.getCampaignId());
                                TrackEvent.dispatchEvent(_rewarded_video_model.tracker.getEventLink("ad_loaded"));

                                EventDispatcher.rewardedVideoLoaded();
                                failed_to_load_rewarded_video = false;
                            }else
                            {
                                failed_to_load_rewarded_video = true;
                            }
                        }else
                        {
                            EventDispatcher.rewardedVideoNoFill();
                            failed_to_load_rewarded_video = true;
                        }

                        is_loading_rewarded_video = false;
                    }catch (IOException e) {
                        String _vast = null;
                        if(_vast_model != null)
                        {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        Logger.d(TUTO_ADS_TAG, _stacktrace);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadRewardedVideo", "Rewarded Video Failed to parse VAST", _vast, null, _stacktrace);

                        TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);

                        EventDispatcher.rewardedVideoError("Rewarded Video Failed to parse VAST");
                        is_loading_rewarded_video = false;
                        failed_to_load_rewarded_video = true;
                    }catch (Exception e) {
                        String _vast = null;
                        if(_vast_model != null)
                        {
                            _vast = _vast_model.getVastString();
                        }
                        String _stacktrace = Log.getStackTraceString(e);
                        Logger.d(TUTO_ADS_TAG, _stacktrace);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadRewardedVideo", "Rewarded Video Error while loading", _vast, null, _stacktrace);

                        TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);

                        EventDispatcher.rewardedVideoError("Rewarded Video Error while loading");
                        is_loading_rewarded_video = false;
                        failed_to_load_rewarded_video = true;
                    }
                }
            });
            _thread.setPriority(Thread.MAX_PRIORITY);
            _thread.start();
        }
        if(!is_loading_rewarded_video && RewardedVideo_Models.size() > 0)
        {
            EventDispatcher.rewardedVideoLoaded();
        }
    }

    /**
     * Matches the other loaders, except that a valid PlayableModel must also give a non-null JSON
     * from generateModelJSON. That JSON is passed to the host with the loaded event, and a null
     * result counts as a failed load.
     */
    public static void LoadPlayable(final Context _context)
    {
        if(canLoadPlayable())
        {
            is_loading_playable = true;

            final String _playable_url = getAdLoadURL(_context, AD_TYPE_PLAYABLE);

            Thread _thread = new Thread(new Runnable() {
                public void run() {

                    VASTModel _vast_model = null;

                    try {
                        URLConnection _connection = new URL(_playable_url).openConnection();

                        DocumentBuilder _document_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document _document = _document_builder.parse(_connection.getInputStream());
                        _document.getDocumentElement().normalize();

                        _vast_model = new VASTModel(_document);
                        if(!_vast_model.failedToFill())
                        {
                            Long _start_time = System.currentTimeMillis();
                            PlayableModel _playable_model = new PlayableModel(_context, _vast_model, connection_speed_limit);
                            Long _diff = System.currentTimeMillis() - _start_time;

                            trackPreLoadTime(_context, "Playable", _diff.toString());

                            _playable_model.load_link = _playable_url;
                            // The JSON is generated only after validation, so an invalid model
                            // never reaches generateModelJSON.
                            if(isPlayableModelValid(_playable_model))
                            {
                                String _model_json = _playable_model.generateModelJSON();
                                if(_model_json != null)
                                {
                                    Playable_Models.add(_playable_model);
                                    addCreativeToCap(AD_TYPE_PLAYABLE, _playable_model.VAST_Model.getCreativeId());
                                    addCampaignToCap(AD_TYPE_PLAYABLE, _playable_model.VAST_Model.getCampaignId());
                                    addGamesToCap(_playable_model.VAST_Model.getBundleId(), AD_TYPE_PLAYABLE);

                                    Logger.d(TUTO_ADS_TAG, "Type: " + AD_TYPE_PLAYABLE + " cr: " + _playable_model.VAST_Model.getCreativeId() + " ca: " + _playable_model.VAST_Model.getCampaignId());
                                    TrackEvent.dispatchEvent(_playable_model.tracker.getEventLink("ad_loaded"));

                                    EventDispatcher.playableLoaded(_model_json);
                                    failed_to_load_playable = false;
                                }else
                                {
                                    String _vast = null;
                                    if (_vast_model != null) {
                                        _vast = _vast_model.getVastString();
                                    }

                                    // This error goes to the model's own base_ad_error link rather
                                    // than the general error link, since the model and its tracker
                                    // exist at this point. No stack trace exists to attach.
                                    String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable model JSONException", _vast, null, null);

                                    TrackEvent.dispatchEventError(_playable_model.tracker.getEventLink("base_ad_error"), _err_msg);

                                    EventDispatcher.playableError("Playable model JSONException");
                                    failed_to_load_playable = true;
                                }
                            }else
                            {
                                failed_to_load_playable = true;
                            }
                        }else
                        {
                            EventDispatcher.playableNofill();
                            failed_to_load_playable = true;
                        }

                        is_loading_playable = false;
                    }catch (IOException e) {
                        String _vast = null;
                        if(_vast_model != null)
                        {
                            _vast = _vast_model.getVastString();
                        }

                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable Failed to parse VAST", _vast, null, _stacktrace);

                        TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);

                        EventDispatcher.playableError("Playable Failed to parse VAST");
                        is_loading_playable = false;
                        failed_to_load_playable = true;
                    }catch (Exception e) {
                        String _vast = null;
                        if(_vast_model != null)
                        {
                            _vast = _vast_model.getVastString();
                        }

                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPlayable", "Playable Error while loading", _vast, null, _stacktrace);

                        TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);

                        EventDispatcher.playableError("Playable Error while loading");
                        is_loading_playable = false;
                        failed_to_load_playable = true;
                    }
                }
            });
            _thread.setPriority(Thread.MAX_PRIORITY);
            _thread.start();
        }
        // generateModelJSON is called again on the queue head each time, so the host gets the JSON
        // of the oldest queued playable, not of the newest one.
        if(!is_loading_playable && Playable_Models.size() > 0)
        {
            String _model_json = Playable_Models.get(0).generateModelJSON();
            EventDispatcher.playableLoaded(_model_json);
        }
    }

    /**
     * Matches LoadPlayable, using getPanelJSON for the host payload. Panel loads never add to the
     * capping lists, so the panel index of each list stays empty.
     */
    public static void LoadPanel(final Context _context)
    {
        if(canLoadPanel())
        {
            is_loading_panel = true;

            final String _panel_url = getAdLoadURL(_context, AD_TYPE_PANEL);

            Thread _thread = new Thread(new Runnable() {
                public void run() {

                    VASTModel _vast_model = null;

                    try {
                        URLConnection _connection = new URL(_panel_url).openConnection();

                        DocumentBuilder _document_builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
                        Document _document = _document_builder.parse(_connection.getInputStream());
                        _document.getDocumentElement().normalize();

                        _vast_model = new VASTModel(_document);
                        if(!_vast_model.failedToFill())
                        {
                            Long _start_time = System.currentTimeMillis();
                            PanelModel _panel_model = new PanelModel(_context, _vast_model, connection_speed_limit);
                            Long _diff = System.currentTimeMillis() - _start_time;

                            trackPreLoadTime(_context, "Panel", _diff.toString());

                            _panel_model.load_link = _panel_url;
                            // isPanelModelValid always returns true, so the non-null check on
                            // getPanelJSON is the only real gate for panels.
                            if(isPanelModelValid(_panel_model))
                            {
                                String _model_json = _panel_model.getPanelJSON();
                                if(_model_json != null)
                                {
                                    Panel_Models.add(_panel_model);

                                    Logger.d(TUTO_ADS_TAG, "Type: " + AD_TYPE_PANEL + " cr: " + _panel_model.VAST_Model.getCreativeId() + " ca: " + _panel_model.VAST_Model.getCampaignId());
                                    TrackEvent.dispatchEvent(_panel_model.tracker.getEventLink("ad_loaded"));

                                    EventDispatcher.panelLoaded(_model_json);
                                    failed_to_load_panel = false;
                                }else
                                {
                                    String _vast = null;
                                    if (_vast_model != null) {
                                        _vast = _vast_model.getVastString();
                                    }

                                    String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPanel", "Playable model JSONException", _vast, null, null);

                                    TrackEvent.dispatchEventError(_panel_model.tracker.getEventLink("base_ad_error"), _err_msg);

                                    EventDispatcher.panelError("Panel model JSONException");
                                    failed_to_load_panel = true;
                                }
                            }else
                            {
                                failed_to_load_panel = true;
                            }
                        }else
                        {
                            EventDispatcher.panelNofill();
                            failed_to_load_panel = true;
                        }

                        is_loading_panel = false;
                    }catch (IOException e) {
                        String _vast = null;
                        if(_vast_model != null)
                        {
                            _vast = _vast_model.getVastString();
                        }

                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPanel", "Panel Failed to parse VAST", _vast, null, _stacktrace);

                        TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);

                        EventDispatcher.panelError("Panel Failed to parse VAST");
                        is_loading_panel = false;
                        failed_to_load_panel = true;
                    }catch (Exception e) {
                        String _vast = null;
                        if(_vast_model != null)
                        {
                            _vast = _vast_model.getVastString();
                        }

                        String _stacktrace = Log.getStackTraceString(e);
                        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "LoadPanel", "Panel Error while loading", _vast, null, _stacktrace);

                        TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);

                        EventDispatcher.panelError("Panel Error while loading");
                        is_loading_panel = false;
                        failed_to_load_panel = true;
                    }
                }
            });
            _thread.setPriority(Thread.MAX_PRIORITY);
            _thread.start();
        }
        if(!is_loading_panel && Panel_Models.size() > 0)
        {
            // Re-reports the oldest queued panel's JSON when no panel load is in flight.
            String _model_json = Panel_Models.get(0).getPanelJSON();
            EventDispatcher.panelLoaded(_model_json);
        }
    }

    /**
     * Shows the oldest queued interstitial. All data the screen needs goes through Intent extras,
     * so the model can be dropped from the queue before the activity starts.
     */
    public static void ShowInterstitial(Context _context)
    {
        if(canShowInterstitial())
        {
            // FLAG_ACTIVITY_NEW_TASK is required when startActivity is called on a Context that is
            // not an Activity.
            Intent _interstitial = new Intent(_context, TutoAdsInterstitial.class);
            _interstitial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            _interstitial.putExtra("link_to_image", Interstitial_Models.get(0).getImageLink());
            _interstitial.putExtra("click_through", Interstitial_Models.get(0).getClickThroughLink());
            _interstitial.putExtra("click_through_alternative", Interstitial_Models.get(0).getClickThroughAlternativeLink());

            _interstitial.putExtra("event_impression", Interstitial_Models.get(0).tracker.getEventLink("base_ad_impression"));
            _interstitial.putExtra("event_click", Interstitial_Models.get(0).tracker.getEventLink("base_ad_click"));
            _interstitial.putExtra("event_error", Interstitial_Models.get(0).tracker.getEventLink("base_ad_error"));

            // Removing the head consumes the ad, so the next show takes the following model, and
            // the freed slot lets canLoadInterstitial pass again.
            Interstitial_Models.remove(0);
            _context.startActivity(_interstitial);
            EventDispatcher.interstitialOpened();

            // preLoadInterstitial repeats this check itself; the refill happens only while auto
            // pre-cache is on.
            if(auto_pre_cache_interstitial)
            {
                preLoadInterstitial(_context);
            }
        }
    }

    /**
     * Shows the oldest queued rewarded video, copying its files, size, links and every video
     * tracking link into extras. The opened event fires before the activity starts.
     */
    public static void ShowRewardedVideo(Context _context)
    {
        if(canShowRewardedVideo())
        {
            Intent _rewarded_video = new Intent(_context, TutoAdsRewardedVideo.class);
            _rewarded_video.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            _rewarded_video.putExtra("link_to_video", RewardedVideo_Models.get(0).getVideoLink());
            _rewarded_video.putExtra("link_to_image", RewardedVideo_Models.get(0).getImageLink());
            _rewarded_video.putExtra("video_duration", RewardedVideo_Models.get(0).getVideoDuration());
            _rewarded_video.putExtra("click_through", RewardedVideo_Models.get(0).getClickThroughLink());
            _rewarded_video.putExtra("click_through_alternative", RewardedVideo_Models.get(0).getClickThroughAlternativeLink());

            _rewarded_video.putExtra("video_height", RewardedVideo_Models.get(0).video_height);
            _rewarded_video.putExtra("video_width", RewardedVideo_Models.get(0).video_width);

            _rewarded_video.putExtra("event_impression", RewardedVideo_Models.get(0).tracker.getEventLink("base_ad_impression"));
            _rewarded_video.putExtra("event_click", RewardedVideo_Models.get(0).tracker.getEventLink("base_ad_click"));
            _rewarded_video.putExtra("event_error", RewardedVideo_Models.get(0).tracker.getEventLink("base_ad_error"));

            _rewarded_video.putExtra("event_video_start", RewardedVideo_Models.get(0).tracker.getEventLink("start"));
            _rewarded_video.putExtra("event_video_first_quartile", RewardedVideo_Models.get(0).tracker.getEventLink("firstQuartile"));
            _rewarded_video.putExtra("event_video_midpoint", RewardedVideo_Models.get(0).tracker.getEventLink("midpoint"));
            _rewarded_video.putExtra("event_video_third_quartile", RewardedVideo_Models.get(0).tracker.getEventLink("thirdQuartile"));
            _rewarded_video.putExtra("event_video_completed", RewardedVideo_Models.get(0).tracker.getEventLink("complete"));

            _rewarded_video.putExtra("event_video_pause", RewardedVideo_Models.get(0).tracker.getEventLink("pause"));
            _rewarded_video.putExtra("event_video_mute", RewardedVideo_Models.get(0).tracker.getEventLink("mute"));

            _rewarded_video.putExtra("event_video_fullscreen", RewardedVideo_Models.get(0).tracker.getEventLink("fullscreen"));

            EventDispatcher.rewardedVideoOpened();

            _context.startActivity(_rewarded_video);
            // This preload runs while the shown model is still queued, and the one below runs
            // after its removal. With a limit of 2 and 2 queued, the first sees size 2 and loads
            // nothing; the second sees 1 and starts a load. With 1 queued, the first starts a load
            // and the second is turned away because that load is still in flight.
            preLoadRewardedVideo(_context);
            RewardedVideo_Models.remove(0);

            if(auto_pre_cache_rewarded_video)
            {
                preLoadRewardedVideo(_context);
            }
        }
    }

    /**
     * Stores the flag and, when it is true, posts a loop that runs right away and then re-posts
     * itself. Turning the flag off stops the loop at its next run. resumeAdPreCache checks the
     * running flag before calling this.
     */
    public static void autoPreLoadInterstitials(final Context _context, boolean _state)
    {
        auto_pre_cache_interstitial = _state;

        if(auto_pre_cache_interstitial)
        {
            interstitial_pre_cache_running = true;
            final Runnable _interstitial_pre_loader = new Runnable(){
                public void run()
                {
                    if(auto_pre_cache_interstitial)
                    {
                        if(Interstitial_Models.size() < cache_interstitial_limit) {
                            // The load thread has only just started here, so the failure flag read
                            // below still holds the previous attempt's outcome. The delay
                            // therefore follows the last finished load, not this one.
                            preLoadInterstitial(_context);
                            if(!failed_to_load_interstitial)
                            {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            }else
                            {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            // With the queue full, the loop waits the idle delay unless the last
                            // load failed. For example, 2 of 2 queued after a success means
                            // checking again in 20 s by default.
                            if(!failed_to_load_interstitial)
                            {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            }else
                            {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            mHandler.post(_interstitial_pre_loader);
        }
    }

    /**
     * This loop works the same way as the interstitial one, keyed to the rewarded-video queue,
     * limit and flags.
     */
    public static void autoPreLoadRewardedVideo(final Context _context, boolean _state)
    {
        auto_pre_cache_rewarded_video = _state;
        if(auto_pre_cache_rewarded_video)
        {
            rewarded_video_pre_cache_running = true;

            final Runnable rewarded_video_pre_loader = new Runnable(){
                public void run()
                {
                    if(auto_pre_cache_rewarded_video)
                    {
                        if(RewardedVideo_Models.size() < cache_rewarded_video_limit) {
                            preLoadRewardedVideo(_context);
                            if(!failed_to_load_rewarded_video)
                            {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            }else
                            {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            if(!failed_to_load_rewarded_video)
                            {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            }else
                            {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };
            mHandler.post(rewarded_video_pre_loader);
        }
    }

    /**
     * This loop works the same way as the interstitial one, keyed to the playable queue, limit and
     * flags.
     */
    public static void autoPreLoadPlayable(final Context _context, boolean _state)
    {
        auto_pre_cache_playable = _state;
        if(auto_pre_cache_playable)
        {
            playable_pre_cache_running = true;

            final Runnable playable_pre_loader = new Runnable(){
                public void run(){
                    if(auto_pre_cache_playable)
                    {
                        if(Playable_Models.size() < cache_playable_limit) {
                            preLoadPlayable(_context);
                            if(!failed_to_load_playable)
                            {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            }else
                            {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            if(!failed_to_load_playable)
                            {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            }else
                            {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };

            mHandler.post(playable_pre_loader);
        }
    }

    /**
     * Mirrors the other loops, but calls LoadPanel directly because panels have no preLoad
     * wrapper. The loop's own flag check stands in for that wrapper's guard.
     */
    public static void autoPreLoadPanel(final Context _context, boolean _state)
    {
        auto_pre_cache_panel = _state;
        if(auto_pre_cache_panel)
        {
            panel_pre_cache_running = true;

            final Runnable panel_pre_loader = new Runnable(){
                public void run(){
                    if(auto_pre_cache_panel)
                    {
                        if(Panel_Models.size() < cache_panel_limit) {
                            LoadPanel(_context);
                            if(!failed_to_load_panel)
                            {
                                mHandler.postDelayed(this, auto_cache_delay_success);
                            }else
                            {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        } else {
                            if(!failed_to_load_panel)
                            {
                                mHandler.postDelayed(this, auto_cache_delay_idle);
                            }else
                            {
                                mHandler.postDelayed(this, auto_cache_delay_failed);
                            }
                        }
                    }
                }
            };

            mHandler.post(panel_pre_loader);
        }
    }

    /**
     * Polls every 10 s whether the app is in the foreground. In the foreground it restarts stopped
     * pre-cache loops; otherwise it clears all pending Handler work.
     */
    public static void appInForegroundRunnable(final Context _context)
    {
        final Runnable appInForeground = new Runnable(){
            public void run(){
                if(Data.inForeground(_context))
                {
                    TutoAds.resumeAdPreCache(_context);
                }else
                {
                    // Clearing the Handler also drops this watcher's pending post. It keeps
                    // polling only because the re-post below runs after the clear.
                    TutoAds.pauseAdPreCache();
                }
                mHandler.postDelayed(this, 10000);
            }
        };

        mHandler.post(appInForeground);
    }

    public static void pauseAdPreCache()
    {
        // A null token removes every pending runnable and message on this Handler, so every
        // pre-cache loop stops until it is posted again.
        mHandler.removeCallbacksAndMessages(null);

        // The running flags are cleared because their loops no longer exist on the Handler.
        // Otherwise resumeAdPreCache would never restart them.
        interstitial_pre_cache_running = false;
        rewarded_video_pre_cache_running = false;
        playable_pre_cache_running = false;
        panel_pre_cache_running = false;
    }

    /**
     * Restarts only loops that are switched on and not running, passing the stored flag (always
     * true here). Calling it every 10 s from the watcher therefore never stacks a second copy of
     * an active loop.
     */
    public static void resumeAdPreCache(Context _context)
    {
        if(auto_pre_cache_interstitial && !interstitial_pre_cache_running)
        {
            autoPreLoadInterstitials(_context, auto_pre_cache_interstitial);
        }

        if(auto_pre_cache_rewarded_video && !rewarded_video_pre_cache_running)
        {
            autoPreLoadRewardedVideo(_context, auto_pre_cache_rewarded_video);
        }

        if(auto_pre_cache_playable && !playable_pre_cache_running)
        {
            autoPreLoadPlayable(_context, auto_pre_cache_playable);
        }

        if(auto_pre_cache_panel && !panel_pre_cache_running)
        {
            autoPreLoadPanel(_context, auto_pre_cache_panel);
        }
    }

    /**
     * Takes effect on the next getAdLoadURL call. Loads already in flight keep their URL.
     */
    public static void setConfigUrl(String _url)
    {
        config_url = _url;
    }

    public static void setConnectionLimit(int _limit)
    {
        connection_speed_limit = _limit;
    }

    /**
     * Each preLoad helper loads only while its auto flag is on, so the refill calls in the show
     * methods do nothing when auto pre-cache is off.
     */
    private static void preLoadInterstitial(Context _context)
    {

        if(auto_pre_cache_interstitial)
        {
            LoadInterstitial(_context);
        }
    }

    private static void preLoadRewardedVideo(Context _context)
    {
        if(auto_pre_cache_rewarded_video)
        {
            LoadRewardedVideo(_context);
        }
    }

    private static void preLoadPlayable(Context _context)
    {
        if(auto_pre_cache_playable)
        {
            LoadPlayable(_context);
        }
    }

    /**
     * Each delay is read when the loop re-posts itself, so a change applies from the next
     * scheduling.
     */
    public static void setAutoCacheDelaySuccess(int _delay)
    {
        auto_cache_delay_success = _delay;
    }

    public static void setAutoCacheDelayIdle(int _delay)
    {
        auto_cache_delay_idle = _delay;
    }

    public static void setAutoCacheDelayFailed(int _delay)
    {
        auto_cache_delay_failed = _delay;
    }

    /**
     * Each limit is compared with the queue size on every check. Lowering it below the current
     * size removes no queued models; it only blocks loads until shows or releases shrink the
     * queue.
     */
    public static void setInterstitialCacheLimit(int _limit)
    {
        cache_interstitial_limit = _limit;
    }

    public static void setRewardedVideoCacheLimit(int _limit)
    {
        cache_rewarded_video_limit = _limit;
    }

    public static void setPlayableCacheLimit(int _limit)
    {
        cache_playable_limit = _limit;
    }

    public static void setPanelCacheLimit(int _limit)
    {
        cache_panel_limit = _limit;
    }

    /**
     * Example: initialized, not loading, limit 2 and one queued model gives true; the same state
     * with two queued gives false.
     */
    private static boolean canLoadInterstitial()
    {
        return initialized &&  !is_loading_interstitial && (cache_interstitial_limit > Interstitial_Models.size());
    }

    private static boolean canLoadRewardedVideo()
    {
        return initialized &&  !is_loading_rewarded_video && (cache_rewarded_video_limit > RewardedVideo_Models.size());
    }

    private static boolean canLoadPlayable()
    {
        return initialized &&  !is_loading_playable && (cache_playable_limit > Playable_Models.size());
    }

    private static boolean canLoadPanel()
    {
        return initialized && !is_loading_panel && (cache_panel_limit > Panel_Models.size());
    }

    /**
     * Re-runs validation on the queue head because it checks the image file on disk at this
     * moment. An invalid head is dropped and the call returns false, with the error sent by the
     * validator. An empty queue sends "Interstitial not loaded". Only one model is dropped per
     * call.
     */
    private static boolean canShowInterstitial()
    {
        boolean _can_show = false;

        if(Interstitial_Models.size() > 0 && isInterstitialModelValid(Interstitial_Models.get(0)))
        {
            _can_show = true;
        }else
        {
            if(Interstitial_Models.size() > 0)
            {
                Interstitial_Models.remove(0);
            }else
            {
                EventDispatcher.interstitialError("Interstitial not loaded");
            }
        }
        return _can_show;
    }

    /**
     * Unlike the interstitial check, any failure here, including an invalid head that is dropped,
     * also sends the "Rewarded video not loaded" error.
     */
    private static boolean canShowRewardedVideo()
    {
        boolean _can_show = false;

        if(RewardedVideo_Models.size() > 0 && isRewardedVideoModelValid(RewardedVideo_Models.get(0)))
        {
            _can_show = true;
        }else
        {
            if(RewardedVideo_Models.size() > 0)
            {
                RewardedVideo_Models.remove(0);
            }

            EventDispatcher.rewardedVideoError("Rewarded video not loaded");
        }
        return _can_show;
    }

    /**
     * Joins config_url, "load/", the type path, the app and device parameters, then the creative
     * and campaign capping parameters. An unknown type adds no path segment.
     */
    private static String getAdLoadURL(Context _context, int _ad_type)
    {
        String _url = config_url + "load/";

        switch(_ad_type)
        {
            case AD_TYPE_INTERSTITIAL:
                _url += "interstitial?";
                break;
            case AD_TYPE_VIDEO:
                _url += "video?";
                break;
            case AD_TYPE_PLAYABLE:
                _url += "playable?";
                break;
            case AD_TYPE_PANEL:
                _url += "panel?";
                break;
        }

        _url += getURLParameters(_context, _ad_type);

        _url += getCreativeCappingParams(_ad_type);

        _url += getCampaignCappingParams(_ad_type);

        // Cutting at 2000 characters can end the URL mid-value. Since the capping parameters come
        // last, they are lost first: a 2100-character URL loses its final 100 characters.
        if(_url.length() > 2000)
        {
            _url = _url.substring(0, 2000);
        }
        Logger.d(TUTO_ADS_TAG, _url);
        return _url;
    }

    /**
     * Values are concatenated without URL encoding. Capped games are written straight after
     * game_list, so they extend the bundle_ids value: game_list "p1;p2" with p3 capped gives
     * "bundle_ids=p1;p2;p3".
     */
    private static String getURLParameters(Context _context, int _ad_type)
    {
        String parameters = "";
        parameters += "bundle_id=" + Data.getBundleID(_context);
        parameters += "&platform=" + Data.getPlatformName();
        parameters += "&app_id=" + Data.getProductionID(_context);
        parameters += "&app_version=" + Data.getAppVersion(_context);
        parameters += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
        parameters += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
        parameters += "&screen_h=" + Data.getScreenHeight(_context);
        parameters += "&screen_w=" + Data.getScreenWidth(_context);
        parameters += "&screen_dpi=" + Data.getScreenDPI(_context);
        parameters += "&bundle_ids=" + game_list;
        parameters += getGamesToCap(_ad_type);
        parameters += "&bundle_ids_versions=" + game_version_list;

        return parameters;
    }

    /**
     * Treats the image link as a local file path and checks, in order, the link, then the file
     * (present and not a directory), then a non-empty click-through link. The first failure is
     * sent to the model's error link and to the host, and false is returned. It runs at load time
     * and again at show time.
     */
    private static boolean isInterstitialModelValid(InterstitialModel _model)
    {
        boolean _valid = false;

        if(_model.getImageLink() != null)
        {
            File _image = new File(_model.getImageLink());
            if(!_image.exists() || _image.isDirectory())
            {
                invalidVastModelError(_model, "isInterstitialModelValid", "Interstitial Image does not exist");
                EventDispatcher.interstitialError("Interstitial Image does not exist");
            }else
            {
                if(_model.getClickThroughLink() == null || _model.getClickThroughLink().equals(""))
                {
                    invalidVastModelError(_model, "isInterstitialModelValid", "Interstitial click link is null or empty");
                    EventDispatcher.interstitialError("Interstitial click link is null or empty");
                }else
                {
                    _valid = true;
                }
            }
        }else
        {
            invalidVastModelError(_model,"isInterstitialModelValid", "Interstitial Image link is null");
            EventDispatcher.interstitialError("Interstitial Image link is null");
        }
        return _valid;
    }

    /**
     * Checks, in order, the video link and file, the image link and file, then a non-empty
     * click-through link. The alternative click link is not required here. Each failure is
     * reported the same way as for interstitials.
     */
    private static boolean isRewardedVideoModelValid(RewardedVideoModel _model)
    {
        boolean _valid = false;

        if(_model.getVideoLink() != null)
        {
            File _video = new File(_model.getVideoLink());
            if(_video.exists() && !_video.isDirectory())
            {
                if(_model.getImageLink() != null)
                {
                    File _image = new File(_model.getImageLink());
                    if(_image.exists() && !_image.isDirectory())
                    {
                        if(_model.getClickThroughLink() == null || _model.getClickThroughLink().equals(""))
                        {
                            invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video click link is null or empty");
                            EventDispatcher.rewardedVideoError("Rewarded Video click link is null or empty");
                        }else
                        {
                            _valid = true;
                        }
                    }else
                    {
                        invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video image file does not exist");
                        EventDispatcher.rewardedVideoError("Rewarded Video image file does not exist");
                    }
                }else
                {
                    invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video image link is null");
                    EventDispatcher.rewardedVideoError("Rewarded Video image link is null");
                }
            }else
            {
                invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video file does not exist");
                EventDispatcher.rewardedVideoError("Rewarded Video file does not exist");
            }
        }else
        {
            invalidVastModelError(_model, "isRewardedVideoModelValid", "Rewarded Video link is null");
            EventDispatcher.rewardedVideoError("Rewarded Video link is null");
        }
        return _valid;
    }

    /**
     * Requires the playable file to exist as a regular file, and requires both the click-through
     * and the alternative click-through links to be non-empty.
     */
    private static boolean isPlayableModelValid(PlayableModel _model)
    {
        boolean _valid = false;

        if(_model.getPlayableLink() != null)
        {
            File _playable_zip = new File(_model.getPlayableLink());
            if(_playable_zip.exists() && !_playable_zip.isDirectory())
            {
                if(_model.getClickThroughLink() != null && !_model.getClickThroughLink().equals(""))
                {
                    if(_model.getClickThroughAlternativeLink() != null && !_model.getClickThroughAlternativeLink().equals(""))
                    {
                        _valid = true;
                    }else
                    {
                        invalidVastModelError(_model, "isPlayableModelValid", "Click Alternative Link is null or empty");
                        EventDispatcher.playableError("Click Alternative Link is null or empty");
                    }
                }else
                {
                    invalidVastModelError(_model, "isPlayableModelValid", "Click Link is null or empty");
                    EventDispatcher.playableError("Click Link is null or empty");
                }
            }else
            {
                invalidVastModelError(_model, "isPlayableModelValid", "Playable file does not exist");
                EventDispatcher.playableError("Playable file does not exist");
            }
        }else
        {
            invalidVastModelError(_model, "isPlayableModelValid", "Playable File link is null");
            EventDispatcher.playableError("Playable File link is null");
        }
        return _valid;
    }

    /**
     * Panels pass unconditionally; their only content gate is the non-null getPanelJSON check in
     * LoadPanel.
     */
    private static boolean isPanelModelValid(PanelModel _model)
    {
        return true;
    }

    private static void DeleteFileRecursive(File _file)
    {
        // Children are deleted first because File.delete fails on a directory that still has
        // entries.
        if (_file.isDirectory())
            for (File _child : _file.listFiles())
                DeleteFileRecursive(_child);

        // Runs for files and for directories once they are emptied. A failed delete returns false
        // and is ignored.
        _file.delete();

    }

    //Play events
    public static void PlayableCompleted(JSONObject _message)
    {
        // The id is read inside the loop, so with an empty queue a message lacking "id" raises
        // nothing. An impression is sent for each queued playable whose getID matches.
        try {
            for(int i=0;i<Playable_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Playable_Models.get(i).getID().equals(_id)) {
                    TrackEvent.dispatchEvent(Playable_Models.get(i).tracker.getEventLink("base_ad_impression"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableCompleted", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }

    public static void PlayableRelease(JSONObject _message)
    {
        try {
            // Sends the host's "id" to every queued playable, looking for those whose getID
            // matches.
            for(int i=0;i<Playable_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Playable_Models.get(i).getID().equals(_id)) {
                    // The file path is copied to a final local so the delete thread can use it
                    // after the model leaves the queue.
                    final String _file_link = Playable_Models.get(i).getPlayableLink();

                    Thread _thread = new Thread(new Runnable() {
                        public void run() {
                            File _file = new File(_file_link);
                            _file.delete();
                        }
                    });
                    // Deletion runs at minimum priority on its own thread, so this call returns
                    // without waiting for disk I/O.
                    _thread.setPriority(Thread.MIN_PRIORITY);
                    _thread.start();
                    // Dropping the model frees a queue slot, which lets canLoadPlayable and the
                    // pre-cache loop fetch a new playable.
                    Playable_Models.remove(i);
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableRelease", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }

    public static void PlayableReportError(JSONObject _message)
    {
        try {

            // Forwards the host's "msg" unchanged as the error body to the matching model's
            // base_ad_error link. A missing "id" or "msg" is reported to the general error link
            // instead.
            for(int i=0;i<Playable_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Playable_Models.get(i).getID().equals(_id)) {

                    TrackEvent.dispatchEventError(Playable_Models.get(i).tracker.getEventLink("base_ad_error"), _message.getString("msg"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableReportError", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }

    public static void PlayableClicked(JSONObject _message)
    {
        try {

            // Sends the matching playable's base_ad_click tracking link for each queued model with
            // that id.
            for(int i=0;i<Playable_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Playable_Models.get(i).getID().equals(_id)) {

                    TrackEvent.dispatchEvent(Playable_Models.get(i).tracker.getEventLink("base_ad_click"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PlayableClicked", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }

    //Panel events
    public static void PanelImpression(JSONObject _message)
    {
        // The panel callbacks use the same id match as the playable ones. This one sends the
        // base_ad_impression link.
        try {

            for(int i=0;i<Panel_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Panel_Models.get(i).getID().equals(_id)) {
                    Logger.d(TUTO_ADS_TAG, "Event Panel Impression");
                    TrackEvent.dispatchEvent(Panel_Models.get(i).tracker.getEventLink("base_ad_impression"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelImpression", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }

    public static void PanelOpened(JSONObject _message)
    {
        try {
            // Sends the panel's "open" tracking link, which is separate from the impression event.
            for(int i=0;i<Panel_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Panel_Models.get(i).getID().equals(_id)) {
                    Logger.d(TUTO_ADS_TAG, "Event Panel Opened");
                    TrackEvent.dispatchEvent(Panel_Models.get(i).tracker.getEventLink("open"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelOpened", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }

    public static void PanelClosed(JSONObject _message)
    {
        try {

            // Sends the panel's "close" tracking link. The panel stays queued until PanelRelease
            // removes it.
            for(int i=0;i<Panel_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Panel_Models.get(i).getID().equals(_id)) {
                    Logger.d(TUTO_ADS_TAG, "Event Panel Closed");
                    TrackEvent.dispatchEvent(Panel_Models.get(i).tracker.getEventLink("close"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelClosed", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }

    public static void PanelClicked(JSONObject _message)
    {
        try {
            // Sends the matching panel's base_ad_click tracking link.
            for(int i=0;i<Panel_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Panel_Models.get(i).getID().equals(_id)) {
                    Logger.d(TUTO_ADS_TAG, "Event Panel Clicked");
                    TrackEvent.dispatchEvent(Panel_Models.get(i).tracker.getEventLink("base_ad_click"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelClicked", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }

    public static void PanelRelease(JSONObject _message)
    {
        try {
            // Removes the matching panel and deletes the file named by its getPlayableLink on a
            // normal-priority thread, freeing a panel slot for canLoadPanel.
            for(int i=0;i<Panel_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Panel_Models.get(i).getID().equals(_id)) {
                    final String _file_link = Panel_Models.get(i).getPlayableLink();

                    Thread _thread = new Thread(new Runnable() {
                        public void run() {
                            File _file = new File(_file_link);
                            _file.delete();
                        }
                    });
                    _thread.setPriority(Thread.NORM_PRIORITY);
                    _thread.start();
                    Panel_Models.remove(i);
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelRelease", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }

    public static void PanelReportError(JSONObject _message)
    {
        try {

            // Forwards the host's "msg" to the matching panel's base_ad_error link.
            for(int i=0;i<Panel_Models.size();i++)
            {
                String _id = _message.getString("id");
                if(Panel_Models.get(i).getID().equals(_id)) {

                    TrackEvent.dispatchEventError(Panel_Models.get(i).tracker.getEventLink("base_ad_error"), _message.getString("msg"));
                }
            }
        } catch (JSONException e) {
            String _stacktrace = Log.getStackTraceString(e);
            String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, "PanelReportError", "JSONException", null, null, _stacktrace);

            TrackEvent.dispatchEventError(TutoAds.getErrorEventLink(), _err_msg);
        }
    }


    /**
     * Before Init this returns the bare base link without app parameters, so early errors still
     * have a destination.
     */
    public static String getErrorEventLink() {
        return error_event_link == null ? BASE_ERROR_EVENT : error_event_link;
    }

    /**
     * Builds the general error link once, in the order production_app_id, app_version, platform,
     * sdk_major_v and sdk_minor_v, with no URL encoding.
     */
    private static void generateErrorLink(Context _context)
    {
        error_event_link = BASE_ERROR_EVENT;
        error_event_link += "?production_app_id=" + Data.getProductionID(_context);
        error_event_link += "&app_version=" + Data.getAppVersion(_context);
        error_event_link += "&platform=" + Data.getPlatformName();
        error_event_link += "&sdk_major_v=" + ADOLF_MAJOR_VERSION;
        error_event_link += "&sdk_minor_v=" + ADOLF_MINOR_VERSION;
    }

    /**
     * Sends validation failures to the model's own base_ad_error link, attaching the VAST text
     * when the model holds a VASTModel. No stack trace is attached.
     */
    private static void invalidVastModelError(AdBaseModel _model ,String _method, String _error)
    {
        String _vast = null;
        if(_model != null && _model.VAST_Model != null)
        {
            _vast = _model.VAST_Model.getVastString();
        }
        String _err_msg = TrackEvent.buildErrorMessage(TUTO_ADS_TAG, _method, _error, _vast, null, null);

        TrackEvent.dispatchEventError(_model.tracker.getEventLink("base_ad_error"), _err_msg);
    }

    private static void trackPreLoadTime(Context _context, String _ad_type, String _time)
    {
        // Math.random returns a value in [0, 1), so a timing is sent only when it falls below 0.1,
        // about one load in ten.
        Double track_percent = 0.1;

        if(Math.random() >= track_percent)
        {
            // no track
        }else
        {
            // The event label already carries %20 in place of spaces, and the time is in
            // milliseconds as a decimal string.
            StatsTracker.trackEvent(Data.getBundleID(_context), "Ads", "Adolf%20Load%20Time", _ad_type, _time);
        }
    }


    //Capping stuffs
    private static void addCreativeToCap(int _type, int _creative_id)
    {
        // Appends one creative id per queued model of the given type. The lists are never trimmed,
        // so they cover the whole session.
        creative_loaded_list.get(_type).add(_creative_id);
    }

    private static void addCampaignToCap(int _type, int _campaign_id)
    {
        // Appends the queued model's campaign id to its type's list, in the same order as the
        // creative list.
        campaign_loaded_list.get(_type).add(_campaign_id);
    }

    private static void addGamesToCap(String _bundle_id, int _type)
    {
        // Each bundle id is recorded twice, once per type and once in the flat list, so either
        // capping mode has its history.
        games_loaded_list.get(_type).add(_bundle_id);
        loaded_games_full_list.add(_bundle_id);
    }

    /**
     * Returns "" when game capping is off. Otherwise it returns the capped bundle ids joined by
     * ";", with a leading ";" when game_list is non-empty. For example, with game_capping 3 and
     * history [p1, p1, p2, p1], p1 counts 3 and gives ";p1".
     */
    private static String getGamesToCap(int _type)
    {
        String _game_capping_list = "";
        ArrayList<String> _capped_game_list;

        if(game_capping <= 0)
        {
            return _game_capping_list;
        }

        if(games_capped_by_ad_type)
        {
            // The type index is used only in per-type mode. In the flat mode, panel requests can
            // be capped by bundles loaded through other types.
            _capped_game_list = getGamesToCapList(games_loaded_list.get(_type));
        }else
        {
            _capped_game_list = getGamesToCapList(loaded_games_full_list);
        }

        // The leading separator is added only when game_list has entries, so the capped ids join
        // onto the installed list and never start the value with ";".
        if(_capped_game_list.size() > 0 && !game_list.equals(""))
        {
            _game_capping_list += ";";
        }

        for(int i=0;i<_capped_game_list.size();i++)
        {
            _game_capping_list += _capped_game_list.get(i);
            if(i < _capped_game_list.size()-1)
            {
                _game_capping_list += ";";
            }
        }
        return _game_capping_list;
    }

    /**
     * Keeps values in first-seen order. The first element goes in before the loop, so at index 0
     * the contains check skips it. For example, [a, b, a, c] gives [a, b, c].
     */
    private static ArrayList<String> getUniqueValues(List<String> _raw_values)
    {
        ArrayList<String> _values;

        if(_raw_values.size() == 0)
        {
            _values = new ArrayList<String>();
        }else {
            _values = new ArrayList<String>();
            _values.add(_raw_values.get(0));

            for(int i=0;i<_raw_values.size();i++) {
                if(!_values.contains(_raw_values.get(i))) {
                    _values.add(_raw_values.get(i));
                }
            }
        }
        return _values;
    }

    /**
     * Counts each distinct value's occurrences in the full list and keeps those at or above
     * game_capping. With game_capping 2, [x, y, x] gives [x].
     */
    private static ArrayList<String> getGamesToCapList(List<String> _game_list)
    {
        ArrayList<String> _game_list_capped = new ArrayList<String>();

        ArrayList<String> _game_list_distinct = getUniqueValues(_game_list);

        for(int i=0;i<_game_list_distinct.size();i++)
        {
            int repeats = 0;
            for(int j=0;j<_game_list.size();j++)
            {
                if(_game_list_distinct.get(i).equals(_game_list.get(j)))
                {
                    repeats++;
                }
            }
            // The contains test never matches, because the distinct list has no repeats to add
            // twice.
            if(repeats >= game_capping && !_game_list_capped.contains(_game_list_distinct.get(i)))
            {
                _game_list_capped.add(_game_list_distinct.get(i));
            }
        }

        return _game_list_capped;
    }

    /**
     * Returns "" when the cap is off or nothing of this type has loaded yet.
     */
    private static String getCreativeCappingParams(int _type)
    {
        String _params = "";
        if(creative_in_a_row_capping <= 0 || creative_loaded_list.get(_type).size() == 0)
        {
            return _params;
        }

        // Count how often the last creative appears among the most recent loads
        int repeats = 0;
        // The comparison below pits an unboxed int against each entry, so matching is by id value
        // rather than by Integer object identity.
        int last_creative_shown = creative_loaded_list.get(_type).get(creative_loaded_list.get(_type).size()-1);
        // Visits at most the last N entries, N being creative_in_a_row_capping, and stops at index
        // 0. With N 2 and list [5, 7, 7], i runs 2 then 1, both match 7, and repeats reaches 2.
        for(int i=creative_loaded_list.get(_type).size()-1; i > creative_loaded_list.get(_type).size()-creative_in_a_row_capping-1 && i >= 0;i--)
        {
            if(creative_loaded_list.get(_type).get(i) == last_creative_shown)
            {
                repeats++;
            }
        }

        // The id is sent only when every one of the last N loads used it. N 1 always sends the
        // latest creative, and a list shorter than N never reaches the count.
        if(repeats >= creative_in_a_row_capping)
        {
            _params += "&ad_creative_ids=";
            _params += last_creative_shown;
        }

        return _params;
    }

    /**
     * Applies the creative rule to campaign ids. With campaign_in_a_row_capping 3 and list [4, 9,
     * 9, 9], the last three are all 9, giving "&ad_campaign_ids=9".
     */
    private static String getCampaignCappingParams(int _type)
    {

        String _params = "";
        if(campaign_in_a_row_capping <= 0 || campaign_loaded_list.get(_type).size() == 0)
        {
            return _params;
        }

        int repeats = 0;
        int last_campaign_shown = campaign_loaded_list.get(_type).get(campaign_loaded_list.get(_type).size()-1);
        // The loop bound and the index-0 stop work as in the creative version. With a list of 1
        // and N 3, only index 0 is visited, so repeats is 1 and nothing is sent.
        for(int i=campaign_loaded_list.get(_type).size()-1; i > campaign_loaded_list.get(_type).size()-campaign_in_a_row_capping-1 && i >= 0;i--)
        {
            if(campaign_loaded_list.get(_type).get(i) == last_campaign_shown)
            {
                repeats++;
            }
        }

        if(repeats >= campaign_in_a_row_capping)
        {
            _params += "&ad_campaign_ids=";
            _params += last_campaign_shown;
        }
        return _params;
    }
}
