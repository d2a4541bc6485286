/*
 * Static number helpers: integer parsing that returns null instead of failing, a greatest common
 * factor built from prime factorizations, a prime sieve, half-up decimal formatting, list min and
 * max with sentinels, fraction parsing and a checked long-to-int cast. The GCD path factors every
 * input with DirectSearchFactorization, keeps the distinct factor lists in a sorted set, and
 * multiplies the factors that all lists share.
 */
package ca.ralvivio.ofys.util.math;

import it.unimi.dsi.fastutil.ints.IntArrayList;
import it.unimi.dsi.fastutil.ints.IntListIterator;
import it.unimi.dsi.fastutil.objects.ObjectBidirectionalIterator;
import it.unimi.dsi.fastutil.objects.ObjectRBTreeSet;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;

public final class NumberUtils {
	private static final Logger logger = Logger.getLogger(NumberUtils.class
			.getName());
	private NumberUtils() {
		throw new UnsupportedOperationException();
	}

	public static Integer failsafeParseInt(final String s) {
		// isNumeric admits digits only, so signs and decimal points give null; digit strings
		// beyond int range reach parseInt, fail there and are logged.
		if (StringUtils.isBlank(s) || !org.apache.commons.lang3.StringUtils.isNumeric(s)) {
			return null;
		}
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			logger.log(
					Level.WARNING,
					"BUG : Failed to convert " + s
							+ " to Integer. operation should have been sucessful", e);
		}

