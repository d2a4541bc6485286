/*
 * Labels a two-column table of XPrescription rows. Column 0 shows the drug name with a comma,
 * after the DSQ prefix. Column 1 shows the last-prescription summary at maximum detail. update
 * sends each cell through getColumnText, so the same text serves both the cell-based and the
 * table-based label interfaces.
 */
package ca.ralvivio.ofys.ui.encounter.medication.editor;

import ca.ralvivio.ofys.client.modules.dsq.DsqFormatter;
import ca.ralvivio.ofys.client.modules.encounter.XPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.graphics.Image;

public final class LastPrescriptionLabelProvider extends CellLabelProvider implements ITableLabelProvider {

	public LastPrescriptionLabelProvider() {
	}

	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		// No column shows an image.
		return null;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		if (element instanceof XPrescription) {
			final XPrescription p = (XPrescription) element;
			if (columnIndex == 0) {
				String text = XPrescriptionFormatter.formatDrugNameWithComma(p);
				text = DsqFormatter.formatDsqPrefix(p) + text;				
				return text;
			} else if (columnIndex == 1) {
				return XPrescriptionFormatter.formatLastPrescription(p, CPrescriptionFormatter.ShowMedFileDetail.MAXIMUM);
			}
		}
		// Elements that are not prescriptions, and any column beyond 1, get null text.
		return null;
	}

	@Override
	public void update(ViewerCell cell) {
		cell.setText(getColumnText(cell.getElement(), cell.getColumnIndex()));
	}
	
	
}
