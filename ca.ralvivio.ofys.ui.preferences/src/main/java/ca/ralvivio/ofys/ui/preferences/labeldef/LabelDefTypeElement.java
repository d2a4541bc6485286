/*
 * Represents one label type as a childless node in a preferences tree, giving its display text,
 * icon and the editor that opens it. The text comes from the type's toString and also feeds the
 * tooltip, hashCode and equals. Opening builds an editor input around the type, made editable by
 * the current user's right to edit label definitions. The context menu, key handling and badge
 * count do nothing or return zero.
 */
package ca.ralvivio.ofys.ui.preferences.labeldef;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

/**
 * Leaf tree entry for one label type. Opening it starts LabelDefEditor.
 */
public class LabelDefTypeElement implements ITreeElements {

	private ITreeElements parent;

	private final XLabelResType type;

	public LabelDefTypeElement(final ITreeElements parent,final XLabelResType type) {
		this.parent = parent;
		this.type = type;
	}

	/**
	 * This is a leaf: getChildren returns null and hasChildren returns false.
	 */
	@Override
	public Object[] getChildren() {
		return null;
	}

	@Override
	public Object getParent() {
		return parent;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		return type.toString();
	}
	
	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/label.gif");
	}

	@Override
	public String getEditorClass() {
		return LabelDefEditor.class.getName();
	}

	/**
	 * A new input is built on each call. Editing is allowed only with the EDIT_LABEL_DEF right.
	 */
	@Override
	public IEditorInput getEditorInput() {
		return new EditorInput(new TypeDataObject(type), 
				Application.get().getGlobalInstances().hasRight(XRight.EDIT_LABEL_DEF));
	}

	@Override
	public void showContextMenu(final Control control) {
		
	}
	
	@Override
	public int hashCode() {
		// The parent's hash, the class name and the text are joined into one string and hashed,
		// e.g. parent hash 7 and text "Client" hash "7
		// ca.ralvivio.ofys.ui.preferences.labeldef.LabelDefTypeElement Client", so equal elements
		// need parents with equal hashes.
		return new String(parent.hashCode() + " " + getClass().getName() + " " + getText()).hashCode();
	}
	
	@Override
	public boolean equals(final Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof LabelDefTypeElement) {
			// Equal hashes can still collide, so the texts are compared too; the type objects
			// themselves are never compared directly.
			if (toCompare.hashCode() == hashCode()
					&& getText().equals(((LabelDefTypeElement) toCompare).getText())) {
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
		
	}
	
}
