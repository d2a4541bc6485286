package ca.ralvivio.ofys.util.math;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public final class NumberUtils
{
  private static final Logger logger = Logger.getLogger ( NumberUtils.class.getName () );

  /**
   * Utility classes should not have public constructors because clients can instantiate them.
   */
  private NumberUtils ()
  {
    throw new UnsupportedOperationException ();
  }

  /**
   * Returns null for blank text, or text with anything but digits (including a sign or a decimal
   * point). Returns null after logging a warning for digits too large for an int.
   */
  public static Integer failsafeParseInt ( String s )
  {
    Integer iResponse = null;

    if ( !StringUtils.isBlank ( s ) && StringUtils.isNumeric ( s ) )
    {
      try
      {
        iResponse = Integer.parseInt ( s );
      }
      catch ( Exception e )
      {
        logger.log ( Level.WARNING, "BUG : Failed to convert " + s + " to Integer. operation should have been sucessful", e );
      }
    }

    return iResponse;
  }

  // Multiplies the prime factors common to all the numbers
  public static int getGreatestCommonFactor ( int[] n )
  {
    int greatestCommonFactor = 1;
    DirectSearchFactorization dsf = new DirectSearchFactorization ( NumberUtils.max ( n ) );
    List<Vector<Integer>> primes = new ArrayList<Vector<Integer>>();
    for ( int i : n )
    {
      primes.add( dsf.getPrimeFactors ( i ) );
    }
    List<Integer> allPrimeNumbers = getAllPrimeNumbers( primes );
    for ( Integer i : allPrimeNumbers )
    {
      greatestCommonFactor *= i;
    }
    return  greatestCommonFactor;
  }

  /**
   * List&lt;Vector&lt;Integer&gt;&gt; must have at least one vector
   * @param primes
   *            List of prime numbers vector for each number
   * @return List<Integer>
   *            All prime numbers that are common
   */
  private static List<Integer> getAllPrimeNumbers ( List<Vector<Integer>> primes )
  {
    List<Integer> allPrimeNumbers = new ArrayList<Integer>();
    List<Integer> numbersToReturn = new ArrayList<Integer>();
    List<Vector<Integer>> primesTemp = new ArrayList<Vector<Integer>>();
    primesTemp.addAll ( primes );
    allPrimeNumbers.addAll( primes.get( 0 ) );
    numbersToReturn.addAll( primes.get( 0 ) );
    // Drops the first list so it is not compared against itself.
    primesTemp.remove( primes.get( 0 ) );

    boolean removeObj;
    for ( Integer i : allPrimeNumbers )
    {
      removeObj = false;
      for ( Vector<Integer> set : primesTemp )
      {
        if ( !set.contains( i ) )
        {
          removeObj = true;
        }
        else
        {
          // i is an Integer, so this removes one occurrence of the value, not the element at index
          // i.
          set.remove( i );
        }
      }
      if ( removeObj )
      {
        // Removes one occurrence of the value i, as above.
        numbersToReturn.remove( i );
      }
    }

    return numbersToReturn;
  }

  /**
   * Returns the primes from 2 to upTo in ascending order, printing each to standard output.
   * Returns an empty set when upTo is 0, 1 or -1.
   */
  public static SortedSet<Integer> getPrimes ( int upTo )
  {

    int size = upTo+1;
    boolean[] flags = new boolean[size];
    SortedSet<Integer> primes = new TreeSet<Integer>();
    double sqrt_size = Math.sqrt( size );


    for ( int i = 2; i < size ; i++ )
    {
      flags[i] = true;
    }

    for ( int i = 2 + 2 ; i < size; i+=2 )
    {
      flags[i] = false;
    }

    // On va de 2 en 2 vu que tous les multiples de 2 sont à false.
    for ( int i = 3; i <= sqrt_size; i+=2)
    {
      if ( flags[i] )
      {
        for ( int j = i + i; j < size ; j+=i )
          {
            flags[j] = false;
          }
      }
    }

    System.out.println ( "Primes de : " + upTo );
    for ( int i = 2; i < size; i++)
    {
      if ( flags[i] )
      {
        primes.add ( new Integer( i ) );
        System.out.println( i );
      }
    }

    return primes;
  }


  /**
   * Find the min value of an int array.
   * @param i the array which has to be analyzed.
   * @return the min value.
   */
  public static int min ( int[] i )
  {
    // The commons-lang call throws IllegalArgumentException for a null or empty array.
    return org.apache.commons.lang.math.NumberUtils.min ( i );
  }

  /**
   * Find the max value of an int array.
   * @param i the array which has to be analyzed.
   * @return the max value.
   */
  public static int max ( int[] i )
  {
    return org.apache.commons.lang.math.NumberUtils.max ( i );
  }

  /**
   * Is this string a number
   * @param str : String to check
   * @return true is its a number
   */
  public static boolean isNumber ( String str )
  {
    return org.apache.commons.lang.math.NumberUtils.isNumber ( str );
  }

  /**
   * Format a number rounded half up at <b>nbDec</b> precision.
   * @param d  number to format
   * @param nbDec precision. Ex : <b>2</b> will round the number at the second decimal
   * @return the rounded value.
   */
  public static String doubleToStringDec ( Double d, int nbDec )
  {
    if ( d != null )
    {
      // Going through String.valueOf rounds the shortest decimal form. So 2.675 gives "2.68",
      // while the double overload gives "2.67".
      return doubleToStringDec ( String.valueOf ( d.doubleValue () ), nbDec );
    }

    // Null still yields nbDec decimals. Example: nbDec 2 gives "0.00".
    return "0." + StringUtils.repeat ( "0", nbDec );
  }

  /**
   * Scales by 10^Rpl, rounds half up, scales back, then narrows to float. Null gives 0. Example:
   * 1.2345 with Rpl 2 becomes 123.45, then 123, then 1.23.
   */
  public static float Round(Number nVal, int Rpl)
  {
    float nRet = 0f;
    double n10;
    if(nVal != null)
    {
      n10 = Math.pow(10, Rpl);

      nRet = (float)(Math.round((nVal.doubleValue() * n10)) / n10);
    }
    return nRet;
  }

  /**
   * Format a number rounded half up at <b>nbDec</b> precision.
   * @param d  number to format
   * @param nbDec precision. Ex : <b>2</b> will round the number at the second decimal
   * @return the rounded value.
   */
  public static String doubleToStringDec ( double d, int nbDec )
  {
    // The BigDecimal holds the exact binary value of d, so 2.675 is stored just below 2.675 and
    // rounds to "2.67".
    BigDecimal b = new BigDecimal ( d );
    b = b.setScale ( nbDec, BigDecimal.ROUND_HALF_UP );

    return b.toString ();
  }

  /**
   * Format a number rounded half up at <b>nbDec</b> precision.
   * @param d  number to format
   * @param nbDec precision. Ex : <b>2</b> will round the number at the second decimal
   * @return the rounded value.
   */
  public static String doubleToStringDec ( String d, int nbDec )
  {
    // Throws NumberFormatException when d is not a decimal number.
    BigDecimal b = new BigDecimal ( d );
    b = b.setScale ( nbDec, BigDecimal.ROUND_HALF_UP );

    return b.toString ();
  }

  /**
   * Format a number rounded half up at 2 decimals of precision.
   * @param d  number to format
   * @return the rounded value.
   */
  public static String doubleToString2Dec ( Double d )
  {
    if ( d != null )
    {
      return doubleToStringDec ( d, 2 );
    }

    return "0.00";
  }

  /**
   * Format a number rounded half up at 2 decimals of precision.
   * @param d  number to format
   * @return the rounded value.
   */
  public static String doubleToString2Dec ( String d )
  {
    if ( (d != null) && (d.trim( ).length( ) > 0) )
    {
      return doubleToStringDec ( d, 2 );
    }

    return "0.00";
  }

  /**
   * Format a number rounded half up at <b>dec</b> decimals of precision.
   * @param d  number to format
   * @param dec precision
   * @return the rounded value, or "0.00" if d is not a number.
   */
  public static String stringFormatNumber ( String d, int dec )
  {
    if ( (d != null) && (d.trim( ).length( ) > 0) && NumberUtils.isNumber( d ) )
    {
      BigDecimal b = new BigDecimal ( d );
      b = b.setScale ( dec, BigDecimal.ROUND_HALF_UP );

      return b.toString ();
    }

    // The fallback always has two decimals, whatever dec is.
    return "0.00";
  }


  /**
   * Will return a String with a length of at least <b>len</b>, padded with leading zeros.
   * Exemple : doubleToString2Dec(123.45,8) will return 00123.45
   * @param d number to format
   * @param len minimal length
   * @return the padded value
   */
  public static String doubleToString2Dec ( String d , int len )
  {
    // Zeros are prepended to the whole formatted text. Example: "123.45" with len 8 gives
    // "00123.45".
    d = doubleToString2Dec ( d );

    while(d.length()<len)
    {
      d = "0"+d;
    }

    return d;
  }

  public static String doubleToString2Dec ( double d , int len )
  {
    String s = doubleToString2Dec(new Double(d));

    while(s.length()<len)
    {
      s = "0"+s;
    }

    return s;
  }

  /**
   *
   * @param array the array to test
   * @return The max int of this List
   */
  public static int max(List<Integer> array)
  {
    // Null or empty input returns -999999999.
    int m = - 999999999;

    if(array!=null && array.size()>0)
    {
      for ( int i : array )
      {
        if ( i > m )
        {
          m=i;
        }
      }
    }

    return m;
  }


  /**
   *
   * @param array the array to test
   * @return The min int of this List
   */
  public static int min(List<Integer> array)
  {
    // Null or empty input returns 999999999.
    int m = 999999999;

    if(array!=null && array.size()>0)
    {
      for ( int i : array )
      {
        if ( i < m )
        {
          m=i;
        }
      }
    }

    return m;
  }

  /**
   * Convert a String fraction or number to double. In case of a fraction return the division of the
   * integers. If there is no fraction then return a double.
   * @param fraction the String fraction to be converted.
   * @return the fraction value in double.
   *   Examples :
   *     "11"   --> 11.0
   *     "3/5"  --> 0.6
   *     "1/2"  --> 0.5
   *     "1/16" --> 0.0625
   */
  public static Double fractionToDouble ( String fraction )
  {
    Double d = null;

    if ( fraction != null )
    {
      // Spaces are dropped, so "3 / 5" parses like "3/5".
      fraction = StringUtils.remove ( fraction, ' ' );

      if ( fraction.contains ( "/" ) )
      {
        String[] numbers = fraction.split ( "/" );

        // Anything other than exactly one slash leaves d null, and the result is 0.0.
        if ( numbers.length == 2 )
        {
          BigDecimal d1 = BigDecimal.valueOf ( Double.valueOf ( numbers[0] ) );
          BigDecimal d2 = BigDecimal.valueOf ( Double.valueOf ( numbers[1] ) );

          // DECIMAL128 keeps 34 digits, so a non-terminating quotient such as 1/3 does not throw.
          // A zero denominator throws ArithmeticException.
          BigDecimal response = d1.divide ( d2, MathContext.DECIMAL128 );

          d = new Double ( response.doubleValue () );
        }
      }
      else
      {
        d = Double.valueOf ( fraction );
      }
    }

    // Null input also ends here and returns 0.0.
    if ( d == null )
    {
      d = new Double ( 0 );
    }

    return d;
  }
}
