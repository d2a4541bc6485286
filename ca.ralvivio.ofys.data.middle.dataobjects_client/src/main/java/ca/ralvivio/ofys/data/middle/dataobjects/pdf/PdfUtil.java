/*
 * Static helpers that work on PDFs held as byte arrays using iText. They stamp a text line at the
 * foot of every page, concatenate documents, render a title and plain text into a new Letter-size
 * PDF, and read a file into memory. Each method creates its own reader, writer and stream, so
 * calls share no state.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfCopy;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class PdfUtil {

    /**
     * Any failure while reading or stamping returns the input bytes unchanged instead of throwing,
     * so the caller gets either the stamped copy or the original.
     */
    public static byte[] addPrintedByToPdf(byte[] pdf, String printedBy) throws Exception {

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try {
            PdfReader reader = new PdfReader(pdf);
            PdfStamper stamper = new PdfStamper(reader, output);

            // PdfReader numbers pages from 1, so the loop runs up to and including
            // getNumberOfPages.
            for (int p = 1; p <= reader.getNumberOfPages(); p++) {
                PdfContentByte overContent = stamper.getOverContent(p);

                BaseFont font = BaseFont.createFont("Helvetica", "Cp1252", false);

                overContent.setFontAndSize(font, 10);
                overContent.beginText();

                // x, y and rotation for the text

                float x = overContent.getPdfDocument().getPageSize().getWidth() / 2;

                // The text is centred horizontally, and its baseline is placed 5 points above the
                // page's bottom border width.
                float y = overContent.getPdfDocument()
                        .getPageSize()
                        .getBorderWidthBottom() + 5;

                overContent.showTextAligned(
                        PdfContentByte.ALIGN_CENTER, printedBy, x, y, 0);
                overContent.endText();
                overContent.stroke();
            }
            // Closing the stamper is what writes the stamped document into output, so it must come
            // before toByteArray.
            stamper.close();
        } catch (Exception exception) {
            return pdf;
        }
        return output.toByteArray();
    }

    /**
     * Null entries are skipped, and the pages of each remaining PDF are appended in argument
     * order.
     */
    public static byte[] joinPdfs(byte[]... pdfs) throws Exception {

        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Document document = new Document();

        PdfCopy pdfCopy = new PdfCopy(document, outputStream);

        document.open();

        for (byte[] p : pdfs) {
            if (p != null) {
                PdfReader pdfReader = new PdfReader(p);
                int n = pdfReader.getNumberOfPages();
                // Imported pages are numbered from 1, so the pre-increment turns a counter of
                // 0..n-1 into pages 1..n.
                for (int page = 0; page < n;) {
                    pdfCopy.addPage(pdfCopy.getImportedPage(pdfReader, ++page));
                }
                // freeReader writes out what the copy still needs from this reader, so the reader
                // can be closed before the next PDF is opened.
                pdfCopy.freeReader(pdfReader);
                pdfReader.close();
            }
        }
        // The document must be closed before toByteArray so that the copy finishes the file.
        document.close();

        outputStream.flush();
        outputStream.close();

        return outputStream.toByteArray();

    }

    public static byte[] newPdfFromText(String title, String text, boolean landscape) throws Exception {
        // Landscape rotates Letter from 612 by 792 points to 792 by 612.
        return newPdfFromText(title, text, (landscape ? PageSize.LETTER.rotate() : PageSize.LETTER));
    }

    public static byte[] newPdfFromText(String title, String text, Rectangle pageSize) throws Exception {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        Document document = new Document(pageSize);

        PdfWriter writer = PdfWriter.getInstance(document, outputStream);
        writer.setCompressionLevel(5);
        writer.open();
        document.open();

        // A null or blank title adds neither metadata nor a heading; otherwise the title is
        // centred in bold 12 pt and followed by two newlines.
        if (title != null && title.trim()
                .length() > 0) {
            document.addTitle(title);

            Paragraph paragraph = new Paragraph(title + "\n\n", new Font(Font.NORMAL, 12f, Font.BOLD));
            paragraph.setAlignment(Element.ALIGN_CENTER);
            document.add(paragraph);
        }

        Paragraph paragraph = new Paragraph(text, new Font(Font.NORMAL, 12f, Font.NORMAL));
        paragraph.setAlignment(Element.ALIGN_LEFT);
        // setKeepTogether asks iText to move the body to a new page rather than split it, where
        // possible.
        paragraph.setKeepTogether(true);
        document.add(paragraph);

        writer.flush();
        // Closing the document finishes the PDF, so it comes before the bytes are read from the
        // stream.
        document.close();
        writer.close();

        outputStream.flush();
        outputStream.close();
        return outputStream.toByteArray();
    }

    public static byte[] readFileAsByteArray(File file) throws IOException {
        FileInputStream fis = new FileInputStream(file);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            // Reads in 1024-byte chunks until read returns -1; the finally block closes the file
            // even if a read fails.
            for (int readNum; (readNum = fis.read(buf)) != -1;) {
                bos.write(buf, 0, readNum);
            }
        } finally {
            fis.close();
        }
        byte[] bytes = bos.toByteArray();
        return bytes;
    }

}
