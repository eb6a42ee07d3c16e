/*
 * Bridges the game-facing helper calls to VivoUnionSDK. init registers the account and
 * missed-order callbacks. A platform login yields an openId and auth token, which loginAuth sends,
 * signed, to the game's login server; the channel user id it gets back then gates payment. Payment
 * has two steps: a signed prepay request returns an order id, a signature and a notify URL, which
 * payByVivoSDK passes to VivoUnionSDK.payV2, and the shared pay callback then reports completion.
 * The single instance holds the activity, listeners, last PayParams and platform uid/token, so
 * init must run before login, the role reports or permission handling.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.taldatec.okhttp.HttpListener;
import com.taldatec.okhttp.HttpUtils;
import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoPayCallback;
import com.vivo.unionsdk.open.VivoPayInfo;
import com.vivo.unionsdk.open.VivoRealNameInfoCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

class PlatformState
{
    private static PlatformState _instanceSingle; //平台单例
    private Activity mActivity;
    private Listener.InitListener mInitListener;
    private Listener.LoginListener mLoginListener;
    private Listener.PayListener mPayListener;
    /**
     * Holds the order from the latest payWithJava call, because mVivoPayCallback is shared across
     * payments and reads it when the SDK answers.
     */
    private PayParams mPayParams;

    /**
     * Platform openId and auth token from the account callback. An empty mUid makes login() start
     * the SDK login instead of loginAuth, and both logout paths reset these to empty.
     */
    private String mUid = "";
    private String mToken = "";
    /**
     * Set only in getRealNameInfos: ages is the reported age as text, and underAge is "false"
     * below 18 and "true" from 18 on. loginAuth passes ages into AuthInfo.
     */
    String ages = "";
    String underAge = "";

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    static PlatformState getInstance()
    {
        if (_instanceSingle == null) {
            _instanceSingle = new PlatformState();
        }

        return _instanceSingle;
    }

    void onCreate(Activity activity) {
        Logger.i("PlatformState.onCreate");
    }

    /**
     * Runs on the UI thread. The listener hears of init success before the account and
     * missed-order callbacks are registered, and mInitListener later also receives the platform
     * logout event.
     */
    void init(final Activity activity, final Listener.InitListener listener) {
        Logger.i("init------");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity = activity;
                mInitListener = listener;

                VivoUnionSDK.onPrivacyAgreed(activity);

                InitInfo initInfo = new InitInfo(false,true);
                mInitListener.onInitSuccess(initInfo);

                VivoUnionSDK.registerAccountCallback(mActivity, new VivoAccountCallback() {
                    @Override
                    public void onVivoAccountLogin(String name, String openId, String authToken) {
                        mUid = openId;
                        mToken = authToken;

                        Logger.i("vivo login success and start taltevel login !");
                        loginAuth();

                    }

                    @Override
                    public void onVivoAccountLogout(int requestCode) {
                        // Clearing mUid makes the next login() go through VivoUnionSDK.login
                        // again. The event is reported through mInitListener, not a logout
                        // listener.
                        Logger.i("vivo logout success !");
                        mUid = "";
                        mToken = "";
                        mInitListener.onLogoutSuccess();
                    }

                    @Override
                    public void onVivoAccountLoginCancel() {
                        Logger.i("vivo login cancel !");
                    }
                });

                VivoUnionSDK.registerMissOrderEventHandler(mActivity,mMissOrderEventHandler);

            }
        });
    }

    /**
     * The listener is stored first because loginAuth returns without it. When mUid is already set,
     * the SDK login is skipped; otherwise the SDK login ends in the account callback registered by
     * init, which calls loginAuth.
     */
    void login(final Activity activity, final Listener.LoginListener listener) {
        Logger.i("login--------");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mLoginListener = listener;

                if (!TextUtils.isEmpty(mUid)) {
                    loginAuth();
                } else {
                    VivoUnionSDK.login(activity);
                }

            }
        });
    }

    /**
     * Exchanges the platform token for the game's own account. The token is wrapped in a JSON
     * "data" field beside channel, game, app id, version and uid. The map is signed by
     * EncryptUtils.getSign, and "sign" is added only afterwards, so it is not part of its own
     * input. mActivity must already be set by init.
     */
    private void loginAuth() {
        if (mLoginListener == null) {
            Logger.i("LoginListener is null");
            return;
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("token", mToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        User.gameId = GlobalUtils.GAME_ID;
        User.channelVersion = GlobalUtils.CHANNEL_VERSION;
        User.channelId = GlobalUtils.CHANNEL_ID;


        HashMap<String, String> signMap = new HashMap<>();
        signMap.put("channelId",User.channelId);
        signMap.put("gameId",User.gameId);
        signMap.put("appId",GlobalUtils.APPID);
        signMap.put("version",User.channelVersion);
        signMap.put("userId",mUid);
        signMap.put("data",jsonObject.toString());
        String sign = EncryptUtils.getSign(signMap);
        signMap.put("sign", sign);

        HttpUtils.post(mActivity.getApplicationContext(), GlobalUtils.LOGIN_AUTH_URL, signMap, new HttpListener() {
            @Override
            public void onSuccess(JSONObject data) {

                // Only ret_status 1 counts as success. optInt gives 0 for a missing key, so that
                // case falls to the failure branch. Setting User.channelUserId here is what lets
                // payWithJava go ahead later.
                Integer retStatus = data.optInt("ret_status");
                if(retStatus == 1){
                    JSONObject jsonData = data.optJSONObject("data");
                    String token = jsonData.optString("token");
                    User.channelUserId = jsonData.optString("userId");

                    // The game hears about the login only when TALTEVEL_LOGIN equals "java". The
                    // missed-order query and the real-name check still run in either case. ages
                    // stays empty unless getRealNameInfos has run.
                    if(TextUtils.equals("java", GlobalUtils.TALTEVEL_LOGIN)){
                        AuthInfo authInfo = new AuthInfo(User.channelUserId,token, ages,"0");
                        Logger.i("authInfo:" + authInfo.toString());
                        mLoginListener.onLoginSuccess(authInfo);
                    }
                    VivoUnionSDK.queryMissOrderResult(mUid);
                    fillRealName();
                }else{
                    Logger.i("LOGIN_FAIL:ret_status=" + retStatus);
                    mLoginListener.onloginFailed("loginAuth  is fail");
                }

            }

            @Override
            public void onFailure(String error) {
                mLoginListener.onloginFailed("loginAuth  is fail");
            }
        });

 }

    /**
     * Queries the real-name status only to show a toast. Unlike getRealNameInfos, it stores no age
     * and does not call loginAuth again; the age is logged only when the user is not real-name
     * verified.
     */
    private void fillRealName() {
        //查询vivo用户是否已实名制
        VivoUnionSDK.getRealNameInfo(mActivity,new VivoRealNameInfoCallback() {
            /**
             *
             * @param isRealName 是否实名
             * @param age        年龄
             */
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                if (isRealName == true) {
                    Toast.makeText(mActivity, "用户已实名制", Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(mActivity, "实名制失败", Toast.LENGTH_SHORT).show();
                    Logger.i("age =  " + age);
                }
            }

            @Override
            public void onGetRealNameInfoFailed() {
                Toast.makeText(mActivity, "实名制失败", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Params and listener are stored before anything else, because the shared SDK pay callback
     * reads them later. If no server login has set User.channelUserId, it returns without calling
     * the listener.
     */
    void payWithJava(final Activity activity, final PayParams payParams,
                             final Listener.PayListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPayParams = payParams;
                mPayListener = listener;

                if (TextUtils.equals(User.channelUserId, "")) {
                    Logger.i("用户名为空!");
                    return;
                }

                Date curDate =  new Date();
                // The wall-clock time with seconds, in this pattern, is sent as payMentTime.
                SimpleDateFormat formatter =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

                HashMap<String, String> signMap = new HashMap<>();
                signMap.put("userName", User.channelUserId);
                signMap.put("gameId", GlobalUtils.GAME_ID);
                signMap.put("cpId", GlobalUtils.CHANNEL_ID);
                signMap.put("gatewayId", User.serverId);
                signMap.put("chargeMoney", payParams.getAmount());
                signMap.put("chargeAmount", payParams.getGoodsNum());
                signMap.put("productId", payParams.getProductId());
                signMap.put("productDesc", payParams.getProductDesc());
                signMap.put("productName", payParams.getProductName());
                signMap.put("role", User.roleId);
                signMap.put("payMentTime", formatter.format(curDate));
                signMap.put("attachCode", payParams.getAttach());
                signMap.put("expandInfo", "");
                signMap.put("cpSignType", "MD5");
                signMap.put("var", GlobalUtils.CHANNEL_VERSION);

                // The signature covers only channel user id, channel id and game id joined
                // together, keyed with PAY_PUBLICKEY. The other map fields are not inputs to it.
                String userSign = User.channelUserId + GlobalUtils.CHANNEL_ID + GlobalUtils.GAME_ID;
                String sign = EncryptUtils.getSign(GlobalUtils.PAY_PUBLICKEY, userSign);

                signMap.put("sign", sign);

                HttpUtils.post(activity.getApplicationContext(), GlobalUtils.PREPAY_URL, signMap, new HttpListener() {
                    @Override
                    public void onSuccess(JSONObject data) {
                        try {
                            String code = "";
                            // data.get throws JSONException when "result" is absent; the catch
                            // below only prints the trace. Only the string "1" proceeds, and
                            // neither a non-"1" result nor that exception calls the pay listener.
                            code = data.get("result").toString();
                            if ("1".equals(code)) {
                                Logger.i("预支付成功");
                                String payMentId = data.optString("payMentId");
                                String expandInfo = data.optString("expandInfo");
                                String callBackURL = data.optString("callBackURL");

                                // The argument order maps the server's payMentId to the cp order
                                // number, expandInfo to the platform signature, and callBackURL to
                                // the notify URL.
                                payByVivoSDK(activity, payParams, payMentId, expandInfo, callBackURL);

                            }else {
                                Logger.i("预支付失败" + data);

                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(String error) {
                        mPayListener.onPayFailed("pay is failed");
                    }
                });


            }
        });
    }

    private void payByVivoSDK(Activity activity, PayParams payParams, String vivoOrder, String orderSignature,String notifyUrl){
        // Turns the amount string into whole hundredths, truncating: "6.00" becomes 600. A
        // non-numeric amount makes Float.valueOf throw NumberFormatException.
        Long totalFee = (long) (Float.valueOf(payParams.getAmount()) * 100);
        VivoPayInfo vivoPayInfo = new VivoPayInfo.Builder()
                .setAppId(GlobalUtils.APPID)
                .setCpOrderNo(vivoOrder)
                .setExtInfo(payParams.getAttach())
                .setNotifyUrl(notifyUrl)
                .setOrderAmount(String.valueOf(totalFee))
                .setProductDesc(payParams.getProductDesc())
                .setProductName(payParams.getProductName())
                .setRoleId(User.roleId)
                .setVivoSignature(orderSignature)
                .setExtUid(mUid)
                .build();
        Logger.i("vivoPayInfo:" + vivoPayInfo.toString());
        VivoUnionSDK.payV2(activity, vivoPayInfo, mVivoPayCallback);
    }

    /**
     * Code 0 reports the transaction number complete and gives the listener a PayInfo built from
     * mPayParams plus the SDK's cp order number. A success with an empty transaction number
     * returns with no report. -1 (cancel), -100 (unknown state) and other codes only show toasts
     * and never call the listener.
     */
    private VivoPayCallback mVivoPayCallback = new VivoPayCallback() {
        @Override
        public void onVivoPayResult(int code, OrderResultInfo orderResultInfo) {
            Logger.i("onVivoPayResult: " + orderResultInfo.getTransNo());
            Logger.i("onVivoPayResult: " + code);
            if (code == 0) {
                Logger.i("vivo支付成功!");
                if(TextUtils.isEmpty(orderResultInfo.getTransNo())){
                    return;
                }
                List<String> orders = new ArrayList<>();
                orders.add(orderResultInfo.getTransNo());
                VivoUnionSDK.reportOrderComplete(orders,false);
                Logger.i("sendCompleteOrderNotification: " + orderResultInfo.getTransNo());
                PayInfo payInfo = new PayInfo(mPayParams.getAmount(), mPayParams.getProductId(),
                        mPayParams.getProductName(), orderResultInfo.getCpOrderNumber(),mPayParams.getGoodsNum());
                if(mPayListener != null) {
                    mPayListener.onPaySuccess(payInfo);
                }
            } else if (code == -1) {
                Toast.makeText(mActivity, "取消支付", Toast.LENGTH_SHORT).show();
            } else if(code == -100){
                Toast.makeText(mActivity, "未知状态，请查询订单", Toast.LENGTH_SHORT).show();
            }else {
                Toast.makeText(mActivity, "支付失败", Toast.LENGTH_SHORT).show();
            }
        }
    };



    /**
     * Tells the listener first, then clears the stored platform identity. It makes no SDK call,
     * unlike the account logout callback.
     */
    void logout(final Activity activity, final Listener.LogoutListener listener) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i("------call logout finish !");
                listener.onLogoutSuccess();
                mUid = "";
                mToken = "";
            }
        });
    }

    /**
     * Reports the role from the static User fields, which must be filled beforehand. enterGame and
     * updatelevel send this same report, and all three need mActivity from init.
     */
    void createGame() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(User.roleId,String.valueOf(User.roleLevel),
                        User.roleName,User.serverId,User.serverName);
                VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
            }
        });
    }

    void enterGame(){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(User.roleId,String.valueOf(User.roleLevel),
                        User.roleName,User.serverId,User.serverName);
                VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
            }
        });
    }


    /**
     * On confirm, the listener is told and then System.exit(0) ends the process, so the listener's
     * work must finish synchronously. Cancel does nothing.
     */
    void exit(final Activity activity, final Listener.ExitListener listener){
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoUnionSDK.exit(activity, new VivoExitCallback() {
                    @Override
                    public void onExitConfirm() {
                        listener.onExitSuccess();
                        System.exit(0);
                    }

                    @Override
                    public void onExitCancel() {
                    }
                });
            }
        });
    }

    void updatelevel() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(User.roleId,String.valueOf(User.roleLevel),
                        User.roleName,User.serverId,User.serverName);
                VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
            }
        });
    }

    /**
     * Stores the age and then reruns loginAuth, so the AuthInfo sent on login carries it. A failed
     * query changes nothing.
     */
    private void getRealNameInfos(final Activity activity) {
        VivoUnionSDK.getRealNameInfo(activity,new VivoRealNameInfoCallback() {
            /**
             *
             * @param isRealName 是否实名
             * @param age        年龄
             */
            @Override
            public void onGetRealNameInfoSucc(boolean isRealName, int age) {
                if (age < 18) {
                    underAge = "false";
                } else {
                    underAge = "true";
                }
                ages = age + "";
                loginAuth();
            }

            @Override
            public void onGetRealNameInfoFailed() {
            }
        });
    }

    /**
     * Returns at once on null or empty input. The report call sits inside the loop with the list
     * built so far, so three orders give reports of one, two and three transaction numbers.
     */
    public void checkOrder(List<OrderResultInfo> orderResultInfos) {
        if(orderResultInfos == null || orderResultInfos.isEmpty()){
            return;
        }

        List<String> orders = new ArrayList<String>();
        for(int i = 0 ; i < orderResultInfos.size(); i ++){
            orders.add(orderResultInfos.get(i).getTransNo());
            VivoUnionHelper.reportOrderComplete(orders);
        }
    }

    private void sendProp(OrderResultInfo orderResultInfo) {
        VivoUnionHelper.reportOrderComplete(orderResultInfo.getTransNo(), true);
    }

    /**
     * Registered by init and again after a permission grant. The list it receives is passed to
     * checkOrder unchecked.
     */
    private MissOrderEventHandler mMissOrderEventHandler = new MissOrderEventHandler() {
        @Override
        public void process(List orderResultInfos) {
            checkOrder(orderResultInfos);
        }
    };

    /**
     * Only request code 0 is handled. A grant registers the same account and missed-order
     * callbacks as init. A denial or an empty result array finishes mActivity. The code relies on
     * mActivity and mInitListener set by init.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 0: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //权限同意
                    VivoUnionSDK.registerAccountCallback(mActivity, new VivoAccountCallback() {
                        @Override
                        public void onVivoAccountLogin(String name, String openId, String authToken) {
                            mUid = openId;
                            mToken = authToken;

                            Logger.i("vivo login success and start taltevel login !");
                            loginAuth();

                        }

                        @Override
                        public void onVivoAccountLogout(int requestCode) {
                            Logger.i("vivo logout success !");
                            mUid = "";
                            mToken = "";
                            mInitListener.onLogoutSuccess();
                        }

                        @Override
                        public void onVivoAccountLoginCancel() {
                            Logger.i("vivo login cancel !");
                        }
                    });

                    VivoUnionSDK.registerMissOrderEventHandler(mActivity,mMissOrderEventHandler);

                } else {
                    //权限拒绝
                    mActivity.finish();
                }
            }
        }
    }

}
