/*
 * Adapts an asynchronous server response to two closures: onSuccess gets the response object when
 * its status allows proceeding, and onError gets a Throwable otherwise. The base status handler
 * marks every status HANDLED, and handleStatus returns true for every response.
 */
package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.ClosureA;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClosureACallback<A> extends Callback {

    private final static Logger logger = Logger.getLogger(ClosureACallback.class.getName());

    private ClosureA<A> onSuccess;
    private ClosureA<Throwable> onError;

    public ClosureACallback(final ClosureA<A> onSuccess, final ClosureA<Throwable> onError) {
        super(new IStatusHandler() {
            @Override
            public State handle(final IStatus status) {
                return State.HANDLED;
            }
        });
        this.onSuccess = onSuccess;
        this.onError = onError;
    }

    @Override
    protected boolean handleStatus(ReturnObject returnObject) {
        return true;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void responseReceived(ReturnObject returnObject) {
        MultiStatus status;
        try {
            status = returnObject.getStatus();
            if (status.isOkToProceed()) {
                // The unchecked cast is not verified here; a wrong type surfaces as
                // ClassCastException inside onSuccess and is caught below.
                this.onSuccess.execute((A) returnObject.getObj());
            } else {
                this.onError.execute(new StatusException(status));
            }
        }
        catch (Exception e) {
            // Anything thrown by getStatus or by either closure is logged at SEVERE and passed to
            // onError, so onError can run twice if it throws itself.
            ClosureACallback.logger.log(Level.SEVERE, "Error", e);
            this.onError.execute(e);
        }
    }

    @Override
    public void exception(final Exception e) {
        // Transport exceptions skip logging and go straight to onError.
        this.onError.execute(e);
    }

}
