/*
 * Criteria control that lets the user pick appointment period types among those that are active
 * and can hold appointments, keeping the picks in the controller's period type collection. Items
 * are labelled in English, Spanish or, by default, French according to LocaleProvider. The popup
 * is refreshed when the controller reports a period type change or PROP_ALL, and reset empties the
 * controller's collection.
 */
package ca.ralvivio.ofys.ui.appointment.search;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.ui.appointment.AppointmentPlugin;
import ca.ralvivio.util1.date.LocaleProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class AppointmentPeriodTypeCriteriaControl extends ListBasedCriteriaControl<XAppointmentPeriodType>
{
	/**
	 * Filled once at construction; period types the plugin gains later are not listed.
	 */
	private List<XAppointmentPeriodType> list;

	public AppointmentPeriodTypeCriteriaControl(
		final Composite parent,
		final int style,
		final FormToolkit toolkit)
	{
		super(parent, style, Messages.getString("PERIODES"), toolkit); //$NON-NLS-1$
		this.list = getTypes();
	}

	private static List<XAppointmentPeriodType> getTypes()
	{
		// The plugin's list is copied, so removing entries through the iterator leaves the
		// plugin's own list untouched.
		final List<XAppointmentPeriodType> types = new ArrayList<XAppointmentPeriodType>(AppointmentPlugin
			.getDefault()
			.getPeriodTypes());
		for (final Iterator<XAppointmentPeriodType> iterator = types.iterator(); iterator.hasNext();)
		{
			final XAppointmentPeriodType type = iterator.next();
			// getCanHaveAppointment is compared with Boolean.TRUE, so a null value is excluded
			// like false without unboxing a null.
			if (!type.isActive() || !Boolean.TRUE.equals(type.getCanHaveAppointment()))
			{
				iterator.remove();
			}

		}
		return types;
	}

	@Override
	protected List<XAppointmentPeriodType> getList()
	{
		return this.list;
	}

	@Override
	public void propertyChanged(final int propertyId)
	{
		if (propertyId == ComplexSearchController.PROP_PERIOD_TYPE
			|| propertyId == ComplexSearchController.PROP_ALL)
		{

			this.refreshPopup();
		}

	}

	@Override
	protected void dataSelectedInControl(
		final XAppointmentPeriodType e,
		final boolean selected)
	{
		// Without a controller the selection change is dropped.
		final ComplexSearchController controller = this.getController();
		if (controller == null)
		{
			return;
		}
		if (selected)
		{
			controller.getPeriodTypes().add(e);
		}
		else
		{
			controller.getPeriodTypes().remove(e);
		}

	}

	@Override
	protected boolean isDataSelectedInController(final XAppointmentPeriodType e)
	{
		// With no controller no item is reported as selected.
		if (this.getController() == null)
		{
			return false;
		}
		return this.getController().getPeriodTypes().contains(e);
	}

	@Override
	protected String getTextForItem(final XAppointmentPeriodType e)
	{
		// English is tested first, then Spanish; any other locale falls back to French.
		if (LocaleProvider.isEnglish())
		{
			return e.getEnglish();
		}
		if (LocaleProvider.isSpanish())
		{
			return e.getSpanish();
		}
		return e.getFrench();
	}

	@Override
	protected void reset()
	{
		// Nothing is cleared when no controller is set; after clearing, the popup is refreshed so
		// it can show the empty selection.
		if (this.getController() != null)
		{
			this.getController().getPeriodTypes().clear();
			this.refreshPopup();
		}
	}

}
