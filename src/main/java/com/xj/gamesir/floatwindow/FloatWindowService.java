/*
 * Bound service that keeps a one-second Timer running while it lives and sends window show, hide
 * and unbind work through a shared Handler. The timer starts in onCreate and is cancelled and
 * cleared in onDestroy. isAppOnForeground reports whether this app is visible or in the
 * foreground. It reads the running-task list on older API levels and the running-process list from
 * Lollipop on.
 */
package com.xj.gamesir.floatwindow;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.util.List;
import java.util.Timer;

/**
 * 悬浮窗服务
 */
public class FloatWindowService extends Service {

    /**
     * The handler is bound to the looper of the thread that creates the service, which Android
     * makes the main thread, so posted tasks run there and may touch views.
     */
    Handler handler = new Handler();
    /**
     * The same binder instance is returned from every onBind call, so all clients share it.
     */
    private ServiceBinder binder = new ServiceBinder(this);
    /**
     * Non-null only between onCreate and onDestroy.
     */
    private Timer timer;

    /**
     * Filled in by isAppOnForeground on each call rather than at creation.
     */
    ActivityManager activityManager;

    /**
     * 判断本应用是否处于前台
     */
    static boolean isAppOnForeground(FloatWindowService service) {
        service.activityManager = (ActivityManager) service.getSystemService(Context.ACTIVITY_SERVICE);
        // Before Lollipop the top activity of the single newest task is compared by package name.
        // From Lollipop on, the process list is scanned for a process named after the package.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ComponentName topActivity = service.activityManager.getRunningTasks(1).get(0).topActivity;
            if (topActivity != null && service.getPackageName().equals(topActivity.getPackageName())) {
                return true;
            }
        } else {
            List<ActivityManager.RunningAppProcessInfo> processes = service.activityManager.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    // Both importance levels count, so an app that is visible but not focused
                    // still counts as foreground.
                    if (info.processName.equals(service.getPackageName())
                            && (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                            || info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /** The service lives only while the game is bound to it; this is the game still in the foreground. */
    boolean isAppOnForeground() {
        return isAppOnForeground(this);
    }

    /** What a bound client gets: the service itself. */
    public static class WindowManagerBinder extends Binder {
        /**
         * Holds the service passed in; getService returns that same instance.
         */
        private final FloatWindowService service;

        public WindowManagerBinder(FloatWindowService service) {
            this.service = service;
        }

        public FloatWindowService getService() {
            return service;
        }
    }

    /**
     * 该类别在主线程中 UI 显示悬浮窗
     */
    public final void showWindow() {
        // Posting lets callers on any thread have ShowWindowTask run on the handler's thread,
        // after work already queued there.
        handler.post(new ShowWindowTask(this));
    }

    /**
     * 该类别在主线程中 UI 隐藏悬浮窗
     */
    public final void hideWindow() {
        // Queued in call order alongside showWindow, so a show followed by a hide runs in that
        // order.
        handler.post(new HideWindowTask(this));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Guarded so that only one timer exists per service instance.
        if (timer == null)
        {
        	timer = new Timer();
        	//表示程序启动后立即执行任务，同时每 1000 毫秒执行1次
        	timer.scheduleAtFixedRate(new FloatWindowTimerTask(this), 0, 1000);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling stops all future runs of FloatWindowTimerTask; clearing the field lets a
        // later onCreate build a fresh timer.
        timer.cancel();

        timer = null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // UnbindTask runs later on the handler's thread, after onUnbind has already returned
        // super's result.
        handler.post(new UnbindTask(this));
        return super.onUnbind(intent);
    }
}
