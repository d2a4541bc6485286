/*
 * Declares a multi-page editor whose pages are editor parts addressed by integer index; the index
 * that addPage returns is the one the page setters and getters take.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PartInitException;

public interface IMultiPageEditorPart {
	
	int addPage(IEditorPart editor, IEditorInput input) throws PartInitException;
	
	void setPageImage(int pageIndex, Image image);
	
	void setPageText(int pageIndex, String text);
	
	void setActivePage(int pageIndex);
	
	int getActivePage();

	public boolean isActivePage(IEditorPart editorPart);

	public IEditorPart getPage(int pageIndex);

	public int[] getPages(Class<?> clazz);
}
