/*
 * Click handler holding its chat activity; every click calls SobotChatActivity.leaveChat with
 * false, whichever view fired it.
 */
package com.sobot.chat.activity;

import android.view.View;

class ChatCloseClickListener implements View.OnClickListener {
		final SobotChatActivity activity;

		ChatCloseClickListener(SobotChatActivity activity) {
			this.activity = activity;
		}

	@Override
	public void onClick(View v) {
		SobotChatActivity.leaveChat(activity, false);
	}
	}
