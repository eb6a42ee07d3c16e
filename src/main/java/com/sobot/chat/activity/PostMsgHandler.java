package com.sobot.chat.activity;

import android.os.Handler;

class PostMsgHandler extends Handler {
		final SobotPostMsgActivity activity;

		PostMsgHandler(SobotPostMsgActivity activity) {
			this.activity = activity;
		}

	@Override
		public void handleMessage(android.os.Message msg) {
			// Only message 1 is handled.
			if (msg.what == 1) {
				if (activity.exitType == 1) {
					SobotPostMsgActivity.close(activity, true);
				} else if (activity.exitType == 2) {
					// Result code 200 is set only for exitType 2, and it is set before the
					// close call.
					activity.setResult(200);
					SobotPostMsgActivity.close(activity, false);
				} else {
					SobotPostMsgActivity.close(activity, activity.exitFlag);
				}
			}
		}
	}
