/*
 * Four dose-change states whose display text comes from Messages by key. next cycles through them
 * in declaration order and wraps from DIMINUTION back to NO_INFO.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public enum XChangeDose {

	NO_INFO("AUCUNE_INFORMATION"),
	IDEM("IDEM"),
	AUGMENTATION("AUGMENTATION"),
	DIMINUTION("DIMINUTION");

	private final String key;

	private XChangeDose(String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return Messages.getString(this.key);
	}

	public XChangeDose next() {
		XChangeDose[] values = XChangeDose.values();
		int i = this.ordinal() + 1;
		i = i < values.length ? i : 0;
		return values[i];
	}

	/**
	 * Maps stored codes 0 to 3 to the constants in order. Any other integer gives NO_INFO, and
	 * null gives null.
	 */
	public static XChangeDose from(Integer value) {
		if (value != null) {
			switch (value) {
			case 0:
				return XChangeDose.NO_INFO;
			case 1:
				return XChangeDose.IDEM;
			case 2:
				return XChangeDose.AUGMENTATION;
			case 3:
				return XChangeDose.DIMINUTION;

			default:
				return XChangeDose.NO_INFO;
			}
		}
		return null;
	}
}
