/*
 * Edits a text template in an SWT StyledText where each template field is held as one placeholder
 * character and drawn as the field's name in bold with an underline. setText parses the template
 * into raw text and fields, gives each field a Data with the next placeholder character and fills
 * the widget; getText turns each placeholder back into its field's formatted form. The line style
 * listener gives each placeholder a one-character StyleRange whose glyph metrics take the width of
 * the field name, and the paint-object listener finds the Data for that range through styleMapData
 * and paints it. The verify-key and extended-modify listeners keep those ranges aligned with
 * edits, and adding a field, editing one, removing a line break or pasting all end in
 * setText(getText()), which rebuilds every Data, renumbers the placeholders and restores caret and
 * scroll position.
 */
package ca.ralvivio.ofys.ui.controls.template.editor;

import ca.ralvivio.ofys.client.modules.template.DDate;
import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DList;
import ca.ralvivio.ofys.client.modules.template.DNum;
import ca.ralvivio.ofys.client.modules.template.DRaw;
import ca.ralvivio.ofys.client.modules.template.DText;
import ca.ralvivio.ofys.client.modules.template.TemplateDefinitionParser;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XCompletionProposalType;
import ca.ralvivio.ofys.ui.controls.form.MyButton;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ExtendedModifyEvent;
import org.eclipse.swt.custom.ExtendedModifyListener;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.PaintObjectEvent;
import org.eclipse.swt.custom.PaintObjectListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.custom.VerifyKeyListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.VerifyEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.GlyphMetrics;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Lays out a row of add-field buttons above the styled text; the composite creates its own colors
 * and bold font and disposes them with itself.
 */
public class TemplateTextControl extends Composite {

    // Placeholder characters that stand for the template fields inside the styled text
    static final char[] values = new char[]{
            '\u0391',
            '\u0392', '\u0393', '\u0394', '\u0395',
            '\u0396', '\u0397', '\u0398', '\u0399',
            '\u039A', '\u039B', '\u039C', '\u039D',
            '\u039E', '\u039F', '\u03A0', '\u03A1', '\u03A2',
            '\u03A3', '\u03A4', '\u03A5', '\u03A6',
            '\u03A7', '\u03A8', '\u03A9', '\u03AA',
            '\u03AB', '\u03AC', '\u03AD', '\u03AE',
            '\u03AF', '\u03B0', '\u03B1', '\u03B2',
            '\u03B3', '\u03B4', '\u03B5', '\u03B6',
            '\u03B7', '\u03B8', '\u03B9', '\u03BA',
            '\u03BB', '\u03BC', '\u03BD', '\u03BE',
            '\u03BF' };

    private StyledText styledText;
    private MyButton btnAddDate;
    private MyButton btnAddText;
    private MyButton btnAddNum;
    private MyButton btnAddList;
    private MyButton btnAddDField;
    /**
     * Index into values of the next placeholder to hand out; setText resets it to zero and
     * advances it once per non-raw field, so after a rebuild it equals the number of fields.
     */
    private int nextValue;
    /**
     * Fields currently shown, in the order setText created them; the modify listener drops entries
     * whose placeholder was deleted.
     */
    private final ConcurrentLinkedQueue<Data> datas;
    private XCompletionProposalType type;
    /**
     * Reverse lookup used at paint time, from hashStyle of a range to the Data it draws. The key
     * depends on the range start, so an entry must be removed before start changes and put back
     * afterward.
     */
    private final Map<Integer, Data> styleMapData;
    /**
     * Range given to each Data by the line style listener; cleared by setText so ranges are
     * rebuilt lazily when lines are next styled.
     */
    private final Map<Data, StyleRange> dataMapStyle;
    /**
     * Used as the foreground of a field under the mouse; border is used otherwise.
     */
    private Color background;
    private Color border;
    private Font fontBold;
    /**
     * Set only while setText replaces the widget text, so the modify listener does not treat that
     * replacement as a user edit.
     */
    private boolean settext;
    /**
     * True when the key listener has already shifted the ranges for the pending text change.
     */
    private boolean keyShifted;
    /**
     * Handed to TemplateListDialog when the +Modèle button is pressed.
     */
    private XTemplateContainer templateContainer;
    public TemplateTextControl(final Composite parent, final int style)
    {
        this(parent, style, null);
    }

