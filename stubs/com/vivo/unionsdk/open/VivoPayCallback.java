// Stand-in for the phone vendor's game SDK (sign-in and billing are not rebuilt here).
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    /** code 0 paid, -1 cancelled, -100 unknown, anything else failed. */
    void onVivoPayResult(int code, OrderResultInfo orderResultInfo);
}
