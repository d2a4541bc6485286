/*
 * Shows the main navigation menu as a single-selection JFace tree whose top-level entries come
 * from a fixed list of element class names, and passes user actions on its nodes to the nodes
 * themselves or to editors and views. createMyPartControl builds the toolbar, the tree and its
 * listeners. The selection, keyboard and mouse handlers share currentSelection, so the context
 * menu acts on whatever node the last selection or key action recorded. Double-click and Enter
 * both go through doubleClick, which opens a view or editor, hands off to the node, or toggles
 * expansion. The view also paints a numeric badge beside nodes that report a positive count, and
 * it saves its own width in user settings, which EncounterPerspective reads.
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
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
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
import ca.ralvivio.ofys.ui.controls.plugins.searchview.BaseSearchView;
import ca.ralvivio.ofys.ui.intro.DefaultStatusHandler;
import ca.ralvivio.ofys.ui.library.IPastilleInfo;
import ca.ralvivio.ofys.ui.library.IRefreshFont;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.ArrayList;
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
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.ISizeProvider;

/**
 * Main Window of the Dossier View.
 * 
 */
public class DossierView extends BaseView implements ICanBeRefreshed, IRefreshFont, ISizeProvider {
    private final static Logger logger = Logger.getLogger(DossierView.class.getName());
    /**
     * Created in createMyPartControl and also handed to DossierPlugin; refresh, refreshFont and
     * the toolbar refresh action all dereference it, so they must not run before the part control
     * is built.
     */
    protected MyTreeViewer treeViewer;
    /**
     * Last node the user selected or acted on by key, written by the selection and key listeners
     * and read by the right-click handler to show that node's context menu; it stays null until
     * something is selected.
     */
    protected ITreeElements currentSelection;
    protected int fontIncrement = 2;
    /**
     * Width of the view in pixels. computePreferredSize sets it from the layout, each resize
     * rewrites it, and it is saved as viewMainLeftWidth.
     */
    protected int viewWidth = 0;
    protected ArrayList<Image> imageToDispose = new ArrayList<Image>();
    /**
     * The constructor.
     */
    public DossierView() {
    }

    public void setFocus() {
    }
    
    @Override
    public void dispose() {
        // Pairs with the addListener call in createMyPartControl so ResourceGetter no longer holds
        // this view once it is disposed.
        ResourceGetter.removeListener(this);
        super.dispose();
    }

