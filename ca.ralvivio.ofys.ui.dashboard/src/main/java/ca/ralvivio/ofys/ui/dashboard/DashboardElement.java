/*
 * Represents the dashboard as a leaf node in a navigation tree. It has no children, shows the
 * localized DASHBOARD label and a dashboard image, and on double-click asks DashboardPlugin to
 * open the bundled browser. The constructor fetches the UserAccessorClient singleton, and when the
 * server cannot be reached it logs the failure and leaves the field null.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.UserAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserDashboardCounts;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class DashboardElement implements ITreeElements2 {
	private static Logger logger = Logger.getLogger(DashboardElement.class.getName());

	/**
	 * Resolved once when the class loads, so the label keeps the language that was active at that
	 * time.
	 */
	private static final String DASHBOARD = Messages.getString("DASHBOARD");
	private ITreeElements parent;
	private UserAccessorClient userAccessor = null;

	protected XUserDashboardCounts cnts;

	public DashboardElement(ITreeElements parent) {
		this.parent = parent;
		if (userAccessor == null) {
			try {
				userAccessor = UserAccessorClient.getInstance();
			} catch (CannotConnectToServerException e) {
				logger.log(Level.SEVERE, "Failed to UserAccessorClient.getInstance()" + "\n" + e.getMessage());
			}

		}
	}

	public Object[] getChildren() {
		return null;
	}

	public Object getParent() {
		return parent;
	}

	public boolean hasChildren() {
		return false;
	}

	public String getText() {
		return DASHBOARD;
	}

	public String getTooltipText() { return getText(); }

	public Image getImage() {
		return ResourceGetter.getImage("images/dashboard32.png");
	}

	public void showContextMenu(Control control) {
	}

	@Override
	public String getEditorClass() {
		return null;
	}

	@Override
	public IEditorInput getEditorInput() {
		// Each call builds a new input around a fresh DashboardData.
		return new EditorInput(new DashboardData());
	}

	@Override
	public XImageDecorator getDecorators() {
		return null;
	}

	@Override
	public int hashCode() {
		// Combines the parent's hash, the identity hash and the class name into one string and
		// hashes it; because the identity hash differs per instance, distinct elements under the
		// same parent normally get different values.
		String s = parent.hashCode() + " " + super.hashCode() + " " + this.getClass().getName();
		return s.hashCode();
	}

	@Override
	public boolean equals(Object toCompare) {
		// Equality means another DashboardElement with the same hash code, so it follows the
		// identity-based hashCode above; objects of any other type never compare equal.
		boolean ret = false;
		if (toCompare instanceof DashboardElement) {
			if (toCompare.hashCode() == hashCode()) {
				ret = true;
			}	
		}
		return ret;
	}

	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
	}

	@Override
	public void doDoubleClick() {
		// Double-click goes straight to the plugin's browser launch rather than opening an editor
		// through getEditorInput.
		DashboardPlugin.getDefault().openOfysChrome();
	}

	@Override
	public void doSelect() {
	}

	@Override
	public int getChildrenNumberForPastille() {
		return 0;
	}


}
