/*
 * Hosts one WebView over an activity for a Unity game. setActivity must be called first; Init then
 * builds the WebView on the UI thread, hidden, inside a full-screen FrameLayout added to the
 * activity's content. Every other method posts its work to the UI thread and uses mWebView, so it
 * relies on Init having run; Destroy removes the view and nulls it. Page JavaScript reaches a
 * WebViewPluginInterface, named "Unity", that is built from the game object name given to Init.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.Field;

public class WebViewPluginTool {
    private Activity mActivity;
    private long mDownTime;
    private WebView mWebView;
    /**
     * Created lazily by the first Init and reused by later ones; Destroy removes only the WebView,
     * so the layout stays attached to the activity.
     */
    private FrameLayout layout = null;

    public void setActivity(Activity act) {
        mActivity = act;
    }

    public void Init(final String gameObject) {
        final Activity activity = mActivity;
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs inside the posted runnable because views must be created and changed on the
                // UI thread.
                mWebView = new WebView(activity);

                // Starts hidden; it appears only after SetVisibility(true).
                mWebView.setVisibility(View.GONE);
                mWebView.setFocusable(true); 
                mWebView.setFocusableInTouchMode(true); 
                mWebView.setVerticalScrollBarEnabled(false);
                mWebView.setHorizontalScrollBarEnabled(false);
                WebSettings webSettings = mWebView.getSettings();
                webSettings.setSupportZoom(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setPluginsEnabled(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setLayoutAlgorithm(LayoutAlgorithm.NORMAL);
                webSettings.setLoadWithOverviewMode(true);
                webSettings.setAllowFileAccess(true);
              
                int mDensityDpi = activity.getApplicationContext()
                        .getResources().getDisplayMetrics().densityDpi;
                ZoomDensity mZoom = ZoomDensity.MEDIUM;
                // Low density maps to CLOSE, medium to MEDIUM and high to FAR; any other value,
                // for example 320 dpi, keeps the MEDIUM default.
                switch (mDensityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    mZoom = ZoomDensity.CLOSE;
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    mZoom = ZoomDensity.MEDIUM;
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    mZoom = ZoomDensity.FAR;
                    break;
                default:
                    break;
                }
                webSettings.setDefaultZoom(mZoom);
                Log.v("王者之剑： " , "webview scale is : " + String.valueOf(mWebView.getScale()));
                // Captured once during Init, so the focus listener logs this initial scale rather
                // than the current one.
                final float webScale = mWebView.getScale();
                mWebView.setOnFocusChangeListener(new OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        Log.v("王者之剑：", String.valueOf(webScale));
                        Debug.LogBoolean(hasFocus);
                        // On focus loss, the current scale is written into WebView's private
                        // mDefaultScale through reflection. getDeclaredField searches only WebView
                        // itself, and if the field is missing or inaccessible the exception is
                        // only printed and focus handling goes on.
                        if(hasFocus == false) {
                            try{
                                // 失去焦点时把当前缩放比例写入 WebView 的默认缩放比例
                                Field field = WebView.class.getDeclaredField("mDefaultScale");
                                field.setAccessible(true);
                                field.setFloat(mWebView, mWebView.getScale());
                                Log.v("王者之剑:", "at scale at here ================ :" + String.valueOf(mWebView.getScale()));

                            }
                            catch(SecurityException e) {
                                e.printStackTrace();
                            }
                            catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            }
                            catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                            catch (NoSuchFieldException e) {
                                e.printStackTrace();
                            }

                        }
                        Log.v("王者之剑:", "webview scale at here -----------  : " + String.valueOf(mWebView.getScale()));

                    }
                });

                if(layout == null) {
                    layout = new FrameLayout(activity);
                    // addContentView stacks the layout on top of the activity's existing content
                    // and fills the screen.
                    activity.addContentView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                    layout.setFocusable(true);
                    layout.setFocusableInTouchMode(true);
                }
                layout.addView(mWebView,
                        new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                                Gravity.NO_GRAVITY));

                mWebView.setWebChromeClient(new WebChromeClient()); 
                mWebView.setWebViewClient(new WebViewClient()); 
                
                // JavaScript is enabled above, so pages can call methods of this object through
                // window.Unity.
                mWebView.addJavascriptInterface(new WebViewPluginInterface(gameObject,
                        mActivity), "Unity");
            }
        });
    }

    /**
     * After this runs mWebView is null, so loading, scripting, margins and visibility need a new
     * Init first. The view is removed from the layout before it is destroyed.
     */
    public void Destroy() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("Close Web ", "");
                if (mWebView != null) {
                    layout.removeView(mWebView);
                    mWebView.destroy();
                    mWebView = null;
                }
            }
        });
    }

    public void LoadURL(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl(url);
            }
        });
    }

    public void EvaluateJS(final String js) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Scripts run as a javascript: URL; for example, js "foo()" loads
                // "javascript:foo()" in the current page.
                mWebView.loadUrl("javascript:" + js);
            }
        });
    }

    public void SetMargins(int left, int top, int right, int bottom) {
        // The params are built on the calling thread and applied on the UI thread; margins are in
        // pixels, so SetMargins(0, 100, 0, 0) leaves 100 px free above a full-width view.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                Gravity.NO_GRAVITY);
        params.setMargins(left, top, right, bottom);

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mWebView.setLayoutParams(params);
            }
        });
    }

    public void SetVisibility(final boolean visibility) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (visibility == true) {
                    mWebView.setVisibility(View.VISIBLE);


                    // The layout is focused before the WebView so that the newly shown page ends
                    // up holding input focus.
                    layout.requestFocus();
                    mWebView.requestFocus();
                } else {
                    mWebView.setVisibility(View.GONE);
                }
            }
        });
    }
}