    /**
     * The setup order matters: the menu order list feeds BaseInput, the viewer must exist before
     * providers and listeners are attached, and any RuntimeException is only logged, which can
     * leave the view partly built.
     */
    public void createMyPartControl(Composite parent) {
        
        // Must run before BaseInput is created below, because the input is built from
        // menuOrderList.
        initMenuElementOrderList();
        
        setPage(this.getSite().getPage());
        
        // Registers this view, an IRefreshFont, with ResourceGetter; it must stay paired with the
        // removeListener call in dispose.
        ResourceGetter.addListener(this);
        
        // The toolbar can be filled before the viewer exists because the refresh action reads
        // treeViewer only when it is run.
        this.fillToolBar();

        try {
            parent.setLayout(new FillLayout());
            
            // SWT.SINGLE allows at most one selected item, which is why every handler below reads
            // only the first selected element or item.
            treeViewer = new MyTreeViewer(parent, SWT.SINGLE);
            treeViewer.getTree().setFont(ResourceGetter.getFontNormal());
            // Lets the label provider supply per-item tooltips; without this call the viewer shows
            // none.
            ColumnViewerToolTipSupport.enableFor(treeViewer);
            // Shares this viewer through the plugin singleton so other code can reach the menu
            // tree.
            DossierPlugin.getDefault().setTreeViewer(treeViewer);
            
            BaseInput input = new BaseInput(menuOrderList);
            
            TreeContent content = new TreeContent();
            
            // On the first resize correctionWidth is still Integer.MIN_VALUE, so it is fixed once
            // as the gap between the stored width and the real width. Each later width is the real
            // width plus that gap. Example: viewWidth 300 and an actual width of 296 give a
            // correction of 4; resizing to 400 then stores 404.
            parent.addControlListener(new ControlAdapter() {

                @Override
                public void controlResized(ControlEvent e) {
                    Control c = (Control)e.getSource();
                    int actualSize = c.getSize().x;
                    if (correctionWidth == Integer.MIN_VALUE) {
                        correctionWidth = viewWidth - actualSize;
                    }
                    
                    try {
                        viewWidth = actualSize + correctionWidth;
                        // If saving the setting throws, the failure is logged and the new width is
                        // still kept in viewWidth.
                        settings.put("viewMainLeftWidth", viewWidth);
                    } catch (Exception e2) {
                        logger.log(Level.WARNING, "Failed to store sizeDossierView user preferences", e2);
                    }
                }
                
            });
            
            ILabelDecorator decorator = 
                DossierPlugin.getDefault().getWorkbench()
                .getDecoratorManager().getLabelDecorator();
            
            treeViewer.setContentProvider(content);
            // The same TreeContent object acts as content provider and as the base of the label
            // provider, with workbench decorations applied on top.
            treeViewer.setLabelProvider(new DecoratingColumnLabelProvider(content, decorator));
            treeViewer.setInput(input);

            // Add a doubleClick Listener 
            treeViewer.addDoubleClickListener(new IDoubleClickListener() {
                public void doubleClick(DoubleClickEvent e) {
                    // getFirstElement returns null for an empty selection, and doubleClick then
                    // receives null.
                    StructuredSelection selection = (StructuredSelection) e.getSelection();
                    if (selection != null) {
                        DossierView.this.doubleClick((ITreeElements) selection.getFirstElement());
                    }
                }
            });

            treeViewer.getTree().addControlListener(new ControlAdapter() {
                @Override
                public void controlResized(ControlEvent e) {
                }
            });


            // Records the newly selected node for later key and context-menu actions, and lets
            // ITreeElements2 nodes react at once through doSelect.
            treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                public void selectionChanged(SelectionChangedEvent e) {
                    StructuredSelection selection = (StructuredSelection) e.getSelection();
                    if (selection != null) {
                        currentSelection = (ITreeElements)selection.getFirstElement();
                        
                        if (currentSelection instanceof ITreeElements2) {
                            ((ITreeElements2)currentSelection).doSelect();
                        }
                    }
                }
            });

