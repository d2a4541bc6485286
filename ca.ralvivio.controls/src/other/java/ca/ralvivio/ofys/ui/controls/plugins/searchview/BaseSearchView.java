/*
 * Abstract base for an Eclipse workbench search view. It builds a form with a scope choice (global
 * or among earlier selections), an area filled by the subclass, New / Search / web-search buttons,
 * a red message label and a result table. A search goes from searchButtonSelected through the
 * subclass's search or searchWeb into loadSearchListInTable. Choosing a row goes from itemSelected
 * through genericProcessSelection to the reference control and processSelection, and then the view
 * closes unless pinned. The static openView shows a view by class name, hands it the reference
 * control and restores the saved scope, so the radio buttons from createMyPartControl must already
 * exist by then.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.IconGetter;
import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ISearchView;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.file.MyDialogSettings;
import ca.ralvivio.ofys.ui.library.log.Log;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

@SuppressWarnings("unused")
public abstract class BaseSearchView extends BaseView implements ISearchView {

	private static final Logger logger = Logger.getLogger(BaseSearchView.class.getName());
	private FormToolkit toolkit;
	private Composite comTopSearch;
	protected Composite comSearch;

	protected Composite comViewSelect;
	protected Table tblSearch;
	protected Button opgGlobale;
	protected Button opgInLast;
	protected KeyListener enterCtrlEnterListener;
	
	protected final static String ENTER_CTRL_ENTER_TOOLTIP = Messages.getString("RETOUR_RECHERCHE_LOCALE");
	
	protected Label lblMessage;
	private MyButton btnSearch;
	private MyButton btnNew;
	private MyButton btnSearchWeb;

	public Class<?> myClass;

	/**
	 * Disposed by the dispose listener on parent, so it lives as long as the view's widgets.
	 */
	protected Color colorRed = ResourceGetter.getColor(255, 0, 0);

	protected Composite parent;

	protected boolean inLastUsed;
	protected final static String MSG_TROP_DONNEES = Messages.getString("MSG_TROP_DONNEES");
	protected final static String MSG_AUCUNES_DONNEES = Messages.getString("MSG_AUCUNES_DONNEES");
	
	/**
	 * Index of the highlighted table row, kept in step by the mouse and key handlers; -1 means
	 * nothing has been chosen yet.
	 */
	protected int selectedItem = -1;
	/**
	 * The next four fields drive the incremental type-to-find in the table: the accumulated
	 * lowercase text, the timeout in milliseconds after which typing starts over, the time of the
	 * last accepted key and which match (1-based) is wanted.
	 */
	protected String searchInList = "";
	protected int decompte = 2000;
	protected long lastTimeLetterEntered = 0;
	protected int whichItemInList = 1;
	/**
	 * Static, so the value is shared by every search view in the JVM.
	 */
	protected static String defaultText = "";

	/**
	 * Set only by setIsWithButtonSearchWeb; gates Ctrl+Enter in enterCtrlEnterListener.
	 */
	boolean hasWebSearch;
	/**
	 * Persists the scope choice in ".inLastUsed.xml", defaulting to false (global search) when
	 * nothing is stored.
	 */
	private final MyDialogSettings dialogSettings = new MyDialogSettings(
			".inLastUsed.xml", "", "inLastUsed") { 
		@Override
		public void setDefaultValues() {
			put("inLastUsed", false);
		}
	};
	/**
	 * Receives the chosen item's data in genericProcessSelection; the
	 * getReferenceControl/setReferenceControl pair reads and writes this same field.
	 */
	private Object selectionReferencedControl;
	/**
	 * When set, receives the data of every search result in loadSearchListInTable, separately from
	 * a single selection.
	 */
	private IReferenceControl containerReferencedControl;
	/**
	 * When true, close returns without hiding the view; toggled through the toolbar pin action.
	 */
	private boolean pined;

	/**
	 * Builds the whole widget tree and wires its listeners, then lets the subclass fill
	 * comTopSearch and paints toolkit borders. Layout: comViewSelect on top, comTopSearch below
	 * it, and comSearch filling the rest with the buttons, the label and the table.
	 */
	public void createMyPartControl(final Composite theParent) {
		this.parent = theParent;

		this.toolkit = UI.createToolKit(theParent);

		// One layout instance is set on both parent and comSearch, so both get the 5-pixel margins
		// and 4-pixel spacing.
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.spacing = 4;

		this.toolkit.adapt(this.parent);
		this.comViewSelect = this.toolkit.createComposite(this.parent);
		this.comTopSearch = this.toolkit.createComposite(this.parent);
		this.comSearch = this.toolkit.createComposite(this.parent);

		this.parent.setLayout(new FormLayout());

		this.parent.setLayout(layout);
		this.comSearch.setLayout(layout);
		this.comViewSelect.setLayout(new FormLayout());

		// Not attached to a control here. Enter searches locally, Ctrl+Enter searches the web only
		// when hasWebSearch is true (otherwise it also searches locally), and Esc closes the view.
		this.enterCtrlEnterListener = new KeyAdapter() {

			public void keyPressed(final KeyEvent e) {
				if (UI.CR(e)) {
					if (UI.CTRL(e) && BaseSearchView.this.hasWebSearch)
						BaseSearchView.this.searchButtonSelected(true);
					else
						BaseSearchView.this.searchButtonSelected(false);
				} else if (UI.ESC(e))
					BaseSearchView.this.close();
			}
		};
		this.tblSearch = this.toolkit.createTable(this.comSearch,
				SWT.FULL_SELECTION | SWT.BORDER);

		this.tblSearch.addMouseListener(new MouseListener() {

			public void mouseDoubleClick(final MouseEvent event) {
				// The data check matters because loadSearchListInTable clears rows with clearAll
				// before refilling them, and a null list leaves cleared rows without data.
				if (BaseSearchView.this.tblSearch.getSelectionCount() > 0
						&& BaseSearchView.this.tblSearch.getSelection()[0]
								.getData() != null)
					BaseSearchView.this
							.itemSelected((SearchItem) BaseSearchView.this.tblSearch
									.getSelection()[0].getData());
				}

			
			public void mouseDown(final MouseEvent event) {
				
			}

			
			// Records the clicked row so selectItem steps from it.
			public void mouseUp(final MouseEvent event) {
				BaseSearchView.this.selectedItem = BaseSearchView.this.tblSearch
						.getSelectionIndex();
			}
		});

		this.tblSearch.addKeyListener(new KeyListener() {

			
			public void keyReleased(final KeyEvent e) {
				// Runs after keyPressed and re-reads the real selection, so selectedItem tracks
				// whatever the table selected.
				e.doit = false;
				BaseSearchView.this.selectedItem = BaseSearchView.this.tblSearch
						.getSelectionIndex();
			}

			
			public void keyPressed(final KeyEvent e) {
				int index = 0;

				if (UI.CR(e)) {
					if (BaseSearchView.this.tblSearch.getSelectionCount() > 0)
						BaseSearchView.this
								.itemSelected((SearchItem) BaseSearchView.this.tblSearch
										.getSelection()[0].getData());
				}
				// UP
				else if (e.keyCode == SWT.ARROW_UP) {
					// Arrow keys are consumed and handled by selectItem so the movement wraps
					// around at both ends.
					e.doit = false;
					BaseSearchView.this.selectItem(-1);
				}

				// DOWN
				else if (e.keyCode == SWT.ARROW_DOWN) {
					e.doit = false;
					BaseSearchView.this.selectItem(1);
				}

				else if (UI.ESC(e))
					BaseSearchView.this.close();

				// Recherche incrémentale dans la liste : les lettres tapées
				// s'accumulent, l'espace passe à l'occurrence suivante.
				else if (e.stateMask == 0) {
					// Only keys pressed with no modifier reach the type-to-find; the table's own
					// default handling of them is suppressed.
					e.doit = false;
					String s = String.valueOf(e.character).toLowerCase();
					// Space with pending text jumps to the next row containing that text, e.g.
					// text "bo" with whichItemInList 1 asks findInTable for match 2.
					if (e.character == ' '
							&& BaseSearchView.this.searchInList.length() > 0)
						index = BaseSearchView.this.findInTable(
								BaseSearchView.this.searchInList,
								++BaseSearchView.this.whichItemInList);
					else if ("0".compareTo(s) <= 0 && "z".compareTo(s) >= 0) {
						// The range test compares one-character strings by code point, so it
						// accepts every character from '0' to 'z', including the punctuation that
						// sits between digits and letters.
						long now = System.currentTimeMillis();

						// The text starts over after more than decompte ms (2000 by default)
						// without a key, or after a space jump. E.g. "b" then "o" within 2 s gives
						// "bo", and a key 3 s later gives just that key.
						if (now - BaseSearchView.this.lastTimeLetterEntered > BaseSearchView.this.decompte
								|| BaseSearchView.this.whichItemInList > 1)
							BaseSearchView.this.searchInList = "";
						BaseSearchView.this.whichItemInList = 1;
						BaseSearchView.this.lastTimeLetterEntered = now;

						BaseSearchView.this.searchInList += String.valueOf(
								e.character).toLowerCase();
						index = BaseSearchView.this.findInTable(
								BaseSearchView.this.searchInList,
								BaseSearchView.this.whichItemInList);
					}

					// findInTable returns 0 for no match, so 0 leaves the selection as it is; this
					// includes a match on row 0.
					if (index != 0) {
						BaseSearchView.this.selectedItem = index;
						BaseSearchView.this.tblSearch
								.setSelection(BaseSearchView.this.selectedItem);
						BaseSearchView.this.tblSearch
								.select(BaseSearchView.this.selectedItem);
					}
				}
			}
		});

		// Tab hands focus to the subclass's setFocus instead of leaving the view; arrow traversal
		// is cancelled so the arrows reach keyPressed.
		this.tblSearch.addTraverseListener(new TraverseListener() {

			public void keyTraversed(final TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = false;
					BaseSearchView.this.setFocus();
				}
				if (e.detail == SWT.TRAVERSE_ARROW_NEXT
						|| e.detail == SWT.TRAVERSE_ARROW_PREVIOUS)
					e.doit = false;
			}
		});

		// Right-click (button 3) opens the context menu only when exactly one row is selected.
		this.tblSearch.addMouseListener(new MouseAdapter() {

			public void mouseUp(final MouseEvent e) {
				if (BaseSearchView.this.tblSearch.getSelectionCount() == 1) {
					if (e.button == 3) {
						BaseSearchView.this
								.showContextMenu(BaseSearchView.this.tblSearch);
					}
				}
			}
		});

		this.btnSearch = new MyButton(this.comSearch, Messages.getString("RECHERCHER"), SWT.WRAP, this.toolkit);
		this.btnSearch.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent event) {
				BaseSearchView.this.searchButtonSelected(false);
			}
		});
		this.btnSearch.setToolTipText(Messages.getString("RETOUR"));

		// Calls the subclass's createNew, then close, which does nothing while the view is pinned.
		this.btnNew = new MyButton(this.comSearch, Messages.getString("NOUVEAU"), SWT.WRAP, this.toolkit);

		this.btnNew.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent event) {
				BaseSearchView.this.createNew();
				BaseSearchView.this.close();
			}
		});

		// Starts hidden, with zero height in its layout data below; setIsWithButtonSearchWeb shows
		// it.
		this.btnSearchWeb = new MyButton(this.comSearch, Messages.getString("RECHERCHERWEB"), SWT.WRAP, this.toolkit);
		this.btnSearchWeb.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent event) {
				BaseSearchView.this.searchButtonSelected(true);
			}
		});
		this.btnSearchWeb.setToolTipText(Messages.getString("CTRLRETOUR"));
		this.btnSearchWeb.setVisible(false);

		// Each radio button sets inLastUsed before btnLastSelected syncs both buttons and saves
		// the choice.
		this.opgGlobale = this.toolkit.createButton(this.comViewSelect, Messages.getString("RECHERCHEGLOBALE"), SWT.RADIO);
		this.opgGlobale
				.setToolTipText(Messages.getString("RECHERCHETOUTESDONNEES"));
		this.opgGlobale.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent event) {
				BaseSearchView.this.inLastUsed = false;
				BaseSearchView.this.btnLastSelected();
			}
		});

		this.opgInLast = this.toolkit.createButton(this.comViewSelect, Messages.getString("RECHERCHEPRE-SELECTIONNEE"), SWT.RADIO);
		this.opgInLast
				.setToolTipText(Messages.getString("RECHERCHEDEJASELECTIONNEE"));
		this.opgInLast.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(final SelectionEvent event) {
				BaseSearchView.this.inLastUsed = true;
				BaseSearchView.this.btnLastSelected();
			}
		});

		this.parent.addDisposeListener(new DisposeListener() {

			public void widgetDisposed(final DisposeEvent e) {
				ResourceGetter.dispose(BaseSearchView.this.colorRed);
			}
		});

		this.lblMessage = this.toolkit.createLabel(this.comSearch, "",
				SWT.WRAP);

		this.lblMessage.setForeground(this.colorRed);

		FormData data = new FormData();

		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		this.parent.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.comViewSelect.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.comViewSelect);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.comTopSearch.setLayoutData(data);

		data = new FormData();
		// The -5 offset pulls comSearch up by 5 pixels so it overlaps comTopSearch.
		data.top = new FormAttachment(this.comTopSearch, -5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		this.comSearch.setLayoutData(data);

		// btnNew takes the left half and btnSearch the right half of the top row; the web button
		// and the message label sit below them with zero height until enabled.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(100);
		data.width = MyButton.getStandardButtonWidth();
		this.btnSearch.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(1);
		data.right = new FormAttachment(50);
		data.width = MyButton.getStandardButtonWidth();
		this.btnNew.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.btnSearch.getControl());
		data.left = new FormAttachment(1);
		data.right = new FormAttachment(100);
		data.height = 0;
		data.width = MyButton.getStandardButtonWidth();
		this.btnSearchWeb.setLayoutData(data);


		data = new FormData();
		data.top = new FormAttachment(this.btnSearchWeb.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 0;
		this.lblMessage.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(1);
		data.right = new FormAttachment(100);
		this.opgGlobale.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.opgGlobale, 0);
		data.left = new FormAttachment(1);
		data.right = new FormAttachment(100);
		this.opgInLast.setLayoutData(data);

		// The table hangs below the message label and fills the rest, so it grows when the label
		// or web button collapse.
		data = new FormData();
		data.top = new FormAttachment(this.lblMessage);
		data.right = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		this.tblSearch.setLayoutData(data);

		// ------ Demande au programmeur (applet) de creer les bouttons dont il
		// aura besoin.
		this.createMyControl(this.comTopSearch, this.toolkit);

		// Done after createMyControl so borders are also painted around the subclass's widgets.
		this.toolkit.paintBordersFor(this.comTopSearch);
		this.toolkit.paintBordersFor(this.comSearch);
	}

	/**
	 * Cette méthode sert à générer des Menus contextuels avec click-droit. Elle
	 * est à l'origine accessible via tous les descendants.
	 * 
	 * @param parent
	 *            Parent du menu (contrôle-parent en quelquesortes).
	 */
	protected void showContextMenu(Control parent) {
		
	}

	/**
	 * Moves the highlight by one row with wrap-around: with 5 rows, up from row 0 gives 4 and down
	 * from row 4 gives 0. From -1, down gives 0. Values other than -1 and 1 only re-select the
	 * current row.
	 */
	protected void selectItem(final int next) {
		int itemCount = this.tblSearch.getItemCount();
		int itemSelected = this.selectedItem;

		switch (next) {
			case -1:
				if (itemSelected == 0)
					this.selectedItem = itemCount - 1;
					else
						this.selectedItem--;
				break;

			case 1:
				if (itemSelected + 1 == itemCount)
					this.selectedItem = 0;
					else
						this.selectedItem++;
				break;

			default:
				break;
		}
		this.tblSearch.select(this.selectedItem);
		this.tblSearch.showSelection();
	}

	/**
	 * Returns the index of the itemInList-th row (1-based) whose lowercase text contains prefix
	 * anywhere, not only at the start, or 0 if there is none. E.g. rows "Alpha", "Beta", "Alba"
	 * with "al" and 2 skip "alpha" as match 1 and return 2.
	 */
	protected int findInTable(String prefix, int itemInList) {
		int index = 0;
		int item = 1;
		String s;

		for (int i = 0; i < this.tblSearch.getItemCount(); i++) {
			s = this.tblSearch.getItem(i).getText().toLowerCase();
			if (s.indexOf(prefix) != -1) {
				if (itemInList <= item) {
					index = i;
					break;
				}
				item++;
			}
		}
		return index;
	}

	public static IViewPart openView(final Class<?> myClass) {
		return openView(myClass, null);
	}

	/**
	 * Works only on the first page of the first workbench window and uses the class name as the
	 * view id. The configuration step depends on the view's type. The pin action is added to a
	 * view's toolbar only once, because of the lookup by id.
	 */
	public static IViewPart openView(final Class<?> myClass,
			Object referencedControl) {
		IViewPart view = null;
		String id = myClass.getName();
		try {
			IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench()
					.getWorkbenchWindows()[0].getPages()[0];
			page.showView(id, null, IWorkbenchPage.VIEW_ACTIVATE);
			view = page.findView(id);
			// For this class it sets the reference control, restores the saved scope and stores
			// myClass, which close later needs to find the view.
			if (view instanceof BaseSearchView) {
				BaseSearchView v = (BaseSearchView) view;
				v.setReferenceControl(referencedControl);
				v.setInitialControlValue();
				v.myClass = myClass;
			} else if (view instanceof ISearchView) 
				((ISearchView)view).setReferenceControl(referencedControl);
			else if (view instanceof ca.ralvivio.controls.plugins.searchview.BaseSearchView) 
				((ca.ralvivio.controls.plugins.searchview.BaseSearchView)view).setReferencedControl(referencedControl);
			
			IViewPart viewPart = view;
			IToolBarManager bar = viewPart.getViewSite().getActionBars().getToolBarManager();
			if (bar.find("pin") == null) {
		        // Create the action.

		        Action action = new Action("pin", Action.AS_CHECK_BOX) {
		            // The action keeps its own toggle state and passes each new value to pin on
		            // the view.
		            boolean value = false;

					public void run() {
		            	value = !value;
		            	((ISearchView)viewPart).pin(value);
		            }
		        };

		        action.setId("pin");
		        action.setImageDescriptor(ImageDescriptor.createFromImage(
		        		IconGetter.getIcon(Display.getDefault(), "pin.png")));
		        action.setToolTipText("pin");
	            bar.add(action);
	            bar.update(true);
			}
		} catch (PartInitException e) {
			// The failure is logged and the method returns whatever view was found so far, null if
			// showView threw.
			logger.log(Level.SEVERE,
					"Failed to open view " + (myClass == null ? null : myClass.getName()),
					e);
		}

		return view;
	}

	/**
	 * Hides the view found under myClass's name, so it relies on openView having set myClass.
	 */
	public void close() {
		if (this.pined)
			return;
		IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench()
				.getWorkbenchWindows()[0].getPages()[0];

		if (page != null) {
			page.hideView(page.findView(myClass.getName()));
		}
	}

	public void setBtnLastEnabled(boolean isEnabled) {

	}

	/**
	 * Cete méthode permet de définir les valeurs par défaut pour le formulaire.
	 * Il s'agit de définir, à partir de la valeur lue, le choix du type de
	 * recherche.
	 */
	private void setInitialControlValue() {
		
		// Any failure to read the preference falls back to global search.
		try {
			this.inLastUsed = this.dialogSettings.getBoolean("inLastUsed");
		} catch (Exception e) {
			this.inLastUsed = false;
			logger.log(Level.WARNING, "Failed to retrieve inLastUsed preference", e);
		}
		this.opgInLast.setSelection(this.inLastUsed);
		this.opgGlobale.setSelection(!this.inLastUsed);
	}

	/**
	 * Replaces the table rows with one row per SearchItem, keeping the item as row data, then
	 * focuses and selects row 0. A null list clears the rows' contents but adds nothing.
	 * Independently of the table, a container reference control gets the data of all results, even
	 * an empty array.
	 */
	protected void loadSearchListInTable(final SearchItem[] aSearchItemList) {
		Object[] datas;
		if (!this.tblSearch.isDisposed()) {
			this.tblSearch.clearAll();

			TableItem item = null;
			if (aSearchItemList != null) {
				// clearAll only empties existing rows; removeAll drops them before the new ones
				// are added.
				this.tblSearch.removeAll();
				for (SearchItem element : aSearchItemList) {
					item = new TableItem(this.tblSearch, SWT.NONE);
					item.setText(element.getText());

					// ------Affectation de la donnée au tableItem.
	
					item.setData(element);
				}
	
				// item is the last row added, so the table scrolls to the end before the selection
				// moves back to row 0.
				if (item != null)
					this.tblSearch.showItem(item);
	
				if (this.tblSearch.getItemCount() > 0) {
					this.tblSearch.setFocus();

					this.selectedItem = 0;
					this.tblSearch.select(this.selectedItem);
					this.tblSearch.showSelection();
				}
			}
		}
		if (this.getContainerReferenceControl() != null && aSearchItemList != null){
			datas = new Object[aSearchItemList.length];
			for (int i = 0; i < datas.length; i++)
				datas[i] = aSearchItemList[i].getData();
			this.getContainerReferenceControl().callback(datas);
			return;
		}
	}

	/**
	 * Web or scoped local search, depending on the button or key used; the subclass's result goes
	 * straight to the table.
	 */
	public void searchButtonSelected(boolean isWebSearch) {
		SearchItem searchItemList[];
		if (isWebSearch)
			searchItemList = this.searchWeb();
		else
			searchItemList = this.search(this.inLastUsed);
		
		this.loadSearchListInTable(searchItemList);

	}

	/**
	 * Keeps the two radio buttons consistent with inLastUsed and saves the choice; a save failure
	 * is only logged.
	 */
	protected void btnLastSelected() {
		try {
			this.opgInLast.setSelection(this.inLastUsed);
			this.opgGlobale.setSelection(!this.inLastUsed);
			this.dialogSettings.put("inLastUsed", this.inLastUsed);
			this.dialogSettings.save();
			
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to store inLastUsed preference", e);
		}
	}

	protected void itemSelected(SearchItem item) {
		this.genericProcessSelection(item);
	}
	/**
	 * Ignores a null item. An IDataObject chosen for an ITreeElements control opens an editor of
	 * its first child's editor class; an IReferenceControl instead gets the data via callback. Any
	 * exception is logged and skips processSelection and close.
	 */
	@SuppressWarnings("unchecked")
	protected void genericProcessSelection(final SearchItem item) {
		try {
			if (item != null) {
				if (item.getData() instanceof IDataObject) {
					IDataObject d = (IDataObject)item.getData();

				}
				if (this.getReferenceControl() instanceof ITreeElements && item.getData() instanceof IDataObject) {
					ITreeElements<IDataObject> control = (ITreeElements<IDataObject>) this.getReferenceControl();
					BaseEditor.openEditorSafe(
							new EditorInput((IDataObject) item.getData()), 
							control.getChildren()[0].getEditorClass());
				} else if (this.getReferenceControl() instanceof IReferenceControl)
					((IReferenceControl) this.getReferenceControl()).callback(item.getData());
				this.processSelection(item);
				this.close();
			}
		} catch (Exception ex) {
			Log.severe("Erreur", ex);
		}
	}

	/**
	 * Called after the reference control was served and before the view closes.
	 */
	protected abstract void processSelection(SearchItem item);

	/**
	 * Also used by the table's traverse listener to take focus back on Tab.
	 */
	public abstract void setFocus();

	/**
	 * Cette méthode sera définit via l'applet elle-même.
	 */
	protected abstract void createMyControl(Composite parent, FormToolkit toolkit);

	/**
	 * générée par le concerpteur que du moins dans le mode de recherche LOCALE.
	 */
	protected abstract SearchItem[] search(boolean inLast);

	protected abstract SearchItem[] searchWeb();

	/**
	 * Cette méthode sert à spécifier l'applet à utiliser lorsqu'on cliquera sur
	 * le bouton <Nouveau> Cette méthode est très courante mais il reste
	 * possible que l'applet ne veuille pas la définir.
	 */
	protected abstract void createNew();

	/**
	 * @return the containerReferencedControl
	 */
	public IReferenceControl getContainerReferenceControl() {
		return containerReferencedControl;
	}

	/**
	 * @return the selectionReferencedControl
	 */
	public Object getSelectionReferenceControl() {
		return selectionReferencedControl;
	}

	/**
	 * @param referenceControl
	 *            the containerReferenceControl to set
	 */
	public void setContainerReferenceControl(IReferenceControl referenceControl) {
		this.containerReferencedControl = referenceControl;
	}

	/**
	 * @param referenceControl
	 *            the selectionReferenceControl to set
	 */
	public void setSelectionReferenceControl(Object referenceControl) {
		this.selectionReferencedControl = referenceControl;
	}

	public Object getReferenceControl() {
		return selectionReferencedControl;
	}

	public void setReferenceControl(Object referencedControl) {
		selectionReferencedControl = referencedControl;
	}

	/**
	 * An empty string hides and collapses the label; any other text shows it.
	 */
	public void setMessage(final String mess) {
		this.lblMessage.setText(mess);
		this.setLblMessageActif(!"".equals(mess));
	}

	public void setIsWithButtonNew(final boolean isWithButtonNew) {
		this.btnNew.setVisible(isWithButtonNew);
	}

	/**
	 * Rebuilds the web button's layout data, with zero height when it is hidden, and sets
	 * hasWebSearch so Ctrl+Enter follows the same choice.
	 */
	public void setIsWithButtonSearchWeb(final boolean isWithButtonSearchWeb) {
		FormData data = new FormData();

		data.top = new FormAttachment(this.btnSearch.getControl());
		data.left = new FormAttachment(1);
		data.right = new FormAttachment(100);
		data.width = MyButton.getStandardButtonWidth();
		if (!isWithButtonSearchWeb) {
			data.height = 0;
		}
		this.btnSearchWeb.setLayoutData(data);
		this.comTopSearch.pack();

		this.btnSearchWeb.setVisible(isWithButtonSearchWeb);
		this.hasWebSearch = isWithButtonSearchWeb;
	}

	/**
	 * The label gets 38 pixels of height when active and 0 when not, which moves the table up or
	 * down.
	 */
	public void setLblMessageActif(final boolean isLblMessageActif) {
		FormData data = new FormData();

		data = new FormData();
		data.top = new FormAttachment(this.btnSearchWeb.getControl());
		
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 38;
		if (!isLblMessageActif) {
			data.height = 0;
		}
		this.lblMessage.setLayoutData(data);
		
		// Force le recalcul de la mise en page.
		this.parent.setSize(this.parent.getSize().x - 1, this.parent.getSize().y - 1);
		// Shrinking and then restoring the parent by one pixel makes it lay out again with the new
		// label height.
		this.parent.setSize(this.parent.getSize().x + 1, this.parent.getSize().y + 1);
		
		this.lblMessage.setVisible(isLblMessageActif);
	}

	/**
	 * Hides the scope radio buttons and collapses their composite to zero height so comTopSearch
	 * moves to the top.
	 */
	public void setViewSelectInactive() {

		this.comViewSelect.setVisible(false);
		FormData data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0);

		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 0;
		this.comViewSelect.setLayoutData(data);

	}

	public static void setDefaultText(String text) {
		BaseSearchView.defaultText = text;
	}

	/**
	 * Read by close, which keeps a pinned view open after a selection or New.
	 */
	public void pin(boolean value) {
		this.pined = value;
	}
}
