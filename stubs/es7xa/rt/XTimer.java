// Engine stand-in: the system timer operand (0 year, 1 month from 0, 2 day of year, 3 week of
// month, 4 hour, 5 minute, 6 second, 7 seconds since 1970; else 0). The callers give no sign that
// it is an elapsed-time timer, so it reads the clock.
package es7xa.rt;

import java.util.Calendar;

public class XTimer {
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_YEAR,
			Calendar.WEEK_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND };

	public static int GetSystemTime(int type) {
		if (type == 7)
			return (int) (System.currentTimeMillis() / 1000);
		if (type < 0 || type >= FIELDS.length)
			return 0;
		return Calendar.getInstance().get(FIELDS[type]);
	}
}
