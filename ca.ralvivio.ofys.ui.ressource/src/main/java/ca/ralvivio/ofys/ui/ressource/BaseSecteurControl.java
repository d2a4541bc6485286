/*
 * Shows a list of XSecteur objects in an editable table with status, French name, English name and
 * note columns, plus an add button and a toggle that hides deleted rows. updateViewerInput fills
 * the table and copies the list into lstSecteurs, then selects the first row after a short delay.
 * The add button creates and initializes a new XSecteur and passes it to the overridden
 * viewer.add. That method puts the new row in four places (table, viewer input, lstSecteurs and
 * the parent editor's container), asks the editor to check dirtiness and opens the French name
 * cell for editing. Sorting uses a comparator keyed on the clicked column's index.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.ressource.cellediting.MyEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.StringEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.TaskEditingSupport;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseSecteurControl extends BaseViewerComposite {

  /**
   * Header text of the status column, read from the message bundle once when the class loads.
   */
  private static final String        STATUS = Messages.getString("STATUS");

  /**
   * The control's own copy of the shown objects: null until the first updateViewerInput, replaced
   * on each later call, and extended by viewer.add.
   */
  public IEditableDataObjectList<XSecteur> lstSecteurs;
  protected Button                        btnAddItem;
  protected Button                        btnFilter;

  protected String                        szErrors;
  private SecteurEditor             parentEditor;

  public BaseSecteurControl(Composite parent, SecteurEditor parentEditor, FormToolkit toolkit) {
    super(parent, SWT.NULL);
    this.parentEditor = parentEditor;

    // parentEditor must be set before this call, because createMyControl asks getParentEditor for
    // the hide-deleted filter and the editing supports.
    createMyControl(this, toolkit);


    // The comparator is built only after createMyControl, because the viewer it is installed on is
    // created there.
    comparator = new MyViewerComparator() {
      @Override
      public int compare(Viewer viewer, Object e1, Object e2) {

        XSecteur x1 = (XSecteur) e1;
        XSecteur x2 = (XSecteur) e2;
        int rc = 0;
        // The index is the one passed to getSelectionAdapter: 1 is the French name and 2 the
        // English name, while 0 (status) and 3 (note) make every pair compare equal.
        switch (propertyIndex) {
          case 0:
            rc = 0;
            break;
          case 1:
            rc = x1.getNameFr().compareTo(x2.getNameFr());
            break;
          case 2:
            rc = x1.getNameEn().compareTo(x2.getNameEn());
            break;
          default:
            rc = 0;
        }
        // Example: comparing "Abc" with "Bcd" gives a negative rc, and DESCENDING turns it
        // positive, so "Bcd" sorts first.
        if (direction == MyViewerComparator.DESCENDING) {
          rc = -rc;
        }
        return rc;
      }
    };
    viewer.setComparator(comparator);
  }

  public void createMyControl(Composite parent, FormToolkit toolkit) {

    FormLayout layout = new FormLayout();
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    layout.spacing = 0;
    layout.marginTop = 0;
    layout.marginBottom = 0;
    layout.marginLeft = 0;
    layout.marginRight = 0;
    parent.setLayout(layout);

    btnAddItem = new Button(parent, SWT.PUSH | SWT.CENTER);
    FormData data;

    // Windows gets a narrower 35-pixel button with plain "+" text; other platforms get 45 pixels
    // and a Unicode symbol.
    int btnW = 45;
    if (UI.OS_WINDOWS) {
      btnW = 35;
      btnAddItem.setText("+");
    } else {
      btnAddItem.setText("\u2795");
    }


    btnFilter = new Button(parent, SWT.TOGGLE);
    btnFilter.setText("F");
    // Starts pressed to match the hide-deleted filter added to the viewer below, so the button
    // state and the filter agree from the start.
    btnFilter.setSelection(true);
    btnFilter.setToolTipText(Messages.getString("FILTER_TTT"));

    viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL) {

      @Override
      public void add(Object element) {
        // The row is added to the table and also appended to the input array, because
        // ArrayContentProvider rebuilds rows from the input on refresh and would otherwise drop
        // it.
        XSecteur xd = (XSecteur) element;
        this.add(new Object[] { xd });
        BaseViewerComposite.appendToInput(this, xd);
        lstSecteurs.add(xd);
        // Also adding the row to the editor's container is what lets checkDirty see the new
        // object.
        getParentEditor().getSecteurs().add(xd);
        getParentEditor().checkDirty();
        viewer.getTable().setFocus();
        viewer.setSelection(new StructuredSelection(xd));
        // Selects the new row and opens its French name cell (column 1) so typing can begin at
        // once.
        viewer.editElement(xd, 1);
      }
    };

    viewer.getTable().setHeaderVisible(true);
    viewer.getTable().setLinesVisible(true);
    viewer.addFilter(this.getParentEditor().getHideDeletedItems());

    viewer.setContentProvider(ArrayContentProvider.getInstance());
    TableViewerColumn tcB = new TableViewerColumn(viewer, SWT.NONE);
    tcB.getColumn().addSelectionListener(getSelectionAdapter(tcB.getColumn(), 0));
    tcB.getColumn().setWidth(50);
    tcB.getColumn().setText(STATUS);
    tcB.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        return null;
      }

      @Override
      public Image getImage(Object element) {
        XSecteur p = (XSecteur) element;
        // With no modification status the cell stays empty; otherwise a deleted object gets the
        // inactive icon and any other gets the active icon.
        if (p.getModificationStatus() == null) {
           return null;
        } else {
          if (Boolean.TRUE.equals(p.getIsDeleted())) {
            return ResourceGetter.getImage("images/inactive.png");
          }
          return ResourceGetter.getImage("images/icon-active.gif");
        }
      }
    });
    tcB.setEditingSupport(new TaskEditingSupport(viewer, getParentEditor(), toolkit, MyEditingSupport.NONE));

    TableViewerColumn tc0 = new TableViewerColumn(viewer, SWT.NONE);
    tc0.getColumn().addSelectionListener(getSelectionAdapter(tc0.getColumn(), 1));
    tc0.getColumn().setWidth(140);
    tc0.getColumn().setText(Messages.getString("NOM") + " " + Messages.getString("FRANCAIS").toLowerCase());
    tc0.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        XSecteur p = (XSecteur) element;
        return p.getNameFr();
      }
    });
    tc0.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getNameFr", "setNameFr", MyEditingSupport.NONE));

    TableViewerColumn tc1 = new TableViewerColumn(viewer, SWT.NONE);
    tc1.getColumn().addSelectionListener(getSelectionAdapter(tc1.getColumn(), 2));
    tc1.getColumn().setWidth(140);
    tc1.getColumn().setText(Messages.getString("NOM") + " " + Messages.getString("ANGLAIS").toLowerCase());
    tc1.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        XSecteur p = (XSecteur) element;
        return p.getNameEn();
      }
    });

    tc1.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getNameEn", "setNameEn", MyEditingSupport.NONE));

    TableViewerColumn tc2 = new TableViewerColumn(viewer, SWT.NONE);
    tc2.getColumn().addSelectionListener(getSelectionAdapter(tc2.getColumn(), 3));
    tc2.getColumn().setWidth(200);
    tc2.getColumn().setText("NOTE");
    tc2.setLabelProvider(new ColumnLabelProvider() {

      @Override
      public String getText(Object element) {
        XSecteur q = (XSecteur) element;
        return q.getNote();
      }
    });
    tc2.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getNote", "setNote", MyEditingSupport.NONE));


    parent.setFocus();
    // Tab moves across cells and on to neighbouring rows, and the keyboard can open cell editors.
    TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer),
        ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
            | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

    btnAddItem.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // initialize prepares the new object before viewer.add sends it through every list and
        // starts editing.
        XSecteur newDef = new XSecteur();
        newDef.initialize();
        viewer.add(newDef);
      }
    });


    btnFilter.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        // The editor always returns the same HideDeletedItems instance, so removeFilter takes out
        // exactly the filter that addFilter put in.
        if (((Button) e.widget).getSelection()) {
          viewer.addFilter(getParentEditor().getHideDeletedItems());
        } else {
          viewer.removeFilter(getParentEditor().getHideDeletedItems());
        }
      }
    });


    // The add button sits top-left, the filter button sits under it at the same width, and the
    // table fills everything to the right of the add button.
    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.width = btnW;
    btnAddItem.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnAddItem);
    data.left = new FormAttachment(0);
    data.width = btnW;
    btnFilter.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(btnAddItem);
    data.right = new FormAttachment(100);
    data.bottom = new FormAttachment(100);

    viewer.getTable().setLayoutData(data);
    toolkit.adapt(this);
  }


  /**
   * Replaces what the table shows with the given list; a null list shows nothing and leaves
   * lstSecteurs empty.
   */
  public void updateViewerInput(IEditableDataObjectList<IMinimalEditableDataObject> def) {
    System.out.println("updateViewerInput 1");

    Object[] items = null;
    if (def == null) {
      items = null;
    } else {
      items = def.toArray();
    }

    viewer.setInput(items);

    // The table is packed only on the first fill, while lstSecteurs is still null, so column sizes
    // are computed once.
    if (lstSecteurs == null) {
      viewer.getTable().pack();
    }
    // A null list is replaced by an empty one, so lstSecteurs is never null after this method
    // runs.
    setLstSecteurs(def != null ? def : new EditableDataObjectList<IMinimalEditableDataObject>(0));

    // Select the first row shortly after the table has been filled
    if (def != null && def.size() > 0) {
      Timer t = new Timer();
      TimerTask tt = new TimerTask() {
        @Override
        public void run() {
          // The TimerTask runs on the timer's own thread, and SWT widgets may only be touched on
          // the UI thread, hence asyncExec.
          Display.getDefault().asyncExec(new Runnable() {
            @Override
            public void run() {
              Object elementAt = viewer.getElementAt(0);
              // getElementAt returns null when no row exists at index 0 by then, for example if
              // every row is filtered out.
              if (elementAt != null) {
                viewer.setSelection(new StructuredSelection(elementAt), true);
              }
            }
          });
        }
      };
      t.schedule(tt, 100);
    }
  }

  public SecteurEditor getParentEditor() {
    return parentEditor;
  }

  /**
   * This method returns the value of the lstSecteurs field.
   * 
   * @return the value of the lstSecteurs field.
   */
  final public IEditableDataObjectList<XSecteur> getLstSecteurs() {
    return lstSecteurs;
  }

  /**
   * This method replaces the lstSecteurs field with a copy of the given list.
   * 
   * @param lstRess
   *          - the objects to copy, each of them an XSecteur.
   */
  final public void setLstSecteurs(IEditableDataObjectList<IMinimalEditableDataObject> lstRess) {
    // Each element is cast to XSecteur, so a list holding any other type fails here with a
    // ClassCastException.
    this.lstSecteurs = new EditableDataObjectList<XSecteur>(lstRess.size());

    for (IMinimalEditableDataObject i : lstRess) {
      this.lstSecteurs.add((XSecteur) i);
    }
  }

  public abstract void showCurrent();
}
