/*
 * Progress dialog that can interrupt the worker thread when Cancel is pressed. run wraps the
 * runnable in an IThreadListener, through which JFace reports the thread that runs it.
 * cancelPressed interrupts that thread when interruptOnCancel is set and confirmInterruption
 * agrees.
 */
package ca.ralvivio.ofys.ui.controls;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.IThreadListener;
import org.eclipse.swt.widgets.Shell;

public class MyProgressMonitorDialog extends ProgressMonitorDialog {
  private class IRunnableWithProgressWrapper implements IRunnableWithProgress, IThreadListener {
    IRunnableWithProgressWrapper (IRunnableWithProgress runnable) {
      this.runnable = runnable;
    }
    
     IRunnableWithProgress runnable;
     Thread runnableThread;
     
    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
      runnable.run(monitor);
    }

    public void threadChange(Thread thread) {
      this.runnableThread = thread;
    }
  }
  
  private boolean interruptOnCancel;
  private IRunnableWithProgressWrapper runnableWrapper;
  
  public MyProgressMonitorDialog(Shell parent) {
    super(parent);
  }

  public void setInterruptOnCancel(boolean b) {
    this.interruptOnCancel = b;
  }

  @Override
  protected void cancelPressed() {
    super.cancelPressed();
    
    if (interruptOnCancel) {
      // Skipped before any run has reported its thread, and when that thread is the one handling
      // this click.
      if ((runnableWrapper != null) && (runnableWrapper.runnableThread != null) && (runnableWrapper.runnableThread != Thread.currentThread())) {
        if (confirmInterruption()) {
          runnableWrapper.runnableThread.interrupt();
        }
        else {
          // Declining re-enables Cancel, which super.cancelPressed had disabled.
          setCancelable(true);        
        }
      }
    }
    
  }

  protected boolean confirmInterruption() {
    return true;
  }

  public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable)
                      throws InvocationTargetException, InterruptedException {
    // Each run replaces the wrapper, so only the latest run's thread can be interrupted.
    this.runnableWrapper = new IRunnableWithProgressWrapper(runnable);
    super.run(fork, cancelable, this.runnableWrapper);
  }
  

}
