/*
 * A composite form control that turns typed text into a looked-up data object, made of a masked
 * text field, search, remove and optional open buttons, and a label showing the found object.
 * Losing focus, tabbing out or pressing Enter (forwarded to the search button) runs doSearch,
 * which sends the text to the ISearchTextAccessor. The response is moved onto the UI thread and
 * handed to the reference control's callback. callback narrows the result to one object through
 * the listener filter, shows it via setDataObject and notifies the registered
 * ISearchTextListeners. The doSearch flag is set by text edits and cleared when an object is shown
 * or a search runs, so an unchanged entry is not searched again.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.dataaccess.ISearchTextAccessor;
import ca.ralvivio.ofys.data.dataaccess.callback.JobCallback;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Being its own IReferenceControl by default, the control receives lookup results through callback
 * unless setReferenceControl sends them to another target.
 */
public class MySearchText extends Composite implements IReferenceControl, IControl {

  /**
   * Each style flag is a distinct power of two, so they can be combined with | in the style
   * argument, which is also passed on to Composite.
   */
  public static final int CHIDE_TEXTCONTROL = 4096;
  public static final int CHIDE_LABELCONTROL = 8192;
  public static final int CBELOW_LABELCONTROL = 16384;
  public static final int NO_DEFAULT_CR_LISTENER = 32768;
  public static final int CSHOW_OPENUTTON = 65536;
  public static final int SKIP_BUTTONS_ON_TAB = 131072;
  /**
   * Value for setSpecialSearchCase; the chosen case is passed unchanged to findFromSearchText, and
   * -1, the field's default, is sent when none is set.
   */
  public static final int SPECIAL_CASE_RETURN_ALL = 1;

  private static final Logger logger = Logger.getLogger(MySearchText.class.getName());

  private final MyLabel myLabel;
  private final MyMaskedText myText;
  private final MyButton btnSearch;
  private final MyButton btnRemove;
  private final MyButton btnOpen;
  /**
   * Identity hash passed to the accessor with each lookup; it starts as this control's own, and
   * setGroup lets several controls share one value by pointing them at the same object.
   */
  private int group;
  private ArrayList<ISearchTextListener> lstSearchListener = new ArrayList<>();
  /**
   * Reduces a multi-result response to the single object that callback shows.
   */
  private ISearchTextListenerFilter searchListenerFilter = new FirstItemISearchTextListenerFilter();
  private ProviderAR<IDataObject, String> labelProvider;
  private ProviderAR<IDataObject, String> textProvider;
  private ISearchTextAccessor searchTextAccessor;
  private int specialCase = -1;
  /**
   * True when the text has changed since the last search or the last object shown; it gates
   * searches on focus loss and tab so an unchanged entry is not looked up again.
   */
  private boolean doSearch = true;
  /**
   * True from the moment a text search is sent until its response has been handled on the UI
   * thread, and also during the blank-text clear in doSearch.
   */
  protected boolean isDoSearching;
  /**
   * Last raw text seen by the modify listener; a modify event that leaves the raw text equal to it
   * does not re-arm doSearch.
   */
  private String oldText;
  private IDataObject dataObject;
  private FocusAdapter searchOnFocusLostListener;
  private boolean searchOnFocusLost;
  private boolean searchOnTab;
  private boolean hideText;
  private boolean hideLabel;
  private boolean belowLabel;
  private boolean showOpenButton;
  private boolean noDefaultCrListener;
  private boolean skipButtonsOnTab;
  private IReferenceControl referenceControl;
  /**
   * A run of spaces shown in place of a blank label.
   */
  private String labelEmptyString = "                                             ";
  /**
   * When false, a null object yields an empty string without calling the label or text provider.
   */
  private boolean forwardNullToLabelAndTextProvider;
  /**
   * True only while callback(null) runs for the Delete key, the remove button or a blank search;
   * listeners read it through isDeleteCallback.
   */
  private boolean deleteCallback;

