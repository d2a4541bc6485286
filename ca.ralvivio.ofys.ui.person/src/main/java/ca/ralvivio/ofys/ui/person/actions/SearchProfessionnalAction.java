/*
 * Workbench action that opens the professional search view only while the application holds a
 * session. Its enabled state is kept in static fields so other code can switch it without a
 * reference to this delegate.
 */
package ca.ralvivio.ofys.ui.person.actions;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class SearchProfessionnalAction implements IWorkbenchWindowActionDelegate {

  private static IAction action;
  
  /**
   * Remembers the last requested state, so a setEnabled call made before the framework supplies
   * the action is applied once it arrives.
   */
  private static boolean tempEnable = true;
  
  
  @Override
  public void dispose() {
  }

  @Override
  public void init(IWorkbenchWindow window) {
  }

  @Override
  public void run(IAction action) {
    if (Application.get().getGlobalInstances().getSession() != null) {
      BaseSearchView.openView(ProfessionnalSearchView.class, this);
    }
  }

  @Override
  public void selectionChanged(IAction theAction, ISelection selection) {
    // Keeps the framework's action so the static setEnabled can reach it later.
    action = theAction;
    
    action.setEnabled(tempEnable);
  }

  public static void setEnabled(boolean value) {
    if (action != null) {
      action.setEnabled(value);
    }
    
    tempEnable = value;
  }

}
