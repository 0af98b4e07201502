/*
 * Keeps at most one connectivity receiver per Context in a static map, so repeated register calls
 * are ignored and unregister detaches the same instance. On each connectivity broadcast it calls
 * onConnected if there is an active network and onDisconnected otherwise.
 */
package sia.filetransfer.pcserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.HashMap;
import java.util.Map;

public class NetworkReceiver extends BroadcastReceiver {
private static Map<Context, NetworkReceiver> receivers = new HashMap<Context, NetworkReceiver>();

	private NetworkListener listener;

	private NetworkReceiver(NetworkListener l) {
		listener = l;
	}

	/**
	 * Unregistering a Context that was never registered does nothing.
	 */
	public static void unregister(Context c) {
		NetworkReceiver receiver = receivers.remove(c);

		if (receiver != null)
			c.unregisterReceiver(receiver);
	}

	public static void register(Context c, NetworkListener l) {
		// A second register call for the same Context keeps the first listener, and l is ignored.
		if (!receivers.containsKey(c)) {
			NetworkReceiver receiver = new NetworkReceiver(l);
			c.registerReceiver(receiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
			receivers.put(c, receiver);
		}
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		ConnectivityManager manager = (ConnectivityManager) c
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo ni = manager.getActiveNetworkInfo();

		// Any active network counts as connected, whatever its type.
		if (ni != null) {
			ni.getType();
			if (listener != null) {
				listener.onConnected();
			}
		} else {
			if (listener != null) {
				listener.onDisconnected();
			}
		}
	}
}
