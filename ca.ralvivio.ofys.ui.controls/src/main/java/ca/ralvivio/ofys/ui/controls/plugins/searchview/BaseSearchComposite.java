/*
 * Builds an abstract SWT search panel with four parts: a criteria area filled by subclasses, a
 * button bar, a red message label, and a result table whose selection is published to JFace
 * selection listeners. The constructor runs createMyPartControl, which lays out the composites,
 * wires the keyboard and mouse handlers, and ends by calling the subclass hook createMyControl.
 * Enter or the search button runs searchButtonSelected, which shows a loading row and calls the
 * abstract search; result rows then come back through loadSearchListInTable. Choosing a row calls
 * the selection reference control, then processSelection, then internClose, which does nothing
 * while the panel is pinned. Named search controls can be written to and read from Properties, and
 * the optional template tool stores those as named templates.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;
import ca.ralvivio.ofys.data.middle.dataobjects.pdf.TablePdf;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.template.XTemplate;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.ICombo;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.ISearchView;
import ca.ralvivio.ofys.ui.controls.MyEmptySelection;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.MySelection;
import ca.ralvivio.ofys.ui.controls.calendarcombo.MyCalendarText;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyList;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;
import ca.ralvivio.ofys.ui.controls.form.MyTable;
import ca.ralvivio.ofys.ui.controls.form.MyTable2;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.ofys.ui.controls.template.proposal.ControlContentAdapter;
import ca.ralvivio.ofys.ui.controls.template.proposal.TemplateContentProposalAdapter;
import ca.ralvivio.ofys.ui.controls.template.proposal.TemplateContentProposalItem;
import ca.ralvivio.ofys.ui.controls.textAssistant.AssistText;
import ca.ralvivio.ofys.ui.controls.windows.AbstractSingleInputWindows;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.util.EnumWithValue;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.IPartialDate;
import ca.ralvivio.util1.date.IRelativeDate;

import com.lowagie.text.Paragraph;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.time.FastDateFormat;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.fieldassist.IContentProposal;
import org.eclipse.jface.fieldassist.IContentProposalListener;
import org.eclipse.jface.fieldassist.IControlContentAdapter;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.mb.listeners.GenListenerManager;

/**
 * Subclasses supply the criteria controls, the search, the column choices, the preference keys,
 * focus handling and what happens to a chosen item. This base class holds the table, the message
 * list, the listener registry and the reference controls.
 */
public abstract class BaseSearchComposite implements ISearchView, ISelectionProvider, IRefreshFont {
	private static final Logger logger = Logger.getLogger(BaseSearchComposite.class.getName());

	/**
	 * Compared with the targetId attribute of context-menu extensions. While it is null, no
	 * contributions are added to the context menu.
	 */
	private String elementId;

	/**
	 * Holds the subclass's criteria controls and is passed to createMyControl as its parent.
	 */
	private FontAwareComposite comTopSearch;

	/**
	 * Holds the message label above the result table.
	 */
	protected FontAwareComposite comSearch;
	/**
	 * Topmost strip of the panel. setViewSelectInactive hides it and collapses its height to zero.
	 */
	protected FontAwareComposite comViewSelect;
	protected FontAwareTable tblSearch;

	/**
	 * Column definitions that newSearchItem uses to turn one data object into one text per column.
	 * The list order is the order of texts in each row.
	 */
	protected List<SearchColumn<?>> tableColumns;

	/**
	 * Built by getKeyAdpater during construction for subclasses to attach to their criteria
	 * fields. This class never adds it to a control itself.
	 */
	protected KeyListener enterCtrlEnterListener;
	protected static final String ENTER_CTRL_ENTER_TOOLTIP_LOC_WEB = Messages.getString("RETOUR_RECHERCHE_LOCALE_WEB");
	protected final static String ENTER_CTRL_ENTER_TOOLTIP = Messages.getString("RETOUR_RECHERCHE");
	protected final static String ADD_NEW_TEMPLATE = Messages.getString("ADD_NEW_TEMPLATE");
	private final static String EFFACER_CRIT_RECHERCHE = Messages.getString("EFFACER_CRIT_RECHERCHE");


	protected MyLabel lblMessage;
	private MyButton btnSearch;
	private MyButton btnNew;
	private MyButton btnCustom;

	/**
	 * Receives the selected row's data when the custom button is pressed. It is set by
	 * configureBtnCustom.
	 */
	private IReferenceControl customReferenceControl;
	/**
	 * Receives the chosen item's data in genericProcessSelection, but only when it is an
	 * IReferenceControl. Values of any other type are stored and ignored there.
	 */
	private Object selectionReferencedControl;

	/**
	 * Receives whole arrays of results through the callbackContainerReferenceControl methods.
	 */
	private IReferenceControl containerReferencedControl;

	public Class<?> myClass;

	/**
	 * Disposed by the parent's dispose listener that is registered in createMyPartControl.
	 */
	protected Color colorRed = ResourceGetter.getColor(255,0,0);

	protected Composite parent;

	protected boolean inLastUsed;
	protected final static String MSG_TROP_DONNEES = Messages.getString("MSG_TROP_DONNEES");
	protected final static String MSG_AUCUNES_DONNEES = Messages.getString("MSG_AUCUNES_DONNEES");
	/**
	 * Row index that arrow navigation and type-ahead treat as current. It is -1 until rows are
	 * loaded or a row is clicked or keyed.
	 */
	protected int selectedItem = -1;
	/**
	 * Lowercase type-ahead prefix typed into the result table so far.
	 */
	protected String searchInList = "";
	/**
	 * Pause in milliseconds after which a new letter starts a fresh type-ahead prefix. With 2000,
	 * typing 'a' and then 'b' 2.5 s later searches for "b" rather than "ab".
	 */
	protected int decompte = 2000;
	protected long lastTimeLetterEntered = 0;
	/**
	 * 1-based rank of the match to select among rows containing the prefix. Each space press
	 * raises it by one to step to the next match.
	 */
	protected int whichItemInList = 1;



	/**
	 * While true, internClose does nothing, so the panel stays open after a selection, Escape or
	 * New.
	 */
	private boolean pined;

	/**
	 * Decides whether loadSearchListInTable resizes the columns to their content.
	 */
	private boolean uiAutoColumnAdjust = true;


	/**
	 * Registry whose proxy passes each selection-changed event to every registered listener.
	 */
	private GenListenerManager<ISelectionChangedListener> selectionManager;
	/**
	 * When set, this object is reported as the event source instead of this panel.
	 */
	private ISelectionProvider selectionProviderSource;

	/**
	 * Decides whether loaded results are grouped by colour according to how similar their texts
	 * are.
	 */
	private boolean applySoundHelper;




	/**
	 * Read inside createMyPartControl, which runs from the constructor. A value assigned by a
	 * subclass field initializer or subclass constructor is not visible yet at that point.
	 */
	protected boolean isWithTemplateTool;
	/**
	 * Type id given to listed and saved templates. It must be set when the template tool is built,
	 * because createTemplateToolControl reads templateType.id.
	 */
	protected XCompletionProposalType templateType;
	/**
	 * Template last accepted from the list or last saved as new. It decides whether the action
	 * menu offers the save and delete entries.
	 */
	private XTemplate currentTemplate;
	/**
	 * Registered controls keyed by the name used as their property key in getSearchProperties and
	 * setSearchProperties.
	 */
	private Map<String,IControl> searchControls = new HashMap<String,IControl>();
	/**
	 * Optional per-name converters between selected objects and stored values. Tables, lists and
	 * data-object combos need one to save or restore their values.
	 */
	private Map<String,SearchControlAdapter> searchControlsAdapter = new HashMap<String,SearchControlAdapter>();

	private MyButton btnListTemplates;

	private MyButton btnTemplateActionMenu;

	/**
	 * Kept so that a right-click while the popup is open reuses it instead of opening a second
	 * one.
	 */
	private SearchColumnChoicePopup searchColumnPopup;

	/**
	 * When true, loading a non-empty result moves keyboard focus into the table.
	 */
	protected boolean putFocusInResultField = true;

	protected TemplateContentProposalAdapter templateContentProposalAdapter;


	/**
	 * Editors opened for search items. closeSearchItemRelatedEditor closes the editor of the
	 * selected item and removes its entry.
	 */
	private Map<SearchItem,IEditorPart> editorsFromSearchItem;

