/*
 * Checks that WebViewPluginTool, given an activity, places a WebView in its content view and
 * applies Unity's calls to it: URL loading, margins, visibility, JavaScript evaluation and
 * teardown. Each call is followed by idling the main looper, so any work the tool posts to the
 * main thread has run before the view is inspected.
 */
package net.talveren.unitywebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginToolTest {

    /**
     * Depth-first search that returns the first WebView met in pre-order, or null when the subtree
     * has none; the final assertion relies on that null.
     */
    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void unityDrivesAWebViewOverTheGameAndThePageTalksBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.messages.clear();
        WebViewPluginTool tool = new WebViewPluginTool();
        tool.setActivity(activity);
        tool.Init("WebObj");
        ShadowLooper.idleMainLooper();
        View content = activity.findViewById(android.R.id.content);
        WebView web = find(content);
        // Init adds the view hidden, and it only appears after SetVisibility(true).
        assertEquals(View.GONE, web.getVisibility());

        tool.LoadURL("http://127.0.0.1/page.html");
        // The assertions read the second argument as the top margin and the fourth as the bottom
        // margin.
        tool.SetMargins(10, 20, 30, 40);
        tool.SetVisibility(true);
        ShadowLooper.idleMainLooper();
        assertEquals("http://127.0.0.1/page.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(20, ((FrameLayout.LayoutParams) web.getLayoutParams()).topMargin);
        assertEquals(40, ((FrameLayout.LayoutParams) web.getLayoutParams()).bottomMargin);
        assertEquals(View.VISIBLE, web.getVisibility());

        tool.EvaluateJS("Unity.call('ready')");
        ShadowLooper.idleMainLooper();
        // EvaluateJS runs the script by loading it as a javascript: URL.
        assertEquals("javascript:Unity.call('ready')", shadowOf(web).getLastLoadedUrl());
        // The page's Unity object is called by reflection, as page script would call it; its
        // message goes to the object named in Init, with method onWebViewMessage.
        Object bridge = shadowOf(web).getJavascriptInterface("Unity");
        bridge.getClass().getMethod("call", String.class).invoke(bridge, "ready");
        assertArrayEquals(new String[]{"WebObj", "onWebViewMessage", "ready"}, UnityPlayer.messages.get(0));

        tool.SetVisibility(false);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, web.getVisibility());
        tool.Destroy();
        ShadowLooper.idleMainLooper();
        assertNull(find(content));
    }
}
