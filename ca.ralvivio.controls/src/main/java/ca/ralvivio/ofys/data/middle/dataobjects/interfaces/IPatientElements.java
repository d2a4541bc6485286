/*
 * Element tied to an IPatient and shaped for Eclipse viewers. It offers parent and child
 * navigation, text, image and decoration, and an editor class and input for opening it. It also
 * checks edit and show rights and handles key events and context menus on an SWT control.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public interface IPatientElements 
{

	public Object[] getChildren();
	public Object getParent();
	public boolean hasChildren();
	public String getText();
	public Image getImage();
	public String getEditorClass();
	public IEditorInput getEditorInput();
	public void decorate(IDecoration iDecoration);
	public boolean isEditRightOk();
	public boolean isShowRightOk();
	public IPatient getPatient();
	public void doKeyListener(final Control control, final KeyEvent e);
	public void showContextMenu(final Control control);
	/**
	 * showForPerspective returns an int, not a boolean.
	 */
	public int showForPerspective();
	public int hashCode();
	public boolean equals(Object o);
	/**
	 * getDateElement returns a primitive long, so it can never yield null.
	 */
	public long getDateElement();
	
}
