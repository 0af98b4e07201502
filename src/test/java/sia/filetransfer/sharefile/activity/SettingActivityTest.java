/*
 * A single Robolectric test covers the notification switch. Clicking it flips its checked state
 * and writes the new value under key_notification in AppPreferences. A freshly created settings
 * screen then shows the stored value.
 */
package sia.filetransfer.sharefile.activity;

import static org.junit.Assert.assertEquals;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import sia.filetransfer.sharefile.utils.AppPreferences;

/** J15: the notification switch mirrors and stores key_notification. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchStoresAndMirrorsTheNotificationSetting() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        SwitchMaterial toggle = settings.findViewById(R.id.swNotificationSetting);
        AppPreferences prefs = AppPreferences.getInstance(settings);
        // Two rounds toggle both ways, so both directions are covered whatever the starting value
        // is.
        for (int i = 0; i < 2; i++) {
            boolean before = toggle.isChecked();
            toggle.performClick();
            assertEquals(!before, toggle.isChecked());
            assertEquals(!before, prefs.getBoolean("key_notification"));

            // A new screen has only the stored preference to go on, so a match proves the value
            // was saved.
            SettingActivity reopened = Robolectric.buildActivity(SettingActivity.class).setup().get();
            assertEquals(!before, ((SwitchMaterial) reopened.findViewById(R.id.swNotificationSetting)).isChecked());
        }
    }
}
