/*
 * Formats a Date to text and parses text to a Date with a pattern given on each call; three common
 * patterns are kept as fields.
 */
package com.pelrotia.utill;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ConvertSystem {

	public static String DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	public static String DATE_FORMAT_YYYY_MM_DD_hh_MM_SS_a = "yyyy-MM-dd hh:mm:ss a";
	public static String DATE_FORMAT_YYYY_MM_DD = "yyyy-MM-dd";

	public static String getDate(final Date date,String format) {
		// A new formatter on each call means concurrent callers share none; the default locale and
		// time zone apply.
		final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		return dateFormat.format(date);
	}

	public static Date getDate(final String string, String format) throws ParseException {
		final SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// Throws ParseException when the start of the string does not fit the pattern.
		return dateFormat.parse(string);
	}
}
