/*
 * Shows a searchable popup list of propositions under a control, opened or refreshed by Ctrl+Space
 * or a right click on that control. Text in the search field is passed to the proposer to fetch
 * propositions. Text in the filter field then narrows them with a substring match on name or
 * description. The table's data holds the list currently shown, and select and selectThisOne index
 * into it. Selecting a row shows its description. Enter or a double click hands the proposition to
 * the subclass's selectElement and hides the popup. When nothing is left to show, one of the two
 * null propositions fills the list, so after a refresh it holds at least one row.
 */
package ca.ralvivio.ofys.ui.controls.assistant;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.FontAwareShell;
import ca.ralvivio.ofys.ui.controls.FontAwareTable;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.controls.popup.PopupFeature;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public abstract class AssistantPopup<P> extends PopupFeature {

    /**
     * Supplies the propositions for the current search word and the optional legend entries.
     */
    private AssistantProposer<P> proposer;
    private MyText txtSearch;
    private MyText txtFilter;
    private MyText txtDescription;
    private Table list;
    private NullAssistantProposition<P> nullAssistantProposition;
    private NullAssistantProposition<P> nullAssistantPropsitionFilter;
    /**
     * Copy of the proposer's unfiltered result from the latest refresh; it tells "nothing found"
     * apart from "everything filtered out".
     */
    private List<AssistantProposition<P>> actualPropositionList;
    private static final Color BG_COLOR = ResourceGetter.getColor(201, 156, 71);
    private static final Color INNER_COLOR = ResourceGetter.getColor(242, 232, 187);
    private static final Color TEXT_COLOR = ResourceGetter.getColor(31, 32, 25);
    private static final Color SEARCH_COLOR = ResourceGetter.getColor(255, 255, 255);
    /**
     * Fixed popup height in pixels, passed to setPopupSizeY.
     */
    private static final int HEIGHT = 250;
    private static final String FILTRE_PAR_CONTENU = Messages.getString("FILTRE_PAR_CONTENU");
    private static final String RECHERCHE_PAR_NOM = Messages.getString("RECHERCHE_PAR_NOM");

    /**
     * 
     * @param nullAssistantPropsition
     *            shown when the proposer finds nothing
     * @param nullAssistantPropsitionFilter
     *            shown when the filter removes every proposition
     */
    public AssistantPopup(Control c, AssistantProposer<P> proposer, NullAssistantProposition<P> nullAssistantPropsition, NullAssistantProposition<P> nullAssistantPropsitionFilter) {
        // showPopupDown makes computePopupLocation place the popup below the control. The trigger
        // listeners are attached here, to the base control, so they exist before any popup shell
        // is created.
        super(c);
        this.proposer = proposer;
        showPopupDown = true;
        setControlListner();
        nullAssistantProposition = nullAssistantPropsition;
        this.nullAssistantPropsitionFilter = nullAssistantPropsitionFilter;
    }

    @Override
    protected Shell createPopupControlOverride(Shell parent) {
        // The shell is parented to the base control's shell, not to the parent argument.
        final FontAwareShell shell = new FontAwareShell(getControl().getShell(), SWT.BORDER);
        // Registration with ResourceGetter is undone in the dispose listener below; the two calls
        // must stay paired.
        ResourceGetter.addListener(shell);
        list = new FontAwareTable(shell, SWT.SINGLE | SWT.V_SCROLL);
        txtSearch = new MyText(shell, SWT.FLAT | SWT.SINGLE);
        txtFilter = new MyText(shell, SWT.FLAT | SWT.SINGLE);
        txtDescription = new MyText(shell, SWT.FLAT | SWT.V_SCROLL | SWT.WRAP | SWT.READ_ONLY);

        txtFilter.setToolTipText(FILTRE_PAR_CONTENU);
        txtFilter.setMessage(FILTRE_PAR_CONTENU);
        txtSearch.setToolTipText(RECHERCHE_PAR_NOM);
        txtSearch.setMessage(RECHERCHE_PAR_NOM);

        shell.setBackground(BG_COLOR);
        txtSearch.setBackground(SEARCH_COLOR);
        txtFilter.setBackground(SEARCH_COLOR);
        list.setForeground(TEXT_COLOR);
        list.setBackground(INNER_COLOR);
        txtDescription.setForeground(TEXT_COLOR);
        txtDescription.setBackground(INNER_COLOR);
        txtDescription.setText("b");

        // Tab moves only between the search and filter fields; the list and the description are
        // left out of tab traversal.
        shell.setTabList(new Control[] { txtSearch.getControl(), txtFilter.getControl() });
        // Runs after the text fields exist, so the search field receives getOpenText and the
        // filter is cleared.
        this.setIntialText();
        Composite legend = null;

        // A legend row is built only when the proposer returns at least one LegendControl;
        // otherwise legend stays null and the layout below falls back to the shell bottom.
        LegendControl[] legends = proposer.getLegendControl();
        if (legends != null && legends.length > 0) {
            legend = new Composite(shell, SWT.FLAT);
            legend.setBackground(INNER_COLOR);
            legend.setBackgroundMode(SWT.INHERIT_FORCE);

            FillLayout fl = new FillLayout();
            legend.setLayout(fl);
            for (LegendControl lc : legends) {
                lc.getControl(legend);
            }
        }

        int w = getBaseControlWidth();

        FormLayout layout = new FormLayout();
        layout.marginBottom = 1;
        layout.marginTop = 1;
        layout.marginLeft = 1;
        layout.marginRight = 1;
        layout.spacing = 1;
        shell.setLayout(layout);

        // Layout: search takes the left quarter of the top row and filter runs from search to the
        // middle. The list sits below them on the left half. The description fills the right half
        // from the top down to the list's bottom. The legend spans the full width at the bottom.
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(25);
        txtSearch.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(txtSearch.getControl());
        data.right = new FormAttachment(50);
        txtFilter.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtFilter.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(50);
        if (legend != null)
            data.bottom = new FormAttachment(legend);
        else
            data.bottom = new FormAttachment(100);
        list.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(list);
        data.right = new FormAttachment(100);
        // Bottom edge aligned with the list's bottom so both columns end at the same height.
        data.bottom = new FormAttachment(list, 0, SWT.BOTTOM);
        txtDescription.setLayoutData(data);

        if (legend != null) {
            data = new FormData();
            data.left = new FormAttachment(0);
            data.right = new FormAttachment(100);
            data.bottom = new FormAttachment(100);
            legend.setLayoutData(data);
        }

        shell.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                ResourceGetter.removeListener(shell);
            }

        });
        final Table li = list;
        // A row chosen in the table itself also refreshes the description through select.
        list.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                int si = li.getSelectionIndex();
                select(si);

            }

        });
        list.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseDoubleClick(MouseEvent e) {
                selectThisOne();

            }

        });
        // Every key release except the arrows and a plain Enter/Return re-queries the list. Those
        // keys are handled in keyPressed. Re-querying on them would reset the selection to row 0
        // via refreshList. Enter with a modifier does re-query.
        txtSearch.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.keyCode != SWT.ARROW_DOWN && e.keyCode != SWT.ARROW_UP && (e.character != '\n' && e.character != '\r' || e.stateMask != 0)) {
                    refreshList();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ARROW_DOWN) {
                    selectNext();
                    // doit = false keeps the arrow key from acting inside the text field.
                    e.doit = false;
                } else if (e.keyCode == SWT.ARROW_UP) {
                    selectPrev();
                    e.doit = false;
                } else if ((e.character == '\n' || e.character == '\r') && e.stateMask == 0) {
                    // Only an unmodified Enter or Return commits the selected proposition.
                    selectThisOne();
                }
            }

        });
        // The filter field uses the same key handling as the search field, so navigation and
        // commit work from either.
        txtFilter.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                if (e.keyCode != SWT.ARROW_DOWN && e.keyCode != SWT.ARROW_UP && (e.character != '\n' && e.character != '\r' || e.stateMask != 0)) {
                    refreshList();
                }
            }

            @Override
            public void keyPressed(KeyEvent e) {
                if (e.keyCode == SWT.ARROW_DOWN) {
                    selectNext();
                    e.doit = false;
                } else if (e.keyCode == SWT.ARROW_UP) {
                    selectPrev();
                    e.doit = false;
                } else if ((e.character == '\n' || e.character == '\r') && e.stateMask == 0) {
                    selectThisOne();
                }
            }

        });

        // Width comes from getBaseControlWidth (300 to 900 px); height is fixed.
        setPopupSizeX(w);
        setPopupSizeY(HEIGHT);

        shell.pack();
        list.setFocus();
        return shell;
    }

    /**
     * Wraps around. With 5 rows and row 4 selected, index becomes 5, which exceeds 4, so row 0 is
     * chosen. With no selection (-1) the result is also row 0.
     */
    private void selectNext() {
        if (list != null && !list.isDisposed()) {
            int index = list.getSelectionIndex();
            int size = list.getItemCount();
            index++;
            int newI = index;
            if (newI > size - 1) {
                newI = 0;
            }
            select(newI);
        }

    }

    /**
     * Wraps around. From row 0 the index becomes -1, so the last row is chosen. With no selection,
     * -2 also goes to the last row.
     */
    private void selectPrev() {
        if (list != null && !list.isDisposed()) {
            int index = list.getSelectionIndex();
            int size = list.getItemCount();
            index--;
            int newI = index;
            if (newI < 0) {
                newI = size - 1;
            }
            select(newI);
        }
    }

    /**
     * The table's data is the same list its rows were built from, so si indexes both. A negative
     * index clears the description. Otherwise the proposition's description must be non-null; its
     * "&nbsp;" entities are shown as spaces.
     */
    private void select(int si) {
        list.select(si);
        list.showSelection();
        String info = "";
        if (si >= 0) {
            @SuppressWarnings("unchecked")
            List<AssistantProposition<P>> o = (List<AssistantProposition<P>>) list.getData();
            AssistantProposition<P> a = o.get(si);
            info = a.getDescription().replaceAll("&nbsp;", " ");
        }
        txtDescription.setText(info);
    }

    /**
     * Uses the current table selection; refreshList always selects row 0, and the chosen
     * proposition is passed on before the popup is hidden.
     */
    private void selectThisOne() {
        @SuppressWarnings("unchecked")
        List<AssistantProposition<P>> o = (List<AssistantProposition<P>>) list.getData();
        AssistantProposition<P> a = o.get(list.getSelectionIndex());
        selectElement(a);
        this.hidePopupWindow();

    }

    /**
     * Subclass hook that receives the committed proposition. This can be one of the null
     * propositions when nothing matched.
     */
    protected abstract void selectElement(AssistantProposition<P> proposition);

    @Override
    public void openPopupWindow() {
        // Resets both fields before every opening, so a reopened popup starts from getOpenText
        // with an empty filter.
        this.setIntialText();
        super.openPopupWindow();
    }

    @Override
    protected Control getPopupFirstFocusControl() {
        // Focus goes to the filter field when the search field already holds text, for example
        // from getOpenText; otherwise it goes to the search field.
        return (StringUtils.isNotBlank(txtSearch.getText()))
                ? txtFilter.getControl(): 
                txtSearch.getControl();
    }

    /**
     * The null and disposed checks are needed because openPopupWindow can call this before
     * createPopupControlOverride has built the fields. An empty open text clears the search field,
     * and the filter is always cleared.
     */
    private void setIntialText() {
        String s = getOpenText();
        if (StringUtils.isEmpty(s)) {
            if (txtSearch != null && !txtSearch.isDisposed()) {
                txtSearch.setText("");
            }

        } else {
            if (txtSearch != null && !txtSearch.isDisposed()) {
                txtSearch.setText(s);
            }
        }
        if (txtFilter != null && !txtFilter.isDisposed()) {
            txtFilter.setText("");
        }
    }

    /**
     * Example: for the search word the proposer returns [A, B, C] and the filter is "x". If none
     * of them matches, list becomes empty while actualPropositionList is not, so the filter null
     * proposition is shown, carrying "x". If the proposer returns nothing,
     * nullAssistantProposition is shown whatever the filter says. The table is then rebuilt and
     * row 0 selected.
     */
    private void refreshList() {
        String word = "";
        String filter = "";

        if (txtSearch != null && !txtSearch.isDisposed()) {
            word = txtSearch.getText();
        }
        if (txtFilter != null && !txtFilter.isDisposed()) {
            filter = txtFilter.getText();
        }
        List<AssistantProposition<P>> list = proposer.getList(word);
        actualPropositionList = new ArrayList<AssistantProposition<P>>();
        actualPropositionList.addAll(list);
        // Filtering is skipped for a blank filter or an empty result; in both cases list keeps the
        // proposer's result.
        if (StringUtils.isNotBlank(filter) && !actualPropositionList.isEmpty()) {
            list = filter(list, filter);
        }
        if (list.isEmpty() && actualPropositionList.isEmpty()) {
            list.add(nullAssistantProposition);
        } else if (list.isEmpty()) {
            System.out.println("SET FILTER TO " + filter);
            nullAssistantPropsitionFilter.setFilterText(filter);
            list.add(nullAssistantPropsitionFilter);
        }
        this.list.removeAll();
        // The data is set before the rows are added, so select can index into the same list the
        // rows show.
        this.list.setData(list);
        for (AssistantProposition<P> a : list) {
            TableItem item = new TableItem(this.list, SWT.LEFT);
            item.setText(a.getName());
            // Rows whose proposition has no colour keep the table background.
            if (a.getBgColor() != null) {
                Color color = ResourceGetter.getColor(a.getBgColor());
                item.setBackground(color);
            }
        }
        select(0);

    }

    /**
     * Keeps the original order. A proposition matches when the normalized filter is a substring of
     * its normalized name or description; a null name or description never matches.
     */
    private List<AssistantProposition<P>> filter(List<AssistantProposition<P>> list, String filter) {
        List<AssistantProposition<P>> filterList = new ArrayList<AssistantProposition<P>>();
        for (AssistantProposition<P> ap : list) {
            if ((ap.getName() != null && StringUtils.NormalizeToLowercase(ap.getName()).contains(StringUtils.NormalizeToLowercase(filter))) || (ap.getDescription() != null && StringUtils.NormalizeToLowercase(ap.getDescription()).contains(StringUtils.NormalizeToLowercase(filter)))) {
                filterList.add(ap);
            }
        }
        return filterList;
    }

    @Override
    protected void refreshPopup() {
        // Refreshing re-runs the proposer query with the current search and filter text.
        this.refreshList();
    }

    private void setControlListner() {
        getControl().addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent event) {
                // stateMask must equal CTRL exactly, so Ctrl+Shift+Space does not trigger. When
                // the popup is already visible it is refreshed instead of reopened.
                if (event.keyCode == SWT.SPACE && event.stateMask == SWT.CTRL) {
                    if (getPopup() != null && !getPopup().isDisposed() && getPopup().isVisible()) {
                        refreshPopup();
                    } else {
                        openPopupWindow();
                    }
                }
            }

        });
        getControl().addMouseListener(new MouseAdapter() {

            public void mouseDown(MouseEvent e) {
                if (UI.rightClick(e)) {
                    if (getPopup() != null && !getPopup().isDisposed() && getPopup().isVisible()) {
                        refreshPopup();
                    } else {
                        openPopupWindow();
                    }
                }

            }
        });
    }

    /**
     * Control width minus 6, clamped to 300..900. For example, 200 gives 194, then 300; 1000 gives
     * 994, then 900; a null or disposed control gives 0, then 300.
     */
    private int getBaseControlWidth() {
        int w = 0;
        if (getControl() != null && !getControl().isDisposed()) {
            w = getControl().getSize().x - 6;
        }
        w = Math.max(300, w);
        w = Math.min(900, w);
        return w;
    }

    /**
     * Subclass hook for the initial search text; the default opens with an empty search.
     */
    protected String getOpenText() {
        return "";
    }

    @Override
    protected Point computePopupLocation(Control control) {
        // Get top-level display
        final Display display = control.getDisplay();

        // Get display bounds
        final Rectangle displayBounds = display.getBounds();
        final int displayX2 = displayBounds.x + displayBounds.width;
        int x;
        int y;
        int popupHeight;

        // If the popup should be shown below the control, then calculate its position below it
        if (showPopupDown) {
            // For a StyledText, height becomes the caret line's bottom plus 5, so the popup sits
            // under the caret line. For example, a caret at y 40 with a line height of 15 gives
            // 60.
            int height = control.getBounds().height;

            if (control instanceof StyledText) {
                final Point offset = ((StyledText) control).getLocationAtOffset(((StyledText) control).getCaretOffset());

                height = offset.y + ((StyledText) control).getLineHeight() + 5;
            }

            // x and y are in the parent's coordinates until toDisplay converts them below.
            y = control.getBounds().y + height;
            x = control.getBounds().x;

            if (UI.OS_CARBON || UI.OS_COCOA) {
                // On Mac, the popup is shifted by platform values that depend on the control
                if (control instanceof Button) {
                    x += 6;
                    y -= 7;
                } else {
                    x += 1;
                    y += 0;
                }
            }
        } // Show the popup on the top
        else {
            // Placing the popup above needs the popup's current height, so popup must already
            // exist here.
            popupHeight = popup.getBounds().height;

            y = control.getBounds().y - popupHeight;
            x = control.getBounds().x;
        }

        final Point point = control.getParent().toDisplay(x, y);
        final int popupWidth = popup.getBounds().width;

        // If the popup goes beyond the width of the display, set the x-offset to whatever value that is appropriate
        if (point.x + popupWidth > displayX2) {
            // Only the right edge is clamped. For example, with the display's right edge at 1920,
            // a popup 400 wide at x 1700 moves to 1520.
            point.x = displayX2 - popupWidth;
        }

        return point;
    }

}
