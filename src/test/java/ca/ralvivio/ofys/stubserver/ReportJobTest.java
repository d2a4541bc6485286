/*
 * Prints reports through the report accessor, taken after an admin login, the way the print dialog
 * does. It lists the categories offered for a printed object, picks one report by id, sets it to
 * PDF output, and asks for the finished report. The PDF bytes are loaded with PDFBox and reduced
 * to text, so the tests can check which patient's data was printed. A DSQ lab header, fetched
 * through the DSQ accessor and wrapped in an image object, goes through the same path with another
 * report id.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.Serializable;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.dsq.domain.labo.getlist.LaboReportHeader;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.data.dataaccess.IReportAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportReturnContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReportCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Printing a patient's sheet as the patient print dialog does it (PrintController.loadReports,
 * then print: ReportAccessorClient -> IReportAccessor getReports and getFinishedReports) against
 * the stand-in server: the PDF holds the chosen patient's data, so two patients give two PDFs.
 */
public class ReportJobTest extends StubServerTest
{
	private static IReportAccessor reports;

	@BeforeClass
	public static void logInAndJoinAccessor() throws Exception
	{
		logInAsAdmin();
		reports = application.getDataAccessors().getReportAccessor();
	}

	/** The text of the patient sheet printed for the seed's patient with this id. */
	private static String printPatientSheet(final int id) throws Exception
	{
		final XPatient patient = new XPatient();
		// Only the id is set on a fresh patient, and the sheet checks show the printed data comes
		// from that id.
		patient.id = id;
		return print(patient, "patientSheet");
	}

	/** The text of the report with this id printed for the object, as the print dialog lists and asks for it. */
	private static String print(final Serializable printed, final String reportId) throws Exception
	{
		// The categories are copied into an immutable list; getReports is called with null as its
		// second argument.
		final List<IReportCategory> categories = List.copyOf(((XReportContainer) reports.getReports(printed, null).getObj()).getCategories());
		// The report is picked by id across all categories, and orElseThrow fails the test if that
		// id is not offered for this object.
		final IReport sheet = categories.stream().flatMap(c -> c.getReports().stream()).filter(r -> r.getId().equals(reportId)).findFirst().orElseThrow();
		// The chosen report is set to pdf output, because the result is read below from the
		// PDF-type map.
		sheet.getProperties().setOutput("pdf");
		final XReportContainer asked = new XReportContainer();
		asked.setLstReport(List.of(sheet));
		final XReportReturnContainer done = (XReportReturnContainer) reports.getFinishedReports(printed, asked, null).getObj();
		// Only the first entry of the PDF map is read, since only one report was asked for.
		final XFinishedReport pdf = done.getPdfTypeXFinishedReport().values().iterator().next();
		// PDFBox loads the bytes and PDFTextStripper extracts the text, and try-with-resources
		// closes the document.
		try (PDDocument document = PDDocument.load(pdf.getDocument()))
		{
			return new PDFTextStripper().getText(document);
		}
	}

	@Test
	public void patientSheetHoldsTheChosenPatient() throws Exception
	{
		final String tremblay = printPatientSheet(1);
		assertTrue(tremblay, tremblay.contains("Tremblay, Marie") && tremblay.contains("000001") && tremblay.contains("1975-03-14") && tremblay.contains("123 rue Principale"));
		final String gagnon = printPatientSheet(2);
		assertTrue(gagnon, gagnon.contains("Gagnon, Luc") && gagnon.contains("GAGL82110215"));
		// The second sheet must not hold the first patient's name, so each print carries only its
		// own patient.
		assertFalse(gagnon.contains("Tremblay"));
	}

	/** The DSQ lab report editor prints its input, a document holding only the report's header (LaboAndScanSingleViewEditor.print). */
	@Test
	public void dsqLabReportIsPrintedFromItsHeader() throws Exception
	{
		// The lab list covers the last 60 days up to today; the other arguments are passed as
		// shown.
		final QueryContinuationResult list = (QueryContinuationResult) application.getDataAccessors().getDSQAccessor()
				.getLaboList(null, null, 1, LocalDate.today().plusDay(-60), LocalDate.today(), 250, null, null).getObj();
		final LaboReportHeader header = list.laboResults.stream().filter(h -> h.title.equals("Formule sanguine complète")).findFirst().orElseThrow();
		final XBasePatientImage document = new XBasePatientImage();
		document.idPatient = 1;
		// The header is flattened with its first request, so it must hold at least one request.
		document.valDsq = new LaboReportHeaderFlat(header, header.requests.get(0));
		// The same print helper runs with the report id "document" and the image object as the
		// printed object.
		final String text = print(document, "document");
		assertTrue(text, text.contains("Formule sanguine complète") && text.contains("Tremblay, Marie") && text.contains("Hémoglobine") && text.contains("DOSSIER SANTÉ QUÉBEC"));
	}
}
