package sia.filetransfer.pcserver.server;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.a.b.c.d;
import org.a.b.f.c;
import org.a.b.g.b;
import org.a.b.g.k;
import org.a.b.g.m;
import org.a.b.g.n;
import org.a.b.g.o;
import org.a.b.g.p;
import org.a.b.g.q;

import sia.filetransfer.pcserver.handler.DeleteHandler;
import sia.filetransfer.pcserver.handler.DownloadHandler;
import sia.filetransfer.pcserver.handler.FileBrowserHandler;
import sia.filetransfer.pcserver.handler.InitialLoadHandler;
import sia.filetransfer.pcserver.handler.ItemIdHandler;
import sia.filetransfer.pcserver.handler.MediaListHandler;
import sia.filetransfer.pcserver.handler.NoOpHandler;
import sia.filetransfer.pcserver.util.AppInstance;

public final class WebServer extends Thread {
    public static boolean running;
    public ServerListener listener;
    public ServerSocket serverSocket;
    private ExecutorService threadPool;
    private int port;
    private String rootDir;
    Context context;

    public WebServer(final int port, final String rootDir, Context context) {
        this.threadPool = Executors.newCachedThreadPool();
        this.port = port;
        this.rootDir = rootDir;
        WebServer.running = false;
        this.context = context;
    }

    @Override
    public final void run() {
        try {
            AppInstance.getInstance();
            if (AppInstance.isPortInUse(this.port)) {
                if (this.listener != null) {
                    this.listener.onStatus(258);
                }

                return;
            }
            Log.d("TAG", "WebServer : Socket Connection..");
            this.serverSocket = new ServerSocket(this.port);

            this.serverSocket.setReuseAddress(true);
            final b httpProcessor = new b();
            httpProcessor.a(new p());
            httpProcessor.a(new q((byte) 0));
            httpProcessor.a(new o());
            httpProcessor.a(new n());
            final m httpService = new m(httpProcessor, new org.a.b.c.b_2(), new d());
            final c params = new org.a.b.f.b();
            params.b("http.socket.timeout", 5000).b("http.socket.buffer-size", 8192).b("http.connection.stalecheck", false)
                    .b("http.tcp.nodelay", true).a("http.origin-server", "WebServer/1.1");
            httpService.a = params;
            final k reqistry = new org.a.b.g.k();
            reqistry.a("/doinitialload", new InitialLoadHandler(this.rootDir, this.context));
            reqistry.a("/dodownload", new DownloadHandler(this.rootDir, this.context));
            reqistry.a("/dodelete", new DeleteHandler(this.rootDir, this.context));
            reqistry.a("/doload", new MediaListHandler(this.rootDir, this.context));
            reqistry.a("/doupload", new NoOpHandler(this.rootDir, this.context));
            reqistry.a("/doprogress", new ItemIdHandler());
            reqistry.a("*", new FileBrowserHandler(this.rootDir, this.context));
            httpService.a(reqistry);
            if (this.listener != null) {
                this.listener.onStart();
            }

            WebServer.running = true;
            // each accepted connection is served by its own worker
            while (WebServer.running && !Thread.interrupted()) {
                final Socket socket = this.serverSocket.accept();
                Log.d("TAG", "WebServer : ServerSocket accept.....");
                Log.d("TAG", "WebServer : Params=" + params.toString());
                Log.d("TAG", "WebServer : Socket Address=" + socket.getInetAddress().toString());
                final org.a.b.c.e conn = new org.a.b.c.e();
                conn.a(socket, params);
                Log.d("TAG", "WebServer : Conn=" + conn.toString());


                final ConnectionWorker conWorker = new ConnectionWorker(httpService, conn, this.listener);
                conWorker.setDaemon(true);
                this.threadPool.execute(conWorker);
            }
        } catch (IOException ex) {
            if (WebServer.running && this.listener != null) {
                this.listener.onStatus(257);
            }
            WebServer.running = false;
        } finally {
            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                }
                if (this.listener != null) {
                    this.listener.onStop();
                }
            } catch (IOException ex2) {
            }
        }

    }


    public interface ServerListener {
        void onStart();

        void onStatus(int p0);

        void onStop();
    }
}
