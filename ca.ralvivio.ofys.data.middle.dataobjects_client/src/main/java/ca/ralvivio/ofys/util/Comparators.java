/*
 * Static helpers for null-aware ordering and for sorting a collection by one to three comparators.
 * The compare methods treat two identical references, including two nulls, as equal before they
 * look at nulls, and only then call compareTo. The sort methods sort a List in place and return
 * that same instance. Any other collection is copied into a new ArrayList, which is sorted and
 * returned, and the input is left as it was.
 */
package ca.ralvivio.ofys.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

public class Comparators {

	/**
	 * Nulls sort before any string, so sorting ["b", null, "a"] gives [null, "a", "b"].
	 */
	public static Comparator<String> compareAscNullFirst(){
		return (final String o1, final String o2) -> {
			if(o1 == o2){
				return 0;
			}else{
				if(o1 == null){
					return -1;
				}else if(o2 == null){
					return 1;
				}else{
					return o1.compareTo(o2);
				}
			}
		};
	}
	
	public static <T extends Comparable<T>> int compareAscNullsFirst(final T o1, final T o2){
		if(o1 == o2){
			return 0;
		}else if(o1 == null){
			return -1;
		}else if(o2 == null){
			return 1;
		}else{
			return o1.compareTo(o2);
		}
	}

	
	/**
	 * Mirror of compareAscNullsFirst: a null sorts after every non-null value.
	 */
	public static <T extends Comparable<T>> int compareAscNullsLast(final T o1, final T o2){
		if(o1 == o2){
			return 0;
		}else if(o1 == null){
			return 1;
		}else if(o2 == null){
			return -1;
		}else{
			return o1.compareTo(o2);
		}
	}
	
	/**
	 * Empty and one-element collections are returned as they are, without a copy; a null
	 * collection throws NullPointerException.
	 */
	public static <E> Collection<E> sort(final Collection<E> c, final Comparator<E> comparator) {
		if (c == null) {
			throw new NullPointerException("c");
		}
		if (c.isEmpty()) {
			return c;
		}
		if (c.size() == 1) {
			return c;
		}
		if (c instanceof List) {
			final List<E> l = (List<E>)c;
			l.sort(comparator);
			return c;
		}
		final List<E> list = new ArrayList<E>(c);
		list.sort(comparator);
		return list;
	}
	
	/**
	 * comparator2 is consulted only when comparator1 reports a tie, so comparator1 decides the
	 * primary order.
	 */
	public static <E> Collection<E> sort(final Collection<E> c, final Comparator<E> comparator1, final Comparator<E> comparator2) {
		if (c == null) {
			throw new NullPointerException("c");
		}
		if (c.isEmpty()) {
			return c;
		}
		if (c.size() == 1) {
			return c;
		}
		if (c instanceof List) {
			final List<E> l = (List<E>)c;
			l.sort((E a, E b) ->{
				int i = comparator1.compare(a, b);
				if (i == 0) {
					i = comparator2.compare(a, b);
				}
				return i;
			});
			return c;
		}
		final List<E> list = new ArrayList<E>(c);
		list.sort((E a, E b) ->{
			int i = comparator1.compare(a, b);
			if (i == 0) {
				i = comparator2.compare(a, b);
			}
			return i;
		});
		return list;
	}
	
	/**
	 * Ties are broken by comparator2, and then by comparator3 when both earlier comparators return
	 * 0.
	 */
	public static <E> Collection<E> sort(final Collection<E> c, final Comparator<E> comparator1, final Comparator<E> comparator2, final Comparator<E> comparator3) {
		if (c == null) {
			throw new NullPointerException("c");
		}
		if (c.isEmpty()) {
			return c;
		}
		if (c.size() == 1) {
			return c;
		}
		if (c instanceof List) {
			final List<E> l = (List<E>)c;
			l.sort((E a, E b) ->{
				int i = comparator1.compare(a, b);
				if (i == 0) {
					i = comparator2.compare(a, b);
				}
				if (i == 0) {
					i = comparator3.compare(a, b);
				}
				return i;
			});
			return c;
		}
		final List<E> list = new ArrayList<E>(c);
		list.sort((E a, E b) ->{
			int i = comparator1.compare(a, b);
			if (i == 0) {
				i = comparator2.compare(a, b);
			}
			if (i == 0) {
				i = comparator3.compare(a, b);
			}
			return i;
		});
		return list;
	}

}
