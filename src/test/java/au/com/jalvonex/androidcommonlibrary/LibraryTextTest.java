/*
 * Calls the library's static helpers directly under Robolectric and asserts exact strings or
 * numbers. It covers amount and e-mail checks and formatting, time-zone conversion and date
 * parsing, hashing and size text, debug logging, and screen-unit and font-fit arithmetic. The
 * tests share no fields of their own. The one shared setting they touch, the library's debug
 * switch, is turned off again inside the logging test so tests that run after it log nothing.
 */
package au.com.jalvonex.androidcommonlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;

import au.com.jalvonex.androidcommonlibrary.date.DateFormatUtil;
import au.com.jalvonex.androidcommonlibrary.string.FormattorUtil;
import au.com.jalvonex.androidcommonlibrary.string.ValidationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/** J1, J13, J20, J29, J30 and the README example. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTextTest {
	@Test
	public void readmeExample() {
		boolean ok = FormattorUtil.isEmail("jo@example.com");
		String price = FormattorUtil.formatAmount(1234.5, "AUD", true, true, false, false, Locale.US);
		// The wall time is read as Sydney time and the calendar comes back in UTC. On 1 March 2024
		// Sydney is on daylight time, UTC+11, so 09:30 becomes 22:30 the day before, which in the
		// leap year 2024 is 29 February.
		GregorianCalendar cal = DateFormatUtil.parse("2024-03-01 09:30", "Australia/Sydney", "UTC", "yyyy-MM-dd HH:mm", Locale.US);
		String utc = DateFormatUtil.format(cal, "UTC", "yyyy-MM-dd HH:mm");
		String md5 = AndroidUtil.getMD5String("abc");
		String size = AndroidUtil.getSizeString(1536);

		assertTrue(ok);
		// With Locale.US and these flags the expected text has the A$ symbol, a thousands comma
		// and two decimals, so 1234.5 becomes A$1,234.50.
		assertEquals("A$1,234.50", price);
		assertEquals("2024-02-29 22:30", utc);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", md5);
		// 1536 / 1024 = 1.5, shown with two decimals and a KB suffix.
		assertEquals("1.50KB", size);
	}

	@Test
	public void debugLoggingOnlyWhenSwitchedOn() throws Exception {
		// With logging off, the first message must leave the tag's log empty.
		AndroidUtil.setDebugMode(false);
		AndroidUtil.logDebug("T1", "hidden");
		assertTrue(ShadowLog.getLogsForTag("T1").isEmpty());
		AndroidUtil.setDebugMode(true);
		AndroidUtil.logDebug("T1", "shown");
		// The intent is expected as a start marker, its action, each extra numbered from 0, then
		// an end marker, each as its own message.
		AndroidUtil.logIntent("T1", new Intent("act.X").putExtra("k", "v"));
		// Starts a real echo process on the host; its output, trailing newline included, is
		// expected as a single message.
		AndroidUtil.logProcess("T1", new ProcessBuilder("echo", "out").start());
		// Switched off before the assertions, so a failing assertion cannot leave debug mode on
		// for later tests.
		AndroidUtil.setDebugMode(false);
		StringBuilder all = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T1")) {
			assertEquals(Log.DEBUG, item.type);
			all.append(item.msg).append('|');
		}
		// Each message is joined with a bar, so the pattern fixes the content and order of all six
		// messages, and every one must be at DEBUG level.
		assertTrue(all.toString(), all.toString().matches("shown\\|===Intent Info Start===\\|action\\[act.X\\]\\|extra\\(0\\)\\[k:v\\]\\|===Intent Info End===\\|out\n\\|"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void unitsFontSizeAndZoom() {
		// Ten dp converted to pixels and back must give ten again, whatever density Robolectric's
		// display reports.
		int px = AndroidUtil.dpToPx(10);
		assertEquals(10, AndroidUtil.pxToDp(px));
		assertTrue(AndroidUtil.getDisplayMetricsInfo().contains("px["));
		// Native graphics mode gives real text measurement here. Short text in a large box fits at
		// the upper limit, which comes back unchanged. A long line in a 60 by 20 box forces a
		// smaller size.
		assertEquals(40, AndroidUtil.getMaxFontSizeThatCanFit("Hi", 1000, 1000, 40, Typeface.DEFAULT));
		assertTrue(AndroidUtil.getMaxFontSizeThatCanFit("A long line of text", 60, 20, 40, Typeface.DEFAULT) < 40);
		// With the same second argument, doubling the first from 512 to 1024 raises the level by
		// exactly one, from 0 to 1.
		assertEquals(0f, AndroidUtil.calculateZoomLevel(512, 40075004), 0.001f);
		assertEquals(1f, AndroidUtil.calculateZoomLevel(1024, 40075004), 0.001f);
	}

	@Test
	public void datesFormatAndParse() {
		// The worker for one pattern, zone and locale is cached, so two lookups give the same
		// object.
		assertSame(DateFormatUtil.getParserWorker("yyyyMMdd", "UTC", Locale.US),
				DateFormatUtil.getParserWorker("yyyyMMdd", "UTC", Locale.US));
		assertNull(DateFormatUtil.parse("not a date", "UTC", null, "yyyyMMdd", Locale.US));
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() zeroes seconds and milliseconds, which the parsed time must match to the
		// millisecond.
		cal.clear();
		// Month is zero based, so 0 is January.
		cal.set(2024, 0, 31, 13, 5);
		assertEquals("20240131", DateFormatUtil.format(cal, "UTC", "yyyyMMdd"));
		assertEquals(cal.getTimeInMillis(), DateFormatUtil.parse("20240131 1305", "UTC", null, "yyyyMMdd HHmm", Locale.US).getTimeInMillis());
		// Only the space between the date part and the time part is asserted.
		assertTrue(DateFormatUtil.formatDateAndTime(RuntimeEnvironment.getApplication(), cal).contains(" "));
	}

	@Test
	public void amountsAndEmails() {
		// A domain without a dot is rejected.
		assertFalse(FormattorUtil.isEmail("jo@example"));
		assertTrue(FormattorUtil.isAmount("0.5"));
		// A leading zero before more digits makes 05 invalid, while 0.5 stays valid.
		assertFalse(FormattorUtil.isAmount("05"));
		assertTrue(FormattorUtil.isAmount("12.34", "AUD"));
		// AUD takes two decimals, so a third makes it invalid.
		assertFalse(FormattorUtil.isAmount("12.345", "AUD"));
		// While editing, a trailing point is accepted for AUD but not for JPY.
		assertTrue(FormattorUtil.isAmountForEdit("12.", "AUD"));
		assertFalse(FormattorUtil.isAmountForEdit("12.", "JPY"));
		// With these flags a whole amount comes out as the bare number, with no symbol and no
		// decimals.
		assertEquals("5", FormattorUtil.formatAmount(5, "AUD", false, false, true, true, Locale.US));
		// Rounded to five decimals, 1.123456 becomes 1.12346.
		assertEquals("1.12346", FormattorUtil.formatInterestRate(1.123456));
		// The result holds both the verdict and the parsed value. A negative amount passes with
		// the last flag true and fails with it false, as the next assertion shows.
		ValidationUtil.AmountValidationResult r = ValidationUtil.isAmount("-3.5", false, false, true);
		assertTrue(r.isValid);
		assertEquals(-3.5, r.amount, 0);
		assertFalse(ValidationUtil.isAmount("-3.5", false, false, false).isValid);
		// Empty input is invalid even with the third flag true.
		assertFalse(ValidationUtil.isAmount("", false, true, true).isValid);
	}
}
