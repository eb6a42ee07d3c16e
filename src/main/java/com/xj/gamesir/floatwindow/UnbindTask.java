package com.xj.gamesir.floatwindow;

/**
 * The game has unbound: removes the floating icon and the panel, as nothing will remove them later.
 */
final class UnbindTask implements Runnable {
    private final FloatWindowService service;

    UnbindTask(FloatWindowService service) {
        this.service = service;
    }

    @Override
    public void run() {
        FloatWindowManager.hideSmallWindow(service);
        FloatWindowManager.hideBigWindow(service);
    }
}
