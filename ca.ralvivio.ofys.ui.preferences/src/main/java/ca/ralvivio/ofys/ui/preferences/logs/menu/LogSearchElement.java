/*
 * Leaf node of a navigation tree whose label comes from a message key and whose double-click opens
 * the log editor. It reports no children, no decorators, and no context menu or key handling, and
 * its parent serves both as tree parent and as part of its hash.
 */
package ca.ralvivio.ofys.ui.preferences.logs.menu;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.NullEditorInput;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.preferences.logs.LogEditor;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class LogSearchElement implements ITreeElements2 {
	private ITreeElements parent;

	public LogSearchElement(ITreeElements parent) {
		this.parent = parent;
	}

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
		return Messages.getString("AccessLogSearchView.JOURNAUX");
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/log.gif");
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
		return null;
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public int hashCode() {
		// Hashes a string made of the parent's hash, Object's identity hash for this instance and
		// the class name; a null parent throws NullPointerException here.
		return (new String(parent.hashCode() + " " + super.hashCode() + " " + this.getClass().getName())).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		// Equality follows that hash, and because of the identity part the result depends on the
		// instance, not only on the parent.
		if ((toCompare instanceof LogSearchElement) && (toCompare.hashCode() == this.hashCode()))
			ret = true;
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	@Override
	public void doDoubleClick() {
		// The editor is opened directly here with a fixed input named "Log", while getEditorClass
		// and getEditorInput return null for this node.
		BaseEditor.openEditorSafe(new NullEditorInput("Log"), LogEditor.class.getName());
	}

	@Override
	public void doSelect() {
	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}
}
