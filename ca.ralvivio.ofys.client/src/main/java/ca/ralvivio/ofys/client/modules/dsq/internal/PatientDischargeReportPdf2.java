/*
 * Builds the PDF for one hospital discharge summary and writes it to a stream supplied by the
 * caller. getPicture turns the detail's attached document into PDF bytes according to its media
 * type and counts its pages. It then puts a cover page of patient and stay facts in front, and
 * joinPdfs copies every part into one file page by page. In PRINT mode each page gets a header, a
 * footer and a page number; in any other mode the joined file goes through a stamper that encrypts
 * it. getErrorPicture is a separate path that writes a one-page error PDF. viewMode and printedBy
 * only take effect if they are set before getPicture runs.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.VIEW_MODE;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetail;
import ca.ralvivio.dsq.service.sommhosp.get.PatientDischargeCareDetailDocument;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.DatatypeConverter;

public class PatientDischargeReportPdf2 {

	/**
	 * The constructor rejects null for both of these, and they supply every name, date and code
	 * shown on the cover and in the page headers.
	 */
	private final Candidate candidate;
	private final PatientDischargeCareDetail detail;
	/**
	 * Starts as VIEW. Only PRINT changes the output: it picks the print cover, turns on the page
	 * stamps and skips encryption.
	 */
	private VIEW_MODE viewMode;
	/**
	 * Drawn under the footer disclaimer, and only in PRINT mode when it is non-null.
	 */
	private String printedBy;

	public PatientDischargeReportPdf2(final Candidate candidate, final PatientDischargeCareDetail detail) {
		super();
		if (candidate == null) throw new NullPointerException("candidate");
		if (detail == null) throw new NullPointerException("detail");
		this.detail = detail;
		this.candidate = candidate;
		this.viewMode = VIEW_MODE.VIEW;
	}

	public String getPrintedBy() {
		return printedBy;
	}

	public void setPrintedBy(String printedBy) {
		this.printedBy = printedBy;
	}

	public VIEW_MODE getViewMode() {
		return viewMode;
	}

	public void setViewMode(VIEW_MODE viewMode) {
		this.viewMode = viewMode;
	}

	/**
	 * Writes a portrait Letter PDF. Its heading is the detail title, or the default title when
	 * that is blank. Its body has three lines: the error message, the detail id and the version.
	 * The stream is flushed but not closed here.
	 */
	public void getErrorPicture(final OutputStream outputStream) throws Exception {
		if (outputStream == null) throw new NullPointerException("outputStream");

		//GENERATION D'UN PDF D'ERREUR
		String title;
		if (StringUtils.isBlank(this.detail.title)) {
			title = "Sommaire d'hospitalisation";
		} else {
			title = this.detail.title;
		}

		String text = new JoinList("\n")
			.add("Erreur lors de la génération du document")
			.add(this.detail.id.value())
			.add(this.detail.version)
			.toString();

		boolean landscape = false;
		byte[] part;
		part = newPdfFromText(title, text, landscape);
		outputStream.write(part);
		outputStream.flush();
	}

	public void getPicture(final OutputStream outputStream) throws Exception {
		if (outputStream == null) throw new NullPointerException("outputStream");

		List<byte[]> parts;
		parts = new ArrayList<byte[]>(3);

		//[1] Contenu du document
		parts.add(getDocumentPart(this.detail.document));

		// [2] Nombre total de pages, page de titre incluse
		final int pageCount = computePageCount(parts) + 1;

		// [3] Page de titre selon le mode
		if (this.viewMode == VIEW_MODE.PRINT) {
			// The cover is inserted at index 0 so it becomes page 1. pageCount was taken before
			// this insert, and its +1 counts the cover. For example, a 3-page document gives
			// pageCount 4 and footers from "Page 1 de 4" to "Page 4 de 4".
			parts.add(0, getCoverPageForPrint(pageCount));
		} else {
			parts.add(0, getCoverPageForViewer());
		}

		if (parts.size() > 0) {
			final byte[] picture = joinPdfs(parts.toArray(new byte[0][]), pageCount);
			if (this.viewMode != VIEW_MODE.PRINT) {
				PdfReader reader;
				// The joined bytes are read again so that the stamper can write an encrypted copy
				// straight into outputStream when it is closed.
				reader = new PdfReader(picture);
				PdfStamper stamper;
				stamper = new PdfStamper(reader, outputStream);
				//les autorisations sont limitées au minimum et aucun mot de passe n'est assigné
				stamper.setEncryption(null, null, 0, 1);
				outputStream.flush();
				stamper.close();
				reader.close();
			} else {
				// In PRINT mode the stamped bytes are written as they are, without encryption.
				outputStream.write(picture);
				outputStream.flush();
			}
		}
	}

	/**
	 * Compares the media type without regard to case. A PDF is base64-decoded and returned as is.
	 * png, gif, jpeg and tiff are base64-decoded and placed on a page. rtf and plain text are laid
	 * out as raw text on a landscape Letter page with no heading. Any other type, including a null
	 * one, gives a portrait page such as "Unsupported mediaType null".
	 */
	private byte[] getDocumentPart(final PatientDischargeCareDetailDocument document) throws Exception {
		if ("application/PDF".equalsIgnoreCase(document.mediaType)) {
			final byte[] pdf = DatatypeConverter.parseBase64Binary(document.text);
			return pdf;
		} else if (
			"image/png".equalsIgnoreCase(document.mediaType)
			|| "image/gif".equalsIgnoreCase(document.mediaType)
			|| "image/jpeg".equalsIgnoreCase(document.mediaType)
			|| "image/tiff".equalsIgnoreCase(document.mediaType)
			|| "image/png".equalsIgnoreCase(document.mediaType)) {
			final byte[] image = DatatypeConverter.parseBase64Binary(document.text);
			final byte[] pdf = newPdfFromImage(image);
			return pdf;
		} else if ("text/rtf".equalsIgnoreCase(document.mediaType)) {
			final String text = document.text;
			// The RTF markup is not interpreted: the text is placed on the page character for
			// character.
			return newPdfFromText("", text, true);
		} else if ("text/plain".equalsIgnoreCase(document.mediaType)) {
			final String decodedText = document.text;
			return newPdfFromText("", decodedText, true);
		}
		return newPdfFromText(null, "Unsupported mediaType " + document.mediaType, false);
	}

	/**
	 * Opens each non-null part with a reader only to count its pages. Null entries add zero, which
	 * matches joinPdfs, since it skips them too.
	 */
	private static int computePageCount(final List<byte[]> parts) throws IOException {
		PdfReader pdfReader;
		int pageCount = 0;
		for (final byte[] pdf : parts) {
			if (pdf != null) {
				pdfReader = new PdfReader(pdf);
				pageCount += pdfReader.getNumberOfPages();
				pdfReader.close();
			}
		}
		return pageCount;
	}

	/**
	 * An image whose width is strictly greater than its height gets a landscape Letter page; a
	 * square or tall image gets portrait. scaleToFit keeps the aspect ratio inside 40-point
	 * margins. Portrait 612×792 leaves a 532×712 box, and landscape leaves 712×532.
	 */
	private static byte[] newPdfFromImage(final byte[] data) throws Exception {
		final Image image = Image.getInstance(data);
		final boolean landscape = image.getWidth() > image.getHeight();
		final Rectangle pageSize = landscape ? PageSize.LETTER.rotate() : PageSize.LETTER;
		final int margin = 40;
		final float width = pageSize.getRight(margin) - pageSize.getLeft(margin);
		final float height = pageSize.getTop(margin) - pageSize.getBottom(margin);

		image.scaleToFit(width, height);

		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		final Document document = new Document(pageSize);
		final PdfWriter writer = PdfWriter.getInstance(document, outputStream);
		writer.setCompressionLevel(5);
		writer.open();
		document.open();
		document.add(image);
		// flush document
		writer.flush();
		document.close();
		writer.close();
		// flush bytestream
		outputStream.flush();
		outputStream.close();
		// Reading the bytes after close works because closing a ByteArrayOutputStream has no
		// effect on its buffer.
		return outputStream.toByteArray();
	}

	/**
	 * Builds the cover on a page as wide as Letter but cut to 392 points tall, since the bottom is
	 * raised to 400 of 792. It holds a centered bold heading and a two-column table of patient and
	 * stay facts, ending with a borderless source notice that spans both columns.
	 */
	private byte[] getCoverPageForViewer() throws Exception {
		final Font bold12 = new Font(Font.COURIER, 12, Font.BOLD);
		final Rectangle rect = new Rectangle(PageSize.LETTER);
		rect.setBottom(400);

		byte[] result;
		ByteArrayOutputStream outputStream;
		Document document;
		PdfWriter writer;
		outputStream = new ByteArrayOutputStream();
		document = new Document(rect);
		writer = PdfWriter.getInstance(document, outputStream);
		writer.setCompressionLevel(5);
		writer.open();
		document.open();
		//1. Titre du document
		String title;
		if (StringUtils.isBlank(this.detail.title)) {
			title = "Sommaire d'hospitalisation";
		} else {
			title = this.detail.title;
		}
		document.addTitle(title);

		// The status code sets the heading suffix: "active" gives Rectifié and "new" gives Amendé.
		// "completed", any other code or a null status adds nothing.
		String status;
		if (this.detail.status == null) {
			status = "";
		} else if ("completed".equalsIgnoreCase(this.detail.status.code)) {
			status = "";
		} else if ("active".equalsIgnoreCase(this.detail.status.code)) {
			status = "Rectifié";
		} else if ("new".equalsIgnoreCase(this.detail.status.code)) {
			status = "Amendé";
		} else {
			status = "";
		}

		String version;
		if (this.detail.version == null) {
			version = "";
		} else {
			version = this.detail.version;
		}

		String text;

		// With title "Sommaire", version "2" and status active, the heading is "Sommaire\n2
		// (Rectifié)". With no suffix it is just "Sommaire\n2".
		if (StringUtils.isBlank(status)) {
			text = version;
			text = title + "\n" + text;
		} else {
			text = version + " (" + status + ")";
			text = title + "\n" + text;
		}

		Paragraph paragraph = new Paragraph(text + "\n\n", bold12);
		paragraph.setAlignment(Paragraph.ALIGN_CENTER);
		document.add(paragraph);

		// On ajoute des informations supplémentaires
		PdfPTable table;
		// The widths are relative, so labels get 30% and values 70% of the full page width.
		table = new PdfPTable(new float[] {30, 70});
		table.setWidthPercentage(100f);
		table.getDefaultCell().setPadding(5);

		String name;
		name = candidate.getFirstName() + " " + candidate.getLastName();
		String nam;
		nam = (candidate.getNam() == null) ? "" : candidate.getNam().value();
		table.addCell("Usager");
		table.addCell(StringUtils.join(", ", name, nam));

		// The rectification and stay rows appear only when their value is present. The author and
		// location rows are always added, with "Non spécifié" when the value is absent.
		if (this.detail.fixEffectiveTime != null) {
			table.addCell("Date de la demande de rectification");
			table.addCell(this.detail.fixEffectiveTime.formatTextual());
		}
		if (this.detail.fixReasonCode != null) {
			table.addCell("Raison de la rectification");
			table.addCell(format(this.detail.fixReasonCode));
		}

		// section temporelle
		if (this.detail.effectiveTimeStart != null) {
			table.addCell("Date d'admission");
			table.addCell(this.detail.effectiveTimeStart.formatTextual());
		}
		if (this.detail.effectiveTimeEnd != null) {
			table.addCell("Date de départ");
			table.addCell(this.detail.effectiveTimeEnd.formatTextual());
		}

		if (this.detail.lengthOfStayQuantity != null) {
			table.addCell("Duré du séjour");
			// The quantity goes in through %s, so it appears as its string form renders it.
			table.addCell(String.format("%s jour(s)", this.detail.lengthOfStayQuantity.value));
		}

		table.addCell("Intervenant responsable");
		if (this.detail.author != null) {
			table.addCell(String.format("%s, %s (%s)", this.detail.author.getLastName(), this.detail.author.getFirstName(), this.detail.author.getNIU_COLLEGE().value()));
		} else {
			table.addCell("Non spécifié");
		}
		table.addCell("Nom du lieu de service");
		if (this.detail.location != null) {
			table.addCell(this.detail.location.getName());
		} else {
			table.addCell("Non spécifié");
		}

		/* mention de la source des données */
		PdfPCell cell = new PdfPCell(new Phrase("Ces données sont extraites du DOSSIER SANTÉ QUÉBEC (DSQ)"));
		cell.setColspan(2);
		cell.setBorder(Rectangle.NO_BORDER);
		cell.setPaddingBottom(10.0f);
		table.addCell(cell);

		document.add(table);

		writer.flush();
		document.close();
		writer.close();
		outputStream.flush();
		outputStream.close();
		result = outputStream.toByteArray();
		return result;
	}

	/**
	 * Uses the code's text first, then its raw code, then an empty string. A null code gives null.
	 */
	private String format(final Code code) {
		if (code == null) return null;
		if (StringUtils.isNotBlank(code.text)) return code.text;
		if (StringUtils.isNotBlank(code.code)) return code.code;
		return "";
	}

	/**
	 * Returns the same cover as the viewer mode, so both modes share one layout.
	 */
	private byte[] getCoverPageForPrint(final int pageCount) throws Exception {
		return getCoverPageForViewer();
	}

	/**
	 * Copies every page of every non-null part, in order, into one PDF. pageNumber runs from 1
	 * across all parts, so the stamped number is the page's place in the joined file, while
	 * pageCount gives the total. In PRINT mode each page's over-content gets a header and a footer
	 * before the page is added. Otherwise pages are copied untouched.
	 */
	private byte[] joinPdfs(final byte[][] pdfs, final int pageCount) throws Exception {
		PdfReader pdfReader;
		// jointure des pdf
		String name;

		name = candidate.getFirstName() + " " + candidate.getLastName();
		String nam;
		nam = (candidate.getNam() == null) ? "" : candidate.getNam().value();
		String patientInformation;
		// This is the same "first last, nam" text as the Usager row on the cover.
		patientInformation = StringUtils.join(", ", name, nam);
		final Font font = new Font(Font.TIMES_ROMAN, 8, Font.NORMAL, Color.black);
		ByteArrayOutputStream outputStream;
		Document document;
		byte[] result;
		outputStream = new ByteArrayOutputStream();
		document = new Document();
		PdfCopy pdfCopy = new PdfCopy(document, outputStream);
		document.open();
		int pageNumber = 1;
		for (final byte[] pdf : pdfs) {
			if (pdf == null) continue;
			pdfReader = new PdfReader(pdf);
			final int n = pdfReader.getNumberOfPages();
			for (int page = 1; page <= n; page++) {
				PdfImportedPage importedPage = pdfCopy.getImportedPage(pdfReader, page);
				// The size with rotation applied places the stamps along the page as it is viewed.
				final Rectangle boundingBox = pdfReader.getPageSizeWithRotation(page);
				final PdfCopy.PageStamp stamp = pdfCopy.createPageStamp(importedPage);
				final PdfContentByte overContent = stamp.getOverContent();
				if (this.viewMode == VIEW_MODE.PRINT) {
					String pageInfo = String.format("Page %d de %d",
						pageNumber,
						pageCount);

					float left;
					float right;
					float top;
					float bottom;
					String disclaimer = "Ces données sont extraites du DOSSIER SANTÉ QUÉBEC (DSQ)";
					// Both branches inset 25 points on every side of the bounding box.
					if (pdfReader.getPageRotation(page) == PdfPage.PORTRAIT.intValue()) {
						top = boundingBox.getTop() - 25;
						left = boundingBox.getLeft() + 25;
						right = boundingBox.getRight() - 25;
						bottom = boundingBox.getBottom() + 25;
					} else {
						top = boundingBox.getTop() - 25;
						left = boundingBox.getLeft() + 25;
						right = boundingBox.getRight() - 25;
						bottom = boundingBox.getBottom() + 25;
					}
					if (StringUtils.isNotBlank(this.detail.title)) {
						String title = new JoinList(", ", this.detail.title, this.detail.version).toString();
						// The header draws the title and version right-aligned and the patient
						// line left-aligned on the same baseline, with a rule 5 points below. The
						// title is drawn only when it is not blank.
						ColumnText.showTextAligned(overContent, Element.ALIGN_RIGHT, new Phrase(title, font), right, top, 0.0f);
					}
					ColumnText.showTextAligned(overContent, Element.ALIGN_LEFT, new Phrase(patientInformation, font), left, top, 0.0f);
					overContent.moveTo(left, top - 5);
					overContent.lineTo(right, top - 5);
					overContent.stroke();
					// The footer rule sits 15 points above the inset bottom. The page number and
					// the disclaimer go 5 points above that bottom, and printedBy goes 5 points
					// below it.
					overContent.moveTo(left, bottom + 15);
					overContent.lineTo(right, bottom + 15);
					overContent.stroke();

					ColumnText.showTextAligned(overContent, Element.ALIGN_RIGHT, new Phrase(pageInfo, font), right, bottom + 5, 0.0f);
					ColumnText.showTextAligned(overContent, Element.ALIGN_LEFT, new Phrase(disclaimer, font), left, bottom + 5, 0.0f);
					if (printedBy != null) {
						ColumnText.showTextAligned(overContent, Element.ALIGN_LEFT, new Phrase(printedBy, font), left, bottom - 5, 0.0f);
					}
					// alterContents must run before addPage, or the drawn stamps are not applied
					// to the imported page.
					stamp.alterContents();
				}
				pdfCopy.addPage(importedPage);
				pageNumber += 1;
			}
			// Releases the reader once all its pages are copied, before the next part is opened.
			pdfCopy.freeReader(pdfReader);
			pdfReader.close();
		}
		document.close();
		outputStream.flush();
		outputStream.close();
		result = outputStream.toByteArray();
		return result;
	}

	/**
	 * Picks landscape or portrait Letter and delegates to the Rectangle overload.
	 */
	private static byte[] newPdfFromText(final String title, final String text, final boolean landscape) throws Exception {
		return newPdfFromText(title, text, landscape ? PageSize.LETTER.rotate() : PageSize.LETTER);
	}

	/**
	 * Adds a centered bold heading, which is also set as document metadata, only when the title
	 * has non-whitespace text. The body is Courier 12. setKeepTogether moves the paragraph to a
	 * new page when it does not fit on the current one.
	 */
	private static byte[] newPdfFromText(final String title, final String text, final Rectangle pageSize) throws Exception {
		final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		final Document document = new Document(pageSize);
		final PdfWriter writer = PdfWriter.getInstance(document, outputStream);
		writer.setCompressionLevel(5);
		writer.open();
		document.open();
		if (title != null && title.trim().length() > 0) {
			document.addTitle(title);
			Paragraph paragraph = new Paragraph(title + "\n\n", new Font(Font.COURIER, 12, Font.BOLD));
			paragraph.setAlignment(Paragraph.ALIGN_CENTER);
			document.add(paragraph);
		}
		Paragraph paragraph = new Paragraph(text, new Font(Font.COURIER, 12, Font.NORMAL));
		paragraph.setKeepTogether(true);
		document.add(paragraph);
		// flush document
		writer.flush();
		document.close();
		writer.close();
		// flush bytestream
		outputStream.flush();
		outputStream.close();
		return outputStream.toByteArray();
	}
}
