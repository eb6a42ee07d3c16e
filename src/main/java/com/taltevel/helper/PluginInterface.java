/*
 * Maps the game's TALTEVEL calls and lifecycle hooks onto the PlatformState singleton, which does
 * all the platform work. The nested holder class builds the single instance only when getInstance
 * first loads it. Overridden hooks that exist in BaseInterface call super first and then
 * PlatformState.
 */
package com.taltevel.helper;

import android.app.Activity;

import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;

public class PluginInterface extends BaseInterface {

    private PluginInterface() {
    }

    private static final class PluginInterfaceHolder {
        private static final PluginInterface INSTANCE = new PluginInterface();
    }

    public static PluginInterface getInstance() {
        return PluginInterfaceHolder.INSTANCE;
    }

    @Override
    public void onCreate(Activity activity) {
        super.onCreate(activity);
        PlatformState.getInstance().onCreate(activity);

    }

    @Override
    public void TALTEVELExit(Activity activity, Listener.ExitListener listener) {
        PlatformState.getInstance().exit(activity,listener);
    }

    /**
     * loginParams is not passed on; login depends only on PlatformState's stored identity.
     */
    @Override
    public void TALTEVELLogin(Activity activity, LoginParams loginParams,
                           Listener.LoginListener listener) {
        PlatformState.getInstance().login(activity,listener);
    }

    @Override
    public void TALTEVELLogout(Activity activity, String token, Listener.LogoutListener listener) {
        PlatformState.getInstance().logout(activity,listener);
    }

    @Override
    protected void onInit(Activity activity, InitParams initParams,
                          Listener.InitListener listener) {
        // InitParams are not passed on, because PlatformState.init needs only the activity and
        // listener.
        PlatformState.getInstance().init(activity, listener);

    }

    @Override
    protected void createRole() {
        super.createRole();
        PlatformState.getInstance().createGame();
    }

    @Override
    protected void enterGame() {
        super.enterGame();
        PlatformState.getInstance().enterGame();
    }

    @Override
    public void TALTEVELPay(Activity activity, PayParams payParams, Listener.PayListener listener) {
        PlatformState.getInstance().payWithJava(activity, payParams, listener);
    }

    @Override
    protected void updatelevel() {
        super.updatelevel();

        PlatformState.getInstance().updatelevel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after super. A denial for request code 0 finishes the activity.
        PlatformState.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
