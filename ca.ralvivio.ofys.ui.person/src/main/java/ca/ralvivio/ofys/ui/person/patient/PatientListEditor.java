/*
 * Shows a checkable table of patients and keeps it in step with the container's patient list.
 * addPatient is the single entry point for filling both: it skips a patient already in the list,
 * adds a checked row, and appends the patient to the list. showDataObject rebuilds the table by
 * emptying the list and re-adding a copy of it. The search button opens PatientSearchView with
 * this editor as its target. print sends only the checked rows, converted to simple patients, to
 * PatientPrintDialog.
 */
package ca.ralvivio.ofys.ui.person.patient;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.PatientAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.IPrintable;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.person.IPatientReport;
import ca.ralvivio.ofys.ui.person.print.PatientPrintDialog;
import ca.ralvivio.ofys.ui.person.search.PatientSearchView;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TableItem;

public class PatientListEditor extends BasePatientListEditor implements IPatientReport, IPrintable 
{
	private static final String NO_NAME = Messages.getString("AUCUN_NOM");
	private static final String NO_BIRTHDATE = Messages.getString("AUCUNE_DATE_DE_NAISSANCE");
	private static final String NO_RECORD_NUMBER = Messages.getString("AUCUN_NUMERO_DE_DOSSIER");

	/**
	 * Builds a row's text as id, name, birth date, gender, record number and health insurance
	 * number, joined with ", ". A missing name, birth date or record number becomes a localized
	 * placeholder; gender and insurance number are passed as they are. A null patient gives an
	 * empty string.
	 */
	private static final ProviderAR<IPatient, String> labelProvider = new ProviderAR<IPatient, String>() 
	{
		public String get(IPatient patient) 
		{
			if (patient != null)
			{
				String nam = patient.getHealthInsuranceNumber();
				String rec = (patient.getPatientRecordNumber() == null) ? NO_RECORD_NUMBER : patient.getPatientRecordNumber();
				String ddn = NO_BIRTHDATE;
				if (patient.getBirthDate() != null)
					ddn = LocalDateFormat.format(patient.getBirthDate(), FormatDateProvider.getFormatDate().toString());
				String name = (patient.getName() == null) ? NO_NAME : patient.getName();
				String sex = patient.getGender();

				if ( Application.get().getGlobalInstances().inDebugMode() )
					return new JoinList<Object>(", ", patient.getId(), name, ddn, sex, rec, nam).toString();
				else
					return new JoinList<Object>(", ", patient.getId(), name, ddn, sex, rec, nam).toString();
			}
			else
				return "";
		}
	};

	public PatientListEditor() 
	{

	}

	protected void btnSearchPatientSelected() 
	{
		BaseSearchView.openView(PatientSearchView.class, this);
	}

	@Override
	protected void btnClearListSelected() 
	{
		// The list and the table are cleared together so that later duplicate checks in addPatient
		// start from an empty list.
		getContainer().setPatientList(new ArrayList<IPatient>());
		tblPatients.removeAll();
	}

	@Override
	protected void btnExportToCsv() 
	{

	}

	@Override
	public void setToolBarStatus() 
	{

	}

	@Override
	public boolean isDataDirty() {
		return false;
	}

	@Override
	public void initDataOverride() 
	{
		// Only an XPatientListContainer input is loaded; any other input leaves the container as
		// it was.
		if ((((EditorInput)getEditorInput()).getDataObject() instanceof XPatientListContainer) )
			initializeCompleteDataObject((EditableDataObject)((EditorInput)getEditorInput()).getDataObject());
	}

	@Override
	public void showDataObject() 
	{
		tblPatients.removeAll();
		// The copy is taken before the list is emptied because addPatient checks and appends to
		// that same list. Without emptying it, every patient would count as already present and no
		// row would be drawn.
		List<IPatient> patients = new ArrayList<IPatient>(getContainer().getPatientList());
		getContainer().setPatientList(new ArrayList<IPatient>());
		for (IPatient patient : patients)
			addPatient(patient);
	}

	@Override
	public boolean isPrintAllowed() 
	{
		return true;
	}

	public void print()
	{
		// Rows are checked when added, so every row is printed unless the user unchecks some.
		ArrayList<XPatient> list = getSelectedPatients();

		PatientPrintDialog dialog = new PatientPrintDialog(this.getSite().getShell(), list );
		UI.centerComposite(dialog.getShell(), getEditorSite().getShell());
		dialog.open();
	}

	private ArrayList<XPatient> getSelectedPatients()
	{
		// Capacity is sized to all rows, the most that can be checked.
		ArrayList<XPatient> list = new ArrayList<XPatient>( tblPatients.getItems().length );

		for (TableItem item : tblPatients.getItems())
			if ( item.getChecked() )
				list.add(PatientUtil.getSimplePatient((IPatient)item.getData()));

		return list;
	}

	public BaseAccessorClient getAccessor()
	throws CannotConnectToServerException 
	{
		return PatientAccessorClient.getInstance();
	}

	@Override
	public void addPatient(IPatient patient)
	{
		List<IPatient> patientList  = this.getContainer().getPatientList();
		// The duplicate check relies on IPatient equality, so the same patient added twice gets a
		// single row.
		if ( !patientList.contains(patient) ){
			final TableItem tableItem = new TableItem(tblPatients, SWT.NONE);
			tableItem.setText(labelProvider.get(patient));
			tableItem.setData(patient);
			// Starts checked so the new row is included in print by default.
			tableItem.setChecked(true);
			patientList.add(patient);
		}
	}

	@Override
	public Image getEditorTitleImage() 
	{
		return ResourceGetter.getImage("images/persons-icon32.png");
	}

}
