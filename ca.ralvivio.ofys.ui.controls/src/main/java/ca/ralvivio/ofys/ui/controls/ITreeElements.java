package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Tree node model: structure, label, tooltip, image, editor to open, decorators, key and menu
 * handling.
 */
public interface ITreeElements {

	Object[] getChildren();

	Object getParent();

	boolean hasChildren();

	String getText();

	String getTooltipText();

	Image getImage();

	String getEditorClass();

	IEditorInput getEditorInput();

	XImageDecorator getDecorators();

	void doKeyListener(Control control, KeyEvent e);

	void showContextMenu(Control control);

	/**
	 * Count shown on the node's pastille.
	 */
	int getChildrenNumberForPastille();

	/**
	 * Edit and show rights are checked separately, so an element can be shown without being
	 * editable. An element with no rights rule of its own keeps both.
	 */
	default boolean isEditRightOk() {
		return true;
	}

	default boolean isShowRightOk() {
		return true;
	}

	/**
	 * 1, shown in every perspective, unless an element says otherwise.
	 */
	default int showForPerspective() {
		return 1;
	}
}
