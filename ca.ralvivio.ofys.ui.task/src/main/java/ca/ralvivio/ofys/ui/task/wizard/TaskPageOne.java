/*
 * Edits one XTask in a wizard page and writes each user change straight back into that same task
 * object. createControl builds the page's own composite with recipient, priority, note, due date,
 * completion and reminder controls, and ends by calling showDataObject to load the task into them.
 * The isRefreshing flag is shared by all widget listeners, so values pushed in while loading are
 * not echoed back into the task. showDataObject then adds one more block above the form. A task
 * with no id gets a radio group choosing what it is about, and a saved task gets hyperlinks that
 * call closeCancel and open the linked lab result, scan or patient in an editor.
 */
package ca.ralvivio.ofys.ui.task.wizard;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskPriority;
import ca.ralvivio.ofys.mb.listener.property.PropertyListenerManager;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.DateText;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyDateTime;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

class TaskPageOne extends WizardPage {
	private static final String S_O = Messages.getString("SO");
	private static final String AU_SUJET_DE = Messages.getString("AU_SUJET_DE");
	private static final String CREER_UNE_NOUVELLE_TACHE = Messages.getString("CREER_UNE_NOUVELLE_TACHE");
	private static final String EDITER_UNE_TACHE = Messages.getString("EDITER_UNE_TACHE");
	/**
	 * Lowercased because it is placed mid-phrase, between the link type text and the patient's
	 * name, in createFormGroup.
	 */
	private static final String DE = Messages.getString("DE").toLowerCase();
	protected TemplateAssistText txtNote;
	protected TaskToCombo cmbTo;
	protected MyCombo<XTaskPriority> cmbPriority;
	protected MyButton chkIsCompleted;
	protected MyButton chkAutoSendReminder;
	protected MyLabel lblTimeReminderSent;
	protected MyDateTime txtTime;
	protected MyLabel lblFrom;
	protected Label separator;
	/**
	 * The single object that every listener mutates; no copy is made, so edits reach the caller's
	 * task immediately, before the wizard finishes.
	 */
	private XTask task;
	/**
	 * The composite created in createControl; createFormGroup and createLinks add widgets to it
	 * later, so it must exist before showDataObject runs.
	 */
	private Composite parent;
	/**
	 * True only while showDataObject pushes task values into widgets; every listener checks it so
	 * programmatic setText, select or setSelection calls don't write back into the task.
	 */
	private boolean isRefreshing;
	
	/**
	 * The task must not be null, because getId is read for the page description before the field
	 * is set; a null id selects the creation caption.
	 */
	public TaskPageOne(final XTask task) {
		super(	Messages.getString("TACHES"), 
				task.getId() == null ? CREER_UNE_NOUVELLE_TACHE : EDITER_UNE_TACHE, 
				ImageDescriptor.createFromImage(ResourceGetter.getImage("images/date-task-icon32.png")));
	
		this.task = task;
	}
	