  public MySearchText(Composite parent, int style, FormToolkit toolkit) {
    this(parent, style, toolkit, null);
  }

  public MySearchText(Composite parent, int style, FormToolkit toolkit, String message) {
    super(parent, style);
    // (style | flag) == style holds exactly when the flag bit is already set; for example, style
    // SWT.BORDER | CHIDE_TEXTCONTROL gives hideText true and hideLabel false.
    this.hideText = (style | CHIDE_TEXTCONTROL) == style;
    this.hideLabel = (style | CHIDE_LABELCONTROL) == style;
    this.belowLabel = (style | CBELOW_LABELCONTROL) == style;
    this.showOpenButton = (style | CSHOW_OPENUTTON) == style;
    this.noDefaultCrListener = UI.containsStyle(NO_DEFAULT_CR_LISTENER, style);
    this.skipButtonsOnTab = UI.containsStyle(SKIP_BUTTONS_ON_TAB, style);

    this.group = System.identityHashCode(this);
    this.myText = new MyMaskedText(this, SWT.SINGLE | SWT.BORDER | SWT.LEFT, toolkit);

    if (UI.OS_CARBON) { // Mac OS X
      this.btnSearch = new MyButton(this, SWT.PUSH | SWT.FLAT);
      this.btnRemove = new MyButton(this, SWT.PUSH | SWT.FLAT);
      this.btnOpen = new MyButton(this, SWT.PUSH | SWT.FLAT);
    } else { // Windows and Linux
      this.btnSearch = new MyButton(this, SWT.PUSH);
      this.btnRemove = new MyButton(this, SWT.PUSH);
      this.btnOpen = new MyButton(this, SWT.PUSH);
    }
    // The open button's visibility is fixed here from the style, and layoutControls reads it back
    // when sizing the text field.
    this.btnOpen.setVisible(showOpenButton);
    this.btnOpen.setToolTipText(Messages.getString("OUVRIR")); //$NON-NLS-1$
    if (message != null) {
      myText.setMessage(message);
    }
    Image search = ResourceGetter.getImage("images/rechercher.gif");
    ResourceGetter.linkResourceWithWidgetLife(search, parent);
    ResourceGetter.linkResourceWithWidgetLife(search, parent);
    this.btnSearch.setImage(search);
    Image remove = ResourceGetter.getImage("images/delete_edit.gif");
    ResourceGetter.linkResourceWithWidgetLife(remove, parent);
    ResourceGetter.linkResourceWithWidgetLife(remove, parent);
    this.btnRemove.setImage(remove);
    Image open = ResourceGetter.getImage("images/info.gif");
    ResourceGetter.linkResourceWithWidgetLife(open, parent);
    ResourceGetter.linkResourceWithWidgetLife(open, parent);
    this.btnOpen.setImage(open);

    int labelStyle = 0;
    // The label wraps only when it goes below the controls, where it is attached across the full
    // width.
    if (belowLabel) {
      labelStyle = SWT.WRAP;
    }
    this.myLabel = new MyLabel(this, labelEmptyString, labelStyle, toolkit);

    this.referenceControl = this; // default reference is itself

    if (toolkit != null) {
      toolkit.adapt(this);
    }

    // Runs after every child widget exists, because the listeners, layout and tab order refer to
    // all of them.
    initialize(hideText, hideLabel);
  }

