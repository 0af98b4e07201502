package sia.filetransfer.pcserver.server;

import java.io.IOException;

import org.a.b.g.m;
import org.a.b.k;
import org.a.b.t;

public final class ConnectionWorker extends Thread {
    private final m httpService;

    private final t connection;

    private final WebServer.ServerListener listener;

    public ConnectionWorker(final m httpService, final t conn, final WebServer.ServerListener listener) {
        super();
        this.httpService = httpService;
        this.connection = conn;
        this.listener = listener;
    }

    @Override
    public final void run() {
        final org.a.b.g.a_2 context = new org.a.b.g.a_2();

        try {
            while (WebServer.running && !Thread.interrupted() && this.connection.a()) {
                this.httpService.a(this.connection, context);
            }
        } catch (org.a.b.a_2 ex2) {
            ex2.printStackTrace();
        } catch (IOException ex3) {
            ex3.printStackTrace();
            if (this.listener != null && ex3.getMessage() != null && ex3.getMessage().startsWith("File not found >>> '")) {
                this.listener.onStatus(259);
            }
        } catch (k ex4) {
            // the connection is closed below
        } finally {
            try {
                this.connection.b();
            } catch (IOException ignore) {
                ignore.printStackTrace();
            }
        }
    }
}
