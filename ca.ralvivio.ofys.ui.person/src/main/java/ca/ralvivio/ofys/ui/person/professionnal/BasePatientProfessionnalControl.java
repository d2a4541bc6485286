/*
 * Shared editing section for the professionals linked to a patient: a two-column table of
 * XPatientProfessionnal rows, with a professional search field and a note field for the selected
 * row. Each row's professional name is looked up by id when the row is labelled. Edits in either
 * field write into current, which subclasses must set when a row is shown.
 */
package ca.ralvivio.ofys.ui.person.professionnal;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BasePatientProfessionnalControl extends BaseSectionSwitchTable<XPatientProfessionnal> {
	/**
	 * Resolved once when the class loads and passed to the search field as its label text.
	 */
	private static final String PROFESSIONNEL_TRAITANT = Messages.getString("BaseScanEditor.PROFESSIONNEL_TRAITANT");
	
	private MyLabel lblNote;
	protected MyMaskedText txtNote;
	protected ProfessionnalSearchText txtProfessionnal;
	
	protected XPatientProfessionnal current;
	
	public BasePatientProfessionnalControl(Composite parent, FormToolkit toolkit, PatientMultiEditor parentEditor) {
		super(parent, parentEditor, ListTable.TOP | ListTable.HIDE_UP_DOWN, toolkit);
	}
	
	@Override
	protected int getInternalSectionStyle() {
		return super.getInternalSectionStyle() | 0x40;
	}
	
	protected void createEditionControl(Composite parent) {
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);
		
		txtProfessionnal = new ProfessionnalSearchText(parent, 20480, toolkit, PROFESSIONNEL_TRAITANT);
		lblNote = new MyLabel(parent, Messages.getString("NOTE"), SWT.NONE, toolkit);
		txtNote = new MyMaskedText(parent, SWT.NONE, toolkit);
		
		// Two 200-wide columns, matching the two-element arrays the label provider returns:
		// professional name, then note.
		addColumn(200);
		addColumn(200);

		setLabelProvider(new ProviderAR<XPatientProfessionnal, String[]>() {
			@Override
			public String[] get(XPatientProfessionnal patientProfessionnal) {
				if (patientProfessionnal == null) {
					return new String[] { "", "" };
				}
				// The professional is looked up by id through the plugin each time a row is
				// labelled.
				XBaseProfessionnal professionnal = PersonUiPlugin.getDefault().getBaseProfessionnal(patientProfessionnal.getIdProfessionnal());
				if (professionnal != null) {
					return new String[] {professionnal.getName(), patientProfessionnal.getNote()};
				} else {
					// When no professional matches the id, both cells are blank, so the note is
					// hidden too even if the row has one.
					return new String[] { "", "" };
				}
			}
		});
		// Les listeners des items de saisie
		txtNote.addModifyListener(new SwitchTableModifyListener(this) {
			public void sectionEdited(Event e) {
				// Trimmed before storing, so "  urgent " is saved as "urgent".
				current.setNote(txtNote.getText().trim());
			}
		});
		txtProfessionnal.addSearchTextListener(new SwitchTableModifyListener(this) {
			public void sectionEdited(Event e) {
				// Only the selected professional's id is stored on the row; the table gets the
				// name from the lookup above.
				current.setIdProfessionnal(txtProfessionnal.getDataObjectId());
			}
		});
		
		FormData data;

		data = new FormData(); // ================> PROFESSIONNEL | LBL NOTE
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		// The search field takes the left half of the top row and the note label the right half.
		data.right = new FormAttachment(50);
		txtProfessionnal.setLayoutData(data);
		
		data = new FormData(); // ===> LBL NOTE
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(100);
		lblNote.setLayoutData(data);
		
		data = new FormData(); // ==> TEXTE NOTE
		data.top = new FormAttachment(lblNote.getControl());
		// The note text sits under its label and starts at the search field's right edge, so it
		// lines up with the right half.
		data.left = new FormAttachment(txtProfessionnal.getControl());
		data.right = new FormAttachment(100);
		txtNote.getControl().setLayoutData(data);
	}
}
