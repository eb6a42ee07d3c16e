package start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start under Robolectric (the Android host here); not a test. Run with {@code mvn -q test -Pstart}.
 * It starts the launcher activity of the manifest (or {@code -Dstart.activity=<class>}), prints what each
 * screen shows, saves a PNG of it under target/, and prints every message the Unity stand-in received.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("start.activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) {
                System.out.println("The manifest names no launcher activity.");
                return;
            }
            name = found.get(0).activityInfo.name;
        }
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        UnityPlayer.currentActivity = activity;
        show(activity, "launcher");
        printUnityMessages();
    }

    /** Prints the texts of the activity's screen and saves it as target/start-<step>.png. */
    static void show(Activity activity, String step) throws Exception {
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + step + ": " + activity.getClass().getName());
        printTexts(root, "  ");
        int width = root.getWidth() > 0 ? root.getWidth() : 480;
        int height = root.getHeight() > 0 ? root.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-" + step + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   saved " + png.getPath());
        Intent next = Shadows.shadowOf(activity).peekNextStartedActivity();
        if (next != null) {
            System.out.println("   started " + next);
        }
    }

    static void printTexts(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }

    static void printUnityMessages() {
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                System.out.println("Unity got " + message[0] + "." + message[1] + "(" + message[2] + ")");
            }
        }
    }
}
