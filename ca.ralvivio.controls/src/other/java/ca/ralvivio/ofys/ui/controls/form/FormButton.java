/*
 * A composite that fills itself with one toolkit button and forwards text, selection, enabled
 * state, data, visibility, events and tooltip to it. It owns the image given to setImage and
 * disposes it through ResourceGetter when the image is replaced or the composite is disposed. A
 * static standard button width is set from the platform at class load and rescaled from the font
 * height whenever any instance's setFont runs.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.controls.ControlsPlugin;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;

@Deprecated
public final class FormButton extends Composite {

    private final static double STANDARD_BUTTON_WIDTH_INITIAL = 100;
    /**
     * Shared by every FormButton: set by the static block, then overwritten by any instance's
     * setFont.
     */
    private static int STANDARD_BUTTON_WIDTH;


    static
    {
        // On Mac, 100 is scaled by 1.3 to 130; elsewhere the width stays 100.
        if (ControlsPlugin.ON_MAC)
        {
            STANDARD_BUTTON_WIDTH = (int) (STANDARD_BUTTON_WIDTH_INITIAL * 1.3);
        }
        else
        {
            STANDARD_BUTTON_WIDTH = (int) STANDARD_BUTTON_WIDTH_INITIAL;
        }
    }

    public static int getStandardButtonWidth() {
        return STANDARD_BUTTON_WIDTH;
    }

    private final Button myButton;

    
    /**
     * Static, so it keeps the last font passed to any instance's setFont.
     */
    private static Font font;

    Image imageIcon;

    public FormButton(Composite parent, String strText, int style, FormToolkit toolkit) {
        super(parent, SWT.NONE);

        FillLayout fillLayout = new FillLayout();
        fillLayout.marginHeight = 0;
        fillLayout.marginWidth = 0;
        fillLayout.spacing = 0;

        setLayout(fillLayout);

        myButton = toolkit.createButton(this, ControlsPlugin.ON_MAC ? " " : "", style);
        toolkit.adapt(this);

        // Text is set only when strText has non-blank content; otherwise the button keeps its
        // initial text.
        if (strText != null && strText.trim().length() > 0) {
            myButton.setText(strText);
        }

        addDisposeListener(new DisposeListener() {
            @Override
            public void widgetDisposed(DisposeEvent arg0) {
                if (imageIcon != null && !imageIcon.isDisposed()) {
                    ResourceGetter.dispose(imageIcon);
                }
            }
        });
    }

    public Button getMyButton() {
        return myButton;
    }

    public void setImage(Image image) {
        // Passing the same image again keeps it alive; a different image first disposes the
        // previous one.
        if (imageIcon != null && imageIcon != image && !imageIcon.isDisposed()) {
            ResourceGetter.dispose(imageIcon);
        }

        imageIcon = image;
        myButton.setImage(image);
    }

    public void addSelectionListener(SelectionListener sl) {
        myButton.addSelectionListener(sl);
    }

    public void setText(String strText) {
        myButton.setText(strText);
    }

    public void setSelection(boolean val) {
        myButton.setSelection(val);
    }

    public boolean getSelection() {
        // Returns false instead of querying a button that is already disposed.
        if (myButton.isDisposed()) {
            return false;
        }
        return myButton.getSelection();
    }

    public String getText() {
        return myButton.getText();
    }

    @Override
    public void setEnabled(boolean val) {
        myButton.setEnabled(val);

        super.setEnabled(val);
    }

    /**
     * Data set on the composite is stored on the inner button, so both give the same values.
     */
    public Object getData() {
        return myButton.getData();
    }

    public void setData(Object obj) {
        myButton.setData(obj);
    }

    @Override
    public Object getData(String key) {
        return myButton.getData(key);
    }

    @Override
    public void setData(String key, Object obj) {
        myButton.setData(key, obj);
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        myButton.setVisible(visible);
    }

    @Override
    public boolean getVisible() {
        return myButton.getVisible();
    }

    @Override
    public void notifyListeners(int eventType, Event event) {
        // Events fired on the composite go to the inner button, where addSelectionListener
        // registers its listeners.
        myButton.notifyListeners(eventType, event);
    }

    @Override
	public void setFont(Font font)
    {
        FormButton.font = font;
        FontData[] fd = font.getFontData();
        double size = fd[0].getHeight();
        // standard font size is 10 on Mac and 9 elsewhere.
        // if the current font size is different from the standard one
        // then we recalculate the width of our widget
        double standardSize = ControlsPlugin.ON_MAC ? 10 : 9;
        // The width scales with the font height relative to the platform standard. Off Mac, height
        // 12 gives (12 - 9) / 9 + 1 ≈ 1.33 and a width of 133. On Mac, height 10 gives ratio 1 and
        // width 100, replacing the 130 set by the static block.
        double ratio = ((size - standardSize) / standardSize) + 1;
        STANDARD_BUTTON_WIDTH = (int) (STANDARD_BUTTON_WIDTH_INITIAL * ratio);
        // Buttons whose style equals exactly CHECK or RADIO keep their own font.
        if (!(myButton.getStyle() == SWT.CHECK || myButton.getStyle() == SWT.RADIO))
        {
            myButton.setFont(FormButton.font);
        }
    }

    public void setBackgroundColor(Color backgroundColor)
    {
    }

    public void setBackgroundEnabledColor(Color backgroundEnabledColor)
    {
    }

    public void setForegroundColor(Color foregroundColor)
    {
    }

    public void setForegroundEnabledColor(Color foregroundEnabledColor)
    {
    }

    public Color getBackgroundColor()
    {
        return null;
    }

    @Override
    public void setToolTipText(String text) {
    	myButton.setToolTipText(text);
    }
}
