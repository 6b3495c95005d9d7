/*
 * Reads one field of the current local time from a China-locale Calendar, picked by a numeric type
 * code. Week-based fields follow that locale's week rules.
 */
package main.rbrs;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class XServerTime {

	/**
	 * Type codes: 0 year, 1 month counted from 0 (January is 0), 2 day of year, 3 week of month, 4
	 * hour 0-23, 5 minute, 6 second, 7 seconds since the Unix epoch. Any other code returns 0.
	 */
	public static int GetSystemTime(int type) {
		long now = System.currentTimeMillis();
		Calendar c = Calendar.getInstance(Locale.CHINA);
		c.setTime(new Date(now));
		switch (type) {
		case 0:
			try {
				return getTime(Calendar.YEAR, c);
			} catch (Exception e) {
				e.printStackTrace();

				return 0;
			}
		case 1:
			try {
				return getTime(Calendar.MONTH, c);
			} catch (Exception e) {
				e.printStackTrace();

				return 0;
			}
		case 2:
			try {
				return getTime(Calendar.DAY_OF_YEAR, c);
			} catch (Exception e) {
				e.printStackTrace();

				return 0;
			}
		case 3:
			try {
				return getTime(Calendar.WEEK_OF_MONTH, c);
			} catch (Exception e) {
				e.printStackTrace();

				return 0;
			}
		case 4:
			try {
				return getTime(Calendar.HOUR_OF_DAY, c);
			} catch (Exception e) {
				e.printStackTrace();

				return 0;
			}
		case 5:
			try {
				return getTime(Calendar.MINUTE, c);
			} catch (Exception e) {
				e.printStackTrace();

				return 0;
			}
		case 6:
			try {
				return getTime(Calendar.SECOND, c);
			} catch (Exception e) {
				e.printStackTrace();

				return 0;
			}
		case 7:
			try {
				// Milliseconds are divided down to seconds before the cast; the result fits in an
				// int only while it stays below 2^31.
				return (int) (c.getTimeInMillis() / 1000L);
			} catch (Exception e) {
				e.printStackTrace();

				return 0;
			}
		}

		return 0;
	}

	public static int getTime(int field, Calendar calendar) {
		return calendar.get(field);
	}
}
