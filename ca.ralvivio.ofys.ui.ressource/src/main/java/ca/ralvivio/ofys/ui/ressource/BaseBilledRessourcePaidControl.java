/*
 * Shows the payments and credits recorded against one billed resource in an editable table and
 * keeps that resource's balance and billing status in step with them. The constructor lays out an
 * add button, a filter toggle and a sorted table. Pressing add calls addItem, which builds a
 * payment that the overridden viewer add fills from the current billed resource, appends to both
 * the viewer input and the resource's own list, then recalculates. Cell edits pass through the
 * overridden update, which also recalculates. The billed resource is read through the controller,
 * so setController must run before any payment is added or any recalculation happens.
 */
package ca.ralvivio.ofys.ui.ressource;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessource;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledRessourcePaid;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XBilledStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XModePaiement;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.ressource.cellediting.ComboBoxEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.MyEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.NumberEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.StringEditingSupport;
import ca.ralvivio.ofys.ui.ressource.cellediting.TaskEditingSupport;
import ca.ralvivio.ofys.ui.ressource.editor.BillingRessourceController;
import ca.ralvivio.util1.date.DateUtil;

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
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses supply showCurrent; the composite is its own layout parent, so the buttons and table
 * are laid out directly inside it.
 */
public abstract class BaseBilledRessourcePaidControl extends Composite {
    /**
     * Looked up once when the class loads and used as the header of the status column.
     */
    private static final String STATUS = Messages.getString("STATUS");
    /**
     * Holds the list last given to updateViewerInput, kept apart from the array the viewer
     * actually displays.
     */
    public IEditableDataObjectList<XBilledRessourcePaid> lstBilledRessourcePaid;
    public XBilledRessourcePaid ressourcePaid;
    protected Button btnAddItem;
    protected Button btnFilter;
    private TableViewer viewer;
    protected String szErrors;
    /**
     * Supplies the deleted-items filter and the dirty check, and is passed to every column's
     * editing support.
     */
    private FakeEditor parentEditor;
    protected BillingRessourceController controller;

    /**
     * The editor is stored before createMyControl runs because building the table already calls
     * getParentEditor.
     */
    public BaseBilledRessourcePaidControl(final Composite parent, final FakeEditor parentEditor, final FormToolkit toolkit) {
        super(parent, SWT.NONE);
        this.parentEditor = parentEditor;
        createMyControl(this, toolkit);
    }

    /**
     * Builds every widget, column and listener in one pass; the filter is added before any input
     * is set so deleted rows never show on first display.
     */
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
        btnAddItem = new Button(parent, SWT.CENTER | SWT.PUSH);
        // Buttons are 45 pixels wide with a heavy plus glyph, or 35 pixels with a plain "+" on
        // Windows.
        int btnW = 45;
        if (UI.OS_WINDOWS) {
            btnW = 35;
            btnAddItem.setText("+");
        } else {
            btnAddItem.setText("\u2795");
        }
        btnAddItem.setToolTipText(Messages.getString("CLIQUER_POUR_PMT_OU_CREDIT"));
        btnFilter = new Button(parent, SWT.TOGGLE);
        btnFilter.setText("F");
        // The toggle starts pressed to match the hide-deleted filter added to the viewer below.
        btnFilter.setSelection(true);
        btnFilter.setToolTipText(Messages.getString("FILTER_TTT"));
        viewer = new TableViewer(parent, SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.FULL_SELECTION | SWT.BORDER) {
            @Override
            public void add(final Object element) {
                final XBilledRessourcePaid xd = (XBilledRessourcePaid) element;
                xd.setBilledRessource(getBilledRessource());
                // A new payment is pre-filled with the whole remaining balance, e.g. a solde of
                // 40.00 gives a payment of 40.00.
                xd.setPaid(getBilledRessource().getSolde());
                xd.setCreatedDatetime(DateUtil.now());
                xd.setNote("");
                // The row is put in the table, in the viewer's array input and in the resource's
                // list; the list must come before the recalculation because the sum reads that
                // list.
                add(new Object[] { xd });
                BaseViewerComposite.appendToInput(this, xd);
                getBilledRessource().lstBilledRessourcePaid.add(xd);
                calculateSoldeFromPaidData();
                getParentEditor().checkDirty();
                // Focuses the table, selects the new row and opens the editor on column 1, the
                // payment type, so the user can change it at once.
                viewer.getTable().setFocus();
                viewer.setSelection(new StructuredSelection(xd));
                viewer.editElement(xd, 1);
            }

            @Override
            public void update(final Object element, final String[] properties) {
                // Every cell edit that goes through update also refreshes the solde and status.
                super.update(element, properties);
                calculateSoldeFromPaidData();
            }
        };
        viewer.getTable().setHeaderVisible(true);
        viewer.getTable().setLinesVisible(true);
        viewer.addFilter(getParentEditor().getHideDeletedItems());
        viewer.setContentProvider(ArrayContentProvider.getInstance());
        // Rows are ordered by creation time, oldest first.
        viewer.setComparator(new ViewerComparator() {
            @Override
            public int compare(final Viewer viewer, final Object o1, final Object o2) {
                final XBilledRessourcePaid e1 = (XBilledRessourcePaid) o1;
                final XBilledRessourcePaid e2 = (XBilledRessourcePaid) o2;
                return e1.getCreatedDatetime().compareTo(e2.getCreatedDatetime());
            }
        });

