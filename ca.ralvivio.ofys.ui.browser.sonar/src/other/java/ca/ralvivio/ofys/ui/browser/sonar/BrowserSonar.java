/*
 * Connects an SWT Browser page to SonarDispatcher through a JavaScript function named "view" that
 * the page calls. A synchronous call returns the dispatcher's view at once. An asynchronous call
 * builds and renders the component in an Eclipse Job, then passes the result to the page's
 * updateScript and to the callback named in the request. One job is kept at a time: a new query
 * cancels the previous job, and a repeat of a running query is not scheduled again.
 */
package ca.ralvivio.ofys.ui.browser.sonar;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.widgets.Display;

public class BrowserSonar
{
	private Browser browser;
	private Job resourceJob;
	private SonarDispatcher sonar = SonarDispatcher.getInstance();

	public BrowserSonar(Browser browser)
	{
		this.browser = browser;
		new GetView(browser, "view");
	}

	private void callback(final IComponent elem, SonarDispatcher.ViewConfig config)
	{
		String data = sonar.callback(elem, config);
		// The dispatcher's output is placed verbatim into the script as the argument, so it must
		// be a valid JavaScript expression.
		browser.execute("updateScript(" + data + ")");
		if (!config.callback.equals(""))
		{
			browser.execute(config.callback + "(" + data + ")");
		}
	}

	// Returns true if a new job must be created; a previous job with another name is marked as cancelled
	private boolean canStartJob(final String jobName)
	{
		if (resourceJob != null)
		{
			// Job names embed the query, so only a different query cancels. cancel only flags the
			// old job, and that job's getAsyncView checks the flag before updating the page.
			if (resourceJob.getName().equals(jobName) == false)
			{
				resourceJob.cancel();
				resourceJob = null;
				return true;
			}
		}
		else
		{
			return true;
		}

		return false;
	}

	public void getAsyncView(final SonarDispatcher.ViewConfig config)
	{
		final String jobName = "Obtention du ressource " + config.query;
		if (canStartJob(jobName))
		{
			resourceJob = new Job(jobName)
			{

				@Override
				protected IStatus run(IProgressMonitor monitor)
				{
					SubMonitor subMonitor = SubMonitor.convert(monitor, 100);

					getAsyncView(config, subMonitor.newChild(100));

					// complete.
					subMonitor.done();
					return Status.OK_STATUS;
				}
			};

		}

		if (resourceJob.getState() == Job.RUNNING)
		{
			System.out.println("Ressource already running");
		}
		else
		{
			resourceJob.schedule();
		}
	}

	private void asyncCallback(final IComponent elem, final SonarDispatcher.ViewConfig config)
	{
		Display.getDefault().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				callback(elem, config);
			}
		});
		// Clearing the field lets the next request build a fresh job.
		resourceJob = null;
	}

	public void getAsyncView(final SonarDispatcher.ViewConfig config, IProgressMonitor monitor)
	{
		SubMonitor subMonitor = SubMonitor.convert(monitor, 100);
		IComponent view = sonar.getComponent(config);
		// Progress weights out of 100 are 40 for getting the component, 30 for rendering and 10
		// before the callback.
		subMonitor.worked(40);
		String res = sonar.renderComponent(view, config);
		subMonitor.worked(30);
		view.setSkin(res);

		subMonitor.worked(10);
		if(monitor.isCanceled()) return;
		asyncCallback(view, config);
		subMonitor.done();
	}
	
	public class GetView extends BrowserFunction
	{
		private Browser browser;

		public GetView(Browser browser, String name)
		{
			super(browser, name);
			this.browser = browser;
		}

		public Object function(Object[] arguments)
		{
			try
			{
				SonarDispatcher.ViewConfig config = getConfig(arguments);
				if (config.async)
				{

					getAsyncView(config);
					return null;

				}
				else
				{
					return sonar.getView(config);
				}

			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
		}

		private SonarDispatcher.ViewConfig getConfig(Object[] arguments)
		{
			if (arguments.length > 2)
			{
				String query = (String) arguments[0];

				SonarDispatcher.ViewConfig config = sonar.getMatch(query);
				if (config == null)
				{
					// The null config becomes the text "null", so the page's updateScript receives
					// null before the exception is raised.
					browser.execute("updateScript(" + config + ")");
					throw new IllegalArgumentException("Invalid Request. No match was found for the browser request " + query);
				}
				config.cloader.getCtrl().browser = browser;
				config.query = query;
				config.callback = (String) arguments[1];
				config.partial = (Boolean) arguments[2];
				// The page passes the query, the callback name and the partial flag, plus an
				// optional async flag that defaults to true, so view("q", "cb", false) runs
				// asynchronously.
				config.async = arguments.length > 3 ? (Boolean) arguments[3] : true;
				return config;
			}
			else
			{
				throw new IllegalArgumentException("Illegal number of parameters for view function");
			}
		}

	}
}
