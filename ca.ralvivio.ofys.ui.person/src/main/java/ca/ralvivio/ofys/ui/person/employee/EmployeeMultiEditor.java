/*
 * Editor container for one employee. It holds a single EmployeeEditor page, uses the employee
 * accessor, and turns the editor input into the complete XEmployee that the page edits. That
 * XEmployee is taken directly from the input, created fresh or fetched from the server
 * asynchronously. The title and dirty state come from that employee, and the inactivation hooks
 * return fixed values.
 */
package ca.ralvivio.ofys.ui.person.employee;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.EmployeeAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IVariablesReplacer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.variablereplacer.PersonVariableReplacer;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonMultiEditor;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

public class EmployeeMultiEditor extends PersonMultiEditor {
    private static final Logger logger = Logger.getLogger("ca.ralvivio.ofys.ui.person.employee.EmployeeMultiEditor"); 

    private EmployeeEditor employeeEditor;
    /**
     * Holds the index of the next page to add. It is reset to 0 on each createMyPages call, so the
     * employee page is always page 0.
     */
    private int iNextPage ;
    
	@Override
	public void createMyPages() throws PartInitException {
	    iNextPage = 0 ;
	    
	    employeeEditor = new EmployeeEditor(this);
		addPage(employeeEditor, getEditorInput());
		setPageText(iNextPage, GENERAL);
		setPageImage(iNextPage, ResourceGetter.getImage("images/pen.gif"));
		iNextPage++ ;
	}

	/**
	 * Casts the inherited person to XEmployee; a null person stays null, which getEditorTitle
	 * checks for.
	 */
	public XEmployee getEmployee() {
		return (XEmployee) getPerson () ;
	}

	@Override
	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return EmployeeAccessorClient.getInstance();
	}
	

	@Override
	public void initDataOverride() {
		// An XBaseEmployee without an id becomes a new employee, one with an id is fetched from
		// the server, and so is a new XEmployee input once saved (the save sets its id); an
		// XEmployee input without an id is used as is.
		if ( ((EditorInput) getEditorInput()).getDataObject() instanceof XBaseEmployee || ((EditorInput) getEditorInput()).getDataObject().getId() != null) {
			IDataObject baseEmployee = ((EditorInput) getEditorInput()).getDataObject();

			// A null id here means the input is an unsaved XBaseEmployee, so a new, initialized
			// XEmployee is used without contacting the server.
			if ( baseEmployee.getId() == null ) {
				XEmployee patient = new XEmployee ();
				patient.initialize();
				initializeCompleteDataObject(patient);
			} else {
				try {
					// The request is keyed by getUniqueKey() and the session, and carries the
					// input's id as the employee to fetch.
					EmployeeAccessorClient.getInstance().getEmployee(
							getUniqueKey(),
							Application.get().getGlobalInstances().getSession(), new JobCallback("getEmployee", DefaultStatusHandler.getInstance()) {

						@Override
						public void responseReceived(final ReturnObject response) {
							// asyncExec runs the initialization later on the display's UI thread,
							// whichever thread calls responseReceived.
							Display.getDefault().asyncExec(new Runnable () {
								@Override
								public void run() {
									initializeCompleteDataObject((EditableDataObject) response.getObj() );
								}
							}) ;
						}
					},
					baseEmployee.getId());
				} catch (Exception e) {
					// A failure to issue the request is only logged at SEVERE, and no complete
					// data object is set on this path.
					logger.log(Level.SEVERE, "Failed to get employee: " + StringUtils.safeToString(logger, baseEmployee), e);
				}
			}
		} else if ( ((EditorInput) getEditorInput()).getDataObject() instanceof XEmployee) {
			initializeCompleteDataObject((EditableDataObject) ((EditorInput) getEditorInput()).getDataObject());

		}
	}

	/**
	 * Delegates to the employee's own dirty flag, so getEmployee() must not be null when this is
	 * called.
	 */
	@Override
	public boolean isDataDirty() {
		return getEmployee().isDirty() ;
	}

	@Override
	public IVariablesReplacer getVariablesReplacerNewInstance() {
		// Returns a fresh PersonVariableReplacer on every call.
		return (IVariablesReplacer) new PersonVariableReplacer();
	}

	public Image getEditorTitleImage() {
        return ResourceGetter.getImage("images/employee.gif");
    }

	@Override
	public String getEditorTitle() {
		// A loaded employee that is new or new-but-updated gets the NOUVEL_EMPLOYE text, and any
		// other loaded employee gets its name. With no loaded employee, the name of an
		// XBaseEmployee input is used.
		XEmployee c = getEmployee();
		if (c != null) {
			if (c.isNewOrNewUpdated()) {
				return Messages.getString("NOUVEL_EMPLOYE");
			}
			return c.getName();
		} else {
			EditorInput input = (EditorInput) getEditorInput();
			if ((input != null) && (input.getDataObject() instanceof XBaseEmployee)) {
				return ((XBaseEmployee) input.getDataObject()).getName();
			} else { // Il doit y avoir une erreur puisqu'on essaie d'afficher
				// un éditeur sans employé
				return Messages.getString("EMPLOYE");
			}
		}
	}

    /**
     * Returns true for either forDcd value. The hooks below report no inactivity text or reason,
     * and setting a reason does nothing.
     */
    @Override
    protected boolean showInactivationCondition(boolean forDcd) {
        return true;
    }

	@Override
	protected String getInactiveText() {
		return null;
	}

	@Override
	protected XPatientInactiveRaison getInactiveRaison() {
		return null;
	}

	@Override
	public void setInactiveRaison(XPatientInactiveRaison inactiveRaison) {
	}
}
