package sia.filetransfer.pcserver.hotspot;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.a.b.c.d;
import org.a.b.c.e;
import org.a.b.g.k;
import org.a.b.g.m;
import org.a.b.g.n;
import org.a.b.g.o;
import org.a.b.g.p;
import org.a.b.g.q;
import org.a.b.t;

import sia.filetransfer.pcserver.handler.DownloadHandler;
import sia.filetransfer.pcserver.util.AppInstance;

public final class WebServerThread extends Thread {

	// server thread has been started, when it's socket is ready.
	public interface ServerListener {
		void onStarted();

		void onError(int errorCode);

		void onStopped();
	}

	static boolean running = false;
	Context context;

	private int port;

	ServerListener listener;

	private String rootDir;

	ServerSocket serverSocket;

	private ExecutorService pool = Executors.newCachedThreadPool();

	public WebServerThread(int port, String rootDir, Context context) {
		this.port = port;
		this.rootDir = rootDir;
		running = false;
		this.context = context;
	}

	@Override
	public final void run() {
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
		try {
			socket.setReuseAddress(true);
		} catch (SocketException e) {
			e.printStackTrace();
		}

		org.a.b.g.b processor = new org.a.b.g.b();
		processor.a(new p());
		processor.a(new q((byte) 0));
		processor.a(new o());
		processor.a(new n());

		m httpService = new m(processor,
				new org.a.b.c.b_2(),
				new d());

		org.a.b.f.b params = new org.a.b.f.b();
		params.b("http.socket.timeout", 5000)
				.b("http.socket.buffer-size", 8 * 1024)
				.b("http.connection.stalecheck", false)
				.b("http.tcp.nodelay", true)
				.a("http.origin-server", "WebServer/1.1");

		httpService.a = params;

		k registry = new k();
		registry.a("/dodownload", new DownloadHandler( rootDir,context));
		registry.a("*", new FallbackHandler(rootDir,context));

		httpService.a(registry);

		if (listener != null)
			listener.onStarted();

		running = true;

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

			e entityConnection = new e();

			try {
				entityConnection.a(clientSocket, params);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			Log.d("TAG",
					"WebServer : Conn="
							+ entityConnection.toString());

			// Start worker thread
			ConnectionWorker connectionWorker = new ConnectionWorker(
					httpService, entityConnection, listener);
			connectionWorker.setDaemon(true);
			pool.execute(connectionWorker);
		}

		try {
			if (serverSocket != null)
				serverSocket.close();

			if (listener != null)
				listener.onStopped();
		} catch (IOException ignored) {
		}
	}

	public final class ConnectionWorker extends Thread {
		private final m httpService;
		private final t connection;
		private final ServerListener listener;

		public ConnectionWorker(final m httpService,
                                final t entityConnection, final ServerListener listener) {
			this.httpService = httpService;
			this.connection = entityConnection;
			this.listener = listener;
		}

		@Override
		public final void run() {
			Log.v("TAG", "Worker Thread Running..");

			org.a.b.g.a_2 context = new org.a.b.g.a_2();

			try {
				// Keep receiving new data as long as the connection is alive.
				while (running && !Thread.interrupted() && connection.a()) {
					httpService.a(connection, context);
				}
			} catch (org.a.b.a_2 e) {
				// Connection closed or reset by client, abort this worker.
				e.printStackTrace();
			} catch (IOException e) {
				// Exception, abort this worker.
				e.printStackTrace();
				if (listener != null && e.getMessage() != null
						&& e.getMessage().startsWith("File not found >>> '"))
					listener.onError(259);
			} catch (org.a.b.k e) {
				// Exception, abort this worker.
			} finally {
				try {
					connection.b();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
