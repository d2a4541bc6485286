package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IReportAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportReturnContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReportCategory;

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
		patient.id = id;
		final List<IReportCategory> categories = List.copyOf(((XReportContainer) reports.getReports(patient, null).getObj()).getCategories());
		final IReport sheet = categories.stream().flatMap(c -> c.getReports().stream()).filter(r -> r.getId().equals("patientSheet")).findFirst().orElseThrow();
		sheet.getProperties().setOutput("pdf");
		final XReportContainer asked = new XReportContainer();
		asked.setLstReport(List.of(sheet));
		final XReportReturnContainer done = (XReportReturnContainer) reports.getFinishedReports(patient, asked, null).getObj();
		final XFinishedReport pdf = done.getPdfTypeXFinishedReport().values().iterator().next();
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
		assertFalse(gagnon.contains("Tremblay"));
	}
}
