/*
 * Builds the editing form for a patient's recall entries inside a switchable section table, with a
 * list of recalls plus fields for professionals, recall date, priority, preferred time, status, a
 * templated note and checkable keywords. createEditionControl first creates the widgets and fills
 * the keyword table from the server. It then defines six columns with a label provider that turns
 * each recall into row text, and wires listeners that copy each widget change straight into the
 * recall returned by getPatientRecall. Last, it positions everything with form attachments. The
 * listeners read patientRecall only when an event fires, so it must already hold the recall being
 * edited before the user touches any field.
 */
package ca.ralvivio.ofys.ui.appointment.editor.recall;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPreferredTime;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer.PatientVariableReplacer;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.QuickProposalEdition;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalSearchText;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract; nothing here assigns patientRecall, so choosing which recall the fields edit is left
 * to subclasses.
 */
public abstract class BasePatientRecallControl extends BaseSectionSwitchTable<XPatientRecall> {

	private MyLabel lblProfessionnal;
	protected ProfessionnalSearchText txtProfessionnal;
	private MyLabel lblReferringProfessionnal;
	protected ProfessionnalSearchText txtReferringProfessionnal;
	private MyLabel lblPriority;
	protected MyCombo<XPriority> cmbPriority;
	private MyLabel lblReason;
	protected TemplateAssistText txtReason;
	/**
	 * Created as a PatientVariableReplacer and handed to txtReason, so templates typed into the
	 * note can have patient variables replaced.
	 */
	protected IVariablesReplacer<IPatient> txtReasonVariableReplacer;
	private MyLabel lblDateRecall;
	protected MyCalendarText txtDateRecall;
	private MyLabel lblPreferredTime;
	protected MyCombo<XPreferredTime> cmbPreferredTime;
	private MyLabel lblStatus;
	protected MyCombo<XStatus> cmbStatus;
	private MyButton cmdEditCompletionProposal;
	/**
	 * Checkable keyword table; the table's own data holds the full list of label definitions, and
	 * each row's data holds its single definition.
	 */
	protected Table listLabel;

	/**
	 * The recall that every edit listener writes into; if it is still null when an edit arrives,
	 * the listener's setter call throws a NullPointerException.
	 */
	protected XPatientRecall patientRecall;

	/**
	 * Kept for subclasses; the listeners below take their editor from getParentEditor.
	 */
	protected PatientMultiEditor parentEditor;

	public BasePatientRecallControl(Composite parent, FormToolkit toolkit, PatientMultiEditor parentEditor) {
		// Style bits for the base list table are combined with bitwise OR, and the editor is
		// passed as the table's owner.
		super(parent, parentEditor, ListTable.TOP | ListTable.HIDE_UP_DOWN, toolkit);
		this.parentEditor = parentEditor;
	}

	@Override
	protected void createEditionControl(Composite parent) {

		// Margins and the 5-pixel spacing apply to every attached control below.
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;

		parent.setLayout(layout);

		this.lblProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL"), SWT.NONE, this.toolkit);
		this.txtProfessionnal = new ProfessionnalSearchText(parent, SWT.NONE, this.toolkit);
		// The two professional fields differ only in the search case value, 1 here and 0 for the
		// referring field; both join this control's group.
		this.txtProfessionnal.setSpecialSearchCase(1);
		this.txtProfessionnal.setGroup(this);

		this.lblReferringProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL_REFERENT"), SWT.NONE,
				this.toolkit);
		this.txtReferringProfessionnal = new ProfessionnalSearchText(parent, SWT.NONE, this.toolkit);
		this.txtReferringProfessionnal.setSpecialSearchCase(0);
		this.txtReferringProfessionnal.setGroup(this);

		this.lblDateRecall = new MyLabel(parent, Messages.getString("DATE_DE_RAPPEL"), SWT.NONE, this.toolkit);
		this.txtDateRecall = new MyCalendarText(parent, this.toolkit);

		this.lblPriority = new MyLabel(parent, Messages.getString("PRIORITE"), SWT.NONE, this.toolkit);
		this.cmbPriority = new MyCombo<XPriority>(parent, SWT.READ_ONLY, this.toolkit);
		// Read-only combos list every enum value, so the user can only pick a defined priority,
		// preferred time or status.
		this.cmbPriority.setItems(XPriority.values());

		this.lblPreferredTime = new MyLabel(parent, Messages.getString("PREFERENCE_DE_TEMPS"), SWT.NONE, this.toolkit);
		this.cmbPreferredTime = new MyCombo<XPreferredTime>(parent, SWT.READ_ONLY, this.toolkit);
		this.cmbPreferredTime.setItems(XPreferredTime.values());

