/*
 * A Provider that computes an R from two arguments of types A and B.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.util1.Provider;

public interface ProviderAAR<A,B,R> extends Provider {

	public R get(A first, B second);
}
