/*
 * A single Robolectric test walks the profile flow from the main screen's menu through to the
 * drawer. The profile screen is built from the intent that main started for a result. Typing a
 * blank name shows an error and keeps Done from saving or closing. A real name plus a tapped
 * avatar is saved, trimmed, with result code 501. Feeding that result back to main updates the
 * drawer name and avatar image.
 */
package sia.filetransfer.sharefile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.share.transfer.receive.sender.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import sia.filetransfer.sharefile.MainActivity;

import sia.filetransfer.sharefile.utils.PreferenceUtils;

/** J14: from the main screen, the profile refuses a blank name; Done saves name and avatar, returns 501, main shows them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    @Test
    public void blankNameIsRefusedAndDoneSavesNameAndAvatar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile menu item must start the profile screen for a result; the request is kept so
        // the result can be routed back later.
        shadowOf(main).clickMenuItem(R.id.action_profile);
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // Building from the recorded intent gives the profile screen whatever extras main sent.
        ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, request.intent).setup().get();
        EditText name = profile.findViewById(R.id.edit_profile);
        TextInputLayout input = profile.findViewById(R.id.input_profile);

        // Validation runs as the text changes, and whitespace alone counts as blank.
        name.setText("   ");
        assertEquals(profile.getString(R.string.err_msg_profile), input.getError());
        shadowOf(profile).clickMenuItem(R.id.action_done);
        assertFalse(profile.isFinishing());
        // A refused Done stores nothing, so the saved name is still empty.
        assertEquals("", PreferenceUtils.getProfileName(profile));

        // Spaces around the name are trimmed before saving, giving "Ann".
        name.setText(" Ann ");
        assertNull(input.getError());
        // Avatars are found by tag; tag "5" stores avatar 5, which main shows with the avatar_6
        // drawable.
        profile.getWindow().getDecorView().findViewWithTag("5").performClick();
        shadowOf(profile).clickMenuItem(R.id.action_done);
        assertTrue(profile.isFinishing());
        assertEquals(501, shadowOf(profile).getResultCode());
        assertEquals("Ann", PreferenceUtils.getProfileName(profile));
        assertEquals(5, PreferenceUtils.getProfileAvatar(profile).intValue());

        // Passing the profile's result code and intent to main drives its result handling, which
        // refreshes the drawer.
        shadowOf(main).receiveResult(request.intent, shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        assertEquals("Ann", ((TextView) main.findViewById(R.id.drawer_name)).getText().toString());
        assertEquals(R.drawable.avatar_6, shadowOf(((ImageView) main.findViewById(R.id.drawer_avatar)).getDrawable()).getCreatedFromResId());
    }
}
