package ca.ralvivio.ofys.data.middle.dataobjects;

import java.util.concurrent.atomic.AtomicInteger;

public class Tag {
	private static final AtomicInteger counter = new AtomicInteger(-1);
	
	/**
	 * Retourne la valeur courante du compteur puis le décrémente; les valeurs sont donc négatives.
	 * 
	 * @return le prochain numero d'id
	 */
	public static int nextValue() {
		// Yields -1, -2, and so on, staying apart from positive ids; the atomic counter keeps
		// concurrent callers from getting the same value.
		final int nextValue = counter.getAndDecrement();
		return nextValue;
	}

}
