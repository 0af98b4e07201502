/*
 * An empty interface; WSReceiver holds a field of this type.
 */
package sia.filetransfer.pcserver.receiver;

public interface ServiceListener {
}