		this.lblStatus = new MyLabel(parent, Messages.getString("ETAT"), SWT.NONE, this.toolkit);
		this.cmbStatus = new MyCombo<XStatus>(parent, SWT.READ_ONLY, this.toolkit);
		this.cmbStatus.setItems(XStatus.values());

		this.lblReason = new MyLabel(parent, Messages.getString("NOTE"), SWT.NONE, this.toolkit);
		// Unchecked cast to the raw interface type.
		this.txtReasonVariableReplacer = (IVariablesReplacer) new PatientVariableReplacer();
		this.txtReason = new TemplateAssistText(parent, SWT.WRAP, this.toolkit);
		this.txtReason.setVariablesReplacer(this.txtReasonVariableReplacer);
		// Ties the note's completion proposals to the recall-reason type, which is also what the
		// edit button below works on.
		this.txtReason.setType(XCompletionProposalType.PATIENT_RECALL_REASON);

		this.cmdEditCompletionProposal = new MyButton(parent, Messages.getString("EDITION"), SWT.PUSH, this.toolkit);

		MyLabel lblLabels = new MyLabel(parent, Messages.getString("MOTS_CLES"), SWT.LEFT, this.toolkit);
		listLabel = new Table(parent, SWT.MULTI | SWT.CHECK | SWT.V_SCROLL | SWT.BORDER);
		// If the server can't be reached, the table gets no rows and no list data, and the rest of
		// the form is still built.
		try {
			List<XLabelDef> labels = CommonAccessorClient.getInstance().findLabelDef(XLabelResType.WAIT_LIST, false,
					Application.get().getGlobalInstances().getSession());
			listLabel.setData(labels);
			for (XLabelDef label : labels) {
				TableItem item = new TableItem(listLabel, SWT.DEFAULT);
				item.setData(label);
				item.setText(label.getName());
			}
		} catch (CannotConnectToServerException e1) {
		}

		// Widths in pixels; the order must match the order of the strings the label provider
		// returns.
		addColumn(150, Messages.getString("MEDECIN"));
		addColumn(100, Messages.getString("PRIORITE"));
		addColumn(100, Messages.getString("DATE"));
		addColumn(100, Messages.getString("PREF_HEURE"));
		addColumn(140, Messages.getString("ETAT"));
		addColumn(300, Messages.getString("NOTE"));

		setLabelProvider(new ProviderAR<XPatientRecall, String[]>() {
			@Override
			public String[] get(XPatientRecall a) {
				// A null row yields a single cell with the text "null"; any other recall yields
				// six strings, one per column, with "" for each missing value. Example: a recall
				// with no professional and no priority starts its row with two empty cells.
				if (a == null) {
					return new String[] { "null" };
				} else {
					// The professional is stored as an id, so its name is looked up through
					// PersonUiPlugin each time the row is rendered; the date uses the current
					// preferred date format.
					return new String[] {
							a.getProfessionnal() == null ? ""
									: PersonUiPlugin.getDefault().getBaseProfessionnal(a.getProfessionnal()).getName(),
							a.getPriority() == null ? "" : a.getPriority().toString(),
							LocalDateFormat.nullSafeFormat(a.getDateRecall(),
									FormatDateProvider.getFormatDate().toString()),
							a.getPreferredTime() == null ? "" : a.getPreferredTime().toString(),
							a.getStatus() == null ? "" : a.getStatus().toString(),
							a.getReason() == null ? "" : a.getReason() };
				}
			}
		});

		// The search event carries the chosen professional in e.data; clearing the field gives
		// null, which clears the id on the recall.
		this.txtProfessionnal.addSearchTextListener(new EditorModifyListener(getParentEditor()) {

			@Override
			public void edited(Event e) {
				XBaseProfessionnal data = (XBaseProfessionnal) e.data;
				getPatientRecall().setProfessionnal(data == null ? null : data.getId());
			}

		});

		this.txtReferringProfessionnal.addSearchTextListener(new EditorModifyListener(getParentEditor()) {

			@Override
			public void edited(Event e) {
				XBaseProfessionnal data = (XBaseProfessionnal) e.data;
				getPatientRecall().setReferringProfessionnal(data == null ? null : data.getId());
			}

		});

		// Each combo listens for SWT.Selection and copies the combo's current selection into the
		// matching recall property.
		this.cmbPriority.addListener(SWT.Selection, new EditorModifyListener(getParentEditor(), SWT.Selection) {

			@Override
			public void edited(Event e) {
				getPatientRecall().setPriority(BasePatientRecallControl.this.cmbPriority.getSelection());
			}

		});

