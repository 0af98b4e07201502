/*
 * Runs a TCP server on its own thread that listens on port 44555 on every local address and gives
 * each accepted connection a ClientHandler with its own read thread. A handler greets its client
 * with a "CONNECTED/" line carrying a JSON ShareItem, then passes each received line to the
 * ServerListener. On end of stream or error it removes itself from two shared collections: a
 * synchronized list walked by broadcast and shutdown, and a map from remote address to handler
 * used by sendToClient and removeClient. shutdown broadcasts "CLOSED_CONNECTION/", stops and
 * forgets the listed handlers, then closes the server socket so a blocked accept throws and the
 * loop ends.
 */
package sia.filetransfer.sharefile.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import sia.filetransfer.sharefile.model.ShareItem;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.PreferenceUtils;

public final class ShareServer extends Thread {

    /**
     * Must match the port ShareClient connects to.
     */
    private int port = 44555;
    private ServerListener serverListener;
    /**
     * Cleared by shutdown. The accept loop tests it only between accepts, so closing the server
     * socket is what actually wakes that loop.
     */
    public boolean running = false;
    private ServerSocket serverSocket;
    /**
     * The most recently accepted socket. The accept loop's error path and its exit close only this
     * one, not earlier clients.
     */
    private Socket clientSocket = null;
    // Handler threads remove themselves while broadcast and shutdown walk the list
    private List<ClientHandler> clients;
    // Clients keyed by their address without the leading "/"
    public Map<String, ClientHandler> clientsByAddress;
    private Context context;

    public ShareServer(ServerListener listener, Context context) {
        this.serverListener = listener;
        this.clients = Collections.synchronizedList(new ArrayList<ClientHandler>());
        this.clientsByAddress = new ConcurrentHashMap<String, ClientHandler>();
        this.context = context;
    }

