/*
 * Builds the search panel for lab results, sends the query to the server, and lists the returned
 * rows. The base search class creates the part, and createMyControl builds the criteria controls,
 * which are registered with addSearchControl. search() checks that at least one date interval is
 * filled, copies the criteria into an XLaboResultsProfessionnalQuery and calls
 * LaboResultsAccessorClient with a JobCallback. The callback hands the result list, or null on
 * failure, to searchResponse, which builds the rows on the display thread and loads them into the
 * table. Choosing a row opens LaboResultsEditor on a clone of the row's object; setProfessionnal
 * and setPatient let callers fill criteria from outside.
 */
package ca.ralvivio.ofys.ui.laboresults.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.LaboResultsAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalStatus;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.ControlDecorator;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.EnumWithValueAdapter;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.laboresults.editor.LaboResultsEditor;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.patient.PatientSearchText;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteCombo;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionalBySiteComboASearchAdapter;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LaboResultsSearchComposite extends BaseSearchComposite {
	/**
	 * Shared by search() and searchResponse to log unexpected exceptions at SEVERE level.
	 */
	private static final Logger logger = Logger.getLogger(LaboResultsSearchComposite.class.getName());

	private MyLabel lblName;
	/**
	 * Free-text test name; searchResponse gives it the focus when a search returns no rows, and
	 * setFocus targets it too.
	 */
	private MyMaskedText txtName;

	private MyLabel lblSeenStatus;
	/**
	 * Read-only combo over every XLaboResultsProfessionnalStatus value plus an empty choice, so
	 * the status filter can be left unset.
	 */
	private MyCombo<XLaboResultsProfessionnalStatus> cmbSeenStatus;

	/**
	 * Column header labels: lblDate heads the label column, while lblDebut and lblFin head the
	 * from and to columns of the four date rows below.
	 */
	private MyLabel lblDate;
	private MyLabel lblDebut;
	private MyLabel lblFin;
	
	private MyLabel lblServiceDate;
	/**
	 * Each date row has a From/To pair, and the listeners in createMyControl keep From no later
	 * than To. search() needs at least one pair with both ends set.
	 */
	private MyCalendarText txtServiceDateFrom;
	private MyCalendarText txtServiceDateTo;
	
	private MyLabel lblRequestDate;
	private MyCalendarText txtRequestDateFrom;
	private MyCalendarText txtRequestDateTo;
	
	private MyLabel lblSeenDate;
	private MyCalendarText txtSeenDateFrom;
	private MyCalendarText txtSeenDateTo;
	
	private MyLabel lblSignedDate;
	private MyCalendarText txtSignedDateFrom;
	private MyCalendarText txtSignedDateTo;

	
	private MyLabel lblProfessionnal;
	/**
	 * Both professional combos are filled when created, and search() sends only the id of the
	 * selected entry.
	 */
	private ProfessionalBySiteCombo cmbProfessionnal;

	private MyLabel lblDispensateur;
	private ProfessionalBySiteCombo cmbDispensateur;
	
	/**
	 * When checked, chkOrderStatus adds an order status criterion. The abnormal-flag and
	 * extreme-value boxes are kept mutually exclusive by their listeners.
	 */
	private MyButton chkOrderStatus;
	private MyButton chkFlagAnormalStatus;
	private MyButton chkHasExtremeValue;

	private MyLabel lblPatient;
	/**
	 * Patient picker; search() sends its data object id when one is set, and setPatient fills it
	 * from outside.
	 */
	private PatientSearchText txtPatient;
	
	public void setFocus() {
		// Makes the composite visible before moving the focus, then puts the caret in the
		// test-name field so the user can type right away.
		this.setVisible(true);
		this.txtName.setFocus();
	}
	
	public LaboResultsSearchComposite(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
	}
	
	@Override
	public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
		// Both template fields are assigned before the super call, so they are already in place
		// while the base class builds the part.
		this.isWithTemplateTool = true;
		this.templateType = XCompletionProposalType.SCAN_SEARCH;
		
		super.createMyPartControl(theParent, toolkit, style);
	}
	
	@Override
	protected void createMyControl(Composite parent, FormToolkit toolkit) {
		// The new button is turned off here, and createNew throws if it is ever reached.
		this.setViewSelectInactive();
		this.setIsWithButtonNew(false);
		
		// The criteria section spans the full width at the top of the outer FormLayout; from here
		// on, parent points at the section's client composite, so every control below is created
		// inside the section.
		FontAwareSection criteriaSection = new FontAwareSection (parent, 2114, toolkit);
	    toolkit.createCompositeSeparator (criteriaSection);
	    criteriaSection.setText (Messages.getString("CRITERES"));  //$NON-NLS-1$
		final Composite sectionClient = toolkit.createComposite(criteriaSection);
		criteriaSection.setClient (sectionClient);
		FormLayout outerLayout = new FormLayout();
		outerLayout.marginBottom = 5;
		outerLayout.marginHeight = 5;
		outerLayout.spacing = 5;
		parent.setLayout(outerLayout);
		FormData sectionData = new FormData();
		sectionData.left = new FormAttachment(0);
		sectionData.right = new FormAttachment(100);
		sectionData.top = new FormAttachment (0);
		criteriaSection.setLayoutData(sectionData);
		parent = sectionClient;
		// End template!
		
		
// *********************************************************** ROW 0 *******************************************************************		
		FormLayout layout = new FormLayout();
		layout.marginWidth = 2;
		layout.marginHeight = 2;
		layout.spacing = 5;
		parent.setLayout(layout );
		
		this.lblDate = new MyLabel(parent, Messages.getString("DATE"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		this.lblDebut = new MyLabel(parent, Messages.getString("DEBUT"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		this.lblFin = new MyLabel(parent, Messages.getString("FIN"), SWT.LEFT, toolkit);		//$NON-NLS-1$

		this.lblServiceDate = new MyLabel(parent, Messages.getString("DE_SERVICE"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		ControlDecorator.decorateWithHelp(lblServiceDate.getControl(), Messages.getString("DE_SERVICE_EXPLICATION"));
		this.txtServiceDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		// Moving From past To drags To forward to the same day. For example, if To is the 5th and
		// From is typed as the 10th, To becomes the 10th. Nothing happens while either end is
		// empty.
		this.txtServiceDateFrom.getTextControl().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if (txtServiceDateTo.getDate() != null  &&  txtServiceDateFrom.getDate() != null)
					if (txtServiceDateTo.getDate().before(txtServiceDateFrom.getDate()))
						txtServiceDateTo.setDate(txtServiceDateFrom.getDate());
			}
		});
		this.addSearchControl("txtServiceDateFrom", txtServiceDateFrom);

		this.txtServiceDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		// This mirrors the From listener: a To earlier than From pulls From back to the To day.
		// After one of the pair sets the other, the pair is equal, so the other listener's
		// before() check is false and the changes stop there.
		this.txtServiceDateTo.getTextControl().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if (txtServiceDateTo.getDate() != null  &&  txtServiceDateFrom.getDate() != null)
					if (txtServiceDateTo.getDate().before(txtServiceDateFrom.getDate()))
						txtServiceDateFrom.setDate(txtServiceDateTo.getDate());
			}
		});
		this.addSearchControl("txtServiceDateTo", txtServiceDateTo);


		this.lblRequestDate = new MyLabel(parent, Messages.getString("DE_LA_DEMANDE"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		ControlDecorator.decorateWithHelp(lblRequestDate.getControl(), Messages.getString("DE_LA_DEMANDE_EXPLICATION"));
		// The request-date pair uses the same two-way clamping as the service-date pair.
		this.txtRequestDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		this.txtRequestDateFrom.getTextControl().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if (txtRequestDateTo.getDate() != null  &&  txtRequestDateFrom.getDate() != null)
					if (txtRequestDateTo.getDate().before(txtRequestDateFrom.getDate()))
						txtRequestDateTo.setDate(txtRequestDateFrom.getDate());
			}
		});
		this.addSearchControl("txtRequestDateFrom", txtRequestDateFrom);

		this.txtRequestDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		this.txtRequestDateTo.getTextControl().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if (txtRequestDateTo.getDate() != null  &&  txtRequestDateFrom.getDate() != null)
					if (txtRequestDateTo.getDate().before(txtRequestDateFrom.getDate()))
						txtRequestDateFrom.setDate(txtRequestDateTo.getDate());
			}
		});
		this.addSearchControl("txtRequestDateTo", txtRequestDateTo);


		this.lblSeenDate = new MyLabel(parent, Messages.getString("VU"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		// The seen-date pair uses the same clamping, so a partial or reversed interval can't reach
		// search() from this row.
		this.txtSeenDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		this.txtSeenDateFrom.getTextControl().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if (txtSeenDateTo.getDate() != null  &&  txtSeenDateFrom.getDate() != null)
					if (txtSeenDateTo.getDate().before(txtSeenDateFrom.getDate()))
						txtSeenDateTo.setDate(txtSeenDateFrom.getDate());
			}
		});
		this.addSearchControl("txtSeenDateFrom", txtSeenDateFrom);

		this.txtSeenDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		this.txtSeenDateTo.getTextControl().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if (txtSeenDateTo.getDate() != null  &&  txtSeenDateFrom.getDate() != null)
					if (txtSeenDateTo.getDate().before(txtSeenDateFrom.getDate()))
						txtSeenDateFrom.setDate(txtSeenDateTo.getDate());
			}
		});
		this.addSearchControl("txtSeenDateTo", txtSeenDateTo);


		this.lblSignedDate = new MyLabel(parent, Messages.getString("SIGNE"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		// The signed-date pair is clamped the same way. It is the last of the four pairs that
		// search() checks for a complete interval.
		this.txtSignedDateFrom = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		this.txtSignedDateFrom.getTextControl().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if (txtSignedDateTo.getDate() != null  &&  txtSignedDateFrom.getDate() != null)
					if (txtSignedDateTo.getDate().before(txtSignedDateFrom.getDate()))
						txtSignedDateTo.setDate(txtSignedDateFrom.getDate());
			}
		});
		this.addSearchControl("txtSignedDateFrom", txtSignedDateFrom);

		this.txtSignedDateTo = new MyCalendarText(parent, SWT.NONE, toolkit, true);
		this.txtSignedDateTo.getTextControl().addModifyListener(new ModifyListener(){
			public void modifyText(ModifyEvent e) {
				if (txtSignedDateTo.getDate() != null  &&  txtSignedDateFrom.getDate() != null)
					if (txtSignedDateTo.getDate().before(txtSignedDateFrom.getDate()))
						txtSignedDateFrom.setDate(txtSignedDateTo.getDate());
			}
		});
		this.addSearchControl("txtSignedDateTo", txtSignedDateTo);

