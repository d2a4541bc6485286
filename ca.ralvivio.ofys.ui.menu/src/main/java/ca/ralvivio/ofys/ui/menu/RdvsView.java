/*
 * Navigation tree view. createMyPartControl builds a MyTreeViewer over a BaseInput made from a
 * fixed ordered list of menu element class names, sets TreeContent as both content and label
 * source, and attaches handlers for double-click, selection, keys, mouse clicks and item painting.
 * The selection listener keeps currentSelection up to date, and Ctrl+C, right-click and refresh
 * all read it. Double-click and Enter go through doubleClick, which opens the editor or view named
 * by the element, or toggles its expansion. Widths from computePreferredSize and resize events are
 * saved as "viewMainLeftWidth" for the perspective to read. The static refreshViews pushes a
 * refresh to every ICanBeRefreshed view on the UI thread.
 */
package ca.ralvivio.ofys.ui.menu;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ObjectUsageAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.IDDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBaseEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ICanBeRefreshed;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.ITreeElements2;
import ca.ralvivio.ofys.ui.controls.ITreeElementsPastille;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.IPastilleInfo;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISizeProvider;
import org.eclipse.ui.IViewReference;

/**
 * Implementing ISizeProvider makes the workbench call getSizeFlags and computePreferredSize, which
 * is how viewWidth gets its first value.
 */
