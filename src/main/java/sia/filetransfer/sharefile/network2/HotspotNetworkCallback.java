/*
 * Reports the fate of one requested network through the context held by a HotspotManager, using
 * the intent the caller supplies: sent unchanged when the network appears, with a failure action
 * when it is going or gone.
 */
package sia.filetransfer.sharefile.network2;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

/**
 * Routes the whole process over the requested network and then broadcasts the given intent. On
 * loss it broadcasts CONNECT_SPECIFIC_NETWORK_FALSE and unregisters, so it reports once.
 */
public final class HotspotNetworkCallback extends ConnectivityManager.NetworkCallback {
    /**
     * The same intent object serves for success and failure, so the action set in onLosing or
     * onLost stays on the caller's intent afterwards.
     */
    final Intent intent;
    final ConnectivityManager connectivityManager;
    final HotspotManager hotspotManager;

    public HotspotNetworkCallback(HotspotManager hotspotManager, ConnectivityManager connectivityManager, Intent intent) {
        this.hotspotManager = hotspotManager;
        this.connectivityManager = connectivityManager;
        this.intent = intent;
    }

    @Override
    public final void onAvailable(Network network) {
        super.onAvailable(network);
        // Binding the process makes all of its new sockets use this network, even if it offers no
        // internet access.
        this.connectivityManager.bindProcessToNetwork(network);
        this.hotspotManager.context.sendBroadcast(this.intent);
    }

    @Override
    public final void onLosing(Network network, int maxMsToLive) {
        super.onLosing(network, maxMsToLive);
        this.intent.setAction("CONNECT_SPECIFIC_NETWORK_FALSE");
        this.hotspotManager.context.sendBroadcast(this.intent);
        this.connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public final void onLost(Network network) {
        super.onLost(network);
        this.intent.setAction("CONNECT_SPECIFIC_NETWORK_FALSE");
        this.hotspotManager.context.sendBroadcast(this.intent);
        this.connectivityManager.unregisterNetworkCallback(this);
    }

    @Override
    public final void onUnavailable() {
        super.onUnavailable();
        this.connectivityManager.unregisterNetworkCallback(this);
    }
}
