/*
 * Adds patient toolbar buttons: one that opens a blank patient record and one that opens the
 * patient search view. The constructor checks once whether the workbench page shows the encounter
 * perspective, and contribute leaves out the new-patient button in that case. Nothing is added
 * unless the user holds the PATIENT right, a session exists and the manager is a toolbar manager.
 */
package ca.ralvivio.ofys.ui.person.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IContributionManagerExtension;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonMultiEditorFactory;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;

public class PersonContributionManagerExtension implements IContributionManagerExtension
{
  /**
   * Fixed at construction, so a later perspective switch does not change what contribute adds.
   */
  protected final boolean usingTabletPerspective;

  public PersonContributionManagerExtension()
  {
    // The page must be non-null here; a null perspective is treated as not the encounter
    // perspective.
    IWorkbenchPage page = BaseView.getPage();
    IPerspectiveDescriptor perspective = page.getPerspective();
    if ((perspective != null) && (perspective.getId().equals("ca.ralvivio.ofys.ui.menu.EncounterPerspective")))
    {
      usingTabletPerspective = true;
    }
    else
    {
      usingTabletPerspective = false;
    }
  }

  public void contribute(IContributionManager manager)
  {
    if (Application.get().getGlobalInstances().hasRight(XRight.PATIENT))
    {
      XSession session = Application.get().getGlobalInstances().getSession();
      if ((session != null) && (manager instanceof IToolBarManager))
      {
        if (!usingTabletPerspective)
        {
          Action newPatient = new Action()
          {
            public void run()
            {
              // Session and preferences are read again at click time rather than reused from
              // contribute; any null along the chain falls to the single-editor branch.
              if ((Application.get().getGlobalInstances().getSession() != null) &&
                  (Application.get().getGlobalInstances().getSession().getClientPreferences() != null) &&
                  (Application.get().getGlobalInstances().getSession().getClientPreferences().isMultiplePatientWindows()))
              {
                // With multiple patient windows enabled, the factory opens the blank patient;
                // otherwise it goes to PatientMultiEditor through openEditorSafePlain.
                PersonMultiEditorFactory.openPatient(new XBasePatient());
              }
              else
              {
                BaseEditor.openEditorSafePlain(new EditorInput(new XBasePatient()), PatientMultiEditor.class.getName());
              }
            }
          };
          newPatient.setImageDescriptor(ImageDescriptor.createFromImage(ResourceGetter.getImage("images/person-add32.png")));
          newPatient.setToolTipText(Messages.getString("DossierPerspective.openNewPt"));
          manager.add(newPatient);
        }
        // Added in every perspective, after the new-patient button when that one is present.
        Action searchPatient = new Action()
        {
          public void run()
          {
            BaseSearchView.openView(PatientSearchView.class);
          }
        };
        searchPatient.setImageDescriptor(ImageDescriptor.createFromImage(ResourceGetter.getImage("images/person-search32.png")));
        searchPatient.setToolTipText(Messages.getString("DossierPerspective.openSearchPt"));
        manager.add(searchPatient);
      }
    }
  }
}
