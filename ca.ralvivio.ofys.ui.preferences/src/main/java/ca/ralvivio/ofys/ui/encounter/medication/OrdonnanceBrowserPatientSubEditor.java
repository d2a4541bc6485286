/*
 * Shows a patient's prescriptions between two dates, split into an active tree and a ceased tree.
 * createMyControl builds a date and button bar above the two trees. The button runs search, which
 * asks the server asynchronously and posts fill to the UI thread when the answer arrives.
 * showDataObjectOverride resets the view when the patient changes, enables the controls only when
 * a patient is present, and hides the button and trees when the patient's consents do not grant
 * the current user access. print and isPrintAllowed reuse the same dates, patient id and tree
 * visibility, so consent rules also govern printing.
 */
package ca.ralvivio.ofys.ui.encounter.medication;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.EncounterAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPrescriptionReportData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XConsentement;
import ca.ralvivio.ofys.ui.controls.BaseSubEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.encounter.medication.editor.ActivePrescriptionByGroupLabelProvider;
import ca.ralvivio.ofys.ui.encounter.medication.editor.InactivePrescriptionByGroupLabelProvider;
import ca.ralvivio.ofys.ui.encounter.medication.editor.PrescriptionByGroupContentProvider;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Patient sub-editor that is also printable through IPrintable.
 */
public class OrdonnanceBrowserPatientSubEditor extends BaseSubEditor implements IPrintable {
	
	/**
	 * Labels are looked up once, when the class is loaded, so a locale change afterwards does not
	 * reach them.
	 */
	private static final String AFFICHER = Messages.getString("OrdonnanceWebBrowserEditor.AFFICHER"); //$NON-NLS-1$
	private static final String DATE_FIN = Messages.getString("OrdonnanceWebBrowserEditor.DATE_FIN"); //$NON-NLS-1$
	private static final String DATE_DEBUT = Messages.getString("OrdonnanceWebBrowserEditor.DATE_DEBUT"); //$NON-NLS-1$
	private static final String MEDICATIONS_ACTIVES = Messages.getString("MEDICATIONS_ACTIVES");
	private static final String MEDICATIONS_CESSEES = Messages.getString("MEDICATIONS_CESSEES");
	
	private MyCalendarText txtDebut;
	private MyCalendarText txtFin;
	private MyButton btnShow;
	private MyLabel lblActiveMedication; 
	private MyLabel lblInactiveMedication;
	private TreeViewer inactiveMedicationTree;
	private TreeViewer activeMedicationTree;
	/**
	 * The last patient shown, compared by identity to detect a patient switch and reset the dates
	 * and trees.
	 */
	private XPatient oldPatient;
	
	private ActivePrescriptionByGroupLabelProvider activePrescriptionByGroupLabelProvider;
	private InactivePrescriptionByGroupLabelProvider inactivePrescriptionByGroupLabelProvider;

	
	
	public OrdonnanceBrowserPatientSubEditor() {
		super();
	}

	public OrdonnanceBrowserPatientSubEditor(PatientMultiEditor parentEditor) {
		super(parentEditor);
	}

