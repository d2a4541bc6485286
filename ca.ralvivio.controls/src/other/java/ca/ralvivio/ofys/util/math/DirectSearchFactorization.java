package ca.ralvivio.ofys.util.math;

import java.util.Vector;

/**
 * A simple prime factorization integer class.  Currently
 * limited to integers less than or equal to the maximum
 * given at construction.
 *
 * Uses a direct search algorithm where each prime is tested for
 * even division up until sqrt(n) or some smaller number that is still
 * a factor of n.
 */
public class DirectSearchFactorization
{
  /**
   * Largest value getPrimeFactors accepts. The trial divisors are sized for it.
   */
  private int max = 0;

  private Vector<Integer> trialDivisors = null;
  private int             nDivisions    = 0;

  protected DirectSearchFactorization( int n )
  {
    this.max = n;

    // The divisors are the primes up to ceil(sqrt(max)), followed by s itself. When the index
    // reaches s, quo is at most max / s <= s, so the loop always stops there before running past
    // the list. Example: max 100 gives 2, 3, 5, 7, 10.
    int s    = (int) Math.ceil( Math.sqrt( n ) );
    this.trialDivisors = SieveOfEratosthenes.getPrimes( s );
    this.trialDivisors.addElement( new Integer( s ) );
  }

  protected long getNumDivisions()
  {
    return this.nDivisions;
  }

  /**
   * get the prime factors of a number
   * @param n Integer to factor
   * @return vector of the prime factors
   */
  public Vector<Integer> getPrimeFactors( int n )
  {
    Vector<Integer> factors = null;
    if ( n > this.max )
    {
      String s = n + " > " + this.max;
      throw new IllegalArgumentException( s );
    }
    else
    {
      factors      = new Vector<Integer>();
      // Counts loop passes for the most recent call only.
      this.nDivisions = 0;

      Integer tDiv  = null;
      int     quo   = 0;
      int     rem   = 0;

      int tTDIdx  = 0;

      // For n <= 1 the result is an empty vector. Example: 60 yields 2, 2, 3, 5.
      while ( n > 1 )
      {
        tDiv = (Integer) this.trialDivisors.elementAt( tTDIdx );
        // tDiv is unboxed, so this is already integer division.
        quo  = (int) Math.floor( n / tDiv );
        rem  = n % tDiv;
        ++this.nDivisions;

        if ( rem == 0 )
        {
          factors.addElement( new Integer( tDiv ) );
          n = quo;
        }
        else if ( quo <= tDiv )
        {
          // No smaller divisor was found and n < tDiv * (tDiv + 1), so the remaining n is prime.
          factors.addElement( new Integer( n ) );
          break;
        }
        else
          ++tTDIdx;
      }
    }
    return factors;
  }
}