            // Takes over keyboard handling for the tree: Ctrl+C, Enter, Delete or Backspace, and
            // the four arrow keys are handled here.
            treeViewer.getTree().addKeyListener(new KeyAdapter() {
                public void keyPressed(KeyEvent e) {
                    final Tree tree = (Tree) e.widget;
                    // Cancels the native tree behaviour for every key, so arrow navigation works
                    // only through the branches below and keys with no branch do nothing.
                    e.doit = false;
                    // 99 and 67 are the character codes of 'c' and 'C', so this branch handles
                    // Ctrl+C in either case and passes the node the tree control with no event.
                    if (UI.CTRL(e) && (e.keyCode == 99 || e.keyCode == 67)) {
                        TreeItem[] selectedItem = tree.getSelection();
                        if (selectedItem != null && selectedItem.length > 0) {
                            currentSelection = (ITreeElements)selectedItem[0].getData();
                            currentSelection.doKeyListener((Control)e.widget, null);
                        }
                    } else if (UI.CR(e)) {

                        // Enter acts exactly like a double-click on the selected node.
                        TreeItem[] selectedItem = tree.getSelection();
                        if (selectedItem != null && selectedItem.length > 0) {
                            TreeItem t = selectedItem[0];
                            doubleClick((ITreeElements) t.getData());
                        }
                    } else if (e.keyCode == SWT.DEL || e.keyCode == SWT.BS) {
                        // Delete and Backspace are handed to the selected node together with the
                        // key event, so the node decides what to remove.
                        TreeItem[] selectedItem = tree.getSelection();
                        TreeItem t = null;
                        if (selectedItem != null && selectedItem.length > 0) {
                            t = selectedItem[0];
                        }
                        if (t != null) {
                            currentSelection = (ITreeElements)t.getData();
                            currentSelection.doKeyListener(tree, e);
                        }
                        
                    } else if (e.keyCode == SWT.ARROW_DOWN) {
                        // Down and Up move through the visible items in display order using
                        // nextItem, and they also run doSelect on ITreeElements2 nodes because
                        // tree.select does not raise a selection event.
                        TreeItem[] selectedItem = tree.getSelection();
                        if (selectedItem != null && selectedItem.length > 0) {
                            TreeItem item = selectedItem[0];
                            TreeItem nextItem = nextItem(item, true, false);
                            if (nextItem != null) {
                                tree.select(nextItem);
                                tree.showSelection();
                                if (nextItem.getData() instanceof ITreeElements2) {
                                    ((ITreeElements2)nextItem.getData()).doSelect();
                                }
                            }
                        }

                    } else if (e.keyCode == SWT.ARROW_UP) {
                        TreeItem[] selectedItem = tree.getSelection();
                        if (selectedItem != null && selectedItem.length > 0) {
                            TreeItem item = selectedItem[0];
                            TreeItem nextItem = nextItem(item, false, false);
                            if (nextItem != null) {
                                tree.select(nextItem);
                                tree.showSelection();
                                if (nextItem.getData() instanceof ITreeElements2) {
                                    ((ITreeElements2)nextItem.getData()).doSelect();
                                }
                            }
                        }
                    } else if (e.keyCode == SWT.ARROW_LEFT) {
                        // Left collapses an expanded item that has children; otherwise it moves
                        // the selection to the parent item. Top-level items stay where they are.
                        TreeItem[] selectedItem = tree.getSelection();
                        if (selectedItem != null && selectedItem.length > 0) {
                            TreeItem t = selectedItem[0];
                            if (t.getExpanded() && t.getItemCount() > 0) {
                                t.setExpanded(false);
                            } else {
                                if (t.getParentItem() != null) {
                                    TreeItem item = t.getParentItem();
                                    tree.select(item);
                                    tree.showSelection();
                                }
                            }
                        }
                    } else if (e.keyCode == SWT.ARROW_RIGHT) {
                        // Right expands only a collapsed item that has children; an item that is
                        // already expanded is left as it is.
                        TreeItem[] selectedItem = tree.getSelection();
                        if (selectedItem != null && selectedItem.length > 0) {
                            TreeItem t = selectedItem[0];
                            if (t.getItemCount() > 0 && !t.getExpanded()) {
                                // TreeItem.setExpanded does not send an Expand event, so one is
                                // sent by hand first, letting the viewer create the child items
                                // before the item opens.
                                Event ev = new Event();
                                ev.type = SWT.Expand;
                                ev.item = t;
                                tree.notifyListeners(SWT.Expand, ev);
                                t.setExpanded(true);
                            }
                        }
                    }
                }
            });

            treeViewer.getTree().addMouseListener(new MouseAdapter() {
                @Override
                public void mouseUp(MouseEvent e) {
                    // Uses the last recorded node rather than the item under the mouse, so the
                    // menu follows the selection made on mouse-down.
                    if (UI.rightClick(e) && currentSelection != null) {
                        currentSelection.showContextMenu((Control) e.widget);
                    }
                }
            });


