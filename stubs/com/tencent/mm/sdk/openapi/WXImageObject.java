// Stand-in for the chat app's share SDK; the chat app is the host. See WXAPIFactory for what it does.
package com.tencent.mm.sdk.openapi;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;
    public String imagePath;
    public String imageUrl;

    public WXImageObject() {
    }

    public WXImageObject(Bitmap bitmap) {
        imageData = WXMediaMessage.encode(bitmap, Bitmap.CompressFormat.PNG);
    }
}
