/*
 * Builds sub-editor parts from extension configuration elements by matching the element's "class"
 * attribute against the names of three editor classes. For a match, it checks the user's right,
 * builds the editor with the parent cast to the multi-editor type that editor needs, and sets its
 * part name and icon. It returns null when no session exists or the right is missing, and it
 * throws for any other class name.
 */
package ca.ralvivio.ofys.ui.encounter.medication;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XRight;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.controls.IEditorPartFactory;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.preferences.PreferencesMultiEditor;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.ui.IEditorPart;

public class EncounterSubEditorPartFactory implements IEditorPartFactory {
	public EncounterSubEditorPartFactory() {
	}
	/**
	 * A null return means the part is not shown, either because there is no session or because the
	 * user lacks that editor's right.
	 */
	public IEditorPart newEditorPart(IEditorPart parent, IConfigurationElement e) {
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			// The attribute value is compared with fully qualified class names, for example the
			// value of OrdonnanceBrowserPatientSubEditor.class.getName().
			String c = e.getAttribute("class");
			if (OrdonnanceBrowserPatientSubEditor.class.getName().equals(c)) {
				if (Application.get().getGlobalInstances().hasRight(XRight.SEE_ENCOUNTER)) {
					// The parent must be a PatientMultiEditor here, and a PreferencesMultiEditor
					// for the two preference editors, or the cast throws ClassCastException.
					OrdonnanceBrowserPatientSubEditor editor = new OrdonnanceBrowserPatientSubEditor((PatientMultiEditor) parent);
					editor.setPartName(Messages.getString("ORDONNANCES")); //$NON-NLS-1$
					editor.setTitleImage(ResourceGetter.getImage("images/enc-icon16.png"));
					return editor;
				} else {
					return null;
				}
			} else if (PrescriptionPreferencesEditor.class.getName().equals(c)) {
				if (Application.get().getGlobalInstances().hasRight(XRight.PRESCRIPTION_PREFERENCES)) {
					PrescriptionPreferencesEditor editor = new PrescriptionPreferencesEditor((PreferencesMultiEditor) parent);
					editor.setPartName(Messages.getString("PRESCRIPTEUR")); //$NON-NLS-1$
					editor.setTitleImage(ResourceGetter.getImage("images/enc-icon16.png"));
					return editor;
				} else {
					return null;
				}
			} else if (DsqPreferencesEditor.class.getName().equals(c)) {
				if (Application.get().getGlobalInstances().hasRight(XRight.DSQ_PREFERENCES)) {
					DsqPreferencesEditor editor = new DsqPreferencesEditor((PreferencesMultiEditor) parent);
					editor.setPartName(Messages.getString("DSQ")); //$NON-NLS-1$
					editor.setTitleImage(ResourceGetter.getImage("images/enc-icon16.png"));
					return editor;
				} else {
					return null;
				}
			}
			else {
				// Any "class" value not handled above, including a missing one (null), fails fast
				// instead of silently showing no part.
				throw new RuntimeException("unsuppored class tag "+c);
			}
		} else {
			return null;
		}
	}
}
