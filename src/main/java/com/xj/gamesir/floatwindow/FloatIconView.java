/*
 * Draws the small floating controller icon, picks its connected or disconnected image from the
 * shared FloatWindowManager flags, and lets the user drag it around the screen. A drag moves the
 * window by writing into the WindowManager.LayoutParams passed in through setWindowParams, so
 * those must be set before the first touch. A tap opens the big panel and removes this icon. A
 * released drag snaps the icon to the left or right edge, or to the top or bottom edge when
 * released near it. The constructor also registers a Bluetooth status listener and checks USB when
 * Bluetooth is off.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.xj.gamesir.sdk.bluetooth.BluetoothInstance;
import com.xj.gamesir.sdk.bluetooth.BluetoothStatusMonitor;
import com.xj.gamesir.sdk.bluetooth.UsbConnectionHelper;

import java.io.IOException;
import java.io.InputStream;

public final class FloatIconView extends LinearLayout
{
    public FloatIconView(Context context) {
        super(context);
        this.windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        this.assets = context.getAssets();
        this.iconView = new ImageView(context);
        this.iconView.setLayoutParams(new LayoutParams(dpToPx(context), dpToPx(context)));
        this.refreshIcon();
        // These are static so FloatWindowManager can size the window from them, and they hold real
        // values only after the first instance is built.
        iconWidth = iconView.getLayoutParams().width;
        iconHeight = iconView.getLayoutParams().height;
        this.addView(iconView);
        // The listener is built on the application context. The USB check below runs only when
        // Bluetooth is off, and the icon is redrawn afterwards to reflect it.
        new BluetoothStatusMonitor(context.getApplicationContext()).setStatusListener(new IconStatusListener(this, context));
        if(!BluetoothInstance.getInstance().isOn())
        {
            UsbConnectionHelper.checkConnection(context);
            this.refreshIcon();
        }
    }

    public static int iconWidth;
    public static int iconHeight;

    /**
     * Converts 30 dp to pixels, rounding to nearest: density 2.0 gives 60.5, which truncates to
     * 60, and density 1.5 gives 45.5, which truncates to 45.
     */
    private static int dpToPx(Context context) {
        return (int)(30 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private ImageView iconView;
    private AssetManager assets;

    /**
     * Opens both asset images on every call but decodes only the one matching isAnyConnected(). If
     * opening or decoding fails, the bitmap stays null and the current image is left as it is;
     * both streams are closed afterwards either way.
     */
    public final void refreshIcon() {
        Bitmap bitmap = null;
        InputStream istrConn = null;
        InputStream istrDiscon = null;
        try
        {
            istrConn = this.assets.open("gamesir_icon_conn.png");
            istrDiscon = this.assets.open("gamesir_icon_disconn.png");
            if(FloatWindowManager.isAnyConnected())
            {
                bitmap = BitmapFactory.decodeStream(istrConn);
            }
            else
            {
                bitmap = BitmapFactory.decodeStream(istrDiscon);
            }
        }
        catch(Exception iOException)
        {
            iOException.printStackTrace();
        }
        if(iconView != null && bitmap != null)
        {
            iconView.setImageBitmap(bitmap);
        }
        try
        {
            if(istrConn != null)
                istrConn.close();
            if(istrDiscon != null)
                istrDiscon.close();
        }
        catch(IOException iOException)
        {
            iOException.printStackTrace();
        }
    }

    private WindowManager.LayoutParams windowParams;
    private WindowManager windowManager;

    public final void setWindowParams(WindowManager.LayoutParams windowParams) {
        this.windowParams = windowParams;
    }

    /**
     * These hold the down position, the latest finger position and the finger's offset inside the
     * view; the window's top-left is the finger position minus that offset.
     */
    private float downRawX;
    private float downRawY;
    private float rawX;
    private float rawY;
    private float touchOffsetX;
    private float touchOffsetY;

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Down stores the finger's offset inside the
        // view so the icon does not jump under the finger.
        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                this.touchOffsetX = event.getX();
                this.touchOffsetY = event.getY();
                this.downRawX = event.getRawX();
                this.downRawY = event.getRawY();
                this.rawX = event.getRawX();
                this.rawY = event.getRawY();
            return true;
            case MotionEvent.ACTION_MOVE:
                this.rawX = event.getRawX();
                this.rawY = event.getRawY();
            break;
            case MotionEvent.ACTION_UP:
                // A short move counts as a tap: switch to the big window
                if(Math.abs(this.downRawX - this.rawX) < 15 && Math.abs(this.downRawY - this.rawY) < 15)
                {
                    FloatWindowManager.showBigWindow(this.getContext());
                    FloatWindowManager.hideSmallWindow(this.getContext());
                    return true;
                }
                // Horizontal snap: on a 1080 px wide display, a release at x 700 is at or past
                // 540, so x becomes 1080, while a release at x 300 becomes 0.
                this.rawX = event.getRawX();
                if(this.rawX >= FloatWindowManager.getWindowManager(this.getContext()).getDefaultDisplay().getWidth() / 2)
                {
                    this.rawX = FloatWindowManager.getWindowManager(this.getContext()).getDefaultDisplay().getWidth();
                }
                else
                {
                    this.rawX = 0;
                }
                // Within iconHeight plus 30 px of the bottom or top, the icon snaps vertically and
                // keeps the finger's x, replacing the side snap. With height 1920 and a 60 px
                // icon, a release at y 1850 leaves 70 px, which is at most 90, so y becomes 1920.
                if(FloatWindowManager.getWindowManager(this.getContext()).getDefaultDisplay().getHeight() - this.rawY <= iconHeight + 30)
                {
		            this.rawX = event.getRawX();
                    this.rawY = FloatWindowManager.getWindowManager(this.getContext()).getDefaultDisplay().getHeight();
                }
                else if(this.rawY <= iconHeight + 30)
                {
		            this.rawX = event.getRawX();
                    this.rawY = 0;
                }
            break;
            // Other actions, such as cancel, are consumed without moving the window.
            default:
                return true;
        }
        // This writes into the params object shared with FloatWindowManager, so a reopened icon
        // keeps its last position.
        this.windowParams.x = (int)(this.rawX - this.touchOffsetX);
        this.windowParams.y = (int)(this.rawY - this.touchOffsetY);
        this.windowManager.updateViewLayout(this, this.windowParams);
        return true;
    }
}
