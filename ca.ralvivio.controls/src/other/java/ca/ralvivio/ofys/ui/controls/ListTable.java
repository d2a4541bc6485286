/*
 * Shows an editable list of data objects in an SWT table with optional New, Delete, Up and Down
 * buttons, and keeps the table rows, the backing statusList and, for ordered objects, their
 * next/first links in step. setStatusList fills the rows. editItem, save and cancel run an edit
 * session that subclasses show through enterEditionMode and leaveEditionMode. delete, upField and
 * downField change rows directly and relink the ordered neighbours. Each change is checked by a
 * lazily created pre-validator, reported to modification listeners with a snapshot of the list
 * taken before the change, and followed by the parent editor's dirty check.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IOrderedDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObjectList;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.util.Predicate;
import ca.ralvivio.ofys.util.ProviderAR;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses supply the edit UI, new-object creation and the validator factory. Every row's
 * TableItem data holds the object the row shows.
 */
public abstract class ListTable<E extends IEditableDataObject> extends Composite {

	/**
	 * Backing list. It must be set through setStatusList before any edit, save, cancel or delete,
	 * since those read it without a null check.
	 */
	protected IEditableDataObjectList<E> statusList;

	/**
	 * Told the row count, together with the tooltip listeners, each time refreshRowCount runs.
	 */
	protected ArrayList<IRowCountListener> lstRowListener = new ArrayList<IRowCountListener>();
	private final ArrayList<IToolTipChanged> lstToolTipListener = new ArrayList<IToolTipChanged>();

	/**
	 * Maps an object to one string per column; getTextForItem falls back to a single
	 * String.valueOf cell when this is null.
	 */
	private ProviderAR<E, String[]> labelProvider;

	// Controls
	protected Table table;
	private MyButton btnNew;
	private MyButton btnDelete;
	private MyButton btnUp;
	private MyButton btnDown;

	// Variables
	protected int style;
	/**
	 * Bit flags for the style argument: LEFT=1, RIGHT=2, TOP=4 and BOTTOM=8 place the buttons,
	 * HIDE_UP_DOWN=16 and HIDE_NEW_DELETE=32 omit button pairs, and RELATIVE_LAYOUT=64 drops the
	 * fixed button width. Flags are combined with | and tested with &.
	 */
	public static final int LEFT = Integer.parseInt("00000001", 2);
	public static final int RIGHT = Integer.parseInt("00000010", 2);
	public static final int TOP = Integer.parseInt("00000100", 2);
	public static final int BOTTOM = Integer.parseInt("00001000", 2);
	public static final int HIDE_UP_DOWN = Integer.parseInt("00010000", 2);
	public static final int HIDE_NEW_DELETE = Integer.parseInt("00100000", 2);
	public static final int RELATIVE_LAYOUT = Integer.parseInt("01000000", 2);

	/**
	 * True while the session in progress edits an object that was not yet in statusList; save and
	 * cancel branch on it.
	 */
	private boolean newObjectEdition = false;
	/**
	 * The original object replaced by its clone in editItem; cancel puts it back into the row and
	 * the list.
	 */
	private E itemInEditionOldVersion;
	/**
	 * The object being edited: the clone for an existing row, or the fresh object for a new one.
	 */
	private E itemInEdition;
	private final IBaseEditor parentEditor;

	/**
	 * Filter applied only when setStatusList builds rows; null shows everything.
	 */
	private Predicate<E> displayPredicate;

	private final ArrayList<IListTableModificationListener<E>> lstTableModificationListener = new ArrayList<IListTableModificationListener<E>>();
	/**
	 * Cached by getPreValidator; stays null, and is asked for again on each check, when the
	 * factory returns null.
	 */
	private IPreValidator preValidator;
	/**
	 * Snapshot of statusList.getNotDeleted() taken at the start of editItem, cancel and delete.
	 * Listeners receive it as the before list; save reuses the one from editItem.
	 */
	private List<E> lstBeforeModification;

