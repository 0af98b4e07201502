/*
 * Callbacks that StorageReceiver uses to report storage being mounted or unmounted.
 */
package sia.filetransfer.pcserver.receiver;

public interface StorageListener {	  
	public void onMediaMounted();

	public void onMediaUnmounted();
}
