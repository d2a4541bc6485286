/*
 * Pairs a colour with a description and builds a legend entry from them: a small bordered swatch
 * filled with the colour, with the description as a label to its right. Both values are required,
 * so the constructor rejects null. Each call to getControl creates a new composite under the given
 * parent, so calling it twice yields two entries.
 */
package ca.ralvivio.ofys.ui.controls.assistant;

import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class LegendControl {

    private RGB color;
    private String description;

    public LegendControl(RGB color, String description) {
        super();
        if (color == null || description == null)
            throw new NullPointerException();
        this.color = color;
        this.description = description;
    }

    /**
     * AssistantPopup ignores the returned composite and relies on the parent's FillLayout to place
     * it.
     */
    public Control getControl(Composite parent) {
        Composite mainC = new Composite(parent, SWT.NONE);
        Composite colorContainer = new Composite(mainC, SWT.BORDER);
        MyLabel label = new MyLabel(mainC, description, SWT.NONE);
        colorContainer.setBackground(ResourceGetter.getColor(color));
        label.setText(description);
        label.setToolTipText(description);

        FormLayout layout = new FormLayout();
        layout.marginBottom = 1;
        layout.marginTop = 1;
        layout.marginLeft = 1;
        layout.marginRight = 1;
        layout.spacing = 1;
        mainC.setLayout(layout);

        FormData data = new FormData();
        // The swatch is a fixed 12 by 12 pixels, 2 pixels below the top margin.
        data.top = new FormAttachment(0, 2);
        data.left = new FormAttachment(0);
        data.height = 12;
        data.width = 12;
        colorContainer.setLayoutData(data);

        data = new FormData();
        // The label is vertically centred on the swatch and sits 5 pixels to its right.
        data.top = new FormAttachment(colorContainer, 0, SWT.CENTER);
        data.left = new FormAttachment(colorContainer, 5);
        label.setLayoutData(data);

        return mainC;
    }

    public RGB getColor() {
        return color;
    }
    
}
