/*
 * Adds loading, loaded and error states to any ICallbackControl and passes an argument of type A
 * through each state call, so one control can tell its requests apart. newCallback gives each
 * request its own Callback and status handler carrying that argument. ERROR and BUG statuses and
 * exceptions lead to showErrorInSwtThread, and other responses lead to showAsLoadedInSwtThread.
 * The error state marks the control with an error-icon ControlDecoration whose click opens a
 * message dialog, and showAsLoading hides the icon again. Work from other threads is queued on the
 * control's display, and each step stops once the control is disposed.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.pdf.Messages;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.fieldassist.FieldDecoration;
import org.eclipse.jface.fieldassist.FieldDecorationRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Display;

public class CallbackControlDecorator<A> {
	private static final Logger logger = Logger.getLogger(CallbackControlDecorator.IStatusHandlerImplementation.class.getName());

	private final ICallbackControl<A> control;
	
	/**
	 * Created on the first error and then reused; its selection listener is swapped on each error
	 * so that a click reports the latest message.
	 */
	private ControlDecoration errorDecorator;
	private SelectionAdapter errorDecoratorSelectionListener;

	/*
	 * Inner classes
	 */
	final class IStatusHandlerImplementation implements IStatusHandler {

		/**
		 * Reset on every handle call; only ERROR and BUG set skipResponseReceived, and the stored
		 * arg is passed along to the error display.
		 */
		String message;
		boolean skipResponseReceived;
		A arg;

		public IStatusHandlerImplementation(final A arg) {
			this.arg = arg;
		}

		@Override
		public State handle(final IStatus status) {
			this.message = null;
			this.skipResponseReceived = false;
			if (status == null) {
				return State.NOT_HANDLED;
			}

			switch (status.getSeverity()) {
				case ERROR:
					this.message = status.getMessage();
					this.skipResponseReceived = true;
					showErrorInSwtThread(this.arg, this.message, null);
					break;
				case BUG:
					this.message = status.getMessage();
					this.skipResponseReceived = true;
					logger.log(Level.SEVERE, status.getMessage(), status.getException());
					showErrorInSwtThread(this.arg, this.message, status.getException());
					break;
			}


			return State.HANDLED;
		}
	}

	final class CallbackExtension extends Callback {
		public A arg;

		public CallbackExtension(final A arg) {
			super(new IStatusHandlerImplementation(arg));
			this.arg = arg;
			this.showMessage = false;
		}

		/**
		 * Uses a null arg, which the handler receives too.
		 */
		public CallbackExtension() {
			this(null);
		}

		@Override
		public void responseReceived(final ReturnObject response) {
			IStatusHandlerImplementation h = (IStatusHandlerImplementation) getStatusHandler();
			// Skips both the base response handling and the loaded state when the handler's last
			// status was ERROR or BUG.
			if (!h.skipResponseReceived) {
				 super.responseReceived(response);
				 showAsLoadedInSwtThread(this.arg, response);
			}
		}

		@Override
		public void exception(final Exception e) {
			super.exception(e);

			showErrorInSwtThread(this.arg, e.getMessage(), e);
		}
	}

	public CallbackControlDecorator(final ICallbackControl<A> control) {
		this.control = control;
	}

	public void showAsLoading(final A arg) {
		if (isDisposed()) return;
		try {
			// Clears a previous error icon before the control shows its loading state; failures
			// from the control are logged and turned into the error state.
			if (this.errorDecorator != null) {
				this.errorDecorator.hide();
			}

			this.control.showAsLoading(arg);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "", e);
			showErrorInSwtThread(arg, "Erreur", e);
		}
	}

	public void showAsLoadedInSwtThread(final A arg, final ReturnObject response) {
		if (isDisposed()) return;

		if (UI.isCurrentThreadIsUIThread()) {
			showAsLoaded(arg, response);
		} else {
			getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					showAsLoaded(arg, response);
				}
			});
		}
	}

	/**
	 * Display and disposal come from the wrapped control's widget, so every thread and disposal
	 * check follows that widget.
	 */
	private Display getDisplay() {
		return this.control.getControl().getDisplay();
	}
	
	private boolean isDisposed() {
		return this.control.getControl().isDisposed();
	}

	protected final void showAsLoaded(final A arg, final ReturnObject response) {
		if (isDisposed()) return;

		try {
			this.control.showAsLoaded(arg, response);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "", e);
			showErrorInSwtThread(arg, "Erreur", e);
		}
	}

	public void showErrorInSwtThread(final A arg, final String message, final Throwable e) {
		if (isDisposed()) return;

		// On the UI thread the control is marked as errored and decorated at once; from other
		// threads both steps are queued together, so they still run in that order on the display
		// thread.
		if (UI.isCurrentThreadIsUIThread()) {
			this.control.showAsError(arg);
			showErrorComposite(arg, message, e);
		} else {
			getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					CallbackControlDecorator.this.control.showAsError(arg);
					showErrorComposite(arg, message, e);
				}
			});
		}
	}

	protected void showErrorComposite(final A arg, final String message, final Throwable ex) {
		if (isDisposed()) return;

		// The first error creates the decoration at the top-left of the control with the standard
		// error image.
		if (this.errorDecorator == null) {
			this.errorDecorator = new ControlDecoration(this.control.getControl(), SWT.LEFT | SWT.TOP);

			FieldDecoration errorFieldIndicator = FieldDecorationRegistry.getDefault().getFieldDecoration(FieldDecorationRegistry.DEC_ERROR);
			this.errorDecorator.setImage(errorFieldIndicator.getImage());
			this.errorDecorator.setDescriptionText(Messages.getString("ERREUR"));

			this.errorDecoratorSelectionListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					showErrorDialog(message, ex);
				}
			};
			this.errorDecorator.addSelectionListener(this.errorDecoratorSelectionListener);
		} else {
			this.errorDecorator.show();
			// Removing the old listener before adding the new one keeps a single listener, so a
			// click shows only the message and throwable of the most recent error.
			this.errorDecorator.removeSelectionListener(this.errorDecoratorSelectionListener);

			this.errorDecoratorSelectionListener = new SelectionAdapter() {
				@Override
				public void widgetSelected(final SelectionEvent e) {
					showErrorDialog(message, ex);
				}
			};
			this.errorDecorator.addSelectionListener(this.errorDecoratorSelectionListener);
		}

	}

	protected void showErrorDialog(final String message, final Throwable ex) {
		final String message2;
		// Falls back in order: the non-blank message, else the non-blank localized exception
		// message, else MessageUtil.UNEXPECTED_ERROR_MESSAGE.
		if (StringUtils.isNotBlank(message)) {
			message2 = message;
		} else if (ex != null) {
			if (StringUtils.isNotBlank(ex.getLocalizedMessage())) {
				message2 = ex.getLocalizedMessage();
			} else {
				message2 = MessageUtil.UNEXPECTED_ERROR_MESSAGE;
			}
		} else {
			message2 = MessageUtil.UNEXPECTED_ERROR_MESSAGE;
		}

		final MyMessageDialogBuilder builder = new MyMessageDialogBuilder();
		builder.useErrorBundle();
		builder.setMessage(message2);

		builder.buildAndOpen();
	}
	
	/**
	 * Each call builds a fresh callback and handler, so state such as skipResponseReceived is not
	 * shared between requests.
	 */
	public Callback newCallback(final A arg) {
		return new CallbackExtension(arg);
	}
}
