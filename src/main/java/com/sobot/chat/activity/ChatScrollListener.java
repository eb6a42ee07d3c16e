/*
 * Keeps the chat list pinned to its end and records the scroll position on the activity. Any
 * scroll state change clears stickToBottom, so pinning lasts only until the user scrolls the list.
 */
package com.sobot.chat.activity;

import android.view.View;
import android.widget.AbsListView;

	class ChatScrollListener implements AbsListView.OnScrollListener{
		final SobotChatActivity activity;

		ChatScrollListener(SobotChatActivity activity) {
			this.activity = activity;
		}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Selecting index getCount() jumps to the end, keeping the newest message in view while no
		// scroll is in progress.
		if (!activity.isScrolling && activity.stickToBottom) {
			// 一直在最底部或者到底了
			activity.messageListView.setSelection(activity.messageListView.getCount());
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		activity.isScrolling = true;
		activity.stickToBottom = false;
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			activity.isScrolling = false;
			// Saved only on idle, so it holds the position where the last scroll stopped.
			activity.firstVisiblePosition = activity.messageListView.getFirstVisiblePosition();
		}

		if (activity.scrollAnchor != null) {
			// Child 0 is the first visible row.
			View firstVisibleItemView = activity.messageListView
					.getChildAt(0);
			// The first row's top offset is stored only when scrollAnchor is set, and an empty
			// list gives 0.
			activity.firstItemTop = firstVisibleItemView == null ? 0
					: firstVisibleItemView.getTop();
		}
	}
}
