/*
 * Checks that printing a stored e-form gives a PDF holding the form's fields and values. A
 * class-level setup logs in as admin and keeps the report accessor. The test then reads e-form 1
 * and decodes its Base64 data to UTF-8 text in place. It asks getReports for the form's category,
 * requests that category's single report as PDF through getFinishedReports, and extracts the PDF's
 * text with PDFBox to look for the expected field lines.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.data.dataaccess.IReportAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportReturnContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReportCategory;

/**
 * Printing a filled e-form as SimpleEFormEditor.print does it (PrintController on the editor's
 * XEformData: ReportAccessorClient -> IReportAccessor getReports, then getFinishedReports), against
 * the stand-in server: the form's category lists its report, whose PDF holds the form's fields and values.
 */
public class EformPrintJobTest extends StubServerTest
{
	/**
	 * Shared by the class and set once in logInAndJoinAccessor, so it is null until that setup has
	 * run.
	 */
	private static IReportAccessor reports;

	@BeforeClass
	public static void logInAndJoinAccessor() throws Exception
	{
		logInAsAdmin();
		reports = application.getDataAccessors().getReportAccessor();
	}

	@Test
	public void filledFormPrintsItsFieldsAndValues() throws Exception
	{
		// The editor holds the values as properties text (EFormPrepare decodes the stored form).
		final XEformData note = (XEformData) application.getDataAccessors().getEformAccessor().getData(1).getObj();
		// Both report calls below receive the note after this replacement, so they see decoded
		// properties text rather than the Base64 stored form.
		note.setData(new String(Base64.getDecoder().decode(note.getData()), StandardCharsets.UTF_8));
		// List.copyOf takes a snapshot of the categories and rejects null elements; the form must
		// map to exactly one category.
		final List<IReportCategory> categories = List.copyOf(((XReportContainer) reports.getReports(note, null).getObj()).getCategories());
		assertEquals(1, categories.size());
		final IReport report = categories.get(0).getReports().iterator().next();
		// The result is read from the PDF map of the finished container below, so the report is
		// asked for with pdf output.
		report.getProperties().setOutput("pdf");
		final XReportContainer asked = new XReportContainer();
		asked.setLstReport(List.of(report));
		final XReportReturnContainer done = (XReportReturnContainer) reports.getFinishedReports(note, asked, null).getObj();
		// Only the first finished PDF is read; try-with-resources closes the PDDocument even when
		// the assertion fails.
		try (PDDocument document = PDDocument.load(done.getPdfTypeXFinishedReport().values().iterator().next().getDocument()))
		{
			final String text = new PDFTextStripper().getText(document);
			// The extracted text is the assertion message, so a failure shows what the PDF held;
			// the plan line is matched by its start only.
			assertTrue(text, text.contains("Tremblay, Marie") && text.contains("motif : Toux depuis 3 semaines") && text.contains("plan : Radiographie pulmonaire demand"));
		}
	}
}
