/*
 * Asks the user a question in a modal dialog: one label per description line, a text box prefilled
 * with the default answer, and OK and Annuler buttons. The constructor builds every widget. open()
 * packs the dialog, centres it and blocks until it closes. oki stores the typed text and sets
 * buttonClicked to 0, and cancel sets it to 1. The caller reads getButtonClicked and getAnswer
 * after open() returns.
 */
package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Creer une fenetre avec question et reponse
 * 
 */
public class AskTextQuestionDialog {

	private final static Logger logger = Logger.getLogger(AskTextQuestionDialog.class.getName());

	private Shell dialog;
	private FormToolkit toolkit;
	private String title;
	private String[] description;
	private String answer;
	/**
	 * Stays -1 when the dialog is closed through its title bar instead of a button or key.
	 */
	private int buttonClicked = -1;
	private MyText textBox;

	/**
	 * Construit une nouvelle question
	 * 
	 * @param parent
	 * @param defaultAnswer
	 * @param title
	 * @param description
	 */
	public AskTextQuestionDialog(Shell parent, String defaultAnswer, String title, String... description) {
		this.title = title;
		this.description = description;
		// The answer starts as the default, so after a cancel getAnswer still returns the default
		// unchanged.
		this.answer = defaultAnswer;
		createDialog(parent);
	}

	private void createDialog(Shell parent) {
		this.dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		this.dialog.setText(title == null ? "" : title);

		Color white = ResourceGetter.getColor(255, 255, 255);
		// Ties the white colour to the dialog's lifetime.
		ResourceGetter.linkResourceWithWidgetLife(white, this.dialog);
		this.dialog.setBackground(white);

		FormLayout layout = new FormLayout();
		layout.marginBottom = 5;
		layout.marginTop = 5;
		layout.marginLeft = 5;
		layout.marginRight = 5;
		layout.spacing = 5;
		dialog.setLayout(layout);

		this.toolkit = UI.createToolKit(dialog);

		createChilds(dialog);
	}

	/**
	 * @return the buttonClicked
	 */
	public int getButtonClicked() {
		return buttonClicked;
	}

	/**
	 * @return the answer
	 */
	public String getAnswer() {
		return answer;
	}

	private void createChilds(Shell parent) {
		MyLabel[] lblDesc = new MyLabel[description.length];
		// One label per description string; an empty description list gives no labels.
		for (int i = 0; i < description.length; i++) {
			lblDesc[i] = new MyLabel(parent, description[i], SWT.NONE, toolkit);
		}
		textBox = new MyText(parent, toolkit);
		if (answer != null) {
			textBox.setText(answer);
		}
		MyButton btnOki = new MyButton(parent, "OK", SWT.PUSH, toolkit);
		MyButton btnCancel = new MyButton(parent, "Annuler", SWT.PUSH, toolkit);

		textBox.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter in the text box acts as OK and Escape as Cancel, handled on key press.
				if (UI.CR(e)) {
					oki();
				} else if (UI.ESC(e)) {
					cancel();
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});

		btnCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				cancel();
			}
		});

		btnOki.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				oki();
			}
		});

		// Stacks the labels: the first at the top, and each later one 5 px below the previous.
		Control last = null;
		for (MyLabel lbl : lblDesc) {
			if (last == null) {
				FormData data = new FormData();
				data.top = new FormAttachment(0);
				data.left = new FormAttachment(0);
				lbl.setLayoutData(data);
			} else {
				FormData data = new FormData();
				data.top = new FormAttachment(last, 5);
				data.left = new FormAttachment(0);
				lbl.setLayoutData(data);
			}
			last = lbl.getControl();
		}

		// With no description labels, the text box takes the top position itself.
		if (last == null) {
			FormData data = new FormData();
			data.top = new FormAttachment(0);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			textBox.setLayoutData(data);
		} else {
			FormData data = new FormData();
			data.top = new FormAttachment(last, 5);
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			textBox.setLayoutData(data);
		}

		FormData data = new FormData();
		data.top = new FormAttachment(textBox.getControl(), 10);
		// OK spans the left 49 % of the width, and Annuler runs from 2 px right of OK to the right
		// edge.
		data.right = new FormAttachment(49);
		data.left = new FormAttachment(0);
		btnOki.setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(textBox.getControl(), 10);
		data.left = new FormAttachment(btnOki.getControl(), 2);
		data.right = new FormAttachment(100);
		btnCancel.setLayoutData(data);
	}

	/**
	 * Cancel
	 */
	protected void cancel() {
		buttonClicked = 1;
		dialog.close();
	}

	/**
	 * Valider
	 */
	protected void oki() {
		buttonClicked = 0;
		// The answer is read from the text box only here, so only OK changes it.
		answer = textBox.getText();
		dialog.close();

	}

	/**
	 * Ouvrir
	 */
	public void open() {
		dialog.pack();
		UI.centerComposite(dialog, dialog.getParent());
		dialog.open();
		UI.waitForWindowToClose(dialog);
	}

}
