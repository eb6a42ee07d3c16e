package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

public abstract class BaseInterface {

    /**
     * <p>在Activity生命周期onCreate调用。</p>
     * <p>Called after the Activity is created.</p>
     * @param activity 是游戏提供的一个Activity对象
     */
    public void onCreate(Activity activity){
        Logger.d("Execute onCreate method. activity="+activity);
    }
    /**
     * <p>在Activity生命周期onRestart调用。</p>
     * <p>Called after the Activity onRestart.</p>
     * @param activity 是游戏提供的一个Activity对象
     */
    public void onRestart(Activity activity){
        Logger.d("Execute onRestart method. activity="+activity);
    }

    /**
     * <p>在Activity生命周期onStart调用。</p>
     * <p>Called after the Activity onStart.</p>
     * @param activity 是游戏提供的一个Activity对象
     */
    public void onStart(Activity activity){
        Logger.d("Execute onStart method. activity="+activity);
    }

    /**
     * <p>在Activity生命周期onResume调用。</p>
     * <p>Called after the Activity onResume.</p>
     * @param activity 是游戏提供的一个Activity对象
     */
    public void onResume(Activity activity){
        Logger.d("Execute onResume method. activity="+activity);
    }

    /**
     * <p>在Activity生命周期onPause调用。</p>
     * <p>Called after the Activity onPause.</p>
     * @param activity 是游戏提供的一个Activity对象
     */
    public void onPause(Activity activity){
        Logger.d("Execute onPause method. activity="+activity);
    }

    /**
     * <p>在Activity生命周期onStop调用。</p>
     * <p>Called after the Activity onStop.</p>
     * @param activity 是游戏提供的一个Activity对象
     */
    public void onStop(Activity activity){
        Logger.d("Execute onStop method. activity="+activity);
    }

    /**
     * <p>在Activity生命周期onNewIntent调用。</p>
     * <p>Called after the Activity onNewIntent.</p>
     * @param intent 是游戏提供的一个intent对象
     */
    public void onNewIntent(Intent intent){
        Logger.d("Execute onNewIntent method. intent="+intent);
    }
    /**
     * <p>在Activity生命周期onActivityResult调用。</p>
     * <p>Called after the Activity onActivityResult.</p>
     * @param requestCode 请求码，表示请求方
     * @param resultCode 响应码，表示响应方，resultCode = RESULT_OK 表示处理成功，RESULT_CANCELED表示取消操作
     * @param data 处理的结果数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        Logger.d("Execute onActivityResult method. requestCode="+requestCode+", resultCode="+resultCode+", data="+data);
    }
    /**
     * <p>在Activity生命周期onRequestPermissionsResult调用。</p>
     * <p>Called after the Activity onRequestPermissionsResult.</p>
     * @param requestCode The request code of the permission request
     * @param permissions The requested permissions
     * @param grantResults The grant results for the corresponding permissions
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        Logger.d("Execute onRequestPermissionsResult method. requestCode="+requestCode+", permissions="+permissions+", grantResults="+grantResults);
    }
    /**
     * <p> 在Activity生命周期onDestroy调用。 </p>
     * <p> Called after the Activity onDestroy. </p>
     * @param activity 是游戏提供的一个Activity对象
     */
    public void onDestroy(Activity activity){
        Logger.d("Execute onDestroy method. activity="+activity);
    }
    /**
     * <p>调用渠道SDK的初始化方法。(oksdk简化接口)</p>
     * <p>Call channel SDK initialization. </p>
     * @param activity 是游戏提供的一个Activity对象
     * @param info 游戏自己的参数信息
     * @param listener 接口回调
     */
    public final void TALTEVELInit(Activity activity, InitParams info, Listener.InitListener listener){
        Logger.d("call init method -> params: "+info.toString()+",  listener: "+listener);
        onInit(activity, info, listener);
    }

