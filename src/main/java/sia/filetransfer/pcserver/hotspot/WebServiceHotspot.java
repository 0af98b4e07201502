/*
 * An Android service that owns one WebServerThread on ServerSettings.altPort, starting it in
 * onCreate and stopping it in onDestroy, and that acts as the thread's listener. It relays start,
 * stop and error codes to an optional WebServer.ServerListener and clears the running notification
 * on stop. For error 257 it swaps in a new thread and starts it once the failed one has finished.
 * It gives up after a fourth failure that arrives less than three seconds after the one before it.
 */
package sia.filetransfer.pcserver.hotspot;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.share.transfer.receive.sender.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import sia.filetransfer.pcserver.ServerConfig.ServerSettings;
import sia.filetransfer.pcserver.server.WebServer;

public class WebServiceHotspot extends Service implements WebServerThread.ServerListener {
	Context context;

	/**
	 * The string resource id doubles as the notification id that is cancelled on stop.
	 */
	private int notificationId = R.string.noti_serv_running;

	private WebServerThread server;

	private NotificationManager notificationManager;

	private WebServer.ServerListener listener;

	/**
	 * Incremented on the calling thread in onError and reset to zero by a task on the timer
	 * thread.
	 */
	int failCount = 0;

	private boolean running = false;

	/**
	 * A daemon timer, so it does not keep the process alive. Its single thread runs both the count
	 * reset and the restart task, one after the other.
	 */
	private Timer timer = new Timer(true);
	TimerTask timerTask;

	@Override
	public IBinder onBind(Intent intent) {
		Log.i("WebServiceHotspot", "onBind: WebSerivice HotSpot");

		// Returning null means the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		context = this;
		// Setup server configuration

		server = new WebServerThread(ServerSettings.altPort,
				ServerSettings.pathSeparator, context);
		// The listener must be set before start, because run reads it from its first check onward.
		server.listener = this;

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		startServer();
	}

	// Request to start the server.
	private void startServer() {
		// A thread can be started only once; a second start throws IllegalThreadStateException,
		// which is logged here. This is why a retry needs a new WebServerThread.
		if (server != null) {
			try {
				server.setDaemon(true);
				server.start();
			} catch (IllegalThreadStateException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// a started service is stopped with stopService, which ends here: stop the server
		// (the interrupt stops one still setting up) and the retry timer
		timer.cancel();
		if (server != null) {
			server.interrupt();
			server.running = false;

			try {
				if (server.serverSocket != null)
					server.serverSocket.close();
			} catch (IOException ignored) {
			}

			server = null;
		}
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private void cancelRetry() {
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public final void onStarted() {
		if (listener != null)
			listener.onStart();

		running = true;
	}

	@Override
	public final void onStopped() {
		notificationManager.cancel(notificationId);

		if (listener != null)
			listener.onStop();

		running = false;
	}

	@Override
	public final void onError(int errorCode) {
		// Error 257: retry starting the server up to three times; the count resets after three seconds.
		if (errorCode == 257) {
			// For example, failures at 0 s, 1 s, 2 s and 2.5 s each reschedule the reset, so
			// failCount reaches 4, and the fourth failure goes to onStatus instead of a retry.
			failCount++;

			cancelRetry();

			timerTask = new TimerTask() {
				@Override
				public void run() {
					failCount = 0;
					timerTask = null;
				}
			};

			timer.schedule(timerTask, 3 * 1000);

			if (failCount <= 3) {
				// a thread runs only once: a new server starts once the failed one has ended
				final WebServerThread failed = server;
				if (failed != null) {
					server = new WebServerThread(ServerSettings.altPort,
							ServerSettings.pathSeparator, context);
					server.listener = this;
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							try {
								// The join waits until the failed run has returned before the new
								// thread starts. It also blocks the timer thread, so a pending
								// count reset waits too.
								failed.join();
							} catch (InterruptedException e) {
							}
							startServer();
						}
					}, 0);
				}
			} else {
				if (listener != null)
					listener.onStatus(errorCode);

				failCount = 0;
				cancelRetry();
			}
		} else {
			if (listener != null)
				listener.onStatus(errorCode);
		}
	}
}
