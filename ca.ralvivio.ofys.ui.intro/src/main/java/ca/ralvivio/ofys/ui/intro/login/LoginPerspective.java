/*
 * Login perspective layout that hides the editor area and adds LogInView as a standalone view with
 * its title shown, taking 95% of the space to the left of the editor area.
 */
package ca.ralvivio.ofys.ui.intro.login;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class LoginPerspective implements IPerspectiveFactory {

    public LoginPerspective() {
        super();
    }

    @Override
    public void createInitialLayout(IPageLayout layout) {
        layout.setEditorAreaVisible(false);

        layout
                .addStandaloneView(
                        LogInView.ID, true, IPageLayout.LEFT,
                        0.95f, layout.getEditorArea());

    }

}
