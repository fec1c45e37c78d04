/*
 * isEmail rejects null, trims the text first and needs a final label of at least two letters.
 */
package com.evmerio.Utils;

import java.util.regex.Pattern;

public class Reg {
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	public static boolean isEmail(String text) {
		return text != null && EMAIL.matcher(text.trim()).matches();
	}
}
