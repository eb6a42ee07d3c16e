// Stand-in for the phone vendor's game SDK (its shortcut-data pieces).
package com.vivo.unionsdk.open;

public interface DynamicShortcutsCallback {
    void onDynamicShortcutsStatus(int status);
}
