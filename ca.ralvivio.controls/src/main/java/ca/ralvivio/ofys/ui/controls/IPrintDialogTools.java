package ca.ralvivio.ofys.ui.controls;

/**
 * Tools for Print Dialog
 * 
 */

public interface IPrintDialogTools {
	
	/**
	 * 
	 * @return the name of the tool to be used for printing to a file.
	 */
	public String getName();

}
