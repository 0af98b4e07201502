/*
 * Listens for hotspot and Wi-Fi state broadcasts. When the hotspot reaches state 13, it sends its
 * own "WIFI_AP_ENABLED" broadcast so other receivers can react. Apart from that, it only prints
 * on/off lines through HotspotManager queries.
 */
package sia.filetransfer.sharefile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import sia.filetransfer.sharefile.network2.HotspotManager;
import sia.filetransfer.sharefile.utils.Logger;

public class WifiApReceiver extends BroadcastReceiver {
    private HotspotManager wifiHelper;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A new HotspotManager is built on every broadcast and replaces the previous one in the
        // field.
        wifiHelper = new HotspotManager(context);

        String action = intent.getAction();
        if ("android.net.wifi.WIFI_AP_STATE_CHANGED".equals(action)) {
            // A missing extra reads as 0, which does not trigger the re-broadcast below.
            int state = intent.getIntExtra("wifi_state", 0);

            // 13: hotspot enabled
            if (state == 13) {
                Intent hotspotEnabled = new Intent();
                hotspotEnabled.setAction("WIFI_AP_ENABLED");
                context.sendBroadcast(hotspotEnabled);
            }

            if (wifiHelper.isHotspotEnabled())
                Logger.printLine("Hotspot Open");
            else
                Logger.printLine("Hotspot Off");

        }
        else if ("android.net.wifi.WIFI_STATE_CHANGED".equals(action)){

            // Reads the wifiManager field exposed by HotspotManager rather than using the intent's
            // extras.
            if (! wifiHelper.wifiManager.isWifiEnabled() ) {
                Logger.printLine("wifi Off");
            }
            else{
                Logger.printLine("Wifi Open");
            }
        }

    }
}
