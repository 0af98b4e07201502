/*
 * Scans a QR code with the camera and returns the connection details it encodes. The code text is
 * parsed as JSON into an AppRecord, which goes back to the caller under "extra_connection_details"
 * with RESULT_OK. The camera runs only between onResume and onPause.
 */
package sia.filetransfer.sharefile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;
import com.google.zxing.Result;
import com.share.transfer.receive.sender.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

import sia.filetransfer.sharefile.apkinfo.AppRecord;

public class QrCodeScannerActivity extends AppCompatActivity implements ZXingScannerView.ResultHandler {
    private ZXingScannerView scannerView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_qr_code_scanner);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.scan_qr_code));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                QrCodeScannerActivity.this.onBackPressed();
            }
        });

        this.scannerView = findViewById(R.id.qrdecoderview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is set before the camera starts, so a decoded code reaches handleResult.
        this.scannerView.setResultHandler(this);
        this.scannerView.startCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stop the preview, release the camera and quit the camera thread.
        this.scannerView.stopCamera();
    }

    @Override
    public final void handleResult(Result result) {
        // Gson throws on text that is not valid JSON for AppRecord, so such a failure falls to the
        // catch and the activity stays open.
        try {
            Intent intent = new Intent();
            String text = result.getText();
            // AppRecord is Serializable, so it goes in as a Serializable extra.
            intent.putExtra("extra_connection_details", new Gson().fromJson(text, AppRecord.class));
            setResult(RESULT_OK, intent);
            finish();
        } catch (Exception e) {
            // Registers the handler again and restarts the camera, so another code can be scanned
            // after an unreadable one.
            this.scannerView.setResultHandler(this);
            this.scannerView.startCamera();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Only the home item is handled here, and it acts like the back key.
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        onBackPressed();
        return true;
    }
}
