/*
 * Holds the single small icon window and the single big panel window as static fields, adds and
 * removes them through one cached WindowManager, and keeps the connection flags both views read. A
 * tap on the icon calls showBigWindow and then hideSmallWindow, so the two are swapped. The status
 * setters find the panel's text views by fixed numeric ids and do nothing while the panel is
 * closed. updateView redraws the icon and, when it is open, the panel from the flags.
 */
package com.xj.gamesir.floatwindow;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build.VERSION;
import android.view.Gravity;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

/**
 * FloatWindowManager is a static util class that creates the singleton float window views and manages their visibility.
 */
public final class FloatWindowManager
{
    public static boolean visible = true;

    public static void showSmallWindow(Context context)
    {
        WindowManager windowManager = getWindowManager(context);
        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();
        // Nothing happens while an icon is already shown. The view must be built before the params
        // below, because its constructor sets the FloatIconView.iconWidth and iconHeight that size
        // the window.
        if (smallView == null)
        {
            smallView = new FloatIconView(context);
            // The params are built once and kept after hideSmallWindow. The icon's drag handler
            // writes its position into this same object, so a reopened icon appears where it was
            // left.
            if (smallParams == null)
            {
                smallParams = new LayoutParams();
                // API 18 and below use the phone window type; newer versions use the toast type.
                if (VERSION.SDK_INT <= 18)
                    smallParams.type = LayoutParams.TYPE_PHONE;
                else
                    smallParams.type = LayoutParams.TYPE_TOAST;
                smallParams.format = PixelFormat.RGBA_8888;
                // With these flags the window takes no key focus and does not block touches
                // outside its bounds.
                smallParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                smallParams.gravity = Gravity.LEFT | Gravity.TOP;
                smallParams.width = FloatIconView.iconWidth;
                smallParams.height = FloatIconView.iconHeight;
                // Initial edge or corner position of the icon
                switch (FloatWindowFlags.iconLocation)
                {
                    case 1:
                        smallParams.x = 0;
                        smallParams.y = 0;
                        break;
                    case 2:
                        smallParams.x = screenWidth / 2;
                        smallParams.y = 0;
                        break;
                    case 3:
                        smallParams.x = screenWidth;
                        smallParams.y = 0;
                        break;
                    case 4:
                        smallParams.x = 0;
                        smallParams.y = screenHeight / 2;
                        break;
                    case 6:
                        smallParams.x = 0;
                        smallParams.y = screenHeight;
                        break;
                    case 7:
                        smallParams.x = screenWidth / 2;
                        smallParams.y = screenHeight;
                        break;
                    case 8:
                        smallParams.x = screenWidth;
                        smallParams.y = screenHeight;
                        break;
                    default:
                        smallParams.x = screenWidth;
                        smallParams.y = screenHeight / 2;
                }
            }
            smallView.setWindowParams(smallParams);
            windowManager.addView(smallView, smallParams);
        }
    }

    public static void hideSmallWindow(Context context)
    {
        if (smallView != null)
        {
            getWindowManager(context).removeView(smallView);
            smallView = null;
        }
    }

    public static void showBigWindow(Context context)
    {
        try
        {
            WindowManager windowManager = getWindowManager(context);
            int screenWidth = windowManager.getDefaultDisplay().getWidth();
            int screenHeight = windowManager.getDefaultDisplay().getHeight();
            // Nothing happens if the panel is already shown. The params are rebuilt on every open
            // and center the panel: a 1080 x 1920 screen and an 800 x 600 panel give x 140 and y
            // 660.
            if (bigView == null)
            {
                bigView = new FloatWindowView(context);
                bigParams = new LayoutParams();
                bigParams.x = screenWidth / 2 - FloatWindowView.width / 2;
                bigParams.y = screenHeight / 2 - FloatWindowView.height / 2;
                if (VERSION.SDK_INT <= 18)
                    bigParams.type = LayoutParams.TYPE_PHONE;
                else
                    bigParams.type = LayoutParams.TYPE_TOAST;
                bigParams.format = PixelFormat.RGBA_8888;
                bigParams.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL | LayoutParams.FLAG_NOT_FOCUSABLE;
                bigParams.gravity = Gravity.LEFT | Gravity.TOP;
                bigParams.width = FloatWindowView.width;
                bigParams.height = FloatWindowView.height;
                windowManager.addView(bigView, bigParams);
            }
        }
        catch (Exception e)
        {
            // Clearing the view after a failure lets the next call try again instead of treating
            // the panel as shown.
            e.printStackTrace();
            bigView = null;
        }
    }

