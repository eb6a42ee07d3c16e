/*
 * Click handler that calls SobotChatActivity.leaveChat with false on its activity for every click
 * on its view.
 */
package com.sobot.chat.activity;

import android.view.View;

class ChatSessionClickListener implements View.OnClickListener{
		final SobotChatActivity activity;

		ChatSessionClickListener(SobotChatActivity activity) {
			this.activity = activity;
		}

	@Override
		public void onClick(View v) {
			SobotChatActivity.leaveChat(activity, false);
		}
	}
