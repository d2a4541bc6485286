/*
 * Tree node for the plugin's current patient, drawn in bold. It registers with the plugin's
 * property listener manager when built. Whenever property 1 fires, it reloads the patient from the
 * plugin, so the node follows patient changes without being rebuilt.
 */
package ca.ralvivio.ofys.ui.person.menu.element;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import org.eclipse.jface.viewers.IFontProvider;
import org.eclipse.swt.graphics.Font;

public class CurrentPatientElements extends PatientElements implements IPropertyListener, IFontProvider {

    public CurrentPatientElements(final ITreeElements parent, final XPatient xpatient) {
        super(parent, xpatient);
        PropertyListenerManager.addListener(PersonUiPlugin.getDefault(), this);
    }

    @Override
    public void setPatient(final XPatient patient) {
        super.setPatient(patient);
    }

    @Override
    public void propertyChanged(final int propertyId) {
        // property 1: the plugin's current patient changed
        if (propertyId == 1) {
            setPatient(PersonUiPlugin.getDefault().getCurrentPatient());
        }
    }

    @Override
    public int hashCode() {
        // An identity hash keeps each node distinct, and unchanged when the patient it shows is
        // swapped.
        return System.identityHashCode(this);
    }

    @Override
    public Font getFont(final Object element) {
        // The same bold font is returned for whatever element is passed in.
        return ResourceGetter.getFontBold();
    }

}
