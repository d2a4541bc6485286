/*
 * Builds an abstract workbench search view with a pair of radio buttons, a top area that
 * subclasses fill, action buttons, a red message label and a result table. The radio buttons
 * choose between a global search and a search in already-used elements. Searching calls the
 * subclass's search or searchWeb, loads the returned SearchItem array into the table, and passes
 * the data to any container reference control. Choosing a row reports object usage to the server,
 * sends the data to the selection reference control, calls processSelection, and hides the view
 * unless it is pinned. openView is the entry point: it shows a view, sets its reference control,
 * restores the saved radio choice and adds a pin toggle to the toolbar.
 */
package ca.ralvivio.ofys.ui.controls.plugins.searchview;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ObjectUsageAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.BaseView;
import ca.ralvivio.ofys.ui.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.controls.EditorInput;
import ca.ralvivio.ofys.ui.controls.ISearchView;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.controls.form.IReferenceControl;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.util.MyDialogSettings;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Subclasses supply the top controls, the local and web searches, item creation, focus handling
 * and the final selection step. createMyPartControl must run before any method that touches the
 * widgets.
 */
public abstract class BaseSearchView extends BaseView implements ISearchView
{

   private static final Logger logger = Logger
         .getLogger(BaseSearchView.class.getName());

   /**
    * Created from the parent in createMyPartControl and passed to createMyControl, so subclass
    * widgets get the same styling.
    */
   private FormToolkit toolkit;

   private Composite comTopSearch;

   /**
    * Holds the buttons, the message label and the result table, stacked top to bottom by form
    * attachments.
    */
   protected Composite comSearch;

   /**
    * Holds the two radio buttons. setViewSelectInactive hides it and collapses its height to zero.
    */
   protected Composite comViewSelect;

   protected Table tblSearch;

   protected Button opgGlobale;

   protected Button opgInLast;

   /**
    * Built in createMyPartControl and only stored here, so it takes effect on whichever controls
    * it is added to.
    */
   protected KeyListener enterCtrlEnterListener;
   protected static final String ENTER_CTRL_ENTER_TOOLTIP_LOC_WEB = Messages.getString("RETOUR_RECHERCHE_LOCALE_WEB"); //$NON-NLS-1$
   protected static final String ENTER_CTRL_ENTER_TOOLTIP_LOC = Messages.getString("RETOUR_RECHERCHE"); //$NON-NLS-1$

   protected Label lblMessage;

   private MyButton btnSearch;

   private MyButton btnNew;

   private MyButton btnSearchWeb;

   /**
    * Workbench id of this view, assigned by openView. close uses it to find the view to hide.
    */
   public String viewId;

   /**
    * Message text color, released when the parent composite is disposed.
    */
   protected Color colorRed = ResourceGetter.getColor(0xff, 0x0, 0x0);

   protected Composite parent;
   
   /**
    * Indique si la recherche se fait dans les elements deja utilises
    */
   protected boolean inLastUsed;
   protected static final String MSG_TROP_DONNEES = Messages.getString("MSG_TROP_DONNEES"); //$NON-NLS-1$
   protected static final String MSG_AUCUNES_DONNEES = Messages.getString("MSG_AUCUNES_DONNEES"); //$NON-NLS-1$

   /**
    * l'index de l'item selectionne
    */
   protected int selectedItem = -1;

   /**
    * Type-ahead buffer of lowercase characters typed in the table. It is reset when a typing pause
    * exceeds decompte or after cycling with the space key.
    */
   protected String searchInList = ""; //$NON-NLS-1$

   /**
    * Type-ahead timeout in milliseconds: a key pressed more than 2000 ms after the previous one
    * starts a new buffer.
    */
   protected int decompte = 2000;

   /**
    * System.currentTimeMillis() of the last type-ahead character. Starting at 0, the first key
    * always begins a new buffer.
    */
   protected long lastTimeLetterEntered = 0;

   /**
    * 1-based ordinal of the match to select among rows containing searchInList. The space key
    * increments it to reach the next match.
    */
   protected int whichItemInList = 1;

   /**
    * Static, so one value is shared by every search view; setDefaultText writes it.
    */
   protected static String defaultText = ""; //$NON-NLS-1$

   /**
    * Set only by setIsWithButtonSearchWeb, and it gates the Ctrl+Enter web search.
    */
   private boolean hasWebSearch;
   
