/*
 * Provides a search panel for professionals. It searches either the local records or the web
 * through ProfessionnalAccessorClient. The server reply comes back through a JobCallback and is
 * rendered into the result table on the UI thread. A web search first passes a once-per-session
 * disclaimer and needs at least three trimmed characters. Picking a web result that has no id
 * makes the panel look the professional up by code, or save it as a new one after confirmation.
 * Each of those calls blocks until its callback fires. The result then goes to the reference
 * control or opens an editor. The button bar adds a web-search button and a province combo, and
 * switches between one-row and two-row layouts as the parent resizes.
 */
package ca.ralvivio.ofys.ui.person.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ObjectUsageAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.ProfessionnalAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.dataaccess.callback.SaveCallback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XWebSearchProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareSection;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.form.combo.BooleanFilterCombo;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchCompositeWeb;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.ErrorWhileSearchingException;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.controls.util.PreferencesSettings;
import ca.ralvivio.ofys.ui.controls.windows.DisclaimerDialog;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;
import ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalMultiEditor;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.util1.EventLock;
import ca.ralvivio.util1.StringUtils;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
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
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Search view for professionals, built on the web-capable search base class, which supplies the
 * table, the templates and the button creation.
 */
public class ProfessionnalSearchComposite extends BaseSearchCompositeWeb {
	private static final Logger logger = Logger.getLogger(ProfessionnalSearchComposite.class.getName());
	
	/**
	 * Shown instead of the no-data message when a web search is refused because the name criterion
	 * is too short.
	 */
	private static final String MSG_WEB_SEARCH_INVALID = Messages.getString("MSG_WEB_SEARCH_INVALID");
	
	/**
	 * Set to true at the start of each web search and turned false only when the disclaimer is
	 * shown and not accepted.
	 */
	private boolean mustContinue;
	
	/** La classe du professionnel. */
	private Integer type;

	/**
	 * Created in buildBtnBar, not in createMyControl; search reads its selection for both local
	 * and web searches.
	 */
	private MyCombo<XWebSearchProvince> cmbProvinceWebSearch; 
	/**
	 * Preferences key under which the chosen province's int value is stored and read back on the
	 * next build.
	 */
	private String cmbProvinceWebSearchPrefKey;

	/** Label pour le nom. */
	protected MyLabel lblName;
	
	/** Le text utilisé pour le critère de nom. */
	protected MyText txtName;
	
	/**
	 * Remembers which button-bar layout is applied, so each layout method only rebuilds when the
	 * state really changes. It starts false, so a first call to layout1Row does nothing.
	 */
	private boolean layout2RowOn;
	/**
	 * Collapsible "refine" section that holds the extra filters under the name field.
	 */
	protected FontAwareSection secPlus;
	
	/**
	 * Tri-state filter: null means no filter, TRUE means only deactivated professionals and FALSE
	 * means only active ones.
	 */
	protected BooleanFilterCombo cmbDeleted;
	
