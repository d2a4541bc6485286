/*
 * Shows the data rows of the tax definition currently selected in a TaxeEditor as an editable,
 * sortable JFace table, with a column of two buttons to its left. The constructor builds the
 * widgets through createMyControl and only then installs the comparator, because the viewer it
 * sorts is created there. Adding a row goes through the overridden viewer add: it links the row to
 * the current tax definition, stores it in that definition's list and has the editor check its
 * dirty state. Subclasses implement showCurrent to choose the rows, and updateViewerInput loads
 * them and selects the first shown row.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDefData;
import ca.ralvivio.ofys.ui.controls.viewer.celleditors.ChiffreTextCellEditor;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.ressource.cellediting.MyEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.NumberEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.StringEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.TaskEditingSupport;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.jface.viewers.TextCellEditor;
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

public abstract class BaseTaxeDefDataControl extends BaseViewerComposite {
	private static final String STATUS = Messages.getString("STATUS");

	/**
	 * Holds the list last passed to updateViewerInput, including null; the table's input is the
	 * array from its toArray, not the list itself.
	 */
	public IEditableDataObjectList<XTaxeDefData> lstDefData;

	protected Button btnAddItem;
	protected Button btnFilter;
	
	TextCellEditor cellNomFr;
	TextCellEditor cellNomEn;
	ChiffreTextCellEditor cellDebut;
	ChiffreTextCellEditor cellFin;
	TextCellEditor cellServiceType;
	protected String szErrors; 
	
	/**
	 * The editor that holds the current tax definition and the hide-deleted filter; row additions
	 * and viewer updates are reported to it.
	 */
	private TaxeEditor parentEditor;

	public BaseTaxeDefDataControl(Composite parent, TaxeEditor parentEditor, FormToolkit toolkit) {
		super(parent, SWT.NONE);
		this.parentEditor = parentEditor;
		createMyControl(this, toolkit);

		// Sorts by propertyIndex, whose cases 1 to 3 match the indices given to
		// getSelectionAdapter for the French name, English name and rate columns; 0 (status) and
		// any other index return 0, leaving order unchanged. When direction is 1 the result is
		// negated, so names "A" and "B" giving -1 become 1 and "B" sorts first.
		comparator = new MyViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				XTaxeDefData x1 = (XTaxeDefData) e1;
				XTaxeDefData x2 = (XTaxeDefData) e2;

				int rc = 0;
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
				case 3:
					rc = x1.getTaux().compareTo(x2.getTaux());
					break;
				default:
					rc = 0;
				}
				if (direction == 1) {
					rc = -rc;
				}
				return rc;
			}
		};
		// Must come after createMyControl, which creates the viewer this comparator is attached
		// to.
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

		// Buttons are 45 pixels wide with the heavy plus sign, or 35 on Windows, where a plain "+"
		// is used.
		int btnW = 45;
		btnAddItem = new Button(parent, SWT.PUSH | SWT.CENTER);
		if (UI.OS_WINDOWS) {
			btnW = 35;
			btnAddItem.setText("+");
		} else {
			btnAddItem.setText("\u2795");
		}

		btnFilter = new Button(parent, SWT.TOGGLE);
		btnFilter.setText("F");
		// The toggle starts pressed because the hide-deleted filter is added to the viewer as soon
		// as it is created; the two have to match for the toggle listener to add and remove the
		// filter in step.
		btnFilter.setSelection(true);
		btnFilter.setToolTipText(Messages.getString("FILTER_TTT"));

		// The anonymous subclass turns add into the whole new-row path and makes each update also
		// refresh the editor's view of the current tax definition.
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER) {
			@Override
			public void add(Object element) {

				// Order matters: the row gets its tax definition and is put in the table before it
				// is selected and edited, since editElement can only open an editor on a row the
				// table shows. Adding it to the definition's own list keeps that list in step with
				// the table, and checkDirty then lets the editor notice the change. Column 1 is
				// the French name, so typing starts there.
				XTaxeDefData xd = (XTaxeDefData) element;
				xd.setTaxeDef(getTaxeDef());
				// Calls the array overload of add, which inserts the row without coming back into
				// this method.
				add(new Object[] { xd });
				BaseViewerComposite.appendToInput(this, xd);
				
				getTaxeDef().getLstTaxeDefData().add(xd);
				getParentEditor().checkDirty();
				viewer.getTable().setFocus();
				viewer.setSelection(new StructuredSelection(xd));
				viewer.editElement(xd, 1);
			}

			@Override
			public void update(Object element, String[] properties) {
				// After the row is refreshed, the parent editor also updates its own viewer of the
				// current tax definition.
				super.update(element, properties);
				getParentEditor().updateViewerOfCurrentTaxeDef();
			}
		};

		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		// Deleted rows are hidden from the start, matching the pressed filter button.
		viewer.addFilter(getParentEditor().getHideDeletedItems());

		viewer.setContentProvider(ArrayContentProvider.getInstance());

		TableViewerColumn statusColumn = new TableViewerColumn(viewer, SWT.NONE);
		// Each header passes its column index to getSelectionAdapter; these indices are the cases
		// the comparator switches on.
		statusColumn.getColumn().addSelectionListener(getSelectionAdapter(statusColumn.getColumn(), 0));
		statusColumn.getColumn().setWidth(50);
		statusColumn.getColumn().setText(STATUS);
		// Shows no text, only an icon: none for rows with no modification status, the inactive
		// icon for deleted rows and the active icon otherwise. Boolean.TRUE.equals makes a null
		// deleted flag count as not deleted.
		statusColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return null;
			}
			@Override
			public Image getImage(Object element) {
				XTaxeDefData p = (XTaxeDefData) element;
				if (p.getModificationStatus() == null) {
					return null;
				} else if (Boolean.TRUE.equals(p.getIsDeleted())) {
					return ResourceGetter.getImage("images/inactive.png");
				} else {
					return ResourceGetter.getImage("images/icon-active.gif");
				}

			};
		});
		statusColumn.setEditingSupport(new TaskEditingSupport(viewer, getParentEditor(), toolkit, MyEditingSupport.NONE));

		TableViewerColumn nameFrColumn = new TableViewerColumn(viewer, SWT.NONE);
		nameFrColumn.getColumn().addSelectionListener(getSelectionAdapter(nameFrColumn.getColumn(), 1));
		nameFrColumn.getColumn().setWidth(140);
		nameFrColumn.getColumn().setText(Messages.getString("NOM")+" "+Messages.getString("FRANCAIS").toLowerCase());
		nameFrColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				XTaxeDefData p = (XTaxeDefData) element;
				return p.getNameFr();
			}
		});
		nameFrColumn.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getNameFr", "setNameFr", MyEditingSupport.NONE));

		TableViewerColumn nameEnColumn = new TableViewerColumn(viewer, SWT.NONE);
		nameEnColumn.getColumn().addSelectionListener(getSelectionAdapter(nameEnColumn.getColumn(), 2));
		nameEnColumn.getColumn().setWidth(140);
		nameEnColumn.getColumn().setText(Messages.getString("NOM")+" "+Messages.getString("ANGLAIS").toLowerCase());
		nameEnColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				XTaxeDefData p = (XTaxeDefData) element;
				return p.getNameEn();
			}

		});
		nameEnColumn.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getNameEn", "setNameEn", MyEditingSupport.NONE));

		TableViewerColumn tauxColumn = new TableViewerColumn(viewer, SWT.NONE);
		tauxColumn.getColumn().addSelectionListener(getSelectionAdapter(tauxColumn.getColumn(), 3));
		tauxColumn.getColumn().setWidth(80);
		tauxColumn.getColumn().setAlignment(SWT.RIGHT);
		tauxColumn.getColumn().setText(Messages.getString("TAUX"));
		tauxColumn.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				XTaxeDefData p = (XTaxeDefData) element;
				// Called for each shown row, so each row needs a non-null rate.
				return p.getTaux().toString();
			}

		});
		tauxColumn.setEditingSupport(new NumberEditingSupport(viewer, getParentEditor(), "getTaux", "setTaux", BigDecimal.class,
				MyEditingSupport.NONE));

		parent.setFocus();

		TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer), 30);

		btnAddItem.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// With no current tax definition the click does nothing, since the new row would
				// have no definition to join.
				if (getTaxeDef() != null) {
					XTaxeDefData newDef = new XTaxeDefData();
					// The row is initialized before viewer.add, which links it to the definition,
					// stores it and opens its French name for editing.
					newDef.initialize();

					viewer.add(newDef);
				}
			}
		});
		btnFilter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Pressed adds the editor's hide-deleted filter; released removes it, so deleted
				// rows show again.
				if (((Button) e.widget).getSelection()) {
					viewer.addFilter(getParentEditor().getHideDeletedItems());
				} else {
					viewer.removeFilter(getParentEditor().getHideDeletedItems());
				}
			}
		});

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();

				XTaxeDefData firstElement = (XTaxeDefData) selection.getFirstElement();
				System.out.println("selectionChanged: " + firstElement);
			}
		});

		// Formatting all the Widgets
		FormData data = new FormData();
		// The add button sits at the top-left with the filter button right under it, both btnW
		// wide; the table starts at the add button's right edge and fills the rest down to the
		// bottom-right corner.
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
	 * Replaces the table content and remembers the list. A null list clears the table; an empty
	 * one loads nothing and schedules no selection.
	 */
	public void updateViewerInput(IEditableDataObjectList<XTaxeDefData> defs) {
		System.out.println("updateViewerInput 1");
		
		if (defs != null) {
			Object[] items = defs.toArray();
			viewer.setInput(items);
		} else {
			viewer.setInput(null);
		}
		setLstTaxeDefData(defs);
		
		// Selection waits 100 ms on a Timer thread, then returns to the UI thread with asyncExec
		// because SWT widgets may only be touched there. The table may have been disposed
		// meanwhile, hence the check; getElementAt(0) is the first row after sorting and
		// filtering, and is null when the filter hides every row.
		if (defs != null && defs.size() > 0) {
			Timer timer = new Timer();
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							if (viewer.getTable().isDisposed()) {
								return;
							}
							Object first = viewer.getElementAt(0);
							if (first != null) {
								viewer.setSelection(new StructuredSelection(first), true);
							}
						}
					});
				}
			};
			timer.schedule(timerTask, 100);
		}
	}

	public TaxeEditor getParentEditor() {
		return parentEditor;
	}

	public final IEditableDataObjectList<XTaxeDefData> getLstTaxeDefData() {
		return lstDefData;
	}
	
	public final void setLstTaxeDefData(IEditableDataObjectList<XTaxeDefData> lstRessourceDef) {
		this.lstDefData = lstRessourceDef;
	}

	/**
	 * Read through the parent editor on each call, so it follows whichever definition the editor
	 * holds now, and may be null.
	 */
	public final XTaxeDef getTaxeDef() {
		return getParentEditor().getCurrentTaxeDef();
	}
	
	public final void setDef(XTaxeDef r) {
		showCurrent();
	}
	
	/**
	 * Subclasses decide which rows the table shows for the current definition.
	 */
	public abstract void showCurrent();

}
