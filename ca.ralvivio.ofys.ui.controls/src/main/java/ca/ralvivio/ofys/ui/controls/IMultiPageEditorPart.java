package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

/**
 * Multi-page editor whose pages are addressed by int index; getPage(IEditorPart) maps a page back
 * to its index and getPages lists indexes of pages of a class.
 */
public interface IMultiPageEditorPart {

	int addPage(IEditorPart editor, IEditorInput input) throws PartInitException;

	void removePage(int selection);

	void setPageImage(int pageIndex, Image image);

	void setPageText(int pageIndex, String text);

	void setActivePage(int pageIndex);

	int getActivePage();

	boolean isActivePage(IEditorPart editor);

	IEditorPart getPage(int pageIndex);

	int getPage(IEditorPart page);

	int[] getPages(Class<?> c);

	/**
	 * Prints the active page (see print2).
	 */
	void print();

	/**
	 * Prints the active page; false when there is none or it cannot print.
	 */
	boolean print2();

	/**
	 * False when the page's editor is not printable.
	 */
	boolean print(int page);

}
