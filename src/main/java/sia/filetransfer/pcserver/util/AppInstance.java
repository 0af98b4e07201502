package sia.filetransfer.pcserver.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.util.Collections;

import sia.filetransfer.sharefile.base.BaseApplication;

/**
 * Application-wide helpers of the web servers: the application context, port, storage, file
 * and address checks.
 */
public final class AppInstance {
    private static AppInstance instance;

    public Context context;

    private AppInstance() {
        this.context = BaseApplication.getAppContext();
    }

    public static synchronized AppInstance getInstance() {
        if (instance == null || instance.context == null) {
            instance = new AppInstance();
        }
        return instance;
    }

    public static AppInstance init() {
        return getInstance();
    }

    /**
     * A port is in use when a server socket cannot be bound to it.
     */
    public static boolean isPortInUse(int port) {
        ServerSocket socket = null;
        try {
            socket = new ServerSocket(port);
            return false;
        } catch (IOException e) {
            return true;
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static boolean isInUse(int port) {
        return isPortInUse(port);
    }

    /**
     * The extension of the file name in lower case, without the dot; "" when there is none.
     */
    public static String getFileExtension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot == -1 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static boolean isStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * This device's IPv4 address on Wi-Fi: the connected network's address, else (hosting a
     * hotspot) the address of the wlan/ap interface.
     */
    public static String getIpAddress(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifiManager == null || wifiManager.getConnectionInfo() == null ? 0 : wifiManager.getConnectionInfo().getIpAddress();
        if (ip != 0) {
            return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
        }
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName();
                if (!name.startsWith("wlan") && !name.startsWith("ap") && !name.startsWith("swlan")) {
                    continue;
                }
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }
}
