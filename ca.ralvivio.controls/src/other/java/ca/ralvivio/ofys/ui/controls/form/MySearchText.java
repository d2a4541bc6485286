/*
 * Builds a search field from a masked text box, a search button, a clear button and a wrapping
 * label, placed with a FormLayout that style bits can reduce to just the buttons. A chosen object
 * comes in through callback, which reduces a SearchItem, array or collection to one data object,
 * shows it through setDataObject and then tells each registered ISearchTextListener. setDataObject
 * fills the label and the text from their providers, or from toString, and clears doSearch. Typing
 * a different raw text sets doSearch again, so the focus-lost listener calls doSearch only after a
 * real edit. Unless NO_DEFAULT_CR_LISTENER is set, a key that UI.CR accepts fires the search
 * button's Selection listeners.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.dataaccess.ISearchTextAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.controls.MyMask;
import ca.ralvivio.ofys.ui.controls.MyMaskedText;
import ca.ralvivio.ofys.ui.controls.plugins.searchview.SearchItem;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.util.ProviderAR;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MySearchText extends Composite implements IReferenceControl, IControl {
	
	/**
	 * Style bit: when set, the text is hidden, both buttons start at the left edge, and the tab
	 * list leaves the text out.
	 */
	public final static int CHIDE_TEXTCONTROL = 0x1000;
	/**
	 * Style bit: when set, the label is hidden, and a visible text then stretches to the right
	 * edge, less the width of the two buttons.
	 */
	public final static int CHIDE_LABELCONTROL = 0x2000;
	/** Permet de ne pas associer l'action d'utilisation des retours chariot pour effectuer la recherche *.
	 * Ne pas utiliser ce style si vous utilisez une classe dérivée qui effectue déjà ce genre d'association. */
	public final static int NO_DEFAULT_CR_LISTENER = 0x8000;
	
	private static final Logger logger = Logger.getLogger(MySearchText.class.getName());
	
	private final MyLabel myLabel;
	final MyMaskedText myText;
	private final MyButton btnSearch, btnRemove;
	
	/** Groupe de recherche associé à ce champ. Cette valeur est une identification du groupe de contrôle *
	 * à associer à ce champ. Elle permet d'identifier plusieurs instance de ce champ par le biais de leur *
	 * identifiant de groupe. */
	protected int group;
	
	/**
	 * callback notifies these in the order they were added; nothing stops one listener from being
	 * added twice, and it is then notified twice.
	 */
	private final ArrayList<ISearchTextListener> lstSearchListener = new ArrayList<ISearchTextListener>();
	private ProviderAR<IDataObject, String> labelProvider;
	private ProviderAR<IDataObject, String> textProvider;
	public ISearchTextAccessor searchTextAccessor;
	private int specialCase = -1;
	/**
	 * True after the raw text changes and false after setDataObject or setDataObjectKeepSelection,
	 * so it marks whether the text was edited since the last object was shown.
	 */
	boolean doSearch=true;

	/**
	 * The modify listener sets this to the raw text, while both setDataObject methods set it to
	 * the label string.
	 */
	String oldText;
	private IDataObject dataObject;
	
	private FocusAdapter focusLost;
	/**
	 * Tracks whether focusLost is currently registered on the text, so setSearchOnFocusLost adds
	 * or removes it at most once.
	 */
	private boolean bFocusLost;
	private final boolean hideText;
	private final boolean hideLabel;
	private final boolean noDefaultCrListener;
	
	public MySearchText(Composite parent, FormToolkit tk, String strChamp, int sens, int maj) {
		this(parent, 0, tk);
		MyMask mask = new MyMask(strChamp, maj);
		myText.setMask(mask);
		myText.setValidStyle(sens);
	}

	public MySearchText(Composite parent, FormToolkit tk, String strChamp, int sens, int maj, int style) {
		this(parent, style, tk);
		MyMask mask = new MyMask(strChamp, maj);
		myText.setMask(mask);
		myText.setValidStyle(sens);
	}

	public MySearchText(Composite parent, int style, FormToolkit tk) {
		super(parent, style);
		// The test is true only when every bit of the constant is in style: style 0x9000 (0x1000 |
		// 0x8000) gives hideText true, hideLabel false, and no default CR listener.
		hideText = ((style | CHIDE_TEXTCONTROL) == style);
		hideLabel = ((style | CHIDE_LABELCONTROL) == style);
		noDefaultCrListener = UI.containsStyle(NO_DEFAULT_CR_LISTENER, style);
		// Groupe par défaut : propre à cette instance
		group = System.identityHashCode(this);
				
		myText = new MyMaskedText(this, SWT.SINGLE | SWT.LEFT, tk);
		
		// Carbon gets flat push buttons; the label layout below also uses other offsets on Carbon.
		if (UI.OS_CARBON) {
			btnSearch = new MyButton(tk.createButton(this, null, SWT.PUSH | SWT.FLAT));
			btnRemove = new MyButton(tk.createButton(this, null, SWT.PUSH | SWT.FLAT));
		} else {
			btnSearch = new MyButton(tk.createButton(this, null, SWT.PUSH));
			btnRemove = new MyButton(tk.createButton(this, null, SWT.PUSH));
		}
		
		Image searchImage = ResourceGetter.getImage("ca/ralvivio/ofys/ui/controls/icon/rechercher.gif");
		ResourceGetter.linkResourceWithWidgetLife(searchImage, parent);
		ResourceGetter.linkResourceWithWidgetLife(searchImage, parent);
		
		btnSearch.setImage(searchImage);
		Image removeImage = ResourceGetter.getImage("ca/ralvivio/ofys/ui/controls/icon/delete_edit.gif");
		ResourceGetter.linkResourceWithWidgetLife(removeImage, parent);
		ResourceGetter.linkResourceWithWidgetLife(removeImage, parent);
		
		btnRemove.setImage(removeImage);
		myLabel = new MyLabel(this, "", SWT.WRAP);
		tk.adapt(this);
				
		// Must run after every widget field is set, because the listeners and layout data built
		// there refer to them.
		initialize(hideText, hideLabel);
	}
	
	private void initialize(boolean hideText, boolean hideLabel) {
		btnRemove.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Passing null makes callback clear the object: the label becomes empty, the text
				// is set from null, and each listener receives null.
				callback(null);
			}
		});
		
		myText.addModifyListener(new ModifyListener() {

			public void modifyText(ModifyEvent e) {
				// A programmatic setRawText also passes through here and sets doSearch, which is
				// why setDataObject resets doSearch to false after it sets the text.
				if (!myText.getRawText().equals(oldText)){

					oldText=myText.getRawText();					
					doSearch = true;
				}
			}
		});
		
		if (!noDefaultCrListener) {
			myText.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent e){
					if (UI.CR(e)) {
						// A fresh Event sent as SWT.Selection runs the search button's selection
						// listeners, so the key acts like a click on that button.
						getBtnSearch().notifyListeners(SWT.Selection, new Event());
					} else if (e.keyCode == SWT.BS) {
						Text tt = (Text) e.getSource();
						Point ptSelection = tt.getSelection();
						
						// An empty selection (the caret) starts one position left, stopping at 0; a
						// selection of (5,5) becomes (4,5), one of (2,5) stays.
						ptSelection.x = (ptSelection.x == 0 || ptSelection.x != ptSelection.y) ? ptSelection.x : ptSelection.x - 1;
						tt.setSelection(ptSelection);
						
						System.out.println("BS: " + ptSelection + " " + tt.getText());
					} else if (e.keyCode == SWT.TAB) {
						System.out.println("TAB .... ");
					}
				}
			});
		}
		
		// Starts true because focusLost is registered just below; setSearchOnFocusLost relies on
		// the two staying in step.
		bFocusLost = true;
		focusLost = new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				if (doSearch){
					doSearch();
				}
			}
		};
		myText.addFocusListener(focusLost);
		
		// Preferred button widths, subtracted below so that both buttons fit to the right of the
		// text.
		Point tailleButton = btnRemove.computeSize(-1, -1);
		Point tailleButBase = btnSearch.computeSize(-1, -1);
		
		setLayout(new FormLayout());
		
		if (hideText) {
			myText.setVisible(false);
			FormData data = new FormData();
			data.left = new FormAttachment(0, 0);
			data.top = new FormAttachment(0, 0);
			data.bottom = new FormAttachment(100, 0);
			btnSearch.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(btnSearch.getControl(), 0);
			data.top = new FormAttachment(0, 0);
			data.bottom = new FormAttachment(100, 0);
			btnRemove.setLayoutData(data);
			
			if (hideLabel) {
				myLabel.setVisible(false);
			} else {
				data = new FormData();
				// Gap of 5 pixels after the clear button, or none on Carbon.
				data.left = new FormAttachment(btnRemove.getControl(), UI.OS_CARBON ? 0 : 5);
				
				if (UI.OS_CARBON) {
					data.top = new FormAttachment(0, 5);
				} else {
					// Centres the label vertically on the clear button, except on Carbon, where it
					// sits 5 pixels from the top.
					data.top = new FormAttachment(btnRemove.getControl(), 0, SWT.CENTER);
				}
				data.bottom = new FormAttachment(100);
				data.right = new FormAttachment(100);
				myLabel.setLayoutData(data);
			}
		} else {
			FormData data = new FormData();
			data.left = new FormAttachment(0);
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			if (hideLabel) {
				// With buttons 24 and 22 wide in a 300-pixel composite, the text ends at 300 - 46
				// = 254 when the label is hidden; otherwise it ends at 40% of the width, 120 - 46
				// = 74.
				data.right = new FormAttachment(100, -tailleButBase.x - tailleButton.x);
			} else {
				data.right = new FormAttachment(40, -tailleButBase.x - tailleButton.x);
			}
			myText.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(myText.getControl(), 0);
			data.top = new FormAttachment(0, 0);
			// Both buttons end at the text's bottom edge, so they take the text's height rather
			// than the full composite height.
			data.bottom = new FormAttachment(myText.getControl(), 0, SWT.BOTTOM);
			btnSearch.setLayoutData(data);
			
			data = new FormData();
			data.left = new FormAttachment(btnSearch.getControl(), 0);
			data.top = new FormAttachment(0, 0);
			data.bottom = new FormAttachment(myText.getControl(), 0, SWT.BOTTOM);
			btnRemove.setLayoutData(data);
			
			if (hideLabel) {
				myLabel.setVisible(false);
			} else {
				data = new FormData();
				data.left = new FormAttachment(btnRemove.getControl(), UI.OS_CARBON ? 0 : 5);
				
				data.top = new FormAttachment(0, UI.OS_CARBON ? 5 : 0);
				data.bottom = new FormAttachment(100);
				data.right = new FormAttachment(100);
				myLabel.setLayoutData(data);
			}
		}
		
		if (hideText) {
			// Keeps keyboard focus off the hidden text.
			setTabList(new Control[]{btnSearch.getControl(), btnRemove.getControl()});
		} else {
			setTabList(new Control[]{myText.getControl(), btnSearch.getControl(), btnRemove.getControl()});
		}
	}
	
	/**
	 * A null listener is rejected at once, so callback never meets a null entry.
	 */
	public void addSearchTextListener(ISearchTextListener stl) {
		if (stl == null) {
			throw new NullPointerException("listener");
		}
		
		this.lstSearchListener.add(stl);
	}
	
	/**
	 * Same steps as setDataObject, except that setRawTextKeepSelection is used so the caret or
	 * selection is not moved to the end.
	 */
	public void setDataObjectKeepSelection(IDataObject dob) {
		this.dataObject = dob;
		myLabel.setText(getLabelForDataObject(dob));
		
		// Lays this field out again within its parent, since the new label text can change its
		// size.
		getParent().layout(new Control[]{this});
		
		myText.setRawTextKeepSelection(getTextForDataObject(dob));
		oldText = getLabelForDataObject(dob);
		doSearch = false;
	}
	
	public void setDataObjectId(Integer integer) {
	}
	
	public void setDataObject(IDataObject dob) {
		this.dataObject = dob;
		myLabel.setText(getLabelForDataObject(dob));
		
		getParent().layout(new Control[]{this});
		myText.setRawText(getTextForDataObject(dob));
		
		// Moves the caret to the end: for a text of "abc", the selection becomes 3.
		if (myText.getText() != null) {
			myText.setSelection(myText.getText().length());
		}
		
		oldText = getLabelForDataObject(dob);
		doSearch = false;
	}
	
	public IDataObject getDataObject() {
		return dataObject;
	}
    
   public Integer getDataObjectId() {
       return dataObject==null?null:dataObject.getId();
    }
	
	/**
	 * A null object gives an empty label; without a label provider, toString is used.
	 */
	private String getLabelForDataObject(IDataObject dob) {
		if (dob == null) {
			return "";
		}
		
		if (getLabelProvider() == null) {
			return (dob.toString());
		}
		
		return getLabelProvider().get(dob);
	}
	
	/**
	 * Unlike the label, a null object gives null, and that null is what setRawText receives.
	 */
	private String getTextForDataObject(IDataObject dob) {
		if (dob == null) {
			return null;
		}
		if (getTextProvider() == null) {
			return (dob.toString());
		}
		
		return getTextProvider().get(dob);
	}
	
	/**
	 * Each child is enabled or disabled explicitly, besides the composite itself.
	 */
	public void setEnabled(boolean b) {
		super.setEnabled(b);
		btnSearch.setEnabled(b);
		btnRemove.setEnabled(b);
		myText.setEnabled(b);
	}
	
	/**
	 * Gives focus to the text if it is visible, else to the search button if that is visible, else
	 * returns false.
	 */
	public boolean setFocus() {
		if (myText.getVisible()) {
			return myText.setFocus();
		}
		if (btnSearch.getVisible()) {
			return btnSearch.setFocus();
		}
		
		return false;
	}
	
	public void setSpecialSearchCase(int cas) {
		specialCase = cas;
	}

	public int getGroup() {
		return group;
	}
	/**
	 * Fields given the same object get the same group value; a null object gives 0, since
	 * System.identityHashCode(null) is 0.
	 */
	public void setGroup(Object group) {
		this.group = System.identityHashCode(group);
	}

	public ProviderAR<IDataObject, String> getLabelProvider() {
		return labelProvider;
	}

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

	public void setSearchTextAccessor(ISearchTextAccessor searchTextAccessor) {
		this.searchTextAccessor = searchTextAccessor;
	}

	public MyLabel getMyLabel() {
		return myLabel;
	}

	public MyMaskedText getMyText() {
		return myText;
	}
	
	public Text getTextControl() {
		return (Text) myText.getControl();
	}

	public MyButton getBtnSearch() {
		return btnSearch;
	}

	public MyButton getBtnRemove() {
		return btnRemove;
	}
	
	/**
	 * Méthode qui calcule la taille de ce champ recherche.
	 * Si le texte et le libellé sont cachés, la largeur est celle des deux boutons.
	 * Sinon la largeur est prédéfinie selon le système :
	 * Carbon : largeur de 110, hauteur minimale 22
	 * Autres : largeur de 90, hauteur minimale 19
	 */
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// The height from super is used only when both the text and the label are hidden.
		Point size = super.computeSize(wHint, hHint, changed);
		
		if (hideLabel && hideText) {
			Point size1 = btnSearch.computeSize(wHint, hHint, changed);
			Point size2 = btnRemove.computeSize(wHint, hHint, changed);
			
			// Two buttons 24 and 22 wide give a width of 46.
			return new Point(size1.x + size2.x, size.y);
		}
		
		if (UI.OS_CARBON) {
			// These fixed widths ignore wHint; only the height grows, when the label needs more.
			return (new Point(110, Math.max(22, myLabel.computeSize(-1, -1).y)));
		}
		
		return (new Point(90, Math.max(19, myLabel.computeSize(-1, -1).y)));
	}

	/** Reçoit l'objet choisi lors d'une recherche et l'affiche dans le champ *
	 * @param obj SearchItem, IDataObject, tableau d'un IDataObject ou collection reçu */
	public void callback(Object obj) {
		// Returns early so a result that arrives after the field is disposed touches no widget.
		if (isDisposed()) {
			return;
		}
		
		if (obj instanceof SearchItem) {
			obj = ((SearchItem) obj).getData();
		}
		
		IDataObject dob = null;
		
		if (obj instanceof IDataObject) {
			dob = (IDataObject) obj;
		} else if (obj instanceof IDataObject[] && ((IDataObject[]) obj).length == 1) {
			dob = ((IDataObject[]) obj)[0];
		} else if (obj instanceof java.util.Collection) {
			Collection<IDataObject> collection = (Collection<IDataObject>) obj;
			
			Iterator<IDataObject> iter = collection.iterator();
			
			if (iter.hasNext()) {
				// Only the first element the iterator returns is used; an empty collection leaves
				// dob null.
				dob = iter.next();
			}
		}
		
		// Any other type, or null, reaches here with dob null, which clears the shown object.
		setDataObject(dob);
		
		// Listeners are told after the field has been updated, so getDataObject already returns
		// the received object.
		for (ISearchTextListener stl : lstSearchListener) {
			stl.objectReceived(dob);
		}
	}
	
	public void setSearchOnFocusLost(boolean b) {
		// The listener is registered or removed only when the state really changes, so repeated
		// calls with the same value add no duplicate.
		if (b == true && bFocusLost == false) {
			myText.addFocusListener(focusLost);
		} else if (b == false && bFocusLost == true) {
			myText.removeFocusListener(focusLost);
		}
		
		this.bFocusLost = b;
	}
	
	public void setText(String sText) {
		myText.setText(sText);
	}
	public String getText() {
		return myText.getText();
	}
	
	/**
	 * The listener goes on the inner Text, so it also fires when the text is set by code.
	 */
	public void addModifyListener(ModifyListener ml) {
		((Text) myText.getControl()).addModifyListener(ml);
	}
	/**
	 * Listeners go on the search button, so they also run when the Enter-key path fires that
	 * button; nothing is added once the text is disposed.
	 */
	public void addSelectionListener(SelectionListener ml) {
		
		if (!myText.isDisposed()) {
			btnSearch.addSelectionListener(ml);
		}
	}
	
	/**
	 * Called by the focus-lost listener when doSearch is true; its body only writes a line to
	 * standard output.
	 */
	public void doSearch() {
		System.out.println("doSearch ds MySearchText");
	}
	
	/**
	 * Opens a 400x200 shell holding one empty composite and runs the event loop until the shell is
	 * closed; no search field is created.
	 */
	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new FillLayout(SWT.VERTICAL));
		Composite c = new Composite(shell, SWT.NONE);
		c.setLayout(new FillLayout(SWT.VERTICAL));
		
		shell.setSize(400, 200);
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
		display.dispose();
	}

	/**
	 * Returns this composite for IControl, not the inner text, which getTextControl returns.
	 */
	public Control getControl() {
		return this;
	}
}
