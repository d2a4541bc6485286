/*
 * Wraps a MyText field so that typed, deleted, pasted and programmatically set text is reshaped by
 * a MyMask. One TextChangeListener handles Verify, Modify, FocusIn and FocusOut on the wrapped
 * widget. On Verify, verifyEvent works out the masked result and caret and stores them in newText
 * and newSelection. On the Modify that follows, modifyEvent writes that result back into the
 * widget. The externModifyTextDoit flag blocks re-entry during that write-back and also silences
 * the proxied client Modify listeners. Validation flags from setValidStyle drive the invalid
 * colouring, focus-out checks and the required-field decoration, while most other public methods
 * pass straight through to myText.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.util.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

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
import org.eclipse.swt.graphics.GCData;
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
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class MyMaskedText implements IRawText, IControl
{
	/**
	 * Bit flags that are OR-ed into validStyle; setValidStyle tests each bit separately, so any
	 * combination is allowed.
	 */
	public static  final int VALID_WITH_COLOR= 2; 
	public static  final int VALID_FIELD_MUST_NOT_BE_EMPTY= 4; // force le controle : le champ ne doit pas être vide
	public static  final int VALID_FIELD_MUST_BE_COMPLETE= 8;
	public static  final int VALID_NOT_SET_TEXT= 16;
	/**
	 * Alias with the same value as VALID_NOT_SET_TEXT.
	 */
	public static  final int VALID_NOT= VALID_NOT_SET_TEXT;
	
	/**
	 * These flags are given to MyMask as its caseStyle argument, never to setValidStyle, so
	 * sharing numeric values with the VALID_ flags (0x8 and 8, 0x10 and 16) does not mix the two.
	 */
	public static  final int CASE_NORMAL= 0x8;
	public static  final int CASE_UPPER= 0x10;
	public static  final int CASE_LOWER= 0x20;
	public static  final int CASE_ONLY_ALPHANUMERIC= 0x40;
	public static  final int CASE_ONLY_ALPHANUMERIC_EXTENDED= 0x80; // caractères spéciaux autorisé
	
	/**
	 * Repeats theMaskChar lengthOfMask times, so ('_', 3) gives "___" and 0 gives "". A negative
	 * length makes the StringBuffer constructor throw.
	 */
	public static String toLength(char theMaskChar, int lengthOfMask)
	{
		StringBuffer chaine = new StringBuffer(lengthOfMask);
		for(int i = 0; i < lengthOfMask; i++)
		{
			chaine = chaine.append(theMaskChar);
		}
		return chaine.toString();
	}
	
	
	/**
	 * Wraps a client ModifyListener and forwards events only while externModifyTextDoit is true,
	 * so the internal setText done by modifyEvent never reaches clients. Proxies are kept in
	 * modifyListeners so removeModifyListener can find them by the wrapped listener.
	 */
	private class ModifyListenerProxy implements ModifyListener
	{
		final ModifyListener listener;
	
		ModifyListenerProxy(ModifyListener listener)
		{
			this.listener = listener;
		}
		
		public void modifyText(ModifyEvent e)
		{
			if (MyMaskedText.this.externModifyTextDoit)
				listener.modifyText(e);
		}
		
	}

	/**
	 * Same gating as ModifyListenerProxy, for plain Listener objects registered for SWT.Modify
	 * through addListener.
	 */
	private class ListenerProxy implements Listener
	{
		final Listener listener;
	
		ListenerProxy(Listener listener)
		{
			this.listener = listener;
		}
		
		public void handleEvent(Event e)
		{
			if (MyMaskedText.this.externModifyTextDoit)
				listener.handleEvent(e);
		}
		
	}

	private class TextChangeListener implements Listener
	{
		public TextChangeListener()
		{
		}

		/**
		 * Focus events are handled before the flag test, so they are processed even during a
		 * nested event. Verify and Modify run with the flag cleared. The setText inside
		 * modifyEvent fires Verify and Modify again, and because of the cleared flag those nested
		 * events return at once instead of being masked a second time.
		 */
		public void handleEvent(Event event)
		{
			// traitement de ce composite
			if(event.type == SWT.FocusOut)
				focusOutEvent();
			else if(event.type == SWT.FocusIn)
				focusInEvent();
			
			if (!MyMaskedText.this.externModifyTextDoit)
				return;
			MyMaskedText.this.externModifyTextDoit = false;

			if(event.type == SWT.Verify)
				verifyEvent(event);
			else if(event.type == SWT.Modify)
				modifyEvent(event);
			
			MyMaskedText.this.externModifyTextDoit = true;
		}

		
	}
	/**
	 * Shared by TextChangeListener and both proxy classes. It is true except while verifyEvent or
	 * modifyEvent is running.
	 */
	boolean externModifyTextDoit = true;

	/**
	 * Keeps the proxies that were actually registered on myText, because removal needs the proxy
	 * instance and not the client's listener.
	 */
	private final List<ModifyListenerProxy> modifyListeners = new ArrayList<ModifyListenerProxy>(); 
	private final List<ListenerProxy> plainModifyListeners = new ArrayList<ListenerProxy>(); 
	/**
	 * The widget every delegate method forwards to; the mask logic reads and writes its raw text.
	 */
	public final MyText myText;
	
	private MyMask mask;
	/**
	 * The colours used for valid input and restored on focus-in. They are captured in the
	 * constructor and replaced by setForeground and setBackground.
	 */
	private Color foreground;
	private Color background;
	/**
	 * Created by this class in the constructor and disposed by disposeListener when myText is
	 * disposed. A colour passed to setInvalidTextColor replaces it for painting but is not
	 * disposed here.
	 */
	final Color defaulInvalidTextColor;
	private Color invalidTextColor;
	private final TextChangeListener listener;

	/**
	 * Raw flag value kept for getValidStyle; the four booleans below are decoded from it.
	 */
	private int validStyle;
	
	private boolean validWithColor;
	private boolean validFieldMustBeComplete;
	private boolean validFieldMustNotBeEmpty;
	private boolean validNotSetText;
	/**
	 * Hand-off between the two events: verifyEvent fills newText and newSelection, and the Modify
	 * event for the same edit reads them in modifyEvent.
	 */
	private String newText;
	private final Point newSelection = new Point(-1, -1);
	/**
	 * True only inside setRawText and setRawTextKeepSelection. It tells verifyEvent that the
	 * Verify came from a programmatic set, so the event text is the whole new value rather than a
	 * fragment to splice in.
	 */
	private boolean settext;
	private Predicate<String> validPredicate;
	/**
	 * Frees the colour this class allocated, once the wrapped widget is disposed.
	 */
	private final DisposeListener disposeListener = new DisposeListener()
	{
		public void widgetDisposed(DisposeEvent e)
		{
			if(MyMaskedText.this.defaulInvalidTextColor != null && !MyMaskedText.this.defaulInvalidTextColor.isDisposed())
			{
				MyMaskedText.this.defaulInvalidTextColor.dispose();
			}
			
		}
	};

	
	/**
	 * Create the composite.
	 * @param parent
	 */
	public MyMaskedText(Composite parent, FormToolkit formToolkit)
	{
		// No mask is set, so verifyEvent and modifyEvent do nothing and the field acts as plain
		// text until setMask is called.
		this(new MyText(parent, "", SWT.NONE, formToolkit));
	}

	/**
	 * Create the composite.
	 * @param parent
	 */
	public MyMaskedText(Composite parent, FormToolkit formToolkit, String aMask)
	{
		this(new MyText(parent, "", SWT.NONE, formToolkit));
		// The listeners are already installed by the delegated constructor; they start masking as
		// soon as this mask is set.
		this.setMask(new MyMask(aMask));
	}

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MyMaskedText(Composite parent, int style, FormToolkit formToolkit)
	{
		this(new MyText(parent, "", style, formToolkit));
	}

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MyMaskedText(Composite parent, int style, FormToolkit formToolkit, String aMask)
	{
		this(new MyText(parent, "", style, formToolkit));
		this.setMask(new MyMask(aMask));
	}

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MyMaskedText(Composite parent, int style, String aMask)
	{
		// Passes a null toolkit to MyText.
		this(new MyText(parent, "", style, null));
		this.setMask(new MyMask(aMask));
	}


	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MyMaskedText(Composite parent, int style, String aMask, int validStyle, int caseStyle)
	{
		// caseStyle goes to the mask. validStyle goes through setValidStyle, which may also show
		// the required-field decoration.
		this(new MyText(parent, "", style, null));
		this.setMask(new MyMask(aMask, caseStyle));
		this.setValidStyle(validStyle);
	}


	/**
	 * Delegates to MaskedText.removeAccent.
	 */
	public static String removeAccent(String s)
	{
		return MaskedText.removeAccent(s);
	}

	/**
	 * Returns the unmasked value from getText, not the displayed text.
	 */
	public String getBdText()
	{
		String text = this.getText();
		return text;
	}
	
	public MyMaskedText(Text text)
	{
		this(new MyText(text));
	}
	
	/**
	 * Rejects a null or disposed widget. It takes the widget's current colours as the valid
	 * colours and registers the listeners last, once every field they read is set.
	 */
	protected MyMaskedText(MyText text)
	{
		if (text == null)
			throw new NullPointerException("text");
		
		if(text.isDisposed())
			throw new IllegalArgumentException("text is disposed");

		this.myText = text;
		this.foreground = this.myText.getForeground();
		this.background = this.myText.getBackground();
		this.defaulInvalidTextColor = new Color(text.getDisplay(), 255, 100, 100);
		this.invalidTextColor = this.defaulInvalidTextColor;
		this.listener = new TextChangeListener();
		this.addListeners();
	}

	/**
	 * Create the composite.
	 * @param parent
	 * @param style
	 */
	public MyMaskedText(Composite parent, int style)
	{
		// The cast selects the (Composite, int, FormToolkit) overload; a bare null would also
		// match (Composite, int, String).
		this(parent, style, (FormToolkit) null);
	}

	/**
	 * Verify and Modify share one listener, so the state verifyEvent leaves in newText is read by
	 * the same object's modifyEvent.
	 */
	private void addListeners()
	{
		this.myText.addListener(SWT.Modify, this.listener);
		this.myText.addListener(SWT.Verify, this.listener);
		this.myText.addListener(SWT.FocusOut, this.listener);
		this.myText.addListener(SWT.FocusIn, this.listener);
		this.myText.addDisposeListener(this.disposeListener);
	}

	/**
	 * @param event
	 */
	void verifyEvent(Event event)
	{
		// With no mask the event is left untouched and SWT applies the edit as typed.
		if(this.mask != null)
		{
			String newT, oldText = this.myText.getText();
			Point selection = this.myText.getSelection();
			int selectionCount = this.myText.getSelectionCount();
			// Character 8 is backspace: starve removes max(selectionCount, 1) characters ending at
			// selection.y. The caret moves back by the loss in length; for example, with old
			// length 5, caret 5 and a result of length 4, the caret goes to 4.
			if(event.character == 8)
			{
				// BACKSPACE
				newT = this.mask.starve(oldText, selection.y, Math.max(selectionCount, 1));
				int count = oldText.length()-newT.length();
				this.newSelection.x = selection.y - count;
				this.newSelection.y = this.newSelection.x;
			}
			else if(event.character == 127)
			{
				// DELETE
				if(selection.x == selection.y)
					newT = this.mask.starve2(oldText, selection.x, selection.y + 1);
				else
					newT = this.mask.starve2(oldText, selection.x, selection.y);
				// Character 127 is delete: with no selection starve2 got the range selection.x to
				// selection.x + 1, otherwise the selected range. In both cases the caret stays at
				// selection.x.
				this.newSelection.x = selection.x;
				this.newSelection.y = this.newSelection.x;
			}
			else if(event.character != 0 && selectionCount == 0)
			{
				// Un caractère évènement
				newT = this.mask.feed(oldText, selection.x, event.character);
				// A typed character with no selection is handed to feed at the caret. The caret
				// then advances by however many characters the text grew, which can be more or
				// less than one.
				int count = newT.length()-oldText.length();
				this.newSelection.x = selection.x + count;
				this.newSelection.y = this.newSelection.x;
			}
			else if(event.character != 0 && selectionCount == oldText.length())
			{
				// Un caractère évènement
				newT = this.mask.feed("", selection.x, event.character);
				// When the whole text is selected, the character is fed into an empty string, so
				// it replaces everything; selection.x is 0 here, so the caret lands at 1.
				this.newSelection.x = selection.x + 1;
				this.newSelection.y = this.newSelection.x;
			}
			else
			{
				// C'est un se collé ou une sélection
				if(settext)
				{
					// A programmatic set carries the full new value in event.text, so it is taken
					// whole and the current selection is kept.
					newT = event.text;
					this.newSelection.x = selection.x;
					this.newSelection.y = selection.y;
				}
				else
				{
					// A paste, cut or replacement of a partial selection splices event.text into
					// the old text. For example, "ab" with selection (1,1) and text "X" gives
					// "aXb" with the caret at 2.
					newT = new StringBuilder(oldText).replace(selection.x, selection.y, event.text).toString();
					int count = event.text.length();
					this.newSelection.x = selection.x + count;
					this.newSelection.y = this.newSelection.x;
				}
				
				// Si le nouveau texte n'est pas valide je le corrige
				if(!this.mask.valid(newT))
				{
					if(!settext || !this.validNotSetText)
					{
						// Text the mask rejects is reformatted by apply and the caret moves to its
						// end. A programmatic set with validNotSetText is left raw instead.
						newT = this.mask.apply(newT);
						this.newSelection.x = newT.length();
						this.newSelection.y = this.newSelection.x;
					}
				}
				
			}
			
			
			// Je defini l'action et les parametres futurs pour le prochain evenement llistener::Modify !!!
			boolean valid = (settext && this.validNotSetText) || this.mask.valid(newT);
			// A programmatic set under validNotSetText is accepted even if the mask rejects it.
			// Accepted text is stored for modifyEvent; otherwise event.doit cancels the edit and
			// the widget keeps its old text.
			if(newT != oldText && valid)
			{
				// je déclare le changement de controle seulement si cela est nécessaire
				event.doit = true;
				this.newText = newT;
			}
			else
			{
				// je declare au controle de ne rien changer
				event.doit = false;
			}
			
			// je change la couleur du text si cela est nécessaire
			this.setForegroundColor(valid, newT);
			this.setBackgroundColor(valid, newT);
		}
		
		// on ne fait rien si mask is null
	}

	/**
	 * @param event
	 */
	void modifyEvent(Event event)
	{
		if(this.mask != null)
		{
			// je traite l'evenement Modify si il diffère de l'évènement actuel déterminé lors du listener::Verify
			if(!this.myText.getText().equals(this.newText))
			{
				// At this point the widget holds SWT's own edit, for example the raw keystroke at
				// the caret, which can differ from the masked newText. When it differs it is
				// overwritten and the caret moved. The nested Verify and Modify this causes are
				// skipped because the flag is cleared.
				this.myText.setText(this.newText);
				// je déplace le curseur là ou c'etait utile
				this.myText.setSelection(this.newSelection);
			}
			
			// dois-je aller au controle suivant ???
			if(this.autoTraverseTabNextOnMaskLimit &&
				this.myText.isFocusControl() &&
				this.myText.getText().length() == this.mask.getMask().length() &&
				this.myText.getCaretPosition() == this.mask.getMask().length())
			{
				// Fires only when auto-traversal is on, the field has focus and both the text
				// length and the caret equal the mask length. For example, with a 5-character
				// mask, typing the fifth character with the caret ending at 5 moves focus to the
				// next tab stop.
				this.myText.traverse(SWT.TRAVERSE_TAB_NEXT);
			}
			
		}
		
	}

	void focusOutEvent()
	{
		// Only the recolouring side effect is used here; the result is ignored.
		this.valid();
	}

	void focusInEvent()
	{
		if(this.mask != null)
		{
			// Restores the normal colours on entry, so an invalid colour set at focus-out does not
			// stay while the user edits.
			if(this.validWithColor)
			{
				this.myText.setForeground(this.foreground);
				this.myText.setBackground(this.background);
			}
		}
	}

	/**
	 * Without a mask every text is valid. With a mask, the checks are AND-ed in order:
	 * completeness (empty or exactly mask length, so "123" fails against a 5-character mask),
	 * non-emptiness, the mask's own valid, then the optional predicate. The result also recolours
	 * the field.
	 */
	public boolean valid()
	{
		String text = this.myText.getText();
		boolean valid = true;
		if(this.mask != null)
		{
			if(this.validFieldMustBeComplete)
				valid = valid && (text.length() == 0 || text.length() == this.mask.getMask().length());
			if(this.validFieldMustNotBeEmpty)
				valid = valid && (text.length() != 0);
			
			valid = valid && this.mask.valid(text);

			valid = valid && (this.getValidPredicate() == null || this.getValidPredicate().evaluate(text));

		}
		this.setForegroundColor(valid, text);
		this.setBackgroundColor(valid, text);
		return valid;
	}


	/**
	 * Acts only on non-empty text; empty text is handled by setBackgroundColor, so exactly one of
	 * the two applies per call. It throws if an invalid colour is needed but none is set.
	 */
	private void setForegroundColor(boolean valid, String text)
	{
		if(this.validWithColor && text != null && text.length() != 0)
		{
			if(valid)
			{
				this.myText.setForeground(this.foreground);
			}
			else
			{
				if(this.getInvalidTextColor() == null)
						throw new IllegalStateException("invalidTextColor is null");
				this.myText.setForeground(this.getInvalidTextColor());
			}
		}
	}

	/**
	 * Mirror of setForegroundColor for empty or null text: an empty invalid field, for example one
	 * that must not be empty, gets the invalid colour as its background.
	 */
	private void setBackgroundColor(boolean valid, String text)
	{
		if(this.validWithColor && (text == null || text.length() == 0))
		{
			if(valid)
			{
				this.myText.setBackground(this.background);
			}
			else
			{
				if(this.getInvalidTextColor() == null)
						throw new IllegalStateException("invalidTextColor is null");
				this.myText.setBackground(this.getInvalidTextColor());
			}
		}
	}

	public Color getInvalidTextColor()
	{
		return this.invalidTextColor;
	}

	/**
	 * A null colour is accepted here but makes the next invalid recolouring throw
	 * IllegalStateException.
	 */
	public void setInvalidTextColor(Color invalidTextColor)
	{
		this.invalidTextColor = invalidTextColor;
	}

	/**
	 * Registers a gating proxy instead of ml itself, so ml does not see the text rewrites made
	 * internally.
	 */
	public void addModifyListener(ModifyListener ml)
	{
		if (ml == null)
			throw new NullPointerException();
		
		ModifyListenerProxy modifyListenerProxy = new ModifyListenerProxy(ml);
		this.modifyListeners.add(modifyListenerProxy);
		this.myText.addModifyListener(modifyListenerProxy);
	}
	
	/**
	 * Only SWT.Modify listeners are proxied. Listeners for other types, including Verify, are
	 * added directly and also see the internal nested events.
	 */
	public void addListener(int eventType, Listener listener)
	{
		if (listener == null)
			throw new NullPointerException("listener");

		if(eventType == SWT.Modify)
		{
			ListenerProxy modifyListenerProxy = new ListenerProxy(listener);
			this.plainModifyListeners.add(modifyListenerProxy);
			this.myText.addListener(eventType, modifyListenerProxy);
		}
		else
		{
			this.myText.addListener(eventType, listener);
		}

	}


	/**
	 * Removes every proxy whose wrapped listener equals the argument, so a listener added twice is
	 * removed twice. Iterator.remove allows removing while looping.
	 */
	public void removeListener(int eventType, Listener listener)
	{
		if (listener == null)
			throw new NullPointerException("listener");

		if(eventType == SWT.Modify)
		{
			Iterator<ListenerProxy> iter = this.plainModifyListeners.iterator();
			while (iter.hasNext())
			{
				ListenerProxy modifyListenerProxy = iter.next();
				if(modifyListenerProxy.listener.equals(listener))
				{
					this.myText.removeListener(eventType, modifyListenerProxy);
					iter.remove();
				}
			}
		}
		else
		{
			this.myText.removeListener(eventType, listener);
		}
	}
	
	/**
	 * Same matching as removeListener, over the ModifyListener proxies.
	 */
	public void removeModifyListener(ModifyListener listener)
	{
		if(listener == null)
			throw new NullPointerException();
		Iterator<ModifyListenerProxy> iter = this.modifyListeners.iterator();
		while (iter.hasNext())
		{
			ModifyListenerProxy modifyListenerProxy = iter.next();
			if(modifyListenerProxy.listener.equals(listener))
			{
				this.myText.removeModifyListener(modifyListenerProxy);
				iter.remove();
			}
		}
	}


	@Override
	public Control getControl()
	{
		return this.myText.getControl();
	}

	public int getValidStyle()
	{
		return this.validStyle;
	}

	/**
	 * (validStyle | FLAG) == validStyle holds exactly when FLAG's bit is set. For example, 6
	 * (VALID_WITH_COLOR | VALID_FIELD_MUST_NOT_BE_EMPTY) turns on colouring and the non-empty rule
	 * and leaves the other two off. When colouring is off, setForeground and setBackground reapply
	 * the saved colours to clear any invalid tint.
	 */
	public void setValidStyle(int validStyle)
	{
		this.validStyle = validStyle;
		this.validWithColor = (validStyle |  VALID_WITH_COLOR) == validStyle;
		this.validFieldMustBeComplete = (validStyle |  VALID_FIELD_MUST_BE_COMPLETE) == validStyle;
		this.validFieldMustNotBeEmpty = (validStyle |  VALID_FIELD_MUST_NOT_BE_EMPTY) == validStyle;
		this.validNotSetText = (validStyle |  VALID_NOT_SET_TEXT) == validStyle;
		this.showRequiredFieldDecorator(this.validFieldMustNotBeEmpty);

		if(!this.validWithColor)
		{
			this.setForeground(this.foreground);
			this.setBackground(this.background);
		}
	}

	
	public MyMask getMask()
	{
		return this.mask;
	}

	/**
	 * A null mask turns off masking, validation rules and unmasking in getText.
	 */
	public void setMask(MyMask mask)
	{
		this.mask = mask;
	}
	
	public void setMask(String mask)
	{
		this.mask = new MyMask(mask);
	}
	

	/**
	 * Read by modifyEvent to decide whether a full mask moves focus onward.
	 */
	private boolean autoTraverseTabNextOnMaskLimit;
	public boolean isAutoTraverseTabNextOnMaskLimit()
	{
		return this.autoTraverseTabNextOnMaskLimit;
	}

	public void setAutoTraverseTabNextOnMaskLimit(boolean autoTraverseTabNextOnMaskLimit)
	{
		this.autoTraverseTabNextOnMaskLimit = autoTraverseTabNextOnMaskLimit;
	}




	public void addControlListener(ControlListener listener)
	{
		this.myText.addControlListener(listener);
	}

	public void addDisposeListener(DisposeListener listener)
	{
		this.myText.addDisposeListener(listener);
	}

	public void addDragDetectListener(DragDetectListener listener)
	{
		this.myText.addDragDetectListener(listener);
	}

	public void addFocusListener(FocusListener listener)
	{
		this.myText.addFocusListener(listener);
	}

	public void addHelpListener(HelpListener listener)
	{
		this.myText.addHelpListener(listener);
	}

	public void addKeyListener(KeyListener listener)
	{
		this.myText.addKeyListener(listener);
	}

	public void addMenuDetectListener(MenuDetectListener listener)
	{
		this.myText.addMenuDetectListener(listener);
	}

	public void addMouseListener(MouseListener listener)
	{
		this.myText.addMouseListener(listener);
	}

	public void addMouseMoveListener(MouseMoveListener listener)
	{
		this.myText.addMouseMoveListener(listener);
	}

	public void addMouseTrackListener(MouseTrackListener listener)
	{
		this.myText.addMouseTrackListener(listener);
	}

	public void addMouseWheelListener(MouseWheelListener listener)
	{
		this.myText.addMouseWheelListener(listener);
	}

	public void addPaintListener(PaintListener listener)
	{
		this.myText.addPaintListener(listener);
	}

	public void addSelectionListener(SelectionListener listener)
	{
		this.myText.addSelectionListener(listener);
	}

	public void addTraverseListener(TraverseListener listener)
	{
		this.myText.addTraverseListener(listener);
	}

	public void addVerifyListener(VerifyListener listener)
	{
		this.myText.addVerifyListener(listener);
	}

	public void append(String string)
	{
		this.myText.append(string);
	}

	public void clearSelection()
	{
		this.myText.clearSelection();
	}

	public Point computeSize(int wHint, int hHint, boolean changed)
	{
		return this.myText.computeSize(wHint, hHint, changed);
	}

	public Point computeSize(int wHint, int hHint)
	{
		return this.myText.computeSize(wHint, hHint);
	}

	public Rectangle computeTrim(int x, int y, int width, int height)
	{
		return this.myText.computeTrim(x, y, width, height);
	}

	public void copy()
	{
		this.myText.copy();
	}

	public void cut()
	{
		this.myText.cut();
	}

	/**
	 * Disposing the widget fires disposeListener, which frees the default invalid colour.
	 */
	public void dispose()
	{
		this.myText.dispose();
	}

	public boolean dragDetect(Event event)
	{
		return this.myText.dragDetect(event);
	}

	public boolean dragDetect(MouseEvent event)
	{
		return this.myText.dragDetect(event);
	}

	/**
	 * Equal to itself or to anything myText considers equal; hashCode below uses myText's hash to
	 * match.
	 */
	public boolean equals(Object object)
	{
		return object == this || this.myText.equals(object);
	}

	public boolean forceFocus()
	{
		return this.myText.forceFocus();
	}

	public Accessible getAccessible()
	{
		return this.myText.getAccessible();
	}

	public Color getBackground()
	{
		return this.myText.getBackground();
	}

	public Image getBackgroundImage()
	{
		return this.myText.getBackgroundImage();
	}

	public int getBorderWidth()
	{
		return this.myText.getBorderWidth();
	}

	public Rectangle getBounds()
	{
		return this.myText.getBounds();
	}

	public int getCaretLineNumber()
	{
		return this.myText.getCaretLineNumber();
	}

	public Point getCaretLocation()
	{
		return this.myText.getCaretLocation();
	}

	public int getCaretPosition()
	{
		return this.myText.getCaretPosition();
	}

	public int getCharCount()
	{
		return this.myText.getCharCount();
	}

	public Rectangle getClientArea()
	{
		return this.myText.getClientArea();
	}

	public Cursor getCursor()
	{
		return this.myText.getCursor();
	}

	public Object getData()
	{
		return this.myText.getData();
	}

	public Object getData(String key)
	{
		return this.myText.getData(key);
	}

	public Display getDisplay()
	{
		return this.myText.getDisplay();
	}

	public boolean getDoubleClickEnabled()
	{
		return this.myText.getDoubleClickEnabled();
	}

	public boolean getDragDetect()
	{
		return this.myText.getDragDetect();
	}

	public char getEchoChar()
	{
		return this.myText.getEchoChar();
	}

	public boolean getEditable()
	{
		return this.myText.getEditable();
	}

	public boolean getEnabled()
	{
		return this.myText.getEnabled();
	}

	public Font getFont()
	{
		return this.myText.getFont();
	}

	public Color getForeground()
	{
		return this.myText.getForeground();
	}

	public ScrollBar getHorizontalBar()
	{
		return this.myText.getHorizontalBar();
	}

	public Object getLayoutData()
	{
		return this.myText.getLayoutData();
	}

	public int getLineCount()
	{
		return this.myText.getLineCount();
	}

	public String getLineDelimiter()
	{
		return this.myText.getLineDelimiter();
	}

	public int getLineHeight()
	{
		return this.myText.getLineHeight();
	}

	public Listener[] getListeners(int eventType)
	{
		return this.myText.getListeners(eventType);
	}

	public Point getLocation()
	{
		return this.myText.getLocation();
	}

	public Menu getMenu()
	{
		return this.myText.getMenu();
	}

	public String getMessage()
	{
		return this.myText.getMessage();
	}

	public Monitor getMonitor()
	{
		return this.myText.getMonitor();
	}

	public int getOrientation()
	{
		return this.myText.getOrientation();
	}

	public Composite getParent()
	{
		return this.myText.getParent();
	}

	public Region getRegion()
	{
		return this.myText.getRegion();
	}

	public Point getSelection()
	{
		return this.myText.getSelection();
	}

	public int getSelectionCount()
	{
		return this.myText.getSelectionCount();
	}

	public String getSelectionText()
	{
		return this.myText.getSelectionText();
	}

	public Shell getShell()
	{
		return this.myText.getShell();
	}

	public Point getSize()
	{
		return this.myText.getSize();
	}

	public int getStyle()
	{
		return this.myText.getStyle();
	}

	public int getTabs()
	{
		return this.myText.getTabs();
	}

	/**
	 * The text as displayed, including whatever the mask added.
	 */
	public String getRawText()
	{
		return this.myText.getText();
	}
	/**
	 * Strips the mask through unapply; without a mask it is the same as getRawText.
	 */
	@Override
	public String getText()
	{
		if(this.mask != null)
			return this.mask.unapply(this.myText.getText());
		else
			return this.myText.getText();
	}

	/**
	 * Unlike getText(), this returns a slice of the raw, masked text.
	 */
	public String getText(int start, int end)
	{
		return this.myText.getText(start, end);
	}

	public int getTextLimit()
	{
		return this.myText.getTextLimit();
	}

	public String getToolTipText()
	{
		return this.myText.getToolTipText();
	}

	public int getTopIndex()
	{
		return this.myText.getTopIndex();
	}

	public int getTopPixel()
	{
		return this.myText.getTopPixel();
	}

	public ScrollBar getVerticalBar()
	{
		return this.myText.getVerticalBar();
	}

	public boolean getVisible()
	{
		return this.myText.getVisible();
	}

	public int hashCode()
	{
		return this.myText.hashCode();
	}

	public void insert(String string)
	{
		this.myText.insert(string);
	}

	/**
	 * Pure pass-through of the widget's internal GC hooks.
	 */
	public void internal_dispose_GC(int hDC, GCData data)
	{
		this.myText.internal_dispose_GC(hDC, data);
	}

	public int internal_new_GC(GCData data)
	{
		return this.myText.internal_new_GC(data);
	}

	public boolean isDisposed()
	{
		return this.myText.isDisposed();
	}

	public boolean isEnabled()
	{
		return this.myText.isEnabled();
	}

	public boolean isFocusControl()
	{
		return this.myText.isFocusControl();
	}

	public boolean isListening(int eventType)
	{
		return this.myText.isListening(eventType);
	}

	public boolean isReparentable()
	{
		return this.myText.isReparentable();
	}

	public boolean isVisible()
	{
		return this.myText.isVisible();
	}

	public void moveAbove(Control control)
	{
		this.myText.moveAbove(control);
	}

	public void moveBelow(Control control)
	{
		this.myText.moveBelow(control);
	}

	public void notifyListeners(int eventType, Event event)
	{
		this.myText.notifyListeners(eventType, event);
	}

	public void pack()
	{
		this.myText.pack();
	}

	public void pack(boolean changed)
	{
		this.myText.pack(changed);
	}

	public void paste()
	{
		this.myText.paste();
	}

	public boolean print(GC gc)
	{
		return this.myText.print(gc);
	}

	public void redraw()
	{
		this.myText.redraw();
	}

	public void redraw(int x, int y, int width, int height, boolean all)
	{
		this.myText.redraw(x, y, width, height, all);
	}

	public void removeControlListener(ControlListener listener)
	{
		this.myText.removeControlListener(listener);
	}

	public void removeDisposeListener(DisposeListener listener)
	{
		this.myText.removeDisposeListener(listener);
	}

	public void removeDragDetectListener(DragDetectListener listener)
	{
		this.myText.removeDragDetectListener(listener);
	}

	public void removeFocusListener(FocusListener listener)
	{
		this.myText.removeFocusListener(listener);
	}

	public void removeHelpListener(HelpListener listener)
	{
		this.myText.removeHelpListener(listener);
	}

	public void removeKeyListener(KeyListener listener)
	{
		this.myText.removeKeyListener(listener);
	}

	public void removeMenuDetectListener(MenuDetectListener listener)
	{
		this.myText.removeMenuDetectListener(listener);
	}

	public void removeMouseListener(MouseListener listener)
	{
		this.myText.removeMouseListener(listener);
	}

	public void removeMouseMoveListener(MouseMoveListener listener)
	{
		this.myText.removeMouseMoveListener(listener);
	}

	public void removeMouseTrackListener(MouseTrackListener listener)
	{
		this.myText.removeMouseTrackListener(listener);
	}

	public void removeMouseWheelListener(MouseWheelListener listener)
	{
		this.myText.removeMouseWheelListener(listener);
	}

	public void removePaintListener(PaintListener listener)
	{
		this.myText.removePaintListener(listener);
	}

	public void removeSelectionListener(SelectionListener listener)
	{
		this.myText.removeSelectionListener(listener);
	}

	public void removeTraverseListener(TraverseListener listener)
	{
		this.myText.removeTraverseListener(listener);
	}

	public void removeVerifyListener(VerifyListener listener)
	{
		this.myText.removeVerifyListener(listener);
	}

	public void selectAll()
	{
		this.myText.selectAll();
	}

	/**
	 * Also stores the colour as the valid background, so later restores by focusInEvent and valid
	 * use it.
	 */
	public void setBackground(Color color)
	{
		this.myText.setBackground(color);
		this.background = color;
	}

	public void setBackgroundImage(Image image)
	{
		this.myText.setBackgroundImage(image);
	}

	public void setBounds(int x, int y, int width, int height)
	{
		this.myText.setBounds(x, y, width, height);
	}

	public void setBounds(Rectangle rect)
	{
		this.myText.setBounds(rect);
	}

	public void setCapture(boolean capture)
	{
		this.myText.setCapture(capture);
	}

	public void setCursor(Cursor cursor)
	{
		this.myText.setCursor(cursor);
	}

	public void setData(Object data)
	{
		this.myText.setData(data);
	}

	public void setData(String key, Object data)
	{
		this.myText.setData(key, data);
	}

	public void setDoubleClickEnabled(boolean doubleClick)
	{
		this.myText.setDoubleClickEnabled(doubleClick);
	}

	public void setDragDetect(boolean dragDetect)
	{
		this.myText.setDragDetect(dragDetect);
	}

	public void setEchoChar(char echo)
	{
		this.myText.setEchoChar(echo);
	}

	public void setEditable(boolean editable)
	{
		this.myText.setEditable(editable);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		this.myText.setEnabled(enabled);
	}

	public boolean setFocus()
	{
		return this.myText.setFocus();
	}

	public void setFont(Font font)
	{
		this.myText.setFont(font);
	}

	/**
	 * Also stores the colour as the valid foreground restored later.
	 */
	public void setForeground(Color color)
	{
		this.myText.setForeground(color);
		this.foreground = color;
	}

	public void setLayoutData(Object layoutData)
	{
		this.myText.setLayoutData(layoutData);
	}

	public void setLocation(int x, int y)
	{
		this.myText.setLocation(x, y);
	}

	public void setLocation(Point location)
	{
		this.myText.setLocation(location);
	}

	public void setMenu(Menu menu)
	{
		this.myText.setMenu(menu);
	}

	public void setMessage(String message)
	{
		this.myText.setMessage(message);
	}

	public void setOrientation(int orientation)
	{
		this.myText.setOrientation(orientation);
	}

	public boolean setParent(Composite parent)
	{
		return this.myText.setParent(parent);
	}

	public void setRedraw(boolean redraw)
	{
		this.myText.setRedraw(redraw);
	}

	public void setRegion(Region region)
	{
		this.myText.setRegion(region);
	}

	public void setSelection(int start, int end)
	{
		this.myText.setSelection(start, end);
	}

	public void setSelection(int start)
	{
		this.myText.setSelection(start);
	}

	public void setSelection(Point selection)
	{
		this.myText.setSelection(selection);
	}

	public void setSize(int width, int height)
	{
		this.myText.setSize(width, height);
	}

	public void setSize(Point size)
	{
		this.myText.setSize(size);
	}

	public void setTabs(int tabs)
	{
		this.myText.setTabs(tabs);
	}

	/**
	 * Empties the field through setRawText, so the mask's apply is not run.
	 */
	public void clear()
	{
		this.setRawText(null);
	}

	/**
	 * Null becomes "". The mask is applied first unless validNotSetText is set; setRawText then
	 * marks the Verify as programmatic.
	 */
	public void setText(String string)
	{
		string = (string == null) ? "" : string;
		
		if(this.mask != null && !this.validNotSetText)
			string = this.mask.apply(string);
		
		this.setRawText(string);
	}
	
	/**
	 * Same preparation as setText, but keeps the caret or selection in place.
	 */
	public void setTextKeepSelection(String string)
	{
		string = (string == null) ? "" : string;
		
		if(this.mask != null && !this.validNotSetText)
			string = this.mask.apply(string);
		
		this.setRawTextKeepSelection(string);
	}
	
	public void setRawText(String string)
	{
		string = (string == null) ? "" : string;
		// Must stay true for the whole setText call, because verifyEvent reads it during the
		// nested Verify. It is reset right after.
		this.settext = true;
		this.myText.setText(string);
		this.settext = false;
	}

	public void setRawTextKeepSelection(String string)
	{
		string = (string == null) ? "" : string;
		this.settext = true;
		// The selection is read before replacement and reapplied afterwards, so the caret does not
		// end where setText and modifyEvent put it.
		Point selection = this.myText.getSelection();
		this.myText.setText(string);
		this.myText.setSelection(selection);
		this.settext = false;
	}

	public void setTextLimit(int limit)
	{
		this.myText.setTextLimit(limit);
	}

	public void setToolTipText(String string)
	{
		this.myText.setToolTipText(string);
	}

	public void setTopIndex(int index)
	{
		this.myText.setTopIndex(index);
	}

	public void setVisible(boolean visible)
	{
		this.myText.setVisible(visible);
	}

	public void showSelection()
	{
		this.myText.showSelection();
	}

	public Point toControl(int x, int y)
	{
		return this.myText.toControl(x, y);
	}

	public Point toControl(Point point)
	{
		return this.myText.toControl(point);
	}

	public Point toDisplay(int x, int y)
	{
		return this.myText.toDisplay(x, y);
	}

	public Point toDisplay(Point point)
	{
		return this.myText.toDisplay(point);
	}

	public boolean traverse(int traversal)
	{
		return this.myText.traverse(traversal);
	}

	public void update()
	{
		this.myText.update();
	}

	public Predicate<String> getValidPredicate()
	{
		return this.validPredicate;
	}
	
	/**
	 * Checked last in valid(), and only when a mask is set. Null means no extra rule.
	 */
	public void setValidPredicate(Predicate<String> validPredicate)
	{
		this.validPredicate = validPredicate;
	}

	/*
	 * Gestion de l'affichage des champs obligatoires
	 */
	protected static final String CASE_OBLIGATOIRE = Messages.getString("FormText.CASE_OBLIGATOIRE"); //$NON-NLS-1$
	protected Image fieldDecorationErrorImage;
	protected Image fieldDecorationRequiredImage;
	/**
	 * Created on first use by showRequiredFieldDecorator and reused after that.
	 */
	protected ControlDecoration controlDecorationRequired = null;
	protected ControlDecoration controlDecorationError = null;

	public boolean isEventFromKey()
	{
		return this.myText.isEventFromKey(); 
	}
	
	/**
	 * On the first show, builds a left-centred decoration with the registry's required image and
	 * the CASE_OBLIGATOIRE tooltip; later calls just show or hide it. Hiding before any decoration
	 * exists does nothing.
	 */
	public void showRequiredFieldDecorator(boolean bShow)
	{
		if(bShow)
		{
			if(this.controlDecorationRequired == null)
			{
				this.fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage();	
				this.controlDecorationRequired = new ControlDecoration(this.getControl(), SWT.LEFT | SWT.CENTER);
				this.controlDecorationRequired.setMarginWidth(0);
				this.controlDecorationRequired.setImage(this.fieldDecorationRequiredImage);
				this.controlDecorationRequired.setDescriptionText(MyMaskedText.CASE_OBLIGATOIRE);
			}
			this.controlDecorationRequired.show();
		}
		else if(this.controlDecorationRequired != null)
		{
			this.controlDecorationRequired.hide();
		}
	}

	/**
	 * Reflects the VALID_NOT_SET_TEXT bit decoded by setValidStyle.
	 */
	public boolean isValidNotSetText()
	{
		return this.validNotSetText;
	}

}
