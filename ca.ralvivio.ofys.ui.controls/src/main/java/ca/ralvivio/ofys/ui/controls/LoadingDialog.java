package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;

import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;

	/**
	 * Display the information about a reading process.
	 * The user cannot use the program like a standard status bar.
	 */
	public class LoadingDialog
	{
		
		/**
		 * The "ANNULER" word translated, used by the button.
		 */
		private static final String ANNULER = Messages.getString("LoadingDialog.ANNULER");//$NON-NLS-1$
		/**
		 * The "CHARGEMENT" word translated, used by the dialog when no title is set.
		 */
		private static final String CHARGEMENT = Messages.getString("LoadingDialog.CHARGEMENT");//$NON-NLS-1$
		/**
		 * The "READING_DATA" word translated, used by the dialog when no text is set.
		 */
		private static final String READING_DATA = Messages.getString("LoadingDialog.READING_DATA");//$NON-NLS-1$
		
		/**
		 * The SWT shell showing the process.
		 */
		protected Shell shell;
		/**
		 * The white Color.
		 */
		protected Color white;
		/**
		 * The timer running the flash.
		 */
		protected static Timer time;
		/**
		 * The task run by the flash timer.
		 */
		protected static TimerTask task;
		/**
		 * The label with the moving text
		 */
		protected static Label lblNote;
		/**
		 * The progress bar
		 */
		protected static ProgressBar bar;
		/**
		 * The bar's progression in %, used to choose an initial progression when setted.
		 */
		protected static int progression = 0;
		/**
		 * The progress bar is in flash mode or not.
		 */
		private static boolean flashIt = false;
		/**
		 * The bar is cancelled or not, used to stop the process.
		 */
		static boolean cancelled = false;
		/**
		 * The title of the dialog, used to not have the chargement word when a title is set.
		 */
		private String titre = ""; //$NON-NLS-1$
		/**
		 * The default display.
		 */
		protected Display display = Display.getDefault();
		/**
		 * If the button to cancel the process must be showed.
		 */
		private boolean showCancelButton;
	
		/**
		 * Constructs the loading dialog with the given title.
		 * @param titre is the dialog title.
		 */
		public LoadingDialog(final String titre)
		{
			this(titre, false);
		}
	


		/**
		 * Constructs the loading dialog with the given title.
		 * @param titre is the dialog title.
		 * @param showCancelButton if the cancel process button must be shown. If yes, then the button cancelled set to true when the button clicked.
		 */
		public LoadingDialog(final String titre, final boolean showCancelButton)
		{
			this.showCancelButton = showCancelButton;
			// The state below is static and shared by every dialog, so a new dialog clears the
			// cancel flag and progression of any dialog already showing.
			cancelled = false;
			progression = 0;
			this.titre = titre;
		}

		/**
		 * Constructs the loading dialog with SWT.INDETERMINATE progress bar.
		 * @param parent optional the parent who listen the progression of this process.
		 */
		public LoadingDialog(final Shell parent)
		{
			cancelled = false;
			progression = 0;
			// The shell is only built and opened when a usable parent is given. syncExec builds it
			// on the UI thread and waits until it is open.
			if (parent != null && !parent.isDisposed())
				display.syncExec(new Runnable(){
					public void run() {
						start(parent, SWT.INDETERMINATE);
					}
				});
			
		}
		
		
		

		/**
		 * Constructs the loading dialog with a given progressBarStyle progress bar and with the given title.
		 * @param titre the header text.
		 * @param parent optional the parent who listen the progression of this process.
		 * @param progressBarStyle optional, the progress bar style. See SWT.*
		 * @see #LoadingDialog(Shell)
		 */
		public LoadingDialog(final String titre, final Shell parent, final int progressBarStyle)
		{
			this.titre = titre;
			cancelled = false;
			// Only this constructor turns wrap-around back on, for every dialog, in case
			// setMustRestartAtZero(false) was called earlier.
			mustRestartAtZero = true;
			progression = 0;
			if (parent != null && !parent.isDisposed())
				display.syncExec(new Runnable(){
					public void run() {
						start(parent, progressBarStyle);
					}
				});
			
		}
		
		
		/**
		 * Constructs the loading dialog with a given progressBarStyle progress bar.
		 * @param parent the parent who listen the progression of this process.
		 * @param progressBarStyle the progress bar style. See SWT.*
		 * @see #LoadingDialog(Shell)
		 */
		public LoadingDialog(final Shell parent, final int progressBarStyle)
		{
			cancelled = false;
			progression = 0;
			if (parent != null && !parent.isDisposed())
				display.syncExec(new Runnable(){
					public void run() {
						start(parent, progressBarStyle);
					}
				});
			
		}
		/**
		 * Starts the loading dialog with a given parent and progress bar style.
		 * @param parent the parent who listen the progression of this process.
		 * @param progressBarStyle the progress bar style. See SWT.*
		 */
		public void start(final Shell parent, final int progressBarStyle)
		{
			// The shell is modal to the application, so the user cannot work in other windows
			// while it is open. Like every widget call here, this must run on the UI thread.
			shell = new Shell(parent, SWT.APPLICATION_MODAL);
			// A null title throws here; the constructors that take no title leave it empty, so the
			// default caption is used.
			shell.setText(titre.length() == 0 ? CHARGEMENT : titre);
	
			shell.setLayout(new FormLayout());
	
			bar = new ProgressBar(shell, progressBarStyle);
	
			lblNote = new Label(shell, SWT.NONE);
			white = new Color(display, 255, 255, 255);
	
			bar.setBackground(white);
			lblNote.setText(titre.length() == 0 ? READING_DATA : titre);
			lblNote.setBackground(white);
	
			Button btnCancel = null;
			if (showCancelButton)
			{
				btnCancel = new Button(shell, SWT.PUSH);
				btnCancel.setText(ANNULER);
				btnCancel.addSelectionListener(new SelectionAdapter(){
					@Override
					public void widgetSelected(final SelectionEvent event) {
						// Only records the request; the working code must poll isCancelled() and
						// stop itself.
						cancelled = true;
					}
				});
			}
			shell.setBackground(white);
			shell.addPaintListener(new PaintListener() {
				/**
				 * {@inheritDoc}
				 */
				public void paintControl(final PaintEvent e) {
					e.gc.drawRectangle(0, 0, shell.getSize().x, shell.getSize().y);
				}
			});
	
			// Each start creates a new Color, which must be disposed; it is freed together with
			// the shell.
			shell.addDisposeListener(new DisposeListener() {
				/**
				 * {@inheritDoc}
				 */
				public void widgetDisposed(final DisposeEvent e) {
					white.dispose();
				}
			});
			FormData data = new FormData();
			// The bar and the note sit 50 pixels from each side, or end 5 pixels before the cancel
			// button when it is shown.
			data.left = new FormAttachment(0, 50);
			if (!showCancelButton)
				data.right = new FormAttachment(100, -50);
			else
				data.right = new FormAttachment(btnCancel, -5);
			data.top = new FormAttachment(0, 17);
			bar.setLayoutData(data);
			data = new FormData();
			data.left = new FormAttachment(0, 50);
			if (!showCancelButton)
				data.right = new FormAttachment(100, -50);
			else
				data.right = new FormAttachment(btnCancel, -5);
			data.top = new FormAttachment(bar, 3);
			lblNote.setLayoutData(data);
	
			if (showCancelButton && btnCancel != null)
			{
				data = new FormData();
				data.right = new FormAttachment(100, -50);
				data.top = new FormAttachment(0, 17);
				btnCancel.setLayoutData(data);
	
			}
			shell.pack();
			// The fixed size replaces the packed size.
			shell.setSize(400, 60);
			// Centers over the parent: a parent at x=100 and 1000 wide gives 100 + (1000 - 400) /
			// 2 = 400.
			shell
					.setLocation(parent.getLocation().x
							+ (parent.getSize().x - shell.getSize().x) / 2, parent
							.getLocation().y
							+ (parent.getSize().y - shell.getSize().y) / 2);
			shell.open();
					
		}
		
		
		/**
		 * Starts the loading dialog with the given parent and the SWT.INDETERMINATE style.
		 * @param parent the parent who listen the progression of this process.
		 */
		public void start(final Shell parent)
		{
			start(parent, SWT.INDETERMINATE);
		}
	
		
		
		
		/**
		 * Flashes the note by adding  a "." each end of cycle.
		 */
		public static void flashNote()
		{
			setFlashIt(true);
	
			task = new TimerTask() {
				int cts = 0;
	
				/**
				 * {@inheritDoc}
				 */
				public void run() {
					// The timer ends itself on the next tick once flashing is turned off or the
					// label is cleared or disposed.
					if (!isFlashIt() || lblNote == null || lblNote.isDisposed())
					{
						time.cancel();
						return;
					}
					// TimerTask runs on the timer thread, so the label is changed on the UI
					// thread.
					Display.getDefault().syncExec(new Runnable() {
						/**
						 * {@inheritDoc}
						 */
						public void run() {
							// The first 51 ticks each add a dot and the 52nd clears the text, so
							// the cycle lasts about 10.4 s at 200 ms per tick.
							if (cts++ > 50 && (lblNote != null && !lblNote.isDisposed()))
							{
								cts = 0;
								lblNote.setText(""); //$NON-NLS-1$
							}
	
							else
								if (lblNote != null && !lblNote.isDisposed())
									lblNote.setText(lblNote.getText() + "."); //$NON-NLS-1$
						}
					});
				}
			};
			if (time != null)
				time.cancel();
			time = new Timer();
			// First tick after 210 ms, then every 200 ms.
			time.scheduleAtFixedRate(task, 210,200);
		}
	
		/**
		 * Sets the note to display.
		 * @param note the note (Text) to display.
		 */
		public static void setNote(final String note)
		{
			Display.getDefault().syncExec(new Runnable() {
				/**
				 * {@inheritDoc}
				 */
				public void run() {
	
					if (lblNote != null && !lblNote.isDisposed())
						lblNote.setText(note);
				}
			});
		}
		
		
		/**
		 * Appends a "." to the end of the note, clearing it first once it is longer than 50 characters.
		 */
		public static void setNoteProgression()
		{
			Display.getDefault().syncExec(new Runnable() {
				/**
				 * {@inheritDoc}
				 */
				public void run() {
	
					if (lblNote != null && !lblNote.isDisposed())
					{
						String s = lblNote.getText();
						// A note of 51 characters becomes ".".
						if (s.length() > 50)
							s = ""; //$NON-NLS-1$
						lblNote.setText(s + "."); //$NON-NLS-1$
					}
	
				}
			});
		}
	
		
		/**
		 * Sets the bar maximum and minimum values.
		 * @param max the bar maximum value (limit) to set.
		 * @param min the bar minimum value
		 */
		public static void setBarMaxMin(final int max, final int min)
		{
			// Not run through syncExec: it must be called on the UI thread, and after start, since
			// bar is null until then and again after stop.
			bar.setMaximum(max);
			bar.setMinimum(min);
		}
	
		
		
		/**
		 * True if the bar always restart at zero %.
		 */
		static boolean mustRestartAtZero = true;
	
		
		/**
		 * Sets the bar always restart at zero %.
		 * @param mustRestartAtZero true if the bar must always restart at zero %, otherwise false.
		 */
		public static final void setMustRestartAtZero(final boolean mustRestartAtZero) {
			LoadingDialog.mustRestartAtZero = mustRestartAtZero;
		}
	
		
		
		
		/**
		 * Adds a progression value to the current progression. If the current progression is greater than 99%, then the progression restart at 1% (if mustRestartAtZero is set to true). 
		 * @param percent the progression value in % to add to the current one.
		 * @see #setMustRestartAtZero(boolean)
		 */
		public static void addProgression(final int percent)
		{
			// The sum is kept on the calling thread; the UI update below reads it back.
			progression += percent;
	
			// Example: 95 + 10 = 105, which is over 99, so the bar shows 1 rather than 0. With
			// wrap-around off the value keeps growing.
			if (progression > 99 && mustRestartAtZero)
				progression = 1;
	
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
	
					if (bar != null && !bar.isDisposed())
						bar.setSelection(progression);
				}
			});
		}
		
		
		/**
		 * Sets the bar progression to a given percent's value, that does not have any value control.
		 * @param percent the progression value.
		 */
		public static void setProgression(final int percent)
		{
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
	
					if (bar != null && !bar.isDisposed())
						bar.setSelection(percent);
	
				}
			});
		}
	
		/**
		 * Stops the loading dialog by closing the shell.
		 */
		public void stop()
		{
			// Stops the flash timer before the label it writes to goes away.
			if (time != null)
				time.cancel(); // cancel the timer for flashing stop
			if (shell != null && !shell.isDisposed())
			{
				// Must run on the UI thread.
				shell.close();
				// The static updaters skip null widgets, so later calls from the worker do
				// nothing, except setBarMaxMin, which does not check.
				bar = null;
				lblNote = null;
				shell.dispose();
			}
		}
		
	
		
		/**
		 * Retrieves the Dialog's shell.
		 * @return the loading dialog's shell.
		 */
		public Shell getShell() {
			return shell;
		}
		
	
		/**
		 * Retrieves the progress bar.
		 * @return the progress bar.
		 */
	
		public static ProgressBar getBar() {
			return bar;
		}
		
	
		/**
		 * Checks if the flash is active or not.
		 * @return true if the flash is active, otherwise false.
		 */
		public static boolean isFlashIt() {
			return flashIt;
		}
		
	
		/**
		 * Sets the flash to the given state.
		 * @param flashIt true to active the flash, otherwise to false.
		 */
		public static void setFlashIt(final boolean flashIt) {
			LoadingDialog.flashIt = flashIt;
		}
		
	
		/**
		 * Checks if the process is cancelled by the user (using the Cancel button).
		 * @return true if the process is cancelled, otherwise false.
		 */
		public static boolean isCancelled() {
			return cancelled;
		}
		
	
		
	}
