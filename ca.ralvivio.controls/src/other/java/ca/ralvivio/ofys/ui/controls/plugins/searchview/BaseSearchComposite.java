/*
 * Builds an SWT search panel: an optional view-selector strip, a top area that subclasses fill,
 * and a results table with Search and New buttons and a collapsible red message label. Subclasses
 * supply the queries (search, searchWeb), the top controls (createMyControl) and what a pick does
 * (processSelection). searchButtonSelected runs a query and hands the rows to
 * loadSearchListInTable, which selects the first row and notifies selection listeners.
 * Double-click or Enter on a row routes its SearchItem through genericProcessSelection, which
 * calls back the reference control, runs processSelection and then closes unless pinned.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.ui.controls.ISearchView;
import ca.ralvivio.ofys.ui.controls.MyEmptySelection;
import ca.ralvivio.ofys.ui.controls.MySelection;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.ofys.util.MiscUtil;
import ca.ralvivio.ofys.util.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.codec.StringEncoderComparator;
import org.apache.commons.codec.language.Soundex;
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
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.mb.listeners.GenListenerManager;

public abstract class BaseSearchComposite implements ISearchView,
		ISelectionProvider {

	/**
	 * Each row's data is the SearchItem it was built from, which the selection handlers cast back.
	 */
	protected Table tblSearch;
	protected Composite comSearch;
	protected Composite comViewSelect;
	private Composite comTopSearch;
	private MyButton btnSearch;
	private MyButton btnNew;
	protected KeyListener enterCtrlEnterListener;
	public Composite parent;
	/**
	 * Written by both setReferenceControl and setSelectionReferenceControl, so the two pairs of
	 * accessors read and write the same value.
	 */
	private Object selectionReferencedControl;
	private IReferenceControl containerReferencedControl;
	protected static final String ENTER_CTRL_ENTER_TOOLTIP = Messages
			.getString("RETOUR_RECHERCHE_LOCALE");
	protected MyLabel lblMessage;
	/**
	 * Released through ResourceGetter when the parent composite is disposed.
	 */
	protected Color colorRed = ResourceGetter.getColor(255, 0, 0);
	public Class<?> myClass;
	protected boolean inLastUsed;
	public static final String MSG_TROP_DONNEES = Messages
			.getString("MSG_TROP_DONNEES");
	public static final String MSG_AUCUNES_DONNEES = Messages
			.getString("MSG_AUCUNES_DONNEES");
	/**
	 * Row index kept alongside the table's own selection so arrow wrapping can start from it; -1
	 * until a list is loaded or a row is clicked.
	 */
	protected int selectedItem = -1;
	/**
	 * Type-ahead text built from the letters typed into the table, always lowercase.
	 */
	protected String searchInList = "";
	/**
	 * Milliseconds between keystrokes after which type-ahead text starts over; 2000 means a pause
	 * over two seconds begins a new search word.
	 */
	protected int decompte = 2000;
	protected long lastTimeLetterEntered = 0;
	/**
	 * 1-based rank of the match to jump to; the space key raises it to step to the next row
	 * containing the same text.
	 */
	protected int whichItemInList = 1;
	/**
	 * Static, so setDefaultText changes it for every instance at once.
	 */
	protected static String defaultText = "";
	/**
	 * Ctrl+Enter runs the web search only when this is true; otherwise it falls back to the local
	 * search.
	 */
	boolean hasWebSearch;
	/**
	 * While true, internClose leaves the panel open.
	 */
	private boolean pined;
	/**
	 * Dispatches each selectionChanged call through one proxy to all registered listeners.
	 */
	private final GenListenerManager<ISelectionChangedListener> selectionManager;
	private ISelectionProvider selectionProviderSource;
	protected boolean applySoundHelper;

	public BaseSearchComposite(Composite theParent, int style) {
		this(theParent, null, style);
		applySoundHelper = false;
	}

	public BaseSearchComposite(Composite theParent, FormToolkit toolkit,
			int style) {
		createMyPartControl(theParent, toolkit);
		selectionManager = new GenListenerManager<>(
				ISelectionChangedListener.class);
		applySoundHelper = false;
	}

	/**
	 * The flag is assigned only after the delegated constructor has built the controls, so the
	 * Soundex coloring applies only to loads that come later.
	 */
	public BaseSearchComposite(Composite theParent, int style,
			boolean applySoundHelper) {
		this(theParent, null, style);
		this.applySoundHelper = applySoundHelper;
	}

	public BaseSearchComposite(Composite theParent, FormToolkit toolkit,
			int style, boolean applySoundHelper) {
		createMyPartControl(theParent, toolkit);
		selectionManager = new GenListenerManager<>(
				ISelectionChangedListener.class);
		this.applySoundHelper = applySoundHelper;
	}

	/**
	 * Creates every child control and listener and lays them out; when toolkit is null, one is
	 * created from the parent through UI.createToolKit.
	 */
	public void createMyPartControl(Composite theParent, FormToolkit toolkit) {
		parent = theParent;
		if (toolkit == null) {
			toolkit = UI.createToolKit(theParent);
		}
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		layout.spacing = 4;
		toolkit.adapt(parent);
		comViewSelect = toolkit.createComposite(parent);
		comTopSearch = toolkit.createComposite(parent);
		comSearch = toolkit.createComposite(parent);

		// The same FormLayout instance, with its 5 px margins and 4 px spacing, is shared by
		// parent and comSearch.
		parent.setLayout(layout);
		comSearch.setLayout(layout);
		comViewSelect.setLayout(new FormLayout());

		// Listeners
		enterCtrlEnterListener = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == 13) {
					e.doit = false;
					if (e.stateMask == SWT.CTRL && hasWebSearch) {
						searchButtonSelected(true);
					} else {
						searchButtonSelected(false);
					}
				} else if (e.character == 27) {
					internClose();
				}
			}

		};

		tblSearch = toolkit.createTable(comSearch, SWT.BORDER
				| SWT.FULL_SELECTION);
		tblSearch.addMouseListener(new MouseListener() {

			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				// The null check on the row data keeps the SearchItem cast from handing null to
				// itemSelected.
				if (tblSearch.getSelectionCount() > 0
						&& tblSearch.getSelection()[0].getData() != null) {
					itemSelected((SearchItem) tblSearch.getSelection()[0]
							.getData());
				}

			}

			@Override
			public void mouseDown(MouseEvent arg0) {
			}

			@Override
			public void mouseUp(MouseEvent arg0) {
				// Records the clicked row so later arrow-key moves continue from it.
				selectedItem = tblSearch.getSelectionIndex();
			}

		});

		tblSearch.addKeyListener(new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				e.doit = false;
				// Keeps selectedItem in step with whatever selection the key left in the table.
				selectedItem = tblSearch.getSelectionIndex();

			}

			@Override
			public void keyPressed(KeyEvent e) {
				int index = 0;
				if (e.character == 13) {
					if (tblSearch.getSelectionCount() > 0) {
						itemSelected((SearchItem) tblSearch.getSelection()[0]
								.getData());
					}
				} else if (e.keyCode == SWT.ARROW_UP) {
					e.doit = false;
					selectItem(-1);
				} else if (e.keyCode == SWT.ARROW_DOWN) {
					e.doit = false;
					selectItem(1);
				} else if (e.character == 27) {
					internClose();
				} else if (e.stateMask == SWT.NONE) {
					e.doit = false;
					String lowerChar = String.valueOf(e.character)
							.toLowerCase();
					if (e.character == 32 && searchInList.length() > 0) {
						index = findInTable(searchInList, ++whichItemInList);
					} else if ("0".compareTo(lowerChar) <= 0
							&& "z".compareTo(lowerChar) >= 0) {
						long now = System.currentTimeMillis();
						if (now - lastTimeLetterEntered > decompte
								|| whichItemInList > 1) {
							searchInList = "";
						}
						whichItemInList = 1;
						lastTimeLetterEntered = now;
						searchInList += String.valueOf(e.character)
								.toLowerCase();
						index = findInTable(searchInList, whichItemInList);

					}
					if (index != 0) {
						selectedItem = index;
						tblSearch.setSelection(selectedItem);
						tblSearch.select(selectedItem);
					}

				}

			}
		});
		tblSearch.addTraverseListener(new TraverseListener() {

			@Override
			public void keyTraversed(TraverseEvent e) {
				// Tab in either direction is cancelled and focus handed to the subclass's
				// setFocus, while arrow traversal is blocked so arrows stay with the table
				// handler.
				if (e.detail == SWT.TRAVERSE_TAB_NEXT
						|| e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
					e.doit = false;
					setFocus();
				}
				if (e.detail == SWT.TRAVERSE_ARROW_NEXT
						|| e.detail == SWT.TRAVERSE_ARROW_PREVIOUS) {
					e.doit = false;
				}
			}
		});
		tblSearch.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				// The context-menu hook runs only for a right-button release with exactly one row
				// selected.
				if (tblSearch.getSelectionCount() == 1 && e.button == 3) {
					showContextMenu(tblSearch);
				}
			}
		});

		tblSearch.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				fireSelectionChanged();
			}
		});

		btnSearch = new MyButton(comSearch, Messages.getString("RECHERCHER"),
				SWT.WRAP, toolkit);

		// The button always runs the local search; the web search is reachable only through the
		// Ctrl+Enter listener.
		btnSearch.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent arg0) {
				searchButtonSelected(false);
			}
		});

		btnSearch.setToolTipText(Messages.getString("RETOUR"));

		// Hidden until setIsWithButtonNew(true); pressing it runs createNew and then closes unless
		// pinned.
		btnNew = new MyButton(comSearch, Messages.getString("NOUVEAU"),
				SWT.PUSH, toolkit);
		btnNew.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createNew();
				internClose();
			}
		});
		parent.addDisposeListener(new DisposeListener() {

			@Override
			public void widgetDisposed(DisposeEvent e) {
				ResourceGetter.dispose(colorRed);
			}
		});
		// Starts with a zero-height layout and is shown by setMessage with non-blank text.
		lblMessage = new MyLabel(comSearch, "", SWT.WRAP);
		lblMessage.setForeground(colorRed);

		// Formlayout
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);

		comViewSelect.setLayoutData(data);

		data = new FormData();
		// Each strip hangs below the one above it, so collapsing comViewSelect pulls the rest of
		// the panel upward.
		data.top = new FormAttachment(comViewSelect);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);

		comTopSearch.setLayoutData(data);

		data = new FormData();
		// The -5 offset overlaps comSearch 5 px into the top area, taking back part of the layout
		// spacing.
		data.top = new FormAttachment(comTopSearch, -5);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		comSearch.setLayoutData(data);

		// Search takes the right half of the button row and New the left half starting at 1 %, so
		// the row keeps its shape while New is hidden.
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(50);
		data.right = new FormAttachment(100);
		data.width = MyButton.getStandardButtonWidth();
		btnSearch.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(1);
		data.right = new FormAttachment(50);
		data.width = MyButton.getStandardButtonWidth();
		btnNew.setLayoutData(data);
		btnNew.setVisible(false);

		data = new FormData();
		data.top = new FormAttachment(btnSearch.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 0;
		lblMessage.setLayoutData(data);

		// The table fills everything under the message label down to the bottom edge.
		data = new FormData();
		data.top = new FormAttachment(lblMessage.getControl());
		data.right = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.bottom = new FormAttachment(100);

		tblSearch.setLayoutData(data);

		// The subclass's controls are built last, once the table and buttons already exist.
		createMyControl(comTopSearch, toolkit);
		toolkit.paintBordersFor(comTopSearch);
		toolkit.paintBordersFor(comSearch);
	}

	public abstract void setFocus();

	protected void showContextMenu(Control parent2) {
		// Hook for subclasses to show a context menu
	}

	/**
	 * Moves the selection by one row with wraparound and notifies listeners only when the index
	 * changed. Example with five rows: from index 4, next 1 gives 0; from index 0, next -1 gives
	 * 4. Values other than 1 and -1 only reapply the current selection.
	 */
	protected void selectItem(int next) {
		int itemCount = tblSearch.getItemCount();
		int itemSelected = selectedItem;
		switch (next) {
		case 1: {
			if (itemSelected + 1 == itemCount) {
				selectedItem = 0;
			} else {
				selectedItem++;
			}
			break;
		}
		case -1: {
			if (itemSelected == 0) {
				selectedItem = itemCount - 1;
			} else {
				selectedItem--;
			}
			break;
		}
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
	 * Returns the index of the itemInList-th row (counting from 1) whose lowercased text contains
	 * filterText, or 0 when none does. The filter itself is not lowercased, so callers pass
	 * lowercase text. Example: rows Dubois, Durand, Martin with "du" and 2 return 1.
	 */
	protected int findInTable(String filterText, int itemInList) {
		int result = 0;
		int matchCount = 1;
		for (int i = 0; i < tblSearch.getItemCount(); i++) {
			if (tblSearch.getItem(i).getText().toLowerCase()
					.indexOf(filterText) != -1) {
				if (itemInList <= matchCount) {
					result = i;
					break;
				} else {
					matchCount++;
				}
			}

		}
		return result;
	}

	public void loadSearchListInTable(SearchItem[] aSearchItemList) {
		if (!tblSearch.isDisposed()) {
			tblSearch.clearAll();

			TableItem item = null;
			// With a non-null array, old rows are removed and one row per element is added,
			// holding the element as data.
			if (aSearchItemList != null) {
				tblSearch.removeAll();
				for (SearchItem element : aSearchItemList) {
					item = new TableItem(tblSearch, SWT.NONE);
					item.setText(element.getText());
					item.setData(element);

				}
				if (item != null) {
					// Scrolls to the last added row before the first row is selected and shown
					// below.
					tblSearch.showItem(item);
				}
				// An empty array leaves an empty table and fires no selection event.
				if (tblSearch.getItemCount() > 0) {
					tblSearch.setFocus();
					selectedItem = 0;
					tblSearch.select(0);
					tblSearch.showSelection();
					fireSelectionChanged();
					if (this.applySoundHelper) {
						applySoundHelper();
					}
				}
			}
		}

	}

	/**
	 * Groups rows whose names sound alike under Soundex and paints each group in its own color.
	 * The first remaining row is the anchor; every other row matching one of its name variants
	 * gets the group color and leaves the work list, and if any matched, the anchor gets the same
	 * color and the counter advances. Rows without a partner keep their default color.
	 */
	protected void applySoundHelper() {
		if (this.tblSearch != null) {
			List<TableItem> tItems = new ArrayList<>();
			for (int i = 0; i < tblSearch.getItemCount(); i++) {
				tItems.add(tblSearch.getItem(i));
			}
			StringEncoderComparator soundexComparator = new StringEncoderComparator(
					new Soundex());
			int colorCounter = 0;
			while (tItems.size() > 1) {
				String[] names = this.generateSoundexStringTableFrom(tItems
						.get(0));
				boolean findOne = false;
				for (int j = 1; j < tItems.size(); j++) {
					String itemName = this.getSoundexTextFrom(tItems.get(j));
					boolean correspond = false;
					for (String name : names) {
						if (soundexComparator.compare(name, itemName) == 0) {
							correspond = true;
							break;
						}
					}
					if (correspond) {
						findOne = true;
						int[] color = this.getColorValue(colorCounter);
						tItems.get(j).setForeground(
								ResourceGetter.getColor(color[0], color[1],
										color[2]));
						// Colors whose channels sum above 500 get a grey background so the light
						// text stays readable.
						if (color[0] + color[1] + color[2] > 500) {
							tItems.get(j).setBackground(
									ResourceGetter.getColor(120, 120, 120));
						}
						tItems.remove(j);
						// Steps back after the removal so the row that shifted into slot j is not
						// skipped.
						j--;
					}
				}
				if (findOne) {
					int[] color = this.getColorValue(colorCounter);
					tItems.get(0).setForeground(
							ResourceGetter.getColor(color[0], color[1],
									color[2]));
					if (color[0] + color[1] + color[2] > 500) {
						tItems.get(0).setBackground(
								ResourceGetter.getColor(120, 120, 120));
					}
					colorCounter++;
				}
				tItems.remove(0);
			}
		}
	}

	/**
	 * Spreads group colors by stepping each channel by a different multiplier modulo 255, then
	 * passes the triple to MiscUtil.pastelColor. Example: index 0 starts as {0, 128, 254} and
	 * index 1 as {47, 201, 112}.
	 */
	private int[] getColorValue(int index) {
		int[] color = {
				(index * 47) % 255,
				(index * 73 + 128) % 255,
				(index * 113 + 254) % 255
		};
		return MiscUtil.pastelColor(color);
	}

	/**
	 * Uses at most the first two text parts, expands them through MiscUtil.getPossibilityFrom, and
	 * joins each possibility with a trailing space after every part, giving the names the Soundex
	 * comparator checks.
	 */
	private String[] generateSoundexStringTableFrom(TableItem item) {
		String[] baseParts = this.getSoundexTextTableFrom(item);
		String[] parts = new String[Math.min(2, baseParts.length)];
		for (int i = 0; i < parts.length; i++) {
			parts[i] = baseParts[i];
		}
		String[][] possibilities = MiscUtil.getPossibilityFrom(parts);
		String[] names = new String[possibilities.length];
		for (int i = 0; i < possibilities.length; i++) {
			String joined = "";
			for (int j = 0; j < possibilities[i].length; j++) {
				joined += possibilities[i][j] + " ";
			}
			names[i] = joined;
		}
		return names;
	}

	/**
	 * Default splitting returns the whole row text as one part; subclasses can override it to
	 * supply separate name parts.
	 */
	protected String[] getSoundexTextTableFrom(TableItem item) {
		String[] texts = new String[1];
		texts[0] = item.getText();
		return texts;
	}

	protected String getSoundexTextFrom(TableItem item) {
		return item.getText();
	}

	/**
	 * Sends the data of every row, in table order, to the container control; nothing happens when
	 * no container control is set.
	 */
	public void callbackContainerReferenceControlFromTableItems() {
		TableItem[] items = tblSearch.getItems();
		if (this.getContainerReferenceControl() != null) {
			Object[] datas = new Object[items.length];
			for (int i = 0; i < datas.length; i++) {
				datas[i] = items[i].getData();
			}
			this.getContainerReferenceControl().callback(datas);
		}
	}

	/**
	 * A null list becomes an empty array, so a set container control is always called back,
	 * possibly with no items.
	 */
	protected void callbackContainerReferenceControl(List<?> items) {
		if (items == null) {
			items = Collections.emptyList();
		}
		if (this.getContainerReferenceControl() != null) {
			Object[] datas = new Object[items.size()];
			for (int i = 0; i < datas.length; i++) {
				datas[i] = items.get(i);
			}
			this.getContainerReferenceControl().callback(datas);
		}
	}

	protected void callbackContainerReferenceControl(Object[] items) {
		if (items == null) {
			items = new Object[0];
		}
		if (this.getContainerReferenceControl() != null) {
			this.getContainerReferenceControl().callback(items);
		}
	}

	/**
	 * The local search is passed inLastUsed, and its result, null included, goes straight to
	 * loadSearchListInTable.
	 */
	protected void searchButtonSelected(boolean isWebSearch) {

		SearchItem[] searchItemList;
		if (isWebSearch) {
			searchItemList = searchWeb();
		} else {
			searchItemList = search(inLastUsed);

		}
		loadSearchListInTable(searchItemList);
	}

	protected void itemSelected(SearchItem item) {
		genericProcessSelection(item);
	}

	/**
	 * A null item is ignored. Any exception from the callback or processSelection is logged, and
	 * the close step is then skipped.
	 */
	private void genericProcessSelection(SearchItem item) {
		if (item != null) {
			try {
				boolean isDataObject = item.getData() instanceof IDataObject;
				// The reference control receives the item's inner data, not the SearchItem, and
				// only when it implements IReferenceControl.
				if (getReferenceControl() instanceof IReferenceControl) {
					((IReferenceControl) this.getReferenceControl())
							.callback(item.getData());
				}
				processSelection(item);
				internClose();
			} catch (Exception e) {
				Log.severe("Erreur", e);

			}
		}

	}

	protected abstract void processSelection(SearchItem item);

	protected abstract void createMyControl(Composite theParent2,
			FormToolkit toolkit2);

	protected abstract SearchItem[] search(boolean aLastUsed);

	protected abstract SearchItem[] searchWeb();

	protected abstract void createNew();

	@Override
	public Object getReferenceControl() {
		return this.selectionReferencedControl;
	}

	@Override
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

	@Override
	public IReferenceControl getContainerReferenceControl() {
		return containerReferencedControl;
	}

	@Override
	public void setContainerReferenceControl(
			IReferenceControl referenceControl) {
		this.containerReferencedControl = referenceControl;
	}

	/**
	 * Blank text collapses and hides the label; any other text shows it.
	 */
	public void setMessage(String mess) {
		lblMessage.setText(mess);
		setLblMessageActif(!StringUtils.isBlank(mess));
	}

	public void setIsWithButtonNew(boolean isWithButtonNew) {
		btnNew.setVisible(isWithButtonNew);
	}

	public void setIsWithButtonSearchWeb(boolean isWithButtonSearchWeb) {

	}

	/**
	 * Rebuilds the label's layout data at 38 px or 0 px high. Shrinking the parent by one pixel
	 * and restoring it forces the FormLayout to recompute positions with the new height.
	 */
	public void setLblMessageActif(boolean isLblMessageActif) {
		FormData data;

		data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(btnSearch.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 38;
		if (!isLblMessageActif) {
			data.height = 0;
		}
		lblMessage.setLayoutData(data);
		parent.setSize(parent.getSize().x - 1, parent.getSize().y - 1);
		parent.setSize(parent.getSize().x + 1, parent.getSize().y + 1);
		lblMessage.setVisible(isLblMessageActif);
	}

	/**
	 * Hiding alone would keep the strip's space, so its height is also set to 0 and the strips
	 * below move up.
	 */
	public void setViewSelectInactive() {
		comViewSelect.setVisible(false);
		FormData data;
		data = new FormData();
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 0;
		comViewSelect.setLayoutData(data);
	}

	public static void setDefaultText(String text) {
		BaseSearchComposite.defaultText = text;
	}

	/**
	 * Clears the selection reference control and all rows; the container reference control is
	 * kept.
	 */
	public void reset() {
		setReferenceControl(null);
		tblSearch.removeAll();

	}

	public Control getControl() {
		return this.parent;
	}

	public void setVisible(boolean visible) {
		parent.setVisible(visible);

	}

	/**
	 * Pinned panels ignore close requests from Escape, New and item selection; close here has an
	 * empty body.
	 */
	void internClose() {
		if (pined) {
			return;
		}
		this.close();
	}

	@Override
	public void close() {
	}

	protected boolean isDisposed() {
		return parent.isDisposed();
	}

	@Override
	public void pin(boolean value) {
		pined = value;
	}

	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionManager.addListener(listener);
	}

	/**
	 * Returns an empty selection when no row is selected; otherwise the row's SearchItem is
	 * unwrapped so listeners get the underlying data object.
	 */
	@Override
	public ISelection getSelection() {
		int selectionIndex = tblSearch.getSelectionIndex();
		Object o;
		if (selectionIndex == -1) {
			o = new MyEmptySelection<>();
		} else {
			Object data = tblSearch.getItem(selectionIndex).getData();
			if (data instanceof SearchItem) {
				data = ((SearchItem) data).getData();
			}
			o = new MySelection<>(data);
		}
		return (ISelection) o;
	}

	/**
	 * Events name the configured provider source as their origin, or this panel when none is set.
	 */
	protected void fireSelectionChanged() {
		ISelection selection = getSelection();
		ISelectionProvider source = getSelectionProviderSource();
		source = source == null ? this : source;
		selectionManager.getProxy().selectionChanged(
				new SelectionChangedEvent(source, selection));
	}

	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionManager.removeListener(listener);
	}

	@Override
	public void setSelection(ISelection selection) {
		System.out.println("BaseSearchComposite.setSelection()");
	}

	public ISelectionProvider getSelectionProviderSource() {
		return selectionProviderSource;
	}

	/**
	 * Lets an enclosing provider appear as the source of this panel's selection events.
	 */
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
}
