/*
 * Lets the user change the display name and avatar that PreferenceUtils stores. onCreate shows the
 * stored avatar and name, and a text watcher checks the name again after every edit. Tapping an
 * avatar view changes only the in-memory index and the preview. Nothing is written until the done
 * menu action passes validation, which then saves the index and the trimmed name, sets a result
 * and closes the screen. Leaving through the home button discards all of it.
 */
package sia.filetransfer.sharefile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.share.transfer.receive.sender.R;

import sia.filetransfer.sharefile.base.BaseActivity;
import sia.filetransfer.sharefile.network2.HotspotManager;
import sia.filetransfer.sharefile.utils.AppUtils;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.PreferenceUtils;

public class ProfileActivity extends BaseActivity {
    private ImageView big_profile_img;
    private EditText edit_profile;
    private int index;
    private TextInputLayout input_profile;
    private HotspotManager hotspotManager;
    private Toolbar toolbar;

    /**
     * onCreate looks up views without calling setContentView, so this layout must already be in
     * place when super.onCreate returns.
     */
    @Override
    public final void loadLayout() {
        setContentView(R.layout.activity_profile);
    }

    @Override
    public final void setupViews() {
        super.setupViews();
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(getResources().getString(R.string.edit_profile));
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
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.hotspotManager = new HotspotManager(AppUtils.getAppContext());
        this.edit_profile = findViewById(R.id.edit_profile);
        this.big_profile_img = findViewById(R.id.big_profile_img);
        // The stored avatar value indexes AppUtils.avatarResIds directly, so it must lie within
        // that array's bounds or the next line throws.
        this.index = PreferenceUtils.getProfileAvatar(this).intValue();
        this.big_profile_img.setImageResource(AppUtils.avatarResIds[this.index]);
        // The name is set before the watcher is added, so filling it in here never runs
        // validation. An empty stored name leaves the field as the layout defines it.
        if (!PreferenceUtils.getProfileName(this).isEmpty()) {
            this.edit_profile.setText(PreferenceUtils.getProfileName(this));
        }
        this.input_profile = findViewById(R.id.input_profile);
        // Validation runs after every change, so clearing the field shows the error and pulls
        // focus back at once.
        this.edit_profile.addTextChangedListener(new TextWatcher() {

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public final void afterTextChanged(Editable editable) {
                ProfileActivity.this.validateProfileName();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Home closes the screen without saving, so any avatar or name change made here is lost.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.action_done && validateProfileName()) {
            // commit() writes synchronously, so the avatar index is stored before finish() runs.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("pref_profile_avtar", this.index).commit();
            // The name is stored trimmed, so "  abc " is saved as "abc". The check above already
            // rejected a name made only of spaces.
            PreferenceUtils.setProfileName(this, this.edit_profile.getText().toString().trim());
            Toast.makeText(this, "Saved Successfully.", Toast.LENGTH_LONG).show();
            // The result code is AppUtils.profileRequestCode rather than RESULT_OK, so the caller
            // must compare against that value.
            setResult(AppUtils.profileRequestCode.intValue(), new Intent());
            finish();
        }
        // This is reached for every item, handled or not, so the return value is whatever the
        // superclass gives.
        return super.onOptionsItemSelected(menuItem);
    }

    public void onSelectAvtar(View view) {
        // The view's tag must be an integer string that is a valid avatarResIds index. Any other
        // tag throws. The choice stays in memory until done is tapped.
        this.index = Integer.parseInt(view.getTag().toString());
        Logger.verbose("TAG", "I Value==>" + this.index);
        this.big_profile_img.setImageResource(AppUtils.avatarResIds[this.index]);
    }

    // Focuses the view and shows the soft keyboard.
    private void showKeyboardFor(View view) {
        if (view.requestFocus()) {
            // Set only if the view actually took focus.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Returns false for an empty or whitespace-only name, after setting the error and focusing the
     * field. Otherwise it hides the error and returns true. Both the text watcher and the done
     * action call it.
     */
    private boolean validateProfileName() {
        if (this.edit_profile.getText().toString().trim().isEmpty()) {
            this.input_profile.setError(getString(R.string.err_msg_profile));
            showKeyboardFor(this.edit_profile);
            return false;
        }
        this.input_profile.setErrorEnabled(false);
        return true;
    }
}
