package com.evmerio.Utils;

/** Settings shared by the whole app for the current run. */
public class AppConfig {
	/** Set from the server's "hide my location" setting (true when not hidden); only while true does AppService upload the location. */
	public static boolean isShowLocation = false;
	/** How many pictures the picker may choose; the avatar picker sets 1, uploads set it back to 8. */
	public static int IMAGECOUNT = 8;
	/** Extension of resized pictures. */
	public static String imageType = ".jpg";
}
