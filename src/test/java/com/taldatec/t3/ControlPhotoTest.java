/*
 * Tests the photo flow that Unity starts through ControlPhoto: the crop screen opens, asks the
 * gallery or the camera, gets a result through its shadow, and on confirm reports to Unity.
 * Replies are read from UnityPlayer.messages as arrays of game object, method and payload, where
 * the payload is the photo's URL or an empty string on failure. A SignServer runs for each test,
 * and stored photos are expected under files/upload/ in the SelectPhoto.BUCKET folder, named by
 * file id. Deletion, downscaling of large pictures and lookup of asset pictures are checked as
 * well.
 */
package com.taldatec.t3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import server.SignServer;
import testsupport.Ui;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ControlPhotoTest {

    private final SignServer signServer = new SignServer();
    private Activity game;
    private File bucket;

    @Before
    public void setUp() throws Exception {
        signServer.start(SignServer.PORT);
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The crop screen is started from this activity, so its shadow holds the intent; the
        // static message list is cleared because it keeps entries across tests.
        UnityPlayer.currentActivity = game;
        UnityPlayer.messages.clear();
        bucket = new File(game.getFilesDir(), "upload/" + SelectPhoto.BUCKET);
    }

    @After
    public void tearDown() {
        signServer.stop();
    }

    /**
     * Writes a solid blue JPEG of the given size at quality 90, creating missing parent folders
     * first.
     */
    private static void writePicture(File file, int width, int height) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Unity asks for a photo; the crop screen opens and asks the gallery or the camera. */
    private ClipImageActivity open(boolean isCamera, String fileId) {
        new ControlPhoto("PhotoObj").uploadImage(isCamera, fileId);
        Intent clip = shadowOf(game).getNextStartedActivity();
        return Robolectric.buildActivity(ClipImageActivity.class, clip).setup().get();
    }

    /** The user confirms the crop; waits for Unity's answer. */
    private String confirm(ClipImageActivity clip) {
        Ui.click(clip.getWindow().getDecorView(), SelectPhoto.CLIPTEXT);
        // Reads only the first message, so a test that confirms twice clears the list in between.
        Ui.waitFor(() -> !UnityPlayer.messages.isEmpty());
        String[] message = UnityPlayer.messages.get(0);
        assertEquals("PhotoObj", message[0]);
        assertEquals("onSelectPhotoFinish", message[1]);
        return message[2];
    }

    @Test
    public void aGalleryPictureIsCroppedAndReplacesTheStoredPhoto() throws Exception {
        // An existing empty file for this id lets the test check that the crop replaces it.
        File old = new File(bucket, "avatar-1");
        old.getParentFile().mkdirs();
        assertTrue(old.createNewFile());
        File picture = new File(game.getFilesDir(), "gallery.jpg");
        writePicture(picture, 800, 600);

        ClipImageActivity clip = open(false, "avatar-1");
        ShadowActivity.IntentForResult pick = shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picked picture comes back as a file URI in the result's data.
        shadowOf(clip).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        String url = confirm(clip);

        // The reply is the stored file's URI; the stored picture is square and its centre pixel
        // stays blue within JPEG loss (blue over 240, red under 16).
        assertEquals(Uri.fromFile(old).toString(), url);
        Bitmap stored = BitmapFactory.decodeFile(old.getPath());
        assertEquals(stored.getWidth(), stored.getHeight());
        int middle = stored.getPixel(stored.getWidth() / 2, stored.getHeight() / 2);
        assertTrue(Color.blue(middle) > 240 && Color.red(middle) < 16);
    }

    @Test
    public void aCameraShotIsUploadedAndAFailedUploadSendsAnEmptyUrl() throws Exception {
        ClipImageActivity clip = open(true, "avatar-2");
        ShadowActivity.IntentForResult capture = shadowOf(clip).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera is expected to write where EXTRA_OUTPUT points, so the test writes the shot
        // there and returns RESULT_OK with no data.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePicture(new File(output.getPath()), 600, 900);
        shadowOf(clip).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertTrue(confirm(clip).endsWith("/" + SelectPhoto.BUCKET + "/avatar-2"));

        UnityPlayer.messages.clear();
        // A folder with this id (holding a subfolder) sits where the photo would be stored, so
        // storing fails and the reply is an empty URL.
        assertTrue(new File(bucket, "avatar-3/locked").mkdirs());
        ClipImageActivity again = open(true, "avatar-3");
        capture = shadowOf(again).getNextStartedActivityForResult();
        writePicture(new File(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 300, 300);
        shadowOf(again).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEquals("", confirm(again));
    }

    @Test
    public void deleteRemovesAStoredPhotoAndFailsForAMissingOne() throws Exception {
        File stored = new File(bucket, "avatar-4");
        stored.getParentFile().mkdirs();
        assertTrue(stored.createNewFile());
        ControlPhoto photo = new ControlPhoto("PhotoObj");
        photo.deletePhoto("avatar-4");
        // Delete replies on its own time, so the test waits for the message count instead of
        // reading at once.
        Ui.waitFor(() -> UnityPlayer.messages.size() == 1);
        assertArrayEquals(new String[]{"PhotoObj", "onDeletePhotoFinish", "success"}, UnityPlayer.messages.get(0));
        assertTrue(!stored.exists());
        // Deleting the same id again, now missing, must reply "fail".
        photo.deletePhoto("avatar-4");
        Ui.waitFor(() -> UnityPlayer.messages.size() == 2);
        assertEquals("fail", UnityPlayer.messages.get(1)[2]);
    }

    @Test
    public void withoutASignUploadAndDeleteReportAFailure() throws Exception {
        // With the sign server down, both a delete and an upload must report failure.
        signServer.stop();
        new ControlPhoto("PhotoObj").deletePhoto("avatar-5");
        Ui.waitFor(() -> UnityPlayer.messages.size() == 1);
        assertArrayEquals(new String[]{"PhotoObj", "onDeletePhotoFinish", "fail"}, UnityPlayer.messages.get(0));

        UnityPlayer.messages.clear();
        File picture = new File(game.getFilesDir(), "gallery.jpg");
        writePicture(picture, 800, 600);
        ClipImageActivity clip = open(false, "avatar-5");
        shadowOf(clip).receiveResult(shadowOf(clip).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertEquals("", confirm(clip));
    }

    @Test
    public void aLargeSquarePictureIsDecodedSmaller() throws Exception {
        File picture = new File(game.getFilesDir(), "square.jpg");
        // A 2400 by 2400 picture must end up in the crop view as a bitmap at most 600 wide.
        writePicture(picture, 2400, 2400);
        ClipImageActivity clip = open(false, "avatar-6");
        shadowOf(clip).receiveResult(shadowOf(clip).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        Object view = field(field(clip, "mClipImageLayout"), "clipView");
        assertTrue(((Bitmap) field(view, "bitmap")).getWidth() <= 600);
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the object's own runtime class, so each name must be
        // declared there and not in a superclass.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void isExitFindsPicturesUnderTheAssetsFolder() throws Exception {
        // Asset pictures live in files/assets beside the external files folder; isExit returns the
        // matching file name with its extension, or an empty string if none.
        File assets = new File(game.getExternalFilesDir(null).getParent(), "files/assets");
        writePicture(new File(assets, "hero.jpg"), 10, 10);
        ControlPhoto photo = new ControlPhoto("PhotoObj");
        assertEquals("hero.jpg", photo.isExit("hero"));
        assertEquals("", photo.isExit("villain"));
    }
}
