/*
 * Lists the resource types a label can be attached to, each with a fixed int value and a Messages
 * key. toString returns the localized text for that key. from turns an int back into its constant
 * and gives null for null or for unknown values such as 6.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.label;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.util.EnumWithValue;

public enum XLabelResType
	implements EnumWithValue<XLabelResType>
{
	PATIENT_IMAGE(1, "DOCUMENT_NUMERISE"),
	WAIT_LIST(2, "RAPPELS_LISTES_DATTENTE"),
	TASK(3, "ChatMessageType.TACHE"),
	DOSSIER(4, "DOSSIER"),
	MESSAGE(5, "ChatMessageType.MESSAGE");
	
	public final int value;
	
	private final String key;

	private XLabelResType(int value, String key)
	{
		this.value = value;
		this.key = key;
	}

	@Override
	public int getValue()
	{
		return this.value;
	}
	@Override
	public String toString() {
		return Messages.getString(this.key);
	}
	public static XLabelResType from(Integer id) {
		if (id != null) {
			for (final XLabelResType v : XLabelResType.values()) {
				if (v.value == id.intValue()) {
					return v;
				}
			}
		}
		return null;
	}
	@Override
	public XLabelResType fromValue(Integer id) {
		return XLabelResType.from(id);
	}
}
