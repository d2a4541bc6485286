/*
 * Builds a search view whose layout stacks a strip of two mode radios, an area filled by the
 * subclass, and a panel holding New, Search and web-search buttons, a red message label and a
 * multi-select results table. Enter or the Search buttons call searchButtonSelected, which asks
 * the abstract search or searchWeb for SearchItem rows and hands them to loadSearchListInTable.
 * Enter or a double-click in the table passes each selected row to selectionDone, and Escape or
 * close hides the view and gives focus back to the referencedControl. openView must set that
 * control before setInitialControlValue restores the radio choice, which btnLastSelected keeps per
 * getSearchId in an XML DialogSettings file under the user's home directory. Letters typed in the
 * table drive a type-ahead that findInTable resolves.
 */
package ca.ralvivio.controls.plugins.searchview;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.controls.Messages;
import ca.ralvivio.dossier.lib.BaseView;
import ca.ralvivio.dossier.lib.IRVControl;
import ca.ralvivio.dossier.lib.LibPlugin;
import ca.ralvivio.ofys.ui.controls.form.FormGroup;
import ca.ralvivio.ofys.ui.controls.form.FormRadio;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MySearchText;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.DialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.progress.UIJob;

/**
 * Subclasses supply the search area, the queries, the handling of a chosen row and the id under
 * which the radio choice is stored.
 */
public abstract class BaseSearchView extends BaseView {
  private static final String RETOUR_RECHERCHE_LOCALE = Messages.getString("BaseSearchView.RETOUR_RECHERCHE_LOCALE"); //$NON-NLS-1$
  private static final String RETOUR = Messages.getString("BaseSearchView.RETOUR"); //$NON-NLS-1$
  private static final String CTRLRETOUR = Messages.getString("BaseSearchView.CTRLRETOUR"); //$NON-NLS-1$
  /**
   * Created in createMyPartControl and disposed by a dispose listener on the parent.
   */
  FormToolkit toolkit;
  private Composite comTopSearch;
  protected Composite comSearch;
  protected Composite comViewSelect;
  public Table tblSearch;
  protected Button opgGlobale;
  protected Button opgInLast;

  protected KeyListener enterCtrlEnterListener;
  protected static final String ENTER_CTRL_ENTER_TOOLTIP = RETOUR_RECHERCHE_LOCALE;
  protected Label lblMessage;
  private MyButton btnSearch;
  private MyButton btnNew;
  protected MyButton btnSearchWeb;
  /**
   * Holds the rows from the latest search or web search, as passed to loadSearchListInTable.
   */
  private SearchItem[] searchItemList;
  /**
   * May be a Control, a FormGroup or an IRVControl; close gives focus back only for these kinds,
   * and itemSelected does nothing while it is null.
   */
  private Object referencedControl;
  /**
   * Allocated once per view instance and disposed when the parent composite is disposed.
   */
  protected Color colorRed = new Color(Display.getDefault(), 255, 0, 0);
  protected Composite parent;
  /**
   * True while the pre-selection radio is chosen; search receives it only while opgGlobale is
   * enabled.
   */
  protected boolean inLastUsed;  
  protected static final String MSG_TROP_DONNEES = Messages.getString("BaseSearchView.MSG_TROP_DONNEES"); //$NON-NLS-1$
  protected static final String MSG_AUCUNES_DONNEES = Messages.getString("BaseSearchView.MSG_AUCUNES_DONNEES"); //$NON-NLS-1$

  //Strings
  private static final String RECHERCHER = Messages.getString("BaseSearchView.Rechercher"); //$NON-NLS-1$
  private static final String NOUVEAU = Messages.getString("BaseSearchView.Nouveau"); //$NON-NLS-1$
  private static final String RECHERCHER_WEB = Messages.getString("BaseSearchView.RechercherWeb"); //$NON-NLS-1$
  private static final String RECHERCHE_GLOBALE = Messages.getString("BaseSearchView.Rechercheglobale"); //$NON-NLS-1$
  private static final String RECHERCHE_TOUTES_DONNEES = Messages.getString("BaseSearchView.Recherchetoutesdonnees"); //$NON-NLS-1$
  private static final String RECHERCHE_PRE_SELECTIONNEE = Messages.getString("BaseSearchView.Recherchepre-selectionnee"); //$NON-NLS-1$
  private static final String RECHERCHE_DEJA_SELECTIONNES = Messages.getString("BaseSearchView.Recherchedejaselectionnee"); //$NON-NLS-1$


