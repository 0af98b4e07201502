/*
 * Runs a small HTTP server on its own thread. It first checks that no other app instance holds the
 * port, then binds a ServerSocket and builds an HttpService whose mapper sends "/dodownload" to
 * DownloadHandler and every other path to FallbackHandler. It then accepts clients in a loop. Each
 * accepted socket is bound to an HTTP connection and handed to a ConnectionWorker on a cached
 * pool, which serves requests until the connection closes. The static running flag is read by the
 * accept loop and by all workers, so clearing it ends both, and start, error and stop events go to
 * the optional listener.
 */
package sia.filetransfer.pcserver.hotspot;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.ConnectionClosedException;
import org.apache.http.HttpException;
import org.apache.http.HttpServerConnection;
import org.apache.http.impl.DefaultConnectionReuseStrategy;
import org.apache.http.impl.DefaultHttpResponseFactory;
import org.apache.http.impl.DefaultHttpServerConnection;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.BasicHttpProcessor;
import org.apache.http.protocol.HttpService;
import org.apache.http.protocol.ResponseConnControl;
import org.apache.http.protocol.ResponseContent;
import org.apache.http.protocol.ResponseDate;
import org.apache.http.protocol.ResponseServer;
import org.apache.http.protocol.UriHttpRequestHandlerMapper;

import sia.filetransfer.pcserver.handler.DownloadHandler;
import sia.filetransfer.pcserver.util.AppInstance;

public final class WebServerThread extends Thread {

	// server thread has been started, when it's socket is ready.
	public interface ServerListener {
		void onStarted();

		void onError(int errorCode);

		void onStopped();
	}

	/**
	 * Static, so it is shared by every instance and every worker. The constructor resets it to
	 * false, and run sets it to true only after the socket is bound and the listener has been told
	 * of the start.
	 */
	static boolean running = false;
	Context context;

	private int port;

	ServerListener listener;

	private String rootDir;

	/**
	 * Package-visible so the owning service can close it from another thread, which makes a
	 * blocked accept throw and ends the loop.
	 */
	ServerSocket serverSocket;

	/**
	 * Each connection gets its own worker, and the cached pool reuses idle threads instead of
	 * creating new ones.
	 */
	private ExecutorService pool = Executors.newCachedThreadPool();

	/**
	 * Only stores settings; the port is bound later, in run, on the server thread.
	 */
	public WebServerThread(int port, String rootDir, Context context) {
		this.port = port;
		this.rootDir = rootDir;
		running = false;
		this.context = context;
	}

