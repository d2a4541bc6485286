/*
 * A leaf tree element that holds only a text and a reference to its parent. It reports no children
 * and returns null for the image, editor class, editor input and decorators. Its key,
 * context-menu, double-click and select handlers do nothing. Its text doubles as its tooltip, and
 * it always uses the normal font from ResourceGetter.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class TreeElements2Adapter implements ITreeElements2, IFontProvider {
	private String text;
	private final ITreeElements parent;
	/**
	 * Starts at -1 and is returned unchanged by getChildrenNumberForPastille; being public,
	 * callers assign it directly.
	 */
	public int childrenNumber = -1;

	public TreeElements2Adapter(ITreeElements parent) {
		this.parent = parent;
	}

	public TreeElements2Adapter(ITreeElements parent, String text) {
		this.parent = parent;
		this.text = text;
	}

	@Override
	public Object[] getChildren() {
		// Returns null rather than an empty array, in line with hasChildren always returning
		// false.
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
		// Null when built with the parent-only constructor, until setText is called.
		return this.text;
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return null;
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
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	@Override
	public void showContextMenu(Control control) {
	}

	@Override
	public void doDoubleClick() {
	}

	@Override
	public void doSelect() {
	}

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public int getChildrenNumberForPastille() {
		return this.childrenNumber;
	}

	@Override
	public Font getFont(Object element) {
		return ResourceGetter.getFontNormal();
	}

}
