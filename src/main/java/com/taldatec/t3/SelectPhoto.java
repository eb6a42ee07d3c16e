package com.taldatec.t3;

/**
 * Settings of the photo upload.
 */
public class SelectPhoto
{
	/** The cloud bucket the photos are stored in. */
	public static final String BUCKET = "photos";
	/** The game server's signing service for cloud deletes (on this machine). */
	public static final String SIGNURL = "http://127.0.0.1:18032/sign";
	/** The label of the crop screen's confirm button. */
	public static final String CLIPTEXT = "确定";
}
