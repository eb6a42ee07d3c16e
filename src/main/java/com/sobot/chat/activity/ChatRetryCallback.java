/*
 * Dialog listener whose confirm action calls the activity's retry with its handler, while cancel
 * does nothing and leaves the activity unchanged.
 */
package com.sobot.chat.activity;

import com.sobot.chat.utils.DialogUtils;

class ChatRetryCallback implements DialogUtils.OnDialogListener {
		final SobotChatActivity activity;

		ChatRetryCallback(SobotChatActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onConfirm() {
			activity.retry(activity.handler);
		}

		@Override
		public void onCancel() {
		}
	}
