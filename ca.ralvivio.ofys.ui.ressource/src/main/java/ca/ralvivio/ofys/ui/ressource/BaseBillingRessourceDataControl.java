/*
 * Shows the billing data rows of one billing resource in an editable SWT table, with an add button
 * and a toggle that applies or removes the editor's hide-deleted filter. createMyControl builds
 * every widget once: the columns, their label and editing supports, the button listeners and the
 * form layout. New rows come from the add button and pass through the overridden TableViewer.add.
 * That method stamps each row, puts it into the table, the viewer input and the resource's
 * billingRessourceDatas, then opens it for editing. Most editing is refused once the current
 * resource's getBilledRessource() is non-null. updateViewerInput supplies the rows, and
 * setBillingRessource stores the resource before calling the subclass's showCurrent.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessourceData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBillingRessourceDataTaxe;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.ressource.cellediting.MyEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.NumberEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.StringEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.TaskEditingSupport;
import ca.ralvivio.ofys.ui.ressource.editor.BillingRessourceController;
import ca.ralvivio.util1.date.DateUtil;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses supply showCurrent, which setBillingRessource calls after the new resource is stored.
 */
public abstract class BaseBillingRessourceDataControl extends Composite {
    private static final String STATUS = Messages.getString("STATUS");
    /**
     * Holds the list last passed to updateViewerInput, including null; the table itself shows the
     * array built from it.
     */
    public IEditableDataObjectList<XBillingRessourceData> lstBillingRessourceData;
    /**
     * Null until setBillingRessource is called; the add handler and updateViewerInput treat null
     * as "nothing to edit".
     */
    public XBillingRessource billingRessource;
    protected Button btnAddItem;
    protected Button btnFilter;
    private TableViewer viewer;
    protected String szErrors;
    private FakeEditor parentEditor;
    private BillingRessourceController controller;

    public BaseBillingRessourceDataControl(Composite parent, FakeEditor parentEditor, FormToolkit toolkit) {
        super(parent, SWT.NONE);

        this.parentEditor = parentEditor;
        createMyControl(this, toolkit);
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
        // The same width is used for both buttons in the layout below: 35 on Windows, where a
        // plain "+" is shown, and 45 elsewhere, where the heavy plus sign U+2795 is shown.
        int btnW = 45;

        if (UI.OS_WINDOWS) {
            btnW = 35;
            btnAddItem.setText("+");
        } else {
            btnAddItem.setText("\u2795");
        }

        btnFilter = new Button(parent, SWT.TOGGLE);
        btnFilter.setText("F");
        // Starts pressed so that it matches the filter added to the viewer below; the toggle
        // listener relies on the two staying in step.
        btnFilter.setSelection(true);
        btnFilter.setToolTipText(Messages.getString("FILTER_TTT"));

        // Every single-object add, including the one from the add button, passes through this
        // override, which prepares the row before it is shown.
        viewer = new TableViewer(parent, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL) {
            @Override
            public void add(Object element) {
                XBillingRessourceData xd = (XBillingRessourceData) element;

                // One timestamp is taken so that the row and all of its tax rows get the same
                // created time; this replaces any created time the caller had set.
                Long now = DateUtil.now();

                xd.setCreatedDatetime(now);
                xd.setBillingRessource(getBillingRessource());
                xd.setNote("");

                for (XBillingRessourceDataTaxe xbrdt : xd.billingRessourceDataTaxes) {
                    xbrdt.setCreatedDatetime(now);
                }

                // Calls the array overload, which inserts into the table without coming back into
                // this override. The row is then handed to BaseViewerComposite.appendToInput and
                // added to the resource's own list.
                add(new Object[]{xd});
                BaseViewerComposite.appendToInput(this, xd);

                getBillingRessource().billingRessourceDatas.add(xd);

                // The dirty check runs after the model list has changed, so the editor sees the
                // new row.
                getParentEditor().checkDirty();
                viewer.getTable().setFocus();
                viewer.setSelection(new StructuredSelection(xd));
                // editElement needs the row to be in the viewer already, so this comes last.
                // Column index 1 is the date column, because index 0 is the status column.
                viewer.editElement(xd, 1);
            }

            @Override
            public void update(Object element, String[] properties) {
                super.update(element, properties);
            }
        };

        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);

        // The toggle listener later removes this by asking getHideDeletedItems for the filter
        // again, so the two calls must return the same filter object.
        viewer.addFilter(getParentEditor().getHideDeletedItems());
        viewer.setContentProvider(ArrayContentProvider.getInstance());

