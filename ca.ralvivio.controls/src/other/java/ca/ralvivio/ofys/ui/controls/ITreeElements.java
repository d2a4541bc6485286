/*
 * Declares one node of a navigation tree. It covers the node's parent and children, its label,
 * image and decorations, and the editor class and input used to open it. It also covers key and
 * context-menu handling, edit and show right checks, a perspective value, a date value and a user
 * status.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public interface ITreeElements {

	
	
	/**
	 * Children and parent are typed Object, so they need not themselves implement ITreeElements.
	 */
	public Object[] getChildren();
	public Object getParent();
	public boolean hasChildren();
	
	public String getText();
	
	public Image getImage();
	
	public String getEditorClass();
	
	public IEditorInput getEditorInput();
	
	public XImageDecorator getDecorators();
	
	public void doKeyListener(Control c, KeyEvent e);

	public void showContextMenu(Control treeViewer);

	public boolean isEditRightOk();
	
	public boolean isShowRightOk();

	public void decorate(IDecoration decoration);
	public int showForPerspective();
	
	/**
	 * Return a long that represent the element date
	 */
	public long getDateElement();
	
	/**
	 * @return if the element is Modify/Delete/Insertable
	 */
	public int getUserStatus();
	public void setUserStatus(int userStatus);
}
