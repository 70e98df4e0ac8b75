/*
 * Parses and formats dates, keeping a list of parse formatters keyed by pattern, time zone ID and
 * locale so repeat calls reuse one instance. getParserWorker scans that list and adds a new entry
 * when none matches, and parse uses it to turn text into a calendar. The format methods build a
 * fresh formatter each time, using either the Java defaults, the device's user settings through a
 * Context, or a given pattern.
 */
package au.com.jalvonex.androidcommonlibrary.date;

import android.annotation.SuppressLint;
import android.content.Context;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A utility class that allows code to parse and format dates without having to
 * instantiate a <code>DateFormat</code> perpatually.
 * 
 */
public class DateFormatUtil {

	/**
	 * The list only grows, with one entry added per distinct pattern, time zone and locale seen by
	 * getParserWorker.
	 */
	public static ArrayList<DateParser> cache = new ArrayList<DateParser>();

	public static class DateParser {
		public DateFormat worker;
		public String sourceFormat;
		public String sourceTimezone;
		public Locale sourceLocale;

		/**
		 * Patterns must be equal and non-null, and the time zone and locale each match when both
		 * are null or both are equal, so a null pattern is never found in the cache.
		 */
		public boolean isSame(String sourceFormat, String sourceTimezone, Locale sourceLocale) {
			boolean result = sourceFormat != null
					&& sourceFormat.equals(this.sourceFormat)
					&& (((sourceTimezone == null) && (this.sourceTimezone == null)) || (sourceTimezone != null && sourceTimezone
							.equals(this.sourceTimezone)))
					&& (((sourceLocale == null) && (this.sourceLocale == null)) || (sourceLocale != null && sourceLocale.equals(this.sourceLocale)));
			return result;
		}

		@Override
		public boolean equals(Object compareTo) {
			if (compareTo == this) {
				return true;
			}
			if (compareTo == null) {
				return false;
			}
			if (compareTo instanceof DateParser) {
				DateParser otherDateParser = ((DateParser) compareTo);

				if (otherDateParser.sourceFormat == null || !otherDateParser.sourceFormat.equals(sourceFormat)) {
					return false;
				}

				if (!(otherDateParser.sourceTimezone == null && sourceTimezone == null)
						&& !(otherDateParser.sourceTimezone != null && otherDateParser.sourceTimezone.equals(sourceTimezone))) {
					return false;
				}

				if (!(otherDateParser.sourceLocale == null && sourceLocale == null)
						&& !(otherDateParser.sourceLocale != null && otherDateParser.sourceLocale.equals(sourceLocale))) {
					return false;
				}
				return true;
			}
			return false;
		}
	};

	@SuppressLint("SimpleDateFormat")
	public static DateFormat getParserWorker(String sourceFormat, String sourceTimezone, Locale sourceLocale) {
		// Linear search, so the cost grows with the number of distinct keys cached.
		for (DateParser dateParser : cache) {
			if (dateParser.isSame(sourceFormat, sourceTimezone, sourceLocale)) {
				return dateParser.worker;
			}
		}

		DateFormat worker;
		// A null locale uses the default locale at creation time but is cached under the null key,
		// so a later change of default locale does not affect the cached formatter.
		if (sourceLocale == null) {
			worker = new SimpleDateFormat(sourceFormat, Locale.getDefault());
		} else {
			worker = new SimpleDateFormat(sourceFormat, sourceLocale);
		}

		// The time zone says how the text's clock time is read. An unknown ID makes
		// TimeZone.getTimeZone fall back to GMT.
		if (sourceTimezone != null) {
			worker.setTimeZone(TimeZone.getTimeZone(sourceTimezone));
		}

		DateParser dateParser = new DateParser();
		dateParser.sourceFormat = sourceFormat;
		dateParser.sourceTimezone = sourceTimezone;
		dateParser.sourceLocale = sourceLocale;
		dateParser.worker = worker;

		cache.add(dateParser);
		return worker;
	}

	public static String formatDate(GregorianCalendar calendar) {
		return DateFormat.getDateInstance().format(calendar.getTime());
	}

	public static String formatTime(GregorianCalendar calendar) {
		return DateFormat.getTimeInstance().format(calendar.getTime());
	}

	public static String formatDateAndTime(GregorianCalendar calendar) {
		return DateFormat.getDateTimeInstance().format(calendar.getTime());
	}

	/**
	 * The Context variants follow the device's date and time preferences, such as the 12 or 24
	 * hour setting, unlike the Locale-based ones above.
	 */
	public static String formatDate(Context context, GregorianCalendar cal) {
		return android.text.format.DateFormat.getDateFormat(context).format(cal.getTime());
	}

	public static String formatTime(Context context, GregorianCalendar cal) {
		return android.text.format.DateFormat.getTimeFormat(context).format(cal.getTime());
	}

	public static String formatDateAndTime(Context context, GregorianCalendar cal) {
		return android.text.format.DateFormat.getDateFormat(context).format(cal.getTime()) + " "
				+ android.text.format.DateFormat.getTimeFormat(context).format(cal.getTime());
	}

	/**
	 * Not cached: a new formatter is built on every call, using the default locale.
	 */
	public static String format(GregorianCalendar calendar, String timezone, String pattern) {
		@SuppressLint("SimpleDateFormat")
		DateFormat worker = new SimpleDateFormat(pattern, Locale.getDefault());
		if (timezone != null) {
			worker.setTimeZone(TimeZone.getTimeZone(timezone));
		}
		return worker.format(calendar.getTime());
	}

	/**
	 * sourceTimezone fixes the instant parsed, while calendarTimezone only changes how the
	 * calendar's fields read that instant. For example, "10:00" with pattern HH:mm in UTC, given a
	 * GMT+10 calendar, reads as hour 20.
	 */
	public static GregorianCalendar parse(String date, String sourceTimezone, String calendarTimezone, String sourcePattern, Locale sourceLocale) {
		DateFormat worker = getParserWorker(sourcePattern, sourceTimezone, sourceLocale);
		GregorianCalendar calendar;
		if (calendarTimezone != null) {
			calendar = new GregorianCalendar(TimeZone.getTimeZone(calendarTimezone));
		} else {
			calendar = new GregorianCalendar();
		}
		try {
			calendar.setTime(worker.parse(date));
		} catch (ParseException e) {
			// Unparseable text yields null rather than an exception, so callers must check for
			// null.
			calendar = null;
		}
		return calendar;
	}

}
