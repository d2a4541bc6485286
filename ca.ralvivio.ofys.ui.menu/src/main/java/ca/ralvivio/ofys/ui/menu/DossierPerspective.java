/*
 * Lays out the dossier perspective. DossierView is docked on the left of the editor area, and a
 * placeholder folder for the search views goes on the right. The left width comes from the saved
 * "viewMainLeftWidth" setting when it can be read. A simple patient view is added below the
 * dossier view only when the user holds the PATIENT right and that view is registered. The
 * perspective reports itself as available whenever a session exists.
 */
package ca.ralvivio.ofys.ui.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.ui.controls.BasePerspective;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPlaceholderFolderLayout;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.IViewDescriptor;
import org.eclipse.ui.views.IViewRegistry;

public class DossierPerspective extends BasePerspective {

	private IViewRegistry viewRegistry;

    public static final String ID_RESSOURCE = "ca.ralvivio.ofys.ui.ressource.RessourceView";
    public static final String ID_SIMPLE_PATIENT = "ca.ralvivio.ofys.ui.person.patient.simpleview.SimplePatientView";


	public void createMyInitialLayout(final IPageLayout layout) {
	   // Default fraction of the window width given to the left view.
	   float size = 0.28f;
	   // Use the saved width of the left view when available, else the default ratio
	   try {
	       int s =ControlsPlugin.getDefault().getSettings().getInt("viewMainLeftWidth");
           int w =UI.getWorkbenchShell().getSize().x;
           // Example: a saved width of 420 on a 1500-pixel shell gives 0.28. A ratio below 0.10
           // falls back to the default.
           size = ((float)s)/(float)w;

           if (size<0.10){
               size = 0.28f;
           }

	   }catch(Exception ex) {

	   }
	   final String searchHolder = "ca.ralvivio.ofys.search.holder";

	    // The right folder takes the remaining fraction, 1 - size, so it complements the left
	    // view's share.
	    final IPlaceholderFolderLayout rightPlacefolder = layout.createPlaceholderFolder(searchHolder,IPageLayout.RIGHT, 1f - size,layout.getEditorArea());
	    rightPlacefolder.addPlaceholder(BasePerspective.patientSearchView);
	    rightPlacefolder.addPlaceholder(BasePerspective.laboSearchView);

	    final String dossierViewName = DossierView.class.getName();

        layout.addView(dossierViewName, IPageLayout.LEFT, size, layout.getEditorArea());

        if( Application.get().getGlobalInstances().hasRight(XRight.PATIENT)) {
          // Splits the dossier view's area in half, with the new folder placed below it.
          IFolderLayout leftBottom = layout.createFolder("ca.ralvivio.ofys.ui.leftBottomFolder", IPageLayout.BOTTOM, 0.5f, dossierViewName);
          viewRegistry = PlatformUI.getWorkbench().getViewRegistry();
           IViewDescriptor viewDescriptor = viewRegistry .find(DossierPerspective.ID_SIMPLE_PATIENT);
           // Checking the registry first avoids adding a view id that no plugin provides.
           if (viewDescriptor != null) {
             leftBottom.addView(DossierPerspective.ID_SIMPLE_PATIENT);              
           }
        }    
	}

	@Override
	public Class<? extends ca.ralvivio.ofys.ui.menu.DossierPerspective> getChildClass() {
		return getClass();
	}

	@Override
	public void fillToolBar(IToolBarManager manager) {
	}

	@Override
	public boolean getRightStatus() {
		boolean result = false;
		if (Application.get().getGlobalInstances().getSession() != null) {
			result = true;
		}
		return result;
	}

	@Override
	public void dispose() {
	}

}
