/*
 * Edits a list of patient recalls held by the editor input's container and shows each recall as
 * one checkable table row. Recalls come in two ways. callback receives results from the search
 * view that the Add button opens and links to this editor. showDataObject rebuilds the table from
 * the container. Both routes go through addPatientRecall, which keeps the container list and the
 * table rows in the same order and skips recalls already listed. Clearing empties both at once,
 * and printing builds a new container from the checked rows only.
 */
package ca.ralvivio.ofys.ui.appointment.editor.recall;

import ca.ralvivio.ofys.data.dataaccess.AppointmentAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallListContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.controls.report2.PrintDialog2;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;

public class PatientRecallListEditor extends BaseEditor implements IEditorPart, IPrintable, IReferenceControl {
	private static final Logger logger = Logger.getLogger (PatientRecallListEditor.class.getName ());
	private MyButton cmdSearchPatient;
	private MyButton cmdClearList;
	private Table tblPatients;

	public PatientRecallListEditor () {
		super ();
	}

	@Override
	public void createMyControl (Composite parent) {
		MyLabel lblSelection = new MyLabel (parent, Messages.getString ("UTILISEZ_LA_FONCTION_RECHERCHE"), SWT.NONE,
				this.toolkit);

		this.cmdSearchPatient = new MyButton (parent, Messages.getString ("AJOUTER"), SWT.PUSH, this.toolkit);

		this.cmdClearList = new MyButton (parent, Messages.getString ("EFFACER_TOUS"), SWT.PUSH, this.toolkit);

		// SWT.CHECK gives every row a checkbox, and getNewContainer uses the checked state to
		// choose which recalls are printed.
		this.tblPatients = this.toolkit.createTable (parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
		this.tblPatients.setHeaderVisible (true);

		// Table of recalls to create
		String[] colTitre = {
				Messages.getString ("PATIENT"), Messages.getString ("DDN"),
				Messages.getString ("DOSSIER"), Messages.getString ("TELEPHONE"),
				Messages.getString ("MEDECIN"), Messages.getString ("PRIORITE"),
				Messages.getString ("DATE"), Messages.getString ("PREFERENCE"),
				Messages.getString ("ETAT"), Messages.getString ("NOTE")
		};

		// Widths are matched to colTitre by index, so both arrays must keep the same length and
		// order. The row array built in addPatientRecall must follow that order too.
		int[] colWidth = { 150, 90, 60, 100, 150, 90, 80, 80, 80, 200 };

		for (int i = 0; i < colTitre.length; i++) {
			TableColumn col = new TableColumn (this.tblPatients, SWT.BORDER);
			col.setText (colTitre[i]);
			col.setWidth (colWidth[i]);
		}

		// ------------------------------------------------------------------
		// Initialize listeners
		this.cmdSearchPatient.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected (SelectionEvent e) {
				PatientRecallListEditor.this.btnSearchPatientRecallSelected ();
			}
		});

		this.cmdClearList.addSelectionListener (new SelectionAdapter () {
			@Override
			public void widgetSelected (SelectionEvent e) {
				PatientRecallListEditor.this.btnClearListSelected ();
			}
		});

		// ------------------------------------------------------------------
		// Layout
		FormLayout layout = new FormLayout ();
		layout.marginWidth = 10;
		layout.spacing = 5;
		parent.setLayout (layout);

