/*
 * Perspective whose layout step works out a width ratio for the left view. The ratio is the stored
 * "viewMainLeftWidth" setting, which RdvsView writes on each resize, divided by the workbench
 * shell width. getRightStatus reports true only while the application holds a session. Toolbar
 * filling and dispose do nothing.
 */
package ca.ralvivio.ofys.ui.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.controls.BasePerspective;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.util.IDialogSettings3;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Logger;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IPageLayout;

public class NewUiPerspective extends BasePerspective {

	private final static Logger logger = Logger.getLogger(NewUiPerspective.class.getName());

    public void createMyInitialLayout(IPageLayout layout) {
    float ratio = 0.35f;//par defaut
	IDialogSettings3 settings = ControlsPlugin.getDefault().getSettings();
	try {
		int s = settings.getInt("viewMainLeftWidth");
		int w = UI.getWorkbenchShell().getSize().x;
		// Example: 420 stored in a 1200 px shell gives 0.35, while 100 gives about 0.083 and is
		// replaced by 0.28. If reading the setting or the shell size throws, the default 0.35
		// stays.
		ratio = (float)s / w;
		System.out.println("s="+s + ", ratio = "+ratio);
		if(ratio < 0.1) {
		 ratio = 0.28f;
		}
	} catch (Exception e) {
		//on ne fait rien
	}
    }

    public Class<? extends NewUiPerspective> getChildClass() {
        return this.getClass();
    }

	public void fillToolBar(IToolBarManager manager) {
	}

	public boolean getRightStatus() {
		boolean result = false;
		if (Application.get().getGlobalInstances().getSession() != null) {
			result = true;
		}
		return result;

	}

	public void dispose() {
	}

}