            // Paints a round badge holding getChildrenNumberForPastille after the item's text;
            // nodes that are not ITreeElements, or whose count is zero or less, get no badge.
            treeViewer.getTree().addListener (SWT.PaintItem, new Listener () {
                public void handleEvent (Event event) {
                    TreeItem item = (TreeItem) event.item;
                    Object oo = item.getData();
                    if (!(oo instanceof ITreeElements)) {
                        return;
                    }
                    ITreeElements treeElement = (ITreeElements)item.getData();
                    if (treeElement.getChildrenNumberForPastille() <= 0) {
                        return;
                    }
                    // IPastilleInfo nodes get an outlined circle with black regular text; all
                    // other nodes get a filled circle with white bold text.
                    boolean isPastileInfo = oo instanceof IPastilleInfo;
                    // The badge starts just right of the item's text (on GTK event.width is not
                    // the text's). Its diameter is the row height minus 3, so a 20 px row gives a
                    // 17 px circle at y + 1.
                    int x = item.getBounds().x + event.gc.textExtent(item.getText()).x + 4;
                    int itemDiametre = DossierView.this.treeViewer.getTree().getItemHeight() - 3;
                    int y = event.y + 1;
                    
                    try {
                        // GC.setAntialias throws when advanced graphics are not available; the
                        // badge is then drawn without antialiasing.
                        event.gc.setAntialias(SWT.ON);
                    } catch (Exception e) {
                        // do nothing
                    }
                    try {
                        event.gc.setTextAntialias(SWT.ON);
                    } catch (Exception e) {
                        // do nothing
                    }
                    // For filled badges, an ITreeElementsPastille node may supply its own colour
                    // (null keeps the GC's current background), and any other node uses the red
                    // warning colour.
                    if (!isPastileInfo) {
                        if (treeElement instanceof ITreeElementsPastille) {
                            Color pastilleColor = ((ITreeElementsPastille)treeElement).getPastilleColor();
                            if (pastilleColor != null) {
                                event.gc.setBackground(pastilleColor);
                            }
                        } else {
                            event.gc.setBackground(ResourceGetter.getColor(ResourceGetter.RED_WARNING_COLOR));
                        }
                    }

                    // Starting font-size offset relative to the normal font: 5 smaller on macOS
                    // and 3 smaller elsewhere.
                    int fontDecrease = 0;
                    if (UI.OS_MAC) {
                        fontDecrease = -5;
                    } else {
                        fontDecrease = -3;
                    }

                    
                    if (isPastileInfo) {
                        event.gc.drawOval(x, y, itemDiametre, itemDiametre);
                        event.gc.setForeground(ResourceGetter.getColor(0, 0, 0));
                        event.gc.setFont(ResourceGetter.getFontNormal(fontDecrease));
                    } else {
                        event.gc.fillOval(x, y, itemDiametre, itemDiametre);
                        event.gc.setForeground(ResourceGetter.getColor(255, 255, 255));
                        event.gc.setFont(ResourceGetter.getFontBold(fontDecrease));
                    }
                    // The count is turned into a string and measured in the starting font before
                    // any shrinking.
                    String texte = "" + treeElement.getChildrenNumberForPastille();
                    
                    Point fontSize = event.gc.textExtent(texte);
                    int fontH = fontSize.y;
                    int fontW = fontSize.x;
                    
                    // Shrink the font until the number fits inside the pastille
                    fontDecrease--;
                    while (fontSize.x >= itemDiametre - 2) {
                        if (isPastileInfo) {
                            event.gc.setFont(ResourceGetter.getFontNormal(--fontDecrease));
                        } else {
                            event.gc.setFont(ResourceGetter.getFontBold(--fontDecrease));
                        }
                        fontSize = event.gc.textExtent(texte);
                    }
                    fontH = fontSize.y;
                    fontW = fontSize.x;

                    // Centres the text in the circle. With x = 100, a diameter of 17 and text 10
                    // wide and 12 high, the text starts at round(108.5 - 5) = 104 and at y +
                    // round(2.5) = y + 3.
                    float textHeightCorrection = (itemDiametre - fontH) / 2f;
                    float halfWidthText = fontW / 2f;
                    float debutText = x + itemDiametre / 2f;
                    int startTexte = Math.round(debutText - halfWidthText);

                    event.gc.drawString(texte, startTexte, y + Math.round(textHeightCorrection));
                }
            });

        } catch (RuntimeException e) {
            logger.log(Level.SEVERE, "Erreur", e);
        }
    }

    /**
     * Returns the item after (down) or before t in visible order. With keepLevel false and t
     * expanded, moving down enters t's first child. Moving up lands on the previous sibling's
     * deepest visible last descendant. Example: top level A (expanded, holding A1 and A2) then B;
     * down from A2 gives B, and up from B gives A2.
     */
    private static TreeItem nextItem(TreeItem t, boolean down, boolean keepLevel) {
        if (!keepLevel && down && t.getExpanded() && t.getItemCount() > 0) {
            return t.getItem(0);
        }
        Tree parent = t.getParent();
        TreeItem parentItem = t.getParentItem();
        // Inside a parent item: move to a neighbouring sibling if one exists, and going up from
        // the first child returns the parent itself.
        if (parentItem != null) {
            int index = parentItem.indexOf(t);
            int count = parentItem.getItemCount();
            if (down && index < (count -1)) {
                return parentItem.getItem(index +1);
            }
            if (!down && index > 0) {
                TreeItem item = parentItem.getItem(index - 1);
                while (item.getExpanded() && item.getItemCount() > 0) {
                    item = item.getItem(item.getItemCount() - 1);
                }
                return item;
            }
            if (!down && index == 0) {
                return parentItem;
            }
            // Down from the last child moves to whatever follows the parent; keepLevel true stops
            // the recursion from going back into the parent's own children.
            return nextItem(parentItem, down, true);
        }
        // At the top level the same sibling rules apply, but going past either end wraps around:
        // down from the last item gives the first, and up from the first gives the last top-level
        // item itself, not its descendants.
        int index = parent.indexOf(t);
        int count = parent.getItemCount();
        if (down && index < (count -1)) {
            return parent.getItem(index +1);
        }
        if (!down && index > 0) {
            TreeItem item = parent.getItem(index - 1);
            while (item.getExpanded() && item.getItemCount() > 0) {
                item = item.getItem(item.getItemCount() - 1);
            }
            return item;
        }
        // Only an empty tree gives null, and callers then leave the selection unchanged.
        if (parent.getItemCount() == 0) {
            return null;
        }
        if (down) {
            return parent.getItem(0);
        }
        return parent.getItem(parent.getItemCount() - 1);
    }
    
    private void fillToolBar(){
        IToolBarManager manager = this.getViewSite().getActionBars().getToolBarManager();
        // Clears the toolbar first so items are not doubled if the toolbar is filled again for
        // this view.
        manager.removeAll();
        
        Action actionRefresh = new Action() {

            @Override
            public void run() {
                treeViewer.refresh();
            }   
        };

        actionRefresh.setImageDescriptor(ImageDescriptor.createFromImage(ResourceGetter.getImage("images/refresh48.gif")));
        actionRefresh.setToolTipText(Messages.getString("DossierPerspective.refreshListe"));
        manager.add(actionRefresh);

        // Adds toolbar contributions registered as extensions under the "menu" key, then redraws
        // the toolbar with update(true).
        ControlsPlugin.fillWithContributionManagerExtensions(manager, "menu");
        manager.update(true);
    }
    
    
    /**
     * The node's editor class decides the action. A "VIEW:" prefix opens a search view. Any other
     * non-null value opens an editor on the node's input. When the value is null, an
     * ITreeElements2 node handles the double-click itself, and otherwise a node with children has
     * its expansion toggled.
     */
    protected void doubleClick(ITreeElements selection) {
        String editorClass = selection.getEditorClass();
        IEditorInput editorInput = null;
        if (editorClass != null) {
            try {
                // The class name follows the five-character prefix: "VIEW:a.b.C" opens the view
                // class a.b.C. A failed class lookup lands in the outer catch, which only logs it.
                if (editorClass.startsWith("VIEW:")) {
                    BaseSearchView.openView(Class.forName(editorClass.substring(5)), selection);
                } else {
                    try {
                        editorInput = selection.getEditorInput();
                        if (editorInput != null) {
                            BaseEditor.openEditor(editorInput, editorClass);
                            
                            
                            // After the editor opens, an encounter, patient or professional object
                            // that has an id is reported as in use to ObjectUsageAccessorClient,
                            // tagged with the object's hashCode and the current session; objects
                            // without an id are not reported.
                            if(editorInput instanceof EditorInput) {
                                
                                // on recupere soit un XBaseEncounter, XBasePatient, ou un XBaseProfessionnal
                                // (main encounter, main patient, main doctor)
                                // pour notifier la BD que cet objet est utilise.
                                EditorInput typedInput = (EditorInput) editorInput;
                                IDataObject dataObject = typedInput.getDataObject();
                                if((dataObject instanceof XBaseEncounter
                                        ||dataObject instanceof XPatient
                                        || dataObject instanceof XBasePatient
                                        ||dataObject instanceof XBaseProfessionnal) && dataObject.getId()!=null) {
                                
                                    IDDataObject idDataObject = new IDDataObject(dataObject.getId(), dataObject.getClass(), "");
                                    ObjectUsageAccessorClient.getInstance().
                                    setObjectUsed(dataObject.hashCode(), 
                                            Application.get().getGlobalInstances().getSession(),
                                            new Callback(DefaultStatusHandler.getInstance()), 
                                            idDataObject);
                                }
                            }
                            
                            
                        }
                    } catch (Exception e) {
                        String input;
                        // Building the message calls the input's toString, which can itself throw,
                        // so it is guarded and falls back to that exception's message.
                        try {
                            input = "" + editorInput;
                        } catch (Exception e2) {
                            input = e2.getMessage();
                        }
                        logger.log(Level.SEVERE, "Failed to open editor " + editorClass + "with input " + input, e);
                        MessageUtil.unexpectedExceptionMsg(this.getSite().getShell());
                    }
                    
                    
                }
            } catch (Exception e) {
                logger.log(Level.SEVERE, "Erreur lors de l'ouverture de l'editeur de user", e);
            }
            
        } else if(selection instanceof ITreeElements2) {
            ((ITreeElements2)selection).doDoubleClick();
        }else if (selection.hasChildren()) {
            // Nodes with no editor class that are not ITreeElements2 open or close on
            // double-click, and leaf nodes do nothing.
            treeViewer.setExpandedState(selection, !treeViewer.getExpandedState(selection));
        }
        
    }
    
    /**
     * refresh
     * @param element IEditorInput or ITreeElements or null
     */
    @Override
    public void refresh(Object element) {
        // Expanded elements are captured before any refresh and restored at the end, because
        // refreshing the viewer can collapse nodes. The restore runs for every kind of argument.
        Object[] expendedElements = treeViewer.getExpandedElements();
        if (element instanceof IEditorInput) {
            IEditorInput input = (IEditorInput) element;
            // For an editor input, the children of each expanded node are compared with the input,
            // and a match only writes a fine-level log entry; this branch does not refresh the
            // viewer.
            for (int i = 0; i < expendedElements.length; i++) {
                ITreeElements treeElement = (ITreeElements)expendedElements[i];
                Object[] children = treeElement.getChildren();
                if (children != null) {
                    for (int j = 0; j < children.length; j++) {
                        ITreeElements elementChild = (ITreeElements)(children[j]);
                        IEditorInput elementInput = elementChild.getEditorInput();
                        if (elementInput != null && elementInput.equals(input)) {
                            logger.fine("FOUND FOR REFRESH");
                        }
                    }
                }
            }
        } else if (element instanceof ITreeElements) {
            // An ITreeElements argument refreshes only that node's subtree, and null refreshes the
            // whole tree; arguments of any other type refresh nothing.
            treeViewer.refresh(element);
        } else if (element == null) {
            treeViewer.refresh();
        }
        treeViewer.setExpandedElements(expendedElements);
    }

    
    
    
    /**
     * Class names of the top-level menu elements, in the order passed to BaseInput.
     */
    protected ArrayList<String> menuOrderList = new ArrayList<String>();
    
    /**
     * Make sure to add or remove items in this method to get them 
     * shown in the correct order.
     */
    private void initMenuElementOrderList() {
        // Rebuilt from scratch on each call, so calling it again does not add duplicate entries.
        if(menuOrderList == null) {
            menuOrderList = new ArrayList<String>();
        }else {
            menuOrderList.clear();
        }
        
        // This check is always true after the clear above, so the list is always refilled with
        // this sequence.
        if(menuOrderList.size() == 0) {
            menuOrderList.add("ca.ralvivio.ofys.ui.person.menu.element.LastUsedPatientElements");
            menuOrderList.add("ca.ralvivio.ofys.ui.person.menu.element.ActiveProfessionalElement"); 
            menuOrderList.add("ca.ralvivio.ofys.ui.appointment.menu.ListTodayAppointments");
            menuOrderList.add("ca.ralvivio.ofys.ui.person.menu.PatientRootElement");
            menuOrderList.add("ca.ralvivio.ofys.ui.person.menu.ListProfessionnel");
            menuOrderList.add("ca.ralvivio.ofys.ui.person.menu.ListEmployee");
            menuOrderList.add("ca.ralvivio.ofys.ui.person.menu.ListUser");
            menuOrderList.add("ca.ralvivio.ofys.ui.person.menu.ListUserBlocked");
            menuOrderList.add("ca.ralvivio.ofys.ui.person.menu.ListActiveSessionsElement");
            menuOrderList.add("ca.ralvivio.ofys.ui.scan.menu.ListScan");
            
            menuOrderList.add("ca.ralvivio.ofys.ui.billing.nb.menu.ListBillingNB");
            
            menuOrderList.add("ca.ralvivio.ofys.ui.preferences.menu.ListAllPreferences");
            menuOrderList.add("ca.ralvivio.ofys.ui.preferences.menu.WebLinkEditorElement");
            menuOrderList.add("ca.ralvivio.ofys.ui.sqldirectory.SqlDirectoryElement");
            menuOrderList.add("ca.ralvivio.ofys.ui.preferences.logs.menu.LogSearchElement");
            
            menuOrderList.add("ca.ralvivio.ofys.ui.dashboard.DashboardElement");
            menuOrderList.add("ca.ralvivio.ofys.ui.dashboard.DashboardElementExtern");
            menuOrderList.add("");
        }
    }
    
    /**
     * Called through IRefreshFont to apply the current normal font and redraw the labels.
     */
    public void refreshFont() {
        treeViewer.getTree().setFont(ResourceGetter.getFontNormal());
        treeViewer.refresh();
    }
    
    @Override
    public int getSizeFlags(boolean width) {
        // Width may be resized freely (minimum, maximum and fill); height gives no size hints.
        return width ? SWT.MIN | SWT.MAX | SWT.FILL : 0;
    }

    @Override
    public int computePreferredSize(boolean width, int availableParallel, int availablePerpendicular, int preferredResult) {
        // Records the width the layout offers, except 0 and Integer.MAX_VALUE, which are passed
        // through unchanged; this value is where the first resize measures its correction from.
        if (width) {
            if (preferredResult == 0 || preferredResult == Integer.MAX_VALUE) {
                return preferredResult;
            }
            this.viewWidth = preferredResult;
            return preferredResult;
        }
        return preferredResult;
    }

}
