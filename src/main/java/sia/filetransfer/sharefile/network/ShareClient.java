/*
 * Runs a TCP client on its own thread that connects to the host given by the current Wi-Fi DHCP
 * lease on port 44555, announces this device with a "CONNECTED/" line carrying a JSON ShareItem,
 * then passes every line the server sends to a ClientListener. End of stream, a failed connect and
 * a read error all reach the listener as "CLOSED_CONNECTION/". The socket, reader and writer are
 * created inside run, so messages sent earlier are dropped, and shutdown, called from another
 * thread, ends the read loop by closing the socket under it.
 */
package sia.filetransfer.sharefile.network;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import sia.filetransfer.sharefile.model.ShareItem;
import sia.filetransfer.sharefile.network2.HotspotManager;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.PreferenceUtils;

public final class ShareClient extends Thread {

    private ClientListener listener = null;
    private BufferedReader reader = null;
    private PrintWriter writer = null;
    /**
     * Set by run and cleared by shutdown, by a null read or by a read error; tested before each
     * readLine and again after it returns, so a line that arrives after shutdown is not passed on.
     */
    private boolean running = false;
    private String lastMessage;
    public Context context;
    private Socket socket;

    public ShareClient(ClientListener listener, Context context) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Because running is cleared first, a readLine blocked in run fails once the socket closes,
     * and run's catch still reports "CLOSED_CONNECTION/" to the listener.
     */
    public final void shutdown() {
        running = false;
        // The socket goes first: the reading thread holds the reader's lock while it waits in
        // readLine, so closing the reader first would wait for the next line.
        if (socket != null && !socket.isClosed()){
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            if (reader != null){
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (writer != null){
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns at once because each call writes on its own new thread, so two quick calls may reach
     * the server in either order. A message is dropped silently while the writer is not yet
     * created or after it has had an error.
     */
    public final void send(String message) {
        Log.v("TAG","Tcp IP Send Message Thread Start");
        new Thread(new Runnable() {
            @Override
            public final void run() {
                if (writer != null && !writer.checkError()) {
                    System.out.println("===============Client Message Write===========:\n" + message + "\n============================");
                    writer.println(message);
                    writer.flush();
                }
            }
        }).start();
        Log.v("TAG","Tcp IP Send Message Thread Close");
    }

    /**
     * Holds the same fields that run builds inline and sends after "CONNECTED/", so the two need
     * to stay in step.
     */
    public final ShareItem createDeviceInfo() {
        ShareItem info = new ShareItem();
        info.path = Build.MODEL;
        info.iconPath = PreferenceUtils.getProfileName(context);
        info.title = HotspotManager.getLocalIpAddress();
        info.version = "5";
        return info;
    }

    /**
     * Writes on the calling thread, unlike send, and returns true whether or not there was a
     * writer to take the line.
     */
    public final boolean writeMessage(String message) {
        if (this.writer != null && !this.writer.checkError()) {
            System.out.println("===============Client Message Write===========:\n" + message + "\n============================");
            this.writer.println(message);
            this.writer.flush();
        }
        return true;
    }

    @Override
    public final void run() {
        running = true;
        try {

            InetAddress serverAddr = InetAddress.getByName("192.168.43.1");
            try {
                WifiManager wifiManager = (WifiManager) this.context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                DhcpInfo dhcp= wifiManager.getDhcpInfo();
                int address = dhcp.serverAddress;
                // The DHCP server address is a little-endian int; split it into the four bytes of the IPv4 address
                byte[] quads = new byte[4];
                quads[0] = (byte) (address & 0xFF);
                quads[1] = (byte) ((address >> 8) & 0xFF);
                quads[2] = (byte) ((address >> 16) & 0xFF);
                quads[3] = (byte) ((address >> 24) & 0xFF);
                InetAddress ipv4addres = InetAddress.getByAddress(quads);
                String gatewayIP = ipv4addres.getHostAddress();
                Logger.error("TCP SI Client", "SI: Connecting...");
                // Port 44555 matches ShareServer's listening port. Only UnknownHostException is
                // caught below, so a refused connect goes to the outer catch and is reported as
                // "CLOSED_CONNECTION/".
                socket = new Socket(gatewayIP, 44555);
            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            }
            try {
                // Autoflush is on for println. The server reads line by line, so each message
                // needs the line break that println adds.
                this.writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(this.socket.getOutputStream())), true);
                Logger.error("TCP SI Client", "SI: Sent.");
                Logger.error("TCP SI Client", "SI: Done.");
                this.reader = new BufferedReader(new InputStreamReader(this.socket.getInputStream()));
                Gson gson = new Gson();
                ShareItem shareItem = new ShareItem();
                shareItem.path = Build.MODEL;
                shareItem.iconPath = PreferenceUtils.getProfileName(this.context);
                shareItem.title = HotspotManager.getLocalIpAddress();
                shareItem.version = "5";
                String shareJson = "CONNECTED/" + gson.toJson(shareItem);
                // The handshake goes out on send's own thread, so the read loop below may start
                // before it is written.
                send(shareJson);
                while (running && !socket.isClosed() && !isInterrupted()) {
                    lastMessage = this.reader.readLine();
                    // A null line means the server closed its end; the listener then gets
                    // "CLOSED_CONNECTION/" once, and the loop stops.
                    if (running)
                        if (lastMessage == null) {
                            Logger.error("TAG", "Null Message Send by Server");
                            running = false;
                            listener.onMessage("CLOSED_CONNECTION/");
                        } else if (lastMessage != null && listener != null) {
                            listener.onMessage(lastMessage);
                            Logger.error("RESPONSE FROM SERVER", "S: Received Message: '" + lastMessage + "'");
                        }
                    lastMessage = null;
                }
                if (!socket.isClosed())socket.close();
            } catch (Exception e) {
                Logger.error("TCP SI Error", "SI: Error" + e);
                e.printStackTrace();
                listener.onMessage("CLOSED_CONNECTION/");
                this.running = false;
                if (!socket.isClosed()) socket.close();
            } catch (Throwable t) {
                if (!socket.isClosed())socket.close();
                throw t;
            }
        } catch (Exception e) {
            e.printStackTrace();
            listener.onMessage("CLOSED_CONNECTION/");
            Logger.error("TCP SI Error", "SI: Error" + e);
        }
    }

    /**
     * Called on the ShareClient thread for every received line and for "CLOSED_CONNECTION/".
     */
    public interface ClientListener { void onMessage(String message); }
}
