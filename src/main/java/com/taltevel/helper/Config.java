/*
 * Holds three fixed string constants for the app's id and key.
 */
package com.taltevel.helper;

public class Config {
	public static final String APP_ID = "YOUR_APP_ID";
	public static final String CP_ID = "YOUR_CP_ID";
	public static final String APP_KEY = "YOUR_APP_KEY";
}
