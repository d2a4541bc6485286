/*
 * Wraps a MyText field so that typing, deleting and programmatic text changes are reshaped by an
 * optional MyMask, or, when no mask is set, are checked against an optional regex Pattern, and so
 * that validity can be shown by recoloring the field. One TextChangeListener receives Verify,
 * Modify, FocusIn and FocusOut from the wrapped widget. On Verify it computes the masked text and
 * caret into newText and newSelection, and on the Modify that follows it writes them back into the
 * widget. The externModifyTextDoit flag is cleared while that handler runs, so the write-back does
 * not recurse and the proxies around caller-registered Modify listeners stay silent. The settext
 * flag marks text set through setRawText, so that verifyEvent treats event.text as the whole
 * content; most other public methods simply delegate to the wrapped MyText.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.util1.PredicateA;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.Accessible;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.DragDetectListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.HelpListener;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MenuDetectListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackListener;
import org.eclipse.swt.events.MouseWheelListener;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.events.VerifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MyMaskedText implements IControl {

	/**
	 * Bit flags for setValidStyle, combined with |. VALID_WITH_COLOR turns on recoloring, the two
	 * FIELD flags add checks in valid(), and VALID_NOT_SET_TEXT lets text given to setText or
	 * setRawText bypass the mask.
	 */
	public static final int VALID_WITH_COLOR = 0x00000002;
	public static final int VALID_FIELD_MUST_NOT_BE_EMPTY = 0x00000004;
	public static final int VALID_FIELD_MUST_BE_COMPLETE = 0x00000008;
	public static final int VALID_NOT_SET_TEXT = 0x00000010;

	/**
	 * When true, modifyEvent moves focus to the next control once a key press fills the field to
	 * the mask's full length with the caret at the end.
	 */
	private boolean autoTraverseTabNextOnMaskLimit;

	/**
	 * Wraps a caller's ModifyListener so it is called only while externModifyTextDoit is true,
	 * which keeps it silent during the internal rewrite that modifyEvent performs with setText.
	 */
	private class ModifyListenerProxy implements ModifyListener {
		private ModifyListener listener;

		private ModifyListenerProxy(ModifyListener listener) {
			this.listener = listener;
		}

		@Override
		public void modifyText(ModifyEvent e) {
			if (externModifyTextDoit) {
				this.listener.modifyText(e);
			}
		}
	}

	/**
	 * Applies the same gating as ModifyListenerProxy, for plain Listener objects registered for
	 * SWT.Modify through addListener.
	 */
	private class ListenerProxy implements Listener {
		private Listener listener;

		private ListenerProxy(Listener listener) {
			this.listener = listener;
		}

		@Override
		public void handleEvent(Event e) {
			if (externModifyTextDoit) {
				this.listener.handleEvent(e);
			}
		}
	}

	/**
	 * The single listener that addListeners registers for Modify, Verify, FocusIn and FocusOut on
	 * the wrapped widget.
	 */
	private class TextChangeListener implements Listener {
		@Override
		public void handleEvent(Event event) {
			// Focus events are handled before the externModifyTextDoit check, so that flag never
			// suppresses them.
			if (event.type == SWT.FocusOut) {
				focusOutEvent();
			} else if (event.type == SWT.FocusIn) {
				focusInEvent();
			}
			// externModifyTextDoit is false while a Verify or Modify is being handled. The
			// myText.setText call in modifyEvent raises Verify and Modify again, and this return
			// lets those nested events pass through untouched.
			if (!externModifyTextDoit) {
				return;
			}
			externModifyTextDoit = false;
			if (event.type == SWT.Verify) {
				verifyEvent(event);
			} else if (event.type == SWT.Modify) {
				modifyEvent(event);
			}
			externModifyTextDoit = true;
		}
	}

	/**
	 * Shared by TextChangeListener and both proxy classes. True means events come from outside and
	 * should be processed and forwarded; false means an internal rewrite is in progress.
	 */
	private boolean externModifyTextDoit = true;

	/**
	 * The proxies are kept so that removeModifyListener and removeListener can find the proxy that
	 * was registered with myText for a given caller listener.
	 */
	private final List<ModifyListenerProxy> modifyListeners = new ArrayList<MyMaskedText.ModifyListenerProxy>();
	private final List<ListenerProxy> plainModifyListeners = new ArrayList<MyMaskedText.ListenerProxy>();
	private final MyText myText;
	private MyMask mask;
	/**
	 * The colors for the valid state. They are captured from the widget at construction, replaced
	 * by setForeground and setBackground, and reapplied for valid text and on focus-in.
	 */
	private Color foreground;
	private Color background;
	/**
	 * Created in the constructor and freed by disposeListener. invalidTextColor starts as this
	 * color and can be replaced through setInvalidTextColor, but the dispose listener frees only
	 * this default one.
	 */
	private Color defaulInvalidTextColor;
	private Color invalidTextColor;

	private TextChangeListener listener;
	private int validStyle;

	private boolean validWithColor;
	private boolean validFieldMustBeComplete;
	private boolean validFieldMustNotBeEmpty;
	private boolean validNotSetText;

	/**
	 * Handoff from verifyEvent to modifyEvent. verifyEvent stores the target text and caret and
	 * sets this flag, and modifyEvent acts only while the flag is set and clears it.
	 */
	private boolean newTextVerified;
	private String newText;
	private Point newSelection = new Point(-1, -1);
	/**
	 * True only while setRawText or setRawTextKeepSelection is inside its myText.setText call.
	 */
	private boolean settext;

	/**
	 * An extra check that valid() applies only when a mask is set; null means no extra check.
	 */
	private PredicateA<String> validPredicate;
	/**
	 * Consulted only when mask is null. It is assigned by the Pattern constructor.
	 */
	private Pattern pattern = null;

	public MyMaskedText(Composite parent, FormToolkit formToolkit) {
		this(new MyText(parent, "", SWT.NONE, formToolkit));
	}

	public MyMaskedText(Composite parent, int style, FormToolkit formToolkit) {
		this(new MyText(parent, "", style, formToolkit));
	}

	/**
	 * Requires a live widget. It captures the widget's current colors as the valid colors and
	 * hooks the listeners, so a mask, pattern or valid style has to be set afterwards.
	 */
	protected MyMaskedText(MyText text) {
		if (text == null) {
			throw new NullPointerException("text");
		}
		if (text.isDisposed()) {
			throw new IllegalArgumentException("text is disposed");
		}
		this.myText = text;
		this.foreground = this.myText.getForeground();
		this.background = this.myText.getBackground();
		this.defaulInvalidTextColor = new Color(text.getDisplay(), 255, 100, 100);
		this.invalidTextColor = this.defaulInvalidTextColor;
		this.listener = new TextChangeListener();
		this.addListeners();
	}

	public MyMaskedText(Composite parent, int style) {
		this(parent, style, null);
	}

	/**
	 * Uses SWT.BORDER and no toolkit. In verifyEvent the pattern is matched against each inserted
	 * fragment, not against the whole text.
	 */
	public MyMaskedText(Composite parent, Pattern pattern) {
		this(parent, SWT.BORDER, null);
		this.pattern = pattern;
	}

	private void addListeners() {
		this.myText.addListener(SWT.Modify, this.listener);
		this.myText.addListener(SWT.Verify, this.listener);
		this.myText.addListener(SWT.FocusOut, this.listener);
		this.myText.addListener(SWT.FocusIn, this.listener);
		// Ensures the default invalid color is freed when the wrapped widget is disposed.
		this.myText.addDisposeListener(this.disposeListener );
	}

	/**
	 * Runs on each SWT.Verify, before the widget text changes. With a mask it computes the whole
	 * resulting text and the caret position, then usually leaves the event allowed, so the native
	 * change happens and the next Modify replaces it with newText.
	 */
	private void verifyEvent(Event event) {
		if (this.mask != null) {
			final String oldText = this.myText.getText();
			final Point selection = this.myText.getSelection();
			final int selectionCount = this.myText.getSelectionCount();
			String text;
			int count;
			boolean isInsert = false;
			// Backspace: starve removes Math.max(selectionCount, 1) characters ending at
			// selection.y. The caret moves left by the number of characters actually removed; for
			// example, oldText of length 8, a result of length 6 and selection.y 5 give a caret of
			// 3.
			if (event.character == SWT.BS) {
				text = this.mask.starve(oldText, selection.y, Math.max(selectionCount, 1));
				count = oldText.length() - text.length();
				this.newSelection.x = selection.y - count;
				this.newSelection.y = this.newSelection.x;
			} else if (event.character == SWT.DEL) {
				// DEL with no selection widens the range to selection.y + 1 so the character after
				// the caret goes. With a selection, the selected range is passed as it is, and in
				// both cases the caret stays at selection.x.
				if (selection.x == selection.y) {
					text = this.mask.starve2(oldText, selection.x, selection.y + 1);
				} else {
					text = this.mask.starve2(oldText, selection.x, selection.y);
				}
				this.newSelection.x = selection.x;
				this.newSelection.y = this.newSelection.x;
			} else if (Character.isISOControl(event.character) || selectionCount != 0) {
				// A control character (Ctrl+S refilling the field, Ctrl+V) is the key behind the
				// change, not text to insert.
				// While setRawText is running, event.text is the entire new content rather than a
				// fragment to splice in.
				if (settext) {
					text = event.text;
					this.newSelection.x = selection.x;
					this.newSelection.y = selection.y;
				} else {
					// Splices the fragment over the selected range and puts the caret after it.
					// For example, oldText "123456", selection (2,4) and event.text "ab" give
					// "12ab56" with the caret at 4.
					text = new StringBuilder(oldText).replace(selection.x, selection.y, event.text).toString();
					count = event.text.length();
					this.newSelection.x = selection.x + count;
					this.newSelection.y = this.newSelection.x;
				}
				// Text that does not fit the mask is reshaped with apply, and the caret goes to
				// its end. The exception is a set-text call under VALID_NOT_SET_TEXT, which keeps
				// the text raw.
				if (!this.mask.valid(text) && !(settext && validNotSetText)) {
					text = this.mask.apply(text);
					this.newSelection.x = text.length();
					this.newSelection.y = this.newSelection.x;
				}
			} else {
				// An ordinary typed character: feed inserts it at selection.x following the mask.
				// The caret advances by the growth in length, so an old length of 4 and a new
				// length of 6 put it 2 past selection.x.
				isInsert = true;
				text = this.mask.feed(oldText, selection.x, event.character);
				count = text.length() - oldText.length();
				this.newSelection.x = selection.x + count;
				this.newSelection.y = this.newSelection.x;
			}
			// Valid text is accepted as it is. An invalid typed character is refused when the old
			// text was valid, so keystrokes cannot break a valid value, but it is accepted,
			// reshaped by apply, when the old text was already invalid. Any other invalid edit is
			// accepted after apply.
			final boolean valid = (settext && validNotSetText) || this.mask.valid(text);
			if (valid) {
				event.doit = true;
				this.newText = text;
			} else if (isInsert) {
				if (this.mask.valid(oldText)) {
					event.doit = false;
				} else {
					event.doit = true;
					this.newText = this.mask.apply(text);
				}
			} else {
				event.doit = true;
				this.newText = this.mask.apply(text);
			}
			this.newTextVerified = true;
			// The colors follow the validity of text before apply, not the validity of the stored
			// newText.
			setForegroundColor(valid, text);
			setBackgroundColor(valid, text);
		} else if (this.pattern != null) {
			final String string = event.text;
			final Matcher matcher = this.pattern.matcher(string);
			if (!matcher.matches()) {
				event.doit = false;
				return;
			}
			event.doit = true;
			setForegroundColor(true, string);
			setBackgroundColor(true, string);
		}
	}

	/**
	 * Runs after the widget text has changed. If the widget holds something other than the newText
	 * computed by verifyEvent, it writes newText back; the nested events this raises are ignored
	 * through externModifyTextDoit. It then restores the computed caret.
	 */
	private void modifyEvent(Event event) {
		if (this.mask != null) {
			if (!this.newTextVerified) {
				return;
			}
			this.newTextVerified = false;
			if (!this.myText.getText().equals(this.newText)) {
				this.myText.setText(this.newText);
				this.myText.setSelection(this.newSelection);
			}
			// Auto-advances only for key-driven edits while the field has focus, and only when
			// both the text length and the caret equal the mask length. For example, with a mask
			// of length 10 the caret must be at 10.
			if (this.myText.isEventFromKey() && this.autoTraverseTabNextOnMaskLimit &&
					this.myText.isFocusControl() &&
					this.myText.getText().length()== this.mask.getMask().length() &&
					this.myText.getCaretPosition() == this.mask.getMask().length()) {
				this.myText.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
		}
	}

	/**
	 * Leaving the field revalidates and recolors it.
	 */
	private void focusOutEvent() {
		this.valid();
	}

	/**
	 * Entering a masked field that uses color validation restores the normal colors, so the user
	 * edits without the error color.
	 */
	private void focusInEvent() {
		if (this.mask != null) {
			if (this.validWithColor) {
				this.myText.setForeground(this.foreground);
				this.myText.setBackground(this.background);
			}
		}
	}

	/**
	 * Checks the widget's raw text, which includes mask formatting, recolors the field and returns
	 * the result. The complete flag accepts either empty text or exactly the mask length: with a
	 * mask of length 10, a text of 7 fails and an empty text passes unless must-not-be-empty is
	 * also set. After that, mask.valid and the predicate must both agree. With only a pattern, the
	 * whole text must match it.
	 */
	public boolean valid() {
		final String text = this.myText.getText();
		boolean valid = true;
		if (this.mask != null) {
			if (this.validFieldMustBeComplete) {
				valid = valid && (text.length() == 0 || text.length() == this.mask.getMask().length());
			}
			if (this.validFieldMustNotBeEmpty) {
				valid = valid && text.length() != 0;
			}
			valid = valid && this.mask.valid(text);
			valid = valid && (getValidPredicate() == null || getValidPredicate().evaluate(text));
		} else if (this.pattern != null) {
			valid = this.pattern.matcher(text).matches();
			if (this.validFieldMustNotBeEmpty) {
				valid = valid && text.length() != 0;
			}
		} else {
			if (this.validFieldMustNotBeEmpty) {
				valid = valid && text.length() != 0;
			}
		}
		setForegroundColor(valid, text);
		setBackgroundColor(valid, text);
		return valid;
	}

	/**
	 * The foreground changes only for non-empty text, so an empty field keeps its current
	 * foreground, whereas setBackgroundColor recolors even an empty field.
	 */
	private void setForegroundColor(boolean valid, String text) {
		if (this.validWithColor && text != null && text.length() != 0) {
			if (valid) {
				this.myText.setForeground(this.foreground);
			} else {
				// A null invalid color, for example after setInvalidTextColor(null), throws only
				// when an invalid state actually has to be shown.
				if (getInvalidTextColor() == null) {
					throw new IllegalStateException("invalidTextColor is null");
				}
				this.myText.setForeground(getInvalidTextColor());
			}
		}
	}

	private void setBackgroundColor(boolean valid, String text) {
		if (this.validWithColor) {
			if (valid) {
				this.myText.setBackground(this.background);
			} else {
				if (getInvalidTextColor() == null) {
					throw new IllegalStateException("invalidTextColor is null");
				}
				this.myText.setBackground(getInvalidTextColor());
			}
		}
	}

	public Color getInvalidTextColor() {
		return this.invalidTextColor;
	}

	public void setInvalidTextColor(Color invalidTextColor) {
		this.invalidTextColor = invalidTextColor;
	}

	/**
	 * Registered through a proxy so it stays silent during internal rewrites. Adding the same
	 * listener twice creates two proxies, and removeModifyListener then removes both.
	 */
	public void addModifyListener(ModifyListener modifyListener) {
		if (modifyListener == null) {
			throw new NullPointerException();
		}
		final ModifyListenerProxy proxy = new ModifyListenerProxy(modifyListener);
		this.modifyListeners.add(proxy);
		this.myText.addModifyListener(proxy);
	}

	/**
	 * Only SWT.Modify listeners are proxied; listeners for other event types go straight to myText
	 * and are not gated by externModifyTextDoit.
	 */
	public void addListener(int eventType, Listener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		if (eventType == SWT.Modify) {
			final ListenerProxy proxy = new ListenerProxy(listener);
			this.plainModifyListeners.add(proxy);
			this.myText.addListener(eventType, proxy);
		} else {
			this.myText.addListener(eventType, listener);
		}
	}

	public void removeListener(int eventType, Listener listener) {
		if (listener == null) {
			throw new NullPointerException("listener");
		}
		if (eventType == SWT.Modify) {
			// Removes every proxy whose wrapped listener equals the argument, through the iterator
			// so the list can change during the loop.
			for (Iterator<ListenerProxy> it = this.plainModifyListeners.iterator(); it.hasNext();) {
				final ListenerProxy proxy = it.next();
				if (proxy.listener.equals(listener)) {
					this.myText.removeListener(eventType, proxy);
					it.remove();
				}
			}
		} else {
			this.myText.removeListener(eventType, listener);
		}
	}

	public void removeModifyListener(ModifyListener modifyListener) {
		if (modifyListener == null) {
			throw new NullPointerException();
		}
		List<ModifyListenerProxy> plainListeners = this.modifyListeners;
		for (Iterator<ModifyListenerProxy> it = plainListeners.iterator(); it.hasNext();) {
			final ModifyListenerProxy proxy = it.next();
			if (proxy.listener.equals(modifyListener)) {
				this.myText.removeModifyListener(proxy);
				it.remove();
			}
		}
	}

	@Override
	public Control getControl() {
		return this.myText.getControl();
	}

	public int getValidStyle() {
		return this.validStyle;
	}

	/**
	 * Each flag is tested by checking that OR-ing it in leaves validStyle unchanged, meaning the
	 * bit is already set; 0x06 turns on validWithColor and validFieldMustNotBeEmpty only. Turning
	 * color off reapplies the stored colors, which clears any error color.
	 */
	public void setValidStyle(int validStyle) {
		this.validStyle = validStyle;
		this.validWithColor = (validStyle | VALID_WITH_COLOR) == validStyle;
		this.validFieldMustBeComplete = (validStyle | VALID_FIELD_MUST_BE_COMPLETE) == validStyle;
		this.validFieldMustNotBeEmpty = (validStyle | VALID_FIELD_MUST_NOT_BE_EMPTY) == validStyle;
		this.validNotSetText = (validStyle | VALID_NOT_SET_TEXT) == validStyle;
		this.showRequiredFieldDecorator(this.validFieldMustNotBeEmpty);
		if (!this.validWithColor) {
			this.setForeground(this.foreground);
			this.setBackground(this.background);
		}
	}
	
	/**
	 * Description text for the required-field decoration, read from Messages once when the class
	 * loads.
	 */
	protected static final String CASE_OBLIGATOIRE = Messages.getString("CASE_OBLIGATOIRE");

	protected Image fieldDecorationErrorImage;
	
	protected Image fieldDecorationRequiredImage;

	protected ControlDecoration controlDecorationRequired = null;
	protected ControlDecoration controlDecorationError = null;

	/**
	 * The decoration is created lazily on its first show, placed at the left center with zero
	 * margin, and reused afterwards. Hiding before any show does nothing.
	 */
	public void showRequiredFieldDecorator(final boolean b) {
		if (b) {
			if (this.controlDecorationRequired == null) {
				this.fieldDecorationRequiredImage = FieldDecorationRegistry.
						getDefault().getFieldDecoration(FieldDecorationRegistry.
								DEC_REQUIRED).getImage();
				this.controlDecorationRequired = new ControlDecoration(getControl(), SWT.LEFT | SWT.CENTER);
				this.controlDecorationRequired.setMarginWidth(0);
				this.controlDecorationRequired.setImage(this.fieldDecorationRequiredImage);
				this.controlDecorationRequired.setDescriptionText(MyMaskedText.CASE_OBLIGATOIRE);
			}
			this.controlDecorationRequired.show();
		} else {
			if (this.controlDecorationRequired != null) {
				this.controlDecorationRequired.hide();
			}
		}
	}

	public MyMask getMask() {
		return this.mask;
	}

	/**
	 * Only stores the mask. The current text is not reformatted, and coloring does not change
	 * until the next event or a call to valid().
	 */
	public void setMask(MyMask mask) {
		this.mask = mask;
	}

	
	public boolean isAutoTraverseTabNextOnMaskLimit() {
		return this.autoTraverseTabNextOnMaskLimit;
	}

	public void setAutoTraverseTabNextOnMaskLimit(boolean autoTraverseTabNextOnMaskLimit) {
		this.autoTraverseTabNextOnMaskLimit = autoTraverseTabNextOnMaskLimit;
	}

	public void addControlListener(ControlListener listener) {
		this.myText.addControlListener(listener);
	}

	
	public void addDisposeListener(DisposeListener listener) {
		this.myText.addDisposeListener(listener);
	}

	
	public void addDragDetectListener(DragDetectListener listener) {
		this.myText.addDragDetectListener(listener);
	}

	
	public void addFocusListener(FocusListener listener) {
		this.myText.addFocusListener(listener);
	}

	
	public void addHelpListener(HelpListener listener) {
		this.myText.addHelpListener(listener);
	}

	
	public void addKeyListener(KeyListener listener) {
		this.myText.addKeyListener(listener);
	}

	
	public void addMenuDetectListener(MenuDetectListener listener) {
		this.myText.addMenuDetectListener(listener);
	}

	
	public void addMouseListener(MouseListener listener) {
		this.myText.addMouseListener(listener);
	}

	
	public void addMouseMoveListener(MouseMoveListener listener) {
		this.myText.addMouseMoveListener(listener);
	}

	
	public void addMouseTrackListener(MouseTrackListener listener) {
		this.myText.addMouseTrackListener(listener);
	}

	
	public void addMouseWheelListener(MouseWheelListener listener) {
		this.myText.addMouseWheelListener(listener);
	}

	
	public void addPaintListener(PaintListener listener) {
		this.myText.addPaintListener(listener);
	}

	
	public void addSelectionListener(SelectionListener listener) {
		this.myText.addSelectionListener(listener);
	}

	
	public void addTraverseListener(TraverseListener listener) {
		this.myText.addTraverseListener(listener);
	}

	
	public void addVerifyListener(VerifyListener listener) {
		this.myText.addVerifyListener(listener);
	}

	
	public void append(String string) {
		this.myText.append(string);
	}

	
	public void clearSelection() {
		this.myText.clearSelection();
	}

	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		return this.myText.computeSize(wHint, hHint, changed);
	}

	
	public Point computeSize(int wHint, int hHint) {
		return this.myText.computeSize(wHint, hHint);
	}

	
	public Rectangle computeTrim(int x, int y, int width, int height) {
		return this.myText.computeTrim(x, y, width, height);
	}

	
	public void copy() {
		this.myText.copy();
	}

	
	public void cut() {
		this.myText.cut();
	}

	
	public void dispose() {
		this.myText.dispose();
	}

	
	public boolean dragDetect(Event event) {
		return this.myText.dragDetect(event);
	}

	
	public boolean dragDetect(MouseEvent event) {
		return this.myText.dragDetect(event);
	}

	
	/**
	 * Equal to itself or to anything myText considers equal; hashCode uses myText's hash to stay
	 * consistent with this.
	 */
	public boolean equals(Object obj) {
		return obj == this || this.myText.equals(obj);
	}

	
	public boolean forceFocus() {
		return this.myText.forceFocus();
	}

	
	public Accessible getAccessible() {
		return this.myText.getAccessible();
	}

	
	public Color getBackground() {
		return this.myText.getBackground();
	}

	
	public Image getBackgroundImage() {
		return this.myText.getBackgroundImage();
	}

	
	public int getBorderWidth() {
		return this.myText.getBorderWidth();
	}

	
	public Rectangle getBounds() {
		return this.myText.getBounds();
	}

	
	public int getCaretLineNumber() {
		return this.myText.getCaretLineNumber();
	}

	
	public Point getCaretLocation() {
		return this.myText.getCaretLocation();
	}

	
	public int getCaretPosition() {
		return this.myText.getCaretPosition();
	}

	
	public int getCharCount() {
		return this.myText.getCharCount();
	}

	
	public Rectangle getClientArea() {
		return this.myText.getClientArea();
	}

	
	public Cursor getCursor() {
		return this.myText.getCursor();
	}

	
	public Object getData() {
		return this.myText.getData();
	}

	
	public Object getData(String key) {
		return this.myText.getData(key);
	}

	
	public Display getDisplay() {
		return this.myText.getDisplay();
	}

	
	public boolean getDoubleClickEnabled() {
		return this.myText.getDoubleClickEnabled();
	}

	
	public boolean getDragDetect() {
		return this.myText.getDragDetect();
	}

	
	public char getEchoChar() {
		return this.myText.getEchoChar();
	}

	
	public boolean getEditable() {
		return this.myText.getEditable();
	}

	
	public boolean getEnabled() {
		return this.myText.getEnabled();
	}

	
	public Font getFont() {
		return this.myText.getFont();
	}

	
	public Color getForeground() {
		return this.myText.getForeground();
	}

	
	public ScrollBar getHorizontalBar() {
		return this.myText.getHorizontalBar();
	}

	
	public Object getLayoutData() {
		return this.myText.getLayoutData();
	}

	
	public int getLineCount() {
		return this.myText.getLineCount();
	}

	
	public String getLineDelimiter() {
		return this.myText.getLineDelimiter();
	}

	
	public int getLineHeight() {
		return this.myText.getLineHeight();
	}

	
	public Listener[] getListeners(int eventType) {
		return this.myText.getListeners(eventType);
	}

	
	public Point getLocation() {
		return this.myText.getLocation();
	}

	
	public Menu getMenu() {
		return this.myText.getMenu();
	}

	
	public String getMessage() {
		return this.myText.getMessage();
	}

	
	public Monitor getMonitor() {
		return this.myText.getMonitor();
	}

	
	public int getOrientation() {
		return this.myText.getOrientation();
	}

	
	public Composite getParent() {
		return this.myText.getParent();
	}

	
	public Region getRegion() {
		return this.myText.getRegion();
	}

	
	public Point getSelection() {
		return this.myText.getSelection();
	}

	
	public int getSelectionCount() {
		return this.myText.getSelectionCount();
	}

	
	public String getSelectionText() {
		return this.myText.getSelectionText();
	}

	
	public Shell getShell() {
		return this.myText.getShell();
	}

	
	public Point getSize() {
		return this.myText.getSize();
	}

	
	public int getStyle() {
		return this.myText.getStyle();
	}

	
	public int getTabs() {
		return this.myText.getTabs();
	}

	/**
	 * Returns the widget text with its mask formatting, whereas getText removes it through
	 * unapply.
	 */
	public String getRawText() {
		return this.myText.getText();
	}
	
	public String getText() {
		if (this.mask != null) {
			return this.mask.unapply(this.myText.getText());
		} else {
			return this.myText.getText();
		}
	}

	
	public String getText(int start, int end) {
		return this.myText.getText(start, end);
	}

	
	public int getTextLimit() {
		return this.myText.getTextLimit();
	}

	
	public String getToolTipText() {
		return this.myText.getToolTipText();
	}

	
	public int getTopIndex() {
		return this.myText.getTopIndex();
	}

	
	public int getTopPixel() {
		return this.myText.getTopPixel();
	}

	
	public ScrollBar getVerticalBar() {
		return this.myText.getVerticalBar();
	}

	
	public boolean getVisible() {
		return this.myText.getVisible();
	}

	
	public int hashCode() {
		return this.myText.hashCode();
	}

	
	public void insert(String string) {
		this.myText.insert(string);
	}

	
	public boolean isDisposed() {
		return this.myText.isDisposed();
	}

	
	public boolean isEnabled() {
		return this.myText.isEnabled();
	}

	
	public boolean isFocusControl() {
		return this.myText.isFocusControl();
	}

	
	public boolean isListening(int eventType) {
		return this.myText.isListening(eventType);
	}

	
	public boolean isReparentable() {
		return this.myText.isReparentable();
	}

	
	public boolean isVisible() {
		return this.myText.isVisible();
	}

	
	public void moveAbove(Control control) {
		this.myText.moveAbove(control);
	}

	
	public void moveBelow(Control control) {
		this.myText.moveBelow(control);
	}

	
	public void notifyListeners(int eventType, Event event) {
		this.myText.notifyListeners(eventType, event);
	}

	
	public void pack() {
		this.myText.pack();
	}

	
	public void pack(boolean changed) {
		this.myText.pack(changed);
	}

	
	public void paste() {
		this.myText.paste();
	}

	
	public boolean print(GC gc) {
		return this.myText.print(gc);
	}

	
	public void redraw() {
		this.myText.redraw();
	}

	
	public void redraw(int x, int y, int width, int height, boolean all) {
		this.myText.redraw(x, y, width, height, all);
	}

	
	public void removeControlListener(ControlListener listener) {
		this.myText.removeControlListener(listener);
	}

	
	public void removeDisposeListener(DisposeListener listener) {
		this.myText.removeDisposeListener(listener);
	}

	
	public void removeDragDetectListener(DragDetectListener listener) {
		this.myText.removeDragDetectListener(listener);
	}

	
	public void removeFocusListener(FocusListener listener) {
		this.myText.removeFocusListener(listener);
	}

	
	public void removeHelpListener(HelpListener listener) {
		this.myText.removeHelpListener(listener);
	}

	
	public void removeKeyListener(KeyListener listener) {
		this.myText.removeKeyListener(listener);
	}

	
	public void removeMenuDetectListener(MenuDetectListener listener) {
		this.myText.removeMenuDetectListener(listener);
	}

	
	public void removeMouseListener(MouseListener listener) {
		this.myText.removeMouseListener(listener);
	}

	
	public void removeMouseMoveListener(MouseMoveListener listener) {
		this.myText.removeMouseMoveListener(listener);
	}

	
	public void removeMouseTrackListener(MouseTrackListener listener) {
		this.myText.removeMouseTrackListener(listener);
	}

	
	public void removeMouseWheelListener(MouseWheelListener listener) {
		this.myText.removeMouseWheelListener(listener);
	}

	
	public void removePaintListener(PaintListener listener) {
		this.myText.removePaintListener(listener);
	}

	
	public void removeSelectionListener(SelectionListener listener) {
		this.myText.removeSelectionListener(listener);
	}

	
	public void removeTraverseListener(TraverseListener listener) {
		this.myText.removeTraverseListener(listener);
	}

	
	public void removeVerifyListener(VerifyListener listener) {
		this.myText.removeVerifyListener(listener);
	}

	
	public void selectAll() {
		this.myText.selectAll();
	}

	
	/**
	 * Also records the color as the valid-state background, so later recoloring restores this
	 * color.
	 */
	public void setBackground(Color color) {
		this.myText.setBackground(color);
		this.background = color;
	}

	
	public void setBackgroundImage(Image image) {
		this.myText.setBackgroundImage(image);
	}

	
	public void setBounds(int x, int y, int width, int height) {
		this.myText.setBounds(x, y, width, height);
	}

	
	public void setBounds(Rectangle rect) {
		this.myText.setBounds(rect);
	}

	
	public void setCapture(boolean capture) {
		this.myText.setCapture(capture);
	}

	
	public void setCursor(Cursor cursor) {
		this.myText.setCursor(cursor);
	}

	
	public void setData(Object data) {
		this.myText.setData(data);
	}

	
	public void setData(String key, Object data) {
		this.myText.setData(key, data);
	}

	
	public void setDoubleClickEnabled(boolean enabled) {
		this.myText.setDoubleClickEnabled(enabled);
	}

	
	public void setDragDetect(boolean dragDetect) {
		this.myText.setDragDetect(dragDetect);
	}

	
	public void setEchoChar(char c) {
		this.myText.setEchoChar(c);
	}

	
	public void setEditable(boolean editable) {
		this.myText.setEditable(editable);
	}

	
	public void setEnabled(boolean enabled) {
		this.myText.setEnabled(enabled);
	}

	
	public boolean setFocus() {
		return this.myText.setFocus();
	}

	
	public void setFont(Font font) {
		this.myText.setFont(font);
	}

	
	/**
	 * Also records the color as the valid-state foreground, so later recoloring restores this
	 * color.
	 */
	public void setForeground(Color color) {
		this.myText.setForeground(color);
		this.foreground = color;
	}

	
	public void setLayoutData(Object layoutData) {
		this.myText.setLayoutData(layoutData);
	}

	
	public void setLocation(int x, int y) {
		this.myText.setLocation(x, y);
	}

	
	public void setLocation(Point location) {
		this.myText.setLocation(location);
	}

	
	public void setMenu(Menu menu) {
		this.myText.setMenu(menu);
	}

	
	public void setMessage(String message) {
		this.myText.setMessage(message);
	}

	
	public void setOrientation(int orientation) {
		this.myText.setOrientation(orientation);
	}

	
	public boolean setParent(Composite parent) {
		return this.myText.setParent(parent);
	}

	
	public void setRedraw(boolean redraw) {
		this.myText.setRedraw(redraw);
	}

	
	public void setRegion(Region region) {
		this.myText.setRegion(region);
	}

	
	public void setSelection(int start, int end) {
		this.myText.setSelection(start, end);
	}

	
	public void setSelection(int start) {
		this.myText.setSelection(start);
	}

	
	public void setSelection(Point selection) {
		this.myText.setSelection(selection);
	}

	
	public void setSize(int width, int height) {
		this.myText.setSize(width, height);
	}

	
	public void setSize(Point size) {
		this.myText.setSize(size);
	}

	
	public void setTabs(int tabs) {
		this.myText.setTabs(tabs);
	}

	/**
	 * Empties the field through setRawText, so the mask is not applied.
	 */
	public void clear() {
		setRawText(null);
	}

	
	/**
	 * Null becomes empty. With a mask and without VALID_NOT_SET_TEXT, apply formats the string
	 * first; the Verify raised inside setRawText then sees settext and treats event.text as the
	 * full content.
	 */
	public void setText(String string) {
		string = (string == null) ? "" : string;
		if (this.mask != null && !this.validNotSetText) {
			string = this.mask.apply(string);
		}
		setRawText(string);
	}

	/**
	 * Behaves like setText, but the current selection is kept.
	 */
	public void setTextKeepSelection(String string) {
		string = (string == null) ? "" : string;
		if (this.mask != null && !this.validNotSetText) {
			string = this.mask.apply(string);
		}
		setRawTextKeepSelection(string);
	}

	
	/**
	 * Does nothing when getText() already equals the string, so no Verify or Modify fires.
	 * Otherwise it sets the text with settext raised, so verifyEvent takes its whole-content
	 * branch, and lowers settext once setText returns.
	 */
	public void setRawText(String string) {
		string = (string == null) ? "" : string;
		if (!getText().equals(string)) {
			this.settext = true;
			this.myText.setText(string);
			this.settext = false;
		}
	}

	/**
	 * The selection is saved before setText and reapplied afterwards, which overrides the caret
	 * that modifyEvent places from newSelection.
	 */
	public void setRawTextKeepSelection(String string) {
		string = (string == null) ? "" : string;
		if (!getText().equals(string)) {
			this.settext = true;
			final Point sel = this.myText.getSelection();
			this.myText.setText(string);
			this.myText.setSelection(sel);
			this.settext = false;
		}
	}

	
	public void setTextLimit(int limit) {
		this.myText.setTextLimit(limit);
	}

	
	public void setToolTipText(String string) {
		this.myText.setToolTipText(string);
	}

	
	public void setTopIndex(int index) {
		this.myText.setTopIndex(index);
	}

	
	public void setVisible(boolean visible) {
		this.myText.setVisible(visible);
	}

	
	public void showSelection() {
		this.myText.showSelection();
	}

	
	public Point toControl(int x, int y) {
		return this.myText.toControl(x, y);
	}

	
	public Point toControl(Point point) {
		return this.myText.toControl(point);
	}

	
	public Point toDisplay(int x, int y) {
		return this.myText.toDisplay(x, y);
	}

	
	public Point toDisplay(Point point) {
		return this.myText.toDisplay(point);
	}

	
	public boolean traverse(int traversal) {
		return this.myText.traverse(traversal);
	}

	
	public void update() {
		this.myText.update();
	}

	
	public PredicateA<String> getValidPredicate() {
		return this.validPredicate;
	}

	/**
	 * The predicate is consulted by valid() only when a mask is set.
	 */
	public void setValidPredicate(PredicateA<String> validPredicate) {
		this.validPredicate = validPredicate;
	}

	public boolean isEventFromKey() {
		return this.myText.isEventFromKey();
	}

	public boolean isValidNotSetText() {
		return this.validNotSetText;
	}
	/**
	 * Registered on myText by addListeners. It frees only the default invalid color created in the
	 * constructor, and the isDisposed check keeps it from being freed twice.
	 */
	private final DisposeListener disposeListener = new DisposeListener() {
		
		@Override
		@SuppressWarnings("synthetic-access")
		public void widgetDisposed(final DisposeEvent e) {
			if ( MyMaskedText.this.defaulInvalidTextColor != null && !MyMaskedText.this.defaulInvalidTextColor.isDisposed() ) {
				MyMaskedText.this.defaulInvalidTextColor.dispose();
			}
			
		}
	};
}
