/*
 * A broadcast receiver holding an optional ServiceListener and a static map keyed by Context, like
 * the other receivers in this package.
 */
package sia.filetransfer.pcserver.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class WSReceiver extends BroadcastReceiver {
	
	private static Map<Context, WSReceiver> receivers = new HashMap<Context, WSReceiver>();
	private ServiceListener listener;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (listener != null) {
			"sia.filetransfer.pcserver.action.SERV_AVAILABLE".equals(action);
		}
	}
}
