package sia.filetransfer.pcserver.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.share.transfer.receive.sender.R;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import sia.filetransfer.pcserver.ServerConfig;
import sia.filetransfer.pcserver.server.WebServer;
import sia.filetransfer.pcserver.server.WebServer.ServerListener;
import sia.filetransfer.pcserver.ui.HomeActivity;

/**
 * Bound service that owns the web server thread. Binding starts it, unbinding stops it, and an
 * ongoing notification is shown while it runs.
 */
public class WebService extends Service implements ServerListener {

	private WebServer server;
	private NotificationManager notificationManager;

	private int notifyID = R.string.noti_serv_running;

	public ServerListener listener;

	private boolean running = false;

    Context context;
	// indicate how many error occured in a period of time
	TimerTask restartTask;
	int errorCount = 0;

	private LocalBinder binder = new LocalBinder();

	private Timer timer = new Timer(true);
 
	@Override
	public IBinder onBind(Intent intent) {
		startServer();
		return binder;
	}

	/**
	 * A Thread can be started only once, so starting an already started server throws
	 * IllegalThreadStateException, which is swallowed here. As a daemon thread it does not keep
	 * the process alive.
	 */
	private void startServer() {
		if (server != null) {
			try {
				server.setDaemon(true);
                Log.v("TAG","Web Server is Start");
				// start as background daemon thread
				server.start();
			} catch (IllegalThreadStateException e) {
				// this exception can be ignored
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
         context=this;
		server = new WebServer(ServerConfig.ServerSettings.serverPort,
				ServerConfig.ServerSettings.pathSeparator,context);
		server.listener = this;

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Clearing the static running flag and closing the socket lets a blocked accept return;
		// the interrupt stops a server still setting up. With server set to null, later
		// startServer calls do nothing.
		if (server != null) {
			// stop server
			server.interrupt();
			WebServer.running = false;
			try {
				if (server.serverSocket != null) {
					server.serverSocket.close();
				}
			} catch (IOException e) {
			}
			server = null;
		}
		return super.onUnbind(intent);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		timer.cancel();
	}

	private void cancelRestartTask() {
		if (restartTask != null) {
			restartTask.cancel();
			restartTask = null;
		}
	}

	@Override
	public final void onStart() {
        Log.d("Tag","web service onStrated");
		CharSequence text = getText(notifyID);

		@SuppressWarnings("deprecation")
		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder;
		// Android O and later need a channel, and its id is the package name. Creating it again on
		// every start is harmless.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = getPackageName();
			NotificationChannel mChannel = new NotificationChannel(
					channelId,
					getResources().getString(R.string.app_name),
					NotificationManager.IMPORTANCE_HIGH);
			// Configure the notification channel.
			mNotificationManager.createNotificationChannel(mChannel);
			mBuilder = new NotificationCompat.Builder(getApplicationContext(),
					channelId);

		} else {
			mBuilder = new NotificationCompat.Builder(getApplicationContext());
		}
		mBuilder.setSmallIcon(R.drawable.ic_launcher);
		mBuilder.setColor(getResources().getColor(R.color.colorPrimary));
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(
				this, HomeActivity.class), 0);

		mBuilder.setContentIntent(contentIntent);
		mBuilder.setContentText(text);
		mBuilder.setContentTitle(getText(R.string.app_name));
		mBuilder.setOngoing(true);
		// The string resource id doubles as the notification id, and onStop cancels by the same
		// id.
		notificationManager.notify(notifyID, mBuilder.build());

		if (listener != null) {
			listener.onStart();
		}
		running = true;
	}

	@Override
	public final void onStop() {
		// Cancel the persistent notification.
		notificationManager.cancel(notifyID);

		if (listener != null) {
			listener.onStop();
		}
		running = false;
	}

	@Override
	public final void onStatus(int code) {
		// 257 means the server failed; any other code is passed on
		if (code != 257) {
			// dispatch status to listener
			if (listener != null) {
				listener.onStatus(code);
			}
			return;
		}
		// try to restart server
		errorCount++;
		// Each failure cancels and reschedules the 3-second reset, so the count clears only after
		// 3 quiet seconds. With failures at 0s, 1s, 2s and 2.5s, the first three restart and the
		// fourth is passed on.
		cancelRestartTask();
		restartTask = new TimerTask() {
			@Override
			public final void run() {
				errorCount = 0;
				restartTask = null;
			}
		};

		// up to 3 failures within 3 seconds restart the server
		// automatically, after that the error is passed on
		timer.schedule(restartTask, 3000);
		if (errorCount <= 3) {
			// a thread runs only once: a new server starts once the failed one has ended
			final WebServer failed = server;
			if (failed != null) {
				server = new WebServer(ServerConfig.ServerSettings.serverPort,
						ServerConfig.ServerSettings.pathSeparator, context);
				server.listener = this;
				timer.schedule(new TimerTask() {
					@Override
					public final void run() {
						try {
							failed.join();
						} catch (InterruptedException e) {
						}
						startServer();
					}
				}, 0);
			}
		} else {
			if (listener != null) {
				listener.onStatus(code);
			}
			// reset retry
			errorCount = 0;
			cancelRestartTask();
		}
	}

	public final class LocalBinder extends Binder {
		// lets a bound client set the listener
		public WebService getService() {
			return WebService.this;
		}
	}
}
