/*
 * An abstract SWT panel that shows loading, content or error states, much like a progress
 * placeholder. Here all three child panels are created in the constructor and stacked in one
 * FormLayout, then switched with setVisible. The content and error panels fill the whole area. The
 * loading panel is only a progress bar, centred from its packed size and drawn over the content,
 * which stays visible while loading. The error label is rewritten on each error, so the latest
 * message is always the one shown. Work reports through getProgressMonitor, and its methods move
 * display changes onto the UI thread.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.callback.IStatusHandler;
import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.StringUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.forms.widgets.FormToolkit;

public abstract class ProgressMonitor2Composite2 extends FontAwareComposite {
	private static final Logger logger = Logger.getLogger(ProgressMonitor2Composite2.IStatusHandlerImplementation.class.getName());

	private FontAwareComposite loadingComposite;
	private FontAwareComposite loadedComposite;
	private FontAwareComposite errorComposite;
	/**
	 * Assigned inside createErrorComposite. updateErrorComposite depends on it, so it can only be
	 * used after the constructor has run.
	 */
	private MyLabel lblErrorMessage;
	
	final private IProgressMonitor2 callback;
	final private FormToolkit toolkit;

	/**
	 * A null status gives NOT_HANDLED and any other status gives HANDLED. Only ERROR and BUG act:
	 * they set skipResponseReceived and show the error panel, and BUG also logs and passes its
	 * exception along.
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
				showErrorCompositeInSwtThread(message, status.getException());
				break;
			default:
				break;
			}
			return State.HANDLED;
		}
	};
	
	final class IProgressMonitor2Extension implements IProgressMonitor2 {

		boolean skipResponseReceived;

		@Override
		public void beginTask(String name, int totalWork) {
		}

		@Override
		public void done() {
			// This method does not check for disposal itself, but showLoadedComposite returns
			// early once the panel is disposed.
			if (UI.isCurrentThreadIsUIThread()) {
				showLoadedComposite();
			} else {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
	                public void run() {
						showLoadedComposite();
	                }				
				});				
			}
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
		public void exception(final Exception e) {
			// e must be non-null. If it is called off the UI thread, the error is shown only after
			// the queued runnable runs.
			skipResponseReceived = true;
			if (UI.isCurrentThreadIsUIThread()) {
				showErrorCompositeInSwtThread(e.getMessage(), e);
			} else {
				Display.getDefault().asyncExec(new Runnable() {
					@Override
	                public void run() {
						showErrorCompositeInSwtThread(e.getMessage(), e);		                
	                }					
				});
			}
		}

		@Override
		public void status(final IStatus status) {
			// status must be non-null. ERROR and BUG both set skipResponseReceived and show the
			// error panel; BUG also logs at SEVERE and passes its exception.
			switch (status.getSeverity()) {
			case ERROR:
				skipResponseReceived = true;
				if (UI.isCurrentThreadIsUIThread()) {
					showErrorCompositeInSwtThread(status.getMessage(), null);
				} else {
					Display.getDefault().asyncExec(new Runnable() {

						@Override
                        public void run() {
							showErrorCompositeInSwtThread(status.getMessage(), null);
                        }
					});
				}
				if (UI.isCurrentThreadIsUIThread()) {
					showErrorCompositeInSwtThread(status.getMessage(), null);
				} else {
					Display.getDefault().asyncExec(new Runnable() {

						@Override
                        public void run() {
							showErrorCompositeInSwtThread(status.getMessage(), null);
                        }
					});
				}
				break;
			case BUG:
				logger.log(Level.SEVERE, status.getMessage(), 
						status.getException());
				skipResponseReceived = true;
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
	}

	public ProgressMonitor2Composite2(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);
		this.toolkit = toolkit;		
		loadingComposite = createLoadingComposite(this, this.toolkit);
		// This is called during the superclass construction step, before the subclass constructor
		// body runs, so subclass fields set in that body are still unset here.
		loadedComposite = createLoadedComposite(this, this.toolkit);
		// Also assigns lblErrorMessage.
		errorComposite  = createErrorComposite(this, toolkit);
				
		FormLayout layout = new FormLayout();
		setLayout(layout);
		FormData data;
		data = new FormData();
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		loadedComposite.setLayoutData(data);
		
		Point size;
		// Works because createLoadingComposite already packed the panel. For a preferred size of
		// 200x20, top is 50% minus 10 and left is 50% minus 100, so the bar is centred.
		size = loadingComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		data = new FormData();
		data.top = new FormAttachment(50,-size.y / 2); 
		data.left = new FormAttachment(50, -size.x / 2);
		loadingComposite.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		errorComposite.setLayoutData(data);
		
		callback = new IProgressMonitor2Extension();
		// Starts in the loading state: the error panel is hidden and the bar shows over the
		// content.
		showLoadingComposite();
	}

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
	 * updateLoadedComposite runs on every call, including the first, because the content already
	 * exists. The other two panels are then hidden.
	 */
	final protected void showLoadedComposite() {
		if (isDisposed()) return;
		updateLoadedComposite();
		errorComposite.setVisible(false);
		loadingComposite.setVisible(false);
		loadedComposite.setVisible(true);
	}
	
	protected void updateLoadedComposite() {
		// Subclasses may refresh the loaded content here.
	}

	protected abstract FontAwareComposite createLoadedComposite(Composite parent, FormToolkit toolkit);

	protected void showErrorCompositeInSwtThread(final String message, final Throwable e) {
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
	 * Picks the text in this order: a message that is not blank, then e's localized message if not
	 * blank, then the generic text. The label is updated on every call.
	 */
	public void showErrorComposite(final String message, final Throwable e) {
		if (isDisposed()) return;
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
		
		updateErrorComposite(message2);
		loadedComposite.setVisible(false);
		loadingComposite.setVisible(false);
		errorComposite.setVisible(true);
	}

	private void updateErrorComposite(String message2) {
		lblErrorMessage.setText(message2);
		// layout(true) throws away cached sizes, so the wrapped label is measured again for the
		// new text.
		lblErrorMessage.getParent().layout(true);		
	}

	private FontAwareComposite createErrorComposite(Composite parent,
			FormToolkit toolkit) {
		final FontAwareComposite main = new FontAwareComposite(parent, SWT.NONE);
		toolkit.adapt(main);
		
		// This placeholder text is never shown, because the error panel becomes visible only in
		// showErrorComposite, after setText.
		lblErrorMessage = new MyLabel(main, "Error", 
				SWT.WRAP | SWT.CENTER, toolkit);
		lblErrorMessage.setFont(SWT.NONE, SWT.BOLD);
		lblErrorMessage.setForeground(ResourceGetter.getRedWarningColor());

		final FormLayout layout = new FormLayout();
		layout.spacing = 5;
		FormData data;

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		lblErrorMessage.setLayoutData(data);
		
		main.setLayout(layout);
		return main;
	}
	
	/**
	 * The content panel is made visible as well, so the bar appears on top of it. There is no
	 * disposal or thread check here, so this must run on the UI thread.
	 */
	public void showLoadingComposite() {
		errorComposite.setVisible(false);
		loadedComposite.setVisible(true);
		loadingComposite.setVisible(true);
	}
	
	private FontAwareComposite createLoadingComposite(Composite parent, FormToolkit toolkit) {
		// FillLayout stretches the bar to fill the panel, and pack() gives the panel the bar's
		// preferred size, which the constructor uses to centre it.
		final FontAwareComposite main = new FontAwareComposite(parent, SWT.NO_BACKGROUND);
		
		main.setLayout(new FillLayout());
		new ProgressBar(main, SWT.INDETERMINATE | SWT.SMOOTH);
		
		main.pack();
		return main;
	}

	public IProgressMonitor2 getProgressMonitor() {
		return callback;
	}
}
