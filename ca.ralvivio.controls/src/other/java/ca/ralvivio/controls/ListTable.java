/*
 * Provides an abstract SWT composite that shows items in a table, with optional New/Delete,
 * Up/Down and Import/Share buttons placed around it according to bit flags in style. Each row's
 * data is an IListTableItem, and adds, saves, edits and deletes are also recorded in a StatusList
 * so changes can be tracked. Items that implement ISortedTableItem also carry an iOrder position,
 * an isFirst flag and a next link, which the move, save and delete methods keep in step with table
 * order. Subclasses supply the selection, double-click, creation and first-item callbacks. Editing
 * runs as callDoubleClicked, which hands a clone to the subclass, then updated, which copies it
 * back; registered listeners hear of edition state, row count and tooltip changes.
 */
package ca.ralvivio.controls;

import ca.ralvivio.controls.StatusList.IStatusListItem;
import ca.ralvivio.ofys.ui.controls.form.MyButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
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
import org.eclipse.swt.events.SelectionListener;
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

public abstract class ListTable extends Composite {

  /**
   * Records every add, update and delete so the owner can tell which items are new, changed or
   * removed; refreshList rebuilds the table from it.
   */
  protected StatusList statusList;

  /**
   * Notified by setDirty each time a row is saved, edited, moved or deleted.
   */
  protected ArrayList<IEditionListener> lstListener = new ArrayList<IEditionListener>();
  /**
   * Notified by setRowCount with the current number of table rows.
   */
  protected ArrayList<IRowCountListener> lstRowListener = new ArrayList<IRowCountListener>();
  /**
   * Receives the tooltip, which is every row's tooltip text joined with '\r', after saves, edits,
   * moves and deletes.
   */
  protected ArrayList<IToolTipChanged> lstToolTipListener = new ArrayList<IToolTipChanged>();

  protected Table tabList;
  private MyButton btnNew;
  private MyButton btnDelete;
  private MyButton btnUp;
  private MyButton btnDown;
  private MyButton btnImport;
  private MyButton btnShare;
  /**
   * Bitmask of the flag constants below; it decides which buttons exist and where they go, and it
   * is read again on every layout and button refresh.
   */
  protected int style;

  private String toolTipText = "";

  /**
   * Button labels loaded once from the message bundle when the class is initialised.
   */
  private static final String AJOUTER = Messages.getString("ListTable.Ajouter"); //$NON-NLS-1$
  private static final String SUPPRIMER = Messages.getString("ListTable.Supprimer"); //$NON-NLS-1$
  private static final String HAUT = Messages.getString("ListTable.Haut"); //$NON-NLS-1$
  private static final String BAS = Messages.getString("ListTable.Bas"); //$NON-NLS-1$
  private static final String IMPORTER = Messages.getString("ListTable.Importer"); //$NON-NLS-1$
  private static final String PARTAGER = Messages.getString("ListTable.Partager"); //$NON-NLS-1$

  /**
   * Single-bit flags meant to be combined with |, e.g. LEFT | HIDE_UP_DOWN = 1 | 16 = 17; the side
   * flags are tested in the order LEFT, RIGHT, TOP, BOTTOM, so the first one set wins.
   */
  public static final int LEFT = Integer.parseInt("00000001", 2); //$NON-NLS-1$
  public static final int RIGHT = Integer.parseInt("00000010", 2); //$NON-NLS-1$
  public static final int TOP = Integer.parseInt("00000100", 2); //$NON-NLS-1$
  public static final int BOTTOM = Integer.parseInt("00001000", 2); //$NON-NLS-1$
  public static final int HIDE_UP_DOWN = Integer.parseInt("00010000", 2); //$NON-NLS-1$
  public static final int HIDE_NEW_DELETE = Integer.parseInt("00100000", 2); //$NON-NLS-1$
  public static final int RELATIVE_LAYOUT = Integer.parseInt("01000000", 2); //$NON-NLS-1$
  public static final int CAN_IMPORT_SHARE = Integer.parseInt("10000000", 2); //$NON-NLS-1$

  /**
   * Clone of the selected row made by callDoubleClicked; updated copies it back into the real row,
   * so updated must come after callDoubleClicked.
   */
  private IListTableItem itemInEdition;

