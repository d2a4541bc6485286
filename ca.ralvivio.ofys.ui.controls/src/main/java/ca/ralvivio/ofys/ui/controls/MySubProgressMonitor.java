package ca.ralvivio.ofys.ui.controls;

import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.library.UI;

import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 *
 * Add functionalities to the SubProgressMonitor: subTask() title to appear with main task title
 * show main task instead of sub task.
 *
 */
public class MySubProgressMonitor extends SubProgressMonitor implements IProgressMonitorWithLog
{
	/**
	 * With the two-argument constructor style stays 0, so none of the flatten, suppress or prepend
	 * flags apply.
	 */
	public static final int FLATTEN_TASK_NAME = 1<<3;
	public static final int FLATTEN_SUB_TASK_NAME = 1<<4;
	private int style;
	private String mainTaskLabel;

	public MySubProgressMonitor(IProgressMonitor monitor, int ticks, int style)
	{
		super(monitor, ticks, style);
		this.style = style;
	}

	public MySubProgressMonitor(IProgressMonitor monitor, int ticks)
	{
		super(monitor, ticks);
	}

	@Override
	public void beginTask(String e, int totalWork)
	{
		if (UI.containsStyle(FLATTEN_TASK_NAME, style))
		{
			// we flatten recursively the task names and sub task names up to here
			super.beginTask(e, totalWork);
			// With FLATTEN_TASK_NAME the name also becomes the wrapped monitor's task name, not
			// only the label the parent shows.
			IProgressMonitor wrappedProgressMonitor = getWrappedProgressMonitor();
			wrappedProgressMonitor.setTaskName(e);
		}
		else
		{
			super.beginTask(e, totalWork);
		}
		// Kept after beginTask so subTask can prepend it.
		mainTaskLabel = e;
	}

	@Override
	public void subTask(String name)
	{
		if (UI.containsStyle(FLATTEN_SUB_TASK_NAME, style))
		{
			// we flatten recursively the task names and sub task names up to here
			super.subTask(name);
			getWrappedProgressMonitor().subTask(name);
		}
		else
		{
			super.subTask(name);
		}

		// This return comes after super.subTask has already run.
		if (UI.containsStyle(SubProgressMonitor.SUPPRESS_SUBTASK_LABEL, style))
		{
			return;
		}
		String label = name;
		if (UI.containsStyle(SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK, style) && mainTaskLabel != null && mainTaskLabel.length() > 0)
		{
			// Example: main "Import", sub "a.csv" gives "Import... a.csv". A null or empty main
			// label sends the sub name alone.
			label = mainTaskLabel + "... " + label;
		}
		getWrappedProgressMonitor().subTask(label);
	}

	@Override
	public void log(Level level, String text)
	{
	}

	@Override
	public void log(Level level, String text, Throwable exception)
	{
	}

	@Override
	public boolean hasLog(Level... level)
	{
		return false;
	}

	@Override
	public boolean askQuestion(String title, String quest)
	{
		throw new UnsupportedOperationException("askQuestion");
	}

	@Override
	public void tab()
	{
	}

	@Override
	public void untab() {
	}

	@Override
	public void exception(Exception e) {
	}

	@Override
	public void status(IStatus status) {
	}
}
