package com.evmerio.Utils;

/** Text from the server or the database, where a missing value may arrive as null or "null". */
public class CharUtils {
	private static final CharUtils instance = new CharUtils();

	public static CharUtils getInstance() {
		return instance;
	}

	/** The text, or the constant "" when it is null, empty or "null". */
	public String ConvertString(String text) {
		if (text == null || text.length() == 0 || "null".equals(text))
			return "";
		return text;
	}

	/** True when text holds something other than blanks or "null". */
	public boolean notnullOrempty(String text) {
		return text != null && text.trim().length() > 0 && !"null".equals(text.trim());
	}
}
