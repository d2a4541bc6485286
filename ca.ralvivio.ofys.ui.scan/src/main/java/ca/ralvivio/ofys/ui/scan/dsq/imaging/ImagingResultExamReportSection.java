/*
 * Shows the reports of the current patient image's imaging exam as a collapsible "Rapports
 * disponibles" table, with one row per report giving its date/time and status. When a row is
 * selected, its index is stored in the shared controller and the editor is refreshed.
 * showDataObject fills the table again and selects the row whose index the controller holds. If no
 * patient image is loaded, the table is emptied and disabled.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.dsq.domain.imaging.ImagingResultExamReport;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.ui.controls.BaseEditor;
import ca.ralvivio.ofys.ui.controls.EditorModifyListener;
import ca.ralvivio.ofys.ui.controls.form.MyTable2;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.scan.singleview.BaseScanSingleViewSection;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.date.DateUtil;

import java.util.Collections;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

public class ImagingResultExamReportSection extends BaseScanSingleViewSection {
	private FormToolkit toolkit;
	private BaseEditor editor;

	private Section section;

	private MyTable2<ImagingResultExamReport> table;
	private GetImagingResultExamReportController imagingController;

	public ImagingResultExamReportSection(
		final BaseEditor editor,
		final Composite composite, 
		final FormToolkit kit, 
		final GetImagingResultExamReportController imagingController
		) {
		this.editor = editor;
		this.toolkit = kit;
		this.imagingController = imagingController;
		
		this.section = this.toolkit.createSection(composite, Section.TWISTIE);
		this.section.setText("Rapports disponibles");
		this.toolkit.createCompositeSeparator(section);
		final Composite sectionClient = this.toolkit.createComposite(section, SWT.NONE);
		// FormLayout is needed so that the fill FormData set at the end of the constructor
		// stretches the table over the whole client area.
		sectionClient.setLayout(new FormLayout());
		this.section.setClient(sectionClient);

		// SWT.SINGLE allows one selected row, which matches the single report index the controller
		// keeps.
		table = new MyTable2<ImagingResultExamReport>(sectionClient,
			SWT.SINGLE + SWT.FULL_SELECTION + SWT.BORDER, kit);

		table.setHeaderVisible(true);

		table.addColumns("Date/Heure", "Date/Heure", 150);
		table.addColumns("Statut", "Statut", 500);

		table.setLabelProvider(new ProviderAR<ImagingResultExamReport, String[]>() {
			@Override
			public String[] get(final ImagingResultExamReport e) {
				// The status letters F, M and P, in any case, become Final, Modifié and
				// Préliminaire; any other code, for example "X", is shown unchanged.
				String code;
				
				if (e.code.code.equalsIgnoreCase("F")) {
					code = "Final";
				}
				else if (e.code.code.equalsIgnoreCase("M")) {
					code = "Modifié";
				}
				else if (e.code.code.equalsIgnoreCase("P")) {
					code = "Préliminaire";
				}
				else {
					code = e.code.code;
				}
				return new String[] {
						DateUtil.nonThreadSafeFormat(e.effectiveTime, "yyyy-MM-dd HH:mm:ss"),
						code
					};
				}
			});
		
		table.addSelectionListener(new EditorModifyListener(editor) {		
			public void edited(Event e) {
				// The index is stored before doRefresh, so the refreshed editor already reads the
				// new choice.
				imagingController.setReportIndex(table.getSelectionIndex());
				editor.doRefresh();
			}
		});
		
		FormData newFillFormData = UI.newFillFormData();
		table.setLayoutData(newFillFormData);
	}

	@Override
	public Control getControl() {
		return section;
	}

	@Override
	public void showDataObject() {
		XPatientImage patientImage = this.getPatientImage();
		if (patientImage==null) {
			table.removeAll();
			table.setEnabled(false);
		}
		else {
			table.setEnabled(true);
			ImagingResultExam exam = patientImage.getDsqImagingResultExam();
			if (exam!=null) {
				// This sorts the exam's own report list in place, in reverse of its natural order.
				// The table rows and the stored index both follow this order.
				Collections.sort(patientImage.getDsqImagingResultExam().report, Collections.reverseOrder());
				table.setItems(patientImage.getDsqImagingResultExam().report);
			}
			UI.autoAdjustColumnWidthToContent(table.getControl());

			// If the controller holds no index yet, the first row is selected, and an index chosen
			// earlier is selected again after each refresh.
			int index = imagingController.getReportIndex()==null ? 0 : imagingController.getReportIndex();
			table.setSelection(index);
		}
	}
}
