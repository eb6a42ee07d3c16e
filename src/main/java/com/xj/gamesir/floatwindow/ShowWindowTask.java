/*
 * A Runnable that shows the floating icon for the service it holds, given directly or taken from a
 * timer task.
 */
package com.xj.gamesir.floatwindow;

/**
 * Shows the floating icon.
 */
final class ShowWindowTask implements Runnable {
    private final FloatWindowService service;

    ShowWindowTask(FloatWindowService service) {
        this.service = service;
    }

    ShowWindowTask(FloatWindowTimerTask task) {
        this(task.service);
    }

    @Override
    public void run() {
        FloatWindowManager.showSmallWindow(service);
    }
}