// *********************************************************** ROW 1 *******************************************************************		

		
		this.lblName = new MyLabel(parent, Messages.getString("NOM_DU_TEST"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		this.txtName = new MyMaskedText(parent, SWT.SINGLE, toolkit);
		// Enter and Ctrl+Enter in the name field go through the base class's shared key listener.
		this.txtName.addKeyListener(this.enterCtrlEnterListener);
		this.addSearchControl("txtName", txtName);
		
		this.lblSeenStatus = new MyLabel(parent, Messages.getString("ETAT"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		this.cmbSeenStatus = new MyCombo(parent, SWT.READ_ONLY, toolkit);
		// setItemsWithNull puts an empty choice in front of the enum values. The
		// EnumWithValueAdapter lets the base class handle the enum selection when it works with
		// its registered search controls.
		this.cmbSeenStatus.setItemsWithNull(XLaboResultsProfessionnalStatus.values());
		this.addSearchControl("cmbSeenStatus", cmbSeenStatus, new EnumWithValueAdapter(XLaboResultsProfessionnalStatus.class));
		// These image-only push buttons have no text; each clears the combo to its left (status,
		// professional, other providers) through the listeners added further down.
		MyButton btnDeleteEtat = new MyButton(parent, null, SWT.PUSH, toolkit);
		btnDeleteEtat.setImage(ResourceGetter.getImage("images/delete_edit.gif")); //$NON-NLS-1$
		
		
		this.lblProfessionnal = new MyLabel(parent, Messages.getString("PROFESSIONNEL"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		// The professional combo is filled before it is registered, and its adapter wraps the same
		// combo instance.
		this.cmbProfessionnal = new ProfessionalBySiteCombo(parent, 65544, toolkit);
		this.cmbProfessionnal.fill();
		this.addSearchControl("cmbProfessionnal", cmbProfessionnal, new ProfessionalBySiteComboASearchAdapter(cmbProfessionnal));
		MyButton btnDeleteProf = new MyButton(parent, null, SWT.PUSH, toolkit);
		btnDeleteProf.setImage(ResourceGetter.getImage("images/delete_edit.gif")); //$NON-NLS-1$

		
		this.lblDispensateur = new MyLabel(parent, Messages.getString("AUTRES_DISPENSATEURS"), SWT.LEFT, toolkit);		//$NON-NLS-1$
		// The other-providers combo is built the same way as the professional combo, but search()
		// sends its id as setIdDispensateur.
		this.cmbDispensateur = new ProfessionalBySiteCombo(parent, 65544, toolkit);
		this.cmbDispensateur.fill();
		this.addSearchControl("cmbDispensateur", cmbDispensateur, new ProfessionalBySiteComboASearchAdapter(cmbDispensateur));
		MyButton btnDeleteDisp = new MyButton(parent, null, SWT.PUSH, toolkit);
		btnDeleteDisp.setImage(ResourceGetter.getImage("images/delete_edit.gif")); //$NON-NLS-1$
		
		this.chkOrderStatus = new MyButton(parent, Messages.getString("SLM_RESULTAT_FINAUX"), SWT.CHECK, toolkit);		//$NON-NLS-1$
		this.chkOrderStatus.setToolTipText(Messages.getString("SLM_RESULTAT_FINAUX_TTT"));		//$NON-NLS-1$
		
		this.chkFlagAnormalStatus = new MyButton(parent, Messages.getString("SLM_RESULTAT_ANORMAUX"), SWT.CHECK, toolkit); //$NON-NLS-1$
		this.chkFlagAnormalStatus.setToolTipText(Messages.getString("SLM_RESULTAT_ANORMAUX_TTT")); //$NON-NLS-1$
		
		this.chkHasExtremeValue = new MyButton(parent, Messages.getString("HAS_ETREME_VALUE"), SWT.CHECK, toolkit); //$NON-NLS-1$
		this.chkHasExtremeValue.setToolTipText(Messages.getString("HAS_ETREME_VALUE_TTT")); //$NON-NLS-1$
		
		
// *********************************************************** ROW 3 *******************************************************************		
		this.lblPatient = new MyLabel(parent, Messages.getString("PATIENT"), SWT.LEFT, toolkit); //$NON-NLS-1$
		// The patient picker is registered like the other criteria; search() reads only its data
		// object id.
		this.txtPatient = new PatientSearchText(parent, 4096, toolkit);
		this.addSearchControl("txtPatient", txtPatient);
		

		// Only widgetSelected acts; a default selection on the button does nothing.
		btnDeleteEtat.addSelectionListener (new SelectionListener () {
			public void widgetSelected(SelectionEvent e) {
				cmbSeenStatus.selectNone();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		});

		btnDeleteProf.addSelectionListener (new SelectionListener () {
			public void widgetSelected(SelectionEvent e) {
				cmbProfessionnal.selectNone();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		btnDeleteDisp.addSelectionListener (new SelectionListener () {
			public void widgetSelected(SelectionEvent e) {
				cmbDispensateur.selectNone();
			}
			
			public void widgetDefaultSelected(SelectionEvent e) {}
		});
		
		// The abnormal and extreme value filters exclude each other
		this.chkFlagAnormalStatus.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				// Only checking a box clears the other one. Unchecking leaves the other box as it
				// is, so both can end up off but never both on through these listeners.
				if(((Button)e.widget).getSelection()) {
					chkHasExtremeValue.setSelection(false);
				}
			}
		});
		this.chkHasExtremeValue.addSelectionListener(new SelectionAdapter () {
			public void widgetSelected(SelectionEvent e) {
				if(((Button)e.widget).getSelection()) {
					chkFlagAnormalStatus.setSelection(false);
				}
			}
		});

// *********************************************************** LAYOUTS *******************************************************************		
		FormData data;
		
		// Column edges as percentages of the section width: labels from 0 to 24, From fields from
		// the label column's right edge to 62, and To fields from the Debut header's right edge to
		// 100.
		final int dateRight = 24;
		final int debutRight = 62;
		final int finRight = 100;
		// Vertical offset, in pixels, that each date row keeps from the control above it.
		final int iTop = 1;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(dateRight);
		this.lblDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.lblDate.getControl());
		data.right = new FormAttachment(debutRight);
		this.lblDebut.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.lblDebut.getControl());
		data.right = new FormAttachment(finRight);
		this.lblFin.setLayoutData(data);

		data = new FormData();
		// Each date row hangs below the previous row's label, starting with the header label, so
		// inserting a row means re-chaining the top attachment of the row after it.
		data.top = new FormAttachment(this.lblDate.getControl(), iTop);
		data.left = new FormAttachment(0);
		this.lblServiceDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblDate.getControl(),  iTop);
		data.left = new FormAttachment(this.lblDate.getControl());
		data.right = new FormAttachment(debutRight);
		this.txtServiceDateFrom.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblDate.getControl(),  iTop);
		data.left = new FormAttachment(this.lblDebut.getControl());
		data.right = new FormAttachment(finRight);
		this.txtServiceDateTo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblServiceDate.getControl(), iTop);
		data.left = new FormAttachment(0);
		this.lblRequestDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblServiceDate.getControl(),  iTop);
		data.left = new FormAttachment(this.lblDate.getControl());
		data.right = new FormAttachment(debutRight);
		this.txtRequestDateFrom.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblServiceDate.getControl(),  iTop);
		data.left = new FormAttachment(this.lblDebut.getControl());
		data.right = new FormAttachment(finRight);
		this.txtRequestDateTo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblRequestDate.getControl(), iTop);
		data.left = new FormAttachment(0);
		this.lblSeenDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblRequestDate.getControl(),  iTop);
		data.left = new FormAttachment(this.lblDate.getControl());
		data.right = new FormAttachment(debutRight);
		this.txtSeenDateFrom.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblRequestDate.getControl(),  iTop);
		data.left = new FormAttachment(this.lblDebut.getControl());
		data.right = new FormAttachment(finRight);
		this.txtSeenDateTo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSeenDate.getControl(), iTop);
		data.left = new FormAttachment(0);
		this.lblSignedDate.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSeenDate.getControl(),  iTop);
		data.left = new FormAttachment(this.lblDate.getControl());
		data.right = new FormAttachment(debutRight);
		this.txtSignedDateFrom.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSeenDate.getControl(),  iTop);
		data.left = new FormAttachment(this.lblDebut.getControl());
		data.right = new FormAttachment(finRight);
		this.txtSignedDateTo.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSignedDate.getControl(), iTop);
		data.left = new FormAttachment(0);
		// Name and status share one row: the name takes 0 to 43 percent, and the status label and
		// combo start 5 pixels past 43 percent.
		data.right = new FormAttachment(43);
		this.lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.lblName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(43);
		this.txtName.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSignedDate.getControl(), iTop);
		data.left = new FormAttachment(43, 5);
		data.right = new FormAttachment(100);
		this.lblSeenStatus.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSeenStatus.getControl());
		data.right = new FormAttachment(100);
		// The delete button is pinned to the right edge first, and the combo's right side attaches
		// to the button, so the combo takes whatever width is left.
		btnDeleteEtat.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblSeenStatus.getControl());
		data.left = new FormAttachment(43, 5);
		data.right = new FormAttachment(btnDeleteEtat.getControl());
		this.cmbSeenStatus.setLayoutData(data);

		
		data = new FormData();
		data.top = new FormAttachment(this.txtName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.lblProfessionnal.setLayoutData(data);

		data = new FormData();
		// The combo row sits below the professional label with the offset from
		// UI.getAjustedPosition rather than iTop; the same offset is used for the other-providers
		// row and the patient field.
		data.top = new FormAttachment(this.lblProfessionnal.getControl(), UI.getAjustedPosition());
		data.right = new FormAttachment(100);
		btnDeleteProf.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblProfessionnal.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(btnDeleteProf.getControl());
		this.cmbProfessionnal.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.cmbProfessionnal.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.lblDispensateur.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblDispensateur.getControl(), UI.getAjustedPosition());
		data.right = new FormAttachment(100);
		btnDeleteDisp.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblDispensateur.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(btnDeleteDisp.getControl());
		this.cmbDispensateur.setLayoutData(data);

		// The check boxes form a two-column grid split at 50 percent. The extreme-value box shares
		// the patient label's row, in the right half.
		data = new FormData();
		data.top = new FormAttachment(this.cmbDispensateur.getControl(), iTop);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		this.chkOrderStatus.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(this.cmbDispensateur.getControl(), iTop);
		data.left = new FormAttachment(this.chkOrderStatus.getControl());
		data.right = new FormAttachment(100);
		this.chkFlagAnormalStatus.setLayoutData(data);
		

		data = new FormData();
		data.top = new FormAttachment(this.chkOrderStatus.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		this.lblPatient.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.chkOrderStatus.getControl());
		data.left = new FormAttachment(this.lblPatient.getControl());
		data.right = new FormAttachment(100);
		this.chkHasExtremeValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblPatient.getControl(), UI.getAjustedPosition());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.txtPatient.setLayoutData(data);
		
		
		
