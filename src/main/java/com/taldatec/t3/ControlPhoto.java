/*
 * Unity-facing entry point for photo work. The constructor binds to UnityPlayer.currentActivity
 * and creates /photo on external storage. uploadImage launches ClipImageActivity with the Unity
 * object name, that directory and the target fileId. deletePhoto fetches a delete signature on a
 * background thread, then removes fileId from SelectPhoto.BUCKET and sends "success" or "fail" to
 * Unity's onDeletePhotoFinish. isExit checks for a local JPEG under the app's files/assets folder.
 */
package com.taldatec.t3;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ControlPhoto
{
	public static final int NONE = 0;
	/**
	 * The values 1 and 2 equal the request codes ClipImageActivity uses for the camera and the
	 * gallery.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final String IMAGE_UNSPECIFIED = "image/*";
	protected String filename;
	private String dirname;
	private Activity context;
	private String gameObjName = "";
	private UploadManager uploadManager;

	public ControlPhoto(String gameobjname)
	{
		gameObjName = gameobjname;
		// Null when Unity has no current activity; uploadImage then logs and returns.
		context = UnityPlayer.currentActivity;
		dirname = "/photo";
		File file = new File(Environment.getExternalStorageDirectory(), dirname);
		
		if (!file.exists())
		{
			file.mkdirs();
		}
	}
	
	public void uploadImage(boolean isCamera, String fileId)
	{
		if (null == context)
		{
			Log.e("ControlPhoto,uploadFromCamera", "context is null");
			return;
		}
		
		//跳转到截取界面
		Intent intent = new Intent(context, ClipImageActivity.class);
		
		Bundle bundle = new Bundle();
		bundle.putString("gameObjName", gameObjName);
		bundle.putString("dirname", dirname);
		bundle.putString("filename", filename);
		bundle.putString("fileId", fileId);
		bundle.putBoolean("isCamera", isCamera);
		intent.putExtras(bundle);
		
		context.startActivity(intent);
	}
	
	public void deletePhoto(String fileId)
	{
		// Must be created before getSign, because delete() later uses it from the background
		// thread. Each call replaces the previous manager.
		uploadManager = new UploadManager(context, null);
		getSign(fileId);
	}
	
	public String isExit(String name)
	{
		// Example: for name "a", this checks path() + "/assets/a.jpg" and returns "a.jpg" only for
		// an existing regular file. A missing file or a directory gives "".
		String path = path()+"/"+"assets/"+name+".jpg";
		
		File file=new File(path);
		if (file.exists()&&!file.isDirectory())    
		{   
		     return name+".jpg";
		} 
		
		return "";
	}
	
	private void delete(String path,String info)
	{
		Log.d("updater", "delete: " +path);
		// Both callbacks report to the same Unity method, so Unity receives one
		// onDeletePhotoFinish per successful signature.
		FileDeleteTask deleteTask = new FileDeleteTask(path,Const.FileType.Photo,SelectPhoto.BUCKET,new FileDeleteTask.IListener(){

			@Override
			public void onSuccess(Void result)
			{	
				Log.d("updater", "ControlPhoto delete success");
				UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "success");
			}

			@Override
			public void onFailure(int errorCode, String msg)
			{
				Log.d("updater", "ControlPhoto delete fail error code: " + errorCode +" errorInfo: "+msg);
				UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
			}
			
		});
		
		
		deleteTask.setRequestSign(info);
		if(uploadManager!=null)
		    uploadManager.sendCommand(deleteTask);
		else
		{
			Log.e("updater","uploadManager is null");
		}
	}
	
	private void getSign(final String id)
	{
		 final String url =SelectPhoto.SIGNURL+"?type=del&fileid="+id;
		 new Thread(new Runnable()
		 {
			 @Override
			 public void run()
			 {
				    StringBuilder builder = new StringBuilder();
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpGet httpGet = new HttpGet(url);		
					
					try
					{
						HttpResponse response = httpClient.execute(httpGet);
						HttpEntity entity = response.getEntity();
					
						BufferedReader reader = new BufferedReader(new InputStreamReader(entity.getContent()));
						
						String line = "";
						while ((line = reader.readLine()) != null)
						{
							builder.append(line);
						}
						JSONObject jsonObj = new JSONObject(builder.toString());
						String sign =(String) jsonObj.get("sign");
						Log.d("updater", "result: " +sign);
						// If the signature request fails or the sign is empty, delete is never
						// called, and Unity receives onDeletePhotoFinish with "fail".
						if(!TextUtils.isEmpty(sign))
						{
							Log.d("updater", "delete get sign: " +sign);
							// Runs on the sign thread, so the delete command is sent from that
							// background thread.
							delete(id,sign);
						}
						else
						{
							UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
						}

					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
						UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
					}
					catch (IOException e)
					{
						e.printStackTrace();
						UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						UnityPlayer.UnitySendMessage(gameObjName, "onDeletePhotoFinish", "fail");
					}
					finally
					{
						httpClient.getConnectionManager().shutdown();
					}
			  }
		     
		}).start();
		
	}
	
	private String path()
	{
		// Rebuilds the external files directory as its parent + "/files". Returns "" when that
		// directory is unavailable, and isExit then looks under "/assets".
		File dir = UnityPlayer.currentActivity.getExternalFilesDir(null);
        if(dir != null && dir.exists() && dir.isDirectory())
        {
     	   return dir.getParent()+"/files";
        }
        
        return "";
	}
}
