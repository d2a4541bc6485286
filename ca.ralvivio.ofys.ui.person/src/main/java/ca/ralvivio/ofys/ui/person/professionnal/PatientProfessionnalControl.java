/*
 * Shows and edits one link between a patient and a professional, with a professional picker and a
 * note field, as a subclass of BasePatientProfessionnalControl whose section title is
 * NAME_SECTION. New entries come from initializeNewDataObject. A selected entry is displayed
 * through showDataObject, which makes it the current object and copies its professional and
 * trimmed note into the widgets.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.util1.StringUtils;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientProfessionnalControl extends BasePatientProfessionnalControl {

    /**
     * Read once from the message bundle at class load, and returned by getTitle.
     */
    public static final String NAME_SECTION = Messages.getString("AUTRES_DISPENSATEURS");

    //------------------------------------------------------------------------
    /**
     * Creates the control.
     *
     * @param parent the parent
     * @param parentEditor the parent editor
     * @param toolkit the form toolkit
     */
    public PatientProfessionnalControl(final Composite parent,final PatientMultiEditor parentEditor, final FormToolkit toolkit) {
        super(parent,toolkit,parentEditor);
    }

    //------------------------------------------------------------------------
    protected String getTitle() {
        return NAME_SECTION;
    }
    
    //------------------------------------------------------------------------
    @Override
    protected XPatientProfessionnal initializeNewDataObject() {
        final XPatientProfessionnal patientProfessionnal = new XPatientProfessionnal();
        patientProfessionnal.setNew();
        patientProfessionnal.initialize();
        return patientProfessionnal;
    }
    
    //------------------------------------------------------------------------
    protected void setFirstFocus() {
        txtNote.setFocus();
    }

    
    //------------------------------------------------------------------------
    @Override
    protected void showDataObject(final XPatientProfessionnal selection) {
        setCurrent(selection);
    }

    //------------------------------------------------------------------------
    private void setCurrent(final XPatientProfessionnal patientProfessionnal) {
        // The displayed link becomes the inherited current object before the widgets are filled.
        this.current = patientProfessionnal;
        // Set the professionnal
        txtProfessionnal.setDataObject(PersonUiPlugin.getDefault().getBaseProfessionnal(patientProfessionnal.getIdProfessionnal()));
        txtNote.setText(StringUtils.trim(patientProfessionnal.getNote()));
        // Focus ends on the note field after each display, the same field setFirstFocus targets.
        txtNote.setFocus();
    }
    
    //------------------------------------------------------------------------
    protected IPreValidator getPreValidatorNewInstance() {
        // Returns a new validator instance on every call.
        return new PatientProfessionnalPreValidator();
    }
}
