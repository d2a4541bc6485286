/*
 * Builds the workbench window's menu bar and cool bar: a File menu, a language menu and a Help
 * menu, in that order, and an empty flat toolbar. The File and Help menus hold only separators and
 * named group markers, so their items come from contributions that target these ids and markers.
 * Only the language menu adds its own actions.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.intro.action.ChangeLangueAction;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.ICoolBarManager;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.application.ActionBarAdvisor;
import org.eclipse.ui.application.IActionBarConfigurer;

/**
 * An action bar advisor is responsible for creating, adding, and disposing of
 * the actions added to a workbench window. Each window will be populated with
 * new actions.
 */
public class IntroActionBarAdvisor extends ActionBarAdvisor {

	public IntroActionBarAdvisor(IActionBarConfigurer configurer) {
		super(configurer);
	}

	@Override
	protected void makeActions(IWorkbenchWindow window) {
		// No actions are registered here; the language actions come from ChangeLangueAction.
		super.makeActions(window);
	}

	@Override
	protected void fillCoolBar(ICoolBarManager coolBar) {
		super.fillCoolBar(coolBar);
		IToolBarManager toolbar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		// The toolbar starts empty, and its id lets other contributions place items into it.
		coolBar.add(new ToolBarContributionItem(toolbar, "ca.ralvivio.ofys.main.toolbar"));
		coolBar.add(new GroupMarker("fileStart"));
	}

	@Override
	protected void fillMenuBar(IMenuManager menuBar) {
		super.fillMenuBar(menuBar);
		menuBar.add(createFileMenu());
		menuBar.add(createLangueMenu());
		menuBar.add(createHelpMenu());
	}

	private MenuManager createFileMenu() {
		// Items contributed to the standard file menu path or its additions group land between the
		// fileStart and fileEnd markers.
		MenuManager menu = new MenuManager(Messages.getString("FILE"), IWorkbenchActionConstants.M_FILE);
		menu.add(new Separator());
		menu.add(new GroupMarker("fileStart"));
		menu.add(new Separator());

		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(new Separator());
		menu.add(new GroupMarker("fileEnd"));

		return menu;
	}

	private MenuManager createHelpMenu() {
		MenuManager menu = new MenuManager(Messages.getString("AIDE"), IWorkbenchActionConstants.M_HELP);

		menu.add(new GroupMarker("helpStart"));
		menu.add(new Separator());
		menu.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		menu.add(new Separator());
		menu.add(new GroupMarker("helpEnd"));
		return menu;
	}

	private MenuManager createLangueMenu() {
		// The language menu takes the standard window menu id, so contributions aimed at that path
		// appear in this menu alongside the two language actions.
		MenuManager menu = new MenuManager(Messages.getString("IntroActionBarAdvisor.langue"), IWorkbenchActionConstants.M_WINDOW);
		menu.add(ChangeLangueAction.getFrancais());
		menu.add(ChangeLangueAction.getEnglish());
		return menu;
	}

}
