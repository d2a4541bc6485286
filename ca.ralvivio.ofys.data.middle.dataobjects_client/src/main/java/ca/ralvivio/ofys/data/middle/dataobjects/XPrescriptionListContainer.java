/*
 * Holds a title text and a list of prescriptions as one serializable value. The list is created
 * once and never replaced, so callers fill it through the live list that getPrescriptions returns;
 * toString prints both fields.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class XPrescriptionListContainer implements Serializable
{
	/**
	 * SerialID
	 */
	private static final long							serialVersionUID	= 1L;
	private String										titleListText;
	private final List<XPrescription>					prescriptions		= new ArrayList<XPrescription>();

	public void setTitleListText(String titleListText) {
		this.titleListText = titleListText;
	}

	public String getTitleListText() {
		return titleListText;
	}

	public List<XPrescription> getPrescriptions() {
		return prescriptions;
	}

	@Override
	public String toString()
	{
		return String.format("XPrescriptionListContainer [titleListText=%s, prescriptions=%s]", titleListText, prescriptions);
	}
}
