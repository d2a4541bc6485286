/*
 * Shows a list of editable data objects as rows in a single-selection SWT table, with optional
 * New, Delete, Up and Down buttons placed around the table according to the style bits. Each row's
 * data is the same object held in statusList, so setStatusList must be called before any editing.
 * Editing is a two-step protocol: editItem (or editNewItem) validates the item, records the state
 * before the change and hands over to the subclass through enterEditionMode; save() or cancel()
 * must follow to finish the edit. Deletion only flags the object; a paint listener restyles
 * flagged rows. Registered modification listeners get before/after snapshots of the non-deleted
 * items.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.IImportance;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPreValidator2;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.OrderedDataObjectList;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Abstract base for table-style list editors: subclasses supply the edit form, new-object creation
 * and validators, while this class keeps the table, statusList and the edit state in step.
 */
public abstract class ListTable<E extends EditableDataObject> extends Composite {

	/**
	 * Told the table's item count by refreshRowCount; rows flagged as deleted stay in the table,
	 * so they are counted too.
	 */
	public interface IRowCountListener {
		void rowCountChanged(int numberOfRow);
	}
	
	/**
	 * Receives the text built by getToolTip each time refreshRowCount runs.
	 */
	public interface IToolTipChanged {
		void toolTipChanged(String toolTip);
	}
	
	/**
	 * Backing list whose elements are also the row data; editItem swaps in a clone at the same
	 * index, and cancel swaps the original back.
	 */
	protected IEditableDataObjectList<E> statusList;

	/**
	 * Gives one string per column for a row; when null, the row shows String.valueOf of the object
	 * in a single cell.
	 */
	private ProviderAR<E, String[]> labelProvider;
	
	protected ArrayList<IRowCountListener> lstRowListener = new ArrayList<IRowCountListener>();
	private ArrayList<IToolTipChanged> lstToolTipListener = new ArrayList<IToolTipChanged>();
	
	protected FontAwareTable table;
	
	private MyButton btnNew;
	private MyButton btnDelete;
	private MyButton btnUp;
	private MyButton btnDown;
	
	/**
	 * Bitmask made of the constants below; it is read in the constructor, in setButtonPosition and
	 * in save.
	 */
	protected int style;
	
	/**
	 * The values are 1, 2, 4, 8, 16, 32 and 64. Only one of LEFT, RIGHT, TOP or BOTTOM is used,
	 * tested in that order, so LEFT|TOP lays out as LEFT; if none is set, no widget gets any
	 * attachments.
	 */
	public static final int LEFT = Integer.parseInt("00000001", 2);
	public static final int RIGHT = Integer.parseInt("00000010", 2);
	public static final int TOP = Integer.parseInt("00000100", 2);
	public static final int BOTTOM = Integer.parseInt("00001000", 2);
	public static final int HIDE_UP_DOWN = Integer.parseInt("00010000", 2);
	public static final int HIDE_NEW_DELETE = Integer.parseInt("00100000", 2);
	public static final int RELATIVE_LAYOUT = Integer.parseInt("01000000", 2);
	
	/**
	 * True while the object being edited is not yet in statusList; save and cancel use it to
	 * choose between the new-item and existing-item paths.
	 */
	private boolean newObjectEdition = false;    
	/**
	 * Original instance of an existing item; cancel puts it back in place of the clone being
	 * edited.
	 */
	private E itemInEditionOldVersion;
	private E itemInEdition;
	private IBaseEditor2 parentEditor;

	/**
	 * Filter applied only while setStatusList fills the table; objects it rejects stay in
	 * statusList but get no row.
	 */
	private PredicateA<E> displayPredicate;
	
	/**
	 * The table uses SWT.SINGLE, so the first selected row is the only one; returns null when
	 * nothing is selected.
	 */
	public E getFirstSelectedItem() {
		TableItem[] selection = table.getSelection();
		if (selection == null || selection.length == 0) {
			return null;
		}
		return (E)selection[0].getData();
	}
	
	public void addListSelectionChangeListener(SelectionListener listener) {
		table.addSelectionListener(listener);
	}
	