  /**
   * Arrow navigation in selectItem starts from this index, not from the table's own selection, so
   * each mouse or key release copies the table's index back here.
   */
  protected int selectedItem = -1; // garde en mémoire l'item sélectionné dans la table
  /**
   * Lowercase type-ahead buffer built from the characters typed while the table has focus.
   */
  protected String searchInList = ""; //$NON-NLS-1$
  /**
   * Pause in milliseconds after which the next typed character starts a fresh buffer.
   */
  protected int decompte = 2000;
  protected long lastTimeLetterEntered = 0;
  /**
   * One-based rank of the match to select; pressing space raises it to step to the next row
   * containing the buffer.
   */
  protected int whichItemInList = 1;
  /**
   * Static, so the value set by setDefaultText is shared by every search view.
   */
  protected static String defaultText = ""; //$NON-NLS-1$



  protected boolean putFocusInResultField = true;

  /**
   * Percentage of the strip width where the radios' right edges attach.
   */
  protected int rightPos = 75;

  /**
   * Set only by setIsWithButtonSearchWeb; Ctrl+Enter runs a web search only while it is true.
   */
  boolean hasWebSearch;

  /**
   * This is a callback that will allow us to create the viewer and initialize it.
   */
  @Override
  public void createMyPartControl(Composite theParent) {
    // Kept so that setLblMessageActif can resize the parent to force a new layout.
    parent = theParent;
    toolkit = new FormToolkit(Display.getDefault());

    // The same layout object, margins included, is set on both the parent and comSearch.
    FormLayout layout = new FormLayout();
    layout.marginHeight = 5;
    layout.marginWidth = 5;
    layout.spacing = 4;

    toolkit.adapt(parent);
    parent.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent arg0) {
        toolkit.dispose();
      }
    });
    // comViewSelect holds the radios, comTopSearch receives the subclass controls and comSearch
    // holds the buttons, label and table.
    comViewSelect = toolkit.createComposite(parent);
    comTopSearch = toolkit.createComposite(parent);
    comSearch = toolkit.createComposite(parent);
    parent.setLayout(new FormLayout());
    parent.setLayout(layout);
    comSearch.setLayout(layout);
    comViewSelect.setLayout(new FormLayout());

    /**
     * Le listener de Entrée / Ctrl+Entrée.
     * Entrée lance la recherche, Ctrl+Entrée lance la recherche web si elle est disponible.
     * Échap ferme la vue; Ctrl+N ou Cmd/Ctrl+Maj+N crée un nouvel élément puis ferme la vue.
     */
    enterCtrlEnterListener = new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // The modifier checks compare stateMask for equality, so any extra modifier held down
        // makes them fail; on Mac Command takes the place of Ctrl.
        int cmdShift = LibPlugin.ON_MAC ? SWT.COMMAND | SWT.SHIFT : SWT.CTRL | SWT.SHIFT;
        boolean hasDoneCmdShift = e.stateMask == cmdShift;
        // Both the main Enter key and the keypad Enter count.
        boolean hasDoneCR = e.character == SWT.KEYPAD_CR || e.character == SWT.CR;
        boolean hasDoneCtrl = (!LibPlugin.ON_MAC && e.stateMask == SWT.CTRL) || (LibPlugin.ON_MAC && e.stateMask == SWT.COMMAND);
        boolean hasHitNkey = e.keyCode == 110 || e.keyCode == 78;
        if (hasDoneCR) { // Entrée
          // The search runs synchronously on the UI thread between the two showBusy calls.
          showBusy(true);
          // With no web search configured, Ctrl+Enter falls through to an ordinary search.
          if (hasDoneCtrl && hasWebSearch) { // Ctrl+Entrée : recherche web
            searchButtonSelected(true);
          }else{
            searchButtonSelected(false);// recherche normale
          }
          showBusy(false);  
        }else if (e.character == SWT.ESC) {
          close();
        }else if (hasDoneCtrl && hasHitNkey) {
          System.out.println("devrait cr\ufffder"); //$NON-NLS-1$
          createNew(new Integer(0));
          close();
        }else if (hasDoneCmdShift && hasHitNkey) {
          createNew(new Integer(1));
          close();
        }
      }
    };
    // SWT.MULTI lets itemSelected report several rows in a single action.
    tblSearch = toolkit.createTable(comSearch, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER);
    tblSearch.addMouseListener(new MouseListener() {
      // A double-click on empty space with nothing selected does nothing.
      public void mouseDoubleClick(MouseEvent arg0) {
        if (tblSearch.getSelectionCount() > 0) {
          itemSelected();
        }
      }

      public void mouseDown(MouseEvent arg0) {}

      // Records the clicked row so the arrow keys continue from it.
      public void mouseUp(MouseEvent arg0) {
        selectedItem = tblSearch.getSelectionIndex();
      }
    });
    tblSearch.addKeyListener(new KeyListener() {

      public void keyReleased(KeyEvent e) {
        // Cancelling the release also stores the index that native handling would otherwise leave
        // unsynced with selectedItem.
        e.doit = false;
        selectedItem = tblSearch.getSelectionIndex();
      }

      public void keyPressed(KeyEvent e) {
        int cmdShift = LibPlugin.ON_MAC ? SWT.COMMAND | SWT.SHIFT : SWT.CTRL | SWT.SHIFT;
        boolean hasDoneCmdShift = e.stateMask == cmdShift;
        boolean hasDoneCR = e.character == SWT.KEYPAD_CR || e.character == SWT.CR;
        boolean hasDoneCtrl = (!LibPlugin.ON_MAC && e.stateMask == SWT.CTRL) || (LibPlugin.ON_MAC && e.stateMask == SWT.COMMAND);
        boolean hasHitNkey = e.keyCode == 110 || e.keyCode == 78;
        // In the table, Enter commits the selection rather than starting a new search.
        if (hasDoneCR) {
          if (tblSearch.getSelectionCount() > 0) {
            itemSelected();
          }
        }else if (hasDoneCtrl && hasHitNkey) {
          createNew(new Integer(0));
          close();
        }else if (hasDoneCmdShift && hasHitNkey) {
          createNew(new Integer(1));
          close();
        }else if (e.keyCode == SWT.ARROW_UP) {
          // Native arrow handling is cancelled and selectItem moves the selection instead,
          // wrapping at both ends.
          e.doit = false;
          selectItem(-1);
        }else if (e.keyCode == SWT.ARROW_DOWN) {
          e.doit = false;
          selectItem(1);
        }else if (e.character == SWT.ESC) {
          close();
        }else if (e.stateMask == 0) {
          e.doit = false;
          int index = 0;
          String s = String.valueOf(e.character).toLowerCase();
          // Example: the buffer is "ab" and rows 2, 5 and 9 contain it; typing selects row 2, one
          // space selects row 5 and a second space selects row 9.
          if (e.character == ' ' && searchInList.length() > 0) {
            index = findInTable(searchInList, ++whichItemInList);
          }else if ("0".compareTo(s) <= 0 && "z".compareTo(s) >= 0) { //$NON-NLS-1$ //$NON-NLS-2$
            long now = System.currentTimeMillis();
            // Example: typing a, then b 500 ms later gives "ab"; typing b 2500 ms after a restarts
            // the buffer as "b". A preceding space cycle also restarts it.
            if (now - lastTimeLetterEntered > decompte || whichItemInList > 1) {
              searchInList = ""; //$NON-NLS-1$
            }
            whichItemInList = 1;
            lastTimeLetterEntered = now;
            searchInList += String.valueOf(e.character).toLowerCase();
            index = findInTable(searchInList, whichItemInList);
          }
          // findInTable returns 0 both for no match and for a match in row 0; in either case the
          // selection stays where it was.
          if (index != 0) {
            selectedItem = index;
            tblSearch.setSelection(selectedItem);
            tblSearch.select(selectedItem);
          }
        }
      }
    });
    tblSearch.addTraverseListener(new TraverseListener() {
      public void keyTraversed(TraverseEvent e) {
        // Tab and Shift+Tab send focus to the subclass's setFocus target instead of letting SWT
        // move to the next widget.
        if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
          e.doit = false;
          setFocus();
        }
        // Arrow traversal is cancelled so the key listener alone handles the arrows.
        if(e.detail == SWT.TRAVERSE_ARROW_NEXT || 
           e.detail == SWT.TRAVERSE_ARROW_PREVIOUS){
          e.doit = false;
        }
      }
    });
    btnSearch = new MyButton(comSearch, RECHERCHER, SWT.WRAP, toolkit);
    btnSearch.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent arg0) {
        searchButtonSelected(false);
      }
    });
    btnSearch.setToolTipText(RETOUR);
    btnNew = new MyButton(comSearch, NOUVEAU, SWT.WRAP, toolkit);
    btnNew.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent arg0) {
        // The New button acts like Ctrl+N: mode 0, then the view closes.
        createNew(new Integer(0));
        close();
      }
    });

    btnSearchWeb = new MyButton(comSearch, RECHERCHER_WEB, SWT.WRAP, toolkit);
    btnSearchWeb.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent arg0) {
        searchButtonSelected(true);
      }
    });
    btnSearchWeb.setToolTipText(CTRLRETOUR);
    // Stays hidden and collapsed until setIsWithButtonSearchWeb(true) is called.
    btnSearchWeb.setVisible(false);
    opgGlobale = new FormRadio(comViewSelect, RECHERCHE_GLOBALE, SWT.RADIO, toolkit);
    opgGlobale.setToolTipText(RECHERCHE_TOUTES_DONNEES);
    // Each radio sets inLastUsed first, and btnLastSelected then syncs both radios and saves the
    // choice.
    opgGlobale.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent arg0) {
        inLastUsed = false;
        btnLastSelected();
      }
    });

    opgInLast = new FormRadio(comViewSelect, RECHERCHE_PRE_SELECTIONNEE, SWT.RADIO, toolkit);
    opgInLast.setToolTipText(RECHERCHE_DEJA_SELECTIONNES);
    opgInLast.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent arg0) {
        inLastUsed = true;
        btnLastSelected();
      }
    });

    parent.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent e) {
        colorRed.dispose();
      }
    });
    lblMessage = toolkit.createLabel(comSearch, "", SWT.WRAP); //$NON-NLS-1$
    lblMessage.setForeground(colorRed);

    // The parent fills its own container, the radio strip sits on top, comTopSearch below it, and
    // comSearch takes the rest.
    FormData data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.bottom = new FormAttachment(100);
    parent.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    comViewSelect.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(comViewSelect);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    comTopSearch.setLayoutData(data);

    data = new FormData();
    // The -5 offset pulls comSearch up by five pixels over the bottom of comTopSearch.
    data.top = new FormAttachment(comTopSearch, - 5);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.bottom = new FormAttachment(100);
    comSearch.setLayoutData(data);

    // Search occupies the right half of the row and New the left half, starting at 1%.
    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(50);
    data.right = new FormAttachment(100);
    data.width = MyButton.STANDARD_BUTTON_WIDTH;
    btnSearch.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(1);
    data.right = new FormAttachment(50);
    data.width = MyButton.STANDARD_BUTTON_WIDTH;
    btnNew.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSearch.getControl());
    data.left = new FormAttachment(1);
    data.right = new FormAttachment(100);
    // Zero height keeps the web button row collapsed; setIsWithButtonSearchWeb rebuilds this data.
    data.height = 0;
    data.width = MyButton.STANDARD_BUTTON_WIDTH;
    btnSearchWeb.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(btnSearchWeb.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    // The label starts collapsed; setLblMessageActif gives it 38 pixels when there is a message.
    data.height = 0;
    lblMessage.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(1);
    data.right = new FormAttachment(rightPos);
    opgGlobale.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(opgGlobale, 0);
    data.left = new FormAttachment(1);
    data.right = new FormAttachment(rightPos);
    opgInLast.setLayoutData(data);

    // The table fills everything below the message label, so collapsing the label or web button
    // enlarges it.
    data = new FormData();
    data.top = new FormAttachment(lblMessage);
    data.right = new FormAttachment(100);
    data.left = new FormAttachment(0);
    data.bottom = new FormAttachment(100);
    tblSearch.setLayoutData(data);

    // Runs after all shared widgets exist, so the subclass can refer to tblSearch, the buttons and
    // enterCtrlEnterListener.
    createMyControl(comTopSearch, toolkit);
    toolkit.paintBordersFor(comTopSearch);
    toolkit.paintBordersFor(comSearch);
  }

  /**
   * Moves the selection by next (-1 up, 1 down) from selectedItem and wraps around; example with 5
   * rows: from 4 going down selects 0, from 0 going up selects 4. Any other value deselects and
   * then reselects the same index.
   */
  protected void selectItem(int next) {
    int itemCount = tblSearch.getItemCount();
    int itemSelected = selectedItem;
    tblSearch.deselectAll();
    switch (next) {
      case -1: {
        if (itemSelected == 0) {
          selectedItem = itemCount - 1;
        }else {
          selectedItem--;
        }
        break;
      }
      case 1: {
        if (itemSelected + 1 == itemCount) {
          selectedItem = 0;
        }else {
          selectedItem++;
        }
        break;
      }
    }
    tblSearch.select(selectedItem);
    tblSearch.showSelection();
  }

  /**
   * Returns the row index of the itemInList-th row (1-based) whose first-column text, lowercased,
   * contains filterText, or 0 when there are fewer matches. filterText must already be lowercase.
   * Example: rows "Abc", "xab", "Cab" with "ab" and itemInList 2 return 1; itemInList 4 returns 0.
   */
  protected int findInTable(String filterText, int itemInList) {
    int result = 0;
    int item = 1;
    for (int i = 0; i < tblSearch.getItemCount(); i++) {
      if (tblSearch.getItem(i).getText().toLowerCase().indexOf(filterText) != -1) {
        if (itemInList <= item) {
          result = i;
          break;
        }
        item++;
      }
    }
    return result;
  }

  /**
   * The view id passed to showView is the fully qualified class name. The referenced control is
   * stored before setInitialControlValue runs, and with no active page nothing happens.
   */
  public static void openView(Class<?> myClass, Object referencedControl) {
    IWorkbenchPage page = ControlsPlugin.getActivePage();
    if (page != null) {
      try {
        IViewPart viewPart = page.showView(myClass.getName());
        if (viewPart instanceof BaseSearchView) {
          BaseSearchView view = (BaseSearchView)viewPart;
          view.setReferencedControl(referencedControl);
          view.setInitialControlValue();
        }
      }catch (PartInitException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void close() {
    IWorkbenchPage page = ControlsPlugin.getActivePage();
    if (page != null) {
      IViewPart view = page.findView(getClass().getName());
      page.hideView(view);
      try {
        if (getReferencedControl() != null) {
          if (getReferencedControl() instanceof Control) {
            if (!((Control)getReferencedControl()).isDisposed()) {
              if (getReferencedControl() instanceof FormGroup) {
                FormGroup grpDrug = (FormGroup)getReferencedControl();
                if (grpDrug.getData("txtBaseDrugName") != null) { //$NON-NLS-1$
                  MySearchText txtBaseDrugName = (MySearchText)grpDrug.getData("txtBaseDrugName"); //$NON-NLS-1$
                  txtBaseDrugName.getMyText().setFocus();
                }
              }else {
                Control txt = (Control)getReferencedControl();
                txt.setFocus();
              }
            }
          }else if (getReferencedControl() instanceof IRVControl) {
            if (!((IRVControl)getReferencedControl()).isDisposed()) {
              ((IRVControl)getReferencedControl()).getRvCanvas().setFocus();
            }
          }
        }
      }catch (Exception e) {
        LibPlugin.log("Erreur", e); //$NON-NLS-1$
      }
    }
  }

  /**
   * Shows and enables both radios or hides and disables them, collapsing their height to 0 when
   * hidden. The enabled state also decides whether searchButtonSelected passes inLastUsed to
   * search.
   */
  public void setBtnLastEnabled(boolean value) {
    opgGlobale.setEnabled(value);
    opgInLast.setEnabled(value);
    opgGlobale.setVisible(value);
    opgInLast.setVisible(value);
    FormData data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(1);
    if (!value) {
      data.height = 0;
    }
    opgGlobale.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(opgGlobale, 0);
    data.left = new FormAttachment(1);
    data.right = new FormAttachment(rightPos);
    if (!value) {
      data.height = 0;
    }
    opgInLast.setLayoutData(data);
    toolkit.adapt(comTopSearch);
  }

  /**
   * Reads the key "inLastUsed" plus getSearchId from the settings file, where a missing key reads
   * as false. When the file is absent, it writes one holding only the key without an id and uses
   * false. setMoreInitialControlValue runs even when reading fails.
   */
  protected void setInitialControlValue() {
    try {
      DialogSettings ds = new DialogSettings("inLastUsed"); //$NON-NLS-1$
      if (new File(System.getProperty("user.home") + "/.medoffice/.inLastUsed.xml").exists()) { //$NON-NLS-1$ //$NON-NLS-2$
        ds.load(System.getProperty("user.home") + "/.medoffice/.inLastUsed.xml"); //$NON-NLS-1$ //$NON-NLS-2$
        inLastUsed = ds.getBoolean("inLastUsed" + getSearchId()); //$NON-NLS-1$
      }else {
        inLastUsed = false;
        ds.put("inLastUsed", inLastUsed); //$NON-NLS-1$
        ds.save(System.getProperty("user.home") + "/.medoffice/.inLastUsed.xml"); //$NON-NLS-1$ //$NON-NLS-2$
      }
      opgInLast.setSelection(inLastUsed);
      opgGlobale.setSelection(!inLastUsed);
    }catch (Exception e) {
      e.printStackTrace();
    }
    setMoreInitialControlValue();
  }

  protected abstract void setMoreInitialControlValue();


  /**
   * Replaces the rows with the non-null items, then scrolls to the last added row and selects row
   * 0, firing a Selection event so selection listeners react. A null list returns early without
   * removing rows.
   */
  private void loadSearchListInTable(SearchItem[] aSearchItemList) {
    TableItem tlbTous = null;
    if (tblSearch.isDisposed() || aSearchItemList == null) {
      return;
    }
    tblSearch.removeAll();
    for (SearchItem element: aSearchItemList) {
      if (element != null) {
        tlbTous = new TableItem(tblSearch, SWT.NONE);
        tlbTous.setText(element.getText());
        tlbTous.setData(element.getData());
      }
    }
    if (tlbTous != null) {
      tblSearch.showItem(tlbTous);
    }
    if (tblSearch.getItemCount() > 0) {
      if (putFocusInResultField) {
        tblSearch.setFocus();
      }
      selectedItem = 0;
      tblSearch.select(selectedItem);
      tblSearch.showSelection();
      tblSearch.notifyListeners(SWT.Selection, new Event());
    }
  }

  /**
   * The table is refilled only if it still exists, since the search may run after the view is
   * disposed.
   */
  public void searchButtonSelected(boolean isWebSearch) {
    if (isWebSearch) {
      searchItemList = searchWeb();
    }else {
      searchItemList = search(opgGlobale.isEnabled() ? inLastUsed : false);
    }
    if (!tblSearch.isDisposed()) {
      tblSearch.clearAll();
      loadSearchListInTable(searchItemList);
    }
  }

  /**
   * Loads the existing file before writing so that keys stored for other search ids are kept when
   * the file is saved again.
   */
  protected void btnLastSelected() {
    try {
      opgInLast.setSelection(inLastUsed);
      opgGlobale.setSelection(!inLastUsed);
      DialogSettings ds = new DialogSettings("inLastUsed"); //$NON-NLS-1$
      if (new File(System.getProperty("user.home") + "/.medoffice/.inLastUsed.xml").exists()) { //$NON-NLS-1$ //$NON-NLS-2$
        ds.load(System.getProperty("user.home") + "/.medoffice/.inLastUsed.xml"); //$NON-NLS-1$ //$NON-NLS-2$
      }
      ds.put("inLastUsed" + getSearchId(), inLastUsed); //$NON-NLS-1$
      ds.save(System.getProperty("user.home") + "/.medoffice/.inLastUsed.xml"); //$NON-NLS-1$ //$NON-NLS-2$
    }catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Calls selectionDone once per selected row, in table order, with a fresh SearchItem built from
   * the row's data and text. Disposal is checked on each pass because selectionDone may close the
   * view.
   */
  protected void itemSelected() {
    if (getReferencedControl() == null || tblSearch.isDisposed()) {
      return;
    }
    if (tblSearch.getSelectionCount() > 0) {
      int selCount = tblSearch.getSelectionCount();
      for (int i = 0; i < selCount; i++) {
        if (tblSearch.isDisposed()) {
          return;
        }
        TableItem item = tblSearch.getSelection()[i];
        selectionDone(new SearchItem(item.getData(), item.getText()));
      }
    }
  }

  protected abstract void selectionDone(SearchItem item);

  /**
   * Passing the focus request to the viewer's control.
   */
  public abstract void setFocus();

  protected abstract void createMyControl(Composite theParent, FormToolkit theToolkit);

  protected abstract SearchItem[] search(boolean inLast);

  /**
   * An inner class, so each instance belongs to a view; data is the payload stored on the
   * TableItem and text is the label shown in the row.
   */
  public class SearchItem {
    private Object data;
    private String text;

    public SearchItem(Object data, String text) {
      this.data = data;
      this.text = text;
    }

    public Object getData() {
      return data;
    }

    public String getText() {
      return text;
    }

    public void setData(Object id) {
      data = id;
    }

    public void setText(String text) {
      this.text = text;
    }
  }

  protected abstract SearchItem[] searchWeb();

  protected abstract void createNew(Integer mode);

  public Object getReferencedControl() {
    return referencedControl;
  }

  public void setReferencedControl(Object referencedControl) {
    this.referencedControl = referencedControl;
  }

  /**
   * An empty string hides the label and collapses its space; any other text shows it at 38 pixels.
   */
  public void setMessage(String mess) {
    lblMessage.setText(mess);
    setLblMessageActif(mess.equals("") ? false : true); //$NON-NLS-1$
  }

  public void setIsWithButtonNew(boolean isWithButtonNew) {
    btnNew.setVisible(isWithButtonNew);
  }

  /**
   * Sets the row's height to 0 or leaves it free, repacks, toggles visibility and records
   * hasWebSearch so that Ctrl+Enter follows the button.
   */
  public void setIsWithButtonSearchWeb(boolean isWithButtonSearchWeb) {
    FormData data = null;
    data = new FormData();
    data.top = new FormAttachment(btnSearch.getControl());
    data.left = new FormAttachment(1);
    data.right = new FormAttachment(100);
    data.width = MyButton.STANDARD_BUTTON_WIDTH;
    if (!isWithButtonSearchWeb) {
      data.height = 0;
    }
    btnSearchWeb.setLayoutData(data);
    comTopSearch.pack();
    btnSearchWeb.setVisible(isWithButtonSearchWeb);
    hasWebSearch = isWithButtonSearchWeb;
  }

  /**
   * Shrinking the parent by one pixel and restoring it forces a new layout with the updated label
   * data.
   */
  public void setLblMessageActif(boolean isLblMessageActif) {
    FormData data = new FormData();
    data = new FormData();
    data.top = new FormAttachment(btnSearchWeb.getControl());
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.height = 38;
    if (!isLblMessageActif) {
      data.height = 0;
    }
    lblMessage.setLayoutData(data);
    parent.setSize(parent.getSize().x - 1, parent.getSize().y - 1);
    parent.setSize(parent.getSize().x + 1, parent.getSize().y + 1);
    lblMessage.setVisible(isLblMessageActif);
  }

  /**
   * Hides the radio strip and gives it zero height, so comTopSearch moves to the top of the view.
   */
  public void setViewSelectInactive() {
    comViewSelect.setVisible(false);
    FormData data = new FormData();
    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.height = 0;
    comViewSelect.setLayoutData(data);
  }

  /**
   * Sets the text shared by all search views through the static field.
   */
  public static void setDefaultText(String text) {
    defaultText = text;
  }

  protected abstract int getSearchId();

  /**
   * A user-visible UIJob with short priority that runs jobToDo on the UI thread and stores its int
   * result for getJobResult. A job that is already cancelled calls cancelJob and returns
   * CANCEL_STATUS without running jobToDo.
   */
  protected abstract class InterneJob extends UIJob {
    private int  jobResult = 0;
    public InterneJob(String jobTitle ){
      super(jobTitle);
      setSystem(false);
      setUser(true);
      setPriority(Job.SHORT);
    }
    public  IStatus runInUIThread(IProgressMonitor monitor) {
      if (monitor.isCanceled()) {
        cancelJob();
        return Status.CANCEL_STATUS;
      }else {
        setJobResult(jobToDo());
        monitor.done();
      }
      return Status.OK_STATUS;
    }
    public abstract int jobToDo();
    public abstract boolean cancelJob();
    public final int getJobResult() {
      return jobResult;
    }
    public final void setJobResult(int jobResult) {
      this.jobResult = jobResult;
    }
  }
}
