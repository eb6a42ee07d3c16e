/*
 * Runs a QR-scan flow that links a Unity game to a plugin SDK. startScan opens CaptureActivity
 * with a listener. After a scan, when isAction is set and the plugin is found by reflection,
 * ScanFinish reads the code as "connectionid:host:port" and posts a ScanFinish request there. If
 * the server answers "1", the scanType in sdkinfo decides the next step: either log in and report
 * LoginOK, or log in, enter the game and pay. The connection id, URL, IMEI, scan type and pay
 * fields live in fields that these later asynchronous callbacks read. Progress reaches the game
 * through a GameListener, which the Unity overload turns into UnitySendMessage calls.
 */
package com.lk.plugin.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.lk.helper.Listener;
import com.lk.helper.ScanHelper;
import com.taltevel.helper.PluginInterface;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.zxing.activity.CaptureActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

public class Scan {

    /**
     * Callback that the capture screen receives through CaptureActivity.setScanListener; extra is
     * the second argument of onScanFinish.
     */
    public interface OnScanListener{
        void onScanFinish(String info, String extra);
        void onScanCancel(String info);
    }

    private static final String TAG = "onScanFinish";

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches ScanHolder, and the JVM's
     * class initialisation makes that creation happen once.
     */
    private static final class ScanHolder {
        public static final Scan INSTANCE = new Scan();
    }

    public static final Scan getInstance() {
        return ScanHolder.INSTANCE;
    }

    private static String imei;
    private static String loginUrl;
    private Listener.GameListener mGameListener;

    /**
     * Name of the Unity GameObject that receives messages; the Unity startScan overload sets it
     * and sendMessageToUnity reads it.
     */
    public static String mGameObj;

    private PluginInterface mPluginInterface;
    private Activity mActivity;

    /**
     * Looks up PluginInterface.getInstance by reflection and stores the result in
     * mPluginInterface. It returns false and leaves the field as it was when the class or method
     * is missing. loginOK and payOK call through this field, so this check must pass before either
     * runs.
     */
    private boolean checkPluginInterface() {
        boolean isFind = false;
        try {
            Class<?> forName = Class.forName("com.taltevel.helper.PluginInterface");
            Method method = forName.getMethod("getInstance");
            mPluginInterface = (PluginInterface) method.invoke(null);
            isFind = true;
        } catch(Exception e) {
            Logger.w("Not find " + "com.taltevel.helper.PluginInterface.");
        }
        return isFind;
    }

    public static final String ACTION_FINISH = "onActionFinish";
    public static final String SCAN_FINISH = "onScanFinish";
    public static final int SCAN_REQUEST_CODE = 2;

