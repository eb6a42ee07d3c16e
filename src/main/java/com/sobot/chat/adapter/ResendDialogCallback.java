/*
 * Handles a choice in the resend dialog: item 0 resends the stored message id and text with the
 * stored auto flag, and every choice then dismisses the dialog.
 */
package com.sobot.chat.adapter;

import com.sobot.chat.widget.ReSendDialog;

class ResendDialogCallback implements ReSendDialog.OnItemClickListener {
	final ChatAdapter adapter;
	final String msgId;
	final String msg;
	final boolean auto;
	final ReSendDialog dialog;

	ResendDialogCallback(ChatAdapter adapter, String msgId, String msg, boolean auto, ReSendDialog dialog) {
		this.adapter = adapter;
		this.msgId = msgId;
		this.msg = msg;
		this.auto = auto;
		this.dialog = dialog;
	}

	/**
	 * 重新发送消息
	 */
	@Override
	public void onItemClick(int position) {
		if (position == 0) {
			adapter.resendMessage(adapter.context, msgId, msg, auto);
		}
		dialog.dismiss();
	}
}
