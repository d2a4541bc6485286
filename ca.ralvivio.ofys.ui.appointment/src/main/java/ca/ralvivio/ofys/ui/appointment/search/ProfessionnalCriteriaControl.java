/*
 * Check-box criterion over professionals. The selected XBaseProfessionnal objects themselves go
 * into the controller's professionals collection, so matching in contains and remove relies on
 * that class's equality. The popup refreshes on professional or whole-criteria changes.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Professional criterion, offering the active professionals that use appointments.
 */
public class ProfessionnalCriteriaControl extends ListBasedCriteriaControl<XBaseProfessionnal> {

	private List<XBaseProfessionnal> list;

	public ProfessionnalCriteriaControl(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style, Messages.getString("PROFESSIONNELS"), toolkit); //$NON-NLS-1$
		// Read once, here, in name order.
		list = PersonUiPlugin.getDefault().getBaseProfessionnals()
				.filter(p -> p.isUseAppointment() && p.isActive())
				.sorted()
				.collect(Collectors.toList());
	}

	@Override
	protected List<XBaseProfessionnal> getList() {
		return list;
	}

	@Override
	public void propertyChanged(int propertyId) {
		if (propertyId == ComplexSearchController.PROP_PROF || propertyId == ComplexSearchController.PROP_ALL) {
			refreshPopup();
		}
	}

	@Override
	protected void dataSelectedInControl(XBaseProfessionnal e, boolean selected) {
		ComplexSearchController controller = getController();
		if (controller != null) {
			if (selected)
				controller.getProfessionnals().add(e);
			else
				controller.getProfessionnals().remove(e);
		}
	}

	@Override
	protected boolean isDataSelectedInController(XBaseProfessionnal e) {
		// With no controller, every box shows unchecked and the label stays empty.
		if (getController() == null)
			return false;
		return getController().getProfessionnals().contains(e);
	}

	@Override
	protected String getTextForItem(XBaseProfessionnal e) {
		return e.getName();
	}

	@Override
	protected void reset() {
		if (getController() != null) {
			getController().getProfessionnals().clear();
			refreshPopup();
		}
	}
}
