/*
 * Called by ToolbarPanelLayout: onPanelSlide on every offset change, then the opened or closed
 * call after openPanel or closePanel.
 */
package com.melnerix.inotification.notyios10.pro.libs;

import android.view.View;
import android.widget.RelativeLayout;

public interface ToolbarPanelListener {
    void onPanelSlide(RelativeLayout toolbar, View panelView, float slideOffset);

    void onPanelOpened(RelativeLayout toolbar, View panelView);

    void onPanelClosed(RelativeLayout toolbar, View panelView);
}
