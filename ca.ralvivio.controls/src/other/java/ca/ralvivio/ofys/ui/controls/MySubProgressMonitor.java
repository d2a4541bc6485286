/*
 * Sub-progress monitor that can also forward task and subtask names to the wrapped parent monitor,
 * chosen by two extra style bits. beginTask remembers the main task name so that later subTask
 * calls can prefix it.
 */
package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.ui.library.UI;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class MySubProgressMonitor extends SubProgressMonitor {

  public static final int FLATTEN_TASK_NAME = 0x8;

  public static final int FLATTEN_SUB_TASK_NAME = 0x10;

  private int style;

  private String mainTaskLabel;

  public MySubProgressMonitor(
      IProgressMonitor monitor, int ticks, int style) {

    super(monitor, ticks, style);
    this.style = style;

  }

  /**
   * This constructor leaves style at 0.
   */
  public MySubProgressMonitor(IProgressMonitor monitor, int ticks) {

    super(monitor, ticks);

  }

  @Override
  public void beginTask(String name, int totalWork) {

    if (UI.containsStyle(FLATTEN_TASK_NAME, style) == true) {
      super.beginTask(name, totalWork);
      getWrappedProgressMonitor().setTaskName(name);
    }
    else
      super.beginTask(name, totalWork);
    mainTaskLabel = name;
  }

  @Override
  public void subTask(String name) {

    if (UI.containsStyle(FLATTEN_SUB_TASK_NAME, style) == true) {
      super.subTask(name);
      getWrappedProgressMonitor().subTask(
          name);
    }
    else
      super.subTask(name);
    // After the optional forwarding, the label is sent to the wrapped monitor again unless
    // SUPPRESS_SUBTASK_LABEL is set; with PREPEND_MAIN_LABEL_TO_SUBTASK and a non-empty main name,
    // "Load" then "file" gives "Load... file".
    if (UI.containsStyle(SUPPRESS_SUBTASK_LABEL, style) == true)
      return;
    String label = name;
    if (UI.containsStyle(PREPEND_MAIN_LABEL_TO_SUBTASK, style) == true && mainTaskLabel != null
        && mainTaskLabel.length() > 0)
      label = mainTaskLabel + "... " + label;
    getWrappedProgressMonitor().subTask(label);
  }

}
