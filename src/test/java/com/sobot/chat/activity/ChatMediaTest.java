/*
 * Exercises media and row interactions of the chat screen against a local ChatServer. This covers
 * recording a voice by holding a button, re-uploading failed voices and texts, and playing voices
 * from a local file and from a history URL. It also covers copying text by long press and opening
 * and saving an agent's picture. Native graphics mode gives real Bitmap encoding for the PNG
 * served in the picture test. Every test starts from one opened chat for user u-media, and rows
 * are reached through the list view, which must be scrolled to a row before that row exists as a
 * child view.
 */
package com.sobot.chat.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lk.service.CustomerService;
import com.sobot.chat.api.model.ZhiChiMessageBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.ChatServer;
import server.LoopbackServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatMediaTest {

    private ChatServer server;
    private Activity game;
    /**
     * Not final because aVoiceFromHistoryPlaysFromItsUrl replaces it with a reopened chat.
     */
    private SobotChatActivity chat;

    @Before
    public void setUp() throws Exception {
        server = new ChatServer();
        server.start(ChatServer.PORT);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        CustomerService.getInstance().callService(game, "{\"appKey\":\"key-1\",\"userId\":\"u-media\"}");
        ShadowLooper.idleMainLooper();
        chat = Robolectric.buildActivity(SobotChatActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Ui.waitFor(() -> chat.contentLayout.getVisibility() == View.VISIBLE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ZhiChiMessageBase lastRow() {
        return chat.messageAdapter.messages.get(chat.messageAdapter.getCount() - 1);
    }

    /** The list row that shows the message at position. */
    private View rowView(int position) {
        // A list view only creates child views for rows near the screen, so the list is scrolled
        // to the row and idled to lay it out before the row is fetched.
        chat.messageListView.setSelection(position + chat.messageListView.getHeaderViewsCount());
        ShadowLooper.idleMainLooper();
        // Child index is adapter position plus header count minus first visible position. For
        // example, position 5 with one header and first visible 4 gives child 2.
        return chat.messageListView.getChildAt(position + chat.messageListView.getHeaderViewsCount() - chat.messageListView.getFirstVisiblePosition());
    }

    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; x is fixed at 10 and y is given, so only the
        // action and height vary between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, y, 0));
    }

    /**
     * Presses the talk button without releasing it, then lets time pass so the recording timers
     * advance.
     */
    private void record(long millis) {
        touch(chat.pressSayButton, MotionEvent.ACTION_DOWN, 10);
        hold(millis);
    }

    /** A voice of 1.5 s, sent by releasing the button: its row. */
    private ZhiChiMessageBase recordAndRelease() {
        record(1500);
        touch(chat.pressSayButton, MotionEvent.ACTION_UP, 10);
        ShadowLooper.idleMainLooper();
        return lastRow();
    }

    private static void hold(long millis) {
        // Real wall-clock time passes while the main looper is idled every 20 ms, so callbacks
        // posted during the wait run; the last idle drains anything posted in the final sleep.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aVoiceMessageIsRecordedTimedCappedAndUploaded() {
        // With a 3 s cap and the countdown starting at 2 s, a hold of 1300 ms shows 01'' and a
        // further 2000 ms, about 3.3 s in all, passes the cap.
        chat.maxRecordSeconds = 3;
        chat.countdownStartSeconds = 2;
        Ui.click(chat.getWindow().getDecorView(), "语音");
        assertEquals(View.VISIBLE, chat.pressSayLayout.getVisibility());
        record(1300);
        assertEquals("01''", chat.recordTimeText.getText().toString());
        assertEquals(View.VISIBLE, chat.recordLayout.getVisibility());
        hold(2000);
        Ui.waitFor(() -> chat.recordTooLong);
        assertEquals("语音不能太长", chat.recordHintText.getText().toString());
        assertEquals(View.VISIBLE, chat.tooLongView.getVisibility());
        // Releasing after the cap was hit must upload nothing and reset the button text.
        touch(chat.pressSayButton, MotionEvent.ACTION_UP, 10);
        ShadowLooper.idleMainLooper();
        assertTrue("too long: nothing is sent", server.voices.isEmpty());
        assertEquals("按住 说话", chat.pressSayText.getText().toString());

        ZhiChiMessageBase voice = recordAndRelease();
        // Message type 2 marks the row as a voice rather than text.
        assertEquals("2", voice.getAnswer().getMsgType());
        Ui.waitFor(() -> voice.getSendStatus() == ZhiChiMessageBase.SENT);
        assertTrue(server.voices.containsKey(voice.getId()));
        assertEquals(View.GONE, chat.recordLayout.getVisibility());
        assertEquals("按住 说话", chat.pressSayText.getText().toString());
    }

    @Test
    public void aFailedVoiceIsUploadedAgainWithItsId() throws Exception {
        // A very long auto-resend delay keeps the timer from resending before the test does it by
        // hand through the dialog.
        chat.messageAdapter.autoResendMillis = 600000;
        server.stop();
        Ui.click(chat.getWindow().getDecorView(), "语音");
        ZhiChiMessageBase voice = recordAndRelease();
        Ui.waitFor(() -> voice.getSendStatus() == ZhiChiMessageBase.FAILED);
        byte[] recorded = {1, 2, 3};
        // The row's message holds the local recording path; writing known bytes there lets the
        // upload be compared byte for byte.
        Files.write(new File(voice.getAnswer().getMsg()).toPath(), recorded);
        server.start(ChatServer.PORT);
        rowView(chat.messageAdapter.getCount() - 1).findViewById(com.taltevel.helper.R.id.sobot_row_status).performClick();
        // The status icon opens a dialog, and its 重新发送 button starts the upload again under the
        // same message id.
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新发送");
        Ui.waitFor(() -> voice.getSendStatus() == ZhiChiMessageBase.SENT);
        assertArrayEquals(recorded, server.voices.get(voice.getId()));
        // The resent voice stays the last row, so no robot reply was appended for it.
        assertEquals("no robot answer to a voice", voice, lastRow());
    }

    @Test
    public void aVoiceFromHistoryPlaysFromItsUrl() throws Exception {
        Ui.click(chat.getWindow().getDecorView(), "语音");
        ZhiChiMessageBase sent = recordAndRelease();
        Ui.waitFor(() -> sent.getSendStatus() == ZhiChiMessageBase.SENT);
        // Opening the chat again loads history, where the voice's message text is now a server URL
        // rather than a local path.
        CustomerService.getInstance().callService(game, "{\"appKey\":\"key-1\",\"userId\":\"u-media\"}");
        ShadowLooper.idleMainLooper();
        chat = Robolectric.buildActivity(SobotChatActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Ui.waitFor(() -> chat.contentLayout.getVisibility() == View.VISIBLE);
        ZhiChiMessageBase voice = lastRow();
        String url = voice.getAnswer().getMsg();
        // The history URL must serve exactly the bytes that were uploaded for the sent voice.
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(server.voices.get(sent.getId()), in.readAllBytes());
        }
        // The shadow player only plays sources it knows, so this source is registered with a 1000
        // ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(1000, 0));
        rowView(chat.messageAdapter.getCount() - 1).findViewById(com.taltevel.helper.R.id.sobot_row_voice).performClick();
        assertTrue(voice.isVoideIsPlaying());
    }

    @Test
    public void aVoiceRowPlaysAndShowsItsLastFrameAtTheEnd() throws Exception {
        File file = new File(chat.getCacheDir(), "voice.amr");
        assertTrue(file.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Adds a voice row for the empty cache file, which the click below then plays.
        chat.notifyMessageStatus("v1", file.getPath(), chat.handler, 1, true);
        ShadowLooper.idleMainLooper();
        int position = chat.messageAdapter.getCount() - 1;
        View row = rowView(position);
        row.findViewById(com.taltevel.helper.R.id.sobot_row_voice).performClick();
        assertTrue(chat.messageAdapter.messages.get(position).isVoideIsPlaying());
        // Advancing the looper 1100 ms, past the 1000 ms length, lets playback complete and stops
        // the row's playing flag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertFalse(chat.messageAdapter.messages.get(position).isVoideIsPlaying());
        ImageView anim = row.findViewById(com.taltevel.helper.R.id.sobot_row_voice_anim);
        // After playback ends, the animation is left on its third frame rather than cleared.
        assertEquals(com.taltevel.helper.R.drawable.sobot_pop_voice_send_anime_3, shadowOf(anim.getDrawable()).getCreatedFromResId());
        row.performLongClick();
        assertNull("a voice row offers no text to copy", shadowOf(chat.getApplication()).getLatestPopupWindow());

        row.findViewById(com.taltevel.helper.R.id.sobot_row_voice).performClick();
        chat.notifyMessageStatus("v2", file.getPath(), chat.handler, 1, true);
        ShadowLooper.idleMainLooper();
        // Starting the second voice must stop the first, so only one row is marked as playing.
        rowView(position + 1).findViewById(com.taltevel.helper.R.id.sobot_row_voice).performClick();
        assertFalse("the first voice ends as the second starts", chat.messageAdapter.messages.get(position).isVoideIsPlaying());
        assertTrue(chat.messageAdapter.messages.get(position + 1).isVoideIsPlaying());
    }

    @Test
    public void aLongPressCopiesTheTextOfARow() {
        chat.inputEditText.setText("下载太慢了");
        Ui.click(chat.getWindow().getDecorView(), "发送");
        // Waits until the newest row has sender type 1, the reply to the sent text, and not the
        // sent row itself.
        Ui.waitFor(() -> "1".equals(lastRow().getSenderType()));
        String answer = lastRow().getAnswer().getMsg();
        rowView(chat.messageAdapter.getCount() - 1).performLongClick();
        PopupWindow popup = shadowOf(chat.getApplication()).getLatestPopupWindow();
        // Clicking the popup's content copies the row's text to the clipboard.
        popup.getContentView().performClick();
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(answer, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void aFailedRowIsResentByTheDialogAndByTheTimer() throws Exception {
        chat.messageAdapter.autoResendMillis = 600000;
        server.stop();
        chat.inputEditText.setText("账号被冻结了");
        Ui.click(chat.getWindow().getDecorView(), "发送");
        Ui.waitFor(() -> "0".equals(lastRow().getSenderType()) && lastRow().getSendStatus() == ZhiChiMessageBase.FAILED);
        ZhiChiMessageBase failed = lastRow();
        server.start(ChatServer.PORT);
        rowView(chat.messageAdapter.getCount() - 1).findViewById(com.taltevel.helper.R.id.sobot_row_status).performClick();
        Ui.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "重新发送");
        Ui.waitFor(() -> failed.getSendStatus() == ZhiChiMessageBase.SENT);
        // The resent question gets its answer only once it is delivered, so the reply's keyword
        // shows that the resend reached the server.
        assertTrue(lastRow().getAnswer().getMsg().contains("申诉"));

        // With a 300 ms auto-resend, the failed row is sent again by the timer alone once the
        // server is back.
        chat.messageAdapter.autoResendMillis = 300;
        server.stop();
        chat.inputEditText.setText("礼包兑换码在哪输入");
        Ui.click(chat.getWindow().getDecorView(), "发送");
        Ui.waitFor(() -> "0".equals(lastRow().getSenderType()) && lastRow().getSendStatus() == ZhiChiMessageBase.FAILED);
        ZhiChiMessageBase again = lastRow();
        server.start(ChatServer.PORT);
        Ui.waitFor(() -> again.getSendStatus() == ZhiChiMessageBase.SENT);
    }

    @Test
    public void anAgentsPictureOpensAndALongPressSavesACopy() throws Exception {
        // A 40 by 30 green image encoded as PNG gives the picture server real bytes to serve and
        // the photo screen something to decode.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        LoopbackServer images = new LoopbackServer() {
            @Override
            protected Object answer(String path, Map<String, String> params) {
                return png.toByteArray();
            }
        };
        // Starting on port 0 lets the system pick a free port, and the returned port is used to
        // build the URL.
        String url = "http://127.0.0.1:" + images.start(0) + "/p.png";
        chat.pollMillis = 50;
        chat.transferButton.performClick();
        // Agent pictures reach the chat only in agent mode, so the transfer must finish first.
        Ui.waitFor(() -> chat.sendMode == 302);
        server.agentPicture("u-media", url);
        Ui.waitFor(() -> url.equals(lastRow().getAnswer().getRichpricurl()));
        rowView(chat.messageAdapter.getCount() - 1).findViewById(com.taltevel.helper.R.id.sobot_row_picture).performClick();
        SobotPhotoActivity photo = Robolectric.buildActivity(SobotPhotoActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        Ui.waitFor(() -> photo.imagePath != null);
        // The image server is stopped once the photo has loaded, so the save below must use the
        // local copy at imagePath.
        images.stop();
        photo.findViewById(com.taltevel.helper.R.id.sobot_photo).performLongClick();
        assertNotNull(photo.imageSavePopup);
        Ui.click(photo.imageSavePopup.getContentView(), "保存图片");
        File[] saved = photo.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, saved.length);
        // The saved picture must be a full copy, checked by comparing its length with the loaded
        // file.
        assertEquals(new File(photo.imagePath).length(), saved[0].length());
    }
}
