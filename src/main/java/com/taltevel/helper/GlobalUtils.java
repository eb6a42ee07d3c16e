/*
 * Loads settings into package-wide static strings in two passes: first the key/value pairs of the
 * ok_config.cfg asset, read with Properties, then the application's manifest meta-data. Other
 * classes read these fields directly, so init has to run before them; OKApplication calls it from
 * its onCreate. Every field starts as an empty string except LK_ORIENTATION, and each keeps that
 * default until a pass assigns it.
 */
package com.taltevel.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.InputStream;
import java.util.Properties;

public class GlobalUtils {
	
	/**
	 * The five fields set from ok_config.cfg become null, not empty, when their key is absent,
	 * because Properties.getProperty returns null for a missing key.
	 */
	static String PREPAY_URL="";
  static String PAY_PUBLICKEY="";
  static String PAY_CONSUME_URL="";
  static String LOGIN_AUTH_URL="";
  static String DEBUG_MODE="";
  static String GAME_ID="";
  public static String APPID ="";
  public static String APPKEY ="";
  static String CHANNEL_VERSION ="";
  static String CHANNEL_ID ="";
  static String SERVER_ID = "";
  static String TALTEVEL_LOGIN = "";
  /**
   * Default orientation, replaced only when the manifest meta-data holds LK_Orientation.
   */
  static String LK_ORIENTATION = "landscape";

	static void init(Context context){
		// If the asset is missing or fails to load, the catch below leaves the defaults in place;
		// fields assigned before a failure keep their new values.
		try(InputStream config = context.getAssets().open("ok_config.cfg")){
			Properties properties = new Properties();
			properties.load(config);
			PREPAY_URL = properties.getProperty("pre_pay_url");
			PAY_CONSUME_URL = properties.getProperty("pay_consume_url"); 
			PAY_PUBLICKEY = properties.getProperty("publicKey");
			LOGIN_AUTH_URL = properties.getProperty("login_url");
			DEBUG_MODE = properties.getProperty("debug_mode");
			Log.i("PREPAY_URL=",PREPAY_URL);
			Log.i("LOGIN_AUTH_URL=",LOGIN_AUTH_URL);
		}catch(Exception e){
			e.printStackTrace();
			Log.i("Not find in ok_config.", "");
        }
		
		// Runs even when the config file failed, so the manifest values load independently of it.
		initMetaData(context);
    }
	
	private static void initMetaData(Context context) {
		try {
			Context appContext = context.getApplicationContext();
			// GET_META_DATA is needed for appInfo.metaData to be filled; the lookup uses this
			// app's own package name.
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// With no meta-data block, every manifest-backed field keeps its default.
			if(appInfo.metaData!=null){
				Object GameId = appInfo.metaData.get("GameId");
				if(GameId!=null){
					// toString turns whatever type the manifest entry was parsed as into text; a
					// leading "<a>" marker of three characters is cut off, so "<a>1001" gives
					// "1001".
					String GameId1 = GameId.toString();
					if(GameId1.startsWith("<a>")){
						GAME_ID = GameId1.substring(3);//移除GameId指定标识符
					}else{
						GAME_ID = GameId1;
					}
				}
				Object AppId = appInfo.metaData.get("AppId");
				if(AppId!=null){
					String AppId1 = AppId.toString();
					if(AppId1.startsWith("<a>")){
						// Only AppId and AppKey are also trimmed of surrounding whitespace; the
						// other entries keep theirs.
						APPID = AppId1.substring(3).trim();//移除指定标识符
					}else{
						APPID = AppId1.trim();
					}
				}
				Object AppKey = appInfo.metaData.get("AppKey");
				if(AppKey!=null){
					String AppKey1 = AppKey.toString();
					if(AppKey1.startsWith("<a>")){
						APPKEY = AppKey1.substring(3).trim();//移除指定标识符
					}else{
						APPKEY = AppKey1.trim();
					}
				}
				Object ChannelVersion = appInfo.metaData.get("ChannelVersion");
				if(ChannelVersion!=null){
					String ChannelVersion1 = ChannelVersion.toString();
					if(ChannelVersion1.startsWith("<a>")){
						CHANNEL_VERSION = ChannelVersion1.substring(3);//移除指定标识符
					}else{
						CHANNEL_VERSION = ChannelVersion1;
					}
				}
				Object ChannelId = appInfo.metaData.get("ChannelId");
				if(ChannelId!=null){
					String ChannelId1 = ChannelId.toString();
					if(ChannelId1.startsWith("<a>")){
						CHANNEL_ID = ChannelId1.substring(3);//移除指定标识符
					}else{
						CHANNEL_ID = ChannelId1;
					}
				}
				Object SERVER = appInfo.metaData.get("SERVER_ID");
				if(SERVER!=null){
					String SERVER1 = SERVER.toString();
					if(SERVER1.startsWith("<a>")){
						SERVER_ID = SERVER1.substring(3);//移除指定标识符
					}else{
						SERVER_ID = SERVER1;
					}
				}
				Object TALTEVEL = appInfo.metaData.get("TALTEVEL_LOGIN");
				if(TALTEVEL!=null){
					String TALTEVEL2 = TALTEVEL.toString();
					if(TALTEVEL2.startsWith("<a>")){
						TALTEVEL_LOGIN = TALTEVEL2.substring(3);//移除指定标识符
					}else{
						TALTEVEL_LOGIN = TALTEVEL2;
					}
				}

				Object Orientation = appInfo.metaData.get("LK_Orientation");
				if(Orientation!=null){
					String str = Orientation.toString();
					if(str.startsWith("<a>")){
						LK_ORIENTATION = str.substring(3);//移除指定标识符
					}else{
						LK_ORIENTATION = str;
					}
				}
				Log.i("GameId：", GAME_ID+"，appId："+APPID+"，ChannelVersion："+CHANNEL_VERSION+"，ChannelId："+CHANNEL_ID+"，SERVER_ID："+SERVER_ID+"，TALTEVEL_LOGIN："+TALTEVEL_LOGIN+",LK_Orientation:"+LK_ORIENTATION);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("Not find in manifest.", "");
		}
	}
}