   /**
    * Persists the inLastUsed radio choice between sessions. setDefaultValues supplies false when
    * nothing has been saved.
    */
   private MyDialogSettings dialogSettings = new MyDialogSettings(".inLastUsed.xml", "inLastUsed") {
      
      @Override
      public void setDefaultValues()
      {
         put("inLastUsed", false);
      }
   };
   
   public BaseSearchView()
   {
      super();

   }

   @Override
   public void createMyPartControl(Composite theParent)
   {
      final Composite parent = theParent;
      // Kept for setLblMessageActif, which resizes it to force a relayout.
      this.parent = parent;
      toolkit = UI.createToolKit(parent);

      // The same FormLayout instance, with 5-pixel margins and 4-pixel spacing, is shared by the
      // parent and comSearch.
      FormLayout layout = new FormLayout();
      layout.marginHeight = 5;
      layout.marginWidth = 5;
      layout.spacing = 4;

      toolkit.adapt(parent);

      comViewSelect = toolkit.createComposite(parent);

      comTopSearch = toolkit.createComposite(parent);

      comSearch = toolkit.createComposite(parent);

      parent.setLayout(new FormLayout());
      parent.setLayout(layout);

      comSearch.setLayout(layout);

      // comViewSelect gets its own layout with default zero margins, so the radio buttons sit
      // flush.
      comViewSelect.setLayout(new FormLayout());

      // Le listener sur une combinaison de ENTER, CTRL+ENTER et ESC pour les
      // boutons et les combos.
      enterCtrlEnterListener = new KeyAdapter()
      {
         // Ctrl+Enter runs the web search only when setIsWithButtonSearchWeb(true) has set
         // hasWebSearch; otherwise Enter, with or without Ctrl, runs the local search. Esc closes
         // the view.
         public void keyPressed(KeyEvent e)
         {
            if (UI.CR(e))
            {
               if (UI.CTRL(e) && hasWebSearch)
               {
                  searchButtonSelected(true);
               }
               else
               {
                  // Recherche locale si CTRL n'est pas enfonce ou si la
                  // recherche web n'est pas active.
                  searchButtonSelected(false);
               }
            }
            else if (UI.ESC(e))
            {
               close();
            }
         }
      };

      // FULL_SELECTION highlights the whole row. loadSearchListInTable stores each row's
      // SearchItem as its data.
      tblSearch = toolkit.createTable(comSearch, SWT.FULL_SELECTION
            | SWT.BORDER);

      tblSearch.addMouseListener(new MouseListener()
      {
         public void mouseDoubleClick(MouseEvent event)
         {
            // Double-click opens the first selected row only when it carries a SearchItem; rows
            // without data are ignored.
            if (tblSearch.getSelectionCount() > 0
               && tblSearch.getSelection()[0].getData() != null)
            {
               itemSelected((SearchItem)tblSearch.getSelection()[0].getData());
            }
         }

         public void mouseDown(MouseEvent event)
         {
         }

         public void mouseUp(MouseEvent event)
         {
            // Keeps selectedItem in step with mouse selection, so arrow-key wrapping in selectItem
            // starts from the clicked row.
            selectedItem = tblSearch.getSelectionIndex();
         }
      });

      tblSearch.addKeyListener(new KeyListener()
      {
         public void keyReleased(KeyEvent e)
         {
            // Vetoes default release handling and resyncs selectedItem with the table after any
            // key.
            e.doit = false;
            selectedItem = tblSearch.getSelectionIndex();
         }

         public void keyPressed(KeyEvent e)
         {
            int index = 0;

            if (UI.CR(e))
            {
               if (tblSearch.getSelectionCount() > 0)
               {
                  itemSelected((SearchItem)tblSearch.getSelection()[0]
                        .getData());
               }
            }
            else if (e.keyCode == SWT.ARROW_UP)
            {
               // Default arrow navigation is cancelled and replaced by selectItem, which wraps
               // around at both ends.
               e.doit = false;
               selectItem(-1);
            }
            else if (e.keyCode == SWT.ARROW_DOWN)
            {
               e.doit = false;
               selectItem(1);
            }
            else if (UI.ESC(e))
            {
               close();
            }
            else if (e.stateMask == 0)
            {
               // Unmodified keys drive a type-ahead search instead of the table's own key
               // handling.
               e.doit = false;
               String typed = String.valueOf(e.character).toLowerCase();

               // Space with a non-empty buffer keeps the text and advances to the next matching
               // row. For example, buffer "ca" with whichItemInList 1 becomes 2, which selects the
               // second row containing "ca".
               if (e.character == ' ' && searchInList.length() > 0)
               {
                  index = findInTable(searchInList, ++whichItemInList);
               }
               else if ("0".compareTo(typed) <= 0 && "z".compareTo(typed) >= 0) //$NON-NLS-1$ //$NON-NLS-2$
               {
                  // Characters between "0" and "z" in string order (digits, letters and the
                  // symbols between them) extend the buffer. After a pause longer than decompte,
                  // or after space-cycling, the buffer restarts. Typing "b" then "a" within 2 s
                  // searches "ba"; a "c" typed 3 s later searches just "c".
                  long now = System.currentTimeMillis();
                  if ((now - lastTimeLetterEntered) > decompte
                     || whichItemInList > 1)
                  {
                     searchInList = ""; //$NON-NLS-1$
                  }
                  // Each new character returns to the first match of the extended text.
                  whichItemInList = 1;
                  lastTimeLetterEntered = now;
                  searchInList += String.valueOf(e.character).toLowerCase();
                  index = findInTable(searchInList, whichItemInList);
               }

               // An index of 0 leaves the selection unchanged; findInTable uses 0 when nothing
               // matches.
               if (index != 0)
               {
                  selectedItem = index;
                  tblSearch.setSelection(selectedItem);
                  tblSearch.select(selectedItem);
               }
            }
         }
      });

      tblSearch.addTraverseListener(new TraverseListener()
      {
         public void keyTraversed(TraverseEvent e)
         {
            // Tab and Shift+Tab are vetoed, and focus goes to the subclass's setFocus target
            // instead.
            if (e.detail == SWT.TRAVERSE_TAB_NEXT
               || e.detail == SWT.TRAVERSE_TAB_PREVIOUS)
            {
               e.doit = false;
               setFocus();
            }
            // Arrow traversal is suppressed so that keyPressed alone handles the arrow keys.
            if (e.detail == SWT.TRAVERSE_ARROW_NEXT
               || e.detail == SWT.TRAVERSE_ARROW_PREVIOUS)
            {
               e.doit = false;
            }
         }
      });

      // Second mouse listener: a right-button release with exactly one selected row calls the
      // showContextMenu hook.
      tblSearch.addMouseListener(new MouseAdapter()
      {
         public void mouseUp(MouseEvent e)
         {

            if (tblSearch.getSelectionCount() == 1)
            {
               if (e.button == 3)
               {
                  showContextMenu(tblSearch);
               }

            }
         }
      });

      btnSearch = new MyButton(comSearch, null, SWT.WRAP, toolkit);
      btnSearch.setImage(ResourceGetter.getImage("images/rechercher.gif")); //$NON-NLS-1$
      btnSearch.addSelectionListener(new SelectionAdapter()
      {

         public void widgetSelected(SelectionEvent event)
         {
            // The button always runs the local search, using the current radio choice.
            searchButtonSelected(false);
         }

      });

      btnSearch.setToolTipText(Messages.getString("RETOUR")); //$NON-NLS-1$

      btnNew = new MyButton(comSearch, Messages.getString("NOUVEAU"), SWT.WRAP, toolkit); //$NON-NLS-1$
      btnNew.addSelectionListener(new SelectionAdapter()
      {

         public void widgetSelected(SelectionEvent event)
         {
            // Creation is delegated to the subclass, and the view is then hidden unless pinned.
            createNew();
            close();
         }

      });
      

      btnSearchWeb = new MyButton(comSearch, Messages.getString("RECHERCHERWEB"), SWT.WRAP, toolkit); //$NON-NLS-1$
      btnSearchWeb.addSelectionListener(new SelectionAdapter()
      {

         public void widgetSelected(SelectionEvent event)
         {
            searchButtonSelected(true);
         }

      });
      btnSearchWeb.setToolTipText(Messages.getString("CTRLRETOUR")); //$NON-NLS-1$
      // Hidden, and given zero height below, until setIsWithButtonSearchWeb(true) is called.
      btnSearchWeb.setVisible(false);

      opgGlobale = toolkit.createButton(comViewSelect, Messages.getString("RECHERCHEGLOBALE"), SWT.RADIO); //$NON-NLS-1$
      opgGlobale.setToolTipText(Messages.getString("RECHERCHETOUTESDONNEES")); //$NON-NLS-1$

      opgGlobale.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            // Each radio first updates inLastUsed; btnLastSelected then syncs both radios and
            // saves the choice.
            inLastUsed = false;
            btnLastSelected();
         }
      });

      opgInLast = toolkit.createButton(comViewSelect, Messages.getString("RECHERCHEPRE-SELECTIONNEE"), SWT.RADIO); //$NON-NLS-1$
      opgInLast.setToolTipText(Messages.getString("RECHERCHEDEJASELECTIONNEE")); //$NON-NLS-1$

      opgInLast.addSelectionListener(new SelectionAdapter()
      {
         public void widgetSelected(SelectionEvent event)
         {
            inLastUsed = true;
            btnLastSelected();
         }
      });
      
      parent.addDisposeListener(new DisposeListener()
      {
         public void widgetDisposed(DisposeEvent e)
         {
            // colorRed comes from ResourceGetter, so it is released through it when the widgets
            // are disposed.
            ResourceGetter.dispose(colorRed);
         }
      });

      lblMessage = toolkit.createLabel(comSearch, "", SWT.WRAP); //$NON-NLS-1$
      lblMessage.setForeground(colorRed);

      // positionnement des differents elements.
      // 1 - la composite principale
      FormData data = new FormData();
      data.top = new FormAttachment(0);
      data.left = new FormAttachment(0);
      data.right = new FormAttachment(100);
      data.bottom = new FormAttachment(100);
      parent.setLayoutData(data);

      // 2 - le composite pour les boutons d'option
      data = new FormData();
      data.top = new FormAttachment(0);
      data.left = new FormAttachment(0);
      data.right = new FormAttachment(100);
      comViewSelect.setLayoutData(data);

      // 5 - le composite de recherche
      data = new FormData();
      data.top = new FormAttachment(comViewSelect);
      data.left = new FormAttachment(0);
      data.right = new FormAttachment(100);
      comTopSearch.setLayoutData(data);

      // 6 - le composite de la table du bas
      data = new FormData();
      // The -5 offset pulls the lower area 5 pixels up against the top search area.
      data.top = new FormAttachment(comTopSearch, -5);
      data.left = new FormAttachment(0);
      data.right = new FormAttachment(100);
      data.bottom = new FormAttachment(100);
      comSearch.setLayoutData(data);

      // 2 - le bouton de recherche
      data = new FormData();
      data.top = new FormAttachment(0);
      // Search takes the right half and New the left half of the same row, each with the standard
      // button width as its preferred width.
      data.left = new FormAttachment(50);
      data.right = new FormAttachment(100);
      data.width = MyButton.getStandardButtonWidth();
      btnSearch.setLayoutData(data);

      
      data = new FormData();
      data.top = new FormAttachment(0);
      data.left = new FormAttachment(1);
      data.right = new FormAttachment(50);
      data.width = MyButton.getStandardButtonWidth();
      btnNew.setLayoutData(data);
      
      // 3 - le bouton pour la recherche web
      data = new FormData();
      data.top = new FormAttachment(btnSearch.getControl());
      data.left = new FormAttachment(1);
      data.right = new FormAttachment(100);
      // Zero height collapses this row while web search is off; setIsWithButtonSearchWeb rebuilds
      // this layout data.
      data.height = 0;
      data.width = MyButton.getStandardButtonWidth();
      btnSearchWeb.setLayoutData(data);

      // 4 - le label de message
      data = new FormData();
      data.top = new FormAttachment(btnSearchWeb.getControl());
      data.left = new FormAttachment(0);
      data.right = new FormAttachment(100);
      // The label starts collapsed; setLblMessageActif gives it 38 pixels when a message is shown.
      data.height = 0;
      lblMessage.setLayoutData(data);

      // 5 - Les deux boutons d'option
      data = new FormData();
      data.top = new FormAttachment(0);
      data.left = new FormAttachment(1);
      data.right = new FormAttachment(100);
      opgGlobale.setLayoutData(data);

      data = new FormData();
      data.top = new FormAttachment(opgGlobale, 0);
      data.left = new FormAttachment(1);
      data.right = new FormAttachment(100);
      opgInLast.setLayoutData(data);

      // 6 - le composite de la table du bas et la table
      data = new FormData();
      // The table fills everything below the message label, so collapsing the label or the web
      // button lets it grow.
      data.top = new FormAttachment(lblMessage);
      data.right = new FormAttachment(100);
      data.left = new FormAttachment(0);
      data.bottom = new FormAttachment(100);
      tblSearch.setLayoutData(data);

      // Subclass controls are created last, once every shared widget exists.
      createMyControl(comTopSearch, toolkit);

      toolkit.paintBordersFor(comTopSearch);
      toolkit.paintBordersFor(comSearch);

   }

   /**
    * Empty hook for subclasses; it receives the table on a right-click.
    */
   protected void showContextMenu(Control parent)
   {

   }

   /**
    * Deplace la selection vers le haut (-1) ou vers le bas (1), en bouclant.
    * 
    * @param next
    */
   protected void selectItem(int next)
   {
      // Wraps at both ends: with 5 rows, up from row 0 gives 4 and down from row 4 gives 0. Any
      // other value of next leaves the index unchanged.
      int itemCount = tblSearch.getItemCount();
      int itemSelected = selectedItem;
      switch (next)
      {
         case -1:
            if (itemSelected == 0)
            {
               selectedItem = itemCount - 1;
            }
            else
            {
               --selectedItem;
            }
            break;
         case 1:
            if ((itemSelected + 1) == itemCount)
            {
               selectedItem = 0;
            }
            else
            {
               ++selectedItem;
            }
         default:
            break;
      }
      tblSearch.select(selectedItem);
      tblSearch.showSelection();
   }

   /**
    * Returns the index of the itemInList-th row (1-based) whose lowercased text contains
    * filterText, or 0 when fewer rows match. Example: rows "apple", "banana", "grape" with filter
    * "a" and itemInList 2. Row 0 is match 1 and row 1 is match 2, so 1 is returned. filterText
    * must already be lowercase.
    */
   protected int findInTable(String filterText, int itemInList)
   {
      int found = 0;
      int item = 1;
      for (int i = 0; i < tblSearch.getItemCount(); i++)
      {
         if (tblSearch.getItem(i).getText().toLowerCase()
               .indexOf(filterText) != -1)
         {
            if (itemInList <= item)
            {
               found = i;
               break;
            }
            else
            {
               ++item;
            }
         }
      }
      return found;
   }

   /**
    * ouvrir la vue
    * 
    * @param myClass
    */
   public static IViewPart openView(Class<?> myClass)
   {
      // Opens the view with no reference control.
      return openView(myClass, null);
   }

   /**
    * ouvrir la vue
    * 
    * @param myClass
    * @param referencedControl
    */
   @SuppressWarnings("unchecked")
   public static <T extends IViewPart> T openView(Class<?> myClass, Object referencedControl)
   {
      // The class name is used as the view id, so the view must be registered under its fully
      // qualified class name.
      String viewId = myClass.getName();
      return (T) openView(viewId, referencedControl);
   }

   private static IViewPart openView(String viewId, Object referencedControl)
   {
      IViewPart viewPart = null;
      try
      {
         // Always uses the first page of the first workbench window.
         IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench()
               .getWorkbenchWindows()[0].getPages()[0];

         // showView creates or activates the view, and findView then returns that part.
         page.showView(viewId, null, IWorkbenchPage.VIEW_ACTIVATE);

         viewPart = page.findView(viewId);

         // Only BaseSearchView instances get their radio state restored and their viewId recorded,
         // which close needs.
         if(viewPart instanceof BaseSearchView)
         {
            BaseSearchView view = (BaseSearchView) viewPart;
            view.setReferenceControl(referencedControl);
            view.setInitialControlValue();
            view.viewId = viewId;
         }
         else if(viewPart instanceof ISearchView)
         {
            ((ISearchView)viewPart).setReferenceControl(referencedControl);
         }
         
         if(viewPart instanceof ISearchView)
         {
            final ISearchView pinnedPart = (ISearchView) viewPart;
            IToolBarManager menuManager = viewPart.getViewSite().getActionBars().getToolBarManager();
            // The toolbar is checked by id, so reopening an existing view does not add a second
            // pin button.
            if(menuManager.find("pin") == null)
            {
               Action action = new Action("pin", Action.AS_CHECK_BOX)
               {
                  // Toggle state local to this action, starting unpinned; each run flips it and
                  // passes it to pin.
                  boolean value=false;
                  @Override
                  public void run()
                  {
                     value= !value;
                     pinnedPart.pin(value);
                  }
               };
               action.setId("pin");
               action.setImageDescriptor(ImageDescriptor.createFromImage(ResourceGetter.getImage("images/pin.png")));
               action.setToolTipText("pin");
               menuManager.add(action);
               menuManager.update(true);
            }
         }
         
      }
      catch (PartInitException e)
      {
         // If showView fails, viewPart stays null and null is returned after logging.
         logger.log(Level.SEVERE, "Failed to open view "+viewId, e);
      }

      return viewPart;
   }

   /**
    * Ferme la vue, sauf si elle est epinglee
    */
   @Override
   public void close()
   {
      // A pinned view stays open through selection, New and Esc, which all call close.
      if(pined)
      {
         return;
      }
      IWorkbenchPage page = ControlsPlugin.getDefault().getWorkbench()
            .getWorkbenchWindows()[0].getPages()[0];
      if (page != null)
      {
         // Relies on the viewId set by openView.
         page.hideView(page.findView(viewId));
      }
   }

   /**
    * Active ou desactive (la grisaille) du bouton pour la recherche des
    * elements deja parcourus. Cette methode sera surchargee au besoin.
    * 
    * @param value
    */
   public void setBtnLastEnabled(boolean value)
   {

   }

   /**
    * Active l'etat dans lequel la vue etait la derniere fois.
    */
   private void setInitialControlValue()
   {
      try
      {
         // Any failure reading the preference falls back to the global search.
         inLastUsed = dialogSettings.getBoolean("inLastUsed");
      }
      catch (Exception e)
      {
         inLastUsed = false;
         logger.log(Level.WARNING, "Failed to retrieve inLastUsed preference", e);
      }
      // The radios reflect the restored choice, and the local search passes inLastUsed to the
      // subclass.
      opgInLast.setSelection(inLastUsed);
      opgGlobale.setSelection(!inLastUsed);
   }

   /**
    * Charger la liste du/des SearchItem dans la table.
    * 
    * @param aSearchItemList
    *           la liste des items de la recherche.
    */
   protected void loadSearchListInTable(SearchItem[] aSearchItemList)
   {
      // Table de resultat.
      if (!tblSearch.isDisposed())
      {
         // Existing rows are emptied even when the new list is null.
         tblSearch.clearAll();
         TableItem item = null;

         // A non-null list replaces all rows, one per SearchItem, with its text shown and the item
         // itself kept as data.
         if (aSearchItemList != null)
         {
            tblSearch.removeAll();
            for (int i = 0; i < aSearchItemList.length; i++)
            {
               item = new TableItem(tblSearch, SWT.NONE);
               item.setText(aSearchItemList[i].getText());
               item.setData(aSearchItemList[i]);
            }
            // item is the last row added; showing it and then selecting row 0 scrolls back to the
            // top.
            if (item != null)
            {
               tblSearch.showItem(item);
            }
            // A non-empty result takes focus and selects the first row, so Enter opens it
            // directly.
            if (tblSearch.getItemCount() > 0)
            {
               tblSearch.setFocus();
               selectedItem = 0;
               tblSearch.select(0);
               tblSearch.showSelection();
            }
         }
      }
      // When a container reference control is set, the data of every result, not just a selection,
      // is passed to its callback. This runs even if the table is disposed.
      if(getContainerReferenceControl() != null && aSearchItemList != null)
      {
         Object[] datas = new Object[aSearchItemList.length];
         for(int i=0; i<datas.length; i++)
         {
            datas[i] = aSearchItemList[i].getData();
         }
         getContainerReferenceControl().callback(datas);
         return;
      }
   }

   /**
    * Procede a la recherche des donnees et charge le resultat dans la table.
    * 
    * @param isWebSearch
    *           <code>true</code> pour une recherche web.
    */
   public void searchButtonSelected(boolean isWebSearch)
   {
      SearchItem[] searchItemList;
      // Web searches ignore inLastUsed; local searches pass it to the subclass.
      if (isWebSearch)
      {
         searchItemList = searchWeb();
      }
      else
      {
         searchItemList = search(inLastUsed);
      }

      loadSearchListInTable(searchItemList);
   }

   /**
    * Action a effectuer lorsqu'on clique sur l'un des boutons pour rechercher
    * dans les dernieres elements recherches ou bien dans la liste complete.
    */
   protected void btnLastSelected()
   {
      try
      {
         // The radios are re-synced, then the choice is stored and written out; a failure is only
         // logged.
         opgInLast.setSelection(inLastUsed);
         opgGlobale.setSelection(!inLastUsed);
         dialogSettings.put("inLastUsed", inLastUsed);
         
         dialogSettings.save();
      }
      catch (Exception e)
      {
         logger.log(Level.WARNING, "Failed to store inLastUsed preference", e);
      }
   }

   /**
    * Ouvre l'element selectionne dans la table.
    * 
    * @param item
    *           un <code>SearchItem</code> a ouvrir.
    */
   protected void itemSelected(SearchItem item)
   {

      // Subclasses may override this to change what opening a row does.
      genericProcessSelection(item);
   }

   /**
    * Process the selection
    * @param item
    */
   protected void genericProcessSelection(SearchItem item)
   {
      if(item != null)
      {
         try
         {
            // Usage is reported, keyed by the object's hashCode with the current session, before
            // any routing happens.
            if(item.getData() instanceof IDataObject)
            {  
               // Notifie le server qu'un objet a ete utilise.
               IDataObject dataObject = (IDataObject) item.getData();
               
               ObjectUsageAccessorClient objectUsageAccessorClient = ObjectUsageAccessorClient.getInstance();
               objectUsageAccessorClient.setObjectUsed(dataObject.hashCode(), Application.get().getGlobalInstances().getSession(), new Callback(), dataObject);
            }
            
            // A tree reference control opens an editor for the data, using the editor class of its
            // first child. Any other IReferenceControl receives the data through its callback.
            if( getReferenceControl() instanceof ITreeElements
             && item.getData() instanceof IDataObject)
            {
               ITreeElements control = (ITreeElements) getReferenceControl();
               // open the editor of the first child
               BaseEditor.openEditorSafe(new EditorInput((IDataObject)item.getData()), ((ITreeElements) control.getChildren()[0]).getEditorClass());
            }
            else if(getReferenceControl() instanceof IReferenceControl)
            {
               // call back on the referenced control
               ((IReferenceControl)getReferenceControl()).callback(item.getData());
            }
            
            // processSelection runs after routing, and then the view hides unless pinned. An
            // exception anywhere in the block skips the close and is logged.
            processSelection(item);
            close();
         }
         catch (Exception e)
         {
            logger.log(Level.SEVERE, "Error processing selection "+StringUtils.safeToString(logger, item), e);
         }
      }
   }

   /**
    * Process the selection
    * @param item
    */
   protected abstract void processSelection(SearchItem item);

   /**
    * Amene le focus sur la composite de la vue.
    */
   public abstract void setFocus();

   /**
    * Create the control inside the top part
    * @param comTopSearch2
    * @param toolkit2
    */
   protected abstract void createMyControl(Composite comTopSearch2, FormToolkit toolkit2);

   /**
    * Return the list of items to load into the table
    * @param inLast
    */
   protected abstract SearchItem[] search(boolean inLast);

   /**
    * Return the list of items from the web
    */
   protected abstract SearchItem[] searchWeb();
   
   /**
    * Create a new element
    */
   protected abstract void createNew();
   
   /**
    * The control that references the current search view
    */
   private IReferenceControl containerReferencedControl;

   /**
    * The control that receives the whole result list from loadSearchListInTable.
    */
   @Override
   public IReferenceControl getContainerReferenceControl()
   {
      return containerReferencedControl;
   }

   /**
    * Reads the same field as getReferenceControl; both names reach the selection reference.
    */
   @Override
   public Object getSelectionReferenceControl()
   {
      return selectionReferencedControl;
   }

   /**
    * @param referenceControl the referenceControl to set
    */
   @Override
   public void setContainerReferenceControl(IReferenceControl referenceControl)
   {
      this.containerReferencedControl = referenceControl;
   }

   /**
    * @param referenceControl the referenceControl to set
    */
   @Override
   public void setSelectionReferenceControl(Object referenceControl)
   {
      this.selectionReferencedControl = referenceControl;
   }

   private Object selectionReferencedControl;

   
   @Override
   public Object getReferenceControl()
   {
      return selectionReferencedControl;
   }

   /**
    * Called by openView; it writes the same field as setSelectionReferenceControl.
    */
   @Override
   public void setReferenceControl(Object referencedControl)
   {
      this.selectionReferencedControl = referencedControl;
   }

   /**
    * Mettre un message dans le control.
    * 
    * @param mess
    */
   public void setMessage(String mess)
   {
      // An empty message hides and collapses the label; any other text shows it.
      lblMessage.setText(mess);
      setLblMessageActif(!"".equals(mess));
   }

   /**
    * Indique si le bouton btnNew doit etre inclus ou pas.
    * 
    * @param isWithButtonNew
    */
   public void setIsWithButtonNew(boolean isWithButtonNew)
   {
      // Only visibility changes; the button's layout space stays reserved.
      btnNew.setVisible(isWithButtonNew);
   }
   
   /**
    * Indique si le bouton pour la recherche du web doit etre active.
    * 
    * @param isWithButtonSearchWeb
    */
   public void setIsWithButtonSearchWeb(boolean isWithButtonSearchWeb)
   {
      // Builds fresh layout data on each call: zero height when off, natural height when on.
      FormData data = new FormData();
      // 3 - le bouton pour la recherche web
      data.top = new FormAttachment(btnSearch.getControl());
      data.left = new FormAttachment(1);
      data.right = new FormAttachment(100);
      data.width = MyButton.getStandardButtonWidth();
      if (!isWithButtonSearchWeb)
      {
         data.height = 0;
      }
      btnSearchWeb.setLayoutData(data);
      // pack recomputes comTopSearch's size after the change.
      comTopSearch.pack();
      btnSearchWeb.setVisible(isWithButtonSearchWeb);
      // Also turns Ctrl+Enter web search on or off in enterCtrlEnterListener.
      hasWebSearch = isWithButtonSearchWeb;
   }

   /**
    * Active ou desactive le label destine aux messages
    * 
    * @param isLblMessageActif
    *           boolean si <code>false</code> le label est masque.
    */
   public void setLblMessageActif(boolean isLblMessageActif)
   {
      FormData data = new FormData();
      // recalculate the layout for changing the choosen size.
      data = new FormData();
      data.top = new FormAttachment(btnSearchWeb.getControl());
      data.left = new FormAttachment(0);
      data.right = new FormAttachment(100);
      // The label is 38 pixels high when active and 0 when inactive.
      data.height = 38;
      if (!isLblMessageActif)
      {
         data.height = 0;
      }
      lblMessage.setLayoutData(data);
      // Shrinking the parent by one pixel and restoring it forces a relayout, so the new label
      // height takes effect.
      parent.setSize(parent.getSize().x - 1, parent.getSize().y - 1);
      parent.setSize(parent.getSize().x + 1, parent.getSize().y + 1);
      lblMessage.setVisible(isLblMessageActif);
   }

   public void setViewSelectInactive()
   {

      // Hides the radios and collapses their area to zero height, so the rest of the view moves
      // up.
      comViewSelect.setVisible(false);
      FormData data = new FormData();
      // recalculate the layout for changing the choosen size.
      data = new FormData();
      data.top = new FormAttachment(0);
      data.left = new FormAttachment(0);
      data.right = new FormAttachment(100);
      data.height = 0;
      comViewSelect.setLayoutData(data);
   }


   /**
    * Changer le texte qui se trouvera dans le combo.
    * 
    * @param text
    *           Le texte a mettre dans le combo.
    */
   public static void setDefaultText(String text)
   {
      // Static, so it affects every search view.
      defaultText = text;
   }

   @Override
   public void pin(boolean value)
   {
      // Read by close; set by the pin toolbar toggle that openView adds.
      this.pined = value;
   }
   
   private boolean pined;

   /**
    * Taille maximale de la liste de resultats, selon les preferences du
    * client, ou 25 par defaut.
    */
   public static int getMAX_SEARCH_LIST_SIZE()
   {
      // Falls back to 25 when there is no session, no client preferences or no configured length.
      // A preference of 50, for example, returns 50.
      XSession session = Application.get().getGlobalInstances().getSession();
      if(session != null)
      {
         XClientPreferences clientPreferences = session.getClientPreferences();
         if(clientPreferences != null)
         {
            Integer max = clientPreferences.getReturnListLength();
            if(max != null)
            {
               return max;
            }   
         }         
      }
      
      return 25;
   }
}
