/*
 * Renders a landscape Letter-size PDF table from string headers and rows, with a page header
 * holding the title and optional comment paragraphs, and with printedBy passed on as footer text.
 * generatePdf first builds the header through the inner page-event class and uses its measured
 * height for the top margin. It then sizes each column to its widest cell and adds the header row
 * and the body rows. Title and comments must be set before generatePdf is called, because the
 * inner class reads them in its constructor.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.pdf;

import ca.ralvivio.util1.StringUtils;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;
import com.lowagie.text.pdf.draw.LineSeparator;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class TablePdf {

    private String printedBy;
    private String title;
    /**
     * Each paragraph's content, font and alignment are copied into a cell of the page header.
     */
    private List<Paragraph> comments;

    private List<String> headers = new ArrayList<>();
    private List<List<String>> rows = new ArrayList<>();

    /**
     * @return the printedBy
     */
    public String getPrintedBy() {
        return printedBy;
    }

    /**
     * @param printedBy the printedBy to set
     */
    public void setPrintedBy(String printedBy) {
        this.printedBy = printedBy;
    }

    /**
     * @return the headers
     */
    public List<String> getHeaders() {
        return headers;
    }

    /**
     * @param headers the headers to set
     */
    public void setHeaders(List<String> headers) {
        this.headers = headers;
    }

    /**
     * @return the rows
     */
    public List<List<String>> getRows() {
        return rows;
    }

    /**
     * @param rows the rows to set
     */
    public void setRows(List<List<String>> rows) {
        this.rows = rows;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return title;
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * @return the comments
     */
    public List<Paragraph> getComments() {
        return comments;
    }

    /**
     * @param comments the comments to set
     */
    public void setComments(List<Paragraph> comments) {
        this.comments = comments;
    }

    /**
     * Page event that, after the parent's end-of-page handling, draws a one-column table above the
     * body: the title, an empty cell ruled along its top, then one cell per comment.
     */
    final class TablePdfNumerationExtension extends TablePdfNumeration {

        final float totalHeight;

        private PdfPTable table;

        public TablePdfNumerationExtension() {

            table = new PdfPTable(1);
            // The width is the Letter height minus 36 points on each side, 792 - 72 = 720, which
            // fits the landscape page that generatePdf builds.
            table.setTotalWidth(PageSize.LETTER.getHeight() - 36 - 36);
            table.setLockedWidth(true);

            PdfPCell cell = new PdfPCell(new Phrase(title, new Font(Font.TIMES_ROMAN, 16, Font.NORMAL, Color.black)));
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(PdfPCell.NO_BORDER);
            table.addCell(cell);

            cell = new PdfPCell();
            cell.setHorizontalAlignment(Element.ALIGN_CENTER);
            cell.setBorder(PdfPCell.TOP);
            table.addCell(cell);

            if (comments != null && comments.size() > 0) {
                for (Paragraph comment : comments) {
                    cell = new PdfPCell(new Phrase(comment.getContent(), comment.getFont()));
                    cell.setBorder(PdfPCell.NO_BORDER);
                    cell.setHorizontalAlignment(comment.getAlignment());
                    table.addCell(cell);
                }
            }
            // The height is measured once, here, which depends on the width locked above;
            // generatePdf reads it to size the top margin.
            totalHeight = table.getTotalHeight();
        }

        @Override
        public void onEndPage(PdfWriter writer, Document document) {
            super.onEndPage(writer, document);
            // The top of the table is placed at document.top() plus its own height, so it fills
            // the margin space reserved above the body.
            table.writeSelectedRows(0, -1, document.leftMargin(), document.top() + (totalHeight), writer.getDirectContent());
        }
    }

    public TablePdf() {
        comments = new ArrayList<Paragraph>();
    }

    public void generatePdf(OutputStream outputStream) throws DocumentException, IOException {

        Font font = new Font(Font.TIMES_ROMAN, 11, Font.NORMAL, Color.black);
        Font bold = new Font(Font.TIMES_ROMAN, 11, Font.BOLD, Color.black);

        TablePdfNumerationExtension tablePdfNumeration = new TablePdfNumerationExtension();
        tablePdfNumeration.setFooterText(printedBy);

        // Width and height are swapped from Letter to give a 792 by 612 landscape page, and the
        // top margin is 36 points plus the header height.
        float width = PageSize.LETTER.getHeight();
        float height = PageSize.LETTER.getWidth();
        Rectangle pageSize = new Rectangle(width, height);
        Document document = new Document(pageSize, 36, 36, 36 + tablePdfNumeration.totalHeight, 36);

        PdfWriter writer = PdfWriter.getInstance(document, outputStream);
        writer.setCompressionLevel(5);
        // The event is registered before the document opens, so it also runs at the end of the
        // first page.
        writer.setPageEvent(tablePdfNumeration);
        writer.open();
        document.open();

        Paragraph p = null;

        p = new Paragraph();
        p.setAlignment(Paragraph.ALIGN_CENTER);
        p.setFont(font);

        // This paragraph, a horizontal rule followed by a newline, separates the page header from
        // the table.
        p = new Paragraph();
        p.setAlignment(Paragraph.ALIGN_CENTER);
        p.setFont(font);
        p.add(new LineSeparator());
        p.add(new Chunk("\n"));
        document.add(p);

        // One column per header; setHeaderRows(1) repeats the first row on every page the table
        // spans.
        PdfPTable table = new PdfPTable(headers.size());
        table.setHeaderRows(1); // Nombre de lignes à y appliquer
        table.setWidthPercentage(100); // Largeur tableau en pourcentage
        float[] cw = new float[headers.size()];
        // Each column is as wide as the widest of its header and its cells, measured in bold 11 pt
        // plus 20 points: for example, a 50-point header and a 70-point cell give 90. With a width
        // percentage of 100, these widths are relative.
        for (int i = 0; i < headers.size(); i++) {
            List<Float> ws = new ArrayList<Float>();
            ws.add(bold.getCalculatedBaseFont(true)
                    .getWidthPoint(headers.get(i), bold.getCalculatedSize()) + 20);
            for (List<String> row : rows) {
                // A row shorter than the header list adds no width to the columns it lacks, and
                // cells beyond the header count are not measured.
                for (int j = 0; j < row.size(); j++) {
                    if (i == j) {
                        String columnValue = StringUtils.defaultString(row.get(i));
                        ws.add(bold.getCalculatedBaseFont(true)
                                .getWidthPoint(columnValue, bold.getCalculatedSize()) + 20);
                    }
                }
            }
            float max = 0;
            for (float w : ws) {
                max = Math.max(w, max);
            }
            cw[i] = max;
        }
        table.setWidths(cw);

        for (String header : headers) {
            PdfPCell cell = new PdfPCell(new Phrase(header, bold));
            table.addCell(cell);
        }

        // An empty row list gives a single cell that spans every column and holds a no-data
        // message.
        if (rows.isEmpty()) {
            PdfPCell cell = new PdfPCell(new Phrase("Aucune donnée trouvée", font));
            cell.setColspan(headers.size());
            table.addCell(cell);
            document.add(table);
        } else {

            for (List<String> row : rows) {
                for (String columnValue : row) {
                    // Null cell values are shown as empty strings.
                    columnValue = StringUtils.defaultString(columnValue);
                    PdfPCell cell = new PdfPCell(new Phrase(columnValue, font));
                    table.addCell(cell);
                }
                // completeRow pads a short row so that the next row starts in the first column.
                table.completeRow();
            }
            document.add(table);

        }

        writer.flush();
        // Closing the document finishes the PDF written to outputStream.
        document.close();
        writer.close();
    }
}
