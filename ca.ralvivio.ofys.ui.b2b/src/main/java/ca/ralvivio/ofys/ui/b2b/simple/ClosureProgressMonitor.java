package ca.ralvivio.ofys.ui.b2b.simple;

import ca.ralvivio.ofys.ui.controls.MyProgressMonitorDialog;
import ca.ralvivio.util1.ClosureA;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows a modal progress dialog until the wrapped onSuccess or onError fires.
 */
public class ClosureProgressMonitor<E> extends MyProgressMonitorDialog {

    private ClosureA<E> onSuccess;
    private ClosureA<Throwable> onError;
    protected final Object lock = new Object();
    private boolean finished;
    protected String taskName;

    public ClosureProgressMonitor(Shell parent, String taskName, ClosureA<E> onSuccess, ClosureA<Throwable> onError) {
        super(parent);
        this.taskName = taskName;
        // wakes up the waiting progress task before passing on the result
        this.onSuccess = new ClosureA<E>() {

            @Override
            public void execute(E param) {
                finish();
                onSuccess.execute(param);
            }
        };
        this.onError = new ClosureA<Throwable>() {

            @Override
            public void execute(Throwable param) {
                finish();
                onError.execute(param);
            }
        };
    }

    private void finish() {
        synchronized (this.lock) {
            this.finished = true;
            this.lock.notify();
        }
    }

    /**
     * The asynchronous call must be given getOnSucess() and getOnError(), not the original
     * closures; only the wrappers wake the waiting task.
     */
    public void run() {
        try {
            // Runs the task forked and cancelable; this call returns once the task ends.
            this.run(true, true, new IRunnableWithProgress() {

                @Override
                public void run(IProgressMonitor monitor)
                        throws InvocationTargetException, InterruptedException {
                    // An indeterminate bar, since the amount of work is not known.
                    monitor.beginTask(ClosureProgressMonitor.this.taskName, IProgressMonitor.UNKNOWN);
                    synchronized (ClosureProgressMonitor.this.lock) {
                        while (!ClosureProgressMonitor.this.finished) {
                            ClosureProgressMonitor.this.lock.wait();
                        }
                    }
                    monitor.done();
                }
            });

        } catch (InvocationTargetException | InterruptedException e) {
            // An interrupted wait or a failure inside the task goes to onError.
            this.onError.execute(e);
        }
    }

    public ClosureA<E> getOnSucess() {
        return this.onSuccess;
    }

    public ClosureA<Throwable> getOnError() {
        return this.onError;
    }
}
