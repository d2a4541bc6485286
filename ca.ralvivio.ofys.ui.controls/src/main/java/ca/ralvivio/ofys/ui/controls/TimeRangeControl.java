/*
 * Builds a small composite for entering a time range: a title label above two TimeText fields
 * joined by a "_" separator, all placed with a FormLayout. The constructor creates the widgets and
 * then chains their FormData so that each one sits after the previous one. Callers position the
 * whole group with setLayoutData and call dispose to release the background color if one is held.
 * main opens a shell with one control, runs the event loop until the shell closes, then disposes
 * the control and the display.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.library.ResourceGetter;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class TimeRangeControl {
	protected Color white;

	protected TimeText start;
	protected TimeText end;
	protected Label lblTitle;
	protected Label lblSep;

	protected Composite pane;

	public TimeRangeControl(Composite parent, int style) {
		this.pane = new Composite(parent, style);
		this.pane.setLayout(new FormLayout());
		this.pane.setBackground(this.white);

		this.start = new TimeText(this.pane, SWT.BORDER);
		this.start.setBackground(this.white);

		this.lblSep = new Label(this.pane, SWT.SINGLE);
		this.lblSep.setText("_");
		this.lblSep.setBackground(this.white);
		this.end = new TimeText(this.pane, SWT.BORDER);
		this.end.setBackground(this.white);

		this.lblTitle = new Label(this.pane, SWT.SINGLE);
		this.lblTitle.setBackground(this.white);
		this.lblTitle.setText(Messages.getString("HEURES"));

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		// A FormAttachment with only a numerator is a percentage of the pane, so the title starts
		// 3% in from the left edge.
		data.left = new FormAttachment(3);
		this.lblTitle.setLayoutData(data);

		data = new FormData();
		// Attaching a top side to a control puts it against that control's bottom, so all three
		// fields line up just under the title.
		data.top = new FormAttachment(this.lblTitle);
		data.left = new FormAttachment(0);
		this.start.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblTitle);
		// Each widget's left side is attached to the previous widget, chaining start, separator
		// and end from left to right.
		data.left = new FormAttachment(this.start.getControl());
		this.lblSep.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(this.lblTitle);
		data.left = new FormAttachment(this.lblSep);
		this.end.setLayoutData(data);
	}

	public void setLayoutData(Object layoutData) {
		this.pane.setLayoutData(layoutData);
	}

	public void dispose() {
		if (this.white != null) {
			ResourceGetter.dispose(this.white);
		}
	}

	public static void main(String[] args) {
		Display display = new Display();
		Shell shell = new Shell(display);
		shell.setLayout(new GridLayout(1, false));

		TimeRangeControl range = new TimeRangeControl(shell, SWT.NONE);
		shell.pack();
		shell.open();
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}

		range.dispose();

		display.dispose();
	}
}
