// Stand-in for the phone vendor's game SDK (sign-in and billing are not rebuilt here).
// A plain stand-in: it records what the app reports, hands the registered callbacks an account, and answers
// every payment unpaid unless a test's own call sets another result. Exit is cancelled unless set to confirm.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class VivoUnionSDK {

    public static final List<Object> privacyAgreed = new ArrayList<>();
    public static final List<VivoRoleInfo> roleInfos = new ArrayList<>();
    /** Each report of completed orders: the trans numbers, then the flag. */
    public static final List<Object[]> completedOrders = new ArrayList<>();
    public static final List<OrderResultInfo> missOrders = new ArrayList<>();
    public static VivoAccountCallback accountCallback;
    public static MissOrderEventHandler missOrderEventHandler;
    public static VivoPayInfo lastPayInfo;

    /** The account the next login signs in; null cancels the login. */
    public static String[] account = {"player", "vivo-uid-1001", "vivo-token-1001"};
    public static boolean realName = true;
    public static int age = 20;
    /** The next payment's result: unpaid (a failure code) unless a test sets another. */
    public static int payCode = -2;
    public static String payTransNo = "";
    public static boolean exitConfirm;

    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void onPrivacyAgreed(Context context) {
        privacyAgreed.add(context);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    public static void login(Activity activity) {
        final VivoAccountCallback callback = accountCallback;
        final String[] signedIn = account;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (signedIn == null) {
                    callback.onVivoAccountLoginCancel();
                } else {
                    callback.onVivoAccountLogin(signedIn[0], signedIn[1], signedIn[2]);
                }
            }
        });
    }

    /** The vendor's own UI signs the user out. */
    public static void logoutFromVendor(final int requestCode) {
        main.post(new Runnable() {
            @Override
            public void run() {
                accountCallback.onVivoAccountLogout(requestCode);
            }
        });
    }

    public static void queryMissOrderResult(String uid) {
        final List<OrderResultInfo> orders = new ArrayList<>(missOrders);
        missOrders.clear();
        final MissOrderEventHandler handler = missOrderEventHandler;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.process(orders);
                }
            }
        });
    }

    public static void getRealNameInfo(Activity activity, final VivoRealNameInfoCallback callback) {
        final boolean isRealName = realName;
        final int userAge = age;
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onGetRealNameInfoSucc(isRealName, userAge);
            }
        });
    }

    public static void payV2(Activity activity, final VivoPayInfo payInfo, final VivoPayCallback callback) {
        lastPayInfo = payInfo;
        final int code = payCode;
        final OrderResultInfo result = new OrderResultInfo(code == 0 ? payTransNo : "", payInfo.cpOrderNo);
        main.post(new Runnable() {
            @Override
            public void run() {
                callback.onVivoPayResult(code, result);
            }
        });
    }

    public static void reportOrderComplete(List<String> transNos, boolean flag) {
        completedOrders.add(new Object[]{new ArrayList<>(transNos), flag});
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        roleInfos.add(roleInfo);
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        final boolean confirm = exitConfirm;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (confirm) {
                    callback.onExitConfirm();
                } else {
                    callback.onExitCancel();
                }
            }
        });
    }
}
