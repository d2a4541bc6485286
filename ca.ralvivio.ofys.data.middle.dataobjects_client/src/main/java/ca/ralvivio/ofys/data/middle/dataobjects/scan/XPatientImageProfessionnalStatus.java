/*
 * Enumerates five statuses whose int ids act as bit flags (SEEN 1, TO_RESOLVE 2, SIGNED_BY_OTHER
 * 4, OPEN_WITH_FILE 8, and UNSEEN 0 with no bit). valueOfEnumSet packs a set of statuses into one
 * int, while from maps one id back to its constant. Each constant's toString returns text from
 * Messages under its own key. main is a standalone check that builds every non-empty status
 * combination and prints each one with the value EnumWithValues.toSet gives it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.EnumWithValues;

import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public enum XPatientImageProfessionnalStatus implements EnumWithValue<XPatientImageProfessionnalStatus> {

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

	private static final Logger logger = Logger.getLogger(XPatientImageProfessionnalStatus.class.getName());

	public final int id;

	XPatientImageProfessionnalStatus(int id) {
		this.id = id;
	}

	public int getValue() {
		return this.id;
	}

	/**
	 * Scans values() for a matching id, and id is unboxed only after the null check. A null id
	 * returns null without logging. An id that matches no constant is logged at SEVERE and returns
	 * null, so a packed value such as 5 (SEEN|SIGNED_BY_OTHER) is not decoded here.
	 */
	public static XPatientImageProfessionnalStatus from(Integer id) {
		if (id != null) {
			for (XPatientImageProfessionnalStatus v : XPatientImageProfessionnalStatus.values()) {
				if (v.id == id) {
					return v;
				}
			}
			logger.log(Level.SEVERE, "Invalid XPatientImageProfessionnalStatus id value " + id);
		}
		return null;
	}

	/**
	 * Equality scan over ss: a null s yields false, and a null ss throws NullPointerException from
	 * the for-each.
	 */
	public static boolean contains(Set<XPatientImageProfessionnalStatus> ss, XPatientImageProfessionnalStatus s) {
		for (XPatientImageProfessionnalStatus x : ss) {
			if (x.equals(s)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * ORs the ids of all members, e.g. {SEEN, SIGNED_BY_OTHER} gives 1|4 = 5 and an empty set
	 * gives 0. UNSEEN's id is 0 and adds no bit, so {UNSEEN, SEEN} also gives 1.
	 */
	public static int valueOfEnumSet(EnumSet<XPatientImageProfessionnalStatus> x) {
		int i = 0;
		for (XPatientImageProfessionnalStatus l : x) {
			i |= l.id;
		}
		return i;
	}

	/**
	 * Instance form of from required by EnumWithValue; the constant it is called on plays no part.
	 */
	public XPatientImageProfessionnalStatus fromValue(Integer id) {
		return from(id);
	}

	/**
	 * pour valider qu'on a tous les cas d'utilisés
	 */
	public static void main(String args[]) throws Exception {
		System.out.println("fact!");
		LinkedHashSet<LinkedHashSet<XPatientImageProfessionnalStatus>> all = new LinkedHashSet<LinkedHashSet<XPatientImageProfessionnalStatus>>();
		//permettre 0
		all.addAll(computeCombinationsOfSize(0));
		all.addAll(computeCombinationsOfSize(1));
		all.addAll(computeCombinationsOfSize(2));
		all.addAll(computeCombinationsOfSize(3));
		all.addAll(computeCombinationsOfSize(4));
		all.addAll(computeCombinationsOfSize(5));

		TreeMap<Integer, LinkedHashSet<XPatientImageProfessionnalStatus>> map = new TreeMap<Integer, LinkedHashSet<XPatientImageProfessionnalStatus>>();
		for (LinkedHashSet<XPatientImageProfessionnalStatus> set : all) {
			// The empty set must be skipped because EnumSet.copyOf on an empty collection that is
			// not an EnumSet throws IllegalArgumentException.
			if (set.size()>0) { // on ignore 0
				Integer value = EnumWithValues.toSet(EnumSet.copyOf(set));
				// TreeMap prints in ascending value order; if two sets share a value, only the
				// later one is kept.
				map.put(value, set);
			}
		}

		for (Map.Entry<Integer, LinkedHashSet<XPatientImageProfessionnalStatus>> e : map.entrySet()) {
			System.out.println(e.getKey() + " : " + e.getValue());
		}
	}

	/**
	 * Returns every distinct set of exactly i statuses for i from 0 to 5, and throws for any other
	 * i. Sizes 3 to 5 try all 5^i tuples (3125 for i=5) and keep only those with no repeats.
	 * EnumSets with the same members are equal, so each combination is held once: 10 for i=2 or 3,
	 * 5 for i=4, 1 for i=5.
	 */
	private static LinkedHashSet<LinkedHashSet<XPatientImageProfessionnalStatus>> computeCombinationsOfSize(int i) throws Exception {
		LinkedHashSet<EnumSet<XPatientImageProfessionnalStatus>> set = new LinkedHashSet<EnumSet<XPatientImageProfessionnalStatus>>();
		if (i==0) {
			set.add(EnumSet.noneOf(XPatientImageProfessionnalStatus.class));
		}
		else if (i==1) {
			for (XPatientImageProfessionnalStatus s : XPatientImageProfessionnalStatus.values()) {
				set.add(EnumSet.of(s));
			}
		}
		else if (i==2) {
			for (XPatientImageProfessionnalStatus s : XPatientImageProfessionnalStatus.values()) {
				for (XPatientImageProfessionnalStatus s2 : XPatientImageProfessionnalStatus.values()) {
					if (s!=s2) {
						set.add(EnumSet.of(s, s2));
					}
				}
			}
		}
		else if (i==3) {
			for (XPatientImageProfessionnalStatus s : XPatientImageProfessionnalStatus.values()) {
				for (XPatientImageProfessionnalStatus s2 : XPatientImageProfessionnalStatus.values()) {
					for (XPatientImageProfessionnalStatus s3 : XPatientImageProfessionnalStatus.values()) {
						EnumSet<XPatientImageProfessionnalStatus> es = EnumSet.of(s, s2, s3);
						if (es.size()==i) {
							set.add(es);
						}
					}
				}
			}
		}
		else if (i==4) {
			for (XPatientImageProfessionnalStatus s : XPatientImageProfessionnalStatus.values()) {
				for (XPatientImageProfessionnalStatus s2 : XPatientImageProfessionnalStatus.values()) {
					for (XPatientImageProfessionnalStatus s3 : XPatientImageProfessionnalStatus.values()) {
						for (XPatientImageProfessionnalStatus s4 : XPatientImageProfessionnalStatus.values()) {
							EnumSet<XPatientImageProfessionnalStatus> es = EnumSet.of(s, s2, s3, s4);
							if (es.size()==i) {
								set.add(es);
							}
						}
					}
				}
			}
		}
		else if (i==5) {
			for (XPatientImageProfessionnalStatus s : XPatientImageProfessionnalStatus.values()) {
				for (XPatientImageProfessionnalStatus s2 : XPatientImageProfessionnalStatus.values()) {
					for (XPatientImageProfessionnalStatus s3 : XPatientImageProfessionnalStatus.values()) {
						for (XPatientImageProfessionnalStatus s4 : XPatientImageProfessionnalStatus.values()) {
							for (XPatientImageProfessionnalStatus s5 : XPatientImageProfessionnalStatus.values()) {
								EnumSet<XPatientImageProfessionnalStatus> es = EnumSet.of(s, s2, s3, s4, s5);
								if (es.size()==i) {
									set.add(es);
								}
							}
						}
					}
				}
			}
		}
		else {
			throw new Exception("unsupported size " + i);
		}
		LinkedHashSet<LinkedHashSet<XPatientImageProfessionnalStatus>> ts = new LinkedHashSet<LinkedHashSet<XPatientImageProfessionnalStatus>>();
		for (EnumSet<XPatientImageProfessionnalStatus> s : set) {
			ts.add(new LinkedHashSet<XPatientImageProfessionnalStatus>(s));
		}
		return ts;
	}


}
