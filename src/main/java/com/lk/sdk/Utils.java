/*
 * Gathers device and app integrity data for a Unity game and reports it back to the Unity scene as
 * JSON. The entry point is check, which runs on a new background thread and picks one probe from
 * its flag. Probes cover APK and signature hashes, running tasks and services, a root test, a file
 * hash, the launching component, or a device profile. Except for the initialization flag, the JSON
 * is passed by reflection to UnityPlayer.UnitySendMessage, addressed to the object name stored by
 * init or unity_init. The static installId cache and the INSTALLATION file give every later call
 * the same install identifier.
 */
package com.lk.sdk;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Printer;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	static{
		// Runs once when the class is first loaded, so the native methods encrypto,
		// checkSystemInfo and check(int, byte[]) can bind before any caller reaches them; if the
		// library cannot be loaded, class initialization fails.
		System.loadLibrary("check");
	}
	
	/**
	 * Name of the file under the app's private files directory that stores the install identifier
	 * written once by writeInstallFile.
	 */
	private static final String INSTALL_FILE_NAME = "INSTALLATION"; 
	
	private static final String LOG_TAG = "utils";
	/**
	 * 转换成16进制字符串
	 * @param data
	 * @return
	 */
	private static String toHex(byte[] data) {
		// Two uppercase hex characters per byte; for example byte 0x3C gives "3C", and byte -1
		// (0xFF) gives index 15 from both nibbles, so "FF", because masking happens before the
		// unsigned shift.
		StringBuilder r = new StringBuilder(data.length * 2);
		for (byte b : data) {
			r.append(HEX_DIGITS[(b & 0xF0) >>> 4]);
			r.append(HEX_DIGITS[b & 0xF]);
		}
		return r.toString();
	}
	/**
	 * Although declared after toHex, this static array is set during class initialization, before
	 * any method can run.
	 */
	private static final char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5','6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
	
	public static native byte[] encrypto(byte[] data, int flag);
	
	/**
	 * 求字符串的md5码
	 * @param data
	 * @return
	 */
	public final static String MD5(String data){
		// A null string gives null instead of throwing; the bytes come from the platform default
		// charset.
		if(data == null) return null;
		return MD5(data.getBytes());
	}
	
	/**
	 * 计算一组byte[]的md5码
	 * @param data
	 * @return
	 */
	public final static String MD5(byte[] data){
		// Stays null only when no MD5 provider exists; otherwise the result is 32 uppercase hex
		// characters.
		String result = null;
		try { 
			MessageDigest digest = MessageDigest.getInstance("MD5"); 
			digest.update(data); 
			result = toHex(digest.digest());
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}		
		return result;
	
	}
	
	/**
	 * 获取应用程序的签名
	 * @param packageName
	 * @return
	 */
	private final static Signature[] getSignatures(Context context,String packageName) {
		Signature[] result = null;
		// Returns null for a null or empty name without asking the package manager.
		if(packageName==null||packageName.length()==0) return result;
		PackageManager pm = context.getPackageManager();
		PackageInfo info;
		try {
			// The GET_SIGNATURES flag fills info.signatures; an unknown package is only logged,
			// and the method returns null.
			info = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if(info!=null) 				
				result = info.signatures;
			else
				Log.e(LOG_TAG, "info is null, packageName = " + packageName);
		}catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "NameNotFoundException:"+packageName);
		}
		
		return result;
	}
	
	/**
	 * 获取应用程序的签名md5码
	 * @param packageName
	 * @return
	 */
	public final static String getSign(Context context,String packageName){		
		if(context==null||packageName == null) return null;		
		Signature[] sigs = getSignatures(context,packageName);
		// Only the first signature is hashed, so a package with several signers is identified by
		// sigs[0] alone.
		if(sigs==null||sigs.length==0) return null;
		return MD5(sigs[0].toByteArray());
	}

	/**
	 * 计算APK的MD5
	 * @param context
	 * @return
	 */
	public static final String getAPKMd5(Context context) {
		// Returns "" if reading or hashing fails, but null when context is null, so callers can
		// see either value.
		String result = "";
		if(context==null) return null;
		// Path of this app's own installed APK, which is hashed in 1 KB chunks.
		String path = context.getPackageResourcePath();
		byte[] buffer = new byte[1024];
		InputStream stream;
		try {
			stream = new FileInputStream(path);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int i;
			// read returns -1 at end of stream, which ends the loop; each chunk feeds only its
			// first i bytes into the digest.
			while((i = stream.read(buffer)) > 0)
				digest.update(buffer, 0, i);
			i = 0;
			stream.close();
			result = toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.toString();
		return result;
	}
	
	/**
	 * 计算文件MD5
	 * @param path
	 * @return
	 */
	public final static String getFileMd5(String path){
		// Null for an empty path or for anything that is not a regular file, such as a directory
		// or a missing path; "" if the read fails.
		if(path==null||path.length()<=0) return null;
		File file = new File(path);
		if(!file.isFile()) return null;
		String result = "";
		byte[] buffer = new byte[1024];
		InputStream stream;
		try {
			stream = new FileInputStream(file);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			int i;
			while((i = stream.read(buffer)) > 0)
				digest.update(buffer, 0, i);
			i = 0;
			stream.close();
			result = toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;		
	}
	
	/**
	 * 获取系统当前的运行程序/服务
	 * @param context
	 * @return
	 */
	public final static HashMap getRunningApp(Context context) {
	    // Holds "app" and "service", each a list of "package:class" strings; check case 2 splits
	    // these on the colon.
	    HashMap params = new HashMap();
	    /*************************上层App*****************************/
	    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);  
        List <ActivityManager.RunningTaskInfo> taskList = null;

        // Asks for up to 1000 tasks and records each task's top activity.
        taskList = manager.getRunningTasks(1000);
        List appList = new ArrayList();        
        for(ActivityManager.RunningTaskInfo info : taskList) {        	
        	String pn = info.topActivity.getPackageName();
        	String cn = info.topActivity.getClassName();
        	appList.add(pn+":"+cn);
        }
        params.put("app",appList);
        /*************************系统服务*****************************/
        List <ActivityManager.RunningServiceInfo> serviceList = null;
        // Asks for up to 1000 services; each entry uses the service component's package and class.
        serviceList = manager.getRunningServices(1000);
        List serviceList2 = new ArrayList();
        for(ActivityManager.RunningServiceInfo info : serviceList) {
        	String pn = info.service.getPackageName();
        	String cn = info.service.getClassName();
        	serviceList2.add(pn+":"+cn);
        }
        params.put("service", serviceList2);
        
        List<ActivityManager.RunningAppProcessInfo> runningProcessList =manager.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo info : runningProcessList)
        {
            String processName = info.processName;
            String[] pkgNameList = info.pkgList;
            
            for (String pkgName : pkgNameList)
            {
            }
            
            int importance = info.importance;
        }

        return params;
	}
	
		
	/**
	 * Starts su and feeds the command followed by exit through its standard input; the result is
	 * true whenever starting, writing and waiting complete without an exception, whatever exit
	 * value the shell returns.
	 */
	private static boolean runAsRoot(String cmd) {  
        Process process;  
        try {  
            process = Runtime.getRuntime().exec("su");  
            OutputStream os = process.getOutputStream();  
            DataOutputStream outputStream =new DataOutputStream(os);       
            cmd += "\n";  
            cmd.toString();  
            outputStream.writeBytes(cmd);  
            outputStream.flush();  
            
            cmd = "exit\n";  
            cmd.toString();
            outputStream.writeBytes(cmd);  
            outputStream.flush(); 
            // Blocks until the shell ends, which the exit line written above allows.
            process.waitFor();  
            Integer i = process.exitValue();  
            i.toString();
        } catch (Exception e) {  
        	e.printStackTrace();
            return false;  
        }  
  
        return true;  
    } 
		
	private static boolean checkRoot(){
		// A root probe with a harmless command: true means an su process could be started and run.
		return runAsRoot("echo test");
	}
	
	/**
	 * 检测已安装的程序
	 * @param context
	 */
	public final static void getInstallApps(Context context) {
	     PackageManager pm = context.getPackageManager();
	     List<PackageInfo> packlist = pm.getInstalledPackages(0);
	     for (int i = 0; i < packlist.size();i++) {
	         PackageInfo pak = (PackageInfo) packlist.get(i);
	         
	         String pn = pak.packageName;
	         ApplicationInfo ainfo = pak.applicationInfo;
	         if(ainfo==null) continue;
	        if((ainfo.flags&ApplicationInfo.FLAG_SYSTEM) > 0)	
	        	pn = pak.packageName;
	        else
	        	pn = pak.packageName;
	     }
	}
	
	/**
	 * 获取Starter 自己或者调用自己的app调用时为自己，被其他app调用为前一个启动Activity名称
	 * @param act
	 * @return
	 */
	public final static String getStarter(Activity act) {
		// Returns "" for a null activity or when no caller can be found.
		String result = "";
		if(act ==null) return result;
		// Non-null only when this activity was started for a result, which gives the caller's
		// component directly.
		ComponentName comp = act.getCallingActivity();
		if(comp!=null){
			String classname = comp.getClassName();
			String packagename = comp.getPackageName();
			result = packagename+":"+classname;
		}else{
			ActivityManager mActivityManager = (ActivityManager)act.getSystemService(Context.ACTIVITY_SERVICE);
			// At most two recent tasks: index 0 is taken as the current one, so index 1 is used as
			// the previous starter; a list with one entry leaves the result "".
			List<ActivityManager.RecentTaskInfo> mRecentApps = mActivityManager.getRecentTasks(2, ActivityManager.RECENT_WITH_EXCLUDED);
			if(mRecentApps.size()>1){
				ComponentName componentName = mRecentApps.get(1).baseIntent.getComponent();
				if(componentName!=null){
					String classname = componentName.getClassName();
					String packagename = componentName.getPackageName();
					result = packagename+":"+classname;
				}
			}
		}
		// Runs after the starter lookup whichever branch produced it.
		dumpMainLooper(act);
		return result;
	}
	
	public native static byte[] checkSystemInfo(Context context);
	
	public native static int check(int flag,byte[] data);
	/**
	 * 将主线程Looper的消息队列dump到一个空的Printer
	 * @param context
	 */
	public static void dumpMainLooper(Context context) {
		// The dump goes to a Printer that drops every line, and any Throwable is swallowed, so
		// this call never fails the caller.
		Looper mainLooper = context.getMainLooper();
		try {
			mainLooper.dump(new Printer() {			
				@Override
				public void println(String x) {
				}
			}, "AppMainLooperDump");
		} catch (Throwable t) {
		}

	}

	/**
	 * DES加密
	 * return 返回加密数据
	 * @return
	 */
	public static byte[] encrypt(byte[] key, byte[] data) {
		// Returns null on any failure, such as a key shorter than DESKeySpec accepts or a null
		// data array; the transformation "DES" uses the provider's default mode and padding.
		byte rawKeyData[] = null;
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey sk = keyFactory.generateSecret(dks);
			Cipher cp = Cipher.getInstance("DES");
			cp.init(javax.crypto.Cipher.ENCRYPT_MODE, sk, sr);

			Integer i = data.length;
			i.toString();
			rawKeyData = cp.doFinal(data);
			i = rawKeyData.length;
			i.toString();
		} catch (Exception e) {
			String result = e.toString();
			result.toString();
		}
		return rawKeyData;
	}

	/**
	 * DES 解密
	 * return 返回解密数据
	 * @return
	 */
	public static byte[] decrypt(byte[] key, byte[] encrptedData) {
		// Mirrors encrypt with the same key; a wrong key or corrupt input makes doFinal throw, and
		// null is returned.
		byte result[] = null;
		try {
			SecureRandom sr = new SecureRandom();
			DESKeySpec dks = new DESKeySpec(key);
			SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
			SecretKey sk = keyFactory.generateSecret(dks);
			Cipher cp = Cipher.getInstance("DES");
			cp.init(javax.crypto.Cipher.DECRYPT_MODE, sk, sr);
			result = cp.doFinal(encrptedData);
			String resultStr = new String(result);
			resultStr = resultStr + "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 供unity3d调用的检测入口，使用UnityPlayer.currentActivity
	 * @param flag
	 * @param data
	 */
	public void unity_check(int flag, String data){  	
    	// Reads the static field currentActivity from UnityPlayer and runs check with no callback;
    	// if Unity classes are absent, the exception is caught and nothing happens.
    	try {    	
    		Class clz =  Class.forName("com.unity3d.player.UnityPlayer");
    		String str =  "find unity class:" + clz;
    		str.toString();    		
    		if(clz!=null){		
    			Field mUtilClassField = clz.getDeclaredField("currentActivity");
    			if(mUtilClassField!=null){
    				Context context = (Context)mUtilClassField.get(null);
    				check(context,flag, data, null);
    			}			
    		}
    	}catch(Exception e){  
    		String result = e.toString();
    		result.toString();
    	}		
    }
	
	
	/***
	 * 接收Callback
	 */
	public interface CheckCallback{
		public void onComplete();
	}
	
	/**
	 * Each call starts its own thread, so results reach Unity later and out of call order; every
	 * JSON carries "action" set to flag, and a flag with no case sends only that.
	 */
	public static void check(final Context context, final int flag, final String data,final CheckCallback callback){
		
		new Thread(new Runnable() {
            @Override
            public void run() {				              
				try{
					JSONObject json = new JSONObject();
					
					json.put("action", flag);
					// For example, flag 4 with data "/sdcard/a.so" sends action 4 plus "dll"
					// holding {"name":"/sdcard/a.so","md5":...}.
					switch(flag){
					// 初始化
					case -1161903906:
						// The initialization flag builds the device profile, but its string is not
						// sent to Unity because of the check below.
						buildDeviceInfo(context,data);							
						break;
					// 系统信息
					case 1:
						if(context !=null){
							String apk =  getAPKMd5(context);
							String sign = getSign(context,context.getPackageName());
							json.put("apk", apk);
							json.put("signature", sign);
						}
						break;
					// 运行中的程序/服务
					case 2: 	
						if(context !=null){						
							HashMap app = getRunningApp(context);
							JSONArray pack = new JSONArray();
							JSONArray service = new JSONArray();
							// A key such as "com.a:com.a.Main" splits into packagename "com.a" and
							// classname "com.a.Main"; a key without a colon gives one part and is
							// skipped.
							List<String> mpack= (List<String>)app.get("app");
							{
								for(String key: mpack){
									String[] tmp = key.split(":");
									if(tmp.length > 1){
										JSONObject temp = new JSONObject();
										temp.put("packagename",tmp[0]);
										temp.put("classname",tmp[1]);
										pack.put(temp);;
									}
								}
							}
							json.put("app", pack);
							List<String> mService =(List<String>) app.get("service");
							{
								for(String key: mService){
									String[] tmp = key.split(":");
									if(tmp.length > 1){
										JSONObject temp = new JSONObject();
										temp.put("packagename",tmp[0]);
										temp.put("classname",tmp[1]);
										service.put(temp);
									}
								}
							}
							json.put("service", service);
						}
						break;
					//ROOT
					case 3:
						// checkRoot waits for the su process to end; running it here keeps that
						// wait off the caller's thread.
						json.put("root", checkRoot());
						break;
					// 文件MD5
					case 4:
						JSONObject temp = new JSONObject();
						
						// The md5 is null for a non-file path and "" on a read error, and both are
						// sent as they are.
						String filename = data;
						String filemd5 = getFileMd5(filename);
						temp.put("name", filename);
						temp.put("md5", filemd5);	
						json.put("dll", temp);
						break;
					// 启动者
					case 5:
						// Only an Activity has a calling activity or task to inspect; other
						// contexts send just the action.
						if(context !=null && (context instanceof Activity)){
							String starter =  Utils.getStarter((Activity)context);
							if(starter !=null){									
								String[] startArray = starter.split(":");
								if(startArray.length > 1){
									json.put("packagename",startArray[0]);
									json.put("classname",startArray[1]);
								}
							}
						}
						break;
					}
					
					// Every flag but initialization reports to Unity; unityTarget should be set by
					// init or unity_init first, or the message goes to a null object name.
					if(flag != -1161903906){
						json.toString();
						Utils.sendToUnity(json.toString());
            		}
				}catch(Exception e){
					e.printStackTrace();
				}
            }
		}).start();
	}	
	
	/**
	 * unity3d 调用的初始化，设置接收消息的对象名
	 * @param name
	 */
	public void unity_init(String name){    	
    	// Writes the same static target as init, so whichever runs last decides where results go.
    	unityTarget = name;
    }
	/**
	 * Android调用的初始化，设置接收消息的对象名
	 * @param name
	 */
	public static void init(String name){
		unityTarget = name;
    }
	/**
	 * 判断是否在wifi下
	 *
	 * true =  wifi
	 * @param context
	 * @return
	 */
	public static boolean checkWifiState(Context context){
		boolean result = false;
		// Only connected networks count, and the last one in the array wins: [wifi connected,
		// mobile connected] gives false, while [mobile connected, wifi connected] gives true.
		ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = cm.getAllNetworkInfo();
		if(info!=null){
			for(int i = 0; i < info.length; i++){
				if(info[i].getState() == NetworkInfo.State.CONNECTED){
					if(info[i].getType() == ConnectivityManager.TYPE_MOBILE){
						result = false;
					}
					if(info[i].getType() == ConnectivityManager.TYPE_WIFI){
						result = true;
					}
				}
			}
		}
		return result;
	}
	/**
	 * 收集初始化时的系统信息
	 * @param context
	 */
	private static final String buildDeviceInfo(Context context, String data){		
		// Returns the profile as a JSON string, or null when context is null.
		if(context == null){
			return null;
		}
		JSONObject json = new JSONObject();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();  
		int screenWidth = dm.widthPixels;  
		int screenHeight = dm.heightPixels;  
		int densityDPI = dm.densityDpi;  
		
		try {
			// Stored as "width:height:dpi", for example "1080:1920:480".
			json.put("screen", screenWidth +":"+ screenHeight +":" + densityDPI);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try{
			// Seconds since the epoch, cast to int.
			json.put("timestamp", (int) (System.currentTimeMillis() / 1000L));
			// id throws RuntimeException if the install file cannot be read or written; the outer
			// catch then stops here and returns the fields added so far.
			json.put("installid", id(context));
			
			try{
		    	// Any telephony failure, such as a missing permission, skips the rest of this
		    	// block only; the Build fields after it are still added.
		    	TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		    	json.put("deviceid", tm.getDeviceId());
		    	//国家值
		    	json.put("country", tm.getNetworkCountryIso());
		    	//运营商 代码 有MCC 和 MNC两部分组成
		    	json.put("opcode",tm.getNetworkOperator());
		    	//运营商名称
		    	json.put("opname",tm.getNetworkOperatorName());
		    	//网络类型
		    	json.put("nwtype",tm.getNetworkType());  
		    	json.put("wifi", checkWifiState(context));
		    	// A null data adds the fuller set of SIM, phone type and native check fields;
		    	// non-null data keeps the profile shorter.
		    	if(data ==null){ 
			    	//软件信息
					json.put("devicetype", tm.getPhoneType());
			    	
			    	// Bytes from the native library, sent as URL-safe Base64 under "signature".
			    	byte[] checkData = checkSystemInfo(context);
			    	int len = checkData.length;
			    	len = Base64.encodeToString(checkData, Base64.URL_SAFE).length();
			    	json.put("signature",Base64.encodeToString(checkData, Base64.URL_SAFE));
			    	json.put("simcountry", tm.getSimCountryIso());
			    	//手机网络运营商代码 
			    	json.put("simopcode", tm.getSimOperator());
			    	//手机网路运营商名 
			    	json.put("simopname", tm.getSimOperatorName());
			    	//手机卡唯一编号
			    	json.put("imsi", tm.getSubscriberId());
		    	}
			}catch(Exception e){
				
			}
			//Build指令
			json.put("sdk", Build.VERSION.SDK_INT);
			json.put("model", Build.MODEL);
			// As above, product and device names are added only when data is null.
			if(data ==null){ 
				json.put("product", Build.PRODUCT);
				json.put("industrial", Build.DEVICE);
			}				
			json.toString();
		}catch(Exception e){
			String error = e.toString();
			error.toString();
		}		
		return json.toString();
	}
	
	/**
	 * Shared target object name for UnitySendMessage; null until one of the init methods sets it.
	 */
	private static String unityTarget;	
	private static void sendToUnity(String str){
    	try {    	
    		Class clz =  Class.forName("com.unity3d.player.UnityPlayer");
    		String txt =  "find unity class:" + clz;
    		txt.toString();
    		if(clz!=null){
    			// Looks up UnitySendMessage(String, String, String) and calls it statically with
    			// the target, method "onCheckFinish" and the JSON; any reflection failure is
    			// swallowed, so without Unity this does nothing.
    			Method sendM = clz.getMethod("UnitySendMessage", String.class,String.class,String.class);
    			String tmp = "method is " + sendM + ":"+unityTarget;
    			tmp.toString();
    			if(sendM!=null){
    				sendM.invoke(null, unityTarget,"onCheckFinish",str);
    			}
    		}
    	}catch(Exception e){  
    		String result = e.toString();
    		result.toString();
    	}		
	}
	
	/**
	 * Caches the identifier after the first successful read, so the file is read at most once per
	 * process.
	 */
	private static String installId = null;
	
	
	 /**
     * Returns a unique identifier for this install. The ANDROID_ID, or a random UUID if it is missing,
     * is saved into a file; it will be the same for each call as long as the application's private storage remains intact. 
     */
    public synchronized static String id(Context context) {
        // synchronized so that two threads calling first at once cannot both write the file or
        // race on the cache.
        if (installId == null) {
            File installation = new File(context.getFilesDir(), INSTALL_FILE_NAME);
            try {
            	// The file is written only once; later calls, even in new processes, read the
            	// stored value back.
            	if(!installation.exists())
            		writeInstallFile(context,installation);
            	
            	String installID = readInstallFile(installation);

                installId = installID.toString();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return installId;
    }
    
    
    private static String readInstallFile(File installation) throws IOException {
        RandomAccessFile f = new RandomAccessFile(installation, "r");
        // Reads the whole file; its length is cast to int, which suits the short identifier
        // written here.
        byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        return new String(bytes);
    }

    private static void writeInstallFile(Context context, File f) throws IOException {
        FileOutputStream out = new FileOutputStream(f);
        
        String id = null;
        String aid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        
		// A null ANDROID_ID, or one equal to this fixed value, is replaced by a random UUID; any
		// other value is stored as it is.
		if(aid == null || "9774d56d682e549c".equals(aid)){
		    id =  UUID.randomUUID().toString();		
		}else{
			id = aid;
		}       
        out.write(id.getBytes());
        out.close();
    }
    
  
}
