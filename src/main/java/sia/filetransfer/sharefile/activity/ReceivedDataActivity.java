/*
 * Shows the history of received items in five tabs (Music, Image, App, Video and Files), each a
 * separate fragment. onCreate fills a HistoryPagerAdapter, attaches it to the ViewPager, links the
 * TabLayout to that pager and loads a banner ad. The toolbar's navigation icon acts like the back
 * key.
 */
package sia.filetransfer.sharefile.activity;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.share.transfer.receive.sender.R;

import java.util.ArrayList;
import java.util.List;

import sia.filetransfer.sharefile.fragment.AppHistortFragment;
import sia.filetransfer.sharefile.fragment.FileHistortFragment;
import sia.filetransfer.sharefile.fragment.ImageHistortFragment;
import sia.filetransfer.sharefile.fragment.MusicHistortFragment;
import sia.filetransfer.sharefile.fragment.VideoHistortFragment;

public class ReceivedDataActivity extends AppCompatActivity {
    Toolbar toolbar;
    ViewPager viewPager;
    TabLayout tabLayout;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_received_data);
        this.toolbar = findViewById(R.id.tbReceived);
        this.tabLayout = findViewById(R.id.tbvHistory);
        this.viewPager = findViewById(R.id.vpAllHistory);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                ReceivedDataActivity.this.onBackPressed();
            }
        });
        // The order of the addFragment calls below sets tab order and position, so Music is page 0
        // and Files is page 4.
        HistoryPagerAdapter pagerAdapter = new HistoryPagerAdapter(getSupportFragmentManager());
        pagerAdapter.addFragment(new MusicHistortFragment(), "Music");
        pagerAdapter.addFragment(new ImageHistortFragment(), "Image");
        pagerAdapter.addFragment(new AppHistortFragment(), "App");
        pagerAdapter.addFragment(new VideoHistortFragment(), "Video");
        pagerAdapter.addFragment(new FileHistortFragment(), "Files");
        // Every addFragment call comes before this line, since addFragment does not notify the
        // adapter of new pages.
        this.viewPager.setAdapter(pagerAdapter);
        // Tabs are built from the pager's adapter, one per page, and labelled by getPageTitle.
        this.tabLayout.setupWithViewPager(this.viewPager);
        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }

    /**
     * Keeps fragments and titles in two parallel lists. getItem(i) returns the fragment at i,
     * getPageTitle(i) its title, and getCount() the count, so any i must be below getCount().
     */
    final class HistoryPagerAdapter extends FragmentPagerAdapter {
        /**
         * Both lists are filled only through addFragment, which appends to them together, so index
         * i in each refers to the same page.
         */
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public HistoryPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public final Fragment getItem(int i) {
            return this.fragments.get(i);
        }

        /**
         * Appends a page and its tab title at the next index. After the five calls in onCreate the
         * count is 5.
         */
        public final void addFragment(Fragment fragment, String str) {
            this.fragments.add(fragment);
            this.titles.add(str);
        }

        @Override
        public final CharSequence getPageTitle(int i) {
            return this.titles.get(i);
        }

        @Override
        public final int getCount() {
            // Counts the fragments. titles has the same size because addFragment grows both lists.
            return this.fragments.size();
        }
    }
}
