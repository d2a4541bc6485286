/*
 * Something that can print and reports whether printing is allowed.
 */
package ca.ralvivio.ofys.ui.controls;

public interface IPrintable {
	void print();

	boolean isPrintAllowed();
}
