// Stand-in for the phone vendor's game SDK (sign-in and billing are not rebuilt here).
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List<OrderResultInfo> orderResultInfos);
}
