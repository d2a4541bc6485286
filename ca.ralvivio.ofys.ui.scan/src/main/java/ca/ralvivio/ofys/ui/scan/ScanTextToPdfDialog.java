/*
 * Asks for a title and a body text, then writes the text as a PDF file into a given folder, naming
 * the file from the title. The constructor builds the shell and widgets, and open() packs it,
 * centres it over the parent and waits for it to close. OK validates both fields and, while either
 * is blank, shows a message whose colour alternates on each failed try. Otherwise it writes the
 * document and closes the dialog; Cancel just closes the dialog.
 */
package ca.ralvivio.ofys.ui.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.ui.controls.form.MyButton;
import ca.ralvivio.ofys.ui.controls.form.MyLabel;
import ca.ralvivio.ofys.ui.controls.form.MyText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.ofys.ui.library.file.FileUtil;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class ScanTextToPdfDialog
{
    private static final Logger logger = Logger.getLogger(ScanTextToPdfDialog.class.getName());

    private static final String OKI = Messages.getString("ScanTextToPdfDialog.OKI"); //$NON-NLS-1$

    private static final String ANNULER = Messages.getString("ScanTextToPdfDialog.ANNULER"); //$NON-NLS-1$

    private static final String TITLE_DIALOG = Messages.getString("ScanTextToPdfDialog.TITLE_DIALOG"); //$NON-NLS-1$

    private static final String TITLE = Messages.getString("ScanTextToPdfDialog.TITLE"); //$NON-NLS-1$

    private static final String TEXT = Messages.getString("ScanTextToPdfDialog.TEXT"); //$NON-NLS-1$

    private Shell dialog;

    private FormToolkit toolkit;

    protected MyText txtTitle;

    protected MyText txtText;

    protected MyLabel lblProblem;

    /**
     * Two colours alternated on the problem label, chosen by probCount.
     */
    protected Color[] probColors;

    private static final String PROB_TITLE = Messages.getString("ScanTextToPdfDialog.PROB_TITLE"); //$NON-NLS-1$

    private static final String PROB_TEXT = Messages.getString("ScanTextToPdfDialog.PROB_TEXT"); //$NON-NLS-1$

    protected int probCount;

    /**
     * Folder that the PDF is written into; the file name comes from the title field.
     */
    protected File saveFile;

    /**
     * Constructor for ScanTextToPdfDialog.
     * @param parent
     * @param saveFile
     */
    public ScanTextToPdfDialog(Shell parent, File saveFile)
    {

        this.saveFile = saveFile;

        // The colours are prepared before createDialog builds the widgets.
        probColors = new Color[2];
        probCount = 0;
        probColors[0] = ResourceGetter.getColor(200, 0, 0);
        probColors[1] = ResourceGetter.getColor(200, 100, 50);

        createDialog(parent);
    }

    private void createDialog(Shell parent)
    {
        // A trimmed dialog shell owned by the parent shell, given a white background below.
        dialog = new Shell(parent, SWT.DIALOG_TRIM);

        dialog.setText(TITLE_DIALOG);
        Color white = ResourceGetter.getColor(255, 255, 255);
        ResourceGetter.linkResourceWithWidgetLife(white, dialog);
        dialog.setBackground(white);

        FormLayout layout = new FormLayout();
        layout.marginBottom = 5;
        layout.marginTop = 5;
        layout.marginLeft = 5;
        layout.marginRight = 5;
        layout.spacing = 5;
        dialog.setLayout(layout);

        // Form
        toolkit = UI.createToolKit(dialog);

        // The toolkit must exist before createChilds, because every child widget is built with it.
        createChilds(dialog);
    }

    private void createChilds(Shell parent)
    {
        MyLabel lblTitle = new MyLabel(parent, TITLE, SWT.NONE, toolkit);
        MyLabel lblText = new MyLabel(parent, TEXT, SWT.NONE, toolkit);

        MyButton btnOk = new MyButton(parent, OKI, SWT.PUSH, toolkit);
        MyButton btnCancel = new MyButton(parent, ANNULER, SWT.PUSH, toolkit);

        FormData data = null;

        txtTitle = new MyText(parent, toolkit, SWT.NONE);
        txtText = new MyText(parent, toolkit, SWT.WRAP);
        lblProblem = new MyLabel(parent, "", SWT.NONE, toolkit);

        btnOk.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                ok();
            }
        });

        btnCancel.addSelectionListener(new SelectionAdapter()
        {
            @Override
            public void widgetSelected(SelectionEvent event)
            {
                cancel();
            }
        });

        // The tab order covers only the two text fields and the two buttons, and the labels are
        // left out.
        Control[] tabs = new Control[] { txtTitle.getControl(), txtText.getControl(), btnOk.getControl(), btnCancel.getControl() };
        parent.setTabList(tabs);
        txtTitle.setFocus();

        data = new FormData();
        data.top = new FormAttachment(0, 10);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100, -10);
        lblTitle.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblTitle.getControl(), 5);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        txtTitle.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtTitle.getControl(), 8);
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        lblText.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblText.getControl(), 5);
        data.left = new FormAttachment(0);
        // The body text area is fixed at 800 by 200, which gives the dialog its width when open()
        // packs it.
        data.width = 800;
        data.height = 200;
        txtText.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(txtText.getControl());
        data.left = new FormAttachment(0);
        data.right = new FormAttachment(100);
        lblProblem.setLayoutData(data);

        data = new FormData();
        // Both buttons sit 20 pixels below the problem label, Cancel on the left and OK on the
        // right.
        data.top = new FormAttachment(lblProblem.getControl(), 20);
        data.left = new FormAttachment(0);
        btnCancel.setLayoutData(data);

        data = new FormData();
        data.top = new FormAttachment(lblProblem.getControl(), 20);
        data.right = new FormAttachment(100);
        btnOk.setLayoutData(data);

    }

    protected void cancel()
    {
        // Closes without writing a file.
        dialog.close();
    }

    private void ok()
    {
        try
        {

            // Each blank field adds its message: a blank title gives PROB_TITLE plus a space, a
            // blank text appends PROB_TEXT, and if both are blank the message contains both.
            String problem = ""; //$NON-NLS-1$

            // Validation ici
            if (StringUtils.isBlank(txtTitle.getText())) problem += PROB_TITLE + " "; //$NON-NLS-1$

            if (StringUtils.isBlank(txtText.getText())) problem += PROB_TEXT;

            if (StringUtils.isNotBlank(problem))
            {
                lblProblem.setText(problem);
                // Each failed try switches colour: probCount 0 uses probColors[0], 1 uses
                // probColors[1] and 2 goes back to probColors[0], so a repeated error visibly
                // changes.
                lblProblem.setForeground(probColors[probCount++ % 2]);
            }
            else
            {
                // The file goes into saveFile under the title's name with a pdf extension given by
                // FileUtil. It holds the body text as one iText Paragraph, and the dialog closes
                // only after the document and the stream are closed.
                OutputStream file = new FileOutputStream(new File(saveFile, FileUtil.getFileNameWithExtension(new File(txtTitle.getText()),
                        "pdf")));

                Document document = new Document();
                PdfWriter.getInstance(document, file);
                document.open();
                document.add(new Paragraph(txtText.getText()));
                document.close();
                file.close();
                dialog.close();
            }
        }
        catch (Exception e)
        {
            // Any failure, such as the file not being created or the PDF not being written, is
            // only logged. The dialog stays open and lblProblem is not updated.
            logger.log(Level.WARNING, "Incapable de g\ufffdn\ufffdrer le fichier Pdf ou autre problem dans le processus de validation.", e); //$NON-NLS-1$
        }
    }

    public void open()
    {
        // Sizes the dialog to its content, centres it over the parent, shows it, then calls
        // UI.waitForWindowToClose before returning.
        dialog.pack();
        UI.centerComposite(dialog, dialog.getParent());
        dialog.open();
        UI.waitForWindowToClose(dialog);
    }
}
