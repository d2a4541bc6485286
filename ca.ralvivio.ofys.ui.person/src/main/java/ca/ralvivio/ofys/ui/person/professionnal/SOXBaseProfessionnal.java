/*
 * Builds a fixed professional entry with a null id, not deleted and with appointments enabled. Its
 * text, name and search text all come from the "SO" message.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;

public final class SOXBaseProfessionnal extends XBaseProfessionnal
{
	private static final long serialVersionUID = 1L;

	public SOXBaseProfessionnal()
	{
		setId(null);
		setIsDeleted(false);
		setText(Messages.getString("SO"));
		setUseAppointment(true);
	}

	/**
	 * Returns null whatever setId stored, so this entry never reports an id.
	 */
	@Override
	public Integer getId()
	{
		return null;
	}

	public String getSearchText()
	{
		return Messages.getString("SO");
	}

	@Override
	public String getName()
	{
		return Messages.getString("SO");
	}
}
