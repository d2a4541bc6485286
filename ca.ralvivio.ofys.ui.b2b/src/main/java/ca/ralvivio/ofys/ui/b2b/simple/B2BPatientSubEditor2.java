/*
 * Patient multi-editor tab that shows no B2B fields itself, only a button that opens
 * PatientB2bDialog for the edited patient. The patient is read from the editor input each time the
 * button is clicked, so load and showDataObjectOverride have nothing to fill and are left empty.
 * The same hasRightToSee check as ShowB2bInformationHandler guards the dialog, but no save-before
 * check is made here.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class B2BPatientSubEditor2 extends BaseSubEditor {

    public B2BPatientSubEditor2(PatientMultiEditor patientMultiEditor) {
        super(patientMultiEditor);
    }

    @Override
    protected void showDataObjectOverride() {
        // on ne fait rien
    }

    @Override
    public void load() {
        // on ne fait rien
    }

    @Override
    public void createMyControl(Composite parent) {

        final FormLayout layout = new FormLayout();
        layout.marginBottom = 5;
        layout.marginTop = 5;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.spacing = 5;
        parent.setLayout(layout);

        final MyButton button = new MyButton(parent, "Cliquer pour ouvrir le dialogue", SWT.PUSH, this.toolkit);
        button.setImage(ResourceGetter.getImage("images/ramq32.jpg")); //$NON-NLS-1$
        button.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                // The right is checked at each click, against the patient the editor input holds
                // at that moment.
                if (PatientB2bDialog.hasRightToSee(B2BPatientSubEditor2.this.getPatient())) {
                    final PatientB2bDialog dlg = new PatientB2bDialog(B2BPatientSubEditor2.this.getSite().getShell(), B2BPatientSubEditor2.this.getPatient());
                    dlg.open();
                } else {
                    MessageUtil
                            .show(new ca.ralvivio.ofys.status.Status(ca.ralvivio.ofys.status.IStatus.Severity.ERROR, Messages.getString("LIMITATIONS_DE_CONSENTEMENT_ERREUR")));
                }
            }
        });

        final FormData data = new FormData();
        // Only the left side is attached, at 0% of the parent, so the button keeps its preferred
        // width at the left edge inside the 5-pixel margin.
        data.left = new FormAttachment(0);
        button.setLayoutData(data);
    }

    protected XPatient getPatient() {
        // Requires the editor input to be an EditorInput whose complete data object is an
        // XPatient; otherwise the casts throw ClassCastException.
        return (XPatient) ((EditorInput) this.getEditorInput()).getCompleteDataObject();
    }

}
