/*
 * Leaf tree node for one completion-combo type: its label is the type's text, and it names the
 * completion-combo editor class and builds that editor's input around the type it holds. It has no
 * children, uses the null decorator set, and is identified by its parent plus its type.
 */
package ca.ralvivio.ofys.ui.preferences.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionComboType;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.preferences.completioncombo.CompletionComboInput;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class CompletionComboTypeElements implements ITreeElements {
	private ITreeElements parent;
	private XCompletionComboType completionComboType;

	public CompletionComboTypeElements(ITreeElements parent, XCompletionComboType type) {
		// Both arguments are required up front because hashCode and getText dereference them; a
		// null fails here with the argument's name as the message.
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		if (type == null) {
			throw new NullPointerException("type");
		}
		this.parent = parent;
		this.completionComboType = type;
	}

	@Override
	public Object[] getChildren() {
		return null;
	}

	public Object[] getLastChildren() {
		return null;
	}

	@Override
	public Object getParent() {
		return this.parent;
	}

	@Override
	public boolean hasChildren() {
		return false;
	}

	@Override
	public String getText() {
		return this.completionComboType.getText();
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/assistant.gif");
	}

	@Override
	public String getEditorClass() {
		return "ca.ralvivio.ofys.ui.preferences.completioncombo.CompletionComboEditor";
	}

	@Override
	public IEditorInput getEditorInput() {
		// A new input object is created on every call, each wrapping the same type instance.
		return new CompletionComboInput(this.completionComboType);
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		// Combines the parent hash, the type hash and the class name in one string and hashes
		// that, so nodes for equal-hash types under the same parent hash alike.
		return (new String(parent.hashCode() + " " + completionComboType.hashCode() + " " + this.getClass().getName())).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		// Equal when the other object is of this class and the combined hash matches.
		if ((toCompare instanceof CompletionComboTypeElements) && (toCompare.hashCode() == this.hashCode()))
			ret = true;
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {

	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}
}
