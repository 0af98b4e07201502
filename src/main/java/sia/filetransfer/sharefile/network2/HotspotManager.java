/*
 * Switches the device between Wi-Fi client mode and acting as an access point, turning one off
 * before turning the other on. startHotspot, and stopHotspot on releases before O, call hidden
 * WifiManager methods (setWifiApEnabled, getWifiApConfiguration, isWifiApEnabled) through
 * reflection, with failures only printed. startLocalHotspot instead asks the system for a
 * local-only hotspot and keeps the reservation, its configuration and SSID in static fields shared
 * by every instance. A WIFI_AP_ENABLED broadcast tells listeners the hotspot is ready, and
 * generateQrCode encodes the stored SSID and key as JSON for another device to scan.
 */
package sia.filetransfer.sharefile.network2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import qr.code.generator.encoder.QrCodeEncoder;
import sia.filetransfer.sharefile.apkinfo.AppRecord;
import sia.filetransfer.sharefile.utils.Logger;

public class HotspotManager {
    /**
     * Non-null while a local-only hotspot is held; cleared by closeReservation and by onStopped,
     * and startLocalHotspot checks it to avoid asking twice.
     */
    private static WifiManager.LocalOnlyHotspotReservation reservation;
    private static WifiConfiguration currentConfig;
    /**
     * Set to the plain name by buildHotspotConfig, or to the reservation's SSID by onStarted.
     */
    private static String currentSsid;
    public Context context;
    public WifiManager wifiManager;
    public List<ScanResult> scanResults;
    public String tag = HotspotManager.class.getSimpleName();
    /**
     * Last QR payload; if currentConfig is null, generateQrCode leaves it as it was.
     */
    AppRecord qrPayload;
    private WifiConfiguration apConfig;
    private WifiManager.WifiLock wifiLock;

    public HotspotManager(Context context) {
        this.context = context;
        this.wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        this.wifiLock = this.wifiManager.createWifiLock("LOCK");
    }

    /**
     * Saved network SSIDs are stored in double quotes, so the name is wrapped before comparing;
     * for example MyNet is matched against "MyNet" with its quotes. Returns null when nothing
     * matches or the list is null.
     */
    private static WifiConfiguration findConfigBySsid(WifiManager wifiManager, String ssid) {
        List wifiList = wifiManager.getConfiguredNetworks();
        if (wifiList != null) {
            Iterator iterator = wifiList.iterator();

            WifiConfiguration wifiConfiguration;
            while (iterator.hasNext()) {
                wifiConfiguration = (WifiConfiguration) iterator.next();
                if (wifiConfiguration.SSID.equals("\"" + ssid + "\"")) {
                    return wifiConfiguration;
                }
            }

            return null;
        } else {
            Logger.debug("No wifi networks found");
            return null;
        }
    }

    /**
     * Lifts config.priority above every saved network's priority; with saved priorities 3 and 7
     * and a config at 5, the check against 7 sets it to 8, and 3 leaves it there, in either order.
     * Only the passed object changes; nothing is saved to the manager.
     */
    public static void raisePriority(WifiConfiguration config, WifiManager wifiManager) {
        List wifiList = wifiManager.getConfiguredNetworks();
        if (wifiList != null) {
            Iterator iterator = wifiList.iterator();

            WifiConfiguration wifiConfiguration;
            while (iterator.hasNext()) {
                wifiConfiguration = (WifiConfiguration) iterator.next();
                if (config.priority <= wifiConfiguration.priority) {
                    config.priority = wifiConfiguration.priority + 1;
                }
            }
        }

    }

