/*
 * Timer task that resends the message at a fixed position with auto set to true, reading its id
 * and text from adapter.messages when the task runs.
 */
package com.sobot.chat.adapter;

import java.util.TimerTask;

class ResendTask extends TimerTask{
	final ChatAdapter adapter;
	final int position;

	ResendTask(ChatAdapter adapter,int position) {
		this.adapter = adapter;
		this.position = position;
	}

	@Override
	public void run() {
		adapter.resendMessage(adapter.context,adapter.messages.get(position).getId(),
				adapter.messages.get(position).getAnswer().getMsg(),true);

	}
}
