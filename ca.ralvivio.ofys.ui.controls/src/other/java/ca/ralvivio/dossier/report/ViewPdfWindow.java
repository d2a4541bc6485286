/*
 * Shows a PDF, loaded from a file or from a byte array, in a message-box dialog with PRINT and
 * CLOSE buttons. Each constructor parses the PDF into pdfFile and wraps it in a
 * OneDimensionalPdfDocument. If parsing fails, it shows an error dialog and leaves both null.
 * createPersonnalArea hands the document to a PdfViewer sized from the display. btnPressed prints
 * the same parsed pdfFile to a printer chosen by name, passing texte along with it.
 */
package ca.ralvivio.dossier.report;

import ca.ralvivio.controls.MsgBox;

import com.sun.pdfview.PDFFile;

import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.print.PrintService;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.nightlabs.eclipse.ui.pdfviewer.OneDimensionalPdfDocument;
import org.nightlabs.eclipse.ui.pdfviewer.PdfDocument;
import org.nightlabs.eclipse.ui.pdfviewer.PdfFileLoader;
import org.nightlabs.eclipse.ui.pdfviewer.PdfViewer;

public class ViewPdfWindow extends MsgBox {

	private static final String PRINT = Messages.getString("SaySWTMessage.PRINT"); //$NON-NLS-1$
	private static final String CLOSE = Messages.getString("SaySWTMessage.FERMER"); //$NON-NLS-1$
	private static final String PREVIEW = Messages.getString("SaySWTMessage.PREVIEW"); //$NON-NLS-1$

	/**
	 * Holds the file name, or a fixed label for byte input; it is passed to PrintPdf and returned
	 * by getTexte.
	 */
	private final String texte;

	private final PdfDocument pdfDocument;
	/**
	 * Not final because it is assigned inside the try; null afterwards means the PDF could not be
	 * parsed.
	 */
	private PDFFile pdfFile;

	public ViewPdfWindow(final Shell parentShell, final File file) {
		super(parentShell, PREVIEW+": "+file.getName(), null, null); //$NON-NLS-1$
		// Starts as null so that the check after the try sees null when loading throws.
		pdfFile = null;
		texte = file.getName();

		try {
			this.pdfFile = PdfFileLoader.loadPdf(file, new NullProgressMonitor());
		} catch (final IOException e) {
			// The error is only printed here; the null check below is what tells the user.
			e.printStackTrace();
		}
		if (this.pdfFile !=null) {
			pdfDocument = new OneDimensionalPdfDocument(pdfFile, new NullProgressMonitor());
			setButtonLabels(new String[] { PRINT, CLOSE });
			setImageType(0);
		}else{
			pdfDocument = null;
			MessageDialog.openError(parentShell, "Erreur", "Le fichier "+file.getName()+" n'a pu \ufffdtre lu."); //$NON-NLS-2$
		}
	}


	/**
	 * Unlike the file constructor, this one passes no title to the superclass.
	 */
	public ViewPdfWindow(final Composite parent, final byte[] pdfBytes) {
		pdfFile = null;
		texte = "Document num\ufffdris\ufffd"; //$NON-NLS-1$

		try {
			// ByteBuffer.wrap does not copy, so the parsed file reads directly from pdfBytes.
			final ByteBuffer byteBuffer = ByteBuffer.wrap(pdfBytes);
			this.pdfFile = new PDFFile(byteBuffer);
		} catch (final IOException e) {
			e.printStackTrace();
		}
		if (this.pdfFile !=null) {
			pdfDocument = new OneDimensionalPdfDocument(pdfFile, new NullProgressMonitor());
			setButtonLabels(new String[] { PRINT, CLOSE });
			setImageType(0);
		}else{
			pdfDocument = null;
			MessageDialog.openError(parent.getShell(), "Erreur", "Le document num\ufffdris\ufffd n'a pu \ufffdtre interpr\ufffdt\ufffd en pdf."); //$NON-NLS-2$
		}
	}



	 @Override
	protected Control createPersonnalArea(final Composite parent) {
	
		final Composite main = new Composite(parent, SWT.NONE);
		main.setLayout(new FormLayout());
	
		final PdfViewer pdfViewer = new PdfViewer();
		pdfViewer.setPdfDocument(pdfDocument);
		final Control pdfViewerControl = pdfViewer.createControl(main, SWT.BORDER);
	
		FormData data = new FormData();
		// The viewer fills the display minus margins, for example a 1920x1080 display gives
		// 1885x880.
		final Rectangle pDisplayBounds = getShell().getDisplay().getBounds();
		data = new FormData();
		data.top = new FormAttachment(0);
		data.left = new FormAttachment(0);
		data.width = pDisplayBounds.width-35;
		data.height = pDisplayBounds.height-200;
		pdfViewerControl.setLayoutData(data);
	
		return main;
	}

	@Override
	protected void btnPressed(final int btnId) {
		// Index 0 matches PRINT in the labels set by the constructors; other buttons need no
		// action here.
		if (btnId == 0) {
            final PrintService[] printServices = PrinterJob.lookupPrintServices();
            final String[]  printers = new String[printServices.length];
            for(int i = 0 ; i< printServices.length;i++){
                printers[i]= printServices[i].getName();
            }

            // The user picks from the print service names; a null return skips printing.
            final String service = SaySWTMessage.getPrinter(printers);
            if(service!=null){
                final PrintPdf print = new PrintPdf(this.pdfFile,service,this.texte,1);
                try {
                    print.print();
                } catch (final PrinterException e) {
                    e.printStackTrace();
                }
            }
        }
	}

	public String getTexte() {
		return texte;
	}
}
