/*
 * Application subclass that stores itself in a static field during onCreate, so getBaseApplication
 * returns the running instance; before onCreate runs it returns null.
 */
package com.taltevel.helper;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.taltevel.helper.utils.Logger;

/**
 * 游戏自己定义的Application类。
 * <p>不要随意修改包名</p>
 */
public class BaseApplication extends Application {
    
	private static BaseApplication mBaseApplication;
	/**
	 * <p> 不要随意修改此方法名</p>
	 */
	public static final BaseApplication getBaseApplication() {
		return mBaseApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.i("BaseApplication onCreate !");
		mBaseApplication = this;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
