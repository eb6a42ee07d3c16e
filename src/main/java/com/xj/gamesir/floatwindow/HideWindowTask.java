/*
 * A Runnable that removes the floating icon and then the panel for the service it holds.
 */
package com.xj.gamesir.floatwindow;

/**
 * Removes the floating icon and the panel.
 */
final class HideWindowTask implements Runnable {
    private final FloatWindowService service;

    HideWindowTask(FloatWindowService service) {
        this.service = service;
    }

    /**
     * Takes the service of the given timer task.
     */
    HideWindowTask(FloatWindowTimerTask task) {
        this(task.service);
    }

    @Override
    public void run() {
        FloatWindowManager.hideSmallWindow(service);
        FloatWindowManager.hideBigWindow(service);
    }
}