	/**
	 * Extension point whose elements add entries to the result table's context menu.
	 */
	public final static String CONTEXT_MENU_ID = "ca.ralvivio.ofys.ui.controls.contextmenu";

	/**
	 * When true, the custom button closes the selected item's editor before calling its callback.
	 */
	private boolean closeSearchItemRelatedEditorOnCustomCallback;

	public BaseSearchComposite(Composite parent, int style) {
		this(parent,null,style,false);
	}

	public BaseSearchComposite(Composite parent, FormToolkit toolkit, int style) {
		this(parent,toolkit,style,false);
	}

	public BaseSearchComposite(Composite parent, int style, boolean applySoundHelper) {
		this(parent,null,style,applySoundHelper);
	}

	/**
	 * All widgets are built before the listener registry, the sound-helper flag and the editor map
	 * are set. While createMyControl runs, selectionManager and editorsFromSearchItem are
	 * therefore still null, so subclass setup that fires selection changes or uses the editor map
	 * must wait until construction ends.
	 */
	public BaseSearchComposite(Composite parent, FormToolkit toolkit,
			int style, boolean applySoundHelper) {
		createMyPartControl(parent, toolkit, style);
		selectionManager = new GenListenerManager<ISelectionChangedListener>(ISelectionChangedListener.class);
		this.applySoundHelper = applySoundHelper;

		editorsFromSearchItem = new HashMap<SearchItem,IEditorPart>();
	}

