/*
 * Progress dialog that shows a running log in a read-only text area in place of the sub-task
 * label. runWithLog wraps the caller's runnable so it gets a monitor whose log, status, exception,
 * sub-task and done calls go to the logs list and to the text area, indented by the current tab
 * depth. When the run ends, Cancel is hidden and a Close button is enabled. close only goes
 * through while doClose is true: auto-close sets it, any entry above INFO clears it, and the Close
 * button sets it again.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.data.dataaccess.util.MessageUtil;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.util1.StringUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.IThreadListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class MyProgressMonitorDialogWithLog extends ProgressMonitorDialog {
  static class InnerLog {
    Level level;
    String message;
    Throwable t;
    InnerLog(Level level, String message, Throwable t) {
      this.level = level;
      this.message = message;
      this.t = t;
    }
    
  }
  
  private class IRunnableWithProgressWrapper implements IRunnableWithProgress, IThreadListener {
    IProgressMonitorWithLogWrapper progressMonitorWrapper;
    IRunnableWithProgressWrapper (IRunnableWithProgressWithLog runnable) {
      this.runnable = runnable;
    }
    
     IRunnableWithProgressWithLog runnable;
     Thread runnableThread;
     
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
      // A new monitor wrapper is made for each run, and every callback is routed to the dialog, so
      // calls from a forked worker thread reach the text area only through the asyncExec in log.
      progressMonitorWrapper = new IProgressMonitorWithLogWrapper (monitor) {
        @Override
        public void log(Level level, String message, Throwable t) {
          MyProgressMonitorDialogWithLog.this.log(level, message, t);
        }

        @Override
        public boolean hasLog(Level... levels) {
          return MyProgressMonitorDialogWithLog.this.hasLog(levels);
        }

        @Override
        public boolean askQuestion(String title, String message) {
          return MessageUtil.askQuestion(MyProgressMonitorDialogWithLog.this.getShell(), title, message, true /* guiThread */);
        }

        @Override
        public void exception(Exception e) {
          MyProgressMonitorDialogWithLog.this.logException (e);
        }
        
        @Override
        public void status(IStatus status) {
          MyProgressMonitorDialogWithLog.this.logStatus (status);
        }
        
        @Override
        public void beginTask(String name, int totalWork) {
          super.beginTask(name, totalWork);
        }
        
        @Override
        public void subTask(String name) {
          // Each sub-task also becomes an INFO line, so "Loading" is shown as "Loading...".
          MyProgressMonitorDialogWithLog.this.log (Level.INFO, name + "...", null);
          super.subTask(name);
        }
        
        @Override
        public void tab() {
          MyProgressMonitorDialogWithLog.this.tab();
        }

        @Override
        public void untab() {
          MyProgressMonitorDialogWithLog.this.untab();
        }
        
        @Override
        public void done() {
          // The closing INFO line is logged after the base monitor has finished.
          super.done();
          MyProgressMonitorDialogWithLog.this.log (Level.INFO, Messages.getString("TERMINE"), null);
        }
      };
      
      this.runnable.run(this.progressMonitorWrapper);
    }

    public void threadChange(Thread thread) {
      this.runnableThread = thread;
    }
  }
  
  private boolean interruptOnCancel;
  private IRunnableWithProgressWrapper runnableWrapper;
  private ConsoleStyledText styledText;
  private Button closeButton;
  private boolean doClose;
  /**
   * Text area height in pixels, read once by createDialogArea, so setHeightHint has an effect only
   * before the dialog is created.
   */
  private int heightHint = 200;
  /**
   * Entries are only added, never removed, so hasLog also sees entries from earlier runs of the
   * same dialog.
   */
  private List<InnerLog> logs = new ArrayList<>();
  
  /** Montre le numéro de tabulation où l'on est. Lorsque l'on désire ajouter un message, va-t-il
   * être préfixé par des tabulations ? */
  private int tab = 0;
  private String tabs = "";

  
  public MyProgressMonitorDialogWithLog(Shell parent) {
    super(parent);
  }

  public void setInterruptOnCancel(boolean b) {
    this.interruptOnCancel = b;
  }

  public void setAutoCloseIfNoErrorOrWarning(boolean b) {
    this.doClose = b;
  }
  
  @Override
  protected void createButtonsForButtonBar(Composite parent) {
    super.createButtonsForButtonBar(parent);
    
    // Close stays disabled until finishedRun, so it cannot be used while the runnable is working.
    closeButton = createButton(parent, IDialogConstants.CLOSE_ID, Messages.getString("FERMER"), false);
    closeButton.setEnabled(false);
    closeButton.addSelectionListener(new SelectionAdapter() {
      public void widgetSelected(SelectionEvent e) {
        // Setting doClose first lets Close shut the dialog even after warnings or errors cleared
        // the flag.
        doClose = true;
        close();
      };
    });
  }
  
  @Override
  protected void finishedRun() {
    cancel.setVisible(false);
    closeButton.setEnabled(true);
    super.finishedRun();
  }
  
  @Override
  protected void cancelPressed() {
    super.cancelPressed();
    
    if (interruptOnCancel) {
      // Same interrupt rules as in MyProgressMonitorDialog: skipped before a thread is known or
      // when it is this UI thread.
      if ((runnableWrapper != null) && (runnableWrapper.runnableThread != null) && (runnableWrapper.runnableThread != Thread.currentThread())) {
        if (confirmInterruption()) {
          runnableWrapper.runnableThread.interrupt();
        }
        else {
          setCancelable(true);        
        }
      }
    }
    
  }

  protected boolean confirmInterruption() {
    return true;
  }

  @Override
  @Deprecated
  public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
                      throws InvocationTargetException, InterruptedException {
    // Runs must go through runWithLog, so a runnable can never be started without the logging
    // monitor.
    throw new UnsupportedOperationException();
  }
  
  public void runWithLog(boolean fork, boolean cancelable, IRunnableWithProgressWithLog runnable)
                      throws InvocationTargetException, InterruptedException {
    this.runnableWrapper = new IRunnableWithProgressWrapper(runnable);
    super.run(fork, cancelable, this.runnableWrapper);
  }
  

  @Override
  protected Control createDialogArea(Composite parent) {
    super.createDialogArea(parent);
    this.styledText = new ConsoleStyledText (parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
    this.styledText.setEditable(false);
    
    // the styledText replaces the subTaskLabel to show the messages.
    subTaskLabel.setVisible(false);
    subTaskLabel.setLayoutData(null);
    
    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
    gd.heightHint = getHeightHint();
    gd.horizontalSpan = 2;    
    this.styledText.setLayoutData(gd);
    this.styledText.setFont(parent.getFont());
    return parent;
  }

  /**
   * Depth never drops below zero, and the prefix is rebuilt to match. From depth 3 ("\t\t\t") one
   * untab gives depth 2 ("\t\t"); an untab at depth 0 leaves depth 0 with an empty prefix.
   */
  protected void untab() {
    this.tab--;
    if (this.tab <= 0) {
      this.tab = 0;
      this.tabs = "";
    }
    else {
      if (this.tab == 1) {
        this.tabs = "\t";
      }
      else {
        this.tabs = this.tabs.substring(0, this.tabs.length() - "\t".length());
      }
    }
  }

  protected void tab() {
    this.tab++;
    
    this.tabs += "\t";
  }

  /**
   * Existing tabs are removed, then the current prefix is put before the message and after each
   * line break; at depth 2, "A\n\tB" becomes "\t\tA\n\t\tB". Blank messages are returned as they
   * are.
   */
  protected String adaptMessage(String message) {
    if (StringUtils.isBlank(message)) {
      return message;
    }
    
    // on remplace les tabulations existantes.
    message = message.replace("\t", "");
    
    message = message.replace("\r\n", "\r\n" + this.tabs);
    message = message.replace("\n", "\n" + this.tabs);
    
    message = this.tabs + message;
    return message;
  }

  /**
   * Levels are compared by identity, so only those exact Level constants match; calling with no
   * levels always answers false.
   */
  protected boolean hasLog(Level... levels) {
    for (InnerLog log : logs) {
      for (Level level : levels) {
        if (log.level == level) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Any level above INFO, such as WARNING or SEVERE, turns auto-close off, and a null level leaves
   * it as is. The entry is recorded on the calling thread, while the text-area update is queued to
   * the UI thread with asyncExec.
   */
  protected void log(final Level level, String message, final Throwable t) {
    if (level != null) {
      if (level.intValue() > Level.INFO.intValue()) {
        this.doClose = false;
      }
    }
    
    this.logs.add(new InnerLog(level, message, t));
    final String adapted = adaptMessage (message);
    
    
    getShell().getDisplay().asyncExec(new Runnable() {
      @Override
      public void run() {
        MyProgressMonitorDialogWithLog.this.styledText.log(level, adapted, t);
      }
    });
  }

  /**
   * Only the message text is logged, not the throwable. A null exception logs nothing, and a blank
   * message logs just the ERREUR message.
   */
  protected void logException(Exception e) {
    if (e != null) {
      if (StringUtils.isBlank(e.getMessage())) {
        log (Level.SEVERE, Messages.getString("ERREUR"), null);
      }
      else {
        log (Level.SEVERE, Messages.getString("ERREUR") + "\n\t" + e.getMessage(), null);
      }
    }
  }
  
  /**
   * Null and OK statuses log nothing. NEED_MORE_INFO and INFO map to INFO, WARNING to WARNING, and
   * BUG and ERROR to SEVERE, so WARNING, BUG and ERROR statuses turn auto-close off.
   */
  protected void logStatus(IStatus status) {
    if ((status != null) && (! status.isOK())) {
      switch (status.getSeverity()) {
        case NEED_MORE_INFO:
        case INFO:
          log (Level.INFO, status.getMessage(), null);
          break;
          
        case WARNING:
          log (Level.WARNING, status.getMessage(), null);
          break;

        case BUG:
        case ERROR:
          log (Level.SEVERE, status.getMessage(), null);
          break;
      }
    }
  }

  @Override
  public boolean close() {
    // Refusing keeps the dialog open so the log can still be read after warnings or errors.
    if (this.doClose) {
      return super.close();
    }
    return false;
  }
  
  public int getHeightHint() {
    return heightHint;
  }

  public void setHeightHint(int heightHint) {
    this.heightHint = heightHint;
  }


}
