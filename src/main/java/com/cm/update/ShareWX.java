/*
 * Connects a Unity game to a share controller. The constructor stores the Unity object name and
 * registers a listener that reports share success, failure or cancel back to that object as
 * onShareWXFinish. Text, link and network-image shares go straight to the controller. Local images
 * are first downscaled and rewritten to Screen_2.jpg under path(). getandSaveCurrentImage captures
 * the activity's window as a bitmap, saves it as JPEG to Screen_1.jpg and sends that path to
 * Unity; every path depends on UnityPlayer.currentActivity being set.
 */
package com.cm.update;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.lk.wx.share.wxapi.LKShareController;
import com.lk.wx.share.wxapi.callback.WXCallBackListener;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareWX {
	
	private LKShareController lkShareController;
	
	/**
	 * Name of the Unity GameObject that receives every UnitySendMessage callback from this class.
	 */
	private String gameObjName = "";
	/**
	 * Set only by getandSaveCurrentImage; savePic reads it just for its log line.
	 */
	private String filepath;
	
    /**
     * Target box used by decodeBitmap to pick a subsampling factor.
     */
    public static final float DISPLAY_WIDTH = 200;
    public static final float DISPLAY_HEIGHT = 200;
	
	public ShareWX(String name, String appId) {
        Log.d("wgq", "initShare ");
        lkShareController = new LKShareController();
		gameObjName = name;
		Log.d("wgq", String.valueOf(appId));
		initShare(appId);
	}

	private void initShare(String appId) {
		// With no appId the controller is never initialized and no listener is registered, so no
		// share results ever reach Unity.
		if (appId == null || appId.length() == 0) {
			Log.e("wgq", "wxappid is null");
			return ;
		}
		
        lkShareController.TALTEVELInitWX(UnityPlayer.currentActivity, appId, new WXCallBackListener(){
        	
        	@Override
        	public void onShareSuccess(String msg) {
                Log.d("wgq", "onShareSuccess");
                UnityPlayer.UnitySendMessage(gameObjName,"onShareWXFinish","success");
        	}
        	
        	@Override
        	public void onShareFail(String msg) {
                Log.d("wgq", "onShareFail");
                UnityPlayer.UnitySendMessage(gameObjName,"onShareWXFinish","fail");


        	}
        	
        	

			@Override
			public void onShareCancel(String msg) {
                Log.d("wgq", "onShareCancel");
                UnityPlayer.UnitySendMessage(gameObjName,"onShareWXFinish","cancel");

			}
			
        });

	}
	
	public void shareText(String scene, String content) {
		Log.d("wgq", "shareText: "+ scene + "  "+ content);
		lkShareController.TALTEVELShareText(scene,content,"");
	}
	
	public void shareImage(String scene, String uri) {
		Log.d("wgq", "shareImage: "+ scene +"==="+uri);
		
		if(uri == null){
			return;
		}
		// The share happens only when compressBitmap produced a file; the controller gets both the
		// original path and the compressed copy, with "0" marking a local image, unlike "1" in
		// shareNetImage.
		if (compressBitmap(uri)) {
			
			Log.d("wgq", "TALTEVELShareImage: "+"==="+uri+" 压缩文件路径："+path()+"/Screen_2.jpg");
			lkShareController.TALTEVELShareImage(scene, "0", uri,"", path() + "/Screen_2.jpg");
		}
	}
	
	public void shareNetImage(String scene, String uri) {
		if (!TextUtils.isEmpty(uri)) {
			lkShareController.TALTEVELShareImage(scene, "1", "", uri, "");
		}
	}
	
	private boolean compressBitmap(String uri) {

	    try {
	    	
	    	String path = path();
	    	File files = new File(path);
	    	if(!files.exists()) {
				files.mkdirs();
			}

	    	// The same file is overwritten on each call, and it is written in PNG format, for
	    	// which the quality argument 10 is ignored.
	    	File file = new File(path() + "/Screen_2.jpg");
         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
               new FileOutputStream(file));
         // If decoding fails, the stream has already created or truncated the file, leaving it
         // empty, and the method returns false.
         Bitmap bitmap = decodeBitmap(uri);
         if(bitmap != null){
	            bitmap.compress(Bitmap.CompressFormat.PNG, 10, bufferedOutputStream);
	            bufferedOutputStream.flush();
         }
         bufferedOutputStream.close();
	         
	         // False when the source could not be decoded and nothing was written.
	         return bitmap != null;
         
     } catch (FileNotFoundException e) {
         e.printStackTrace();
         return false;
     } catch (IOException e) {
         e.printStackTrace();
         return false;
     }

	}

	private Bitmap decodeBitmap(String uri) {
       // First decode with inJustDecodeBounds=true to check dimensions
       final BitmapFactory.Options options = new BitmapFactory.Options();  
       options.inJustDecodeBounds = true;  
       BitmapFactory.decodeFile(uri, options);
       // For a 1080x1920 source, the scales are 5.4 and 9.6, which round up to 6 and 10, so
       // inSampleSize becomes 10. If either side is 200 or less, for example 150x4000, no
       // subsampling is applied. An unreadable file gives negative bounds and is not subsampled
       // either.
       float wscale = options.outWidth / DISPLAY_WIDTH;
       float hscale = options.outHeight / DISPLAY_HEIGHT;

       int wsample = (int) Math.ceil(wscale);
       int hsample = (int) Math.ceil(hscale);
       if(wsample > 1 && hsample > 1) {
	       if (wsample > hsample) {
	           options.inSampleSize = wsample;
	       } else {
	           options.inSampleSize = hsample;
	       }
       }

       options.inJustDecodeBounds = false;
       return BitmapFactory.decodeFile(uri, options);
   }


	public void shareLink(String scene, String strtitle, String strdescription, String weburl, String thumburl) {
        Log.d("wgq", "shareImage: "+ scene +"  "+strtitle +"  "+strdescription+"  "+weburl+"  "+thumburl);
        // The thumbnail URL is passed before the web URL, the reverse of this method's own
        // parameter order.
        lkShareController.TALTEVELShareLink(scene, strtitle, strdescription, thumburl, weburl,"");
	}
	
    public void getandSaveCurrentImage() {  
    		String path = path();
		filepath = path+"/Screen_1.jpg";
		
		File files = new File(path);
		File file = new File(filepath);
		
		if(!files.exists()) {
			files.mkdirs();
		}
		
		if(!file.exists()) {
			try {
				// A failure here is only logged; savePic still tries to open the file.
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		
        //2.获取屏幕  
        savePic(getScreenBitmap(UnityPlayer.currentActivity), filepath);//传入Activity对象
        
    }  
    private String path() {
		// Rebuilds the directory path as the parent plus "/files". If external storage is
		// unavailable it returns "", so the paths become "/Screen_1.jpg" and "/Screen_2.jpg".
		File file = UnityPlayer.currentActivity.getExternalFilesDir(null);
		String str = "";
		if (file != null && file.exists() && file.isDirectory()) {
			str = file.getParent() + "/files";
		}
		return str;
	}
    
	private void savePic(Bitmap b, String strFileName){  
      if (b == null) {
          return;
      }
      try {  
          FileOutputStream fos = new FileOutputStream(strFileName);  
          b.compress(Bitmap.CompressFormat.JPEG, 90, fos);  
          fos.flush();  
          fos.close();    
          Log.d("Unity","get screen is success: "+filepath); 
          // Unity is notified only after a successful write; a null bitmap or an I/O error
          // produces no message.
          UnityPlayer.UnitySendMessage(gameObjName,"onGetandSaveCurrentImage",strFileName);
      } catch (FileNotFoundException e) {  
        e.printStackTrace();  
      } catch (IOException e) {  
        e.printStackTrace();  
      }  
    }  
    
    @SuppressWarnings("deprecation")
	private Bitmap getScreenBitmap(Activity a){  
        View view = a.getWindow().getDecorView();  
        //打开图像缓存  
        view.setDrawingCacheEnabled(true);  
        view.buildDrawingCache();
        //永久的图像缓存指定当前的视图
        Bitmap b = view.getDrawingCache();  
        
        // A null cache makes savePic return silently, so Unity gets no onGetandSaveCurrentImage
        // message.
        if(b == null) {
        	Log.e("wgq", "bitmap is null");
        }

        return b;  

    }  
}