  private void initialize(boolean hideText, boolean hideLabel) {
    myText.addKeyListener(new KeyAdapter() {

      // the Delete key clears the current object
      @Override
      public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
        // Delete clears the shown object; the finally resets deleteCallback even if a listener
        // throws, so later callbacks are not taken as deletes.
        if (e.keyCode == SWT.DEL) {
          try {
            deleteCallback = true;
            callback(null);
          } finally {
            deleteCallback = false;
          }
        }
      }
    });
    myText.addTraverseListener(new TraverseListener() {

      @Override
      public void keyTraversed(TraverseEvent e) {
        // Tab traversal is always allowed; if searchOnTab is set, a pending search runs first,
        // before the focus leaves.
        if (e.detail == SWT.TRAVERSE_TAB_NEXT || e.detail == SWT.TRAVERSE_TAB_PREVIOUS) {
          e.doit = true;
          if (searchOnTab && doSearch) {
            doSearch();
          }
        }
      }
    });
    // Same clearing path as the Delete key.
    btnRemove.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {
        try {
          deleteCallback = true;
          callback(null);
        } finally {
          deleteCallback = false;
        }
      }

    });
    myText.addModifyListener(new ModifyListener() {

      @Override
      public void modifyText(ModifyEvent e) {
        // Only a real change of the raw text arms the next search; doSearch and setDataObject
        // clear the flag again.
        if (!myText.getRawText().equals(oldText)) {
          oldText = myText.getRawText();
          doSearch = true;
        }
      }
    });
    // Unless NO_DEFAULT_CR_LISTENER is set, Enter fires a Selection event on the search button, so
    // whatever listens there handles Enter like a click.
    if (!noDefaultCrListener) {
      this.myText.addKeyListener(new KeyAdapter() {
        @Override
        public void keyPressed(org.eclipse.swt.events.KeyEvent e) {
          if (UI.CR(e)) {
            MySearchText.this.getBtnSearch().notifyListeners(SWT.Selection, new Event());
          }
        }
      });
    }
    this.searchOnFocusLost = true;
    // The focus-lost listener is kept in a field so setSearchOnFocusLost can remove and re-add the
    // same instance; it starts attached.
    this.searchOnFocusLostListener = new FocusAdapter() {

      @Override
      public void focusLost(FocusEvent e) {
        if (doSearch) {
          doSearch();
        }
      }

    };
    this.myText.addFocusListener(this.searchOnFocusLostListener);
    // Focus given to the composite itself is passed on to the text field.
    this.addFocusListener(new FocusAdapter() {
      @Override
      public void focusGained(org.eclipse.swt.events.FocusEvent e) {
        myText.setFocus();
      }

    });

    layoutControls(hideText, hideLabel);

    // The open button is never in the tab order; with the text hidden only the two buttons are,
    // and SKIP_BUTTONS_ON_TAB leaves just the text.
    if (hideText) {
      setTabList(new Control[]{this.btnSearch.getControl(), this.btnRemove.getControl()});
    } else {
      if (this.skipButtonsOnTab) {
        setTabList(new Control[]{this.myText.getControl()});
      } else {
        setTabList(new Control[]{this.myText.getControl(), this.btnSearch.getControl(), this.btnRemove.getControl()});
      }
    }
  }

  /**
   * Uses FormLayout to chain the search, remove and open buttons left to right, starting at the
   * left edge when the text is hidden and after the text otherwise. The label sits beside the
   * remove button or below the search button, and a hidden label gets a zero-size attachment.
   */
  private void layoutControls(boolean hideText, boolean hideLabel) {

    Point btnRemoveSize = this.btnRemove.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    Point btnSearchSize = this.btnSearch.computeSize(SWT.DEFAULT, SWT.DEFAULT);
    // A hidden open button contributes no width to the space reserved beside the text.
    Point btnOpenSize = this.btnOpen.getVisible() ? this.btnOpen.computeSize(SWT.DEFAULT, SWT.DEFAULT) : new Point(0, 0);

    setLayout(new FormLayout());
    if (hideText) {
      this.myText.setVisible(false);
      FormData data = new FormData();
      data.left = new FormAttachment(0, 0);
      data.top = new FormAttachment(0, 0);
      this.btnSearch.setLayoutData(data);

      data = new FormData();
      data.left = new FormAttachment(this.btnSearch.getControl(), 0);
      data.top = new FormAttachment(0, 0);
      this.btnRemove.setLayoutData(data);

      data = new FormData();
      data.left = new FormAttachment(this.btnRemove.getControl(), 0);
      data.top = new FormAttachment(0, 0);
      if (!this.btnOpen.getVisible()) {
        // Zero width keeps the hidden open button from taking space in the row.
        data.width = 0;
      }
      this.btnOpen.setLayoutData(data);

      if (hideLabel) {
        this.myLabel.setVisible(false);
        data = new FormData();
        data.top = new FormAttachment(0);
        data.height = 0;
        data.width = 0;
        this.myLabel.setLayoutData(data);
      } else {
        data = new FormData();
        if (belowLabel) {
          data.left = new FormAttachment(0);
          data.top = new FormAttachment(this.btnSearch.getControl());
        } else {
          // The label starts 5 pixels right of the remove button (no gap on Carbon) and is
          // vertically centred on it.
          data.left = new FormAttachment(this.btnRemove.getControl(), UI.OS_CARBON ? 0 : 5);
          data.top = new FormAttachment(this.btnRemove.getControl(), 0, SWT.CENTER);
        }
        data.bottom = new FormAttachment(100);
        data.right = new FormAttachment(100);
        this.myLabel.setLayoutData(data);
      }
    } else {
      FormData data;
      data = new FormData();
      data.left = new FormAttachment(0);
      data.top = new FormAttachment(0);
      // A negative offset reserves room for the buttons left of the attachment point. With search
      // and remove each 24 pixels wide and the open button hidden, buttonsWidth is -48, so the
      // text ends 48 pixels left of 40% of the width when the label sits beside it, otherwise 48
      // pixels short of the right edge.
      int buttonsWidth = -btnSearchSize.x - btnRemoveSize.x - btnOpenSize.x;
      if (!hideLabel && !belowLabel) {
        data.right = new FormAttachment(40, buttonsWidth);
      } else {
        data.right = new FormAttachment(100, buttonsWidth);
      }
      this.myText.setLayoutData(data);

      data = new FormData();
      data.left = new FormAttachment(myText.getControl(), 0);
      data.top = new FormAttachment(0, 0);
      // Buttons stretch to the text field's bottom so the whole row shares one height.
      data.bottom = new FormAttachment(myText.getControl(), 0, SWT.BOTTOM);
      this.btnSearch.setLayoutData(data);

      data = new FormData();
      data.left = new FormAttachment(this.btnSearch.getControl(), 0);
      data.top = new FormAttachment(0, 0);
      data.bottom = new FormAttachment(myText.getControl(), 0, SWT.BOTTOM);
      this.btnRemove.setLayoutData(data);

      data = new FormData();
      data.left = new FormAttachment(this.btnRemove.getControl(), 0);
      data.top = new FormAttachment(0, 0);
      data.bottom = new FormAttachment(myText.getControl(), 0, SWT.BOTTOM);
      if (!this.btnOpen.getVisible()) {
        data.width = 0;
      }
      this.btnOpen.setLayoutData(data);

      if (hideLabel) {
        this.myLabel.setVisible(false);
        data = new FormData();
        data.top = new FormAttachment(0);
        data.height = 0;
        data.width = 0;
        this.myLabel.setLayoutData(data);
      } else {
        data = new FormData();
        if (belowLabel) {
          data.left = new FormAttachment(0);
          data.top = new FormAttachment(this.btnSearch.getControl());
        } else {
          data.left = new FormAttachment(this.btnRemove.getControl(), UI.OS_CARBON ? 0 : 5);
          data.top = new FormAttachment(this.btnRemove.getControl(), 0, SWT.CENTER);
        }
        data.bottom = new FormAttachment(100);
        data.right = new FormAttachment(100);
        this.myLabel.setLayoutData(data);
      }
    }
  }

  /**
   * ArrayList.remove drops only the first equal registration, so a listener added twice stays
   * registered once.
   */
  public void removeSearchTextListener(ISearchTextListener listener) {
    if (listener == null) {
      throw new NullPointerException("listener");
    }
    lstSearchListener.remove(listener);
  }

  public void addSearchTextListener(ISearchTextListener listener) {
    // Null listeners are rejected so the notification loop in callback never meets one.
    if (listener == null) {
      throw new NullPointerException("listener");
    }
    lstSearchListener.add(listener);
  }

  public ISearchTextListenerFilter getSearchListenerFilter() {
    return searchListenerFilter;
  }

  public void setSearchListenerFilter(ISearchTextListenerFilter searchListenerFilter) {
    this.searchListenerFilter = searchListenerFilter;
  }

  /**
   * Same as setDataObject except that the text is set with setRawTextKeepSelection.
   */
  public void setDataObjectKeepSelection(IDataObject dataObject) {
    this.dataObject = dataObject;
    String label = getLabelForDataObject(dataObject);
    this.myLabel.setText(StringUtils.defaultIfBlank(label, labelEmptyString));
    this.myLabel.setToolTipText(label);
    getParent().layout(new Control[]{this});
    this.myText.setRawTextKeepSelection(getTextForDataObject(dataObject));
    this.oldText = getLabelForDataObject(dataObject);
    this.doSearch = false;
  }

  /**
   * A null id clears the object at once. Otherwise a search accessor is required, and the object
   * is fetched asynchronously and delivered on the UI thread to the reference control's callback,
   * so it is not yet shown when this method returns.
   */
  public void setDataObjectId(Integer id) {
    if (id == null) {
      setDataObject((IDataObject) null);
    } else {
      if (searchTextAccessor == null) {
        throw new NullPointerException("searchTextAccessor");
      }
      JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {

        @Override
        public void responseReceived(final ReturnObject response) {
          Display.getDefault().asyncExec(new Runnable() {

            @Override
            public void run() {
              referenceControl.callback(response.getObj());
            }
          });
        }

      };
      searchTextAccessor.findFromId(group, Application.get().getGlobalInstances().getSession(), callback, id);
    }
  }

  /**
   * Sets the label from the label provider (or the blank placeholder), has the parent re-lay this
   * control for the new label, then sets the field from the text provider. doSearch is cleared
   * after the text is set, so any modify event raised by setting it cannot leave a search pending
   * for a value that came from a lookup.
   */
  public void setDataObject(IDataObject dataObject) {
    this.dataObject = dataObject;
    String label = getLabelForDataObject(dataObject);
    this.myLabel.setText(StringUtils.defaultIfBlank(label, labelEmptyString));
    this.myLabel.setToolTipText(label);
    getParent().layout(new Control[]{this});
    this.myText.setRawText(getTextForDataObject(dataObject));
    this.oldText = getLabelForDataObject(dataObject);
    this.doSearch = false;
  }

  public IDataObject getDataObject() {
    return dataObject;
  }

  public Integer getDataObjectId() {
    return dataObject == null ? null : dataObject.getId();
  }

  /**
   * Without a label provider the object's toString is used; with one, null gives an empty string
   * unless forwardNullToLabelAndTextProvider lets the provider decide.
   */
  private String getLabelForDataObject(IDataObject dataObject) {
    if (getLabelProvider() == null) {
      return (dataObject == null) ? "" : dataObject.toString(); //$NON-NLS-1$
    }
    if (dataObject == null && !forwardNullToLabelAndTextProvider) {
      return "";
    }
    return getLabelProvider().get(dataObject);
  }

  /**
   * Same rules as the label, using the text provider.
   */
  private String getTextForDataObject(IDataObject dataObject) {
    if (getTextProvider() == null) {
      return (dataObject == null) ? "" : dataObject.toString(); //$NON-NLS-1$
    }
    if (dataObject == null && !forwardNullToLabelAndTextProvider) {
      return "";
    }
    return getTextProvider().get(dataObject);
  }

  @Override
  public void setEnabled(boolean value) {
    super.setEnabled(value);
    this.btnSearch.setEnabled(value);
    this.btnRemove.setEnabled(value);
    // The open button follows whether an object is shown, not the value passed in.
    this.btnOpen.setEnabled((dataObject != null));
    this.myText.setEnabled(value);
  }

  /*
   * (non-Javadoc)
   *
   * @see org.eclipse.swt.widgets.Control#setFocus()
   */
  @Override
  public boolean setFocus() {
    // Prefers the text field, then the search button when the text is hidden; returns false if
    // neither is visible.
    if (myText.getVisible()) {
      return myText.setFocus();
    } else if (btnSearch.getVisible()) {
      return btnSearch.setFocus();
    } else {
      return false;
    }
  }

  /**
   * set a special search case to indicate how the search must be executed in
   * some special situations.
   */
  public void setSpecialSearchCase(int specialCase) {
    this.specialCase = specialCase;
  }

  public int getSpecialSearchCase() {
    return specialCase;
  }

  /**
   * @return the group
   */
  public int getGroup() {
    return group;
  }

  /**
   * @param group the object whose identity defines the group
   */
  public void setGroup(Object group) {
    // Controls given the same object share a group value; the identity hash, not equals, decides
    // this.
    this.group = System.identityHashCode(group);
  }

  /**
   * @return the labelProvider
   */
  public ProviderAR<IDataObject, String> getLabelProvider() {
    return labelProvider;
  }

  /**
   * @param labelProvider the labelProvider to set
   */
  public void setLabelProvider(ProviderAR<IDataObject, String> labelProvider) {
    this.labelProvider = labelProvider;
  }

  public ProviderAR<IDataObject, String> getTextProvider() {
    return textProvider;
  }

  public void setTextProvider(ProviderAR<IDataObject, String> textProvider) {
    this.textProvider = textProvider;
  }

  public ISearchTextAccessor getSearchTextAccessor() {
    return searchTextAccessor;
  }

  /**
   * @param searchTextAccessor the searchTextAccessor to set
   */
  public void setSearchTextAccessor(ISearchTextAccessor searchTextAccessor) {
    this.searchTextAccessor = searchTextAccessor;
  }

  /**
   * (MyLabel) libellé.
   *
   * @return Objet graphique (MyLabel) libellé.
   */
  public MyLabel getMyLabel() {
    return myLabel;
  }

  /**
   * (MyText) champ de saisi.
   *
   * @return Objet graphique (MyText) champ de saisi.
   */
  public MyMaskedText getMyText() {
    return myText;
  }

  /**
   * (MyButton) bouton de recherche.
   *
   * @return Objet graphique (MyButton) bouton de recherche.
   */
  public MyButton getBtnSearch() {
    return btnSearch;
  }

  /**
   * (MyButton) bouton de nettoyage.
   *
   * @return Objet graphique (MyButton) bouton de nettoyage.
   */
  public MyButton getBtnRemove() {
    return btnRemove;
  }

  /**
   * (MyButton) bouton d'ouverture.
   *
   * @return Objet graphique (MyButton) bouton d'ouverture.
   */
  public MyButton getBtnOpen() {
    return btnOpen;
  }

  /* (non-Javadoc)
   * @see org.eclipse.swt.widgets.Composite#computeSize(int, int, boolean)
   */
  @Override
  public Point computeSize(int wHint, int hHint, boolean changed) {
    return super.computeSize(wHint, hHint, changed);
  }

  @Override
  public void callback(Object o) {
    // Returns without doing anything once the widget is disposed, since asynchronous responses can
    // still arrive after that. A SearchItem is unwrapped to its data, an IDataObject array or
    // collection is narrowed by the filter, and a single IDataObject is used as is. Anything else,
    // including null, clears the object. The result is shown first, then every search listener
    // receives it, null included.
    if (!this.isDisposed()) {
      if (o instanceof SearchItem) {
        o = ((SearchItem) o).getData();
      }
      IDataObject dataObject = null;
      if (o instanceof IDataObject[]) {
        // Arrays are wrapped as a list so the filter always receives a Collection.
        List<IDataObject> c = Arrays.asList((IDataObject[]) o);
        dataObject = searchListenerFilter.filter(c);
      } else if (o instanceof Collection<?>) {
        dataObject = searchListenerFilter.filter((Collection<IDataObject>) o);
      } else if (o instanceof IDataObject) {
        dataObject = (IDataObject) o;
      }
      setDataObject(dataObject);
      for (ISearchTextListener listener : lstSearchListener) {
        listener.objectReceived(dataObject);
      }
    }
  }

  public void setSearchOnFocusLost(boolean b) {
    // Adds or removes the listener only when the setting changes, so it is never registered twice.
    if (b && !searchOnFocusLost) {
      this.myText.addFocusListener(this.searchOnFocusLostListener);
    } else if (b && searchOnFocusLost) {
      // do nothing
    } else if (!b && searchOnFocusLost) {
      this.myText.removeFocusListener(this.searchOnFocusLostListener);
    }
    searchOnFocusLost = b;
  }

  /**
   * Returns true only when a lookup was sent. Without an accessor it only disarms the pending
   * search. Blank text clears the object synchronously through the reference control with
   * deleteCallback set. Non-blank text is sent with the group, session and special case, and the
   * result reaches the reference control's callback later on the UI thread. Each path that returns
   * leaves doSearch false, so focus loss won't repeat the search until the text changes.
   */
  public boolean doSearch() {
    if (searchTextAccessor == null) {
      logger.fine("search failed because searchTextAccessor is null");
      doSearch = false;
      return false;
    }
    String text = this.myText.getText();
    if (ca.ralvivio.util1.StringUtils.isNotBlank(text)) {
      isDoSearching = true;
      try {
        JobCallback callback = new JobCallback(Messages.getString("RECHERCHE")) {

          @Override
          public void responseReceived(final ReturnObject response) {
            // The response is handed to the UI thread with asyncExec before any widget is touched,
            // and isDoSearching is cleared there only after the result has been handled.
            Display.getDefault().asyncExec(new Runnable() {

              @Override
              public void run() {
                try {
                  referenceControl.callback(response.getObj());
                } finally {
                  isDoSearching = false;
                }
              }
            });
          }

        };
        searchTextAccessor.findFromSearchText(getGroup(), Application.get().getGlobalInstances().getSession(), callback, specialCase, text);
      } catch (RuntimeException e) {
        // If sending fails, isDoSearching is reset so the control is not left marked as searching.
        isDoSearching = false;
        throw e;
      }
      doSearch = false;
      return true;
    } else {
      try {
        isDoSearching = true;
        deleteCallback = true;
        referenceControl.callback(null);
      } finally {
        isDoSearching = false;
        deleteCallback = false;
      }
      doSearch = false;
      return false;
    }
  }

  @Override
  public Control getControl() {
    return this;
  }

  public void setText(String s) {
    getMyText().setText(s);
  }

  public IReferenceControl getReferenceControl() {
    return referenceControl;
  }

  public void setReferenceControl(IReferenceControl referenceControl) {
    // Null restores this control as the target, so referenceControl is never null.
    this.referenceControl = (referenceControl == null ? this : referenceControl);
  }

  public boolean isDeleteCallback() {
    return deleteCallback;
  }

  public boolean isSearchOnTab() {
    return searchOnTab;
  }

  public void setSearchOnTab(boolean searchOnTab) {
    this.searchOnTab = searchOnTab;
  }

  public boolean isDoSearching() {
    return isDoSearching;
  }

  public boolean isForwardNullToLabelAndTextProvider() {
    return forwardNullToLabelAndTextProvider;
  }

  public void setForwardNullToLabelAndTextProvider(boolean forwardNullToLabelProvider) {
    this.forwardNullToLabelAndTextProvider = forwardNullToLabelProvider;
  }
}
