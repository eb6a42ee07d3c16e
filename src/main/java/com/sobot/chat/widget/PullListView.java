/*
 * A ListView with a text header that fires a refresh listener when the user presses at the top of
 * the list and releases far enough below. dispatchTouchEvent remembers where the press happened
 * only when the list is at its top, then compares the drag to PULL_DISTANCE on release. refreshing
 * blocks repeat refreshes until stopRefresh clears it. setPullRefreshEnable hides the header and
 * turns the gesture off.
 */
package com.sobot.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * The chat list: pulling down at its top loads older messages.
 */
public class PullListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    /**
     * Measured in raw touch pixels, not dp: a press at y=100 released at y=170 fires (70 > 60),
     * while a release at y=150 does not.
     */
    private static final int PULL_DISTANCE = 60;
    private final TextView header;
    private OnRefreshListener refreshListener;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    /**
     * -1 means no pull is being tracked. Y values of a press inside the view are 0 or more, and
     * the downY >= 0 check relies on that.
     */
    private float downY = -1;

    public PullListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = new TextView(context);
        header.setGravity(android.view.Gravity.CENTER);
        header.setPadding(0, 16, 0, 16);
        header.setText("下拉加载更多");
        addHeaderView(header, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        header.setVisibility(enable ? VISIBLE : GONE);
        header.setText(enable ? "下拉加载更多" : "");
    }

    /**
     * Until this is called, every later pull is ignored.
     */
    public void stopRefresh() {
        refreshing = false;
        if (pullRefreshEnable) {
            header.setText("下拉加载更多");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The header counts as position 0, so the pull is tracked while the header or the
                // first row is the top visible row.
                downY = getFirstVisiblePosition() <= getHeaderViewsCount() ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && event.getY() - downY > PULL_DISTANCE && pullRefreshEnable && !refreshing
                        && refreshListener != null) {
                    refreshing = true;
                    header.setText("加载中...");
                    refreshListener.onRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        // Every event still goes on to ListView, so normal scrolling keeps working and the pull
        // never consumes touches.
        return super.dispatchTouchEvent(event);
    }
}
