/*
 * Eclipse perspective for the person screens. It places a folder of placeholders for the
 * professional, employee, patient and lab search views to the right of the editor area, which
 * means those views open there when shown. The toolbar has two actions: refresh the views, and
 * open the patient search view. Their images are kept in fields so that dispose can release them.
 * getRightStatus gives true only while the application has a session.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.BasePerspective;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.search.EmployeeSearchView;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;
import ca.ralvivio.ofys.ui.person.search.ProfessionnalSearchView;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class PersonPerspective extends
	BasePerspective {

	private Image imageRefresh;
	private Image imageSearch;

	/**
	 * Creates the initial layout for a page. 
	 */
	@Override
    public void createMyInitialLayout(final IPageLayout layout) {
		// The folder is set to the right of the editor area, with 0.7 as the ratio for dividing
		// that space.
		IPlaceholderFolderLayout folder= layout.createPlaceholderFolder("myFolder", IPageLayout.RIGHT, 0.7f, layout.getEditorArea());
		folder.addPlaceholder(ProfessionnalSearchView.class.getName());
		folder.addPlaceholder(EmployeeSearchView.class.getName());
		folder.addPlaceholder(PatientSearchView.class.getName());
		folder.addPlaceholder(BasePerspective.laboSearchView);	
	}
	

	/**
	 * Returns the runtime class, so a subclass reports itself rather than PersonPerspective.
	 */
	public Class getChildClass() {
	    return this.getClass();
	}

	public void fillToolBar(final IToolBarManager manager) {
		Action actionRefresh = new Action() {
		    @Override
            public void run() {
		        // Asks the intro plugin to refresh its views, passing null as the argument.
		        IntroPlugin.getDefault().refreshViews(null);
		    }
		};
		// The image is kept in a field because dispose releases it later; the descriptor is built
		// from the already loaded image.
		imageRefresh = ResourceGetter.getImage("images/refresh.gif");
		actionRefresh.setImageDescriptor(ImageDescriptor.createFromImage(imageRefresh));
		actionRefresh.setToolTipText(Messages.getString("REFRESHLISTE"));
		manager.add(actionRefresh);
		Action searchPatient = new Action() {
		    @Override
            public void run() {
		        // Opens the patient search view and passes this action as the second argument.
		        BaseSearchView.openView(PatientSearchView.class, this);
		    }
		};
		imageSearch = ResourceGetter.getImage("images/search_pt.gif");
		searchPatient.setImageDescriptor(ImageDescriptor.createFromImage(imageSearch));
		searchPatient.setToolTipText(Messages.getString("OPENSEARCHPT"));
		manager.add(searchPatient);
	}

	public boolean getRightStatus() {
		boolean result=false;
		// Any non-null session is enough; no other right is checked here.
		if (Application.get().getGlobalInstances().getSession()!=null)
			result=true;
		return result;
	}

	public void dispose() {
		// Releases both images loaded in fillToolBar through ResourceGetter.
		ResourceGetter.dispose(imageSearch);
		ResourceGetter.dispose(imageRefresh);
	}
}
