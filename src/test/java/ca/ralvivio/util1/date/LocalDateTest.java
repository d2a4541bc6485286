/*
 * Checks LocalDate's day count, its day, month and year arithmetic, the start of its week and its
 * age differences. It also checks LocalDateFormat's fixed-format parsing and its refusal of a day
 * the month does not have. A PartialDate stored and restored through DateUtil must come back
 * equal.
 */
package ca.ralvivio.util1.date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.text.ParseException;

import org.junit.Test;

/**
 * Day arithmetic and parsing of LocalDate, the form in which the client sends dates to the server
 * (days since 1970, dayFrom1970).
 */
public class LocalDateTest {

	@Test
	public void dayArithmeticKeepsCalendarRules() throws ParseException {
		final LocalDate d = LocalDateFormat.parse("2024-01-31", LocalDateFormat.YYYYMMDD_HYPHEN);
		// dayFrom1970 counts days from day 0, the first day of 1970, as the next line checks.
		assertEquals(19753, d.dayFrom1970);
		assertEquals(LocalDate.fromDayFrom1970(0), LocalDateFormat.parse("1970-01-01", LocalDateFormat.YYYYMMDD_HYPHEN));
		// one month after January 31 is the last day of February (leap year)
		assertEquals("2024-02-29", d.plusMonth(1).formatHyphen());
		// From the 31st, 30 days pass the 29 days of a leap-year February and land on the 1st of
		// the month after.
		assertEquals("2024-03-01", d.plusDay(30).formatHyphen());
		// Moving a 29th of February to a common year clamps it to the 28th.
		assertEquals("2023-02-28", LocalDate.from(29, 2, 2024).plusYear(-1).formatHyphen());
		assertEquals(29, d.plusMonth(1).getMonthEnd());
		// 2024-01-31 is a Wednesday: weeks run Sunday to Saturday
		assertEquals("2024-01-28", LocalDate.getFirstDayOfWeek(d).formatHyphen());
		// ages count whole months and years
		final LocalDate birth = LocalDateFormat.parse("2020-03-15", LocalDateFormat.YYYYMMDD_HYPHEN);
		// Whole months only: 3 years and 10 months make 3 × 12 + 10 = 46.
		assertEquals(46, d.getMonthDiff(birth));
		assertEquals(3, d.getYearDiff(birth));
		final LocalDate.DateDiff diff = d.getDiff(birth);
		assertEquals(3, diff.years);
		assertEquals(10, diff.months);
		// getDiff splits the same gap into years, months and leftover days: 3, 10 and 16.
		assertEquals(16, diff.days);
	}

	@Test
	public void parsingReadsFixedFormatsAndRefusesBadDates() throws ParseException {
		// The slashed form is read day first: "01/02/2010" gives day 1 of month 2.
		assertEquals("2010-02-01", LocalDateFormat.parseWithFixedFormats("01/02/2010").formatHyphen());
		// Six digits are read as two-digit year, month and day: "101112" gives year 2010, month
		// 11, day 12.
		assertEquals("2010-11-12", LocalDateFormat.parseWithFixedFormats("101112").formatHyphen());
		try {
			LocalDateFormat.parse("2023-02-29", LocalDateFormat.YYYYMMDD_HYPHEN);
			fail("February 29 of a common year was accepted");
		} catch (final ParseException expected) {
			// refused
		}
		// a partial date stored by a search form comes back as it was
		final IRelativeDate partial = DateUtil.restoreDate(PartialDate.from(null, 3, 2020).store());
		assertEquals(PartialDate.from(null, 3, 2020), partial);
		// A month-only date comes before the first day of the following month.
		assertTrue(((IPartialDate) partial).before(LocalDate.from(1, 4, 2020)));
		// The text "null" restores to null, not to a date.
		assertNull(DateUtil.restoreDate("null"));
	}
}
