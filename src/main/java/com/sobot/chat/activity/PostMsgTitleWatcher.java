/*
 * Text watcher for the message title field that calls checkInput from both onTextChanged and
 * afterTextChanged, so each edit runs the check twice, and beforeTextChanged is empty.
 */
package com.sobot.chat.activity;

import android.text.Editable;
import android.text.TextWatcher;

// 文本监听器
	class PostMsgTitleWatcher implements TextWatcher {
		final SobotPostMsgActivity activity;

		PostMsgTitleWatcher(SobotPostMsgActivity activity) {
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
