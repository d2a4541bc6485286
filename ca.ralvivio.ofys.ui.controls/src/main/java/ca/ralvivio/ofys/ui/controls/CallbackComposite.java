/*
 * Shows one of three stacked views in a StackLayout: a loading view, a view the subclass builds
 * from a response, or an error message. The Callback from getCallback decides which one is on top.
 * Its status handler turns ERROR and BUG statuses into the error view and sets a flag that stops
 * responseReceived from building the loaded view. Other responses reach showLoadedComposite, and
 * exceptions go to the error view. Calls from other threads are queued with asyncExec, and each
 * display step returns early once the widget is disposed.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.callback.Callback;
import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class CallbackComposite extends FontAwareComposite {
	private static final Logger logger = Logger.getLogger(IStatusHandlerImplementation.class.getName());

	/**
	 * Style bits read by the constructor: SIMPLE_LOADING_COMPOSITE shows only a centred progress
	 * bar, and FIX_LOADING_POSITION puts the loading label 30 pixels above the middle instead of
	 * 60.
	 */
	public static final int SIMPLE_LOADING_COMPOSITE = 0x1000;
	public static final int FIX_LOADING_POSITION = 0x2000;

	private FontAwareComposite loadingComposite;

	private FontAwareComposite loadedComposite;

	private FontAwareComposite errorComposite;

	private StackLayout stackLayout;

	private final Callback callback;

	private final FormToolkit toolkit;

	private final boolean fixLoadingPosition;
	
	private final boolean simpleLoadingComposite;

	/*
	 * Inner classes
	 */
	final class IStatusHandlerImplementation implements IStatusHandler {

		/**
		 * Both fields are reset at the start of every handle call, so they describe only the most
		 * recent status; any other severity leaves message null and skipResponseReceived false
		 * while still returning HANDLED.
		 */
		String message;
		boolean skipResponseReceived;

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
					showErrorCompositeInSwtThread(this.message, null);
					break;
				case BUG:
					this.message = status.getMessage();
					this.skipResponseReceived = true;
					logger.log(Level.SEVERE, status.getMessage(), status.getException());
					showErrorCompositeInSwtThread(this.message, status.getException());
					break;
			}


			return State.HANDLED;
		}
	}

	final class CallbackExtension extends Callback {
		public CallbackExtension() {
			super(new IStatusHandlerImplementation());
			this.showMessage = false;
		}

		@Override
		public void responseReceived(final ReturnObject response) {
			// Reads the flag from the handler's last handle call: after an ERROR or BUG status the
			// error view is already shown, so neither the base handling nor the loaded view runs.
			IStatusHandlerImplementation h = (IStatusHandlerImplementation) getStatusHandler();
			if (!h.skipResponseReceived) {
				 super.responseReceived(response);
				 showLoadedCompositeInSwtThread(response);
			}
		}

		@Override
		public void exception(final Exception e) {
			super.exception(e);

			showErrorCompositeInSwtThread(e.getMessage(), e);
		}
	}

	/*
	 * Constructor
	 */
	public CallbackComposite(final Composite parent, final int style, final FormToolkit toolkit) {
		super(parent, style);

		this.toolkit = toolkit;

		// A flag counts as set when OR-ing it into style changes nothing, meaning the bit is
		// already present: style 0x2004 gives 0x2004 | 0x2000 == 0x2004, so fixLoadingPosition is
		// true. Both flags must be set before createLoadingComposite, which reads them.
		this.fixLoadingPosition = (style | FIX_LOADING_POSITION) == style;
		this.simpleLoadingComposite = (style | SIMPLE_LOADING_COMPOSITE) == style;
		
		this.loadingComposite = createLoadingComposite(this, this.toolkit);

		this.stackLayout = new StackLayout();
		this.stackLayout.marginHeight = 10;
		this.stackLayout.marginWidth = 10;
		this.stackLayout.topControl = this.loadingComposite;

		setLayout(this.stackLayout);

		this.callback = new CallbackExtension();
	}

	/*
	 * Loaded composite methods
	 */
	public StackLayout getStackLayout() {
		return this.stackLayout;
	}

	public void showLoadedCompositeInSwtThread(final ReturnObject response) {
		if (this.isDisposed()) return;

		// On the UI thread the view switches at once; otherwise asyncExec queues it without
		// blocking the caller. showLoadedComposite checks disposal again because the widget may be
		// disposed before the runnable runs.
		if (UI.isCurrentThreadIsUIThread()) {
			showLoadedComposite(response);
		} else {
			getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					showLoadedComposite(response);
				}
			});
		}
	}

	protected final void showLoadedComposite(final ReturnObject response) {
		if (this.isDisposed()) return;

		try {
			// The loaded view is built only once, from the first response; later responses go
			// through updateLoadedComposite, which does nothing unless a subclass overrides it.
			if (this.loadedComposite == null) {
				this.loadedComposite = createLoadedComposite(this, this.toolkit, response);
			} else {
				updateLoadedComposite(response);
			}

			this.stackLayout.topControl = this.loadedComposite;
			this.layout();
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "", e);
			showErrorComposite("Erreur", e);
		}

	}

	protected void updateLoadedComposite(final ReturnObject response) {
	}

	protected abstract FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit, ReturnObject response);

	/*
	 * Error composite methods
	 */
	protected void showErrorCompositeInSwtThread(final String message, final Throwable e) {
		if (this.isDisposed()) return;

		if (UI.isCurrentThreadIsUIThread()) {
			showErrorComposite(message, e);
		} else {
			getDisplay().asyncExec(new Runnable() {

				@Override
				public void run() {
					showErrorComposite(message, e);
				}
			});
		}
	}

	public void showErrorComposite(final String message) {
		this.showErrorComposite(message, null);
	}

	public void showErrorComposite(final String message, final Throwable e) {
		if (this.isDisposed()) return;

		final String message2;
		// Text is chosen in order: the given message if not blank, else the throwable's localized
		// message if not blank, else MessageUtil.UNEXPECTED_ERROR_MESSAGE. For example, a blank
		// message with a null throwable gives the unexpected-error text.
		if (StringUtils.isNotBlank(message)) {
			message2 = message;
		} else if (e != null) {
			if (StringUtils.isNotBlank(e.getLocalizedMessage())) {
				message2 = e.getLocalizedMessage();
			} else {
				message2 = MessageUtil.UNEXPECTED_ERROR_MESSAGE;
			}
		} else {
			message2 = MessageUtil.UNEXPECTED_ERROR_MESSAGE;
		}

		// A new error composite is built on every call and becomes the top control.
		this.errorComposite = createErrorComposite(this, this.toolkit, message2);
		this.stackLayout.topControl = this.errorComposite;
		this.layout();
	}

	private FontAwareComposite createErrorComposite(final Composite parent, final FormToolkit toolkit, final String message) {
		FontAwareComposite main = new FontAwareComposite(parent, SWT.NONE);
		if (toolkit != null) {
			toolkit.adapt(main);
		}

		MyLabel lblMessage = new MyLabel(main, message, SWT.CENTER | SWT.WRAP, toolkit);
		lblMessage.setFont(SWT.NONE, SWT.BOLD);
		lblMessage.setForeground(ResourceGetter.getRedWarningColor());

		FormLayout layout = new FormLayout();
		layout.spacing = 5;

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		lblMessage.setLayoutData(data);

		main.setLayout(layout);

		return main;
	}

	/*
	 * Loading composite methods
	 */
	public void showLoadingComposite() {
		this.stackLayout.topControl = this.loadingComposite;
		this.layout();
	}

	private FontAwareComposite createLoadingComposite(final Composite parent, final FormToolkit toolkit) {
		FontAwareComposite main = new FontAwareComposite(parent, toolkit != null ? toolkit.getBorderStyle() : SWT.NONE);
		if (toolkit != null) {
			toolkit.adapt(main);
		}

		if (this.simpleLoadingComposite) {
			ProgressBar progressBar = new ProgressBar(main, SWT.SMOOTH | SWT.INDETERMINATE);
	
			FormLayout layout = new FormLayout();
			layout.spacing = 5;
	
			FormData data = new FormData();
			// The top sits at the vertical middle and the left edge 50 pixels left of centre; with
			// a width of 100 the bar is centred horizontally.
			data.top = new FormAttachment(50);
			data.left = new FormAttachment(50, -50);
			data.width = 100;
			progressBar.setLayoutData(data);
	
			main.setLayout(layout);
		} else {
			MyLabel lblLoading = new MyLabel(main, Messages.getString("CHARGEMENT") , SWT.CENTER, toolkit);
			lblLoading.setFont(2, SWT.BOLD);
	
			ProgressBar progressBar = new ProgressBar(main, SWT.SMOOTH | SWT.INDETERMINATE);
	
			FormLayout layout = new FormLayout();
			layout.spacing = 5;
	
			FormData data = new FormData();
			// The label spans the full width with its top 30 or 60 pixels above the middle; the
			// bar is attached under the label and centred by the same 50%-minus-50, width-100
			// rule.
			data.top = new FormAttachment(50, this.fixLoadingPosition ? -30 : -60);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			lblLoading.setLayoutData(data);
	
			data = new FormData();
			data.top = new FormAttachment(lblLoading.getControl());
			data.left = new FormAttachment(50, -50);
			data.width = 100;
			progressBar.setLayoutData(data);
	
			main.setLayout(layout);
		}

		return main;
	}

	public Callback getCallback() {
		return this.callback;
	}

}
