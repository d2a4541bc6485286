/*
 * Lists the kinds of object or outcome a log entry is about, each with an int value, and converts
 * values back to constants with an optional remap for interview tasks. The first thirteen
 * constants, values 0 to 12, override toString to fetch a label from Messages; the rest, from 100
 * up, keep the default toString and so show their Java name. A static map pairs three note-based
 * values with their interview counterparts, and from consults it only when the task type is
 * INTERVIEW.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.log;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XiaTaskType;
import ca.ralvivio.ofys.util.EnumWithValue;

import java.util.HashMap;
import java.util.Map;

public enum XLogType2 implements EnumWithValue<XLogType2> {
	PATIENT(0) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.CLIENT");
		}
	},
	ENCOUNTER(1) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.RENCONTRE");
		}
	},
	LABO_RESULTS(2) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.RESULTATS_DE_LABORATOIRE");
		}
	},
	PATIENT_IMAGE(3) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.DOCUMENT_NUMERISE");
		}
	},
	SUCCESS(4) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.SUCCES");
		}
	},
	FAIL(5) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.ECHEC");
		}
	},
	UNLOCK(6) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.DEBLOQUER");
		}
	},
	UNLOCK_SESSION(7) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.DEVERROUILLER_LA_SESSION");
		}
	},
	LOCK_SESSION(8) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.VERROUILLER_LA_SESSION");
		}
	},
	LOG_OUT_SESSION(9) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.FERMETURE_DE_LA_SESSION");
		}
	},
	USER_ACCOUNT_LOCK(10) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.BLOQUER_LE_COMPTE_UTILISATEUR");
		}
	},
	USER_ACCOUNT(11) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.COMPTE_UTILISATEUR");
		}
	},
	EFORM(12) {
		@Override
		public String toString() {
			return Messages.getString("LogTypeData.FORMULAIRE");
		}
	},
	/**
	 * Values from here on are not in numeric order (104 comes before 113, 103 after 112), so
	 * lookups must go by value, not by position.
	 */
	consent(100),
	improveText(101),
	medNoteFromNoteSOAP(102),
	medNoteFromNoteConsult(104),
	medUserNoteFromTranscript(113),
	medUserNoteFromAnalyseSofia(114),
	medUserNoteFromNote(115),
	medNoteFromNoteSM(116),
	medUserNoteX(117),
	resumeEncounter4Prof(105),
	resumeEncounter4Pat(106),
	resumeFile(107),
	encNotePatientSummary(103),
	encInfoClin4Form(108),
	noteInfoClin4Form(109),
	getPreviousResumeEncounters(110),
	doResumeEncounters(111),
	getPreviousResumeDocument4Prof(112),
	
	resumeDocument4Pat(200),
	resumeDocument4Prof(201),
	medNoteFromInterviewSOAP(202),
	medNoteFromInterviewConsult(204),
	medNoteFromInterviewSuiviSP(215),
	medNoteFromInterviewSuiviSM(216),
	
	resumeLab4Pat(210),
	resumeLab4Prof(211),
	transcribe(300),
	transcribe_improve(301),
	toFrench(500),
	toEnglish(501),
	resume(510),
	
	calculateFramingham(400),
	fib4(401),
	dxDiffCritAnalysis(402),
	askQuestion(403),
	validFrancais(404),			
	;
	public final int value;
	
	// Maps a note task value to its interview counterpart
	private static Map<Integer, XLogType2> mapNoteInterview = new HashMap<>();
	
	static {
		// Runs after every constant is built, so getValue is ready; only the SOAP, Consult and SM
		// note values get an interview entry, none for medNoteFromInterviewSuiviSP.
		mapNoteInterview.put(medNoteFromNoteSOAP.getValue(), medNoteFromInterviewSOAP);
		mapNoteInterview.put(medNoteFromNoteConsult.getValue(), medNoteFromInterviewConsult);
		mapNoteInterview.put(medNoteFromNoteSM.getValue(), medNoteFromInterviewSuiviSM);
	}

	private XLogType2(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	static public XLogType2 from(Integer id, XiaTaskType taskType) {
		if (id != null) {
			for (XLogType2 v:XLogType2.values()) {
				if (v.value == id.intValue()) {
					// Constant-first equals makes a null taskType fall through without an
					// exception. With INTERVIEW, a value with no map entry yields null: from(102,
					// INTERVIEW) gives medNoteFromInterviewSOAP but from(202, INTERVIEW) gives
					// null.
					if(XiaTaskType.INTERVIEW.equals(taskType)) {
						return mapNoteInterview.get(v.value);
					}
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Passes a null task type, so no interview remap ever applies here.
	 */
	@Override
	public XLogType2 fromValue(Integer id) {
		return from(id, null);
	}
}
