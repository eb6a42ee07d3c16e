/*
 * Routes a click on the evaluate control to one of two evaluation screens or to a tip, using the
 * activity's client model, init type and evaluation flags. When the model is 301 and the init type
 * is not 2, it opens DCRCActivity with the robot comment title. Otherwise it switches the model to
 * 302 and opens the same screen with the manual comment title. Both paths pass the model, flag,
 * cid and uid in a Bundle under the "bundle" extra.
 */
package com.sobot.chat.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.sobot.chat.utils.LogUtils;

class ChatEvaluateClickListener implements View.OnClickListener {
		final SobotChatActivity activity;

		ChatEvaluateClickListener(SobotChatActivity activity) {
			this.activity = activity;
		}

	@Override
	public void onClick(View v) {
		// initModel must already be set by the init callback, and a non-numeric getType() makes
		// parseInt throw here.
		if (activity.currentClientModel == 301
				&& Integer.parseInt(activity.initModel.getType()) != 2) {
			if (activity.isEvaluated) {
				// 已评价
				SobotChatActivity.showTip(activity, "您已完成评价");
			} else {
				if (activity.canEvaluate) {
					// 可评价
					LogUtils.i("当前模式是--：" + activity.currentClientModel);
					Intent intent = new Intent(activity, DCRCActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("current_client_model", "" + activity.currentClientModel);
					bundle.putBoolean("flag", activity.evaluateFlag);
					bundle.putString("robotCommentTitle", activity.initModel.getRobotCommentTitle());
					bundle.putString("cid", activity.initModel.getCid());
					bundle.putString("uid", activity.initModel.getUid());
					intent.putExtra("bundle", bundle);
					activity.startActivity(intent);
				} else {
					// 不可评价，暂时不让评价
					SobotChatActivity.showTip(activity, "咨询后才能评价机器人");
				}
			}
		} else {
			if (activity.isEvaluated) {
				// 已评价
				SobotChatActivity.showTip(activity, "您已完成评价");
			} else {
				// evaluationPaused is checked before canEvaluate, so a paused state shows its tip
				// even when evaluation would otherwise be allowed.
				if (activity.evaluationPaused) {
					SobotChatActivity.showTip(activity, "暂时无法评价");
				} else if (activity.canEvaluate) {
					// 可评价,跳转人工服务质量评价
					activity.evaluateFlag = false;
					// The model and evaluateFlag are written on the activity before the Bundle is
					// built, so the extras carry 302 and false, and the activity keeps 302
					// afterwards.
					activity.currentClientModel = 302;
					Intent intent = new Intent(activity, DCRCActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("current_client_model", "" + activity.currentClientModel);
					bundle.putBoolean("flag", activity.evaluateFlag);
					bundle.putString("manualCommentTitle", activity.initModel.getManualCommentTitle());
					bundle.putString("cid", activity.initModel.getCid());
					bundle.putString("uid", activity.initModel.getUid());
					intent.putExtra("bundle", bundle);
					activity.startActivity(intent);
				} else {
					// 不可评价，提示
					SobotChatActivity.showTip(activity, "咨询后才能评价服务质量");
				}
			}
		}
	}
	}
