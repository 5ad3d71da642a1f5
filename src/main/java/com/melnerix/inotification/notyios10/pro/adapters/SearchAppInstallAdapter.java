/*
 * Lists installed apps with their icon and name and reuses recycled rows. A tap goes through
 * onAppClicked, a hook that a subclass can replace; here it starts the app's launch activity and
 * then sends "closeNotification" on the local broadcast manager.
 */
package com.melnerix.inotification.notyios10.pro.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerix.inotification.notyios10.pro.R;
import com.melnerix.inotification.notyios10.pro.models.ItemApp;

import java.util.ArrayList;

/**
 * The app search results: icon and name. A tap launches the app and closes the panel.
 */
public class SearchAppInstallAdapter extends BaseAdapter {
    private ArrayList<ItemApp> mApps;
    private Context mContext;

    public SearchAppInstallAdapter(ArrayList<ItemApp> apps, Context context) {
        this.mApps = apps;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        return mApps.size();
    }

    @Override
    public Object getItem(int position) {
        return mApps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false);
        // Final, so the click listener keeps the app this row shows now; binding a recycled row
        // sets a new listener.
        final ItemApp app = mApps.get(position);
        ((ImageView) view.findViewById(R.id.img_app_icon)).setImageDrawable(app.getIcon());
        ((TextView) view.findViewById(R.id.tv_app_name)).setText(app.getName());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAppClicked(app);
            }
        });
        return view;
    }

    protected void onAppClicked(ItemApp app) {
        // getLaunchIntentForPackage gives null for a package with no launcher activity; then
        // nothing starts, but the panel still closes.
        Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch != null) {
            // The context need not be an Activity, and starting an activity from any other context
            // requires NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(launch);
        }
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("closeNotification"));
    }
}
