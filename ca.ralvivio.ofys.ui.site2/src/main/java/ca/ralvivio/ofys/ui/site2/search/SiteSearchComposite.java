/*
 * Builds a site search panel with a free-text field, a radio group for site type and a checkbox
 * for deleted sites, then filters the plugin's site collection in memory. search() narrows the
 * sites by deleted flag, type and words, then passes the matches to searchResponse, which rebuilds
 * the result table on the UI thread. Table columns are built from saved column preferences, and
 * each column resize writes the widths back under PREFERENCES_COLUMN_KEY. When the reference
 * control is an ISiteList, found sites are also pushed into that list; otherwise a selected result
 * opens in the site editor.
 */
package ca.ralvivio.ofys.ui.site2.search;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.FontAwareGroup;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MyMasks;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchComposite;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnChoiceElement;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnPreferenceLoader;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumnPreferenceLoader.ColumnOrderAndShow;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.intro.IntroPlugin;
import ca.ralvivio.ofys.ui.site.SitePlugin;
import ca.ralvivio.ofys.ui.site2.SiteMultiEditor;
import ca.ralvivio.ofys.ui.site2.menu.ISiteList;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SiteSearchComposite extends BaseSearchComposite {

	private  final static Logger logger = Logger.getLogger(SiteSearchComposite.class.getName());

	
	/**
	 * Preference key that column order, visibility and width are loaded from and saved to;
	 * getPreferencesKeys returns it to the base class and to saveWidthPref.
	 */
	public final static String PREFERENCES_COLUMN_KEY = "SiteSearchComposite.columns_preferences";

	/** Libelles */

	private final static String STAY_HERE = Messages.getString("PatientSearchView.STAY_HERE");
	private final static String KEEP_CURSOR_HERE = Messages.getString("PatientSearchView.KEEP_CURSOR_HERE");
	private final static String SITE_SEARCH_TEXT = Messages.getString("SITE_SEARCH_TEXT");
	private final static String TOUS = Messages.getString("TOUS");

	private final static String PHARMACIES = Messages.getString("SLM_PHARMACIES");
	
	private final static String AUTRES = Messages.getString("AUTRES");

	private static final String SITES_SUPPRIMES = Messages.getString("SITES_SUPPRIMES");

	private final  static String NOM_DUSAGE = Messages.getString("NOM_DUSAGE");
	private final  static String NOM_OFFICIEL = Messages.getString("NOM_OFFICIEL");
	private final static String RUE = Messages.getString("RUE");
	private final static String CP = Messages.getString("CODE_POSTAL");
	protected MyLabel lblsearchText;
	protected MyMaskedText txtSearchTexte;
	private MyButton btnKeepFocus;
	private FontAwareGroup grpSiteType;
	private MyButton btnSiteTypeAll;
	private MyButton btnSiteTypePharm;
	private MyButton btnSiteTypeAutres;
	private MyButton btnIsDeleted;
	/**
	 * One element per column actually created by createTableColumns, in creation order;
	 * saveWidthPref walks this array to write the preferences back.
	 */
	private SearchColumnChoiceElement[] columnChoice;
	/**
	 * Columns whose saved preference has show set to false; searchResponse deactivates them after
	 * the table is loaded.
	 */
	private ArrayList<SearchColumnChoiceElement> sccesToInactive;


	public SiteSearchComposite(Composite parent, FormToolkit toolkit, int style) {
		super(parent, toolkit, style, true);
	}

	public SiteSearchComposite(Composite parent, int style) {
		super(parent, style, true);
	}

	public SiteSearchComposite(Composite parent, FormToolkit toolkit, int style, boolean applySoundHelper) {
		super(parent, toolkit, style, applySoundHelper);
	}
	public SiteSearchComposite(Composite parent, int style, boolean applySoundHelper) {
		super(parent, style, applySoundHelper);
	}
	
	/**
	 * Makes the panel visible before focusing the text field so the focus call lands on a shown
	 * control.
	 */
	public void setFocus() {
		this.setVisible(true);
		this.txtSearchTexte.setFocus();
	}

	/**
	 * Both flags are set before delegating, so they are already in place when the base class
	 * builds the part.
	 */
	@Override
	public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
		this.isWithTemplateTool = false;
		this.setUiAutoColumnAdjust(false);
		super.createMyPartControl(theParent, toolkit, style);
	}

	/**
	 * Lays out the label, the text field with the stay-here checkbox to its right, the site type
	 * group below them and the deleted checkbox at the bottom, all chained with FormAttachment.
	 */
	protected void createMyControl(Composite parent, FormToolkit toolkit) {
		setViewSelectInactive();
		setIsWithButtonNew(true);

		FormLayout layout = new FormLayout();
		layout.marginBottom = 0;
		layout.marginHeight = 0;
		layout.marginWidth = 5;
		layout.spacing = 0;
		parent.setLayout(layout);

		this.lblsearchText = new MyLabel(parent, SITE_SEARCH_TEXT, SWT.NONE, toolkit);
		lblsearchText.setToolTipText(SITE_SEARCH_TEXT);

		txtSearchTexte = new MyMaskedText(parent, SWT.NONE, toolkit);
		this.txtSearchTexte.setMask(MyMasks.standardText);
		this.txtSearchTexte.setMessage(SITE_SEARCH_TEXT);
		// Enter in the text field goes through the shared listener from the base class, which is
		// what triggers the search.
		this.txtSearchTexte.addKeyListener(enterCtrlEnterListener);
		this.txtSearchTexte.setToolTipText(ENTER_CTRL_ENTER_TOOLTIP);
		this.addSearchControl("txtSearchTexte", this.txtSearchTexte);
		
		// When checked, search() clears putFocusInResultField, so the cursor stays in the text
		// field after results arrive.
		this.btnKeepFocus = new MyButton(parent, STAY_HERE, SWT.CHECK, toolkit);
		this.btnKeepFocus.setToolTipText(KEEP_CURSOR_HERE);

		this.grpSiteType = new FontAwareGroup(parent, toolkit);
		FillLayout lay = new FillLayout(SWT.HORIZONTAL);
		lay.spacing = 0;
		lay.marginHeight = 5;
		lay.marginWidth = 0;

		this.grpSiteType.setLayout(lay);

		this.btnSiteTypeAll = new MyButton(grpSiteType, TOUS, SWT.RADIO, toolkit);
		// "All" starts selected, so the first search applies no type filter; the three radios
		// share one group and are therefore exclusive.
		this.btnSiteTypeAll.setSelection(true);
		this.btnSiteTypePharm = new MyButton(grpSiteType, PHARMACIES, SWT.RADIO, toolkit);
		this.btnSiteTypeAutres = new MyButton(grpSiteType, AUTRES, SWT.RADIO, toolkit);
		
		this.addSearchControl("btnSiteTypeAll", btnSiteTypeAll);
		this.addSearchControl("btnSiteTypePharm", btnSiteTypePharm);
		this.addSearchControl("btnSiteTypeAutres", btnSiteTypeAutres);
		this.btnIsDeleted = new MyButton(parent, SITES_SUPPRIMES, SWT.CHECK, toolkit);
		this.addSearchControl("btnIsDeleted", btnIsDeleted);

		FormData data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(0, 2);
		// A zero height keeps the label from taking vertical space while it still anchors the top
		// of the checkbox and text field.
		data.height = 0;
		lblsearchText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblsearchText.getControl(), 3);
		data.right = new FormAttachment(100, 0);
		this.btnKeepFocus.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblsearchText.getControl(), 1);
		data.left = new FormAttachment(0, 2);
		// The text field stops 18 pixels left of the checkbox; hideKeepFocus relies on this
		// attachment to let the field widen.
		data.right = new FormAttachment(this.btnKeepFocus.getControl(), -18);
		this.txtSearchTexte.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.txtSearchTexte.getControl(), 5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100, 0);
		this.grpSiteType.setLayoutData(data);
		this.grpSiteType.setVisible(true);

		data = new FormData();
		data.top = new FormAttachment(this.grpSiteType, 5);
		data.left = new FormAttachment(0);
		this.btnIsDeleted.setLayoutData(data);
		this.btnIsDeleted.setVisible(true);
	}

	protected void search() {
		// A checked stay-here box means results do not take the focus.
		this.putFocusInResultField = !this.btnKeepFocus.getSelection();

		// Old columns are removed and the loading columns are shown while the sites are filtered;
		// searchResponse replaces them.
		this.disposeTableColumns();
		this.createLoadingTableColumns();

		// A site list used as reference control is emptied first so it only receives the sites
		// found by this search.
		if (getReferenceControl() instanceof ISiteList) {
			((ISiteList) getReferenceControl()).clear();
			this.myClass = this.getClass();
		}

		try {

			// The search text is normalized once here; each site's cached words are normalized the
			// same way, so the two sides compare in the same form.
			String searchString = StringUtils.NormalizeToLowercase(this.txtSearchTexte.getText());

			// Each site must pass three checks in order: deleted state, site type, then every
			// search word.
			List<XSite> lstFound = SitePlugin.getDefault().getSites().filter( x-> {
				
				// The deleted checkbox is exclusive: checked shows only sites whose isDeleted is
				// TRUE, unchecked hides them, and a null isDeleted counts as not deleted.
				if (btnIsDeleted.getSelection()) {
					if (Boolean.TRUE.equals(x.isDeleted)) {
						// ok
					} else {
						return false;
					}
				} else {
					if (Boolean.TRUE.equals(x.isDeleted)) {
						return false;
					} 
				}
				// "Pharmacies" keeps only sites whose drugstore flag is TRUE, while "Others" drops
				// them, so a null flag falls under Others; with "All" no type check runs.
				if (btnSiteTypePharm.getSelection()) {
					if (Boolean.TRUE.equals(x.getIsDrugStore())) {
						// ok
					} else {
						return false;
					}
				} else if (btnSiteTypeAutres.getSelection()) {
					if (Boolean.TRUE.equals(x.getIsDrugStore())) {
						return false;
					} 
				} 

				// A blank text accepts every site that passed the flag checks, without building
				// its word list.
				if (StringUtils.isBlank(txtSearchTexte.getText())) {
					// pas besoin de vérifier le text
					return true;
				}

				// recherche dans les mots
				if(x.searchWord==null || x.searchWord.isEmpty()) {
					 // The word list is cached on the site object and rebuilt only when null or
					 // empty, so later searches reuse it; only fields that are non-null and
					 // non-empty are added.
					 x.searchWord = new ArrayList<String>(8);

					if(x.code!=null && x.code.length()>0) {
						x.searchWord.add(StringUtils.NormalizeToLowercase(x.code));
					}
					if(x.nameCommon!=null && x.nameCommon.length()>0) {
						x.searchWord.add(StringUtils.NormalizeToLowercase(x.nameCommon));
					}
					if(x.nameOfficial!=null && x.nameOfficial.length()>0) {
						x.searchWord.add(StringUtils.NormalizeToLowercase(x.nameOfficial));
					}

					if(x.phonenumber1!=null && x.phonenumber1.length()>0) {
						x.searchWord.add(StringUtils.NormalizeToLowercase(x.phonenumber1));
					}
					if(x.phonenumber2!=null && x.phonenumber2.length()>0) {
						x.searchWord.add(StringUtils.NormalizeToLowercase(x.phonenumber2));
					}
					if(x.faxNumber!=null && x.faxNumber.length()>0) {
						x.searchWord.add(StringUtils.NormalizeToLowercase(x.faxNumber));
					}
					
					if(x.rrssNiu!=null && x.rrssNiu.length()>0) {
						x.searchWord.add(StringUtils.NormalizeToLowercase(x.rrssNiu));
					}
				}
	


				// Runs of one to three dashes, commas, semicolons or spaces separate words; for
				// example "saint-jean 514" splits into "saint", "jean" and "514". A leading
				// separator yields an empty first word, which any cached entry contains.
				String[] words = searchString.split("[-,; ]{1,3}"); // -,; et espace

				boolean found = true;
				// A site matches only if every word is a substring of at least one cached entry,
				// so "jean 514" needs both "jean" and "514" to appear, possibly in different
				// fields; a site with no cached entries matches nothing.
				for (String word : words) {

					boolean foundWord = false;
					for (String n : x.searchWord) {
						if(n.contains(word)) {
							foundWord = true;
							break;
						}
					}
					if (!foundWord) {
						found = false;
						break;
					}
				}

				return found;

			}).collect(Collectors.toList());
			
			// Any exception during filtering is logged and no response is sent, so the loading
			// columns remain.
			searchResponse(lstFound.toArray(new XSite[0]));

			

		} catch (Exception e) {
			logger.log(Level.SEVERE, "", e);
		}

	}

	/**
	 * Runs on the UI thread through syncExec, which blocks the caller until the table is updated.
	 */
	public void searchResponse(XSite[] sites) {
		Display.getDefault().syncExec(new Runnable() {
			@Override
			public void run() {
				try {
					// The panel may be disposed while the search ran; in that case the table is
					// left alone.
					if (!parent.isDisposed()) {
						
						boolean fromSiteListControl = getReferenceControl() instanceof ISiteList;
						ISiteList siteList = null;
						if (fromSiteListControl) {
							siteList = (ISiteList) SiteSearchComposite.this.getReferenceControl();
						}

						SiteSearchComposite.this.disposeTableColumns();
						// Columns are rebuilt only when there are results, so an empty search
						// keeps a table with no columns.
						if (sites != null && sites.length > 0) {
							createTableColumns();
						}
						// A null array is treated like an empty one, giving zero search items.
						SearchItem[] search = new SearchItem[sites == null ? 0 : sites.length];
						int i = 0;
						for (; i < search.length; i++) {
							XSite site = sites[i];
							if (fromSiteListControl) {
								siteList.addSite(site);
							}
							search[i] = SiteSearchComposite.this.newSearchItem(site);
						}
						// i stays 0 only with no results: the no-data message shows and focus goes
						// back to the text field.
						if (i == 0) {
							SiteSearchComposite.this.setMessage(SiteSearchComposite.MSG_AUCUNES_DONNEES);
							SiteSearchComposite.this.txtSearchTexte.setFocus();
						} else {
							SiteSearchComposite.this.setMessage(null);
						}
						loadSearchListInTable(search);
						
						callbackContainerReferenceControlFromTableItems();
						
						// Views are refreshed only after every site has been added to the list.
						if(fromSiteListControl) {
							IntroPlugin.getDefault().refreshViews(siteList.getElementToRefresh());
						}

						// With stay-here checked, the text is selected so the next typing replaces
						// it.
						if (!putFocusInResultField) {
							txtSearchTexte.setFocus();
							txtSearchTexte.selectAll();
						}
					}
				} catch (RuntimeException e) {
					logger.log(Level.SEVERE, "", e);
				}

				// Runs even when the try block failed, so the hidden-column preferences are
				// applied after every response.
				if (sccesToInactive != null) {
					for (SearchColumnChoiceElement scce : sccesToInactive) {
						scce.setActive(false);
					}
				}
			}
		});
	}


	protected void createTableColumns() {

		// Starts empty so a failure below still gives loadPreferences a non-null default.
		SearchColumnPreferenceLoader.ColumnOrderAndShow[] defaultPreferences = new SearchColumnPreferenceLoader.ColumnOrderAndShow[0];
		try {
			// Default layout used by loadPreferences, written in the same name, shown flag,
			// position and width layout that saveWidthPref writes back.
			defaultPreferences = new SearchColumnPreferenceLoader.ColumnOrderAndShow[] {
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("ID;false;0;0"),
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("NOMC;true;1;300"),
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("NOMO;true;1;200"),
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("CODE;true;2;85"),
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("TEL1;true;3;115"),
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("TEL2;true;4;115"),
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("STREET;true;5;175"),
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("CP;true;6;100"),
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("RSS_NIU;true;7;80"),
					new SearchColumnPreferenceLoader.ColumnOrderAndShow("RVSQ_NO;true;8;80"),
			};

		} catch (Exception e1) {
			logger.log(Level.SEVERE, "Unable to init default column for siteSearchComposite.", e1);
		}
		SearchColumnPreferenceLoader.ColumnOrderAndShow[] loadPreferences = SearchColumnPreferenceLoader.loadPreferences(PREFERENCES_COLUMN_KEY,
				defaultPreferences);

		// Row lines are hidden and headers shown on every rebuild.
		tblSearch.setLinesVisible(false);
		tblSearch.setHeaderVisible(true);

		this.tableColumns = new ArrayList<>();
		ArrayList<SearchColumnChoiceElement> scces = new ArrayList<SearchColumnChoiceElement>();
		this.sccesToInactive = new ArrayList<SearchColumnChoiceElement>();

		int count = 0;

		for (final ColumnOrderAndShow cos : loadPreferences) {
			SearchColumn<XSite> sc = null;
			if ("ID".equals(cos.name)) {
				// The ID column is created only in debug mode; otherwise sc stays null and the
				// entry adds no column.
				if (Application.get().getGlobalInstances().inDebugMode()) {
					sc = new SearchColumn<XSite>(this.tblSearch, "ID") {
						@Override
						public String getText(XSite e) {
							return String.valueOf(e.getId());
						}
					};
				}
			} else if ("NOMC".equals(cos.name)) {
				sc = new SearchColumn<XSite>(this.tblSearch, NOM_DUSAGE, NOM_DUSAGE) {
					@Override
					public String getText(XSite e) {
						return e.getNameCommon();
					}
				};
				// Both name columns carry a maxWidth of 300 in the column data.
				sc.getColumn().setData("maxWidth", 300);
			} else if ("NOMO".equals(cos.name)) {
				sc = new SearchColumn<XSite>(this.tblSearch, NOM_OFFICIEL, NOM_OFFICIEL) {
					@Override
					public String getText(XSite e) {
						return e.getNameOfficial();
					}
				};
				sc.getColumn().setData("maxWidth", 300);
			} else if ("CODE".equals(cos.name)) {
				sc = new SearchColumn<XSite>(this.tblSearch, "CODE", "CODE") {
					@Override
					public String getText(XSite e) {
						return e.getCode();
					}
				};
			} else if ("TEL1".equals(cos.name)) {
				sc = new SearchColumn<XSite>(this.tblSearch, "TEL 1", "TEL 1") {
					@Override
					public String getText(XSite e) {
						return e.getPhonenumber1();
					}
				};
			} else if ("TEL2".equals(cos.name)) {
				sc = new SearchColumn<XSite>(this.tblSearch, "TEL 2", "TEL 2") {
					@Override
					public String getText(XSite e) {
						return e.getPhonenumber2();
					}
				};
			} else if ("STREET".equals(cos.name)) {
				sc = new SearchColumn<XSite>(this.tblSearch, RUE, RUE) {
					@Override
					public String getText(XSite e) {
						return e.getStreet();
					}
				};
			} else if ("CP".equals(cos.name)) {
				sc = new SearchColumn<XSite>(this.tblSearch, CP, CP) {
					@Override
					public String getText(XSite e) {
						return e.getPostalCode();
					}
				};
			} else if ("RSS_NIU".equals(cos.name)) {
				sc = new SearchColumn<XSite>(this.tblSearch, "RSS_NIU", "RSS NIU") {
					@Override
					public String getText(XSite e) {
						return e.getRrssNiu();
					}
				};
			}

			if (sc != null) {
				// A width of -1 leaves the column's own width in place.
				if (cos.width > -1) {
					sc.getColumn().setWidth(cos.width);
				}

				// The listener updates this column's width and saves the whole set on each resize.
				sc.getColumn().addControlListener(new ControlAdapter() {

					@Override
					public void controlResized(ControlEvent e) {
						cos.width =((TableColumn) e.getSource()).getWidth();
						saveWidthPref(loadPreferences,cos);
					}

				});

				// count grows only when a column is created, so skipped entries leave no gaps in
				// the order numbers.
				SearchColumnChoiceElement searchColumnChoiceElement = new SearchColumnChoiceElement(sc, true, count++);
				scces.add(searchColumnChoiceElement);
				this.tableColumns.add(sc);
				
				// The column is built and counted either way; it is only marked here and
				// deactivated later by searchResponse.
				if (Boolean.FALSE.equals(cos.show)) {
					sccesToInactive.add(searchColumnChoiceElement);
				}				

			}
		}

		// The array is filled from scces, which holds one element per created column.
		this.columnChoice = new SearchColumnChoiceElement[this.tableColumns.size()];
		this.columnChoice = scces.toArray(this.columnChoice);
	}

	/**
	 * Writes one row per created column: name, active flag, current position and width. The
	 * resized column is found by name and its new width is copied in first.
	 */
	protected void saveWidthPref(ColumnOrderAndShow[] coss, ColumnOrderAndShow c) {

		String[][] prefs = new String[this.columnChoice.length][];

		int[] order = new int[this.columnChoice.length];

		for (int i = 0; i < this.columnChoice.length; i++) {
			order[i] = this.columnChoice[i].getOriginalOrder();

			if(this.columnChoice[i].getColumnName().equals(c.name)) {
				this.columnChoice[i].setWidth(c.width);
			}
			
			prefs[i] = new String[] { this.columnChoice[i].getColumnName(), // 0
					this.columnChoice[i].isActive() + "", // 1
					i+"", // 2
					this.columnChoice[i].getWidth() + "" };
		}

		// The whole set is saved on each call, not just the resized column.
		SearchColumnPreferenceLoader.savePref(getPreferencesKeys(), prefs);
	}

	/**
	 * Opens the site editor on a new, initialized site; a PartInitException is logged and no
	 * editor appears.
	 */
	protected void createNew() {

		try {
			XSite site = new XSite();
			site.initialize();
			BaseEditor.openEditor(new EditorInput(site), SiteMultiEditor.class.getName());
		} catch (PartInitException e) {
			logger.log(Level.SEVERE, "", e);
		}

	}

	@Override
	protected void itemSelected(SearchItem item) {
		// hand a fresh search item wrapping the selected site to the base handler
	    if (item != null && item.getData() instanceof XSite) {
	    	super.itemSelected(new SearchItem((XSite)item.getData(), item.getText()));
	    } 
	}
	
	/**
	 * With an IReferenceControl host the selection is not opened here; otherwise the site opens in
	 * its editor.
	 */
	protected void processSelection(SearchItem item) {
		if (getReferenceControl() instanceof IReferenceControl) {
			return;
		} 
		this.openSiteMultiEditor((XSite) item.getData());

	}



	private void openSiteMultiEditor(XSite dataObject) {

		try {
			BaseEditor.openEditor(new EditorInput(dataObject), SiteMultiEditor.class.getName());
		} catch (Exception e) {
			logger.log(Level.SEVERE, "", e);
		}
	}

	@Override
	public void reset() {
		// The text is cleared before the base reset runs.
		this.txtSearchTexte.clear();
		super.reset();
	}

	public void setSearchText(String s) {

		this.txtSearchTexte.setText(s);
		// Puts the caret at the end of the new text.
		if (this.txtSearchTexte.getText() != null) {
			this.txtSearchTexte.setSelection(this.txtSearchTexte.getText().length());
		}
	}

	public void doSearch() {
		search();
	}

	protected SearchColumnChoiceElement[] getSearchColumnChoiceElements() {
		return this.columnChoice;
	}

	protected String getPreferencesKeys() {
		return PREFERENCES_COLUMN_KEY;
	}
	
	/**
	 * Collapses the stay-here checkbox to zero width and repacks its parent; because the text
	 * field is attached to the checkbox, the field widens into the freed space.
	 */
	public void hideKeepFocus() {
		
		FormData data = new FormData();
		data.top = new FormAttachment(this.lblsearchText.getControl(), 3);
		data.right = new FormAttachment(100, 0);
		data.width = 0;
		this.btnKeepFocus.setLayoutData(data);
		this.btnKeepFocus.getParent().pack();
		
		
		
	}
	
}