	public void showDataObject() {
		try {
			// The flag is reset in finally so that an exception while loading cannot leave every
			// listener muted.
			this.isRefreshing = true;
			
			if (this.task.getFromUser() != null) {
				// The bare caption kept in the label's data is used, not its current text, so the
				// sender's name is not appended twice.
				this.lblFrom.setText(this.lblFrom.getData() + " : " + PersonUiPlugin.getDefault().getUserPersonName(this.task.getFromUser()));
			}
			else {
				this.lblFrom.setText(this.lblFrom.getData() + " : ");
			}
			
			this.txtNote.setText(this.task.getNote());
			
			if (this.task.getDueDatetime() == null) {
				this.txtTime.setDateTime((Calendar) null);
			}
			else {
				// The due datetime is stored as epoch milliseconds and turned into a Calendar for
				// the picker.
				Calendar c = DateUtil.newCalendar();
				c.setTimeInMillis(this.task.getDueDatetime());
				
				this.txtTime.setDateTime(c);
			}
			
			// A null flag shows as unchecked.
			this.chkAutoSendReminder.setSelection(Boolean.TRUE.equals(this.task.getAutoSendReminder()));
			this.lblTimeReminderSent.setText(
					this.task.getTimeReminderDone() == null ? "                                  " :
						Messages.getString("RAPPEL_TRANSMIS", DateUtil.ttoc(this.task.getTimeReminderDone()))); 
			
			this.cmbTo.select(this.task.getToUser(), this.task.getToGroup());
			// A null priority displays as NORMAL, but the task itself keeps null until the user
			// picks a value, since the listener is muted here.
			this.cmbPriority.select(this.task.getPriority() == null ? XTaskPriority.NORMAL : this.task.getPriority());
			this.chkIsCompleted.setSelection(this.task.getCompletionDatetime() != null);
			
			Integer idLink = this.task.getIdLink();
			LINK_TYPE linkType = this.task.getLinkType();
	
			// A completed task locks date, note, priority and recipient; the completed and
			// reminder checkboxes stay enabled.
			if (this.task.getCompletionDatetime() != null) {
				this.txtTime.setEnabled(false);
				this.txtNote.setEditable(false);
				this.cmbPriority.setEnabled(false);
				this.cmbTo.setEnabled(false);
			}
			
			/*
			 * La page de création est différente de celle d'une tache existante.
			 */
			if (this.task.getId() != null) {
				// Each call adds new widgets to parent, so this runs once, at the end of
				// createControl.
				this.createLinks(linkType, idLink, this.task.getPatient());
			}
			else {
				this.createFormGroup(linkType, idLink, this.task.getPatient());
			}
		}
		finally {
			this.isRefreshing = false;
		}
	}

