/*
 * Edits a patient merge: one root patient and a set of target patients, shown as rows in a
 * checkbox table. The editor input is either a patient, whose merge is then fetched from the
 * server and installed on the UI thread, or a merge object that is installed directly. The search
 * button opens the patient search view with a callback. The first pick loads the merge for that
 * patient when there is no root yet, and later picks are added as unchecked rows. Checking or
 * unchecking rows adds or removes patients in the merge's target set and marks it updated, which
 * feeds the editor's dirty state.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.IPatientRelated;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XFusionPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorInput;

public class FusionPatientEditor extends BaseEditor {
	private static final String CLIENT = Messages.getString("CLIENT");
	private static final String DDN = Messages.getString("DDN"); 
	private static final String SEX = Messages.getString("SEXE"); 
	private static final String DOSSIER = Messages.getString("DOSSIER"); 
	private static final String _PATIENT_RACINE = Messages.getString("FusionPatientEditor.PATIENT_RACINE"); 
	private static final String AJOUTER_UN_CLIENT = Messages.getString("FusionPatientEditor.AJOUTER_UN_CLIENT"); 
	private Table tblPatients;
	private MyLabel lblRootPatient;
	private MyButton cmdSearchPatient;
	private IReferenceControl searchPatientSelectionReferenceControl;

	
	@Override
	public void createMyControl(Composite parent) {
		//Init controls
		lblRootPatient = new MyLabel(parent, _PATIENT_RACINE + " : ", SWT.NONE, toolkit); 

		cmdSearchPatient = new MyButton(parent,  AJOUTER_UN_CLIENT, SWT.PUSH, toolkit); 
		
		tblPatients = toolkit.createTable(parent, SWT.BORDER | SWT.CHECK | SWT.SINGLE);
		tblPatients.setHeaderVisible(true);
		
		addColumn(tblPatients, 200, CLIENT);
		addColumn(tblPatients, 90, SEX);
		addColumn(tblPatients, 90, DDN);
		addColumn(tblPatients, 80, DOSSIER);

		// Called by the search view with the selected object, which getPatient turns into a
		// patient or null.
		searchPatientSelectionReferenceControl = new IReferenceControl() {

			@Override
			public void callback(Object object) {
				XFusionPatient fusion = getFusionPatient();
				IPatient patient = getPatient(object);
				
				// The id check matters because loadFusion takes a primitive int, so unboxing a
				// null id would throw.
				if (fusion != null && fusion.getRootPatient() == null && patient != null && patient.getId() != null) {
					// Opened from the tree node there is no root yet: the first patient picked is
					// the root, loaded with the patients already merged into it.
					loadFusion(patient.getId());
				} else if (fusion != null) {
					// New rows start unchecked, so the patient joins the target set only when the
					// user checks it. A null patient adds no row.
					addPatientToTable(patient, false);
				}
				
				checkDirty();
			}
		};
		
		cmdSearchPatient.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				btnSearchPatientSelected();
			}
		});

		
		// On any table selection, every row is reconciled with the target set, not only the
		// clicked one.
		tblPatients.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				TableItem[] items = tblPatients.getItems();
				
				boolean updated = false;
				for (TableItem item : items) {
					if (item.getChecked()) {
						// Set add or remove runs before the || so it is never skipped. For
						// example, one row newly checked makes add return true, and an untouched
						// unchecked row's remove returns false, leaving updated true.
						updated = getFusionPatient().getTargetPatients().add((IPatient) item.getData()) || updated;
					} else {
						updated = getFusionPatient().getTargetPatients().remove(item.getData()) || updated;
					}
				}
				
				// Only a real change to the set marks the merge updated, so selecting a row
				// without toggling its check leaves the dirty state alone.
				if (updated) {
					getFusionPatient().setUpdated();
					
					checkDirty();
				}
			}
		});

		//Format Layout
		FormLayout layout = new FormLayout();
		layout.marginTop = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout(layout);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblRootPatient.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblRootPatient.getControl());
		data.left = new FormAttachment(0);
		cmdSearchPatient.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(cmdSearchPatient.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		tblPatients.setLayoutData(data);
	}

	private void addColumn(Table table, int width, String title) {
		TableColumn tblCol = new TableColumn(table, SWT.BORDER);
		tblCol.setWidth(width);
		tblCol.setText(title);
	}
	
	private void btnSearchPatientSelected() {
		// The cast assumes openView returns the patient search view. The callback is registered
		// after opening, so its selections come back to this editor.
		PatientSearchView view = (PatientSearchView) BaseSearchView.openView(PatientSearchView.class);
		
		view.setSelectionReferenceControl(searchPatientSelectionReferenceControl);
	}

	/**
	 * Accepts a patient or a patient-related object. Anything else yields null, which callers
	 * treat as no usable selection.
	 */
	private IPatient getPatient(Object object) {
		if (object instanceof IPatient) {
			return (IPatient) object;
		}
		
		if (object instanceof IPatientRelated) {
			return ((IPatientRelated) object).getPatient(); 
		}
		
		return null;
	}
	
	@Override
	public void setToolBarStatus() {
	}
	
	/**
	 * Returns null when there is no input. Otherwise it assumes the complete data object is the
	 * merge installed by initializeCompleteDataObject.
	 */
	private XFusionPatient getFusionPatient() {
		IEditorInput input = getEditorInput();
		
		return (XFusionPatient) (input == null ? null : ((EditorInput) input).getCompleteDataObject());
	}

	@Override
	public void showDataObject() {
		// Clearing first keeps repeated calls from duplicating rows.
		tblPatients.removeAll();
		
		XFusionPatient fusion = getFusionPatient();
		
		// Without a loaded merge, the table and button are disabled so nothing can be edited
		// before the data arrives.
		if (fusion == null) {
			tblPatients.setEnabled(false);
			cmdSearchPatient.setEnabled(false);
			
			lblRootPatient.setText(_PATIENT_RACINE);
		} else {
			tblPatients.setEnabled(true);
			cmdSearchPatient.setEnabled(true);
			
			IPatient rootPatient = fusion.getRootPatient();
			
			if (rootPatient == null) {
				lblRootPatient.setText(_PATIENT_RACINE);
			} else {
				lblRootPatient.setText(_PATIENT_RACINE + " : " + rootPatient.getName()); 
			}
			
			Set<IPatient> targetPatients = fusion.getTargetPatients();
			
			if (targetPatients != null) {
				for (IPatient patient: targetPatients) {
					// Existing targets are shown checked, matching their membership in the set, so
					// the selection listener sees no change until the user toggles one.
					addPatientToTable(patient, true);
				}
			}
		}
		
		setToolBarStatus();
	}

	private void addPatientToTable(IPatient patient, boolean checked) {
		if (patient != null) {
			TableItem item = new TableItem(tblPatients, SWT.NONE);
			
			item.setData(patient);
			item.setChecked(checked);
			// The cell order must match the four addColumn calls. Null name, gender or record
			// number become empty strings, and the birth date is formatted null-safely with the
			// preferred date format.
			item.setText(new String[] {
				StringUtils.defaultString(patient.getName()),
				StringUtils.defaultString(patient.getGender()),
				LocalDateFormat.nullSafeFormat(patient.getBirthDate(), FormatDateProvider.getFormatDate().toString()),
				StringUtils.defaultString(patient.getPatientRecordNumber()) });
		}
	}

	@Override
	public Image getEditorTitleImage() {
		return null;
	}

	@Override
	public void initDataOverride() {
		// For a patient input, the merge is loaded by that patient's id. A merge input is used as
		// is. Any other input installs nothing.
		IDataObject dataObject = ((EditorInput) getEditorInput()).getDataObject();
		
		if (dataObject instanceof IPatient) {
			if (dataObject.getId() == null) {
				throw new IllegalArgumentException("Patient must have an id != null");
			}
			loadFusion(dataObject.getId());
		} else if (dataObject instanceof XFusionPatient) {
			initializeCompleteDataObject((XFusionPatient) dataObject);
		}
	}

	/**
	 * Loads the fusion of this root patient from the server and shows it.
	 */
	private void loadFusion(int patientId) {
			// The response may arrive off the UI thread, so installing the merge is posted to the
			// display with asyncExec. A response that is null or not a merge is ignored.
			JobCallback callback = new JobCallback(Messages.getString("CHARGEMENT"), DefaultStatusHandler.getInstance()) {
				@Override
				public void responseReceived(final ReturnObject response) {
					if (response != null && response.getObj() instanceof XFusionPatient) {
						Display.getDefault().asyncExec(new Runnable() {

							@Override
							public void run() {
								initializeCompleteDataObject((XFusionPatient) response.getObj());
							}
						});
					}
				}
			};
			
			//Call
			try {
				PatientAccessorClient.getInstance().getFusionPatient(getUniqueKey(), Application.get().getGlobalInstances().getSession(), callback, patientId);
			} catch (CannotConnectToServerException e1) {
				MessageUtil.cannotConnectToServerExceptionMsg();
				callback.kill();
			} catch (Exception e1) {
				callback.kill();
				Log.severe("Erreur", e1);
			}
	}

	@Override
	public String getEditorTitle() {
		return Messages.getString("FUSION/DEFUSION_DE_CLIENT"); 
	}

	@Override
	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return PatientAccessorClient.getInstance();
	}

	@Override
	public boolean isDataDirty() {
		// Not dirty when no merge is loaded.
		if (getFusionPatient() != null && getFusionPatient().isDirty()) {
			return true;
		}
		
		return false;
	}
}
