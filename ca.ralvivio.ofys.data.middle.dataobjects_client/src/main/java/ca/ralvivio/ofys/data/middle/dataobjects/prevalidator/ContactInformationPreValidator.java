/*
 * Checks a contact entry before saving. Email types must match a simple address pattern, and every
 * other type needs at least 10 characters. Each failure adds one localized message with no line
 * break; delete and edit always pass.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

import java.util.regex.Pattern;

public class ContactInformationPreValidator implements IPreValidator
{
	private static final Pattern email = Pattern.compile(".+@.+\\.[a-z]+"); //$NON-NLS-1$
	/**
	 * Recreated by each save check, so getError shows only the latest result.
	 */
	private StringBuilder error;

	public ContactInformationPreValidator()
	{
		this.error = new StringBuilder();
	}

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
		final XContactInformation contactInformation = (XContactInformation) dataObject;
		boolean result = true;
		this.error = new StringBuilder();

		// Both email types use the pattern; every other type, including unknown ones, is checked
		// as a phone number.
		if ((contactInformation.getTypeContact().intValue() == XContactInformation.CONTACT_TYPE_EMAIL.intValue()) || (contactInformation.getTypeContact().intValue() == XContactInformation.CONTACT_TYPE_EMAILS_AUTRES.intValue()))
		{
			if ((contactInformation.getContact().length() == 0) || !ContactInformationPreValidator.email.matcher(contactInformation.getContact()).matches())
			{
				this.error.append(Messages.getString("ENTREZ_COURRIEL_VALIDE")); //$NON-NLS-1$
				result = false;
			}
		} else
		{
			// Any contact shorter than 10 characters fails, including an empty one; for example, 9
			// characters fail and 10 pass, whatever the characters are.
			if ((contactInformation.getContact().length() == 0) || (contactInformation.getContact().length() < 10))
			{
				this.error.append(Messages.getString("ENTREZ_NUMERO_TELEPHONE_VALIDE")); //$NON-NLS-1$
				result = false;
			}

		}

		return result;
	}

	@Override
	public String getError()
	{
		return this.error.toString();
	}

}