    /**
     * <p>调用渠道SDK的登录接口。<p>
     * <p>Call channel SDK login interface.</p>
     * @param activity 是游戏提供的一个Activity对象
     * @param info 是游戏自己的参数信息
     * @param listener 登录回调
     */
    public abstract void TALTEVELLogin(Activity activity, LoginParams info, Listener.LoginListener listener);
    /**
     * <p>游戏创建角色成功后，保存角色信息并通知渠道。<p>
     * <p>Stores the created role's information and notifies the channel.</p>
     * @param roleInfoParams 渠道的角色信息
     */
     public final void TALTEVELCreateRole( CreateRoleParams roleInfoParams){
        Logger.d("call createRole method -> params: "+roleInfoParams.toString());
        if(!TextUtils.isEmpty(roleInfoParams.getUserId())){
            User.userId = roleInfoParams.getUserId();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getChannelUserId())){
            User.channelUserId = roleInfoParams.getChannelUserId();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getServerId())){
            User.serverId = roleInfoParams.getServerId();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getServerName())){
            User.serverName = roleInfoParams.getServerName();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleId())){
            User.roleId = roleInfoParams.getRoleId();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleName())){
            User.roleName = roleInfoParams.getRoleName();
        }
        if(roleInfoParams.getCreateRoleTime() != 0){
            User.createRoleTime = roleInfoParams.getCreateRoleTime();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleCareer())){
            User.roleProfession = roleInfoParams.getRoleCareer();
        }
        createRole();
    }

    protected void createRole() {
    }
      

    /**
     * <p>游戏进入服务器后，保存角色信息并通知渠道。<p>
     * <p>Stores the role's information after entering the game and notifies the channel.</p>
     * @param roleInfoParams 渠道的角色信息
     */
    public final void TALTEVELEnterGame(EnterGameParams roleInfoParams){
        Logger.d("call enterGame method -> params: "+roleInfoParams);

        if(!TextUtils.isEmpty(roleInfoParams.getUserId())){
            User.userId = roleInfoParams.getUserId();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getChannelUserId())){
            User.channelUserId = roleInfoParams.getChannelUserId();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getServerId())){
            User.serverId = roleInfoParams.getServerId();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getServerName())){
            User.serverName = roleInfoParams.getServerName();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleId())){
            User.roleId = roleInfoParams.getRoleId();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleName())){
            User.roleName = roleInfoParams.getRoleName();
        }
        if(roleInfoParams.getRoleLevel() != 0){
            User.roleLevel = roleInfoParams.getRoleLevel();
        }
        if(roleInfoParams.getVipLevel() != 0){
            User.roleVip = roleInfoParams.getVipLevel();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleUnion())){
            User.roleUnion = roleInfoParams.getRoleUnion();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleBalance())){
            User.roleBalance = roleInfoParams.getRoleBalance();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleCareer())){
            User.roleCareer = roleInfoParams.getRoleCareer();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleGender())){
            User.roleGender = roleInfoParams.getRoleGender();
        }
        if(!TextUtils.isEmpty(roleInfoParams.getRoleFaction())){
            User.roleFaction = roleInfoParams.getRoleFaction();
        }
        if(roleInfoParams.getCreateRoleTime() != 0){
            User.createRoleTime = roleInfoParams.getCreateRoleTime();
        }
        enterGame();
    }

    protected void enterGame() {
    }
   
    /**
     * <p>游戏角色升级后，保存角色信息并通知渠道。<p>
     * <p>Stores the role's information after a level change and notifies the channel.</p>
     * @param roleUpdateParams 升级角色参数
     */
    public final void TALTEVELUpdateLevel(RoleUpdateParams roleUpdateParams) {
        Logger.d("call UpdateLevel -> params: " + roleUpdateParams.toString());
        if (!TextUtils.isEmpty(roleUpdateParams.getRoleId())) {
            User.roleId = roleUpdateParams.getRoleId();
        }
        if (!TextUtils.isEmpty(roleUpdateParams.getRoleName())) {
            User.roleName = roleUpdateParams.getRoleName();
        }
        if (roleUpdateParams.getRoleLevel() != 0) {
            User.roleLevel = roleUpdateParams.getRoleLevel();
        }
        if (roleUpdateParams.getVipLevel() != 0) {
            User.roleVip = roleUpdateParams.getVipLevel();
        }
        if (!TextUtils.isEmpty(roleUpdateParams.getRoleUnion())) {
            User.roleUnion = roleUpdateParams.getRoleUnion();
        }
        if (!TextUtils.isEmpty(roleUpdateParams.getRoleBalance())) {
            User.roleBalance = roleUpdateParams.getRoleBalance();
        }
        updatelevel();
    }

    protected void updatelevel() {
    }

    /**
     * <p>渠道SDK中的用户中心。<p>
     * <p>Channel SDK user center.</p>
     * @param activity 是游戏提供的一个Activity对象
     * @param info 游戏自己的参数信息
     */
    public void TALTEVELUserCenter(Activity activity, String info){
        Logger.d("call userCenter method -> params: "+info);
    }

    /**
     * <p>渠道SDK中的论坛专区。<p>
     * <p>Channel SDK forum.</p>
     * @param activity 是游戏提供的一个Activity对象
     * @param info 游戏自己的参数信息
     */
    public void TALTEVELEnterBBS(Activity activity, String info){
        Logger.d("call enterBBS method -> params: "+info);
    }

    /**
     * <p>渠道SDK中的交流群。<p>
     * <p>QQ group of channel SDK.</p>
     * @param activity 是游戏提供的一个Activity对象
     * @param info 游戏自己的参数信息
     */
    public boolean TALTEVELJoinQQGroup(Activity activity, String info){
        Logger.d("call enterJoin method -> params: "+info);
        return false;
    }
    /**
     * <p>调用渠道SDK的支付接口。<p>
     * <p>Payment channel SDK interface.</p>
     * @param activity 是游戏提供的一个Activity对象
     * @param roleInfo 与角色和游戏相关的信息
     * @param listener 支付结果回调
     */
    public abstract void TALTEVELPay(final Activity activity, final PayParams roleInfo, Listener.PayListener listener);

    /**
     * <p>游戏调用注销接口。<p>
     * <p>Game call logout interface.</p>
     * @param activity Is a game to provide an Activity object
     * @param info Game own parameter information
     * @param listener 注销回调
     *                 Logout callback
     */
    public abstract void TALTEVELLogout(Activity activity, String info, Listener.LogoutListener listener);

    /**
     * <p>调用渠道SDK的退出接口。<p>
     * <p>Calls the exit interface of the channel SDK.</p>
     * @param activity Is a game to provide an Activity object
     * @param listener Exit callback
     */
    public abstract void TALTEVELExit(Activity activity, Listener.ExitListener listener);

    /**
     * <p>调用渠道SDK的初始化方法。<p>
     * <p>Call channel SDK initialization method.</p>
     * @param activity 是游戏提供的一个Activity对象
     * @param info 游戏自己的参数信息
     * @param listener 回调
     */
    protected abstract void onInit(Activity activity, InitParams info, Listener.InitListener listener);
}
