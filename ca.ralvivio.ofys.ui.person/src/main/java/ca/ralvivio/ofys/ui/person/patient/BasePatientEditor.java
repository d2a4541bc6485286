/*
 * Builds the patient part of a person editor on top of BasePersonEditor. It hides the inherited
 * user section and places an optional DSQ search section and the patient section at the top. The
 * extended area stacks professional, drug store, identifier, alert and consent controls.
 * Visibility comes from two admin flags read from the session user when the editor is built, and
 * every section hidden for admin-only users also gets a zero layout height. The site combo and the
 * site list are narrowed to work sites, and subclasses supply the patient through getPatient.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.BaseMultiEditor;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.BasePersonEditor;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.consent.PatientConsentsControl;
import ca.ralvivio.ofys.ui.person.identifiers.PatientIdentifiersControl;
import ca.ralvivio.ofys.ui.person.patientAlerts.PatientAlertsControl;
import ca.ralvivio.ofys.ui.person.professionnal.PatientProfessionnalControl;
import ca.ralvivio.ofys.ui.person.site.DrugStoreSitesControl;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.util1.PredicateA;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

public  abstract class BasePatientEditor extends BasePersonEditor {

	/**
	 * Resolved once, when the class is loaded, and used as the patient section title.
	 */
	private final static String PATIENT=Messages.getString("PATIENT"); //$NON-NLS-1$
  	
	protected PatientControl patient;
  	protected FontAwareSection sectionPatient;
 	
  	protected PatientConsentsControl patientConsentsControl;
  	protected PatientIdentifiersControl patientIdentifiersControl;
  	protected PatientAlertsControl patientAlertsControl;
  	protected DrugStoreSitesControl drugStoreSiteControl;
  	protected PatientProfessionnalControl patientProfessionnalControl;
  	
  	/**
  	 * Both flags are final, so a role change during the session does not reach an open editor.
  	 * isOnlyAdmin hides most patient sections, while isAdmin alone decides whether consents are
  	 * shown.
  	 */
  	protected final boolean isAdmin = Application.get().getGlobalInstances().getSession().getUser().isAdmin();
  	protected final boolean isOnlyAdmin = Application.get().getGlobalInstances().getSession().getUser().isOnlyAdmin();
	

	
	/**
	 * Stays null when the DSQ check does not return TRUE, and createSubControl uses that null to
	 * pick the layout branch.
	 */
	private FontAwareSection sectionDsq;
	private MyButton btnSearchDSQ;
	
  	
  	
	 /**
	  * Constructor for BasePatientEditor.
	  */
	 public BasePatientEditor(BaseMultiEditor parentEditor) {
		super(parentEditor);
		contactControlShowValidationStatus=true;
		addressControlShowValidationStatus=true;
	 }

	 @Override
	public void createMyControl(Composite parent) {
		super.createMyControl(parent);
		// The inherited user section is both hidden and disabled, so it is neither shown nor
		// editable in a patient editor.
		userControl.setVisible(false);
		sectionUser.setVisible(false);
		userControl.setEnabled(false);
		sectionUser.setEnabled(false);
	}

	/* (non-Javadoc)
	  * @see ca.ralvivio.ofys.ui.controls.BaseEditor#createSubControl(org.eclipse.swt.widgets.Composite)
	  */
	 @Override
	 public void createSubControl(Composite parent) {
  		parent.setLayout(new FormLayout());

  		// Any result other than Boolean.TRUE, null included, skips the DSQ section and leaves
  		// sectionDsq and btnSearchDSQ null.
  		if(Boolean.TRUE.equals(UI.genericExecuteCommandSafe(PersonUiPlugin.getDefault(), "ca.ralvivio.ofys.ui.dsq.IsDSQEnabled", true))){
  			sectionDsq=new FontAwareSection(parent,66,toolkit);
	  		sectionDsq.setText(Messages.getString("DOSSIER_SANTE_QUEBEC"));
	  		toolkit.createCompositeSeparator(sectionDsq);
	  		Composite sectionDsqControl=toolkit.createComposite(sectionDsq);
	  		sectionDsqControl.setLayout(UI.newFormLayout(5,5));
	  		sectionDsq.setClient(sectionDsqControl);
	  		
	  		btnSearchDSQ=new MyButton(sectionDsqControl, Messages.getString("RECHERCHER_LE_PATIENT_AU_DSQ"), SWT.PUSH, toolkit);
	  		btnSearchDSQ.addSelectionListener(new SelectionAdapter(){
	  			@Override
	  			public void widgetSelected(SelectionEvent e) {
	  				try {
	  					// A failure of the command is reported through MessageUtil on the editor's
	  					// shell instead of escaping the listener.
	  					UI.genericExecuteCommand(PersonUiPlugin.getDefault(), "ca.ralvivio.ofys.ui.dsq.FindCandidateAction");
	  				} catch (Exception ex) {
	  					MessageUtil.show(getSite().getShell(), ex);
	  				}
	  			}
	  		});

  		}
  		
  		
		// The patient section goes into getSubComposite(), while the DSQ section goes into parent.
		sectionPatient=new FontAwareSection(getSubComposite(),66,toolkit);
		toolkit.createCompositeSeparator(sectionPatient);  		
		sectionPatient.setText(PATIENT);
		
  		
  		// The cast requires the parent editor to be a PatientMultiEditor, or a ClassCastException
  		// is thrown here.
  		patient=new PatientControl(sectionPatient,toolkit,(PatientMultiEditor)getParentEditor());
  		sectionPatient.setClient(patient);

  		// Hiding alone would leave a blank area, so the layout data below also sets height 0 for
  		// admin-only users.
  		sectionPatient.setVisible(!isOnlyAdmin);
  		if(sectionDsq!=null) {
  			sectionDsq.setVisible(!isOnlyAdmin);
  		
	  		// DSQ section at the top at full width, with the patient section attached directly
	  		// beneath it.
	  		FormData data=new FormData();
	  		data.top=new FormAttachment(0); 	
	  		data.left=new FormAttachment(0);
	  		data.right=new FormAttachment(100);
			if(isOnlyAdmin)data.height=0;
	  		sectionDsq.setLayoutData(data);
	  		
	  		data=new FormData();
	  		data.top=new FormAttachment(0); 	
	  		data.left=new FormAttachment(0);
	  		btnSearchDSQ.setLayoutData(data);
	  		
	  		data=new FormData();
	  		data.top=new FormAttachment(sectionDsq,0); 	
	  		data.left=new FormAttachment(0,0);
	  		data.right=new FormAttachment(100,0);
			if(isOnlyAdmin)data.height=0;
	  		sectionPatient.setLayoutData(data);
  		}else {
	  		// Without the DSQ section, the patient section takes the top position itself.
	  		FormData data=new FormData();
	  		data.top=new FormAttachment(0,0); 
	  		data.left=new FormAttachment(0,0);
	  		data.right=new FormAttachment(100,0);
			if(isOnlyAdmin)data.height=0;
			sectionPatient.setLayoutData(data);
  		}
  		
		
	}

	/* (non-Javadoc)
	 * @see ca.ralvivio.ofys.ui.person.BasePersonEditor#createSubControlEx(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createSubControlEx(Composite parent) {
		parent.setLayout(new FormLayout());

		
		
		// These controls are created first; their visibility and stacking order are set at the end
		// of the method.
		patientConsentsControl=new PatientConsentsControl(parent, toolkit, (PatientMultiEditor)getParentEditor());
		patientProfessionnalControl=new PatientProfessionnalControl(parent, (PatientMultiEditor)getParentEditor(), toolkit);
		drugStoreSiteControl=new DrugStoreSitesControl(parent,getParentEditor(),toolkit);
			
		// The existing predicate is wrapped, not replaced: a site is listed only if the original
		// predicate accepts it (or there is none), the site is non-null and getIsWorkSite is TRUE.
		// For example, with no original predicate, a site whose getIsWorkSite is null is hidden.
		final PredicateA<XSite> original=siteControl.getCmbSite().getDisplayPredicate();
		siteControl.getCmbSite().setDisplayPredicate(new PredicateA<XSite>(){
			@Override
			public boolean evaluate(XSite e) {
				if( ((original!=null && original.evaluate(e)) || original==null ) && e!=null && Boolean.TRUE.equals(e.getIsWorkSite()))return true;
				return false;
			}
		});

		// The combo's items are set again from a copy of its current list right after the
		// predicate change.
		siteControl.getCmbSite().setItems(new ArrayList<XSite>(siteControl.getCmbSite().getItems()));
		
		// A person site is listed only when its id resolves to a site through SitePlugin and it
		// was added as WORK_SITE; null entries and unknown sites are rejected.
		siteControl.setDisplayPredicate(new PredicateA<XPersonSite>(){

			@Override
			public boolean evaluate(XPersonSite s) {
				if(s==null)return false;
				XSite site=SitePlugin.getDefault().getSite(s.getIdSite());
				if(site==null)return false;
				if(s.getAddedAs()==SiteAddedAs.WORK_SITE)return true;
				return false;
			}
			
		});
		
		
		patientIdentifiersControl=new PatientIdentifiersControl(parent,toolkit,(PatientMultiEditor)getParentEditor());
		patientAlertsControl=new PatientAlertsControl(parent, toolkit, (PatientMultiEditor)getParentEditor());
		// Briefly moves focus to the patient section, then back to the contact section
	  	contactControl.getSection().getChildren()[0].addFocusListener(new FocusAdapter(){
	  		public void focusGained(final FocusEvent event) {
	  			// The round trip runs at most once per second: lastTimeAutoFocus is stamped when
	  			// the patient section takes focus, so the focus coming back to the contact section
	  			// does not trigger it again. For example, with the last stamp at 5000 ms, focus at
	  			// 5600 ms gives 600, which is not over 1000, so nothing is scheduled.
	  			if(Calendar.getInstance().getTimeInMillis()-lastTimeAutoFocus>1000){
		 			TimerTask task= new TimerTask(){
	  					@Override
	  					public void run() {
	  						// Timer tasks run off the UI thread, so widget calls go through
	  						// syncExec on the display thread.
	  						Display.getDefault().syncExec(new Runnable(){
								@Override
	  							public void run() {
	  								// The editor may be closed between scheduling and running, so
	  								// disposed widgets are skipped.
	  								if(!sectionPatient.isDisposed()){
		  								lastTimeAutoFocus=Calendar.getInstance().getTimeInMillis();
		  								sectionPatient.setFocus();
	  								}
	  							}
	  						});
	  					}
		 			};
		 			Timer t=new Timer();
		 			// Delays of 20 ms and 40 ms make the patient section take focus before the
		 			// contact section takes it back.
		 			t.schedule(task, 20);
		 			
		 			task= new TimerTask(){
	  					@Override
	  					public void run() {
	  						Display.getDefault().syncExec(new Runnable(){
								@Override
	  							public void run() {
	  								if(!contactControl.getSection().isDisposed()){
		  								contactControl.getSection().setFocus();
	  								}
	  							}
	  						});
	  					}
		 			};
		 			t=new Timer();
		 			t.schedule(task, 40);
	  			}
	  		}
	 	});
		
		
		// Consents are shown only to admins, and the other four controls are hidden for admin-only
		// users.
		patientConsentsControl.setVisible(isAdmin);
		patientIdentifiersControl.setVisible(!isOnlyAdmin);
		patientAlertsControl.setVisible(!isOnlyAdmin);
		drugStoreSiteControl.setVisible(!isOnlyAdmin);
		patientProfessionnalControl.setVisible(!isOnlyAdmin);

		
		// Vertical gap between stacked controls, passed as the offset of each top attachment.
		int top=0;
		
		// Stacking order from the top: professional, drug store, identifiers, alerts, consents,
		// each attached under the one before and stretched to full width.
		FormData data=new FormData();
		data.top=new FormAttachment(0);
		data.left=new FormAttachment(0,0);
		data.right=new FormAttachment(100,0);
		if(isOnlyAdmin)data.height=0;
		patientProfessionnalControl.setLayoutData(data);
		
		data=new FormData();
		data.top=new FormAttachment(patientProfessionnalControl,top);
		data.left=new FormAttachment(0,0);
		data.right=new FormAttachment(100,0);
		if(isOnlyAdmin)data.height=0;
		drugStoreSiteControl.setLayoutData(data);

		
		data=new FormData();
		data.top=new FormAttachment(drugStoreSiteControl,top);
		data.left=new FormAttachment(0,0);
		data.right=new FormAttachment(100,0);
		if(isOnlyAdmin)data.height=0;
		patientIdentifiersControl.setLayoutData(data);
		
		data=new FormData();
		data.top=new FormAttachment(patientIdentifiersControl,top);
		data.left=new FormAttachment(0,0);
		data.right=new FormAttachment(100,0);
		if(isOnlyAdmin)data.height=0;
		patientAlertsControl.setLayoutData(data);

		
		
		
		data=new FormData();
		data.top=new FormAttachment(patientAlertsControl,top);
		data.left=new FormAttachment(0,0);
		data.right=new FormAttachment(100,0);
		// Consents use !isAdmin for the zero height, matching their own visibility rule instead of
		// isOnlyAdmin.
		if(!isAdmin)data.height=0;		
		patientConsentsControl.setLayoutData(data);
	}

	
	/**
	 * Returns the patient.
	 * @return XPatient
	 */
	protected abstract XPatient getPatient();




}
