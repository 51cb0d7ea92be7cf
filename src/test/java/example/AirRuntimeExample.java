/*
 * Plays the AIR runtime's part against both extensions and prints each call and its answer.
 * AirSelteVel first runs against a stub ad server: set the URL, init, load, show, and wait for the
 * impression request. Chartboost then runs: Init, then cache and show at "home". Each ad screen is
 * built from the intent its show started, since Robolectric only records that intent.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.adobe.fre.FREObject;
import com.miratra.ads.chartboost.ChartboostActivity;
import com.miratra.ads.chartboost.Main;
import com.seltevel.ane.AirSelteVel.AirSelteVelExtension;
import com.seltevel.ane.AirSelteVel.ads.TutoAdsInterstitial;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import adserver.AdServer;
import host.AirHost;

// The README's example: plays the AIR runtime's part for both extensions, on Android under Robolectric.
// Started alone with `mvn -B test -Dtest=AirRuntimeExample`; the plain test run leaves it out (not a *Test).
@RunWith(RobolectricTestRunner.class)
public class AirRuntimeExample
{
    /**
     * Prints the function's name, and after "->" its result when the function gave one.
     */
    private static void call(AirHost _host, String _name, Object... _args) throws Exception
    {
        FREObject _result = _host.call(_name, _args);
        System.out.println(_name + (_result == null ? "" : " -> " + _result));
    }

    @Test
    public void run() throws Exception
    {
        System.out.println("== AirSelteVel");
        AdServer _server = new AdServer(new File("stubs/adserver"));
        AirHost _host = new AirHost(new AirSelteVelExtension());
        call(_host, "SetConfigUrl", _server.url());
        call(_host, "InitAdolf");
        call(_host, "LoadInterstitial");
        // Loading happens in the background, so the show waits for INTERSTITIAL_LOADED.
        _host.await(EventDispatcher.INTERSTITIAL_LOADED);
        call(_host, "ShowInterstitial");
        Intent _intent = shadowOf(_host.context.getActivity()).getNextStartedActivity();
        Robolectric.buildActivity(TutoAdsInterstitial.class, _intent).setup();
        // Building the screen sends the impression request, which is awaited so the server still
        // runs when it arrives.
        AirHost.await(() -> _server.requests.stream().anyMatch(_request -> _request.contains("/impression")));
        call(_host, "IsInstalled", "com.syvetia.free");
        _server.stop();

        System.out.println("== Chartboost");
        _host = new AirHost(new Main());
        call(_host, "Init", "app-id", "app-signature", false);
        // Idling runs the work Init queued on the main looper before caching starts.
        AirHost.idleMainLooper();
        call(_host, "CacheInterstitial", "home");
        call(_host, "ShowInterstitial", "home");
        // The Chartboost screen is built from the intent ShowInterstitial started on the host's
        // Activity.
        Robolectric.buildActivity(ChartboostActivity.class, shadowOf(_host.context.getActivity()).getNextStartedActivity()).setup();
    }
}
