/*
 * Process-wide static switches: through its methods, enabled can only go from true to false and
 * flagSet only from false to true.
 */
package com.xj.gamesir.floatwindow;

public final class FloatWindowFlags {

    public static boolean enabled = true;

    private static boolean flagSet;

    public static boolean isFlagSet() {
        return flagSet;
    }

    public static void setFlagSet() {
        flagSet = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static int iconLocation = 5;

}
