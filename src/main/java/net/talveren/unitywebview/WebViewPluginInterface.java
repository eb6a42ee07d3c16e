package net.talveren.unitywebview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

/**
 * The object the page reaches as {@code Unity}: {@code Unity.call(message)} hands the message to the game
 * object's {@code onWebViewMessage}.
 */
public class WebViewPluginInterface {

    private final String gameObject;

    public WebViewPluginInterface(String gameObject, Activity activity) {
        this.gameObject = gameObject;
    }

    @JavascriptInterface
    public void call(String message) {
        UnityPlayer.UnitySendMessage(gameObject, "onWebViewMessage", message);
    }
}
