package com.sobot.chat.activity;

import android.view.View;

class ChatActionClickListener implements View.OnClickListener{
		final SobotChatActivity activity;

		ChatActionClickListener(SobotChatActivity activity) {
			this.activity = activity;
		}

	@Override
	public void onClick(View v) {
		// Every click is forwarded to askForAgent with true.
		SobotChatActivity.askForAgent(activity, true);
	}
	}
