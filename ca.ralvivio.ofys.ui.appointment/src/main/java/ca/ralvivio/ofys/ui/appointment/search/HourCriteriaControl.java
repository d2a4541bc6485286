/*
 * Popup criterion for the complex search, made of two TimeText fields. The first field sets the
 * controller's after-hour and the second sets its before-hour. Edits flow from the fields to the
 * controller through the modify listeners. Controller changes flow back through propertyChanged
 * and refreshPopup, and the doit flag keeps that return trip from echoing. reset clears the
 * controller and then redraws, and computeLabel builds the summary text shown for the criterion.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.TimeText;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.util1.date.DateUtil;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Hour-of-day criterion: periods starting after one hour and before another, both in minutes
 * from midnight. Each edit is written straight to the ComplexSearchController.
 */
public class HourCriteriaControl extends AbstractCriteriaControl {

	private TimeText txtAfterHour;
	private TimeText txtBeforeHour;
	// false while the fields are filled from the controller, so the listeners do not write back
	private boolean doit = true;

	public HourCriteriaControl(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style, Messages.getString("HEURES"), toolkit); //$NON-NLS-1$
	}

	@Override
	public void propertyChanged(int propertyId) {
		// Only hour changes and whole-criteria changes touch this popup; changes to other criteria
		// are ignored.
		if (propertyId == ComplexSearchController.PROP_HOUR || propertyId == ComplexSearchController.PROP_ALL)
			this.refreshPopup();
	}

	@Override
	protected Shell createPopupControlOverride(Shell parent, FormToolkit toolkit) {
		final Shell shell = new Shell(parent, SWT.BORDER);
		toolkit.adapt(shell);
		final MyLabel lblAfter = new MyLabel(shell, Messages.getString("DE"), SWT.NONE, toolkit); //$NON-NLS-1$
		this.txtAfterHour = new TimeText(shell, SWT.NONE, toolkit);
		final MyLabel lblBefore = new MyLabel(shell, Messages.getString("A"), SWT.NONE, toolkit); //$NON-NLS-1$
		this.txtBeforeHour = new TimeText(shell, SWT.NONE, toolkit);

		// Every keystroke pushes the current time straight to the controller, with no separate
		// apply step. Without a controller the edit stays in the field only.
		this.txtAfterHour.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (doit && getController() != null)
					getController().setAfterHour(txtAfterHour.getTime());
			}
		});
		this.txtBeforeHour.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				if (doit && getController() != null)
					getController().setBeforeHour(txtBeforeHour.getTime());
			}
		});

		// Single row with 10 px margins and 5 px gaps: label, 50 px field, label, 50 px field.
		final FormLayout layout = new FormLayout();
		layout.spacing = 5;
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		shell.setLayout(layout);
		final int txtWidth = 50;

		FormData data = new FormData();
		// Both fields are pinned to the top, so both labels are centred vertically on the
		// after-hour field.
		data.top = new FormAttachment(this.txtAfterHour.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(0);
		lblAfter.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(lblAfter.getControl());
		data.width = txtWidth;
		this.txtAfterHour.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(this.txtAfterHour.getControl(), 0, SWT.CENTER);
		data.left = new FormAttachment(this.txtAfterHour.getControl());
		lblBefore.setLayoutData(data);
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(lblBefore.getControl());
		data.width = txtWidth;
		this.txtBeforeHour.setLayoutData(data);
		shell.pack();
		return shell;
	}

	@Override
	protected void refreshPopup() {
		// Before the popup exists, or after it is closed, the TimeText fields are unset or
		// disposed, so there is nothing to write into.
		if (this.getPopup() == null || this.getPopup().isDisposed())
			return;
		final ComplexSearchController controller = this.getController();
		if (controller != null) {
			// doit stays false for both setTime calls, so the two modify events they may raise do
			// not write the values straight back to the controller.
			this.doit = false;
			this.txtAfterHour.setTime(controller.getAfterHour());
			this.txtBeforeHour.setTime(controller.getBeforeHour());
			this.doit = true;
		}
	}

	@Override
	protected void reset() {
		// The controller is cleared first so that the refresh that follows reads null hours and
		// empties both fields. Without a controller, only the refresh runs.
		final ComplexSearchController controller = this.getController();
		if (controller != null) {
			controller.setAfterHour(null);
			controller.setBeforeHour(null);
		}
		this.refreshPopup();
	}

	/**
	 * For example " de 8h00 à 12h00"; null without a controller, empty without hours.
	 */
	@Override
	protected String computeLabel() {
		final ComplexSearchController controller = this.getController();
		if (controller == null)
			return null;
		// Each present hour adds its own leading space. Only an after-hour set gives " de 8h00";
		// only a before-hour set gives the lower-cased "A" label, then the time.
		String text = ""; //$NON-NLS-1$
		if (controller.getAfterHour() != null)
			text = text + " " + Messages.getString("DE").toLowerCase() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ DateUtil.convertTimeToString(controller.getAfterHour(), Character.valueOf('h'));
		if (controller.getBeforeHour() != null)
			text = text + " " + Messages.getString("A").toLowerCase() + " " //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					+ DateUtil.convertTimeToString(controller.getBeforeHour(), Character.valueOf('h'));
		return text;
	}
}
