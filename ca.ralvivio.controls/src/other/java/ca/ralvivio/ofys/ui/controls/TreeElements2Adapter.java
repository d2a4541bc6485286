/*
 * A leaf tree element that carries only a parent and an optional text. It reports no children,
 * image, editor, decorators or date, and it denies edit and show rights. Key, menu, double-click,
 * select and decoration callbacks do nothing.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;

import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class TreeElements2Adapter implements ITreeElements2 {

	private final ITreeElements parent;
	private String text;
	/**
	 * The text stays null until setText is called.
	 */
	public TreeElements2Adapter(ITreeElements parent){
		this.parent = parent;
	}
	public TreeElements2Adapter(ITreeElements parent, String text){
		this.parent = parent;
		this.text = text;
	}
	@Override
	public Object[] getChildren() {
		// Returns null rather than an empty array; hasChildren returning false is what marks the
		// node as a leaf.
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
		return text;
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
	public void doKeyListener(Control parent, KeyEvent e) {
	}

	@Override
	public void showContextMenu(Control control_) {
		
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
	public long getDateElement() {
		return 0;
	}
	@Override
	public boolean isEditRightOk(){
		// Both right checks always return false.
		return false;
	}
	@Override
	public boolean isShowRightOk(){
		return false;
	}
	@Override
	public void decorate(IDecoration decoration) {
	}
	@Override
	public int showForPerspective() {
		return 0;
	}
	@Override
	public int getUserStatus() {
		return 0;
	}
	@Override
	public void setUserStatus(int appStatus) {

	}
}
