/*
 * Shows the device's launchable apps in a four-column grid under an ad banner and lets the user
 * pick several to hand on for sending. createView builds the package list and the adapter. The
 * adapter reports taps through onSelectionChanged, which refreshes the bottom bar with the
 * selected count. A receiver registered in onCreate and unregistered in onDestroy removes
 * uninstalled packages from the same list the adapter shows. The send and close buttons both reset
 * the selection, which the adapter keeps in two collections.
 */
package sia.filetransfer.sharefile.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.share.transfer.receive.sender.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.adapter.AppAdapter;
import sia.filetransfer.sharefile.base.BaseFragment;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.utils.Logger;

public class AppFragment extends BaseFragment implements AppAdapter.SelectionListener {
    AppAdapter adapter;
    AdView adView;
    private RecyclerView appList;
    private GridLayoutManager gridLayoutManager;
    private PackageManager packageManager;
    private ArrayList<PackageInfo> installedApps;
    private PackageUnintsallReceiver packageReceiver;

    // Removes an uninstalled package from the fragment's app list
    public class PackageUnintsallReceiver extends BroadcastReceiver {
        /**
         * Set in onCreate before registration; onReceive reaches the shared list and the adapter
         * through it.
         */
        AppFragment fragment;

        /**
         * A removal broadcast carries a package:<name> URI, so the scheme-specific part is the
         * package name. Only the first matching entry is removed, and the adapter is refreshed
         * whether or not a match was found.
         */
        public void onReceive(Context context, Intent intent) {
            Uri packageUri = intent.getData();
            String packageName = packageUri.getSchemeSpecificPart();
            Log.d("TAG", "Action: " + intent.getAction());
            Log.d("TAG", "The DATA: " + packageUri);
            if(packageName != null && !packageName.isEmpty()) {
                PackageInfo found = null;
                Iterator<PackageInfo> iterator = this.fragment.installedApps.iterator();

                while(iterator.hasNext()) {
                    PackageInfo info = iterator.next();
                    if(packageName.equals(info.applicationInfo.packageName)) {
                        found = info;
                        Logger.error("TAG", "Found===>" + info.applicationInfo.packageName);
                        break;
                    }
                }

                if(found != null) {
                    this.fragment.installedApps.remove(found);
                }

                this.fragment.adapter.notifyDataSetChanged();
            }

        }
    }

    /**
     * Fills apps in place with the installed packages that have a launch intent, in the package
     * manager's order. Packages without a launch entry are left out, and flags 0 requests no extra
     * package details.
     */
    private void loadInstalledApps(ArrayList<PackageInfo> apps) {
        apps.clear();
        List<PackageInfo> srcList = this.packageManager.getInstalledPackages(0);
        for (int index = 0; index < srcList.size(); index++) {
            PackageInfo info = srcList.get(index);
            if (this.packageManager.getLaunchIntentForPackage(info.packageName) != null) {
                apps.add(info);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered while the tab lives, so an uninstalled app leaves the grid.
        packageReceiver = new PackageUnintsallReceiver();
        // The link must exist before registering, because a broadcast can arrive as soon as
        // registration returns.
        packageReceiver.fragment = this;
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_REMOVED);
        // Removal broadcasts carry a package: URI, and a filter with no data scheme would match
        // none of them.
        filter.addDataScheme("package");
        getContext().registerReceiver(packageReceiver, filter);
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate so the receiver does not outlive the fragment.
        getContext().unregisterReceiver(packageReceiver);
        super.onDestroy();
    }

    @Override
    public final View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_app, container, false);
        adView = view.findViewById(R.id.adView);
        appList = view.findViewById(R.id.list_app);
        appList.setHasFixedSize(false);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        // Four cells per row; the span lookup below lets some items fill all four.
        gridLayoutManager = new GridLayoutManager(getActivity(), 4);
        appList.setLayoutManager(gridLayoutManager);
        packageManager = getContext().getPackageManager();
        installedApps = new ArrayList();
        loadInstalledApps(installedApps);
        // The adapter, and with it the span lookup, is created only when at least one launchable
        // app was found; otherwise the grid has no adapter.
        if (installedApps.size() > 0) {
            adapter = new AppAdapter(getContext(), installedApps);
            appList.setAdapter(adapter);
            adapter.selectionListener = this;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public final int getSpanSize(int position) {
                    // View type 1 takes one cell, and any other type fills the whole row, that is
                    // 4 of 4 spans.
                    if (adapter.getItemViewType(position) != 1) {
                        return gridLayoutManager.getSpanCount();
                    }
                    return 1;
                }
            });
        }
        return view;
    }

    @Override
    public final void onSelectionChanged() {
        // Called by the adapter after a tap changes the selection, so the bar's count stays in
        // step.
        updateBottomBar(adapter.getSelectedCount());
    }

    @Override
    public final void setupListeners() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The selection is copied first because the following lines clear the adapter's
                // list.
                submitList(new ArrayList<SelectedApp>(adapter.getSelectedApps()));
                adapter.getSelectedApps().clear();
                // Both selection collections are cleared so the redrawn grid and the bar's count
                // agree.
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
                updateBottomBar(adapter.getSelectedCount());
                Log.i("viewSElectSendData", "Select Data");
            }
        });
        closeImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Cancels the selection without submitting, using the same reset steps as the send
                // button.
                adapter.getSelectedApps().clear();
                adapter.selectedItems.clear();
                adapter.notifyDataSetChanged();
                updateBottomBar(adapter.getSelectedCount());
            }
        });
        deleteImage.setVisibility(View.GONE);
        super.setupListeners();
    }

    @Override
    public final void initViews() {
        super.initViews();
    }

    @Override
    public final void bindController() {
        super.bindController();
    }

    @Override
    public void setUserVisibleHint(boolean isvisible) {
        // Shows the activity's floating menu when this tab becomes visible; nothing here hides it
        // when the tab is left.
        if (isvisible) {
            MainActivity.fabMenu.setVisibility(View.VISIBLE);
        }

        super.setUserVisibleHint(isvisible);
    }
}
