/*
 * Renders notification models in the notification grid and sends two kinds of tap back out. The
 * remove control calls the RemoveNoti owner with the row's position, and a tap on the row fires
 * the notification's PendingIntent. The list is the caller's own ArrayList, so the owner removes
 * items and refreshes the adapter; no method here changes the list.
 */
package com.melnerix.inotification.notyios10.pro.adapters;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnerix.inotification.notyios10.pro.R;
import com.melnerix.inotification.notyios10.pro.models.NotificationModel;

import java.util.ArrayList;

/**
 * The notification grid: icon, title and text (the notification's own RemoteViews where it has no
 * text), and a remove control on clearable ones. A tap sends the notification's PendingIntent and
 * closes the panel.
 */
public class GridViewAdapter extends BaseAdapter {
    private Context mContext;
    private ArrayList<NotificationModel> mModelList;
    private RemoveNoti mRemoveNoti;

    /**
     * Implemented by the grid's owner, which gets the position of the row whose remove control was
     * tapped.
     */
    public interface RemoveNoti {
        void Remove(int position);
    }

    public GridViewAdapter(Context context, ArrayList<NotificationModel> modelList, RemoveNoti removeNoti) {
        this.mContext = context;
        this.mModelList = modelList;
        this.mRemoveNoti = removeNoti;
    }

    @Override
    public int getCount() {
        return mModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when a notification is removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated every time instead of reusing convertView, so a RemoteViews added
        // to frm_remote never piles onto one left from an earlier row.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_noti, parent, false);
        final NotificationModel model = mModelList.get(position);
        byte[] icon = model.getImaBitmap();
        if (icon != null) {
            ((ImageView) view.findViewById(R.id.img_icon)).setImageBitmap(BitmapFactory.decodeByteArray(icon, 0, icon.length));
        }
        ((TextView) view.findViewById(R.id.tv_title)).setText(model.getTitle());
        TextView tvText = (TextView) view.findViewById(R.id.tv_text);
        // The notification's own RemoteViews replaces the text only when the model has no text and
        // does carry a view; with both null, the text view shows an empty text.
        if (model.getName() == null && model.getRemoteView() != null) {
            tvText.setVisibility(View.GONE);
            FrameLayout frmRemote = (FrameLayout) view.findViewById(R.id.frm_remote);
            frmRemote.addView(model.getRemoteView().apply(mContext, frmRemote));
            frmRemote.setVisibility(View.VISIBLE);
        } else {
            tvText.setText(model.getName());
        }
        View remove = view.findViewById(R.id.tv_remove);
        // The listener is attached either way, but a GONE control takes no taps, so only rows with
        // isDelete set can be removed.
        remove.setVisibility(model.isDelete() ? View.VISIBLE : View.GONE);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mRemoveNoti.Remove(position);
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A canceled PendingIntent is only logged, and the panel still closes because the
                // "closeNotification" broadcast comes after the try.
                if (model.getPendingIntent() != null) {
                    try {
                        model.getPendingIntent().send();
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
                LocalBroadcastManager.getInstance(mContext).sendBroadcast(new Intent("closeNotification"));
            }
        });
        return view;
    }
}
