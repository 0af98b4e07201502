/*
 * Tracks whether the server can run, which needs both an active network and available storage. It
 * broadcasts changes in that state to receivers holding the WS_RECEIVER permission. onCreate
 * registers this service with the network and storage receivers, reads the current state of both
 * and broadcasts it once. After that, each of the four listener callbacks sets one flag and calls
 * updateAvailable, which broadcasts only on a transition. onDestroy unregisters both receivers.
 */
package sia.filetransfer.pcserver.service;

import android.app.Service;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import sia.filetransfer.pcserver.util.AppInstance;
import sia.filetransfer.pcserver.receiver.NetworkListener;
import sia.filetransfer.pcserver.receiver.NetworkReceiver;
import sia.filetransfer.pcserver.receiver.StorageListener;
import sia.filetransfer.pcserver.receiver.StorageReceiver;

public class WSService extends Service implements NetworkListener,
		StorageListener {

	/**
	 * Holds the combined state last broadcast; updateAvailable compares against it, so repeated
	 * callbacks with no net change send nothing.
	 */
	public boolean available = false;

	private boolean networkAvailable, storageAvailable;

	private void sendAvailabilityBroadcast(boolean available) {
		Intent intent = new Intent(
				available ? "sia.filetransfer.pcserver.action.SERV_AVAILABLE"
						: "sia.filetransfer.pcserver.action.SERV_UNAVAILABLE");
		sendBroadcast(intent, "sia.filetransfer.pcserver.permission.WS_RECEIVER");
	}

	/**
	 * Example: with the network up and storage unmounted the result is false; a later
	 * onMediaMounted makes it true, which differs from the stored false, so SERV_AVAILABLE is sent
	 * once.
	 */
	private void updateAvailable() {
		boolean available = networkAvailable && storageAvailable;
		if (available != this.available) {
			sendAvailabilityBroadcast(available);
			this.available = available;
		}
	}

	@Override
	public final void onConnected() {
		networkAvailable = true;
		updateAvailable();
	}

	@Override
	public final void onDisconnected() {
		networkAvailable = false;
		updateAvailable();
	}

	@Override
	public final void onMediaMounted() {
		storageAvailable = true;
		updateAvailable();
	}

	@Override
	public final void onMediaUnmounted() {
		storageAvailable = false;
		updateAvailable();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		NetworkReceiver.register(this, this);
		StorageReceiver.register(this, this);

		ConnectivityManager manager = (ConnectivityManager) AppInstance.getInstance().context
				.getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = manager.getActiveNetworkInfo();

		// No active network counts as unavailable.
		networkAvailable = networkInfo == null ? false : networkInfo
				.isAvailable();
		storageAvailable = AppInstance.isStorageAvailable();

		available = networkAvailable && storageAvailable;
		// Sent whatever the previous value was, so listeners learn the starting state.
		sendAvailabilityBroadcast(available);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		NetworkReceiver.unregister(this);
		StorageReceiver.unregister(this);
	}

}
