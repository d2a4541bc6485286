/*
 * An abstract SWT panel that shows one of three child panels at a time through a StackLayout: a
 * loading panel with a label and an indeterminate progress bar, a content panel the subclass
 * builds, and an error panel with a bold red message. It starts on the loading panel. Background
 * work reports through the IProgressMonitor2 from getProgressMonitor: done switches to content,
 * while exception and ERROR or BUG statuses switch to the error panel. Calls made off the UI
 * thread are queued with asyncExec. The content and error panels are built on first use and reused
 * after that.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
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
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ProgressMonitor2Composite extends FontAwareComposite {
	/**
	 * Used only for BUG severities, which are logged at SEVERE together with their exception.
	 */
	private static final Logger logger = Logger.getLogger(ProgressMonitor2Composite.IStatusHandlerImplementation.class.getName());

	/**
	 * Built in the constructor; the loaded and error panels stay null until they are first shown.
	 */
	private FontAwareComposite loadingComposite;
	private FontAwareComposite loadedComposite;
	private FontAwareComposite errorComposite;
	private StackLayout stackLayout;
	
	final private IProgressMonitor2 callback;
	final private FormToolkit toolkit;

	/**
	 * Resets message and skipResponseReceived on every call. A null status gives NOT_HANDLED and
	 * every other status gives HANDLED, even OK, INFO and WARNING, which change nothing.
	 * NEED_MORE_INFO shows the error panel but leaves skipResponseReceived false, while ERROR and
	 * BUG set it true.
	 */
	final class IStatusHandlerImplementation implements IStatusHandler {
		String message;
		boolean skipResponseReceived;
		
		@Override
		public State handle(final IStatus status) {
			message = null;
			skipResponseReceived = false;
			if (status == null) return State.NOT_HANDLED;
			switch (status.getSeverity()) {
			case OK:
			case INFO:
			case WARNING:
				break;
			case NEED_MORE_INFO:
				message = status.getMessage();
				showErrorCompositeInSwtThread(message, null);
				break;
			case ERROR:
				message = status.getMessage();
				skipResponseReceived = true;
				showErrorCompositeInSwtThread(message, null);
				break;
			case BUG:
				message = status.getMessage();
				skipResponseReceived = true;
				logger.log(Level.SEVERE, status.getMessage(), 
						status.getException());
				// The exception is passed along so showErrorComposite can use its localized
				// message when the status message is blank.
				showErrorCompositeInSwtThread(message, status.getException());
				break;
			default:
				break;
			}
			return State.HANDLED;
		}
	};
	
	/**
	 * Only done, exception and status have an effect; progress and task calls are ignored, and
	 * isCanceled is always false because setCanceled stores nothing.
	 */
	final class IProgressMonitor2Extension implements IProgressMonitor2 {

		boolean skipResponseReceived;

		@Override
		public void beginTask(String name, int totalWork) {
		}

		@Override
		public void done() {
			showLoadedCompositeInSwtThread();
		}

		@Override
		public void internalWorked(double work) {
		}

		@Override
		public boolean isCanceled() {
			return false;
		}

		@Override
		public void setCanceled(boolean value) {
		}

		@Override
		public void setTaskName(String name) {
		}

		@Override
		public void subTask(String name) {
		}

		@Override
		public void worked(int work) {
		}

		@Override
		public void exception(Exception e) {
			skipResponseReceived = true;
			// e must be non-null. If its getMessage is blank, showErrorComposite falls back to the
			// localized message and then to the generic text.
			showErrorCompositeInSwtThread(e.getMessage(), e);
		}

		@Override
		public void status(final IStatus status) {
			// status must be non-null; only ERROR and BUG change the display.
			switch (status.getSeverity()) {
			case ERROR:
				skipResponseReceived = true;
				showErrorCompositeInSwtThread(status.getMessage(), null);
				break;
			case BUG:
				logger.log(Level.SEVERE, status.getMessage(), 
						status.getException());
				skipResponseReceived = true;
				// The UI-thread check is made here and again inside showErrorCompositeInSwtThread,
				// so the switch runs directly when possible.
				if (UI.isCurrentThreadIsUIThread()) {
					showErrorCompositeInSwtThread(status.getMessage(), status.getException());
				} else {
					Display.getDefault().asyncExec(new Runnable() {
						@Override
						public void run() {
							showErrorCompositeInSwtThread(status.getMessage(), status.getException());							
						}						
					});
				}
				break;
			default:
				break;
			}
		}

	};

	public ProgressMonitor2Composite(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);
		this.toolkit = toolkit;		
		loadingComposite = createLoadingComposite(this, this.toolkit);
		stackLayout = new StackLayout();
		stackLayout.marginHeight = 0; stackLayout.marginWidth = 0;
		// Setting the loading panel as topControl before setLayout makes it the first thing shown.
		stackLayout.topControl = loadingComposite;
		setLayout(stackLayout);
		// The same monitor instance is kept for the life of the panel.
		callback = new IProgressMonitor2Extension();
	}

	public StackLayout getStackLayout() {
		return stackLayout;
	}
	
	/**
	 * Can be called from any thread. Off the UI thread, the switch is queued and happens after
	 * this method returns.
	 */
	public void showLoadedCompositeInSwtThread() {
		if (isDisposed()) return;
		if (UI.isCurrentThreadIsUIThread()) {
			showLoadedComposite();
		} else {
			getDisplay().asyncExec(new Runnable() {
				@Override
                public void run() {
					showLoadedComposite();
                }				
			});
		}
	}
	
	/**
	 * The first call asks the subclass to build the content, so createLoadedComposite runs at most
	 * once; later calls go to updateLoadedComposite instead. layout() is needed because changing
	 * topControl alone does not redraw the stack.
	 */
	final protected void showLoadedComposite() {
		if (isDisposed()) return;
		if (loadedComposite == null) {
			loadedComposite = createLoadedComposite(this, toolkit);
		} else {
			updateLoadedComposite();
		}
		stackLayout.topControl = loadedComposite;
		layout();
	}
	
	protected void updateLoadedComposite() {
		// Subclasses may refresh the already created loaded content here.
	}

	protected abstract FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit);

	protected void showErrorCompositeInSwtThread(final String message, final Throwable e) {
		// The queued runnable checks for disposal again in showErrorComposite, because the widget
		// can be disposed before the runnable runs.
		if (isDisposed()) return;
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
		showErrorComposite(message, null);
	}

	/**
	 * The text is the message if it is not blank, otherwise e's localized message if that is not
	 * blank, otherwise the generic text; for example ("", new Exception("disk full")) shows "disk
	 * full". The panel is built only once, so a later call shows the first text again.
	 */
	public void showErrorComposite(final String message, final Throwable e) {
		if (isDisposed()) return;
		if (errorComposite == null) {
			String message2;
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
			errorComposite = createErrorComposite(this, toolkit, message2);
		}
		stackLayout.topControl = errorComposite;
		layout();
	}
	
	private FontAwareComposite createErrorComposite(Composite parent,
			FormToolkit toolkit, String message) {
		final FontAwareComposite main = new FontAwareComposite(parent, SWT.NONE);
		toolkit.adapt(main);
		
		// Attached on all four sides, so the wrapped label fills the whole panel.
		final MyLabel lblMessage = new MyLabel(main, message, 
				SWT.WRAP | SWT.CENTER, toolkit);
		lblMessage.setFont(SWT.NONE, SWT.BOLD);
		lblMessage.setForeground(ResourceGetter.getRedWarningColor());

		final FormLayout layout = new FormLayout();
		layout.spacing = 5;
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		lblMessage.setLayoutData(data);
		
		main.setLayout(layout);
		return main;
	}
	
	/**
	 * Has no disposal or thread check; it must be called on the UI thread.
	 */
	public void showLoadingComposite() {
		stackLayout.topControl = loadingComposite;
		layout();
	}
	
	private FontAwareComposite createLoadingComposite(Composite parent, FormToolkit toolkit) {
		final FontAwareComposite main = new FontAwareComposite(parent, SWT.BORDER);
		toolkit.adapt(main);
		
		final MyLabel lblLoading = new MyLabel(main, Messages.getString("CHARGEMENT"), 
				SWT.CENTER, toolkit);
		lblLoading.setFont(SWT.ITALIC, SWT.BOLD);
		
		final ProgressBar progressBar = new ProgressBar(main, SWT.INDETERMINATE | SWT.SMOOTH);

		final FormLayout layout = new FormLayout();
		layout.spacing = 5;
		FormData data;
		
		data = new FormData();
		// Places the label's top 60 px above the vertical centre. The bar is 100 px wide with its
		// left edge 50 px left of centre, so it sits centred under the label.
		data.top = new FormAttachment(50,-60);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblLoading.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblLoading.getControl());
		data.left = new FormAttachment(50,-50);
		data.width = 100;
		progressBar.setLayoutData(data);
		
		main.setLayout(layout);
		return main;
	}

	public IProgressMonitor2 getProgressMonitor() {
		return callback;
	}
	

}
