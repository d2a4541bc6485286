/*
 * The PDF library calls onEndPage once per page when this object is set as the writer's page
 * event. Each call draws the optional footer text at the left margin and "Page n" at the right
 * margin, on one shared baseline on the page's direct content layer.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.ColumnText;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;

/**
 * Page event that writes, at the end of every page, the footer text (e.g. "printed by ...") at the
 * bottom left and the page number at the bottom right.
 */
public class TablePdfNumeration extends PdfPageEventHelper {

	/**
	 * One 9-point Times Roman black font, created once and shared by both footer items.
	 */
	private final Font font = new Font(Font.TIMES_ROMAN, 9, Font.NORMAL, Color.black);

	private String footerText;

	public String getFooterText() {
		return footerText;
	}

	public void setFooterText(String footerText) {
		this.footerText = footerText;
	}

	@Override
	public void onEndPage(PdfWriter writer, Document document) {
		// Both items sit on one baseline 18 units below the bottom margin line, so they fall
		// inside the margin area, below the page content.
		float y = document.bottom() - 18;
		// A null or empty footer text leaves only the page number.
		if (footerText != null && !footerText.isEmpty()) {
			ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_LEFT, new Phrase(footerText, font), document.left(), y, 0);
		}
		// getPageNumber gives the number of the page being closed, counting from 1.
		ColumnText.showTextAligned(writer.getDirectContent(), Element.ALIGN_RIGHT, new Phrase("Page " + writer.getPageNumber(), font), document.right(), y, 0);
	}
}
