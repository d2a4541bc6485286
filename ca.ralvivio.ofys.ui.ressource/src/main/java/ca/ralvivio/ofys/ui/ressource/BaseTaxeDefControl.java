/*
 * Shows a list of taxe definitions as an editable seven-column table, with an add button and a
 * toggle button that hides deleted rows. A row added through the button goes into the viewer
 * input, into this control's own list lstTaxeDef and into the parent editor's taxe definitions;
 * the editor then rechecks its dirty state and the code cell opens for editing. updateViewerInput
 * replaces the table contents, rebuilds lstTaxeDef from clones of the given list and, after a
 * short delay, selects the first row. Each selection change is reported to the parent editor, and
 * clicks on column headers sort through a comparator keyed by column index.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
import ca.ralvivio.ofys.ui.controls.viewer.celleditors.ChiffreTextCellEditor;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.ressource.cellediting.ChiffreEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.MyEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.StringEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.TaskEditingSupport;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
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

public abstract class BaseTaxeDefControl extends BaseViewerComposite {

	private static final String STATUS = Messages.getString("STATUS");
	public IEditableDataObjectList<XTaxeDef> lstTaxeDef;
	
	protected Button btnAddItem;
	protected Button btnFilter;
	TextCellEditor cellNomFr;
	TextCellEditor cellNomEn;
	ChiffreTextCellEditor cellDebut;
	ChiffreTextCellEditor cellFin;
	TextCellEditor cellServiceType;
	protected String szErrors;
	private TaxeEditor parentEditor;
	public BaseTaxeDefControl(Composite parent, TaxeEditor parentEditor, FormToolkit toolkit) {
		super(parent, SWT.NULL);
		// parentEditor must be set before createMyControl, which calls getParentEditor for the
		// filter and the editing supports.
		this.parentEditor = parentEditor;
		createMyControl(this, toolkit);
		// Assigned after createMyControl because the viewer it is installed on is only created
		// there.
		comparator = new MyViewerComparator() {
			@Override
			public int compare(Viewer viewer, Object o1, Object o2) {
				XTaxeDef x1 = (XTaxeDef) o1;
				XTaxeDef x2 = (XTaxeDef) o2;
				int rc = 0;
				switch (propertyIndex) {
				// The status column and any unknown index compare as equal.
				case 0: // "Statut"
					rc = 0;
					break;
				case 1: // "code"
					// Each case calls compareTo on the first element's value, so these fields are
					// expected to be non-null.
					rc = x1.getCode().compareTo(x2.getCode());
					break;
				case 2: // "Nom Fr"
					rc = x1.getNameFr().compareTo(x2.getNameFr());
					break;
				case 3: // "Nom En"
					rc = x1.getNameEn().compareTo(x2.getNameEn());
					break;
				case 4: // "Taux Calculé"
					rc = x1.getCalculatedTaux().compareTo(x2.getCalculatedTaux());
					break;
				case 5: // "Début"
					rc = x1.getDebut().compareTo(x2.getDebut());
					break;
				case 6: // "Fin"
					rc = x1.getFin().compareTo(x2.getFin());
					break;
				default:
					rc = 0;
				}

				// If descending order, flip the direction
				if (direction == 1) {
					rc = -rc;
				}
				return rc;
			}
		};
		this.viewer.setComparator(comparator);
	}

	public void createMyControl(Composite parent, FormToolkit toolkit) {

		// Zero margins and spacing let the buttons and the table sit flush against this
		// composite's edges.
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
		// Buttons are 45 pixels wide, or 35 on Windows, where a plain "+" text is used instead of
		// the Unicode plus glyph.
		int btnW = 45;
		if (UI.OS_WINDOWS) {
			btnW = 35;
			btnAddItem.setText("+");
		}
		else {
			btnAddItem.setText("\u2795");
		}

		btnFilter = new Button(parent, SWT.TOGGLE);
		btnFilter.setText("F");
		// Starts pressed, matching the hide-deleted filter that is added to the viewer when it is
		// created.
		btnFilter.setSelection(true);
		btnFilter.setToolTipText(Messages.getString("FILTER_TTT"));

		
		viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {
			@Override
			public void add(Object element) {
				XTaxeDef xd = (XTaxeDef)element;
				// Calls the array overload, which is more specific and so does not recurse back
				// into this method.
				add(new Object[] {xd});
				BaseViewerComposite.appendToInput(this, xd);
				
				// The new row goes into both lstTaxeDef and the parent editor's list, so each list
				// holds the same instance.
				lstTaxeDef.add(xd);
				getParentEditor().getTaxeDef().add(xd);
				
				getParentEditor().checkDirty();

				viewer.getTable().setFocus();
				viewer.setSelection(new StructuredSelection(xd));
				// Opens the cell editor on column 1, the code column, so the user can type the
				// code immediately.
				viewer.editElement(xd, 1);

			}
		};
		
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		viewer.addFilter(getParentEditor().getHideDeletedItems());

		viewer.setContentProvider(ArrayContentProvider.getInstance());
		
		TableViewerColumn tcB = new TableViewerColumn(viewer, SWT.NONE);
		tcB.getColumn().addSelectionListener(getSelectionAdapter(tcB.getColumn(), 0));
		tcB.getColumn().setWidth(50);
		tcB.getColumn().setText(STATUS);
		tcB.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				// The status column shows only an icon, never text.
				return null;
			}

			@Override
			public Image getImage(Object element) {
				XTaxeDef p = (XTaxeDef) element;
				// A row without a modification status gets no icon at all; otherwise deleted rows
				// show the inactive image and the rest the active one.
				if (p.getModificationStatus() == null)
					return null;

				if (Boolean.TRUE.equals(p.getIsDeleted())) {
					return ResourceGetter.getImage("images/inactive.png");
				}
				
				return ResourceGetter.getImage("images/icon-active.gif");
			}
		});
		tcB.setEditingSupport(new TaskEditingSupport(viewer, getParentEditor(), toolkit, MyEditingSupport.NONE));

	
		TableViewerColumn tc2 = new TableViewerColumn(viewer, SWT.NONE);
		tc2.getColumn().addSelectionListener(getSelectionAdapter(tc2.getColumn(), 1));
		tc2.getColumn().setWidth(60);
		tc2.getColumn().setText("CODE");
		tc2.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XTaxeDef q = (XTaxeDef) element;
				return q.getCode();
			}
		});
		tc2.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getCode","setCode", MyEditingSupport.NONE));

		
		TableViewerColumn tc0 = new TableViewerColumn(viewer, SWT.NONE);
		tc0.getColumn().addSelectionListener(getSelectionAdapter(tc0.getColumn(), 2));
		tc0.getColumn().setWidth(120);
		tc0.getColumn().setText(Messages.getString("NOM") + " " + Messages.getString("FRANCAIS").toLowerCase());
		tc0.getColumn().setToolTipText(Messages.getString("CE_NOM_PROVIENT_DES_DONNEES_RELIEES_NON_EDITABLE_ICI"));
		tc0.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XTaxeDef p = (XTaxeDef) element;
				return p.getNameFr();
			}
		});
		tc0.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getNameFr","setNameFr", MyEditingSupport.NONE));

		TableViewerColumn tc1 = new TableViewerColumn(viewer, SWT.NONE);
		tc1.getColumn().addSelectionListener(getSelectionAdapter(tc1.getColumn(), 3));
		tc1.getColumn().setWidth(120);
		tc1.getColumn().setText(Messages.getString("NOM") + " " + Messages.getString("ANGLAIS").toLowerCase());
		tc1.getColumn().setToolTipText(Messages.getString("CE_NOM_PROVIENT_DES_DONNEES_RELIEES_NON_EDITABLE_ICI"));
		tc1.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XTaxeDef p = (XTaxeDef) element;
				return p.getNameEn();
			}
		});
		tc1.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getNameEn","setNameEn", MyEditingSupport.NONE));

		TableViewerColumn tc5 = new TableViewerColumn(viewer, SWT.NONE);
		tc5.getColumn().addSelectionListener(getSelectionAdapter(tc5.getColumn(), 4));
		tc5.getColumn().setWidth(120);
		tc5.getColumn().setText(Messages.getString("TAUX_CALCULE"));
		tc5.getColumn().setToolTipText(Messages.getString("CE_NOM_PROVIENT_DES_DONNEES_RELIEES_NON_EDITABLE_ICI"));
		tc5.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XTaxeDef p = (XTaxeDef) element;
				return p.getCalculatedTaux().toString();
			}
		});

		tc5.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getCalculatedTaux","setCalculatedTaux", MyEditingSupport.NONE));

			
		TableViewerColumn tc3 = new TableViewerColumn(viewer, SWT.NONE);
		tc3.getColumn().addSelectionListener(getSelectionAdapter(tc3.getColumn(), 5));
		tc3.getColumn().setWidth(80);
		tc3.getColumn().setText(Messages.getString("DEBUT"));
		tc3.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XTaxeDef p = (XTaxeDef) element;
				return p.getDebut();
			}
		});
		tc3.setEditingSupport(new ChiffreEditingSupport(viewer, getParentEditor(), "getDebut","setDebut", MyEditingSupport.NONE));

			

		TableViewerColumn tc4 = new TableViewerColumn(viewer, SWT.NONE);
		tc4.getColumn().addSelectionListener(getSelectionAdapter(tc4.getColumn(), 6));
		tc4.getColumn().setWidth(80);
		tc4.getColumn().setText(Messages.getString("FIN"));
		tc4.setLabelProvider(new ColumnLabelProvider() {
			public String getText(Object element) {
				XTaxeDef p = (XTaxeDef) element;
				return p.getFin();
			}
		});
		tc4.setEditingSupport(new ChiffreEditingSupport(viewer, getParentEditor(), "getFin","setFin", MyEditingSupport.NONE));
		

		parent.setFocus();

		ColumnViewerEditorActivationStrategy activationSupport = new ColumnViewerEditorActivationStrategy(viewer);
		// Tab and arrow navigation move the cell editor across columns and on to neighbouring
		// rows, and cells can be opened from the keyboard.
		TableViewerEditor.create(viewer, activationSupport, ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

		
		btnAddItem.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				XTaxeDef newDef = new XTaxeDef();
				newDef.initialize();
				// Goes through the overridden add above, which also records the new definition in
				// both lists and marks the editor for a dirty check.
				viewer.add(newDef);
			}
			
		});
		
		btnFilter.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// The toggle's new state decides whether the shared hide-deleted filter is added
				// to the viewer or removed from it.
				if (((Button)e.widget).getSelection()) {
					viewer.addFilter(getParentEditor().getHideDeletedItems());
				}
				else {
					viewer.removeFilter(getParentEditor().getHideDeletedItems());
				}
				
			}
		});
		

		viewer.addSelectionChangedListener(new ISelectionChangedListener() {

		      public void selectionChanged(SelectionChangedEvent event) {
		        IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
		        // An empty selection yields null, which is passed to the parent editor as is.
		        XTaxeDef firstElement = (XTaxeDef) selection.getFirstElement();
		        getParentEditor().selectedTaxeDefChanged(firstElement);
		      }
		});

		
		


		FormData data;


		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = btnW;
		btnAddItem.setLayoutData(data);

		data = new FormData();
		// The filter button sits directly under the add button, and the table starts at the add
		// button's right edge and fills the rest of the area.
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
	
	public void updateViewerInput(IEditableDataObjectList<IMinimalEditableDataObject> def) {
		Object items[];
		// A null list gives a null input, and setLstTaxeDef then leaves lstTaxeDef as an empty
		// list.
		if (def == null) {
			items = null;
		}
		else {
			items = def.toArray();
		}
		viewer.setInput(items);
    	 // lstTaxeDef is null only before the first setLstTaxeDef call, so the table is packed
    	 // only on the first load.
    	 if (lstTaxeDef == null) {
    			viewer.getTable().pack();
    	 }
		setLstTaxeDef(def);
	    if (def != null && def.size() > 0) {
	    	// Select the first row once the table has been laid out
	    	Timer t = new Timer();
	    	TimerTask tt = new TimerTask() {

				@Override
				public void run() {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// getElementAt(0) is the first row after sorting and filtering, and is
							// null when every row is filtered out.
							final Object first = viewer.getElementAt(0);
							if (first != null) {
								viewer.setSelection(new StructuredSelection(first), true);
							}
						}
					});
				}
			};
			t.schedule(tt, 100);
	    	
		    
	    }

	}
	public TaxeEditor getParentEditor() {
		return parentEditor;
	}

	public final IEditableDataObjectList<XTaxeDef> getLstTaxeDef() {
		return lstTaxeDef;
	}

	

	public final void setLstTaxeDef(IEditableDataObjectList<IMinimalEditableDataObject> lstRess) {
		// The list is sized to the incoming size, or 0 when lstRess is null.
		this.lstTaxeDef = new EditableDataObjectList<XTaxeDef>(lstRess == null ? 0 : lstRess.size());
		if (lstRess == null) {
			return;
		}
		for (IMinimalEditableDataObject i : lstRess) {
			// Stores clones rather than the given objects; any element that is not an XTaxeDef
			// makes the cast throw.
			this.lstTaxeDef.add(((XTaxeDef) i).clone());
		}
	}

	public void updateViewer(XTaxeDef currentTaxeDef) {
		// A null property array refreshes every column label of that row.
		viewer.update(currentTaxeDef, null);
	}

	public abstract void showCurrent();

}
