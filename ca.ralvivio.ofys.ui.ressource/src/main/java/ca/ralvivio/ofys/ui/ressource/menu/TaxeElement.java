/*
 * A leaf tree node shown with the tax message and a dollar icon, with no children, no editor class
 * and no editor input. Its only action is on double-click, which opens the tax definition editor
 * through TaxeEditorFactory when a session exists.
 */
package ca.ralvivio.ofys.ui.ressource.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.ressource.TaxeEditorFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class TaxeElement implements ITreeElements2 {
	private static final Logger logger = Logger.getLogger(TaxeElement.class.getName());

	private ITreeElements parent;

	public TaxeElement(final ITreeElements parent) {
		super();
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		this.parent = parent;
	}

	@Override
	public Object[] getChildren() {
		// Null children agrees with hasChildren returning false, so the tree never asks to expand
		// this node.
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
		return Messages.getString("TAXE");
	}


	@Override
	public String getTooltipText() {
		return this.getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/dollar.png");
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

	@Override
	public void showContextMenu(final Control control) {

	}

	@Override
	public int hashCode() {
		// Mixing in Object's identity hash means two distinct tax nodes under the same parent
		// normally hash differently. Because equals compares these hashes, each instance is in
		// practice equal mainly to itself.
		return new String(this.parent.hashCode() + " " + super.hashCode() + " "
			+ this.getClass().getName()).hashCode();
	}

	@Override
	public boolean equals(final Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof TaxeElement
			&& toCompare.hashCode() == this.hashCode()) {
			ret = true;
		}
		return ret;
	}

	@Override
	public void doKeyListener(final Control control, final KeyEvent ke) {

	}

	@Override
	public void doDoubleClick() {
		try {
			// With no session open, the double-click does nothing and shows no message.
			if (Application.get().getGlobalInstances().getSession() != null) {
				TaxeEditorFactory.openTaxeDef();
			}
		} catch (final ErrorWhileSearchingException e) {
			// A search failure is logged at SEVERE with an empty message and is not rethrown, so
			// the double-click ends without opening an editor.
			TaxeElement.logger.log(Level.SEVERE, "", e);
		}
	}

	@Override
	public void doSelect() {

	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}

}