	public ProfessionnalSearchComposite(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style);
	}

	public ProfessionnalSearchComposite(Composite parent, int style) {
		super(parent, style);
	}
	
	/**
	 * Métodode à appeler lorsque l'on veut placer le focus sur cette vue.
	 * Par défaut, le focus va sur le txtName.
	 */
	public void setFocus() {
		txtName.setFocus();
	}

	/**
	 * Turns on the template tool and sets the template type before delegating, so both are set
	 * when the base class builds the part.
	 */
	public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
		this.isWithTemplateTool = true;
		this.templateType = XCompletionProposalType.PROFESSIONNAL_SEARCH;
		super.createMyPartControl(theParent, toolkit, style);
	}
	
	/**
	 * Stacks the name label, the name field and the refine section vertically, with the field and
	 * section spanning the full width.
	 */
	protected void createMyControl(Composite parent, FormToolkit toolkit) {
		this.setViewSelectInactive();

		FormLayout layout = new FormLayout();
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.spacing = 0;
		parent.setLayout(layout);
		
		this.lblName = new MyLabel(parent, Messages.getString("NOM_PRENOM_NUMERO"), SWT.NONE, toolkit);
		this.txtName = new MyText(parent, toolkit);
		txtName.setTextLimit(95);
		this.txtName.addKeyListener(enterCtrlEnterListener);
		this.txtName.setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
		// Registered under the key "txtName", which is the same key the favorites menu writes into
		// the saved search properties.
		this.addSearchControl("txtName", txtName);
		
		secPlus = new FontAwareSection(parent, 2050, toolkit);
		toolkit.createCompositeSeparator(secPlus);
		secPlus.setText(Messages.getString("RAFFINER"));
		
		Composite compPlus = toolkit.createComposite(secPlus);
		compPlus.setLayout(new FormLayout());
		secPlus.setClient(compPlus);
		

		MyLabel lblDeleted = new MyLabel(compPlus, Messages.getString("DESACTIVEE") + " : ", SWT.NONE, toolkit);
		this.cmbDeleted = new BooleanFilterCombo(compPlus, toolkit);
		// Defaults to FALSE, so a fresh view searches only active professionals (isActive becomes
		// true).
		this.cmbDeleted.select(Boolean.FALSE);
		
		
		FormData data = null;
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		this.lblName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(lblName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.txtName.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(txtName.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		secPlus.setLayoutData(data);
		
		data = new FormData();
		// Centers the label vertically on the combo instead of aligning their tops.
		data.top = new FormAttachment(cmbDeleted.getControl(),0,SWT.CENTER);
		data.left = new FormAttachment(0);
		lblDeleted.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(lblDeleted.getControl());
		this.cmbDeleted.setLayoutData(data);
		
	}
	
	protected void search() throws ErrorWhileSearchingException {
		search(false);
	}
	
	/**
	 * The disclaimer flag is static on the plugin, so accepting once hides the disclaimer for
	 * every instance until restart. Cancelling leaves the flag set and skips the search, so the
	 * disclaimer appears again next time.
	 */
	protected void searchWeb() throws ErrorWhileSearchingException {
		mustContinue = true;
		if (PersonUiPlugin.showDisclaimerProfessionnal) {
			DisclaimerDialog disclaimer = new DisclaimerDialog(getControl().getShell());
			disclaimer.open(Messages.getString("AVIS"));
		
			// Si on a appuyé sur OK
			mustContinue = disclaimer.isOkPressed();
			if (mustContinue) {
				PersonUiPlugin.showDisclaimerProfessionnal = false;
			}
		}
		
		if (mustContinue) {
			search(true);
		}
	}
	
	/**
	 * Swaps in the loading columns, then starts the asynchronous search. The callback turns a null
	 * response or payload into an empty list, so searchResponse always receives a list.
	 */
	private void search(final boolean web)  throws ErrorWhileSearchingException {
		this.disposeTableColumns();
		this.createLoadingTableColumns();
		
		final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {
			public void responseReceived(ReturnObject response) {
				if (response != null && response.getObj() != null) {
					searchResponse((List<XBaseProfessionnal>)response.getObj(), web);
				} else {
					searchResponse(new ArrayList<XBaseProfessionnal>(0), web);
				}
			}
		};
		
		try {
			
			// A web search with fewer than three trimmed characters never reaches the server; for
			// example "ab " trims to "ab" (length 2) and yields the invalid-search message.
			if (web && StringUtils.trim(txtName.getText()).length() < 3) {
				searchResponse(new ArrayList<XBaseProfessionnal>(), web, true);
			} else {
				// Inverts the deleted filter into an active flag: null stays null, TRUE
				// (deactivated) gives false and FALSE gives true.
				Boolean isActive = this.cmbDeleted.getSelection() == null ? null : !this.cmbDeleted.getSelection();
				ProfessionnalAccessorClient.getInstance().findProfesssionnals(Application.get().getGlobalInstances().getSession(), callback, txtName.getText(), this.getType(), web, false, this.cmbProvinceWebSearch.getSelection(), isActive);
			}
		} catch (CannotConnectToServerException e) {
			// A connection failure shows the standard message, stops the job and is rethrown
			// wrapped, so the caller learns the search failed. Any other exception is only logged
			// after the job is stopped.
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) callback.kill();
			
			throw new ErrorWhileSearchingException(e);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "", e);
			if (callback != null && !callback.killed()) callback.kill();
		}	
	}
	
	/**
	 * Ordinary replies are never flagged as failing the minimum-length rule.
	 */
	private void searchResponse(final List<XBaseProfessionnal> list, final boolean web){
		searchResponse(list, web, false);
	}
	
	/**
	 * Called from the callback outside the UI thread, so all widget work is posted to the display
	 * with asyncExec. It stops if the panel was disposed in the meantime.
	 */
	private void searchResponse(final List<XBaseProfessionnal> list, final boolean web, final boolean notMinimalRequirement){
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					if (parent.isDisposed()) {
						return;
					}

					// The size check comes first. Reaching the preferred return-list length, for
					// example 100 results with a limit of 100, shows the too-many message even
					// though the rows are still listed.
					if (Application.get().getGlobalInstances().getSession().getClientPreferences().getReturnListLength() <= list.size()) {
						setMessage(MSG_TROP_DONNEES);
					}
					else if (list.isEmpty()) {
						// Only the short-name refusal carries notMinimalRequirement, so a real web
						// search that finds nothing still shows the no-data message.
						if (web && notMinimalRequirement) {
							setMessage(MSG_WEB_SEARCH_INVALID);
						} else {
							setMessage(MSG_AUCUNES_DONNEES);
						}
						txtName.setFocus() ;
					}
					else {
						setMessage(null) ;
					}
					
					// Replaces the loading columns with the web or local column set matching the
					// request before rows are loaded.
					disposeTableColumns();
					
					if (web) {
						createWebTableColumns();
					} else {
						createTableColumns();
					}

					// Builds one search item per professional, in the order the server returned
					// them.
					SearchItem[] search = new SearchItem[list.size()];
					for (int i = 0; i < list.size(); i++){
						XBaseProfessionnal p = list.get(i);
						search[i] = newSearchItem(p);
					}
					loadSearchListInTable(search);
					
					// Runs after the table is filled, so it works on the new table items.
					callbackContainerReferenceControlFromTableItems();
					
				} catch (RuntimeException e) {
					logger.log(Level.SEVERE, "", e);
				}
			}
		});
	}
	
	/**
	 * Web results are shown as one headerless column holding each result's preformatted str text.
	 */
	protected void createWebTableColumns(){
		tblSearch.setLinesVisible(false);
		tblSearch.setHeaderVisible(false);
		this.tableColumns = new ArrayList<SearchColumn<?>>();
		SearchColumn<XBaseProfessionnal> sc = new SearchColumn<XBaseProfessionnal>(tblSearch, "") {
			public String getText(XBaseProfessionnal e) {
				return e.str;
			}
		};
		tableColumns.add(sc);
	}
	
	protected void createTableColumns() {
		tblSearch.setLinesVisible(false);
		tblSearch.setHeaderVisible(true);
		this.tableColumns = new ArrayList<SearchColumn<?>>();
		
		// The ID column exists only in debug mode, so column positions shift by one between modes.
		if (Application.get().getGlobalInstances().inDebugMode()) {
			this.tableColumns.add(new SearchColumn<XBaseProfessionnal>(tblSearch, "ID") {
				public String getText(XBaseProfessionnal e) {
					return String.valueOf(e.getId());
				}
			});
		}
		
		SearchColumn<XBaseProfessionnal> sc = new SearchColumn<XBaseProfessionnal>(tblSearch, "NOM") {
			public String getText(XBaseProfessionnal e) {
				return e.getName();
			}
		};
		// The "maxWidth" data on a column caps its width; name 150, code 80, deactivated 100.
		sc.getColumn().setData("maxWidth", 150);
		tableColumns.add(sc);
		
		SearchColumn<XBaseProfessionnal> scCode = new SearchColumn<XBaseProfessionnal>(tblSearch, "CODE") {
			public String getText(XBaseProfessionnal e) {
				return e.getCode();
			}
		};
		scCode.getColumn().setData("maxWidth", 80);
		this.tableColumns.add(scCode);
		
		tableColumns.add(new SearchColumn<XBaseProfessionnal>(tblSearch, "TRAITANT?") {
			public String getText(XBaseProfessionnal e) {
				// A check mark (√) marks a treating professional and an empty cell marks the
				// others; the deactivated column uses the same convention.
				return e.isProfTx() ? "\u221A" : "";
			}
		});
		
		tableColumns.add(new SearchColumn<XBaseProfessionnal>(tblSearch, "VILLE") {
			public String getText(XBaseProfessionnal e) {
				return e.getCityName() == null ? "" : e.getCityName();
			}
		});
		tableColumns.add(new SearchColumn<XBaseProfessionnal>(tblSearch, "NOTE") {
			public String getText(XBaseProfessionnal e) {
				return e.getNote();
			}
		});
		
		sc = new SearchColumn<XBaseProfessionnal>(tblSearch, Messages.getString("DESACTIVEE")) {
			public String getText(XBaseProfessionnal e) {
				return e.getIsDeleted() ? "\u221A" : "";
			}
		};
		sc.getColumn().setData("maxWidth", 100);
		tableColumns.add(sc);
	}	

	/**
	 * Opens the professional editor on a new, initialized professional; an editor that fails to
	 * open is only logged.
	 */
	protected void createNew() {
		try {
			XProfessionnal professionnal = new XProfessionnal();
			professionnal.initialize();
			BaseEditor.openEditor(new EditorInput(professionnal), "ca.ralvivio.ofys.ui.person.professionnal.ProfessionnalMultiEditor");
		} catch (PartInitException e) {
			logger.log(Level.SEVERE, "", e);
		}
	}
	
	/**
	 * Saves a new professional copied from a web result's names, code, type and speciality, with
	 * the treating, seen-manually and appointment flags off. The one-element array lets the
	 * anonymous callback hand back its result. Both the reply path (in finally) and the exception
	 * path signal the lock, so the wait ends as soon as either arrives. It returns null when the
	 * reply is empty, when the save fails or when the wait times out.
	 */
	private XBaseProfessionnal createProf(final XBaseProfessionnal baseProf) {
		final XBaseProfessionnal[] prof = new XBaseProfessionnal[1];
		final EventLock lock = new EventLock();
		final SaveCallback callback = new SaveCallback(Application.get().getGlobalInstances().getSession()) {
			public void responseReceived(ReturnObject response) {
				try {
					if (response != null && response.getObj() != null) {
						XProfessionnal professionnal = (XProfessionnal)response.getObj();
						prof[0] = professionnal == null ? null : new XBaseProfessionnal(professionnal);
					}
				} finally {
					lock.eventOccured();
				}
			}
			
          public void exception(Exception e) {
              super.exception(e);
              lock.eventOccured();
          }
		};
		
		try {
			XProfessionnal professionnal = new XProfessionnal();
			professionnal.setNew();
			professionnal.initialize();
			professionnal.setFirstName(baseProf.getFirstName());
			professionnal.setLastName(baseProf.getLastName());
			professionnal.setCode(baseProf.getCode());
			professionnal.setIsProfTx(false);
			professionnal.setIsSetSeenManual(false);
			professionnal.setUseAppointment(false);
			professionnal.setProfessionnalType(baseProf.getProfessionalType());
			professionnal.setSpeciality(baseProf.getSpeciality());
			
			ProfessionnalAccessorClient.getInstance().save(hashCode(), Application.get().getGlobalInstances().getSession(), callback, professionnal, false);
			
			// Blocks the calling thread until the callback signals or the 10000 timeout passes.
			lock.waitUntilEvent(10000);
			
		} catch (CannotConnectToServerException e) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) callback.kill();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "", e);
			if (callback != null && !callback.killed()) callback.kill();
		}
		
		return prof[0];
	}
	
	/**
	 * Looks a professional up by code with a non-web search, passing no type, province or active
	 * filter. It returns the first match, or null when nothing matches, the call fails or the wait
	 * times out. It uses the same lock-and-array pattern as createProf.
	 */
	private XBaseProfessionnal find(String code) {
		final XBaseProfessionnal[] prof = new XBaseProfessionnal[1];
		
		final EventLock lock = new EventLock();
		final JobCallback callback = new JobCallback(Messages.getString("RECHERCHE"), DefaultStatusHandler.getInstance()) {
			public void responseReceived(ReturnObject response) {
				try {
					if (response != null && response.getObj() != null) {
						List<XBaseProfessionnal> list = (List<XBaseProfessionnal>)response.getObj();
						prof[0] = list.size() > 0 ? list.get(0) : null;
					}
				} finally {
					lock.eventOccured();
				}
			}
			
          public void exception(Exception e) {
              super.exception(e);
              lock.eventOccured();
          }
		};
		
		try {
			ProfessionnalAccessorClient.getInstance().findProfesssionnals(Application.get().getGlobalInstances().getSession(), callback, code, null, false, true, null, null);
			
			lock.waitUntilEvent(10000);
			
		} catch (CannotConnectToServerException e) {
			MessageUtil.cannotConnectToServerExceptionMsg();
			if (callback != null && !callback.killed()) callback.kill();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "", e);
			if (callback != null && !callback.killed()) callback.kill();
		}
		
		return prof[0];
	}

	protected Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * Moves the caret to the end of the new text so typing continues after it.
	 */
	public void setSearchText(String s) {
		this.txtName.setText(s);
		if (this.txtName.getText() != null) {
			this.txtName.setSelection(this.txtName.getText().length());
		}
	}
	
	/**
	 * Public entry that runs a local search and logs, rather than propagates, a failed search.
	 */
	public void doSearch() {
		try {
			this.search();
		} catch (ErrorWhileSearchingException e) {
			logger.log(Level.WARNING, "Coudn't search.", e);
		}
	}
	
	protected void itemSelected(SearchItem item){
		processSelection(item);
	}
	
	/**
	 * Handles a picked row. It records usage for rows with an id and resolves web rows (id null)
	 * to a stored professional. It then closes the view and passes the result on.
	 */
	protected void processSelection(SearchItem item){
		if (item != null && item.getData() instanceof XBaseProfessionnal) {
			XBaseProfessionnal prof = (XBaseProfessionnal)item.getData();
			
			// Usage is recorded only for stored professionals; a connection failure here is
			// ignored and the selection still proceeds.
			if (prof.getId() != null) {
				try {
					IDDataObject idDataObject = new IDDataObject(prof.getId(), prof.getClass(), "");
					ObjectUsageAccessorClient.getInstance().setObjectUsed(prof.hashCode(), Application.get().getGlobalInstances().getSession(), new Callback(), idDataObject);
				} catch (CannotConnectToServerException e) {
						// pas grave
				} catch (Exception e) {
					logger.log(Level.SEVERE, "", e);
				}
			}
			
			
			// A web row is first matched by code. Only if no match exists is the user asked, with
			// "no" as the default answer, whether to create it. Declining leaves prof without an
			// id.
			if (prof.getId() == null) {
				XBaseProfessionnal prof2 = this.find(prof.getCode());
				
				
				if (prof2 == null) {
					boolean confirm = MessageUtil.askQuestion(getControl().getShell(), "Le professionnel selectionné n'a pas été trouvé dans le système. \nIl sera donc ajouter.\n\nÊtes-vous certains de vouloir continuer?"  , false);
					if (confirm) {
						prof = this.createProf(prof);
					}
				} else {
					prof = prof2;
				}
			}
			
			// The view closes before the result is handed off, even when nothing will be opened.
			close();

			
			// Proceeds only with a stored professional. A declined creation, a failed save or a
			// timeout leaves the id null (or prof null), so nothing is opened.
			if (prof != null && prof.getId() != null) {
				if (this.getSelectionReferenceControl() instanceof IReferenceControl) {
					((IReferenceControl)this.getSelectionReferenceControl()).callback(prof);
				} else {
					BaseEditor.openEditorSafe(new EditorInput(prof), ProfessionnalMultiEditor.class.getName());
				}
			}
			
		}
	}

	/**
	 * Clears only the name field beyond the base reset; the deleted filter keeps its selection.
	 */
	public void reset() {
		super.reset();
		this.txtName.setText("");
	}

	/**
	 * Offers "Add to favorites", which saves the current search properties as a new template named
	 * after the first selected row. Web rows (no id) use their str text as the template name and
	 * stored rows use their name.
	 */
	protected void showContextMenu(Control parent) {
		Menu menu = new Menu (parent);
		menu.setVisible(true);
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText("Ajouter aux favoris");

		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					Properties prop = getSearchProperties();
					
					XTemplate template2 = new XTemplate();
					template2.setId(null);
					TableItem item = tblSearch.getSelection()[0];
					SearchItem data = (SearchItem)item.getData();
					XBaseProfessionnal prof = (XBaseProfessionnal)data.getData();
					if (prof.getId() == null) {
						template2.setName(prof.str);
					} else {
						template2.setName(prof.getName());
					}

					
					// Commas are removed from the saved name criterion; for example "Last, First"
					// is stored as "Last First".
					prop.setProperty("txtName", prof.getName().replace(",", "")); // on enleve le , s'il y a lieu.
					template2.setType(templateType.id);
					
					// The properties are serialized in Properties text format to become the
					// template body.
					StringWriter writer = new StringWriter();
					prop.store(writer, "");
					template2.setText(writer.toString());
					
					templateContentProposalAdapter.getAccessor().save(template2);
				} catch (Exception e2) {
					logger.log(Level.SEVERE, "", e2);
				}
			}
		});
	}

	protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
		return null;
	}

	protected String getPreferencesKeys() {
		return null;
	}
	

	/**
	 * Adds the web-search button and the province combo to the base button bar. It then reapplies
	 * the row layout on every resize and once immediately, so the initial width is handled too.
	 */
	protected void buildBtnBar(final Composite parent, final MyButton btnSearch, final MyButton btnNew, final MyButton btnCustom, final FormToolkit toolkit, final MyButton btnListTemplates, final MyButton btnTemplateActionMenu) {
		btnSearchWeb = new MyButton(parent, Messages.getString("RECHERCHER_WEB"), SWT.PUSH, toolkit);
		btnSearchWeb.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				webSearchButtonSelected();
			}
		});
		
		btnSearchWeb.setToolTipText(Messages.getString("CTRLRETOUR"));

		this.cmbProvinceWebSearch = new MyCombo<XWebSearchProvince>(parent, SWT.PUSH, toolkit);
		this.cmbProvinceWebSearch.add(XWebSearchProvince.QC);
		this.cmbProvinceWebSearch.add(XWebSearchProvince.NB);
		this.cmbProvinceWebSearchPrefKey = "ProfessionnalSearchComposite.provinceWebSearch";
		// Restores the last chosen province from preferences and falls back to QC's value when
		// none is stored.
		XWebSearchProvince def = EnumWithValueFactory.fromInt(XWebSearchProvince.class, PreferencesSettings.getInstance().getIntSafe(this.cmbProvinceWebSearchPrefKey, XWebSearchProvince.QC.value));
		this.cmbProvinceWebSearch.forceSelect(def);
		this.cmbProvinceWebSearch.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				XWebSearchProvince selection = cmbProvinceWebSearch.getSelection();
				// A cleared selection is saved as QC, the same value used as the default on
				// restore.
				int value = selection == null ? XWebSearchProvince.QC.value : selection.value;
				PreferencesSettings.getInstance().put(cmbProvinceWebSearchPrefKey, value);
			}
			
		});
		
		parent.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				ProfessionnalSearchComposite.this.adaptSize(parent, btnSearch, btnNew, btnCustom, btnListTemplates, btnTemplateActionMenu);
			}
		});
		
		this.adaptSize(parent, btnSearch, btnNew, btnCustom, btnListTemplates, btnTemplateActionMenu);
	}
	
	/**
	 * Sums the widths of the visible, undisposed children and switches to two rows when they
	 * exceed the parent width minus 20. For example, a 400-pixel parent with 390 pixels of
	 * children gives 390 > 380, so two rows.
	 */
	protected void adaptSize(final Composite parent, final MyButton btnSearch, final MyButton btnNew, final MyButton btnCustom, final MyButton btnListTemplates, final MyButton btnTemplateActionMenu) {
		Point size = parent.getSize();
		
		int w = 0;
		for (Control c : parent.getChildren()) {
			if (!c.isDisposed() && c.getVisible()) {
				w += c.getSize().x;
			}
		}
		
		if (w > size.x - 20) {
			this.layout2Row(btnSearch, btnNew, btnCustom, btnListTemplates, btnTemplateActionMenu);
		} else {
			this.layout1Row(btnSearch, btnNew, btnCustom, btnListTemplates, btnTemplateActionMenu);
		}
	}
	
	/**
	 * Puts search at the top left, with the web-search button below it and the province combo
	 * centered beside it. The new and custom buttons are hidden.
	 */
	private void layout2Row(MyButton btnSearch, MyButton btnNew, MyButton btnCustom, MyButton btnListTemplates, MyButton btnTemplateActionMenu) {
		
		if (this.layout2RowOn) return;
		
		this.layout2RowOn = true;
		
		FormData data;
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(btnSearchWeb.getControl(), 5);
		data.width = MyButton.getStandardButtonWidth();
		btnNew.setLayoutData(data);
		btnNew.setVisible(false);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(btnSearchWeb.getControl(), 5);
		data.width = MyButton.getStandardButtonWidth();
		btnCustom.setLayoutData(data);
		btnCustom.setVisible(false);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = MyButton.getStandardButtonWidth();
		btnSearch.setLayoutData(data);
		
		
		data = new FormData();
		data.top = new FormAttachment(btnSearch);
		data.left = new FormAttachment(0);
		btnSearchWeb.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSearchWeb.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(btnSearchWeb.getControl());
		cmbProvinceWebSearch.setLayoutData(data);
		
		// Template buttons are pinned to the top right, with the action-menu button at the right
		// edge and the list button to its left.
		if (this.isWithTemplateTool) {
			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.right = new FormAttachment(btnTemplateActionMenu.getControl(), 0);
			btnListTemplates.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.right = new FormAttachment(100);
			btnTemplateActionMenu.setLayoutData(data);
		}
		
		// Forces a full relayout so the new attachments take effect right away.
		this.parent.layout(true, true);
	}
	
	/**
	 * Puts the web-search button and province combo on the same row, to the right of search. The
	 * custom button keeps the hidden state set by layout2Row, since it is not touched here.
	 */
	private void layout1Row(MyButton btnSearch, MyButton btnNew, MyButton btnCustom, MyButton btnListTemplates, MyButton btnTemplateActionMenu) {
		if (!this.layout2RowOn) return;
		
		this.layout2RowOn  = false;
		
		FormData data;
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(btnSearchWeb.getControl(), 5);
		data.width = MyButton.getStandardButtonWidth();
		btnNew.setLayoutData(data);
		btnNew.setVisible(false);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = MyButton.getStandardButtonWidth();
		btnSearch.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(btnSearch.getControl());
		btnSearchWeb.setLayoutData(data);
		
		data = new FormData();
		data.top = new FormAttachment(btnSearchWeb.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(btnSearchWeb.getControl());
		cmbProvinceWebSearch.setLayoutData(data);
		
		

		if (this.isWithTemplateTool) {
			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.right = new FormAttachment(btnTemplateActionMenu.getControl(), 0);
			btnListTemplates.setLayoutData(data);
			
			data = new FormData();
			data.top = new FormAttachment(0);
			data.right = new FormAttachment(100);
			btnTemplateActionMenu.setLayoutData(data);
		}
		this.parent.layout(true, true);
	}

}