        // Sorts newest first. For created times 1000 and 2000, 2000.compareTo(1000) is positive,
        // so the row at 1000 goes after the row at 2000. Every row must have a non-null created
        // time.
        viewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(Viewer viewer, Object o1, Object o2) {
                XBillingRessourceData e1 = (XBillingRessourceData) o1;
                XBillingRessourceData e2 = (XBillingRessourceData) o2;

                int s = e2.getCreatedDatetime().compareTo(e1.getCreatedDatetime());

                return s;
            }
        });

        TableViewerColumn tcStatus = new TableViewerColumn(viewer, SWT.NONE);
        tcStatus.getColumn().setWidth(60);
        tcStatus.getColumn().setText(STATUS);

        // This column draws only an icon: none while getModificationStatus() is null, the inactive
        // image for deleted rows, and the active image otherwise.
        tcStatus.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                return null;
            }

            @Override
            public Image getImage(Object element) {
                XBillingRessourceData p = (XBillingRessourceData) element;

                if (p.getModificationStatus() == null)
                    return null;

                if (Boolean.TRUE.equals(p.getIsDeleted()))
                    return ResourceGetter.getImage("images/inactive.png");

                return ResourceGetter.getImage("images/icon-active.gif");
            }
        });

        tcStatus.setEditingSupport(new TaskEditingSupport(viewer, getParentEditor(), toolkit, MyEditingSupport.NONE) {
            @Override
            protected boolean canEdit(Object element) {
                // A row's status can change only while the resource has no billed resource;
                // otherwise TaskEditingSupport's own rule decides.
                if (getBillingRessource().getBilledRessource() == null) {
                    return super.canEdit(element);
                } else {
                    return false;
                }
            }
        });

        TableViewerColumn tc2 = new TableViewerColumn(viewer, SWT.NONE);
        tc2.getColumn().setWidth(130);
        tc2.getColumn().setText(Messages.getString("DATE"));

        tc2.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                XBillingRessourceData p = (XBillingRessourceData) element;

                // Uses the user's preferred date pattern with " HH:mm" appended, so both the day
                // and the time of each row are shown.
                String formattedCreatedDate = DateUtil.format(p.getCreatedDatetime(), FormatDateProvider.getFormatDate().toString() + " HH:mm");
                return formattedCreatedDate;
            }
        });

        tc2.setEditingSupport(new NumberEditingSupport(viewer, getParentEditor(), "getCreatedDatetime", null, Long.class, MyEditingSupport.NONE));

        TableViewerColumn tc6 = new TableViewerColumn(viewer, SWT.NONE);
        tc6.getColumn().setWidth(70);
        tc6.getColumn().setAlignment(SWT.RIGHT);
        tc6.getColumn().setText(Messages.getString("PRIX"));

        tc6.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                XBillingRessourceData p = (XBillingRessourceData) element;
                return p.getPrix().toString();
            }
        });

        tc6.setEditingSupport(new NumberEditingSupport(viewer, getParentEditor(), "getPrix", "setPrix", BigDecimal.class, MyEditingSupport.NONE) {
            @Override
            protected boolean canEdit(Object element) {
                // The price can be typed only on an unbilled resource whose definition has a
                // per-unit price of zero. compareTo ignores scale, so a value of 0.00 also counts
                // as zero.
                if (getBillingRessource().getBilledRessource() == null && BigDecimal.ZERO.compareTo(getBillingRessource().getRessourceDefData().getPrixParUnit()) == 0) {
                    return super.canEdit(element);
                } else {
                    return false;
                }
            }
        });

        TableViewerColumn tcEscompte = new TableViewerColumn(viewer, SWT.NONE);
        tcEscompte.getColumn().setWidth(70);
        tcEscompte.getColumn().setAlignment(SWT.RIGHT);
        tcEscompte.getColumn().setText(Messages.getString("ESCOMPTE"));
        tcEscompte.getColumn().setToolTipText(Messages.getString("RABAIS_AUTORISE"));

        tcEscompte.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                XBillingRessourceData p = (XBillingRessourceData) element;
                return p.getEscompte().toString();
            }
        });

        tcEscompte.setEditingSupport(new NumberEditingSupport(viewer, getParentEditor(), "getEscompte", "setEscompte", BigDecimal.class, MyEditingSupport.NONE) {
            @Override
            protected boolean canEdit(Object element) {
                if (getBillingRessource().getBilledRessource() == null) {
                    return super.canEdit(element);
                } else {
                    return false;
                }
            }

            @Override
            protected void setValue(Object element, Object v) {
                BigDecimal c = null;

                if (v != null && (v instanceof String)) {
                    String s = (String) v;
                    try {
                        BigDecimal b = BigDecimal.valueOf(Double.valueOf(s));
                        c = b.min(getBillingRessource().getRessourceDefData().getEscompteMax());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                super.setValue(element, c == null ? null : c.toString());
            };
        });

        TableViewerColumn tcNote = new TableViewerColumn(viewer, SWT.NONE);
        tcNote.getColumn().setWidth(200);
        tcNote.getColumn().setText(Messages.getString("NOTE"));

        tcNote.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(Object element) {
                XBillingRessourceData p = (XBillingRessourceData) element;
                return p.getNote();
            }
        });

        tcNote.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getNote", "setNote", MyEditingSupport.READ_ONLY_IF_NOT_NEW));

        parent.setFocus();

        // Lets the user tab across cells and on to neighbouring rows, move between rows, and open
        // editors from the keyboard.
        TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer), ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);

        btnAddItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Does nothing when no resource is set or when the resource is already billed;
                // updateViewerInput also disables the button in these cases.
                if (getBillingRessource() == null || getBillingRessource().getBilledRessource() != null)
                    return;

                final XBillingRessource x = getBillingRessource();
                final XRessourceDefData rdd = x.getRessourceDefData();

                Long startTime = DateUtil.now();
                long duree = rdd.getUnit().getDureeInMs();
                // The start time defaults to now. When the unit has a positive duration and rows
                // already exist, the resource's list is sorted newest first in place, and the
                // start becomes the newest row's time plus one duration. For example, a newest row
                // at 10:00 with a 15-minute unit gives 10:15.
                if (duree > 0 && !x.billingRessourceDatas.isEmpty()) {
                    List<XBillingRessourceData> lstBRD = x.billingRessourceDatas;
                    Collections.sort(lstBRD, new Comparator<XBillingRessourceData>() {
                        @Override
                        public int compare(XBillingRessourceData left, XBillingRessourceData right) {
                            return right.createdDatetime.compareTo(left.createdDatetime);
                        }
                    });
                    startTime = lstBRD.get(0).createdDatetime + duree;
                }

                XBillingRessourceData xd = new XBillingRessourceData();
                xd.setCreatedDatetime(startTime);
                xd.setBillingRessource(x);
                xd.setEscompte(new BigDecimal(0));
                // The price starts as the initial base price plus the per-unit price; for example,
                // 20 plus 5 gives 25.
                xd.setPrix(rdd.getPrixBaseInitial().add(rdd.getPrixParUnit()));
                xd.setNew();

                // Goes through the overridden add above, which also sets the created time, the
                // billing resource and an empty note before showing the row.
                viewer.add(xd);
            }
        });

        btnFilter.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // While the toggle is pressed the hide-deleted filter applies; releasing it shows
                // all rows.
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
                // Only prints the first selected row to standard output; an empty selection prints
                // null.
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                XBillingRessourceData firstElement = (XBillingRessourceData) selection.getFirstElement();
                System.out.println("selectionChanged: " + firstElement);
            }
        });

        // The add button sits at the top left, the filter toggle sits under it, and the table
        // fills the rest of the control to the right of the add button, reaching down to the
        // bottom edge.
        FormData data = new FormData();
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

    public final BillingRessourceController getController() {
        return this.controller;
    }

    public void setController(BillingRessourceController controller) {
        this.controller = controller;
    }

    /**
     * A null list clears the table. The add button is enabled only when a resource is set and it
     * is unbilled, so setBillingRessource must be called before this method for the button state
     * to be correct.
     */
    public void updateViewerInput(IEditableDataObjectList<XBillingRessourceData> def) {
        if (def != null) {
            viewer.setInput(def.toArray());
        } else {
            viewer.setInput(null);
        }

        setLstBillingRessourceData(def);

        boolean canEdit = getBillingRessource() != null && getBillingRessource().getBilledRessource() == null;
        btnAddItem.setEnabled(canEdit);
    }

    public FakeEditor getParentEditor() {
        return this.parentEditor;
    }

    public final IEditableDataObjectList<XBillingRessourceData> getLstBillingRessourceData() {
        return this.lstBillingRessourceData;
    }

    public final void setLstBillingRessourceData(IEditableDataObjectList<XBillingRessourceData> lstBillingRessourceData) {
        this.lstBillingRessourceData = lstBillingRessourceData;
    }

    public final XBillingRessource getBillingRessource() {
        return this.billingRessource;
    }

    /**
     * The resource is stored before showCurrent runs, so the subclass already sees the new value
     * when it refreshes.
     */
    public final void setBillingRessource(XBillingRessource billingRessource) {
        this.billingRessource = billingRessource;
        showCurrent();
    }

    public abstract void showCurrent();

}
