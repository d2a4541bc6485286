/*
 * A modal dialog that shows a number converted by an INumberConverter in a ComplexNumberText, with
 * the target unit beside it and OK and cancel buttons. Callers construct it, call setValue with a
 * number in the source unit, call open, which blocks until the shell is disposed, then read
 * getValue, which converts the result back. OK, or Enter in the field, stores the parsed number;
 * cancel, or Escape, stores null; both close the shell.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.controls.Messages;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EnglishSystemDialog {
	private static final String SYSTEN_ANGLAIS = Messages
			.getString("EnglishSystemDialog.SYSTEN_ANGLAIS");
	private static final String OK = Messages
			.getString("OK");
	private static final String ANNULER = Messages
			.getString("ANNULER");

	private ComplexNumberText txtValue;
	private final INumberConverter converter;
	private Label lblTo;
	/**
	 * Holds the number in the displayed unit after setValue or ok and null after cancel; getValue
	 * converts it back to the source unit.
	 */
	private Number value;

	private final Shell dialog;

	public EnglishSystemDialog(final Shell parent,
			final INumberConverter converter) {
		super();
		if (parent == null) {
			throw new NullPointerException("parent");
		}
		if (converter == null) {
			throw new NullPointerException("converter");
		}
		// APPLICATION_MODAL blocks input to the application's other shells while this one is open.
		dialog = new Shell(parent, SWT.APPLICATION_MODAL | SWT.TITLE | SWT.BORDER);
		this.converter = converter;
		dialog.setText(SYSTEN_ANGLAIS);
		createControls(dialog);
		dialog.pack();
		// This fixed size replaces the size that pack computed.
		dialog.setSize(300, 125);
		UI.centerComposite(dialog, parent);
	}

	private void createControls(Composite parent) {
		FormLayout layout = new FormLayout();

		layout.marginHeight = 10;
		layout.marginWidth = 10;
		layout.spacing = 5;

		parent.setLayout(layout);

		txtValue = new ComplexNumberText(parent, SWT.NONE);
		lblTo = new Label(parent, SWT.NONE);
		lblTo.setText(converter.getToUnitText());
		Button btnOk = new Button(parent, SWT.PUSH);
		btnOk.setText(OK);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				ok();
			}
		});
		Button btnCancel = new Button(parent, SWT.PUSH);
		btnCancel.setText(ANNULER);

		txtValue.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent e) {
				// Setting doit to false keeps Enter or Escape from also reaching the text field.
				boolean hasDoneCR = ((e.keyCode == SWT.KEYPAD_CR) || (e.keyCode == SWT.CR));
				if (hasDoneCR) {
					e.doit = false;
					ok();
				} else if (e.character == SWT.ESC) {
					e.doit = false;
					cancel();
				}
			}

		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent arg0) {
				cancel();
			}
		});

		// The buttons share the bottom edge, OK from 5% to 48% of the width and cancel from 52% to
		// 95%; the text spans 5% to 75% at the top, and the unit label sits to its right 2 pixels
		// lower.
		FormData data = new FormData();
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(52);
		data.right = new FormAttachment(95);

		btnCancel.setLayoutData(data);

		data = new FormData();
		data.bottom = new FormAttachment(100);
		data.left = new FormAttachment(5);
		data.right = new FormAttachment(48);

		btnOk.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(5);
		data.right = new FormAttachment(75);

		txtValue.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(0, 2);
		data.left = new FormAttachment(76);
		data.right = new FormAttachment(95);

		lblTo.setLayoutData(data);

	}

	void ok() {
		// Text that does not parse gives null, the same result as cancel.
		value = txtValue.getNumber();
		dialog.close();
	}

	void cancel() {
		value = null;
		dialog.close();
	}

	public void setValue(final Number value) {
		this.value = value;
		if (!dialog.isDisposed()) {
			// The value is converted for display, then replaced by what the field parses back, so
			// value stays in the displayed unit. With CmToInchConverter, 2.54 shows about 1.0 and
			// getValue divides that back to about 2.54.
			txtValue.setNumber(converter.convert(value == null ? null : value
					.doubleValue()));
			this.value = txtValue.getNumber();
		}
	}

	public Double getValue() {
		return converter.inverse(value == null ? null : value.doubleValue());
	}

	public Shell getDialog() {
		return dialog;
	}
	
	public void open() {
		dialog.open();
		Display display = dialog.getDisplay();
		// Runs the event loop until the shell is disposed, which a plain close does, so open
		// returns only after ok, cancel or close.
		while (!dialog.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}
	
	public void close() {
		dialog.close();
	}
}
