/*
 * Creates appointment sub-editors for a parent multi-editor from an extension configuration
 * element, choosing the editor by the element's class attribute. Without a session it returns null
 * for any element. The recall editor needs the APPOINTMENT right and casts its parent to
 * PatientMultiEditor; the preferences editor needs SEE_APPOINTMENT_GLOBAL_PREFERENCES and casts to
 * BaseMultiEditor. A missing right yields null instead of an editor, while any other class
 * attribute throws a RuntimeException.
 */
package ca.ralvivio.ofys.ui.appointment.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.appointment.editor.preferences.AppointmentPreferencesEditor;
import ca.ralvivio.ofys.ui.appointment.editor.recall.PatientRecallEditor;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.IEditorPartFactory;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IEditorPart;

public class AppointmentSubEditorPartFactory implements IEditorPartFactory{

    @Override
    public IEditorPart newEditorPart(IEditorPart parent, IConfigurationElement element) {
        XSession session = Application.get().getGlobalInstances().getSession();
        if (session != null) {
            String className = element.getAttribute("class");
            // Fully qualified class names are compared, so the attribute must match the editor
            // class name exactly.
            if (PatientRecallEditor.class.getName().equals(className)) {
                if (Application.get().getGlobalInstances().hasRight(XRight.APPOINTMENT)) {
                    // The cast throws ClassCastException if the parent is not a
                    // PatientMultiEditor.
                    PatientRecallEditor editor = new PatientRecallEditor((PatientMultiEditor) parent);
                    editor.setPartName(Messages.getString("RAPPELSRENDEZVOUS"));
                    editor.setTitleImage(ResourceGetter.getImage("images/clock-icon16.png"));
                    return editor;
                }
                return null;
            }

            if (AppointmentPreferencesEditor.class.getName().equals(className)) {
                if (Application.get().getGlobalInstances().hasRight(XRight.SEE_APPOINTMENT_GLOBAL_PREFERENCES)) {
                    AppointmentPreferencesEditor editor = new AppointmentPreferencesEditor((BaseMultiEditor) parent);
                    editor.setPartName(Messages.getString("RENDEZVOUS"));
                    editor.setTitleImage(ResourceGetter.getImage("images/clock-icon16.png"));
                    // Besides passing the parent to the constructor, it is also set explicitly as
                    // the parent editor.
                    editor.setParentEditor((BaseMultiEditor) parent);
                    return editor;
                }
                return null;
            }

            // Reached by any class attribute other than the two editors above, including a missing
            // one.
            throw new RuntimeException("unsuppored class tag " + className);
        }
        return null;
    }

}
