/*
 * Lets the user take a camera photo or pick a gallery image, shows it for cropping, and reports an
 * uploaded URL to Unity. onCreate starts the camera or picker, and onActivityResult loads,
 * downsamples, compresses and rotates the image into mClipImageLayout. A tap on the button or menu
 * item 1 clips the image, encodes it as PNG into bytes, and starts a chain that runs across a
 * background thread and mHandler: fetch a signature, delete any file already stored under fileId,
 * then upload bytes under fileId. Unity's onSelectPhotoFinish receives the URL, or an empty string
 * on failure.
 */
package com.taldatec.t3;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.ImageColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.cm.view.ClipImageLayout;
import com.tencent.upload.Const;
import com.tencent.upload.UploadManager;
import com.tencent.upload.task.ITask;
import com.tencent.upload.task.IUploadTaskListener;
import com.tencent.upload.task.data.FileInfo;
import com.tencent.upload.task.impl.FileDeleteTask;
import com.tencent.upload.task.impl.PhotoUploadTask;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ClipImageActivity extends Activity implements View.OnClickListener
{
	
	private ClipImageLayout mClipImageLayout;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	private String filename;
	private String dirname;
    private Handler mHandler;
    
    private Uri imageUri;
    private UploadManager uploadManager;
    /**
     * Names camera files to the second, so two captures in the same second get the same file name.
     */
    SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
    private String fileId;
    /**
     * Message codes that the sign thread and the upload listeners post to mHandler, so each next
     * step of the chain runs on the main thread. NoExixt means the delete step has ended, whatever
     * its outcome, and it triggers the upload.
     */
    public static final int UpLoadError = 0x04;
    public static final int UpLoadOk = 0x05;
    public static final int NoExixt = 0x06;
    public static final int DELESIGNOK=0x07;    
    /**
     * PNG bytes of the clipped image, kept from UpLoadPhoto until the NoExixt step uploads them.
     */
    private byte[] bytes;
    
    //Unity 接收消息的对象名
    private String gameObjName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		// The cropper stays hidden until startPhotoZoom or startPhotoZoomFromCamera makes it
		// visible, so no empty crop view shows while the camera or picker is open.
		ClipImageLayout clipImageLayout = new ClipImageLayout(getApplicationContext(), null);
		clipImageLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		clipImageLayout.setVisibility(View.INVISIBLE);
		
		FrameLayout.LayoutParams btp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		FrameLayout frm = new FrameLayout(getApplicationContext());
		frm.setLayoutParams(btp);
		frm.addView(clipImageLayout);
		
		// Overlay above the cropper that holds the clip button in the top-right corner; its click
		// goes to onClick.
		RelativeLayout rel = new RelativeLayout(getApplicationContext());
		{
			Button btninner = new Button(this);
			btninner.setText(SelectPhoto.CLIPTEXT);
			btninner.setOnClickListener(this);
			RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rel.addView(btninner, rlp);
		}
		frm.addView(rel);
		
		setContentView(frm);
		
		// Extras come from ControlPhoto.uploadImage. filename is first read from the gameObjName
		// key and is then replaced by a timestamp when the camera or picker starts.
		Bundle bundle = getIntent().getExtras();
		gameObjName = bundle.getString("gameObjName");
		dirname = bundle.getString("dirname");
		filename = bundle.getString("gameObjName");
		fileId = bundle.getString("fileId");
		mClipImageLayout = clipImageLayout;
		Boolean isCamera = bundle.getBoolean("isCamera");
		// A screen recreated while the camera or gallery is open keeps waiting for that result.
		if (savedInstanceState != null)
		{
			filename = savedInstanceState.getString("filename");
		}
		else if (isCamera)
		{
			uploadFromCamera();
		}
		else
		{
			updateFromPhoto();
		}
		
		// Created after the camera or picker has been launched; both the manager and mHandler are
		// needed only once a click starts the upload chain.
		uploadManager = new UploadManager(this,null);
		
		// Runs on the main thread and advances the chain. DELESIGNOK leads to the delete, NoExixt
		// leads to the upload, and UpLoadOk or UpLoadError ends it with a message to Unity.
		mHandler = new Handler()
		{
			@Override
			public void handleMessage(android.os.Message msg)
			{
				Log.d("updater", "android Message: "+msg.what);
				switch (msg.what)
				{
					case UpLoadOk:
					{
						String result = (String)msg.obj;
						UnityPlayer.UnitySendMessage(gameObjName, "onSelectPhotoFinish",result);
						break;
					}
					
					case UpLoadError:
					{
						
						UnityPlayer.UnitySendMessage(gameObjName, "onSelectPhotoFinish", "");
						break;
					}
					
					case NoExixt:
					{
						upLoadPhoto(bytes, fileId);
						break;
					}
					case DELESIGNOK:
					{
						String result = (String)msg.obj;
						Log.d("updater", "get deleSign is OK:"+result);
						deletePhoto(fileId,result);
						break;
						
					}
				}
			}
		};

	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Keeps the timestamp name, so onActivityResult can rebuild the camera file path after the
		// activity is recreated.
		outState.putString("filename", filename);
	}
	
	/** 
     * 拍照上传
     */ 
    private void uploadFromCamera() 
    {
        Intent i = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        Date date = new Date(System.currentTimeMillis());
        filename = format.format(date);
        
        // The camera writes the full image to external storage + dirname + "/" + filename +
        // ".jpg". Request code 1 routes the result to the camera branch.
        i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory() + dirname, filename+".jpg")));
        startActivityForResult(i, 1);
    } 
	
	private void updateFromPhoto()
	{
		Date date = new Date(System.currentTimeMillis());
	    filename = format.format(date);
	    
		// Request code 2 routes the picked image's content URI to startPhotoZoom.
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);  
		startActivityForResult(intent, 2);
		
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Cancelling either the camera or the picker closes the screen and sends nothing to Unity.
		if (resultCode == RESULT_CANCELED)
		{
			Log.d("updater", "selectPhoto cancel");
			finishActivity();
			return;
		}
		
		// 拍照
        if (requestCode == 1) 
        {
        	// The camera branch runs before the null-intent check because, with EXTRA_OUTPUT set,
        	// the result intent may be null. The path is rebuilt the same way uploadFromCamera
        	// built it.
        	String path = Environment.getExternalStorageDirectory() + dirname + "/" + filename + ".jpg";
        	imageUri = Uri.fromFile(new File(path));
        	
        	// Asks the media scanner to index the new file, so the photo also appears in the
        	// gallery.
        	Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        	mediaScanIntent.setData(Uri.fromFile(new File(path)));
        	sendBroadcast(mediaScanIntent);
        	
        	startPhotoZoomFromCamera(path);
        	
        }
        
		// A gallery result needs the intent's data URI. Without an intent, nothing is loaded and
		// the screen stays open.
		if (intent == null)
		{
			return;
		}
		// 从相册选取
		if (requestCode == 2)
		{
			startPhotoZoom(intent.getData());
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (1 == item.getItemId())
		{
			// onCreateOptionsMenu adds no items, so this branch runs only if something else
			// supplies an item with id 1.
			Bitmap result = mClipImageLayout.clip();
			UpLoadPhoto(result);
			Log.d("updater", "UpLoadPhoto");
			finishActivity();
		}

		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onClick(View v)
	{
		// finish() is requested right after the chain starts. The sign request, delete and upload
		// carry on through the background thread and mHandler.
		Bitmap result = mClipImageLayout.clip();
		UpLoadPhoto(result);
		Log.d("updater", "UpLoadPhoto");
		finishActivity();
	}
	
	private void UpLoadPhoto(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument has no effect here.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		bytes = baos.toByteArray();
		
		Log.d("updater", "UpLoadPhoto id："+fileId );
		getSign(fileId);
	}
	
	private void getSign(String fileId)
	{
		 // The same signature request is used for every clip. It asks for a delete signature for
		 // fileId, which deletePhoto then uses.
		 final String url =SelectPhoto.SIGNURL+"?type=del&fileid="+fileId;
		 Log.d("updater", "getSign: " +url);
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
						Log.d("updater", "delete result: " +sign);
						
						// If the request fails, the JSON has no "sign", or the sign is empty, no
						// upload happens and Unity gets the empty failure result.
						if(!TextUtils.isEmpty(sign))
						{
						  Message msg = Message.obtain();					
					      msg.obj = sign;
					      msg.what = DELESIGNOK;
					      mHandler.sendMessage(msg);
						}
						else
						{
							mHandler.sendEmptyMessage(UpLoadError);
						}


					}
					catch (ClientProtocolException e)
					{
						e.printStackTrace();
						mHandler.sendEmptyMessage(UpLoadError);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						mHandler.sendEmptyMessage(UpLoadError);
					}
					catch (JSONException e)
					{
						e.printStackTrace();
						mHandler.sendEmptyMessage(UpLoadError);
					}
					finally
					{
						// Releases the client's connections on every path, including after
						// exceptions.
						httpClient.getConnectionManager().shutdown();
					}
			  }
		     
		}).start();
		
	}
	
	private void startPhotoZoom(Uri uri)
	{
		if (null == uri)
		{
			Log.e("updater","startPhotoZoom uri is null");
			return;
		}

		mClipImageLayout.setVisibility(View.VISIBLE);
		// Needs a file-system path because ExifInterface and comp both read from a path rather
		// than from a URI.
		String realFilePath = getRealFilePath(this, uri);//获取照片的真实路径
		if(null == realFilePath)
		{
			Log.e("updater","realFilePath is null");
			return;
		}
		int degree = 0;
		
		ExifInterface exifInterface = null;
		try
		{
			exifInterface = new ExifInterface(realFilePath);
		}
		catch (Exception e)
		{
			Log.d("updater", "cannot read exif"+e);
		}
		
		if(exifInterface!=null)
		{
			// -1 means there is no orientation tag. Only the 90, 180 and 270 values rotate the
			// image; every other value, including mirrored ones, keeps degree at 0.
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,-1);
			if(orientation != -1){
				// We only recognize a subset of orientation tag values
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
				}
				
		   }
		}
		
		Bitmap resizedBitmap=comp(realFilePath);
		Log.d("updater", "startPhotoZoom degree: " +degree);
		// Example: a 480x640 bitmap rotated by 90 becomes 640x480, because createBitmap applies
		// the matrix and the filter flag smooths the result.
		if((degree!=0)&&resizedBitmap!=null)
		{
			// createa matrix for the manipulation
			Matrix matrix= new Matrix();
			
			int width = resizedBitmap.getWidth();
			int height = resizedBitmap.getHeight();
			matrix.setRotate(degree);
			
			// recreate the new Bitmap
			resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0,
					width, height, matrix, true);

		}
		
		// A null bitmap means the file could not be decoded. The cropper has already been made
		// visible but stays empty.
		if(resizedBitmap==null)
		{
		    Log.e("updater","bitmap is null");
		    return;
		}
		mClipImageLayout.setImage(resizedBitmap);
	}
	
	//拍照上传
	private void startPhotoZoomFromCamera(String path)
	{
		// Same steps as startPhotoZoom, but takes the camera file path directly instead of
		// resolving a URI.
		if(TextUtils.isEmpty(path))
		{
			Log.e("updater","startPhotoZoomFromCamera filePath is null");
			return;
		}
		
		int degree = 0;
		
		ExifInterface exifInterface = null;
		try
		{
			exifInterface = new ExifInterface(path);
		}
		catch (IOException e)
		{
			Log.d("updater", "cannot read exif"+e);
		}
		
		if(exifInterface!=null)
		{
			int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,-1);
			if(orientation != -1){
				// We only recognize a subset of orientation tag values
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
				default:
					break;
				}
			}
		}
		

		mClipImageLayout.setVisibility(View.VISIBLE);
		Bitmap resizedBitmap=comp(path);
		Log.d("updater", "startPhotoZoomFromCamera degree: " +degree);
		if((degree!=0)&&resizedBitmap!=null)
		{
			// createa matrix for the manipulation
			Matrix matrix= new Matrix();
			
			int width = resizedBitmap.getWidth();
			int height = resizedBitmap.getHeight();
			matrix.setRotate(degree);
			
			// recreate the new Bitmap
			resizedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, 
		                          width, height, matrix, true);

		}
		
		if(resizedBitmap==null)
		{
		    Log.e("updater","bitmap is null");
		    return;
		}
		mClipImageLayout.setImage(resizedBitmap);
	}
	
	/**
	 * 按480x800采样缩小后再做质量压缩
	 * */
	private Bitmap comp(String srcPath)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first decode fills only outWidth and outHeight, without allocating pixels, so the
		// sample size can be chosen before the real decode.
		options.inJustDecodeBounds = true;// 只读边,不读内容
		BitmapFactory.decodeFile(srcPath, options);
		options.inJustDecodeBounds = false;
		
		float hh = 800f;// 这里设置高度为800f
		float ww = 480f;// 这里设置宽度为480f

		int be = 1;
		// Example: a 3264x2448 landscape image gives 3264/480 = 6, and a 2448x3264 portrait image
		// gives 3264/800 = 4. Square images take the first branch: 2400x2400 gives 5.
		if (options.outWidth >= options.outHeight && options.outWidth > ww)
		{
			be = (int)(options.outWidth / ww);
		}
		else if (options.outWidth < options.outHeight && options.outHeight > hh)
		{
			be = (int)(options.outHeight / hh);
		}

		if (be <= 0)
		{
			be = 1;
		}

		options.inSampleSize = be;// 设置缩放比例

		// RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		// Returns null if the file is not a decodable image. compressImage passes that null
		// through.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, options);

		// 质量压缩
		bitmap =compressImage(bitmap);

		return bitmap;
	}
	
	/**
	 * 质量压缩
	 */
	private Bitmap compressImage(Bitmap image)
	{
		 if (image == null)
	            return null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		// The returned bitmap is decoded from the last JPEG, so it carries that quality's
		// artifacts. At quality 0 the loop stops even if the data is still over 100 KB.
		int options = 100;
		// Integer division means the loop runs while the encoded size is at least 101 KB. The
		// quality steps down by 10 on each pass: 90, 80, and so on, down to 0.
		while (baos.toByteArray().length / 1024 > 100 && options > 0)
		{ // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}
	
	private void finishActivity()
	{
		
		finish();
	}
	/**
	 * Returns null when uri is null, when the scheme is neither file nor content, or when the
	 * query gives no cursor, no row or no DATA column.
	 */
	public static String getRealFilePath(final Context context, final Uri uri)
	{
		if (null == uri)
			return null;
		final String scheme = uri.getScheme();
		String data = null;
		if (scheme == null)
		{
			data = uri.getPath();
		}
		else if (ContentResolver.SCHEME_FILE.equals(scheme))
		{
			data = uri.getPath();
		}
		else if (ContentResolver.SCHEME_CONTENT.equals(scheme))
		{
			Cursor cursor = context.getContentResolver().query(uri, new String[] { ImageColumns.DATA }, null, null, null);
			if (null != cursor)
			{
				if (cursor.moveToFirst())
				{
					int index = cursor.getColumnIndex(ImageColumns.DATA);
					if (index > -1)
					{
						data = cursor.getString(index);
					}
				}
				cursor.close();
			}
		}
		return data;
	}
	
	private void deletePhoto(String fileId,String result)
	{
		Log.d("updater", "deletePhoto id: " +fileId);
		// Both the success and the failure callbacks post NoExixt, so the upload always follows
		// the delete attempt. Error code -197 is only logged as "no such file".
		FileDeleteTask deleteTask = new FileDeleteTask(fileId,Const.FileType.Photo,SelectPhoto.BUCKET,new FileDeleteTask.IListener(){

			@Override
			public void onSuccess(Void result)
			{	
				Log.d("updater", "图片已经存在，尝试删除并且成功");
				mHandler.sendEmptyMessage(NoExixt);
			}

			@Override
			public void onFailure(int errorCode, String msg)
			{
				if(errorCode==-197)
				{
					mHandler.sendEmptyMessage(NoExixt);
					Log.d("updater", "没有此图片，不用删除");
				}
				else
				{
					mHandler.sendEmptyMessage(NoExixt);
					Log.d("updater", "图片已经存在，尝试删除但是失败: " + errorCode +"  "+ msg);
				}
			}
			
		});
		
		
		// The signature obtained by getSign authorizes this delete.
		deleteTask.setRequestSign(result);
		if(uploadManager!=null)
		    uploadManager.sendCommand(deleteTask);
		else
		{
			Log.e("updater","uploadManager is null");
		}
	}
	
	/**
	 * 上传图片
	 */
	private void upLoadPhoto(byte[]b,String fileId)
	{
		
		Log.d("updater", "upLoadPhoto id: " +fileId);
		// Uploads to the same bucket and fileId as the delete, so the new image takes the old
		// one's place. Success posts the URL as UpLoadOk, and failure posts UpLoadError, which
		// sends Unity an empty string.
		PhotoUploadTask myTask = new PhotoUploadTask(b, new IUploadTaskListener(){

			@Override
			public void onUploadStateChange(ITask.TaskState state)
			{
			}

			/**
			 * 上传完成
			 * @param result 上传成功的结果. 
			 */
			@Override
			public void onUploadSucceed(FileInfo result)
			{
				 Log.i("updater", "upload succeed: "+result.url);
				 
				 //发消息通知上传结果
				 Message msg = new Message();
				 msg.what = UpLoadOk;
				 msg.obj = result.url;
				 
				 mHandler.sendMessage(msg);

			}

			@Override
			public void onUploadProgress(long totalSize, long uploadSize)
			{
			}

			/**
			 * 上传失败
			 * @param retCode     错误码 
			 * @param msg         错误描述
			 */
			@Override
			public void onUploadFailed(int retCode, String msg)
			{
				Log.i("updater", "上传结果:失败! ret:" + retCode + " msg:" + msg);
				mHandler.sendEmptyMessage(UpLoadError);
			}
		});

		myTask.setBucket(SelectPhoto.BUCKET);
		myTask.setFileId(fileId);
		if(uploadManager!=null)
			uploadManager.upload(myTask);
		else
		{
			Log.e("updater","uploadManager is null");
		}
	
	}
}
