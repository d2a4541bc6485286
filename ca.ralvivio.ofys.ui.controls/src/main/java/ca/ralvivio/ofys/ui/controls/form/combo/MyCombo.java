/*
 * Presents a list of typed items in an SWT combo. Each item gets a label from an optional label
 * provider and can be hidden by a display predicate; two structures stay in step with the widget's
 * entries: a map from item index to display index, and an array of uppercased labels in display
 * order. Programmatic changes bracket widget calls with two flags: one turns off internal verify
 * and modify handling, the other silences client listeners added through addListener, so Modify
 * and Selection are fired on purpose and not by accident. Two optional modes build on this:
 * autocomplete fills in the text by prefix match, and search filters the list as the user types,
 * with Enter to finish and Esc to cancel. Raw mouse, key and resize listeners record the last
 * input source, and verifyEvent uses it to decide how to treat each text change.
 */
package ca.ralvivio.ofys.ui.controls.form.combo;

import ca.ralvivio.ofys.ui.controls.FontAwareCombo;
import ca.ralvivio.ofys.ui.controls.ICombo;
import ca.ralvivio.ofys.ui.controls.IControl;
import ca.ralvivio.ofys.ui.library.log.Log;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.collections4.CollectionUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Lookups such as contains, indexOf and remove match items by equals, while setDefaultSelection
 * requires the same instance to be in the list.
 */
public class MyCombo<E> implements IControl, ICombo<E> {
	private static final Logger logger = Logger.getLogger(MyCombo.class.getName());

	/**
	 * Wraps a client listener so that it runs only while externModifyTextDoit is true;
	 * removeListener finds proxies again through the wrapped listener's equals.
	 */
	private class ListenerProxy implements Listener {
		private Listener listener;

		private ListenerProxy(Listener listener) {
			this.listener = listener;
		}

		@Override
		public void handleEvent(Event e) {
			if (MyCombo.this.externModifyTextDoit) {
				this.listener.handleEvent(e);
			}
		}
	}

	/**
	 * doit decides whether the current text should filter the list at all, and filter unfilters
	 * when it returns false; evaluate decides, per item, whether the item stays visible for that
	 * text.
	 */
	public static interface SearchPredicate<T> {
		public boolean doit(String text);

		public boolean evaluate(final String text, final T e);
	}

	/**
	 * Runs after autocomplete's own Modify handling and sets both flags back to true, undoing the
	 * false values that doAutoComplete leaves behind. setAutoComplete and addListener remove and
	 * re-add it so that it follows the Modify listeners registered before it.
	 */
	private final Listener lastModifyListener = new Listener() {
		@Override
		public void handleEvent(Event e) {
			MyCombo.this.isEventFromKey = false;
			MyCombo.this.externModifyTextDoit = true;
			MyCombo.this.internModifyTextDoit = true;
		}
	};

	private final ModifyListener modifyListener = new ModifyListener() {
		@Override
		public void modifyText(ModifyEvent e) {
			doAutoComplete(e);
		}
	};

