/*
 * Creates the B2B sub-editor that a patient or site multi-editor asks for, choosing the editor
 * from the class attribute of its extension configuration element. Both kinds get the same part
 * name and title icon, and the site kind also requires the EDIT_SITE right. The factory returns
 * null when there is no session or when that right is missing.
 */
package ca.ralvivio.ofys.ui.b2b;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.b2b.simple.B2BPatientSubEditor2;
import ca.ralvivio.ofys.ui.controls.IEditorPartFactory;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.site2.SiteMultiEditor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IEditorPart;

public class B2BSubEditorPartFactory implements IEditorPartFactory {

    public B2BSubEditorPartFactory() {
        super();
    }

    @Override
    public IEditorPart newEditorPart(IEditorPart parent, IConfigurationElement configElement) {
        // With a null session nothing is built, and null is returned for either kind.
        final XSession xSession = Application.get().getGlobalInstances().getSession();
        if (xSession != null) {
            final String className = configElement.getAttribute("class"); //$NON-NLS-1$

            // The attribute is compared with fully qualified class names; any other value,
            // including a missing attribute (null), reaches the RuntimeException at the end.
            if (B2BPatientSubEditor2.class.getName().equals(className)) {

                /*****************************
                 * Patient - B2B
                 *****************************/
                final B2BPatientSubEditor2 subEditor = new B2BPatientSubEditor2((PatientMultiEditor) parent);
                // The cast above is unchecked, so this branch needs a PatientMultiEditor parent;
                // any other parent type fails with ClassCastException.
                subEditor.setPartName(Messages.getString("B2B")); //$NON-NLS-1$
                subEditor.setTitleImage(ResourceGetter.getImage("images/enc-icon16.png")); //$NON-NLS-1$
                return subEditor;
            } else if (B2BSiteSubEditor.class.getName().equals(className)) {
                // Without EDIT_SITE the result is null rather than an error, and the
                // SiteMultiEditor cast is never reached.
                if (Application.get().getGlobalInstances().hasRight(XRight.EDIT_SITE)) {
                    /****************
                     * Site - B2B
                     ****************/
                    final B2BSiteSubEditor subEditor = new B2BSiteSubEditor((SiteMultiEditor) parent);
                    subEditor.setPartName(Messages.getString("B2B")); //$NON-NLS-1$
                    subEditor.setTitleImage(ResourceGetter.getImage("images/enc-icon16.png")); //$NON-NLS-1$
                    return subEditor;
                } else {
                    return null;
                }
            } else {
                throw new RuntimeException("unsuppored class tag " + className); //$NON-NLS-1$
            }
        } else {
            return null;
        }
    }
}
