package ca.ralvivio.ofys.ui.controls;

/**
 * Interface to be implemented by Editor from which data can be printed.
 *
 */

public interface IPrintable {
	

	/**
	 * Implements this method to print all related information
	 */
	public void print();

}
