package com.xj.gamesir.floatwindow;

/**
 * The binder FloatWindowService hands to the game.
 */
final class ServiceBinder extends FloatWindowService.WindowManagerBinder {
    ServiceBinder(FloatWindowService service) {
        super(service);
    }
}
