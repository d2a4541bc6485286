/*
 * Builds the label text for the grouped tree of active prescriptions. A group row shows its first
 * child's fully formatted text, or the bracketed drug name of the group's prescription strength
 * when the group has no children. Both group rows and prescription rows are prefixed by
 * DsqFormatter.formatDsqPrefix for their prescription. In debug mode, prescription rows also lead
 * with the anchor and the id.
 */
package ca.ralvivio.ofys.ui.encounter.medication.editor;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.dsq.DsqFormatter;
import ca.ralvivio.ofys.client.modules.encounter.XPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.ui.encounter.medication.editor.PrescriptionByGroupContentProvider.GroupItem;
import ca.ralvivio.ofys.ui.encounter.medication.editor.PrescriptionByGroupContentProvider.PrescriptionItem;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class ActivePrescriptionByGroupLabelProvider extends ColumnLabelProvider {
	@Override
	public String getText(Object element) {
		String text = null;
		if (element instanceof GroupItem) {
			GroupItem group = (GroupItem) element;
			// The content provider sorts each group by start date, newest first, so the first
			// child normally carries the most recent start date for that drug.
			if (group.children.size() > 0)
				text = XPrescriptionFormatter.getFormattedText(group.children.get(0).prescription,
						isPrescriptionActive(group.children.get(0).prescription), CPrescriptionFormatter.ShowMedFileDetail.MAXIMUM);
			else {
				text = XPrescriptionFormatter.formatDrugNameWithBrackets(group.xPresription.getStrength());
			}
			if (group.children != null && group.children.size()>0) {
				XPrescription p = group.children.get(0).prescription;
				text = DsqFormatter.formatDsqPrefix(p) + text;				
			}
		} else if (element instanceof PrescriptionItem) {
			PrescriptionItem item = (PrescriptionItem) element;
			text = XPrescriptionFormatter.formatActive(((PrescriptionItem) element).prescription, CPrescriptionFormatter.ShowMedFileDetail.MAXIMUM);
			text = DsqFormatter.formatDsqPrefix(item.prescription) + text;				
			// Debug mode prepends the anchor and the id, so a row reads like "12, 34, <formatted
			// text>".
			if (Application.get().getGlobalInstances().inDebugMode())
				text = item.prescription.getIdAnchor() + ", " + item.prescription.getId() + ", " + text;
		}
		return text;
	}
	
	/**
	 * Supplies the active flag that getFormattedText needs for a group's first child, read from
	 * isActiveNow at render time.
	 */
	private boolean isPrescriptionActive(XPrescription prescription) {
		return prescription.isActiveNow();
	}
	
	
}
