/*
 * A label above a read-only combo of appointment period types, filled from an
 * AppointmentMainController. setController moves one inner listener from the old controller to the
 * new one and refills the combo. That listener enables the combo according to the controller's
 * usable state and refills it when the period types change. The combo is exposed through
 * getCmbPeriodTypes.
 */
package ca.ralvivio.ofys.ui.appointment.control;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentControllerAdapter;
import ca.ralvivio.ofys.ui.appointment.editor.controller.AppointmentMainController;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.combo.MyCombo;
import ca.ralvivio.util1.PredicateA;
import ca.ralvivio.util1.ProviderAR;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SearchControl extends Composite {
	private AppointmentMainController controller;
	/**
	 * One listener instance, so the same object can later be removed from a previous controller.
	 */
	private AppointmentControllerAdapterExtension controllerListener = new AppointmentControllerAdapterExtension();

	private MyCombo<XAppointmentPeriodType> cmbPeriodTypes;
	private MyLabel lblPeriodType;

	public SearchControl(final Composite parent, final int style, final FormToolkit toolkit) {
		super(parent, style);
		
		createMyControl(this, toolkit);
	}

	private void createMyControl(final Composite parent, final FormToolkit toolkit) {
		toolkit.adapt(this);

		this.lblPeriodType = new MyLabel(parent, Messages.getString("TYPE_DE_PERIODES"), SWT.NONE, toolkit);
		this.cmbPeriodTypes = new MyCombo<XAppointmentPeriodType>(parent, SWT.READ_ONLY, toolkit);

		this.cmbPeriodTypes.setLabelProvider(new ProviderAR<XAppointmentPeriodType, String>() {
			@Override
			public String get(final XAppointmentPeriodType type) {
				// A null type is shown as the fixed text "SO". A deleted type gets an asterisk in
				// front of its French name.
				if (type == null) {
					return "SO";
				} 
				
				if (Boolean.TRUE.equals(type.getIsDeleted())) {
					return new StringBuilder("*").append(type.getFrench()).toString();
				} else {
					return type.getFrench();
				}
			}
		});

		// Accepts every type, so deleted ones stay listed, marked by their asterisk.
		this.cmbPeriodTypes.setDisplayPredicate(new PredicateA<XAppointmentPeriodType>() {
			
			@Override
			public boolean evaluate(final XAppointmentPeriodType type) {
				return true;
			}
		});

		FormLayout layout = new FormLayout();
		layout.spacing = 5;
		parent.setLayout(layout);

		FormData data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		lblPeriodType.getControl().setLayoutData(data);

		data = new FormData();
		data.top = new FormAttachment(lblPeriodType.getControl());
		data.left = new FormAttachment(0);
		data.right = new FormAttachment(100);
		this.cmbPeriodTypes.getControl().setLayoutData(data);
	}

	public void refresh() {
		// Copies the controller's list of period types and needs a non-null controller; both
		// callers check for one.
		final ArrayList<XAppointmentPeriodType> types = new ArrayList<XAppointmentPeriodType>(getController().getLstAppointmentPeriodType());
		// The selection is read before setItems replaces the items, so it can be restored by
		// equals. Otherwise the first type is selected, and an empty list leaves nothing selected.
		final XAppointmentPeriodType selection = cmbPeriodTypes.getSelection();
		cmbPeriodTypes.setItems(types);
		final int indexOf = types.indexOf(selection);
		if (indexOf != -1) {
			cmbPeriodTypes.select(types.get(indexOf));
		} else if (types.size() > 0) {
			cmbPeriodTypes.select(types.get(0));
		}
	}

	public void setController(final AppointmentMainController controller) {
		// Setting the same controller again does nothing. Setting null detaches the listener but
		// leaves the combo contents as they were.
		if (this.controller != controller) {
			if (this.controller != null) {
				this.controller.removeListener(controllerListener);
			}
			if (controller != null) {
				controller.addListener(controllerListener);
			}
			this.controller = controller;
			if (controller != null) {
				refresh();
			}
		}
	}

	public AppointmentMainController getController() {
		return controller;
	}

	private final class AppointmentControllerAdapterExtension extends AppointmentControllerAdapter {
		@Override
		public void usableStateChanged(final boolean isUsable) {
			// Events can arrive after this composite is disposed, so the combo is touched only
			// while it is alive.
			if (!isDisposed()) {
				cmbPeriodTypes.setEnabled(isUsable);
			}
		}

		@Override
		public void appointmentPeriodTypesChanged() {
			// Refills only while a controller is set and usable.
			if (!isDisposed() && getController() != null && getController().isUsable()) {
				refresh();
			}
		}
	}

	public MyCombo<XAppointmentPeriodType> getCmbPeriodTypes() {
		return cmbPeriodTypes;
	}
}
