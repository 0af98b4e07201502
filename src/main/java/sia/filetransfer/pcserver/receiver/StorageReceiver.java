/*
 * Registers at most one receiver per Context for media mount and unmount broadcasts. A static map
 * ignores repeat registrations and lets unregister detach the same instance, and each broadcast
 * becomes a listener call.
 */
package sia.filetransfer.pcserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

public class StorageReceiver extends BroadcastReceiver {

	private static Map<Context, StorageReceiver> receivers = new HashMap<Context, StorageReceiver>();

	private StorageListener listener;

	private StorageReceiver(StorageListener l) {
		listener = l;
	}

	public static void unregister(Context c) {
		StorageReceiver receiver = receivers.remove(c);

		if (receiver != null)
			c.unregisterReceiver(receiver);
	}

	public static void register(Context c, StorageListener l) {
		if (!receivers.containsKey(c)) {
			StorageReceiver receiver = new StorageReceiver(l);
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
			filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
			// These media broadcasts carry a file: URI, so a filter without this data scheme would
			// not match them.
			filter.addDataScheme("file");
			c.registerReceiver(receiver, filter);
			receivers.put(c, receiver);
		}
	}

	@Override
	public void onReceive(Context c, Intent intent) {
		String action = intent.getAction();

		// Any action other than ACTION_MEDIA_MOUNTED, which here means ACTION_MEDIA_UNMOUNTED, is
		// reported as unmounted.
		if (listener != null)
			if (Intent.ACTION_MEDIA_MOUNTED.equals(action))
				listener.onMediaMounted();
			else
				listener.onMediaUnmounted();
	}
}
