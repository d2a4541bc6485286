/*
 * Opens a patient editor, or brings forward one that is already open. The overloads chain
 * together: an id is fetched synchronously into a patient, the patient is wrapped in an
 * EditorInput, and the input is matched against open PatientMultiEditor instances. The first match
 * is reused; when there is none, a new editor is opened. Either way the editor is then made active
 * and returned.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import java.util.List;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;

public class PersonMultiEditorFactory {
    public static IEditorPart openPatient(final Integer idPatient) {
        // A null id throws NullPointerException at once, before any fetch is tried.
        if (idPatient == null) {
            throw new NullPointerException("idPatient");
        }
        XPatient xe = null;
        try {
            xe = PatientAccessorClient.getInstance().getPatientSync(Application.get().getGlobalInstances().getSession(), idPatient);
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return PersonMultiEditorFactory.openPatient(xe);
    }

    public static IEditorPart openPatient(final IPatient xpatient) {
        if (xpatient == null) {
            throw new NullPointerException("xpatient");
        }
        return PersonMultiEditorFactory.openPatient(new EditorInput(xpatient));
    }

    public static IEditorPart openPatient(final IEditorInput input) {
        // Matching uses both the editor class name and the input, so the same input opened again
        // reuses its existing editor instead of opening a second one.
        final List<IEditorReference> references = BaseEditor.findOpenEditorReferences(new BaseEditor.EditorNameAndInputFilter(PatientMultiEditor.class.getName(), input));
        IEditorPart editor;
        if (references.isEmpty()) {
            editor = BaseEditor.openEditorSafePlain(input, PatientMultiEditor.class.getName());
        } else {
            editor = references.get(0).getEditor(true);
        }
        BaseEditor.setActiveEditor(editor);
        return editor;
    }

}
