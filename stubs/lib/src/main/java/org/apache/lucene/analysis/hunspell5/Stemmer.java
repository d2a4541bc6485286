/* Stand-in for the outside back-port org.apache.lucene.analysis.hunspell5 (not on Maven Central): only what this program calls, handed on to Lucene 4.10 org.apache.lucene.analysis.hunspell. */
package org.apache.lucene.analysis.hunspell5;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.apache.lucene.analysis.hunspell.Dictionary;
import org.apache.lucene.util.CharsRef;

/**
 * Finds the stems of a word in a Hunspell dictionary; an empty list means the dictionary does not
 * know the word. Lucene 4.10 has this stemmer, org.apache.lucene.analysis.hunspell.Stemmer, but
 * keeps the class package-private, so it is reached by reflection here.
 */
public class Stemmer {

	private static final Constructor<?> CONSTRUCTOR;
	private static final Method STEM;

	static {
		try {
			final Class<?> type = Class.forName("org.apache.lucene.analysis.hunspell.Stemmer", true,
					Dictionary.class.getClassLoader());
			CONSTRUCTOR = type.getDeclaredConstructor(Dictionary.class);
			CONSTRUCTOR.setAccessible(true);
			STEM = type.getDeclaredMethod("stem", String.class);
			STEM.setAccessible(true);
		} catch (final ReflectiveOperationException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	private final Object stemmer;

	public Stemmer(final Dictionary dictionary) {
		try {
			this.stemmer = CONSTRUCTOR.newInstance(dictionary);
		} catch (final InvocationTargetException e) {
			throw rethrow(e);
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stems of word (the word itself when it is a stem), empty when it is unknown. */
	@SuppressWarnings("unchecked")
	public List<CharsRef> stem(final String word) {
		try {
			return (List<CharsRef>) STEM.invoke(this.stemmer, word);
		} catch (final InvocationTargetException e) {
			throw rethrow(e);
		} catch (final IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
	}

	private static RuntimeException rethrow(final InvocationTargetException e) {
		final Throwable cause = e.getCause();
		if (cause instanceof RuntimeException) {
			return (RuntimeException) cause;
		}
		if (cause instanceof Error) {
			throw (Error) cause;
		}
		return new IllegalStateException(cause);
	}
}
