/*
 * Builds the encounter perspective: RdvsView goes on the left at a width ratio taken from the
 * viewMainLeftWidth setting that DossierView saves on resize, and a right placeholder folder is
 * kept for the patient and lab search views. The perspective also adds a toolbar refresh action
 * for all views and grants access only while a session exists.
 */
package ca.ralvivio.ofys.ui.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.BasePerspective;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.util.IDialogSettings3;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPlaceholderFolderLayout;

public class EncounterPerspective extends BasePerspective {
    
    /**
     * This method creates the perspective layout.
     */
    @Override
    public void createMyInitialLayout(IPageLayout layout) {
        // Default left-view ratio, kept when the setting is missing, the shell size cannot be
        // read, or the division fails.
        float size = 0.28f;
        
        IDialogSettings3 settings = ControlsPlugin.getDefault().getSettings();
        try {
            // Ratio is the stored width over the shell width; for example 400 / 1600 = 0.25. Any
            // ratio under 0.1 falls back to 0.28.
            int s = settings.getInt("viewMainLeftWidth");
            Point shellSize = UI.getWorkbenchShell().getSize();
            int w = shellSize.x;
            float f = (float)s / (float)w;
            System.out.println("s=" + s + ", ratio = " + f);
            if (f < 0.1) {
                f = 0.28f; 
            }
            size = f;
        } catch (Exception e) {
            //We do nothing
        }
        
        String rdvsViewName = RdvsView.class.getName();

        layout.addView(rdvsViewName, IPageLayout.LEFT, size, layout.getEditorArea());
        
        // Saves rdvsViewMode as false every time this layout is built.
        settings.put("rdvsViewMode", false);

        
        // Creation of the right folder
        IPlaceholderFolderLayout rightPlacefolder = layout.createPlaceholderFolder(
            "rightFolder", IPageLayout.RIGHT, 1 - size, layout.getEditorArea());
        // Placeholders only reserve positions, so the search views appear in this folder when they
        // are opened later.
        rightPlacefolder.addPlaceholder(patientSearchView);
        rightPlacefolder.addPlaceholder(laboSearchView);

        
        boolean userWantsPatientView = false;

        if (userWantsPatientView) {
            float height = 0.60f;
            // Get the bottom part
            String leftBottom = "leftBottomFolder";
            IFolderLayout leftFolder = layout.createFolder(leftBottom, IPageLayout.BOTTOM, height, rdvsViewName);
            leftFolder.addView(this.patientView);
        }
    }
    
    
    @Override
    public Class<? extends EncounterPerspective> getChildClass() {
        return this.getClass();
    }
    
    @Override
    public void fillToolBar(IToolBarManager manager) {
        Action actionRefresh = new Action() {
            public void run() {
                // Passing null refreshes all views; for DossierView that means a full tree
                // refresh.
                IntroPlugin.getDefault().refreshViews(null);
            }
        };

        actionRefresh.setImageDescriptor(ImageDescriptor.createFromImage(ResourceGetter.getImage("images/refresh.gif")));
        actionRefresh.setToolTipText(Messages.getString("REFRESHLISTE"));
        manager.add(actionRefresh);
    }
    
    
    @Override
    public boolean getRightStatus() {
        boolean result = false;
        // The perspective is allowed only while the application has a session.
        if (Application.get().getGlobalInstances().getSession() != null) {
            result = true;
        }
        return result;
    }    
    
    
    
    
    @Override
    public void dispose() {
    }
}
