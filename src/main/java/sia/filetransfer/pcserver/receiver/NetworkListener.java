/*
 * Callbacks that NetworkReceiver uses to report whether an active network exists.
 */
package sia.filetransfer.pcserver.receiver;

public interface NetworkListener {
	public void onConnected();
	public void onDisconnected();  
}
