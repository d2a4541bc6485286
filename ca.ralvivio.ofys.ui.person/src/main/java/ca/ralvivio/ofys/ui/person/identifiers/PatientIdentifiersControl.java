/*
 * Supplies the patient identifier section's specific parts to its base control: its title, how a
 * new identifier is created, where focus goes first, how an identifier is shown, and which
 * validator checks it. Showing an identifier makes it the current one and fills the identifier
 * text and type search fields from it.
 */
package ca.ralvivio.ofys.ui.person.identifiers;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientIdentifiersControl extends BasePatientIdentifiersControl {
    
    public static final String NAME_SECTION = Messages.getString("IDENTIFICATEURS");

    public PatientIdentifiersControl(Composite parent, FormToolkit toolkit, PatientMultiEditor editor) {
        super(parent, toolkit, editor);
    }

    protected String getTitle() {
        return NAME_SECTION;
    }
    
    /**
     * initialize() is called before the object is returned, so the base control receives a new
     * identifier that is already set up.
     */
    protected XPatientIdentifier initializeNewDataObject() {
        XPatientIdentifier pi = new XPatientIdentifier();
        pi.initialize();
        return pi;
    }

    protected void setFirstFocus() {
        this.txtSearchType.setFocus();
    }
    
    protected void showDataObject(XPatientIdentifier facility) {
        this.setCurrentPatientFacility(facility);
    }
    
    /**
     * Stores the identifier as current before filling the fields, so the control works on this
     * object from then on; a null argument throws when its identifier is read.
     */
    private void setCurrentPatientFacility(XPatientIdentifier patientFacility) {
        this.currentIdentifier = patientFacility;
        this.txtIdentifier.setText(this.currentIdentifier.getIdentifier());
        this.txtSearchType.selectNoNotify(this.currentIdentifier.getType());
        this.txtSearchType.setFocus();
    }
    
    /**
     * Returns a new validator on each call, so the error text held by one validator is never
     * shared with another.
     */
    protected IPreValidator getPreValidatorNewInstance() {
        return new PatientIdentifierPreValidator();
    }
}
