/*
 * Wraps a list of XPatientRecall objects in a patient list container. The list starts empty and
 * can be replaced as a whole or grown one element at a time. Clone copies the list. Identity
 * follows the same id-or-base-class rule as XPatientRecall, and the display text is a fixed
 * localized label.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.appointment;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatientListContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * List of patientRecall
 */
public final class XPatientRecallListContainer extends XBasePatientListContainer {

	private static final long serialVersionUID = 5341718679708608182L;
	private List<XPatientRecall> patientRecallList = new ArrayList<XPatientRecall>();

	public List<XPatientRecall> getPatientRecallList() {
		return patientRecallList;
	}

	public void setPatientList(List<XPatientRecall> patientRecallList) {
		// Replacing the list calls setUpdated(), unlike addPatientRecall; passing null leaves
		// later add calls with no list to add to.
		this.patientRecallList = patientRecallList;
		setUpdated();
	}

	/**
	 * Add a patient recall to the list
	 */
	public void addPatientRecall(XPatientRecall xPatient) {
		// Adds without calling setUpdated(), so only whole-list replacement triggers that call.
		patientRecallList.add(xPatient);
	}

	@Override
	public XPatientRecallListContainer clone() {
		XPatientRecallListContainer c = (XPatientRecallListContainer) super.clone();
		// The clone gets its own copy of the list, so adding to one does not add to the other.
		if (patientRecallList != null) {
			c.patientRecallList = new ArrayList<XPatientRecall>(patientRecallList);
		}
		return c;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			// With id 7 this hashes "XPatientRecallListContainer7"; equals then compares these
			// hash codes.
			hashCode = ("XPatientRecallListContainer" + getId().hashCode()).hashCode(); //$NON-NLS-1$
		}
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;

		if (obj instanceof XPatientRecallListContainer) {
			if (getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = hashCode() == obj.hashCode();
			}
		}

		return equals;
	}

	@Override
	public String toString() {
		return Messages.getString("LISTE_DE_RAPPELS"); //$NON-NLS-1$
	}
}
