/*
 * Composite showing one wrapped, centered warning label from the messages bundle, stretched over
 * its whole area. A form toolkit styles both the composite and the label; when none is passed, one
 * is created for this composite.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class NoSessionWarningComposite extends Composite {

	public NoSessionWarningComposite(Composite theParent, int theStyle) {
		this(theParent, theStyle, null);
	}

	public NoSessionWarningComposite(Composite theParent, int theStyle, FormToolkit toolkit) {
		super(theParent, theStyle);
		// Without a caller toolkit a new one is made here, so the composite is adapted the same
		// way in both constructors.
		if (toolkit == null) {
			toolkit = UI.createToolKit(this);
		}
		toolkit.adapt(this);
		createPartControl(theParent, toolkit);
	}

	/**
	 * The label is added to this composite, not to theParent, and FillLayout stretches it so
	 * wrapping follows the composite's width.
	 */
	private void createPartControl(Composite theParent, FormToolkit toolkit) {
		setLayout(new FillLayout());
		new MyLabel(this, Messages.getString("ATTENTION_AUCUNE_SESSION_EN_COURS"), SWT.WRAP | SWT.CENTER,
				toolkit);
	}

}
