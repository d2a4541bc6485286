/*
 * A leaf entry for the dashboard tree that opens the dashboard outside the application. It has no
 * children, no editor class, no decorators and no context menu, and shows a localized label that
 * also serves as its tooltip. Double-clicking appends "/dashboard" to the embedded Jetty server's
 * base URL and passes the result to the operating system's associated program. Each request for
 * its editor input wraps a new DashboardData.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class DashboardElementExtern implements ITreeElements2 {
	private static final String DASHBOARD=Messages.getString("DASHBOARDEXTERN");
	private static final Logger logger = Logger.getLogger(DashboardElementExtern.class.getName());
	private ITreeElements parent;
	public DashboardElementExtern(ITreeElements parent) {
		this.parent=parent;
		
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
		return DASHBOARD;
	}

	@Override
	public String getTooltipText() {
		return getText();
	}

	@Override
	public Image getImage() {
		return ResourceGetter.getImage("images/dashboard32.png");
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		return new EditorInput(new DashboardData());
	}

	@Override
	public XImageDecorator getDecorators() {
		return null;
	}

	@Override
	public void showContextMenu(Control control) {}

	@Override
	public int hashCode() {
		// Mixes the parent's hash, this object's identity hash from Object and the class name into
		// one string and hashes it, so two instances under the same parent normally get different
		// codes.
		return new String(parent.hashCode() + " " + super.hashCode() + " "
				+ this.getClass().getName()).hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		boolean ret = false;
		if (toCompare instanceof DashboardElementExtern) {
			// Equality rests on hash codes alone: another DashboardElementExtern counts as equal
			// only when its combined hash matches, which normally holds only for the same
			// instance.
			if (toCompare.hashCode() == hashCode())
				ret = true;
		}
		return ret;
	}

	@Override
	public void doKeyListener(final Control control, KeyEvent e1) {
		
	}

	@Override
	public void doDoubleClick() {
		// Exceptions from building the URL or launching it are caught and logged at SEVERE, so
		// they do not reach the tree's caller.
		try {
			if (UI.OS_WINDOWS){
				Program.launch(HtmlBrowserTools.getJettyUrl(null)+"/dashboard");
			}else{
				Program.launch(HtmlBrowserTools.getJettyUrl(null)+"/dashboard");
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Dashboard editor open error", e);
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
