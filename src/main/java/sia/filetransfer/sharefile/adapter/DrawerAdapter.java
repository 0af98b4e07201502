/*
 * Builds navigation drawer rows from a list of NamedCount items, using each item's name as the
 * title and its count as the icon's drawable resource. Row actions are chosen by position alone,
 * not by item name. The first six positions open screens, share text or open store and document
 * links, and any later position goes to the home screen and finishes the hosting activity. Every
 * action except that last one also closes MainActivity's static drawer. The row named "Version
 * Info" additionally shows the app's version name.
 */
package sia.filetransfer.sharefile.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.share.transfer.receive.sender.R;

import java.util.ArrayList;

import sia.filetransfer.sharefile.MainActivity;
import sia.filetransfer.sharefile.activity.ReceivedDataActivity;
import sia.filetransfer.sharefile.activity.SettingActivity;
import sia.filetransfer.sharefile.model.NamedCount;
import sia.filetransfer.sharefile.utils.CommonUtils;

public final class DrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    String tag = getClass().getSimpleName();
    ArrayList<NamedCount> items;
    Context context;
    private LayoutInflater inflater;
    String versionName;

    /**
     * The context is cast to Activity for the final menu action, so it must be an Activity
     * whenever a row at position 6 or beyond can be tapped.
     */
    public DrawerAdapter(ArrayList<NamedCount> items, Context context) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder contentView, final int position) {

        // The cast always holds, because onCreateViewHolder creates only NavViewHolder.
        NavViewHolder holder = (NavViewHolder) contentView;

        // Dividers appear only on rows 1 and 4, separating groups of menu entries.
        if( position==1|| position==4 ){
            ((NavViewHolder) contentView).divider.setVisibility(View.VISIBLE);
        }
        else {
            ((NavViewHolder) contentView).divider.setVisibility(View.INVISIBLE);

        }



        // Matched by exact text, so an item with a different name never shows the version line.
        if (  items.get(position).name.equals("Version Info")) {

            (holder).versionView.setVisibility(View.VISIBLE);

        } else {
            (holder).versionView.setVisibility(View.GONE);
        }

        try {
            // Read from the package manager on every bind; if the lookup fails, versionName keeps
            // its earlier value, or stays null on the first bind.
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (items.size() > 0 ) {
            try {
                (holder).titleView.setText(items.get(position).name);
                (holder).iconView.setImageResource(items.get(position).count);
                (holder).versionView.setText(versionName);

                (holder).menuItem.setOnClickListener(new View.OnClickListener() {
                    @SuppressLint("WrongConstant")
                    @Override
                    public void onClick(View v) {
                        // The position used here is the one captured when the row was bound.
                        if (position == 0) {
                            context.startActivity(new Intent(context, ReceivedDataActivity.class));
                            MainActivity.drawerLayout.closeDrawers();

                        }

                        else if (position == 1) {
                            context.startActivity(new Intent(context, SettingActivity.class));
                            MainActivity.drawerLayout.closeDrawers();

                        }
                        else  if(position == 2)
                        {
                            // Row 2 shares plain text naming the app together with a store listing
                            // address built from this package name.
                            Intent i = new Intent(Intent.ACTION_SEND);
                            i.putExtra(Intent.EXTRA_TEXT,"Get free  "+context.getString(R.string.app_name)+" at here : https://play.google.com/store/apps/details?id="+context.getPackageName());
                            i.setType("text/plain");
                            context.startActivity(i);
                            MainActivity.drawerLayout.closeDrawers();

                        }
                        else  if(position == 3)
                            {
                                // Row 3 opens the store listing through the market scheme; if no
                                // app handles that scheme, a toast is shown and the drawer stays
                                // open.
                                Uri marketUri = Uri.parse("market://details?id=" + context.getPackageName());
                                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, marketUri);
                                try
                                {
                                    context.startActivity(myAppLinkToMarket);
                                    MainActivity.drawerLayout.closeDrawers();

                                } catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
                                }
                            }
                        else  if(position == 4) {

                                Intent intent = new Intent(Intent.ACTION_VIEW);
                            // Row 4 searches the store for the publisher given by
                            // CommonUtils.appName, with the same toast fallback when no app can
                            // handle it.
                            intent.setData(Uri.parse("market://search?q=pub:" + CommonUtils.appName));
                                try {
                                    context.startActivity(intent);
                                    MainActivity.drawerLayout.closeDrawers();

                                } catch (ActivityNotFoundException e)
                                {
                                    Toast.makeText(context, " unable to find market app", Toast.LENGTH_LONG).show();
                                }
                            }
                        else  if(position == 5)
                            {
                                // Row 5 opens CommonUtils.documentUrl in whatever app handles
                                // ACTION_VIEW for it.
                                Intent i = new Intent(android.content.Intent.ACTION_VIEW);
                                i.setData(Uri.parse(CommonUtils.documentUrl));
                                context.startActivity(i);
                                MainActivity.drawerLayout.closeDrawers();

                            }



                        else

                        {
                            // Any position from 6 onward launches the home screen and then
                            // finishes the hosting activity, leaving the app.
                            Intent homeIntent = new Intent(Intent.ACTION_MAIN);
                            homeIntent.addCategory(Intent.CATEGORY_HOME);
                            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(homeIntent);
                            ((Activity) context).finish();
                        }
                    }
                });
            } catch (Exception e) {
                // Any exception while filling the row is only logged, which can leave the holder
                // partly bound.
                e.printStackTrace();
            }
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
        NavViewHolder holder = new NavViewHolder(itemView);
        return holder;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row gets the same view type, equal to the list size; onCreateViewHolder ignores it
        // and always inflates nav_drawer_row.
        return items.size() ;
    }

final  class NavViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout drawerItem;
        public TextView titleView, versionView;
        public ImageView iconView;
        public RelativeLayout menuItem;
        public View divider;




        public NavViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txt_title);
            iconView = itemView.findViewById(R.id.img_icon);
            versionView = itemView.findViewById(R.id.txt_version_info);
            divider = itemView.findViewById(R.id.vwDivder);
            drawerItem = itemView.findViewById(R.id.layout_drawer_item);
            menuItem=itemView.findViewById(R.id.rlDrawerMenu);
        }
    }


}
