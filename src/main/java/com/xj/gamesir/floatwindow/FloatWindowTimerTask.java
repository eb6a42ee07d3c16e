/*
 * On each timer tick, shows the floating window when the service's app is in the foreground, no
 * window is open and the feature is enabled, and hides it when the app has left the foreground.
 * The work is posted to the service's handler because TimerTask.run runs on the Timer's own
 * thread.
 */
package com.xj.gamesir.floatwindow;

import java.util.TimerTask;

final class FloatWindowTimerTask extends TimerTask
{
    @Override
    public final void run() {
        if(this.service.isAppOnForeground() && !FloatWindowManager.isWindowShown() && FloatWindowFlags.enabled)
        {
            this.service.handler.post(new ShowWindowTask(this));
        }
        else
        {
            // A disabled feature does not hide an open window; only leaving the foreground does.
            if(!this.service.isAppOnForeground() && FloatWindowManager.isWindowShown())
            {
                this.service.handler.post(new HideWindowTask(this));
            }
        }
    }

    final FloatWindowService service;

    FloatWindowTimerTask(FloatWindowService service) {
        this.service = service;
    }
}
