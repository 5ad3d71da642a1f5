/*
 * Reuses the rows of the search grid for choosing an app; only the tap differs, with no launch and
 * no close broadcast.
 */
package com.melnerix.inotification.notyios10.pro.adapters;

import android.content.Context;

import com.melnerix.inotification.notyios10.pro.callbacks.ItemGridviewClicked;
import com.melnerix.inotification.notyios10.pro.models.ItemApp;
import com.melnerix.inotification.notyios10.pro.models.ItemAppModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The slot picker: the same icon-and-name grid as the app search, but a tap hands the app's
 * package and icon to the callback.
 */
public class ShowAppToSeclectAdapter extends SearchAppInstallAdapter {
    private ItemGridviewClicked mCallback;

    public ShowAppToSeclectAdapter(List<ItemAppModel> apps, Context context, ItemGridviewClicked callback) {
        // The list is copied because a List<ItemAppModel> cannot be passed as an
        // ArrayList<ItemApp>; later changes to the caller's list do not reach the grid.
        super(new ArrayList<ItemApp>(apps), context);
        this.mCallback = callback;
    }

    @Override
    protected void onAppClicked(ItemApp app) {
        mCallback.itemGridviewClickedListenner(app.getPackageName(), app.getIcon());
    }
}
