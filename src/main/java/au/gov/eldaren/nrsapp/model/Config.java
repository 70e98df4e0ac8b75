package au.gov.eldaren.nrsapp.model;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * The video relay hours: a time zone and the hours of each weekday by name.
 */
public class Config {
	/** Calendar.DAY_OF_WEEK to the day names the hours are kept under. */
	public static final Map<Integer, String> HOURS_MAP = new HashMap<Integer, String>();
	static {
		HOURS_MAP.put(Calendar.SUNDAY, "Sunday");
		HOURS_MAP.put(Calendar.MONDAY, "Monday");
		HOURS_MAP.put(Calendar.TUESDAY, "Tuesday");
		HOURS_MAP.put(Calendar.WEDNESDAY, "Wednesday");
		HOURS_MAP.put(Calendar.THURSDAY, "Thursday");
		HOURS_MAP.put(Calendar.FRIDAY, "Friday");
		HOURS_MAP.put(Calendar.SATURDAY, "Saturday");
	}

	private String timeZone = "Australia/Sydney";
	private HashMap<String, Day> days = new HashMap<String, Day>();

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public Map<String, Day> getDays() {
		return days;
	}

	public void setDay(HashMap<String, Day> days) {
		this.days = days;
	}
}
