/*
 * Builds the shared editor for a person's contact entries: a table of XContactInformation rows
 * plus an edit row with a read-only type combo, a masked value field, a note field with completion
 * templates, and a button to edit those templates. createEditionControl creates the widgets, sets
 * the table columns and row labels, wires listeners that copy each edit into currentContact, and
 * lays the widgets out. The type combo drives setMaskType, which switches the value field between
 * a phone mask and a lower-case text mask. When showValidationStatus is true, a fourth column and
 * a check button for the contact's origin are added; otherwise btnValidate stays null.
 */
package ca.ralvivio.ofys.ui.person.contact;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformationOrigin;
import ca.ralvivio.ofys.ui.controls.BaseSectionSwitchTable;
import ca.ralvivio.ofys.ui.controls.IProposalListener;
import ca.ralvivio.ofys.ui.controls.ListTable;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.QuickProposalEdition;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.person.PersonMultiEditor;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.ProviderAR;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseContactInformationControl extends BaseSectionSwitchTable<XContactInformation> {
	
	
	protected IProposalListener proposalListener;
	protected MyLabel lblTypeContact;
	protected MyCombo<Integer> cmbTypeContact;
	protected MyLabel lblContact;
	protected MyMaskedText txtContact;
	protected MyLabel lblNote;
	protected TemplateAssistText txtNote;
	private MyButton cmdEditCompletionProposal;
	/**
	 * The entry being edited; every edit listener writes into it, so it must be set through
	 * setCurrentContact before the user changes a field.
	 */
	private XContactInformation currentContact;
	
	/**
	 * Set once in the constructor; it decides whether the table gets the origin column and whether
	 * btnValidate is created.
	 */
	protected boolean showValidationStatus;
	
	/**
	 * Null unless showValidationStatus is true, which is why each use checks for null first.
	 */
	protected MyButton btnValidate;
	
	public BaseContactInformationControl(final Composite parent, final PersonMultiEditor parentEditor, final FormToolkit toolkit, final boolean showValidationStatus) {
		super(parent,parentEditor,ListTable.TOP,toolkit,true);
		// Stored before init() runs so the flag is already set for anything init() reads.
		this.showValidationStatus = showValidationStatus;
		init();
	}
	
	protected XContactInformation getCurrentContact() {
		return currentContact;
	}
	
	protected void setCurrentContact(final XContactInformation contact) {
		this.currentContact = contact;
	}
	
	protected void createEditionControl(final Composite parent) {
		final FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);
		this.lblTypeContact = new MyLabel(parent,Messages.getString("CONTACT"),SWT.NORMAL,toolkit); //$NON-NLS-1$
		// Turns a type key into its display text through TYPES_FORMAT; the combo's items are that
		// map's keys, so each selectable value has a label.
		ProviderAR<Integer,String> contactTypeLabelProvider = new ProviderAR<Integer,String>() {

			@Override
			public String get(Integer T) {
				return XContactInformation.TYPES_FORMAT.get(T);
			}
		};
		this.cmbTypeContact = new MyCombo<Integer>(parent,SWT.READ_ONLY,toolkit);
		this.cmbTypeContact.setLabelProvider(contactTypeLabelProvider);
		this.cmbTypeContact.setItems(XContactInformation.TYPES_FORMAT.keySet());
		this.lblContact = new MyLabel(parent,Messages.getString("VALEUR"),SWT.NORMAL,toolkit); //$NON-NLS-1$
		this.txtContact = new MyMaskedText(parent,SWT.SINGLE,toolkit);
		this.txtContact.setMask(MyMasks.standardTextLower);
		this.lblNote = new MyLabel(parent,Messages.getString("NOTE"),SWT.NORMAL,toolkit); //$NON-NLS-1$
		this.txtNote = new TemplateAssistText(parent,SWT.WRAP,toolkit);
		this.txtNote.setType(XCompletionProposalType.CONTACT_INFORMATION_NOTE);
		this.cmdEditCompletionProposal = new MyButton(parent,Messages.getString("EDITION"),SWT.PUSH,toolkit); //$NON-NLS-1$
		if (this.showValidationStatus) {
			btnValidate = new MyButton(parent,"Confirmé ?",SWT.CHECK,toolkit); //$NON-NLS-1$
		}
		if (showValidationStatus) {
			addColumn(100); // Type
			addColumn(200); // Info
			addColumn(300); // Note
			addColumn(100); // Validé
			setLabelProvider(new ProviderAR<XContactInformation,String[]>() {
				
				@Override
				public String[] get(final XContactInformation info) {
					// A null row yields a one-cell array reading null instead of failing.
					if (info == null) {
						return new String[]{"null"}; //$NON-NLS-1$
					}
					// Shows the formatted phone number when there is one and falls back to the raw
					// value when that string is empty, as for an email address.
					String contact = info.getFormatedTelephone();
					if (contact.length() == 0) {
						contact = info.getContact();
					}
					String validationStatus;
					// The cell is blank for no origin or for OFYS; any other origin shows
					// Non-confirmé.
					if (info.getOrigin() == null) {
						validationStatus = ""; //$NON-NLS-1$
					} else {
						if (info.getOrigin() == XContactInformationOrigin.OFYS) {
							validationStatus = ""; //$NON-NLS-1$
						} else {
							validationStatus = "Non-confirmé"; //$NON-NLS-1$
						}
					}
					// getTypeContact() indexes CONTACT_TYPE_TEXT directly, so it must be a valid
					// index into that array.
					return new String[]{XContactInformation.CONTACT_TYPE_TEXT[info.getTypeContact()],contact,info.getNote(),validationStatus};
				}
			});
		} else {
			addColumn(100);
			addColumn(200);
			addColumn(300);
			setLabelProvider(new ProviderAR<XContactInformation,String[]>() {
				
				@Override
				public String[] get(final XContactInformation info) {
					if (info == null) {
						return new String[]{"null"}; //$NON-NLS-1$
					}
					String contact = info.getFormatedTelephone();
					if (contact.length() == 0) {
						contact = info.getContact();
					}
					return new String[]{XContactInformation.CONTACT_TYPE_TEXT[info.getTypeContact()],contact,info.getNote()};
				}
			});
		}
		// The combo has two Selection listeners: this one refits the value mask, and the next
		// stores the chosen type in currentContact.
		this.cmbTypeContact.addListener(SWT.Selection,new Listener() {
			
			@Override
			public void handleEvent(final Event e) {
				setMaskType();
			}
		});
		this.cmbTypeContact.addListener(SWT.Selection,new SwitchTableModifyListener(this) {
			
			@Override
			public void sectionEdited(final Event e) {
				currentContact.setTypeContact(cmbTypeContact.getSelection());
			}
		});
		this.txtContact.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusLost(final FocusEvent e) {
				// For types other than the two email kinds and IPHONE, a value of exactly 7
				// characters gets the session's default regional code prepended when focus leaves;
				// a value of 6 or 10 characters is left unchanged.
				if (!MiscUtil.areObjectsEquals(cmbTypeContact.getSelection(),XContactInformation.CONTACT_TYPE_EMAIL) && 
					!MiscUtil.areObjectsEquals(cmbTypeContact.getSelection(), XContactInformation.CONTACT_TYPE_EMAILS_AUTRES) &&
					!MiscUtil.areObjectsEquals(cmbTypeContact.getSelection(), XContactInformation.CONTACT_TYPE_IPHONE) ) {
					if (txtContact.getText().length() == 7) {
						txtContact.setText(Application.get().getGlobalInstances().getSession().getClientPreferences().getDefaultRegionalCode()+txtContact.getText());
					}
				}
			}
		});
		this.cmdEditCompletionProposal.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Opens editing of the completion proposals that the note field offers.
				QuickProposalEdition.editProposal(txtNote);
			}
		});
		this.txtNote.getStyledText().addModifyListener(new SwitchTableModifyListener(this) {
			
			@Override
			public void sectionEdited(final Event e) {
				currentContact.setNote(txtNote.getText());
			}
		});
		this.txtContact.addModifyListener(new SwitchTableModifyListener(this) {
			@Override
			public void sectionEdited(final Event e) {
				currentContact.setContact(txtContact.getText());
			}
		});
		if (btnValidate != null) {
			// Any selection change on the check button sets the origin to OFYS, whether the button
			// ends up checked or unchecked.
			btnValidate.addSelectionListener(new SwitchTableModifyListener(this) {
				
				@Override
				public void sectionEdited(Event e) {
					currentContact.setOrigin(XContactInformationOrigin.OFYS);
				}
			});
		}
		// A plain-number FormAttachment is a percentage of the parent's width: the combo spans 0
		// to 22%, the value field ends at 48%, and the note ends at 90%. Each label sits at the
		// top, and each field starts at the right edge of the field before it.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		this.lblTypeContact.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblTypeContact.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(22);
		this.cmbTypeContact.getControl().setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.cmbTypeContact.getControl());
		this.lblContact.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblContact.getControl());
		data.left = new FormAttachment(this.cmbTypeContact.getControl());
		data.right = new FormAttachment(48);
		this.txtContact.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.txtContact.getControl());
		this.lblNote.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblNote.getControl());
		data.left = new FormAttachment(this.txtContact.getControl());
		// The note's bottom is tied to the bottom of the value field, so the wrapping note takes
		// the same height as that single-line field.
		data.bottom = new FormAttachment(this.txtContact.getControl(),0,SWT.BOTTOM);
		data.right = new FormAttachment(90);
		this.txtNote.getControl().setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.lblNote.getControl());
		data.left = new FormAttachment(this.txtNote.getControl());
		// The edit button keeps a fixed width of 70 instead of stretching.
		data.width = 70;
		this.cmdEditCompletionProposal.setLayoutData(data);
	}

	protected void setMaskType() {
		setMaskType(this.cmbTypeContact.getSelection());
	}

	protected void setMaskType(final Integer typeContact) {
		// The choice comes from the combo's current selection: phone-like types get the phone mask
		// with valid style 10, while the two email types and IPHONE get lower-case text with style
		// 0.
		if (!MiscUtil.areObjectsEquals(cmbTypeContact.getSelection(), XContactInformation.CONTACT_TYPE_EMAIL) && 
			!MiscUtil.areObjectsEquals(cmbTypeContact.getSelection(), XContactInformation.CONTACT_TYPE_EMAILS_AUTRES) &&
			!MiscUtil.areObjectsEquals(cmbTypeContact.getSelection(), XContactInformation.CONTACT_TYPE_IPHONE) ) {
			txtContact.setValidStyle(10);
			txtContact.setMask(MyMasks.phoneNumber);
		} else {
			txtContact.setValidStyle(0);
			txtContact.setMask(MyMasks.standardTextLower);
		}
	}
	
	public MyCombo<Integer> getCmbTypeContact() {
		return this.cmbTypeContact;
	}
	
}
