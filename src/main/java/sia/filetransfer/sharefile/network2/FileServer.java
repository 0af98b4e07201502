/*
 * Runs a TCP listener on its own thread and hands each accepted connection to a FileReceiver.
 * createServer replaces any current instance, closing that one's socket first, but does not start
 * the new one; the caller starts it through startThread. On its first pass run opens the listening
 * socket, then blocks in accept and passes each connection to connectionHandler, whose default
 * starts the receiver's thread so accepting resumes at once. closeSocket sets the shared stopped
 * flag and closes the socket; a blocked accept then throws, the loop repeats, sees the flag and
 * returns.
 */
package sia.filetransfer.sharefile.network2;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

import sia.filetransfer.sharefile.utils.Logger;

public class FileServer extends BaseServer implements Runnable {
    private static String LOG_TAG = "c";
    private static FileServer instance = null;
    public ConnectionHandler connectionHandler;
    private String appName;
    /**
     * Volatile because run opens and reads it on the server thread while closeSocket closes it
     * from other threads.
     */
    private volatile ServerSocket serverSocket;
    // Set by closeSocket; ends run(), also before it listens
    private volatile boolean stopped;

    private FileServer(String appName, String deviceName) {
        this.name = deviceName;
        this.ipAddress = null;
        // Fixed port used by both bind attempts in openServerSocket.
        this.port = 6602;
        this.appName = appName;
        this.thread = new Thread(this);
        this.name = deviceName;
        // An empty or null device name falls back to the model, a hyphen and the OS release
        // string.
        if(this.name == null || this.name.equals("")) {
            this.name = Build.MODEL + "-" + Build.VERSION.RELEASE;
        }
        // The default handler only starts each receiver's thread; a replacement assigned to this
        // public field runs on the server thread and delays the next accept until it returns.
        this.connectionHandler = new ConnectionHandler() {
            @Override
            public final void handle(FileReceiver receiver) {
                receiver.startThread();
            }
        };
    }

    /**
     * Closing the old instance also sets its stopped flag, so its run returns once its accept is
     * interrupted or its next pass begins.
     */
    public static synchronized FileServer createServer(String appName, String deviceName) {
        synchronized(FileServer.class) {
            if(instance != null) {
                instance.closeSocket();
                instance = null;
            }

            Logger.error(LOG_TAG,"New Server Thread Create");
            instance = new FileServer(appName, deviceName);
            return instance;
        }
    }

    private ServerSocket openServerSocket() {
        // A non-null address matching the four-number pattern is tried as a specific bind address;
        // a backlog of 0 lets ServerSocket use its default queue length.
        if(this.ipAddress != null && this.ipAddress.matches("\\d{1,3}((.\\d{1,3}){3})")) {
            try {
                return new ServerSocket(this.port, 0, InetAddress.getByName(this.ipAddress));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached when no address is set or the specific bind failed; this binds on all
        // interfaces, and null means both attempts failed, so run tries again on its next pass.
        try {
                return new ServerSocket(this.port);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true only when this call closed an open socket; false when there was none, it was
     * already closed, or close failed. The flag is set in every case.
     */
    public final boolean closeSocket() {
        this.stopped = true;
        try {
            if(this.serverSocket == null || this.serverSocket.isClosed()) {
                return false;
            } else {
                this.serverSocket.close();
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void run() {
        // Exceptions are caught inside this outer loop, so accept and open failures just restart
        // the inner loop; only an Error leaves run other than through the stopped flag.
        while (true) {
            try {
                while(true) {
                    if (this.stopped) {
                        closeSocket();
                        return;
                    }
                    if (this.serverSocket != null && !this.serverSocket.isClosed() && !this.serverSocket.isClosed()) {
                        Socket socket = this.serverSocket.accept();
                        socket.setReuseAddress(true);
                        // Each receiver gets the accepted socket, the app name and this server's
                        // device name.
                        this.connectionHandler.handle(new FileReceiver(socket, this.appName, this.getName()));
                    }
                    // Runs only while no socket is listening. On the first pass serverSocket
                    // is null, so this is where listening begins.
                    if (this.serverSocket == null) {
                        this.serverSocket = this.openServerSocket();
                        Logger.error(LOG_TAG, "Server Socket is Open");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    throw new SocketException();
                } catch (SocketException socketException) {
                    socketException.printStackTrace();
                }
            } catch (Throwable t) {
                // Errors close the socket and stop the server thread
                try {
                    if (this.serverSocket != null && !this.serverSocket.isClosed()) {
                        Logger.error(LOG_TAG, "Server Socket Close Finally");
                        this.serverSocket.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Clears the static instance so the next createServer does not try to close this
                // one again.
                instance = null;
                throw t;
            }
        }
    }

    public interface ConnectionHandler {
        void handle(FileReceiver receiver);
    }
}
