/*
 * Fills a patient-recall form from an XPatientRecall and builds new recalls for the patient of the
 * parent editor. showDataObject keeps the recall in the inherited patientRecall field and copies
 * its professionals, priority, reason, date, preferred time, status and labels into the inherited
 * widgets. initializeNewDataObject supplies the starting recall for a new entry.
 */
package ca.ralvivio.ofys.ui.appointment.editor.recall;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.util1.date.LocalDate;

import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientRecallControl extends BasePatientRecallControl {
    public static final String NAME_SECTION = Messages.getString("RAPPEL_PATIENT");

    public PatientRecallControl(final Composite parent, final FormToolkit toolkit, final PatientMultiEditor parentEditor) {
        super(parent, toolkit, parentEditor);
    }

    @Override
    protected void showDataObject(final XPatientRecall patientRecall) {
        // The recall is kept in the inherited field before any widget is filled.
        this.patientRecall = patientRecall;

        this.txtProfessionnal.setDataObject(PersonUiPlugin.getDefault().getBaseProfessionnal(patientRecall.getProfessionnal()));
        this.txtReferringProfessionnal.setDataObject(PersonUiPlugin.getDefault().getBaseProfessionnal(patientRecall.getReferringProfessionnal()));
        this.cmbPriority.select(patientRecall.getPriority());
        this.txtReason.setText(patientRecall.getReason());

        // The reason field's variable replacer is bound to this recall's patient and to today's
        // date.
        txtReasonVariableReplacer.setDataObject(patientRecall.getPatient());
        txtReasonVariableReplacer.setToday(LocalDate.today());

        this.txtDateRecall.setDate(patientRecall.getDateRecall());
        this.cmbPreferredTime.select(patientRecall.getPreferredTime());
        this.cmbStatus.select(patientRecall.getStatus());

        final List<XLabelDef> labels = patientRecall.getLabels();
        // Every label checkbox is cleared first, so checks left from a previously shown recall do
        // not remain. Then each label of this recall checks the first table item whose data equals
        // it. For example, labels [A] and items [A, B] leave A checked and B unchecked. A null
        // label list leaves all items unchecked.
        TableItem[] items = listLabel.getItems();
        for (int i = 0; i < items.length; i++) {
            items[i].setChecked(false);
        }
        if (labels != null) {
            for (final XLabelDef label : labels) {
                for (int i = 0; i < items.length; i++) {
                    if (label.equals(items[i].getData())) {
                        items[i].setChecked(true);
                        break;
                    }
                }
            }
        }
    }

    public void setFirstFocus() {
        txtProfessionnal.setFocus();
    }

    protected IPreValidator getPreValidatorNewInstance() {
        return null;
    }

    protected String getTitle() {
        return NAME_SECTION;
    }

    @Override
    protected XPatientRecall initializeNewDataObject() {
        // A new recall starts with the parent editor's patient and that patient's treating
        // professional. The patient is dereferenced here, so the parent editor must already hold
        // one.
        XPatientRecall recall = new XPatientRecall();
        XPatient patient = this.parentEditor.getPatient();
        recall.setPatient(patient);
        recall.setProfessionnal(patient.getTreatingProfessionnal());
        return recall;
    }
}
