/*
 * Maps each folder to its stored int, 1 or 2; from and fromValue turn that int back into the
 * constant.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.chat;

import ca.ralvivio.ofys.util.EnumWithValue;

/**
 * Folder a received message (XCourrielDest) is filed in: the inbox or the archive. The value is
 * what XCourrielDest.courrielDossierInt stores.
 */
public enum XCourrielDossier implements EnumWithValue<XCourrielDossier> {
	RECEPTION(1),
	ARCHIVE(2);

	public final int value;

	private XCourrielDossier(int value) {
		this.value = value;
	}

	@Override
	public int getValue() {
		return value;
	}

	/**
	 * A null or unmatched value returns null.
	 */
	public static XCourrielDossier from(Integer value) {
		// Linear scan of values(): from(2) gives ARCHIVE, while from(0) or from(null) gives null,
		// which callers must handle.
		if (value != null) {
			for (XCourrielDossier e : values()) {
				if (e.value == value) {
					return e;
				}
			}
		}
		return null;
	}

	@Override
	public XCourrielDossier fromValue(Integer id) {
		return from(id);
	}
}
