package com.taltevel.helper.utils;

/**
 * Names of the string resources (res/values/config.xml) that hold the game's activity class names.
 */
public class Define {
    /** The game's main activity, for a relaunch with extras. */
    public static final byte[] gameMainName = "GameMainActivity".getBytes();
    /** The activity started after the splash. */
    public static final byte[] gameClassName = "GameClassName".getBytes();
    /** The CMCC entry activity, used instead when such a resource exists. */
    public static final byte[] cmccEnterName = "cmcc_enter".getBytes();
}
