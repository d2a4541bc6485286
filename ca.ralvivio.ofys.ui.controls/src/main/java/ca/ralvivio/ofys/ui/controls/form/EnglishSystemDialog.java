/*
 * Shows a modal dialog in which a number is displayed and edited in the converter's target unit,
 * then handed back in the source unit. The expected order is setValue to load and convert the
 * starting number, then open, which blocks in an event loop until the shell is disposed, then
 * getValue to read the result. OK, Enter and keypad Enter store the field's number; Cancel and
 * Escape store null; all of them close the shell.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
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
	private final static String SYSTEN_ANGLAIS = Messages.getString("EnglishSystemDialog.SYSTEN_ANGLAIS"); //$NON-NLS-1$
	private final static String OK = Messages.getString("OK"); //$NON-NLS-1$
	private final static String ANNULER = Messages.getString("ANNULER"); //$NON-NLS-1$
	
	private Shell dialog;
	private ComplexNumberText txtValue;
	private INumberConverter converter;
	private Label lblTo;
	private Number value;
	
	public EnglishSystemDialog(Shell parent, INumberConverter converter) {
		super();
		if(parent == null) {
			throw new NullPointerException("parent"); //$NON-NLS-1$
		}
		if(converter == null) {
			throw new NullPointerException("converter"); //$NON-NLS-1$
		}
		this.dialog = new Shell(parent, SWT.BORDER | SWT.TITLE | SWT.APPLICATION_MODAL);
		this.converter = converter;
		this.dialog.setText(SYSTEN_ANGLAIS);
		createControls(this.dialog);
		this.dialog.pack();
		// The fixed size replaces the size that pack computed.
		this.dialog.setSize(300, 125);
		UI.centerComposite(this.dialog, parent);
	}
	
	private void createControls(Composite parent) {
		FormLayout fl = new FormLayout();
		fl.marginHeight = 10;
		fl.marginWidth = 10;
		fl.spacing = 5;
		parent.setLayout(fl);
		this.txtValue = new ComplexNumberText(parent, SWT.NONE);
		this.lblTo = new Label(parent, SWT.NONE);
		this.lblTo.setText(converter.getToUnitText());
		Button btnOk = new Button(parent, SWT.PUSH);
		btnOk.setText(OK);
		btnOk.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ok();
			}
		});
		Button btnCancel = new Button(parent, SWT.PUSH);
		btnCancel.setText(ANNULER);
		
		txtValue.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				// doit is cleared so the Enter or Escape key is not processed further by the text
				// field.
				boolean hasDoneCR = e.keyCode == SWT.CR || e.keyCode == SWT.KEYPAD_CR;
				if(hasDoneCR) {
					e.doit = false;
					ok();
				}
				else if(e.character == SWT.ESC) {
					e.doit = false;
					cancel();
				}
				
			}
		});
		
		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				cancel();
			}
		});
		
		// Both buttons sit on the bottom row, OK from 5% to 48% of the width and Cancel from 52%
		// to 95%; the value field spans 5% to 75% at the top, with the unit label beside it,
		// offset 2 pixels to line up with the text.
		FormData fd = new FormData();
		fd.bottom = new FormAttachment(100);
		fd.left = new FormAttachment(52);
		fd.right = new FormAttachment(95);
		btnCancel.setLayoutData(fd);
		fd = new FormData();
		fd.bottom = new FormAttachment(100);
		fd.left = new FormAttachment(5);
		fd.right = new FormAttachment(48);
		btnOk.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(0);
		fd.left = new FormAttachment(5);
		fd.right = new FormAttachment(75);
		this.txtValue.setLayoutData(fd);
		fd = new FormData();
		fd.top = new FormAttachment(0, 2);
		fd.left = new FormAttachment(76);
		fd.right = new FormAttachment(95);
		this.lblTo.setLayoutData(fd);
	}
	
	private void ok() {
		// A field that does not hold a parsable number gives null here, the same result as
		// cancelling.
		value = this.txtValue.getNumber();
		dialog.close();
	}
	
	private void cancel() {
		value = null;
		dialog.close();
	}
	
	/**
	 * value first takes v, then, while the shell is alive, is replaced by the converted number as
	 * the field reads it back, so it is kept in the target unit; with a cm-to-inch converter,
	 * setValue(10) shows 3.9 and stores 3.9.
	 */
	public void setValue(Number v) {
		value = v;
		if(!dialog.isDisposed()) {
			this.txtValue.setNumber(converter.convert(v == null ? null : Double.valueOf(v.doubleValue())));
			value = this.txtValue.getNumber();
		}
	}
	
	public Double getValue() {
		// Inverts the stored target-unit value and rounds it to two decimals, and null stays null;
		// continuing the example, 3.9 inverts to 9.9, and rounding keeps 9.9.
		Double d = converter.inverse(value == null ? null : Double.valueOf(value.doubleValue()));
		if(d != null) {
			d = roundSmallNumber(d, 2);
		}
		return d;
	}
	
	private static double roundSmallNumber(double d, int digit) {
		if(digit < 0) {
			throw new IllegalArgumentException();
		}
		// Scales by 10^digit, rounds half up to a long and divides back; 9.906 with digit 2
		// becomes 990.6, then 991, then 9.91. Math.round saturates at the long range, so a very
		// large d is not preserved.
		long factor = (long)Math.pow(10, digit);
		d = d * factor;
		long tmp = Math.round(d);
		return (double)tmp / factor;
	}
	
	public Shell getDialog() {
		return this.dialog;
	}
	
	public void open() {
		this.dialog.open();
		Display display = dialog.getDisplay();
		// Closing through ok, cancel or close disposes the shell, which ends this loop and lets
		// open return.
		while(!dialog.isDisposed()) {
			if(!display.readAndDispatch()) {
				display.sleep();
			}
		}
	}
	
	public void close() {
		this.dialog.close();
	}
}