		FormData data = new FormData ();
		data.top = new FormAttachment (0, 0);
		data.left = new FormAttachment (0, 0);
		lblSelection.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblSelection.getControl (), 0);
		data.left = new FormAttachment (0, 0);
		this.cmdSearchPatient.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (lblSelection.getControl (), 0);
		// The clear button sits on the same row as the search button, just to its right.
		data.left = new FormAttachment (this.cmdSearchPatient.getControl (), UI.getAjustedPositionHorizontal ());
		this.cmdClearList.setLayoutData (data);

		data = new FormData ();
		data.top = new FormAttachment (this.cmdSearchPatient.getControl (), 0);
		data.left = new FormAttachment (0, 0);
		data.right = new FormAttachment (100, 0);
		data.bottom = new FormAttachment (100, 0);
		// The table is attached below the buttons and to the right and bottom edges at 100%, so it
		// fills all the remaining space.
		this.tblPatients.setLayoutData (data);
	}

	public XPatientRecallListContainer getContainer () {
		// The cast only works once initDataOverride has made the container the complete data
		// object. Any other object makes it throw ClassCastException.
		return (XPatientRecallListContainer) ((EditorInput) this.getEditorInput ()).getCompleteDataObject ();
	}

	private void btnSearchPatientRecallSelected () {
		// Open and init of the search view (i.e. give the reference to the current editor)
		IViewPart view = BaseSearchView.openView (PatientRecallSearchView.class);
		// openView can return null, and then nothing is linked. Otherwise the editor becomes the
		// view's container reference, so the view's results come back through callback.
		if (view != null)
			((PatientRecallSearchView) view).setContainerReferenceControl (this);
	}

	private void btnClearListSelected () {
		// The container list and the table are emptied together, so the duplicate check in
		// addPatientRecall starts from nothing.
		this.getContainer ().setPatientList (new ArrayList<XPatientRecall> ());
		this.tblPatients.removeAll ();
	}

	@Override
	public void setToolBarStatus () {
		return;
	}

	@Override
	public boolean isDataDirty () {
		// The editor always reports itself clean.
		return false;
	}

	@Override
	public void initDataOverride () {
		// The input's data object becomes the complete data object only when it is a recall list
		// container.
		if (((EditorInput) this.getEditorInput ()).getDataObject () instanceof XPatientRecallListContainer) {
			this.initializeCompleteDataObject ((EditableDataObject) ((EditorInput) this.getEditorInput ()).getDataObject ());
		}
	}

	@Override
	public void showDataObject () {
		this.tblPatients.removeAll ();
		// The current list is copied and the container is given an empty list before the recalls
		// are re-added. This matters because addPatientRecall skips any recall already in the
		// container. Without the reset, every existing recall would be skipped and the table would
		// stay empty.
		List<XPatientRecall> existing = new ArrayList<XPatientRecall> (this.getContainer ().getPatientRecallList ());
		this.getContainer ().setPatientList (new ArrayList<XPatientRecall> ());
		for (XPatientRecall recall : existing) {
			this.addPatientRecall (recall);
		}
	}

	@Override
	public void print () {
		// Only the checked rows go into the printed container; the editor's own container is left
		// as it is.
		XPatientRecallListContainer container = this.getNewContainer ();
		PrintDialog2 dialog = new PrintDialog2 (this.getSite ().getShell (), container);
		UI.centerComposite (dialog.getShell (), this.getEditorSite ().getShell ());
		dialog.open ();
	}

	/**
	 * Creates a new container with only checked recalls
	 */
	private XPatientRecallListContainer getNewContainer () {
		XPatientRecallListContainer container = new XPatientRecallListContainer ();
		// Rows are read in table order, and each row's data is the recall stored by
		// addPatientRecall.
		for (TableItem item : this.tblPatients.getItems ()) {
			if (item.getChecked ())
				container.addPatientRecall ((XPatientRecall) item.getData ());
		}
		return container;
	}

	@Override
	public BaseAccessorClient getAccessor () throws CannotConnectToServerException {
		return AppointmentAccessorClient.getInstance ();
	}

	@Override
	public Image getEditorTitleImage () {
		return ResourceGetter.getImage ("images/alarmclock32.png"); //$NON-NLS-1$
	}

	// ----------------------------------------------------------------------------------------
	// IReferenceControl implementation
	// ----------------------------------------------------------------------------------------

	@Override
	public void callback (Object o) {
		// Results that arrive after the editor is disposed are ignored, since no table remains to
		// add rows to.
		if (this.isDisposed ())
			return;
		// Array of recalls
		if (o instanceof XPatientRecall[]) {
			for (XPatientRecall recall : (XPatientRecall[]) o) {
				this.addPatientRecall (recall);
			}
		}

		// Single recall
		else if (o instanceof XPatientRecall) {
			this.addPatientRecall ((XPatientRecall) o);
		}

		// Array of recalls or search items
		else if (o instanceof Object[]) {
			// The XPatientRecall[] test must stay before this branch, because an XPatientRecall[]
			// is also an Object[]. This branch handles mixed arrays, and each SearchItem's data is
			// passed back through callback, so nested recalls or arrays are unwrapped recursively.
			Object[] objects = (Object[]) o;
			if (objects.length > 0) {
				for (int i = 0; i < objects.length; i++) {
					if (objects[i] instanceof XPatientRecall) {
						this.addPatientRecall ((XPatientRecall) objects[i]);
					}
					else if (objects[i] instanceof SearchItem) {
						callback (((SearchItem) objects[i]).getData ());
					}
				}
			}
		}
		else {
			// Any other input is only logged, including null, because null fails every instanceof
			// test.
			logger.warning ("Trying to add object " + o + //$NON-NLS-1$
					" to PatientRecallListEditor failed. Object is not an instance of XPatientRecall[]"); //$NON-NLS-1$
		}
	}

	/**
	 * Adds a line to table if the recall is not already in the list
	 */
	public void addPatientRecall (XPatientRecall recall) {
		// The container's list is appended to directly, so it is the one record of which recalls
		// are shown.
		List<XPatientRecall> recalls = this.getContainer ().getPatientRecallList ();

		// Add to table
		if (recalls.contains (recall) == false) {
			// A recall must carry a patient, because getPatient is used here with no null check.
			IPatient patient = recall.getPatient ();

			String name = patient.getName ();

			// Each missing value becomes an empty cell. Dates use the user's date format
			// preference.
			String birthdate = patient.getBirthDate () == null ? "" : LocalDateFormat.format (patient.getBirthDate (), //$NON-NLS-1$
					FormatDateProvider.getFormatDate ().toString ());

			String recordNumber = patient.getPatientRecordNumber () == null ? "" : patient.getPatientRecordNumber (); //$NON-NLS-1$

			String phoneNumber = this.getFirstPhoneNumber (recall);
			phoneNumber = phoneNumber == null ? "" : phoneNumber; //$NON-NLS-1$

			// The recall's professional reference is resolved through PersonUiPlugin. If it cannot
			// be resolved, the doctor cell is left empty.
			XBaseProfessionnal professionnal = PersonUiPlugin.getDefault ().getBaseProfessionnal (
					recall.getProfessionnal ());
			String professionnalName = professionnal == null ? "" : professionnal.getName (); //$NON-NLS-1$

			String priority = recall.getPriority () == null ? "" : recall.getPriority ().toString (); //$NON-NLS-1$

			String dateRecall = recall.getDateRecall () == null ? "" : LocalDateFormat.format ( //$NON-NLS-1$
					recall.getDateRecall (), FormatDateProvider.getFormatDate ().toString ());

			String preferredTime = recall.getPreferredTime () == null ? "" : recall.getPreferredTime ().toString (); //$NON-NLS-1$

			String status = recall.getStatus () == null ? "" : recall.getStatus ().toString (); //$NON-NLS-1$

			String reason = recall.getReason () == null ? "" : recall.getReason (); //$NON-NLS-1$

			// Line values
			String[] row = { name, birthdate, recordNumber, phoneNumber, professionnalName, priority, dateRecall,
					preferredTime, status, reason };

			TableItem tableItem = new TableItem (this.tblPatients, SWT.NULL);
			tableItem.setText (row);
			tableItem.setData (recall);
			// New rows start checked, so by default every listed recall is printed.
			tableItem.setChecked (true);

			// The recall is added to the list only after its row exists, which keeps the list and
			// the table in the same order.
			recalls.add (recall);
		}
	}

	/**
	 * Returns the formatted telephone of the first contact when that contact has a value and a
	 * type in CONTACT_PHONE_TYPES. Otherwise it tries the second contact under the same test, and
	 * returns null if neither passes. Example: if the first contact has a non-phone type and the
	 * second is a phone, the second contact's number is returned. The second contact is never read
	 * when the first one passes.
	 */
	private String getFirstPhoneNumber (XPatientRecall recall) {
		IPatient patient = recall.getPatient ();
		String phoneNumber = null;
		XContactInformation contact = patient.getFirstContactInformation ();
		if (contact != null
				&& contact.getContact () != null
				&& contact.getTypeContact () != null
				&& XContactInformation.CONTACT_PHONE_TYPES.contains (contact.getTypeContact ())) {
			phoneNumber = contact.getFormatedTelephone ();

		}
		else {
			// get second contact information
			contact = patient.getSecondContactInformation ();
			if (contact != null
					&& contact.getContact () != null
					&& contact.getTypeContact () != null
					&& XContactInformation.CONTACT_PHONE_TYPES.contains (contact.getTypeContact ())) {
				phoneNumber = contact.getFormatedTelephone ();
			}
		}

		return phoneNumber;
	}

	@Override
	public boolean isPrintAllowed () {
		// Printing is always allowed, even when no row is checked.
		return true;
	}
}