  /**
   * ListTable constructor
   * 
   * @param parent
   * @param toolkit
   * @param style
   */
  public ListTable(final Composite parent, FormToolkit toolkit, int style) {
    // Passes true to the StatusList when the Up/Down buttons are shown, that is when HIDE_UP_DOWN
    // is clear in style.
    this(parent, toolkit, style, new StatusList((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN));
  }

  /**
   * ListTable constructor
   * 
   * @param parent - an SWT parent composite control; Cannot be null
   * @param toolkit - FormToolkit used to layout widgets
   * @param style - style of ListTable (manipulation buttons layout)
   * @param statusList - StatusList needed
   */
  public ListTable(final Composite parent, FormToolkit toolkit, int style, StatusList<?> statusList) {
    // Style must be stored before any button is built, because the button blocks below and
    // setButtonPosition all test this.style.
    super(parent, SWT.NONE);
    this.style = style;
    FormLayout formLayout = new FormLayout();
    formLayout.marginHeight = 1;
    formLayout.marginWidth = 1;
    formLayout.spacing = 2;
    setLayout(formLayout);

    this.statusList = statusList;

    // MULTI lets several rows be selected for deleteField; FULL_SELECTION highlights the whole row
    // across every column.
    tabList = toolkit.createTable(this, SWT.MULTI | SWT.FULL_SELECTION);
    toolkit.adapt(this);

    tabList.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(FocusEvent e) {
        // When focus arrives with nothing selected, the first row is selected; a programmatic
        // select in SWT sends no Selection event, so selectionChanged and refreshButton are not
        // called here.
        if (tabList.getSelectionCount() == 0 && tabList.getItemCount() > 0) {
          tabList.select(0);
        }
      }
    });
    tabList.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        IListTableItem item = null;
        if (tabList.getSelectionCount() > 0) {
          // Only the first selected row is reported; with no selection the subclass gets null.
          item = (IListTableItem) tabList.getSelection()[0].getData();
        }
        selectionChanged(item);
        refreshButton();
      }
    });
    tabList.addMouseListener(new MouseAdapter() {
      public void mouseDoubleClick(MouseEvent e) {
        if (tabList.getSelectionCount() > 0) {
          // Double-click and Enter both start an edit, but only when a row is selected, since
          // callDoubleClicked reads getSelection()[0].
          callDoubleClicked();
        }
      }
    });
    tabList.addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        if (e.character == '\r') {
          if (tabList.getSelectionCount() > 0) {
            callDoubleClicked();
          }
        }
      }
    });

    if ((style & ListTable.HIDE_NEW_DELETE) != ListTable.HIDE_NEW_DELETE) {
      btnNew = new MyButton(this, AJOUTER, SWT.PUSH, toolkit);
      btnNew.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          newField();
        }
      });

      btnDelete = new MyButton(this, SUPPRIMER, SWT.PUSH, toolkit);
      btnDelete.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          int selected = tabList.getSelectionIndex();
          // The index is range-checked before the data is read, and the btnDeleteSelected hook may
          // veto; deleteField then removes every selected row, not just this one.
          if (selected > -1 && selected < tabList.getItemCount() && btnDeleteSelected((IListTableItem) tabList.getItem(selected).getData())) {
            deleteField();
          }
        }
      });
    }

    if ((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
      btnUp = new MyButton(this, HAUT, SWT.PUSH, toolkit);
      btnUp.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          upField();
        }
      });

      btnDown = new MyButton(this, BAS, SWT.PUSH, toolkit);
      btnDown.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          downField();
        }
      });
    }

    if ((style & ListTable.CAN_IMPORT_SHARE) == ListTable.CAN_IMPORT_SHARE) {
      btnImport = new MyButton(this, IMPORTER, SWT.PUSH, toolkit);
      btnImport.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          importField();
        }
      });

      btnShare = new MyButton(this, PARTAGER, SWT.PUSH, toolkit);
      btnShare.addSelectionListener(new SelectionAdapter() {
        public void widgetSelected(SelectionEvent e) {
          shareField();
        }
      });
    }

    // Only the table takes part in keyboard Tab traversal within this composite, so the buttons
    // are skipped when tabbing.
    setTabList(new Control[] { tabList });

    // Layout runs last because it needs every button created above to exist.
    setButtonPosition();
    toolkit.paintBordersFor(this);
  }

  /**
   * Hook called with the first selected row before Delete acts; returning false cancels the
   * deletion.
   */
  protected boolean btnDeleteSelected(IListTableItem obj) {
    return true;
  }

  /**
   * Add a SelectionListener when the delete button is pressed
   * 
   * @param selectionListener - listener
   */
  public void addSelectionListenerToDeleteButton(SelectionListener selectionListener) {
    // btnDelete exists only when HIDE_NEW_DELETE is clear in style, so callers depend on that
    // style.
    btnDelete.addSelectionListener(selectionListener);
  }

  /**
   * Clean list and table
   */
  public void clearList() {
    // Both the tracking list and the table are emptied, then row-count listeners hear 0; the
    // buttons are not refreshed here.
    statusList.clear();
    tabList.removeAll();
    setRowCount();
  }

  /**
   * Appelé lorsque change la sélection du item dans la table
   */
  protected abstract void selectionChanged(IListTableItem obj);

  /**
   * Appelé lorsqu'on double click un item dans la table
   */
  protected abstract void doubleClicked(IListTableItem obj);

  /**
   * Appelé lorsqu'on utilise le bouton Nouveau. Par contre pas besoin d'appeler save pour enregistrer, cela se fait automatiquement par la fonction ListTable
   */
  public abstract void createNew();

  /**
   * Vrai si le bouton Nouveau est actif
   */
  protected abstract boolean isNewEnabled();

  /**
   * Lemode de tri Ok! Voici comment l'utilisé :<br>
   * <br>
   * <br>
   * firstItemChanged<br>
   * {<br>
   * <br>
   * <i>.... avant de retourné le premier item on garde sa référence dans une variable local de classe de dialogue </i><br>
   * </br></br></br></br></br></br></br></br></br></br></br></br></br>
   * Field tmp= (Field)tabFields.getItem(0).getData();<br>
   * isFirstField= tmp.getIsFirst().booleanValue();<br>
   * <br>
   * <i> ..... ensuite dans le getFirstField </i></br></br></br></br></br></br></br></br></br>
   * Field tmp = getFirstField();<br>
   * <br>
   * if( isFirstField ) <br>
   * {</br></br>
   * tmp.setIsFirst(Boolean.TRUE);<br>
   * isFirstField = false;<br>
   * }</br></br>
   * 
   * return tmp;
   */
  protected abstract void firstItemChanged(IListTableItem obj);

  /**
   * Ajoute un élément dans la table
   */
  public void addItem(IListTableItem listTableItem) {
    // The new item takes the current row count as its order, so with 3 rows it gets iOrder 3, the
    // position it is about to occupy; next links are not set here.
    if (listTableItem instanceof ISortedTableItem) {
      ((ISortedTableItem) listTableItem).setIOrder(new Integer(tabList.getItemCount()));
    }
    addTableItem(listTableItem);
    // Unlike save, the item is not marked new and setDirty is not called, so this path is for
    // loading existing items.
    statusList.add(listTableItem);
    refreshButton();
    setRowCount();
  }

  /**
   * @param listTableItem
   */
  private void addTableItem(IListTableItem listTableItem) {
    TableItem item;
    item = new TableItem(tabList, SWT.NONE);
    // getListText supplies one string per column.
    item.setText(listTableItem.getListText());
    item.setData(listTableItem);
    // Only a sorted item flagged as first, with Up/Down enabled, makes the subclass hear of a new
    // first item.
    if (listTableItem instanceof ISortedTableItem && (style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
      if (((ISortedTableItem) listTableItem).getIsFirst()) {
        firstItemChanged(listTableItem);
      }
    }
  }

  /**
   * Ajoute une colonne à la liste, la ListTable peut contenir plusieur colonne. Et on a besoin de spécifier toutes les collonnes si on veux que l'on voit le header.
   */
  public void addColumn(int width) {
    TableColumn tblCol = new TableColumn(tabList, SWT.NONE);
    tblCol.setWidth(width);
    // Header visibility follows the last addColumn call, so mixing both overloads leaves the
    // header as the last one set it.
    tabList.setHeaderVisible(false);
  }

  public void addColumn(int width, String title) {
    TableColumn tblCol = new TableColumn(tabList, SWT.NONE);
    tblCol.setWidth(width);
    tblCol.setText(title);
    // To show the header every column must go through this overload, as the other one hides it
    // again.
    tabList.setHeaderVisible(true);
  }

  /**
   * Permet de setter le positionnement des boutons sur une nouvelle viabitibilité
   */
  public void setButtonPosition() {
    // ctrlTempDelete remembers the Delete button so Up can be placed after it; ctrlAttach is the
    // last button in the row or column, and the table is attached beside it.
    Control ctrlTempDelete = null;

    Control ctrlAttach = null;

    FormData datatabList = new FormData();
    FormData dataBtnNew = new FormData();
    FormData dataBtnDown = new FormData();
    FormData dataBtnUp = new FormData();
    FormData dataBtnDelete = new FormData();

    FormData dataBtnImport = new FormData();
    FormData dataBtnShare = new FormData();

    // Without RELATIVE_LAYOUT each button gets a fixed standard width; with it, widths come from
    // the attachments or the button's own size.
    if ((style & ListTable.RELATIVE_LAYOUT) != ListTable.RELATIVE_LAYOUT) {
      dataBtnNew.width = MyButton.STANDARD_BUTTON_WIDTH; 
      dataBtnDelete.width = MyButton.STANDARD_BUTTON_WIDTH; 
      dataBtnUp.width = MyButton.STANDARD_BUTTON_WIDTH; 
      dataBtnDown.width = MyButton.STANDARD_BUTTON_WIDTH;
      dataBtnImport.width = MyButton.STANDARD_BUTTON_WIDTH;
      dataBtnShare.width =  MyButton.STANDARD_BUTTON_WIDTH;
    }

    // LEFT stacks the buttons down the left edge: New at top, Delete under it, then Up 3 pixels
    // lower and Down under Up; the table fills the rest to the right.
    if ((style & ListTable.LEFT) == ListTable.LEFT) {
      if ((style & ListTable.HIDE_NEW_DELETE) != ListTable.HIDE_NEW_DELETE) {
        dataBtnNew.top = new FormAttachment(0);
        dataBtnNew.left = new FormAttachment(0);

        dataBtnDelete.top = new FormAttachment(btnNew.getControl());
        dataBtnDelete.left = new FormAttachment(0);
        ctrlTempDelete = btnDelete.getControl();
        ctrlAttach = btnDelete.getControl();
      }

      if ((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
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

      datatabList.right = new FormAttachment(100);
      // If both button groups are hidden, ctrlAttach is null and the table's left side is attached
      // with a null control.
      datatabList.left = new FormAttachment(ctrlAttach);
      datatabList.top = new FormAttachment(0);
      datatabList.bottom = new FormAttachment(100);
    } else if ((style & ListTable.RIGHT) == ListTable.RIGHT) {
      if ((style & ListTable.HIDE_NEW_DELETE) != ListTable.HIDE_NEW_DELETE) {
        dataBtnNew.top = new FormAttachment(0);
        dataBtnNew.right = new FormAttachment(100);

        dataBtnDelete.top = new FormAttachment(btnNew.getControl());
        dataBtnDelete.right = new FormAttachment(100);
        ctrlTempDelete = btnDelete.getControl();
        ctrlAttach = btnDelete.getControl();
      }

      if ((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
        if (ctrlTempDelete != null) {
          dataBtnUp.top = new FormAttachment(btnDelete.getControl(), 3);
        } else {
          // With no New/Delete pair, Up and Down are half the standard width, e.g. a standard
          // width of 75 gives (int)37.5 = 37.
          dataBtnUp.width = (int)( (float)MyButton.STANDARD_BUTTON_WIDTH * 0.5 );
          dataBtnDown.width= (int)( (float)MyButton.STANDARD_BUTTON_WIDTH * 0.5 );
          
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
    } else if ((style & ListTable.TOP) == ListTable.TOP) {
      if ((style & ListTable.HIDE_NEW_DELETE) != ListTable.HIDE_NEW_DELETE) {
        dataBtnNew.top = new FormAttachment(0);
        dataBtnNew.left = new FormAttachment(0);

        dataBtnDelete.top = new FormAttachment(0);
        dataBtnDelete.left = new FormAttachment(btnNew.getControl());
        if ((style & ListTable.RELATIVE_LAYOUT) == ListTable.RELATIVE_LAYOUT) {
          // With RELATIVE_LAYOUT, New ends at 40% and Delete at 80% of the width, sharing the row
          // between them.
          dataBtnNew.right = new FormAttachment(40);
          dataBtnDelete.right = new FormAttachment(80);           
        }
        
        ctrlTempDelete = btnDelete.getControl();
        ctrlAttach = btnDelete.getControl();
      }

      if ((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
        dataBtnUp.top = new FormAttachment(0);
        if (ctrlTempDelete != null) {
          // A 7-pixel gap separates the Up/Down group from the New/Delete group.
          dataBtnUp.left = new FormAttachment(ctrlTempDelete, 7);
        } else {
          dataBtnUp.left = new FormAttachment(0);
        }

        dataBtnDown.top = new FormAttachment(0);
        dataBtnDown.left = new FormAttachment(btnUp.getControl());
        ctrlAttach = btnUp.getControl();
      }

      if ((style & ListTable.CAN_IMPORT_SHARE) == ListTable.CAN_IMPORT_SHARE) {
        dataBtnImport.top = new FormAttachment(0);
        if ((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
          // Import starts after Down, else after Delete, or at the left edge when both groups are hidden.
          dataBtnImport.left = new FormAttachment(btnDown.getControl(), 7);
        } else if (ctrlTempDelete != null) {
          dataBtnImport.left = new FormAttachment(ctrlTempDelete, 7);
        } else {
          dataBtnImport.left = new FormAttachment(0);
        }

        dataBtnShare.top = new FormAttachment(0);
        dataBtnShare.left = new FormAttachment(btnImport.getControl());
        // When Import/Share exist, the table sits below Share instead of below Down or Delete.
        ctrlAttach = btnShare.getControl();
      }

      datatabList.right = new FormAttachment(100);
      datatabList.left = new FormAttachment(0);
      datatabList.top = new FormAttachment(ctrlAttach);
      datatabList.bottom = new FormAttachment(100);
    } else if ((style & ListTable.BOTTOM) == ListTable.BOTTOM) {
      if ((style & ListTable.HIDE_NEW_DELETE) != ListTable.HIDE_NEW_DELETE) {
        dataBtnNew.left = new FormAttachment(0);
        dataBtnNew.bottom = new FormAttachment(100);

        dataBtnDelete.left = new FormAttachment(btnNew.getControl());
        dataBtnDelete.bottom = new FormAttachment(100);
        if ((style & ListTable.RELATIVE_LAYOUT) == ListTable.RELATIVE_LAYOUT) {
          dataBtnNew.right = new FormAttachment(40);
          dataBtnDelete.right = new FormAttachment(80);           
        }

        ctrlTempDelete = btnDelete.getControl();
        ctrlAttach = btnDelete.getControl();
      }

      if ((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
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
      // If no side flag is set, none of the branches runs, the FormData objects keep only their
      // widths, and the table gets no attachments.
      datatabList.bottom = new FormAttachment(ctrlAttach);
    }

    // Layout data is applied only to buttons that exist, using the same style tests as the
    // constructor.
    if ((style & ListTable.HIDE_NEW_DELETE) != ListTable.HIDE_NEW_DELETE) {
      btnNew.setLayoutData(dataBtnNew);
      btnDelete.setLayoutData(dataBtnDelete);
    }

    if ((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
      btnUp.setLayoutData(dataBtnUp);
      btnDown.setLayoutData(dataBtnDown);
    }
    if ((style & ListTable.CAN_IMPORT_SHARE) == ListTable.CAN_IMPORT_SHARE) {
      btnImport.setLayoutData(dataBtnImport);
      btnShare.setLayoutData(dataBtnShare);
    }

    tabList.setLayoutData(datatabList);
  }

  /**
   * Appelé lorsqu'on effectue une modification sur l'item dans le dialogue doubleClicked
   */
  public void updated() {
    // Requires a selected row and an earlier callDoubleClicked; the edited clone's values are
    // copied into the real row object, which keeps its identity in the table.
    itemInEdition.copyTo(((IListTableItem) tabList.getSelection()[0].getData()));

    ((IListTableItem) tabList.getSelection()[0].getData()).setUpdated();
    // The row is re-added to the status list after being marked updated, so the change gets
    // recorded.
    getStatusList().add((IListTableItem) tabList.getSelection()[0].getData());

    // For a sorted list the previous row's next link is pointed at the edited row again and that
    // row is marked as having a changed order.
    if (tabList.getSelectionIndex() > 0 && tabList.getItem(tabList.getSelectionIndex() - 1).getData() instanceof ISortedTableItem) {
      ISortedTableItem previousItem = (ISortedTableItem) tabList.getItem(tabList.getSelectionIndex() - 1).getData();
      previousItem.setNext(tabList.getSelection()[0].getData());
      previousItem.setUpdatedOrder();
    }
    // Refreshes the visible cells from the updated data.
    getTable().getSelection()[0].setText(((IListTableItem) tabList.getSelection()[0].getData()).getListText());
    setDirty(true, false);

    for (int i = 0; i < lstToolTipListener.size(); i++) {
      lstToolTipListener.get(i).toolTipChanged(getToolTip());
    }
  }

  public void callDoubleClicked() {
    // The subclass edits a clone, so cancelling leaves the real row untouched; only updated writes
    // the clone back.
    itemInEdition = ((IListTableItem) tabList.getSelection()[0].getData()).cloneMe();
    doubleClicked(itemInEdition);
    refreshButton();
  }

  /**
   * Ajoute un listener lorsque le tooltip change
   */
  public void addToolTipListener(IToolTipChanged listener) {
    lstToolTipListener.add(listener);
  }

  /**
   * Ajoute un listener lorsque le nombre de ligne change
   */
  public void addRowListener(IRowCountListener listener) {
    lstRowListener.add(listener);
  }

  /**
   * Ajoute un listener lorsque l'on passe en edition
   */
  public void addEditionListener(IEditionListener listener) {
    lstListener.add(listener);
  }

  /**
   * Déplace le champ sélectionner vers le haut
   */
  protected void upField() {
    // getSelectionIndex returns -1 with no selection, which the guard below treats like the top
    // row and does nothing.
    int selection = tabList.getSelectionIndex();
    ArrayList<ISortedTableItem> lstFields = new ArrayList<ISortedTableItem>();
    TableItem item;

    if (selection <= 0) {
      return;
    }
    // Walks from the last row to the first, swapping orders at the selection: e.g. orders 0,1,2
    // with row 2 selected give row 2 order 1 and row 1 order 2, and the extra i-- skips row 1
    // since it is already collected.
    for (int i = tabList.getItemCount() - 1; i > -1; i--) {
      if (selection == i) {
        ISortedTableItem fieldToUp = (ISortedTableItem) tabList.getItem(selection).getData();
        fieldToUp.setIOrder(new Integer(fieldToUp.getIOrder().intValue() - 1));

        lstFields.add(fieldToUp);

        ISortedTableItem fieldBefore = (ISortedTableItem) tabList.getItem(selection - 1).getData();
        fieldBefore.setIOrder(new Integer(fieldBefore.getIOrder().intValue() + 1));

        lstFields.add(fieldBefore);
        i--;
      } else {
        ISortedTableItem field = (ISortedTableItem) tabList.getItem(i).getData();

        lstFields.add(field);
      }
    }

    // Sorting by iOrder puts the swapped pair into their new places; this relies on iOrder values
    // matching table positions before the move.
    Collections.sort(lstFields, compareSortedItems);
    ISortedTableItem nextField = null;
    // Goes backwards so each row can be linked to the one after it: the last gets next null, and
    // the row at index 0 becomes the head with isFirst true.
    for (int i = lstFields.size() - 1; i > -1; i--) {
      ISortedTableItem field = lstFields.get(i);

      if (i == 0) {
        field.setIsFirst(Boolean.TRUE);
        field.setNext(nextField);

        // The head changes only when row 1 moves up into slot 0.
        if (selection == 1) {
          firstItemChanged(field);
        }
      } else {
        field.setIsFirst(Boolean.FALSE);
        field.setNext(nextField);

        nextField = field;
      }

      // Every row is marked as having a changed order, not just the swapped pair.
      field.setUpdatedOrder();
    }

    // Mettre à jour dans la table
    tabList.removeAll();

    for (int i = 0; i < lstFields.size(); i++) {
      ISortedTableItem field = lstFields.get(i);

      item = new TableItem(tabList, SWT.NONE);
      item.setText((field).getListText());
      item.setData(field);
    }
    tabList.select(selection - 1);
    setDirty(true, false);

    for (int i = 0; i < lstToolTipListener.size(); i++) {
      lstToolTipListener.get(i).toolTipChanged(getToolTip());
    }
  }

  /**
   * Déplace le champ sélectionner vers le bas
   */
  protected void downField() {
    int selection = tabList.getSelectionIndex();
    ArrayList<ISortedTableItem> lstFields = new ArrayList<ISortedTableItem>();
    TableItem item;

    // The last row cannot move down; an empty table also returns here, since -1 >= -1.
    if (selection >= tabList.getItemCount() - 1) {
      return;
    }
    // Same swap as upField in the other direction: orders 0,1,2 with row 0 selected give row 0
    // order 1 and row 1 order 0, and i++ skips the row already collected.
    for (int i = 0; i < tabList.getItemCount(); i++) {
      if (selection == i) {
        ISortedTableItem fieldToUp = (ISortedTableItem) tabList.getItem(selection).getData();
        fieldToUp.setIOrder(new Integer(fieldToUp.getIOrder().intValue() + 1));

        lstFields.add(fieldToUp);

        ISortedTableItem fieldAfter = (ISortedTableItem) tabList.getItem(selection + 1).getData();
        fieldAfter.setIOrder(new Integer((fieldAfter).getIOrder().intValue() - 1));

        lstFields.add(fieldAfter);
        i++;
      } else {
        ISortedTableItem field = (ISortedTableItem) tabList.getItem(i).getData();

        lstFields.add(field);
      }
    }

    // Sorting by iOrder places the pair, and the backward pass below rebuilds the next links and
    // the isFirst flag.
    Collections.sort(lstFields, compareSortedItems);

    ISortedTableItem nextField = null;
    for (int i = lstFields.size() - 1; i > -1; i--) {
      ISortedTableItem field = lstFields.get(i);

      if (i == 0) {
        field.setIsFirst(Boolean.TRUE);
        field.setNext(nextField);

        // le premier item change seulement si on descend le premier
        if (selection == 0) {
          firstItemChanged(field);
        }
      } else {
        field.setIsFirst(Boolean.FALSE);
        field.setNext(nextField);

        nextField = field;
      }

      field.setUpdatedOrder();
    }

    // The table is rebuilt in sorted order, and the selection follows the moved row one slot
    // lower.
    tabList.removeAll();
    for (ISortedTableItem field : lstFields) {
      item = new TableItem(tabList, SWT.NONE);
      item.setText(field.getListText());
      item.setData(field);
    }
    tabList.select(selection + 1);
    setDirty(true, false);

    for (IToolTipChanged tTipChanged : lstToolTipListener) {
      tTipChanged.toolTipChanged(getToolTip());
    }
  }

  /**
   * Sauve l'objet passé en paramètre comme si c'était une création.
   */
  public void save(IListTableItem listTableItem) {
    if (listTableItem == null) {
      return;
    }

    // The item is marked new before it is recorded, so the status list counts it as a creation.
    listTableItem.setNew();
    statusList.add(listTableItem);

    TableItem item = new TableItem(tabList, SWT.NONE);

    item.setText(listTableItem.getListText());
    item.setData(listTableItem);

    // The new row is selected and a Selection event is sent by hand, which runs the table's
    // selection listener so selectionChanged and refreshButton see the new row.
    tabList.setSelection(new TableItem[] { item });
    tabList.notifyListeners(SWT.Selection, new Event());

    int selection = tabList.getSelectionIndex();

    if (listTableItem instanceof ISortedTableItem) {
      if ((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
        // set le bon ordre
        ((ISortedTableItem) listTableItem).setIOrder(new Integer(tabList.getSelectionIndex()));

        // The previous last row now points to the new one; when the table held only this row, it
        // becomes the head and the subclass is told.
        if (selection > 0) {
          ISortedTableItem fieldType = (ISortedTableItem) tabList.getItem(selection - 1).getData();

          fieldType.setNext(listTableItem);
          fieldType.setUpdatedOrder();
        } else {
          ((ISortedTableItem) listTableItem).setIsFirst(Boolean.TRUE);
          firstItemChanged(listTableItem);
        }
      }
    }
    setDirty(true, false);
    setRowCount();

    // The tooltip is extended with the new row's text rather than rebuilt through getToolTip, so
    // it builds on the cached value.
    if (toolTipText.length() > 0) {
      toolTipText += '\r';
    }
    toolTipText += ((IListTableItem) tabList.getSelection()[0].getData()).getToolTipText();

    for (int i = 0; i < lstToolTipListener.size(); i++) {
      lstToolTipListener.get(i).toolTipChanged(toolTipText);
    }
  }

  /**
   * Lorsqu'on utilise le bouton Nouveau. Par contre pas besoin d'appeler save pour enregistrer, cela se fait automatiquement par la fonction ListTable
   */
  public void newField() {
    createNew();
  }

  /**
   * Supprime les items sélectionner dans la table
   */
  public void deleteField() {
    // All selected rows are deleted; only the first index is checked against the row count before
    // use.
    int[] selections = tabList.getSelectionIndices();
    boolean isSortedItem = false;

    if (selections.length <= 0 || tabList.getItemCount() <= selections[0]) {
      return; // trying to delete something in a list that is not containing that much elemment
    }

    for (int element : selections) {
      // Relinking below runs only when a deleted row is sorted and Up/Down are enabled.
      if (tabList.getItem(element).getData() instanceof ISortedTableItem && (style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
        isSortedItem = true;
      }

      ((IListTableItem) tabList.getItem(element).getData()).setDeleted();
    }

    tabList.remove(selections);
    // With the rows gone nothing is selected, so the synthetic Selection event makes the listener
    // call selectionChanged(null) and refresh the buttons.
    tabList.notifyListeners(SWT.Selection, new Event());
    setDirty(true, false);

    setRowCount();

    for (int i = 0; i < lstToolTipListener.size(); i++) {
      lstToolTipListener.get(i).toolTipChanged(getToolTip());
    }

    // isSortedItem mets à jours les champs du dessous
    if (isSortedItem && tabList.getItemCount() != 0) {
      if (tabList.getItemCount() == 1) {
        // A single survivor becomes the head with no next and order 0.
        ISortedTableItem field = (ISortedTableItem) tabList.getItem(0).getData();

        field.setIsFirst(Boolean.TRUE);
        firstItemChanged(field);
        field.setNext(null);
        field.setIOrder(new Integer(0));
        field.setUpdatedOrder();
      } else {
        ISortedTableItem field = (ISortedTableItem) tabList.getItem(0).getData();
        field.setIsFirst(Boolean.TRUE);
        firstItemChanged(field);
        field.setUpdatedOrder();
        field.setNext(null);

        // Re-links the remaining rows in table order, ending with next null. On the first pass the
        // first item links to itself and is cleared right away. iOrder values are renumbered from
        // 0 in table order.
        for (int i = 0; i < tabList.getItemCount(); i++) {
          ISortedTableItem f = (ISortedTableItem) tabList.getItem(i).getData();
          field.setNext(f);
          f.setIOrder(new Integer(i));
          f.setUpdatedOrder();
          f.setNext(null);
          field = f;
        }
      }
    }
  }

  /**
   * Called by the Import button; does nothing here unless a subclass overrides it.
   */
  protected void importField() {
    // overwrite
  }

  /**
   * Called by the Share button; does nothing here unless a subclass overrides it.
   */
  protected void shareField() {
    // overwrite
  }

  public void removeItem(IListTableItem obj) {

  }

  /**
   * Met à jour le nombre de ligne et appèle le RowListener
   */
  public void setRowCount() {
    // Reports the table's row count, which excludes deleted rows.
    int numberOfRow = tabList.getItemCount();

    for (int i = 0; i < lstRowListener.size(); i++) {
      lstRowListener.get(i).rowCountChanged(numberOfRow);
    }
  }

  /**
   * Appelle le EditionListener, ainssi que rafrechis les boutons dérivés de la table.
   */
  public void setDirty(boolean value, boolean isTemp) {
    // Every caller in this class passes true and false, meaning a real change rather than a
    // temporary one.
    for (int i = 0; i < lstListener.size(); i++) {
      lstListener.get(i).editionStateChanged(value, isTemp);
    }

    // Button states are refreshed after each change because selection and row count may have
    // moved.
    refreshButton();
  }

  /**
   * Rafrechis les boutons, si le bouton Nouveau ou Supprimer doivent être actif. Il rafrechis aussi les bouton Haut et Bas
   */
  public void refreshButton() {
    // New follows the subclass rule and Delete needs at least one selected row.
    if ((style & ListTable.HIDE_NEW_DELETE) != ListTable.HIDE_NEW_DELETE) {
      btnNew.setEnabled(isNewEnabled());
      btnDelete.setEnabled(tabList.getSelectionCount() > 0);
    }

    if ((style & ListTable.HIDE_UP_DOWN) != ListTable.HIDE_UP_DOWN) {
      if (tabList.getSelectionIndex() < 0) {
        btnDown.setEnabled(false);
        btnUp.setEnabled(false);
      } else {
        // Up is disabled on the first row and Down on the last, so with a single row both are off.
        btnDown.setEnabled(tabList.getSelectionIndex() != tabList.getItemCount() - 1 ? true : false);
        btnUp.setEnabled(tabList.getSelectionIndex() != 0 ? true : false);
      }
    }
  }

  public void setBtnNewText(String strText) {
    // Only valid when New/Delete buttons were created, meaning HIDE_NEW_DELETE is clear.
    btnNew.setText(strText);
  }

  public void setBtnDeleteText(String strText) {
    btnDelete.setText(strText);
  }

  /**
   * Cache le boutton de suppression et le réaffiche si necessaire
   */
  public void hideDeleteBtn(boolean value) {
    // Passing true hides the button and false shows it again; it needs the same style condition as
    // the other Delete helpers.
    btnDelete.setVisible(!value);
  }

  /**
   * Retourne le statut de la liste d'item
   * 
   * @return retourne le pointeur sur la StatusList
   */
  public StatusList getStatusList() {
    return statusList;
  }

  /**
   * Retourne le pointeur sur le SWT.Table
   * 
   * @return retourne le pointeur sur le SWT.Table
   */
  public Table getTable() {
    return tabList;
  }

  /**
   * Orders sorted items by iOrder ascending, so every item being sorted needs a non-null iOrder.
   */
  public Comparator<ISortedTableItem> compareSortedItems = new Comparator<ISortedTableItem>() {
    public int compare(ISortedTableItem obj1, ISortedTableItem obj2) {
      return ((ISortedTableItem) obj1).getIOrder().compareTo(((ISortedTableItem) obj2).getIOrder());
    }
  };

  public void setStatusList(StatusList statusList) {
    this.statusList = statusList;
  }

  public String getToolTip() {
    // Rebuilds the cached tooltip from the visible rows in table order, joined by '\r', and the
    // later appends in save start from this value.
    toolTipText = "";

    for (int i = 0; i < tabList.getItemCount(); i++) {
      if (toolTipText.length() > 0) {
        toolTipText += '\r';
      }
      toolTipText += ((IListTableItem) tabList.getItem(i).getData()).getToolTipText();
    }

    return toolTipText;
  }

  public void refreshList() {
    tabList.removeAll();

    // A sorted list is rebuilt by following next links from the first item, renumbering iOrder 0,
    // 1, 2 in chain order; addTableItem tells the subclass when the head is added.
    if (getStatusList().isSorted()) {
      ISortedTableItem item = (ISortedTableItem) getStatusList().getFirstSortedItem();

      int i = 0;
      while (item != null) {
        item.setIOrder(new Integer(i++));

        addTableItem(item);

        item = (ISortedTableItem) item.getNext();
      }
    } else {
      // An unsorted list shows only the items not marked deleted, in the order the status list
      // returns them.
      List<IStatusListItem> lstItems = getStatusList().getNotDeleted();

      for (int i = 0; i < lstItems.size(); i++) {
        addTableItem((IListTableItem) lstItems.get(i));
      }
    }

    setRowCount();
  }

  /**
   * L'interface que les items d'une ListTable doivent implémenter, ainsi que les méthode de StatusList
   */
  public interface IListTableItem extends IStatusListItem {
    public String[] getListText();

    public String getToolTipText();

    public IListTableItem cloneMe();

    public void copyTo(IListTableItem listField);
  }

  /**
   * L'interface pour le listener de ToolTipChanged
   */
  public interface IToolTipChanged {
    public void toolTipChanged(String toolTip);
  }

  /**
   * L'interface que les items d'une ListTable qui doivent être lier (Liste lié ou item pour un arbre) doivent implémenter, item doit aussi implémenter IListTableItem
   */
  public interface ISortedTableItem extends IListTableItem {

    public Boolean getIsFirst();

    public Object getNext();

    public void setIsFirst(Boolean isFirst);

    public void setNext(Object obj);

    public void setIOrder(Integer order);

    public Integer getIOrder();
  }

  /**
   * Told the row count after adds, saves, deletes, clears and refreshes.
   */
  public interface IRowCountListener {
    public void rowCountChanged(int numberOfRow);
  }
}
