/*
 * Lists the states a lab result can have for a professional. Each state carries an integer id and
 * a localized label that toString reads from Messages by key. from and fromValue turn an id back
 * into a constant. valueOfEnumSet ORs the ids of a set into one int. main prints, for each
 * non-empty combination of states, the value that EnumWithValues.toSet gives, using
 * computeCombinationsOfSize to build the subsets.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.EnumWithValues;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public enum XLaboResultsProfessionnalStatus implements EnumWithValue<XLaboResultsProfessionnalStatus> {

	UNSEEN(0) {
		@Override
		public String toString() {
			return Messages.getString("NONVU");
		}
	},
	SEEN(1) {
		@Override
		public String toString() {
			return Messages.getString("VU");
		}
	},
	TO_RESOLVE(2) {
		@Override
		public String toString() {
			return Messages.getString("A_REGLER");
		}
	},
	SIGNED_BY_OTHER(4) {
		@Override
		public String toString() {
			return Messages.getString("SIGNED_BY_OTHER");
		}
	},
	OPEN_WITH_FILE(8) {
		@Override
		public String toString() {
			return Messages.getString("OPEN_WITH_FILE");
		}
	};
	
	/**
	 * The non-zero ids are distinct powers of two, so each one takes its own bit. UNSEEN's 0 sets
	 * no bit.
	 */
	public final int id;
	
	private XLaboResultsProfessionnalStatus( int id ){
		this.id = id;
	}
	
	/**
	 * Scans values() in declaration order and compares with the unboxed id. It returns null for a
	 * null id or an unknown one: from(4) gives SIGNED_BY_OTHER, while from(3) gives null.
	 */
	public static XLaboResultsProfessionnalStatus from( Integer id ){
		
		if (id != null ){
			for ( XLaboResultsProfessionnalStatus v : values() ){
				if ( v.id == id ){
					return v;
				}
			}
		}
		
		return null;
	}
	
	@Override
	public int getValue(){
		return this.id;
	}
	
	/**
	 * Linear search using equals; iterating a null set throws NullPointerException.
	 */
	public static boolean contains( Set<XLaboResultsProfessionnalStatus> ss, XLaboResultsProfessionnalStatus s ){
		
		for ( XLaboResultsProfessionnalStatus x : ss ){
			if (x.equals( s )){
				return true;
			} 
		}
		
		return false;
	}
	
	/**
	 * ORs the ids together, for example {SEEN, TO_RESOLVE} gives 1|2 = 3. UNSEEN adds nothing, so
	 * {UNSEEN, SEEN} gives 1, the same as {SEEN}, and an empty set gives 0.
	 */
	public static int valueOfEnumSet( EnumSet<XLaboResultsProfessionnalStatus> x ){
		
		int i = 0;
		
		for ( XLaboResultsProfessionnalStatus l : x ){
			i |= l.id;
		}
		
		return i;
	}
	
	/**
	 * Delegates to from, with the same null result for an unknown or null value.
	 */
	@Override
	public XLaboResultsProfessionnalStatus fromValue( Integer value ){
		return from( value );
	}

	// prints the combined value of every non-empty combination of statuses
	public static void main( String[] args ) throws Exception{
		System.out.println( "fact!");

		LinkedHashSet<LinkedHashSet<XLaboResultsProfessionnalStatus>> all = new LinkedHashSet<>();
		
		all.addAll( computeCombinationsOfSize( 0 ));
		all.addAll( computeCombinationsOfSize( 1 ));
		all.addAll( computeCombinationsOfSize( 2 ));
		all.addAll( computeCombinationsOfSize( 3 ));
		all.addAll( computeCombinationsOfSize( 4 ));
		all.addAll( computeCombinationsOfSize( 5 ));
		
		// A TreeMap prints the keys in ascending order. Sets that yield the same key overwrite
		// each other, so only the last one put is kept.
		TreeMap<Integer, LinkedHashSet<XLaboResultsProfessionnalStatus>> map = new TreeMap<>();
		
		for( LinkedHashSet<XLaboResultsProfessionnalStatus> s : all ){
			// Skips the single empty set from size 0, since EnumSet.copyOf throws on an empty
			// plain collection.
			if( s.size() > 0 ){
				Integer value = EnumWithValues.toSet(EnumSet.copyOf( s ));
				map.put( value, s );
			}
		}
		
		for( Map.Entry<Integer, LinkedHashSet<XLaboResultsProfessionnalStatus>> e : map.entrySet() ){
			System.out.println( e.getKey() + " : " + e.getValue() );
		}
		

	}
	
	/**
	 * Builds every subset of exactly i distinct constants. The nested loops try all ordered
	 * tuples, EnumSet.of collapses repeats, and the size check drops tuples that had a repeat.
	 * Because EnumSet equality ignores order, the outer set keeps each subset once: size 2 gives
	 * 10 subsets, and size 5 loops 3125 times to yield 1. Any i outside 0..5 throws.
	 */
	private static LinkedHashSet<LinkedHashSet<XLaboResultsProfessionnalStatus>> computeCombinationsOfSize(
			final int i) throws Exception {
		final LinkedHashSet<EnumSet<XLaboResultsProfessionnalStatus>> set = new LinkedHashSet<>();
		
		if (i == 0) {
			set.add(EnumSet.noneOf(XLaboResultsProfessionnalStatus.class));
		} else if ( i == 1 ){
			for( XLaboResultsProfessionnalStatus s1 : values() ){
				set.add(EnumSet.of(s1));
			}
		}else if ( i == 2 ){
			for( XLaboResultsProfessionnalStatus s1 : values() ){
				for( XLaboResultsProfessionnalStatus s2 : values() ){
					// Without this check, EnumSet.of(s1, s1) would add a one-element set to the
					// size-2 results.
					if ( s1 != s2 )
						set.add(EnumSet.of(s1, s2));
				}
			}
		} else if ( i == 3 ){
			for( XLaboResultsProfessionnalStatus s1 : values() ){
				for( XLaboResultsProfessionnalStatus s2 : values() ){
					for( XLaboResultsProfessionnalStatus s3 : values() ){
						EnumSet<XLaboResultsProfessionnalStatus> of = EnumSet.of(s1, s2, s3);
						if ( of.size() == 3 )
							set.add(of);
					}
				}
			}
		}else if ( i == 4 ){
			for( XLaboResultsProfessionnalStatus s1 : values() ){
				for( XLaboResultsProfessionnalStatus s2 : values() ){
					for( XLaboResultsProfessionnalStatus s3 : values() ){
						for( XLaboResultsProfessionnalStatus s4 : values() ){
							EnumSet<XLaboResultsProfessionnalStatus> of = EnumSet.of(s1, s2, s3, s4);
							if ( of.size() == 4 )
								set.add(of);
						}
					}
				}
			}
		} else if (i == 5) {
			for (XLaboResultsProfessionnalStatus s1 : values()) {
				for (XLaboResultsProfessionnalStatus s2 : values()) {
					for (XLaboResultsProfessionnalStatus s3 : values()) {
						for (XLaboResultsProfessionnalStatus s4 : values()) {
							for (XLaboResultsProfessionnalStatus s5 : values()) {
								final EnumSet<XLaboResultsProfessionnalStatus> of = EnumSet
										.of(s1, s2, s3, s4, s5);
								if (of.size() == 5)
									set.add(of);
							}
						}
					}
				}
			}
		} else {
			throw new Exception("unsupported size " + i);
		}

		// Copies each EnumSet into a LinkedHashSet, which keeps the EnumSet's declaration order of
		// elements.
		final LinkedHashSet<LinkedHashSet<XLaboResultsProfessionnalStatus>> treeSet = new LinkedHashSet<>();
		for (final EnumSet<XLaboResultsProfessionnalStatus> s : set) {
			treeSet.add(new LinkedHashSet<>( s ));
		}

		return treeSet;
	}
}
