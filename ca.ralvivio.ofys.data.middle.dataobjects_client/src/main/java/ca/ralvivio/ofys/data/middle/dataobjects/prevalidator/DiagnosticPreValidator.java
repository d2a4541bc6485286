/*
 * Accepts every diagnostic for delete, edit and save without checking anything, so getError always
 * returns an empty string.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.prevalidator;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;

public class DiagnosticPreValidator implements IPreValidator
{
	/**
	 * These three localized strings are looked up once, when the class is initialized, rather than
	 * on each call.
	 */
	private static final String CODE_DIAG_INVALIDE = Messages.getString("CODEDIAGINVALIDE"); //$NON-NLS-1$
	private static final String DATE_DECLARATION_PROB = Messages.getString("DATEDECLARATIONPROB"); //$NON-NLS-1$
	private static final String DIAGNOSTIC = Messages.getString("DIAGNOSTIC"); //$NON-NLS-1$

	/**
	 * Nothing appends to this builder, so getError reports empty text.
	 */
	private final StringBuilder error = new StringBuilder();

	public DiagnosticPreValidator()
	{
	}

	@Override
	public boolean validForDelete(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		final boolean result = true;

		return result;
	}

	@Override
	public boolean validForEdition(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		return true;
	}

	@Override
	public boolean validForSave(final EditableDataObject dataObject, final EditableDataObject editorInput)
	{
		final boolean result = true;

		return result;
	}

	@Override
	public String getError()
	{
		return this.error.toString();
	}

}
