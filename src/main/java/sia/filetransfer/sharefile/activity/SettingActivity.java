/*
 * Shows one switch for notifications, backed by the boolean "key_notification" in AppPreferences.
 * onCreate copies the stored value into the switch, and each tap writes the switch's new state
 * back. A banner ad loads at the end of onCreate.
 */
package sia.filetransfer.sharefile.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.switchmaterial.SwitchMaterial;
import com.share.transfer.receive.sender.R;

import sia.filetransfer.sharefile.utils.AppPreferences;

public class SettingActivity extends AppCompatActivity {

    /**
     * Holds the int that setBoolean returned for the last tap.
     */
    int preferenceResult;

    Toolbar toolbar;

    SwitchMaterial notificationSwitch;
    AppPreferences appPreferences;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_setting);
        this.toolbar = findViewById(R.id.tbSetting);
        this.notificationSwitch = findViewById(R.id.swNotificationSetting);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.appPreferences = AppPreferences.getInstance(this);
        // This runs before the click listener is attached, and setChecked does not fire an
        // OnClickListener, so showing the stored value never writes it back.
        if (this.appPreferences.getBoolean("key_notification")) {
            this.notificationSwitch.setChecked(true);
        } else {
            this.notificationSwitch.setChecked(false);
        }
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingActivity.this.onBackPressed();
            }
        });
        // A click listener rather than a checked-change listener, so only user taps reach the
        // write below.
        this.notificationSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                boolean enabled;
                // By the time onClick runs, the switch has already flipped itself. toggle() undoes
                // that and the branch below flips it again, so enabled always equals the final state.
                // For example, tapping an unchecked switch leaves it checked and stores true.
                SettingActivity.this.notificationSwitch.toggle();
                //when it is checked
                if (SettingActivity.this.notificationSwitch.isChecked()) {
                    // Calling setChecked inside onClick does not fire onClick again, so there is
                    // no loop.
                    SettingActivity.this.notificationSwitch.setChecked(false);
                    enabled = false;
                } else {
                    SettingActivity.this.notificationSwitch.setChecked(true);
                    enabled = true;
                }
                // Writes on every tap, even when the value matches what is already stored.
                SettingActivity.this.preferenceResult = SettingActivity.this.appPreferences.setBoolean("key_notification", enabled);
            }
        });
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }
}
