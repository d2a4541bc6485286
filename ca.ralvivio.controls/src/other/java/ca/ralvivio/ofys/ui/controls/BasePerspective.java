package ca.ralvivio.ofys.ui.controls;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * Base class for Perspective.
 *
 */
public abstract class BasePerspective implements IPerspectiveFactory {

	public final static int TRUE_FLAG = 1;

	
	
	/**
	 * Create the initialLayout.
	 * @param layout
	 */
	public final void createInitialLayout(IPageLayout layout) {
		// final, so every perspective builds its layout only through createMyInitialLayout.
		createMyInitialLayout(layout);
	}
	
	/**
	 * Creates the initial layout.
	 * @param layout
	 */
	public abstract void createMyInitialLayout(IPageLayout layout);

	/**
	 * Called when the perspective is activated.
	 */
	public abstract void perspectiveActivated();
	
	/**
	 * @return the Parent class for which this perspective applies <i>(and its descendants)</i>.
	 */
	public abstract Class<?> getChildClass();
	

	/**
	 * fill the <code>ToolBarManager</code> with the appropriate actions.
	 * @param toolBarMgr
	 */
	public abstract void fillToolBar(IToolBarManager toolBarMgr);


	/**
	 * Unload the perspective.
	 */
	public abstract void dispose();
	
}
