// Stand-in for the phone vendor's game SDK (sign-in and billing are not rebuilt here).
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitConfirm();

    void onExitCancel();
}
