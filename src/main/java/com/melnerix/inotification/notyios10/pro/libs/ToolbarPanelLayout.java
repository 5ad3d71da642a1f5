/*
 * The layout finds its two children by id when it is inflated, so both ids must exist in its XML.
 * openPanel and closePanel jump straight to the ends, and setSlideOffset is the one place that
 * moves the panel and reports progress. While the panel is open, onInterceptTouchEvent and
 * onTouchEvent share mDownY and mDragging to tell a drag up from a tap.
 */
package com.melnerix.inotification.notyios10.pro.libs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

import com.melnerix.inotification.notyios10.pro.R;

/**
 * A toolbar (rltStatus) with a panel (panel) that slides down from under it. The slide offset runs
 * from 0 (closed, panel gone) to 1 (open); each change is reported to the listener. While open, a
 * drag up moves the panel with the finger and, once released, closes it.
 */
public class ToolbarPanelLayout extends RelativeLayout {
    private RelativeLayout mToolbar;
    private View mPanel;
    private ToolbarPanelListener mListener;
    /**
     * Touch handling checks for 0 to decide whether to act at all.
     */
    private float mSlideOffset;
    private float mDownY;
    private boolean mDragging;
    private final int mTouchSlop;

    public ToolbarPanelLayout(Context context) {
        this(context, null);
    }

    public ToolbarPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mToolbar = (RelativeLayout) findViewById(R.id.rltStatus);
        mPanel = findViewById(R.id.panel);
        // The panel starts hidden, matching the initial offset of 0.
        mPanel.setVisibility(View.GONE);
    }

    public void setToolbarPanelListener(ToolbarPanelListener listener) {
        mListener = listener;
    }

    public void openPanel() {
        setSlideOffset(1);
        if (mListener != null) {
            mListener.onPanelOpened(mToolbar, mPanel);
        }
    }

    public void closePanel() {
        setSlideOffset(0);
        if (mListener != null) {
            mListener.onPanelClosed(mToolbar, mPanel);
        }
    }

    private void setSlideOffset(float offset) {
        mSlideOffset = offset;
        mPanel.setVisibility(offset == 0 ? View.GONE : View.VISIBLE);
        // The panel is shifted up by the closed fraction of its height: with a height of 800,
        // offset 0.75 gives -200 and offset 0 gives -800, fully above.
        mPanel.setTranslationY(-(1 - offset) * mPanel.getHeight());
        if (mListener != null) {
            mListener.onPanelSlide(mToolbar, mPanel, offset);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mSlideOffset == 0) {
            return false;
        }
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mDownY = ev.getY();
            mDragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE && mDownY - ev.getY() > mTouchSlop) {
            mDragging = true;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While open, a gesture that no child took is followed from its DOWN, so a drag up from
        // the grab bar or an empty band closes the panel too.
        if (!mDragging && !onInterceptTouchEvent(ev)) {
            // Consuming every event while open keeps the gesture coming here, so its MOVE events
            // can start a drag.
            return mSlideOffset != 0 || super.onTouchEvent(ev);
        }
        float dragged = Math.max(0, mDownY - ev.getY());
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            int height = Math.max(1, mPanel.getHeight());
            // Example: with a height of 800, a drag of 200 gives 0.75; a drag of 1000 gives -0.25,
            // held at 0.01 so the panel stays visible and touch handling stays active until
            // release.
            setSlideOffset(Math.max(0.01f, 1 - dragged / height));
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            // Any release closes the panel fully, however short the drag.
            closePanel();
        }
        return true;
    }
}
