/*
 * Small composite holding one flat push button that serves as a patient flag: an image with a
 * tooltip, whose selection calls the overridable onClick. Subclasses supply the image and tooltip
 * to the constructor and override onClick. They can use newCallbackCompositeDialog to show details
 * in a non-blocking dialog whose loaded view is a wrapping label of the response's String object.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class FlagControl extends Composite {
    /**
     * Created in the constructor; subclasses reach it through getButton, for example to set a text
     * label.
     */
    private Button button;

    public FlagControl(final Composite parent, final Image image, final String text, final FormToolkit toolkit) {
        super(parent, SWT.NONE);
        toolkit.adapt(this);
        button = toolkit.createButton(this, null, SWT.FLAT | SWT.PUSH);
        button.setImage(image);
        button.setToolTipText(text);
        FormLayout layout = new FormLayout();
        setLayout(layout);
        FormData data = new FormData();
        data.top = new FormAttachment(0);
        data.left = new FormAttachment(0);
        // Without an image the button gets a fixed height of 30, so it still takes space in the
        // form layout.
        if (image == null)
            data.height = 30;
        button.setLayoutData(data);

        // Sizes the composite to its preferred size around the button as soon as it is built.
        pack();

        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(final SelectionEvent event) {
                // Dispatch goes through onClick, so a subclass override decides what a click does.
                FlagControl.this.onClick();
            }
        });
    }

    public Button getButton() {
        return button;
    }

    /**
     * Default does nothing; subclasses override it.
     */
    public void onClick() {
    }

    public CallbackMessageDialog newCallbackCompositeDialog(final String title) {
        CallbackMessageDialog callbackMessageDialog = new CallbackMessageDialog() {
            protected FontAwareComposite createLoadedComposite(final Composite parent, final FormToolkit toolkit, final ReturnObject response) {
                FontAwareComposite c = new FontAwareComposite(parent, SWT.NONE);
                toolkit.adapt(c);
                c.setLayout(new FillLayout());
                // The response object is cast to String, so callers must send text; the label
                // wraps long text.
                new MyLabel(c, (String) response.getObj(), SWT.WRAP, toolkit);
                return c;
            }
        };

        callbackMessageDialog.setParent(this.getShell());
        callbackMessageDialog.setTitle(title);
        // A single "FERMER" button, which is also the default button.
        callbackMessageDialog.setButtonLabels(new String[] {Messages.getString("FERMER", new String[] {})});
        callbackMessageDialog.setDefaultButton(0);
        // Non-blocking, so buildAndOpen returns at once and the caller can fill the dialog with a
        // response afterwards.
        callbackMessageDialog.setBlockOnOpen(false);

        return callbackMessageDialog;
    }
}