	/**
	 * Enter, read as a carriage return, runs the search and cancels the key's default processing.
	 * Escape closes the panel through internClose, which respects pinning.
	 */
	protected KeyAdapter getKeyAdpater(){
		return new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == '\r'){
					e.doit = false;
		            searchButtonSelected();
				} else if (e.character == SWT.ESC){
					internClose();
				}
			}
		};
	}

	/**
	 * Stacks four rows top to bottom: the view-select strip, the criteria area, the button bar,
	 * and the search area that fills the rest. Table listeners are attached before the columns and
	 * buttons exist, and the subclass's createMyControl runs last so it can rely on every base
	 * widget. The font listener added at the end is removed again when the parent is disposed.
	 */
	public void createMyPartControl(Composite theParent, FormToolkit toolkit, int style) {
		System.out.println("BaseSC :: createMyControl");
		this.parent = theParent;

		if (toolkit == null) {
			toolkit = UI.createToolKit(theParent);
		}

		// The same layout object is set on both parent and compBtn, so both share margins of 5 and
		// spacing of 4.
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.spacing = 4;
		toolkit.adapt(parent);

		comViewSelect = new FontAwareComposite(parent,SWT.NONE);
		toolkit.adapt(comViewSelect);

		comTopSearch = new FontAwareComposite(parent,SWT.NONE);
		toolkit.adapt(comTopSearch);

		comSearch = new FontAwareComposite(parent,SWT.NONE);
		toolkit.adapt(comSearch);

		Composite compBtn = new FontAwareComposite(parent,SWT.NONE);
		toolkit.adapt(compBtn);

		parent.setLayout(layout);

		comViewSelect.setLayout(new FormLayout());

		compBtn.setLayout(layout);

		enterCtrlEnterListener =getKeyAdpater();

		tblSearch = new FontAwareTable(comSearch,
								SWT.FULL_SELECTION | SWT.BORDER);
		// A double-click processes the selected row. Releasing the mouse records the row index for
		// later arrow and type-ahead moves.
		tblSearch.addMouseListener(new MouseListener() {
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				if (tblSearch.getSelectionCount()>0 && tblSearch.getSelection()[0].getData() != null){
					itemSelected((SearchItem)tblSearch.getSelection()[0].getData());
				}
			}

			@Override
			public void mouseDown(MouseEvent arg0) {
			}

			@Override
			public void mouseUp(MouseEvent arg0) {
				selectedItem = tblSearch.getSelectionIndex();
			}
		});
		// Arrow keys, Escape, Enter and type-ahead are handled here instead of by the table's
		// native handling.
		tblSearch.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Records the index after every key so that native moves, such as Page Down, also
				// update selectedItem.
				e.doit = false;
				selectedItem = tblSearch.getSelectionIndex();
			}

			@Override
			public void keyPressed(KeyEvent e) {
				// Enter processes the selected row the same way a double-click does.
				if (e.character == '\r') {
					if (tblSearch.getSelectionCount()>0){
						itemSelected((SearchItem)tblSearch.getSelection()[0].getData());
					}
				} else if (e.keyCode == SWT.ARROW_UP){
					e.doit = false;
					selectItem(-1);
				} else if (e.keyCode == SWT.ARROW_DOWN){
					e.doit = false;
					selectItem(1);
				} else if (e.character == SWT.ESC) {
					internClose();
				} else if (e.stateMask == SWT.NONE){
					// Type-ahead search in the result list; space jumps to the next match
					e.doit = false;
					// An index of 0 means the selection is left as it is.
					int index = 0;
					String s = String.valueOf(e.character).toLowerCase();
					// Space with a pending prefix asks for the next match. whichItemInList goes
					// from 1 to 2, so the second matching row is selected.
					if (e.character == ' ' && searchInList.length()>0){
						index = findInTable(searchInList, ++whichItemInList);
					} else if ("0".compareTo(s)<=0 &&
							"z".compareTo(s)>=0){

						long now = System.currentTimeMillis();
						// The prefix restarts after a pause longer than decompte, or after a space
						// has stepped past the first match. Typing 'm' then 'a' quickly builds
						// "ma", but 'm', space, 'a' searches for "a".
						if ((now - lastTimeLetterEntered) > decompte
								|| whichItemInList > 1){
							searchInList = "";
						}
						whichItemInList = 1;
						lastTimeLetterEntered = now;
						searchInList += String.valueOf(e.character).toLowerCase();
						index = findInTable(searchInList, whichItemInList);
					}
					// Setting the selection in code raises no SWT selection event, so listeners
					// are not notified of a type-ahead move here.
					if (index != 0){
						selectedItem = index;
						tblSearch.setSelection(selectedItem);
						tblSearch.select(selectedItem);
					}
				}
			}
		});
		// Tab in either direction hands focus to the subclass's setFocus instead of the next
		// widget. Arrow traversal is cancelled so the key listener keeps the arrow keys.
		tblSearch.addTraverseListener(new TraverseListener() {
			@Override
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = false;
					setFocus();
				}
				if (e.detail == SWT.TRAVERSE_ARROW_NEXT || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
					e.doit = false;
				}
			}
		});

		// Right-click on the header opens the column chooser popup
		tblSearch.addListener(SWT.MenuDetect, new Listener() {
            @Override
			public void handleEvent(Event e) {
                // Menu-detect coordinates are in display space, so they are mapped into table
                // coordinates before being compared with the header band.
                Point pt = tblSearch.getDisplay().map(null, tblSearch, new Point(e.x, e.y));
                Rectangle clientArea = tblSearch.getClientArea();
                // On macOS the band tested is twice the header height.
                boolean header = clientArea.y <= pt.y
                        && pt.y < (clientArea.y + tblSearch.getHeaderHeight() * (UI.OS_MAC ? 2 : 1));
                if (header) {
                	SearchColumnChoiceElement[] elements = getSearchColumnChoiceElements();
                	if (elements != null) {
	                    // A popup is created only when none is open, and opened only when it is
	                    // not already open, so repeated right-clicks never stack popups.
	                    if(searchColumnPopup == null || ! searchColumnPopup.isOpen()) {
	                        searchColumnPopup = new SearchColumnChoicePopup(e, elements,tblSearch, getPreferencesKeys());
	                    }
	                    if(! searchColumnPopup.isOpen()) {
	                    	searchColumnPopup.open(e);
	                    }
                	}
                }
            }
        });

		// A right-click with exactly one selected row rebuilds and shows the context menu for that
		// row.
		tblSearch.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				if (tblSearch.getSelectionCount() == 1 &&
						UI.rightClick(e)) {

					showContextMenu(tblSearch);
				}
			}
		});

		// Mouse and native keyboard selection changes are forwarded to the registered selection
		// listeners.
		tblSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				fireSelectionChanged();
			}
		});
		// The table starts with one untitled pass-through column so the loading row has somewhere
		// to show. createTableColumns can later replace it.
		createLoadingTableColumns();
		btnSearch = new MyButton (compBtn, Messages.getString("RECHERCHER"),SWT.PUSH,toolkit);
		btnSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				searchButtonSelected();
			}
		});

		btnSearch.setToolTipText(Messages.getString("RETOUR"));

		// The template buttons are created before buildBtnBar runs, which attaches the search
		// button to them when the tool is enabled.
		if (isWithTemplateTool) {
			createTemplateToolControl(compBtn, toolkit);
		}

		// Creates the new item and then closes the panel unless it is pinned.
		btnNew = new MyButton (compBtn, Messages.getString("NOUVEAU"),SWT.PUSH,toolkit);
		btnNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createNew();
				internClose();
			}
		});

		// Hidden and untitled until configureBtnCustom gives it text and a callback. Its callback
		// receives null when no row is selected.
		btnCustom = new MyButton(compBtn, "", SWT.PUSH, toolkit);
		btnCustom.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (customReferenceControl != null) {
					if (closeSearchItemRelatedEditorOnCustomCallback) {
						closeSearchItemRelatedEditor();
					}
					customReferenceControl.callback(getSelectedItemData());
				}
			}

		});

		// Releases the red colour and unregisters the font listener that was added at the end of
		// this method.
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				ResourceGetter.dispose(colorRed);
				ResourceGetter.removeListener(BaseSearchComposite.this);
			}
		});
		lblMessage = new MyLabel (comSearch,"",SWT.WRAP,toolkit);
		lblMessage.setForeground(colorRed);

		FormLayout layout2 = new FormLayout();
		layout2.marginHeight = 5;
		layout2.marginWidth = 5;
		layout2.spacing = 4;
		comSearch.setLayout(layout2);
		// Each row attaches its top to the row above. The search area overlaps the button bar by 5
		// pixels and stretches to the bottom edge.
		FormData data = new FormData();

		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		comViewSelect.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(comViewSelect);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		comTopSearch.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(comTopSearch);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		compBtn.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(compBtn, -5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		comSearch.setLayoutData(data);

		data = new FormData();
		
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		// A height of 0 keeps the message label collapsed until setLblMessageActif gives it room.
		data.height = 0;


		lblMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblMessage.getControl());
		data.right = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		tblSearch.setLayoutData(data);

		// The buttons are laid out first, and the subclass's criteria controls are built
		// afterwards.
		buildBtnBar(compBtn, btnSearch, btnNew, btnCustom,toolkit,btnListTemplates,btnTemplateActionMenu);
		createMyControl(comTopSearch, toolkit);

		toolkit.paintBordersFor(comTopSearch);
		toolkit.paintBordersFor(comSearch);

		ResourceGetter.addListener(this);
	}

	/**
	 * Closes the editor recorded for the selected row by calling closeEditor with save set to
	 * true. The finally block removes the map entry even when closing throws, and nothing happens
	 * when no row is selected.
	 */
	protected void closeSearchItemRelatedEditor() {
		SearchItem searchItem = getSelectedSearchItem();

		if (searchItem != null) {
			try {
				IEditorPart editor = getEditorsFromSearchItem().get(searchItem);

				if (editor != null) {
					IEditorSite editorSite = editor.getEditorSite();

					if (editorSite != null) {
						IWorkbenchPage page = editorSite.getPage();

						if (page != null) {
							page.closeEditor(editor, true);
						}
					}
				}

			} finally {
				getEditorsFromSearchItem().remove(searchItem);
			}
		}
	}

	/**
	 * Returns the data wrapped by the first selected row's SearchItem. It returns null when the
	 * table is missing, disposed or has no selection.
	 */
	protected Object getSelectedItemData() {
		if (tblSearch != null && ! tblSearch.isDisposed() &&
				tblSearch.getSelectionCount() > 0) {

			TableItem item = tblSearch.getSelection()[0];
			SearchItem searchItem = (SearchItem) item.getData();

			return searchItem.getData();
		}

		return null;
	}

	/**
	 * Same checks as getSelectedItemData, but it returns the SearchItem itself instead of its
	 * data.
	 */
	protected SearchItem getSelectedSearchItem() {
		if (tblSearch != null && ! tblSearch.isDisposed() &&
				tblSearch.getSelectionCount() > 0) {

			TableItem item = tblSearch.getSelection()[0];
			SearchItem searchItem = (SearchItem) item.getData();

			return searchItem;
		}

		return null;
	}

	/**
	 * Adds the template list button, whose popup lists stored templates of templateType plus a
	 * fixed reset entry, and the "+" action menu. Accepting a template parses its text as
	 * Properties and applies it through setSearchProperties.
	 */
	private void createTemplateToolControl(Composite parent,FormToolkit toolkit) {
		btnListTemplates = new MyButton(parent,"\u25bc",SWT.WRAP,toolkit);
		btnListTemplates.setToolTipText(Messages.getString("LISTTEMPLATES"));
		IControlContentAdapter cca = new ControlContentAdapter();
		templateContentProposalAdapter = new TemplateContentProposalAdapter(btnListTemplates.getControl(),templateType,cca) {
			@Override
			protected ProviderAR<XTemplate, TemplateContentProposalItem> initContentProposalItemFactory() {
				return new ProviderAR<XTemplate,TemplateContentProposalItem>() {
					@Override
					public TemplateContentProposalItem get(XTemplate t) {
						return new TemplateContentProposalItem(getAccessor(), t);
					}
				};
			}
		};
		// The reset entry has id -1 and empty text. Applying it loads empty Properties, so
		// setSearchProperties sends every registered control through its reset loop. Its id of -1
		// also keeps it out of the save and delete entries.
		XTemplate fixedResetTemplate = new XTemplate();

		fixedResetTemplate.setId(-1);
		fixedResetTemplate.setName(EFFACER_CRIT_RECHERCHE);
		fixedResetTemplate.setText("");
		fixedResetTemplate.setType(templateType.id);
		fixedResetTemplate.setType2();
		fixedResetTemplate.setIsHtml(false);

		templateContentProposalAdapter.getMyContentProposalProvider().setFixed(Arrays.asList(fixedResetTemplate));

		btnListTemplates.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				templateContentProposalAdapter.showContentProposalPopup();
			}
		});
		templateContentProposalAdapter.getContentProposalAdapter().addContentProposalListener(new IContentProposalListener() {
			@Override
			public void proposalAccepted(IContentProposal e) {
				// The content is read only after loadFully. currentTemplate is updated before the
				// values are applied, so the action menu offers save and delete for this template
				// even if parsing then fails.
				try {
					TemplateContentProposalItem t = (TemplateContentProposalItem) e;
					t.loadFully();
					currentTemplate = t.getTemplate();
					Properties prop = new Properties();
					prop.load(new StringReader(t.getContent()));
					setSearchProperties(prop);
				} catch (IOException e1) {
					logger.log(Level.WARNING, "Failed to parse template "+e,e1);
				}
			}
		});

		this.btnTemplateActionMenu = new MyButton(parent,"+",SWT.WRAP,toolkit);
		btnTemplateActionMenu.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A fresh menu is built on every click. getSearchProperties returns null only when
				// no control is registered, because each registered control always adds a
				// property, and in that case no entries are added.
				final Menu menu = new Menu(btnTemplateActionMenu.getControl());
				menu.setVisible(true);

				final Properties prop = getSearchProperties();
				if (prop == null) {
					return;
				}
				// Captures the template at click time, so the menu actions keep using it even if
				// currentTemplate changes later.
				final XTemplate template = currentTemplate;

				MenuItem item;

				item = new MenuItem(menu, SWT.PUSH);
				item.setText(ADD_NEW_TEMPLATE);
				item.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Asks for a name, prefilled with the current template's name. OK is
						// accepted only with a non-blank name.
						AbstractSingleInputWindows dialog = new AbstractSingleInputWindows(BaseSearchComposite.this.parent.getShell(),"Ajout d'un nouveau template","Nom du template : ") {
							@Override
							protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
								MyText text = new MyText(parent,toolkit,SWT.SINGLE | SWT.BORDER);
								text.setLayoutData(UI.newFillFormData());
								if (template != null) {
									text.setText(template.getName());
								}
								return text;
							}
							@Override
							protected boolean btnPressed(int btnId) {
								if (btnId == IDialogConstants.OK_ID) {
									input = ((MyText)control).getText();
									return StringUtils.isNotBlank((String) input);
								}
								return true;
							}
						};
						dialog.open();
						// A null input ends the action without saving.
						if (dialog.getInput() == null) {
							return;
						}
						try {
							// A null id saves a new record. The saved id and user are then copied
							// into the new object, which becomes the current template.
							XTemplate template2 = new XTemplate();
							template2.setId(null);
							template2.setName((String) dialog.getInput());
							template2.setType(templateType.id);
							StringWriter writer = new StringWriter();
							prop.store(writer, "");
							template2.setText(writer.toString());
							XTemplate templateSaved = templateContentProposalAdapter.getAccessor().save(template2);
							// Copies the saved identity into the new template, so it becomes
							// the current persisted template.
							template2.setId(templateSaved.getId());
							template2.setUserId(templateSaved.getUserId());
							currentTemplate = template2;
						} catch (Exception e2) {
							logger.log(Level.SEVERE,"",e2);
						}
					}
				});
				// Save and delete are offered only for a persisted template, meaning a non-null id
				// other than the reset entry's -1.
				if (template != null && template.getId() != null && template.getId() != -1) {
					item = new MenuItem(menu, SWT.PUSH);
					item.setText("Sauvegarder le template");
					item.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							AbstractSingleInputWindows dialog = new AbstractSingleInputWindows(BaseSearchComposite.this.parent.getShell(),"Modification d'un template","Nom du template : ") {
								@Override
								protected IControl createControlOverride(Composite parent, FormToolkit toolkit) {
									MyText text = new MyText(parent,toolkit,SWT.SINGLE | SWT.BORDER);
									text.setLayoutData(UI.newFillFormData());
									if (template != null) {
										text.setText(template.getName());
									}
									return text;
								}
								@Override
								protected boolean btnPressed(int btnId) {
									if (btnId == IDialogConstants.OK_ID) {
										input = ((MyText)control).getText();
										return StringUtils.isNotBlank((String) input);
									}
									return true;
								}
							};
							dialog.open();
							if (dialog.getInput() == null) {
								return;
							}
							try {
								XTemplate template2 = new XTemplate();
								// Keeps the existing id, so the accessor's save overwrites that
								// template with the current values and the new name.
								template2.setId(template.getId());
								template2.setName((String) dialog.getInput());
								template2.setType(templateType.id);
								StringWriter writer = new StringWriter();
								prop.store(writer, "");
								template2.setText(writer.toString());
								templateContentProposalAdapter.getAccessor().save(template2);
							} catch (Exception e2) {
								logger.log(Level.SEVERE,"",e2);
							}
						}
					});
					item = new MenuItem(menu, SWT.PUSH);
					item.setText("Supprimer le template");
					item.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							// Deletes by id the template captured when the menu was opened.
							templateContentProposalAdapter.getAccessor().delete(template.getId());
						}
					});
				}
			}
		});
	}

	/**
	 * Writes each registered control as a string property under its name, and a missing value as
	 * the literal "null", which setSearchProperties reads back as null. The type checks run in
	 * order, so a control matching several types takes the first branch. Returns null when nothing
	 * is registered.
	 */
	protected Properties getSearchProperties() {
		Properties properties = new Properties();
		for (Map.Entry<String, IControl> e : searchControls.entrySet()) {
			IControl c = e.getValue();
			String name = e.getKey();
			// "null" remains for unrecognised control types, for calendars without relative dates,
			// and for buttons that are neither check nor toggle.
			String value = "null";

			if (c instanceof AssistText) {
				value = ((AssistText)c).getText();
			} else if (c instanceof MyMaskedText) {
				value = ((MyMaskedText)c).getRawText();
			} else if (c instanceof MyText) {
				value = ((MyText) c).getText();
			} else if (c.getControl() instanceof Text){
				value = ((Text) c.getControl()).getText();
			} else if (c instanceof MyCalendarText) {
				// Only calendars that allow relative dates store a value. Other calendars are
				// always written as "null".
				if (((MyCalendarText)c).getTextControl().getAllowRelative()) {
					IRelativeDate relative = ((MyCalendarText) c).getTextControl().getRelativeDate();
					value = (relative == null) ? "null" : relative.store();
				}
			} else if (c instanceof ICombo) {
				Object selection = ((ICombo<?>)c).getMyComboSelection();
				SearchControlAdapter adapter = searchControlsAdapter.get(name);
				// A data object is stored by id, so a combo holding the object with id 42 writes
				// "dataObject;42".
				if (selection instanceof IDataObject) {
					value = (selection == null) ? "null" : "dataObject;"+((IDataObject)selection).getId();
				} else if (selection instanceof EnumWithValue<?>) {
					// An enum value uses the same "dataObject;" prefix followed by its value, so
					// restoring it goes through the adapter's restore with that value parsed as an
					// int.
					value = String.valueOf("dataObject;"+((EnumWithValue<?>)selection).getValue());
				} else if (adapter != null) {
					value = String.valueOf(adapter.store(selection));
				} else {
					value = String.valueOf(selection);
				}
			} else if (c.getControl() instanceof Button) {
				Button button = (Button) c.getControl();
				if ((UI.containsStyle(SWT.CHECK,button.getStyle())) || (UI.containsStyle(SWT.TOGGLE,button.getStyle()))) {
					boolean selection = button.getSelection();
					value = String.valueOf(selection);
				}
			} else if (c instanceof MyTable<?>) {
				SearchControlAdapter adapter = searchControlsAdapter.get(name);
				if (adapter != null) {
					MyTable<?> table = (MyTable<?>)c;
					List<Object> list = new ArrayList<Object>();
					// Check-style tables store their checked items, and other tables store their
					// selection.
					if (UI.containsStyle(SWT.CHECK,table.getStyle())) {
						list.addAll(table.getCheckedItems());
					} else {
						list.addAll(table.getSelection());
					}
					JoinList joinList = new JoinList(",");
					for (Object o : list) {
						joinList.add(adapter.store(o));
					}
					// The adapter values are joined with commas, for example "3,8", and an empty
					// selection is stored as "null".
					value = joinList.size()==0 ? "null" : joinList.toString();
				} else {
					logger.warning("no adapter for control with name "+name);
				}
			} else if (c instanceof MyTable2<?>) {
				SearchControlAdapter adapter = searchControlsAdapter.get(name);
				if (adapter != null) {
					MyTable2<?> table = (MyTable2<?>)c;
					List<Object> list = new ArrayList<Object>();
					if (UI.containsStyle(SWT.CHECK,table.getStyle())) {
						list.addAll(table.getCheckedSelection());
					} else {
						list.addAll(table.getSelection());
					}
					JoinList joinList = new JoinList(",");
					for (Object o : list) {
						joinList.add(adapter.store(o));
					}
					value = joinList.size()==0 ? "null" : joinList.toString();
				} else {
					logger.warning("no adapter for control with name "+name);
				}
			} else if (c instanceof MyList<?>) {
				SearchControlAdapter adapter = searchControlsAdapter.get(name);
				if (adapter != null) {
					MyList<?> table = (MyList<?>)c;
					List<Object> list = new ArrayList<Object>();
					list.addAll(table.getSelection2());
					JoinList joinList = new JoinList(",");
					for (Object o : list) {
						joinList.add(adapter.store(o));
					}
					value = joinList.size()==0 ? "null" : joinList.toString();
				} else {
					logger.warning("no adapter for control with name "+name);
				}
			} else if (c instanceof MySearchText) {
				MySearchText text = (MySearchText) c;
				Integer id = text.getDataObjectId();
				// A search field is stored as the id of its data object, or "null" when it has
				// none.
				value = id == null ? "null" : String.valueOf(id);
			}
			properties.setProperty(name,value);
		}
		if (properties.isEmpty()) {
			return null;
		}
		return properties;
	}

	/**
	 * Applies stored values to the registered controls whose names match, then resets every
	 * registered control that received no property. Keys with no registered control are ignored.
	 * Each control is handled at most once because it is removed from remainingControls.
	 */
	protected void setSearchProperties(Properties properties) {
		if (properties == null) {
			return;
		}
		HashMap<String,IControl> remainingControls = new HashMap<String,IControl>(searchControls);
		for (String name : properties.stringPropertyNames()) {
			String value = properties.getProperty(name);
			// Turns the literal "null" written by getSearchProperties back into an absent value.
			if ("null".equals(value)) {
				value = null;
			}
			IControl c = remainingControls.remove(name);
			if (c == null) {
				continue;
			}
			if (c instanceof AssistText) {
				((AssistText)c).setText(value);
			} else if (c instanceof MyMaskedText) {
				((MyMaskedText)c).setRawText(value);
			} else if (c instanceof MyText) {
				((MyText) c).setText(value);
			} else if (c.getControl() instanceof Text){
				((Text) c.getControl()).setText(value==null?"":value);
			} else if (c instanceof MyCalendarText) {
				if (value == null) {
					((MyCalendarText)c).setDate(null);
				} else {
					// Calendars that allow relative dates accept any restored date. Other
					// calendars accept only a partial date and ignore anything else.
					IRelativeDate date = DateUtil.restoreDate(value);
					if (((MyCalendarText)c).getTextControl().getAllowRelative()) {
						((MyCalendarText) c).setRelativeDate(date);
					} else if (date instanceof IPartialDate){
						((MyCalendarText) c).setDate((IPartialDate) date);
					}
				}
			} else if (c instanceof ICombo) {
				if (value == null) {
					((ICombo<?>)c).setMyComboSelect(null);
				} else if (value.startsWith("dataObject")) {
					// "dataObject;42" splits into {"dataObject","42"}, and id 42 goes to the
					// adapter's restore. "dataObject;null" clears the combo. Without an adapter
					// the value is only logged and the combo is left unchanged.
					String[] split = value.split(";");
					if (split[1].equals("null")) {
						((ICombo<?>)c).setMyComboSelect(null);
					} else {
						int id = Integer.parseInt(split[1]);
						SearchControlAdapter adapter = searchControlsAdapter.get(name);
						if (adapter != null) {
							((ICombo<?>)c).setMyComboSelect(adapter.restore(id));
						} else {
							logger.warning("no adapter for control with name "+name);
						}
					}
				} else {
					((ICombo<?>)c).setMyComboSelect(value);
				}
			} else if (c.getControl() instanceof Button) {
				Button button = (Button) c.getControl();
				if ((UI.containsStyle(SWT.CHECK,button.getStyle())) || (UI.containsStyle(SWT.TOGGLE,button.getStyle()))) {
					// Boolean.valueOf yields false for a null or non-"true" value, so a missing
					// value unchecks the button.
					button.setSelection(Boolean.valueOf(value));
				}
			} else if (c instanceof MyTable<?>) {
				MyTable table = (MyTable<?>)c;
				SearchControlAdapter adapter = searchControlsAdapter.get(name);
				if (adapter == null) {
					logger.warning("no adapter for control with name "+name);
					continue;
				}
				List<Object> list = new ArrayList<Object>();
				if (value != null) {
					// "3,8" restores two objects through the adapter. Every part must parse as an
					// int, or a NumberFormatException ends the whole restore.
					for (String s : value.split(",")) {
						list.add(adapter.restore(Integer.parseInt(s)));
					}
				}
				if (UI.containsStyle(SWT.CHECK,table.getStyle())) {
					table.setChecked(list);
				} else {
					table.select(list);
				}
			} else if (c instanceof MyTable2<?>) {
				MyTable2 table = (MyTable2<?>)c;
				SearchControlAdapter adapter = searchControlsAdapter.get(name);
				if (adapter == null) {
					logger.warning("no adapter for control with name "+name);
					continue;
				}
				List<Object> list = new ArrayList<Object>();
				if (value != null) {
					for (String s : value.split(",")) {
						list.add(adapter.restore(Integer.parseInt(s)));
					}
				}
				if (UI.containsStyle(SWT.CHECK,table.getStyle())) {
					table.setChecked(list);
				} else {
					List<?> items = table.getItems();
					// Maps the restored objects to their positions in the table's items, using
					// equals through indexOf, and drops those that are not found.
					table.setSelection(list.stream().mapToInt(items::indexOf).filter(i -> i >= 0).toArray());
				}

			} else if (c instanceof MyList<?>) {
				MyList myList = (MyList<?>)c;
				SearchControlAdapter adapter = searchControlsAdapter.get(name);
				if (adapter == null) {
					logger.warning("no adapter for control with name "+name);
					continue;
				}
				List<Object> list = new ArrayList<Object>();
				if (value != null) {
					for (String s : value.split(",")) {
						list.add(adapter.restore(Integer.parseInt(s)));
					}
				}
				myList.select(list);
			} else if (c instanceof MySearchText) {
				if (value == null) {
					((MySearchText) c).setDataObject(null);
				} else {
					((MySearchText)c).setDataObjectId(Integer.parseInt(value));
				}
			}
		}
		// Controls absent from the properties are reset
		for (IControl c : remainingControls.values()) {
			// Leftover controls are cleared with the same type checks, except that only MyCombo is
			// cleared among the combos.
			if (c instanceof AssistText) {
				((AssistText)c).setText(null);
			} else if (c instanceof MyText) {
				((MyText) c).setText(null);
			} else if (c instanceof MyMaskedText) {
				((MyMaskedText)c).setRawText(null);
			} else if (c.getControl() instanceof Text){
				((Text) c.getControl()).setText("");
			} else if (c instanceof MyCalendarText) {
				((MyCalendarText)c).setDate(null);
			} else if (c instanceof MyCombo) {
				((MyCombo) c).select(null);
			} else if (c.getControl() instanceof Button) {
				Button button = (Button) c.getControl();
				if ((UI.containsStyle(SWT.CHECK,button.getStyle())) || (UI.containsStyle(SWT.TOGGLE,button.getStyle()))) {
					button.setSelection(false);
				}
			} else if (c instanceof MyTable) {
				MyTable table = (MyTable<?>)c;
				if (UI.containsStyle(SWT.CHECK,table.getStyle())) {
					table.setChecked(Collections.EMPTY_LIST);
				}
				table.deselectAll();
			} else if (c instanceof MyTable2) {
				MyTable2 table = (MyTable2<?>)c;
				if (UI.containsStyle(SWT.CHECK,table.getStyle())) {
					table.setChecked(Collections.EMPTY_LIST);
				} else {
					table.deselectAll();
				}
			} else if (c instanceof MyList) {
				MyList myList = (MyList<?>)c;
				myList.deselectAll();
			} else if (c instanceof MySearchText) {
				((MySearchText) c).setDataObject(null);
			}
		}
	}

	protected void btnTemplateSelected() {

	}

	/**
	 * Called when Tab leaves the result table. The subclass chooses which control receives focus.
	 */
	public abstract void setFocus();

	/**
	 * Rebuilds the menu on every call: the old menu is disposed, contributions may install a new
	 * one, and it is shown only if one was installed.
	 */
	protected void showContextMenu(Control parent) {
		final Menu menu = parent.getMenu();

		if (menu != null) {
			menu.dispose();
			parent.setMenu(null);
		}

		this.extendsContextMenuWithContributions(parent);

		if (parent.getMenu() != null) {
			parent.getMenu().setVisible(true);
		}
	}

	/**
	 * An entry in the message label. A null key becomes defaultMessageKey, so
	 * clearMessage("default") removes the messages that were added without a key.
	 */
	private static class Message {
		public String key, text;
		public Message(String key, String text) {
			this.key = key == null ? defaultMessageKey : key;
			this.text = text;
		}
		public String toString() {
			return this.text;
		}
	}
	protected final static String defaultMessageKey = "default";

	/**
	 * Instance initializers run before the constructor body, so the list exists before
	 * createMyPartControl can add messages.
	 */
	private List<Message> messageList;
	{
		messageList = new ArrayList<Message>();
	}
	/**
	 * For each extension element whose targetId equals elementId, instantiates its class and lets
	 * it add entries to the control's menu for the current selection. A class of the wrong type
	 * raises a RuntimeException. A CoreException is logged and skips the remaining elements,
	 * because it is caught outside the loop.
	 */
	public void extendsContextMenuWithContributions(Control control) {
		if (this.getElementId() == null) {
			return;
		}
		final ISelection selection = getSelection();
		IConfigurationElement[] config = Platform.getExtensionRegistry().
				getConfigurationElementsFor(CONTEXT_MENU_ID );


		try {
			for (IConfigurationElement e : config) {
			  String targetId = e.getAttribute("targetId");
			  if (this.getElementId().equals(targetId)) {
				  final Object instance =
				    e.createExecutableExtension("class");

				  if (instance instanceof ISearchSelectionContextMenuContribution) {
					  ISearchSelectionContextMenuContribution conextMenuContributions = (ISearchSelectionContextMenuContribution)instance;
					  conextMenuContributions.contributeContextMenuTo(selection, control);
				  } else {
					  throw new RuntimeException("ca.ralvivio.ofys.ui.controls.contextmenu class attribute must be instanceof ISearchSelectionContextMenuContribution "+instance);
				  }

			  }
			}
		} catch (CoreException ex) {
			logger.log(Level.WARNING, "Failed to extendsContextMenuWithContributions for "+this.getClass().getName(), ex);
		}

	}



	/**
	 * Moves selectedItem by one row with wrap-around: with 5 rows, up from 0 goes to 4 and down
	 * from 4 goes to 0. Listeners are notified only when the index actually changed.
	 */
	protected void selectItem(int next) {
		int itemCount = tblSearch.getItemCount();
		int itemSelected = selectedItem;
		switch (next) {
		case -1:
			if (itemSelected == 0)
				selectedItem = itemCount - 1;
			else
				selectedItem--;
			break;
		case 1:
			if (itemSelected + 1 == itemCount)
				selectedItem = 0;
			else
				selectedItem++;
		default:
			break;
		}
		tblSearch.select(selectedItem);
		tblSearch.showSelection();
		if (itemSelected != selectedItem) {
			fireSelectionChanged();
		}
	}

	/**
	 * Returns the index of the itemInList-th row whose lowercased first-column text contains
	 * filterText, so filterText must already be lowercase. For rows "Abel", "Bart", "Mabel" with
	 * "ab" and 2, it returns 2. It returns 0 when there are fewer matches.
	 */
	protected int findInTable(String filterText,int itemInList){
		int z=0;
		int item = 1;
		for (int i = 0; i < tblSearch.getItemCount(); i++) {
			if (tblSearch.getItem(i).getText()
					.toLowerCase().indexOf(filterText) != -1 ) {
				if (itemInList <= item){
					z= i;
					break;
				}
				item++;
			}

		}
		return z;
	}

	/**
	 * Replaces the rows with one per SearchItem. After a non-empty load, the first row is selected
	 * and listeners are notified, the sound helper runs if enabled, and the rows whose patient
	 * inactive reason equals DCD are restyled last, so that styling overrides the helper's
	 * colours. With a null array the old rows remain, only cleared of their content.
	 */
	protected void loadSearchListInTable(SearchItem[] aSearchItemList) {
		System.out.println("LOADING "+(aSearchItemList == null ? 0 : aSearchItemList.length)+" ITEMS");
		if (!tblSearch.isDisposed()) {
			tblSearch.clearAll();

			TableItem item = null;
			if (aSearchItemList != null) {
				tblSearch.removeAll();
				List<Integer> dcdItems = new ArrayList<Integer>();
				for (int i = 0; i < aSearchItemList.length ; i++) {
						item = newTableItem(tblSearch, aSearchItemList[i]);
						if (aSearchItemList[i].getData() != null && aSearchItemList[i].getData() instanceof XPatient){
							XPatient pt = (XPatient) aSearchItemList[i].getData();
							if (pt != null && XPatientInactiveRaison.DCD.equals(pt.getInactiveRaison())){
								
									dcdItems.add(i);
								
							}
						}
				}
				if (uiAutoColumnAdjust){
					UI.autoAdjustColumnWidthToContent(tblSearch);
				}
				if (item != null)
					tblSearch.showItem(item);
				if (tblSearch.getItemCount() > 0) {
					if (putFocusInResultField) {
						tblSearch.setFocus();
					}
					selectedItem = 0;
					tblSearch.select(selectedItem);
					tblSearch.showSelection();
					fireSelectionChanged();
					if (applySoundHelper) {
						applySoundHelper();
					}
					// Deceased patients are highlighted
					for (Integer iItem : dcdItems){
						tblSearch.getItem(iItem).setBackground(ResourceGetter.getColor(230, 230, 230));
						tblSearch.getItem(iItem).setForeground(ResourceGetter.getColor(255, 50, 50));
						tblSearch.getItem(iItem).setFont(ResourceGetter.getFontBold());
					}
				}
			}
		}
	}

	/**
	 * Each row stores its SearchItem as data, which getSelection and the double-click handler
	 * unwrap.
	 */
	protected TableItem newTableItem(Table table,SearchItem searchItem) {
		TableItem item = new TableItem(table,SWT.NONE);
		item.setText(searchItem.getText());
		item.setData(searchItem);
		return item;
	}

	// Colours items whose texts are close to each other (Levenshtein distance) with the same colour
	protected void applySoundHelper() {

		// Groups rows greedily. The first remaining row is compared with every later row, and
		// matches take the group colour and are removed. If any row matched, the first row gets
		// the same colour and the colour index advances. Rows without a match keep their default
		// style.
		if (tblSearch==null) return ;
		ArrayList<TableItem> tItems = new ArrayList<TableItem>();

		for (int i=0 ;i< tblSearch.getItemCount(); i++){
			tItems.add(tblSearch.getItem(i));
		}

		int colorCounter=0;
		// Background used behind colours whose channel sum exceeds 440, which are given a grey
		// backdrop instead of a bold font.
		int gris[]  = {110,110,110};
		while (tItems.size()>1){
			String[] names =  generateSoundexStringTableFrom(tItems.get(0));
			boolean findOne = false;

			for (int j=1; j<tItems.size(); j++){
				String itemName = this.getSoundexTextFrom(tItems.get(j)).toLowerCase().trim();
				boolean correspond = false;
				int treshold = 0;

				int il = itemName.length();
				for (int i=0; i<names.length; i++){
					String nameTrim = names[i].toLowerCase().trim();
					int inl = nameTrim.length();
					int minL = (il>inl)?inl:il;
					// The allowed edit distance grows with the shorter text's length. At 10
					// characters the threshold is 2, so at most one edit matches; at 18 characters
					// it is 3.
					if (minL >35) treshold = 7;
					else if (minL >30) treshold = 6;
					else if (minL >25) treshold = 5;
					else if (minL >20) treshold = 4;
					else if (minL >14) treshold = 3;
					else treshold = 2;
					if (org.apache.commons.lang3.StringUtils.getLevenshteinDistance(nameTrim,itemName) < treshold){
						correspond = true;
						break;
					}
				}
				if (correspond ){
					findOne =true;
					int[] color = getColorValue(colorCounter);
					tItems.get(j).setForeground(ResourceGetter.getColor(color[0], color[1], color[2]));
					if (color[0]+color[1]+color[2]>440){
						tItems.get(j).setBackground(ResourceGetter.getColor(gris));
					} else {
						tItems.get(j).setFont(ResourceGetter.getFontBold());
					}
					tItems.remove(j);
					// Steps back because removing index j shifts the next row into j, which would
					// otherwise be skipped.
					j--;
				}
			}
			if (findOne){
				int[] color = getColorValue(colorCounter);
				tItems.get(0).setForeground(ResourceGetter.getColor(color[0], color[1], color[2]));
				if (color[0]+color[1]+color[2]>440){
					tItems.get(0).setBackground(ResourceGetter.getColor(gris));
				} else {
					tItems.get(0).setFont(ResourceGetter.getFontBold());
				}
				colorCounter++;
			}
			tItems.remove(0);
		}
	}

	/**
	 * Spreads the group indices over hues: index 0 gives {0,96,196} and index 1 gives {47,169,54}
	 * before MiscUtil.pastelColor adjusts them.
	 */
	private int[] getColorValue(int index){
		int[] color = {	index*47 % 255,
						(index*73+96) % 255,
						(index*113+196) % 255,
		};
		return MiscUtil.pastelColor(color);
	}

	/**
	 * Takes at most the first two name parts, asks MiscUtil.getPossibilityFrom for their
	 * combinations, and joins each combination with trailing spaces. applySoundHelper trims those
	 * spaces again before comparing.
	 */
	private String[] generateSoundexStringTableFrom(TableItem item){
		String[] baseParts = getSoundexTextTableFrom(item);
		String[] parts = new String[Math.min(2, baseParts.length)];
		for (int i=0; i<parts.length; i++){
			parts[i]= baseParts[i];
		}
		String[][] gen = MiscUtil.getPossibilityFrom(parts);
		String[] names = new String[gen.length];
		for (int i=0; i<gen.length; i++){
			String st = "";
			for (int j=0; j<gen[i].length; j++){
				st +=gen[i][j] + " ";
			}
			names[i] = st;
		}
		return names;
	}

	/**
	 * Subclasses can override this to split a row into name parts. By default the whole
	 * first-column text is one part.
	 */
	protected String[] getSoundexTextTableFrom(TableItem item){
		String[] t = {item.getText()};

		return t;
	}

	protected String getSoundexTextFrom(TableItem item){
		return item.getText();
	}


	/**
	 * Asks each column for its text of the data and turns a null into "". The unchecked cast means
	 * every column must accept the data's runtime type.
	 */
	protected SearchItem newSearchItem(Object data) {
		String[] text = new String[tableColumns.size()];

		for (int i=0; i<tableColumns.size(); i++) {
			String s = ((SearchColumn<Object>) tableColumns.get(i)).getText(data);

			text[i] = (s == null ? "" : s);
		}

		return new SearchItem(data, text);
	}

	/**
	 * Resets tableColumns to a single pass-through column and hides the headers and grid lines, as
	 * shown while loading.
	 */
	protected void createLoadingTableColumns() {
		tblSearch.setLinesVisible(false);
		tblSearch.setHeaderVisible(false);
		tableColumns = new ArrayList<SearchColumn<?>>();
		tableColumns.add(new SearchColumn<String>(tblSearch, "") {
			@Override
			public String getText(String e) {
				return e;
			}
		});
	}

	/**
	 * Builds the result columns once results come in; subclasses with columns of their own
	 * override it. By default the single untitled column stays.
	 */
	protected void createTableColumns() {
		createLoadingTableColumns();
	}

	/**
	 * Disposes the SWT columns only. tableColumns keeps its definitions until they are replaced.
	 */
	protected void disposeTableColumns() {
		if (!tblSearch.isDisposed()) {
			for (TableColumn c : tblSearch.getColumns()){
				c.dispose();
			}
		}
	}

	/**
	 * Sends every row's data, which is the row's SearchItem rather than the wrapped object, unlike
	 * the other overloads that pass their objects as given.
	 */
	protected void callbackContainerReferenceControlFromTableItems(){
		TableItem[] items = tblSearch.getItems();

		if (this.getContainerReferenceControl() != null){
			Object[] datas = new Object[items.length];
			for (int i=0; i<datas.length; i++){
				datas[i] = items[i].getData();
			}

			this.getContainerReferenceControl().callback(datas);
		}
	}

	protected void callbackContainerReferenceControl(List<?> items){
		// A null list becomes empty, so the callback always receives an array.
		if (items == null) {
			items = Collections.emptyList();
		}
		if (this.getContainerReferenceControl() != null){
			Object[] datas = new Object[items.size()];
			for (int i=0; i<datas.length; i++){
				datas[i] = items.get(i);
			}

			this.getContainerReferenceControl().callback(datas);
		}
	}

	protected void callbackContainerReferenceControl(Object[] items){
		if (items == null) {
			items = new Object[0];
		}
		if (this.getContainerReferenceControl() != null){
			this.getContainerReferenceControl().callback(items);
		}
	}

	/**
	 * Shows a loading row first. Its SearchItem has null data, so the selection it fires is empty.
	 * An ErrorWhileSearchingException empties the table, while any other exception propagates with
	 * the loading row still shown.
	 */
	protected void searchButtonSelected(){
		final long la = System.currentTimeMillis();

		SearchItem[] searchItemList = new SearchItem[1];
		searchItemList[0] = new SearchItem(null,Messages.getString("CHARGEMENT"));
		loadSearchListInTable(searchItemList);


		try {
			search();
		} catch (ErrorWhileSearchingException e) {
			loadSearchListInTable(new SearchItem[0]);
		}
		System.out.println("SEARCH TIME : "+(System.currentTimeMillis()-la));

	}

	protected void itemSelected(SearchItem item) {
		genericProcessSelection(item);
	}


	/**
	 * Ignores a null item. Otherwise it calls back the reference control, then processSelection,
	 * then internClose. An exception at any step is logged and skips the remaining steps.
	 */
	private void genericProcessSelection(SearchItem item){
		if (item != null) {
			try {
				boolean isDataObject = item.getData() instanceof IDataObject;


				if (this.getReferenceControl() instanceof IReferenceControl<?>) {
					((IReferenceControl)this.getReferenceControl()).callback(item.getData());
				}

				processSelection(item);
				internClose();
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Error processing search item "+item, e);
			}
		}
	}

	/**
	 * Entries offered in the header column popup. Returning null disables the popup.
	 */
	protected abstract SearchColumnChoiceElement[] getSearchColumnChoiceElements();

	protected abstract void processSelection(SearchItem item);

	/**
	 * Builds the criteria controls inside comTopSearch while the constructor is still running.
	 */
	protected abstract void createMyControl(Composite theParent, FormToolkit toolkit);

	/**
	 * Fills the table with results. Throwing ErrorWhileSearchingException makes
	 * searchButtonSelected empty the table.
	 */
	protected abstract void search() throws ErrorWhileSearchingException;

	protected abstract void createNew();


	/**
	 * getReferenceControl and getSelectionReferenceControl read and write the same field.
	 */
	public Object getReferenceControl() {
		return selectionReferencedControl;
	}

	public void setReferenceControl(Object referencedControl) {
		this.selectionReferencedControl = referencedControl;
	}

	@Override
	public void setSelectionReferenceControl(Object referenceControl) {
		this.selectionReferencedControl = referenceControl;
	}

	@Override
	public Object getSelectionReferenceControl() {
		return selectionReferencedControl;
	}


	public IReferenceControl getContainerReferenceControl() {
		return containerReferencedControl;
	}

	public void setContainerReferenceControl(IReferenceControl referenceControl) {
		this.containerReferencedControl = referenceControl;
	}

	/**
	 * Replaces every message, keyed or not, with this one.
	 */
	public void setMessage(String message){
		messageList.clear();
		addMessage(message);
		updateLblMessage();
	}

	public void addMessage(String message) {
		addMessage(null, message);
	}


	/**
	 * A blank message is not stored, but the label is still refreshed.
	 */
	public void addMessage(String key, String message){


		if  (StringUtils.isNotBlank(message)){
			messageList.add(new Message(key,message));
		}
		updateLblMessage();
	}

	public void clearMessage(){
		messageList.clear();
		updateLblMessage();
	}

	/**
	 * Removes the messages with this key. A null key matches nothing, because stored keys are
	 * never null.
	 */
	public void clearMessage(String key) {
		for (Iterator<Message> iterator = messageList.iterator(); iterator.hasNext();) {
			Message message = iterator.next();

			if (message.key.equals(key)) {
				iterator.remove();
			}
		}
		this.updateLblMessage();
	}

	/**
	 * Joins the messages with newlines into a list set to skip blanks and duplicates and to trim.
	 * The label is shown only when at least one entry remains.
	 */
	public void updateLblMessage() {
		JoinList list = new JoinList("\n",messageList);

		list.setAllowBlank(false);
		list.setNoDuplicate(true);
		list.setTrim(true);

		lblMessage.setText(list.toString());

		setLblMessageActif((list.size() > 0));
	}

	/**
	 * The New button starts hidden in buildBtnBar, so subclasses call this to show it.
	 */
	public void setIsWithButtonNew(boolean isWithButtonNew){
		btnNew.setVisible(isWithButtonNew);
	}

	/**
	 * Gives the label at least 38 pixels of height when it is active and 0 when it is inactive.
	 */
	public void setLblMessageActif(boolean isLblMessageActif){
		FormData data = new FormData();

		data = new FormData();
		data.top = new FormAttachment(btnSearch.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = Math.max(lblMessage.computeSize(SWT.DEFAULT, SWT.DEFAULT).y, 38);
		if (!isLblMessageActif)
			data.height = 0;
		lblMessage.setLayoutData(data);
		// Resizing back and forth forces the parent to re-layout
		parent.setSize(parent.getSize().x-1,parent.getSize().y-1);
		parent.setSize(parent.getSize().x+1,parent.getSize().y+1);
		lblMessage.setVisible(isLblMessageActif);
	}

	/**
	 * Collapses the top strip so the criteria area moves to the top of the panel.
	 */
	public void setViewSelectInactive() {
		comViewSelect.setVisible(false);
		FormData data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 0;
		comViewSelect.setLayoutData(data);
	}



	/**
	 * Clears the selection reference control and the rows. Messages and the container reference
	 * control are kept.
	 */
	public void reset() {
		this.setReferenceControl(null);
		tblSearch.removeAll();
	}

	public Control getControl() {
		return this.parent;
	}

	public void setVisible(boolean visible) {
		this.parent.setVisible(visible);
	} 


	/**
	 * Does nothing here. internClose calls it unless the panel is pinned.
	 */
	public void close() {}

	protected void internClose() {
		if (pined) {
			return;
		}
		this.close();
	}

	protected boolean isDisposed(){
		return parent.isDisposed();
	}

	/**
	 * Pins or unpins the panel. A pinned panel stays open after a selection, Escape or New,
	 * because internClose returns early.
	 */
	public void pin(boolean value) {
		this.pined = value;
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionManager.addListener(listener);
	}

	/**
	 * Unwraps the row's SearchItem. No selection, or a row with null data such as the loading row,
	 * yields an empty selection.
	 */
	public ISelection getSelection() {
		ISelection selection = null;

		int selectionIndex = tblSearch.getSelectionIndex();
		if (selectionIndex == -1) {
			selection = new MyEmptySelection<Object>();
		} else {
			Object data = tblSearch.getItem(selectionIndex).getData();
			if (data instanceof SearchItem) {
				data = ((SearchItem) data).getData();
			}
			if (data == null) {
				selection = new MyEmptySelection<Object>();
			} else {
				selection = new MySelection<Object>(data);
			}
		}
		return  selection;
	}

	/**
	 * Reports selectionProviderSource as the event source when it is set, and this panel
	 * otherwise.
	 */
	protected void fireSelectionChanged() {
		ISelection selection = getSelection();

		ISelectionProvider source = this.getSelectionProviderSource();

		source = (source == null) ? this : source;
		selectionManager.getProxy().selectionChanged(new SelectionChangedEvent(source, selection));
	}

	@Override
	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionManager.removeListener(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		System.out.println("BaseSearchComposite.setSelection()");
	}
	public ISelectionProvider getSelectionProviderSource() {
		return this.selectionProviderSource;
	}

	public void setSelectionProviderSource(
			ISelectionProvider selectionProviderSource) {
		this.selectionProviderSource = selectionProviderSource;
	}

	public boolean isApplySoundHelper() {
		return applySoundHelper;
	}
	public void setApplySoundHelper(boolean applySoundHelper) {
		this.applySoundHelper = applySoundHelper;
	}

	/**
	 * Runs the same path as the search button, including the loading row.
	 */
	public void doSearch() {
		this.searchButtonSelected();
	}

	/**
	 * Names must be unique because they become property keys. A duplicate name raises a
	 * RuntimeException, and a null argument raises a NullPointerException.
	 */
	public void addSearchControl(String name,IControl c) {
		if (name == null) {
			throw new NullPointerException("name");
		}
		if (c == null) {
			throw new NullPointerException("c");
		}
		if (searchControls.containsKey(name)) {
			throw new RuntimeException("control "+name+"already added as search control");
		}
		searchControls.put(name, c);
	}

	/**
	 * Registers the control together with the adapter that converts its values, which tables,
	 * lists and data-object combos need in order to be saved and restored.
	 */
	public void addSearchControl(String name, IControl c,SearchControlAdapter adapter) {
		if (name == null) {
			throw new NullPointerException("name");
		}
		if (c == null) {
			throw new NullPointerException("c");
		}
		if (adapter == null) {
			throw new NullPointerException("adapter");
		}
		if (searchControls.containsKey(name)) {
			throw new RuntimeException("control "+name+"already added as search control");
		}
		searchControls.put(name, c);
		searchControlsAdapter.put(name, adapter);
	}

	public String getElementId() {
		return elementId;
	}

	public void setElementId(String elementId) {
		this.elementId = elementId;
	}

	/**
	 * Passed to the header popup together with the column choices.
	 */
	protected abstract String getPreferencesKeys();

	/**
	 * Without the template tool, New and custom share the left half and Search takes the right
	 * half. With it, New and custom take 0 to 32 percent, and Search runs from there up to the
	 * list button, followed by the "+" button at the right edge. New and custom occupy the same
	 * slot, and both start hidden.
	 */
	protected void buildBtnBar(Composite parent, MyButton btnSearch, 
			MyButton btnNew, MyButton btnCustom,
			FormToolkit formToolkit, 
			MyButton btnListTemplates,MyButton btnTemplateActionMenu) {

		int newBtnRight = 32;
		FormData data;

		if (isWithTemplateTool) {
			FormData data2 = new FormData();

			data2.top = new FormAttachment(0);

			data2.left = new FormAttachment(newBtnRight, 5);
			data2.right = new FormAttachment(btnListTemplates.getControl(),0);
			data2.width = MyButton.getStandardButtonWidth();
			btnSearch.setLayoutData(data2);

			data2 = new FormData();

			data2.top = new FormAttachment(0);
			data2.right = new FormAttachment(btnTemplateActionMenu.getControl(),0);
			btnListTemplates.setLayoutData(data2);

			data2 = new FormData();
			data2.top = new FormAttachment(0);
			data2.right = new FormAttachment(100);
			btnTemplateActionMenu.setLayoutData(data2);
		} else{
			data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(50, 5);
			data.right = new FormAttachment(100);
			data.width = MyButton.getStandardButtonWidth();
			btnSearch.setLayoutData(data);
		}

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(isWithTemplateTool?newBtnRight:50);

		data.width = MyButton.getStandardButtonWidth();
		btnNew.setLayoutData(data);
		btnNew.setVisible(false);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(isWithTemplateTool?newBtnRight:50);

		data.width = MyButton.getStandardButtonWidth();
		btnCustom.setLayoutData(data);
		btnCustom.setVisible(false);
	}

	/**
	 * Refreshes the fonts of the three composites, then re-lays out everything below the parent.
	 */
	@Override
	public void refreshFont() {
		comSearch.refreshFont();
		comViewSelect.refreshFont();
		comTopSearch.refreshFont();
		parent.layout(true,true);
	}

	/**
	 * Shows the custom button with this text and stores its callback. The parent's layout is
	 * redone so the button's new text is measured.
	 */
	public void configureBtnCustom(String buttonText, IReferenceControl customReferenceControl,
			boolean closeSearchItemRelatedEditorOnCustomCallback) {

		this.btnCustom.setText(buttonText);
		this.btnCustom.setVisible(true);
		this.btnCustom.getParent().layout();
		this.customReferenceControl = customReferenceControl;
		this.closeSearchItemRelatedEditorOnCustomCallback = closeSearchItemRelatedEditorOnCustomCallback;
	}

	public Map<SearchItem, IEditorPart> getEditorsFromSearchItem() {
		return editorsFromSearchItem;
	}

	public final boolean isUiAutoColumnAdjust() {
		return uiAutoColumnAdjust;
	}

	public final void setUiAutoColumnAdjust(boolean uiAutoColumnAdjust) {
		this.uiAutoColumnAdjust = uiAutoColumnAdjust;
	}

	/**
	 * Copies the table as it is shown: one header per column and one row of texts per item. The
	 * printed-by line uses the session user's name and the current time, formatted with the
	 * preferred date format plus HH:mm.
	 */
	public TablePdf getPrintTable(String title, List<Paragraph> comments) {
		TablePdf pdf = new TablePdf();

		pdf.setTitle(title);
		pdf.setComments(comments);
		pdf.setPrintedBy(Messages.getString("PRINTED_BY")+" "+Application.get().getGlobalInstances().getSession().getUser().getName()+" "+FastDateFormat.getInstance(FormatDateProvider.getFormatDate().toString()+" HH:mm").format(new Date())+" - "+Messages.getString("CONFIDENTIAL"));

		for (int i=0; i<tblSearch.getColumnCount(); i++) {
			TableColumn column = tblSearch.getColumn(i);

			pdf.getHeaders().add(column.getText());
		}

		for (TableItem item : tblSearch.getItems()) {
			ArrayList<String> row = new ArrayList<String>();

			for (int i=0; i<tblSearch.getColumnCount(); i++) {
				row.add(item.getText(i));
			}
			pdf.getRows().add(row);
		}

		return pdf;
	}

	/**
	 * Returns the generated PDF bytes, or null after logging any failure.
	 */
	public byte[] printToPdf(String title, List<Paragraph> comments) {
		try {
			TablePdf pdf = this.getPrintTable(title,comments);
			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			pdf.generatePdf(bao);
			return bao.toByteArray();
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Failed to generate pdf from search table",e);
		}

		return null;
	}

	/**
	 * Same as the instance variant, but for a table already built by the caller.
	 */
	public static byte[] printToPdf(TablePdf pdf) {
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();

			pdf.generatePdf(bao);
			return bao.toByteArray();
		} catch (Exception e) {
			logger.log(Level.SEVERE,"Failed to generate pdf from search table",e);
		}

		return null;
	}
}