	@Override
	public void createMyControl(Composite parent) {
		Composite upperSection = toolkit.createComposite(parent);
		MyLabel lblDebut = new MyLabel(upperSection, DATE_DEBUT,SWT.NONE,toolkit);
		MyLabel lblFin = new MyLabel(upperSection, DATE_FIN,SWT.NONE,toolkit);
		txtDebut = new MyCalendarText(upperSection, toolkit);
		// Default search range runs from 1 January 2000 to today. clear restores the same range.
		txtDebut.setDate(LocalDate.from(1, 1, 2000));
		txtFin = new MyCalendarText(upperSection, toolkit);
		txtFin.setDate(LocalDate.today());
		btnShow = new MyButton(upperSection, AFFICHER,SWT.PUSH,toolkit);
		// The button is the only trigger for a search: nothing is fetched automatically when a
		// patient is shown.
		btnShow.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				OrdonnanceBrowserPatientSubEditor.this.search();
			}
		});
		
		Composite lowerSection = toolkit.createComposite(parent, SWT.NONE);
		{
			lblActiveMedication = new MyLabel(lowerSection, MEDICATIONS_ACTIVES, SWT.NONE, toolkit);
			// Both trees use the same grouping content provider and differ only in label provider
			// and in the list fill hands them.
			activeMedicationTree = new CheckboxTreeViewer(toolkit.createTree(lowerSection, SWT.NONE));
			activeMedicationTree.getTree().setLinesVisible(false);
			activeMedicationTree.getTree().setHeaderVisible(false);
			activeMedicationTree.setContentProvider(new PrescriptionByGroupContentProvider());
			activeMedicationTree.getTree().setFont(ResourceGetter.getFontNormal());
			// Lets the single column follow its content. fill calls
			// UI.autoAdjustColumnWidthToContent again after each new input.
			UI.decorateTreeWithAutoAdjustColumnWidthToContent(activeMedicationTree.getTree());
			
			TreeViewerColumn c4 = new TreeViewerColumn(activeMedicationTree, SWT.NONE);
			c4.getColumn().setMoveable(false);
			// Only an initial width for the one column; the automatic adjustment above and in fill
			// changes it later.
			c4.getColumn().setWidth(1000);
			activePrescriptionByGroupLabelProvider = new ActivePrescriptionByGroupLabelProvider();
			c4.setLabelProvider(activePrescriptionByGroupLabelProvider);
			
			lblInactiveMedication = new MyLabel(lowerSection, MEDICATIONS_CESSEES, SWT.NONE, toolkit);
			inactiveMedicationTree = new CheckboxTreeViewer(toolkit.createTree(lowerSection, SWT.NONE));
			inactiveMedicationTree.getTree().setLinesVisible(false);
			inactiveMedicationTree.getTree().setHeaderVisible(false);
			inactiveMedicationTree.setContentProvider(new PrescriptionByGroupContentProvider());
			inactiveMedicationTree.getTree().setFont(ResourceGetter.getFontNormal());
			UI.decorateTreeWithAutoAdjustColumnWidthToContent(inactiveMedicationTree.getTree());
			
			TreeViewerColumn c5 = new TreeViewerColumn(inactiveMedicationTree, SWT.NONE);
			c5.getColumn().setMoveable(false);
			c5.getColumn().setWidth(1000);
			inactivePrescriptionByGroupLabelProvider = new InactivePrescriptionByGroupLabelProvider();
			c5.setLabelProvider(inactivePrescriptionByGroupLabelProvider);
			
			
			
			
			FormLayout layout2 = new FormLayout();
			layout2.spacing = 5;
			layout2.marginLeft = 10;
			layout2.marginRight = 10;
			layout2.marginTop = 10;
			layout2.marginBottom = 10;
			lowerSection.setLayout(layout2);

			FormData data;
			data = new FormData();
			data.top = new FormAttachment(0); 
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			lblActiveMedication.setLayoutData(data);
			
			data = new FormData();
			// Attaching the top to the label control places the tree directly under its label,
			// with the layout's 5-pixel spacing between them.
			data.top = new FormAttachment(lblActiveMedication.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			// The active tree ends at 49% of the section height, so the ceased label and tree
			// share the lower half.
			data.bottom = new FormAttachment(49);
			activeMedicationTree.getControl().setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(activeMedicationTree.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			lblInactiveMedication.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(lblInactiveMedication.getControl());
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			// The ceased tree stretches to the bottom edge and takes whatever height remains.
			data.bottom = new FormAttachment(100);
			inactiveMedicationTree.getControl().setLayoutData(data);
		}

		
		FormData data;
		// The outer layout stacks the bar above the trees; lowerSection ends 1 pixel above the
		// parent's bottom edge.
		parent.setLayout(new FormLayout());
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		upperSection.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(upperSection);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100, -1);
		lowerSection.setLayoutData(data);
		
		FormLayout layout1 = new FormLayout();
		layout1.spacing = 5;
		layout1.marginLeft = 10;
		layout1.marginRight = 10;
		layout1.marginTop = 10;
		layout1.marginBottom = 10;
		upperSection.setLayout(layout1);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblDebut.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		// Start and end dates line up in columns at 0% and 20% of the bar width, and the button
		// sits at 40%.
		data.left = new FormAttachment(20);
		lblFin.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDebut.getControl());
		data.left = new FormAttachment(0);
		txtDebut.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDebut.getControl());
		data.left = new FormAttachment(20);
		txtFin.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(lblDebut.getControl());
		data.left = new FormAttachment(40);
		data.width = MyButton.getStandardButtonWidth();
		btnShow.setLayoutData(data);
	}
	
	/**
	 * Needs a current patient, since getId is called on it without a null check; the button is
	 * disabled when there is none. A patient whose id is null is skipped, so there is no request
	 * and the trees keep their content.
	 */
	protected void search() {
		final XPatient searchedPatient = getPatient();
		Integer patientId = searchedPatient.getId();
		if (patientId !=null) {	
			JobCallback callback = null;
			try {
				// Filling the trees happens only inside this callback, never on the calling
				// thread.
				callback = new JobCallback(Messages.getString("RECHERCHE"),DefaultStatusHandler.getInstance()) {//$NON-NLS-1$
					@SuppressWarnings("unchecked")
					@Override
					public void responseReceived(final ReturnObject response) {
						// The response arrives off the UI thread, so filling the trees is posted
						// to the display thread. It is skipped if the editor was closed or the
						// patient changed in the meantime.
						Display.getDefault().asyncExec(new Runnable() {
							@Override
							public void run() {
								// The patient is compared by identity with the one captured at
								// search time. If another patient is shown by then, or the editor
								// is closed, the late answer is dropped.
								if (!OrdonnanceBrowserPatientSubEditor.this.isDisposed()
										&& OrdonnanceBrowserPatientSubEditor.this.getPatient() == searchedPatient) {
									OrdonnanceBrowserPatientSubEditor.this.fill((List<XPrescription>) response.getObj());
								}
							}
						});
					}
				};
				
				// The request sends the session, callback, start and end dates and patient id; its
				// answer is expected to be a List of XPrescription.
				EncounterAccessorClient.getInstance().findPrescriptionsByPatient(
						Application.get().getGlobalInstances().getSession(),
						callback,
						txtDebut.getDate(), 
						txtFin.getDate(), 
						patientId);
			}catch (CannotConnectToServerException e1) {
				MessageUtil.cannotConnectToServerExceptionMsg();
				fill(null);
				if (callback!=null && (!callback.killed())) {
					callback.kill();
				}
			}catch (Exception e1) {
				fill(null);
				Log.severe(e1);
				if (callback!=null && (!callback.killed())) {
					callback.kill();
				}
			}
		}
	}
	
	/**
	 * A null list gives two empty trees. A prescription goes to the active tree only when
	 * isActiveNow returns TRUE; false or null puts it in the ceased tree. Example: three results
	 * with true, null and false give one active and two ceased.
	 */
	protected void fill(List<XPrescription> prescriptions) {
		List<XPrescription> actives = new ArrayList<>();
		List<XPrescription> inactives = new ArrayList<>();
		if (prescriptions!=null) {
			for (XPrescription p : prescriptions) {
				if (Boolean.TRUE.equals(p.isActiveNow())) {
					actives.add(p);
				}else {
					inactives.add(p);
				}
			}
		}
		
		inactiveMedicationTree.setInput(inactives);
		activeMedicationTree.setInput(actives);
		
		// Column widths are recomputed after the new input so that the text is not cut off.
		UI.autoAdjustColumnWidthToContent(activeMedicationTree.getTree());
		UI.autoAdjustColumnWidthToContent(inactiveMedicationTree.getTree());
	}
	
	@Override
	public void showDataObjectOverride() {
	    // Runs whenever the shown data object changes. A different patient object resets the dates
	    // and empties the trees; the same object keeps results already listed.
	    XPatient patient = getPatient();
	    if (this.oldPatient != patient) {
		    this.oldPatient = patient;
	        clear();
	    }
	    // With no patient, the dates and button are disabled, and the visibility set for the last
	    // patient stays as it was.
	    boolean enable = patient != null;
	    
	    boolean showDossierClinique = true;
	    txtDebut.setEnabled(enable);
	    txtFin.setEnabled(enable);
	    btnShow.setEnabled(enable);
	    
	    if (patient != null) {
	    	boolean showToAll = true;
		    XConsentement consent = null;
		    Integer idUser = Application.get().getGlobalInstances().getSession().getUser().getId();
	    	// Access rules: with no consent records everyone may see the data. With records, only
	    	// the first record whose anchor user is the current user decides, through
	    	// hasRightDossier. Example: two records for other users hide the data; a matching
	    	// record with the right shows it.
	    	if(patient.getConsentement()!=null
	    			&& patient.getConsentement().size() >0){
	    		showToAll = false;
	    		for(XConsentement consentement : patient.getConsentement()){
	    			if(consentement.getIdUserAnchor().equals(idUser)){
	    				consent = consentement;
	    				break;
	    			}
	    		}
	    	}
	    	
	    	boolean checkDroit = false;
	    	
	    	if(!showToAll && consent!=null){
	    		checkDroit = true;
	    	}
	    	
	    	//si showToAll = true on n'a pas besoin de verifier user
	    	showDossierClinique = showToAll ? true : (checkDroit ? consent.hasRightDossier() : false);
	    	
	    	// The button and both trees are hidden together, which also makes isPrintAllowed
	    	// return false.
	    	this.btnShow.setVisible(showDossierClinique);
	    	this.activeMedicationTree.getTree().setVisible(showDossierClinique);
	    	this.inactiveMedicationTree.getTree().setVisible(showDossierClinique);
	    }
	}
	
	/**
	 * Restores the default date range and empties both trees. It is called only when the patient
	 * changes.
	 */
	private void clear() {
	    txtDebut.setDate(LocalDate.from(1, 1, 2000));
	    txtFin.setDate(LocalDate.today());
		
	    this.activeMedicationTree.setInput(Collections.emptyList());
	    this.inactiveMedicationTree.setInput(Collections.emptyList());
	}
	
	/**
	 * Casts the editor input and its data object without checks, so a missing or different input
	 * fails here.
	 */
	protected XPatient getPatient() {
		return (XPatient) ((EditorInput)this.getEditorInput()).getCompleteDataObject();
	}
	
	@Override
	public void load() {
	}
	@Override
	public void print() {
		XPatient patient = getPatient();
		if (isPrintAllowed()) {
			XPrescriptionReportData data = new XPrescriptionReportData();
			data.setDateStart(txtDebut.getDate());
			data.setDateEnd(txtFin.getDate());
			data.setPatientId(patient.getId());
			PrintDialog2 dialog = new PrintDialog2(getSite().getShell(), data);
			dialog.open();
		}
	}
	@Override
	public boolean isPrintAllowed() {
		XPatient patient = getPatient();
		if (patient != null && patient.getId() != null && activeMedicationTree.getTree().getVisible()) {
			return true;
		}else {
			return false;
		}
	}
}
