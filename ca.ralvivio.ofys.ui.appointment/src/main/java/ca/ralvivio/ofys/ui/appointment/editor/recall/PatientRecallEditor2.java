/*
 * Edits a patient recall in a form. createMyControl builds the widgets, lays them out with a
 * FormLayout and attaches listeners that write each edit straight into the recall held by the
 * editor input; showDataObject copies the recall's fields back into the widgets. The methods do
 * not keep the recall in a field: each one reads it through getPatientRecall, which takes the
 * complete data object from the editor input that initDataOverride loads. createMyControl must run
 * before showDataObject, since showDataObject uses every control field. isDataDirty relies on the
 * recall's own dirty flag, and getEditorTitle chooses its text from whether the recall has an id
 * yet.
 */
package ca.ralvivio.ofys.ui.appointment.editor.recall;

import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPreferredTime;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer.PatientVariableReplacer;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.XLabelDefTable;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyTable2;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;

public class PatientRecallEditor2 extends BaseEditor {
	/**
	 * Resolved once when the class loads; getEditorTitle uses it both when there is no recall and
	 * when the recall has no id.
	 */
	private static final String CREER_UN_NOUVEAU_RAPPEL = Messages.getString("CREER_UN_NOUVEAU_RAPPEL");
	
	private MyLabel lblPatient;
	private PatientSearchText txtPatient;
	private MyLabel lblProfessionnal;
	private ProfessionnalSearchText txtProfessionnal;
	private MyLabel lblReferringProfessionnal;
	private ProfessionnalSearchText txtReferringProfessionnal;
	private MyLabel lblPriority;
	private MyCombo<XPriority> cmbPriority;
	private MyLabel lblReason;
	private TemplateAssistText txtReason;
	/**
	 * This single instance is attached to txtReason in createMyControl and refreshed in
	 * showDataObject with the current patient and today's date, so template variables typed in the
	 * note expand for this recall's patient.
	 */
	private IVariablesReplacer<IPatient> txtReasonVariableReplacer;
	private MyLabel lblDateRecall;
	private MyCalendarText txtDateRecall;
	private MyLabel lblPreferredTime;
	private MyCombo<XPreferredTime> cmbPreferredTime;
	private MyLabel lblStatus;
	private MyCombo<XStatus> cmbStatus;
	/**
	 * Checkable list of label definitions of the WAIT_LIST resource type; listSelectedLabels below
	 * shows only the checked ones, sorted with XLabelDef.sortLabels.
	 */
	private XLabelDefTable listLabels;		
	private MyTable2<XLabelDef> listSelectedLabels;

	@Override
	public void showDataObject() {
		// Used without a null check, so this assumes the complete recall was loaded by
		// initDataOverride before display.
		XPatientRecall dataObject = getPatientRecall();
        // On remplit l'ecran avec l'objet
		txtPatient.setDataObject(dataObject.getPatient());
		// The recall stores only professional ids, so each id is turned back into a base
		// professional through the plugin before the search field can show it.
		txtProfessionnal.setDataObject(PersonUiPlugin.getDefault().getBaseProfessionnal(dataObject.getProfessionnal()));
		txtReferringProfessionnal.setDataObject(PersonUiPlugin.getDefault().getBaseProfessionnal(dataObject.getReferringProfessionnal()));
		cmbPriority.select(dataObject.getPriority());
		txtReason.setText(dataObject.getReason());
		txtReasonVariableReplacer.setDataObject(dataObject.getPatient());
		// Variables in the note are resolved against the date the form is shown, not the recall
		// date.
		txtReasonVariableReplacer.setToday(LocalDate.today());
		txtDateRecall.setDate(dataObject.getDateRecall());
		cmbPreferredTime.select(dataObject.getPreferredTime());
		cmbStatus.select(dataObject.getStatus());
		List<XLabelDef> labels = dataObject.getLabels();
		listLabels.setChecked(labels);
        // A recall without labels gets an empty selected table rather than a null one; otherwise
        // Collections.sort orders the list returned by getLabels in place before it is shown.
        if (labels != null) {
            Collections.sort(labels, XLabelDef.sortLabels);
            listSelectedLabels.setItems(labels);
        } else {
            listSelectedLabels.setItems(new ArrayList<XLabelDef>(0));
        }
	}

