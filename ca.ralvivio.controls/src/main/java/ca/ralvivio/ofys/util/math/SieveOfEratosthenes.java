/*
 * Returns every prime from 2 through the given bound in ascending order, by sieving a boolean
 * array indexed by the number itself; bounds of 0 or 1 give an empty vector.
 */
package ca.ralvivio.ofys.util.math;

import java.util.Vector;

abstract class SieveOfEratosthenes
{

  protected static Vector<Integer> getPrimes ( int upTo )
    {

      int size = upTo+1;
      boolean[] flags = new boolean[size];
      Vector<Integer> primes = new Vector<Integer>();
      // The odd-number loop stops at the square root of size, because any composite below size has
      // a prime factor no larger than that; upTo 30 gives size 31, so only 3 and 5 are sieved.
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

      for ( int i = 2; i < size; i++)
        {
          if ( flags[i] )
            {
              primes.addElement( new Integer( i ) );
            }
        }

      return primes;
    }

}
