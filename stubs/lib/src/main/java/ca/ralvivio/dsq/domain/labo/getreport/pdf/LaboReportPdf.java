/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.domain.labo.getreport.pdf;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.VIEW_MODE;
import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class LaboReportPdf {

	private final Candidate candidate;
	private final LaboReport report;
	private final LaboReportHeaderFlat header;
	private VIEW_MODE viewMode = VIEW_MODE.VIEW;
	/** The zone the collection time is shown in: this JVM's unless a server drawing for a clinic sets the clinic's. */
	private TimeZone timeZone = TimeZone.getDefault();

	public LaboReportPdf(Candidate candidate, LaboReport report, LaboReportHeaderFlat header) {
		if (report == null) throw new NullPointerException("report");
		this.candidate = candidate;
		this.report = report;
		this.header = header;
	}

	public void setViewMode(VIEW_MODE viewMode) {
		this.viewMode = viewMode;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	/** Writes the report as a Letter PDF: patient, report heading, then the report's lines. */
	public void getPicture(OutputStream out) throws Exception {
		if (out == null) throw new NullPointerException("outputStream");
		Document document = new Document(PageSize.LETTER);
		PdfWriter.getInstance(document, out);
		document.open();
		Font bold = new Font(Font.HELVETICA, 12, Font.BOLD);
		Font normal = new Font(Font.HELVETICA, 10, Font.NORMAL);
		document.add(new Paragraph(report.title == null ? "Rapport de laboratoire" : report.title, bold));
		if (candidate != null) {
			String nam = candidate.getNam() == null ? "" : " (" + candidate.getNam().value() + ")";
			document.add(new Paragraph("Usager : " + candidate.getLastName() + ", " + candidate.getFirstName() + nam, normal));
		}
		if (header != null && header.laboReportHeader != null && header.laboReportHeader.specimenCollectionStartDatetime != null) {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			f.setTimeZone(timeZone);
			document.add(new Paragraph("Prélèvement : " + f.format(new Date(header.laboReportHeader.specimenCollectionStartDatetime)), normal));
		}
		if (header != null && header.laboRequest != null && header.laboRequest.author != null) {
			document.add(new Paragraph("Demandeur : " + header.laboRequest.author.getFirstName() + " " + header.laboRequest.author.getLastName(), normal));
		}
		document.add(new Paragraph(" ", normal));
		if (report.lines != null) {
			for (String line : report.lines) {
				document.add(new Paragraph(line, normal));
			}
		}
		if (viewMode == VIEW_MODE.PRINT) {
			document.add(new Paragraph(" ", normal));
			document.add(new Paragraph("Ces données sont extraites du DOSSIER SANTÉ QUÉBEC (DSQ)", normal));
		}
		document.close();
	}
}