	@Override
	public final void run() {
		// The check comes before any socket is created, so a port held by another app instance is
		// reported as error 258 and the thread stops at once.
		AppInstance.init();
		// Check if port is already used by another APP instance.

		if (AppInstance.isInUse(port)) {
			if (listener != null)
				listener.onError(258);

			try {
				if (serverSocket != null)
					serverSocket.close();

				if (listener != null)
					listener.onStopped();
			} catch (IOException ignored) {
			}

			return;
		}

		// Set up the socket.
		// if the port number has not been used

		Log.d("TAG", "WebServer : Socket Connection..");
		ServerSocket socket;
		try {
			socket = new ServerSocket(port);
		} catch (IOException e) {
			e.printStackTrace();
			socket = null;
		}
		serverSocket = socket;
		// the port could not be bound after all: report it as in use, as above
		if (socket == null) {
			if (listener != null)
				listener.onError(258);
			if (listener != null)
				listener.onStopped();
			return;
		}
		try {
			socket.setReuseAddress(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}

		// These interceptors add the Date, Server, content-length or transfer-encoding, and
		// Connection headers to every response.
		BasicHttpProcessor processor = new BasicHttpProcessor();
		processor.addInterceptor(new ResponseDate());
		processor.addInterceptor(new ResponseServer("WebServer/1.1"));
		processor.addInterceptor(new ResponseContent());
		processor.addInterceptor(new ResponseConnControl());

		// the mapper matches routes on the request path, without the query string
		UriHttpRequestHandlerMapper registry = new UriHttpRequestHandlerMapper();

		HttpService httpService = new HttpService(processor,
				new DefaultConnectionReuseStrategy(),
				new DefaultHttpResponseFactory(), registry);

		BasicHttpParams params = new BasicHttpParams();
		// The 5000 ms read timeout ends an idle keep-alive connection's worker after five seconds,
		// because the timeout surfaces as an IOException. Buffers are 8 KB, and Nagle's algorithm
		// is turned off.
		params.setIntParameter("http.socket.timeout", 5000)
				.setIntParameter("http.socket.buffer-size", 8 * 1024)
				.setBooleanParameter("http.connection.stalecheck", false)
				.setBooleanParameter("http.tcp.nodelay", true)
				.setParameter("http.origin-server", "WebServer/1.1");

		httpService.setParams(params);

		// An exact path wins over the "*" pattern, so only "/dodownload" reaches DownloadHandler,
		// and a request such as "/index.html" goes to FallbackHandler.
		registry.register("/dodownload", new DownloadHandler( rootDir,context));
		registry.register("*", new FallbackHandler(rootDir,context));

		if (listener != null)
			listener.onStarted();

		running = true;

		// Interrupting this thread does not unblock accept; closing serverSocket does, by making
		// accept throw so that clientSocket becomes null.
		while (running && !Thread.interrupted()) {
			Socket clientSocket;
			try {
				clientSocket = serverSocket.accept();
			} catch (IOException e) {
				e.printStackTrace();
				clientSocket = null;
			}

			Log.d("TAG", "WebServer : ServerSocket accept.....");

			// accept failed, e.g. because the server socket was closed
			if (clientSocket == null)
				break;

			Log.d("TAG", "WebServer : Params=" + params.toString());
			Log.d("TAG", "WebServer : Socket Address="
					+ clientSocket.getInetAddress().toString());

			DefaultHttpServerConnection connection = new DefaultHttpServerConnection();

			try {
				connection.bind(clientSocket, params);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			Log.d("TAG",
					"WebServer : Conn="
							+ connection.toString());

			// Start worker thread
			ConnectionWorker connectionWorker = new ConnectionWorker(
					httpService, connection, listener);
			connectionWorker.setDaemon(true);
			pool.execute(connectionWorker);
		}

		// Reached when running is cleared, when the thread is interrupted or when accept fails.
		// The socket is closed before the listener hears onStopped.
		try {
			if (serverSocket != null)
				serverSocket.close();

			if (listener != null)
				listener.onStopped();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Serves every request of one client connection and reuses one HttpContext across its
	 * keep-alive requests.
	 */
	public final class ConnectionWorker extends Thread {
		private final HttpService httpService;
		private final HttpServerConnection connection;
		private final ServerListener listener;

		public ConnectionWorker(final HttpService httpService,
                                final HttpServerConnection connection, final ServerListener listener) {
			this.httpService = httpService;
			this.connection = connection;
			this.listener = listener;
		}

		@Override
		public final void run() {
			Log.v("TAG", "Worker Thread Running..");

			BasicHttpContext context = new BasicHttpContext();

			try {
				// Keep receiving new data as long as the connection is alive.
				while (running && !Thread.interrupted() && connection.isOpen()) {
					httpService.handleRequest(connection, context);
				}
			} catch (ConnectionClosedException e) {
				// Connection closed or reset by client, abort this worker.
				e.printStackTrace();
			} catch (IOException e) {
				// Exception, abort this worker.
				e.printStackTrace();
				// Only an IOException whose message starts with the "File not found >>> '" prefix
				// is reported, as error 259; any other I/O failure just ends this worker.
				if (listener != null && e.getMessage() != null
						&& e.getMessage().startsWith("File not found >>> '"))
					listener.onError(259);
			} catch (HttpException e) {
				// Exception, abort this worker.
			} finally {
				try {
					// Because this runs in finally, the client socket is shut down however the
					// loop ends, including on an HttpException.
					connection.shutdown();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
