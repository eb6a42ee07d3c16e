/*
 * Text watcher for the message content field that calls checkInput from both onTextChanged and
 * afterTextChanged, so each edit runs the check twice, and beforeTextChanged is empty.
 */
package com.sobot.chat.activity;

import android.text.Editable;
import android.text.TextWatcher;

class PostMsgContentWatcher implements TextWatcher {
		final SobotPostMsgActivity activity;

	PostMsgContentWatcher(SobotPostMsgActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			activity.checkInput();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			activity.checkInput();
		}
	}
