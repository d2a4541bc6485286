/*
 * Shows a list of integer ids one page at a time, fetching the objects of only the current page.
 * setIds cuts the id list into consecutive Page ranges of pageSize and loads the first. The
 * buttons' handlers, previous and next, move pageIndex and load that page. Loading passes the
 * page's slice of ids to the abstract loadPage(ICallback, List), which a subclass implements; its
 * callback fills the table or shows the error label on the UI thread. A generation counter, raised
 * by every load and by setIds, lets only the newest request change the display. setPageSize takes
 * effect only at the next setIds, since pages are built there alone.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.ICallback;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchColumn;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class PaginatedTable<E> extends Composite {
    /**
     * Starting value of pageSize, so 30 rows per page unless setPageSize is called before setIds.
     */
    private static final int PAGE_SIZE = 30;
    private static final Logger logger = Logger.getLogger(Page.class.getName());

    /**
     * A half-open range of positions in ids; with 65 ids and page size 30, setIds builds [0,30),
     * [30,60) and [60,65).
     */
    private static class Page {
        // start inclusive, end exclusive
        final int start, end;

        public Page(int start, int end) {
            this.start = start;
            this.end = end;
        }

    }

    private MyTable<E> table;
    private ProgressBar loadingProgressBar;
    private Label errorLabel;
    private MyButton btnNextPage;
    private MyButton btnPrevPage;
    private MyLabel lblPage;
    /**
     * Null until setIds is first called; every Page indexes into this list.
     */
    private List<Integer> ids;

    private int pageSize = PAGE_SIZE;
    private List<Page> pages = new ArrayList<PaginatedTable.Page>();
    // index in list of pages
    private int pageIndex;
    // incremented for each page request; only the latest request may fill the table
    private int loadGeneration;

    /**
     * Builds the widgets, then attaches them with a FormLayout; both buttons stay disabled until
     * setIds has built pages.
     */
    public PaginatedTable(Composite parent, int style) {
        super(parent, style);

        FormToolkit toolkit = UI.createToolKit(this);

        loadingProgressBar = new ProgressBar(this, SWT.INDETERMINATE | SWT.SMOOTH);
        loadingProgressBar.setVisible(false);

        errorLabel = new FontAwareLabel(this, "Erreur", SWT.CENTER | SWT.NO_BACKGROUND | SWT.WRAP, null);
        errorLabel.setVisible(false);

        table = new MyTable<E>(this, SWT.FULL_SELECTION | SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
        table.setLinesVisible(false);
        table.setHeaderVisible(false);
        // createTableColumns runs inside this constructor, so an override runs before the
        // subclass's own fields are initialised; it must run after table exists because the
        // default column is built on table.
        ProviderAR<E, String[]> tableLabelProvider = SearchColumn.toTableLabelProvider(createTableColumns());
        table.setLabelProvider(tableLabelProvider);
        toolkit.adapt(table.getControl());

        btnNextPage = new MyButton(this, ">>", SWT.PUSH, toolkit);
        btnNextPage.setEnabled(false);

        btnPrevPage = new MyButton(this, "<<", SWT.PUSH, toolkit);
        btnPrevPage.setEnabled(false);

        lblPage = new MyLabel(this, "", SWT.CENTER, toolkit);
        lblPage.setFont(SWT.BOLD | SWT.ITALIC, 0);

        toolkit.adapt(this);

        FormLayout layout = new FormLayout();
        layout.spacing = 5;
        setLayout(layout);

        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        // Ending the table at the button row keeps it filling all the space above the navigation
        // row.
        data.bottom = new FormAttachment(btnNextPage);
        table.setLayoutData(data);

        data = new FormData();
        // Centres the progress bar vertically on the table, from 20% to 80% of the width, so it
        // lies over the rows while a page loads.
        data.top = new FormAttachment(table.getControl(), 0, SWT.CENTER);
        data.left = new FormAttachment(20);
        data.right = new FormAttachment(80);
        loadingProgressBar.setLayoutData(data);

        data = new FormData();
        // The error label covers the area from 10% to 90% above the buttons, in front of the table
        // it hides.
        data.top = new FormAttachment(10);
        data.left = new FormAttachment(10);
        data.right = new FormAttachment(90);
        data.bottom = new FormAttachment(btnNextPage);
        errorLabel.setLayoutData(data);

        data = new FormData();
        data.bottom = new FormAttachment(100);
        data.right = new FormAttachment(100);
        data.width = 50;
        btnNextPage.setLayoutData(data);

        data = new FormData();
        data.bottom = new FormAttachment(100);
        data.left = new FormAttachment(0);
        data.width = 50;
        btnPrevPage.setLayoutData(data);

        data = new FormData();
        // The page label is centred on the button row and stretches between the two buttons.
        data.top = new FormAttachment(btnNextPage.getControl(), 0, SWT.CENTER);
        data.left = new FormAttachment(btnPrevPage.getControl());
        data.right = new FormAttachment(btnNextPage.getControl());
        lblPage.setLayoutData(data);

        btnNextPage.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                next();
            }
        });

        btnPrevPage.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                previous();
            }
        });
    }

    /**
     * Default columns: one untitled column showing String.valueOf of each element; subclasses
     * override this to give real columns.
     */
    @SuppressWarnings("unchecked")
    protected List<SearchColumn<E>> createTableColumns() {
        List<SearchColumn<E>> list = new ArrayList<SearchColumn<E>>();
        SearchColumn<E> column = new SearchColumn<E>(table, "") {

            @Override
            public String getText(E e) {
                return String.valueOf(e);
            }
        };
        list.add(column);
        return list;
    }

    /**
     * On the first page nothing is loaded, but the controls are still refreshed.
     */
    protected void previous() {
        if (pageIndex > 0) {
            pageIndex = Math.max(pageIndex - 1, 0);
            loadPage(pages.get(pageIndex));
        }
        updateNavigationControls();
    }

    /**
     * On the last page nothing is loaded; pages.size() - 1 is the last valid index.
     */
    protected void next() {
        if (pageIndex < pages.size() - 1) {
            pageIndex = Math.min(pageIndex + 1, pages.size() - 1);
            loadPage(pages.get(pageIndex));
        }
        updateNavigationControls();
    }

    /**
     * The label shows the page's 0-based inclusive start and exclusive end, e.g. "30 à 60 sur 65"
     * for the second of three pages; pages.get is reached only when ids is not empty, and setIds
     * then always builds at least one page.
     */
    private void updateNavigationControls() {
        btnPrevPage.setEnabled(pageIndex > 0);
        btnNextPage.setEnabled(pageIndex < pages.size() - 1);

        if (ids == null || ids.size() == 0) {
            lblPage.setText("Liste vide");
        } else {
            lblPage.setText(pages.get(pageIndex).start + " à " + pages.get(pageIndex).end + " sur " + ids.size());
        }
    }

    private void loadPage(final Page page) {
        // A view of ids, not a copy, handed to the subclass as the ids to fetch.
        final List<Integer> list = ids.subList(page.start, page.end);
        // Each callback keeps the generation it was made with and does nothing if a newer load or
        // setIds came first: after two quick clicks on next, generations 2 and 3 are pending, and
        // a late answer for 2 is dropped.
        final int generation = ++loadGeneration;
        loadingProgressBar.setVisible(true);
        errorLabel.setVisible(false);
        final Callback callback = new Callback() {

            @Override
            public void responseReceived(final ReturnObject response) {
                // The response may come on another thread, so widgets are touched only through the
                // display's UI thread.
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        loadingProgressBar.setVisible(false);
                        table.setEnabled(true);
                        // Unchecked cast: the subclass must answer with a List<E> in the response
                        // object.
                        fill((List<E>) response.getObj());
                    }
                });
            }

            @Override
            public void exception(final Exception e) {
                super.exception(e);
                Display.getDefault().asyncExec(new Runnable() {

                    @Override
                    public void run() {
                        if (generation != loadGeneration) {
                            return;
                        }
                        loadingProgressBar.setVisible(false);
                        // Falls back to the exception's class name when its message is blank, so
                        // the label is never empty.
                        errorLabel.setText(StringUtils.isBlank(e.getMessage())? e.getClass().getName(): e.getMessage());
                        errorLabel.setVisible(true);
                    }
                });
            }
        };

        callback.showMessage = false;

        // These catches handle failures thrown at once by the subclass call; the callback is
        // killed, and the error label replaces the progress bar.
        try {
            loadPage(callback, list);

        } catch (CannotConnectToServerException e) {
            loadingProgressBar.setVisible(false);
            errorLabel.setText(MessageUtil.CANNOT_CONNECT_TO_SERVER_MESSAGE);
            errorLabel.setVisible(true);
            callback.kill();

        } catch (Exception e) {
            logger.log(Level.SEVERE, "Failed to get object from ids " + page, e);
            callback.kill();
            loadingProgressBar.setVisible(false);
            errorLabel.setText(StringUtils.isBlank(e.getMessage())? e.getClass().getName(): e.getMessage());
            errorLabel.setVisible(true);
        }
    }

    /**
     * Subclasses fetch the objects for pageIds and report through callback: responseReceived with
     * a List<E>, or exception. They may also throw at once, as handled above.
     */
    protected abstract void loadPage(ICallback callback, List<Integer> pageIds) throws CannotConnectToServerException;

    /**
     * Override point for showing a loaded page; columns are widened to fit the new rows.
     */
    protected void fill(List<E> list) {
        table.setItems(list);
        UI.autoAdjustColumnWidthToContent(table.getControl());
    }

    @Override
    public boolean setFocus() {
        return table.setFocus();
    }

    public List<Integer> getIds() {
        return ids;
    }

    /**
     * An empty list leaves no pages, an empty table, the "Liste vide" label and any pending load
     * ignored.
     */
    public void clear() {
        setIds(Collections.<Integer>emptyList());
    }

    /**
     * ids must not be null, since its size is read. Raising loadGeneration discards answers still
     * pending for the previous list.
     */
    public void setIds(List<Integer> ids) {
        this.ids = ids;
        table.removeAll();
        loadGeneration++;
        loadingProgressBar.setVisible(false);
        pages.clear();
        int size = ids.size();
        // Ceiling division: 65 ids with page size 30 gives 2 + 1 = 3 pages, 60 gives 2, and 0
        // gives none.
        int nbPages = size / pageSize + (size % pageSize == 0? 0: 1);
        int start = 0;
        for (int i = 0; i < nbPages; i++) {
            // Math.min clips the last page to the list size, e.g. [60,65) instead of [60,90).
            Page page = new Page(start, Math.min(start + pageSize, size));
            pages.add(page);
            start += pageSize;
        }
        pageIndex = 0;
        updateNavigationControls();
        // With no pages nothing is requested and the table stays empty.
        if (pages.size() > 0) {
            loadPage(pages.get(pageIndex));
        }
    }

    public MyTable<E> getTable() {
        return table;
    }

    public int getPageSize() {
        return pageSize;
    }

    /**
     * Values below 1 are rejected, which keeps the division in setIds from failing; pages already
     * built are not changed.
     */
    public void setPageSize(int pageSize) {
        if (pageSize < 1) {
            throw new IllegalArgumentException(String.valueOf(pageSize));
        }
        this.pageSize = pageSize;
    }

}