	/**
	 * Records where completion should start. Example: the caret sits at 2 after typing "Ap" and
	 * 'r' is pressed, so caretPosition becomes 3; a backspace at 3 keeps it at 3. The typed
	 * character is stored for doAutoComplete, which skips completion on deletions.
	 */
	private final KeyAdapter keyAdapter = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			MyCombo.this.caretPosition = ++MyCombo.this.myCombo.getSelection().x;
			if (e.character == SWT.BS)
				MyCombo.this.caretPosition--;
			MyCombo.this.carac = e.character;
		}
	};

	/**
	 * Style bit tested in the constructor; when it is set, typing a key selects a displayed item
	 * whose label starts with that character, and the text is not edited.
	 */
	public static final int CREAD_ONLY = 4096;
	public static final int CSO = 8192;
	public static final int CNULL = 65536;

	/**
	 * Holds only the labels of displayed items, so its indexes are display indexes and not indexes
	 * into myItems.
	 */
	protected final FontAwareCombo myCombo;
	/**
	 * Every item in order, including those hidden by the display predicate; its indexes are the
	 * keys of itemIndexMapDisplayIndex.
	 */
	private final ArrayList<E> myItems;
	private ProviderAR<E, String> labelProvider;

	private PredicateA<E> displayPredicate;

	/**
	 * Maps an item index to its display position, or to -1 when the item is hidden. Example: items
	 * [a,b,c] with b hidden give {0:0, 1:-1, 2:1}.
	 */
	private final Map<Integer, Integer> itemIndexMapDisplayIndex;
	/**
	 * Index into myItems of the last known selection, or -1; getSelection refreshes it from the
	 * widget.
	 */
	private int selectionIndex;

	private E defaultSelection;

	private boolean autoComplete;

	/**
	 * Uppercased labels in display order, parallel to the widget's entries. partialIndexOf and
	 * fullIndexOf search it, so their results are display indexes.
	 */
	private String[] searchItems;
	private int caretPosition;
	private char carac;

	/**
	 * While false, client listeners registered through addListener are skipped.
	 */
	private boolean externModifyTextDoit = true;
	/**
	 * While false, verifyEvent, doAutoComplete and the search modify listener do nothing.
	 * Programmatic changes set it false and later set it back to true to avoid re-entering these
	 * handlers.
	 */
	private boolean internModifyTextDoit = true;

	private final List<MyCombo<E>.ListenerProxy> listeners = new ArrayList<MyCombo<E>.ListenerProxy>();

	private final boolean isCReadOnly;
	private final boolean isReadOnly;
	/**
	 * Set by a Resize event so that the next verify event is let through without going through
	 * verifyEvent.
	 */
	private boolean ignoreVerify;

	/**
	 * These three flags record whether the last input came from the mouse, the keyboard or
	 * internal_setText, and verifyEvent branches on them.
	 */
	private boolean selectionByMouse;
	private boolean selectionByKeyboard;
	private boolean selectionBySetText;

	private final FormToolkit toolkit;

	/**
	 * True after a KeyDown and cleared by programmatic changes, so callers can tell user typing
	 * from code-driven changes through isEventFromKey.
	 */
	private boolean isEventFromKey;

	public MyCombo(Composite parent, int style) {
		this(parent, style, null);
	}

	public MyCombo(Composite parent, int style, FormToolkit formToolkit) {
		// True exactly when bit 4096 (CREAD_ONLY) is set in style.
		this.isCReadOnly = (style | CREAD_ONLY) == style;
		this.isReadOnly = (style | SWT.READ_ONLY | 0xffffffff) == style;
		this.myItems = new ArrayList<E>();
		this.searchItems = new String[0];
		this.defaultSelection = null;
		this.selectionIndex = -1;
		this.myCombo = new FontAwareCombo(parent, style);
		this.autoComplete = false;

		this.itemIndexMapDisplayIndex = new HashMap<Integer, Integer>();

		// Releases the item, listener and label references when the widget goes away.
		this.myCombo.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				MyCombo.this.dispose();
			}
		});

		this.myCombo.addVerifyListener(new VerifyListener() {
			@Override
			public void verifyText(VerifyEvent e) {
				if (MyCombo.this.ignoreVerify) {
					MyCombo.this.ignoreVerify = false;
				} else {
					verifyEvent(e);
				}
			}
		});

		// One listener handles all raw events: it records the input source before the verify and
		// modify events that follow from that input.
		final Listener listener = new Listener() {
			@Override
			public void handleEvent(Event e) {
				switch (e.type) {
				case (SWT.Resize):
					MyCombo.this.ignoreVerify = true;
					break;

				case (SWT.MouseDown):
				case (SWT.MouseMove):
				case (SWT.MouseWheel):
					MyCombo.this.selectionByMouse = true;
					MyCombo.this.selectionBySetText = false;
					MyCombo.this.selectionByKeyboard = false;
					break;

				case (SWT.KeyDown):
					MyCombo.this.isEventFromKey = true;
					MyCombo.this.selectionByMouse = false;
					MyCombo.this.selectionBySetText = false;
					MyCombo.this.selectionByKeyboard = true;
					break;

				default:

					break;
				}
			}
		};
		this.myCombo.addListener(SWT.Resize, listener);
		this.myCombo.addListener(SWT.MouseMove, listener);
		this.myCombo.addListener(SWT.MouseDown, listener);
		this.myCombo.addListener(SWT.MouseWheel, listener);
		this.myCombo.addListener(SWT.KeyDown, listener);
		this.toolkit = formToolkit;
		if (this.toolkit != null) {
			this.toolkit.adapt(myCombo);
		}
		// Through setVisibleItemCount, 10 is also stored as the count that search restores after
		// filtering.
		setVisibleItemCount(10);
	}

	/**
	 * Applies only while internal handling is on. With CREAD_ONLY and keyboard input, the typed
	 * character picks a displayed label starting with it, case-insensitively. Selection and then
	 * Modify are fired to client listeners only, and doit=false keeps the character out of the
	 * text. With autocomplete, the edit is allowed, but client listeners are muted, because
	 * doAutoComplete fires Modify and Selection itself afterwards.
	 */
	private void verifyEvent(VerifyEvent e) {
		if (this.internModifyTextDoit) {

			this.selectionIndex = -1;
			if (this.selectionBySetText) {
				e.doit = true;
			} else {
				if (this.selectionByKeyboard) {
					if (this.isCReadOnly) {
						this.internModifyTextDoit = false;
						this.externModifyTextDoit = false;

						final int index = partialIndexOf(String.valueOf(e.character), this.selectionIndex + 1);
						this.selectionIndex = index;
						if (this.selectionIndex != -1) {
							this.myCombo.select(index);
						}
						this.internModifyTextDoit = false;
						this.externModifyTextDoit = true;
						notifyListeners(SWT.Selection, null);
						this.internModifyTextDoit = false;
						this.externModifyTextDoit = true;
						notifyListeners(SWT.Modify, null);
						this.internModifyTextDoit = true;
						this.externModifyTextDoit = true;
						e.doit = false;
					} else {
						if (this.autoComplete) {
							this.externModifyTextDoit = false;
							e.doit = true;
						}
					}
				} else {
					if (this.selectionByMouse) {
						e.doit = true;
					} else {
						e.doit = true;
					}
				}
			}
		}
	}

	/**
	 * No completion is done when the key was a deletion or carried no character, so deleting text
	 * does not refill it. Otherwise the whole text is matched as a prefix from the first entry,
	 * and the match is selected with its completed tail highlighted. Example: with "Apricot" and
	 * text "Apr", caret 3, the selection 3..7 covers "icot", so further typing replaces it.
	 */
	private void doAutoComplete(ModifyEvent e) {
		if (this.autoComplete && this.internModifyTextDoit) {
			if ((this.carac == 0) || (this.carac == SWT.DEL) || (this.carac == '\b')) {
				this.selectionIndex = -1;
			} else {
				final int index = partialIndexOf(this.myCombo.getText(), 0);
				this.selectionIndex = index;
				if (this.selectionIndex != -1) {
					this.isEventFromKey = false;
					this.internModifyTextDoit = false;
					this.externModifyTextDoit = false;
					this.myCombo.select(index);
					this.myCombo.setSelection(new Point(this.caretPosition, this.myCombo.getText().length()));
				}
			}

			// Modify and Selection are fired with internal handling off so that this method does
			// not re-enter itself through the Modify notification; lastModifyListener turns both
			// flags back on afterwards.
			this.internModifyTextDoit = false;
			this.externModifyTextDoit = true;
			notifyListeners(SWT.Modify, null);
			this.internModifyTextDoit = false;
			this.externModifyTextDoit = true;
			notifyListeners(SWT.Selection, null);
			this.internModifyTextDoit = false;
			this.externModifyTextDoit = false;
		}
	}

	public boolean isAutoComplete() {
		return this.autoComplete;
	}

	/**
	 * In the read-only case the mode is left unchanged after the warning; with a search predicate
	 * present, only a warning is logged and autocomplete is still enabled.
	 */
	public void setAutoComplete(boolean enable) {
		if (enable && this.isReadOnly) {
			logger.log(Level.WARNING, "AutoComplete is incompatible with system readonly mode, use CREADONLY instead");
		}
		if (enable && this.searchPredicate != null) {
			logger.log(Level.WARNING, "AutoComplete is incompatible with Search Predicate");
		}

		if (!this.isReadOnly) {
			if (this.autoComplete != enable) {
				this.autoComplete = enable;
				if (!this.autoComplete) {
					this.myCombo.removeModifyListener(this.modifyListener);
					this.myCombo.removeKeyListener(this.keyAdapter);
				} else {
					this.myCombo.addModifyListener(this.modifyListener);
					this.myCombo.addKeyListener(this.keyAdapter);
				}
				// Removed and re-added so that lastModifyListener follows modifyListener and can
				// reset the flags doAutoComplete leaves false.
				this.myCombo.removeListener(SWT.Modify, this.lastModifyListener);
				this.myCombo.addListener(SWT.Modify, this.lastModifyListener);
			}
		}
	}

	/**
	 * Turns the search predicate into a display predicate that tests each item against the
	 * widget's current text; filter installs it for the duration of a search.
	 */
	private class SearchPredicateWrapper implements PredicateA<E> {
		@Override
		public boolean evaluate(E object) {
			return MyCombo.this.searchPredicate.evaluate(MyCombo.this.myCombo.getText(), object);
		}
	}

	private PredicateA<E> wrappedSearhPredicate;
	/**
	 * Display predicate that was in place before filtering began; unfilter restores it.
	 */
	private PredicateA<E> search_oldDisplayPredicate;
	private SearchPredicate<E> searchPredicate;

	/**
	 * True when the last input was arrow keys or mouse movement, meaning a text change came from
	 * picking an entry and not from typing, so search is not run.
	 */
	private boolean search_fromSelection;
	/**
	 * True while search code itself changes the text, so the resulting Modify does not start
	 * another search.
	 */
	private boolean search_modifyFromMe;

	private boolean search_featureInitialized;
	private Listener search_mouseListener;
	private Listener search_keyListener;
	private Listener search_modifyListener;
	private int search_oldVisibleItemCount;

	private Cursor mouseCursor;

	/**
	 * The search listeners go through addListener, so externModifyTextDoit gates them like client
	 * listeners. They are added only on the change from no predicate to one; replacing one
	 * predicate with another just swaps the reference, and setting null removes them.
	 */
	public void setSearchPredicate(SearchPredicate<E> predicate) {
		if (predicate != null && this.isReadOnly) {
			logger.log(Level.WARNING,
					"Search Predicate is incompatible with system readonly mode, use CREADONLY instead");
		}
		if (predicate != null && this.autoComplete) {
			logger.log(Level.WARNING, "Search Predicate is incompatible with AutoComplete");
		}

		if (!this.isReadOnly) {
			if (this.searchPredicate != predicate) {
				if (predicate == null) {
					removeListener(SWT.MouseMove, this.search_mouseListener);
					removeListener(SWT.KeyDown, this.search_keyListener);
					removeListener(SWT.Modify, this.search_modifyListener);
				} else {
					if (this.searchPredicate == null) {
						initializeSearchFeature();
						addListener(SWT.MouseMove, this.search_mouseListener);
						addListener(SWT.KeyDown, this.search_keyListener);
						addListener(SWT.Modify, this.search_modifyListener);
					}
				}
				this.searchPredicate = predicate;
			}
		}
	}

	public SearchPredicate<E> getSearchPredicate() {
		return this.searchPredicate;
	}

	/**
	 * Builds the wrapper and the three listeners once; later enable and disable cycles reuse them.
	 */
	private void initializeSearchFeature() {
		if (!this.search_featureInitialized) {
			this.wrappedSearhPredicate = new SearchPredicateWrapper();
			this.search_oldVisibleItemCount = this.myCombo.getVisibleItemCount();
			// Enter finishes the search, Esc cancels it, the arrow keys count as navigation, and
			// any other key counts as typing.
			this.search_keyListener = new Listener() {
				@Override
				public void handleEvent(Event e) {
					MyCombo.this.search_modifyFromMe = false;
					switch (e.keyCode) {
					case SWT.CR:
						finalizeSearch();
						break;
					case SWT.ESC:
						cancelSearch();
						break;

					case SWT.ARROW_DOWN:
					case SWT.ARROW_UP:
						MyCombo.this.search_fromSelection = true;
						break;

					default:
						MyCombo.this.search_fromSelection = false;
						break;
					}
				}
			};

			this.search_mouseListener = new Listener() {
				@Override
				public void handleEvent(Event e) {
					MyCombo.this.search_modifyFromMe = false;
					switch (e.type) {
					case SWT.MouseMove:
						// Captures the widget's cursor so that search can set it again after
						// opening the list.
						MyCombo.this.mouseCursor = MyCombo.this.myCombo.getCursor();
						MyCombo.this.search_fromSelection = true;
						break;
					}
				}
			};

			this.search_modifyListener = new Listener() {
				@Override
				public void handleEvent(Event e) {
					// Searches only on real typed edits, with no self-change, no navigation and
					// both flags on.
					final boolean doit = (e.type == SWT.Modify) && !MyCombo.this.search_modifyFromMe
							&& !MyCombo.this.search_fromSelection && MyCombo.this.internModifyTextDoit
							&& MyCombo.this.externModifyTextDoit;
					if (doit) {
						search();
					}
				}
			};
			this.search_featureInitialized = true;
		}
	}

	/**
	 * While the filtered list is open, the entry whose label equals the text, ignoring case, is
	 * selected and Selection is fired. The list is then closed and unfiltered, and the text is
	 * matched again because display indexes change once hidden items return.
	 */
	public final void finalizeSearch() {
		this.isEventFromKey = false;
		this.search_fromSelection = true;
		this.search_modifyFromMe = true;
		this.internModifyTextDoit = false;
		if (this.myCombo.getListVisible()) {
			this.selectionIndex = fullIndexOf(this.myCombo.getText());
			this.myCombo.select(this.selectionIndex);
			notifyListeners(SWT.Selection, null);
			this.myCombo.setListVisible(false);
			unfilter();
			this.myCombo.select(fullIndexOf(this.myCombo.getText()));
		}
		this.internModifyTextDoit = true;
	}

	/**
	 * Closes the list and clears the list selection, then restores the earlier display predicate;
	 * the rebuild in refresh keeps the typed text.
	 */
	public final void cancelSearch() {
		this.search_modifyFromMe = true;
		this.internModifyTextDoit = false;
		this.myCombo.setListVisible(false);
		this.myCombo.deselectAll();
		unfilter();
		this.internModifyTextDoit = true;
	}

	/**
	 * When no item passes the filter, the list is restored and closed. Otherwise it opens on the
	 * matches, with both flags off; text and caret captured before opening are written back after,
	 * so the user's typing stays intact. Example: typing "ap" with two matching labels shows those
	 * two, with "ap" still in the field.
	 */
	public final void search() {
		this.search_modifyFromMe = true;
		if (filter()) {
			if (getDisplayItemCount() == 0) {
				unfilter();
				this.myCombo.setVisibleItemCount(this.search_oldVisibleItemCount);
				this.myCombo.setListVisible(false);
			} else {
				this.externModifyTextDoit = false;
				this.internModifyTextDoit = false;
				final String text = this.myCombo.getText();
				final Point selection = this.myCombo.getSelection();
				this.myCombo.setVisibleItemCount(this.search_oldVisibleItemCount);
				this.myCombo.setListVisible(true);
				this.myCombo.setCursor(this.mouseCursor);
				internal_setText(text);
				this.myCombo.setSelection(selection);
				this.internModifyTextDoit = true;
				this.externModifyTextDoit = true;
			}
		} else {
			unfilter();
			this.myCombo.setVisibleItemCount(this.search_oldVisibleItemCount);
		}
	}

	/**
	 * The earlier display predicate is saved only when the wrapper is not already installed, so
	 * repeated keystrokes never overwrite it with the wrapper itself.
	 */
	private boolean filter() {
		if ((this.searchPredicate != null) && this.searchPredicate.doit(getText())) {
			final PredicateA<E> oldDisplayPredicate = getDisplayPredicate();
			if (oldDisplayPredicate != this.wrappedSearhPredicate) {
				this.search_oldDisplayPredicate = oldDisplayPredicate;
				setDisplayPredicate(this.wrappedSearhPredicate);
			}
			refresh();
			return true;
		}
		return false;
	}

	/**
	 * Does nothing unless the search wrapper is the current display predicate.
	 */
	private void unfilter() {
		if ((getSearchPredicate() != null) && (getDisplayPredicate() == this.wrappedSearhPredicate)) {
			setDisplayPredicate(this.search_oldDisplayPredicate);
			refresh();
		}
	}

	/**
	 * Case-insensitive prefix search from offset to the end, then again from the start. Example:
	 * ["APPLE","BANANA","APRICOT"] with "ap" at offset 1 gives 2, and at offset 3 gives 0. A
	 * negative offset is treated as 0, and an empty text matches the first entry searched.
	 */
	private int partialIndexOf(String text, int offset) {
		offset = offset < 0 ? 0 : offset;
		text = text.toUpperCase();
		for (int i = offset; i < this.searchItems.length; i++) {
			if (this.searchItems[i].startsWith(text)) {
				return i;
			}
		}
		for (int i = 0; i < this.searchItems.length; i++) {
			if (this.searchItems[i].startsWith(text)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Exact case-insensitive match; with duplicate labels, the first display index wins.
	 */
	private int fullIndexOf(String text) {
		text = text.toUpperCase();
		for (int i = 0; i < this.searchItems.length; i++) {
			if (this.searchItems[i].equals(text)) {
				return i;
			}
		}
		return -1;
	}

	public PredicateA<E> getDisplayPredicate() {
		return this.displayPredicate;
	}

	/**
	 * Stores the predicate without rebuilding the widget; refresh or setItems must follow for it
	 * to take effect.
	 */
	public void setDisplayPredicate(PredicateA<E> displayPredicate) {
		if (this.isReadOnly) {
			logger.log(Level.WARNING,
					"DisplayPredicate is incompatible with system readonly mode, use CREADONLY instead");
		}
		this.displayPredicate = displayPredicate;

	}

	private boolean displayable(E e) {
		if ((this.displayPredicate != null) && !this.displayPredicate.evaluate(e)) {
			return false;
		}
		return true;
	}

	/**
	 * The argument must be the same instance as a list element. The item is selected only when
	 * nothing is selected yet, and otherwise is just kept as the fallback for select.
	 */
	public void setDefaultSelection(E defaultSelection) throws IllegalArgumentException {
		if (identityContains(defaultSelection)) {
			this.defaultSelection = defaultSelection;
			if (getSelection() == null) {
				select(defaultSelection);
			}
		} else {
			throw new IllegalArgumentException(
					new StringBuilder().append("items must identity contains defaultSelection. arg=")
							.append(defaultSelection).append(". ").append(toString()).toString());
		}
	}

	private boolean identityContains(E e) {
		boolean identityContains = false;
		for (E item : this.myItems) {
			if (item == e) {
				identityContains = true;
				break;
			}
		}
		return identityContains;
	}

	public E getDefaultSelection() {
		return this.defaultSelection;
	}

	/**
	 * Entries already in the widget keep their old labels until refresh, setItems or update.
	 */
	public void setLabelProvider(ProviderAR<E, String> labelProvider) {
		if (this.labelProvider != labelProvider) {
			this.labelProvider = labelProvider;
		}

	}

	/**
	 * Without a provider, null is shown as "" and other items through String.valueOf.
	 */
	public String getStringForItem(E item) {
		if (this.labelProvider != null) {
			return this.labelProvider.get(item);
		}
		return item == null ? "" : String.valueOf(item);
	}

	/**
	 * When autocomplete is on, lastModifyListener is moved behind the new listener so that it
	 * still runs last.
	 */
	public void addListener(int eventType, Listener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}

		final MyCombo<E>.ListenerProxy proxy = new ListenerProxy(listener);
		this.listeners.add(proxy);
		this.myCombo.addListener(eventType, proxy);
		if (this.autoComplete) {
			this.myCombo.removeListener(SWT.Modify, this.lastModifyListener);
			this.myCombo.addListener(SWT.Modify, this.lastModifyListener);
		}
	}

	/**
	 * Every proxy wrapping an equal listener is unregistered for eventType and dropped.
	 */
	public void removeListener(int eventType, Listener listener) {
		if (listener == null) {
			throw new NullPointerException();
		}
		final Iterator<MyCombo<E>.ListenerProxy> iterator = this.listeners.iterator();
		while (iterator.hasNext()) {
			final MyCombo<E>.ListenerProxy proxy = iterator.next();
			if (proxy.listener.equals(listener)) {
				this.myCombo.removeListener(eventType, proxy);
				iterator.remove();
			}
		}
	}

	public Object getData() {
		return this.myCombo.getData();
	}

	public Object getData(String key) {
		return this.myCombo.getData(key);
	}

	public int getItemCount() {
		return this.myItems.size();
	}

	protected List<E> internal_getItems() {
		return this.myItems;
	}

	/**
	 * Read-only view of all items, hidden ones included.
	 */
	public Collection<E> getItems() {
		return this.myItems == null ? null : CollectionUtils.unmodifiableCollection(this.myItems);
	}

	/**
	 * Counts only displayed entries, while getItemCount counts all items.
	 */
	public int getDisplayItemCount() {
		return this.myCombo.getItemCount();
	}

	public String getText() {
		return this.myCombo.getText();
	}

	public boolean getVisible() {
		return this.myCombo.getVisible();
	}

	public void notifyListeners(int eventType, Event event) {
		this.myCombo.notifyListeners(eventType, event);
	}

	/**
	 * Internal handling is muted while clearing, then Selection is fired to client listeners.
	 */
	public void selectNone() {
		this.internModifyTextDoit = false;
		this.myCombo.deselectAll();
		this.selectionIndex = -1;
		this.internModifyTextDoit = true;
		notifyListeners(SWT.Selection, null);
	}

	public void clearTextSelection() {
		this.myCombo.clearSelection();
	}

	/**
	 * A null text becomes "". A text equal to a label selects that entry; any other text is
	 * written as is. Both flags stay off during the change, so no handler or client listener
	 * reacts to it.
	 */
	public final void setTextNoNotify(String text) {
		if (text == null) {
			text = "";
		}
		this.isEventFromKey = false;
		this.internModifyTextDoit = false;
		this.externModifyTextDoit = false;
		final int fullIndexOf = fullIndexOf(text);
		if (fullIndexOf != -1) {
			this.myCombo.select(fullIndexOf);

		} else {
			internal_setText(text);
		}
		this.internModifyTextDoit = true;
		this.externModifyTextDoit = true;
	}

	/**
	 * Mirrors select without the closing notifications. An item missing from the list falls back
	 * to the default selection through select, which does notify, or else clears the selection.
	 */
	public final void selectNoNotify(E item) {
		this.isEventFromKey = false;
		this.internModifyTextDoit = false;
		this.externModifyTextDoit = false;
		this.selectionIndex = this.myItems.indexOf(item);
		if (this.selectionIndex == -1) {
			if (this.defaultSelection != null) {
				select(this.defaultSelection);
			} else {
				this.myCombo.deselectAll();
			}

		} else {
			Integer displayIndex = this.itemIndexMapDisplayIndex.get(this.selectionIndex);
			displayIndex = displayIndex == null ? -1 : displayIndex;

			// A hidden item has no entry to select, so its label is written as text.
			// selectionIndex is saved and restored around that change, so getSelection can still
			// return the item.
			if (displayIndex == -1) {
				final int savedSelectionIndex = this.selectionIndex;
				this.myCombo.deselectAll();
				this.isEventFromKey = false;
				this.internModifyTextDoit = false;
				this.externModifyTextDoit = false;
				internal_setText(getStringForItem(item));
				this.selectionIndex = savedSelectionIndex;
			} else {
				this.myCombo.select(displayIndex);
			}
		}
		this.internModifyTextDoit = true;
		this.externModifyTextDoit = true;
	}

	/**
	 * Unlike select, an unknown item is ignored, not replaced by the default selection.
	 */
	public void trySelect(E item) {
		if (contains(item)) {
			select(item);
		}
	}

	/**
	 * A missing item is appended, displayed only if the display predicate allows, and then
	 * selected.
	 */
	public void forceSelect(E item) {
		if (contains(item)) {
			select(item);
		} else {
			add(item);
			select(item);
		}
	}

	/**
	 * When keepSelection is true, the text selection range captured first is put back after the
	 * selection changes the text.
	 */
	public void forceSelect(E item, boolean keepSelection) {
		final Point selection = this.myCombo.getSelection();

		if (contains(item)) {
			select(item);
		} else {
			add(item);
			select(item);
		}
		if (keepSelection) {
			this.myCombo.setSelection(selection);
		}
	}

	public void forceSelectNoNotify(E item, boolean keepSelection) {
		final Point selection = this.myCombo.getSelection();

		if (contains(item)) {
			selectNoNotify(item);
		} else {
			add(item);
			selectNoNotify(item);
		}
		if (keepSelection) {
			this.myCombo.setSelection(selection);
		}
	}

	/**
	 * An unknown item's label goes through setText, which still selects a displayed entry with the
	 * same label.
	 */
	public void selectOrSetText(E item) {
		if (contains(item)) {
			select(item);
		} else {
			setText(getStringForItem(item));
		}
	}

	/**
	 * Relabels one item in place, both in the widget and in searchItems; hidden items and items
	 * not in the list are left alone. indexOf finds the first equal item.
	 */
	public void update(E e) {
		if (contains(e)) {
			if (displayable(e)) {
				final String text = getStringForItem(e);
				final Integer displayIndex = this.itemIndexMapDisplayIndex.get(this.myItems.indexOf(e));
				if ((displayIndex != null) && (displayIndex != -1)) {
					this.searchItems[displayIndex] = text.toUpperCase();
					this.myCombo.setItem(displayIndex, text);
				}

			}
		}
	}

	/**
	 * An item not in the list is logged at INFO, with a stack trace, and replaced by
	 * defaultSelection, which setItems and remove keep only while it is present. A hidden item's
	 * label becomes the text, and selectionIndex is kept.
	 */
	public void select(E item) {
		this.isEventFromKey = false;
		this.internModifyTextDoit = false;
		this.selectionIndex = this.myItems.indexOf(item);
		if (this.selectionIndex == -1) {
			if ((item != null) && logger.isLoggable(Level.INFO)) {
				String logItem;
				try {
					logItem = item.toString();
				} catch (Exception e) {
					logItem = "failed_to_print_item";
				}
				String logMyItems;
				try {
					logMyItems = this.myItems.toString();
				} catch (Exception e) {
					logMyItems = "failed_to_print_myItems";
				}

				logger.info(new StringBuilder(getClass().getName())
						.append(".select() item not in list. item=")
						.append(logItem)
						.append("\n\nmyItems=")
						.append(logMyItems)
						.append("\n\n")
						.append(Log.getPrintedStackTrace())
						.toString());
			}

			if (this.defaultSelection != null) {
				select(this.defaultSelection);
			} else {
				this.myCombo.deselectAll();
			}
		} else {
			Integer displayIndex = this.itemIndexMapDisplayIndex.get(this.selectionIndex);
			displayIndex = displayIndex == null ? -1 : displayIndex;

			if (displayIndex == -1) {
				final String oldText = this.myCombo.getText();
				final String newtext = getStringForItem(item);
				final int savedSelectionIndex = this.selectionIndex;
				this.externModifyTextDoit = false;
				this.myCombo.deselectAll();
				if (oldText.equals(newtext)) {
					internal_setText(newtext);
					this.selectionIndex = savedSelectionIndex;
					this.externModifyTextDoit = true;
				} else {
					internal_setText(newtext);
					this.selectionIndex = savedSelectionIndex;
					this.externModifyTextDoit = true;
				}
			} else {
				this.externModifyTextDoit = false;
				this.myCombo.select(displayIndex);
				this.externModifyTextDoit = true;
			}
		}
		// Modify goes out with internal handling off, so verify and autocomplete do not react;
		// Selection follows with it back on.
		this.internModifyTextDoit = false;
		notifyListeners(SWT.Modify, null);
		this.internModifyTextDoit = true;
		notifyListeners(SWT.Selection, null);
	}

	/**
	 * Takes the widget's selected entry or else an exact text match, and maps that display index
	 * back to an item index by scanning the map. Example: with {0:0, 1:-1, 2:1}, display index 1
	 * returns item 2. Hidden items never match a display index, so the stored selectionIndex is
	 * the fallback.
	 */
	public E getSelection() {
		int displayIndex = this.myCombo.getSelectionIndex();
		if (displayIndex == -1) {
			displayIndex = fullIndexOf(this.myCombo.getText());
		}

		if (displayIndex != -1) {
			for (Map.Entry<Integer, Integer> entry : this.itemIndexMapDisplayIndex.entrySet()) {
				if (entry.getValue() == displayIndex) {
					this.selectionIndex = entry.getKey();
					return this.myItems.get(this.selectionIndex);
				}
			}
		}

		if (this.selectionIndex == -1) {
			return null;
		}
		return this.myItems.get(this.selectionIndex);
	}

	public void setData(Object obj) {
		this.myCombo.setData(obj);
	}

	public void setData(String key, Object obj) {
		this.myCombo.setData(key, obj);

	}

	public boolean setFocus() {
		return this.myCombo.setFocus();
	}

	/**
	 * Puts null first so the list offers an empty choice, shown as "" unless a label provider says
	 * otherwise; a null collection clears the items.
	 */
	public void setItemsWithNull(Collection<E> items) {
		if (items != null) {
			final ArrayList<E> list = new java.util.ArrayList<E>(items.size());
			list.add((E) null);
			for (E e : items) {
				list.add(e);
			}
			setItems(list);
		} else {
			setItems((Collection<E>) null);
		}
	}

	public void setItemsWithNull(E[] items) {
		if (items != null) {
			final ArrayList<E> list = new java.util.ArrayList<E>(items.length);
			list.add((E) null);
			for (int i = 0; i < items.length; i++) {
				list.add(items[i]);
			}
			setItems(list);
		} else {
			setItems((Collection<E>) null);
		}
	}

	@SuppressWarnings("unchecked")
	public void setItems(E[] items) {
		if (items != null) {
			final ArrayList<E> list = new ArrayList<E>(items.length);
			for (int i = 0; i < items.length; i++) {
				list.add(items[i]);
			}
			setItems(list);
		} else {
			setItems((Collection<E>) null);
		}
	}

	/**
	 * Passes myItems itself, so the items are kept and only the display, the map and the search
	 * labels are rebuilt; text and caret are preserved.
	 */
	public void refresh() {
		internal_setItems(this.myItems, true, false);
	}

	public void setItems(Collection<E> col) {
		internal_setItems(col, false, false);
	}

	@SuppressWarnings("unchecked")
	private void internal_setItems(Collection<E> col, boolean keepTextAndSelection, boolean force) {
		if (col == null) {
			col = Collections.EMPTY_LIST;
		}
		this.internModifyTextDoit = false;
		this.externModifyTextDoit = false;
		this.itemIndexMapDisplayIndex.clear();
		// When col is myItems itself, clearing first would empty the source before addAll, so the
		// copy is skipped unless forced.
		if (force || (col != this.myItems)) {
			this.myItems.clear();
			this.myItems.addAll(col);
			// The default selection survives only if an equal item remains in the new list.
			if (!this.myItems.contains(this.defaultSelection)) {
				this.defaultSelection = null;
			}
		}

		// Text and caret are captured before removeAll, because clearing and resetting the entries
		// can change them; with keepTextAndSelection they are written back after each step.
		final String text = this.myCombo.getText();
		final Point selection = this.myCombo.getSelection();

		this.myCombo.removeAll();

		if (keepTextAndSelection) {
			internal_setText(text);
			this.myCombo.setSelection(selection);
		}
		this.internModifyTextDoit = false;
		this.externModifyTextDoit = false;
		final List<String> cbxList = new ArrayList<String>(this.myItems.size());
		final List<String> searchList = new ArrayList<String>(this.myItems.size());

		// Builds the map, labels and search labels in one pass, so display positions count only
		// displayable items.
		for (int i = 0; i < this.myItems.size(); i++) {
			final E e = this.myItems.get(i);
			if (displayable(e)) {
				this.itemIndexMapDisplayIndex.put(i, cbxList.size());
				final String name = getStringForItem(e);
				cbxList.add(name);
				searchList.add(name.toUpperCase());
			} else {
				this.itemIndexMapDisplayIndex.put(i, -1);
			}
		}

		this.searchItems = new String[searchList.size()];
		searchList.toArray(this.searchItems);

		final String[] cboxItems = new String[cbxList.size()];
		cbxList.toArray(cboxItems);
		this.myCombo.setItems(cboxItems);
		if (keepTextAndSelection) {
			internal_setText(text);
			this.myCombo.setSelection(selection);
		}
		this.internModifyTextDoit = true;
		this.externModifyTextDoit = true;
	}

	/**
	 * Appends at the end: a displayed item takes the next widget position and a hidden one maps to
	 * -1. searchItems grows by one, and it is rebuilt if dispose had set it to null.
	 */
	public void add(E e) {
		final int index = this.myItems.size();
		this.myItems.add(e);
		if (displayable(e)) {
			this.itemIndexMapDisplayIndex.put(index, this.myCombo.getItemCount());
			final String name = getStringForItem(e);
			this.myCombo.add(name);
			if (this.searchItems == null) {
				this.searchItems = new String[1];
				this.searchItems[0] = name.toUpperCase();
			} else {
				final String[] newSearchItems = new String[this.searchItems.length + 1];
				System.arraycopy(this.searchItems, 0, newSearchItems, 0, this.searchItems.length);
				this.searchItems = newSearchItems;
				this.searchItems[this.searchItems.length - 1] = name.toUpperCase();
			}

		} else {
			this.itemIndexMapDisplayIndex.put(index, -1);
		}
	}

	/**
	 * e must be in the list; otherwise indexOf gives -1 and ArrayList.remove throws
	 * IndexOutOfBoundsException.
	 */
	public void remove(E e) {
		if ((this.defaultSelection != null) && this.defaultSelection.equals(e)) {
			this.defaultSelection = null;
		}

		final int index = this.myItems.indexOf(e);
		this.myItems.remove(index);
		final Integer displayIndex = this.itemIndexMapDisplayIndex.get(index);
		this.itemIndexMapDisplayIndex.remove(index);
		final boolean shown = (displayIndex != null) && (displayIndex != -1);
		// Later keys shift down by one, and their display indexes drop by one only when the
		// removed item was displayed. Example: {0:0, 1:1, 2:-1, 3:2} minus item 1 gives {0:0,
		// 1:-1, 2:1}. The bound uses <= because myItems has already shrunk.
		for (int i = index + 1; i <= this.myItems.size(); i++) {
			Integer d = this.itemIndexMapDisplayIndex.remove(i);
			if (d != null) {
				if (shown && (d != -1)) {
					d--;
				}
				this.itemIndexMapDisplayIndex.put(i - 1, d);
			}
		}
		if (this.selectionIndex == index) {
			this.selectionIndex = -1;
		} else if (this.selectionIndex > index) {
			this.selectionIndex--;
		}
		// Drops the removed label from searchItems. Example: ["A","B","C"] minus display index 1
		// copies "A" and then "C".
		if (shown) {
			this.myCombo.remove(displayIndex);
			final String[] newSearchItems = new String[this.searchItems.length - 1];
			System.arraycopy(this.searchItems, 0, newSearchItems, 0, displayIndex);
			System.arraycopy(this.searchItems, displayIndex + 1, newSearchItems, displayIndex,
					newSearchItems.length - displayIndex);
			this.searchItems = newSearchItems;
		}
	}

	/**
	 * Both flags are off while clearing, so no handler or client listener reacts to the widget
	 * being emptied.
	 */
	protected final void removeAllNoNotify() {
		this.internModifyTextDoit = false;
		this.externModifyTextDoit = false;
		removeAll();
		this.internModifyTextDoit = true;
		this.externModifyTextDoit = true;
	}

	/**
	 * Resets every parallel structure together with the widget.
	 */
	public void removeAll() {
		this.myItems.clear();
		this.defaultSelection = null;
		this.selectionIndex = -1;
		this.itemIndexMapDisplayIndex.clear();
		this.searchItems = new String[0];
		this.myCombo.removeAll();
	}

	/**
	 * A null text becomes "". An exact label match selects that entry; any other text is written
	 * and Modify is fired with both flags on.
	 */
	public void setText(String text) {
		this.isEventFromKey = false;
		if (text == null) {
			text = "";
		}
		final int fullIndexOf = fullIndexOf(text);
		if (fullIndexOf != -1) {
			this.myCombo.select(fullIndexOf);

		} else {
			internal_setText(text);
			this.internModifyTextDoit = true;
			this.externModifyTextDoit = true;
			notifyListeners(SWT.Modify, null);
		}
	}

	/**
	 * Marks the change as coming from setText so that verifyEvent allows it unchanged.
	 */
	private void internal_setText(String text) {
		this.isEventFromKey = false;
		this.selectionBySetText = true;
		this.myCombo.setText(text);
		this.selectionBySetText = false;
	}

	public void setVisible(boolean visible) {
		this.myCombo.setVisible(visible);
	}

	@Override
	public Combo getControl() {
		return this.myCombo;
	}

	public void setTextLimit(int limit) {
		this.myCombo.setTextLimit(limit);

	}

	/**
	 * Also stored as the count that search sets back after filtering or when no item matches.
	 */
	public void setVisibleItemCount(int count) {
		this.search_oldVisibleItemCount = count;
		this.myCombo.setVisibleItemCount(count);

	}

	/**
	 * @return myCombo.getEnabled
	 */
	public boolean getEnabled() {
		return this.myCombo.getEnabled();
	}

	/**
	 * With a toolkit, the background follows the enabled state, using the toolkit's colors.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (this.toolkit != null) {
			if (enabled) {
				this.myCombo.setBackground(toolkit.getColors().getBackground());
			} else {
				this.myCombo.setBackground(toolkit.getColors().getColor("DISABLED_BACKGROUND_COLOR"));
			}
		}
		this.myCombo.setEnabled(enabled);
	}

	/**
	 * Called from the widget's dispose listener to drop references.
	 */
	private void dispose() {
		this.myItems.clear();
		this.listeners.clear();
		this.searchItems = null;
		this.defaultSelection = null;
		this.labelProvider = null;
	}

	public boolean contains(E e) {
		return this.myItems.contains(e);
	}

	/**
	 * Uses equals, so the first equal item counts; after setItemsWithNull, only null is first.
	 */
	public boolean isFirstItem(E e) {
		if (this.myItems.indexOf(e) == 0) {
			return true;
		}
		return false;
	}

	/**
	 * Checks the current display predicate, which during a search is the search filter.
	 */
	public boolean maybeVisible(E e) {
		if (contains(e) && displayable(e)) {
			return true;
		}
		return false;
	}

	public boolean isEventFromKey() {
		return this.isEventFromKey;
	}

	public void addDisposeListener(DisposeListener listener) {
		this.myCombo.addDisposeListener(listener);
	}

	@Override
	public String toString() {
		return String.format(
				"MyCombo [myItems=%s, itemIndexMapDisplayIndex=%s, selectionIndex=%s, defaultSelection=%s, externModifyTextDoit=%s, internModifyTextDoit=%s, isCReadOnly=%s, isReadOnly=%s]",
				this.myItems, this.itemIndexMapDisplayIndex, this.selectionIndex, this.defaultSelection,
				this.externModifyTextDoit, this.internModifyTextDoit, this.isCReadOnly, this.isReadOnly);
	}

	public void setLayoutData(FormData data) {
		this.myCombo.setLayoutData(data);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public MyCombo<?> getMyCombo() {
		return this;
	}

	@Override
	public E getMyComboSelection() {
		return getSelection();
	}

	/**
	 * A String argument always goes through setText label matching, even when E is String.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void setMyComboSelect(Object e) {
		if (e instanceof String) {
			setText((String) e);
		} else {
			select((E) e);
		}
	}

}