    /**
     * Builds the widgets and wires the listeners; toolkit is passed to each MyButton and may be
     * null, as the two-argument constructor passes.
     */
    public TemplateTextControl(final Composite parent, final int style,
            FormToolkit toolkit) {
        super(parent, style);

        this.background = new Color(parent.getDisplay(), 50, 50, 255);
        this.border = new Color(parent.getDisplay(), 0, 0, 0);

        // The bold font keeps the name, height and style of the first FontData of this composite's
        // font and adds bold; it both measures and draws field names, so the reserved width
        // matches the painted text.
        final Font font = this.getFont();
        final FontData fontData = font.getFontData()[0];
        this.fontBold =
                new Font(parent.getDisplay(), fontData.getName(),
                        fontData.getHeight(), fontData.getStyle() | SWT.BOLD);

        this.addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(final DisposeEvent e) {
                TemplateTextControl.this.background.dispose();
                TemplateTextControl.this.border.dispose();
                TemplateTextControl.this.fontBold.dispose();
            }
        });

        this.datas = new ConcurrentLinkedQueue<Data>();
        this.dataMapStyle = new HashMap<Data, StyleRange>();
        this.styleMapData = new HashMap<Integer, Data>();

        this.styledText = new StyledText(this, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.WRAP);

        btnAddText = new MyButton(this, "+Texte", SWT.PUSH, toolkit);
        btnAddText.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addField(new DText());
            }
        });
        btnAddDate = new MyButton(this, "+Date", SWT.PUSH, toolkit);
        btnAddDate.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addField(new DDate());
            }
        });
        btnAddNum = new MyButton(this, "+Nombre", SWT.PUSH, toolkit);
        btnAddNum.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addField(new DNum());
            }
        });
        btnAddList = new MyButton(this, "+Liste", SWT.PUSH, toolkit);
        btnAddList.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                addField(new DList());
            }
        });
        btnAddDField = new MyButton(this, "+Modèle", SWT.PUSH, toolkit);
        btnAddDField.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                // Refuses before the dialog opens when not even one more placeholder is left.
                if (!checkFieldCountLimit()) {
                    return;
                }
                // Caret and scroll position are read before the dialog so they can be restored
                // after the rebuild below.
                int caret = styledText.getCaretOffset();
                int topPixel = styledText.getTopPixel();
                TemplateListDialog dialog = new TemplateListDialog(getShell(),
                        templateContainer);
                int r = dialog.buildAndOpen();
                // A result of 0 is taken as confirmation; anything else leaves the text unchanged.
                if (r == 0) {
                    styledText.setRedraw(false);
                    // The dialog yields either a single field or a whole template; the field case
                    // mirrors addField without the per-type editing dialog.
                    if (dialog.getField() != null) {
                        Data data = new Data();
                        data.field = dialog.getField();
                        data.value = values[nextValue++];
                        data.start = caret;
                        data.end = data.start;

                        datas.add(data);
                        String sData = String.valueOf(data.value);
                        styledText.insert(sData);
                        // Round-trips through the template form so setText rebuilds every Data and
                        // renumbers the placeholders in text order.
                        setText(getText());
                        styledText.setTopPixel(topPixel);
                        styledText.setCaretOffset(caret + sData.length());
                    } else if (dialog.getTemplate() != null) {
                        String text = dialog.getTemplate().getText();
                        TemplateDefinitionParser p = new TemplateDefinitionParser();
                        // The template is split into raw pieces and fields; raw pieces are copied
                        // as they are and each field becomes one placeholder.
                        List<DField> list = p.parseNewFormat(text);
                        StringBuilder newText = new StringBuilder(100);
                        int start = 0;
                        // The limit is checked against every parsed element, raw pieces included,
                        // so a template with 3 fields and 4 raw pieces counts as 7.
                        if (checkFieldCountLimit(list.size())) {
                            for (int i = 0; i < list.size(); i++) {
                                DField f = list.get(i);
                                if (f instanceof DRaw) {
                                    newText.append(((DRaw) f).raw);
                                } else {
                                    Data data = new Data();
                                    data.field = f;
                                    data.value = values[nextValue++];
                                    data.start = start;
                                    data.end = data.start;
                                    start = data.end;
                                    datas.add(data);
                                    newText.append(data.value);
                                }
                            }
                            // Inserts at the caret; the caret is then set past the whole inserted
                            // text, whose length counts each field as one character.
                            styledText.insert(newText.toString());
                            setText(getText());
                            styledText.setTopPixel(topPixel);
                            styledText
                                    .setCaretOffset(caret + newText.length());
                        }
                    }
                    styledText.setRedraw(true);
                }
            }
        });

        // Runs for each line the widget styles. For every Data whose placeholder is on the line it
        // takes the first occurrence, reuses the range cached in dataMapStyle, and recomputes
        // start and metrics only when the in-line index differs from data.index.
        this.styledText.addLineStyleListener(new LineStyleListener() {
            @Override
            public void lineGetStyle(final LineStyleEvent e) {
                final List<StyleRange> styles = new ArrayList<StyleRange>();
                for (final Data data : TemplateTextControl.this.datas) {
                    final int index = e.lineText.indexOf(data.value);
                    if (index == -1) {
                        continue;
                    }
                    StyleRange style = TemplateTextControl.this.dataMapStyle
                            .get(data);

                    if (style == null) {
                        style = new StyleRange();
                        TemplateTextControl.this.dataMapStyle.put(data, style);
                        // -1 never equals a found index, so a new range is always positioned and
                        // measured.
                        data.index = -1;
                    }

                    if (data.index != index) {
                        // The old key must go before start changes, since hashStyle depends on
                        // start; a fresh range has no metrics and no key yet.
                        if (style.metrics != null) {
                            TemplateTextControl.this.styleMapData
                                    .remove(TemplateTextControl.this.hashStyle(style));
                        }

                        data.index = index;

                        // Converts the in-line index to an offset in the whole text.
                        style.start = e.lineOffset + index;
                        style.length = 1;

                        final GC gc = new GC(
                                TemplateTextControl.this.styledText.getDisplay());
                        gc.setFont(TemplateTextControl.this.fontBold);
                        // Measures the name in the same bold font the painter uses, so the glyph
                        // reserves the drawn width.
                        final Point size = gc.textExtent(data.field.name, 1);

                        gc.dispose();

                        // Two thirds of the height goes above the baseline and the rest below;
                        // with a height of 15, ascent is 10 and descent 5.
                        final int ascent = 2 * size.y / 3;
                        final int descent = size.y - ascent;

                        style.metrics = new GlyphMetrics(ascent, descent,
                                size.x);
                        TemplateTextControl.this.styleMapData.put(
                                TemplateTextControl.this.hashStyle(style), data);
                    }
                    styles.add(style);
                }
                // Only field ranges are returned; the rest of the line keeps the default style.
                e.styles = styles.toArray(new StyleRange[styles.size()]);
            }
        });

        this.styledText.addPaintObjectListener(new PaintObjectListener() {
            @Override
            public void paintObject(final PaintObjectEvent event) {
                // The range passed in carries the start and metrics set by the style listener, so
                // its hash matches the key stored for that Data; a range with no entry is not
                // painted.
                final Data data = TemplateTextControl.this.styleMapData
                        .get(TemplateTextControl.this.hashStyle(event.style));
               
                if (data != null) {
                    data.paintControl(event);
                }
            }
        });

        this.styledText.addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(final MouseEvent e) {

                // Compares each field's last painted rectangle with the pointer and redraws only
                // fields whose hover state changed, so their color switches.
                for (final Data data : TemplateTextControl.this.datas) {
                    final boolean old = data.mouseOver;

                    // A field not yet painted has no rectangle and never counts as hovered.
                    data.mouseOver = (data.rect != null) && data.rect
                            .contains(e.x, e.y);

                    if (old != data.mouseOver && data.rect != null) {
                        TemplateTextControl.this.styledText.redraw(
                                data.rect.x, data.rect.y,
                                data.rect.width,
                                data.rect.height, false);
                    }

                }
            }
        });

        this.styledText.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseUp(final MouseEvent e) {
                // A click inside a field's painted rectangle opens the editing dialog for that
                // field.
                for (final Data data : TemplateTextControl.this.datas) {
                    if (data.rect != null && data.rect.contains(e.x, e.y)) {
                        data.widgetSelected(e);
                    }
                }
            }
        });

        // Keeps the field style ranges in step with text typed or deleted before them
        this.styledText.addVerifyKeyListener(new VerifyKeyListener() {
            @Override
            public void verifyKey(final VerifyEvent e) {
                // Cleared first, so a key that shifts nothing here leaves the modify listener to
                // rebuild.
                TemplateTextControl.this.keyShifted = false;
                if (e.keyCode == SWT.BS || e.keyCode == SWT.DEL) {
                    String c = null;
                    int caret = TemplateTextControl.this.styledText
                            .getCaretOffset();
                    final Point sel = TemplateTextControl.this.styledText
                            .getSelection();

                    final String text = TemplateTextControl.this.styledText
                            .getText();
                    if (text.length() > 0) {
                        // With no selection one character is removed: the one before the caret for
                        // backspace, none at the start of the text or for delete at its end,
                        // otherwise the one at the caret. StyledText.getText(start, end) includes
                        // end, so each call returns one character.
                        if (sel.x == sel.y) {
                            System.out.println(text.length());
                            if (e.keyCode == SWT.BS) {
                                c = caret == 0 ? "" : TemplateTextControl.this.styledText
                                        .getText(caret - 1, caret - 1);
                            } else if (sel.x == text.length()
                                    && e.keyCode == SWT.DEL) {
                                c = "";
                            } else {
                                c = TemplateTextControl.this.styledText.getText(
                                        caret, caret);
                            }
                        } else {
                            // With a selection the removed text is the selected range and ranges
                            // shift from its end: selecting offsets 4 to 7 gives 3 characters, and
                            // a field at 7 moves to 4.
                            c = TemplateTextControl.this.styledText
                                    .getText(sel.x, sel.y - 1);
                            caret = sel.y;
                        }

                        // A removed line break is left to the rebuild in the modify listener, so
                        // keyShifted stays false.
                        if (!c.contains("\n")) {
                            TemplateTextControl.this.keyShifted = c.length() > 0;
                            for (final Data data : TemplateTextControl.this.datas) {
                                final StyleRange style = TemplateTextControl.this.dataMapStyle
                                        .get(data);
                                // Ranges starting at or after the caret move back by the removed
                                // length; with backspace at caret 10, a field at 10 moves to 9.
                                if (style != null && (style.start + 1) > caret)
                                {
                                    if (style.metrics != null) {
                                        final Data dataRemoved = TemplateTextControl.this.styleMapData
                                                .remove(TemplateTextControl.this
                                                        .hashStyle(style));
                                        System.out.println(dataRemoved);
                                    }
                                    style.start -= c.length();
                                    TemplateTextControl.this.styleMapData.put(
                                            TemplateTextControl.this
                                                    .hashStyle(style), data);
                                }
                            }
                        }

                    }

                } else if (e.character >= ' ' && TemplateTextControl.this.styledText
                        .getSelectionCount() == 0) {
                    // Other keys that change the text are handled by the rebuild in the modify
                    // listener.
                    TemplateTextControl.this.keyShifted = true;
                    // Only printable characters typed without a selection reach here;
                    // String.valueOf of one char always has length 1, so ranges move by one.
                    final String c = String.valueOf(e.character);
                    if (c.length() > 0) {
                        final int caret = TemplateTextControl.this.styledText
                                .getCaretOffset();

                        for (final Data data : TemplateTextControl.this.datas) {
                            final StyleRange style = TemplateTextControl.this.dataMapStyle
                                    .get(data);
                            // Only ranges starting strictly after the caret move forward.
                            if (style != null && style.start > caret) {
                                if (style.metrics != null) {
                                    TemplateTextControl.this.styleMapData
                                            .remove(TemplateTextControl.this
                                                    .hashStyle(style));
                                }
                                style.start += c.length();
                                TemplateTextControl.this.styleMapData.put(
                                        TemplateTextControl.this.hashStyle(style),
                                        data);
                            }
                        }
                    }
                }
            }
        });

        this.styledText.addExtendedModifyListener(new ExtendedModifyListener() {
            @Override
            public void modifyText(final ExtendedModifyEvent e) {
                // Changes made by setText itself are ignored, which also stops the rebuild below
                // from re-entering this listener.
                if (settext) {
                    return;
                }
                // Any field whose placeholder was in the replaced text is dropped before the
                // rebuild, so getText no longer emits it.
                for (final Iterator<Data> iterator = TemplateTextControl.this.datas
                        .iterator(); iterator.hasNext();) {
                    final Data data = iterator.next();
                    if (e.replacedText.indexOf(data.value) != -1) {
                        iterator.remove();
                    }
                }
                // Removing a line break moves placeholders into another line, so the per-line
                // index cached on each Data and the style offsets no longer match. The whole text
                // is rebuilt and caret and scroll position are restored.
                // Changes not already shifted by the key listener, such as paste, cut or typing
                // over a selection, are rebuilt the same way.
                final boolean shifted = TemplateTextControl.this.keyShifted;
                // Reading and clearing the flag here ties it to the single change that followed
                // the key.
                TemplateTextControl.this.keyShifted = false;
                if (e.replacedText.indexOf("\n") != -1 || !shifted) {
                    final int caret = TemplateTextControl.this.styledText
                            .getCaretOffset();
                    final int topPixel = TemplateTextControl.this.styledText
                            .getTopPixel();

                    TemplateTextControl.this.styledText.setRedraw(false);
                    TemplateTextControl.this.setText(
                            TemplateTextControl.this.getText());
                    TemplateTextControl.this.styledText.setTopPixel(topPixel);
                    TemplateTextControl.this.styledText.setCaretOffset(caret);
                    TemplateTextControl.this.styledText.setRedraw(true);
                }
            }
        });
        // Buttons form a row at the top, each attached to the right edge of the one before; the
        // text fills the rest below the button row, with 5 pixels between controls.
        FormLayout layout = new FormLayout();
        layout.spacing = 5;
        this.setLayout(layout);
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        btnAddText.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(btnAddText.getControl());
        btnAddNum.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(btnAddNum.getControl());
        btnAddDate.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(btnAddDate.getControl());
        btnAddList.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(btnAddList.getControl());
        btnAddDField.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(btnAddList.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        data.bottom = new FormAttachment(100);

        styledText.setLayoutData(data);
        
    }

    /**
     * Removes the given Data and both style-map entries for each; a Data that was never styled has
     * no range and only leaves the queue.
     */
    protected void removeAll(final Collection<Data> list) {
        this.datas.removeAll(list);
        for (final Data data : list) {
            final StyleRange slyle = this.dataMapStyle.remove(data);
            if (slyle != null) {
                this.styleMapData.remove(this.hashStyle(slyle));
            }
        }
    }

    /**
     * Adds a field of the given type at the caret once its editing dialog is confirmed. The
     * placeholder is inserted and the whole text is rebuilt through getText and setText, so the
     * Data made here is replaced by one from the rebuild; the caret ends just after the new
     * placeholder.
     */
    public void addField(DField field) {
        if (!checkFieldCountLimit()) {
            return;
        }
        final int caret = this.styledText.getCaretOffset();
        final int topPixel = this.styledText.getTopPixel();

        // openDialog yields 1 for a field type it has no dialog for, so such fields are never
        // added.
        final int r = this.openDialog(field );
        if (r != 0) {
            return;
        }
        try {

            this.styledText.setRedraw(false);
            final Data data = new Data();
            data.field = field;
            data.value = values[this.nextValue++];
            data.start = caret;
            data.end = data.start;

            this.datas.add(data);
            String sData = String.valueOf(data.value);
            this.styledText.insert(sData);
            setText(getText());
            this.styledText.setTopPixel(topPixel);
            this.styledText.setCaretOffset(caret + sData.length());

        } catch (Exception exp) {
            MessageUtil.show(getShell(), exp);
        } finally {
            this.styledText.setRedraw(true);
        }
    }

    private boolean checkFieldCountLimit()
    {
        return checkFieldCountLimit(1);
    }

    /**
     * Allows the addition only while nextValue plus the count stays below the number of
     * placeholders; otherwise warns with that number and returns false. With 10 placeholders and
     * nextValue 8, adding 1 passes (9) and adding 2 fails (10).
     */
    private boolean checkFieldCountLimit(int nomberOfFieldsToAdd) {
        if (nextValue+nomberOfFieldsToAdd >= values.length) {
            MessageUtil.warningMsg(getShell(), Messages.getString("TemplateTextControl.LIMITE_DAJOUT_DE_CONTROLE_ATTEINTE", new String[]{String.valueOf(values.length)}));
            return false;
        }
        return true;
        
    }

    /**
     * Opens the editing dialog matching the field's type and returns its result, 0 meaning
     * confirmed; type is passed through to each dialog.
     */
    private int openDialog(final DField f) {
        if (f instanceof DText) {
            return new DTextDialog(this.getShell(), (DText)f, type).buildAndOpen();
        }
        if (f instanceof DList) {
            return new DListDialog(this.getShell(), (DList) f, type).buildAndOpen();
        }
        if (f instanceof DNum) {
            return new DNumDialog(this.getShell(), (DNum) f, type).buildAndOpen();
        }
        if (f instanceof DDate) {
            return new DDateDialog(this.getShell(), (DDate) f, type).buildAndOpen();
        }

        return 1;
    }

    // Key of a style range in styleMapData, built from its position and metrics
    protected int hashStyle(final StyleRange style) {
        int hash = 13;
        hash = 31 * hash + style.start;
        hash = 31 * hash + style.metrics.hashCode();
        return hash;
    }

    /**
     * Replaces the whole content: clears every Data and both style maps, restarts placeholder
     * numbering, parses text in the format the parser detects, and fills the widget with raw
     * pieces and one placeholder per field. Ranges are not built here; the line style listener
     * creates them when lines are styled.
     */
    public void setText(final String text) {
        this.datas.clear();
        this.styleMapData.clear();
        this.dataMapStyle.clear();
        this.nextValue = 0;
        List<DField> list;
        TemplateDefinitionParser p = new TemplateDefinitionParser();
        if (p.isFormatMedo(text)) {
            list = p.parseMedo(text);
        } else {
            list = p.parseNewFormat(text);
        }
        StringBuilder newText = new StringBuilder(100);
        int start = 0;
        for (int i = 0; i < list.size(); i++) {
            DField f = list.get(i);
            if (f instanceof DRaw) {
                newText.append(((DRaw) f).raw);
            } else {
                Data data = new Data();
                data.field = f;
                data.value = values[this.nextValue++];
                data.start = start;
                data.end = data.start;
                start = data.end;
                datas.add(data);
                newText.append(data.value);
            }
        }
        settext = true;
        this.styledText.setText(newText.toString());
        settext = false;
    }

    /**
     * Replaces every occurrence of each field's placeholder with field.format();
     * setText(getText()) is the round trip used after each structural change.
     */
    public String getText() {
        String text = this.styledText.getText();

        for (final Data data : this.datas) {
            text = text.replace(String.valueOf(data.value),
                    data.field.format());
        }
        return text;
    }

    /**
     * Exposes the inner widget, whose text holds placeholders rather than the template form.
     */
    public StyledText getControl() {
        return this.styledText;
    }

    /**
     * @return the type
     */
    public final XCompletionProposalType getType() {
        return this.type;
    }

    /**
     * @param type
     *            the type to set
     */
    public final void setType(final XCompletionProposalType type) {
        // Passed to every field dialog opened afterwards.
        this.type = type;
    }

    public final void setTemplateContainer(
            XTemplateContainer templateContainer) {
        this.templateContainer = templateContainer;
    }

    /**
     * Standalone demo: shows the control in a 400 by 400 shell with a sample template and runs the
     * event loop until the shell is closed.
     */
    public static void main(String[] args) {
        final String text = "${Salut;999}salut${Hey merde;1/2/3}Oupss ";
        final Display display = new Display();

        final Shell shell = new Shell(display);
        shell.setLayout(new FillLayout());

        final TemplateTextControl control = new TemplateTextControl(shell, SWT.NONE, null);
        control.setText(text);

        shell.pack();
        shell.setSize(400, 400);

        shell.open();
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }

        display.dispose();
    }

    /**
     * Bookkeeping for one field in the widget: its placeholder character, the field it stands for,
     * its in-line index cached by the style listener, and the rectangle and hover state from the
     * last paint.
     */
    protected class Data {
        char value;
        int start;
        int end;
        /**
         * Area of the last paint in widget coordinates; null until the first paint.
         */
        Rectangle rect;
        /**
         * Index of the placeholder within its line when last styled; -1 forces the next styling
         * pass to reposition and measure it.
         */
        int index = -1;
        boolean mouseOver;
        DField field;

        @Override
        public String toString() {
            return "Data [start=" + this.start + ", end=" + this.end
                    + ", value=" + this.value + ", field="
                    + this.field + "]";
        }

        /**
         * Opens the field's dialog on a click; on confirmation the text is rebuilt so the edited
         * field's format and width take effect, the scroll position is restored and the caret
         * returns to its old offset with no selection.
         */
        public void widgetSelected(final MouseEvent e) {
        	int caret = styledText.getCaretOffset();
	        int topPixel = styledText.getTopPixel();
        	int r = openDialog(field);
            if (r == 0) {

                styledText.setRedraw(false);
                setText(getText());
    	        styledText.setTopPixel(topPixel);
    	        styledText.setSelection(caret);
                styledText.setRedraw(true);

            }
        }

        /**
         * Draws the field name in bold at the glyph's position with an underline along the bottom
         * of its extent, in the hover or plain color; the GC's font and foreground are restored
         * afterward because the GC is shared with the widget's own painting.
         */
        public void paintControl(final PaintObjectEvent event) {
            final GC gc = event.gc;

            final Font oldFont = gc.getFont();
            final Color oldForeground = gc.getForeground();

            gc.setFont(TemplateTextControl.this.fontBold);
            gc.setForeground(this.mouseOver ? TemplateTextControl.this.background
                    : TemplateTextControl.this.border);

            final int x = event.x;
            final int y = event.y;

            final String text = this.field.name;
            
            final Point size = gc.textExtent(text);
            gc.drawLine(x, y + size.y, x + size.x, y + size.y);
            gc.drawText(text, x, y, true);

            gc.setForeground(oldForeground);
            gc.setFont(oldFont);

            // Remember where the field was drawn for hover and click detection
            if (this.rect == null) {
                this.rect = new Rectangle(x, y, size.x, size.y);
            } else {
                this.rect.x = x;
                this.rect.y = y;
                this.rect.height = size.y;
                this.rect.width = size.x;
            }

        }

        @Override
        public int hashCode() {
            // Hashes by placeholder character; equals is not overridden, so lookups in
            // dataMapStyle still match only the same instance.
            return this.value;
        }
    }
}