		// A plain ModifyListener on the styled text, unlike the other fields, which use
		// EditorModifyListener.
		this.txtReason.getStyledText().addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				// Every change is copied, so emptying the field empties the recall's reason.
				getPatientRecall().setReason(BasePatientRecallControl.this.txtReason.getText());
			}
		});

		// The DateChanged event carries the new date in e.data, cast to LocalDate.
		this.txtDateRecall.addDateListener(new EditorModifyListener(getParentEditor(), EditorModifyListener.DateChanged) {
			@Override
			public void edited(Event e) {
				getPatientRecall().setDateRecall((LocalDate) e.data);
			}
		});

		this.cmbPreferredTime.addListener(SWT.Selection, new EditorModifyListener(getParentEditor(), SWT.Selection) {
			@Override
			public void edited(Event e) {
				getPatientRecall().setPreferredTime(BasePatientRecallControl.this.cmbPreferredTime.getSelection());
			}
		});

		this.cmbStatus.addListener(SWT.Selection, new EditorModifyListener(getParentEditor(), SWT.Selection) {
			@Override
			public void edited(Event e) {
				getPatientRecall().setStatus(BasePatientRecallControl.this.cmbStatus.getSelection());
			}
		});

		this.cmdEditCompletionProposal.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				// Opens proposal editing for the note field, using the proposal type set on
				// txtReason.
				QuickProposalEdition.editProposal(txtReason);
			}
		});

		// Any selection or check change rebuilds the whole label list from the checked rows, so
		// the recall's labels always mirror the table; unchecking every row stores an empty list,
		// not null.
		this.listLabel.addSelectionListener(new EditorModifyListener(getParentEditor(), SWT.Selection) {

			@Override
			public void edited(Event arg0) {
				List<XLabelDef> list = new ArrayList<XLabelDef>();
				for (TableItem item : listLabel.getItems()) {
					if (item.getChecked()) {
						list.add((XLabelDef) item.getData());
					}
				}
				getPatientRecall().setLabels(list);
			}
		});

		// The left column stacks each label above its field, each attached to the bottom of the
		// control above it; right edges are percentages of the form width.
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		this.lblProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblProfessionnal.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		this.txtProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtProfessionnal.getControl());
		data.left = new FormAttachment(0);
		this.lblReferringProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblReferringProfessionnal.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		this.txtReferringProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtReferringProfessionnal.getControl());
		data.left = new FormAttachment(0);
		this.lblDateRecall.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblDateRecall.getControl());
		data.left = new FormAttachment(0);
		// The date field spans 0 to 20 percent; the priority, preferred-time and status pairs
		// below it sit side by side at 0–25, 30–55 and 60–85 percent.
		data.right = new FormAttachment(20);
		this.txtDateRecall.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtDateRecall.getControl());
		data.left = new FormAttachment(0);
		this.lblPriority.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPriority.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(25);
		this.cmbPriority.getControl().setLayoutData(data);

		data = new FormData();
		// Attached to the date field rather than to the priority label, so the three label and
		// combo pairs share one row.
		data.top = new FormAttachment(this.txtDateRecall.getControl());
		data.left = new FormAttachment(30);
		this.lblPreferredTime.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPreferredTime.getControl());
		data.left = new FormAttachment(30);
		data.right = new FormAttachment(55);
		this.cmbPreferredTime.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtDateRecall.getControl());
		data.left = new FormAttachment(60);
		this.lblStatus.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblStatus.getControl());
		data.left = new FormAttachment(60);
		data.right = new FormAttachment(85);
		this.cmbStatus.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.cmbPriority.getControl());
		data.left = new FormAttachment(0);
		this.lblReason.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblReason.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(90);
		// The note is 50 pixels tall and ends at 90 percent, which leaves room for the 70-pixel
		// edit button attached to its right edge.
		data.height = 50;
		this.txtReason.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblReason.getControl());
		data.left = new FormAttachment(this.txtReason.getControl());
		data.width = 70;
		this.cmdEditCompletionProposal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		// Attaching to cmbStatus with SWT.LEFT aligns the keyword label's left edge with the
		// status combo, at the top of the form.
		data.left = new FormAttachment(this.cmbStatus.getControl(), 0, SWT.LEFT);
		data.right = new FormAttachment(90);
		lblLabels.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLabels.getControl());
		data.left = new FormAttachment(this.cmbStatus.getControl(), 0, SWT.LEFT);
		// The keyword list's bottom is aligned with the date field's bottom, so the list fills the
		// top right without overlapping the combo row below.
		data.bottom = new FormAttachment(txtDateRecall.getControl(), 0, SWT.BOTTOM);
		this.listLabel.setLayoutData(data);

	}

	/**
	 * The listeners call this when an event fires, so a recall swapped into the field later is the
	 * one they edit.
	 */
	public XPatientRecall getPatientRecall() {
		return this.patientRecall;
	}
}
