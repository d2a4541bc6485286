/*
 * Acts as the tree node that groups template categories. Its children are one TemplateTypeElement
 * per XCompletionProposalType flagged showInPreferences, built on the first request and then
 * cached. The node reports a fixed label, tooltip and icon, and has no editor, decorators, context
 * menu or key handling. Equality rests on the parent's hash code and the class name.
 */
package ca.ralvivio.ofys.ui.controls.template;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ListTemplateElement implements ITreeElements {
	private ITreeElements parent;
	private ITreeElements[] child = null;
	
	public ListTemplateElement(ITreeElements parent) {
		this.parent = parent;
	}
	
	@Override
	public Object[] getChildren() {
		// The children are built only once; later calls return the same array, so a change to
		// showInPreferences shows up only in a new element.
		if (child == null) {
			List<ITreeElements> lstChild = new ArrayList<ITreeElements>();
			for(XCompletionProposalType type : XCompletionProposalType.values()) {
				if (type.showInPreferences) {
					lstChild.add(new TemplateTypeElement(this, type));
				}
			}
			
			child = new ITreeElements[lstChild.size()];
			child = lstChild.toArray(child);
		}
		
		return child;
	}

	@Override
	public Object getParent() {
		return parent;
	}
	
	@Override
	public boolean hasChildren() {
		// Always reports children, without building them.
		return true;
	}

	@Override
	public String getText() {
		return Messages.getString("LISTEASSISTANTCPMPLETION"); //$NON-NLS-1$
	}


	
	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/assistant.gif"); //$NON-NLS-1$
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return null;
	}

	@Override
	public XImageDecorator getDecorators() {
		return XImageDecorator.NULL_DECORATORS;
	}

	public void setParent(ITreeElements parent) {
		this.parent = parent;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		// Requires a non-null parent, since parent.hashCode() is called. Two instances under the
		// same parent hash, and therefore compare, as equal.
		return new String(parent.hashCode() + " " + getClass().getName()).hashCode();
	}
	
	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		
		// Only the class and the hash code are compared, so separate instances under one parent
		// count as the same tree node.
		if (toCompare instanceof ListTemplateElement && toCompare.hashCode() == hashCode()) {
			ret = true;
		}
		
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
