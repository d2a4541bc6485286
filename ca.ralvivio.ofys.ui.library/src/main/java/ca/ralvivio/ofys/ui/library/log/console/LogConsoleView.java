/*
 * Builds an Eclipse view with two tabs: a console tab showing log records and everything written
 * to System.out and System.err, and a logger tab holding a LoggerTreeControl. createPartControl
 * creates the widgets, adds a handler to the root logger, and replaces both standard streams with
 * streams that copy each byte to the previous stream while buffering it for the view. Log text and
 * flushed buffers both go through appendToConsole, which queues the append on the UI thread.
 * Disposing the parent removes the handler and stops the buffering.
 */
package ca.ralvivio.ofys.ui.library.log.console;

import ca.ralvivio.ofys.ui.library.log.LoggerTreeControl;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.ui.part.ViewPart;

public class LogConsoleView extends ViewPart {

	/**
	 * Labels for the level combo; entry i must match levels[i], since the selection index picks
	 * the level directly.
	 */
	private static String[] levelsText = new String[] { "Off", "Severe", "Warning", "Info", "Config", "Fine", "Finer", "Finest", "All" };

	/**
	 * Parallel to levelsText: choosing "Warning" gives index 2 and so Level.WARNING.
	 */
	private static Level[] levels = new Level[] { Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.CONFIG, Level.FINE, Level.FINER, Level.FINEST, Level.ALL };

	private StyledText text;

	private Composite main;

	private Button btnErase;

	private Combo cmbLevel;

	private TabFolder folder;

	private TabItem consoleTab;

	private TabItem loggerTab;

	/**
	 * Receives records from the root logger; its level follows the combo.
	 */
	private ConsoleLogHandler consoleLogHandler;

	/**
	 * Wraps the System.out that was current when the view was built; serr does the same for
	 * System.err.
	 */
	private ConsoleOutputStream serr;

	private ConsoleOutputStream sout;

	/**
	 * This is a callback that will allow us to create the viewer and initialize
	 * it.
	 */
	public void createPartControl(Composite parent) {
		main = new Composite(parent, SWT.BORDER);
		main.setLayout(new FillLayout());
		folder = new TabFolder(main, SWT.NONE);
		consoleTab = new TabItem(folder, SWT.NONE);
		consoleTab.setText("Console");
		Composite consoleMain = new Composite(folder, SWT.NONE);
		consoleTab.setControl(consoleMain);

		btnErase = new Button(consoleMain, SWT.PUSH);
		btnErase.setText("effacer");
		cmbLevel = new Combo(consoleMain, SWT.PUSH);
		cmbLevel.setItems(levelsText);

		text = new StyledText(consoleMain, SWT.MULTI | SWT.V_SCROLL | SWT.READ_ONLY);

		// Layout
		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		consoleMain.setLayout(layout);

		FormData data = new FormData();
		// The erase button takes the top row from the left edge to the middle.
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(50);
		btnErase.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		// The combo starts just right of the button and runs to the right edge.
		data.left = new FormAttachment(btnErase);
		data.right = new FormAttachment(100);
		cmbLevel.setLayoutData(data);

		data = new FormData();
		// The text area sits below the button and fills the rest of the tab.
		data.top = new FormAttachment(btnErase);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.bottom = new FormAttachment(100);
		text.setLayoutData(data);

		loggerTab = new TabItem(folder, SWT.NONE);
		loggerTab.setText("Logger");
		Composite loggerMain = new Composite(folder, SWT.NONE);
		loggerTab.setControl(loggerMain);
		new LoggerTreeControl(loggerMain);
		loggerMain.setLayout(new FillLayout());

		consoleLogHandler = new ConsoleLogHandler();

		// Shows "Off" so the combo matches the handler, which starts at Level.OFF and so publishes
		// nothing until another level is chosen.
		cmbLevel.select(0);
		consoleLogHandler.setLevel(Level.OFF);

		// The root logger receives records from every logger that passes them to its parents.
		Logger.getLogger("").addHandler(consoleLogHandler);

		// Make the current out and err redirect to the text box, while still
		// writing to the original streams.
		sout = new ConsoleOutputStream(System.out);
		// With autoflush on, println, writing a byte array or writing a newline calls flush, and
		// that flush is what moves buffered text into the view.
		System.setOut(new PrintStream(sout, true));

		serr = new ConsoleOutputStream(System.err);
		System.setErr(new PrintStream(serr, true));

		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				Logger.getLogger("").removeHandler(consoleLogHandler);
				// After dispose the streams still forward bytes to the original outputs but no
				// longer buffer them for the view.
				sout.dispose();
				serr.dispose();
			}
		});

		btnErase.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Clears only the view; the original streams keep what was written to them.
				text.setText("");
			}
		});
		cmbLevel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				int selectionIndex = cmbLevel.getSelectionIndex();
				// getSelectionIndex gives -1 when no list item is selected, which would not index
				// the levels array.
				if (selectionIndex != -1) {
					consoleLogHandler.setLevel(levels[selectionIndex]);
				}
			}

		});
	}

	/**
	 * A formatter or decoder can return null; nothing is queued then.
	 */
	private void appendToConsole(final String s) {
		if (s != null) {
			// Writers to System.out may be on any thread; asyncExec queues the append on the UI
			// thread without blocking the writer.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					// The view can close between queuing and running, so a disposed widget is
					// skipped.
					if (!text.isDisposed())
						text.append(s);
				}
			});
		}
	}

	/**
	 * Formats records with SimpleFormatter and sends them to the console tab; it holds no
	 * resources, so flush and close do nothing.
	 */
	private class ConsoleLogHandler extends Handler {

		public ConsoleLogHandler() {
			setLevel(Level.OFF);
			setFormatter(new SimpleFormatter());
		}

		@Override
		public void publish(LogRecord record) {
			// isLoggable checks the handler's level and any filter before a record is formatted.
			if (isLoggable(record)) {
				appendToConsole(getFormatter().format(record));
			}
		}

		@Override
		public void flush() {
		}

		@Override
		public void close() throws SecurityException {
		}

	}

	/**
	 * Tees bytes: each write goes to the wrapped PrintStream at once and is also kept in a buffer
	 * until flush.
	 */
	private class ConsoleOutputStream extends OutputStream {

		/**
		 * Set to null by dispose, after which write and flush skip it.
		 */
		private ByteArrayOutputStream stream;

		private final PrintStream printStream;

		public ConsoleOutputStream(PrintStream printStream) {
			if (printStream == null)
				throw new NullPointerException("printStream");
			this.printStream = printStream;
			this.stream = new ByteArrayOutputStream(1000);
		}

		@Override
		public void write(int b) throws IOException {
			// The wrapped stream gets the byte first, so output still reaches it after the buffer
			// is gone.
			printStream.write(b);
			if (stream != null)
				stream.write(b);
		}

		@Override
		public void flush() throws IOException {
			printStream.flush();
			if (stream != null) {
				// Decodes the buffered bytes as UTF-8 and queues them for the view; reset
				// afterwards makes each chunk appear only once.
				appendToConsole(stream.toString("UTF-8"));
				stream.reset();
			}
		}

		@Override
		public void close() throws IOException {
			if (stream != null)
				stream.close();
			// Closing this stream also closes the wrapped original stream.
			printStream.close();
		}

		public void dispose() {
			stream = null;
		}

	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// Gives focus to the outer composite that holds both tabs.
		main.setFocus();
	}
}
