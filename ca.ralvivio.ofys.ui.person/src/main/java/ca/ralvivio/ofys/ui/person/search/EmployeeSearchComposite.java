/*
 * Provides the employee search panel, where a name field and a deleted filter inside a separate
 * section feed an XEmployeeCriteria that is sent asynchronously to EmployeeAccessorClient. search
 * swaps the results table to loading columns, builds the criteria and sends the request. The
 * callback passes the returned array to searchResponse, or an empty array when the response or its
 * object is null. searchResponse moves onto the UI thread, sets a too-many or no-data message,
 * rebuilds the columns and fills the table with one SearchItem per employee. Selecting a row or
 * creating a new employee opens the employee multi-editor.
 */
package ca.ralvivio.ofys.ui.person.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.EmployeeAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployeeCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.form.combo.BooleanFilterCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.person.employee.EmployeeMultiEditor;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class EmployeeSearchComposite extends BaseSearchComposite {

	private static final Logger logger = Logger.getLogger(EmployeeSearchComposite.class.getName());
	
	protected MyLabel lblName;
	protected MyText txtName;
	
	protected FontAwareSection secPlus;
	protected BooleanFilterCombo cmbDeleted;

	
	public EmployeeSearchComposite(Composite parent, FormToolkit toolkit, int style, boolean applySoundHelper) {
		super(parent, toolkit, style, applySoundHelper);
	}

	public EmployeeSearchComposite(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
	}
	
	public EmployeeSearchComposite(Composite parent, int style, boolean applySoundHelper) {
		super(parent, style, applySoundHelper);
	}

	public EmployeeSearchComposite(Composite parent, int style) {
		super(parent, style);
	}
	
	public void setFocus() {
		txtName.setFocus();
	}
	
	@Override
	public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
		// Both fields are set before the super call so they are already in place while the base
		// class builds the part.
		this.isWithTemplateTool = false;
		this.templateType = null;
		
		super.createMyPartControl(theParent, toolkit, style);
	}

	@Override
	protected void createMyControl(Composite parent, FormToolkit toolkit) {
		lblName = new MyLabel(parent, Messages.getString("NOM"), SWT.NONE, toolkit);
		txtName = new MyText(parent, toolkit);
		// Caps the typed name at 95 characters.
		txtName.setTextLimit(95);
		txtName.addKeyListener(enterCtrlEnterListener);
		txtName.setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
		
		secPlus = new FontAwareSection(parent, 2050, toolkit);
		toolkit.createCompositeSeparator(secPlus);
		secPlus.setText(Messages.getString("RAFFINER"));
		Composite compPlus = toolkit.createComposite(secPlus);
		compPlus.setLayout(new FormLayout());
		secPlus.setClient(compPlus);		
		
		MyLabel lblDeleted = new MyLabel(compPlus, Messages.getString("DESACTIVEE") + " : ", SWT.NONE, toolkit);
		cmbDeleted = new BooleanFilterCombo(compPlus, toolkit);
		// Starts the filter on FALSE, so the first search sends deleted = FALSE unless the user
		// changes it.
		cmbDeleted.select(Boolean.FALSE);
		
		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginHeight = 5;
		layout.spacing = 5;
		// The layout goes on the container passed in by the base class after its children exist,
		// with 5-pixel margins and spacing.
		parent.setLayout(layout);
		
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		lblName.setLayoutData(data);

		data = new FormData();
		// Label, text and section are stacked, each attached to the bottom of the one above, and
		// the text and section stretch to the full width.
		data.top = new FormAttachment(lblName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		txtName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		secPlus.setLayoutData(data);
		
		data = new FormData();
		// Centers the label vertically on the combo, while the combo sits at the top of the
		// section's client area to the right of the label.
		data.top = new FormAttachment(cmbDeleted.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		lblDeleted.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(lblDeleted.getControl());
		cmbDeleted.setLayoutData(data);
	}

	@Override
	protected void search() throws ErrorWhileSearchingException {
		
		// Loading columns are shown while the asynchronous request runs, and searchResponse later
		// disposes them and builds the real columns.
		disposeTableColumns();
		createLoadingTableColumns();
		
		JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {
			public void responseReceived(ReturnObject response) {
				// A null response or null payload is handled as an empty result, which leads to
				// the no-data message.
				if(response != null && response.getObj() != null) {
					searchResponse((XBaseEmployee[])response.getObj());
				}else {
					searchResponse(new XBaseEmployee[0]);
				}
			}
		};
		
		try {
			
			XEmployeeCriteria criteria = new XEmployeeCriteria();
			// The criteria carry the trimmed name, the filter's selection and the inherited
			// inLastUsed flag.
			criteria.name = StringUtils.trim(txtName.getText());
			criteria.deleted = cmbDeleted.getSelection();
			criteria.inObjectUsage = inLastUsed;
			EmployeeAccessorClient.getInstance().find(Application.get().getGlobalInstances().getSession(), callback, criteria);
			
		}catch (CannotConnectToServerException e){
			// On a connection failure the user is told, the callback is killed so that no later
			// response fills the table, and the error is rethrown wrapped for the caller.
			MessageUtil.cannotConnectToServerExceptionMsg();

			if(callback != null && !callback.killed()) {
				callback.kill();
			}
			throw new ErrorWhileSearchingException(e);
		}catch (Exception e){
			// Other failures are only logged and the callback killed, so the caller gets no
			// exception and nothing replaces the loading columns.
			logger.log(Level.SEVERE, "", e);
			
			if(callback != null && !callback.killed()) {
				callback.kill();
			}
		}
		
	}
	
	private void searchResponse(final XBaseEmployee [] xBaseEmployees) {
		// Table and message work is posted to the display thread with asyncExec, because the
		// callback is not guaranteed to arrive on it.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					
					// The panel may be disposed while the request is still running, and in that
					// case the result is dropped.
					if(! parent.isDisposed()) {
						// This check runs first and uses <=, so with a list length preference of
						// 100 exactly 100 results gives the too-many message, and with a
						// preference of 0 even an empty result gets that message instead of
						// no-data.
						if(Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength() <= xBaseEmployees.length) {
							setMessage(MSG_TROP_DONNEES);
						} else if(xBaseEmployees.length == 0) {
							setMessage(MSG_AUCUNES_DONNEES);
							// Only the empty case puts focus back on the name field so the user
							// can retype.
							txtName.setFocus();
						} else {
							setMessage(null);
						}
						
						disposeTableColumns();
						createTableColumns();
						
						SearchItem [] search = new SearchItem[xBaseEmployees.length];
						for (int i = 0; i < xBaseEmployees.length; ++i) {
							XBaseEmployee p = xBaseEmployees[i];
							// Each employee is wrapped at the same index, so the array passed to
							// the table keeps the server's order.
							search[i] = newSearchItem(p);
						}
						loadSearchListInTable(search);
						
						// Runs once per response, after the table has been filled.
						callbackContainerReferenceControlFromTableItems();
					}
					
				}catch(RuntimeException e) {
					// Runtime failures are logged here and do not propagate out of the runnable.
					logger.log(Level.SEVERE, "", e);
				}
			}
		});
	}

	@Override
	protected void createTableColumns() {
		tblSearch.setLinesVisible(false);
		tblSearch.setHeaderVisible(true);

		// Each call starts a new list, so columns from an earlier call are not carried over in
		// tableColumns.
		tableColumns = new ArrayList<>();
		
		// The ID column exists only in debug mode, which shifts every later column's index by one
		// between modes.
		if(Application.get().getGlobalInstances().inDebugMode()) {
			tableColumns.add(new SearchColumn<XBaseEmployee>(tblSearch, "ID") {
				public String getText(XBaseEmployee e) {
					return String.valueOf(e.getId());
				}
			});
		}
		
		SearchColumn<XBaseEmployee> sc = new SearchColumn<XBaseEmployee>(tblSearch, Messages.getString("NOM")){
			public String getText(XBaseEmployee e) {
				return e.getName();
			}
		};
		// Stores 150 as widget data under the key maxWidth on this column, and the later columns
		// do the same with their own values.
		sc.getColumn().setData("maxWidth", 150);
		tableColumns.add(sc);
		
		sc = new SearchColumn<XBaseEmployee>(tblSearch, Messages.getString("TYPE")){
			public String getText(XBaseEmployee e) {
				// A null employee type shows as an empty cell.
				return e.getEmployeeType() == null ? "" : e.getEmployeeType().toString();
			}
		};
		sc.getColumn().setData("maxWidth", 150);
		tableColumns.add(sc);
		
		sc = new SearchColumn<XBaseEmployee>(tblSearch, Messages.getString("DESACTIVEE")){
			public String getText(XBaseEmployee e) {
				// Deleted employees show a marker character, and other rows show an empty cell.
				return e.getIsDeleted() ? "\u221A" : "";
			}
		};
		sc.getColumn().setData("maxWidth", 100);
		tableColumns.add(sc);
	}

	@Override
	protected void createNew() {
		XEmployee employee = new XEmployee();
		// The new employee is initialized before the editor opens, so the editor receives a
		// prepared object.
		employee.initialize();
		
		BaseEditor.openEditorSafe(new EditorInput(employee), EmployeeMultiEditor.class.getName());
	}

	@Override
	protected String getPreferencesKeys() {
		return null;
	}

	@Override
	protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
		return null;
	}

	@Override
	protected void processSelection(SearchItem item) {
		if(item != null && item.getData() instanceof XBaseEmployee) {
			// When a selection reference control is set, choosing a row does not open the editor.
			if(getSelectionReferenceControl() == null) {
				BaseEditor.openEditorSafe(new EditorInput((IDataObject)item.getData()), EmployeeMultiEditor.class.getName());
			}
		}
	}

}
