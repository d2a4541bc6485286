/*
 * Supplies the text and background colour for the grouped tree of inactive prescriptions. Group
 * rows name the group's drug, or its device, or "?" when there is neither. They add the DSQ prefix
 * from the first child and a stopped-on suffix when the group's prescription has a stop date.
 * Prescription rows use the inactive formatting and show the anchor and id in debug mode. The
 * background turns red for any unstopped prescription whose renewal or end date has passed within
 * the last 24 months. Otherwise the viewer's default background stays.
 */
package ca.ralvivio.ofys.ui.encounter.medication.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.DsqFormatter;
import ca.ralvivio.ofys.client.modules.encounter.XPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.FormatDateProvider;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.swt.graphics.Color;

public class InactivePrescriptionByGroupLabelProvider extends ColumnLabelProvider {

	/**
	 * Loaded once when the class loads; getText writes the formatted stop date after it and closes
	 * with ")".
	 */
	private final static String _ARRETER_LE_ = Messages.getString("BasePrescriptionSwitchTable._ARRETEE_LE_", new String[0]);
	/**
	 * A single shared colour; the colour helpers recognise red only through equals against this
	 * instance.
	 */
	private static final Color red = ResourceGetter.getRedWarningColor();

	@Override
	public String getText(Object element) {
		String text = null;
		
		if (element instanceof PrescriptionByGroupContentProvider.GroupItem) {
			PrescriptionByGroupContentProvider.GroupItem group = (PrescriptionByGroupContentProvider.GroupItem) element;
			// Falls back in order: the bracketed strength name, then the device name, then "?"
			// when the prescription has neither.
			text = group.xPresription.getStrength() != null ? XPrescriptionFormatter.formatDrugNameWithBrackets(group.xPresription.getStrength()) : group.xPresription.getDevice() == null ? "?" : group.xPresription.getDevice().getName();
			if (group.children != null && group.children.size()>0) {
				XPrescription p = group.children.get(0).prescription;
				text = DsqFormatter.formatDsqPrefix(p) + text;				
			}
			// The stop date comes from the group's representative prescription, the first one
			// sorted into the group, and is formatted with the user's date-format preference.
			if (group.xPresription.getStopDate() != null)
				text += _ARRETER_LE_ + LocalDateFormat.format(group.xPresription.getStopDate(), FormatDateProvider.getFormatDate().toString()) + ")";
		} else if (element instanceof PrescriptionByGroupContentProvider.PrescriptionItem) {
			PrescriptionByGroupContentProvider.PrescriptionItem item = (PrescriptionByGroupContentProvider.PrescriptionItem) element;
			text = XPrescriptionFormatter.formatInactive(item.prescription, CPrescriptionFormatter.ShowMedFileDetail.MAXIMUM);
			text = DsqFormatter.formatDsqPrefix(item.prescription) + text;				
			if (Application.get().getGlobalInstances().inDebugMode())
				text = item.prescription.getIdAnchor() + ", " + item.prescription.getId() + ", " + text;
		}
		return text;
	}
	
	@Override
	public Color getBackground(Object element) {
		// Kept as the fallback for rows where no prescription yields red.
		Color oldColor = super.getBackground(element);
		Color newColor = null;
		if (element instanceof PrescriptionByGroupContentProvider.GroupItem) {
			PrescriptionByGroupContentProvider.GroupItem gi = (PrescriptionByGroupContentProvider.GroupItem) element;
			// Copies the children into an array so they can go through the varargs helper. An
			// empty group gives an empty array, and so a null colour.
			XPrescription[] list = new XPrescription[gi.children.size()];
			int i=0;
			for(PrescriptionByGroupContentProvider.PrescriptionItem pi : gi.children) {
				list[i] = pi.prescription;
				i++;
			}
			newColor = getPrescriptionsMaxColor(list);  
		}
		else if (element instanceof PrescriptionByGroupContentProvider.PrescriptionItem) {
			PrescriptionByGroupContentProvider.PrescriptionItem item = (PrescriptionByGroupContentProvider.PrescriptionItem) element;
			newColor = getPrescriptionColor(item.prescription);
		}
		if (newColor == null)
			newColor = oldColor;
		return newColor;
	}

	/**
	 * Folds the per-prescription colours with maxColor and stops at the first red, since nothing
	 * outranks it. It returns null when the input is empty or no prescription is red.
	 */
	private Color getPrescriptionsMaxColor(final XPrescription... pres) {
		Color color = null;
		for(XPrescription p : pres) {
			Color nc = getPrescriptionColor(p);
			if (color == null)
				color = nc;
			else
				color = maxColor(color, nc);
			if (red.equals(color))
				break;
		}
		return color;
	}

	/**
	 * Uses the earlier of the presumed renewal date and the end date. Example: the end date is
	 * three months ago and renewal is next month, so the end date is chosen. That date is on or
	 * before today and its 24-month window has not yet passed, so an unstopped prescription gets
	 * red. A chosen date in the future or more than 24 months back gives no colour.
	 */
	private Color getPrescriptionColor(XPrescription pres) {
		Color color = null;
		if (pres != null) {
			LocalDate date = pres.getPresumedDateToRenvew();
			if (pres.getEndDate() != null) {
				if (date == null || pres.getEndDate().before(date))
					date = pres.getEndDate();
			} 
			if (date != null && pres.getStopDate() == null && date.beforeOrEquals(LocalDate.today()) && date.plusMonth(24).after(LocalDate.today()))
				color = red;
		}
		return color;
	}

	/**
	 * A null side yields the other side, and red wins over anything; the only colour this class
	 * produces is red.
	 */
	private Color maxColor(Color first, Color second) {
		if (first == null)
			return second;
		if (second == null)
			return first;
		if (first.equals(red))
			return first;
		else if (second.equals(red))
			return second;
		return null;
	}
}
