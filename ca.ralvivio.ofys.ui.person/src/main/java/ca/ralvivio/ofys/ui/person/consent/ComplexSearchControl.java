/*
 * Shows a consent criteria control in the left third of the panel, with a one-line explanation
 * below it that repeats the criteria's current label, also as a tooltip. propertyChanged is the
 * refresh entry point. It ignores calls after disposal and moves work onto the UI thread when
 * called from elsewhere.
 */
package ca.ralvivio.ofys.ui.person.consent;

import ca.ralvivio.ofys.mb.listener.property.IPropertyListener;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.JoinList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ComplexSearchControl extends Composite implements IPropertyListener {

	private ConsentCriteriaControl consentCriteriaControl;
	private MyLabel lblExplanation;

	private final FormToolkit toolkit;

	public ComplexSearchControl(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style);
		this.toolkit = toolkit;
		this.toolkit.adapt(this);

		this.consentCriteriaControl = new ConsentCriteriaControl(this, SWT.NONE, this.toolkit);
		this.lblExplanation = new MyLabel(this, "", SWT.WRAP, toolkit);
		FormLayout layout = new FormLayout();
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		this.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(33);
		this.consentCriteriaControl.setLayoutData(data);

		data = new FormData();
		// The explanation sits 10 px below the criteria control and spans the full width at a
		// fixed 25 px height.
		data.top = new FormAttachment(this.consentCriteriaControl, 10);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		data.height = 25;
		this.lblExplanation.setLayoutData(data);
	}

	public void refreshLabel() {
		// With a single entry, the " ; " separator never shows. It only separates entries if more
		// labels are added to the list.
		JoinList list = new JoinList(" ; ");
		list.add(this.consentCriteriaControl.computeLabel());
		String message = list.toString();
		this.lblExplanation.setText(message);
		// The tooltip carries the same text so it can still be read when the 25 px label cuts it
		// off.
		this.lblExplanation.setToolTipText(message);
	}

	@Override
	public void propertyChanged(int propertyId) {
		if (this.isDisposed()) {
			return;
		}
		// Widgets may only be touched on the UI thread. Calls from other threads are queued with
		// asyncExec and run later without waiting.
		if (UI.isCurrentThreadIsUIThread()) {
			refreshLabel();
		} else {
			this.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					refreshLabel();
				}
			});
		}
	}

}
