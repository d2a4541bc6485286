/*
 * An abstract perspective factory in which the workbench's createInitialLayout is final and
 * delegates to createMyInitialLayout. Subclasses also supply a child class, the toolbar contents,
 * disposal and whether the logged-in user may use the perspective. The constants are shared keys
 * and view ids for the concrete perspectives.
 */
package ca.ralvivio.ofys.ui.controls;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public abstract class BasePerspective implements IPerspectiveFactory
{
  public static final int	TRUE_FLAG	           = 1;

  public static final String VIEW_MAIN_LEFT_WIDTH = "viewMainLeftWidth";

  public static final String RDVS_VIEW_MODE	   = "rdvsViewMode";

  /**
   * View ids are non-final statics, so any code can reassign them.
   */
  protected static String	patientSearchView	   = "ca.ralvivio.ofys.ui.person.search.PatientSearchView";

  protected static String	laboSearchView	   = "ca.ralvivio.ofys.ui.laboresults.search.LaboResultsSearchView";

  protected static String	patientView	   = "ca.ralvivio.ofys.ui.person.patient.simpleview.SimplePatientView";

  protected static String	ressourceView	           = "ca.ralvivio.ofys.ui.ressource.RessourceView";

  @Override
  public final void createInitialLayout(IPageLayout layout)
  {
    // The delegation is final, so every subclass builds its layout only through
    // createMyInitialLayout.
    createMyInitialLayout(layout);
  }

  public abstract void createMyInitialLayout(IPageLayout layout);

  public abstract Class<?> getChildClass();

  public abstract void fillToolBar(IToolBarManager toolBar);

  public abstract void dispose();

  /**
   * Whether the logged user has the right to use this perspective.
   */
  public abstract boolean getRightStatus();

}
