/*
 * Turns a CDsqRequest into a PDF listing medical imaging results and returns it as bytes. print()
 * first builds the comment paragraphs from the patient name. It then fills a TablePdf with the
 * fixed title, those comments, the printed-by notice, the request's column headers and its rows,
 * and renders the result into an in-memory stream.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.pdf.ParagraphBuilder;
import ca.ralvivio.ofys.data.middle.dataobjects.pdf.TablePdf;
import ca.ralvivio.ofys.ui.dashboard.models.CDsqRequest;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;
import com.lowagie.text.Paragraph;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ListImagingExamWebControllerPrint {
    private static String PRINTTITLE = "Liste des résultats d'imagerie médicale";
    private static final String CES_DONNEES_SONT_EXTRAITES_DU_DOSSIER_SANTE_QUEBEC_DSQ =
            "Ces données sont extraites du DOSSIER SANTÉ QUÉBEC (DSQ)";
    private CDsqRequest dsqRequest;

    public ListImagingExamWebControllerPrint(CDsqRequest dsqRequest) {
        this.dsqRequest = dsqRequest;
    }

    /**
     * Nothing is written to disk: the whole document is held in a ByteArrayOutputStream and copied
     * out as a byte array, so memory use grows with the number of rows.
     */
    public byte[] print() throws DocumentException, IOException {

        List<Paragraph> comments = getPrintComments(dsqRequest.patientName);
        TablePdf print =  getPrintTable(PRINTTITLE, comments, dsqRequest.printColumns, dsqRequest.printTable);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        print.generatePdf(byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    private TablePdf getPrintTable(String title, List<Paragraph> comments, List<String> columns, List<List<String>> table) {
        TablePdf pdf = new TablePdf();
        pdf.setTitle(title);
        pdf.setComments(comments);
        pdf.setPrintedBy(Application.get().getApplicationUiPlugin().getPrintedByNotice());

        // Headers are added to the list that getHeaders() returns rather than replacing it, so the
        // columns come out in the order the request lists them.
        for (int i = 0; i < columns.size(); i++) {
            pdf.getHeaders().add(columns.get(i));
        }
        pdf.setRows(table);
        return pdf;
    }



    private List<Paragraph> getPrintComments(String patient) {

        // One 10-point black Times Roman font serves the patient line and the spacer; the source
        // notice gets its own italic variant below.
        Font font = new Font(Font.TIMES_ROMAN, 10, Font.NORMAL, Color.black);

        List<Paragraph> comments = new ArrayList<Paragraph>();


        comments.add(new ParagraphBuilder("Patient : " + patient, font, Paragraph.ALIGN_LEFT).build());
        // A paragraph of spaces acts as a blank line between the patient line and the source
        // notice.
        comments.add(new ParagraphBuilder("   ", font, Paragraph.ALIGN_LEFT).build());
        comments.add(new ParagraphBuilder(CES_DONNEES_SONT_EXTRAITES_DU_DOSSIER_SANTE_QUEBEC_DSQ +"\n\n",
                new Font(Font.TIMES_ROMAN, 10, Font.ITALIC, Color.black), Paragraph.ALIGN_CENTER).build());

        return comments;
    }
}