	@Override
	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/alarmclock32.png");
	}

	@Override
	public void initDataOverride() {
		// Only an XPatientRecall input triggers loading of the complete object; any other input
		// type is left as is.
		IDataObject dataObject = ((EditorInput) getEditorInput()).getDataObject();
		if (dataObject instanceof XPatientRecall) {
			// On charge l'objet complet a partir de l'objet recu
			initializeCompleteDataObject((EditableDataObject) dataObject);
		}
	}

	@Override
	public void createMyControl(Composite parent) {
		lblPatient = new MyLabel(parent, Messages.getString("PATIENT"), SWT.NONE, toolkit);
		txtPatient = new PatientSearchText(parent, SWT.NONE, toolkit);
		txtPatient.setGroup(this);
		lblProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL"), SWT.NONE, toolkit);
		txtProfessionnal = new ProfessionnalSearchText(parent, SWT.NONE, toolkit);
		txtProfessionnal.setSpecialSearchCase(1);
		txtProfessionnal.setGroup(this);
		lblReferringProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL_REFERENT"), SWT.NONE, toolkit);
		txtReferringProfessionnal = new ProfessionnalSearchText(parent, SWT.NONE, toolkit);
		txtReferringProfessionnal.setSpecialSearchCase(-1);
		txtReferringProfessionnal.setGroup(this);
		lblDateRecall = new MyLabel(parent, Messages.getString("DATE_DE_RAPPEL"), SWT.NONE, toolkit);
		txtDateRecall = new MyCalendarText(parent, SWT.BORDER, toolkit);
		lblPriority = new MyLabel(parent, Messages.getString("PRIORITE"), SWT.NONE, toolkit);
		cmbPriority = new MyCombo<XPriority>(parent, SWT.READ_ONLY, toolkit);
		// Each combo lists every value of its enum, in declaration order; showDataObject later
		// selects the recall's value among them.
		cmbPriority.setItems(XPriority.values());
		lblPreferredTime = new MyLabel(parent, Messages.getString("PREFERENCE_DE_TEMPS"), SWT.NONE, toolkit);
		cmbPreferredTime = new MyCombo<XPreferredTime>(parent, SWT.READ_ONLY, toolkit);
		cmbPreferredTime.setItems(XPreferredTime.values());
		lblStatus = new MyLabel(parent, Messages.getString("ETAT"), SWT.NONE, toolkit);
		cmbStatus = new MyCombo<XStatus>(parent, SWT.READ_ONLY, toolkit);
		cmbStatus.setItems(XStatus.values());

		// les mots cles
		MyLabel lblLabels = new MyLabel(parent, Messages.getString("MOTS_CLES"), SWT.LEFT, toolkit);
		this.listLabels = new XLabelDefTable(parent);
		// Fills the label list with the definitions of the WAIT_LIST resource type only.
		this.listLabels.fill(XLabelResType.WAIT_LIST);
		MyLabel lblSelectedLabels = new MyLabel(parent, Messages.getString("SELECTED")
				+ Messages.getString("_S_"), SWT.LEFT, toolkit);
		this.listSelectedLabels = new MyTable2<XLabelDef>(parent, SWT.BORDER | SWT.V_SCROLL);
		// The selected table has one column, the label's name.
		this.listSelectedLabels.setLabelProvider(new ProviderAR<XLabelDef, String[]>() {
			@Override
			public String[] get(XLabelDef labelDef) {
				return new String[] { labelDef.getName() };
			}			
		});

		lblReason = new MyLabel(parent, Messages.getString("NOTE"), SWT.NONE, toolkit);
		// Created before txtReason so it can be attached to it right away; showDataObject fills it
		// in later.
		txtReasonVariableReplacer = new PatientVariableReplacer();
		
		txtReason = new TemplateAssistText(parent, SWT.BORDER | SWT.WRAP, toolkit);
		txtReason.setVariablesReplacer(txtReasonVariableReplacer);
		txtReason.setType(XCompletionProposalType.PATIENT_RECALL_REASON);
		// Adds the edit-proposal decoration at the top left of the note field.
		ControlDecorator.decorateWithEditProposal(txtReason, SWT.TOP | SWT.LEFT);

		// Listeners
		txtPatient.addSearchTextListener(new EditorModifyListener(this) {
			public void edited(Event event) {
				XPatient patient = PatientUtil.getSimplePatient(event.data);
				getPatientRecall().setPatient(patient);
			}
		});
		txtProfessionnal.addSearchTextListener(new EditorModifyListener(this) {
			public void edited(Event event) {
				XBaseProfessionnal professionnal = (XBaseProfessionnal) event.data;
				// A cleared search field gives null data, which stores a null professional id
				// instead of throwing.
				getPatientRecall().setProfessionnal(professionnal == null ? null : professionnal.getId());
			}
		});
		txtReferringProfessionnal.addSearchTextListener(new EditorModifyListener(this) {
			public void edited(Event event) {
				XBaseProfessionnal professionnal = (XBaseProfessionnal) event.data;
				getPatientRecall().setReferringProfessionnal(professionnal == null ? null : professionnal.getId());
			}
		});
		cmbPriority.addListener(SWT.Selection, new EditorModifyListener(this, SWT.Selection) {
			public void edited(Event event) {
				// The combos are read-only, so the selection is always one of the enum values
				// loaded above.
				getPatientRecall().setPriority(cmbPriority.getSelection());
			}
		});
        txtReason.getStyledText().addModifyListener(new EditorModifyListener(this, SWT.Modify) {
            public void edited(Event event) {
                // Every change is written back, so erasing all the text empties the recall's reason.
                getPatientRecall().setReason(txtReason.getText());
            }
        });
		txtDateRecall.addDateListener(new EditorModifyListener(this, EditorModifyListener.DateChanged) {
			public void edited(Event event) {
				// The date event carries the new date in event.data, which is cast to LocalDate.
				getPatientRecall().setDateRecall((LocalDate) event.data);
			}
		});
		cmbPreferredTime.addListener(SWT.Selection, new EditorModifyListener(this, SWT.Selection) {
			public void edited(Event event) {
				getPatientRecall().setPreferredTime(cmbPreferredTime.getSelection());
			}
		});
		cmbStatus.addListener(SWT.Selection, new EditorModifyListener(this, SWT.Selection) {
			public void edited(Event event) {
				getPatientRecall().setStatus(cmbStatus.getSelection());
			}
		});
		this.listLabels.addSelectionListener(new EditorModifyListener(this, SWT.Selection) {
            public void edited(Event event) {
            	// The recall's labels are replaced by the whole checked selection, while the
            	// selected table is updated only by the toggled item. For example, with A and C
            	// shown, checking B adds B to give A, C, B, and the sort below reorders that to A,
            	// B, C.
            	getPatientRecall().setLabels(listLabels.getCheckedSelection());
                
                // event.item is the toggled table row; its data is the label definition it shows.
                if(((TableItem)event.item).getChecked()) {
                    listSelectedLabels.add((XLabelDef)event.item.getData());
                } else {
                    listSelectedLabels.remove((XLabelDef)event.item.getData());
                }
                
                List<XLabelDef> labels = listSelectedLabels.getItems();
                // Resorting after each add or remove keeps the selected table in the same order as
                // showDataObject produces.
                Collections.sort(labels, XLabelDef.sortLabels);
                listSelectedLabels.setItems(labels);
            }
        });		

		// LAYOUTS
		FormLayout formLayout = new FormLayout();
		// The form has two areas: a left column of label and field pairs, each attached under the
		// one before, and to its right the two label tables, which start at the priority row; the
		// note goes below both.
		formLayout.marginWidth = 20;
		formLayout.marginTop = 10;
		formLayout.spacing = 10;
		parent.setLayout(formLayout);
		FormData formData = new FormData();
		
		formData.top = new FormAttachment(0);
		formData.left = new FormAttachment(0);
		lblPatient.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblPatient.getControl());
		formData.left = new FormAttachment(0);
		// The three search fields stretch from the left edge to 75 percent of the parent's width,
		// while the fields below use a fixed width of 200.
		formData.right = new FormAttachment(75);
		txtPatient.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(txtPatient);
		formData.left = new FormAttachment(0);
		lblProfessionnal.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblProfessionnal.getControl());
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(75);
		txtProfessionnal.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(txtProfessionnal.getControl());
		formData.left = new FormAttachment(0);
		lblReferringProfessionnal.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblReferringProfessionnal.getControl());
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(75);
		txtReferringProfessionnal.setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(txtReferringProfessionnal.getControl());
		formData.left = new FormAttachment(0);
		// From the date row downward, labels and fields keep a fixed width of 200 so the label
		// tables can sit to their right.
		formData.width = 200;
    	lblDateRecall  .setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblDateRecall  .getControl());
		formData.left = new FormAttachment(0);
		formData.width = 200;
    	txtDateRecall.getControl().setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(txtDateRecall.getControl());
		formData.left = new FormAttachment(0);
		formData.width = 200;
		lblPriority.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblPriority.getControl());
		formData.left = new FormAttachment(0);
    	formData.width = 200;
		cmbPriority   .getControl().setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(cmbPriority.getControl());
		formData.left = new FormAttachment(0);
    	formData.width = 200;
		lblPreferredTime.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblPreferredTime.getControl());
		formData.left = new FormAttachment(0);
    	formData.width = 200;
		cmbPreferredTime  .getControl().setLayoutData(formData);
		
		formData = new FormData();
		formData.top = new FormAttachment(cmbPreferredTime.getControl());
		formData.left = new FormAttachment(0);
    	formData.width = 200;
		lblStatus.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblStatus.getControl());
		formData.left = new FormAttachment(0);
    	formData.width = 200;
		cmbStatus         .getControl().setLayoutData(formData);
		
		formData = new FormData();
		// Attaching the top under the date field puts this label on the priority row, and
		// attaching the left to the preferred time combo places it just right of the left column,
		// one spacing away.
		formData.top = new FormAttachment(txtDateRecall.getControl());
		formData.left = new FormAttachment(cmbPreferredTime.getControl());
		lblLabels.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblLabels.getControl());
		formData.left = new FormAttachment(cmbPreferredTime.getControl());
		formData.width = 150;
		// The bottom is aligned with the status combo's bottom, so the table spans the priority,
		// preferred time and status rows.
		formData.bottom = new FormAttachment (cmbStatus.getControl(), 0, SWT.BOTTOM);
		listLabels  .setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(txtDateRecall.getControl());
		// Placed right of the checkable list, with the same top and bottom, so the two tables line
		// up side by side.
		formData.left = new FormAttachment(listLabels.getControl());
		lblSelectedLabels.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblSelectedLabels.getControl());
		formData.left = new FormAttachment(listLabels.getControl());
		formData.width = 150;
		formData.bottom = new FormAttachment (cmbStatus.getControl(), 0, SWT.BOTTOM);
		listSelectedLabels.setLayoutData(formData);
		
		formData = new FormData();
		// The label list ends at the status combo's bottom, so attaching here puts the note below
		// both the left column and the tables.
		formData.top = new FormAttachment(listLabels.getControl());
		formData.left = new FormAttachment(0);
		lblReason.setLayoutData(formData);
		formData = new FormData();
		formData.top = new FormAttachment(lblReason.getControl());
		formData.left = new FormAttachment(0);
		formData.width = 400;
		formData.height = 100;
		// The note has a fixed size of 400 by 100 pixels and wraps its text.
		txtReason.getControl().setLayoutData(formData);
	}

	@Override
	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		// Recall data is read and saved through the appointment accessor, which is one shared
		// instance.
		return AppointmentAccessorClient.getInstance();
	}


    /**
     * Fonction qui verifie si on a une patient recall et sil a change
     * @return true si on doit sauvegarde
     */
    public boolean isDataDirty() {
    	// No recall, or a recall whose dirty flag is off, both give false, so the editor asks for
    	// a save only when a loaded recall has changed.
    	XPatientRecall myObject = getPatientRecall();
    	if (myObject != null) {
    		if (myObject.isDirty()) {
    			return true;
    		}
    	}
    	return false;
    }

	public XPatientRecall getPatientRecall() {
		EditorInput editorInput = (EditorInput) getEditorInput();
		// With no input this returns null; otherwise the cast assumes the complete data object is
		// a patient recall.
		return (XPatientRecall) (editorInput == null ? null : editorInput.getCompleteDataObject());
	}

    
	@Override
	public String getEditorTitle() {
		String editorTitle;
        // on prend le nom du patient si le rappel existe sinon on genere un message . 
		XPatientRecall patientRecall = getPatientRecall();
		// A missing recall and a recall not yet saved (null id) both get the new recall title.
		if (patientRecall ==  null) {
			editorTitle = CREER_UN_NOUVEAU_RAPPEL;
		} else {
			// RAPPEL pour Patient (date patient)
			if (patientRecall.getId() == null) {
				editorTitle = CREER_UN_NOUVEAU_RAPPEL;
			} else {
				// A saved recall gets the translated RAPPEL and POUR words followed by the
				// patient's name, birthdate and sex, all joined by single spaces.
				editorTitle = Messages.getString("RAPPEL") + " " + Messages.getString("POUR") + " " + patientRecall.getPatient().getNameBirthdateSex();
			}
		}
		return editorTitle;
	}

	@Override
	public void setToolBarStatus() {
	}

	/**
     * Methode utilisee pour despatcher le focus. Lorsque le focus est donne a l'editeur.
     */
	@Override
	public void setFocus() {
		// Giving focus to the editor only refreshes the toolbar status, whose body in this class
		// does nothing.
		this.setToolBarStatus();
	}

}
