/*
 * Asks for a number of copies to print in a MsgBox titled from IMPRESSION, with OK and ANNULER
 * buttons and a numeric text field. Callers may preset the count with setNbCopies and read it with
 * getNbCopies after the box is dismissed.
 */
package ca.ralvivio.ofys.ui.controls.windows;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.MsgBox;
import ca.ralvivio.ofys.ui.controls.SimpleNumberText;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class NombreDeCopiesWindows extends MsgBox {
	private static final String OK                 = Messages.getString("OK", new String[] {}); //$NON-NLS-1$
	private static final String ANNULER            = Messages.getString("ANNULER", new String[] {}); //$NON-NLS-1$
	private static final String IMPRESSION         = Messages.getString("IMPRESSION", new String[] {}); //$NON-NLS-1$
	private static final String NOMBRES_DE_COPIES  = Messages.getString("NOMBRES_DE_COPIES", new String[] {}); //$NON-NLS-1$

	private Integer nbCopies = null;
	private SimpleNumberText txtCopies;
	
	public NombreDeCopiesWindows(Shell shell) {
		super(shell, IMPRESSION, 
				null,
				NOMBRES_DE_COPIES, 
				0, 
				new String[] { OK, ANNULER},
				0,
				null);
	}
	
	/**
	 * Button 0 is OK, by the order of the labels passed to super, and only then is the field read.
	 * Cancel therefore leaves nbCopies at its preset value or null. The method returns true for
	 * every button.
	 */
	@Override
	protected boolean btnPressed(int btnId) {
		if (btnId == 0) 
			nbCopies = txtCopies.getNumber();
		return true;
	}

	/**
	 * Entry is limited to at most 999 with no negatives, and the field is prefilled with nbCopies
	 * as it stands when the area is built. The field also becomes the first focused control.
	 */
	@Override
	protected Control createPersonnalArea(Composite parent) {
		txtCopies = new SimpleNumberText(parent, SWT.BORDER);
		txtCopies.getMask().setMaximum(999);
		txtCopies.getMask().setAllowNegative(false);
		txtCopies.setNumber(nbCopies);
		firstFocusControl = txtCopies.getControl();
		return txtCopies.getControl();
	}

	public Integer getNbCopies() {
		return nbCopies;
	}
	
	public void setNbCopies(Integer i) {
		this.nbCopies = i;
	}
}
