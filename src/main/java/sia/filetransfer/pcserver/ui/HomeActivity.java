package sia.filetransfer.pcserver.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.share.transfer.receive.sender.R;

import sia.filetransfer.pcserver.ServerConfig;
import sia.filetransfer.pcserver.server.WebServer;
import sia.filetransfer.pcserver.service.WSService;
import sia.filetransfer.pcserver.service.WebService;
import sia.filetransfer.pcserver.util.AppInstance;

/**
 * Share with a PC: binds WebService (which runs the web server while bound), shows the address a
 * browser opens and the server's status, and starts or stops it. Closing the screen unbinds.
 */
public class HomeActivity extends AppCompatActivity {
    private TextView addressText;
    private TextView statusText;
    private Button toggleButton;

    private WebService service;
    private boolean bound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = ((WebService.LocalBinder) binder).getService();
            service.listener = serverListener;
            showStatus(getString(WebServer.running ? R.string.pc_status_running : R.string.pc_status_stopped));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
            showStatus(getString(R.string.pc_status_stopped));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        addressText = findViewById(R.id.txt_server_address);
        statusText = findViewById(R.id.txt_server_status);
        toggleButton = findViewById(R.id.btn_server_toggle);

        addressText.setText("http://" + AppInstance.getIpAddress(this) + ":"
                + ServerConfig.ServerSettings.serverPort + "/");
        toggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bound) {
                    stopServer();
                } else {
                    startServer();
                }
            }
        });

        // reports whether network and storage let the server be reached
        startService(new Intent(this, WSService.class));
        startServer();
    }

    private void startServer() {
        bound = bindService(new Intent(this, WebService.class), connection, Context.BIND_AUTO_CREATE);
        toggleButton.setText(bound ? R.string.pc_stop : R.string.pc_start);
    }

    // unbinding stops the server; its onStop then shows the status
    private void stopServer() {
        if (bound) {
            unbindService(connection);
            bound = false;
        }
        toggleButton.setText(R.string.pc_start);
    }

    @Override
    protected void onDestroy() {
        if (service != null) {
            service.listener = null;
            service = null;
        }
        stopServer();
        stopService(new Intent(this, WSService.class));
        super.onDestroy();
    }

    private void showStatus(final String status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                statusText.setText(status);
            }
        });
    }

    // called on the server's thread
    private final WebServer.ServerListener serverListener = new WebServer.ServerListener() {
        @Override
        public void onStart() {
            showStatus(getString(R.string.pc_status_running));
        }

        @Override
        public void onStatus(int code) {
            showStatus(code == 258 ? getString(R.string.pc_status_port_in_use) : getString(R.string.pc_status_error, code));
        }

        @Override
        public void onStop() {
            showStatus(getString(R.string.pc_status_stopped));
        }
    };
}
