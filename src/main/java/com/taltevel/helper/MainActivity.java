/*
 * Test activity that drives PluginInterface end to end: onCreate fetches the singleton, hands it
 * the activity and runs initialization with a listener that only logs outcomes, and every
 * lifecycle callback is forwarded to it after the matching super call. Public methods taking a
 * View send login, role and game entry, payment, logout and exit requests with fixed sample
 * values. Login and game entry share state through User.channelUserId, which the login listener
 * sets and enterGame reads, so login has to succeed first for enterGame to send the logged-in id.
 */
package com.taltevel.helper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.taltevel.helper.callback.AuthInfo;
import com.taltevel.helper.callback.InitInfo;
import com.taltevel.helper.callback.PayInfo;
import com.taltevel.helper.model.CreateRoleParams;
import com.taltevel.helper.model.EnterGameParams;
import com.taltevel.helper.model.InitParams;
import com.taltevel.helper.model.LoginParams;
import com.taltevel.helper.model.PayParams;
import com.taltevel.helper.model.RoleUpdateParams;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.User;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * Set in onCreate; the other lifecycle methods and handlers assume it is non-null, which holds
     * because onCreate runs before them.
     */
    private PluginInterface mPluginInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by its name "test" at run time instead of through a generated R
        // constant.
        setContentView(getResources().getIdentifier("test","layout",this.getPackageName()));
        Log.i("lk", "assets路径："+getApplicationContext().getFilesDir().getAbsolutePath()  );
        getApplicationContext().getAssets();

        mPluginInterface = PluginInterface.getInstance();
        // The plugin's onCreate is called before TALTEVELInit, so it has seen the activity before
        // initialization starts.
        mPluginInterface.onCreate(this);
        mPluginInterface.TALTEVELInit(this, new InitParams(), new Listener.InitListener() {
            @Override
            public void onSwitchAccountSuccess(AuthInfo authInfo) {
                Log.i("LK_Platform", "onSwitchAccountSuccess: " + authInfo.toString());
            }

            @Override
            public void onSwitchAccountFailed(String msg) {
                Log.i("LK_Platform", "onSwitchAccountFailed: " + msg);
            }

            @Override
            public void onLogoutSuccess() {
                Log.i("LK_Platform", "onLogoutSuccess");
            }

            @Override
            public void onInitSuccess(InitInfo initInfo) {
                Log.i("LK_Platform", "onInitSuccess: " + initInfo.toString());
            }

            @Override
            public void onInitFailed(String msg) {
                Log.i("LK_Platform", "onInitFailed: " + msg);
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
		mPluginInterface.onStart(this);
    }

    protected void onStop() {
        super.onStop();
        mPluginInterface.onStop(this);
	}

    protected void onDestroy() {
        super.onDestroy();
        mPluginInterface.onDestroy(this);
        Log.i("LK_demo", "MainActivitys onDestroy");
    }

    protected void onPause() {
        super.onPause();
        mPluginInterface.onPause(this);
        Log.i("LK_demo", "MainActivitys onPause");
    }
    protected void onResume() {
        super.onResume();
        mPluginInterface.onResume(this);
        Log.i("LK_demo", "MainActivitys onResume");
    }

    public void login(View view){
        LoginParams loginParams=new LoginParams(LoginParams.LoginType.COMMON);
        mPluginInterface.TALTEVELLogin(this, loginParams, new Listener.LoginListener() {
            @Override
            public void onLoginSuccess(AuthInfo authInfo) {
                // Stores the channel user id for enterGame; cancel and failure leave the previous
                // value in place.
                User.channelUserId = authInfo.getChannelUserId();
            }

            @Override
            public void onLoginCancel() {

            }

            @Override
            public void onloginFailed(String msg) {

            }
        });
    }

    public void enterGame(View view){
    	// Role creation, game entry and level update are sent in this order, each with hard-coded
    	// sample values; the user id fields come from the last successful login.
    	CreateRoleParams createRoleParams=new CreateRoleParams("1111111",User.channelUserId,"1222","大和服","12","落花",12312312L,"战士");
    	mPluginInterface.TALTEVELCreateRole(createRoleParams);
    	EnterGameParams enterGameParams = new EnterGameParams("1111111",
                User.channelUserId,
        		"11111",
        		"大和服",
        		"123123122",
        		"落花",
                111,
        		12L,
                1);
    	mPluginInterface.TALTEVELEnterGame(enterGameParams);
        RoleUpdateParams roleUpdateParams=new RoleUpdateParams("12","落花",11,1,"0");
        mPluginInterface.TALTEVELUpdateLevel(roleUpdateParams);
    }

    public void pay(View view){
    	try {
            JSONObject jsonObject=new JSONObject();
            jsonObject.put("productDesc","10蓝钻");
            jsonObject.put("goodsNum","1");
    		PayParams payParams=new PayParams("1",
                    "customInfo", "蓝钻", "123456", "10蓝钻", "10");
			// The listener ignores every payment outcome; the try block exists because
			// JSONObject.put declares JSONException.
			mPluginInterface.TALTEVELPay(this, payParams, new Listener.PayListener() {
				@Override
				public void onPaySuccess(PayInfo payInfo) {
				}

				@Override
				public void onPayFailed(String msg) {
				}

				@Override
				public void onPayCancel() {
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

    public void updateLevel(View view){
		
    }
    
    public void logout(View view){
    	mPluginInterface.TALTEVELLogout(this,"",new Listener.LogoutListener(){

			@Override
			public void onLogoutSuccess() {
				Log.i("LK_demo","onLogoutSuccess:");
				
			}
    		
    	});
    }
    
    public void exit(View view){
    	mPluginInterface.TALTEVELExit(this,new Listener.ExitListener(){

			@Override
			public void onExitSuccess() {
				Logger.i("exit success!");
				// finish runs only after the plugin reports a confirmed exit; onExitCancel leaves
				// the activity open.
				finish();
			}

			@Override
			public void onExitCancel() {
				
			}
    		
    	});
    }


    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	Logger.i("onActivityResult");
    	// Every activity result is forwarded to the plugin unfiltered, after the platform's own
    	// handling.
    	mPluginInterface.onActivityResult(requestCode, resultCode, data);
	}
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Logger.i("id:" + KeyEvent.KEYCODE_BACK);
    	Logger.i("keyCode:" + keyCode);
		// Back is consumed by returning true, so the default back handling that would close the
		// activity never runs; closing happens only through onExitSuccess.
		if (KeyEvent.KEYCODE_BACK == keyCode){//返回键   				
			mPluginInterface.TALTEVELExit(this,new Listener.ExitListener() {

				@Override
				public void onExitSuccess() {
					Logger.i("exit success!");
					finish();
				}

				@Override
				public void onExitCancel() {
					
				}
			});
			return true;
		}
		// Every other key falls through to the default handling.
		return super.onKeyDown(keyCode, event);	
		
	}
}
