/*
 * Factors integers up to a fixed bound by trial division. The constructor builds the divisor list
 * once, from SieveOfEratosthenes.getPrimes up to the ceiling of √max plus that ceiling itself.
 * Both factoring methods walk the list the same way and reset nDivisions on each call.
 */
package ca.ralvivio.ofys.util.math;

import it.unimi.dsi.fastutil.ints.IntArrayList;

import java.util.Vector;

public class DirectSearchFactorization {
	private int max = 0;
	
	private Vector<Integer> trialDivisors = null;
	
	/**
	 * Counts loop passes of the most recent factoring call, from either method; getNumDivisions
	 * reads it.
	 */
	private int nDivisions = 0;
	
	protected DirectSearchFactorization(int max){
		this.max = max;
		int sqrtn = (int)Math.ceil(Math.sqrt(max));
		this.trialDivisors = SieveOfEratosthenes.getPrimes(sqrtn);
		this.trialDivisors.addElement(new Integer(sqrtn));
	}
	
	protected long getNumDivisions(){
		return nDivisions;
	}
	
	public IntArrayList getPrimeFactorsInt(int n){
		if (n > max){
			throw new IllegalArgumentException(n + " > " + max);
		}
		
		IntArrayList factors = new IntArrayList();
		
		nDivisions = 0;
		int divisor, quotient, remainder;

		// Each pass either divides n out or advances k, and n of 1 or less yields an empty list.
		// With 2 first, 12 gives 2 and 2, then 3 fails 2 with quotient 1 ≤ 2, so 3 is appended.
		for (int k = 0; n > 1; ) {
			 divisor = trialDivisors.elementAt(k);
			 quotient = (int)Math.floor(n/divisor);
			 remainder = n % divisor;
			 nDivisions++;
			 if (remainder == 0) {
					 factors.add(divisor);
					 n = quotient;
			 }
			 else {
				 // A quotient no larger than the divisor means the divisor has reached about √n,
				 // so the remaining n is taken as the last factor.
				 if (quotient <= divisor) {
						factors.add(n);
						break;
					}
				 else 
					k++;
			 }
		}
		
		return factors;
	}
	
	public Vector<Integer> getPrimeFactors(int n){
		if (n > max){
			throw new IllegalArgumentException(n + " > " + max);
		}
		
		Vector<Integer> factors = new Vector<Integer>();
		
		nDivisions = 0;
		int divisor, quotient, remainder;

		for (int k = 0; n > 1; ) {
			 Integer divisorObj = trialDivisors.elementAt(k);
			 divisor = divisorObj.intValue();
			 quotient = (int)Math.floor(n/divisor);
			 remainder = n % divisor;
			 nDivisions++;
			 if (remainder == 0) {
					 factors.addElement(new Integer(divisor));
					 n = quotient;
			 }
			 else {
				 if (quotient <= divisor) {
						factors.addElement(new Integer(n));
						break;
					}
				 else 
					k++;
			 }
		}
		
		return factors;
	}

}
