/*
 * Shows the quick-control items as images and reports each tap by position to an
 * ItemControlClickCallback, which does the switching. After a state change the owner passes a
 * fresh list to dataChange, so every image is drawn again from getImage.
 */
package com.melnerix.inotification.notyios10.pro.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.melnerix.inotification.notyios10.pro.R;
import com.melnerix.inotification.notyios10.pro.callbacks.ItemControlClickCallback;
import com.melnerix.inotification.notyios10.pro.models.ItemControl;

import java.util.List;

/**
 * The quick-control row: each item shows the image for its state, and a tap reports its position.
 */
public class ListControlAdapter extends BaseAdapter {
    private List<ItemControl> mItems;
    private Context mContext;
    private ItemControlClickCallback mCallback;

    public ListControlAdapter(List<ItemControl> items, Context context, ItemControlClickCallback callback) {
        this.mItems = items;
        this.mContext = context;
        this.mCallback = callback;
    }

    /**
     * Replaces the list reference and redraws every visible item.
     */
    public void dataChange(List<ItemControl> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast requires the root of item_control to be an ImageView; a recycled view is reused
        // as it is.
        ImageView view = (ImageView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_control, parent, false));
        view.setImageResource(mItems.get(position).getImage());
        // The listener is set again on every bind because a recycled view still holds the position
        // it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.itemControlListenner(position);
            }
        });
        return view;
    }
}
