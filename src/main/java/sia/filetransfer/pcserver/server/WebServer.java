/*
 * Runs the HTTP server on its own thread. It checks the port, binds a ServerSocket, builds an
 * HttpCore pipeline that adds response headers, and maps fixed paths to handlers, with a catch-all
 * file browser. It then accepts connections and hands each one to a ConnectionWorker on a cached
 * thread pool. The static running flag is shared with every worker, and clearing it stops both the
 * accept loop and the worker loops. The listener receives onStart once the routes are ready,
 * status 258 when the port is busy, status 257 when accepting fails while running, and onStop
 * whenever run ends.
 */
package sia.filetransfer.pcserver.server;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

import sia.filetransfer.pcserver.handler.DeleteHandler;
import sia.filetransfer.pcserver.handler.DownloadHandler;
import sia.filetransfer.pcserver.handler.FileBrowserHandler;
import sia.filetransfer.pcserver.handler.InitialLoadHandler;
import sia.filetransfer.pcserver.handler.ItemIdHandler;
import sia.filetransfer.pcserver.handler.MediaListHandler;
import sia.filetransfer.pcserver.handler.NoOpHandler;
import sia.filetransfer.pcserver.util.AppInstance;

public final class WebServer extends Thread {
    /**
     * Because this flag is static, all server instances and workers share it.
     */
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
        // Constructing any WebServer resets the shared flag, which also stops workers still
        // running from an earlier server at their next check.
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

                // The finally block still runs after this return. With serverSocket still null
                // nothing is closed, but onStop fires even though onStart never did.
                return;
            }
            Log.d("TAG", "WebServer : Socket Connection..");
            this.serverSocket = new ServerSocket(this.port);

            this.serverSocket.setReuseAddress(true);
            // The interceptors add Date and Server headers, set Content-Length or chunked encoding
            // from the entity, and set the Connection header for keep-alive handling.
            final BasicHttpProcessor httpProcessor = new BasicHttpProcessor();
            httpProcessor.addInterceptor(new ResponseDate());
            httpProcessor.addInterceptor(new ResponseServer("WebServer/1.1"));
            httpProcessor.addInterceptor(new ResponseContent());
            httpProcessor.addInterceptor(new ResponseConnControl());
            // the mapper matches routes on the request path, without the query string
            final UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();
            final HttpService httpService = new HttpService(httpProcessor, new DefaultConnectionReuseStrategy(), new DefaultHttpResponseFactory(), registry);
            final HttpParams params = new BasicHttpParams();
            // The 5000 ms timeout makes an idle keep-alive connection throw in its worker, which
            // then shuts the connection down. Buffers are 8192 bytes, and Nagle's algorithm is
            // disabled.
            params.setIntParameter("http.socket.timeout", 5000).setIntParameter("http.socket.buffer-size", 8192).setBooleanParameter("http.connection.stalecheck", false)
                    .setBooleanParameter("http.tcp.nodelay", true).setParameter("http.origin-server", "WebServer/1.1");
            httpService.setParams(params);
            registry.register("/doinitialload", new InitialLoadHandler(this.rootDir, this.context));
            registry.register("/dodownload", new DownloadHandler(this.rootDir, this.context));
            registry.register("/dodelete", new DeleteHandler(this.rootDir, this.context));
            registry.register("/doload", new MediaListHandler(this.rootDir, this.context));
            registry.register("/doupload", new NoOpHandler(this.rootDir, this.context));
            registry.register("/doprogress", new ItemIdHandler());
            // "*" catches every path not registered exactly above, so unknown paths go to the file
            // browser.
            registry.register("*", new FileBrowserHandler(this.rootDir, this.context));
            if (this.listener != null) {
                this.listener.onStart();
            }

            // The flag is set only after the listener's onStart, so running stays false while
            // onStart executes.
            WebServer.running = true;
            // each accepted connection is served by its own worker
            while (WebServer.running && !Thread.interrupted()) {
                // accept blocks. Clearing running alone does not end the loop until another
                // connection arrives, whereas closing serverSocket makes accept throw at once.
                final Socket socket = this.serverSocket.accept();
                Log.d("TAG", "WebServer : ServerSocket accept.....");
                Log.d("TAG", "WebServer : Params=" + params.toString());
                Log.d("TAG", "WebServer : Socket Address=" + socket.getInetAddress().toString());
                final DefaultHttpServerConnection conn = new DefaultHttpServerConnection();
                conn.bind(socket, params);
                Log.d("TAG", "WebServer : Conn=" + conn.toString());


                final ConnectionWorker conWorker = new ConnectionWorker(httpService, conn, this.listener);
                // The pool calls run() on one of its own threads, so the worker's Thread object
                // serves only as a Runnable.
                conWorker.setDaemon(true);
                this.threadPool.execute(conWorker);
            }
        } catch (IOException ex) {
            // Status 257 is reported only if running was still true. A stop that clears running
            // before closing the socket therefore ends silently.
            if (WebServer.running && this.listener != null) {
                this.listener.onStatus(257);
            }
            WebServer.running = false;
        } finally {
            try {
                if (this.serverSocket != null) {
                    this.serverSocket.close();
                }
                // onStop runs after the socket is closed. A close failure is swallowed together
                // with the onStop call.
                if (this.listener != null) {
                    this.listener.onStop();
                }
            } catch (IOException ignored) {
            }
        }

    }


    public interface ServerListener {
        void onStart();

        void onStatus(int status);

        void onStop();
    }
}
