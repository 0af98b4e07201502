/*
 * Shares this app's own installed APK over Bluetooth. onCreate stores the APK path and wires the
 * start button, which asks the system to make the device discoverable with request code 1.
 * onActivityResult accepts only that request when it was granted, then sends the APK through a
 * FileProvider URI straight to the first share activity from com.android.bluetooth. Any other
 * result shows a cancellation toast.
 */
package sia.filetransfer.sharefile.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.Iterator;
import java.util.List;

import sia.filetransfer.sharefile.base.BaseActivity;

public class BluetoothActivity extends BaseActivity {
    String apkPath;
    /**
     * Null when the device has no Bluetooth adapter; the click handler checks this before it asks
     * for discoverability.
     */
    BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private Button startButton;
    private Toolbar toolbar;

    @Override
    public final void loadLayout() {
        setContentView(R.layout.activity_bluetooth);
    }

    @Override
    public final void setupViews() {
        super.setupViews();
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(getResources().getString(R.string.bluetooh_invite_title));
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void loadData() {
        super.loadData();
    }

    @Override
    public final void bindListeners() {
        super.bindListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A granted discoverability request returns the granted duration as the result code, so
        // 800 matches the duration asked for in onCreate. A refusal, or any other request code,
        // falls through to the "cancelled" toast at the end.
        if (resultCode == 800 && requestCode == 1) {
            Intent txIntent = new Intent();
            txIntent.setAction("android.intent.action.SEND");
            txIntent.setType("*/*");
            // The authority is the package name plus ".provider", and it must match a FileProvider
            // registered under that authority for getUriForFile to build the URI.
            txIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this, getPackageName() + ".provider", new File(this.apkPath)));
            PackageManager pm = getPackageManager();
            // Every activity that accepts a SEND of any type is listed; the loop stops at the
            // first one whose package is com.android.bluetooth and keeps its activity class name.
            List<ResolveInfo> appList = pm.queryIntentActivities(txIntent, 0);
            if (appList.size() > 0) {
                boolean isFind = false;
                String packageName = null;
                String className = null;
                Iterator<ResolveInfo> it = appList.iterator();
                while (true) {
                    if (it.hasNext()) {
                        ResolveInfo info = it.next();
                        packageName = info.activityInfo.packageName;
                        if (packageName.equals("com.android.bluetooth")) {
                            isFind = true;
                            className = info.activityInfo.name;
                            break;
                        }
                    } else {
                        break;
                    }
                }
                if (!isFind) {
                    Toast.makeText(this, "Bluetooth han't been found", Toast.LENGTH_LONG).show();
                    return;
                }
                // Naming the class makes the intent explicit, so it opens the Bluetooth share
                // screen directly and no app chooser appears.
                txIntent.setClassName(packageName, className);
                startActivity(txIntent);
                return;
            }
            return;
        }
        Toast.makeText(this, "Bluetooth is cancelled", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.startButton = findViewById(R.id.btn_bluetooth_start);
        try {
            // sourceDir is the path of this app's installed APK, so the file shared is the app
            // itself; if the lookup fails, apkPath stays null.
            this.apkPath = getPackageManager().getApplicationInfo(getPackageName(), 0).sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        this.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BluetoothActivity.this.apkPath.equals(null)) {
                    Toast.makeText(BluetoothActivity.this, "Please select a file.", Toast.LENGTH_LONG).show();
                } else if (BluetoothActivity.this.bluetoothAdapter == null) {
                    Toast.makeText(BluetoothActivity.this, "Device not support bluetooth", Toast.LENGTH_LONG).show();
                } else {
                    Intent requestBls = new Intent("android.bluetooth.adapter.action.REQUEST_DISCOVERABLE");
                    // Asks for 800 seconds of discoverability, the same number onActivityResult
                    // expects back as the result code.
                    requestBls.putExtra("android.bluetooth.adapter.extra.DISCOVERABLE_DURATION", 800);
                    BluetoothActivity.this.startActivityForResult(requestBls, 1);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen; the event is still passed on to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
