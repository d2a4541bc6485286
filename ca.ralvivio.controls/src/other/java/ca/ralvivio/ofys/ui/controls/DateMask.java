/*
 * Date mask for yyyy-MM-dd text. It takes the superclass's result for the mask pattern, then
 * checks each digit against calendar rules, using GregorianCalendar to decide leap-year February.
 * Text shorter than ten characters is checked only up to its length, so a partly typed date can
 * pass. A shared instance is available from getInstance, and main runs self-checks.
 */
package ca.ralvivio.ofys.ui.controls;

import java.util.GregorianCalendar;

public final class DateMask extends MyMask {
	private static DateMask instance = new DateMask();

	public static DateMask getInstance() {
		return instance;
	}

	public DateMask() {
		super("9999-99-99");
	}

	@Override
	public boolean valid(CharSequence text) {
		// The loop stops at the first failing position and never overrides a false result from the
		// mask.
		boolean valid = super.valid(text);
		
		final int len = text.length();
		// positions: 0-3 year, 5-6 month, 8-9 day
		for (int i = 0; valid && i < len; ++i) {
			char c = text.charAt(i);
			switch (i) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			// Year digits and the separator positions get no check beyond the mask.
			case 7:
				break;
			case 5:
				valid = c <= '1';
				break;
			// A month starting with 1 allows only 10 to 12, and one starting with 0 allows 01 to
			// 09. For example "13" and "00" both fail.
			case 6:
				valid = //
				(text.charAt(5) == '1' && c < '3') //
						|| (text.charAt(5) == '0' && c != '0');
				break;
			// The day tens digit may be at most 2 in month 02 and at most 3 in any other month.
			case 8:
				valid = //
				text.charAt(5) == '0' && text.charAt(6) == '2' ? //
						c <= '2' //
						: c <= '3';
				break;
			case 9: {
				char lastD1 = text.charAt(8);
				// Rejects day "00" before the per-month limits are applied.
				valid = lastD1 != '0' || c != '0';
				if (valid) {
					char D1 = text.charAt(5);
					char D2 = text.charAt(6);
					if (D1 == '0') {
						switch (D2) {
						case '1':
						case '3':
						case '5':
						case '7':
						case '8':
							valid = lastD1 == '3' && c <= '1' //
									|| lastD1 < '3';
							break;
						case '2': {
							// In leap years February days may reach 29. For example, year 2012
							// allows "29", while 2010 accepts "28" and rejects "29".
							final int year = Integer.parseInt(text.subSequence(0, 4).toString());
							final boolean isLeap = util.isLeapYear(year);
							if (isLeap) {
								valid = lastD1 == '2' && c <= '9' //
										|| lastD1 < '2';
							} else {
								valid = lastD1 == '2' && c <= '8' //
										|| lastD1 < '2';
							}
							break;
						}
						case '4':
						case '6':
						case '9':
							// For 30-day months, a day starting with 3 may only be 30.
							valid = lastD1=='3' && c == '0' //
							|| lastD1< '3';
							break;
						}
						// Leaves case 9 once a month from 01 to 09 has been handled, so the month
						// 1x checks below are skipped.
						break;
					}
					if (D1 == '1') {
						switch (D2) {
						case '1':
							valid = lastD1 == '3' && c == '0' //
							|| lastD1< '3';
							break;
						case '0':
						case '2':
							valid = lastD1 == '3' && c <= '1' //
							|| lastD1< '3';
							break;
						}
						break;
					}
				}
				break;
			}
			// Any position past index 9 fails, so text longer than ten characters is rejected.
			default:
				valid = false;
			}
		}
		return valid;
	}

	/**
	 * Used only for its leap-year test.
	 */
	private final GregorianCalendar util = new GregorianCalendar();

	/**
	 * Self-test over month ends, impossible days and leap years. It throws a RuntimeException at
	 * the first failed assertion.
	 */
	public static void main(String[] args) {
		DateMask mask = new DateMask();
		assertTrue(mask.valid("2010-01-31"));
		assertTrue(mask.valid("2010-02-28"));
		assertTrue(mask.valid("2010-03-31"));
		assertTrue(mask.valid("2010-04-30"));
		assertTrue(mask.valid("2010-05-31"));
		assertTrue(mask.valid("2010-06-30"));
		assertTrue(mask.valid("2010-07-31"));
		assertTrue(mask.valid("2010-08-31"));
		assertTrue(mask.valid("2010-09-30"));
		assertTrue(mask.valid("2010-10-31"));
		assertTrue(mask.valid("2010-11-30"));
		assertTrue(mask.valid("2010-12-31"));
		assertFalse(mask.valid("2010-02-29"));
		assertFalse(mask.valid("2010-04-31"));
		assertFalse(mask.valid("2010-06-31"));
		assertFalse(mask.valid("2010-09-31"));
		assertFalse(mask.valid("2010-11-31"));
		assertFalse(mask.valid("2010-00-00"));
		assertFalse(mask.valid("2010-01-00"));
		assertFalse(mask.valid("2010-00-01"));
		assertFalse(mask.valid("2010-13-01"));
		
		assertTrue(mask.valid("2010-02-28"));
		assertTrue(mask.valid("2012-02-28"));
		assertTrue(mask.valid("2012-02-29"));
		assertFalse(mask.valid("2012-02-30"));
	}
	
	private static void assertTrue(boolean valid) {
		if (!valid) {
			throw new RuntimeException("Assert Failed");
		}
	}
	private static void assertFalse(boolean valid) {
		assertTrue(!valid);
	}
}