	/**
	 * Builds the group of radio buttons choosing what the new task is about.
	 */
	private void createFormGroup(LINK_TYPE linkType, Integer idLink, XPatient patient) {
		// The label and group are attached to the top of parent; the separator is moved below the
		// group further down, pushing the whole form under it.
		MyLabel lblAuSujetDe = new MyLabel(this.parent, AU_SUJET_DE, SWT.NONE, null);
		FontAwareGroup grpAbout = new FontAwareGroup(this.parent, SWT.NONE);
		grpAbout.setText("");
		grpAbout.setLayout(new FormLayout());
		// The three radios share one group, so SWT keeps them mutually exclusive; patient and link
		// start disabled with placeholder text until the data fills them.
		MyButton btnPatient = new MyButton(grpAbout, "-", SWT.RADIO, null);
		MyButton btnLink	= new MyButton(grpAbout, "-", SWT.RADIO, null);
		MyButton btnNone	= new MyButton(grpAbout, S_O, SWT.RADIO, null);
		btnPatient.setEnabled(false);
		btnNone.setEnabled(true);
		btnLink.setEnabled(false);
		
		// The link radio is filled only when both the linked id and its type are known.
		if (idLink != null && linkType != null) {
			String de = "";
			
			if (patient != null) {
				// Builds the suffix " de " followed by the patient's name, birth date and sex,
				// appended to the link type text below.
				de = new StringBuilder(" ").append(DE).append(" ").append(patient.getNameBirthdateSex()).toString();
			}
			
			btnLink.setData("idType", linkType.getId());
			btnLink.setData("id", idLink);
			
			// showDataObject calls this method only for a task with no id, so in that path the
			// link radio is always enabled here.
			if (this.task.getId() == null) {
				btnLink.setEnabled(true);
			}
			
			// Preselected; the PATIENT-with-patient and S_O branches below undo this so that the
			// patient or none radio wins instead. Other types, or PATIENT without a patient, keep
			// the placeholder text selected.
			btnLink.setSelection(true);
			
			if (linkType.equals(LINK_TYPE.LABO)) {
				btnLink.setText(LINK_TYPE.LABO.getTexte() + de);
			}
			else if (linkType.equals(LINK_TYPE.RENCONTRE)) {
				btnLink.setText(LINK_TYPE.RENCONTRE.getTexte() + de);
			}
			else if (linkType.equals(LINK_TYPE.SCAN)) {
				btnLink.setText(LINK_TYPE.SCAN.getTexte() + de);
			}
			else if (linkType.equals(LINK_TYPE.PATIENT) && patient != null) {
				btnLink.setEnabled(false);
				btnLink.setSelection(false);
			}
			else if (linkType.equals(LINK_TYPE.S_O)) {
				btnLink.setEnabled(false);
				btnLink.setSelection(false);
			}
		}

		if (patient != null) {
			btnPatient.setText(patient.getNameBirthdateSex());
			btnPatient.setEnabled(true);
			btnPatient.setSelection(true);
			btnNone.setSelection(false);
		}
		
		// Final arbitration: the link choice beats the patient, and none is selected only when
		// neither is. Example: LABO with a patient gives link on and patient off; PATIENT with a
		// patient gives patient on; no link and no patient gives none. These programmatic
		// selections fire no listener, so the task keeps its incoming link fields.
		btnPatient.setSelection(!btnLink.getSelection() && btnPatient.isEnabled());
		btnNone.setSelection(!btnPatient.getSelection() && !btnLink.getSelection());
		
		btnNone.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Choosing none detaches the task from any link and any patient.
				TaskPageOne.this.task.setIdLink(null);
				TaskPageOne.this.task.setLinkType(null);
				TaskPageOne.this.task.setIdPatient(null);
			}
		});
		
		btnPatient.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only reachable when patient is non-null, since this radio is enabled only in
				// that case.
				TaskPageOne.this.task.setIdLink(patient.getId());
				TaskPageOne.this.task.setLinkType(LINK_TYPE.PATIENT);
				TaskPageOne.this.task.setIdPatient(patient.getId());
			}
		});
		
		btnLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Restores the incoming link; idPatient is left unchanged when no patient was
				// given.
				TaskPageOne.this.task.setIdLink(idLink);
				TaskPageOne.this.task.setLinkType(linkType);
				if (patient != null) {
					TaskPageOne.this.task.setIdPatient(patient.getId());
				}
			}
		});
		
		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);

		lblAuSujetDe.setLayoutData(data);
		
		data = new FormData();
		// The negative offsets pull the group 10 pixels up toward its label and 3 pixels left, so
		// it lines up with the label.
		data.top = new FormAttachment(lblAuSujetDe.getControl(), -10);
		data.left = new FormAttachment(0, -3);
		data.right = new FormAttachment(100);
		
		grpAbout.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnPatient.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnPatient.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnLink.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnLink.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		btnNone.setLayoutData(data);
		
		// Re-attaching the separator below the group moves cmbTo, which hangs under the separator,
		// and every row below it.
		data = (FormData) this.separator.getLayoutData();
		data.top = new FormAttachment(grpAbout);
		
		// The layout is recomputed for all descendants and the composite is resized, because these
		// widgets were added after the first layout.
		this.parent.layout(true, true);
		this.parent.pack(true);

	}

	/**
	 * Builds the links opening the objects an existing task refers to.
	 */
	private void createLinks(LINK_TYPE linkType, Integer idLink, XPatient patient) {
		List<Link> links = new ArrayList<Link>();
		
		// Links are shown only for a saved task with a patient and a link type other than S_O; in
		// that case the patient link is always added, so the list is empty exactly when this test
		// fails.
		if (this.task.getId() != null && linkType != LINK_TYPE.S_O && patient != null) {
			if (linkType == LINK_TYPE.LABO && idLink != null) {
				Link link = new Link(this.parent, SWT.NONE);
				// Only the text inside the anchor is clickable; the href value is never read by
				// the listener.
				link.setText(new StringBuilder("<a href=\"_blank\">").append(LINK_TYPE.LABO.getTexte()).append("</a>").toString());
				link.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {
						// closeCancel is called before the editor opens.
						TaskPageOne.this.closeCancel();
						
						// Only the id and patient are set; this stub is the editor input for the
						// editor named by the LABO class name.
						XBaseLaboResultsProfessionnal labo = new XBaseLaboResultsProfessionnal();
						labo.setId(idLink);
						labo.setPatient(patient);

						BaseEditor.openEditorSafe(new EditorInput(labo), LINK_TYPE.LABO.getClassName());
					}
				});
				
				links.add(link);
			}
			
			if (linkType == LINK_TYPE.SCAN && idLink != null) {
				Link link = new Link(this.parent, SWT.NONE);
				link.setText(new StringBuilder("<a href=\"_blank\">").append(LINK_TYPE.SCAN.getTexte()).append("</a>").toString());
				link.addSelectionListener(new SelectionAdapter() {

					@Override
					public void widgetSelected(SelectionEvent e) {

						TaskPageOne.this.closeCancel();
						
						XBasePatientImage scan = new XBasePatientImage();
						scan.setId(idLink);
						// The scan object takes the patient id rather than the patient object.
						scan.setIdPatient(patient.getId());
						
						BaseEditor.openEditorSafe(new EditorInput(scan), LINK_TYPE.SCAN.getClassName());
					}
				});
				
				links.add(link);
			}
		
			Link link = new Link(this.parent, SWT.NONE);
			link.setText(new StringBuilder("<a href=\"_blank\">")
						.append("Patient: ")
						.append(patient.getNameBirthdateSex())
						.append("</a>").toString());
			link.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					TaskPageOne.this.closeCancel();
					BaseEditor.openEditorSafe(new EditorInput(patient), LINK_TYPE.PATIENT.getClassName());
				}
			});
			
			links.add(link);
		}
		
		if (links.size() > 0) {
			
			// The links are stacked under a caption at the top of parent, each attached 5 pixels
			// closer than normal spacing to the control above it.
			MyLabel lblLiens = new MyLabel(this.parent, Messages.getString("LIENS"), SWT.NONE);
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);

			lblLiens.setLayoutData(data);
			
			Control control = lblLiens.getControl();
			
			for (Link link : links) {
				data = new FormData();
				data.top = new FormAttachment(control, -5);
				data.left = new FormAttachment(0);
				data.right = new FormAttachment(100);
				link.setLayoutData(data);
				control = link;
			}
	
			// The separator goes below the last link, pushing the form down, as createFormGroup
			// does for its group.
			data = (FormData) this.separator.getLayoutData();
			data.top = new FormAttachment(links.get(links.size() - 1));
			
			this.parent.layout(true, true);
			this.parent.pack(true);
		}
	}

	@Override
	public void createControl(Composite parent) {
		// The page's own composite is created inside the wizard's and assigned to both the field
		// and the parameter, so every widget below is added to it.
		parent = this.parent = new Composite(parent, SWT.NONE);
		
		// The separator starts at the top; showDataObject later re-attaches it below the group or
		// links it adds.
		this.separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		
		MyLabel lblNote = new MyLabel(parent, "Note", SWT.NONE);
		this.txtNote = new TemplateAssistText(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
		this.txtNote.setType(XCompletionProposalType.TASK_NOTE);

		ControlDecorator.decorateWithEditProposal(this.txtNote, SWT.TOP | SWT.LEFT);
		// The listener sits on the inner StyledText, where edits happen, and copies the full text
		// into the task on each change.
		this.txtNote.getStyledText().addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				
				if (TaskPageOne.this.isRefreshing == false) {
					TaskPageOne.this.task.setNote(TaskPageOne.this.txtNote.getText());
				}
			}
		});
		
		MyLabel lblPriority = new MyLabel(parent, Messages.getString("PRIORITE"), SWT.NONE);
		this.cmbPriority = new MyCombo<XTaskPriority>(parent, SWT.READ_ONLY);
		this.cmbPriority.setItems(XTaskPriority.values());
		// Default shown before any task data is loaded.
		this.cmbPriority.select(XTaskPriority.NORMAL);
		
		this.cmbPriority.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event e) {
				if (TaskPageOne.this.isRefreshing == false) {
					TaskPageOne.this.task.setPriority(TaskPageOne.this.cmbPriority.getSelection());
				}
			}
		});
		
		
		MyLabel lblDueDate = new MyLabel(parent, Messages.getString("ECHEANCE"), SWT.NONE);
		this.txtTime = new MyDateTime(parent, SWT.NONE);
		
		// The picker reports date and time edits through separate listeners; both run the same
		// update so either change reaches the task.
		DateText.DateAdapter dateStartListener = new DateText.DateAdapter() {
			@Override
			public void dateChanged(LocalDate date) {

				if (TaskPageOne.this.isRefreshing == false) {
					MyDateTime d = TaskPageOne.this.txtTime;

					if (d.getDateTime() == null) {
						TaskPageOne.this.task.setDueDatetime(null);
					}
					else {
						TaskPageOne.this.task.setDueDatetime(d.getDateTime().getTimeInMillis());
					}
					
					// A moved due date may clear an already recorded reminder; see
					// checkTimeReminderDone.
					TaskPageOne.this.checkTimeReminderDone(TaskPageOne.this.task.getDueDatetime());
				}
			}
		};
		
		SelectionListener timeStartListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (TaskPageOne.this.isRefreshing == false) {
					MyDateTime d = TaskPageOne.this.txtTime;

					if (d.getDateTime() == null) {
						TaskPageOne.this.task.setDueDatetime(null);
					}
					else {
						TaskPageOne.this.task.setDueDatetime(d.getDateTime().getTimeInMillis());
					}

					TaskPageOne.this.checkTimeReminderDone(TaskPageOne.this.task.getDueDatetime());
				}
			}
		};
		
		this.txtTime.addDateSelectionListener(dateStartListener);
		this.txtTime.addTimeSelectionListener(timeStartListener);
		
        this.chkIsCompleted = new MyButton(parent, Messages.getString("IS_COMPLETED_"), SWT.CHECK, null);
        this.chkIsCompleted.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (TaskPageOne.this.isRefreshing == false) {
					if (TaskPageOne.this.chkIsCompleted.getSelection()) {
						// Checking stamps the current UTC time as completion; unchecking clears
						// it.
						TaskPageOne.this.task.setCompletionDatetime(DateUtil.nowUTC());
					}
					else {
						TaskPageOne.this.task.setCompletionDatetime(null);
					}
				}
			}
		});
        
        this.chkAutoSendReminder = new MyButton(parent, Messages.getString("AUTO_SEND_REMINDER"), SWT.CHECK, null);
        this.chkAutoSendReminder.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if (TaskPageOne.this.isRefreshing == false) {
					TaskPageOne.this.task.setAutoSendReminder(TaskPageOne.this.chkAutoSendReminder.getSelection());
				}
			}
		});
        
        this.lblTimeReminderSent = new MyLabel(parent, "                                    ", SWT.NONE);
        MyLabel lblUsers = new MyLabel(parent, Messages.getString("_A"), SWT.NONE);
        this.lblFrom = new MyLabel(parent, Messages.getString("DE"), SWT.NONE, null);
        // The bare caption is kept in the label's data so showDataObject can rebuild the text with
        // the sender's name.
        this.lblFrom.setData(Messages.getString("DE"));
        
        this.cmbTo = new TaskToCombo(parent, SWT.READ_ONLY);
        this.cmbTo.fill(true);
        
        this.cmbTo.addSelectionListener(new Listener() {
			public void handleEvent(Event e) {
				if (TaskPageOne.this.isRefreshing == false) {
					Object selection = TaskPageOne.this.cmbTo.getSelection();
					
					// A recipient is either a group or a user, never both; any other selection
					// clears both.
					if (selection instanceof XPersonGroup) {
						TaskPageOne.this.task.setToGroup(((XPersonGroup)selection).getId());
						TaskPageOne.this.task.setToUser(null);
					}
					else if (selection instanceof XBaseUser) {
						TaskPageOne.this.task.setToGroup(null);
						TaskPageOne.this.task.setToUser(((XBaseUser)selection).getId());
					}
					else {
						TaskPageOne.this.task.setToGroup(null);
						TaskPageOne.this.task.setToUser(null);
						
					}
				}
			}
		});
        
        // A blank label 50 pixels high, attached below the reminder row, leaves space at the
        // bottom of the page.
        MyLabel lblBottomTempon = new MyLabel(parent, SWT.FLAT); 
		
		FormLayout layout = new FormLayout();
		// Spacing of 10 separates attached controls unless an offset overrides it.
		layout.marginTop = 10;
		layout.marginWidth = 10;
		layout.spacing = 10;
		
		parent.setLayout(layout);
		
		FormData data;
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);

		this.separator.setLayoutData(data);
		
		data = new FormData();
		// The caption is centred vertically on cmbTo, which takes the left position after it.
		data.top = new FormAttachment(this.cmbTo.getControl(), 0, SWT.CENTER);
		
		data.left = new FormAttachment(0);
		lblUsers.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.separator);
		data.left = new FormAttachment(lblUsers.getControl());
		// The recipient combo ends at one third of the width; the priority combo is right-aligned
		// to it so both have the same right edge.
		data.right = new FormAttachment(33);
		
		this.cmbTo.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.cmbTo.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(this.cmbTo.getControl(), 20);
		data.right = new FormAttachment(100);
		
		this.lblFrom.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.cmbPriority.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		
		lblPriority.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.cmbTo.getControl());
		data.left = new FormAttachment(lblPriority.getControl());
		data.right = new FormAttachment(this.cmbTo.getControl(), 0, SWT.RIGHT);
		
		this.cmbPriority.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(this.cmbPriority.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		
		lblNote.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblNote.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// The note gets a preferred size of 100 pixels high and 800 wide, which also sets the
		// page's preferred width.
		data.height = 100;
		data.width = 800;

		this.txtNote.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtTime, 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		
		lblDueDate.getControl().setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtNote.getControl());
		data.left = new FormAttachment(lblDueDate.getControl());

		this.txtTime.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtTime, 0, SWT.CENTER);
		data.right = new FormAttachment(100);
		
		// The completed checkbox sits at the right edge, on the same row as the due date picker.
		this.chkIsCompleted.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtTime, 0);
		data.left = new FormAttachment(0);

		this.chkAutoSendReminder.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.txtTime, 0);
		data.left = new FormAttachment(this.chkAutoSendReminder.getControl(), 5);
		
		this.lblTimeReminderSent.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblTimeReminderSent.getControl(), 5);
		data.left = new FormAttachment(lblDueDate.getControl());
		data.height = 50;
		
		lblBottomTempon.setLayoutData(data);
		
		this.txtNote.getStyledText().setFocus();
		
		this.setControl(parent);
		// The page is marked complete at once; nothing here checks the fields.
		this.setPageComplete(true);
		
		// Loaded last, because it needs every widget and parent to exist.
		this.showDataObject();
	}

	/**
	 * Clears the sent-reminder mark when the due date moves more than 12 hours past it.
	 */
	protected void checkTimeReminderDone(Long dueDatetime) {
		// Applies only when a due date is set, auto-send is on and a reminder time is recorded.
		if (dueDatetime != null && Boolean.TRUE.equals(this.task.getAutoSendReminder()) &&
			this.task.getTimeReminderDone() != null) {
			// Example: reminder recorded at time T; a due date of T plus 13 hours clears it, while
			// T plus exactly 12 hours keeps it.
			if (dueDatetime > this.task.getTimeReminderDone() + TimeUnit.HOURS.toMillis(12)) {
				this.task.setTimeReminderDone(null);
				// The label is blanked to match the cleared reminder time.
				this.lblTimeReminderSent.setText("                          ");
			}
		}
	}

	/**
	 * Reads the picker, not the task: null when no date is set, otherwise epoch milliseconds.
	 */
	protected Long getDueDateTime() {
		
		Long time = new Long(0);
		
		Calendar cal = this.txtTime.getDateTime();

		time = (cal == null ? null : cal.getTimeInMillis()); 
		
		return time;
	}
	
	protected void closeCancel() {
		// Notifies PropertyListenerManager listeners registered on this page's wizard with the
		// value 1; the links call this before opening their editor.
		PropertyListenerManager.firePropertyChanged(getWizard(), 1);
	}
}
