/*
 * Entry activity that gates game start behind two consent dialogs and a runtime permission check.
 * onCreate shows the privacy text and loads the permissions and textTitles keys from
 * ok_config.cfg; agreeing opens the user agreement, and agreeing to that proceeds at once if the
 * userAgreement preference is set, or else first shows a permission list built from textTitles.
 * next then either hands a relaunch intent straight to the game's main activity or shows an
 * optional splash and picks the target activity from string resources, after which permissions
 * listed in the config are requested before the target starts and this activity finishes.
 * Disagreeing at either dialog finishes the activity.
 */
package com.taltevel.helper;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.taltevel.dialog.AgreementDialog;
import com.taltevel.helper.utils.Define;
import com.taltevel.helper.utils.Logger;
import com.taltevel.helper.utils.SplashView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OKGameLauncherActivity extends Activity  {
	private Intent localIntent;
	private String activityName;
	private AgreementDialog.Builder builder;
	/**
	 * Callback run when the positive button of the permission list dialog is pressed.
	 */
	public interface OnAgreementListener {
		void agree();
	}
	/**
	 * The dialog currently on screen; showPrivacy replaces it on each call, so each click handler
	 * dismisses the most recently shown one.
	 */
	Dialog  dialog_yinsi;
	DialogInterface dialog;
	private SharedPreferences spf;
	SharedPreferences sp;
	/**
	 * Comma-separated text from the textTitles config key, shown as the permission list; null when
	 * the key is absent, which TextUtils.isEmpty later treats as empty.
	 */
	String textContext="";
	String result="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The dialog is shown before sp and the config values are set; this works because they are
		// only read from button handlers, which cannot run until onCreate has returned on the main
		// thread.
		showPrivacy("privacy.txt");
		sp = this.getSharedPreferences("userAgreement", 0);

		Properties properties = new Properties();
		try (InputStream config = this.getAssets().open("ok_config.cfg")) {
			properties.load(config);
            result = properties.getProperty("permissions");
            textContext=properties.getProperty("textTitles");
		} catch (IOException e) {
			Logger.e("not find ok_config.cfg file or permissions param!");
			e.printStackTrace();
		}



    }

	public void onClickAgree(View view) {
		dialog_yinsi.dismiss();
		// Accepting the privacy policy moves on to the user agreement text.
		showPrivacy("user_agreement.txt");
	}

	public void onClickDisagree(View view) {
		dialog_yinsi.dismiss();
		finish();
	}

	public void onClickAgreeUser(View view) {
		dialog_yinsi.dismiss();
		// The stored flag skips the permission list on later launches; it is written only when
		// that list's positive button is pressed.
		if(sp.getBoolean("userAgreement", false)){
			Logger.e("agree permissions !");
			next();
		}else{
			Logger.e(" not  agree permissions !");

			showAgreementDialog(this, textContext, new OnAgreementListener() {
				@Override
				public void agree() {
					next();
					SharedPreferences.Editor editor= sp.edit();
					editor.putBoolean("userAgreement", true);
					editor.apply();
				}
			});
		}

	}

	public void onClickDisagreeUser(View view) {
		dialog_yinsi.dismiss();
		finish();
	}

	/**
	 * 主窗口
	 */
	private void next(){
		Intent intent = getIntent();
		Logger.d("OKGameLauncherActivity intent=" + intent);
		Logger.d("intent.getFlags=" + intent.getFlags() + "   intent.getExtras=" + intent.getExtras());
		Bundle bundle = intent.getExtras();
		// The flags must equal exactly NEW_TASK plus SINGLE_TOP, with no other bit set, and extras
		// must be present; only then is the intent redirected to the game's main class, and this
		// branch finishes the activity in every case.
		if ((Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP) == intent.getFlags()
                && bundle != null) {
			if (getResId(Define.gameMainName) != 0) {
				String className = getString(getResId(Define.gameMainName));
				if (!TextUtils.isEmpty(className)) {
					// The incoming intent is reused with its extras, so they reach the game
					// activity; REORDER_TO_FRONT replaces all of its original flags.
					intent.setClassName(this, className);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(intent);
					Logger.d("startActivity: " + className);
				} else {
					Logger.e("Please configured GameMainActivity tag in the config.xml !");
				}
			} else {
				Logger.e("Need GameMainActivity tag in the config.xml template !");
			}
			finish();
		} else {
            // 设置横竖屏属性
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			SplashView splashView = new SplashView(this);
			int splasType = loadSplasView(this, splashView);
			// -1000 from loadSplasView means no splash image could be opened, so the target is
			// chosen at once without a splash screen.
			if (splasType == -1000) {
				// When a string resource exists under the cmcc entry name, that target is used
				// instead of the game class.
				if (getResId(Define.cmccEnterName) == 0) {
					switch2View();
				} else {
					switchCMCCView();
				}
			} else { 
				// 设置横竖屏属性
				setRequestedOrientation(splasType); // 横屏为0 ,竖屏是1
				setContentView(splashView);
				// 2秒后启动
				Handler handler = new Handler();
				// After a 2000 ms delay the same target choice as in the no-splash case runs.
				handler.postDelayed(new Runnable() {
					public void run() {
						if (getResId(Define.cmccEnterName) == 0) {
							switch2View();
						} else {
							switchCMCCView();
						}
					}
				}, 2000);
			}
		}
	}

	/**
	 * 切换到主窗口
	 */
	private void switch2View(){
		// The target class name is read from the string resource named by Define.gameClassName.
		activityName = getString(getResources().getIdentifier(new String(
				Define.gameClassName), "string", getPackageName()));
		localIntent = getIntent();
		String data = localIntent.getDataString();
		// A launch data string with the fixed startapp prefix is copied into the new intent under
		// both "uc_data" and "data"; any other launch data is dropped.
		if (data != null && data.startsWith("aligames://gamecenter/startapp")) {
			Logger.d("test", "data=" + data);
			localIntent = new Intent();
			localIntent.putExtra("uc_data", data);
			localIntent.putExtra("data", data);
		} else {
			localIntent = new Intent();
		}
		Logger.i("开始检测手机版本");
		// From API 23 on, the permission check runs first and checkAndRequestPermission or
		// onRequestPermissionsResult starts the target; older versions start it directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Logger.i("开始申请权限");
			checkAndRequestPermission();
		} else {
			startActivity();
		}
		
	}

	/**
	 * 切换到cmcc_enter
	 */
	private void switchCMCCView(){
		activityName = getString(getResources().getIdentifier(new String(
				Define.cmccEnterName), "string", getPackageName()));
		localIntent = new Intent();
		Logger.i("开始检测手机版本");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Logger.i("开始申请权限");
			checkAndRequestPermission();
		} else {
			startActivity();
		}
		
	}
	
	private void startActivity(){
		// Needs localIntent and activityName set by switch2View or switchCMCCView; finishing here
		// means back from the target does not return to this launcher.
		localIntent.setClassName(this.getPackageName(), activityName);
		Logger.i("游戏主页：" + activityName);
		startActivity(localIntent);
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logger.d("onNewIntent: " + intent);
	}


	/**
	 * 获取资源ID。
	 * 
	 * @param resourceName
	 * @return 资源ID
	 */
	private int getResId(byte[] resourceName) {
		// Returns 0 when no string resource has that name; the byte array becomes the name through
		// the platform default charset.
		int result = getResources().getIdentifier(new String(resourceName),
				"string", getPackageName());
		return result;
	}


	/**
	 * 申请权限
	 */
	@TargetApi(23)
	private void checkAndRequestPermission(){
		List<String> lackedPermission = new ArrayList<String>();
		String   permission1 ="";
		Properties properties = new Properties();
		try (InputStream config = this.getAssets().open("ok_config.cfg")) {
			properties.load(config);
			permission1 = properties.getProperty("permissions");
		} catch (IOException e) {
			Logger.e("not find ok_config.cfg file or permissions param!");
			e.printStackTrace();
		}
		Logger.i(" 敏感权限："+ permission1);
		if (!TextUtils.isEmpty(permission1)) {
			// Entries are used exactly as written between commas, with no trimming; for "A,B" with
			// only A granted, B alone is requested.
			String[] split = permission1.split(",");
			for (String s : split) {
			    if(checkSelfPermission(s) != PackageManager.PERMISSION_GRANTED) {
                    lackedPermission.add(s);
                }
			}
		}
		if (lackedPermission.size() == 0) {
			// With nothing missing the target starts at once; the guard keeps startActivity from
			// running before a target is set.
			if(localIntent!=null&&!TextUtils.isEmpty(activityName)){
				startActivity();
			}
		} else {// 请求权限方法
			Logger.i("缺少权限");
			String[] requestPermissions = new String[lackedPermission.size()];
			lackedPermission.toArray(requestPermissions);
			requestPermissions(requestPermissions, 1024);
		}
	}

	/**
	 * 加载开屏。
	 * 
	 * @param context
	 *            上下文句柄
	 * @return 横竖屏信息
	 */
	private int loadSplasView(Context context, View splashView) {
		// Defaults to portrait; only an image wider than tall gives landscape, so 1920x1080 gives
		// landscape and 1080x1080 stays portrait.
		int result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		try (InputStream is = context.getAssets()
					.open("channel_splash.png")) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
			splashView.setBackground(new BitmapDrawable(bitmap));
			if (options.outWidth > options.outHeight) {
                result = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
		} catch (IOException e) {
			Logger.w("IOException: not find channel_splash.png image");
			// Only an IOException, such as a missing asset, gives -1000.
			result = -1000;
		}
		return result;
	}

	@TargetApi(23)
	private boolean hasAllPermissionsGranted(int[] grantResults) {
		// An empty results array counts as all granted, since the loop never finds a denial.
		for (int grantResult : grantResults) {
			if (grantResult == PackageManager.PERMISSION_DENIED) {
				return false;
			}
		}
		return true;
	}
	    
	@TargetApi(23)
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		Logger.i("权限检测:"+grantResults.toString());
		// Any other request code, or any denial, takes the else branch: a toast, the app's system
		// settings page, then finish.
		if (requestCode == 1024 && hasAllPermissionsGranted(grantResults)) {
			Logger.i("权限已授予");

			if(localIntent!=null&&!TextUtils.isEmpty(activityName)){
				startActivity();
			}
		} else {
			
			Toast.makeText(OKGameLauncherActivity.this, "应用缺少必要的权限！请点击\"权限\"，打开所需要的权限。",Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.parse("package:" + getPackageName());
            intent.setData(uri);
            startActivity(intent);
			finish();
		}
	}

	public void showPrivacy(String path) {
		String text = initAssets(path);
		View view1;
		if(path.equals("privacy.txt")) {
			// The privacy file and every other path use different layouts and titles; both layouts
			// must contain tv_title and tv_content.
			view1 = LayoutInflater.from(OKGameLauncherActivity.this).inflate(R.layout.dialog_privacy_show, null);
		}else{
			view1 = LayoutInflater.from(OKGameLauncherActivity.this).inflate(R.layout.dialog_user_show, null);
		}
		TextView tv_title=(TextView) view1.findViewById(R.id.tv_title);
		if(path.equals("privacy.txt")) {
			tv_title.setText("隐私政策");
		}else{
			tv_title.setText("用户协议");
		}
		TextView tv_content = (TextView) view1.findViewById(R.id.tv_content);
		tv_content.setText(text);
		dialog_yinsi = new AlertDialog.Builder(OKGameLauncherActivity.this)
				.setView(view1).show();
		// Touching outside does not close it, so the user has to press one of its buttons.
		dialog_yinsi.setCanceledOnTouchOutside(false);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		WindowManager.LayoutParams params = dialog_yinsi.getWindow().getAttributes();
		// Sized from the screen in pixels with integer math: on 1080x1920 the dialog is 864 wide
		// and 960+300=1260 tall.
		params.width = (int) (dm.widthPixels * 4 / 5);
		params.height = (int) (dm.heightPixels * 1 / 2) + 300;
		dialog_yinsi.getWindow().setAttributes(params);
		dialog_yinsi.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}

	public String initAssets(String path) {
		String text = null;
		try (InputStream open = getAssets().open(path)) {
			text = getString(open);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return text;
	}
	/**
	 * Reads the stream as UTF-8 line by line and appends a newline after each line, so "a\r\nb"
	 * becomes "a\nb\n"; the caller is left to close the stream.
	 */
	public static String getString(InputStream inputStream) {
		InputStreamReader inputStreamReader = null;
		try {
			inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader reader = new BufferedReader(inputStreamReader);
		StringBuffer sb = new StringBuffer("");
		String line;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
				sb.append("\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * 显示权限列表对话框
	 */

	private void showAgreementDialog(final Context context, String permissions,
	                                 final OnAgreementListener onAgreementListener) {

		ArrayList<String> listsPermission = new ArrayList<>();
		Logger.i("权限说明:",permissions);
		String ps="";
		if (!TextUtils.isEmpty(permissions)) {
			String[] split = permissions.split(",");
			for (String s : split) {
				// Each entry becomes a <p> element; toUtf8 reverses the ISO-8859-1 decoding that
				// Properties.load applies, restoring UTF-8 text stored in the config file.
				ps = ps+"<p>"+toUtf8(s)+"\n"+"</p>";
			}
		}
		builder = new AgreementDialog.Builder(context);
		builder.setMessage(ps);
		builder.setTitle("权限列表");
		builder.setPositiveButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				onAgreementListener.agree();
			}
		});

		builder.setNegativeButton(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The negative button also calls next, but the userAgreement flag stays unset, so
				// the list appears again on the next launch.
				next();
			}
		});
		builder.create();
	}
	public static String toUtf8(String str) {
		String result = null;
		try {
			// Encodes the characters back to their ISO-8859-1 bytes and decodes those bytes as
			// UTF-8; returns null if that throws.
			result = new String(str.getBytes("iso-8859-1"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return result;

	}
	public boolean callUnity(String ObjectName, String methodName, String prama) {
		try
		{
			// The class is looked up by name, so no compile-time dependency on it is needed; a
			// missing class returns false.
			Class unity = Class.forName("com.unity3d.player.UnityPlayer");
			Method load = unity.getMethod("UnitySendMessage",String.class,String.class,String.class);
			load.invoke(unity,ObjectName,methodName,prama);
			// true only means the call returned; the four reflection failures below give false,
			// and any other exception propagates.
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		} catch (NoSuchMethodException e) {
			return false;
		} catch (IllegalAccessException e) {
			return false;
		} catch (InvocationTargetException e) {
			return false;

		}

	}
}
