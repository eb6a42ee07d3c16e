package com.lk.helper;

/**
 * Callbacks of the scan-login plugin to the game.
 */
public interface Listener {

    interface GameListener {
        /** The QR text that was scanned, or the cancel info. */
        void onScanFinish(String info);

        /** A server step of the scan login or charge has finished. */
        void onActionFinish();
    }
}