public class RdvsView extends BaseView implements ICanBeRefreshed,
        IRefreshFont, ISizeProvider {

    private final static Logger logger = Logger.getLogger(RdvsView.class
            .getName());

    /**
     * The viewer.
     */
    protected MyTreeViewer treeViewer;

    /**
     * First element of the latest selection, or null after the selection becomes empty, because
     * getFirstElement returns null then.
     */
    protected ITreeElements currentSelection;

    /**
     * Relative font size passed to ResourceGetter both at creation and in refreshFont, so the tree
     * keeps the same size after a font refresh.
     */
    private int fontIncrement = 2;

    @Override
    public void setFocus() {
    }

    /**
     * Dispose the SWT resources.
     * 
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    @Override
    public void dispose() {
        // Unregistered before super.dispose so ResourceGetter no longer calls refreshFont on a
        // view whose tree is gone; this pairs with the addListener in createMyPartControl.
        ResourceGetter.removeListener(this);
        super.dispose();
    }

    /**
     * Create the tree viewer and its listeners.
     */
    public void createMyPartControl(Composite parent) {
        // Must run before the BaseInput is built below, because the input takes this list to order
        // the root elements.
        initMenuElementOrderList();
        setPage(getSite().getPage());
        // Registers this view for refreshFont callbacks; dispose removes it again.
        ResourceGetter.addListener(this);
        fillToolBar();
        try {
            parent.setLayout(new FillLayout());
            // SINGLE selection fits the handlers below, which only ever look at the first selected
            // element.
            treeViewer = new MyTreeViewer(parent, SWT.SINGLE | SWT.FULL_SELECTION);
            treeViewer.getTree().setFont(
                    ResourceGetter.getFontNormal(fontIncrement));
            ColumnViewerToolTipSupport.enableFor(treeViewer);
            // Publishes the viewer to DossierPlugin so that other code can reach this tree.
            DossierPlugin.getDefault().setTreeViewer(treeViewer);

            BaseInput input = new BaseInput(menuOrderList);

            TreeContent content = new TreeContent();

            parent.addControlListener(new ControlAdapter() {
                public void controlResized(ControlEvent e) {
                    final Control c = (Control) e.getSource();
                    int actualSize = c.getSize().x;

                    // The correction is fixed on the first resize as the gap between the width the
                    // workbench reported and the composite's real width. Example: viewWidth 300
                    // and a composite 296 wide give 4, so a later resize to 350 stores 354.
                    if (correctionWidth == Integer.MIN_VALUE) {
                        correctionWidth = viewWidth - actualSize;
                    }

                    try {
                        viewWidth = actualSize + correctionWidth;
                        // Saved under "viewMainLeftWidth", the key NewUiPerspective reads to size
                        // the left view; a failing store is only logged.
                        settings.put("viewMainLeftWidth", viewWidth);
                        System.out.println("put viewWidth = " + viewWidth);
                    } catch (Exception e2) {
                        logger.log(Level.WARNING,
                                "Failed to store sizeDossierView user preferences",
                                e2);
                    }
                }
            });
            parent.addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                }
            });
            ILabelDecorator decorator = DossierPlugin.getDefault()
                    .getWorkbench().getDecoratorManager().getLabelDecorator();

            treeViewer.setContentProvider(content);
            // Wrapping the content in the workbench decorator manager's decorator lets registered
            // label decorators add their overlays to each item.
            treeViewer.setLabelProvider(new DecoratingColumnLabelProvider(
                    content, decorator));

            // The input is set after the providers because a JFace ContentViewer needs its content
            // provider in place before it receives input.
            treeViewer.setInput(input);

            treeViewer.addDoubleClickListener(new IDoubleClickListener() {
                public void doubleClick(DoubleClickEvent e) {
                    StructuredSelection selection = (StructuredSelection) e
                            .getSelection();
                    if (selection != null) {
                        RdvsView.this.doubleClick((ITreeElements) selection
                                .getFirstElement());
                    }
                }
            });
            treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent e) {
                    StructuredSelection selection = (StructuredSelection) e
                            .getSelection();
                    if (selection != null) {
                        currentSelection = (ITreeElements) selection
                                .getFirstElement();
                    }
                }
            });
            treeViewer.getTree().addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    Tree tree = (Tree) e.widget;
                    e.doit = false;
                    // Ctrl+C, in either case, hands the event to the selected element's own key
                    // handler; doit was cleared above for every key.
                    if (UI.CTRL(e)
                            && (e.keyCode == 99 || e.keyCode == 67)) {
                        if (currentSelection != null) {
                            currentSelection.doKeyListener((Control) e.widget,
                                    null);
                        }
                    } else if (UI.CR(e)) {
                        // Enter acts like a double-click on the first selected item.
                        TreeItem[] selectedItem = tree.getSelection();
                        if ((selectedItem != null)
                                && (selectedItem.length > 0)) {
                            TreeItem t = selectedItem[0];
                            doubleClick((ITreeElements) t
                                    .getData());
                        }
                    }

                }
            });

            // Utile pour le context menu
            treeViewer.getTree().addMouseListener(new MouseAdapter() {

                // A right-click shows the selected element's context menu. Any other button
                // collapses an expanded item, unless its data is an IReferenceControl, and
                // otherwise refreshes it through refresh, which also expands an ITreeElements one
                // level.
                public void mouseUp(MouseEvent e) {

                    if (UI.rightClick(e)) {
                        if (currentSelection != null) {
                            currentSelection
                                    .showContextMenu((Control) e.widget);
                        }
                    } else {
                        Tree tree = (Tree) e.widget;

                        TreeItem[] selectedItem = tree.getSelection();
                        if (selectedItem != null && selectedItem.length > 0) {
                            TreeItem t = selectedItem[0];
                            Object data = t.getData();

                            if (t.getExpanded()
                                    && !(data instanceof IReferenceControl)) {
                                t.setExpanded(false);
                            } else {
                                refresh(data);
                            }
                            if ((data != null)
                                    && (data instanceof ITreeElements)) {
                                if (((ITreeElements) data).hasChildren()) {
                                    // Items that have children are deselected after the click, so
                                    // only leaf items stay selected.
                                    tree.setSelection(new TreeItem[0]);
                                }
                            }

                        }

                    }
                }
            });

            // Draws a badge with the pastille count to the right of the item
            treeViewer.getTree().addListener(SWT.PaintItem,
                    new Listener() {
                        public void handleEvent(Event event) {
                            TreeItem item = (TreeItem) event.item;
                            Object oo = item.getData();

                            // Only ITreeElements with a positive pastille count get a badge; all
                            // other items paint normally.
                            if (oo instanceof ITreeElements) {
                                ITreeElements treeElement = (ITreeElements) item
                                        .getData();
                                if (treeElement
                                        .getChildrenNumberForPastille() > 0) {
                                    final boolean isPastileInfo = oo instanceof IPastilleInfo;

                                    // The badge starts just right of the item's painted area. Its
                                    // diameter is the row height minus 3, so a 20 px row gives a
                                    // 17 px circle spanning y+1 to y+18.
                                    int x = event.x + event.width;
                                    int itemDiametre;
                                    int y = event.y + 1;

                                    itemDiametre = treeViewer.getTree()
                                            .getItemHeight() - 3;

                                    // Each antialias call sits in its own try because SWT throws
                                    // when advanced graphics are not available, and the badge can
                                    // still be drawn without antialiasing.
                                    try {
                                        event.gc.setAntialias(SWT.ON);
                                    } catch (Exception e) {
                                        // ce n'est pas matique
                                    }
                                    try {
                                        event.gc.setTextAntialias(SWT.ON);
                                    } catch (Exception e) {
                                        // ce n'est pas matique
                                    }

                                    // An IPastilleInfo badge is only outlined, so it needs no fill
                                    // color. An ITreeElementsPastille uses its own color when it
                                    // has one, otherwise the gc keeps its current background. Any
                                    // other element gets the red warning color.
                                    if (!isPastileInfo) {
                                        if (treeElement instanceof ITreeElementsPastille) {
                                            Color pastilleColor = ((ITreeElementsPastille) treeElement)
                                                    .getPastilleColor();
                                            if (pastilleColor != null) {
                                                event.gc
                                                        .setBackground(pastilleColor);
                                            }
                                        } else {
                                            event.gc
                                                    .setBackground(ResourceGetter
                                                            .getColor(ResourceGetter.RED_WARNING_COLOR));
                                        }
                                    }

                                    // The starting font offset is smaller on macOS: -5 there and
                                    // -3 elsewhere.
                                    int fontDecrease = UI.OS_MAC ? -5 : -3;
                                    
                                    // An IPastilleInfo badge is an outline with black normal text;
                                    // any other badge is a filled circle with white bold text.
                                    if (isPastileInfo) {
                                        event.gc.drawOval(x, y,
                                                itemDiametre, itemDiametre);
                                        event.gc
                                                .setForeground(ResourceGetter
                                                        .getColor(0, 0, 0));
                                        event.gc
                                                .setFont(ResourceGetter
                                                        .getFontNormal(fontDecrease));
                                    } else {
                                        event.gc.fillOval(x, y,
                                                itemDiametre, itemDiametre);
                                        event.gc
                                                .setForeground(ResourceGetter
                                                        .getColor(255, 255,
                                                                255));
                                        event.gc
                                                .setFont(ResourceGetter
                                                        .getFontBold(fontDecrease));
                                    }

                                    final String texte = ""
                                            + treeElement
                                                    .getChildrenNumberForPastille();
                                    Point fontSize = event.gc
                                            .textExtent(texte);
                                    int fontH = fontSize.y;
                                    int fontW = fontSize.x;

                                    // Because the loop uses a pre-decrement, the first shrink
                                    // skips one size: off macOS, -3 becomes -4 here and the first
                                    // pass sets -5.
                                    fontDecrease--;
                                    
                                    // Shrink the font until the text fits inside the badge
                                    while (fontSize.x >= itemDiametre - 2) {
                                        // The text fits once its width is below the diameter minus
                                        // 2; with a 17 px badge, the text must be at most 14 px
                                        // wide.
                                        if (isPastileInfo) {
                                            event.gc
                                                    .setFont(ResourceGetter
                                                            .getFontNormal(--fontDecrease));
                                        } else {
                                            event.gc
                                                    .setFont(ResourceGetter
                                                            .getFontBold(--fontDecrease));
                                        }
                                    	
                                        fontSize = event.gc
                                                .textExtent(texte);
                                    }

                                    fontH = fontSize.y;
                                    fontW = fontSize.x;

                                    // Centres the text vertically; for example, a 17 px badge and
                                    // a 13 px text height give an offset of 2.
                                    float textHeightCorrection = (itemDiametre - fontH) / 2.0f;

                                    float halfWidthText = fontW / 2.0f;
                                    // Centres the text horizontally. Example: x=200, diameter 17
                                    // and text width 8 give 208.5 - 4 = 204.5, which Math.round
                                    // makes 205.
                                    float debutText = x + itemDiametre / 2.0f;
                                    int startTexte = Math.round(debutText
                                            - halfWidthText);

                                    event.gc.drawString(
                                            "" + texte,
                                            startTexte,
                                            y
                                                    + Math
                                                            .round(textHeightCorrection));
                                }
                            }

                        }
                    });

        } catch (RuntimeException e) {
            // A runtime failure during setup is logged, and the view keeps whatever parts were
            // already built.
            logger.log(Level.SEVERE, "Erreur", e);
        }

    }

    /**
     * Rebuilds the view toolbar: a refresh action for the whole tree, then contributions from the
     * "menu" extensions.
     */
    private void fillToolBar() {

        IToolBarManager manager = getViewSite().getActionBars()
                .getToolBarManager();
        // Clearing first means a repeated call rebuilds the toolbar instead of adding duplicate
        // items.
        manager.removeAll();
        Action actionRefresh = new Action() {
            public void run() {
                treeViewer.refresh();
            }
        };
        actionRefresh.setImageDescriptor(ImageDescriptor
                .createFromImage(ResourceGetter
                        .getImage("images/refresh48.gif")));
        actionRefresh.setToolTipText(Messages.getString(
                "DossierPerspective.refreshListe", new String[] {})); //$NON-NLS-1$

        manager.add(actionRefresh);

        ControlsPlugin.fillWithContributionManagerExtensions(manager,
                "menu");
        // update(true) forces the toolbar to redraw with the new items.
        manager.update(true);
    }

    /**
     * Open the editor editor and initialized it.
     */
    protected void doubleClick(ITreeElements selection) {
        // The editor class chooses the action. A "VIEW:" prefix opens a search view, any other
        // value opens an editor, and null falls back to the element's own double-click or to
        // toggling its expansion.
        String editorClass = selection.getEditorClass();
        if (editorClass != null) {
            try {

                if (editorClass.startsWith("VIEW:")) {
                    // substring(5) removes the five-character "VIEW:" prefix, so "VIEW:a.b.C"
                    // loads class a.b.C and opens it with the selected element.
                    BaseSearchView.openView(Class.forName(editorClass
                            .substring(5)), selection);
                } else {
                    IEditorInput editorInput = null;

                    try {
                        IEditorInput input = selection.getEditorInput();
                        // If the element supplies no input, nothing opens and no error is shown.
                        if (input != null) {
                            BaseEditor.openEditor(input, editorClass);
                            editorInput = input;

                            if (editorInput instanceof EditorInput) {
                                IDataObject dataObject = ((EditorInput) editorInput)
                                        .getDataObject();
                                // After opening an encounter, patient or professional object that
                                // has an id, the object is reported as in use. The report is keyed
                                // by its hashCode and the current session, and the callback sends
                                // the result to the default status handler.
                                if ((dataObject instanceof XBaseEncounter
                                        || dataObject instanceof XBasePatient 
                                        || dataObject instanceof XBaseProfessionnal)
                                        && dataObject.getId() != null) {
                                    new IDDataObject(dataObject.getId(),
                                            dataObject.getClass(), "");
                                    ObjectUsageAccessorClient
                                            .getInstance()
                                            .setObjectUsed(
                                                    dataObject.hashCode(),
                                                    Application.get()
                                                            .getGlobalInstances()
                                                            .getSession(),
                                                    new Callback(
                                                            DefaultStatusHandler
                                                                    .getInstance()),
                                                    dataObject);
                                }
                            }
                        }
                    } catch (Exception e) {

                        // editorInput is assigned only after openEditor returns, so a failure
                        // inside openEditor logs "null" as the input. If the input's toString
                        // throws, the log shows that exception's message instead.
                        String input;
                        try {
                            input = editorInput + "";
                        } catch (Exception e2) {
                            input = e2.getMessage();
                        }

                        logger
                                .log(Level.SEVERE, "Failed to open editor "
                                        + editorClass + "with input " + input,
                                        e);
                        // Besides the log, the user sees the generic unexpected-error message.
                        MessageUtil.unexpectedExceptionMsg(getSite().getShell());
                    }
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE,
                        "Erreur lors de l'ouverture de l'editeur de user", e);
            }
        } else {
            // With no editor class, an ITreeElements2 handles the double-click itself. Otherwise
            // an element with children toggles its expanded state, and a leaf does nothing.
            if (selection instanceof ITreeElements2) {
                ((ITreeElements2) selection).doDoubleClick();
            } else if (selection.hasChildren()) {
                System.out.println("AVANT this.treeViewer"
                        + ".setExpandedState(selection, !this.treeViewer"
                        + ".getExpandedState(selection));");
                treeViewer.setExpandedState(selection, !treeViewer
                        .getExpandedState(selection));
            }
        }

    }

    @Override
    public void refresh(Object element) {
        Object[] expendedElements = treeViewer.getExpandedElements();

        // For an editor input, the children of expanded elements are searched for a matching
        // input, but a match is only logged at fine level and the tree is not refreshed.
        if (element instanceof IEditorInput) {
            IEditorInput input = (IEditorInput) element;

            for (int i = 0; i < expendedElements.length; i++) {
                ITreeElements treeElement = (ITreeElements) expendedElements[i];
                Object[] children = treeElement.getChildren();
                if (children != null) {
                    for (int j = 0; j < children.length; j++) {
                        IEditorInput elementInput = ((ITreeElements) children[j])
                                .getEditorInput();
                        if (elementInput != null
                                && elementInput.equals(input)) {
                            logger.fine("FOUND FOR REFRESH");
                        }
                    }
                }
            }
            return;
        }
        if (element instanceof ITreeElements2) {

            // This branch acts on currentSelection rather than on the element, so it does nothing
            // when nothing is selected.
            if (currentSelection != null) {
                
            	// When the selected item opens the patient multi-editor, only the given element is
            	// refreshed and expanded one level.
            	if ("ca.ralvivio.ofys.ui.person.patient.PatientMultiEditor".equals(currentSelection.getEditorClass())) {
            		
            		//If 'this' in patient tab, then update only this tab
            		this.treeViewer.refresh(element); 
            		this.treeViewer.expandToLevel(element, 1);
            		
            	}else if (currentSelection instanceof ITreeElements2) {
                    
            		((ITreeElements2) currentSelection).doDoubleClick();
                    treeViewer.setSelection(null);
                } else {
                    this.treeViewer.refresh(element);
                    this.treeViewer.expandToLevel(element, 1);
                }
            }
        } else if (element instanceof ITreeElements) {
            treeViewer.refresh(element);
            treeViewer.expandToLevel(element, 1);
        } else if (element == null) {
            // A null element refreshes the whole tree.
            treeViewer.refresh();
        }

    }

    /**
     * Root element class names; a name's position in this list gives its place in the tree.
     */
    private List<String> menuOrderList = new ArrayList<String>();

    private void initMenuElementOrderList() {
        if (menuOrderList == null) {
            menuOrderList = new ArrayList<String>();
        }
        // Cleared first so that each call rebuilds the same list from scratch, even when the part
        // control is created more than once.
        menuOrderList.clear();
        if (menuOrderList.size() == 0) {
            // Ces elements vont etre ordonnes dans l'ordre suivant.

            menuOrderList
                    .add("ca.ralvivio.ofys.ui.person.menu.element.LastUsedPatientElements");
            menuOrderList
                    .add("ca.ralvivio.ofys.ui.person.menu.element.ActiveProfessionalElement");
            menuOrderList
                    .add("ca.ralvivio.ofys.ui.dashboard.DashboardElement");
            menuOrderList
                    .add("ca.ralvivio.ofys.ui.dashboard.DashboardElementExtern");
            menuOrderList
                    .add("ca.ralvivio.ofys.ui.appointment.menu.ListTodayAppointments");
            menuOrderList.add("");
        }
    }

    /**
     * Called by ResourceGetter through the listener registered at creation. It reapplies the same
     * relative font size, then refreshes so rows are laid out again with that font.
     */
    public void refreshFont() {
        treeViewer.getTree().setFont(
                ResourceGetter.getFontNormal(fontIncrement));
        treeViewer.refresh();
    }

    /**
     * Notifie toutes les vues qui implementent l'interface ICanBeRefreshed.
     */
    public static void refreshViews(final java.lang.Object element) {
        // syncExec runs the refresh on the UI thread and blocks the caller until it finishes.
        Display.getDefault().syncExec(new Runnable() {
            public void run() {
                // The guard requires a workbench, a first window and a first page. Only views on
                // that first page are refreshed.
                if (ControlsPlugin.getDefault().getWorkbench() != null
                        && ControlsPlugin.getDefault().getWorkbench()
                                .getWorkbenchWindows().length > 0
                        && ControlsPlugin.getDefault().getWorkbench()
                                .getWorkbenchWindows()[0] != null
                        && ControlsPlugin.getDefault().getWorkbench()
                                .getWorkbenchWindows()[0].getPages().length > 0
                        && ControlsPlugin.getDefault().getWorkbench()
                                .getWorkbenchWindows()[0].getPages()[0] != null) {
                    IViewReference[] view = ControlsPlugin.getDefault()
                            .getWorkbench().getWorkbenchWindows()[0]
                            .getPages()[0].getViewReferences();
                    // Rafraichir toutes les vues
                    for (int i = 0; i < view.length; i++) {
                        // getView(true) restores a view that has not yet been created, so this can
                        // create views just to refresh them.
                        if (view[i].getView(true) instanceof ICanBeRefreshed) {
                            ((ICanBeRefreshed) view[i].getView(true))
                                    .refresh(element);
                        }
                    }
                }
            }
        });
    }

    /**
     * FILL, MIN and MAX for width make the workbench consult computePreferredSize for this view's
     * width. Height returns 0, so it is not consulted for height.
     */
    public int getSizeFlags(boolean width) {
        return width ? (SWT.FILL | SWT.MIN | SWT.MAX)
                                                            : 0;
    }

    /**
     * Last usable width from the workbench; the first resize uses it to fix correctionWidth.
     */
    protected int viewWidth = 0;

    public int computePreferredSize(boolean width, int availableParallel,
            int availablePerpendicular, int preferredResult) {
        // Records the width the workbench proposes and always returns it unchanged, so this method
        // observes the size and never alters it. The values 0 and Integer.MAX_VALUE are not
        // recorded.
        if (width) {
            if (preferredResult == 0
                    || preferredResult == Integer.MAX_VALUE) {
                return preferredResult;
            } else {
                viewWidth = preferredResult;
                return preferredResult;
            }
        } 
       
        return preferredResult;
    }

}
