package ca.ralvivio.ofys.ui.library;

import ca.ralvivio.ofys.ui.controls.ControlsPlugin;

public class LibPlugin extends ControlsPlugin
{
	/**
	 * Alias of MEDOFFICE_HOME from the ControlsPlugin in ca.ralvivio.controls, not from the
	 * superclass.
	 */
	public static final String OFYS_HOME = ca.ralvivio.controls.ControlsPlugin.MEDOFFICE_HOME;

	public LibPlugin()
	{
	}
}
