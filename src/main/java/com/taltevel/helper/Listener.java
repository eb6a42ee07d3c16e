/*
 * Groups five callback interfaces the plugin reports through. InitListener also carries
 * account-switch and logout events, so whoever implements it must handle those as well as the init
 * result.
 */
package com.taltevel.helper;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;

/**
 * The callbacks through which the channel plugin reports to the game.
 */
public interface Listener {

    interface InitListener {
        void onSwitchAccountSuccess(AuthInfo authInfo);

        void onSwitchAccountFailed(String msg);

        void onLogoutSuccess();

        void onInitSuccess(InitInfo initInfo);

        void onInitFailed(String msg);
    }

    interface LoginListener {
        void onLoginSuccess(AuthInfo authInfo);

        void onLoginCancel();

        /**
         * Named onloginFailed with a lower-case l; implementers must match that spelling.
         */
        void onloginFailed(String msg);
    }

    interface PayListener {
        void onPaySuccess(PayInfo payInfo);

        void onPayFailed(String msg);

        void onPayCancel();
    }

    interface LogoutListener {
        void onLogoutSuccess();
    }

    interface ExitListener {
        void onExitSuccess();

        void onExitCancel();
    }
}
