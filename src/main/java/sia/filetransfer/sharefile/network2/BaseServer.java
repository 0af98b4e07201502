/*
 * Holds the thread, name, address and port that subclasses fill in; startThread starts whichever
 * thread a subclass assigned.
 */
package sia.filetransfer.sharefile.network2;

public class BaseServer {
    protected Thread thread;
    protected String name;
    protected String ipAddress;
    protected int port;

    public BaseServer() {
    }

    public final void startThread() {
        this.thread.start();
    }

    public final String getName() {
        return this.name;
    }
}
