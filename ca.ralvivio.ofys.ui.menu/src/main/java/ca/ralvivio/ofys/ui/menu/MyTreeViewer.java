/*
 * Tree viewer that makes JFace's protected getRawChildren public, and implements IControl by
 * enabling or disabling the underlying SWT tree.
 */
package ca.ralvivio.ofys.ui.menu;

import ca.ralvivio.ofys.ui.controls.IControl;

import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;

public class MyTreeViewer extends TreeViewer implements IControl {

	public MyTreeViewer(Composite parent, int style) {
		super(parent, style);
	}

	@Override
	public Object[] getRawChildren(Object obj) {
		return super.getRawChildren(obj);
	}

	public void setEnabled(boolean activeProfessional) {
		getTree().setEnabled(activeProfessional);
	}

}
