package com.sobot.chat.activity;

import android.view.View;

class ChatActionClickListener implements View.OnClickListener{
		final SobotChatActivity activity;

		ChatActionClickListener(SobotChatActivity activity) {
			this.activity = activity;
		}

	@Override
	public void onClick(View v) {
		// Every click is forwarded to access$4700 with true.
		SobotChatActivity.access$4700(activity, true);
	}
	}
