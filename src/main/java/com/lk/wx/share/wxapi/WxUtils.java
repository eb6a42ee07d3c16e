/*
 * Builds and sends share requests through IWXAPI: text, images from a local file or a URL, and web
 * pages. WXUtilsInit must run first, since it creates the api object every other method
 * dereferences. Text and local-file shares build a WXMediaMessage and call sendReq at once; URL
 * image and web page shares put a new message in wxMediaMessage and start an ImageGet task that
 * downloads the picture and sends the completed message on the main thread. Pictures are encoded
 * by getBitmapBytes, which scales, and bmpToByteArray, which crops square and writes JPEG.
 */
package com.lk.wx.share.wxapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WxUtils {

    private String TAG = "LK_WX_SHARE";
    /**
     * Edge length in pixels for thumbnails and for image data made by getBitmapBytes, so those
     * images come out 150x150.
     */
    private static final int THUMB_SIZE = 150;
    private IWXAPI api;
    private static WxUtils mInstance = null;
    private Activity mActivity;

    public static final String VERSION_STRING = "1.00";

    /**
     * Created on the first call and the same object returned afterward.
     */
    public static WxUtils getInstance() {
        if (mInstance == null) {
            mInstance = new WxUtils();
        }

        return mInstance;
    }

    ;

    public void WXUtilsInit(Activity activity, String appid) {

        mActivity = activity;
        api = WXAPIFactory.createWXAPI(activity, appid, false);

        api.registerApp(appid);

        Log.i(TAG, "wxsdkversion:" + Integer.toHexString(api.getWXAppSupportAPI()));
        Log.i(TAG, "是否安装微信:" + api.isWXAppInstalled());
        Log.i(TAG, "已按装的微信是否支持该版本微信分享:" + api.isWXAppSupportAPI());
        Log.i(TAG, "微信分享版本号:" + VERSION_STRING);
    }

    public boolean isWXInstalled() {
        return api.isWXAppInstalled();
    }

    public boolean isSupportCircle() {
        // Compares the reported API level with a fixed threshold; within this class it only feeds
        // the log line in ImageGet.
        if (api.getWXAppSupportAPI() >= 0x21020001) {
            return true;
        }

        return false;
    }

    public void sendWxText(String content, int target) {

        Log.i(TAG, "sendWx content:" + content + "scene:" + target);
        // The toast is only a notice: execution continues and the request is still built and sent.
        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        }


        // Null or empty content returns with nothing sent and no toast.
        if (TextUtils.isEmpty(content)) {
            return;
        }

        try {
            WXTextObject textObject = new WXTextObject(content);

            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObject;
            msg.description = content;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = buildTransaction("text");
            // This assignment replaces the prefixed id from the line above, so the transaction is
            // the bare millisecond timestamp.
            req.transaction = System.currentTimeMillis() + "";
            req.message = msg;
            req.scene = target;

            api.sendReq(req);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The download is asynchronous. ImageGet keeps the wxMediaMessage of its own share and
     * completes and sends it later.
     */
    public void sendImageWxImageUrl(Activity activity, String imageUrl, int target) {


        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        }


        if (TextUtils.isEmpty(imageUrl)) {
            showToast("图片分享失败");
            return;
        }

        try {
            WXImageObject imgObj = new WXImageObject();
            imgObj.imageUrl = imageUrl;

            // The message must be in wxMediaMessage before ImageGet is constructed, because
            // ImageGet copies that field at construction; assigning it afterward would hand the
            // task the previous share's message.
            wxMediaMessage = new WXMediaMessage();

            // Returns at once; the request is sent from ImageGet.onPostExecute once the download
            // ends.
            new ImageGet(imageUrl, "imageShare", target).execute(null, null);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ;

    public void sendImageWxImagePath(Activity activity, String imagePath, int target) {

        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        }


        if (TextUtils.isEmpty(imagePath)) {
            showToast("图片分享失败");
            return;
        }

        try {
            wxMediaMessage = new WXMediaMessage();
            WXImageObject imgObj = new WXImageObject();

            Log.i(TAG, "sendImageWxImagePath");
            // A missing or undecodable file yields null, getBitmapBytes then throws on it, and the
            // catch below ends the call with nothing sent.
            Bitmap bitmap = getBitmapFromSD(imagePath);
            Log.i(TAG, "bitmap:" + bitmap);
            // Image data is the 150x150 JPEG of the picture, e.g. a 1080x1920 file is squeezed by
            // 150/1080 and 150/1920 without keeping its ratio.
            byte[] wxImageData = getBitmapBytes(bitmap, false, THUMB_SIZE, THUMB_SIZE);
            imgObj.imageData = wxImageData;
            imgObj.imagePath = imagePath;
            wxMediaMessage.mediaObject = imgObj;

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = wxMediaMessage;
            req.scene = target;

            api.sendReq(req);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    ;

    public void sendImageWxImagePath(Activity activity, String imagePath, int target, String thumbPath) {

        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        } else {
            Log.d("Unity", "安装了微信客户端");
        }

        if (TextUtils.isEmpty(imagePath)) {
            showToast("图片分享失败");
            return;
        }

        try {
            Log.i(TAG, "sendImageWxImagePath");
            // A null bitmap makes createScaledBitmap throw, caught below, so nothing is sent.
            Bitmap bitmap = getBitmapFromSD(imagePath);

            Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
            Log.i(TAG, "log msg 1");
            wxMediaMessage = new WXMediaMessage();
            // Unlike the three-argument version, the full decoded bitmap becomes the image object
            // and the thumbnail is read from the separate thumbPath file.
            WXImageObject imgObj = new WXImageObject(bitmap);
            wxMediaMessage.mediaObject = imgObj;
            wxMediaMessage.setThumbImage(getBitmapFromSD(thumbPath));
            Log.i(TAG, "log msg 2");
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = System.currentTimeMillis() + "";
            req.message = wxMediaMessage;
            req.scene = target;
            Log.i(TAG, "log msg 3");
            api.sendReq(req);
            Log.i(TAG, "log msg 4");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showToast(final String tip) {
        Log.d("Unity", tip);
        // Uses Unity's current Activity rather than mActivity; when it is null the tip is only
        // logged.
        final Activity context = UnityPlayer.currentActivity;
        if (context == null) {
            Log.d("Unity", "currentActivity is null");
            return;
        }
        // runOnUiThread lets callers on background threads show the toast.
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns null when the file cannot be opened or decoded; IOExceptions are swallowed, and in
     * finally the buffered stream is closed before the file stream.
     */
    public Bitmap getBitmapFromSD(String path) {

        Bitmap bitmap = null;
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        try {
            fis = new FileInputStream(path);
            bis = new BufferedInputStream(fis);
            bitmap = BitmapFactory.decodeStream(bis);
        } catch (IOException e) {
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
            }

        }

        return bitmap;
    }

    ;

    /**
     * Message being built by the latest share; each share method replaces it, and ImageGet copies
     * it when constructed.
     */
    private WXMediaMessage wxMediaMessage = null;

    /**
     * Raw AsyncTask: doInBackground downloads on a worker thread and onPostExecute sends on the
     * main thread; the execute arguments are not read.
     */
    class ImageGet extends AsyncTask {

        private String imageUrl = "";
        private String shareType = "";
        private int scene = 0;
        // The message of the share that started this download, whatever a later share puts in wxMediaMessage.
        private final WXMediaMessage message = wxMediaMessage;

        public ImageGet(String url, String type, int scene) {
            this.imageUrl = url;
            this.shareType = type;
            this.scene = scene;
        }

        /**
         * Returns a 150x150 bitmap or null. Any failure, including decodeStream returning null,
         * which then makes createScaledBitmap throw, ends in the catch and yields null.
         */
        protected Object doInBackground(Object... values) {
            if (TextUtils.isEmpty(imageUrl)) {
                return null;
            }
            try {
                URL aURL = new URL(imageUrl);
                InputStream is = aURL.openStream();
                Bitmap bitmap = BitmapFactory.decodeStream(is);
                is.close();
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
                // The original is no longer needed once the scaled copy exists, unless it is that copy.
                if (thumbBmp != bitmap) {
                    bitmap.recycle();
                }
                return thumbBmp;
            } catch (Exception e) {
                return null;
            }
        }


        protected void onPostExecute(Object obj) {
            super.onPostExecute(obj);
            // When the download failed, the request is still sent with whatever message
            // already holds.
            if (obj != null) {
                // urlShare only adds a thumbnail to the web page message built by sendWebPageWx.
                if (shareType.equals("urlShare")) {
                    message.thumbData = getBitmapBytes((Bitmap) obj, false, THUMB_SIZE, THUMB_SIZE);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = System.currentTimeMillis() + "";
                    req.message = message;
                    req.scene = scene;
                    api.sendReq(req);
                } else if (shareType.equals("imageShare")) {
                    Log.i(TAG, "image share:" + scene + ";isSupportCircle:" + isSupportCircle());


                    WXImageObject imgObj = new WXImageObject();
                    Bitmap image = (Bitmap) obj;
                    // Image data and thumbnail are the same 150x150 JPEG of the download, so the
                    // shared image is no larger than its thumbnail.
                    imgObj.imageData = getBitmapBytes(image, false, THUMB_SIZE, THUMB_SIZE);
                    message.mediaObject = imgObj;

                    message.thumbData = getBitmapBytes(image, false, THUMB_SIZE, THUMB_SIZE);
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    // Transaction id is "img" followed by the millisecond clock.
                    req.transaction = buildTransaction("img");
                    req.message = message;
                    req.scene = scene;

                    api.sendReq(req);
                }
            } else {
                if (shareType.equals("urlShare")) {
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = System.currentTimeMillis() + "";
                    req.message = message;
                    req.scene = scene;
                    api.sendReq(req);
                } else if (shareType.equals("imageShare")) {
                    // Unlike urlShare, a failed image download also shows the failure toast.
                    showToast("图片分享失败");
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("img");
                    req.message = message;
                    req.scene = scene;
                    api.sendReq(req);
                }
            }
        }
    }

    public void sendWebPageWx(Context context, String webPageUrl, String title, String description, String imgUrl,
                              int target) {

        if (!api.isWXAppInstalled()) {
            showToast("您未安装微信客户端");
        }

        try {
            // An empty webPageUrl sends nothing and shows no toast; an empty imgUrl makes ImageGet
            // return null at once, so the page goes out without thumbData.
            if (!TextUtils.isEmpty(webPageUrl)) {
                WXWebpageObject webObj = new WXWebpageObject();
                webObj.webpageUrl = webPageUrl;
                wxMediaMessage = new WXMediaMessage(webObj);
                wxMediaMessage.title = title;
                wxMediaMessage.description = description;

                new ImageGet(imgUrl, "urlShare", target).execute(null, null);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ;

    // Scales the bitmap onto a width x height canvas and encodes it via bmpToByteArray
    private static byte[] getBitmapBytes(Bitmap bitmap, boolean needRecycle, int width, int height) {
        // The caller keeps the input bitmap; only this intermediate target is recycled, inside
        // bmpToByteArray.
        Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        int srcWidth = bitmap.getWidth();
        int srcHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        // Separate x and y factors fill the canvas exactly, e.g. a 300x600 source gets 0.5 and
        // 0.25 to reach 150x150, so the aspect ratio is not kept.
        matrix.postScale((float) width / srcWidth, (float) height / srcHeight);
        // Clears the canvas to transparent before drawing.
        canvas.drawColor(0);
        canvas.drawBitmap(bitmap, matrix, null);
        return bmpToByteArray(target, true);

    }

    // Crops the bitmap to a square of its shorter side and encodes it as JPEG
    public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycle) {
        int cropWidth;
        int cropHeight;
        // The square side is the shorter edge: 200x100 gives 100x100, and a 150x150 input from
        // getBitmapBytes is kept whole.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            cropWidth = bitmap.getWidth();
            cropHeight = bitmap.getWidth();
        } else {
            cropWidth = bitmap.getHeight();
            cropHeight = bitmap.getHeight();
        }
        while (true) {

            Bitmap cropped = Bitmap.createBitmap(cropWidth, cropHeight, Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(cropped);
            // Both rects start at 0,0, so the square is taken from the top-left corner, not the
            // centre, into an RGB_565 bitmap that has no alpha channel.
            Rect src = new Rect(0, 0, cropWidth, cropHeight);
            Rect dst = new Rect(0, 0, cropWidth, cropHeight);
            canvas.drawBitmap(bitmap, src, dst, null);
            // With needRecycle the source is freed right after drawing, before compression, so
            // callers must not use it afterward.
            if (needRecycle) {
                bitmap.recycle();
            }
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, output);
            cropped.recycle();
            byte[] result = output.toByteArray();
            try {
                // ByteArrayOutputStream.close has no effect, so the first pass returns the bytes.
                output.close();
                return result;
            } catch (Exception e) {
                cropWidth = bitmap.getHeight();
                cropHeight = bitmap.getHeight();
            }
        }
    }

    /**
     * Prefix followed by the current milliseconds, e.g. "img" plus the clock; a null prefix gives
     * the clock alone.
     */
    private String buildTransaction(String prefix) {
        if (prefix == null) {
            long now = System.currentTimeMillis();
            return String.valueOf(now);
        }
        StringBuilder builder = new StringBuilder();
        builder.append(prefix).append(System.currentTimeMillis());
        return builder.toString();

    }
}