    public static void setSppStatusText(String text)
    {
        // The setters expect the panel to hold text views with ids 10001 to 10004 and call setText
        // on the lookup result directly.
        if (bigView != null)
        {
            TextView statusText = bigView.findViewById(10001);
            statusText.setText(text);
        }
    }

    public static void setHidStatusText(String text)
    {
        if (bigView != null)
        {
            TextView statusText = bigView.findViewById(10002);
            statusText.setText(text);
        }
    }

    public static void setDeviceStatusText(String text)
    {
        if (bigView != null)
        {
            TextView statusText = bigView.findViewById(10003);
            statusText.setText(text);
        }
    }

    /** Shows a message in the panel's status line. */
    public static void showMessage(String text)
    {
        setDeviceStatusText(text);
    }

    /** The text under the HID button. */
    public static void setHidButtonText(String text)
    {
        if (bigView != null)
        {
            TextView hidText = bigView.findViewById(10001);
            hidText.setText(text);
        }
    }

    /** The text under the SPP button. */
    public static void setSppButtonText(String text)
    {
        if (bigView != null)
        {
            TextView sppText = bigView.findViewById(10002);
            sppText.setText(text);
        }
    }

    /** Redraws the icon and the panel's texts from the connection flags. */
    public static void updateView()
    {
        refreshSmallWindow();
        if (bigView != null)
        {
            // The panel's views are passed in id order 10003, 10001, 10002, 10004.
            FloatWindowView.updateConnectionTexts(bigView, (TextView) bigView.findViewById(10003),
                    (TextView) bigView.findViewById(10001), (TextView) bigView.findViewById(10002),
                    (TextView) bigView.findViewById(10004));
        }
    }

    public static void setGcmStatusText(String text)
    {
        if (bigView != null)
        {
            TextView statusText = bigView.findViewById(10004);
            statusText.setText(text);
        }
    }

    public static void hideBigWindow(Context context)
    {
        if (bigView != null)
        {
            getWindowManager(context).removeView(bigView);
            // isWindowShown turns false only once the icon is also gone.
            bigView = null;
        }
    }

    /**
     * The timer task reads this to decide whether to show or hide the windows.
     */
    public static boolean isWindowShown()
    {
        return smallView != null || bigView != null;
    }

    public static boolean isAnyConnected()
    {
        // The icon shows as connected when any flag is set, including a USB pad and a scan-found
        // device.
        return gcmConnected || deviceFound || sppConnected || usbConnected;
    }

    public static boolean gcmConnected = false;
    public static boolean sppConnected = false;
    public static boolean deviceFound = false;
    public static boolean usbConnected = false;

    public static void refreshSmallWindow()
    {
        if (smallView != null)
            smallView.refreshIcon();
    }

    public static WindowManager getWindowManager(Context context)
    {
        // This caches the first context's WindowManager, and every later call returns it whatever
        // context is passed.
        if (windowManager == null)
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        return windowManager;
    }

    private static FloatIconView smallView;
    private static FloatWindowView bigView;
    private static LayoutParams smallParams;
    private static LayoutParams bigParams;
    private static WindowManager windowManager;

    /**
     * Set by the scan listener to the last accepted device name; empty until a scan matches.
     */
    public static String deviceName = "";
}
