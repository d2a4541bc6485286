/*
 * Message dialog base whose body is a CallbackComposite that first shows a loading state and later
 * swaps in content built by a subclass. createCustomArea builds that composite and forwards its
 * createLoadedComposite hook to this class's abstract method. The public show and getCallback
 * methods only delegate to the composite, so they need the dialog area to have been created first.
 * The flag controls open the dialog and then either pass getCallback to an asynchronous request or
 * call showLoadedCompositeInSwtThread with a ready response.
 */
package ca.ralvivio.ofys.ui.person.patient.simpleview;

import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.controls.CallbackComposite;
import ca.ralvivio.ofys.ui.controls.FontAwareComposite;
import ca.ralvivio.ofys.ui.controls.MyMessageDialogBuilder;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class CallbackMessageDialog extends MyMessageDialogBuilder {
    /**
     * Null until createCustomArea runs; every delegating method below dereferences it.
     */
    private CallbackComposite callbackComposite;

    public CallbackMessageDialog() {
        // Fixed 400 by 200 size, set before the dialog is built.
        setDialogSize(new Point(400, 200));
    }

    protected Control createCustomArea(final Composite parent) {
        // FillLayout lets the single callback composite take the whole custom area.
        parent.setLayout(new FillLayout());
        final FormToolkit toolkit = UI.createToolKit(parent);
        callbackComposite = new CallbackComposite(parent, CallbackComposite.FIX_LOADING_POSITION, toolkit) {
            protected FontAwareComposite createLoadedComposite(final Composite parent, final FormToolkit toolkit, final ReturnObject response) {
                return CallbackMessageDialog.this.createLoadedComposite(parent, toolkit, response);
            }
        };
        // The loading state is shown at once, so the dialog is not empty while a response is
        // awaited.
        callbackComposite.showLoadingComposite();
        return callbackComposite;
    }

    public CallbackComposite getCallbackComposite() {
        return callbackComposite;
    }

    /**
     * Called by the composite with the response it received; the returned composite becomes the
     * loaded view.
     */
    protected abstract FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit, ReturnObject response);

    public void showLoadedCompositeInSwtThread(final ReturnObject response) {
        callbackComposite.showLoadedCompositeInSwtThread(response);
    }

    public void showErrorComposite(final String message) {
        callbackComposite.showErrorComposite(message);
    }

    public void showErrorComposite(final String message, final Throwable e) {
        callbackComposite.showErrorComposite(message, e);
    }

    public void showLoadingComposite() {
        callbackComposite.showLoadingComposite();
    }

    public Callback getCallback() {
        return callbackComposite.getCallback();
    }
}