	/**
	 * Size comes from the table alone, with height raised to at least 120 pixels; for example, a
	 * table needing 80 pixels reports 120.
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
	 * The buttons must exist before setButtonPosition runs, because the layout attaches to their
	 * controls.
	 */
	public ListTable(Composite parent, IBaseEditor2 parentEditor, FormToolkit toolkit, int style) {
		super(parent, SWT.NONE);
		this.style = style;
		this.parentEditor = parentEditor;

		FormLayout layout = new FormLayout ();
		layout.marginHeight = 1;
		layout.marginWidth = 1;
		layout.spacing = 2;
		
		toolkit.adapt(this);
		
		this.setLayout(layout);
		
		this.table = new FontAwareTable(this, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		this.table.setLinesVisible(true);
		toolkit.adapt(this.table);
		
		// Selecting the first row on focus lets keyboard users press Enter to edit without
		// clicking a row first.
		this.table.addFocusListener(new FocusAdapter() {
			
			@Override
			public void focusGained(FocusEvent arg0) {
				if (ListTable.this.table.getSelectionCount() == 0 && ListTable.this.table.getItemCount() > 0) {
					ListTable.this.table.select(0);
				}
			}
			
		});
		
		// Keeps the Delete button's enabled state in line with whether a row is selected.
		this.table.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				refreshButton();
			}
		});

		// Double-click and Enter both edit the selected row's object through editItem.
		this.table.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDoubleClick(MouseEvent arg0) {
				if (ListTable.this.table.getSelectionCount() > 0) {
					ListTable.this.editItem((E)ListTable.this.table.getSelection()[0].getData());
				}
			}
		});
		this.table.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR &&  ListTable.this.table.getSelectionCount() > 0) {
					ListTable.this.editItem((E)ListTable.this.table.getSelection()[0].getData());
				}
			}
		});
		
		// Runs on every paint and restyles all rows from their objects' deleted status. The "[D]"
		// prefix is added to the first column only if missing, and removed by cutting three
		// characters, so repeated paints never stack or lose it.
		this.table.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				FontAwareTable source = (FontAwareTable) e.getSource();
				TableItem[] items = source.getItems();
				for (TableItem t : items) {
					if (t.getData() != null && (t.getData() instanceof EditableDataObject)) {
						EditableDataObject ed = (EditableDataObject) t.getData();
						if (ed.isStatusDeleted()) {
							t.setForeground(ResourceGetter.getRedWarningColor());
							t.setFont(ResourceGetter.getFontBold());
							String text = t.getText(0);
							if (!text.startsWith("[D]")) {
								t.setText(0, "[D]" + text);
							}
						}
						else {
							t.setForeground(null);
							t.setFont(ResourceGetter.getFontNormal());
							String text = t.getText(0);
							if (text.startsWith("[D]")) {
								t.setText(0, text.substring(3));
							}
						}
					}
				}
			}
		});

		
		// A button is created only when its pair is not hidden, so the button fields may stay
		// null; setEnabled and refreshButton take that into account.
		if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
			this.btnNew = new MyButton(this, Messages.getString("AJOUTER"), SWT.PUSH, toolkit);
			this.btnNew.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					editNewItem();
				}
			});
			this.btnDelete = new MyButton(this, Messages.getString("SUPPRIMER"), SWT.PUSH, toolkit);
			this.btnDelete.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					// Redraw so the paint listener at once marks the row that was just flagged as
					// deleted.
					delete();
					table.redraw();
				}
			});
		}
		if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
			this.btnUp = new MyButton(this, Messages.getString("HAUT"), SWT.PUSH, toolkit);
			this.btnUp.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					upField();
				}
			});
			this.btnDown = new MyButton(this, Messages.getString("BAS"), SWT.PUSH, toolkit);
			this.btnDown.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					downField();
				}
			});
		}

		// Only the table is in the tab order; the buttons are reached by mouse.
		this.setTabList(new Control[]{this.table});
		setButtonPosition();
		toolkit.paintBordersFor(this);
	}

	/**
	 * Header visibility is a table-wide setting and the last addColumn call decides it; for
	 * example, adding a titled column and then an untitled one hides all headers.
	 */
	public void addColumn(final int width) {

		TableColumn tblCol = new TableColumn(table, SWT.NONE);

		tblCol.setWidth(width);

		table.setHeaderVisible(false);

	}
	
	public void addColumn(final int width, String title) {
		
		TableColumn tblCol = new TableColumn(table, SWT.NONE);

		tblCol.setWidth(width);

		tblCol.setText(title);
		
		table.setHeaderVisible(true);
	}

	/**
	 * Builds FormData for the table and every shown button. Buttons stack vertically for
	 * LEFT/RIGHT and sit in a row for TOP/BOTTOM, and the table's facing edge is attached to the
	 * last button placed (Up if shown, otherwise Delete).
	 */
	private void setButtonPosition() {
		FormData datatabList;
		FormData dataBtnDown;
		FormData dataBtnUp;
		FormData dataBtnDelete;
		FormData dataBtnNew;
		Control ctrlTempDelete = null;
		Control ctrlAttach = null;

		datatabList = new FormData ();
		dataBtnDown = new FormData ();
		dataBtnUp = new FormData ();
		dataBtnDelete = new FormData ();
		dataBtnNew = new FormData ();

		// Without RELATIVE_LAYOUT every button gets the standard fixed width; with it, TOP and
		// BOTTOM stretch New to 40% and Delete to 80% of the width.
		if ((style & RELATIVE_LAYOUT) != RELATIVE_LAYOUT) {
			dataBtnNew.width = MyButton.getStandardButtonWidth();
			dataBtnDelete.width = MyButton.getStandardButtonWidth();
			dataBtnUp.width = MyButton.getStandardButtonWidth();
			dataBtnDown.width = MyButton.getStandardButtonWidth() ;
		}
		if ((style & LEFT) == LEFT) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {		
				dataBtnNew.top = new FormAttachment(0);
				dataBtnNew.left = new FormAttachment(0);
				dataBtnDelete.top = new FormAttachment(this.btnNew.getControl());
				dataBtnDelete.left = new FormAttachment(0);
				ctrlTempDelete = this.btnDelete.getControl();
				ctrlAttach = this.btnDelete.getControl();
			}
			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				if (ctrlTempDelete != null) {
					// Leaves a 3-pixel gap between the New/Delete group and the Up/Down group; the
					// horizontal layouts below use 7 pixels.
					dataBtnUp.top = new FormAttachment(this.btnDelete.getControl(), 3);
				}
				else {
					dataBtnUp.top = new FormAttachment(0);
				}
				dataBtnUp.left = new FormAttachment(0);
				dataBtnDown.top = new FormAttachment(this.btnUp.getControl());
				dataBtnDown.left = new FormAttachment(0);
				ctrlAttach = this.btnUp.getControl();
			}
			datatabList.right = new FormAttachment(100);
			datatabList.left = new FormAttachment(ctrlAttach);
			datatabList.top = new FormAttachment(0);
			datatabList.bottom = new FormAttachment(100);
				
		} 
		else if ((style & RIGHT) == RIGHT) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {		
				dataBtnNew.top = new FormAttachment(0);
				dataBtnNew.right = new FormAttachment(100);
				dataBtnDelete.top = new FormAttachment(this.btnNew.getControl());
				dataBtnDelete.right = new FormAttachment(100);
				ctrlTempDelete = this.btnDelete.getControl();
				ctrlAttach = this.btnDelete.getControl();
			}
			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				if (ctrlTempDelete != null) {
					dataBtnUp.top = new FormAttachment(this.btnDelete.getControl(), 3);
				}
				else {
					dataBtnUp.top = new FormAttachment(0);
				}
				dataBtnUp.right = new FormAttachment(100);
				dataBtnDown.top = new FormAttachment(this.btnUp.getControl());
				dataBtnDown.right = new FormAttachment(100);
				ctrlAttach = this.btnUp.getControl();
			}
			datatabList.right = new FormAttachment(ctrlAttach);
			datatabList.left = new FormAttachment(0);
			datatabList.top = new FormAttachment(0);
			datatabList.bottom = new FormAttachment(100);
		}
		else if ((style & TOP) == TOP) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {		
				dataBtnNew.top = new FormAttachment(0);
				dataBtnNew.left = new FormAttachment(0);
				dataBtnDelete.top = new FormAttachment(0);
				dataBtnDelete.left = new FormAttachment(this.btnNew.getControl());
				if ((style & RELATIVE_LAYOUT) == RELATIVE_LAYOUT) {
					dataBtnNew.right = new FormAttachment(40);
					dataBtnDelete.right = new FormAttachment(80);
				}
				ctrlTempDelete = this.btnDelete.getControl();
				ctrlAttach = this.btnDelete.getControl();
			}
			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				dataBtnUp.top = new FormAttachment(0);
				if (ctrlTempDelete != null) {
					dataBtnUp.left = new FormAttachment(this.btnDelete.getControl(), 7);
				}
				else {
					dataBtnUp.left= new FormAttachment(0);
				}
				dataBtnDown.top = new FormAttachment(0);
				dataBtnDown.left = new FormAttachment(this.btnUp.getControl());
				ctrlAttach = this.btnUp.getControl();
			}
			datatabList.right = new FormAttachment(100);
			datatabList.left = new FormAttachment(0);
			datatabList.top = new FormAttachment(ctrlAttach);
			datatabList.bottom = new FormAttachment(100);
		} 
		else if ((style & BOTTOM) == BOTTOM) {
			if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {					
				dataBtnNew.left = new FormAttachment(0);
				dataBtnNew.bottom = new FormAttachment(100);
				dataBtnDelete.left = new FormAttachment(this.btnNew.getControl());
				dataBtnDelete.bottom = new FormAttachment(100);
				if ((style & RELATIVE_LAYOUT) == RELATIVE_LAYOUT) {
					dataBtnNew.right = new FormAttachment(40);
					dataBtnDelete.right = new FormAttachment(80);
				}
				ctrlTempDelete = this.btnDelete.getControl();
				ctrlAttach = this.btnDelete.getControl();
			}
			if ((style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
				if (ctrlTempDelete != null) {
					dataBtnUp.left = new FormAttachment(this.btnDelete.getControl(), 7);
				}
				else {
					dataBtnUp.left= new FormAttachment(0);
				}
				dataBtnUp.bottom = new FormAttachment(100);
				dataBtnDown.left = new FormAttachment(this.btnUp.getControl());		
				dataBtnDown.bottom = new FormAttachment(100);
				ctrlAttach = this.btnUp.getControl();
			}
			datatabList.right = new FormAttachment(100);
			datatabList.left = new FormAttachment(0);
			datatabList.top = new FormAttachment(0);
			datatabList.bottom = new FormAttachment(ctrlAttach);
		}
		// Layout data is applied only to buttons that were created, since the hidden ones are
		// null.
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
	 * Called at the end of a successful editItem with the object to edit, which for an existing
	 * item is the clone that now sits in statusList.
	 */
	abstract protected void enterEditionMode(E dataObject);

	
	/**
	 * Called after save() completes (unless saving vetoes) and after every cancel().
	 */
	abstract protected void leaveEditionMode();

	
	/**
	 * Used by editNewItem; the object is added to statusList during editItem but gets a row only
	 * when save() succeeds.
	 */
	abstract public E initializeNewDataObject();
	
	/**
	 * Called lazily by getPreValidator while the cached value is null, so a null result means it
	 * is asked again on each validation.
	 */
	abstract public IPreValidator getPreValidatorNewInstance();

	abstract public IPreValidator2<E> getPreValidatorNewInstance2();

	public IBaseEditor2 getParentEditor() {
		return parentEditor;
	}

	public void addRowListener(IRowCountListener listener) {
		lstRowListener.add(listener);
	}
	
	public void addToolTipListener(IToolTipChanged listener) {
		lstToolTipListener.add(listener);
	}
	
	/**
	 * Notifies row-count listeners first, then tooltip listeners; callers use it after the row set
	 * changes (setStatusList, new-item save, delete).
	 */
	public void refreshRowCount() {
		int numberOfRow = table.getItemCount();
		for (int i = 0; i < lstRowListener.size(); i++) {
			lstRowListener.get(i).rowCountChanged(numberOfRow);
		}
		String toolTip = getToolTip();		
		for (int i = 0; i < lstToolTipListener.size(); i++) {
			lstToolTipListener.get(i).toolTipChanged(toolTip);
		}
	}
	
	/**
	 * Delete is enabled only while a row is selected; with hidden buttons there is nothing to
	 * update.
	 */
	private void refreshButton() {
		if ((style & HIDE_NEW_DELETE) != HIDE_NEW_DELETE) {
			btnDelete.setEnabled(table.getSelectionCount() > 0);
		}
	}
	
	/**
	 * Joins toString of each row's object with '\r', deleted rows included; rows "A" and "B" give
	 * "A\rB", and an empty table gives "".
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
	 * Swaps the selected row with the one above and rebuilds the table. For rows [a,b,c] with row
	 * 2 selected, the new order is [a,c,b] and row 1 is then selected. Row 0 or no selection does
	 * nothing.
	 */
	private void upField() {
		int selection = table.getSelectionIndex();
		if (selection > 0) {
			ArrayList<Object> lstFields = new ArrayList<Object>();
			for (int i = 0; i < table.getItemCount(); i++) {
				if (i == selection) {
					lstFields.add(table.getItem(i - 1).getData());
				}
				else if (i == selection - 1) {
					lstFields.add(table.getItem(i + 1).getData());
				}
				else {
					lstFields.add(table.getItem(i).getData());
				}
			}
			table.removeAll();
			setImportanceToFields(lstFields);
			
			table.select(selection - 1);
			// The parent editor re-checks its dirty state because importance values may have
			// changed.
			this.getParentEditor().checkDirty();
		}
	}
	
	/**
	 * Mirror of upField: it needs a selection that is not the last row. For [a,b,c] with row 0
	 * selected, the result is [b,a,c] and row 1 is selected.
	 */
	private void downField() {
		int selection = table.getSelectionIndex();
		if (selection  > -1 && selection + 1 != table.getItemCount()) {
			ArrayList<Object> lstFields = new ArrayList<Object>();
			for (int i = 0; i < table.getItemCount(); i++) {
				if (i == selection) {
					lstFields.add(table.getItem(i + 1).getData());
				}
				else if (i == selection + 1) {
					lstFields.add(table.getItem(i - 1).getData());
				}
				else {
					lstFields.add(table.getItem(i).getData());
				}
			}
			table.removeAll();
			setImportanceToFields(lstFields);
			
			table.select(selection + 1);
			this.getParentEditor().checkDirty();
		}
	}
	
	/**
	 * Rebuilds all rows in the given order and renumbers importance in steps of 256 for
	 * non-deleted objects only; every row object must implement IImportance. For [a(deleted), b,
	 * c], b gets 0 and c gets 256, and a keeps its value and its row.
	 */
	private void setImportanceToFields(ArrayList<Object> lstFields) {
		int imp = 0;
		for (int i = 0; i < lstFields.size(); i++) {
			IImportance field = (IImportance) lstFields.get(i);
			// Only objects whose importance actually changes are marked STATUS_UPDATED_ORDER, so a
			// move touches at most the swapped pair plus any gaps left by deletions.
			if (!ModificationStatus.STATUS_DELETED.equals(((EditableDataObject)lstFields.get(i)).modificationStatus.get())) {
				if (field.getImportance() != imp) {
					field.setImportance((short) imp);
					((EditableDataObject)lstFields.get(i)).modificationStatus.set(ModificationStatus.STATUS_UPDATED_ORDER);
				}
				imp += 256;
			}
			TableItem item = new TableItem(table, SWT.NONE);
			item.setText(getTextForItem((E)(EditableDataObject)field));
			item.setData(field);
		}
	}

	/**
	 * A failed validation opens the error dialog and nothing else happens. The before-snapshot is
	 * taken first so listeners can compare it with the list after save or cancel.
	 */
	public void editItem(E dataObject) {
		if (validForEdition(dataObject)) {
			lstBeforeModification = statusList.getNotDeleted();
			newObjectEdition = !statusList.contains(dataObject);
			// For an existing item, the original is kept aside and a clone replaces it both in
			// statusList (same index) and in the selected row, so edits touch only the clone and
			// cancel can restore the original. This path relies on the selected row holding this
			// object.
			if (!newObjectEdition) {
				itemInEditionOldVersion = dataObject;
				if (dataObject != null) {
					int indexOldVersion = statusList.indexOf(dataObject);
					dataObject = (E)dataObject.clone();
					table.getSelection()[0].setData(dataObject);
					dataObject.setUpdated();
					statusList.set(indexOldVersion, dataObject);
				}
			}
			else {
				// A new object goes into statusList now, but the table row is added only in
				// save().
				statusList.add(dataObject);
			}
			itemInEdition = dataObject;
			this.getParentEditor().checkDirty();		
			enterEditionMode(dataObject);
		}
		else {
			showError();
		}
	}

	public void editNewItem() {
		editItem(initializeNewDataObject());
	}

	/**
	 * Returns false only when validation fails. If the saving hook returns false, the method
	 * returns true but stays in edit mode, and no listener is notified.
	 */
	public boolean save() {
		boolean ret = true;
		if (validForSave(itemInEdition)) {
			boolean done = saving(itemInEdition);
			if (done) {
				if (newObjectEdition) {
					// New item: flagged new and appended as the last row, then linked into the
					// order if the Up/Down buttons are shown.
					itemInEdition.setNew();
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(getTextForItem(itemInEdition));
					item.setData(itemInEdition);
					table.select(0);
					if (itemInEdition instanceof OrderedDataObject && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
						// Ordered objects form a linked chain: the first row is marked first, and
						// otherwise the row before the new last row points its next to it. For
						// example, with [a,b] plus new c, b.setNext(c) runs and listeners get
						// orderUpdated(b).
						if (table.getItemCount() == 1) {
							((OrderedDataObject)itemInEdition).setIsFirst(true);
						}
						else if (table.getItemCount() > 1) {
							((OrderedDataObject)itemInEdition).setIsFirst(false);
							((OrderedDataObject)table.getItem(table.getItemCount() - 2).getData()).setNext((OrderedDataObject)itemInEdition);
							((OrderedDataObject)table.getItem(table.getItemCount() - 2).getData()).setUpdatedOrder();
							orderUpdated((E)(EditableDataObject)table.getItem(table.getItemCount() - 2).getData());
						}
					}
					else if (itemInEdition instanceof IImportance && (style & HIDE_UP_DOWN) != HIDE_UP_DOWN) {
						((IImportance)itemInEdition).setImportance((short)( 256 * (table.getItemCount() - 1)));
					}
					E dataObject = (E)table.getSelection()[0].getData();
					table.getSelection()[0].setText(this.getTextForItem(dataObject));
					refreshRowCount();				
					saved(itemInEdition);
				}
				else {
					// Existing item: the previous row's next link is re-pointed to this row's
					// current object, which after editItem is the clone rather than the original,
					// and listeners hear orderUpdated for that previous item.
					if (table.getSelectionIndex() > -1) {
						if (table.getSelectionIndex() > 0) {
							if (table.getItem(table.getSelectionIndex() - 1).getData() instanceof OrderedDataObject) {
								OrderedDataObject previousItem = (OrderedDataObject)table.getItem(table.getSelectionIndex() - 1).getData();
								previousItem.setNext((OrderedDataObject)table.getSelection()[0].getData());
								previousItem.setUpdatedOrder();
								orderUpdated((E)previousItem);
							}
						}
						E dataObject = (E)table.getSelection()[0].getData();
						table.getSelection()[0].setText(this.getTextForItem(dataObject));
					}
					updated(itemInEdition);
				}
				leaveEditionMode();
			}
		}
		else {
			ret = false;
			showError();
		}
		return ret;
	}
	
	
	/**
	 * A new item is only removed from statusList, since it never got a row. An existing item's
	 * original is put back into the selected row and into statusList at the clone's index, and
	 * listeners are told it was updated with the original.
	 */
	public void cancel() {
		if (newObjectEdition) {
			statusList.remove(itemInEdition);
		}
		else {
			TableItem[] selection = table.getSelection();
			if (selection != null && selection.length >= 1) {
				lstBeforeModification = statusList.getNotDeleted();
				int indexOldVersion = statusList.indexOf(itemInEdition);
				selection[0].setData(itemInEditionOldVersion);
				statusList.set(indexOldVersion, itemInEditionOldVersion);
				updated(itemInEditionOldVersion);
			}
		}
		this.getParentEditor().checkDirty();
		leaveEditionMode();
	}
	
	/**
	 * Recomputes every row's text from its object; the paint listener then puts back any "[D]"
	 * prefix.
	 */
	public void refresh() {
		for (int i = 0; i < table.getItemCount(); i++) {
			E dataObject = (E)table.getItem(i).getData();
			table.getItem(i).setText(this.getTextForItem(dataObject));
		}
	}
	
	/**
	 * Soft delete: the object is flagged deleted and its row stays. Returns false only when
	 * validation rejects the item; no selection or a veto from the deleting hook both return true
	 * with nothing changed.
	 */
	public boolean delete() {
		boolean ret = true;
		int selection = table.getSelectionIndex();
		if (selection > -1) {
			E e = (E)table.getItem(selection).getData();
			if (validForDelete(e)) {
				boolean done = deleting(e);
				if (done) {
					lstBeforeModification = statusList.getNotDeleted();
					EditableDataObject toDelete = e;
					toDelete.setDeleted();
					// A synthetic Selection event makes the selection listeners, including the
					// Delete-button refresh, run as if the selection had changed.
					table.notifyListeners(SWT.Selection, new Event()); // lets the selection listeners react to the deletion
					refreshRowCount();
					this.getParentEditor().checkDirty();
					deleted((E)toDelete);
				}
			}
			else {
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
	 * Clears all rows and refills them from the new list. An OrderedDataObjectList is walked along
	 * its getFirst/getNext chain, so row order follows the links rather than list indexes. Other
	 * lists are read by index. Rejects null with a NullPointerException.
	 */
	public void setStatusList(IEditableDataObjectList<E> statusList) {
		if (statusList == null) {
			throw new NullPointerException("statusList");
		}
		table.removeAll();
		this.statusList = statusList;
		if (statusList instanceof OrderedDataObjectList) {
			@SuppressWarnings("rawtypes")
			OrderedDataObjectList orderedList = (OrderedDataObjectList)statusList;
			@SuppressWarnings("unchecked")
			OrderedDataObject dataObject = orderedList.getFirst();
			while (dataObject != null) {
				if (displayable((E) dataObject)) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(getTextForItem((E)(EditableDataObject)dataObject));
					item.setData(dataObject);
				}
				dataObject = dataObject.getNext();
			}
		}
		else {
			for (int i = 0; i < statusList.size(); i++) {
				E dataObject = statusList.get(i);
				if (displayable(dataObject)) {
					TableItem item = new TableItem(table, SWT.NONE);
					item.setText(getTextForItem(dataObject));
					item.setData(dataObject);
				}
			}
		}
		refreshRowCount();
	}
	
	/**
	 * Works on a null item too when no label provider is set, showing "null".
	 */
	private String[] getTextForItem(E item) {
		if (labelProvider != null) {
			return labelProvider.get(item); 
		}
		else {
			return new String[] {String.valueOf(item)};
		}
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
	 * The before list is the snapshot taken in editItem, cancel or delete; the after list is
	 * statusList.getNotDeleted() taken when the listener is called.
	 */
	public interface IListTableModificationListener<E extends EditableDataObject> {
		void saved(List<E> beforeModification, List<E> afterModification, E dataObject);
		void updated(List<E> beforeModification, List<E> afterModification, E dataObject);
		void orderUpdated(E dataObject);
		void deleted(List<E> beforeModification, List<E> afterModification, E dataObject);
	}

	private ArrayList<IListTableModificationListener<E>> lstTableModificationListener = new ArrayList<IListTableModificationListener<E>>();
	
	/**
	 * Both validators are created on first use and cached.
	 */
	private IPreValidator preValidator;
	private IPreValidator2<E> preValidator2;
	
	public void addTableModificationListener(IListTableModificationListener<E> listener) {
		lstTableModificationListener.add(listener);
	}
	
	/**
	 * Set by editItem, cancel and delete, and read by saved, updated and deleted.
	 */
	private List<E> lstBeforeModification;
	
	/**
	 * Hook that subclasses override to persist or veto a save; returning false leaves the edit
	 * open. The default accepts.
	 */
	protected boolean saving(E dataObject) {
		return true;
	}
	
	/**
	 * Hook that subclasses override to veto a delete; returning false leaves the object unflagged.
	 * The default accepts.
	 */
	protected boolean deleting(E dataObject) {
		return true;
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
	 * When both validators exist, the second one's result overwrites the first, so only
	 * IPreValidator2 decides; the first also needs the parent editor's input to be an EditorInput.
	 * The same pattern holds for save and delete below.
	 */
	private boolean validForEdition(E dataObject) {
		boolean valid = true;
		if (this.getPreValidator() != null) {
			valid =  this.getPreValidator().validForEdition(dataObject, ((EditorInput)getParentEditor().getEditorInput()).getCompleteDataObject());
		}
		if (this.getPreValidator2() != null) {
			valid =  this.getPreValidator2().validForEdition(dataObject);
		}
		
		return valid;
	}
	
	private boolean validForSave(E dataObject) {
		boolean valid = true;
		if (this.getPreValidator() != null) {
			valid =  this.getPreValidator().validForSave(dataObject, ((EditorInput)getParentEditor().getEditorInput()).getCompleteDataObject());
		}
		if (this.getPreValidator2() != null) {
			valid =  this.getPreValidator2().validForSave(dataObject);
		}
		return valid;
	}
	
	private boolean validForDelete(E dataObject) {
		boolean valid = true;
		if (this.getPreValidator() != null) {
			valid =  this.getPreValidator().validForDelete(dataObject, ((EditorInput)getParentEditor().getEditorInput()).getCompleteDataObject());
		}
		if (this.getPreValidator2() != null) {
			valid =  this.getPreValidator2().validForDelete(dataObject);
		}
		return valid;
	}
	
	/**
	 * Opens one warning dialog for each validator that exists, so two dialogs when both exist; a
	 * null error message is shown as empty text.
	 */
	private void showError() {
		IPreValidator validator = this.getPreValidator();
		if (validator != null) {
			MyMessageDialogBuilder dialog = new MyMessageDialogBuilder();
			dialog.useWarningBundle();
			dialog.setMessage(validator.getError() == null ? "" : validator.getError());
			dialog.buildAndOpen();
		}
		
		IPreValidator2<E> validator2 = this.getPreValidator2(); 
		if (validator2 != null) {
			MyMessageDialogBuilder dialog = new MyMessageDialogBuilder();
			dialog.useWarningBundle();
			dialog.setMessage(validator2.getError() == null ? "" : validator2.getError());
			dialog.buildAndOpen();
		}
	}

	private IPreValidator getPreValidator() {
		if (preValidator == null) {
			preValidator = getPreValidatorNewInstance();
		}
		return preValidator;
	}
	
	private IPreValidator2<E> getPreValidator2() {
		if (preValidator2 == null) {
			preValidator2 = getPreValidatorNewInstance2();
		}
		return preValidator2;
	}

	/**
	 * Changes the selection without firing selection events, so the Delete button state is not
	 * refreshed.
	 */
	public void select(int index) {
		this.table.select(index);
	}
	
	/**
	 * Enabling turns Delete on even when no row is selected, until the next selection event calls
	 * refreshButton.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		this.table.setEnabled(enabled);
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

	public void setBtnDeleteEnabled(boolean enabled) {
		if (btnDelete != null) {
			btnDelete.setEnabled(enabled);
		}
	}
	
	
	public IEditableDataObjectList<E> getStatusList() {
		return statusList;
	}

	/**
	 * With no predicate, every object is displayable.
	 */
	private boolean displayable(E e) {
		if (displayPredicate != null) {
			if (!displayPredicate.evaluate(e)) {
				return false;
			}
		}
		return true;
	}
	
	public PredicateA<E> getDisplayPredicate() {
		return displayPredicate;
	}


	/**
	 * Takes effect only on the next setStatusList call; rows already shown are not filtered again.
	 */
	public void setDisplayPredicate(PredicateA<E> displayPredicate) {
		this.displayPredicate = displayPredicate;
	}
	
}