    /**
     * Returns the first non-loopback IPv4 address of the interface named wlan0, an empty string if
     * wlan0 has none, or null if no wlan0 exists.
     */
    public static String getLocalIpAddress() {
        String ip;
        Enumeration<NetworkInterface> intfaces = null;
        try {
            intfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }

        ip = null;
        StringBuilder stringBuilder = new StringBuilder();
        while (intfaces.hasMoreElements()) {
            NetworkInterface netinf = intfaces.nextElement();
            stringBuilder.append(netinf.getName() + " " );
            if (netinf.getName().equals("wlan0")) {
                ip = "";

                for (Enumeration<InetAddress> enumIpAddr = netinf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        ip = inetAddress.getHostAddress();
                        return ip;
                    }
                }
                return ip;
            }
        }
        return ip;
    }

    public static WifiConfiguration getCurrentConfig() {
        return HotspotManager.currentConfig;
    }

    public static String getCurrentSsid() {
        return HotspotManager.currentSsid;
    }

    private void disableWifi() {
        if (this.wifiManager.isWifiEnabled()) {
            this.wifiManager.setWifiEnabled(false);
        }
    }

    /**
     * Local-only reservations exist from API O onward, so on older releases there is nothing to
     * close.
     */
    private static void closeReservation() {
        if (reservation != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            reservation.close();
            reservation = null;
        }
    }

    /**
     * pos 1 gives an open network, pos 2 a WPA-PSK network with pin as its key and both TKIP and
     * CCMP ciphers allowed; any other value leaves key management empty. The config is also kept
     * in apConfig, and the name is recorded as currentSsid.
     */
    public final WifiConfiguration buildHotspotConfig(String ssidName, String pin, int pos) {

        currentSsid = ssidName;
        this.apConfig = new WifiConfiguration();
        // Empties every bit set so the config holds only the options chosen below.
        this.apConfig.allowedAuthAlgorithms.clear();
        this.apConfig.allowedGroupCiphers.clear();
        this.apConfig.allowedKeyManagement.clear();
        this.apConfig.allowedPairwiseCiphers.clear();
        this.apConfig.allowedProtocols.clear();
        WifiConfiguration config = this.apConfig;
        config.SSID = ssidName;
        Log.i("======================",config.SSID);
        // A saved client network with the same SSID is removed before the hotspot takes that name.
        WifiConfiguration conflictingHotspot = findConfigBySsid(this.wifiManager, ssidName);
        if (conflictingHotspot != null) {
            Logger.error(this.tag, "HotSpot Network is Already so Remove that");
            this.wifiManager.removeNetwork(conflictingHotspot.networkId);
        }else{
            Logger.verbose(this.tag, "Not Remove Network");

        }

        this.apConfig.wepTxKeyIndex = 0;
        if (pos == 1) {
            this.apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (pos == 2) {

            config = this.apConfig;
            config.preSharedKey = pin;
            config.status = WifiConfiguration.Status.ENABLED;
            this.apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            this.apConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            this.apConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            this.apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            this.apConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        }

        return this.apConfig;
    }

    /**
     * Passing false means that on O and later a held local-only reservation is also closed, though
     * only when isHotspotEnabled reports the access point as on.
     */
    public final void enableWifi() {
        if (this.isHotspotEnabled()) {
            this.stopHotspot(false);
        }

        if (!this.wifiManager.isWifiEnabled()) {
            this.wifiManager.setWifiEnabled(true);
        }

    }

    /**
     * Wi-Fi is switched off and any running hotspot stopped before the new one is enabled.
     * Reflection failures are only printed, so a caller has to check isHotspotEnabled to know
     * whether it started.
     */
    public final void startHotspot(WifiConfiguration config) {
        if (this.wifiManager.isWifiEnabled()) {
            this.disableWifi();
        }

        if (this.isHotspotEnabled()) {
            this.stopHotspot(false);
        }
        try {
            Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
            method.invoke(this.wifiManager, config, true);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Before O, reads the current access-point config and disables the hotspot with it; from O
     * onward it only closes the local-only reservation, and does so only when keepReservation is
     * false.
     */
    public final void stopHotspot(boolean keepReservation) {

        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (this.isHotspotEnabled()) {
                    Method getConfigMethod = WifiManager.class.getMethod("getWifiApConfiguration");
                    getConfigMethod.setAccessible(true);
                    WifiConfiguration config = (WifiConfiguration) getConfigMethod.invoke(this.wifiManager);
                    getConfigMethod.setAccessible(false);
                    Method method = WifiManager.class.getMethod("setWifiApEnabled", WifiConfiguration.class, Boolean.TYPE);
                    method.invoke(this.wifiManager, config, false);
                }
            } else if (!keepReservation) {
                closeReservation();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * link is a saved network id; disconnecting first and passing true to enableNetwork makes this
     * network the one the device tries. Returns whatever enableNetwork reports.
     */
    public final boolean connectToNetwork(int link) {

        this.wifiManager.disconnect();
        return this.wifiManager.enableNetwork(link, true);
    }

    /**
     * Also returns false when the reflective call fails, so off and unavailable look the same.
     */
    public final boolean isHotspotEnabled() {
        try {
            Method method = WifiManager.class.getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(this.wifiManager);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Both paths run after 2000 ms on a Handler bound to the calling thread, which therefore needs
     * a Looper. A held reservation only triggers a fresh WIFI_AP_ENABLED broadcast; otherwise a
     * local-only hotspot is requested.
     */
    public final void startLocalHotspot() {
        if (reservation != null) {
            (new Handler()).postDelayed(new Runnable() {

                @Override
                public final void run() {
                    HotspotManager.this.context.sendBroadcast(new Intent("WIFI_AP_ENABLED"));
                }
            }, 2000L);

        } else {
            (new Handler()).postDelayed(new Runnable() {
                @Override
                @SuppressLint({"NewApi"})
                        public final void run() {
                    HotspotManager.this.wifiManager.startLocalOnlyHotspot(new WifiManager.LocalOnlyHotspotCallback() {
                                @Override
                                public void onFailed(int reason) {
                                    super.onFailed(reason);
                                    // A failure only logs the reason, so no WIFI_AP_ENABLED
                                    // broadcast is sent.
                                    Log.v("DANG", "Local Hotspot failed to start" + reason);
                                }

                                @Override
                                public void onStarted(WifiManager.LocalOnlyHotspotReservation hotspotReservation) {

                                    super.onStarted(hotspotReservation);
                                    HotspotManager.reservation = hotspotReservation;
                                    // The system picks this configuration, and generateQrCode
                                    // reads its SSID and key from it.
                                    HotspotManager.currentConfig = HotspotManager.reservation.getWifiConfiguration();
                                    Log.v("DANG", "SSID is : " + HotspotManager.currentConfig.SSID);
                                    HotspotManager.currentSsid = HotspotManager.currentConfig.SSID;
                                    HotspotManager.this.context.sendBroadcast(new Intent("WIFI_AP_ENABLED"));
                                }

                                @Override
                                public void onStopped() {
                                    super.onStopped();
                                    // The next start must ask for a new hotspot
                                    HotspotManager.reservation = null;
                                    Log.v("DANG", "Local Hotspot Stopped");
                                }
                            }, null);
                }
            }, 2000L);
        }

    }

    public final Bitmap generateQrCode() {
        // 250 dp converted to pixels; a density of 2.0 gives a 500 by 500 pixel code.
        int smallerDimension = (int) (250 * context.getResources().getDisplayMetrics().density);

        try {
            // On O and later the key comes from the reservation's configuration; below O a fixed
            // string is sent instead.
            qrPayload = new AppRecord(HotspotManager.currentConfig.SSID,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? HotspotManager.currentConfig.preSharedKey : "12345678");
        } catch (NullPointerException e) {
            // currentConfig is null until the local hotspot has started
        }
        // Gson turns a payload that was never set into the text null, which is what gets encoded
        // then.
        String qrPayloadToString = new Gson().toJson(qrPayload);
        QrCodeEncoder qrCodeEncoder = new QrCodeEncoder(qrPayloadToString);
        return qrCodeEncoder.withSize(smallerDimension, smallerDimension).toBitmap();
    }


}
