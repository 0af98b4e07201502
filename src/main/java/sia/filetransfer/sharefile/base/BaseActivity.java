/*
 * Template for activities: onCreate calls the abstract loadLayout, then the optional setupViews,
 * loadData and bindListeners hooks, in that order.
 */
package sia.filetransfer.sharefile.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseActivity extends AppCompatActivity {

    public abstract void loadLayout();

    public void setupViews() {
    }

    public void loadData() {
    }

    public void bindListeners() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadLayout();
        setupViews();
        loadData();
        bindListeners();
    }

}