	/**
	 * Builds the table and the buttons the style allows, wires mouse and keyboard editing, then
	 * lays everything out. The unchecked casts of row data to E are covered by the warning
	 * suppression.
	 */
	@SuppressWarnings("rawtypes")
	public ListTable(Composite parent, IBaseEditor parentEditor, FormToolkit toolkit, int style) {
		super(parent, SWT.NONE);

		this.style = style;

		this.parentEditor = parentEditor;

		final FormLayout layout = new FormLayout();
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		layout.spacing = 2;

		toolkit.adapt(this);

		setLayout(layout);

		table = toolkit.createTable(this, SWT.FULL_SELECTION | SWT.SINGLE);
		// Picks the first row when the table gains focus with nothing selected, so Enter can edit
		// at once.
		table.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent arg0) {
				if (table.getSelectionCount() == 0 && table.getItemCount() > 0) {
					table.select(0);
				}
			}
		});
		// Keeps Delete enabled only while a row is selected.
		table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				refreshButton();
			}
		});

		// Double-click and Enter both edit the selected row; the selection guard keeps
		// getSelection()[0] in bounds.
		table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				if (table.getSelectionCount() > 0) {
					editItem((E) table.getSelection()[0].getData());
				}
			}
		});
		table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					if (table.getSelectionCount() > 0) {
						editItem((E) table.getSelection()[0].getData());
					}
				}
			}
		});

		// When the flag is set the buttons stay null, which refreshButton, setEnabled and
		// setButtonPosition check through the same flag or a null test.
		if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
			btnNew = new MyButton(this, Messages.getString("AJOUTER"), SWT.PUSH, toolkit);
			btnNew.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					editNewItem();
				}
			});
			btnDelete = new MyButton(this, Messages.getString("SUPPRIMER"), SWT.PUSH, toolkit);
			btnDelete.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					delete();
				}
			});
		}
		if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
			btnUp = new MyButton(this, Messages.getString("HAUT"), SWT.PUSH, toolkit);
			btnUp.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					upField();
				}
			});
			btnDown = new MyButton(this, Messages.getString("BAS"), SWT.PUSH, toolkit);
			btnDown.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					downField();
				}
			});
		}

		// Only the table is a tab stop, so keyboard focus skips the buttons.
		setTabList(new Control[] { table });

		// Has to run after the buttons exist, because the attachments refer to their controls.
		setButtonPosition();
		toolkit.paintBordersFor(this);
	}

	/**
	 * The preferred size is the table's own, with height raised to at least 120 pixels; the
	 * buttons are not measured.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		Point size = table.computeSize(wHint, hHint, changed);
		if (size.y < 120) {
			size.y = 120;
		}
		return size;
	}

	/**
	 * Adds an untitled column and hides the header; header visibility follows whichever addColumn
	 * overload ran last.
	 */
	public void addColumn(int width) {
		TableColumn tblCol = new TableColumn(table, SWT.NONE);
		tblCol.setWidth(width);

		table.setHeaderVisible(false);
	}

	/**
	 * Adds a titled column and shows the header row.
	 */
	public void addColumn(int width, String title) {
		TableColumn tblCol = new TableColumn(table, SWT.NONE);
		tblCol.setWidth(width);
		tblCol.setText(title);

		table.setHeaderVisible(true);
	}

	/**
	 * Builds FormData for the table and the buttons from the style flags. LEFT is tested first,
	 * then RIGHT, TOP and BOTTOM, so only the first placement found applies; with none set, the
	 * table and buttons get empty FormData. ctrlAttach ends as the last visible button group the
	 * table is attached to, and ctrlTempDelete records whether Delete exists so Up can be offset
	 * from it.
	 */
	private void setButtonPosition() {
		Control ctrlAttach = null;
		Control ctrlTempDelete = null;

		final FormData datatabList = new FormData();
		final FormData dataBtnDown = new FormData();
		final FormData dataBtnUp = new FormData();
		final FormData dataBtnDelete = new FormData();
		final FormData dataBtnNew = new FormData();

		// Without RELATIVE_LAYOUT every button gets the standard width; with it, widths come from
		// the attachments below.
		if ((style & RELATIVE_LAYOUT) != RELATIVE_LAYOUT) {
			dataBtnNew.width = MyButton.getStandardButtonWidth();
			dataBtnDelete.width = MyButton.getStandardButtonWidth();
			dataBtnUp.width = MyButton.getStandardButtonWidth();
			dataBtnDown.width = MyButton.getStandardButtonWidth();
		}

		// Buttons stack vertically: New, Delete, a 3-pixel gap, Up, Down. The table fills the rest
		// to the right of the last attached button.
		if ((style & LEFT) == LEFT) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
				dataBtnNew.top = new FormAttachment(0);
				dataBtnNew.left = new FormAttachment(0);
				dataBtnDelete.top = new FormAttachment(btnNew.getControl());
				dataBtnDelete.left = new FormAttachment(0);

				ctrlTempDelete = btnDelete.getControl();

				ctrlAttach = btnDelete.getControl();
			}
			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				// Up goes under Delete when that pair exists, otherwise at the top edge.
				if (ctrlTempDelete != null) {
					dataBtnUp.top = new FormAttachment(btnDelete.getControl(), 3);
				} else {
					dataBtnUp.top = new FormAttachment(0);
				}

				dataBtnUp.left = new FormAttachment(0);
				dataBtnDown.top = new FormAttachment(btnUp.getControl());
				dataBtnDown.left = new FormAttachment(0);

				ctrlAttach = btnUp.getControl();

			}

			// Column placements attach the table beside the button control in ctrlAttach and
			// stretch it over the full height.
			datatabList.right = new FormAttachment(100);
			datatabList.left = new FormAttachment(ctrlAttach);
			datatabList.top = new FormAttachment(0);
			datatabList.bottom = new FormAttachment(100);
		} else if ((style & RIGHT) == RIGHT) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
				dataBtnNew.top = new FormAttachment(0);
				dataBtnNew.right = new FormAttachment(100);
				dataBtnDelete.top = new FormAttachment(btnNew.getControl());
				dataBtnDelete.right = new FormAttachment(100);

				ctrlTempDelete = btnDelete.getControl();

				ctrlAttach = btnDelete.getControl();
			}
			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				if (ctrlTempDelete != null) {
					dataBtnUp.top = new FormAttachment(btnDelete.getControl(), 3);
				} else {
					dataBtnUp.top = new FormAttachment(0);
				}

				dataBtnUp.right = new FormAttachment(100);
				dataBtnDown.top = new FormAttachment(btnUp.getControl());
				dataBtnDown.right = new FormAttachment(100);

				ctrlAttach = btnUp.getControl();
			}

			datatabList.right = new FormAttachment(ctrlAttach);
			datatabList.left = new FormAttachment(0);
			datatabList.top = new FormAttachment(0);
			datatabList.bottom = new FormAttachment(100);
		} else if ((style & TOP) == TOP) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
				dataBtnNew.top = new FormAttachment(0);
				dataBtnNew.left = new FormAttachment(0);
				dataBtnDelete.top = new FormAttachment(0);
				dataBtnDelete.left = new FormAttachment(btnNew.getControl());

				// In relative mode New spans 0–40% of the width and Delete 40–80%. Up and Down
				// keep their own size, 7 pixels after Delete.
				if ((style & RELATIVE_LAYOUT) == RELATIVE_LAYOUT) {
					dataBtnNew.right = new FormAttachment(40);
					dataBtnDelete.right = new FormAttachment(80);
				}

				ctrlTempDelete = btnDelete.getControl();

				ctrlAttach = btnDelete.getControl();
			}
			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				dataBtnUp.top = new FormAttachment(0);
				if (ctrlTempDelete != null) {
					dataBtnUp.left = new FormAttachment(btnDelete.getControl(), 7);
				} else {
					dataBtnUp.left = new FormAttachment(0);
				}
				dataBtnDown.top = new FormAttachment(0);
				dataBtnDown.left = new FormAttachment(btnUp.getControl());

				ctrlAttach = btnUp.getControl();
			}

			datatabList.right = new FormAttachment(100);
			datatabList.left = new FormAttachment(0);
			// The table starts below the button row and fills the rest of the height; the BOTTOM
			// case mirrors this with the table above the buttons.
			datatabList.top = new FormAttachment(ctrlAttach);
			datatabList.bottom = new FormAttachment(100);
		} else if ((style & BOTTOM) == BOTTOM) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
				dataBtnNew.left = new FormAttachment(0);
				dataBtnNew.bottom = new FormAttachment(100);
				dataBtnDelete.left = new FormAttachment(btnNew.getControl());
				dataBtnDelete.bottom = new FormAttachment(100);
				if ((style & RELATIVE_LAYOUT) == RELATIVE_LAYOUT) {
					dataBtnNew.right = new FormAttachment(40);
					dataBtnDelete.right = new FormAttachment(80);
				}

				ctrlTempDelete = btnDelete.getControl();
				ctrlAttach = btnDelete.getControl();
			}

			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				if (ctrlTempDelete != null) {
					dataBtnUp.left = new FormAttachment(btnDelete.getControl(), 7);
				} else {
					dataBtnUp.left = new FormAttachment(0);
				}
				dataBtnUp.bottom = new FormAttachment(100);
				dataBtnDown.left = new FormAttachment(btnUp.getControl());
				dataBtnDown.bottom = new FormAttachment(100);

				ctrlAttach = btnUp.getControl();
			}

			datatabList.right = new FormAttachment(100);
			datatabList.left = new FormAttachment(0);
			datatabList.top = new FormAttachment(0);
			datatabList.bottom = new FormAttachment(ctrlAttach);
		}

		// Layout data is applied only to buttons that were created.
		if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
			btnNew.setLayoutData(dataBtnNew);
			btnDelete.setLayoutData(dataBtnDelete);
		}

		if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
			btnUp.setLayoutData(dataBtnUp);
			btnDown.setLayoutData(dataBtnDown);
		}
		table.setLayoutData(datatabList);

	}

	/**
	 * Called after the object to edit has been put in place in statusList and in the row; the
	 * subclass shows its editor for it.
	 */
	protected abstract void enterEditionMode(E dataObject);

	protected abstract void leaveEditionMode();

	/**
	 * Used by editNewItem; the returned object must not already be in statusList, or editItem
	 * treats it as an existing one.
	 */
	public abstract E initializeNewDataObject();

	/**
	 * May return null, in which case every validation passes and showError shows nothing.
	 */
	public abstract IPreValidator getPreValidatorNewInstance();

	public IBaseEditor getParentEditor() {
		return parentEditor;
	}

	public void addRowListener(IRowCountListener listener) {
		lstRowListener.add(listener);
	}

	public void addToolTipListener(IToolTipChanged listener) {
		lstToolTipListener.add(listener);
	}

	/**
	 * Sends the current row count and the rebuilt tooltip to their listeners; called after a list
	 * is loaded, a new row is saved, or a row is deleted.
	 */
	public void refreshRowCount() {
		final int numberOfRow = table.getItemCount();
		for (int i = 0; i < lstRowListener.size(); i++) {
			lstRowListener.get(i).rowCountChanged(numberOfRow);
		}

		final String toolTip = getToolTip();
		for (int i = 0; i < lstToolTipListener.size(); i++) {
			lstToolTipListener.get(i).toolTipChanged(toolTip);
		}
	}

	/**
	 * Package-private because the selection listener and delete's synthetic event call it.
	 */
	void refreshButton() {
		if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
			btnDelete.setEnabled(table.getSelectionCount() > 0);
		}
	}

	/**
	 * Joins each row object's toString() with carriage returns, e.g. rows A and B give "A\rB"; an
	 * empty table gives "".
	 */
	public String getToolTip() {
		String toolTipText = "";
		for (int i = 0; i < table.getItemCount(); i++) {
			if (toolTipText.length() > 0) {
				toolTipText += '\r';
			}
			toolTipText += table.getItem(i).getData().toString();
		}
		return toolTipText;
	}

	/**
	 * Moves the selected row up one place by relinking the next pointers of up to three objects
	 * and rebuilding all rows in the new order. Every row's data is cast to ordered types, so this
	 * needs a list of ordered objects whose row order follows their links.
	 */
	void upField() {
		final int selection = table.getSelectionIndex();
		// Row 0 cannot move up, and -1 means no selection.
		if (selection > 0) {
			final ArrayList<Object> lstFields = new ArrayList<Object>();
			for (int i = 0; i < table.getItemCount(); i++) {
				// Rows are visited top to bottom, so row s-1 reads the moved row's old next before
				// the moved row is rewritten to point at s-1. Example with A,B,C,D and C selected
				// (s=2): A→C, B→D, C→B, giving rows A,C,B,D.
				if (i == selection) {
					final IOrderedDataObject field = (IOrderedDataObject) table.getItem(i).getData();
					field.setNext((IOrderedDataObject) table.getItem(i - 1).getData());
					lstFields.add(table.getItem(i - 1).getData());
					((OrderedDataObject) table.getItem(i).getData()).setUpdatedOrder();
					orderUpdated((E) table.getItem(i).getData());

					// Reaching index 0 makes the moved row the head of the chain.
					if (i - 1 == 0) {
						field.setIsFirst(true);
					}

				} else if (i == selection - 1) {
					// The row displaced downward takes over the moved row's successor. A non-null
					// next on the moved row is taken to mean row i+2 exists; if it was last, the
					// displaced row becomes last.
					final IOrderedDataObject field = (IOrderedDataObject) table.getItem(i).getData();
					IOrderedDataObject next = null;
					if (((IOrderedDataObject) table.getItem(i + 1).getData()).getNext() != null) {
						next = (IOrderedDataObject) table.getItem(i + 2).getData();
					}
					field.setNext(next);
					lstFields.add(table.getItem(i + 1).getData());
					((OrderedDataObject) table.getItem(i).getData()).setUpdatedOrder();
					orderUpdated((E) table.getItem(i).getData());
					// The old head loses its first flag when it is displaced.
					if (i == 0) {
						field.setIsFirst(false);
					}
				} else {
					// The row two above the selection must now point at the moved row.
					if (i == selection - 2) {
						final IOrderedDataObject field = (IOrderedDataObject) table.getItem(i).getData();
						field.setNext((IOrderedDataObject) table.getItem(i + 2).getData());
						((OrderedDataObject) table.getItem(i).getData()).setUpdatedOrder();
						orderUpdated((E) table.getItem(i).getData());
					}
					lstFields.add(table.getItem(i).getData());
				}
			}
			// The rows are rebuilt from lstFields because SWT has no item move; labels are
			// recomputed for each object.
			table.removeAll();
			for (int i = 0; i < lstFields.size(); i++) {
				final IOrderedDataObject field = (IOrderedDataObject) lstFields.get(i);
				final TableItem item = new TableItem(table, SWT.NONE);
				item.setText(getTextForItem((E) field));
				item.setData(field);
			}

			// Selection follows the moved row, and the dirty check picks up the changed order.
			table.select(selection - 1);
			getParentEditor().checkDirty();
		}
	}

	/**
	 * Mirror of upField: moves the selected row down one place, with the same three-pointer
	 * relinking and full row rebuild.
	 */
	void downField() {
		final int selection = table.getSelectionIndex();
		// The last row cannot move down, and -1 means no selection.
		if (selection > -1 && selection + 1 != table.getItemCount()) {
			final ArrayList<Object> lstFields = new ArrayList<Object>();
			for (int i = 0; i < table.getItemCount(); i++) {
				// The selected row is visited before row s+1 is rewritten, so it reads the old
				// successor of s+1. Example with A,B,C and A selected (s=0): A→C (B had a next),
				// B→A, giving rows B,A,C with B first.
				if (i == selection) {
					final IOrderedDataObject field = (IOrderedDataObject) table.getItem(i).getData();
					IOrderedDataObject next = null;
					if (((IOrderedDataObject) table.getItem(i + 1).getData()).getNext() != null) {
						next = (IOrderedDataObject) table.getItem(i + 2).getData();
					}
					field.setNext(next);
					lstFields.add(table.getItem(i + 1).getData());
					((OrderedDataObject) table.getItem(i).getData()).setUpdatedOrder();
					orderUpdated((E) table.getItem(i).getData());

					if (i == 0) {
						field.setIsFirst(false);
					}
				} else if (i == selection + 1) {
					final IOrderedDataObject field = (IOrderedDataObject) table.getItem(i).getData();
					field.setNext((IOrderedDataObject) table.getItem(i - 1).getData());
					lstFields.add(table.getItem(i - 1).getData());
					((OrderedDataObject) table.getItem(i).getData()).setUpdatedOrder();
					orderUpdated((E) table.getItem(i).getData());

					if (i - 1 == 0) {
						field.setIsFirst(true);
					}
				} else {

					// The row above the selection now points to the row moving up into its place.
					if (i == selection - 1) {
						final IOrderedDataObject field = (IOrderedDataObject) table.getItem(i).getData();
						field.setNext((IOrderedDataObject) table.getItem(i + 2).getData());
						((OrderedDataObject) table.getItem(i).getData()).setUpdatedOrder();
						orderUpdated((E) table.getItem(i).getData());
					}
					lstFields.add(table.getItem(i).getData());
				}
			}

			table.removeAll();
			for (int i = 0; i < lstFields.size(); i++) {
				final IOrderedDataObject field = (IOrderedDataObject) lstFields.get(i);
				final TableItem item = new TableItem(table, SWT.NONE);
				item.setText(getTextForItem((E) field));
				item.setData(field);
			}
			table.select(selection + 1);
			getParentEditor().checkDirty();
		}
	}

	/**
	 * Begins an edit session if the pre-validator allows it. An existing object is swapped for a
	 * clone in both the selected row and statusList, so edits touch only the clone and cancel can
	 * restore the original. A new object is only appended to statusList; its row is created by
	 * save.
	 */
	public void editItem(E dataObject) {
		if (validForEdition(dataObject)) {
			// Taken before statusList changes so listeners can compare before and after.
			lstBeforeModification = statusList.getNotDeleted();
			// Membership decides the mode, so a fresh object from initializeNewDataObject counts
			// as new.
			newObjectEdition = !statusList.contains(dataObject);
			if (!newObjectEdition) {
				// Existing objects are reached through the selected row, so a row must be selected
				// when this runs.
				itemInEditionOldVersion = dataObject;

				if (dataObject != null) {
					int indexOldVersion = statusList.indexOf(dataObject);

					// The previous row's next still points at the original, so the chain stays
					// valid until save relinks it or cancel restores it.
					dataObject = (E) dataObject.clone();
					table.getSelection()[0].setData(dataObject);

					dataObject.setUpdated();
					statusList.set(indexOldVersion, dataObject);
				}
			} else {
				// The new object stays without a row until save succeeds; cancel removes it again.
				statusList.add(dataObject);
			}

			itemInEdition = dataObject;
			getParentEditor().checkDirty();
			enterEditionMode(dataObject);
		} else {
			showError();
		}
	}

	public void editNewItem() {
		editItem(initializeNewDataObject());
	}

	/**
	 * Ends the session if the pre-validator accepts the edited object and returns true. On refusal
	 * it shows the error, stays in edit mode and returns false.
	 */
	public boolean save() {
		boolean ret = true;
		if (validForSave(itemInEdition)) {
			// A new object is flagged new, appended as the last row and, when ordered with Up/Down
			// shown, linked after the previous last row.
			if (newObjectEdition) {
				itemInEdition.setNew();
				final TableItem item = new TableItem(table, SWT.NONE);
				item.setText(getTextForItem(itemInEdition));
				item.setData(itemInEdition);
				// Row 0 is selected here, and it is that row whose label is refreshed a few lines
				// below.
				table.select(0);
				if ((itemInEdition instanceof OrderedDataObject) && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
					// A single row is the head. Otherwise the former last row, now at count-2,
					// must point to the new object, and its order change is reported.
					if (table.getItemCount() == 1) {
						((IOrderedDataObject) itemInEdition).setIsFirst(true);
					} else if (table.getItemCount() > 1) {
						((IOrderedDataObject) itemInEdition).setIsFirst(false);
						((IOrderedDataObject) table.getItem(table.getItemCount() - 2).getData()).setNext((IOrderedDataObject) itemInEdition);
						((OrderedDataObject) table.getItem(table.getItemCount() - 2).getData()).setUpdatedOrder();
						orderUpdated((E) table.getItem(table.getItemCount() - 2).getData());
					}
				}

				E dataObject = (E) table.getSelection()[0].getData();
				table.getSelection()[0].setText(getTextForItem(dataObject));
				refreshRowCount();
				saved(itemInEdition);
			} else {
				// The previous row still points at the original object that the clone replaced, so
				// it is relinked to the clone and its order change is reported.
				if (table.getSelectionIndex() > 0 && table.getItem(table.getSelectionIndex() - 1).getData() instanceof OrderedDataObject) {
					final OrderedDataObject previousItem = (OrderedDataObject) table.getItem(table.getSelectionIndex() - 1).getData();
					previousItem.setNext((IOrderedDataObject) table.getSelection()[0].getData());
					previousItem.setUpdatedOrder();
					orderUpdated((E) previousItem);
				}

				E dataObject = (E) table.getSelection()[0].getData();
				table.getSelection()[0].setText(getTextForItem(dataObject));
				updated(itemInEdition);
			}
			// Only a successful save leaves edit mode.
			leaveEditionMode();
		} else {
			ret = false;
			showError();
		}
		return ret;
	}

	/**
	 * Abandons the session without validation: a new object is removed from statusList, while an
	 * existing one has its original put back in the selected row and at the clone's index,
	 * reported as an update.
	 */
	public void cancel() {
		if (newObjectEdition) {
			statusList.remove(itemInEdition);
		} else {
			// A fresh snapshot is taken so the update reports the list holding the clone as the
			// before state.
			lstBeforeModification = statusList.getNotDeleted();
			int indexOldVersion = statusList.indexOf(itemInEdition);
			table.getSelection()[0].setData(itemInEditionOldVersion);
			statusList.set(indexOldVersion, itemInEditionOldVersion);
			updated(itemInEditionOldVersion);
		}
		getParentEditor().checkDirty();
		leaveEditionMode();
	}

	public void refresh() {
		for (int i = 0; i < table.getItemCount(); i++) {
			E dataObject = (E) table.getItem(i).getData();
			table.getItem(i).setText(getTextForItem(dataObject));
		}

	}

	/**
	 * Flags the selected object deleted and removes its row after validation, first unhooking it
	 * from the ordered chain. Returns false only when the validator refuses; with no selection it
	 * does nothing and returns true.
	 */
	public boolean delete() {
		boolean ret = true;
		final int selection = table.getSelectionIndex();
		if (selection > -1) {
			// Neighbours are relinked before the row is removed, while indexes still match the old
			// order.
			if (validForDelete((IEditableDataObject) table.getItem(selection).getData())) {
				lstBeforeModification = statusList.getNotDeleted();
				if ((table.getItem(selection).getData() instanceof OrderedDataObject) && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {

					// Example with A,B,C: deleting B makes A point to C; deleting C makes B point
					// to null. Deleting the head A instead marks B as first.
					if (selection > 0) {
						final OrderedDataObject field = (OrderedDataObject) table.getItem(selection - 1).getData();
						IOrderedDataObject next = null;
						if (((IOrderedDataObject) table.getItem(selection).getData()).getNext() != null) {
							next = (IOrderedDataObject) table.getItem(selection + 1).getData();
						}
						field.setNext(next);
						field.setUpdatedOrder();
						orderUpdated((E) field);
					} else if (table.getItemCount() > 1) {
						final OrderedDataObject field = (OrderedDataObject) table.getItem(selection + 1).getData();
						field.setIsFirst(true);
						field.setUpdatedOrder();
						orderUpdated((E) field);
					}
				}

				final IEditableDataObject toDelete = (IEditableDataObject) table.getItem(selection).getData();
				// The object is only flagged; this method does not remove it from statusList.
				toDelete.setDeleted();
				table.remove(selection);
				int nbItem = table.getItemCount();
				// The selection stays at the same index, or moves to the new last row when the
				// last row was removed.
				if (nbItem > 0) {
					if (nbItem > selection) {
						table.select(selection);
					} else {
						table.select(selection - 1);
					}
				}
				// Table.select does not raise selection events, so one is sent by hand to run
				// refreshButton.
				table.notifyListeners(SWT.Selection, new Event());// Provoque l'évènement

				refreshRowCount();
				getParentEditor().checkDirty();
				deleted((E) toDelete);
			} else {
				ret = false;
				showError();
			}
		}
		return ret;
	}

	public int getItemCount() {
		return table.getItemCount();
	}

	/**
	 * Replaces all rows with the objects of the given list that pass the display filter; null is
	 * rejected with a NullPointerException.
	 */
	@SuppressWarnings("unchecked")
	public void setStatusList(IEditableDataObjectList<E> statusList) {
		if (statusList == null) {
			throw new NullPointerException("statusList");
		}
		table.removeAll();
		this.statusList = statusList;

		// Ordered lists are read by following next links from getFirst, so row order is the link
		// order and not the list index order.
		if (statusList instanceof OrderedDataObjectList<?>) {
			final OrderedDataObjectList<?> orderedList = (OrderedDataObjectList<?>) this.statusList;
			IOrderedDataObject dataObject = orderedList.getFirst();
			while (dataObject != null) {
				if (displayable((E) dataObject)) {
					final TableItem item = new TableItem(table, SWT.NONE);
					item.setText(getTextForItem((E) dataObject));
					item.setData(dataObject);
				}
				dataObject = dataObject.getNext();
			}
		} else {
			for (int i = 0; i < statusList.size(); i++) {
				E dataObject = (E) statusList.get(i);
				if (displayable(dataObject)) {
					final TableItem item = new TableItem(table, SWT.NONE);
					item.setText(getTextForItem((E) dataObject));
					item.setData(dataObject);
				}
			}
		}
		refreshRowCount();
	}

	/**
	 * Returns one string per column; without a label provider a null object gives the cell "null".
	 */
	private String[] getTextForItem(E item) {
		if (labelProvider != null) {
			return labelProvider.get(item);
		}
		return new String[] { String.valueOf(item) };
	}

	public ProviderAR<E, String[]> getLabelProvider() {
		return labelProvider;
	}

	public void setLabelProvider(ProviderAR<E, String[]> labelProvider) {
		this.labelProvider = labelProvider;
	}

	public Table getTable() {
		return table;
	}

	/**
	 * Listeners receive saved, updated and deleted with the before snapshot and the current
	 * not-deleted list, and orderUpdated for each object whose links changed.
	 */
	public void addTableModificationListener(IListTableModificationListener<E> listener) {
		lstTableModificationListener.add(listener);
	}

	private void saved(E dataObject) {
		for (int i = 0; i < lstTableModificationListener.size(); i++) {
			lstTableModificationListener.get(i).saved(lstBeforeModification, statusList.getNotDeleted(), dataObject);
		}
	}

	private void updated(E dataObject) {
		for (int i = 0; i < lstTableModificationListener.size(); i++) {
			lstTableModificationListener.get(i).updated(lstBeforeModification, statusList.getNotDeleted(), dataObject);
		}
	}

	private void orderUpdated(E dataObject) {
		for (int i = 0; i < lstTableModificationListener.size(); i++) {
			lstTableModificationListener.get(i).orderUpdated(dataObject);
		}
	}

	private void deleted(E dataObject) {
		for (int i = 0; i < lstTableModificationListener.size(); i++) {
			lstTableModificationListener.get(i).deleted(lstBeforeModification, statusList.getNotDeleted(), dataObject);
		}
	}

	/**
	 * These checks pass the editor input's complete data object along with the row object, so the
	 * parent editor's input must be an EditorInput whenever a validator exists.
	 */
	private boolean validForEdition(IEditableDataObject dataObject) {
		boolean valid = true;
		if (getPreValidator() != null) {
			valid = getPreValidator().validForEdition(dataObject, ((EditorInput) getParentEditor().getEditorInput()).getCompleteDataObject());
		}
		return valid;
	}

	private boolean validForSave(IEditableDataObject dataObject) {
		boolean valid = true;
		if (getPreValidator() != null) {
			valid = getPreValidator().validForSave(dataObject, ((EditorInput) getParentEditor().getEditorInput()).getCompleteDataObject());
		}
		return valid;
	}

	private boolean validForDelete(IEditableDataObject dataObject) {
		boolean valid = true;
		if (getPreValidator() != null) {
			valid = getPreValidator().validForDelete(dataObject, ((EditorInput) getParentEditor().getEditorInput()).getCompleteDataObject());
		}
		return valid;
	}

	/**
	 * Shows the validator's current error text in an OK dialog; nothing appears without a
	 * validator.
	 */
	private void showError() {
		IPreValidator preValidator2 = getPreValidator();
		if (preValidator2 != null) {
			MessageBox msg = new MessageBox(getShell(), SWT.OK);
			msg.setText(Messages.getString("ATTENTION"));
			msg.setMessage(preValidator2.getError());
			msg.open();
		}
	}

	/**
	 * Creates the validator on first use through the subclass factory and caches it.
	 */
	private IPreValidator getPreValidator() {
		if (preValidator == null) {
			preValidator = getPreValidatorNewInstance();
		}
		return preValidator;
	}

	/**
	 * Like Table.select, this raises no selection event, so the Delete button state is not
	 * refreshed.
	 */
	public void select(int index) {
		table.select(index);
	}

	/**
	 * Passes the state on to the table and to each button that was created.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		table.setEnabled(enabled);
		if (btnDelete != null) {
			btnDelete.setEnabled(enabled);
		}
		if (btnNew != null) {
			btnNew.setEnabled(enabled);
		}
		if (btnUp != null) {
			btnUp.setEnabled(enabled);
		}
		if (btnDown != null) {
			btnDown.setEnabled(enabled);
		}
	}

	/**
	 * Receives the table row count from refreshRowCount.
	 */
	public interface IRowCountListener {
		void rowCountChanged(int rowCount);
	}

	/**
	 * Receives the carriage-return-joined text built by getToolTip.
	 */
	public interface IToolTipChanged {
		void toolTipChanged(String toolTip);
	}

	/**
	 * saved fires for new objects, updated for saved or cancelled edits, deleted after removal,
	 * and orderUpdated with no list arguments.
	 */
	public interface IListTableModificationListener<E extends IEditableDataObject> {
		void saved(List<E> listBeforeModification, List<E> listNotDeleted, E dataObject);

		void updated(List<E> listBeforeModification, List<E> listNotDeleted, E dataObject);

		void orderUpdated(E dataObject);

		void deleted(List<E> listBeforeModification, List<E> listNotDeleted, E dataObject);
	}

	public IEditableDataObjectList<E> getStatusList() {
		return statusList;
	}

	/**
	 * With no predicate every object is shown.
	 */
	private boolean displayable(E e) {
		if (displayPredicate != null) {
			if (!displayPredicate.evaluate(e)) {
				return false;
			}
		}

		return true;
	}

	public Predicate<E> getDisplayPredicate() {
		return displayPredicate;
	}

	public void setDisplayPredicate(Predicate<E> displayPredicate) {
		this.displayPredicate = displayPredicate;
	}
}
