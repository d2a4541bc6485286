/*
 * Shows an image in a modal window and lets the user type the characters it contains; the result
 * is the label text plus the typed input in upper case. The constructor builds the controls, opens
 * the shell and runs its own event loop, so it returns only once the window is closed, after which
 * the caller reads getText. OK, Enter and Cancel all dispose the image passed in and close the
 * window, and Cancel also clears the result.
 */
package ca.ralvivio.ofys.ui.scan.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class HumanOCRDialog {

	private static final String RECONNAISSANCE_DE_CARACTERES = Messages.getString("HumanOCRDialog.RECONNAISSANCE_DE_CARACTERES", new String[0]); //$NON-NLS-1$
	private static final String OK = Messages.getString("HumanOCRDialog.OK", new String[0]); //$NON-NLS-1$
	private static final String ANNULER = Messages.getString("HumanOCRDialog.ANNULER", new String[0]); //$NON-NLS-1$

	private final Shell shell;
	/**
	 * Holds the result read by getText: the label text plus the upper-cased input, or an empty
	 * string after Cancel.
	 */
	private String text = new String();

	public HumanOCRDialog(final Display parent, final FormToolkit toolkit,  final Image image, final String initialText, final String initialValue) {
		this.shell = new Shell(parent,SWT.DIALOG_TRIM|SWT.APPLICATION_MODAL);
		this.shell.setText(RECONNAISSANCE_DE_CARACTERES);
		// Centres a window sized to the image plus 20 pixels of width and 100 of height for the
		// controls. For example, a 1920-wide display and a 400-wide image give x = (1920 - 400 -
		// 20) / 2 = 750 and a width of 420.
		this.shell.setBounds((parent.getBounds().width - image.getBounds().width  - 20)/2, (parent.getBounds().height - image.getBounds().height - 100)/2, image.getBounds().width + 20, image.getBounds().height + 100);

		this.createControls(this.shell, toolkit, image, initialText, initialValue);

		final Color white = new Color(parent, 255, 255, 255);
		this.shell.setBackground(white);

		this.shell.open();

		// Blocks the caller here, dispatching events until a button, Enter or the window's title
		// bar closes the shell.
		while(!this.shell.isDisposed()) {
			if (!Display.getDefault().readAndDispatch()) {
				Display.getDefault().sleep();
			}
		}

		// The colour is freed only after the loop, because the shell uses it as its background for
		// as long as it is open.
		white.dispose();
	}

	private void createControls(final Shell parent, final FormToolkit toolkit, final Image image, final String initialText, final String initialValue) {
		final FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginHeight = 5;
		layout.marginWidth = 10;
		parent.setLayout(layout);

		final Canvas canvas = new Canvas(parent, SWT.NONE);
		canvas.setBackgroundImage(image);
		canvas.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(final PaintEvent e) {
				e.gc.drawImage(image, 0, 0);
			}

		});

		final MyButton btnOk = new MyButton(parent, OK, SWT.PUSH, toolkit);
		btnOk.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// The dialog takes over the image: closing by button or Enter disposes it, so the
				// caller must not use it afterwards. Closing from the title bar leaves it
				// undisposed.
				canvas.getBackgroundImage().dispose();
				HumanOCRDialog.this.shell.close();
			}

		});

		final MyButton btnCancel = new MyButton(parent, ANNULER, SWT.PUSH, toolkit);
		btnCancel.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(final SelectionEvent e) {
				// Cancel discards whatever was typed, so getText returns an empty string.
				HumanOCRDialog.this.text = new String();
				canvas.getBackgroundImage().dispose();
				HumanOCRDialog.this.shell.close();
			}

		});

		final MyLabel lblInitialText = new MyLabel(parent, initialText, SWT.NONE, toolkit);

		final MyText txtText = new MyText(parent, toolkit, SWT.NONE);
		// Set before the listener is added, so text is filled here from the initial value.
		if (initialValue != null) {
			txtText.setText(initialValue);
			this.text = lblInitialText.getText()+txtText.getText().toUpperCase();
		}
		txtText.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(final ModifyEvent e) {
				// Recomputed on every edit, so the result follows the field; e.g. label AB with
				// 12c typed gives AB12C.
				HumanOCRDialog.this.text = lblInitialText.getText()+txtText.getText().toUpperCase();
			}

		});
		txtText.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(final KeyEvent e) {
				// Enter accepts like OK and keeps the current text.
				if (e.keyCode == SWT.KEYPAD_CR || e.keyCode == SWT.CR) {

					canvas.getBackgroundImage().dispose();
					HumanOCRDialog.this.shell.close();
				}
			}

		});

		// The canvas is fixed to the image size at the top left, and the label and text field sit
		// below it with the field stretched to the right edge. OK and Cancel, 80 pixels wide each,
		// are right-aligned under the field, with Cancel to the left of OK.
		FormData data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(0);
		data.right = new FormAttachment(0, image.getBounds().width);
		data.bottom = new FormAttachment(0, image.getBounds().height);
		canvas.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(0);
		data.top = new FormAttachment(canvas);
		lblInitialText.setLayoutData(data);

		data = new FormData();
		data.left = new FormAttachment(lblInitialText.getControl());
		data.top = new FormAttachment(canvas);
		data.right = new FormAttachment(100);
		txtText.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtText.getControl());
		data.right = new FormAttachment(100);
		data.width = 80;
		btnOk.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(txtText.getControl());
		data.right = new FormAttachment(btnOk.getControl());
		data.width = 80;
		btnCancel.setLayoutData(data);

		txtText.setFocus();
	}

	public String getText() {
		return this.text;
	}

	/**
	 * Once the constructor has returned this is true, since its loop only ends after the shell is
	 * disposed.
	 */
	public boolean isDisposed () {
		return this.shell.isDisposed ();
	}


}
