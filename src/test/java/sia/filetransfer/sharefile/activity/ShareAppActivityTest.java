/*
 * Robolectric tests for sharing the app. A shadow WifiManager starts a local-only hotspot at once
 * with a fixed SSID and passphrase. Fake resolvable activities are registered for the share
 * intents. The installed APK is a small file the package info is pointed at. The text test checks
 * which targets are listed and in what order, and what one sends. The Bluetooth test follows the
 * discoverable request through to handing the APK to the Bluetooth package. The hotspot tests
 * start the invite screen, run its web service on port 8866 to fetch the page and APK, and check
 * that closing the screen stops the service and frees the port. Leaving early must start nothing.
 */
package sia.filetransfer.sharefile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.wifi.SoftApConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import sia.filetransfer.pcserver.hotspot.WebServiceHotspot;
import sia.filetransfer.sharefile.MainActivity;

/** J16: share targets by priority, the APK over Bluetooth, and the hotspot invite page with the APK download. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShareAppActivityTest.HotspotShadow.class)
public class ShareAppActivityTest {

    /** The device's local-only hotspot: each start is kept and starts at once with a fixed SSID and passphrase. */
    @Implements(WifiManager.class)
    public static class HotspotShadow extends ShadowWifiManager {
        /**
         * Each callback handed to startLocalOnlyHotspot is kept here.
         */
        public static final List<WifiManager.LocalOnlyHotspotCallback> starts = new ArrayList<>();
        /**
         * The real WifiManager is needed to construct its inner LocalOnlyHotspotReservation class.
         */
        @RealObject WifiManager wifiManager;

        @Implementation
        protected void startLocalOnlyHotspot(WifiManager.LocalOnlyHotspotCallback callback, Handler handler) {
            starts.add(callback);
            SoftApConfiguration config = new SoftApConfiguration.Builder().setSsid("InviteAP")
                    .setPassphrase("pass1234", SoftApConfiguration.SECURITY_TYPE_WPA2_PSK).build();
            // onStarted runs at once on the calling thread; the handler argument is not used.
            callback.onStarted(wifiManager.new LocalOnlyHotspotReservation(config));
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private ShareAppActivity openShareScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The share menu item must start the share screen, which is then built from that intent.
        shadowOf(main).clickMenuItem(R.id.action_share_app);
        return Robolectric.buildActivity(ShareAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** The installed APK of this app: a file with known bytes at the app's sourceDir. */
    private File installApk() throws Exception {
        File apk = new File(app.getCacheDir(), "base.apk");
        // Known bytes let the Bluetooth and download tests compare what is served against this
        // file.
        Files.write(apk.toPath(), "PK\3\4 installed apk bytes".getBytes("UTF-8"));
        // Pointing sourceDir here makes the app read this file as its own installed APK.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.sourceDir = apk.getPath();
        return apk;
    }

    /**
     * A socket closed while another thread waits in its accept() lets go of its port only when that
     * thread has left accept(), so this allows it two seconds.
     */
    public static void assertPortFreed(int port) throws Exception {
        // Tries run for i from 0 to 40 with a 50 ms sleep after each failure, so the bind is given
        // 40 × 50 = 2000 ms before the last BindException is thrown.
        for (int i = 0; ; i++) {
            try {
                new ServerSocket(port).close();
                return;
            } catch (BindException stillHeld) {
                if (i == 40) throw stillHeld;
                Thread.sleep(50);
            }
        }
    }

    private static byte[] get(String path) throws Exception {
        // The invite server is expected on loopback port 8866.
        try (InputStream in = new URL("http://127.0.0.1:8866" + path).openStream()) {
            return in.readAllBytes();
        }
    }

    private void addHandler(Intent intent, String pkg, String label) {
        // Registering a ResolveInfo makes the package manager report this package as a handler for
        // the intent, labelled with the non-localized label.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Share";
        info.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    @Test
    public void listsUpToFiveTextTargetsByPriorityEachSendingTheStoreLink() {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Seven handlers are registered but only five are expected, in the fixed priority order
        // asserted below; Notes and Line are left out.
        String[][] apps = {{"org.example.notes", "Notes"}, {"jp.naver.line.android", "Line"}, {"com.bsb.hike", "Hike"},
                {"com.twitter.android", "Twitter"}, {"com.whatsapp", "WhatsApp"}, {"com.facebook.orca", "Messenger"},
                {"com.android.messaging", "Messages"}};
        for (String[] a : apps) addHandler(send, a[0], a[1]);

        ShareAppActivity share = openShareScreen();
        LinearLayout rows = (LinearLayout) ((LinearLayout) share.findViewById(R.id.share_app_linear_one)).getChildAt(0);
        List<String> labels = new ArrayList<>();
        // Only the even children are read as target rows; child 1 of each row holds its label.
        for (int i = 0; i < rows.getChildCount(); i += 2) {
            labels.add(((TextView) ((LinearLayout) rows.getChildAt(i)).getChildAt(1)).getText().toString());
        }
        assertEquals(List.of("share via Messages", "share via Messenger", "share via WhatsApp", "share via Twitter", "share via Hike"), labels);

        ((LinearLayout) rows.getChildAt(2)).getChildAt(1).performClick();
        // The click above was on the second target, Messenger, so the send goes to its package.
        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.facebook.orca", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("https://play.google.com/store/apps/details?id=" + app.getPackageName()));
    }

    @Test
    public void bluetoothMakesTheDeviceDiscoverableThenHandsTheApkToBluetooth() throws Exception {
        File apk = installApk();
        // Two handlers accept the stream type, but the APK is expected to go to the Bluetooth
        // package only.
        Intent stream = new Intent(Intent.ACTION_SEND).setType("*/*");
        addHandler(stream, "org.example.mail", "Mail");
        addHandler(stream, "com.android.bluetooth", "Bluetooth");

        ShareAppActivity share = openShareScreen();
        share.findViewById(R.id.btn_bluetooth).performClick();
        BluetoothActivity bluetooth = Robolectric.buildActivity(BluetoothActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        bluetooth.findViewById(R.id.btn_bluetooth_start).performClick();
        Intent discoverable = shadowOf(bluetooth).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        // The request asks for 800 seconds of discoverability.
        assertEquals(800, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

        // A discoverable request's result code is the granted duration, so 800 here stands for a
        // granted request.
        shadowOf(bluetooth).receiveResult(discoverable, 800, null);
        Intent sent = shadowOf(bluetooth).getNextStartedActivity();
        assertEquals("com.android.bluetooth", sent.getComponent().getPackageName());
        // EXTRA_STREAM must be a provider uri that serves the installed APK.
        ReceivedDataActivityTest.assertServes(app, sent.getParcelableExtra(Intent.EXTRA_STREAM), apk);
    }

    @Test
    public void hotspotInviteServesThePageAndTheApkWhileTheScreenIsOpen() throws Exception {
        File apk = installApk();
        ShareAppActivity share = openShareScreen();
        share.findViewById(R.id.btn_hotspot).performClick();
        ActivityController<HotSpotInviteActivity> invite =
                Robolectric.buildActivity(HotSpotInviteActivity.class, shadowOf(share).getNextStartedActivity()).setup();
        // Two seconds of looper time let the posted hotspot work run, so the shadow's passphrase
        // is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(invite.get().getString(R.string.txt_password, "pass1234"),
                ((TextView) invite.get().findViewById(R.id.txtPassword)).getText().toString());

        Intent started = null;
        // The service is started from another thread, so this polls up to 100 times, 50 ms apart,
        // for a start of WebServiceHotspot.
        for (int i = 0; i < 100 && started == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            started = shadowOf(app).getAllStartedServices().stream().filter(intent ->
                    intent.getComponent().getClassName().equals(WebServiceHotspot.class.getName())).findFirst().orElse(null);
        }
        assertNotNull(started);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) invite.get().findViewById(R.id.hotspot_ssid)).getText().toString().contains("InviteAP"));
        assertTrue(((TextView) invite.get().findViewById(R.id.urlTexthotspot)).getText().toString().endsWith(":8866"));
        // Robolectric records service starts without running them, so the test creates the service
        // from the recorded intent and calls onStartCommand to bring up the server.
        ServiceController<WebServiceHotspot> service = Robolectric.buildService(WebServiceHotspot.class, started).create().startCommand(0, 1);

        String page = null;
        // Connections are refused until the server is listening, so each IOException is retried
        // after 50 ms.
        for (int i = 0; i < 100 && page == null; i++) {
            try {
                page = new String(get("/"), "UTF-8");
            } catch (IOException notYet) {
                Thread.sleep(50);
            }
        }
        // The download link is read from the page rather than assumed, then fetched and compared
        // byte for byte with the APK.
        Matcher link = Pattern.compile("href=\"(/dodownload[^\"]*)\"").matcher(page);
        assertTrue(page, link.find());
        assertArrayEquals(Files.readAllBytes(apk.toPath()), get(link.group(1)));

        // Closing the invite screen is expected to stop the very service intent that was started.
        invite.pause().stop().destroy();
        assertTrue(started.filterEquals(shadowOf(app).getNextStoppedService()));
        service.destroy();
        // After the service is destroyed, port 8866 must become bindable again.
        assertPortFreed(8866);
    }

    @Test
    public void leavingTheInviteBeforeItsServerStartsLeavesNothingRunning() throws Exception {
        ShareAppActivity share = openShareScreen();
        share.findViewById(R.id.btn_hotspot).performClick();
        ActivityController<HotSpotInviteActivity> invite =
                Robolectric.buildActivity(HotSpotInviteActivity.class, shadowOf(share).getNextStartedActivity()).setup();
        // The invite gets two seconds of looper time, then is torn down before any server has been
        // seen to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        invite.pause().stop().destroy();
        // Real time passes so any background work still running gets past the point where it would
        // start the service.
        Thread.sleep(2500);
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(shadowOf(app).getAllStartedServices().stream().noneMatch(intent ->
                intent.getComponent().getClassName().equals(WebServiceHotspot.class.getName())));
        // The name prefix matches the activity's nested and anonymous classes too, so none of its
        // receivers may still listen for WIFI_AP_ENABLED.
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent("WIFI_AP_ENABLED")).stream().noneMatch(receiver ->
                receiver.getClass().getName().startsWith(HotSpotInviteActivity.class.getName())));
    }
}
