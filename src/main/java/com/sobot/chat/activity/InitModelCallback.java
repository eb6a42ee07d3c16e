/*
 * Handles the response to the chat init request, stores the returned settings on the activity and
 * chooses how the session starts. A code of 1 with data sets initModel and initType and saves
 * initType, msgFlag and lastCid to shared preferences. It then branches on the type: 1 or 3 lead
 * to robot mode, sometimes with a pending transfer. Type 2 leads to blacklist handling, skill
 * group choice or a direct transfer, and type 4 leads to a transfer, skill group choice or robot
 * mode with a pending transfer. Other codes re-request init up to a limit, and onFailure switches
 * the title bar to a tip state.
 */
package com.sobot.chat.activity;

import android.text.TextUtils;
import android.view.View;

import com.sobot.chat.api.ResultCallback;
import com.sobot.chat.api.model.ZhiChiInitModel;
import com.sobot.chat.utils.LogUtils;
import com.sobot.chat.utils.SharedPreferencesUtil;

class InitModelCallback implements ResultCallback<ZhiChiInitModel> {
		final SobotChatActivity activity;

		InitModelCallback(SobotChatActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onLoading(long count, long current, boolean done) {

		}

		@Override
		public void onSuccess(ZhiChiInitModel initModel) {
			// A null model, an empty code or a code other than 1 all go to the retry branch, while
			// a non-numeric code throws from parseInt instead.
			if (initModel != null
					&& !TextUtils.isEmpty(initModel.getCode())
					&& 1 == Integer.parseInt(initModel
							.getCode())) {
					// A code of 1 with null data does nothing: no retry and no mode change.
					if (initModel.getData() != null) {
						// 返回值data 不为空
						activity.zhiChiInitModel = initModel;
						activity.initModel = initModel
								.getData();
						// A positive init mode from the activity info overrides the server type;
						// for example, 2 turns a server type 1 into the type 2 path below.
						if(activity.info.getInitModeType()>0){
							activity.initModel.setType(activity.info.getInitModeType()+"");
						}
						activity.initType = Integer
								.parseInt(activity.initModel
										.getType());
						// chatType starts equal to initType, and both come from this parsed value.
						activity.chatType = activity.initType;
						
						SharedPreferencesUtil.saveData(
						                    activity.getApplicationContext(),
						                    "initType",
						                    activity.initType);
						
						SharedPreferencesUtil.saveData(
						                    activity.getApplicationContext(),
						                    "sobot_msg_flag",
						                    activity.initModel.getMsgFlag());
						SharedPreferencesUtil.saveData(
				                    activity.getApplicationContext(),
				                    "lastCid",
				                    activity.initModel.getCid());
						LogUtils.i("sobot----msgFlag---->"+ activity.initModel.getMsgFlag());
						LogUtils.i("sobot----type---->"+ activity.initType);

						activity.initModel
								.setColor(activity.info.getColor());
						
						LogUtils.i("sobot----ustatus---->"+ activity.initModel.getUstatus());
						
						if ((activity.initType == 1)
								|| (activity.initType == 3)) {
							LogUtils.i("只有机器人或者是机器人优先");
							// 机器人优先、 只有机器人
							if (activity.initModel.getUstatus() == 1||activity.initModel.getUstatus() == -2) {
								LogUtils.i("机器人优先，需要保持会话...>直接转人工");
								
								if(activity.initModel.getIsblack().equals("1")){
									LogUtils.i("机器人优先，需要保持会话...黑名单..........................");
									// A blacklisted user gets robot mode with true and no
									// transfer, even with a kept session.
									SobotChatActivity.showRobotMode(activity, true);
								}else{
									if(activity.initModel.getUstatus() == -2){
										//直接转人工
										 activity.transferToHuman(
						                                    activity.keepSessionTransferType,
						                                    activity.handler);
									}
									LogUtils.i("会话保持...........获取到上次进入的groupid="+activity.groupId);
									LogUtils.i("会话保持...........获取到上次进入的groupName="+activity.groupName);
									// pendingTransfer is set before showRobotMode is called with
									// false.
									activity.pendingTransfer = true;
									SobotChatActivity.showRobotMode(activity, false);
								}
							} else {
								LogUtils.i("机器人优先，不需要保持会话");
								SobotChatActivity.showRobotMode(activity, true);
							}

						} else {
							LogUtils.i("只有人工客服...........");
							if (activity.initType == 2) {
								if(activity.initModel.getIsblack().equals("1")){
									LogUtils.i("黑名单22222仅人工2222222");
									activity.handleBlackList();
								}else{
									LogUtils.i("不是黑名单...........");
									if(activity.initModel.getGroupflag().equals("1")){
										LogUtils.i("技能组开启...........");
										SobotChatActivity.chooseSkillGroup(activity, activity.initModel.getUid(), false);
									}else{
										LogUtils.i("直接转人工.............");
										//需要清空记录的groupId
										activity.groupId = "";
										activity.groupName = "";
										activity.transferToHuman(activity.defaultTransferType,
					                                    activity.handler);
									}
								}								
							} else if (activity.initType == 4) {
								// 人工优先
								if(activity.initModel.getIsblack().equals("1")){
									LogUtils.i("人工优先黑名单..........................");
									// For type 4, a blacklisted user is still sent to
									// transferToHuman, whereas type 2 calls handleBlackList
									// instead.
									activity.transferToHuman(activity.defaultTransferType,
			                                    activity.handler);
								} else{
									if (activity.initModel.getGroupflag().equals("0")) {
										LogUtils.i("人工优先--技能组关闭.......................");
										activity.pendingTransfer = true;
										SobotChatActivity.showRobotMode(activity, false);
									} else {
										LogUtils.i("人工优先--技能组开启...........");
										SobotChatActivity.chooseSkillGroup(activity, activity.initModel.getUid(), false);
									}
								}
								}
						}

					}
			} else {
				// 初始化失败，重试，超过3次则关闭
				activity.initRetryCount++;
				// The count rises before the check, so starting from 0 the first two bad responses
				// call requestInit again and the third finishes the activity.
				if(activity.initRetryCount>=3){
					activity.finish();
				}else{
					activity.requestInit();
				}
			}
		}

		@Override
		public void onFailure(Exception e, String msg) {
			// Unlike a bad response code, a failure is not retried: the tip title, back image,
			// back text and more button are shown, and the net view, back layout and bottom panel
			// are hidden.
			activity.setTitle("提示");
			activity.net.setVisibility(View.GONE);
			activity.back_layout.setVisibility(View.GONE);
			activity.back_img.setVisibility(View.VISIBLE);
			activity.back_text.setVisibility(View.VISIBLE);
			activity.more.setVisibility(View.VISIBLE);
			activity.bottomPanel.setVisibility(View.GONE);
			LogUtils.e("..................错误........", e);
		}
	}
