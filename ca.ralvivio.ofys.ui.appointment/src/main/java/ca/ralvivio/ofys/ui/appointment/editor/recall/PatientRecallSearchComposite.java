/*
 * Provides a search panel for patient recalls. createMyControl builds the criteria controls inside
 * an expandable section, and search() reads them into an XPatientRecallSearchCriteria and sends it
 * through AppointmentAccessorClient.findPatientRecall. The reply is rebuilt into table columns and
 * rows on the UI thread by searchResponse. Right-clicking a single row opens a menu that can
 * change the recall's status, edit its note or hand it to AppointmentPlugin. Status and note
 * changes go to the server, and the recall returned by the server replaces the matching row
 * through refresh. processSelection opens the chosen recall in PatientRecallEditor2.
 */
package ca.ralvivio.ofys.ui.appointment.editor.recall;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPreferredTime;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer.PatientVariableReplacer;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.XLabelDefTable;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.DataObjectListAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.EnumWithValueAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.controls.template.completion.TemplateAssistText;
import ca.ralvivio.ofys.ui.controls.textAssistant.AssistText;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteComboASearchAdapter;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.IRelativeDate;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;
import ca.ralvivio.util1.date.RelativeDate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.ExpandableComposite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class PatientRecallSearchComposite extends BaseSearchComposite {
	private static final Logger logger = Logger.getLogger(PatientRecallSearchComposite.class.getName());
	/**
	 * Text of the context-menu item that edits a recall's note, resolved once when the class
	 * loads.
	 */
	protected static final String CHANGER_LA_NOTE_DU_RAPPEL = Messages.getString("CHANGER_LA_NOTE_DU_RAPPEL");
	
	private MyLabel lblDateRecall;
	private MyCalendarText txtDateRecallBegin;
	private MyCalendarText txtDateRecallEnd;
	
	private MyLabel lblDateCreated;
	private MyCalendarText txtDateCreatedBegin;
	private MyCalendarText txtDateCreatedEnd;
	
	private MyLabel lblReason;
	/**
	 * Supplies patient variables to txtReason's template completion; it is created before
	 * txtReason and attached to it right after.
	 */
	private PatientVariableReplacer txtReasonVariableReplacer;
	private TemplateAssistText txtReason;
	
	private MyLabel lblPriority;
	private MyCombo<XPriority> cmbPriority;
	
	private MyLabel lblStatus;
	private MyCombo<XStatus> cmbStatus;
	
	private MyLabel lblPreferredTime;
	private MyCombo<XPreferredTime> cmbPreferredTime;
	
	private MyLabel lblProfessionnal;
	private ProfessionalBySiteCombo cmbProfessionnal;
	/**
	 * Its checked state becomes criteria.mustHaveAllLabels, so the labels checked in listLabel are
	 * combined as all-required rather than any.
	 */
	private MyButton chkAllLabels;
	/**
	 * Holds the wait-list label definitions; its checked entries become criteria.labels in
	 * search().
	 */
	protected XLabelDefTable listLabel;

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public PatientRecallSearchComposite(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
	}

	public PatientRecallSearchComposite(Composite parent, int style) {
		super(parent, style);
	}
	
	@Override
	public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
		// These template settings are assigned before the super call so they already hold while
		// the base class builds the part.
		this.isWithTemplateTool = true;
		this.templateType =  XCompletionProposalType.PATIENT_RECALL_SEARCH;
		super.createMyPartControl(theParent, toolkit, style);
	}
	
	@Override
	protected void createMyControl(Composite parent, FormToolkit toolkit){
		// No New button is offered, which matches the empty createNew below.
		this.setViewSelectInactive();
		this.setIsWithButtonNew(false);
		
		FontAwareSection section = new FontAwareSection(parent, ExpandableComposite.TWISTIE | ExpandableComposite.EXPANDED | SWT.BORDER, toolkit);
		toolkit.createCompositeSeparator(section);
		section.setText(Messages.getString("CRITERES"));
		Composite sectionComposite = toolkit.createComposite(section);
		section.setClient(sectionComposite);
		
		// This layout applies to the outer parent and only positions the section; parent is then
		// rebound to the section's client, so every criteria control created below lives inside
		// the collapsible section and gets its own layout further down.
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);
		FormData fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.top = new FormAttachment(0);
		section.setLayoutData(fd);
		parent = sectionComposite;
		
		lblDateRecall = new MyLabel(parent, Messages.getString("DATE__"), SWT.NONE, toolkit);
		
		txtDateRecallBegin = new MyCalendarText(parent, toolkit);
		txtDateRecallBegin.getTextControl().setMessage(Messages.getString("HEURE_DEBUT"));
		txtDateRecallBegin.getControl().addKeyListener(enterCtrlEnterListener);
		txtDateRecallBegin.getControl().setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
		// Relative entries are allowed here; search() turns them into absolute dates through
		// toAbsoluteDateFix at the moment the search runs.
		txtDateRecallBegin.getTextControl().setAllowRelative(true);
		addSearchControl("txtDateRecallBegin", txtDateRecallBegin);
		
		txtDateRecallEnd = new MyCalendarText(parent, toolkit);
		txtDateRecallEnd.getTextControl().setMessage(Messages.getString("HEURE_FIN"));
		txtDateRecallEnd.getControl().addKeyListener(enterCtrlEnterListener);
		txtDateRecallEnd.getControl().setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
		txtDateRecallEnd.getTextControl().setAllowRelative(true);
		addSearchControl("txtDateRecallEnd", txtDateRecallEnd);
		
		lblDateCreated = new MyLabel(parent, Messages.getString("DEMANDE__"), SWT.NONE, toolkit);
		
		txtDateCreatedBegin = new MyCalendarText(parent, toolkit);
		txtDateCreatedBegin.getTextControl().setMessage(Messages.getString("HEURE_DEBUT"));
		txtDateCreatedBegin.getControl().addKeyListener(enterCtrlEnterListener);
		txtDateCreatedBegin.getControl().setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
		txtDateCreatedBegin.getTextControl().setAllowRelative(true);
		addSearchControl("txtDateCreatedBegin", txtDateCreatedBegin);
		
		txtDateCreatedEnd = new MyCalendarText(parent, toolkit);
		txtDateCreatedEnd.getTextControl().setMessage(Messages.getString("HEURE_FIN"));
		txtDateCreatedEnd.getControl().addKeyListener(enterCtrlEnterListener);
		txtDateCreatedEnd.getControl().setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
		txtDateCreatedEnd.getTextControl().setAllowRelative(true);
		addSearchControl("txtDateCreatedEnd", txtDateCreatedEnd);
		
		lblReason = new MyLabel(parent, Messages.getString("NOTE") + " :", SWT.NONE, toolkit);
		txtReasonVariableReplacer = new PatientVariableReplacer();
		// Free-text note criterion; its raw text is copied as-is into criteria.note.
		txtReason = new TemplateAssistText(parent, SWT.WRAP, toolkit);
		txtReason.setVariablesReplacer(txtReasonVariableReplacer);
		txtReason.setType(XCompletionProposalType.PATIENT_RECALL_REASON);
		ControlDecorator.decorateWithEditProposal(txtReason, SWT.LEFT | SWT.TOP);
		addSearchControl("txtReason", txtReason);		
		
		lblProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL"), SWT.NONE, toolkit);
		cmbProfessionnal = new ProfessionalBySiteCombo(parent, 8200, toolkit);
		cmbProfessionnal.fill();
		addSearchControl("cmbProfessionnal", cmbProfessionnal, new ProfessionalBySiteComboASearchAdapter(cmbProfessionnal));
		
		lblPriority = new MyLabel(parent, Messages.getString("PRIORITE"), SWT.NONE, toolkit);
		cmbPriority = new MyCombo<XPriority>(parent, SWT.READ_ONLY, toolkit);
		cmbPriority.setLabelProvider(new ProviderAR<XPriority, String>() {
			@Override
			public String get(XPriority p) {
				if(p == null){
					return Messages.getString("SO");
				}else{
					return p.toString();
				}
			}
		});
		// A null entry is inserted at index 0 and selected by default; the label provider shows it
		// as "SO", and search() passes null, meaning no priority filter.
		cmbPriority.setItems(ArrayUtils.add(XPriority.values(), 0, null));
		cmbPriority.select(null);
		addSearchControl("cmbPriority", cmbPriority, new EnumWithValueAdapter(XPriority.class));
		
		lblStatus = new MyLabel(parent, Messages.getString("STATUS"), SWT.NONE, toolkit);
		cmbStatus = new MyCombo<XStatus>(parent, SWT.READ_ONLY, toolkit);
		cmbStatus.setLabelProvider(new ProviderAR<XStatus, String>() {
			@Override
			public String get(XStatus s) {
				if(s == null){
					return Messages.getString("SO");
				}else{
					return s.toString();
				}
			}
		});
		// Same null-first pattern as priority; a null selection leaves criteria.status null, and
		// any other choice is wrapped as a one-element EnumSet.
		cmbStatus.setItems(ArrayUtils.add(XStatus.values(), 0, null));
		cmbStatus.select(null);
		addSearchControl("cmbStatus", cmbStatus, new EnumWithValueAdapter(XStatus.class));
		
		lblPreferredTime = new MyLabel(parent, Messages.getString("PREFERENCE_DE_TEMPS"), SWT.NONE, toolkit);
		cmbPreferredTime = new MyCombo<XPreferredTime>(parent, SWT.READ_ONLY, toolkit);
		cmbPreferredTime.setLabelProvider(new ProviderAR<XPreferredTime, String>() {
			@Override
			public String get(XPreferredTime s) {
				if(s == null){
					return Messages.getString("SO");
				}else{
					return s.toString();
				}
			}
		});
		cmbPreferredTime.setItems(ArrayUtils.add(XPreferredTime.values(), 0, null));
		cmbPreferredTime.select(null);
		
		addSearchControl("cmbPreferredTime", cmbPreferredTime, new EnumWithValueAdapter(XPreferredTime.class));
		
		// The context menu is built only on a right-click with exactly one row selected; each item
		// reads the selection again when clicked and casts its SearchItem data to XPatientRecall.
		tblSearch.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				if (tblSearch.getSelectionCount() == 1 && UI.rightClick(e)) {
					Menu menu = new Menu(tblSearch);
					menu.setVisible(true);
					
					MenuItem item;
					item = new MenuItem(menu, SWT.PUSH);
					item.setText(XStatus.NORMAL.toString());
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							SearchItem searchItem = (SearchItem) tblSearch.getSelection()[0].getData();
							XPatientRecall recall =(XPatientRecall) searchItem.getData();
							// The server call is asynchronous; the row is updated only when the
							// reply arrives, through refresh.
							changePatientRecallStatus(recall, XStatus.NORMAL);
						}
					});
					
					item = new MenuItem(menu, SWT.PUSH);
					item.setText(XStatus.APPOINTMENT_GIVEN.toString());
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							SearchItem searchItem = (SearchItem) tblSearch.getSelection()[0].getData();
							XPatientRecall recall =(XPatientRecall) searchItem.getData();
							changePatientRecallStatus(recall, XStatus.APPOINTMENT_GIVEN);
						}
					});
					
					item = new MenuItem(menu, SWT.PUSH);
					item.setText(XStatus.CANCELED.toString());
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							SearchItem searchItem = (SearchItem) tblSearch.getSelection()[0].getData();
							XPatientRecall recall =(XPatientRecall) searchItem.getData();
							changePatientRecallStatus(recall, XStatus.CANCELED);
						}
					});
					
					item = new MenuItem(menu, SWT.PUSH);
					item.setText(XStatus.CLIENT_NOT_REACHED.toString());
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							SearchItem searchItem = (SearchItem) tblSearch.getSelection()[0].getData();
							XPatientRecall recall =(XPatientRecall) searchItem.getData();
							changePatientRecallStatus(recall, XStatus.CLIENT_NOT_REACHED);
						}
					});
					
					// Edits the note in a single-input dialog, then sends it to the server only if
					// the dialog marked the recall as updated.
					item = new MenuItem(menu, SWT.PUSH);
					item.setText(CHANGER_LA_NOTE_DU_RAPPEL);
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							SearchItem searchItem = (SearchItem) tblSearch.getSelection()[0].getData();
							final XPatientRecall recall =(XPatientRecall) searchItem.getData();
							if(recall != null){
								AbstractSingleInputWindows windows = new AbstractSingleInputWindows(UI.getWorkbenchShell(), "Saisir la note", "") {
									@Override
									protected boolean btnPressed(int buttonId) {
										// Only OK copies the typed text into the recall and flags
										// it; any button closes the dialog because true is
										// returned.
										if(buttonId == Window.OK){
											recall.setReason(((AssistText)control).getText());
											recall.setUpdated();
										}
										return true;
									}

									@Override
									protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
										TemplateAssistText txtNote =new TemplateAssistText(parent, SWT.V_SCROLL | SWT.WRAP, toolkit);
										txtNote.setType(XCompletionProposalType.PATIENT_RECALL_REASON);
										FormData fd = UI.newFillFormData();
										fd.height = 100;
										txtNote.getControl().setLayoutData(fd);
										return txtNote;
									}
								};
								windows.open();
								// isUpdated is set solely by the OK branch of btnPressed above, so
								// cancelling leaves the recall unsent.
								if(recall.isUpdated()){
									setPatientRecallNote(recall, recall.getReason());
								}
							}
						}
					});

					item = new MenuItem(menu, SWT.PUSH);
					item.setText(Messages.getString("ASSIGNER_LE_RAPPEL_RDV"));
					item.addSelectionListener(new SelectionAdapter() {
						public void widgetSelected(SelectionEvent e) {
							SearchItem searchItem = (SearchItem) tblSearch.getSelection()[0].getData();
							XPatientRecall recall =(XPatientRecall) searchItem.getData();
							// Only stores the recall in the plugin; no server call is made here.
							AppointmentPlugin.getDefault().setPatientRecallTemp(recall);  
						}
					});
				
				}
			}
		});
		
		this.chkAllLabels = new MyButton(parent, Messages.getString("TOUS"), SWT.CHECK, toolkit);
		addSearchControl("chkAllLabels", this.chkAllLabels);
		final MyLabel lblLabels = new MyLabel(parent, Messages.getString("MOTS_CLES"), SWT.LEFT, toolkit);
		listLabel = new XLabelDefTable(parent);
		// Only WAIT_LIST label definitions are offered as search keywords.
		listLabel.fill(XLabelResType.WAIT_LIST);
		addSearchControl("listLabel", listLabel, new DataObjectListAdapter(listLabel.getItems()));
		
		FontAwareLabel lblSortDescription = new FontAwareLabel(parent, SWT.WRAP, Messages.getString("PatientRecall.RECHERCHE_TRIE_DESCRIPTION"), toolkit);
		
		// Adapts untyped SWT events to the typed enterCtrlEnterListener by wrapping them in a
		// KeyEvent. The combos below register it only for SWT.KeyDown, so from them only
		// keyPressed is forwarded.
		Listener enterCtrlEnterListener2 = new Listener() {
			@Override
			public void handleEvent(Event e) {
				KeyEvent keyEvent = new KeyEvent(e);
				if(e.type == SWT.KeyDown){
					enterCtrlEnterListener.keyPressed(keyEvent);
				}else if (e.type == SWT.KeyUp){
					enterCtrlEnterListener.keyReleased(keyEvent);
				}
			}
		};
		
		// The reason field gets the listener on its inner StyledText, and the date fields get it
		// on the MyCalendarText wrappers, in addition to the registrations on their inner controls
		// made earlier.
		txtReason.getStyledText().addKeyListener(enterCtrlEnterListener);
		txtDateCreatedBegin.addKeyListener(enterCtrlEnterListener);
		txtDateCreatedEnd.addKeyListener(enterCtrlEnterListener);
		txtDateRecallBegin.addKeyListener(enterCtrlEnterListener);
		txtDateRecallEnd.addKeyListener(enterCtrlEnterListener);
		cmbPreferredTime.addListener(SWT.KeyDown, enterCtrlEnterListener2);
		cmbPriority.addListener(SWT.KeyDown, enterCtrlEnterListener2);
		cmbProfessionnal.addListener(SWT.KeyDown, enterCtrlEnterListener2);
		cmbStatus.addListener(SWT.KeyDown, enterCtrlEnterListener2);
		
		// Second FormLayout, this time on the section's client composite, where all the criteria
		// controls were created.
		layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		parent.setLayout(layout);
		
		// The two date rows share one grid: label from 1% to 24%, start field from 24% to 62%, end
		// field from 62% to 100%.
		fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(24);
		lblDateRecall.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.left = new FormAttachment(24, 2);
		fd.right = new FormAttachment(62);
		txtDateRecallBegin.getControl().setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.left = new FormAttachment(62, 2);
		fd.right = new FormAttachment(100);
		txtDateRecallEnd.getControl().setLayoutData(fd);
		
		// The second row is placed under txtDateRecallEnd, which sits on the same row as
		// txtDateRecallBegin, so both fields push it down equally.
		fd = new FormData();
		fd.top = new FormAttachment(txtDateRecallEnd.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(24);
		lblDateCreated.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(txtDateRecallEnd.getControl());
		fd.left = new FormAttachment(24, 2);
		fd.right = new FormAttachment(62);
		txtDateCreatedBegin.getControl().setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(txtDateRecallEnd.getControl());
		fd.left = new FormAttachment(62, 2); 
		fd.right = new FormAttachment(100);
		txtDateCreatedEnd.getControl().setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(txtDateCreatedBegin.getControl());
		fd.left = new FormAttachment(1);
		lblReason.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(txtDateCreatedBegin.getControl());
		fd.left = new FormAttachment(24, 2);
		fd.right = new FormAttachment(100, -2);
		txtReason.getControl().setLayoutData(fd);
		
		// Below the reason field the panel splits: label/combo pairs stack in the left column (1%
		// to 64%), and the keywords list fills the right column (64% to 100%).
		fd = new FormData();
		fd.top = new FormAttachment(txtReason.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(64);
		lblProfessionnal.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(lblProfessionnal.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(64);
		cmbProfessionnal.getControl().setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(cmbProfessionnal.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(64);
		lblPriority.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(lblPriority.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(64);
		cmbPriority.getControl().setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(cmbPriority.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(64);
		lblStatus.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(lblStatus.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(64);
		cmbStatus.getControl().setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(cmbStatus.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(64);
		lblPreferredTime.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(lblPreferredTime.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(64);
		cmbPreferredTime.getControl().setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(txtReason.getControl());
		fd.left = new FormAttachment(64, 2);
		// The keywords label stops 8 pixels after the "all" checkbox's edge. The checkbox itself
		// is pinned to the right border and placed 4 pixels below the label's top.
		fd.right = new FormAttachment(chkAllLabels.getControl(), 8);
		lblLabels.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(lblLabels.getControl(), 4, SWT.TOP);
		fd.right = new FormAttachment(100, -2);
		chkAllLabels.getControl().setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(lblLabels.getControl());
		fd.left = new FormAttachment(64, 2);
		fd.right = new FormAttachment(100, -2);
		// The list's bottom is tied to the sort description, which sits below cmbPreferredTime, so
		// the list's height follows the height of the left column.
		fd.bottom = new FormAttachment(lblSortDescription.getControl());
		listLabel.setLayoutData(fd);
		
		fd = new FormData();
		fd.top = new FormAttachment(cmbPreferredTime.getControl());
		fd.left = new FormAttachment(1);
		fd.right = new FormAttachment(100, -2);
		lblSortDescription.setLayoutData(fd);
		
		
		// Tab order goes through the dates, then the "all" checkbox, then the note and the combos;
		// listLabel is not in the list.
		parent.setTabList(new Control[]{
				txtDateRecallBegin.getControl(),
				txtDateRecallEnd.getControl(),
				txtDateCreatedBegin.getControl(),
				txtDateCreatedEnd.getControl(),
				chkAllLabels.getControl(),
				txtReason.getControl(),
				cmbProfessionnal.getControl(),
				cmbPriority.getControl(),
				cmbStatus.getControl(),
				cmbPreferredTime.getControl(),
			});
	}
	
	/**
	 * Asks the server to set the recall's status, identified by recall.getId(). The reply is
	 * handled synchronously on the UI thread, is skipped if this composite has been disposed, and
	 * its returned recall replaces the matching table row. A connection failure shows the standard
	 * message, and any other exception is logged; in both cases the callback is killed.
	 */
	protected void changePatientRecallStatus(final XPatientRecall recall, XStatus newStatus) {
		JobCallback callback = new JobCallback("changePatientRecallStatus"){
			@Override
			public void responseReceived(ReturnObject response) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if(!isDisposed()){
							refresh((XPatientRecall)response.getObj());
						}
					}
				});
			}
		};
		
		try{
			AppointmentAccessorClient.getInstance().changePatientRecallStatus(recall.hashCode(), Application.get().getGlobalInstances().getSession(), callback, recall.getId(), newStatus);
		}catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed())
				callback.kill();
		}catch (Exception e1) {
			logger.log(Level.SEVERE, String.format("Error recall=%s, newStatus=%s", recall, newStatus), e1);
			if (callback != null && !callback.killed())
				callback.kill();
		}
	}
	
	/**
	 * Same request and reply pattern as changePatientRecallStatus, but it stores the new note
	 * text. The row is refreshed from the server's returned recall, not from the locally edited
	 * object.
	 */
	protected void setPatientRecallNote(final XPatientRecall recall, String note) {
		JobCallback callback = new JobCallback("setPatientRecallNote"){
			@Override
			public void responseReceived(ReturnObject response) {
				Display.getDefault().syncExec(new Runnable() {
					@Override
					public void run() {
						if(!isDisposed()){
							refresh((XPatientRecall)response.getObj());
						}
					}
				});
			}
		};
		
		try{
			AppointmentAccessorClient.getInstance().setPatientRecallNote(recall.hashCode(), Application.get().getGlobalInstances().getSession(), callback, recall.getId(), note);
		}catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed())
				callback.kill();
		}catch (Exception e1) {
			logger.log(Level.SEVERE, String.format("Error recall=%s, note=%s", recall, note), e1);
			if (callback != null && !callback.killed())
				callback.kill();
		}
	}
	
	/**
	 * Scans the table rows in order and stops at the first one whose recall equals the given one.
	 * That row gets a freshly built SearchItem for both its text and its data. A null recall, or a
	 * recall with no matching row, leaves the table unchanged.
	 */
	protected void refresh(XPatientRecall recall) {
		if(recall == null) return;
		
		TableItem[] items =tblSearch.getItems();
		for(int i = 0; i< items.length; i++){
			TableItem item = items[i];
			SearchItem searchItem = (SearchItem) item.getData();
			XPatientRecall recall2 =(XPatientRecall) searchItem.getData();
			if(recall.equals(recall2)){
				SearchItem searchItem2 = this.newSearchItem(recall);
				item.setText(searchItem2.getText());
				item.setData(searchItem2);
				break;
			}
		}
	}
	
	/**
	 * Reads every criteria control into a new criteria object. Unselected combos and empty dates
	 * become null, which the criteria treat as no filter.
	 */
	@Override
	protected void search() {
		XPatientRecallSearchCriteria criteria = new XPatientRecallSearchCriteria();
		// A null selection yields a null professional id instead of throwing.
		criteria.professionnalId = this.cmbProfessionnal.getSelection() == null ? null :  this.cmbProfessionnal.getSelection().getId();
		criteria.note = this.txtReason.getText();
		// Relative dates are resolved against today at the moment of the search, so the same typed
		// value can give different ranges on different days.
		criteria.dateCreatedStart = toAbsoluteDateFix(this.txtDateCreatedBegin.getRelativeDate());
		criteria.dateCreatedEnd = toAbsoluteDateFix(this.txtDateCreatedEnd.getRelativeDate());
		criteria.dateRecallStart = toAbsoluteDateFix(this.txtDateRecallBegin.getRelativeDate());
		criteria.dateRecallEnd = toAbsoluteDateFix(this.txtDateRecallEnd.getRelativeDate());
		criteria.priority = this.cmbPriority.getSelection();
		criteria.status = this.cmbStatus.getSelection() == null ? null : EnumSet.of(this.cmbStatus.getSelection());
		criteria.preferredTime = this.cmbPreferredTime.getSelection();
		criteria.mustHaveAllLabels = this.chkAllLabels.getSelection();
		criteria.labels = getCheckedLabels();
		
		// A null result list is replaced by an empty one, so searchResponse always receives a
		// list; it reaches the UI thread itself.
		final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()){
			@SuppressWarnings("unchecked")
			public void responseReceived(ReturnObject response){
				List<XPatientRecall> obj = (List<XPatientRecall>) response.getObj();
				if(obj == null) obj = new ArrayList<XPatientRecall>();
				searchResponse(obj);
			}
		};
		
		try{
			AppointmentAccessorClient.getInstance().findPatientRecall(Application.get().getGlobalInstances().getSession(), callback, criteria);
		}catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed())
				callback.kill();
		}catch (Exception e1) {
			logger.log(Level.SEVERE, "Error", e1);
			if (callback != null && !callback.killed())
				callback.kill();
		}
	}
	
	/**
	 * Converts a possibly relative date to an absolute LocalDate, and the order of the checks
	 * matters: a LocalDate is returned as-is, and partial dates use their own conversion. A
	 * RelativeDate starts from today and adds its year, month and day offsets in that order,
	 * skipping null parts. For example year null, month 1, day 2 gives today plus one month, then
	 * plus two days. Any other type falls back to toAbsoluteDate.
	 */
	private static final LocalDate toAbsoluteDateFix(IRelativeDate d){
		if(d == null){
			return null;
		}
		if(d instanceof LocalDate) return (LocalDate) d;
		if(d instanceof IPartialDate) return d.toAbsoluteDate();
		
		if(d instanceof RelativeDate){
			RelativeDate r = (RelativeDate) d;
			LocalDate date = LocalDate.today();
			if(r.getYear() != null)	date = date.plusYear(r.getYear());
			if(r.getMonth() != null) date = date.plusMonth(r.getMonth());
			if(r.getDay() != null) date = date.plusDay(r.getDay());
			return date;
		}
		
		return d.toAbsoluteDate();
	}
	
	private List<XLabelDef> getCheckedLabels(){
		return this.listLabel.getCheckedSelection();
	}

	/**
	 * Runs on the UI thread through asyncExec and does nothing if the parent has been disposed.
	 * Old columns are always removed, and new ones are created only when there are results, so an
	 * empty search shows no header. RuntimeExceptions are logged rather than thrown on the UI
	 * thread.
	 */
	private void searchResponse(final List<XPatientRecall> recalls) {
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				try{
					if(!parent.isDisposed()) {
						disposeTableColumns();
						if(recalls.size()>0){
							createTableColumns();
						}
						SearchItem[] search = new SearchItem[recalls == null ? 0 : recalls.size()];
						int i;
						for(i = 0; i < search.length; i++){
							search[i] = newSearchItem(recalls.get(i));
						}
						
						// With a preferred list length of 20, 100 or more results show the
						// too-much-data message; exactly 0 shows the no-data message; any other
						// count clears the message.
						if(Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength()*5 <= i) {
							setMessage(MSG_TROP_DONNEES);
						}else if (i == 0) {
							setMessage(MSG_AUCUNES_DONNEES);
						}else{
							setMessage(null);
						}
						loadSearchListInTable(search);
						callbackContainerReferenceControlFromTableItems();
					}
				}catch (RuntimeException e) {
					logger.log(Level.SEVERE, "Error in search base patient recall response", e);
				}
			}
		});
	}
	
	/**
	 * Columns are rebuilt on every search. The ID column appears only in debug mode. Default
	 * values (priority NORMAL, status NORMAL, preferred time NONE) render as blank, so only other
	 * values show text in those columns.
	 */
	@Override
	protected void createTableColumns(){
		SearchColumn<XPatientRecall> sc;
		tblSearch.setLinesVisible(false);
		tblSearch.setHeaderVisible(true);
		tableColumns = new ArrayList<>();
		if(Application.get().getGlobalInstances().inDebugMode()){
			tableColumns.add(new SearchColumn<XPatientRecall>(tblSearch, "ID") {
				@Override
				public String getText(XPatientRecall e) {
					return String.valueOf(e.getId());
				}
			});
		}
		sc = new SearchColumn<XPatientRecall>(tblSearch, Messages.getString("NOM")) {
			@Override
			public String getText(XPatientRecall e) {
				return e.getPatient().getName().toUpperCase();
			}
		};
		// The name column's width limit is stored as widget data under "maxWidth" rather than as a
		// fixed width.
		sc.getColumn().setData("maxWidth", 150);
		tableColumns.add(sc);
		tableColumns.add(new SearchColumn<XPatientRecall>(tblSearch, Messages.getStringCap("NO_TELEPHONE")) {
			@Override
			public String getText(XPatientRecall e) {
				return getFirstPhoneNumber(e);
			}
		});
		tableColumns.add(new SearchColumn<XPatientRecall>(tblSearch, Messages.getStringCap("AVEC")) {
			@Override
			public String getText(XPatientRecall e) {
				// The professional's display name is resolved through PersonUiPlugin; recalls
				// without a professional show an empty cell.
				return e.getProfessionnal() == null ? null : PersonUiPlugin.getDefault().getBaseProfessionnal(e.getProfessionnal()).getName();
			}
		});
		tableColumns.add(new SearchColumn<XPatientRecall>(tblSearch, Messages.getStringCap("DEMANDE_LE")) {
			@Override
			public String getText(XPatientRecall e) {
				return LocalDateFormat.nullSafeFormat(e.getDateCreated(), FormatDateProvider.getFormatDate().toString());
			}
		});
		tableColumns.add(new SearchColumn<XPatientRecall>(tblSearch, Messages.getStringCap("POUR") + Messages.getString("_LE_")) {
			@Override
			public String getText(XPatientRecall e) {
				return LocalDateFormat.nullSafeFormat(e.getDateRecall(), FormatDateProvider.getFormatDate().toString());
			}
		});
		tableColumns.add(new SearchColumn<XPatientRecall>(tblSearch, Messages.getStringCap("EN")) {
			@Override
			public String getText(XPatientRecall e) {
				return (e.getPreferredTime() == XPreferredTime.NONE || e.getPreferredTime() == null) ? null : e.getPreferredTime().toString();
			}
		});
		tableColumns.add(new SearchColumn<XPatientRecall>(tblSearch, Messages.getStringCap("RAISON")) {
			@Override
			public String getText(XPatientRecall e) {
				return StringUtils.trim(e.getReason());
			}
		});
		tableColumns.add(new SearchColumn<XPatientRecall>(tblSearch, Messages.getStringCap("PRIORITE")) {
			@Override
			public String getText(XPatientRecall e) {
				return (e.getPriority() == XPriority.NORMAL || e.getPriority() == null) ? null : e.getPriority().toString();
			}
		});
		tableColumns.add(new SearchColumn<XPatientRecall>(tblSearch, Messages.getStringCap("STATUS")) {
			@Override
			public String getText(XPatientRecall e) {
				return (e.getStatus() == XStatus.NORMAL || e.getStatus() == null) ? null : e.getStatus().toString();
			}
		});
	}
	
	/**
	 * Returns the formatted number of the patient's first contact if it has a phone type and a
	 * value. Otherwise it tries the second contact the same way and returns null if neither
	 * qualifies.
	 */
	private String getFirstPhoneNumber(XPatientRecall recall) {
		final IPatient patient = recall.getPatient();
		String phoneNumber = null;
		XContactInformation contact = patient.getFirstContactInformation();
		if(contact != null && contact.getContact() != null
				&& contact.getTypeContact() != null
				&& XContactInformation.CONTACT_PHONE_TYPES.contains(contact.getTypeContact())
				) {
			phoneNumber = contact.getFormatedTelephone();
		}else{
			contact = patient.getSecondContactInformation();
			if(contact != null && contact.getContact() != null
					&& contact.getTypeContact() != null
					&& XContactInformation.CONTACT_PHONE_TYPES.contains(contact.getTypeContact())
					) {
				phoneNumber = contact.getFormatedTelephone();
			}
		}
		return phoneNumber;
	}

	public void setFocus() {
	}
	
	@Override
	protected void createNew(){
	}

	@Override
	protected void itemSelected(SearchItem item) {
		super.itemSelected(item);
	}

	/**
	 * Opens the recall editor only when the item carries an XPatientRecall; null items and other
	 * data are ignored.
	 */
	@Override
	protected void processSelection(SearchItem item) {
		if(item != null && item.getData() instanceof XPatientRecall){
			BaseEditor.openEditorSafe(new EditorInput((XPatientRecall)item.getData()), PatientRecallEditor2.class.getName());
		}
	}
	
	/**
	 * No column choices are offered, and no preference keys are given below.
	 */
	@Override
	protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
		
		return null;
	}
	
	@Override
	protected String getPreferencesKeys() {
		return null;
	}

}
