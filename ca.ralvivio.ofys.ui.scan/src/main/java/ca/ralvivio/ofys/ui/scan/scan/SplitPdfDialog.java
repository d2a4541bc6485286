/*
 * Splits the PDF file given to the dialog into several new PDFs, written in the same folder and
 * named after it with suffixes _1.pdf, _2.pdf and so on. The constructor reads the page count and
 * builds the form. Each edit of the text field stores its text in txtPagesText, re-parses it into
 * SubPdfDefinition objects and shows either a preview of the output files or a red error. The
 * Split button runs split(IProgressMonitor) in a forked progress dialog: it parses again, deletes
 * old suffixed files, holds the source PdfReader in a field, and has exportSubPdfTo copy pages
 * into one file per definition. If any suffixed file already exists when the dialog is built,
 * input and button are disabled.
 */
package ca.ralvivio.ofys.ui.scan.scan;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.controls.CancelException;
import ca.ralvivio.ofys.ui.controls.FontAwareButton;
import ca.ralvivio.ofys.ui.controls.FontAwareLabel;
import ca.ralvivio.ofys.ui.controls.FontAwareText;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.UI;
import ca.ralvivio.util1.BusinessException;
import ca.ralvivio.util1.IntegerRange;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.StringUtils;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class SplitPdfDialog {
  private static final String FORMAT_ERROR = Messages.getString("BaseScanEditor.splitPdfDialog.formatError");
  private static final String CONFLICT_DETECTED = Messages.getString("BaseScanEditor.splitPdfDialog.conflictDetected");
  private static final String CLEANING_FILES = Messages.getString("BaseScanEditor.splitPdfDialog.cleaningFiles");
  private static final String ERROR = Messages.getString("BaseScanEditor.splitPdfDialog.error");
  private static final String ERROR_READING_DOCUMENT_PAGE_COUNT = Messages.getString("BaseScanEditor.splitPdfDialog.errorReadingDocumentPageCount");
  private static final String SPLIT = Messages.getString("BaseScanEditor.splitPdfDialog.split");
  private static final String HELP = Messages.getString("BaseScanEditor.splitPdfDialog.help");
  private static final String PAGE = Messages.getString("BaseScanEditor.splitPdfDialog.page");
  private static final String PAGES = Messages.getString("BaseScanEditor.splitPdfDialog.pages");
  private File file;
  private Shell dialog;
  private FontAwareText txtPages;
  /**
   * Copy of the text field, kept by the modify listener; because parsing reads this field and not
   * the widget, it can run in the forked progress thread, where SWT does not allow widget access.
   */
  private String txtPagesText;
  /**
   * Set only while split(IProgressMonitor) runs; exportSubPdfTo reads pages from it and the
   * finally block of split closes it.
   */
  private PdfReader reader;
  private List<SubPdfDefinition> subPdfsDefinitions;
  /**
   * Files written by the current split run, in order; cleanNewFiles deletes them when the run
   * fails or is cancelled.
   */
  private List<File> newFiles;
  private FontAwareButton btnDoit;
  private FontAwareLabel labelPreview;
  /**
   * Upper bound that parsePageNumber checks every page number against.
   */
  private int filePagesCount;
  
  /**
   * One output file: input is its trimmed ';'-separated segment as typed, and pages holds its
   * closed ranges in typed order, so repeated or overlapping pages are copied again.
   */
  static class SubPdfDefinition {
    String input;
    List<IntegerRange> pages = new ArrayList<IntegerRange>();

    /**
     * Counts pages as the sum of end - start + 1 over the ranges, e.g. "1-3,5" gives 3 + 1 = 4,
     * then appends the singular or plural word and the input in parentheses.
     */
    String prettyString() {
      int count = 0;
      for (IntegerRange range : pages) {
        count += (range.end.intValue() - range.start.intValue()) + 1;
      }
      
      JoinList join = new JoinList("");
      if (count == 1) {
        join.add(count);
        join.add(" " + PAGE);
      } else {
        join.add(count);
        join.add(" " + PAGES);
      }
      
      String pageCount = join.toString();
      join = new JoinList(" ");
      join.add(pageCount);
      join.add("(" + input + ")");
      
      return join.toString();
    }
  }
  
  /**
   * Throws StatusException before any widget is built when the page count can't be read.
   */
  public SplitPdfDialog(Shell parent, File file) throws Exception {
    super();
    
    this.file = file;
    
    filePagesCount = computeFilePagesCount();
    
    dialog = new Shell(parent, SWT.DIALOG_TRIM | SWT.RESIZE);
    dialog.setText(file.getName());
    
    FormToolkit toolKit = UI.createToolKit(dialog);
    toolKit.adapt(dialog);
    
    FontAwareLabel labelHelp = new FontAwareLabel(dialog, SWT.LEFT, HELP, toolKit);
    labelHelp.setFont(2, 0);
    
    FontAwareLabel separator = new FontAwareLabel(dialog, SWT.SEPARATOR | SWT.HORIZONTAL, "", toolKit);
    separator.setFont(2, 0);
    
    FontAwareLabel labelPageCount = new FontAwareLabel(dialog, SWT.LEFT, Messages.getString("BaseScanEditor.splitPdfDialog.pageCount", String.valueOf(filePagesCount)), toolKit); //$NON-NLS-1$
    labelPageCount.setFont(2, 2);
    
    txtPages = new FontAwareText(dialog, SWT.BORDER | SWT.SINGLE);
    txtPages.setFont(6, 1);
    
    // Every keystroke refreshes the preview, so the label always reflects the current text.
    txtPages.addModifyListener(new ModifyListener() {
      @Override
      public void modifyText(ModifyEvent e) {
        txtPagesText = txtPages.getText();
        previewSplit();
      }
    });
    
    labelPreview = new FontAwareLabel(dialog, SWT.LEFT, "", toolKit);
    labelPreview.setFont(2, 0);
    
    btnDoit = new FontAwareButton(dialog, SWT.PUSH);
    btnDoit.setFont(4, 0);
    btnDoit.setText(SPLIT);
    btnDoit.addSelectionListener(new SelectionAdapter() {
      @Override
      public void widgetSelected(SelectionEvent e) {
        split();
      }
    });
    
    // Each control is attached below the previous one at full width; only the preview label is
    // also attached to the bottom, so it takes any extra height on resize.
    FormLayout layout = new FormLayout();
    layout.spacing = 8;
    layout.marginWidth = 5;
    layout.marginHeight = 5;
    
    dialog.setLayout(layout);

    FormData data;
    
    data = new FormData();
    data.top = new FormAttachment(0);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    labelHelp.setLayoutData(data);

    data = new FormData();
    data.top = new FormAttachment(labelHelp);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    separator.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(separator);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    labelPageCount.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(labelPageCount);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    txtPages.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(txtPages);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    btnDoit.setLayoutData(data);
    
    data = new FormData();
    data.top = new FormAttachment(btnDoit);
    data.left = new FormAttachment(0);
    data.right = new FormAttachment(100);
    data.bottom = new FormAttachment(100);
    labelPreview.setLayoutData(data);
    
    dialog.pack();
    UI.centerComposite(dialog, dialog.getParent());
    
    // Must run last: it writes to labelPreview and disables txtPages and btnDoit, which must
    // already exist.
    checkExistingFiles();
  }

  /**
   * Any failure opening or reading the file becomes a StatusException with one generic message, so
   * the -1 start value is never returned.
   */
  private int computeFilePagesCount() throws Exception {
    PdfReader reader = null;
    FileInputStream fis = null;
    
    int pageCount = -1;
    try {
      fis = new FileInputStream(file);
      reader = new PdfReader(fis);
      
      pageCount = reader.getNumberOfPages();
    } catch (Exception e) {
      throw new StatusException(new Status(IStatus.Severity.ERROR, ERROR_READING_DOCUMENT_PAGE_COUNT));
    } finally {
      if (reader != null) {
        reader.close();
      }
      
      if (fis != null) {
        fis.close();
      }
    }
    
    return pageCount;
  }

  /**
   * Output names mirror computeSubFile, with index i + 1 matching the counter in split, but the
   * base name is shortened for display only.
   */
  protected void previewSplit() {
    try {
      List<SubPdfDefinition> definitions = parseSubPdfDefinitions();
  
      JoinList join = new JoinList("\n");
      for (int i = 0; i < definitions.size(); i++) {
        SubPdfDefinition d = definitions.get(i);
        
        int max = 42;
        // Drops the last four characters, taken to be the .pdf extension, the same way the real
        // output names are built.
        String fileName = file.getName().substring(0, file.getName().length() - ".pdf".length()); //$NON-NLS-1$
        if (fileName.length() > max) {
          // With max 42, a 50-character base keeps its first 39 characters plus "..." for 42 in
          // all.
          fileName = StringUtils.truncate(fileName, max - 3) + "..."; //$NON-NLS-1$
        }
        
        String subFileName = fileName + "_" + (i + 1) + ".pdf"; //$NON-NLS-1$ //$NON-NLS-2$
        
        String prettyString = subFileName + ",  " + d.prettyString();
        
        join.add(prettyString);
      }
      
      labelPreview.setForeground(ResourceGetter.getColor(0, 0, 0));
      labelPreview.setText(join.toString());
      labelPreview.getParent().requestLayout();
      dialog.pack();
      
    } catch (Exception e) {
      // Parse errors carry FORMAT_ERROR; an exception with a blank message falls back to the
      // generic ERROR text.
      labelPreview.setForeground(ResourceGetter.getRedWarningColor());
      if (StringUtils.isBlank(e.getMessage())) {
        labelPreview.setText(ERROR);
      } else {
        labelPreview.setText(e.getMessage());
      }
      labelPreview.getParent().requestLayout();
      dialog.pack();
    }
  }

  public void open() {
    dialog.open();
  }
  
  protected void close() {
    dialog.close();
  }

  /**
   * One-element arrays let the anonymous runnable hand results back, since it can only capture
   * effectively final locals; run(true, true, ...) forks the work to another thread and allows
   * cancel.
   */
  protected void split() {
    ProgressMonitorDialog progress = new ProgressMonitorDialog(dialog);
    Exception[] exception = new Exception[1];
    boolean[] doneWithSuccess = new boolean[1];
    try {
      progress.run(true, true, new IRunnableWithProgress() {
        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
          try {
            doneWithSuccess[0] = split(monitor);
          } catch (Exception e) {
            doneWithSuccess[0] = false;
            exception[0] = e;
            
            // Deletes only files written in this run; files removed earlier by cleanExistingFiles
            // are not brought back.
            cleanNewFiles();
          }
          monitor.done();
        }
      });
    } catch (InvocationTargetException | InterruptedException e) {
      doneWithSuccess[0] = false;
      exception[0] = e;
    }

    // Success shows info; a BusinessException shows its own message; cancel is silent; other
    // exceptions are shown; no success and no exception gives the unexpected-error text.
    if (doneWithSuccess[0]) {
      MessageUtil.infoMsg(dialog, Messages.getString("BaseScanEditor.splitPdfDialog.doneWithSuccess") + file.getName());
    } else if (exception[0] instanceof BusinessException) {
      MessageUtil.errorMsg(dialog, exception[0].getMessage());
    } else if (exception[0] instanceof CancelException) {
      // user cancel
      return;
    } else if (exception[0] != null) {
      MessageUtil.show(dialog, exception[0]);
    } else {
      MessageUtil.errorMsg(dialog, MessageUtil.UNEXPECTED_ERROR_MESSAGE);
    }
  }

  /**
   * Steps run in this order: parse, begin a task with one unit per definition, delete old outputs,
   * open the reader, then export each definition with a cancel check before each. success is set
   * only after the last file; any failure propagates instead.
   */
  protected boolean split(IProgressMonitor monitor) throws BusinessException, CancelException,
      FileNotFoundException, IOException, DocumentException, InterruptedException {
    boolean success = false;
    // Cleared first so the finally block never closes a reader from an earlier run when parsing
    // throws.
    reader = null;
    try {
      subPdfsDefinitions = parseSubPdfDefinitions();
      
      monitor.beginTask(SPLIT, subPdfsDefinitions.size());
      
      if (monitor.isCanceled()) {
        throw new CancelException();
      }
      
      monitor.subTask(CLEANING_FILES);
      cleanExistingFiles();
      
      reader = new PdfReader(new FileInputStream(file));
      
      newFiles = new ArrayList<File>();
      
      int i = 1;
      for (SubPdfDefinition definition : subPdfsDefinitions) {
        if (monitor.isCanceled()) {
          throw new CancelException();
        }

        // Fixed 100 ms pause per output file; an interrupt here throws InterruptedException and
        // takes the failure path.
        TimeUnit.MILLISECONDS.sleep(100);
        
        monitor.subTask(computeFileName(definition, i));
        
        // Output index i starts at 1 so names line up with the preview and the conflict scan.
        newFiles.add(exportSubPdf(definition, i));
        
        monitor.worked(1);
        
        i += 1;
      }
      
      success = true;

    } finally {
      if (reader != null) {
        reader.close();
      }
    }

    return success;
  }
  
  // Danger cleaning zone !
  private void checkExistingFiles() {
    boolean conflict = false;
    for (int i = 0 ; i < 100 ; i += 1) {
      File subfile = computeSubFile(i + 1);
      if (subfile.exists()) {
        conflict = true;
        break;
      }
    }
    
    if (conflict) {
      labelPreview.setForeground(ResourceGetter.getRedWarningColor());
      labelPreview.setText(CONFLICT_DETECTED);
      
      txtPages.setEnabled(false);
      btnDoit.setEnabled(false);
    }
  }
  
  // Danger cleaning zone !
  private void cleanExistingFiles() {
    for (int i = 0 ; i < 100 ; i += 1) {
      File subfile = computeSubFile(i + 1);
      if (subfile.exists()) {
        FileUtils.deleteQuietly(subfile);
      }
    }
  }
  
  /**
   * Safe to call before any file is written, since newFiles stays null until the reader is open.
   */
  private void cleanNewFiles() {
    if (newFiles != null) {
      for (File file : newFiles) {
        FileUtils.deleteQuietly(file);
      }
    }
  }

  /**
   * Returns only the name, used as the progress sub-task label; "scan.pdf" with count 2 gives
   * "scan_2.pdf".
   */
  private String computeFileName(SubPdfDefinition definition, int subPdfCount) {
    String suffix = "_" + subPdfCount + ".pdf";
    File subfile = new File(file.getParentFile(), file.getName().substring(0, file.getName().length() - ".pdf".length()) + suffix); //$NON-NLS-1$

    return subfile.getName();
  }
  
  
  /**
   * Same naming rule as exportSubPdf, e.g. folder/scan.pdf with count 3 gives folder/scan_3.pdf.
   */
  private File computeSubFile(int subPdfCount) {
    String suffix = "_" + subPdfCount + ".pdf";
    File subfile = new File(file.getParentFile(), file.getName().substring(0, file.getName().length() - ".pdf".length()) + suffix); //$NON-NLS-1$

    return subfile;
  }

  /**
   * Creates or overwrites the sibling file; the finally block flushes and closes the stream even
   * when the export throws.
   */
  private File exportSubPdf(SubPdfDefinition definition, int subPdfCount) throws DocumentException, IOException {
    FileOutputStream subFileOutputStream = null;
    
    File subfile =  null;
    try {
      String suffix = "_" + subPdfCount + ".pdf";
      subfile = new File(file.getParentFile(), file.getName().substring(0, file.getName().length() - ".pdf".length()) + suffix); //$NON-NLS-1$
      
      subFileOutputStream = new FileOutputStream(subfile);
      
      exportSubPdfTo(definition, subFileOutputStream);
    } finally {
      if (subFileOutputStream != null) {
        subFileOutputStream.flush();
        subFileOutputStream.close();
      }
    }
    
    return subfile;
  }

  /**
   * Copies pages range by range in order; the page size is set before newPage so each new page
   * takes the source page's size with rotation applied.
   */
  private void exportSubPdfTo(SubPdfDefinition definition, FileOutputStream subFileOutputStream) throws DocumentException {
    Document document = new Document();
    PdfWriter writer = PdfWriter.getInstance(document, subFileOutputStream);
    
    document.open();
    writer.open();
    
    PdfContentByte directContent = writer.getDirectContent();
    for (IntegerRange range : definition.pages) {
      for (int i = range.start; i <= range.end ; i += 1) {
        document.setPageSize(reader.getPageSizeWithRotation(i)); 
        
        document.newPage();

        PdfImportedPage page = writer.getImportedPage(reader, i);
        int rotation = reader.getPageRotation(i);
        // The matrix (0, -1, 1, 0, 0, h) maps a point (x, y) to (y, h - x), turning the imported
        // page a quarter turn and shifting it up by the rotated height h so it lands inside the
        // page box.
        if (rotation == 90 || rotation == 270) { 
          directContent.addTemplate(page, 0, -1f, 1f, 0, 0,
              reader.getPageSizeWithRotation(i).getHeight()); 
        } else {
          // Unrotated and 180-degree pages are drawn with the identity matrix.
          directContent.addTemplate(page, 1f, 0, 0, 1f, 0, 0);
        }
      }
    }
    writer.flush();
    
    // Closing the document finishes the PDF; the stream itself is closed by exportSubPdf.
    document.close();
  }
  
  // cut string like "1-3, 5, 6-8" to analyse
  private List<SubPdfDefinition> parseSubPdfDefinitions() throws BusinessException {
    ArrayList<SubPdfDefinition> list = new ArrayList<>();
    
    String text = StringUtils.trim(txtPagesText);
    if (StringUtils.isNotBlank(text)) {
      // String.split drops trailing empty strings, so a trailing ";" or "," is accepted, while
      // "1;;2" or "1,,2" hits the blank-part errors.
      String[] parts = text.split(";");
      for (String part : parts) {
        part = StringUtils.trim(part);
        if (StringUtils.isNotBlank(part)) {
          SubPdfDefinition definition = new SubPdfDefinition();
          definition.input = part;
          
          // loop subparts
          String[] subparts = part.split(",");
          for (String subpart : subparts) {
            if (StringUtils.isNotBlank(subpart)) {
              if (subpart.contains("-")) {
                // "1-2-3" gives three parts and "3-" gives one, since the trailing empty string is
                // dropped; both fail, while "-3" gives an empty first part that parsePageNumber
                // rejects.
                String[] intervalParts = subpart.split("-");
                if (intervalParts.length == 2) {
                  int start = parsePageNumber(StringUtils.trim(intervalParts[0]));
                  int end = parsePageNumber(StringUtils.trim(intervalParts[1]));
                  // Reversed ranges such as "5-2" are rejected, not swapped.
                  if (start > end) {
                    raiseFormatException();
                  } else {
                    definition.pages.add(new IntegerRange(start, end, RangeNotation.CLOSED));
                  }
                } else  {
                  // malformed interval
                  raiseFormatException();
                }
              } else {
                // This is just a number
                {
                  int page = parsePageNumber(StringUtils.trim(subpart));
                  definition.pages.add(new IntegerRange(page, page, RangeNotation.CLOSED));
                }
              }
            } else {
              // Part is blank
              raiseFormatException();
            }
            
          } // for subparts
          
          list.add(definition);
        } else {
          // Part is blank
          raiseFormatException();
        }
      }
    }
    
    // Blank input yields no definitions and so fails too; callers can count on at least one
    // definition.
    if (list.isEmpty()) {
      raiseFormatException();
    }
    
    return list;
  }

  private void raiseFormatException() throws BusinessException {
    throw new BusinessException(FORMAT_ERROR);
  }

  /**
   * Accepts only integers from 1 to filePagesCount; the catch also traps the BusinessException
   * thrown inside and throws it again with the same message.
   */
  private int parsePageNumber(String s) throws BusinessException {
    try {
      int pageNumber = Integer.parseInt(s);
      if (pageNumber <= 0) {
        raiseFormatException();
      } else if (pageNumber > filePagesCount) {
        raiseFormatException();
      }
      return pageNumber;

    } catch (Exception e) {
      raiseFormatException();
    }
    
    // Only satisfies the compiler; every path that reaches it has already thrown.
    return 0;
  }
}
