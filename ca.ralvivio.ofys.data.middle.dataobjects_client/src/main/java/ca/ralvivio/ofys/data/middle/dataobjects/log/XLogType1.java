/*
 * Lists the kinds of action a log entry records, each tied to an int value from 0 to 11 and to a
 * display label. Each constant's toString fetches its label from Messages by key, so the text
 * follows the loaded message bundle; IA returns a fixed text instead. from and fromValue turn an
 * int back into its constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.log;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XLogType1 implements EnumWithValue<XLogType1> {
	SEE(0) {
		@Override
		public String toString() {
			return Messages.getString("LogType.VOIR");
		}
	},
	SAVE(1) {
		@Override
		public String toString() {
			return Messages.getString("LogType.SAUVEGARDE");
		}
	},
	DELETE(2) {
		@Override
		public String toString() {
			return Messages.getString("LogType.SUPPRESSION");
		}
	},
	LOG_IN(3) {
		@Override
		public String toString() {
			return Messages.getString("LogType.CONNEXION");
		}
	},
	PRINT(4) {
		@Override
		public String toString() {
			return Messages.getString("LogType.IMPRESSION");
		}
	},
	PRINT_WITH_DSQ(5) {
		@Override
		public String toString() {
			return Messages.getString("LogType.IMPRESSION_INCLUANT_LES_DONNEES_DU_DSQ");
		}
	},
	RESPONSIBILITY_STATEMENT_ACCEPTED(6) {
		@Override
		public String toString() {
			return Messages.getString("LogType.DECLARATION_DE_RESPONSABILITE_ACCEPTEE");
		}
	},
	SEND_TO_CRDS(7) {
		@Override
		public String toString() {
			return Messages.getString("LogType.ENVOI_AU_CRDS");
		}
	},
	SEND_TO_CNESST(8) {
		@Override
		public String toString() {
			return Messages.getString("LogType.ENVOI_A_LA_CNESST");
		}
	},
	LOG_IN_2FA(9) {
		@Override
		public String toString() {
			return Messages.getString("LogType.2FA");
		}
	},
	IA(10) {
		@Override
		public String toString() {
			return "IA";
		}
	},
	AI_RESPONSIBILITY_STATEMENT_ACCEPTED(11) {
		@Override
		public String toString() {
			return Messages.getString("LogType.DECLARATION_DE_RESPONSABILITE_IA_ACCEPTEE");
		}
	}
;
	public final int value;

	private XLogType1(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	/**
	 * Scans all constants linearly; a null id or one with no match, such as 12, returns null,
	 * while 3 returns LOG_IN.
	 */
	static public XLogType1 from(Integer id) {
		if (id != null) {
			for (XLogType1 v:XLogType1.values()) {
				if (v.value == id.intValue()) {
					return v;
				}
			}
		}
		return null;
	}

	/**
	 * Lets code holding an EnumWithValue instance use the same lookup as the static from.
	 */
	@Override
	public XLogType1 fromValue(Integer id) {
		return from(id);
	}
}
