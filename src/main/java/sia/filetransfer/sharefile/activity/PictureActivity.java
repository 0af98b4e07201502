/*
 * Shows one image full screen. The file path comes from the "PicturePath" intent extra and is
 * loaded with Glide into the preview view; the toolbar's up arrow finishes the screen.
 */
package sia.filetransfer.sharefile.activity;

import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.share.transfer.receive.sender.R;

import java.io.File;

import sia.filetransfer.sharefile.base.BaseActivity;
import sia.filetransfer.sharefile.base.BaseApplication;

public class PictureActivity extends BaseActivity {
    private ImageView previewImage;
    private Toolbar toolbar;

    @Override
    public final void loadLayout() {
        setContentView(R.layout.activity_picture);
    }

    @Override
    public final void setupViews() {
        super.setupViews();
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle("View Image");
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public final void loadData() {
        super.loadData();
        // The extra must be present: new File(null) throws NullPointerException.
        File imgFile = new File(getIntent().getStringExtra("PicturePath"));
        this.previewImage = findViewById(R.id.iv_picture_watch);
        Glide.with(this).load(imgFile).into(this.previewImage);
    }

    @Override
    public final void bindListeners() {
        super.bindListeners();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        ((BaseApplication) getApplicationContext()).currentActivity = this;
    }
}
