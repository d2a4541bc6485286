/*
 * Checks an address before it is saved and records one localized message, ending in CRLF, for each
 * rule it breaks; getError returns those messages afterwards. Delete and edit are always allowed.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class AddressPreValidator implements IPreValidator
{
	/**
	 * Holds the messages from the latest validForSave call and stays empty until the first one.
	 */
	private String error = ""; //$NON-NLS-1$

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
		boolean result = true;
		this.error = ""; //$NON-NLS-1$
		final StringBuilder sb = new StringBuilder();

		final XAddress address = (XAddress) dataObject;
		// getStreet must return non-null, and only a zero-length street fails, because new
		// String() equals "".
		if (address.getStreet().equals(new String()))
		{
			sb.append(Messages.getString("ENTREZ_RUE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}
		// Only Canadian addresses are checked, found by comparing the country name to the
		// localized CANADA text. A postal code of 1 to 5 characters fails; for example, "H2X"
		// (length 3) fails, while an empty code or one of 6 or more characters passes.
		if (address.getCountry().getName().equals(Messages.getString("CANADA")) && (address.getPostalCode().length() > 0) && (address.getPostalCode().length() < 6)) //$NON-NLS-1$
		{
			sb.append(Messages.getString("ENTREZ_CODE_POSTAL_VALIDE")).append("\r\n"); //$NON-NLS-1$ //$NON-NLS-2$
			result = false;
		}

		this.error = sb.toString();
		return result;
	}

	@Override
	public String getError()
	{
		return this.error;
	}

}
