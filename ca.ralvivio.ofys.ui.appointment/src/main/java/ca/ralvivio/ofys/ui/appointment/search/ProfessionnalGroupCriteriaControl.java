/*
 * Check-box criterion over person groups. The controller stores group ids rather than XPersonGroup
 * objects, so a selection matches by id even when the group objects are different instances. The
 * popup refreshes on group or whole-criteria changes.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPersonGroup;
import ca.ralvivio.ofys.ui.person.PersonUiPlugin;

import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Group criterion: the controller keeps the ids of the chosen person groups.
 */
public class ProfessionnalGroupCriteriaControl extends ListBasedCriteriaControl<XPersonGroup> {

	private List<XPersonGroup> list;

	public ProfessionnalGroupCriteriaControl(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style, Messages.getString("GROUPE"), toolkit); //$NON-NLS-1$
		// The active groups are read once, here, in name order.
		list = PersonUiPlugin.getDefault().getActivePersonGroups().sorted().collect(Collectors.toList());
	}

	@Override
	protected List<XPersonGroup> getList() {
		return list;
	}

	@Override
	public void propertyChanged(int propertyId) {
		if (propertyId == ComplexSearchController.PROP_GROUP || propertyId == ComplexSearchController.PROP_ALL) {
			refreshPopup();
		}
	}

	@Override
	protected void dataSelectedInControl(XPersonGroup e, boolean selected) {
		ComplexSearchController controller = getController();
		if (controller != null) {
			if (selected)
				controller.getProfessionnalGroups().add(e.getId());
			else
				controller.getProfessionnalGroups().remove(e.getId());
		}
	}

	@Override
	protected boolean isDataSelectedInController(XPersonGroup e) {
		if (getController() == null)
			return false;
		return getController().getProfessionnalGroups().contains(e.getId());
	}

	@Override
	protected String getTextForItem(XPersonGroup e) {
		return e.getName();
	}

	@Override
	protected void reset() {
		if (getController() != null) {
			getController().getProfessionnalGroups().clear();
			refreshPopup();
		}
	}
}
