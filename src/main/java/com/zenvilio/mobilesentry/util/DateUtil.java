/*
 * Checks whether a date, given as a yyyy-MM-dd string or as a Date, falls on the current calendar
 * day in the default time zone, comparing year, month and day and ignoring the time of day.
 */
package com.zenvilio.mobilesentry.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

	/**
	 * 判断是不是今天
	 * 
	 * @param dateStr
	 *            格式为yyyy-MM-dd的时间字符串
	 */
	public static boolean isToday(String dateStr) {
		// Default lenient parsing rolls out-of-range fields over instead of failing.
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = sf.parse(dateStr);
			Calendar now = Calendar.getInstance();
			int year = now.get(Calendar.YEAR);
			int month = now.get(Calendar.MONTH) + 1;
			int day = now.get(Calendar.DATE);

			// Today's fields must be read before setTime reuses the same Calendar for the parsed
			// date.
			now.setTime(date);
			int dateYear = now.get(Calendar.YEAR);
			int dateMonth = now.get(Calendar.MONTH) + 1;
			int dateDay = now.get(Calendar.DATE);

			if (year == dateYear && month == dateMonth && day == dateDay) {
				return true;
			}

		} catch (ParseException e) {
			// Unparseable text is logged and reported as not today.
			e.printStackTrace();
		}
		return false;
	}

	public static boolean isToday(Date date) {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		int month = now.get(Calendar.MONTH) + 1;
		int day = now.get(Calendar.DATE);

		now.setTime(date);
		int dateYear = now.get(Calendar.YEAR);
		int dateMonth = now.get(Calendar.MONTH) + 1;
		int dateDay = now.get(Calendar.DATE);

		if (year == dateYear && month == dateMonth && day == dateDay) {
			return true;
		}
		return false;
	}
}
