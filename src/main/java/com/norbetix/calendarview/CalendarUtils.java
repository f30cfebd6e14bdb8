package com.norbetix.calendarview;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Calendar helpers for the month grid. All calendars use the default time zone and locale unless
 * a time zone id is given.
 */
public class CalendarUtils {

	/* A new calendar set to now. */
	public static Calendar newCalendar() {
		return Calendar.getInstance();
	}

	/* Today at midnight, so it equals the grid's day cells built by stripTime. */
	public static Calendar today() {
		return toCalendar(stripTime(new Date()));
	}

	public static Calendar toCalendar(Date date) {
		Calendar cal = newCalendar();
		cal.setTime(date);
		return cal;
	}

	/**
	 * The same day at 00:00:00.000 in the default time zone.
	 */
	public static Date stripTime(Date date) {
		Calendar cal = newCalendar();
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/* Moves cal forward by one day, in place. */
	public static void addDay(Calendar cal) {
		cal.add(Calendar.DATE, 1);
	}

	/* True when the locale's week starts on Monday. */
	public static boolean isMondayFirst() {
		return newCalendar().getFirstDayOfWeek() == Calendar.MONDAY;
	}

	public static boolean isWeekend(Calendar cal) {
		int day = cal.get(Calendar.DAY_OF_WEEK);
		return day == Calendar.SATURDAY || day == Calendar.SUNDAY;
	}

	/**
	 * Compares year, month and day of month in the default time zone; the time of day is ignored.
	 */
	public static boolean isSameDay(Date first, Date second) {
		Calendar c1 = toCalendar(first);
		Calendar c2 = toCalendar(second);
		return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
				&& c1.get(Calendar.MONTH) == c2.get(Calendar.MONTH)
				&& c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * month is 0-based, as in Calendar. The time of day is set to midnight in the given zone.
	 */
	public static Calendar createCalendar(int year, int month, int day, String timeZoneId) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone(timeZoneId));
		cal.clear();
		cal.set(year, month, day);
		return cal;
	}
}
