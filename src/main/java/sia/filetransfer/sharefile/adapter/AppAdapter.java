/*
 * Shows installed packages as rows of icon and label, followed by one extra footer row. Tapping or
 * long-pressing a row toggles its selection. selectedItems records which positions are selected so
 * the highlight frame can be drawn, and selectedApps collects one SelectedApp record per selection
 * for callers of getSelectedApps and getSelectedCount. selectionListener, when set, is told after
 * each successful add or remove. Every click also closes MainActivity's fab menu if it is open.
 */
package sia.filetransfer.sharefile.adapter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.model.SelectedApp;
import sia.filetransfer.sharefile.utils.Logger;
import sia.filetransfer.sharefile.utils.StringUtils;

public final class AppAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<PackageInfo> packages;
    public SelectionListener selectionListener;
    /**
     * Keys are adapter positions; the presence of a key alone marks the row selected, and the
     * stored value is always true.
     */
    public HashMap <Integer, Boolean> selectedItems = new HashMap<>();
    protected ArrayList<SelectedApp>selectedApps=new ArrayList<>();
    Context context;
    public ArrayList<SelectedApp> getSelectedApps()
    {
        return selectedApps;
    }
    public int getSelectedCount()
    {
        return selectedApps.size();
    }


    public AppAdapter(Context context,ArrayList<PackageInfo> packages)
    {
        this.context = context;
        this.packages = packages;
    }

    @Override public long getItemId(int position) { return position; }

    /**
     * One slot beyond the packages holds the footer; for example, 5 packages give 6 items, and
     * position 5 is the footer.
     */
    @Override public int getItemCount() { return packages.size()+1; }

    /**
     * Type 2 marks the footer at index packages.size() and type 1 every package row;
     * onCreateViewHolder inflates a different layout for each type.
     */
    @Override public int getItemViewType(int position) { return position == packages.size() ? 2 : 1; }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Footer holders are EmptyViewHolder and are left unbound, so packages.get is never called
        // with the footer position, which lies past the list's end.
        if (holder instanceof AppViewHolder ) {

            if (packages.get(position).applicationInfo != null) {
                ((AppViewHolder) holder).icon.setImageDrawable(packages.get(position).applicationInfo.loadIcon(context.getPackageManager()));
                ((AppViewHolder) holder).label.setText(packages.get(position).applicationInfo.loadLabel(context.getPackageManager()));

            }
            // The frame is restored from selectedItems because recycled holders keep the previous
            // row's visibility.
            if (!selectedItems.containsKey(position)) {
                (holder).itemView.setSelected(false);
                ((AppViewHolder) holder).selectFrame.setVisibility(View.INVISIBLE);
            } else {
                (holder).itemView.setSelected(false);
                ((AppViewHolder) holder).selectFrame.setVisibility(View.VISIBLE);

            }

            // Click Listener
            (((AppViewHolder) holder)).clickListener = new ItemClickListener() {
                // The position passed in is read from the holder at click time, not the bound
                // position captured by this method.
                @Override
                public void onItemClick(View view, int position) {


                    // check if fab menu is open
                    if (MainActivity.fabMenu.isOpened()) {
                        // close fab menu
                        MainActivity.fabMenu.close(true);
                    }


                    try {

                        PackageInfo p = packages.get(position);
                        String packageName = p.packageName;

                        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);

                        String sourceDir = appInfo.sourceDir;

                        // These fields carry values other than their names suggest: versionCode
                        // holds the row position, installTime the size in bytes of the package's
                        // APK file, packageName its source directory path, and iconPath a
                        // 32-character string from StringUtils.randomAlphanumeric.
                        SelectedApp selectedApp=new SelectedApp();
                        selectedApp.versionCode = position;
                        selectedApp.name = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
                        selectedApp.id = 4;

                        selectedApp.installTime = new File(sourceDir).length();
                        selectedApp.sortOrder = 0;
                        selectedApp.packageName = sourceDir;
                        selectedApp.iconPath = StringUtils.randomAlphanumeric(32);

                        if (!selectedItems.containsKey(position)) {
                            view.setSelected(true);

                            selectedItems.put(position, true);

                            selectedApps.add(selectedApp);

                            if (selectionListener != null) {
                                selectionListener.onSelectionChanged();
                            }

                            ((AppViewHolder) holder).selectFrame.setVisibility(View.VISIBLE);
                        } else {


                            // A fresh record is built on every click, so finding and removing it
                            // depends on SelectedApp's equality; if contains returns false,
                            // nothing changes and no message is shown.
                            if (selectedApps.contains(selectedApp)) {
                                Logger.info("Tag","Contains");

                                if (selectedApps.remove(selectedApp)) {
                                    Logger.info("Tag","Is Removed True");

                                    selectedItems.remove(position);

                                    ((AppViewHolder) holder).selectFrame.setVisibility(View.INVISIBLE);

                                    if (selectionListener != null) {
                                        selectionListener.onSelectionChanged();
                                    }
                                } else {
                                    Logger.info("Tag","Is Removed False");

                                    Toast.makeText(context, "Not Removed", Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        // A package that can no longer be found is only logged; the selection
                        // state is left untouched.
                        e.printStackTrace();
                    }
                }
            };
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.app_item, parent, false));
        }
        else {
            return new EmptyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_layout, parent, false));
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

public static final class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Assigned in onBindViewHolder; both click and long click delegate to it.
     */
    ItemClickListener clickListener;
    private FrameLayout selectFrame;

    public ImageView icon;
    public TextView label;
    public AppViewHolder(View itemView)
    {
        super(itemView);
        icon = itemView.findViewById(R.id.img_app_icon);
        label = itemView.findViewById(R.id.txt_app_name);
        selectFrame = itemView.findViewById(R.id.select_frame);

        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
    }

    @Override public void onClick(View view)
    {
        clickListener.onItemClick(view, getPosition());
    }

    @Override public boolean onLongClick(View v)
    {
        clickListener.onItemClick(v, getPosition());

        // Returning true consumes the long press, so a normal click does not also fire.
        return true;
    }
}





    public static final class EmptyViewHolder extends RecyclerView.ViewHolder
    {
        public EmptyViewHolder(View itemView)
        {
            super(itemView);
        }
    }

    public interface SelectionListener
    {
        void onSelectionChanged();
    }

}