// *********************************************************** INIT. *******************************************************************		
		this.txtServiceDateFrom.setDate(LocalDate.today().plusMonth(-3));
		this.txtServiceDateTo.setDate(LocalDate.today());
	}

	@Override
	protected void search() throws ErrorWhileSearchingException {
		// An interval counts only when both of its ends are set. A pair with just From or just To
		// doesn't satisfy the check.
		boolean hasAtLeastOneDate =
				(this.txtServiceDateFrom.getDate() != null && this.txtServiceDateTo.getDate() != null) ||
				(this.txtRequestDateFrom.getDate() != null && this.txtRequestDateTo.getDate() != null) ||
				(this.txtSeenDateFrom.getDate() != null && this.txtSeenDateTo.getDate() != null) ||
				(this.txtSignedDateFrom.getDate() != null && this.txtSignedDateTo.getDate() != null)
				;
		
		if(!hasAtLeastOneDate) {
			// Without a complete interval, the user gets a message and no request is sent.
			this.setMessage(Messages.getString("MSG_AT_LEAT_ONE_DATE_INTERVAL")); //$NON-NLS-1$
			return;
		}
		
		
		XLaboResultsProfessionnalQuery container = new XLaboResultsProfessionnalQuery();

    	if (this.cmbSeenStatus.getSelection() != null) {
    		container.setStatus(this.cmbSeenStatus.getSelection());
    	}

   		// The id is sent only when there is a selection and the combo text is not blank. A
   		// selection left behind after the text is cleared is therefore not used.
   		if (this.cmbProfessionnal.getSelection() != null  &&  StringUtils.isNotBlank(this.cmbProfessionnal.getMyCombo().getText())) {
   			container.setIdProfessionnal(this.cmbProfessionnal.getSelection().getId());
    	}        
    	
   		if (this.cmbDispensateur.getSelection() != null  &&  StringUtils.isNotBlank(this.cmbDispensateur.getMyCombo().getText())) {
   			container.setIdDispensateur(this.cmbDispensateur.getSelection().getId());
    	}

		if (this.chkOrderStatus.getSelection()) {
    		// Checking the box sends an order status of 10.
    		container.setOrderStatus(new Integer(10));
    	}
		
		if(this.chkFlagAnormalStatus.getSelection()) {
			container.setResultFlag(XLaboResultsFlag.ANORMAL);
		}

		if(this.chkHasExtremeValue.getSelection()) {
			container.setHasExtremeValues(Boolean.TRUE);
		}

		if(this.txtPatient.getDataObjectId() != null) {
			container.setIdPatient(this.txtPatient.getDataObjectId());
		}
		
		
		// All four ranges are set as closed intervals whatever their contents, so a pair left
		// empty or half-filled is still passed to the query.
		container.setDateRangeService(new LocalDateRange(this.txtServiceDateFrom.getDate(), this.txtServiceDateTo.getDate(), RangeNotation.CLOSED));
		container.setDateRangeRequest(new LocalDateRange(this.txtRequestDateFrom.getDate(), this.txtRequestDateTo.getDate(), RangeNotation.CLOSED));
		container.setDateRangeSeen(new LocalDateRange(this.txtSeenDateFrom.getDate(), this.txtSeenDateTo.getDate(), RangeNotation.CLOSED));
		container.setDateRangeSigned(new LocalDateRange(this.txtSignedDateFrom.getDate(), this.txtSignedDateTo.getDate(), RangeNotation.CLOSED));
		// The name is trimmed and then has its repeated spaces reduced by removeMultiSpace before
		// it is sent.
		container.setName(StringUtils.removeMultiSpace(this.txtName.getText().trim()));

		JobCallback callback = null;
		try {
			callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {  //$NON-NLS-1$
	    		// On success, the response object is cast to the list of result rows and handed to
	    		// searchResponse.
	    		public void responseReceived(ReturnObject response) {
	    			searchResponse((List<XBaseLaboResultsProfessionnal>)response.getObj());
	    		}
	    		
	    		@Override
	    		public void exception(Exception e) {
	    			super.exception(e);
	    			searchResponse(null);
	    		}
	    	};
	    	LaboResultsAccessorClient.getInstance().findLaboResultsProfessionnal(
	    			Application.get().getGlobalInstances().getSession(), callback, container);

		} catch (CannotConnectToServerException e) {
			// When the server can't be reached, the user is told, any live callback is killed, and
			// the error is rethrown wrapped for the base class.
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed())
				callback.kill();
			throw new ErrorWhileSearchingException(e);

		} catch (Exception e) {
			// Any other exception is only logged and the callback killed. search() then returns
			// normally, with no table update.
			logger.log(Level.SEVERE, "Erreur", e); //$NON-NLS-1$
			if (callback != null && !callback.killed())
				callback.kill();
		}
	}
	
	private void searchResponse(final List<XBaseLaboResultsProfessionnal> list) {
    	// The callback can arrive off the UI thread, so the widget work runs through syncExec on
    	// the display thread, and the caller waits until it finishes.
    	Display.getDefault().syncExec(new Runnable(){
    		@Override
			public void run() {
    			try {
			    	// If the panel was disposed while the request was pending, the result is
			    	// dropped.
			    	if (!parent.isDisposed()) {
		    			// isProf is true only when the session user has a role list that contains
		    			// HEALTHCARE_PROVIDER or STAGIAIRE; a missing user or role list leaves it
		    			// false.
		    			boolean isProf = false;
		     			if (Application.get().getGlobalInstances().getSession().getUser() != null
		     					&&  Application.get().getGlobalInstances().getSession().getUser().getRole() != null)
		     				isProf = (Application.get().getGlobalInstances().getSession().getUser().getRole().contains(XUserRole.HEALTHCARE_PROVIDER) ||
		     					  Application.get().getGlobalInstances().getSession().getUser().getRole().contains(XUserRole.STAGIAIRE));

		     			
			    		// A null list, as passed on error, gives zero rows and so ends in the
			    		// no-data branch.
			    		SearchItem[] items = new SearchItem[list == null ? 0 : list.size()];
			    		int i = 0;
		    			while (i < items.length) {
		    				XBaseLaboResultsProfessionnal labo = list.get(i);
		    				// The row text order depends on isProf. For a description "Glucose"
		    				// and lab number 123, a professional sees "Glucose [123]" and other
		    				// users see "[123] Glucose".
		    				items[i] = new SearchItem(labo, isProf ? labo.getStr() + " [" + labo.getLabNo() + "]" :  //$NON-NLS-1$ //$NON-NLS-2$
		    					  										 "[" + labo.getLabNo() + "] " + labo.getStr());  //$NON-NLS-1$ //$NON-NLS-2$
		    				i++;
		    			}
		
		    			// The too-much-data message is shown when the row count exceeds four times
		    			// the user's return list length; for a length of 50, that means 201 or
		    			// more rows. The rows are still loaded either way.
		    			if (Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength() * 4 < i)
		    				setMessage(MSG_TROP_DONNEES);
		    			else if (i == 0) {
		    				setMessage(MSG_AUCUNES_DONNEES);
		    				txtName.setFocus();
		    			} else setMessage(null);
		
		    			// The table is loaded and the reference-control callback runs in every
		    			// branch, including when there are no rows.
		    			loadSearchListInTable(items);
		    			callbackContainerReferenceControlFromTableItems();
			    	}
    			} catch (RuntimeException e) {
    				logger.log(Level.SEVERE, "Erreur", e);  //$NON-NLS-1$
    			}
    		}
    	});
	}
	
	@Override
	protected void processSelection(SearchItem item) {
		// An editor opens only when there is no reference control or it isn't an
		// IReferenceControl.
		if (getReferenceControl() == null  ||  !(getReferenceControl() instanceof IReferenceControl)) {
			if (item != null) {
				XBaseLaboResultsProfessionnal x = (XBaseLaboResultsProfessionnal) item.getData();
				// The editor works on a clone, so the row's object in the list stays separate from
				// what the editor edits.
				EditorInput input = new EditorInput(x.clone());
				// A successfully opened editor is recorded against its search item in the base
				// class map.
				IEditorPart editor = BaseEditor.openEditorSafe(input, LaboResultsEditor.class.getName());
				if(editor != null) {
					getEditorsFromSearchItem().put(item, editor);
				}
				// After a successful open, the list object is marked SEEN unless it already has
				// SEEN or TO_RESOLVE. Since the editor holds a clone, only the list's copy changes
				// here.
				if(editor != null && !x.getStatus().contains(XLaboResultsProfessionnalStatus.TO_RESOLVE) && !x.getStatus().contains(XLaboResultsProfessionnalStatus.SEEN)) {
					x.addXLaboResultsProfessionnalStatus(XLaboResultsProfessionnalStatus.SEEN);
				}
			}
		}
	}
	
	/**
	 * No context menu is shown for this result table.
	 */
	@Override
	protected void showContextMenu(Control parent) {
	}
	
	@Override
	public void reset() {
		// Besides the base reset, the patient, request, seen and signed dates, name and status are
		// cleared, and the service interval goes back to the three-months-to-today default.
		super.reset();
		this.txtPatient.setDataObject(null);
		
		this.txtRequestDateFrom.setDate(null);
		this.txtRequestDateTo.setDate(null);
		this.txtServiceDateFrom.setDate(LocalDate.today().plusMonth(-3));
		this.txtServiceDateTo.setDate(LocalDate.today());
		this.txtSeenDateFrom.setDate(null);
		this.txtSeenDateTo.setDate(null);
		this.txtSignedDateFrom.setDate(null);
		this.txtSignedDateTo.setDate(null);
		
		this.txtName.clear();
		this.cmbSeenStatus.selectNone();
		
		this.cmbProfessionnal.selectNone();
	}
	

	@Override
	protected void createNew() {
		// This always throws; the new button is turned off in createMyControl.
		throw new UnsupportedOperationException();
	}

	public void setProfessionnal(XBaseProfessionnal professionnal) {
		// A null argument clears both professional combos; otherwise the same professional is
		// selected in both.
		if(professionnal == null) {
			this.cmbProfessionnal.selectNone();
			this.cmbDispensateur.selectNone();
		} else {
			this.cmbProfessionnal.select(professionnal);
			this.cmbDispensateur.select(professionnal);
		}	
	}
	public void setPatient(IPatient patient) {
		// The patient is passed to the picker through its callback method.
		this.txtPatient.callback(patient);
	}
	
	@Override
	protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
		// Both overrides return null.
		return null;
	}

	@Override
	protected String getPreferencesKeys() {
		return null;
	}
}
