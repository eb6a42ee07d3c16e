/*
 * Application subclass whose onCreate, after BaseApplication's setup, loads the GlobalUtils
 * settings and then reports privacy agreement to VivoUnionSDK.
 */
package com.taltevel.helper;

import android.content.Context;

import com.taltevel.helper.utils.Logger;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class OKApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("OKApplication onCreate");
        // Runs at process start, so the static settings exist before any activity reads them.
        GlobalUtils.init(this);
        VivoConfigInfo vivoConfigInfo = new VivoConfigInfo();
        vivoConfigInfo.setPassPrivacy(false);
        VivoUnionSDK.onPrivacyAgreed(this);
    	}
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
	}
}