        // ******************************************************************
        // First column is the status (active or deleted)
        // ******************************************************************
        TableViewerColumn tcB = new TableViewerColumn(viewer, SWT.NONE);
        tcB.getColumn().setWidth(60);
        tcB.getColumn().setText(STATUS);
        tcB.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                // Returning null text leaves only the icon in this column.
                return null;
            }

            @Override
            public Image getImage(final Object element) {
                Image image = null;
                XBilledRessourcePaid p = (XBilledRessourcePaid) element;
                // Rows without a modification status show no icon at all.
                if (p.getModificationStatus() == null) {
                    return null;
                }
                if (Boolean.TRUE.equals(p.getIsDeleted())) {
                    image = ResourceGetter.getImage("images/inactive.png");
                } else {
                    image = ResourceGetter.getImage("images/icon-active.gif");
                }
                return image;
            }
        });
        // Every column uses READ_ONLY_IF_NOT_NEW for its editing support.
        tcB.setEditingSupport(new TaskEditingSupport(viewer, getParentEditor(), toolkit, MyEditingSupport.READ_ONLY_IF_NOT_NEW));

        // ******************************************************************
        // Second column is the type for the payment
        // ******************************************************************
        TableViewerColumn tcMethodPmt = new TableViewerColumn(viewer, SWT.NONE);
        tcMethodPmt.getColumn().setWidth(90);
        tcMethodPmt.getColumn().setText(Messages.getString("TYPE"));
        tcMethodPmt.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                final XBilledRessourcePaid q = (XBilledRessourcePaid) element;
                if (q.getModePaiement() != null) {
                    return q.getModePaiement().toString();
                }
                return "";
            }
        });
        // The combo offers every XModePaiement value, read and written through getModePaiement and
        // setModePaiement.
        tcMethodPmt.setEditingSupport(new ComboBoxEditingSupport(viewer, getParentEditor(), "getModePaiement", "setModePaiement", XModePaiement.class,
        XModePaiement.values(), null, MyEditingSupport.READ_ONLY_IF_NOT_NEW));

        // ******************************************************************
        // Third column is the amount paid
        // ******************************************************************
        TableViewerColumn tcPaid = new TableViewerColumn(viewer, SWT.NONE);
        tcPaid.getColumn().setWidth(70);
        tcPaid.getColumn().setAlignment(SWT.RIGHT);
        tcPaid.getColumn().setText("- $ -");
        tcPaid.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                XBilledRessourcePaid p = (XBilledRessourcePaid) element;
                // The amount is shown with BigDecimal's own toString.
                return p.getPaid().toString();
            }
        });
        tcPaid.setEditingSupport(new NumberEditingSupport(viewer, getParentEditor(), "getPaid", "setPaid", BigDecimal.class, MyEditingSupport.READ_ONLY_IF_NOT_NEW));

        // ******************************************************************
        // Fourth column is the note relative to the payment
        // ******************************************************************
        TableViewerColumn tcNote = new TableViewerColumn(viewer, SWT.NONE);
        tcNote.getColumn().setWidth(200);
        tcNote.getColumn().setText(Messages.getString("NOTE"));
        tcNote.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                XBilledRessourcePaid p = (XBilledRessourcePaid) element;
                return p.getNote();
            }
        });
        tcNote.setEditingSupport(new StringEditingSupport(viewer, getParentEditor(), "getNote", "setNote", MyEditingSupport.READ_ONLY_IF_NOT_NEW));
        
        // ******************************************************************
        // Fifth column is the date and time of this entry
        // ******************************************************************
        TableViewerColumn tcDatePaid = new TableViewerColumn(viewer, SWT.NONE);
        tcDatePaid.getColumn().setWidth(130);
        tcDatePaid.getColumn().setText(Messages.getString("DATE"));
        tcDatePaid.setLabelProvider(new ColumnLabelProvider() {
            @Override
            public String getText(final Object element) {
                XBilledRessourcePaid p = (XBilledRessourcePaid) element;
                // Uses the user's date format followed by a 24-hour time, e.g. the date plus "
                // 14:05".
                String formattedCreatedDate = DateUtil.format(p.getCreatedDatetime(), FormatDateProvider.getFormatDate().toString() + " HH:mm");
                return formattedCreatedDate;
            }
        });
        tcDatePaid.setEditingSupport(new NumberEditingSupport(viewer, getParentEditor(), "getCreatedDatetime", null, Long.class, MyEditingSupport.READ_ONLY_IF_NOT_NEW));

        parent.setFocus();
        // Installs cell editing on the table with the default activation strategy.
        TableViewerEditor.create(viewer, new ColumnViewerEditorActivationStrategy(viewer), 30);

        // Add listeners
        btnAddItem.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Passing null makes addItem fall back to COMPTANT.
                addItem(null);
            }
        });
        btnFilter.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(final SelectionEvent e) {
                // Pressed shows only non-deleted rows; released removes the filter and shows them
                // all.
                boolean bSelection = ((Button) e.widget).getSelection();
                if (bSelection) {
                    viewer.addFilter(getParentEditor().getHideDeletedItems());
                } else {
                    viewer.removeFilter(getParentEditor().getHideDeletedItems());
                }
            }
        });
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(final SelectionChangedEvent event) {
                // Only writes the first selected payment to standard output.
                IStructuredSelection selection = (IStructuredSelection) viewer.getSelection();
                XBilledRessourcePaid firstElement = (XBilledRessourcePaid) selection.getFirstElement();
                System.out.println("selectionChanged: " + firstElement);
            }
        });

        // Layout the buttons
        FormData data = new FormData();
        // The add button sits top-left, the filter button under it, and the table fills the rest
        // to the right and bottom edges.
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

        // Gives the composite the form toolkit's look.
        toolkit.adapt(this);
    }

    /**
     * A null list clears the table; otherwise the table shows the list's elements as an array.
     */
    public void updateViewerInput(final IEditableDataObjectList<XBilledRessourcePaid> def) {
        System.out.println("updateViewerInput 1");
        if (def != null) {
            Object[] items = def.toArray();
            viewer.setInput(items);
        } else {
            viewer.setInput(null);
        }
        setLstBilledRessourcePaid(def);
        // Force the first
        if (def != null && def.size() > 0) {
            // With at least one row, a selection of the first row is scheduled 100 ms later.
            Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // The TimerTask runs on a background thread, so the selection is passed to the
                    // SWT UI thread, which is the only one allowed to touch widgets.
                    Display.getDefault().asyncExec(new Runnable() {
                        @Override
                        public void run() {
                            // Index 0 is taken after sorting and filtering, so this selects the
                            // oldest visible payment and scrolls it into view.
                            final Object first = viewer.getElementAt(0);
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

    public final BillingRessourceController getController() {
        return controller;
    }

    public void setController(final BillingRessourceController controller) {
        this.controller = controller;
    }

    public FakeEditor getParentEditor() {
        return parentEditor;
    }

    public final IEditableDataObjectList<XBilledRessourcePaid> getLstRessourceDefData() {
        return lstBilledRessourcePaid;
    }

    public final void setLstBilledRessourcePaid(final IEditableDataObjectList<XBilledRessourcePaid> lstRessourceDef) {
        this.lstBilledRessourcePaid = lstRessourceDef;
    }

    /**
     * Always asks the controller, so the result follows whichever billed resource the controller
     * holds at that moment.
     */
    public final XBilledRessource getBilledRessource() {
        return getController().getCurrentBilledRessource();
    }

    public abstract void showCurrent();

    public void addItem(final XModePaiement modePmt) {
        // Nothing happens when the controller has no current billed resource.
        if (getBilledRessource() != null) {
            XBilledRessourcePaid newDef = new XBilledRessourcePaid();
            newDef.initialize();
            if (modePmt != null) {
                newDef.setModePaiement(modePmt);
            } else {
                newDef.setModePaiement(XModePaiement.COMPTANT);
            }
            // Goes through the overridden viewer add, which fills in the remaining defaults and
            // recalculates.
            viewer.add(newDef);
        }
    }

    /**
     * Calculates the balance from the paid items and updates the billing status
     */
    public void calculateSoldeFromPaidData() {
        // Sums only items whose isDeleted is exactly FALSE and whose amount is not null; a null
        // flag counts like a deleted item.
        BigDecimal paid = new BigDecimal(0);
        for (final XBilledRessourcePaid paidItem : getBilledRessource().lstBilledRessourcePaid) {
            BigDecimal paidAmount = paidItem.getPaid();
            if (Boolean.FALSE.equals(paidItem.isDeleted)) {
                if (paidAmount != null) {
                    paid = paid.add(paidAmount);
                }
            }
        }
        // Example: grand total 100.00, live payments of 30.00 and 20.00 and a deleted 50.00 give
        // paid 50.00 and solde 50.00.
        BigDecimal solde = getBilledRessource().getGrandTotal().subtract(paid);
        // The solde is rounded to cents, half up, e.g. 33.335 becomes 33.34.
        solde = solde.setScale(2, BigDecimal.ROUND_HALF_UP);
        getBilledRessource().setSolde(solde);

        // The zero test comes first, so a grand total of 0 with no payments ends as PMT_COMPLET,
        // not NON_PAYE; compareTo ignores scale, so 0.00 counts as zero.
        if (BigDecimal.ZERO.compareTo(getBilledRessource().getSolde()) == 0) {
            if (!XBilledStatus.PMT_COMPLET.equals(getBilledRessource().getStatus())) {
                getBilledRessource().setStatus(XBilledStatus.PMT_COMPLET);
            }
        } else {
            // With no live payments the solde equals the grand total and the status becomes
            // NON_PAYE.
            if (getBilledRessource().getSolde().compareTo(getBilledRessource().getGrandTotal()) == 0) {
                if (!XBilledStatus.NON_PAYE.equals(getBilledRessource().getStatus())) {
                    getBilledRessource().setStatus(XBilledStatus.NON_PAYE);
                }
            } else {
                // A positive solde below the grand total, such as 50.00 of 100.00, gives
                // PMT_PARTIEL; a negative solde matches no branch and keeps the old status.
                if (getBilledRessource().getSolde().compareTo(BigDecimal.ZERO) == 1) {
                    if (!XBilledStatus.PMT_PARTIEL.equals(getBilledRessource().getStatus())) {
                        getBilledRessource().setStatus(XBilledStatus.PMT_PARTIEL);
                    }
                }
            }
        }
    }

}
