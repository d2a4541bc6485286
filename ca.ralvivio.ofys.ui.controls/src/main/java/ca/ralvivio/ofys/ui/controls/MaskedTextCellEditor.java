/*
 * Provides a JFace text cell editor whose SWT text field keeps its content shaped by a MyMask and
 * flags invalid input by colour and a required-field decoration. TextChangeListener receives
 * Verify, Modify, FocusIn and FocusOut events from the field. On Verify it asks the mask to build
 * the new text and caret position into newText and newSelection. On Modify it writes them back
 * into the field. The shared externModifyTextDoit flag is cleared while the listener runs, so
 * nested events from its own setText calls skip both the masking step and any external modify
 * listeners added through the proxies.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.util1.PredicateA;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class MaskedTextCellEditor extends TextCellEditor {

    /**
     * Bit flags combined into the style passed to setValidStyle; each flag is tested on its own,
     * so they can be OR-ed together, for example VALID_WITH_COLOR | VALID_FIELD_MUST_NOT_BE_EMPTY
     * = 6.
     */
    public static final int VALID_WITH_COLOR = 2;
    public static final int VALID_FIELD_MUST_NOT_BE_EMPTY = 4;
    public static final int VALID_FIELD_MUST_BE_COMPLETE = 8;
    public static final int VALID_NOT_SET_TEXT = 16;
    /**
     * When set, modifyEvent moves focus to the next tab item once the field is full and the caret
     * sits at its end.
     */
    private boolean autoTraverseTabNextOnMaskLimit;

    /**
     * Listener proxy for text property ModifyListener
     *
     */
    private class ModifyListenerProxy implements ModifyListener {
        /**
         * The wrapped listener is compared with equals() in removeModifyListener to find this
         * proxy again.
         */
        private ModifyListener listener;

        private ModifyListenerProxy(ModifyListener listener) {
            this.listener = listener;
        }

        @Override
        public void modifyText(ModifyEvent e) {
            // Events raised while TextChangeListener is rewriting the text arrive with the flag
            // false, so outside listeners only see the final, masked change.
            if (MaskedTextCellEditor.this.externModifyTextDoit) {
                this.listener.modifyText(e);
            }
        }

    }

    /**
     * Listener proxy for text property Listener
     *
     */
    private class ListenerProxy implements Listener {
        private Listener listener;

        private ListenerProxy(Listener listener) {
            this.listener = listener;
        }

        @Override
        public void handleEvent(Event e) {
            if (MaskedTextCellEditor.this.externModifyTextDoit) {
                this.listener.handleEvent(e);
            }
        }

    }

    /**
     * Listener for editor events.
     *
     */
    private class TextChangeListener implements Listener {
        @Override
        public void handleEvent(Event event) {
            // Focus handling runs before the reentrancy check, so colour reset and validation
            // still happen during nested events.
            if (event.type == SWT.FocusOut) {
                focusOutEvent();
            } else if (event.type == SWT.FocusIn) {
                focusInEvent();
            }
            // A false flag means this event was raised by this listener's own text.setText call in
            // modifyEvent; handling it again would re-mask the text and loop.
            if (!MaskedTextCellEditor.this.externModifyTextDoit) {
                return;
            }
            MaskedTextCellEditor.this.externModifyTextDoit = false;
            if (event.type == SWT.Verify) {
                verifyEvent(event);
            } else if (event.type == SWT.Modify) {
                modifyEvent(event);
            }
            // Restored after handling; if verifyEvent or modifyEvent throws, the flag stays false
            // and later Verify and Modify events are no longer processed.
            MaskedTextCellEditor.this.externModifyTextDoit = true;
        }
    }

    /**
     * Shared by the two proxy classes and TextChangeListener; true whenever no internal rewrite is
     * in progress.
     */
    private boolean externModifyTextDoit = true;

    /**
     * Proxies are kept so removal can find them by the wrapped listener, since the SWT widget only
     * knows the proxy objects.
     */
    private final List<ModifyListenerProxy> modifyListeners = new ArrayList<>();
    private final List<ListenerProxy> plainModifyListeners = new ArrayList<>();

    private MyMask mask;

    private Color foreground;
    private Color background;
    private Color defaulInvalidTextColor;
    private Color invalidTextColor;

    private MaskedTextCellEditor.TextChangeListener listener;
    private int validStyle;
    private boolean validWithColor;
    private boolean validFieldMustBeComplete;
    private boolean validFieldMustNotBeEmpty;
    private boolean validNotSetText;
    /**
     * Produced by verifyEvent and consumed by the next modifyEvent; the two must run in that order
     * for a change to be masked.
     */
    private String newText;
    /**
     * Caret range computed by verifyEvent and applied in modifyEvent after the text is replaced;
     * starts at (-1, -1) until the first verify.
     */
    private Point newSelection = new Point(-1, -1);
    /**
     * True only inside setRawText and setRawTextKeepSelection, so verifyEvent can tell a
     * programmatic replacement of the whole text from typing.
     */
    private boolean settext;
    /**
     * Optional extra check that valid() applies after the mask check; null means no extra check.
     */
    private PredicateA<String> validPredicate;

    /**
     * dispose listener to dispose color.
     */
    private final DisposeListener disposeListener = new DisposeListener() {
        /**
         * handle the dispose events from the control
         *
         * @param e
         *            the SWT dispose event
         **/
        @Override
        public void widgetDisposed(DisposeEvent e) {
            // Only the colour created in the constructor is disposed here; a colour passed to
            // setInvalidTextColor stays owned by the caller.
            if (MaskedTextCellEditor.this.defaulInvalidTextColor != null
                    && !MaskedTextCellEditor.this.defaulInvalidTextColor.isDisposed()) {
                MaskedTextCellEditor.this.defaulInvalidTextColor.dispose();
            }
        }
    };

    /**
     * Captures the field's original colours before anything changes them, so they can be restored
     * when the text becomes valid or colouring is turned off.
     */
    protected MaskedTextCellEditor(Composite parent, int style) {
        super(parent, style);
        this.foreground = this.text.getForeground();
        this.background = this.text.getBackground();
        // Light red, created on the field's display and released by disposeListener when the field
        // is disposed.
        this.defaulInvalidTextColor = new Color(this.text.getDisplay(), 255, 100, 100);
        this.invalidTextColor = this.defaulInvalidTextColor;

        this.listener = new TextChangeListener();
        addListeners();

    }

    /**
     * Verify, Modify and focus events all go to the one TextChangeListener, which branches on
     * event.type.
     */
    private void addListeners() {
        this.text.addListener(SWT.Modify, this.listener);
        this.text.addListener(SWT.Verify, this.listener);
        this.text.addListener(SWT.FocusOut, this.listener);
        this.text.addListener(SWT.FocusIn, this.listener);
        this.text.addDisposeListener(this.disposeListener);
    }

    /**
     * Computes the masked text and selection before the change is applied.
     *
     * @param event
     */
    private void verifyEvent(Event event) {
        // With no mask the event is left untouched and SWT applies the change as typed.
        if (this.mask != null) {
            String oldText = this.text.getText();
            Point selection = this.text.getSelection();
            int selectionCount = this.text.getSelectionCount();
            String text;
            // Backspace: the mask removes characters ending at the caret, at least one. Example:
            // old length 6, starve returns length 5, selection.y 4, so the caret moves to 4 - 1 =
            // 3.
            if (event.character == SWT.BS) {
                text = this.mask.starve(oldText, selection.y, Math.max(selectionCount, 1));
                int count = oldText.length() - text.length();
                this.newSelection.x = selection.y - count;
                this.newSelection.y = this.newSelection.x;
            } else if (event.character == SWT.DEL) {
                // Delete with no selection removes the character after the caret, so the end index
                // is extended by one; with a selection the selected range is removed.
                if (selection.x == selection.y) {
                    text = this.mask.starve2(oldText, selection.x, selection.y + 1);
                } else {
                    text = this.mask.starve2(oldText, selection.x, selection.y);
                }
                this.newSelection.x = selection.x;
                this.newSelection.y = this.newSelection.x;
            } else if (event.character != 0 && selectionCount == 0) {
                text = this.mask.feed(oldText, selection.x, event.character);
                int count = text.length() - oldText.length();
                this.newSelection.x = selection.x + count;
                this.newSelection.y = this.newSelection.x;
            } else {
                // During setRawText the event text is taken as the whole new content and the caret
                // is left where it was; otherwise the inserted text, from a paste for example,
                // replaces the selection.
                if (this.settext) {
                    text = event.text;
                    this.newSelection.x = selection.x;
                    this.newSelection.y = selection.y;
                } else {
                    text = new StringBuilder(oldText).replace(selection.x, selection.y, event.text).toString();
                    int count = event.text.length();
                    this.newSelection.x = selection.x + count;
                    this.newSelection.y = this.newSelection.x;
                }
                // Text the mask rejects is reformatted with mask.apply and the caret moved to its
                // end, unless this is a programmatic set and VALID_NOT_SET_TEXT allows raw text
                // through.
                if (!this.mask.valid(text) && (!this.settext || !this.validNotSetText)) {
                    text = this.mask.apply(text);
                    this.newSelection.x = text.length();
                    this.newSelection.y = this.newSelection.x;
                }
            }
            // A programmatic set with VALID_NOT_SET_TEXT is accepted even if the mask would reject
            // it.
            boolean valid = this.settext && this.validNotSetText || this.mask.valid(text);
            // Only an accepted change is stored in newText; refused events keep the field as it
            // was, yet the colours below are still updated.
            if (text != oldText && valid) {
                event.doit = true;
                this.newText = text;
            } else {
                event.doit = false;
            }
            setForegroundColor(valid, text);
            setBackgroundColor(valid, text);
        }
    }

    /**
     * Modify event handle the text after verify event updated the text and selection
     * @param event
     */
    private void modifyEvent(Event event) {
        if (this.mask != null) {
            // Replaces SWT's literal edit with the masked text; this setText raises nested events
            // that TextChangeListener skips because externModifyTextDoit is false.
            if (!this.text.getText().equals(this.newText)) {
                this.text.setText(this.newText);
                this.text.setSelection(this.newSelection);
            }
            // Example: with a 10-character mask, typing the tenth character with the caret at
            // position 10 moves focus to the next control.
            if (this.autoTraverseTabNextOnMaskLimit) {
                if (this.text.isFocusControl()) {
                    if (this.text.getText().length() == this.mask.getMask().length()) {
                        if (this.text.getCaretPosition() == this.mask.getMask().length()) {
                            this.text.traverse(SWT.TRAVERSE_TAB_NEXT);
                        }
                    }
                }
            }
        }
    }

    private void focusOutEvent() {
        valid();
    }

    private void focusInEvent() {
        if (this.mask != null && this.validWithColor) {
            this.text.setForeground(this.foreground);
            this.text.setBackground(this.background);
        }
    }

    /**
     * Checks the raw text against the style flags, the mask and the optional predicate, colours
     * the field by the result and returns it; with no mask the text is always valid.
     */
    public boolean valid() {
        String text = this.text.getText();
        boolean valid = true;

        if (this.mask != null) {
            if (this.validFieldMustBeComplete) {
                // Completeness allows an empty field. Example: mask length 7 gives "" valid, "123"
                // invalid, and a 7-character text valid.
                valid = valid && (text.length() == 0 || text.length() == this.mask.getMask().length());
            }
            if (this.validFieldMustNotBeEmpty) {
                valid = valid && text.length() != 0;
            }
            valid = valid && this.mask.valid(text);
            // Short-circuit evaluation means the predicate only runs when every earlier check
            // passed.
            valid = valid && ((getValidPredicate() == null) || getValidPredicate().evaluate(text));
        }
        setForegroundColor(valid, text);
        setBackgroundColor(valid, text);
        return valid;
    }

    /**
     * Colours the text itself, and only when there is text to colour; the empty case is handled by
     * setBackgroundColor.
     */
    private void setForegroundColor(boolean valid, String text) {
        if (this.validWithColor) {
            if (text != null && text.length() != 0) {
                if (valid) {
                    this.text.setForeground(this.foreground);
                } else {
                    if (getInvalidTextColor() == null) {
                        throw new IllegalStateException("invalidTextColor is null");
                    }
                    this.text.setForeground(getInvalidTextColor());
                }
            }
        }
    }

    /**
     * Colours the background only for an empty field, where foreground colour would not be
     * visible, for example when the field must not be empty.
     */
    private void setBackgroundColor(boolean valid, String text) {
        if (this.validWithColor && (text == null || text.length() == 0)) {
            if (valid) {
                this.text.setBackground(this.background);
            } else {
                if (getInvalidTextColor() == null) {
                    throw new IllegalStateException("invalidTextColor is null");
                }
                this.text.setBackground(getInvalidTextColor());
            }
        }
    }

    public Color getInvalidTextColor() {
        return this.invalidTextColor;
    }

    /**
     * The caller keeps ownership of the given colour, and it must not be null while colouring is
     * on or the colour setters throw IllegalStateException.
     */
    public void setInvalidTextColor(Color invalidTextColor2) {
        this.invalidTextColor = invalidTextColor2;
    }

    /**
     * Each call adds a new proxy, so the same listener added twice is notified twice until
     * removed.
     */
    public void addModifyListener(ModifyListener ml) {
        if (ml == null) {
            throw new NullPointerException();
        }
        ModifyListenerProxy proxy = new ModifyListenerProxy(ml);
        this.modifyListeners.add(proxy);
        this.text.addModifyListener(proxy);
    }

    public void addListener(int eventType, Listener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }

        if (eventType == SWT.Modify) {
            ListenerProxy proxy = new ListenerProxy(listener);
            this.plainModifyListeners.add(proxy);
            this.text.addListener(eventType, proxy);
        } else {
            this.text.addListener(eventType, listener);
        }

    }

    /**
     * Only Modify listeners are proxied; every proxy wrapping an equal listener is removed, and
     * the iterator's remove keeps the list consistent during the loop.
     */
    public void removeListener(int eventType, Listener listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        } else if (eventType == SWT.Modify) {
            final Iterator<ListenerProxy> iterator = this.plainModifyListeners.iterator();
            while (iterator.hasNext()) {
                ListenerProxy proxy = iterator.next();
                if (proxy.listener.equals(listener)) {
                    this.text.removeListener(eventType, proxy);
                    iterator.remove();
                }
            }
        } else {
            this.text.removeListener(eventType, listener);
        }
    }

    public void removeModifyListener(ModifyListener listener) {
        if (listener == null) {
            throw new NullPointerException();
        } else {
            final Iterator<ModifyListenerProxy> iterator = this.modifyListeners.iterator();
            while (iterator.hasNext()) {
                ModifyListenerProxy proxy = iterator.next();
                if (proxy.listener.equals(listener)) {
                    this.text.removeModifyListener(proxy);
                    iterator.remove();
                }
            }
        }
    }

    public int getValidStyle() {
        return this.validStyle;
    }

    /**
     * Example: style 6 turns on VALID_WITH_COLOR and VALID_FIELD_MUST_NOT_BE_EMPTY, while
     * VALID_FIELD_MUST_BE_COMPLETE (8) and VALID_NOT_SET_TEXT (16) stay off.
     */
    public void setValidStyle(int style) {
        this.validStyle = style;
        // (style | flag) == style holds only when every bit of flag is already set in style.
        this.validWithColor = (style | VALID_WITH_COLOR) == style;
        this.validFieldMustBeComplete = (style | VALID_FIELD_MUST_BE_COMPLETE) == style;
        this.validFieldMustNotBeEmpty = (style | VALID_FIELD_MUST_NOT_BE_EMPTY) == style;
        this.validNotSetText = (style | VALID_NOT_SET_TEXT) == style;

        // When colouring is switched off, the stored normal colours are written back to the field
        // to clear any invalid colouring.
        showRequiredFieldDecorator(this.validFieldMustNotBeEmpty);
        if (!this.validWithColor) {
            setForeground(this.foreground);
            setBackground(this.background);
        }
    }

    protected static final String CASE_OBLIGATOIRE = Messages.getString("CASE_OBLIGATOIRE", new String[0]);
    protected Image fieldDecorationErrorImage;
    protected Image fieldDecorationRequiredImage;
    protected ControlDecoration controlDecorationRequired = null;

    protected ControlDecoration controlDecorationError = null;

    /**
     * The decoration is created once on first show and reused afterwards; hiding before it exists
     * does nothing.
     */
    public void showRequiredFieldDecorator(boolean b) {
        if (b) {
            if (this.controlDecorationRequired == null) {
                this.fieldDecorationRequiredImage = FieldDecorationRegistry.getDefault()
                        .getFieldDecoration(FieldDecorationRegistry.DEC_REQUIRED).getImage();
                this.controlDecorationRequired = new ControlDecoration(getControl(),
                        16793600);
                this.controlDecorationRequired.setMarginWidth(0);
                this.controlDecorationRequired.setImage(this.fieldDecorationRequiredImage);
                // The description text is the message read from Messages under the
                // CASE_OBLIGATOIRE key.
                this.controlDecorationRequired.setDescriptionText(CASE_OBLIGATOIRE);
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

    public void setMask(MyMask mask) {
        this.mask = mask;
    }

    public boolean isAutoTraverseTabNextOnMaskLimit() {
        return this.autoTraverseTabNextOnMaskLimit;
    }

    public void setAutoTraverseTabNextOnMaskLimit(boolean autoTraverseTabNextOnMaskLimit) {
        this.autoTraverseTabNextOnMaskLimit = autoTraverseTabNextOnMaskLimit;
    }

    // <<<Text adapters
    public void copy() {
        this.text.copy();
    }

    public void cut() {
        this.text.cut();
    }

    public void paste() {
        this.text.paste();
    }

    public String getRawText() {
        return this.text.getText();
    }

    /**
     * Returns the text with mask.unapply applied, while getRawText returns exactly what the field
     * shows.
     */
    public String getText() {

        if (this.mask != null) {
            return this.mask.unapply(this.text.getText());
        }
        return this.text.getText();
    }

    public String getText(int start, int end) {
        return this.text.getText(start, end);
    }

    public int getTextLimit() {
        return this.text.getTextLimit();
    }

    public void selectAll() {
        this.text.selectAll();
    }

    public void setBackground(Color color) {
        this.text.setBackground(color);
        this.background = color;
    }

    public void setForeground(Color color) {
        this.text.setForeground(color);
        this.foreground = color;
    }

    /**
     * Empties the field without applying the mask, since setRawText treats null as "".
     */
    public void clear() {
        setRawText(null);
    }

    /**
     * Null becomes "" and is masked first unless VALID_NOT_SET_TEXT is set, in which case the raw
     * string is shown as given.
     */
    public void setText(String string) {
        string = string == null ? "" : string;

        if (this.mask != null && !this.validNotSetText) {
            string = this.mask.apply(string);
        }

        setRawText(string);
    }

    public void setTextKeepSelection(String string) {
        string = string == null ? "" : string;

        if (this.mask != null && !this.validNotSetText) {
            string = this.mask.apply(string);
        }

        setRawTextKeepSelection(string);
    }

    /**
     * The settext flag around text.setText makes verifyEvent treat the event text as the full new
     * content instead of a typed insertion.
     */
    public void setRawText(String string) {
        string = string == null ? "" : string;

        this.settext = true;
        this.text.setText(string);
        this.settext = false;
    }

    /**
     * Saves the selection before the text is replaced and restores it afterwards, all while
     * settext is true.
     */
    public void setRawTextKeepSelection(String string) {
        string = string == null ? "" : string;

        this.settext = true;
        Point selection = this.text.getSelection();
        this.text.setText(string);
        this.text.setSelection(selection);
        this.settext = false;
    }

    public PredicateA<String> getValidPredicate() {
        return this.validPredicate;
    }

    public void setValidPredicate(PredicateA<String> validPredicate) {
        this.validPredicate = validPredicate;
    }

    // >>>Text adapters
}
