/*
 * Starts a Wi-Fi hotspot and shows the user how to join it, then starts the WebServiceHotspot
 * service once the hotspot reports itself up. On Android O and later it uses HotspotManager's
 * local hotspot. Below O it builds a config with an SSID from "SIA" plus the mapped profile name
 * and a random passphrase. A receiver for the app-defined "WIFI_AP_ENABLED" action waits 2 seconds
 * on a worker thread, fills in the SSID and URL text on the UI thread, and then starts the
 * service. serviceIntent is shared between that worker thread and onDestroy, which both lock on
 * the activity.
 */
package sia.filetransfer.sharefile.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiConfiguration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.share.transfer.receive.sender.R;

import java.security.SecureRandom;

import sia.filetransfer.pcserver.ServerConfig;
import sia.filetransfer.pcserver.hotspot.WebServiceHotspot;
import sia.filetransfer.pcserver.util.AppInstance;
import sia.filetransfer.sharefile.base.BaseActivity;
import sia.filetransfer.sharefile.network2.HotspotManager;
import sia.filetransfer.sharefile.utils.AppUtils;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.PreferenceUtils;
import sia.filetransfer.sharefile.utils.StringUtils;

public class HotSpotInviteActivity extends BaseActivity {
    private TextView ssidText;
    private TextView urlText, passwordText;
    private Toolbar toolbar;

    /**
     * Set only on the pre-O path; it holds the config passed to startHotspot.
     */
    private WifiConfiguration wifiConfig;


    // Wifi AP receiver
    private WifiApReceiver wifiReceiver;

    // HotSpot
    private HotspotManager hotspotManager;

    // Web Service
    Intent serviceIntent;

    @Override
    public final void loadLayout() {
        setContentView(R.layout.activity_hotspot_invite);

        // onCreate uses passwordText right after super.onCreate, so it relies on this lookup
        // having run during that call.
        passwordText = findViewById(R.id.txtPassword);
    }

    @Override
    public final void setupViews() {
        super.setupViews();

        // Layout Views
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.hotspot_invite_title));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void loadData() {
        super.loadData();

        // HotSpot
        hotspotManager = new HotspotManager(AppUtils.getAppContext());
    }

    @Override
    public final void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ssidText = findViewById(R.id.hotspot_ssid);
        urlText = findViewById(R.id.urlTexthotspot);
        ssidText.setText(String.format(getResources().getString(R.string.hotspot_instruction1), "Please wait.."));

        // Register Wifi AP receiver
        this.wifiReceiver = new WifiApReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // This is not a platform action: the receiver fires only when something broadcasts exactly
        // "WIFI_AP_ENABLED".
        intentFilter.addAction("WIFI_AP_ENABLED");
        this.registerReceiver(wifiReceiver, intentFilter);

        // Start HotSpot
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            hotspotManager.startLocalHotspot();
        } else {
            // Whitespace is stripped before mapping, so a profile named "My Phone" becomes
            // "MyPhone" before StringUtils.mapChars, and the result is prefixed with "SIA".
            String profileName = PreferenceUtils.getProfileName(this).replaceAll("\\s+", "");
            // Each hotspot gets its own random WPA2 passphrase of 16 hex digits, shown on this screen.
            String passphrase = String.format("%016x", new SecureRandom().nextLong());
            wifiConfig = hotspotManager.buildHotspotConfig("SIA" + StringUtils.mapChars(profileName), passphrase, 2);
            passwordText.setText(getResources().getString(R.string.txt_password, passphrase));
            hotspotManager.startHotspot(wifiConfig);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(wifiReceiver);

        // serviceIntent is set only by the worker thread after an AP broadcast. If none arrived,
        // there is nothing to stop, and the worker starts nothing once the screen is destroyed.
        synchronized (this) {
            if (serviceIntent != null) {
                Logger.verbose("TAG", "HotSpotInvite On Destroy");
                stopService(serviceIntent);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    final class WifiApReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Message msg = new Message();
            msg.setData(intent.getExtras());

            // The two switches follow the pattern of a switch on a String. The first compares the
            // action's hashCode with a constant and confirms the match with equals. b stays -1 for
            // any other action, so the second switch does nothing.
            byte b = -1;
            switch (action.hashCode()) {
                case 1335690875:
                    if (action.equals("WIFI_AP_ENABLED")) {
                        b = 0;
                        break;
                    }
                    break;
            }
            switch (b) {
                case 0:
                    Logger.error("WIFI_AP_ENABLED");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The UI update and the service start both happen 2 seconds after
                                // the broadcast; an interrupt during the sleep skips both of them.
                                Thread.sleep(2000);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Logger.verbose("TAG", "Wifi AP Enabled and Set Text");

                                        ssidText.setText(String.format(getResources().getString(R.string.hotspot_instruction1), hotspotManager.getCurrentSsid()));

                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                            urlText.setText("http://" + AppInstance.getIpAddress(HotSpotInviteActivity.this) + ":" + ServerConfig.ServerSettings.altPort);
                                        } else {
                                            urlText.setText(getResources().getString(R.string.hotspot_instruction4));
                                        }
                                    }
                                });

                                // Runs on the worker thread after the delay. onDestroy reads this
                                // field on the main thread, under the same lock.
                                synchronized (HotSpotInviteActivity.this) {
                                    if (!isDestroyed()) {
                                        serviceIntent = new Intent(HotSpotInviteActivity.this, WebServiceHotspot.class);
                                        startService(serviceIntent);
                                    }
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();

                    // Unlike the text set by the worker thread, the password is updated at once
                    // when the broadcast arrives, and only when the manager holds a current
                    // config.
                    if (hotspotManager.getCurrentConfig() != null) {
                        passwordText.setText(getResources().getString(R.string.txt_password, hotspotManager.getCurrentConfig().preSharedKey));
                    }
                    break;
            }
        }

    }

}
