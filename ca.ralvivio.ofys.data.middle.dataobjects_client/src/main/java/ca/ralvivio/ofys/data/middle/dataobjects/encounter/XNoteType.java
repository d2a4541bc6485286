/*
 * Lists the note categories, each tied to a fixed int code and to a Messages key from which its
 * display text is read. The codes let stored values be mapped back through from, and they also
 * split the categories in two: codes up to 100 go to the encounter list and codes above 100 go to
 * the summary list. Both toString forms look the label up on every call rather than keeping it.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.ArrayList;
import java.util.List;

public enum XNoteType implements EnumWithValue<XNoteType> {
	NOTE_GENERIC(10) {
		@Override
		public String toString() {
			return Messages.getString("NOTE_GENERIC");
		}

		@Override
		public String toString(int langue) {
			return Messages.getString("NOTE_GENERIC", langue);
		}
	}, NOTE_COMPL(20) {
		@Override
		public String toString() {
			return Messages.getString("NOTE_COMPLEMENTAIRE");
		}

		@Override
		public String toString(int langue) {
			return Messages.getString("NOTE_COMPLEMENTAIRE", langue);
		}
	}, NOTE_TEL(30) {
		@Override
		public String toString() {
			return Messages.getString("NOTE_TELEPHONIQUE");
		}

		@Override
		public String toString(int langue) {
			return Messages.getString("NOTE_TELEPHONIQUE", langue);
		}
	}, NOTE_RV_URG(40) {
		@Override
		public String toString() {
			return Messages.getString("NOTE_RV_URG");
		}

		@Override
		public String toString(int langue) {
			return Messages.getString("NOTE_RV_URG", langue);
		}
	}, CONCLUSION(100) {
		@Override
		public String toString() {
			return Messages.getString("CONCLUSION");
		}

		@Override
		public String toString(int langue) {
			return Messages.getString("CONCLUSION", langue);
		}
	}, AUTRE_INFO(101) {
		@Override
		public String toString() {
			return Messages.getString("AUTRE_INFO");
		}

		@Override
		public String toString(int langue) {
			return Messages.getString("AUTRE_INFO", langue);
		}
	}, SOCIAL_HX(102) {
		@Override
		public String toString() {
			return Messages.getString("HISTOIRE_SOCIALE");
		}

		@Override
		public String toString(int langue) {
			return Messages.getString("HISTOIRE_SOCIALE", langue);
		}		
	}, FAMILY_HX(103) {
		@Override
		public String toString() {
			return Messages.getString("ANTECEDENTS_FAMILLIAUX");
		}

		@Override
		public String toString(int langue) {
			return Messages.getString("ANTECEDENTS_FAMILLIAUX", langue);
		}		
	}, HISTOIRE_MEDICALE(104) {
		@Override
		public String toString() {
			return Messages.getString("HISTOIRE_MEDICALE");
		}
		
		@Override
		public String toString(int langue) {
			return Messages.getString("HISTOIRE_MEDICALE", langue);
		}
	}, ONGOING_CONCERNS(105) {
		@Override
		public String toString() {
			return Messages.getString("PREOCCUPATIONS_EN_COURS");
		}

		@Override
		public String toString(int langue) {
			return Messages.getString("PREOCCUPATIONS_EN_COURS", langue);
		}
	}, REMINDERS(106) {
		@Override
		public String toString() {
			return Messages.getString("PatientFlag.clinical_reminders");
		}
		
		@Override
		public String toString(int langue) {
			return Messages.getString("PatientFlag.clinical_reminders", langue);
		}
	}, OTHER_MEDS(107) {
		@Override
		public String toString() {
			return Messages.getString("AUTRES_MEDICATION");
		}
		
		@Override
		public String toString(int langue) {
			return Messages.getString("AUTRES_MEDICATION", langue);
		}
	};
	
	/**
	 * Each constant supplies this form by passing the int straight to Messages.getString, along
	 * with the same key its no-argument toString uses.
	 */
	public abstract String toString(int langue);
	

	
	
	
	//*****************************************************
	//**************Implementation EnumWithValue***********
	//*****************************************************
	public final int value;
	
	/**
	 * The code stored here is what getValue returns and what from matches against; no two
	 * constants share a code, so from finds at most one.
	 */
	private XNoteType(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}
	
	/**
	 * Scans values() in declaration order for the constant whose code equals the unboxed argument;
	 * null input, or a code with no constant such as 50, yields null rather than an exception.
	 */
	public static XNoteType from(Integer value) {
		if (value != null) {
			for (XNoteType e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	/**
	 * Instance form required by EnumWithValue; it ignores the receiving constant and delegates to
	 * the static from.
	 */
	@Override
	public XNoteType fromValue(Integer id) {
		return from(id);
	}

	/**
	 * Builds a new list on each call, holding in declaration order the constants with a code above
	 * 100: AUTRE_INFO (101) through OTHER_MEDS (107), seven in all.
	 */
	public static List<XNoteType> getLstNoteTypeForSumary() {
		List<XNoteType> lst = new ArrayList<XNoteType>();
		for (XNoteType e : values()) {
			// CONCLUSION has code 100 exactly, so this strict test leaves it out and it lands in
			// the encounter list instead.
			if (e.value > 100) {
				lst.add(e);
			}
		}
		return lst;
	}

	/**
	 * Complement of the summary list, holding codes 10, 20, 30, 40 and 100; together the two lists
	 * cover every constant with no overlap.
	 */
	public static List<XNoteType> getLstNoteTypeForEncounter() {
		List<XNoteType> lst = new ArrayList<XNoteType>();
		for (XNoteType e : values()) {
			if (e.value <= 100) {
				lst.add(e);
			}
		}
		return lst;
	}
	
}
