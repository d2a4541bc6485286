/*
 * Checks a blood-pressure reading before saving. Systolic, diastolic and pulse must not be
 * negative, diastolic must not exceed systolic, and a time must be set. Failures are gathered as
 * CRLF-terminated lines under one localized section title; delete and edit always pass.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBloodPressure;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class BloodPressurePreValidator implements IPreValidator
{
	/**
	 * Null until the first save check; getError turns that into an empty string.
	 */
	private StringBuilder error;

	@Override
	public boolean validForDelete(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		return true;
	}

	@Override
	public boolean validForEdition(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		return true;
	}

	@Override
	public boolean validForSave(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		final XBloodPressure bloodPressure = (XBloodPressure) dataObject;
		boolean result = true;
		this.error = new StringBuilder();

		// Systolic, diastolic and pulse must be non-null because they are unboxed. Zero passes.
		if (bloodPressure.getSystolic().intValue() < 0)
		{
			this.error = this.error.append(Messages.getString("ENTREZ_SYSTOLIQUE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		if (bloodPressure.getDiastolic().intValue() < 0)
		{
			this.error = this.error.append(Messages.getString("ENTREZ_DIASTOLIQUE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		// Compared even when either side is negative. For example, systolic -1 with diastolic 0
		// adds both the systolic message and this one.
		if (bloodPressure.getDiastolic().intValue() > bloodPressure.getSystolic().intValue())
		{
			this.error = this.error.append(Messages.getString("DIASTOLIQUE_PLUS_PETITE_SYSTOLIQUE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		if (bloodPressure.getPulse().intValue() < 0)
		{
			this.error = this.error.append(Messages.getString("ENTREZ_PULSATION")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		if (bloodPressure.getTimeVitalSign() == null)
		{
			this.error = this.error.append(Messages.getString("ENTREZ_HEURE_VALIDE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		// The title is inserted at position 0 only after all checks, so it appears once above the
		// messages and never on success.
		if (this.error.length() > 0)
		{
			this.error = this.error.insert(0, Messages.getString("EXAMINATION_TENSION") + "\r\n");
		}

		return result;
	}

	@Override
	public String getError()
	{
		return this.error == null ? "" : this.error.toString();
	}

}
