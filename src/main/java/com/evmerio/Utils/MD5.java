package com.evmerio.Utils;

import java.security.MessageDigest;

public class MD5 {
	/** MD5 of the UTF-8 bytes of text, as 32 lower-case hex digits. */
	public static String Md5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest)
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
