/*
 * Shows one saved search result as a read-only editor: labels for its id, date, order, requester
 * and total, an error-message box, and a disabled criteria grid rebuilt from the result's order
 * template XML. createMyControl builds the widgets and their form layout; showDataObject later
 * fills them from getResult, which reads the complete data object held by the editor input. The
 * grid calls back into getFields, get and getCriteria, which load criteria factories from the
 * extension registry on first use. The browse button asks the server for the result's ids and,
 * once they arrive, opens a view listing them on the UI thread.
 */
package ca.ralvivio.ofys.ui.person.patient.search.editor;

import apple.finder.search.ui.AppleFinderGrid;
import apple.finder.search.ui.ICriteriaField;
import apple.finder.search.ui.ICriteriaRowFactory;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.BaseAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.CommonAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.EventLockCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.search.XSearchResult;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.patient.search.AbstractCriteria;
import ca.ralvivio.ofys.ui.person.patient.search.IAppleFinderGridFactory2;
import ca.ralvivio.ofys.ui.person.patient.search.XmlSetFactory;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;

public class SearchResultEditor extends BaseEditor implements
		IAppleFinderGridFactory2 {

	private static final Logger logger = Logger
			.getLogger(SearchResultEditor.class.getName());

	/**
	 * Extension point read by getFields; each contributed element must name a class in its
	 * "factory" attribute that is an AbstractCriteria.
	 */
	public static final String PATIENT_SEARCH_CRITERIA_ID = "ca.ralvivio.ofys.ui.person.patientSearchCriteria";

	/**
	 * Criteria factories ordered by field text for the grid. Because the TreeMap compares only
	 * text, two fields with equal text share one entry here, while fields2 keeps both.
	 */
	private Map<ICriteriaField, ICriteriaRowFactory> fields;
	/**
	 * Same factories looked up by the field's own equals and hashCode, used by getCriteria.
	 */
	private Map<ICriteriaField, AbstractCriteria> fields2;

	private AppleFinderGrid grid;

	private MyLabel lblDate;
	private MyLabel lblId;
	private MyLabel lblOrderId;
	private MyLabel lblOrderName;
	private MyLabel lblUser;

	private MyLabel lblTotal;
	private MyText txtErrorMessage;
	private MyButton btnBrowseResult;

	@Override
	public void showDataObject() {
		XSearchResult result = getResult();
		// With no complete object every label, the message box and the grid are emptied, so
		// nothing from an earlier result stays on screen.
		if (result == null) {
			lblId.setTextWithPrefix("");
			lblDate.setTextWithPrefix("");
			lblOrderId.setTextWithPrefix("");
			lblOrderName.setTextWithPrefix("");
			lblTotal.setTextWithPrefix("");
			lblUser.setTextWithPrefix("");
			txtErrorMessage.clear();
			grid.deleteAll();
		} else {
			lblId.setTextWithPrefix(result.getId());
			// The pattern is the user's date format preference with the time appended in 24-hour
			// form; getEditorTitle uses the same pattern.
			lblDate.setTextWithPrefix(DateUtil.format(result.getDatetime(),
					FormatDateProvider.getFormatDate().toString() + " HH:mm"));
			lblOrderId.setTextWithPrefix(result.getOrderId());
			lblOrderName.setTextWithPrefix(result.getOrderName());
			lblTotal.setTextWithPrefix(result.getTotal());
			lblUser.setTextWithPrefix(PersonUiPlugin.getDefault()
					.getUserCompleteName(result.getUserId()));
			txtErrorMessage.setText(result.getErrorMessage());

			// Building the grid from XML runs last, so if it fails the labels are still filled;
			// the error is logged and the user sees a dialog.
			try {
				XmlSetFactory factory = new XmlSetFactory(this,
						result.getOrderTemplateXml());
				grid.setGroup(factory);
			} catch (Exception e) {
				logger.log(
						Level.SEVERE,
						"Failed to load xml into grid for result "
								+ StringUtils.safeToString(logger, result));
				MessageUtil.bugMsg(getSite().getShell(),
						"Échec du chargement de la grille de recherche");
			}
		}
	}

	@Override
	public void initDataOverride() {
		// The input's plain data object is handed on to be completed; getResult reads the
		// completed object, not this one.
		EditorInput input = (EditorInput) getEditorInput();
		XSearchResult order = (XSearchResult) input.getDataObject();
		initializeCompleteDataObject(order);
	}

	@Override
	public void createMyControl(final Composite parent) {
		this.lblDate = new MyLabel(parent, "Date : ", SWT.LEFT, this.toolkit);
		this.lblId = new MyLabel(parent, "Id : ", SWT.LEFT, this.toolkit);
		this.lblOrderId = new MyLabel(parent, "Id de la demande : ",
				SWT.LEFT, this.toolkit);

		this.lblOrderName = new MyLabel(parent, "Nom de la demande : ",
				SWT.LEFT, this.toolkit);
		this.lblUser = new MyLabel(parent, "Demandeur : ", SWT.LEFT,
				this.toolkit);
		this.lblTotal = new MyLabel(parent, "Total : ", SWT.LEFT,
				this.toolkit);

		MyLabel lblErrorMessage = new MyLabel(parent, "Message d'erreur : ",
				SWT.LEFT | SWT.WRAP, this.toolkit);
		this.txtErrorMessage = new MyText(parent, 2626);

		this.btnBrowseResult = new MyButton(parent, "Consulter la liste",
				SWT.PUSH, toolkit);
		this.btnBrowseResult.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				doBrowseResult();
			}
		});

		// layoutRows is overridden so the scrolled form reflows once rows change, but not while
		// row layout is deferred, which avoids a reflow for each row of a batch.
		this.grid = new AppleFinderGrid(parent, SWT.NONE) {
			@Override
			public void layoutRows() {
				super.layoutRows();
				if (!isDeferRowLayout()) {
					SearchResultEditor.this.getForm()
							.reflow(true);
				}
			}
		};

		// The grid calls back into this editor's getFields, get and getCriteria to build its rows.
		this.grid.setFactory(this);
		// Disabled so the criteria can be viewed but not edited.
		this.grid.setEnabled(false);

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginHeight = 10;
		layout.marginWidth = 10;
		parent.setLayout(layout);

		// The button is pinned top-right at 200 pixels wide, while the labels below are stacked
		// down the left edge, each attached under the previous control.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.width = 200;
		this.btnBrowseResult.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		this.lblDate.setLayoutData(data);

		Control control = this.lblDate.getControl();

		data = new FormData();
		data.top = new FormAttachment(control);
		data.left = new FormAttachment(0);
		this.lblId.setLayoutData(data);

		control = this.lblId.getControl();

		data = new FormData();
		data.top = new FormAttachment(control);
		data.left = new FormAttachment(0);
		this.lblOrderId.setLayoutData(data);

		control = this.lblOrderId.getControl();

		data = new FormData();
		data.top = new FormAttachment(control);
		data.left = new FormAttachment(0);
		this.lblOrderName.setLayoutData(data);

		control = this.lblOrderName.getControl();

		data = new FormData();
		data.top = new FormAttachment(control);
		data.left = new FormAttachment(0);
		this.lblUser.setLayoutData(data);

		control = this.lblUser.getControl();

		data = new FormData();
		data.top = new FormAttachment(control);
		data.left = new FormAttachment(0);
		this.lblTotal.setLayoutData(data);

		control = this.lblTotal.getControl();

		data = new FormData();
		data.top = new FormAttachment(control);
		data.left = new FormAttachment(0);
		lblErrorMessage.setLayoutData(data);

		control = lblErrorMessage.getControl();

		// The error text spans the full width at a fixed 200 pixels high, and the grid below takes
		// all remaining space to the bottom.
		data = new FormData();
		data.top = new FormAttachment(control);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 200;
		this.txtErrorMessage.setLayoutData(data);

		control = this.txtErrorMessage.getControl();

		data = new FormData();
		data.top = new FormAttachment(control);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		this.grid.setLayoutData(data);
	}

	protected void doBrowseResult() {
		// The response may come in off the UI thread, so asyncExec moves the view work onto the
		// display thread; the response object is taken to be a list of integer ids.
		EventLockCallback callback = new EventLockCallback() {

			@Override
			protected void responseOverride(final ReturnObject response) {
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						// noinspection unchecked
						doBrowseResult((List<Integer>) response.getObj());
					}
				});
			}
		};
		// Both failure paths kill the callback because no response will come; only a connection
		// failure shows a message, while other errors are just logged.
		try {
			CommonAccessorClient.getInstance().getSearchResultIds(getResult(),
					Application.get().getGlobalInstances().getSession(),
					callback);
		} catch (CannotConnectToServerException e1) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			callback.kill();
		} catch (Exception e1) {
			logger.log(Level.SEVERE,
					"Failed to get ids from result " + getResult(), e1);
			callback.kill();
		}
	}

	/**
	 * Opens or creates the result view, names it after the result and passes it the ids; if the
	 * opened part is not a SearchResultView nothing is set.
	 */
	private void doBrowseResult(List<Integer> ids) {
		IViewPart viewPart = BaseView.openView(SearchResultView.class,
				IWorkbenchPage.VIEW_CREATE);
		if (viewPart instanceof SearchResultView) {
			SearchResultView view = (SearchResultView) viewPart;
			view.setPartName(getResult().format());
			view.setIds(ids);
		}
	}

	public BaseAccessorClient getAccessor() throws CannotConnectToServerException {
		return CommonAccessorClient.getInstance();
	}

	/**
	 * Returns null when the editor has no input yet, which showDataObject and getEditorTitle
	 * handle.
	 */
	public XSearchResult getResult() {
		EditorInput input = (EditorInput) getEditorInput();
		return input == null ? null : (XSearchResult) input.getCompleteDataObject();
	}

	/**
	 * Left empty: this editor has no toolbar state to update.
	 */
	@Override
	public void setToolBarStatus() {
	}

	/**
	 * Always false, since nothing in this editor can be changed.
	 */
	@Override
	public boolean isDataDirty() {
		return false;
	}

	public Image getEditorTitleImage() {
		return ResourceGetter.getImage("images/search-icon32.png");
	}

	/**
	 * Gives the formatted date, two spaces and the order name, e.g. a date then "  " then the
	 * order name; without a result it falls back to the localized "RESULTATS" string.
	 */
	public String getEditorTitle() {
		XSearchResult r = getResult();
		if (r != null) {
			return DateUtil.format(r.getDatetime(),
					FormatDateProvider.getFormatDate().toString() + " HH:mm")
					+ "  " + r.getOrderName();
		}
		return Messages.getString("RESULTATS");
	}

	@Override
	public Set<ICriteriaField> getFields() {
		// Both maps are built together once per editor and reused afterwards.
		if (this.fields == null) {
			this.fields2 = new HashMap<ICriteriaField, AbstractCriteria>();
			this.fields = new TreeMap<ICriteriaField, ICriteriaRowFactory>(
					new Comparator<ICriteriaField>() {

						@Override
						public int compare(ICriteriaField o1, ICriteriaField o2) {
							// Fields are ordered by their display text in ASCII order.
							return StringUtils.compareAscii(o1.getText(), o2.getText());
						}
					});
			IConfigurationElement config[] = Platform.getExtensionRegistry()
					.getConfigurationElementsFor(PATIENT_SEARCH_CRITERIA_ID);
			// The try encloses the whole loop, so a CoreException on one element stops the loading
			// of later elements, while those already added remain.
			try {
				for (IConfigurationElement e : config) {
					final AbstractCriteria factory = (AbstractCriteria) e
							.createExecutableExtension("factory");
					// The factory itself serves as the field key, since an AbstractCriteria is an
					// ICriteriaField.
					ICriteriaField field = factory;
					this.fields.put(field, factory);
					this.fields2.put(field, factory);
				}
			} catch (CoreException ex) {
				logger.log(
						Level.WARNING,
						"Failed to load patient search criteria extensions for "
								+ getClass().getName(), ex);
			}
		}
		return this.fields.keySet();
	}

	/**
	 * Reads the map built by getFields, which must have run first.
	 */
	public ICriteriaRowFactory get(ICriteriaField field) {
		return this.fields.get(field);
	}

	@Override
	public AbstractCriteria getCriteria(ICriteriaField field) {
		return this.fields2.get(field);
	}
}
