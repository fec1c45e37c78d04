package com.evmerio.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores them ("yyyy-MM-dd", "yyyy-MM-dd HH:mm", "yyyy-MM-dd HH:mm:ss") or as the
 * server may send them (Unix time in seconds or milliseconds).
 */
public class MyCalendar {
	private static final String[] PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };

	/** The date of text plus days days; now plus days days when text is no date. */
	public static Date getAfterDateForNumber(String text, int days) {
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(parse(text));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return calendar.getTime();
	}

	/** Milliseconds since 1970 of text, 0 when text is no date. */
	public static long getStringToDate(String text) {
		try {
			return parse(text).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Calendar days from start to end: 0 on the same day, 2 when end is two days later. */
	public static int GetDateCompare(String start, String end) throws ParseException {
		long from = dayStart(parse(start));
		long to = dayStart(parse(end));
		return (int) Math.round((to - from) / (24.0 * 60 * 60 * 1000));
	}

	/** "yyyy-MM-dd" of a date-time or time stamp; the text itself ("" for null) when no date. */
	public static String datetime2Date(String text) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(parse(text));
		} catch (ParseException e) {
			return text == null ? "" : text;
		}
	}

	/** Same as datetime2Date: a time stamp or date-time shown as "yyyy-MM-dd". */
	public static String Date2DateStamp(String text) {
		return datetime2Date(text);
	}

	private static Date parse(String text) throws ParseException {
		if (text == null || text.trim().length() == 0)
			throw new ParseException("no date", 0);
		String value = text.trim();
		if (value.matches("\\d{9,13}")) {
			long time = Long.parseLong(value);
			return new Date(value.length() <= 10 ? time * 1000 : time);
		}
		for (String pattern : PATTERNS) {
			SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
			format.setLenient(false);
			try {
				return format.parse(value);
			} catch (ParseException e) {
			}
		}
		throw new ParseException("not a date: " + text, 0);
	}

	private static long dayStart(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}
}
