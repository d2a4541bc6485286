/*
 * Shows a modal warning text with accept and refuse buttons, then reports which button ended it.
 * The constructor creates the shell and a white color that lives as long as the shell.
 * open(String) fills the shell through createDialog, shows it and runs its own event loop, so it
 * returns only once the shell is disposed. Both ok() and cancel() close the shell, but only ok()
 * sets the flag first, so isOkPressed() read after open returns true just when accept was pressed.
 */
package ca.ralvivio.dossier.lib;

import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * <p>Title: DisclaimerDialog </p>
 * <p>Description: Dialogue d'avertissement a accepter ou a refuser </p>
 */
public class DisclaimerDialog {

  private static final String AVERTISSEMENT = Messages.getString("DisclaimerDialog.AVERTISSEMENT"); //$NON-NLS-1$

  private static final String ACCEPTER = Messages.getString("DisclaimerDialog.ACCEPTER"); //$NON-NLS-1$

  private static final String REFUSER = Messages.getString("DisclaimerDialog.REFUSER"); //$NON-NLS-1$

  private final Shell dialog;
  protected Color white;
  /**
   * Stays false after refuse, after closing through the window trim and after a failed open, so a
   * caller should treat anything but true as a refusal.
   */
  private boolean okPressed = false;

  public DisclaimerDialog(Composite parent) {
    dialog = new Shell(parent.getShell(), SWT.APPLICATION_MODAL
        | SWT.DIALOG_TRIM | SWT.RESIZE);
    dialog.setText(AVERTISSEMENT);
    // The color holds a system resource, so the dispose listener below frees it together with the
    // shell.
    white = new Color(dialog.getDisplay(), 255, 255, 255);
    dialog.addDisposeListener(new DisposeListener() {
      public void widgetDisposed(DisposeEvent event) {
        white.dispose();
      }
    });
  }

  /**
   * Ouvre le dialogue
   * @param disclaimer texte à afficher
   */
  public void open(String disclaimer) {
    try {
      createDialog(dialog, disclaimer);
      dialog.setSize(400, 450);
      UI.centerComposite(dialog, dialog.getParent());
      dialog.open();
      Display display = dialog.getDisplay();
      // Blocks the caller until ok(), cancel() or the window trim disposes the shell, while still
      // dispatching events so the buttons respond.
      while (!dialog.isDisposed()) {
        if (!display.readAndDispatch())
          display.sleep();
      }
    }
    catch (RuntimeException e) {
      // The error is logged and not rethrown, so the caller just reads isOkPressed() as it stood,
      // normally false.
      LibPlugin.log("Erreur", e); //$NON-NLS-1$
    }

  }

  private void createDialog(Composite parent, String disclaimer) {

    FormLayout layout = new FormLayout();
    layout.marginHeight = 10;
    layout.marginWidth = 10;
    layout.spacing = 5;
    parent.setLayout(layout);
    parent.setBackground(white);
    Button btnOk = new Button(parent, SWT.PUSH);
    btnOk.setText(ACCEPTER);
    btnOk.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        ok();
      }
    });

    Button btnCancel = new Button(parent, SWT.PUSH);
    btnCancel.setText(REFUSER);
    btnCancel.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent event) {
        cancel();
      }
    });

    Text txtDisclaimer = new Text(parent, SWT.MULTI | SWT.WRAP | SWT.V_SCROLL
        | SWT.BORDER);
    txtDisclaimer.setBackground(white);
    txtDisclaimer.setEditable(false);
    txtDisclaimer.setText(disclaimer);

    FormData data = new FormData();
    data.bottom = new FormAttachment(100, -5);
    data.left = new FormAttachment(0, 5);
    // OK spans from the left margin to 48 percent of the width and Cancel from 52 percent to the
    // right edge, leaving a small gap between them.
    data.right = new FormAttachment(48);
    data.width = MyButton.STANDARD_BUTTON_WIDTH;
    btnOk.setLayoutData(data);

    data = new FormData();
    data.bottom = new FormAttachment(100, -5);
    data.left = new FormAttachment(52);
    data.right = new FormAttachment(100, -5);
    data.width = MyButton.STANDARD_BUTTON_WIDTH;
    btnCancel.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(0);
    // Attaching the bottom to btnOk stops the text just above the buttons, so the text area grows
    // with the shell while the buttons keep their row.
    data.bottom = new FormAttachment(btnOk);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    txtDisclaimer.setLayoutData(data);

  }

  protected void ok() {
    // Set before closing, because close ends the loop in open and the caller reads the flag right
    // after.
    okPressed = true;
    dialog.close();
  }

  protected void cancel() {
    dialog.close();
  }

  public boolean isOkPressed() {
    return okPressed;
  }
}
