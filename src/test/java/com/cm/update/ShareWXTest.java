/*
 * Drives ShareWX under Robolectric. The tests share text, local or downloaded images, a link, or a
 * screenshot. They then inspect the request recorded in WXAPIFactory.sent and replay the chat
 * app's answer through WXCallBackActivity to read the result that reaches Unity. Network images
 * come from a LoopbackServer that answers every path with the current png bytes. setUp clears the
 * static recorders in UnityPlayer, WXAPIFactory and LKShareController, so no test sees another's
 * messages. It then builds the share object, whose construction registers the app id.
 */
package com.cm.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.lk.wx.share.wxapi.LKShareController;
import com.lk.wx.share.wxapi.callback.WXCallBackActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import server.LoopbackServer;
import testsupport.Ui;

/**
 * Native graphics mode makes Bitmap encoding and decoding produce real pixels. Every width and
 * height assertion depends on this.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareWXTest {

    private Activity activity;
    private ShareWX share;
    private byte[] png;
    /**
     * The path and parameters are ignored. Whatever png holds when the request arrives is
     * returned, so a test can replace png before it shares.
     */
    private final LoopbackServer images = new LoopbackServer() {
        @Override
        protected Object answer(String path, Map<String, String> params) {
            return png;
        }
    };
    /**
     * The port the server really bound, since start(0) leaves the choice to the server.
     */
    private int port;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // These statics live on between tests in one JVM, so each recorder and callback target is
        // reset before every test.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        WXAPIFactory.sent.clear();
        WXAPIFactory.registered.clear();
        LKShareController.callBackProject = "";
        LKShareController.callBackMethod = "";
        // The 400x300 size of this red PNG is what the image assertions check against: widths of
        // 400, 200 and 150, and a height of 150.
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        port = images.start(0);
        // Construction registers wx-app-1, which the first test reads back.
        share = new ShareWX("ShareObj", "wx-app-1");
    }

    @After
    public void tearDown() {
        images.stop();
    }

    /** What the chat app does after a share: it starts the app's callback activity with the result. */
    private String answerOfTheChatApp() {
        // A share leaves a started intent for WXCallBackActivity behind. Running that activity
        // delivers the result, whose error comes from WXAPIFactory.nextErrCode.
        Intent answer = shadowOf(activity).getNextStartedActivity();
        assertEquals(WXCallBackActivity.class.getName(), answer.getComponent().getClassName());
        // The callback activity finishes itself as soon as it has handled the answer.
        assertTrue(Robolectric.buildActivity(WXCallBackActivity.class, answer).setup().get().isFinishing());
        // The newest Unity message is removed, so each later call reads only its own result. Its
        // three parts are joined as object.method:text.
        String[] message = UnityPlayer.messages.remove(UnityPlayer.messages.size() - 1);
        return message[0] + "." + message[1] + ":" + message[2];
    }

    private SendMessageToWX.Req lastSent() {
        return WXAPIFactory.sent.get(WXAPIFactory.sent.size() - 1);
    }

    @Test
    public void initRegistersTheAppIdAndAnEmptyIdRegistersNothing() {
        // Index 0 is the setUp registration, because the list was cleared just before it.
        assertEquals("wx-app-1", WXAPIFactory.registered.get(0));
        assertEquals("wx-app-1", LKShareController.mAppId);
        new ShareWX("ShareObj", "");
        // The empty id added no registration, so the count stays at one.
        assertEquals(1, WXAPIFactory.registered.size());
    }

    @Test
    public void textGoesToTheSessionOrTheTimelineAndTheResultReachesUnity() {
        // The first argument picks the scene: "0" is the session and "1" the timeline.
        share.shareText("0", "hello");
        assertEquals(SendMessageToWX.Req.WXSceneSession, lastSent().scene);
        assertEquals("hello", ((WXTextObject) lastSent().message.mediaObject).text);
        // The text is also used as the message description.
        assertEquals("hello", lastSent().message.description);
        assertEquals("ShareObj.onShareWXFinish:success", answerOfTheChatApp());

        // nextErrCode sets the error of the next answer. A user cancel maps to cancel and an auth
        // denial to fail.
        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        share.shareText("1", "to everyone");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, lastSent().scene);
        assertEquals("ShareObj.onShareWXFinish:cancel", answerOfTheChatApp());

        WXAPIFactory.nextErrCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        share.shareText("0", "again");
        assertEquals("ShareObj.onShareWXFinish:fail", answerOfTheChatApp());

        share.shareText("0", "");
        // Empty text sends nothing, so the count stays at the three earlier shares.
        assertEquals(3, WXAPIFactory.sent.size());
    }

    @Test
    public void aLocalImageIsCompressedThenSentWithItsThumbnail() throws Exception {
        File picture = new File(activity.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(png);
        }
        share.shareImage("0", picture.getPath());
        // The compressed copy is saved as Screen_2.jpg in the files folder beside the external
        // files dir.
        File compressed = new File(activity.getExternalFilesDir(null).getParent(), "files/Screen_2.jpg");
        Bitmap small = BitmapFactory.decodeFile(compressed.getPath());
        // That saved copy is half the 400-pixel width of the source.
        assertEquals(200, small.getWidth());
        WXImageObject image = (WXImageObject) lastSent().message.mediaObject;
        // In the session scene the image data still decodes at the full 400 width, with a
        // thumbnail alongside.
        assertEquals(400, BitmapFactory.decodeByteArray(image.imageData, 0, image.imageData.length).getWidth());
        assertNotNull(lastSent().message.thumbData);
        assertEquals("ShareObj.onShareWXFinish:success", answerOfTheChatApp());

        share.shareImage("1", picture.getPath());
        image = (WXImageObject) lastSent().message.mediaObject;
        // In the timeline scene the image is also given by path, and its bytes shrink to a width
        // of 150.
        assertEquals(picture.getPath(), image.imagePath);
        assertEquals(150, BitmapFactory.decodeByteArray(image.imageData, 0, image.imageData.length).getWidth());
    }

    @Test
    public void aNetworkImageIsDownloadedThenSentAndAFailedDownloadFails() {
        share.shareNetImage("1", "http://127.0.0.1:" + port + "/picture.png");
        // The download finishes asynchronously, so the test waits until a request is recorded.
        Ui.waitFor(() -> WXAPIFactory.sent.size() == 1);
        WXImageObject image = (WXImageObject) lastSent().message.mediaObject;
        // The 400x300 download is sent scaled down to a height of 150.
        assertEquals(150, BitmapFactory.decodeByteArray(image.imageData, 0, image.imageData.length).getHeight());
        assertEquals("ShareObj.onShareWXFinish:success", answerOfTheChatApp());

        // With the server stopped the download fails, yet a request without a media object is
        // still sent, and the answer reports fail.
        images.stop();
        share.shareNetImage("0", "http://127.0.0.1:" + port + "/picture.png");
        Ui.waitFor(() -> WXAPIFactory.sent.size() == 2);
        assertNull(lastSent().message.mediaObject);
        assertEquals("ShareObj.onShareWXFinish:fail", answerOfTheChatApp());
    }

    @Test
    public void aNetworkImageAlreadyOfThumbnailSizeIsSent() throws Exception {
        // A 150x150 picture still produces image data.
        Bitmap picture = Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        png = out.toByteArray();
        share.shareNetImage("0", "http://127.0.0.1:" + port + "/small.png");
        Ui.waitFor(() -> WXAPIFactory.sent.size() == 1);
        assertNotNull(((WXImageObject) lastSent().message.mediaObject).imageData);
    }

    @Test
    public void aCallbackWithoutAnAppIdClosesAndIgnoresANewAnswer() {
        // With mAppId cleared the callback activity finishes without reporting. Delivering the
        // same answer again through newIntent must also leave Unity without messages.
        LKShareController.mAppId = "";
        share.shareText("0", "hello");
        Intent answer = shadowOf(activity).getNextStartedActivity();
        org.robolectric.android.controller.ActivityController<WXCallBackActivity> callback =
                Robolectric.buildActivity(WXCallBackActivity.class, answer).setup();
        assertTrue(callback.get().isFinishing());
        callback.newIntent(answer);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void aLinkCarriesThePageUrlAndTheDownloadedThumbnail() {
        String page = "http://127.0.0.1:" + port + "/news.html";
        // The thumbnail URL is served by the same loopback server, so it returns the red PNG.
        share.shareLink("0", "News", "Read this", page, "http://127.0.0.1:" + port + "/thumb.png");
        Ui.waitFor(() -> WXAPIFactory.sent.size() == 1);
        assertEquals(page, ((WXWebpageObject) lastSent().message.mediaObject).webpageUrl);
        assertEquals("News", lastSent().message.title);
        assertEquals("Read this", lastSent().message.description);
        assertNotNull(lastSent().message.thumbData);
    }

    @Test
    public void theCurrentScreenIsSavedAndItsPathSentToUnity() {
        // The screenshot goes to Screen_1.jpg, and its path is the first message sent to Unity.
        share.getandSaveCurrentImage();
        File saved = new File(activity.getExternalFilesDir(null).getParent(), "files/Screen_1.jpg");
        assertTrue(BitmapFactory.decodeFile(saved.getPath()).getWidth() > 0);
        assertArrayEquals(new String[]{"ShareObj", "onGetandSaveCurrentImage", saved.getPath()}, UnityPlayer.messages.get(0));
    }

    @Test
    public void aScreenNotYetLaidOutSavesNothing() {
        // An activity that is only created, never resumed or laid out, leaves nothing to capture,
        // so no message reaches Unity.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).create().get();
        share.getandSaveCurrentImage();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void aUnityInitSendsResultsToItsOwnCallback() {
        // This call replaces the callback target, so later results go to UnityShare.OnShared
        // instead of ShareObj.
        new LKShareController().TALTEVELInitUnityWX("wx-app-2", "UnityShare", "OnShared");
        share.shareText("0", "hi");
        assertEquals("UnityShare.OnShared:success", answerOfTheChatApp());
    }
}
