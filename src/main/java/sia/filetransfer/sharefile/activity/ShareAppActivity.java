/*
 * Offers ways to share the app. Two buttons open BluetoothActivity and HotSpotInviteActivity, and
 * a list shows up to five installed apps that accept a plain-text ACTION_SEND. The list is sorted
 * with getSharePriority, which reads the static sharePriorities map that onCreate fills first.
 * Each row shows the app's icon and a "share via" label, and tapping the label sends the app
 * description and its store page address straight to that app.
 */
package sia.filetransfer.sharefile.activity;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.share.transfer.receive.sender.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sia.filetransfer.sharefile.base.BaseActivity;
import sia.filetransfer.sharefile.utils.AppUtils;

public class ShareAppActivity extends BaseActivity {
    /**
     * Static and shared by every instance. onCreate puts the same six entries each time, and
     * getSharePriority needs them present.
     */
    public static final Map<String, Integer> sharePriorities = new HashMap<>();
    Button bluetoothButton;
    Button hotspotButton;
    LinearLayout shareLayout;
    private Toolbar toolbar;

    @Override
    public final void loadLayout() {
        setContentView(R.layout.activity_shareapp);
    }

    @Override
    public final void setupViews() {
        super.setupViews();
        this.toolbar = findViewById(R.id.toolbar);
        this.toolbar.setTitle(getResources().getString(R.string.share_app));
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
        this.shareLayout = findViewById(R.id.share_app_linear_one);
        this.bluetoothButton = findViewById(R.id.btn_bluetooth);
        this.hotspotButton = findViewById(R.id.btn_hotspot);
        this.bluetoothButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                ShareAppActivity.this.startActivity(new Intent(ShareAppActivity.this, BluetoothActivity.class));
            }
        });
        this.hotspotButton.setOnClickListener(new View.OnClickListener() {

            @Override // android.view.View.OnClickListener
            public final void onClick(View view) {
                ShareAppActivity.this.startActivity(new Intent(ShareAppActivity.this, HotSpotInviteActivity.class));
            }
        });
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // Holds every app with an activity that accepts a plain-text SEND. The list is sorted and
        // trimmed below.
        final List<ResolveInfo> queryIntentActivities = getPackageManager().queryIntentActivities(intent, 0);
        sharePriorities.put("messaging", 1);
        sharePriorities.put("facebook", 2);
        sharePriorities.put("whatsapp", 3);
        sharePriorities.put("twitter", 4);
        sharePriorities.put("hike", 5);
        sharePriorities.put("line", 6);
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // Sorts ascending by priority, so a lower number comes first and unknown apps (1000) come
        // last. For example, a whatsapp package (3) lands ahead of one containing "line" (6).
        // Collections.sort is stable, so ties keep the PackageManager order.
        Collections.sort(queryIntentActivities, new Comparator<ResolveInfo>() {

            @Override
            public final int compare(ResolveInfo first, ResolveInfo second) {
                return Integer.valueOf(ShareAppActivity.getSharePriority(first.activityInfo.packageName)).compareTo(Integer.valueOf(ShareAppActivity.getSharePriority(second.activityInfo.packageName)));
            }
        });
        // Icons are 40dp square. The 20 right margin is in raw pixels, not dp.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) AppUtils.dpToPx(getResources(), 40.0f), (int) AppUtils.dpToPx(getResources(), 40.0f));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.rightMargin = 20;
        // At most five rows are shown. With 3 matching apps the loop runs 3 times, and with 8 it
        // shows only the first 5 after sorting.
        for (int i = 0; i < (queryIntentActivities.size() < 5 ? queryIntentActivities.size() : 5); i++) {
            LinearLayout linearLayout2 = new LinearLayout(this);
            linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
            linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
            // 2dp in pixels, so the padding is 6dp on the left and 2dp on the other sides.
            final int dpToPx = (int) AppUtils.dpToPx(getResources(), 2.0f);
            ImageView imageView = new ImageView(this);
            imageView.setImageDrawable(queryIntentActivities.get(i).loadIcon(getPackageManager()));
            // Every icon shares the same params object, since none of them changes it.
            imageView.setLayoutParams(layoutParams);
            imageView.setPadding(dpToPx * 3, dpToPx, dpToPx, dpToPx);
            TextView textView = new TextView(this);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            textView.setText("share via " + queryIntentActivities.get(i).loadLabel(getPackageManager()));
            textView.setPadding(dpToPx * 3, dpToPx, dpToPx, dpToPx);
            textView.setGravity(Gravity.CENTER_VERTICAL);
            // A final copy of i for the click listener, which reads the sorted list at this
            // position.
            final int position = i;
            textView.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    String packageName = queryIntentActivities.get(position).activityInfo.packageName;
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("text/plain");
                    // Naming the package sends the intent straight to that app instead of through
                    // a chooser.
                    if (packageName != null) {
                        intent.setPackage(packageName);
                    }
                    intent.putExtra("android.intent.extra.SUBJECT", "Download " + ShareAppActivity.this.getResources().getString(R.string.app_name));
                    // The text is the app description, a newline, then the store page address
                    // built from this app's own package name.
                    intent.putExtra("android.intent.extra.TEXT", ShareAppActivity.this.getResources().getString(R.string.app_desc) + "\n https://play.google.com/store/apps/details?id=" + ShareAppActivity.this.getPackageName());
                    ShareAppActivity.this.startActivity(intent);
                }
            });
            // A 1-pixel grey divider is added under each row.
            View view = new View(this);
            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
            view.setBackgroundColor(getResources().getColor(R.color.light_grey));
            linearLayout2.addView(imageView);
            linearLayout2.addView(textView);
            linearLayout.addView(linearLayout2);
            linearLayout.addView(view);
        }
        this.shareLayout.addView(linearLayout);
    }

    /**
     * Tests substrings in a fixed order and returns the first match's value, or 1000 when none
     * match. The order settles overlaps: a package containing both "line" and "messaging" gets 6.
     * Because contains matches anywhere, "com.example.online" also gets 6. The map must already
     * hold these keys, which onCreate puts.
     */
    public static int getSharePriority(String packageName) {
        // Only a package containing "com.facebook.orca" gets the facebook priority. Other facebook
        // packages fall through to 1000 unless a later test matches.
        if (packageName.contains("com.facebook.orca")) {
            return sharePriorities.get("facebook").intValue();
        }
        if (packageName.contains("whatsapp")) {
            return sharePriorities.get("whatsapp").intValue();
        }
        if (packageName.contains("twitter")) {
            return sharePriorities.get("twitter").intValue();
        }
        if (packageName.contains("hike")) {
            return sharePriorities.get("hike").intValue();
        }
        if (packageName.contains("line")) {
            return sharePriorities.get("line").intValue();
        }
        if (packageName.contains("messaging")) {
            return sharePriorities.get("messaging").intValue();
        }
        return 1000;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home closes the screen, and super still runs for every item.
        if (menuItem.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
