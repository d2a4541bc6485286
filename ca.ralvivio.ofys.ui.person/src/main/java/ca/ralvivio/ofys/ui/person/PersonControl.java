/*
 * Shows the person held by the parent editor in the identity widgets inherited from
 * BasePersonControl, or clears and disables those widgets when the editor has no person.
 * showCurrentPerson reads the person again from the editor on every call, so it must be called
 * again after the editor's input changes. The captions of the two toggle buttons and the
 * inactive-info label come from the editor's deleted flag, inactive reason and inactive text.
 * Those two buttons and the label may not exist, so every use of them is guarded by a null check.
 */
package ca.ralvivio.ofys.ui.person;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PersonControl extends
        BasePersonControl {
    /**
     * Button captions: DESACTIVE and REACTIVE are chosen by the person's deleted flag, and DCD and
     * NON_DCD by whether the editor's inactive reason is DCD.
     */
    private static final String DESACTIVE = Messages.getString("PersonControl.DESACTIVE");

    private static final String REACTIVE = Messages.getString("PersonControl.REACTIVE");

    private static final String DCD = Messages.getString("PersonControl.DCD");

    private static final String NON_DCD = Messages.getString("PersonControl.NON_DCD");

    public PersonControl(final Composite parent, final FormToolkit toolkit, final PersonMultiEditor parentEditor) {
        super(parent, toolkit, parentEditor);
    }

    /**
     * The caller supplies the whole label text; showCurrentPerson overwrites it only in the
     * no-person case, where it resets it to the AGE_ message.
     */
    public void setAgeLabel(final String label) {
        this.lblAge.setText(label);
    }

    /**
     * Writes values and enabled states into the widgets from the editor's current person.
     */
    @Override
    public void showCurrentPerson() {
        System.out.println("SHOW CURRENT PERSON");
        final XPerson person = this.getParentEditor().getPerson();
        // In the no-person branch, values are cleared first and the widgets are disabled
        // afterwards, so no stale data stays visible in a disabled field.
        if (person == null) {
            this.txtTitle.setText(null);
            this.txtLastName.setText(null);
            this.txtFirstName.setText(null);
            this.txtMidInit.setText(null);
            this.txtBirthDate.setDate(null);
            this.lblAge.setText(Messages.getString("AGE_"));
            this.btnUnknown.setSelection(false);
            this.btnMale.setSelection(false);
            this.btnFemale.setSelection(false);
            // -1 stands for no selection here, the same index used below when the person's code is
            // null.
            this.cmbRace.select(-1);
            this.cmbLanguageCode.select(-1);
            this.cmbMaritalStatus.select(-1);
            this.cmbCitizenship.selectNone();
            if (this.btnToggleIsActive != null) {
                this.btnToggleIsActive.setText(PersonControl.DESACTIVE);
            }
            if (this.btnToggleDcd != null) {
                this.btnToggleDcd.setText(PersonControl.DCD);
            }
            if (this.lblNotActiveInfo != null) {
                // The inactive text is still asked of the editor even without a person; a null
                // text is shown as an empty label.
                final String text = this.getParentEditor().getInactiveText();
                this.lblNotActiveInfo.setText(text == null ? "" : text); //$NON-NLS-1$
            }
            this.txtNote.setText(null);
            this.txtNoteVariablesReplacer.setDataObject(null);
            this.cmdEditCompletionProposal.setEnabled(false);
            this.sectionPersonSupp.setEnabled(false);
            this.txtTitle.setEnabled(false);
            this.txtLastName.setEnabled(false);
            this.txtFirstName.setEnabled(false);
            this.txtMidInit.setEnabled(false);
            this.txtBirthDate.getControl().setEnabled(false);
            this.lblAge.setEnabled(false);
            this.btnUnknown.setEnabled(false);
            this.btnMale.setEnabled(false);
            this.btnFemale.setEnabled(false);
            this.cmbRace.setEnabled(false);
            this.cmbLanguageCode.setEnabled(false);
            this.cmbMaritalStatus.setEnabled(false);
            this.cmbCitizenship.setEnabled(false);
            if (this.btnToggleIsActive != null) {
                this.btnToggleIsActive.setEnabled(false);
            }
            if (this.btnToggleDcd != null) {
                this.btnToggleDcd.setEnabled(false);
            }
            this.txtNote.getControl().setEnabled(false);
        } else {
            // In the person branch, widgets are enabled first and filled afterwards, the reverse
            // of the order in the no-person branch.
            this.cmdEditCompletionProposal.setEnabled(true);
            this.sectionPersonSupp.setEnabled(true);
            this.txtTitle.setEnabled(true);
            this.txtLastName.setEnabled(true);
            this.txtFirstName.setEnabled(true);
            this.txtMidInit.setEnabled(true);
            this.txtBirthDate.getControl().setEnabled(true);
            this.lblAge.setEnabled(true);
            this.btnUnknown.setEnabled(true);
            this.btnMale.setEnabled(true);
            this.btnFemale.setEnabled(true);
            this.cmbRace.setEnabled(true);
            this.cmbLanguageCode.setEnabled(true);
            this.cmbMaritalStatus.setEnabled(true);
            this.cmbCitizenship.setEnabled(true);
            if (this.btnToggleIsActive != null) {
                this.btnToggleIsActive.setEnabled(true);
            }
            if (this.btnToggleDcd != null) {
                this.btnToggleDcd.setEnabled(true);
            }

            if (this.btnToggleIsActive != null) {
                // Boolean.TRUE.equals treats null like false: a deleted flag of TRUE gives
                // REACTIVE, while null or FALSE gives DESACTIVE.
                this.btnToggleIsActive.setText(Boolean.TRUE.equals(this.getParentEditor().getPerson().getIsDeleted()) ? PersonControl.REACTIVE : PersonControl.DESACTIVE);
            }
            if (this.btnToggleDcd != null) {
                // A null inactive reason does not equal DCD, so the button then reads DCD; only
                // the DCD reason shows NON_DCD.
                this.btnToggleDcd.setText(XPatientInactiveRaison.DCD.equals(this.getParentEditor().getInactiveRaison()) ? PersonControl.NON_DCD : PersonControl.DCD);
            }
            if (this.lblNotActiveInfo != null) {
                final String text = this.getParentEditor().getInactiveText();
                this.lblNotActiveInfo.setText(text == null ? "" : text); //$NON-NLS-1$
            }
            this.txtNote.getControl().setEnabled(true);
            this.txtTitle.setText(person.getTitle());
            this.txtLastName.setText(person.getLastName());
            this.txtFirstName.setText(person.getFirstName());
            this.txtMidInit.setText(person.getMidInitial());
            this.txtBirthDate.setDate(person.getBirthDate());
            // Exactly one of the three radio buttons ends up selected: "M" selects male, "F"
            // selects female, and any other code, for example "X", selects unknown.
            if (person.getGender().equals("M")) { //$NON-NLS-1$
                this.btnUnknown.setSelection(false);
                this.btnMale.setSelection(true);
                this.btnFemale.setSelection(false);
            } else if (person.getGender().equals("F")) { //$NON-NLS-1$
                this.btnUnknown.setSelection(false);
                this.btnMale.setSelection(false);
                this.btnFemale.setSelection(true);
            } else {
                this.btnUnknown.setSelection(true);
                this.btnMale.setSelection(false);
                this.btnFemale.setSelection(false);
            }
            if (person.getRace() == null) {
                this.cmbRace.select(-1);
            } else {
                // The stored code is used directly as the combo index; for example, race 2 selects
                // the third item, so codes must match the item order.
                this.cmbRace.select(person.getRace().intValue());
            }
            if (person.getLanguageCode() == null) {
                this.cmbLanguageCode.select(-1);
            } else {
                this.cmbLanguageCode.select(person.getLanguageCode().intValue());
            }
            if (person.getMaritalStatus() == null) {
                this.cmbMaritalStatus.select(-1);
            } else {
                this.cmbMaritalStatus.select(person.getMaritalStatus().intValue());
            }
            // Citizenship is passed unchanged to that control's own select method, with no null
            // check.
            this.cmbCitizenship.select(person.getCitizenship());
            this.txtNote.setText(person.getNote());
            // The note replacer gets the person and today's date; in the no-person branch it gets
            // null and no date.
            this.txtNoteVariablesReplacer.setDataObject(person);
            this.txtNoteVariablesReplacer.setToday(LocalDate.today());
        }
    }

    /**
     * Puts keyboard focus on the last-name field.
     */
    public void setFirstFocus() {
        this.txtLastName.setFocus();
    }

}