		return null;
	}
	
	
	/**
	 * Compute the GCD (Greatest Common Divisor) of an array of integers
	 * @param hits the numbers
	 * @return the int corresponding to the GCD of the given numbers
	 */
	public static int getGreatestCommonFactor(final int[]hits) {
		int greatestCommonFactor = 1;
		// The factorizer is sized to the largest input. Equal factor lists collapse in the set,
		// which leaves the result unchanged. An input of 0 or 1 gives an empty list, which sorts
		// first, so the result is 1.
		final DirectSearchFactorization dsf = new DirectSearchFactorization(max(hits));
		final ObjectRBTreeSet<IntArrayList> primes = new ObjectRBTreeSet<IntArrayList>();
		for (int i : hits) {
			primes.add(dsf.getPrimeFactorsInt(i));
		}

		final IntArrayList allPrimeNumbers = getAllPrimeNumbers(primes);
		
		
		for (IntListIterator iterator = allPrimeNumbers.listIterator(); iterator
				.hasNext();) {
			int i = iterator.next();
			greatestCommonFactor = greatestCommonFactor * i;
		}
		return greatestCommonFactor;

	}

	/**
	 * Intersects the factor lists as multisets, using the lexicographically first list as the base
	 * and removing matched factors from the other lists, which changes the caller's lists as well.
	 * If 12 and 18 factor to [2,2,3] and [2,3,3], the first 2 is removed from [2,3,3], the second
	 * 2 is then missing so one 2 leaves the result, and 3 matches, leaving [2,3] with product 6.
	 */
	private static IntArrayList getAllPrimeNumbers(
			final ObjectRBTreeSet<IntArrayList> primes) {
		IntArrayList allPrimeNumbers = new IntArrayList();
		IntArrayList numbersToReturn = new IntArrayList();
		
		final ObjectRBTreeSet<IntArrayList> primesTemp = new ObjectRBTreeSet<IntArrayList>();
		primesTemp.addAll(primes);
		
		//allPrimeNumbers holds the prime factors of the first list
		allPrimeNumbers.addAll(primes.first());
		//Same as above
		numbersToReturn.addAll(primes.first());
		primesTemp.remove(primes.first());

		for (IntListIterator iterator= allPrimeNumbers.listIterator();iterator.hasNext();){
			final int i = iterator.next();
			boolean removeObj = false;
			for(ObjectBidirectionalIterator iterator1 = primesTemp.iterator();iterator1.hasNext();){
				final IntArrayList set = (IntArrayList)iterator1.next();
				if(!set.contains(i)){
					removeObj = true;
				}else{
					set.rem(i);
				}
			}
			if(removeObj){
				numbersToReturn.rem(i);
			}
		}
		return numbersToReturn;
	}

	/**
	 * Finds the prime numbers up to the given limit
	 * @param upTo the upper limit, inclusive
	 * @return the sorted prime numbers
	 */
	public static SortedSet<Integer> getPrimes(int upTo) {
		final int size = upTo + 1;
		final boolean[] flags = new boolean[size];
		final SortedSet<Integer> primes = new TreeSet<Integer>();
		int i, j;
		// Odd j only needs to run up to √size because even numbers are cleared beforehand. For
		// upTo 10, size is 11, 3 clears 6 and 9, and 2, 3, 5, 7 remain.
		final double limit = Math.sqrt(size);
		for (i = 2; i < size; i++) {
			flags[i] = true;
		}
		for (j = 2, i = j + j; i < size; i += j) {
			flags[i] = false;
		}

		for (j = 3; j <= limit; j += 2) {
			if (flags[j]) {
				for (i = j + j; i < size; i += j) {
					flags[i] = false;
				}
			}
		}
		for (i = 2; i < size; i++) {
			if (flags[i]) {
				primes.add(new Integer(i));
			}
		}
		return primes;
	}

	public static int min(int[] i) {
		return org.apache.commons.lang3.math.NumberUtils.min(i);
	}

	public static int max(int[] i) {
		return org.apache.commons.lang3.math.NumberUtils.max(i);
	}

	public static boolean isNumber(String s) {
		return org.apache.commons.lang3.math.NumberUtils.isCreatable(s);
	}

	public static String doubleToStringDec(final Double d, final int nbDec) {
		// Going through String.valueOf lets BigDecimal see the short decimal text; null gives "0."
		// followed by nbDec zeros.
		if (d != null)
			return doubleToStringDec(String.valueOf(d.doubleValue()), nbDec);
		else
			return "0." + StringUtils.repeat("0", nbDec);
	}

	public static float Round(final Number nVal, final int Rpl) {
		if (nVal != null) {
			// Math.round rounds halves upward, so with Rpl 0, 2.5 gives 3 and -2.5 gives -2; null
			// returns 0.
			final double p = Math.pow(10, Rpl);
			final double val = nVal.doubleValue() * p;
			return (float) (Math.round(val) / p);
		} else
			return 0;
	}

	public static String doubleToStringDec(double d, final int nbDec) {
		// new BigDecimal(double) keeps the exact binary value, so 2.675 rounds to 2.67 here but to
		// 2.68 through the String overload.
		return new BigDecimal(d).setScale(nbDec, BigDecimal.ROUND_HALF_UP)
				.toString();
	}

	public static String doubleToStringDec(final String d, final int nbDec) {
		return new BigDecimal(d).setScale(nbDec, BigDecimal.ROUND_HALF_UP)
				.toString();
	}

	public static String doubleToString2Dec(final Double d) {
		if (d != null)
			return doubleToStringDec(d, 2);
		else
			return "0.00";
	}

	public static String doubleToString2Dec(final String s) {
		if (s == null || s.trim().length() <= 0) {
			return "0.00";
		}
		return doubleToStringDec(s, 2);
	}

	public static String stringFormatNumber(final String s, final int dec) {
		// Non-numeric text falls back to "0.00" whatever dec is.
		if (s == null || s.trim().length() <= 0 || isNumber(s) == false) {
			return "0.00";
		}
		return new BigDecimal(s).setScale(dec, BigDecimal.ROUND_HALF_UP)
				.toString();
	}

	public static String doubleToString2Dec(final String s, final int len) {
		String d = doubleToString2Dec(s);
		// Left-pads with zeros, so "3.5" with len 6 becomes "3.50" and then "003.50".
		while (d.length() < len) {
			d = "0" + d;
		}
		return d;
	}

	public static String doubleToString2Dec(final double d, final int len) {
		String d2 = doubleToString2Dec(new Double(d));
		while (d2.length() < len) {
			d2 = "0" + d2;
		}
		return d2;
	}

	public static int max(final List<Integer> array) {
		// A null or empty list returns the sentinel; a null element fails when it is unboxed.
		int m = -999999999;
		if (array == null || array.size() <= 0)
			return m;
		for (final Integer i : array) {
			if (i > m)
				m = i;
		}
		return m;
	}

	public static int min(final List<Integer> array) {
		int m = 999999999;
		if (array == null || array.size() <= 0)
			return m;
		for (final Integer i : array) {
			if (i < m)
				m = i;
		}
		return m;
	}

	/**
	 * this method will returns the double value of a fraction value. ex: "1 /
	 * 2": return 0.5 "15 / 100": return 0.15
	 *
	 * @param fraction the fraction or number to convert
	 * @return the value, or 0 when none could be computed
	 */
	public static Double fractionToDouble(String fraction) {
		Double d = null;
		if (fraction != null) {
			fraction = StringUtils.remove(fraction, ' ');

			if (fraction.contains("/")) {
				final String[] numbers = fraction.split("/");
				// Spaces are removed first, so "1 / 4" gives 0.25. "3/" and "1/2/3" do not split
				// into exactly two parts and return 0; a zero divisor makes divide throw
				// ArithmeticException.
				if (numbers.length == 2) {
					final BigDecimal d1 = BigDecimal.valueOf(Double
							.valueOf(numbers[0]));
					final BigDecimal d2 = BigDecimal.valueOf(Double
							.valueOf(numbers[1]));
					final BigDecimal response = d1.divide(d2,
							MathContext.DECIMAL128);
					d = new Double(response.doubleValue());
				}
			} else {
				d = Double.valueOf(fraction);
			}
		}
		if (d == null) {
			d = new Double(0);
		}
		return d;
	}

	public static int toIntExact(final long value) {
		// The int cast drops the high bits, so 2^31 becomes -2^31 and no longer equals value.
		if ((int) value != value) {
			throw new ArithmeticException("integer overflow");
		}
		return (int) value;

	}
}
