/*
 * Checks the device functions of the AirSelteVel extension under Robolectric. Package queries run
 * against the shadow PackageManager. ShareImage must start a chooser that carries a readable
 * content URI. RequestIDFA must report an id. The install-referrer path is followed from the
 * broadcast, through the value it stored, to the receivers named in meta-data and to the URL
 * TrackInstall logs. `install` registers fake packages. `broadcastInstallReferrer` sends the Play
 * broadcast straight to InstallReceiver and idles the main looper, so the receiver has run before
 * any assertion.
 */
package com.seltevel.ane.AirSelteVel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.ane.AirSelteVel.receivers.InstallReceiver;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import host.AirHost;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest
{
    /**
     * Each fake package gets version "2.1", which getAllTutoApps reads back as "version".
     */
    private static void install(String _package)
    {
        PackageInfo _info = new PackageInfo();
        _info.packageName = _package;
        _info.versionName = "2.1";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(_info);
    }

    /** The broadcast Google Play sends when the app is installed from a campaign's link (Android sets the receiver as its component). */
    private static void broadcastInstallReferrer(String _referrer)
    {
        Intent _intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", _referrer);
        // The broadcast is addressed by class name in the package com.syvetia.free, so it reaches
        // InstallReceiver without an intent filter.
        RuntimeEnvironment.getApplication().sendBroadcast(_intent.setClassName("com.syvetia.free", InstallReceiver.class.getName()));
        // Broadcasts are delivered on the main looper, so idling it runs onReceive now.
        AirHost.idleMainLooper();
    }

    @Test
    public void isSupportedAndIsInstalled() throws Exception
    {
        AirHost _host = new AirHost(new AirSelteVelExtension());
        // Only com.seltevel.puzzle is installed, so "com.seltevel.chess" must answer false.
        install("com.seltevel.puzzle");
        assertTrue(_host.callBool("IsSupported"));
        assertTrue(_host.callBool("IsInstalled", "com.seltevel.puzzle"));
        assertFalse(_host.callBool("IsInstalled", "com.seltevel.chess"));
    }

    @Test
    public void getAllTutoAppsListsOnlyThePublishersApps() throws Exception
    {
        AirHost _host = new AirHost(new AirSelteVelExtension());
        install("com.seltevel.puzzle");
        install("air.com.seltevel.racing");
        install("com.other.game");
        // Three packages are installed, but only the two whose names contain "com.seltevel." are
        // expected. "air.com.seltevel.racing" also matches, while com.other.game does not.
        JSONArray _apps = new JSONArray(_host.call("GetAllTutoApps").getAsString());
        assertEquals(2, _apps.length());
        for (int i = 0; i < _apps.length(); i++) {
            assertTrue(_apps.getJSONObject(i).getString("packageName").contains("com.seltevel."));
            assertEquals("2.1", _apps.getJSONObject(i).getString("version"));
        }
    }

    @Test
    public void shareImageOpensTheChooser() throws Exception
    {
        AirHost _host = new AirHost(new AirSelteVelExtension());
        // A three-byte file in the cache dir stands as the image. The same bytes are read back
        // through the shared URI at the end.
        File _image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "score.png");
        Files.write(_image.toPath(), new byte[] { 1, 2, 3 });
        _host.call("ShareImage", _image.getPath());
        // The chooser is started from the host's Activity, so it is looked for there, not on the
        // Application.
        Intent _chooser = shadowOf(_host.context.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, _chooser.getAction());
        Intent _share = _chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, _share.getAction());
        assertEquals("image/*", _share.getType());
        // A file URI is refused from Android 7 on: a content URI the chosen app is granted
        Uri _stream = _share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", _stream.getScheme());
        assertTrue((_share.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Opening the URI through the ContentResolver shows that it resolves to the same three
        // bytes.
        try (InputStream _input = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(_stream)) {
            assertArrayEquals(new byte[] { 1, 2, 3 }, _input.readAllBytes());
        }
    }

    @Test
    public void requestIDFAReportsTheAdvertisingId() throws Exception
    {
        AirHost _host = new AirHost(new AirSelteVelExtension());
        _host.call("RequestIDFA");
        // Thirty-six characters is the length of a hyphenated UUID string (32 hex digits and 4
        // hyphens).
        assertEquals(36, _host.await(EventDispatcher.IDFA_VALUE).length());
    }

    @Test
    public void getInstallReferrerReadsWhatTheBroadcastStored() throws Exception
    {
        AirHost _host = new AirHost(new AirSelteVelExtension());
        // Before any broadcast, the stored referrer is the empty string.
        assertEquals("", _host.call("GetInstallReferrer").getAsString());
        broadcastInstallReferrer("utm_source=ads&utm_campaign=spring");
        assertEquals("utm_source=ads&utm_campaign=spring", _host.call("GetInstallReferrer").getAsString());
    }

    /** A receiver the app names in InstallReceiver's meta-data, to be handed the broadcast. */
    public static class ForwardedReceiver extends BroadcastReceiver
    {
        /**
         * The receiver instance is created by the framework, so the intent is kept in a static
         * where the test can read it.
         */
        static Intent received;

        @Override
        public void onReceive(Context _context, Intent _intent)
        {
            received = _intent;
        }
    }

    @Test
    public void installReferrerIsForwardedToTheReceiversInTheMetaData() throws Exception
    {
        PackageManager _manager = RuntimeEnvironment.getApplication().getPackageManager();
        // The registered InstallReceiver entry is fetched with its meta-data. A "forward" key
        // naming ForwardedReceiver is added, and the entry is stored back, so InstallReceiver
        // finds that name when it reads its meta-data.
        ActivityInfo _info = _manager.getReceiverInfo(new ComponentName("com.syvetia.free", InstallReceiver.class.getName()), PackageManager.GET_META_DATA);
        _info.metaData = new Bundle();
        _info.metaData.putString("forward", ForwardedReceiver.class.getName());
        shadowOf(_manager).addOrUpdateReceiver(_info);
        broadcastInstallReferrer("utm_source=ads");
        assertEquals("utm_source=ads", ForwardedReceiver.received.getStringExtra("referrer"));
    }

    @Test
    public void trackInstallSendsTheStoredReferrer() throws Exception
    {
        AirHost _host = new AirHost(new AirSelteVelExtension());
        broadcastInstallReferrer("utm_source=ads");
        // Logs are cleared after the broadcast, so only what TrackInstall logs is searched.
        ShadowLog.clear();
        _host.call("TrackInstall");
        // The referrer goes into the ref parameter URL-encoded, so "=" becomes %3D. The URL also
        // carries the app id, the platform and the app version 1.0.3.
        assertTrue(ShadowLog.getLogsForTag("AirSelteVel").stream().anyMatch(_log -> _log.msg.equals("InstallReceiver:trackInstall - track url "
                + "http://ads-tracker.example/v1/install?id=com.syvetia.free&platform=android&app_version=1.0.3&ref=utm_source%3Dads")));
    }
}