    /**
     * Keeps the activity and listener in fields for later callbacks and wraps the listener in an
     * OnScanListener. Both a finished and a cancelled scan pass the text to listener.onScanFinish.
     * Only a finished scan with isAction true and the plugin present goes on to the server request
     * in ScanFinish.
     */
    public void startScan(final Activity activity, final LoginParams.LoginType loginType, final boolean status, final String userId, final String token, final String extra, final boolean isAction, final Listener.GameListener listener) {
        Log.d(SCAN_FINISH, "activity=" + activity + ", loginType=" + loginType + ", status=" + status + ", userId=" + userId + ", extra=" + extra + ", isAction=" + isAction);
        mActivity = activity;
        mGameListener = listener;
        final OnScanListener scanListener = new OnScanListener() {
            @Override
            public void onScanFinish(final String scanInfo, final String extra) {
                if(listener != null) {
                    Log.d(SCAN_FINISH, "onScanFinish scanInfo=" + scanInfo + ", extra=" + extra);
                    listener.onScanFinish(scanInfo);
                }
                // With isAction false, the game gets only the raw scan text and no request is
                // sent.
                if(isAction) {
                    if(checkPluginInterface()) {
                        ScanFinish(extra, loginType, scanInfo, status, userId, token, listener);
                    } else {
                        Logger.d("Not find \"com.taltevel.helper.PluginInterface\" class, Not exector action.");
                    }
                } else {
                    Logger.d("Not exec request server.");
                }
            }

            @Override
            public void onScanCancel(final String scanInfo) {
                Logger.d("Scan cancel.");
                if(listener != null) {
                    listener.onScanFinish(scanInfo);
                }
            }
        };
        // startActivity returns before the new activity is created, so registering the listener
        // after it in the same runnable still happens before any scan result can arrive.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(mActivity, CaptureActivity.class);
                intent.putExtra("extra", extra);
                activity.startActivity(intent);
                CaptureActivity.setScanListener(scanListener);
            }
        });
    }

    /**
     * Unity entry point that maps loginType case-insensitively: "qq" becomes QQ, "Wx" becomes WX,
     * and anything else, including null, stays COMMON. The activity comes from
     * UnityPlayer.currentActivity. The listener's callbacks become UnitySendMessage calls to
     * onScanFinish with the scan text, or to onActionFinish with an empty string.
     */
    public void startScan(String gameObj, String extra, String loginType, boolean isHasAccountId, String accountId, String token, boolean isAction) {
        Logger.d("startScan loginType=" + loginType);
        mGameObj = gameObj;
        LoginParams.LoginType type = LoginParams.LoginType.COMMON;
        if("QQ".equalsIgnoreCase(loginType)) {
            type = LoginParams.LoginType.QQ;
        } else if("WX".equalsIgnoreCase(loginType)) {
            type = LoginParams.LoginType.WX;
        }
        startScan(getUnityCurrentActivity(), type, isHasAccountId, accountId, token, extra, isAction, new Listener.GameListener() {
            @Override
            public void onScanFinish(String info) {
                Log.d(SCAN_FINISH, "UnitySendMessage " + SCAN_FINISH + ": " + info);
                sendMessageToUnity(SCAN_FINISH, info);
            }
            @Override
            public void onActionFinish() {
                Log.d(SCAN_FINISH, "UnitySendMessage " + ACTION_FINISH);
                sendMessageToUnity(ACTION_FINISH, "");
            }
        });
    }


    private static String connectionid;
    /**
     * Keeps the scanType of the last successful scan from one scan to the next. optString returns
     * "" when the key is missing, and "" matches neither the login branch nor the charge branch.
     */
    private static String type="login";
    /**
     * 扫描二维码成功
     * @param custominfo 自定义信息
     * @param loginType  登陆渠道
     * @param result     二维码信息 包含connectionid ip port
     */
    private void ScanFinish(String custominfo, LoginParams.LoginType loginType, String result, boolean status, String userId, String token, Listener.GameListener listener) {
        // Stored statically so loginMethod can send the same phonemac value later.
        imei = ScanHelper.getImei(mActivity);
        try {
            JSONObject scanFinishJson = new JSONObject();
            if(!TextUtils.isEmpty(result)) {
                connectionid = result.split(":")[0];
                loginUrl = "http://" + result.split(":")[1] + ":" + result.split(":")[2] + "/";
                scanFinishJson.put("command", "ScanFinish");
                scanFinishJson.put("phonemac", imei);
                scanFinishJson.put("connectionid", connectionid);
                scanFinishJson.put("custominfo", custominfo);
                Log.d(SCAN_FINISH, "scanFinishJson:" + scanFinishJson.toString());
                // An empty reply returns with no listener call. A reply that is not valid JSON, or
                // lacks "result" or "sdkinfo", leaves code null, so it falls to the failure log.
                new ScanHelper().ScanFinishWithHttps(loginUrl, scanFinishJson.toString(), new ScanHelper.ScanLoginListener() {

                    @Override
                    public void ScanLoginFinish(String result) {
                        if (TextUtils.isEmpty(result)) {
                            Log.d(SCAN_FINISH, "result is null!");
                            return;
                        }
                        String code = null;
                        String sdkInfo = null;
                        try {
                            JSONObject object = new JSONObject(result);
                            code = object.getString("result");
                            sdkInfo = object.getString("sdkinfo");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(SCAN_FINISH, "Scan success and request server callback code=" + code);
                        // Only "1" counts as success. onActionFinish fires here before the login
                        // or pay step, and those steps can fire it again, so the game may get it
                        // more than once per scan.
                        if ("1".equals(code)) {
                            if(listener != null) {
                                Log.d(SCAN_FINISH, "Request server success, notify game client.");
                                listener.onActionFinish();
                            }
                            JSONObject extObj = null;
                            try {
                                extObj = new JSONObject(sdkInfo);
                                type = extObj.optString("scanType");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // If sdkinfo cannot be parsed, type keeps its previous value and
                            // extObj stays null.
                            if (type.equals("login")) {
                                loginOK(status, userId, token, loginType, listener);
                            } else if(type.equals("charge")) {
                                payOK(loginType, extObj);
                            }
                        } else {
                            Log.d(SCAN_FINISH, "Scan finish, but request server faield.");
                        }
                    }

                });
            } else {
                Log.d(SCAN_FINISH, "qrcode data is error.");
            }
        } catch (Exception e) {
            // Failures while building or sending the request end the action with onActionFinish,
            // so the game is not left waiting.
            e.printStackTrace();
            if(listener != null) {
                listener.onActionFinish();
            }
        }
    }

    /**
     * Reuses the caller's userId and token only when status is true and both are non-null.
     * Otherwise it runs the plugin login and uses the channel user id and token from AuthInfo. A
     * failed or cancelled login ends the action with onActionFinish.
     */
    private void loginOK(boolean status, String userId, String token, LoginParams.LoginType loginType, final Listener.GameListener listener) {
        Log.d(SCAN_FINISH, "Call loginOK.");
        if(status && userId != null && token != null) {
            Log.d(SCAN_FINISH, "Already login, current userId=" + userId);
            loginMethod(loginType, userId, token, listener);
        } else {
            Log.d(SCAN_FINISH, "Executor Login opration.");
            mPluginInterface.TALTEVELLogin(mActivity, new LoginParams(loginType), new com.taltevel.helper.Listener.LoginListener() {
                @Override
                public void onloginFailed(String msg) {
                    Log.d(SCAN_FINISH, "onloginFailed, reason=" + msg);
                    if(listener != null) {
                        listener.onActionFinish();
                    }
                }

                @Override
                public void onLoginSuccess(AuthInfo info) {
                    Logger.d("loginSuccess=" + info);
                    loginMethod(loginType, info.getChannelUserId(), info.getToken(), listener);
                }

                @Override
                public void onLoginCancel() {
                    Log.d(SCAN_FINISH, "Login cancel.");
                    if(listener != null) {
                        listener.onActionFinish();
                    }
                }
            });
        }
    }

    /**
     * Filled by payOK and read later inside the asynchronous login callback, so a second charge
     * scan before that callback runs would replace them.
     */
    private String userId,amount,productName,customInfo,productId,serverId,ext,roleLevel,roleName,roleId,createRoleTime,channelName,serverName;
    /**
     * Copies the pay and role fields from sdkinfo, where a missing key gives "". It then always
     * logs in through the plugin first, enters the game, checks that the accounts match and
     * finally starts payment.
     */
    private void payOK(LoginParams.LoginType loginType, JSONObject obj) {

        try {
            Logger.d("sdkinfo:"+obj.toString());
            userId = obj.optString("userId");
            amount = obj.optString("amount");
            productName = obj.optString("productName");
            customInfo = obj.optString("customInfo");
            productId = obj.optString("productId");
            serverId = obj.optString("serverId");
            ext = obj.optString("ext");
            roleLevel = obj.optString("roleLevel");
            roleName = obj.optString("roleName");
            roleId = obj.optString("roleId");
            createRoleTime = obj.optString("createRoleTime");
            channelName = obj.optString("channelName");
            serverName = obj.optString("serverName");
            Logger.d("From server obtain params: userId=" + userId + ", serverId=" + serverId + ", amount=" + amount + "productId=" + productId
                    + ", productName=" + productName + ", customInfo=" + customInfo + ", channelName=" + channelName + ", ext=" + ext + ", serverName=" + serverName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mPluginInterface.TALTEVELLogin(mActivity, new LoginParams(loginType), new com.taltevel.helper.Listener.LoginListener() {

            @Override
            public void onloginFailed(String msg) {
                Log.d(SCAN_FINISH, "onloginFailed, reason=" + msg);
                if(mGameListener != null) {
                    mGameListener.onActionFinish();
                }
            }

            @Override
            public void onLoginSuccess(AuthInfo authInfo) {
                Logger.d("authInfo=" + authInfo);
                // The first argument is the plugin's user id and the second is userId from
                // sdkinfo. An empty roleLevel or createRoleTime becomes 0, and "1600000000" would
                // become 1600000000L.
                EnterGameParams enterGameParams = new EnterGameParams(authInfo.getUserId(), userId, serverId, serverName, roleId, roleName, TextUtils.isEmpty(roleLevel) ? 0 : Integer.valueOf(roleLevel), TextUtils.isEmpty(createRoleTime) ? 0L : Long.valueOf(createRoleTime), 0);
                mPluginInterface.TALTEVELEnterGame(enterGameParams);
                if(TextUtils.isEmpty(authInfo.getChannelUserId())) {
                    Logger.d("Channel userId is empty !");
                } else if(!authInfo.getChannelUserId().equals(User.channelUserId) && !channelName.equals("wdj") && !channelName.equals("uc")) {
                    Logger.d("The moblie phone account is not consistent with web.");
                    AlertDialog.Builder ab = new AlertDialog.Builder(mActivity);
                    ab.setTitle("请使用pc端的账号进行充值！");
                    ab.setMessage("手机端账号与网页端不一致");
                    ab.setCancelable(true);
                    ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                    return;
                }
                try {
                    // Blocks the callback's thread for two seconds before paying. ext must be a
                    // JSON string; its productDesc and goodsNum become "" when absent. A parse
                    // failure ends the action with onActionFinish.
                    Thread.sleep(2000);
                    JSONObject js = new JSONObject(ext);
                    PayParams params = new PayParams(amount, customInfo, productName, productId, js.optString("productDesc"), js.optString("goodsNum"));
                    callTALTEVELPayMethod(params);
                } catch (Exception error) {
                    if(mGameListener != null) {
                        mGameListener.onActionFinish();
                    }
                }
            }

            @Override
            public void onLoginCancel() {
                Log.d(SCAN_FINISH, "onLoginCancel.");
                if(mGameListener != null) {
                    mGameListener.onActionFinish();
                }
            }
        });
    }

    /**
     * Each pay outcome, whether success, failure or cancel, ends the action with one
     * onActionFinish on mGameListener, the listener saved by the last startScan.
     */
    private void callTALTEVELPayMethod(PayParams params) {
        mPluginInterface.TALTEVELPay(mActivity, params, new com.taltevel.helper.Listener.PayListener() {
            @Override
            public void onPaySuccess(PayInfo payInfo) {
                Log.d(SCAN_FINISH, "payInfo=" + payInfo.toString());
                if(mGameListener != null) {
                    mGameListener.onActionFinish();
                }
            }

            @Override
            public void onPayFailed(String errorMsg) {
                Log.d(SCAN_FINISH, "Pay failed, reason=" + errorMsg);
                if(mGameListener != null) {
                    mGameListener.onActionFinish();
                }
            }

            @Override
            public void onPayCancel() {
                Log.d(SCAN_FINISH, "Pay cancel.");
                if(mGameListener != null) {
                    mGameListener.onActionFinish();
                }
            }
        });
    }

    // Callback web login
    private void loginMethod(LoginParams.LoginType loginType, String uid, String token, final Listener.GameListener listener) {
        // Builds the LoginOK request from the connectionid and imei saved by ScanFinish and posts
        // it to that scan's loginUrl. sdkVersion is sent empty and loginType in its string form.
        JSONObject loginJson = new JSONObject();
        try {
            loginJson.put("command", "LoginOK");
            loginJson.put("connectionid", connectionid);
            loginJson.put("phonemac", imei);
            loginJson.put("gameid", User.gameId);
            loginJson.put("uid", uid);
            loginJson.put("token", token);
            loginJson.put("sdkVersion", "");
            loginJson.put("loginType", loginType);
            Log.i(SCAN_FINISH, "login: uid=" + uid + ", loginType=" + loginType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A non-empty reply with a "result" field leads to onActionFinish whether the code is "1"
        // or not. An empty reply, or one that is not valid JSON, only logs and sends nothing.
        new ScanHelper().LoginOKWithHttps(loginUrl, loginJson.toString(), new ScanHelper.ScanLoginOKListener() {

            @Override
            public void ScanLoginOKFinish(String result) {
                try {
                    if (TextUtils.isEmpty(result))
                    {
                        Log.d(SCAN_FINISH, "result is null!");
                        return;
                    }
                    JSONObject obj = new JSONObject(result);
                    String code = obj.getString("result");
                    Log.d(SCAN_FINISH, "Login success and request server callback code=" + code);
                    if (code.equals("1")) {
                        if(listener != null) {
                            listener.onActionFinish();
                        }
                        Log.d(SCAN_FINISH, "Request server success, notify game client.");
                    } else {
                        if(listener != null) {
                            listener.onActionFinish();
                        }
                        Log.d(SCAN_FINISH, "Request server failed, notify game client.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Calls UnityPlayer.UnitySendMessage(mGameObj, method, info) by reflection, so the Unity
     * startScan must have set mGameObj first. When the Unity classes are absent, the exception is
     * printed and the message is dropped.
     */
    private static void sendMessageToUnity(String method, String info) {
        try {
            Class<?> forName = Class.forName("com.unity3d.player.UnityPlayer");
            Method findMethod = forName.getMethod("UnitySendMessage", String.class, String.class, String.class);
            findMethod.invoke(null, mGameObj, method, info);
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the static UnityPlayer.currentActivity field by reflection and returns null when it
     * cannot be reached.
     */
    public Activity getUnityCurrentActivity() {
        Activity activity = null;
        try {
            Class<?> forName = Class.forName("com.unity3d.player.UnityPlayer");
            Field findField = forName.getField("currentActivity");
            activity = (Activity) findField.get(null);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return activity;
    }
}
