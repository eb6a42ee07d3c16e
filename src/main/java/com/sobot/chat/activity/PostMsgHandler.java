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
					SobotPostMsgActivity.access$1200(activity, true);
				} else if (activity.exitType == 2) {
					// Result code 200 is set only for exitType 2, and it is set before the
					// access$1200 call.
					activity.setResult(200);
					SobotPostMsgActivity.access$1200(activity, false);
				} else {
					SobotPostMsgActivity.access$1200(activity, activity.exitFlag);
				}
			}
		}
	}
