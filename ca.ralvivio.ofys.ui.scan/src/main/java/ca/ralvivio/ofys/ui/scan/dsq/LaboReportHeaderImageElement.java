/*
 * Tree element that shows one DSQ lab report header among a patient's images. It builds an image
 * with a null id and no decorators, and getPatientImage fills its result flag, date and two labels
 * from the header. formatDsqPatientImage composes both labels, one with the patient's name and one
 * without it. Opening the element uses the lab and scan single-view editor.
 */
package ca.ralvivio.ofys.ui.scan.dsq;

import ca.ralvivio.dsq.domain.labo.getlist.LaboReportHeader;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.scan.menu.PatientImageElements;
import ca.ralvivio.ofys.ui.scan.singleview.LaboAndScanSingleViewEditor;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import java.util.List;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class LaboReportHeaderImageElement extends PatientImageElements {
	private LaboReportHeaderFlat labo;
	private IPatient patient;

	public LaboReportHeaderImageElement(ITreeElements parent, IPatient iPatient, LaboReportHeaderFlat laboReportHeaderFlat) {
		super(parent);
		this.patient = iPatient;
		this.labo = laboReportHeaderFlat;
		setShowPatientName(false);
		setPatientImageInfo(getPatientImage(this.patient, this.labo));
	}


	/**
	 * The result is ANORMAL when the anormal flag is set and SO otherwise, and the document date
	 * is the specimen collection start.
	 */
	public static XBasePatientImage getPatientImage(IPatient patient, LaboReportHeaderFlat labo) {
		XBasePatientImage image = new XBasePatientImage();
		image.setIdPatient(patient.getId());
		image.setResult(labo.laboReportHeader.anormalFlag ? XPatientImageResultType.ANORMAL : XPatientImageResultType.SO);
		image.setId(null);
		image.setDecorators(XImageDecorator.NULL_DECORATORS);
		image.setDocumentDate(LocalDate.fromTimeInMillisUTC(labo.laboReportHeader.specimenCollectionStartDatetime));
		image.valDsq = labo;
		image.setStr(formatDsqPatientImage(patient, labo));
		image.setStrWithoutPatient(formatDsqPatientImage(null, labo));
		return image;
	}


	/**
	 * Entries are joined with ", " after the date and " : ". Example: status "active", flag false
	 * and no title, type or author give entries "Partiel", the empty type text and "non défini".
	 */
	public static String formatDsqPatientImage(IPatient patient, LaboReportHeaderFlat e) {
		JoinList joinList = new JoinList(", ");
		joinList.setAllowBlank(false);
		joinList.setTrim(true);
		String date = DateUtil.format(e.laboReportHeader.specimenCollectionStartDatetime, "yyyy-MM-dd HH:mm:ss");
		if (e.laboReportHeader.title != null) {
			List<String> keywords = LaboReportHeader.getKeywords(e.laboReportHeader.title);
			joinList.add(new JoinList("; ", keywords).toString());
		}
		// The SURGP report type adds an extra "s/o" entry before the status entry.
		if (e.laboReportHeader.reportType != null && "SURGP".equals(e.laboReportHeader.reportType.code)) {
			joinList.add("s/o");
		}
		// "completed" maps to Final, "active" maps to Partiel, and any other status code gives
		// "s/o".
		if ("completed".equals(e.laboResultStatus.code)) {
			joinList.add("Final");
		} else if ("active".equals(e.laboResultStatus.code)) {
			joinList.add("Partiel");
		} else {
			joinList.add("s/o");
		}
		joinList.add(StringUtils.defaultString(
				e.laboReportHeader.reportType == null ? null : e.laboReportHeader.reportType.text));
		if (e.laboRequest.author != null) {
			joinList
					.add(StringUtils.join(", ", e.laboRequest.author.getFirstName(), e.laboRequest.author.getLastName()));
		}
		joinList.add(e.laboReportHeader.anormalFlag ? "anormal" : "non défini");
		String text = "";
		// When a patient is given, the name goes in parentheses between the date and the joined
		// entries.
		if (patient != null) {
			String ptnom = " (" + patient.getName() + ")";
			text = date + " : " + ptnom + " " + joinList.toString() ;
		} else {
			text = date + " : " + joinList.toString() ;
		}
		// In debug mode, the result id extension is put in front of the text.
		if (Application.get().getGlobalInstances().inDebugMode()) {
			text = StringUtils.defaultString(e.laboResultId.extension) + ", " + text;
		}

		return text;
	}

	/**
	 * This override and the next ones pass straight to the superclass without change.
	 */
	@Override
	public void doKeyListener(Control control, KeyEvent ke) {
		super.doKeyListener(control, ke);
	}

	@Override
	public void doDoubleClick() {
		super.doDoubleClick();
	}

	@Override
	public void doSelect() {
		super.doSelect();
	}

	/**
	 * Names the editor class that opens this element.
	 */
	@Override
	public String getEditorClass() {
		return LaboAndScanSingleViewEditor.class.getName();
	}

	@Override
	public IEditorInput getEditorInput() {
		return super.getEditorInput();
	}

}
