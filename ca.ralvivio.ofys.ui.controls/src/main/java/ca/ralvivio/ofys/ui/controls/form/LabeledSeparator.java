/*
 * Stacks a bold label over a toolkit separator using a FormLayout with no margins. The label is
 * pinned to the top-left corner. The 3-pixel-high separator spans the full width below it, with
 * the layout's 5-pixel spacing between them. Getters expose both parts so callers can restyle
 * them.
 */
package ca.ralvivio.ofys.ui.controls.form;

import ca.ralvivio.ofys.ui.controls.FontAwareCLabel;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class LabeledSeparator extends Composite {

	private FontAwareCLabel label;
	private Composite separator;

	public LabeledSeparator(
			final FormToolkit toolkit,
			final Composite parent,
			final String text) {
		super(parent, SWT.NONE);
		separator = toolkit.createCompositeSeparator(this);
		label = new FontAwareCLabel(this, SWT.NONE);
		label.setText(text);
		label.setFont(SWT.NORMAL, SWT.BOLD);
		toolkit.adapt(label);

		FormLayout layout = new FormLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.spacing = 5;
		setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		label.setLayoutData(data);

		data = new FormData();
		// Attaching to the label places the separator at the label's bottom plus the spacing.
		data.top = new FormAttachment(label);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 3;
		separator.setLayoutData(data);

		toolkit.adapt(this);
	}

	public Composite getSeparator() {
		return separator;
	}

	public FontAwareCLabel getLabel() {
		return label;
	}

}
