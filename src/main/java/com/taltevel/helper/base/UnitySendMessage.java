/*
 * Reports the outcome of SDK operations (init, login, pay, logout, exit and account switch) to a
 * Unity game object. Each final method turns its input into a JSON object and sets a "code" field
 * from the State: 1 for SUCCESS, 2 for CANCEL, -1 for FAILED. It then logs the JSON and hands it
 * to UnityPlayer.UnitySendMessage with a fixed method name. Subclasses inherit these methods but
 * cannot override them. onInitFinish is the only method here that writes the shared static
 * GAMEOBJ.
 */
package com.taltevel.helper.base;

import android.text.TextUtils;

import com.taltevel.helper.utils.Logger;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UnitySendMessage {
	/**
	 * Set from the gameObject argument of onInitFinish; none of the other callbacks read or change
	 * it.
	 */
	public static String GAMEOBJ;
	/**
	 * Names of the methods that UnitySendMessage invokes on the target game object, so they must
	 * match the receiving Unity script exactly.
	 */
	private static final String ON_INIT_FINISH = "onInitFinish";
	private static final String ON_LOGIN_FINISH = "onLoginFinish";
	private static final String ON_PAY_FINISH = "onPayFinish";
	private static final String ON_LOGOUT_FINISH = "onLogoutFinish";
	private static final String ON_EXIT_FINISH = "onExitFinish";
	private static final String ON_SWITCH_ACCOUNT_FINISH = "onSwitchAccountFinish";

	/**
	 * Outcome of an operation, turned into the "code" field: SUCCESS 1, CANCEL 2, FAILED -1.
	 */
	public enum State {
		SUCCESS, CANCEL, FAILED
	}

	/**
	 * 初始化回调
	 * @param state 状态
	 * @param gameObject 游戏对象
	 * @param result 回调参数
	 */
	public final void onInitFinish(State state, String gameObject, String result) {
		// Assigned before parsing, so GAMEOBJ is updated even when the result turns out not to be
		// valid JSON.
		GAMEOBJ = gameObject;
		try {
			JSONObject jsonObject = null;
			// A null or empty result gives an empty object; text that is not valid JSON throws
			// JSONException, which is printed, and no message is sent.
			if (!TextUtils.isEmpty(result)) {
				jsonObject = new JSONObject(result);
			} else {
				jsonObject = new JSONObject();
			}
			// put replaces any "code" already in the result, e.g. {"code":5,"msg":"ok"} with
			// CANCEL is sent with code 2 and msg kept.
			switch (state) {
			case SUCCESS:
				jsonObject.put("code", 1);
				break;
			case CANCEL:
				jsonObject.put("code", 2);
				break;
			// The default label shares the FAILED body; a null state makes the switch throw
			// NullPointerException, which the JSONException handler does not catch.
			default:
			case FAILED:
				jsonObject.put("code", -1);
				break;
			}
			Logger.d("UnitySendMessage onInitFinish : " + jsonObject.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_INIT_FINISH, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 登录回调
	 * @param state 状态
	 * @param gameObject 游戏对象
	 * @param params 回调参数
	 */
	public final void onLoginFinish(State state, String gameObject, Object params) {

		try {
			JSONObject jsonObject = null;
			// Accepts either a JSON string or a bare Integer code; any other type, including null,
			// is logged at 81 and nothing reaches the game.
			if (params instanceof String) {
				String result = (String) params;
				if (!TextUtils.isEmpty(result)) {
					jsonObject = new JSONObject(result);
				} else {
					jsonObject = new JSONObject();
				}

			} else if (params instanceof Integer) {
				int code = (int) params;
				// An Integer becomes a one-field object, e.g. 1003 gives {"code":1003}.
				jsonObject = new JSONObject(String.format("{\"code\":%d}", code));
			} else {
				Logger.e("params: " + params + " not callback game !");
				return;
			}

			switch (state) {
			case SUCCESS:
				jsonObject.put("code", 1);
				break;
			case CANCEL:
				jsonObject.put("code", 2);
				break;
			case FAILED:
				// Unlike SUCCESS and CANCEL, FAILED keeps a code already present. For example,
				// params 1003 is sent as code 1003, while a string with no "code" key gets -1.
				if (!jsonObject.has("code")) {
					jsonObject.put("code", -1);
				}
				break;
			default:
				jsonObject.put("code", -1);
			}
			Logger.d("UnitySendMessage onLoginFinish : " + jsonObject.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_LOGIN_FINISH, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 支付回调
	 * @param state 状态
	 * @param gameObject 游戏对象
	 * @param result 回调参数
	 */
	public final void onPayFinish(State state, String gameObject, String result) {
		try {
			JSONObject jsonObject = null;
			if (!TextUtils.isEmpty(result)) {
				jsonObject = new JSONObject(result);
			} else {
				jsonObject = new JSONObject();
			}
			switch (state) {
			case SUCCESS:
				jsonObject.put("code", 1);
				break;
			case CANCEL:
				jsonObject.put("code", 2);
				break;
			case FAILED:
				jsonObject.put("code", -1);
				break;
			default:
				jsonObject.put("code", 1);
				break;
			}
			Logger.d("UnitySendMessage onPayFinish : " + jsonObject.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_PAY_FINISH, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 注销回调
	 * @param state 状态
	 * @param gameObject 游戏对象
	 * @param result 回调参数
	 */
	public final void onLogoutFinish(State state, String gameObject, String result) {
		try {
			JSONObject jsonObject = null;
			if (!TextUtils.isEmpty(result)) {
				jsonObject = new JSONObject(result);
			} else {
				jsonObject = new JSONObject();
			}
			switch (state) {
			case SUCCESS:
				jsonObject.put("code", 1);
				break;
			case CANCEL:
				jsonObject.put("code", 2);
				break;
			case FAILED:
				jsonObject.put("code", -1);
				break;
			default:
				jsonObject.put("code", 1);
				break;
			}
			Logger.d("UnitySendMessage onLogoutFinish : " + jsonObject.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_LOGOUT_FINISH, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 退出回调
	 * @param state 状态
	 * @param gameObject 游戏对象
	 * @param result 回调参数
	 */
	public final void onExitFinish(State state, String gameObject, String result) {
		try {
			JSONObject jsonObject = null;
			if (!TextUtils.isEmpty(result)) {
				jsonObject = new JSONObject(result);
			} else {
				jsonObject = new JSONObject();
			}
			switch (state) {
			case SUCCESS:
				jsonObject.put("code", 1);
				break;
			case CANCEL:
				jsonObject.put("code", 2);
				break;
			case FAILED:
				jsonObject.put("code", -1);
				break;
			default:
				jsonObject.put("code", 1);
				break;
			}
			Logger.d("UnitySendMessage onExitFinish : " + jsonObject.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_EXIT_FINISH, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same input handling and code rules as onLoginFinish, including keeping a caller-given code
	 * on FAILED, but the message goes to onSwitchAccountFinish.
	 */
	public final void onSwitchAccountFinish(State state, String gameObject, Object params) {
		try {
			JSONObject jsonObject = null;
			if (params instanceof String) {
				String result = (String) params;
				if (!TextUtils.isEmpty(result)) {
					jsonObject = new JSONObject(result);
				} else {
					jsonObject = new JSONObject();
				}

			} else if (params instanceof Integer) {
				int code = (int) params;
				jsonObject = new JSONObject(String.format("{\"code\":%d}", code));
			} else {
				Logger.e("params: " + params + " not callback game !");
				return;
			}

			switch (state) {
			case SUCCESS:
				jsonObject.put("code", 1);
				break;
			case CANCEL:
				jsonObject.put("code", 2);
				break;
			// A failure code passed in as params or inside the JSON survives here, so the game can
			// tell failure causes apart.
			case FAILED:
				if (!jsonObject.has("code")) {
					jsonObject.put("code", -1);
				}
				break;
			default:
				jsonObject.put("code", -1);
			}
			Logger.d("UnitySendMessage onSwitchAccountFinish : " + jsonObject.toString());
			UnityPlayer.UnitySendMessage(gameObject, ON_SWITCH_ACCOUNT_FINISH, jsonObject.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
