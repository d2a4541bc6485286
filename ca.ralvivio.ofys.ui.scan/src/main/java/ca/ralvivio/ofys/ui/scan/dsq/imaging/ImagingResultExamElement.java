/*
 * Turns one imaging result exam for a patient into an entry of the patient image tree. The
 * constructor asks getPatientImage to build an XBasePatientImage that no stored image backs: its
 * id is null, its result type and decorators are fixed, and its document date comes from the exam
 * time. The exam itself is attached to that record. formatDsqPatientImage builds two labels for
 * it, one with the patient name and one without. Key, double-click and select handling are left to
 * the base class, and ImagingExamEditor is named as the editor.
 */
package ca.ralvivio.ofys.ui.scan.dsq.imaging;

import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.ui.controls.ITreeElements;
import ca.ralvivio.ofys.ui.dsq.DsqFormatter;
import ca.ralvivio.ofys.ui.person.patient.PatientUtil;
import ca.ralvivio.ofys.ui.scan.menu.PatientImageElements;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IEditorInput;

public class ImagingResultExamElement extends PatientImageElements {

	private ImagingResultExam exam;
	private IPatient patient;

	public ImagingResultExamElement(final ITreeElements parent,IPatient p, final ImagingResultExam exam) {
		super(parent);		
		this.patient = p;
		this.exam = exam;
		
		this.setShowPatientName(false);
		this.setPatientImageInfo(getPatientImage(patient, exam));
			
	}

	/**
	 * Only the patient and the exam feed the record, so two calls with the same pair give equal
	 * labels and dates.
	 */
	public static XBasePatientImage getPatientImage(IPatient p, ImagingResultExam exam) {
		XBasePatientImage patientImage = new XBasePatientImage();
		patientImage.patient = PatientUtil.getXPatient(p);
		patientImage.setIdPatient(p.getId());
		
		patientImage.setResult(XPatientImageResultType.SO);
		patientImage.setId(null);
		patientImage.setDecorators(XImageDecorator.NULL_DECORATORS);
		// effectiveTime is read as epoch milliseconds and turned into a date in UTC, so any time
		// of day is dropped here.
		patientImage.setDocumentDate(LocalDate.fromTimeInMillisUTC(exam.effectiveTime));

		patientImage.dsqImagingResultExam = exam;
		patientImage.setStr(formatDsqPatientImage(p, exam));
		// Passing a null patient makes the formatter take its branch that leaves out the name.
		patientImage.setStrWithoutPatient(formatDsqPatientImage(null, exam));

		return patientImage;
	}

	/**
	 * The label joins the items with ", " after trimming them and skipping blanks. The formatted
	 * code comes first, then the status, then each modality code. For a completed exam with
	 * modalities A and B the label reads "<date> : <code>, C, A, B". With a patient, " (<name>)"
	 * is put between the colon and the items.
	 */
	public static String formatDsqPatientImage(IPatient p, ImagingResultExam exam) {

		JoinList list = new JoinList(", ");
		list.setAllowBlank(false);
		list.setTrim(true);

		String date = DateUtil.format(exam.effectiveTime, "yyyy-MM-dd HH:mm:ss");
		
		if (exam.code != null) list.add(DsqFormatter.formatCode(exam.code));
		// Only the exact text "completed" is shortened to "C"; any other status is shown as it is.
		if ("completed".equals(exam.status.text)) list.add("C"); else list.add(exam.status.text);
		
		for (final Code m : exam.modality) {
			list.add(m.code);
		}

		String txt = "";
		if (p != null) {
			String nom = " (" + p.getName() + ")";
			txt = (date + " : " + nom + " " + list.toString());
		}
		else {
			txt = (date + " : " + list.toString());
		}
		

		return txt;
	}
	
	
	/**
	 * These overrides add nothing and hand straight to the base class.
	 */
	@Override
	public void doKeyListener(Control parent, KeyEvent e) {
		super.doKeyListener(parent, e);
	}

	@Override
	public void doDoubleClick() {
		super.doDoubleClick();
	}

	@Override
	public void doSelect() {
		super.doSelect();
	}

	public String getEditorClass() {
		return ImagingExamEditor.class.getName();
	}

	public IEditorInput getEditorInput() {
		return super.getEditorInput();
	}

}
