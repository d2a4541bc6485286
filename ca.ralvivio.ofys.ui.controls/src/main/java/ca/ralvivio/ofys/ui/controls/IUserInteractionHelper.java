/*
 * Reports info, warning and error messages, either plainly or with choices, in which case it
 * returns an int answer and takes a default option.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

public interface IUserInteractionHelper {

	/**
	 * Both choice arrays are built once from message keys when the interface is loaded, ready to
	 * pass as choices.
	 */
	public static final String[] OK_ANNULER = new String[] { Messages.getString("OK", new String[0]), Messages.getString("ANNULER", new String[0]) };

	public static final String[] YES_NO = new String[] { Messages.getString("YES", new String[0]), Messages.getString("NO", new String[0]) };

	void info(String message);

	int info(String message, String[] choices, int defaultOption);

	void warning(String message);

	int warning(String message, String[] choices, int defaultOption);

	void error(String message);

	int error(String message, String[] choices, int defaultOption);

}
