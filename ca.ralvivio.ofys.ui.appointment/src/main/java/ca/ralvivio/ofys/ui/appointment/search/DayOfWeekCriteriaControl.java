/*
 * Provides the day-of-week criterion of the appointment search as a list holding every DayOfWeek
 * value, kept in step with the controller's day-of-week collection. The overrides supply the items
 * and their text, report whether the controller holds a day, and add or remove a day in that
 * collection.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.util1.date.DayOfWeek;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class DayOfWeekCriteriaControl extends ListBasedCriteriaControl<DayOfWeek> {

	private List<DayOfWeek> list;

	public DayOfWeekCriteriaControl(Composite parent, int style, FormToolkit toolkit) {
		super(parent, style, Messages.getString("JOURNEES"), toolkit); //$NON-NLS-1$
		// The list is built once, in the order returned by DayOfWeek.values(), so the items follow
		// that order.
		DayOfWeek[] values = DayOfWeek.values();
		list = new ArrayList<DayOfWeek>(values.length);
		for (DayOfWeek dayOfWeek : values)
			list.add(dayOfWeek);
	}

	@Override
	protected List<DayOfWeek> getList() {
		return list;
	}

	public void propertyChanged(int propertyId) {

		// Only PROP_DAY_OF_WEEK and PROP_ALL refresh the popup.
		if (propertyId == ComplexSearchController.PROP_DAY_OF_WEEK)
			this.refreshPopup();
		else if (propertyId == ComplexSearchController.PROP_ALL)
			this.refreshPopup();
	}

	@Override
	protected void dataSelectedInControl(DayOfWeek e, boolean selected) {
		ComplexSearchController controller = getController();
		if (controller != null) {
			if (selected)
				controller.getDayOfWeeks().add(e);
			else
				controller.getDayOfWeeks().remove(e);
		}
	}

	@Override
	protected boolean isDataSelectedInController(DayOfWeek e) {
		if (getController() == null)
			return false;
		return getController().getDayOfWeeks().contains(e);
	}

	@Override
	protected String getTextForItem(DayOfWeek e) {
		return e.toString();
	}

	@Override
	protected void reset() {
		// Empties the controller's collection and redraws. Without a controller nothing happens,
		// not even a refresh.
		if (getController() != null) {
			getController().getDayOfWeeks().clear();
			refreshPopup();
		}
	}

}