    /**
     * Order matters here. The broadcast runs while the handlers are still listed, and the server
     * socket is closed last, which makes a blocked accept throw. The accept loop's catch then also
     * reports "CLOSED_CONNECTION/" to the server listener before it sees running is false.
     * clientsByAddress is not cleared here; each entry goes when its handler's thread ends.
     */
    public final void shutdown() {
        broadcast("CLOSED_CONNECTION/");
        // Iterating a synchronized list needs its lock held by hand, so handler threads removing
        // themselves wait until this loop is done.
        synchronized (clients) {
            Iterator<ClientHandler> iterator = clients.iterator();
            while (iterator.hasNext()) {
                iterator.next().running = false;
                iterator.remove();
            }
        }
        running = false;
        if (serverSocket != null && !serverSocket.isClosed()) {
            try {
                serverSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Holds the list lock only while starting one write thread per handler, so it returns before
     * any message is written.
     */
    public final void broadcast(String message) {
        if (clients != null && clients.size() > 0) {
            Logger.error("TAG", "Client List Size==>" + clients.size());
            synchronized (clients) {
                for (ClientHandler handler : clients) {
                    Logger.verbose("Send Message client Local Address" + handler.socket.getLocalAddress());
                    Logger.verbose("Send Message client Innet Address" + handler.socket.getInetAddress());
                    handler.send(message);
                }
            }
        }
    }

    public final void sendToClient(String address, String message) {
        ClientHandler clientHandler = clientsByAddress.get(address);
        if (clientHandler != null) clientHandler.send(message);
    }

    /**
     * The title is the fixed address literal, not one read from the network. Each handler sends an
     * equal record in its handshake.
     */
    public final ShareItem createDeviceInfo() {
        ShareItem info = new ShareItem();
        info.path = Build.MODEL;
        info.iconPath = PreferenceUtils.getProfileName(context);
        info.title = "192.168.43.1";
        info.iconPath = PreferenceUtils.getProfileName(context);
        info.version = "5";
        return info;
    }

    /**
     * The handler's socket is not closed here, so its thread stays in readLine. It leaves only
     * after its client's next line or end of stream, when it sees running is false.
     */
    public final void removeClient(String client) {
        Iterator iterator = this.clientsByAddress.entrySet().iterator();
        while (iterator.hasNext()) {
            System.out.println(((Map.Entry) iterator.next()).getKey() + ", ");
        }
        ClientHandler clientHandler = this.clientsByAddress.get(client);
        if (clientHandler != null) {
            clientHandler.running = false;
            clients.remove(clientHandler);
        }
        clientsByAddress.remove(client);
    }

    @Override
    public final void run() {
        super.run();
        running = true;
        try {
            System.out.println("PA: Connecting...");
            serverSocket = new ServerSocket();
            // Set before bind so the port can be bound again while connections from an earlier run
            // still linger in TIME_WAIT.
            serverSocket.setReuseAddress(true);
            serverSocket.bind(new InetSocketAddress(port));
            while (!isInterrupted() && running) {
                try {
                    System.out.println("S: While...");
                    // Blocks until a client connects or until shutdown closes the server socket,
                    // which throws into the catch below.
                    if (!serverSocket.isClosed()) clientSocket = serverSocket.accept();
                    System.out.println("S: Receiving...");
                    // The handler starts reading at once, before the duplicate check. A second
                    // connection from an address already in the map is still served and heard, but
                    // it is left out of both collections, which keep the handler already stored.
                    ClientHandler client = new ClientHandler(clientSocket, serverListener);
                    if (!clientsByAddress.containsKey(String.valueOf(clientSocket.getInetAddress()).replace("/", ""))) {
                        clients.add(client);
                        clientsByAddress.put(String.valueOf(clientSocket.getInetAddress()).replace("/", ""), client);
                    }
                } catch (Exception e) {
                    System.out.println("PA: Error: " + e.getMessage());
                    e.printStackTrace();
                    serverListener.onServerMessage("CLOSED_CONNECTION/");
                    broadcast("CLOSED_CONNECTION/");
                    if (clientSocket != null && !clientSocket.isClosed()) clientSocket.close();
                } catch (Throwable t) {
                    if (clientSocket != null && !clientSocket.isClosed()) clientSocket.close();
                    System.out.println("PA: Done.");
                    throw t;
                }
            }
            Log.v("TAG", "=============>While Loop is Closed===============>");
            if (clientSocket != null && !clientSocket.isClosed())clientSocket.close();
            System.out.println("PA: Done.");
            try {
                System.out.println("PA: Server Socket Close Upper");
                if (serverSocket != null && !serverSocket.isClosed()) {
                    System.out.println("PA: Server Socket Close");
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                this.start();
            }
        } catch (Exception e) {
            System.out.println("PA: Error");
            e.printStackTrace();
            System.out.println("PA: Server Socket Close Upper");
            if (serverSocket != null && !serverSocket.isClosed()) {
                System.out.println("PA: Server Socket Close");
                try {
                    serverSocket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                serverSocket = null;
            }
        } catch (Throwable t) {
            try {
                System.out.println("PA: Server Socket Close Upper");
                if (serverSocket != null && !serverSocket.isClosed()) {
                    System.out.println("PA: Server Socket Close");
                    serverSocket.close();
                    serverSocket = null;
                }
            } catch (IOException e1) {
                e1.printStackTrace();
                this.start();
            }
            throw t;
        }
    }

    /**
     * Called from every handler's read thread and from the accept thread, so calls may run
     * concurrently.
     */
    public interface ServerListener { void onServerMessage(String message); }



    /**
     * As an inner class it reads the outer server's context and removes itself from clients and
     * clientsByAddress.
     */
    public final class ClientHandler {
        protected Socket socket;
        protected ServerListener listener;
        /**
         * Tested only before each readLine, so clearing it takes effect after the client's next
         * line.
         */
        protected boolean running = true;
        /**
         * Null until readLoop's thread creates it; send drops messages while it is null.
         */
        protected PrintWriter writer;

        public ClientHandler(Socket socket, ServerListener serverListener) {
            this.socket = socket;
            this.listener = serverListener;
            new Thread(() -> readLoop(serverListener)).start();
        }

        private void readLoop(ServerListener serverListener) {
            try {
                writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);
                System.out.println("PA: Sent");
                System.out.println("PA: Connecting Done.");
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                Gson gson = new Gson();
                ShareItem item = new ShareItem();
                item.iconPath = PreferenceUtils.getProfileName(context);
                item.path = Build.MODEL;
                item.title = "192.168.43.1";
                item.iconPath = PreferenceUtils.getProfileName(context);
                item.version = "5";
                send("CONNECTED/" + gson.toJson(item));
                String read;
                while (running && (read = in.readLine()) != null) {
                    if (serverListener != null) serverListener.onServerMessage(read);
                }
                // remove(key, this) drops the map entry only if it still points to this handler,
                // so a different handler stored for the same address is kept.
                try {
                    if (clients != null) clients.remove(this);
                    if (clientsByAddress.containsKey(String.valueOf(this.socket.getInetAddress()).replace("/", "")))
                        clientsByAddress.remove(String.valueOf(this.socket.getInetAddress()).replace("/", ""), this);
                    socket.close();
                    System.out.println("PA: Done.");
                    Logger.error("TAG", "===============>Client Close================>");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Exception e) {
                System.out.println("PA: Error: " + e.getMessage());
                e.printStackTrace();
                Logger.error("TAG", "===============>Client Close Catch================>");
                if (clients != null) clients.remove(this);
                if (clientsByAddress.containsKey(String.valueOf(this.socket.getInetAddress()).replace("/", "")))
                    clientsByAddress.remove(String.valueOf(this.socket.getInetAddress()).replace("/", ""), this);
                try {
                    socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                System.out.println("PA: Done.");
                Logger.error("TAG", "===============>Client Close================>");
            } catch (Throwable t) {
                try {
                    if (clients != null) clients.remove(this);
                    if (clientsByAddress.containsKey(String.valueOf(this.socket.getInetAddress()).replace("/", "")))
                        clientsByAddress.remove(String.valueOf(this.socket.getInetAddress()).replace("/", ""), this);
                    socket.close();
                    System.out.println("PA: Done.");
                    Logger.error("TAG", "===============>Client Close================>");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                throw t;
            }
        }

        /**
         * Each call writes on a new thread, so messages to one client may arrive out of order.
         * Nothing is written while the writer is missing or has failed.
         */
        public final void send(String message) {
            new Thread(new Runnable() {
                @Override
                public final void run() {
                    if (writer != null && !writer.checkError()) {
                        writer.println(message);
                        writer.flush();
                        System.out.println("===============Server Message Write===========:\n" + message + "\n============================");
                    }
                }
            }).start();
        }
    }
}
