/*
 * Holds what SimpleEFormEditor shows: a form, optionally a submission's data with a cloned backup
 * for cancel, the patient, a read-only flag and whether it came from an encounter. Inputs built
 * from a form alone are always read-only. Equality and the hash depend only on the data and the
 * form.
 */
package ca.ralvivio.ofys.ui.eform;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IPersistableElement;

public class SimpleEFormInput implements IEditorInput {
	private XEform form;
	private XEformData data;
	/**
	 * A clone taken at construction; doCancel restores from it.
	 */
	private XEformData backupData;
	private boolean readonly;
	private XPatient patient;
	private boolean fromEncounter;

	public SimpleEFormInput(XEform eform, XPatient patient) {
		if (eform == null) {
			throw new NullPointerException("eform");
		}
		if (patient == null) {
			throw new NullPointerException("patient");
		}
		this.form = eform;
		this.readonly = true;
		this.patient = patient;
	}

	public SimpleEFormInput(XEform form) {
		if (form == null) {
			throw new NullPointerException("form");
		}
		this.form = form;
		this.data = null;
		this.backupData = null;
		this.readonly = true;
	}

	public SimpleEFormInput(XEformData data, XPatient patient, boolean readonly) {
		if (data == null) {
			throw new NullPointerException("data");
		}
		if (patient == null) {
			throw new NullPointerException("patient");
		}
		if (patient.getId() == null){
			throw new NullPointerException("patient.getId()");
		}
		Integer basePerson = Application.get().getGlobalInstances().getSession()
				.getUser().getBasePerson();
		// Only editable inputs stamp the current user as author, and only when a base person is
		// known.
		if (basePerson != null && !readonly) {
			data.setIdAuthor(basePerson);
		}
		this.patient = patient;
		this.data = data;
		this.backupData = data.clone();
		// The form is taken from the data, so the form and data stay consistent.
		this.form = (XEform) data.getForm();
		this.readonly = readonly;
	}

	public void doCancel() {
		// keep the backup untouched so that later cancels restore the original data
		data = backupData.clone();
	}

	@Override
	public Object getAdapter(Class clazz) {
		return null;
	}

	@Override
	public boolean exists() {
		return false;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return null;
	}

	@Override
	public String getName() {
		// New data gives "Nouveau <form> ( <patient> )". Debug mode prefixes saved data with
		// "<id>-e<encounter> " and a bare form with its id, and read-only inputs append " (
		// Lecture seule ) ".
		String text = null;
		if (data != null) {
			if (data.getId() == null) {
				text = "Nouveau " + data.getForm().getName() + " ( "+patient.getName()+" )";
			} else {
				text = data.getForm().getName() + " ( "+patient.getName()+" )";
				if(Application.get().getGlobalInstances().inDebugMode()) {
					text = data.getId() + "-e"+data.getIdEncounter()+" " + text;
				}
			}
		} else {
			text = String.format("%s", form.getName(), form.getLanguage());
			if(Application.get().getGlobalInstances().inDebugMode()) {
				text = form.getId() + " " + text;
			}
		}
		if (readonly) {
			text += " ( Lecture seule ) ";
		}
		return text;
	}

	@Override
	public IPersistableElement getPersistable() {
		return null;
	}

	@Override
	public String getToolTipText() {
		return "";
	}

	public boolean isReadonly() {
		return readonly;
	}

	public XEform getForm() {
		return form;
	}

	public XEformData getData() {
		return data;
	}

	public XEformData getBackupData() {
		return backupData;
	}

	@Override
	public int hashCode() {
		// Patient, read-only flag and fromEncounter take no part in the hash or in equals, so a
		// read-only and an editable input for the same data compare equal.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((data == null) ? 0 : data.hashCode());
		result = prime * result + ((form == null) ? 0 : form.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		SimpleEFormInput other = (SimpleEFormInput) obj;
		if (data == null) {
			if (other.data != null)
				return false;
		} else if (!data.equals(other.data))
			return false;
		if (form == null) {
			if (other.form != null)
				return false;
		} else if (!form.equals(other.form))
			return false;
		return true;
	}

	public XPatient getPatient() {
		return patient;
	}

	public boolean isFromEncounter() {
		return fromEncounter;
	}

	public void setFromEncounter(boolean fromEncounter) {
		this.fromEncounter = fromEncounter;
	}
}
