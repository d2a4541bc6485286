/*
 * Edits the resource definitions of one resource in an SWT/JFace table: a narrow column of add and
 * filter buttons sits beside a table with status, French name, English name, service type, tax,
 * start tariff and end tariff columns, each with its own cell editor tied to the parent editor.
 * The constructor builds all widgets through createMyControl and only then installs the
 * column-click comparator, so the viewer must exist before that step. updateViewerInput feeds a
 * list into the table and keeps it in lstRessourceDef. New rows go through the overridden
 * TableViewer.add, which attaches them to the current ressource and marks the editor dirty. Table
 * selection is forwarded to the parent editor's detail control.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDef;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XTaxeDef;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.ressource.cellediting.ChiffreEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.ComboBoxEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.EnumSetEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.MyEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.StringEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.TaskEditingSupport;
import ca.ralvivio.util1.date.LocaleProvider;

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
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class BaseRessourceDefControl extends BaseViewerComposite {

	/**
	 * Looked up once when the class loads and used as the header of the status column.
	 */
	private static final String STATUS = Messages.getString("STATUS");

	/**
	 * The list last passed to updateViewerInput, or null when that call received null.
	 */
	public IEditableDataObjectList<XRessourceDef> lstRessourceDef;

	/**
	 * Owner of the rows; the overridden add calls methods on it, so it must be set through
	 * setRessource before any row is added.
	 */
	public XRessource ressource;

	protected Button btnAddItem;
	protected Button btnFilter;

	protected String szErrors;

	private RessourceEditor parentEditor;

	/**
	 * Widgets are created first because the comparator below is installed on this.viewer, which
	 * createMyControl assigns.
	 */
	public BaseRessourceDefControl(final Composite parent, final RessourceEditor parentEditor, final FormToolkit toolkit) {
		super(parent, SWT.NONE);

		this.parentEditor = parentEditor;
		createMyControl(this, toolkit);

		// The case numbers match the indices given to getSelectionAdapter for each column in
		// createMyControl: 0 status, 1 French name, 2 English name, 3 type, 4 tax, 5 start tariff,
		// 6 end tariff. The status and type columns return 0 and so impose no order.
		this.comparator = new MyViewerComparator() {

			public int compare(final Viewer viewer, final Object element1, final Object element2) {
				final XRessourceDef x1 = (XRessourceDef) element1;
				final XRessourceDef x2 = (XRessourceDef) element2;
				int rc = 0;

				switch (this.propertyIndex) {
				case 0:
					rc = 0; // isdeleted
					break;
				case 1:
					rc = x1.getNameFr().compareTo(x2.getNameFr());
					break;
				case 2:
					rc = x1.getNameEn().compareTo(x2.getNameEn());
					break;
				case 3:
					rc = 0;
					break;
				case 4:
					// A row without a tax sorts first (-1) when it is x1; otherwise, when only x2
					// lacks one, x1 sorts after it (1); when both have one, the tax codes are
					// compared.
					rc = x1.getTaxeDef() == null ? -1 : x2.getTaxeDef() == null ? 1 : x1.getTaxeDef().getCode().compareTo(x2.getTaxeDef().getCode());
					break;
				case 5:
					// The tariffs are Strings (the label providers return them directly), so the
					// comparison is by characters: "10.00" sorts before "9.00".
					rc = x1.getTarifDebut().compareTo(x2.getTarifDebut());
					break;
				case 6:
					rc = x1.getTarifFin().compareTo(x2.getTarifFin());
					break;
				default:
					rc = 0;
				}
				// If descending order, flip the direction
				if (this.direction == 1) {
					rc = -rc;
				}

				return rc;
			}
		};
		// Replaces the default comparator set in createMyControl, so the tariff-then-name order
		// only holds until this line runs.
		this.viewer.setComparator(this.comparator);

	}

	public void createMyControl(final Composite parent, final FormToolkit toolkit) {

		final FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 0;
		layout.marginTop = 0;
		layout.marginBottom = 0;
		layout.marginLeft = 0;
		layout.marginRight = 0;
		parent.setLayout(layout);

		this.btnAddItem = new Button(parent, SWT.PUSH | SWT.CENTER);
		// Windows gets a narrower 35-pixel button and a plain "+", while other platforms use a
		// 45-pixel button with the heavy plus sign.
		int btnW = 45;
		if (UI.OS_WINDOWS) {
			btnW = 35;
			this.btnAddItem.setText("+");
		} else {
			this.btnAddItem.setText("\u2795");
		}
		this.btnFilter = new Button(parent, SWT.TOGGLE);
		this.btnFilter.setText("F");
		// The toggle starts pressed because the hide-deleted filter is added to the viewer below;
		// the button state and the filter must stay in step.
		this.btnFilter.setSelection(true);
		this.btnFilter.setToolTipText(Messages.getString("FILTER_TTT"));

		final Label separator = toolkit.createSeparator(parent, SWT.HORIZONTAL);

		// add(Object) is overridden so that every new row, including those from the add button, is
		// linked to the resource and opened for editing.
		this.viewer = new TableViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION) {

			@Override
			public void add(final Object element) {
				final XRessourceDef xd = (XRessourceDef) element;
				xd.setRessource(getRessource());
				// This calls the array overload of add, which does not re-enter this override.
				this.add(new Object[] { xd });
				BaseViewerComposite.appendToInput(this, xd);
				// The row is put in the viewer input and registered with the owning ressource
				// before checkDirty, so the dirty check sees it.
				getRessource().addRessourceDef(xd);
				getParentEditor().checkDirty();
				// The table gets focus and the new row is selected, then column 1 (French name)
				// opens its editor so the name can be typed at once.
				BaseRessourceDefControl.this.viewer.getTable().setFocus();
				BaseRessourceDefControl.this.viewer.setSelection(new StructuredSelection(xd));
				BaseRessourceDefControl.this.viewer.editElement(xd, 1);
			}
		};
		this.viewer.getTable().setHeaderVisible(true);
		this.viewer.getTable().setLinesVisible(true);

		this.viewer.addFilter(getParentEditor().getHideDeletedItems());

		this.viewer.setContentProvider(ArrayContentProvider.getInstance());
		// Default order: start tariff descending, then name ascending in the current locale's
		// language; for example "20" comes before "15", and two rows at "15" are ordered by
		// getNameFr when French is active.
		this.viewer.setComparator(new ViewerComparator() {
			public int compare(final Viewer viewer, final Object o1, final Object o2) {
				final XRessourceDef e1 = (XRessourceDef) o1;
				final XRessourceDef e2 = (XRessourceDef) o2;

				int s = e2.getTarifDebut().compareTo(e1.getTarifDebut());
				if (s == 0) {
					if (LocaleProvider.isFrench()) {
						s = e1.getNameFr().compareTo(e2.getNameFr());
					} else {
						s = e1.getNameEn().compareTo(e2.getNameEn());
					}
				}
				return s;
			}
		});

		TableViewerColumn tcB = new TableViewerColumn(this.viewer, SWT.NONE);
		tcB.getColumn().addSelectionListener(getSelectionAdapter(tcB.getColumn(), 0));
		tcB.getColumn().setWidth(50);
		tcB.getColumn().setText(STATUS);
		tcB.setLabelProvider(new ColumnLabelProvider() {

			// No text is returned, so the cell shows only the status icon.
			public String getText(final Object element) {
				return null;
			}

			public Image getImage(final Object element) {
				final XRessourceDef p = (XRessourceDef) element;
				// A row with no modification status gets no icon; otherwise a deleted row shows
				// the inactive image and any other row shows the active one.
				if (p.getModificationStatus() == null) {
					return null;
				}
				if (Boolean.TRUE.equals(p.getIsDeleted())) {
					return ResourceGetter.getImage("images/inactive.png");
				} else {
					return ResourceGetter.getImage("images/icon-active.gif");
				}
			}
		});
		tcB.setEditingSupport(new TaskEditingSupport(this.viewer, getParentEditor(), toolkit, MyEditingSupport.NONE));

		TableViewerColumn tc0 = new TableViewerColumn(this.viewer, SWT.NONE);
		tc0.getColumn().addSelectionListener(getSelectionAdapter(tc0.getColumn(), 1));
		tc0.getColumn().setWidth(140);
		tc0.getColumn().setText(Messages.getString("NOM") + " " + Messages.getString("FRANCAIS").toLowerCase());
		tc0.setLabelProvider(new ColumnLabelProvider() {

			public String getText(final Object element) {
				final XRessourceDef p = (XRessourceDef) element;
				return p.getNameFr();
			}
		});
		// Getter and setter are passed by name as Strings, so renaming them on XRessourceDef is
		// not caught by the compiler; the same holds for the other editing supports.
		tc0.setEditingSupport(new StringEditingSupport(this.viewer, getParentEditor(), "getNameFr", "setNameFr", MyEditingSupport.NONE));

		TableViewerColumn tc1 = new TableViewerColumn(this.viewer, SWT.NONE);
		tc1.getColumn().addSelectionListener(getSelectionAdapter(tc1.getColumn(), 2));
		tc1.getColumn().setWidth(140);
		tc1.getColumn().setText(Messages.getString("NOM") + " " + Messages.getString("ANGLAIS").toLowerCase());
		tc1.setLabelProvider(new ColumnLabelProvider() {

			public String getText(final Object element) {
				final XRessourceDef p = (XRessourceDef) element;
				return p.getNameEn();
			}
		});
		tc1.setEditingSupport(new StringEditingSupport(this.viewer, getParentEditor(), "getNameEn", "setNameEn", MyEditingSupport.NONE));

		TableViewerColumn tc2 = new TableViewerColumn(this.viewer, SWT.NONE);
		tc2.getColumn().addSelectionListener(getSelectionAdapter(tc2.getColumn(), 3));
		tc2.getColumn().setWidth(200);
		tc2.getColumn().setText("Type");
		tc2.setLabelProvider(new ColumnLabelProvider() {

			public String getText(final Object element) {
				final XRessourceDef q = (XRessourceDef) element;
				// getServiceType() is dereferenced, so every row needs a non-null service type to
				// be drawn.
				return q.getServiceType().toString();
			}
		});
		tc2.setEditingSupport(new EnumSetEditingSupport<XServiceType>(this.viewer, getParentEditor(), "getServiceType", "setServiceType",
				XServiceType.class, toolkit, MyEditingSupport.NONE));

		TableViewerColumn tcTx = new TableViewerColumn(this.viewer, SWT.NONE);
		tcTx.getColumn().addSelectionListener(getSelectionAdapter(tcTx.getColumn(), 4));
		tcTx.getColumn().setWidth(100);
		tcTx.getColumn().setText(Messages.getString("TAXE"));
		tcTx.setLabelProvider(new ColumnLabelProvider() {

			public String getText(final Object element) {
				final XRessourceDef p = (XRessourceDef) element;
				if (p.getTaxeDef() != null) {
					return p.getTaxeDef().toString();
				} else {
					return "";
				}
			}
		});
		// The tax choices are read from the plugin once, when the control is created.
		tcTx.setEditingSupport(new ComboBoxEditingSupport(this.viewer, getParentEditor(), "getTaxeDef", "setTaxeDef",
				XTaxeDef.class, RessourcePlugin.getDefault().getTaxeDefs().toArray(), null, MyEditingSupport.NONE));

		TableViewerColumn tc3 = new TableViewerColumn(this.viewer, SWT.NONE);
		tc3.getColumn().addSelectionListener(getSelectionAdapter(tc3.getColumn(), 5));
		tc3.getColumn().setWidth(80);
		tc3.getColumn().setText(Messages.getString("DEBUT"));
		tc3.setLabelProvider(new ColumnLabelProvider() {

			public String getText(final Object element) {
				final XRessourceDef p = (XRessourceDef) element;
				return p.getTarifDebut();
			}
		});
		tc3.setEditingSupport(new ChiffreEditingSupport(this.viewer, getParentEditor(), "getTarifDebut", "setTarifDebut", MyEditingSupport.NONE));

		TableViewerColumn tc4 = new TableViewerColumn(this.viewer, SWT.NONE);
		tc4.getColumn().addSelectionListener(getSelectionAdapter(tc4.getColumn(), 6));
		tc4.getColumn().setWidth(80);
		tc4.getColumn().setText(Messages.getString("FIN"));
		tc4.setLabelProvider(new ColumnLabelProvider() {

			public String getText(final Object element) {
				final XRessourceDef p = (XRessourceDef) element;
				return p.getTarifFin();
			}
		});
		tc4.setEditingSupport(new ChiffreEditingSupport(this.viewer, getParentEditor(), "getTarifFin", "setTarifFin", MyEditingSupport.NONE));

		parent.setFocus();

		// Cells open from the keyboard, and Tab moves across cells and on to the neighbouring row.
		TableViewerEditor.create(this.viewer, new ColumnViewerEditorActivationStrategy(this.viewer),
				ColumnViewerEditor.KEYBOARD_ACTIVATION | ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
				| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

		// A fresh, initialized definition is routed through the overridden add, which attaches it
		// to the resource and starts editing it.
		this.btnAddItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				final XRessourceDef newDef = new XRessourceDef();
				newDef.initialize();
				BaseRessourceDefControl.this.viewer.add(newDef);
			}
		});

		// Pressing the toggle adds the parent editor's hide-deleted filter again and releasing it
		// removes that filter, so deleted rows appear only while it is released.
		this.btnFilter.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent e) {
				final boolean value = ((Button) e.widget).getSelection();
				if (value) {
					BaseRessourceDefControl.this.viewer.addFilter(getParentEditor().getHideDeletedItems());
				} else {
					BaseRessourceDefControl.this.viewer.removeFilter(getParentEditor().getHideDeletedItems());
				}
			}
		});

		// Only the first selected element is forwarded; an empty selection passes null to the
		// detail control.
		this.viewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(final SelectionChangedEvent event) {
				final IStructuredSelection selection = (IStructuredSelection) BaseRessourceDefControl.this.viewer.getSelection();
				final XRessourceDef firstElement = (XRessourceDef) selection.getFirstElement();
				getParentEditor().ressourceDefDataControl.setRessourceDef(firstElement);
			}

		});
		// The add and filter buttons are stacked at the top left with a 50-pixel separator under
		// them, and the table fills the rest of the control to the right of the add button.
		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = btnW;
		this.btnAddItem.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.btnAddItem);
		data.left = new FormAttachment(0);
		data.width = btnW;
		this.btnFilter.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.btnFilter);
		data.left = new FormAttachment(0);
		data.width = 0;
		data.height = 50;
		separator.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(this.btnAddItem);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		this.viewer.getTable().setLayoutData(data);

		toolkit.adapt(this);

	}

	/**
	 * A null list empties the table and sets lstRessourceDef to null. A non-empty list also
	 * selects the first displayed row about 100 ms later.
	 */
	public void updateViewerInput(final IEditableDataObjectList<XRessourceDef> def) {
		System.out.println("updateViewerInput 1");
		Object[] items;
		if (def == null) {
			items = null;
		} else {
			items = def.toArray();
		}
		this.viewer.setInput(items);
		setLstRessourceDef(def);

		if (def != null && def.size() > 0) {
			// The delay lets the viewer finish applying the new input before the selection is
			// made.
			final Timer t = new Timer();
			TimerTask tt = new TimerTask() {
				public void run() {
					// TimerTask runs on the Timer's own thread, and SWT widgets may only be
					// touched on the UI thread, so the work is handed over with asyncExec.
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							// getElementAt(0) gives the top row after sorting and filtering; it
							// can be null, for example when every row is deleted and the
							// hide-deleted filter is on.
							final Object elementAt = BaseRessourceDefControl.this.viewer.getElementAt(0);
							if (elementAt != null) {
								BaseRessourceDefControl.this.viewer.setSelection(new StructuredSelection(elementAt), true);
							}
						}
					});
				};
			};
			t.schedule(tt, 100);
		}

	}

	/**
	 * Used by the editing supports, the filter button and the selection listener, all of which
	 * depend on the editor given to the constructor.
	 */
	public RessourceEditor getParentEditor() {
		return this.parentEditor;
	}

	public final IEditableDataObjectList<XRessourceDef> getLstRessourceDef() {
		return this.lstRessourceDef;
	}

	public final void setLstRessourceDef(final IEditableDataObjectList<XRessourceDef> lstRessourceDef) {
		this.lstRessourceDef = lstRessourceDef;
	}

	public final XRessource getRessource() {
		return this.ressource;
	}

	/**
	 * Must be called before rows are added, since the overridden add uses this value.
	 */
	public final void setRessource(final XRessource ressource) {
		this.ressource = ressource;
	}

}
