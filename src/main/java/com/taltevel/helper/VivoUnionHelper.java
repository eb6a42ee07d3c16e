package com.taltevel.helper;

import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.Collections;
import java.util.List;

/**
 * Reports finished orders to the vivo SDK so it stops replaying them.
 */
class VivoUnionHelper {

    static void reportOrderComplete(List<String> transNos) {
        VivoUnionSDK.reportOrderComplete(transNos, false);
    }

    static void reportOrderComplete(String transNo, boolean flag) {
        VivoUnionSDK.reportOrderComplete(Collections.singletonList(transNo), flag);
    }
}
