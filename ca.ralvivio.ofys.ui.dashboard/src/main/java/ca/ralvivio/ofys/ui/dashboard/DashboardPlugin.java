package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.IPrintController;
import ca.ralvivio.ofys.client.IPrintControllerFactory;
import ca.ralvivio.ofys.client.plugin.OfysClientPlugin;
import ca.ralvivio.ofys.client.web.controller.PatientController;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.IWebSocketFilter;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.client.web.core.WebSocketResponse;
import ca.ralvivio.ofys.data.dataaccess.util.GlobalInstancesAdapter;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.ui.browser.Activator;
import ca.ralvivio.ofys.ui.browser.ClasspathResourceHandler;
import ca.ralvivio.ofys.ui.browser.HtmlBrowserTools;
import ca.ralvivio.ofys.ui.browser.sonar.SonarDispatcher;
import ca.ralvivio.ofys.ui.controls.report2.PrintController;
import ca.ralvivio.ofys.ui.dashboard.models.MVSecureCache;
import ca.ralvivio.util1.date.LocaleProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.NotEnabledException;
import org.eclipse.core.commands.NotHandledException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

@SuppressWarnings("restriction")
public class DashboardPlugin extends AbstractUIPlugin {

	private static final Logger logger = Logger.getLogger(DashboardPlugin.class.getName());
	
	// The shared instance
	private static DashboardPlugin plugin;

	// The plug-in ID
	public static final String PLUGIN_ID = "ca.ralvivio.ofys.ui.dashboard";
	
	private GlobalInstancesAdapter globalInstancesListener;
	/**
	 * Five threads match the cap of five live browser processes checked by hasMAxOfysChromeOpened;
	 * each task only starts a process and returns it.
	 */
	protected ExecutorService executorCefChromeService = Executors.newFixedThreadPool(5);
	/**
	 * Futures of launched browser processes, pruned on every cap check and drained on stop.
	 */
	protected List<Future<Process>> ofysChromeService = new ArrayList<>(5);
	
	/**
	 * Id of the last session that triggered a refresh; static, so every instance shares it with
	 * hasAccessToOfysPro.
	 */
	protected static Integer activeSessionId = null;
	/**
	 * Set when a browser launch is submitted and cleared by stopControllers.
	 */
	public boolean hasOpenedDashboard = false;
	
	
	/**
	 * Payload of each ping.pulse web-socket message.
	 */
	public static final int PROP_CHAT_MESSAGE_NOTIFICATION=1;
	
	private WebComponents webComponents;

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		System.out.println("DashboardPlugin.start()");
		// The singleton must be set first, because the Jetty listener and refreshControllers reach
		// the plug-in only through getDefault().
		plugin = this;
		Application.get().setApplicationUiPlugin(new ApplicationUIPluginImp());
		Application.get().setPrintControllerFactory(new IPrintControllerFactory() {
			@Override
			public IPrintController newPrintController(Serializable dataObject) {
				// Both factory methods give controllers that show the print as a PDF; this one
				// passes a null key context.
				PrintController c=new PrintController(dataObject, null);
				c.setShowInPdf(true);
				return c;
			}
			@Override
			public IPrintController newPrintController(Serializable dataObject,String keyContext) {
				PrintController c=new PrintController(dataObject, keyContext);
				c.setShowInPdf(true);
				return c;
			}
			@Override
			public void dispose() {
			}
		});
		
		HtmlBrowserTools.getJettylisteners().add(new HtmlBrowserTools.IJettyListener() {
			
			@Override
			public void jettyStopped() {
				// The singleton is cleared on stop, so the null check keeps a late Jetty stop from
				// failing.
				DashboardPlugin plugin = DashboardPlugin.getDefault();
				if(plugin!=null){
					DashboardPlugin.getDefault().stopControllers();
				}
			}
			
			@Override
			public void jettyStarted() {
				DashboardPlugin.getDefault().startControllers();
			}
		});
		
		
		Application.get().setCache(new ApplicationCacheImpl());
		Application.get().setPreSaveController(new PreSaveController());
		MVSecureCache.cleanupOldFilesAsync();
		// Runs last, so the Jetty restart happens after the services above are installed.
		addLogingEvent();
	}
	
	
	public static boolean hasAccessToOfysPro(XSession session) {
		// True for any non-null session whose id differs from the recorded one, including the
		// first login when none is recorded. Repeated notices for the same session return false,
		// so the controllers are not rebuilt.
		if(session!=null&&!session.id.equals(activeSessionId)) {
			return true;
		}
		return false;
	}


	public void addLogingEvent() {
		// add a listener on login/logout
		globalInstancesListener = new GlobalInstancesAdapter(){
			public void sessionChanged(){
				
				XSession session = Application.get().getGlobalInstances().getSession();
				if(hasAccessToOfysPro(session)) {
					// The id is recorded before refreshing, so later notices for this session are
					// ignored.
					activeSessionId = session.id;
					refreshControllers();
				}
			}
				public void logout(){
					// Clients hear of the logout before the controllers are torn down and rebuilt.
					sendLoggedOutToClient();
					
					refreshControllers();
				}
		};
		Application.get().getGlobalInstances().addGlobalInstancesListener(globalInstancesListener);
		Activator.getDefault().restartJetty();
		Application.get().getGlobalInstances().appReady();
	}



	public void refreshControllers() {
		// Stopping first disposes the old web components and ping timer, so a start never runs
		// beside a live set.
		getDefault().stopControllers();
		getDefault().startControllers();
	}

	
	//These can come and go
	public void startControllers() {
		//IMPORTANT: This will have to also have all sort of plugin controllers 
		// that we will be using in our dashboard elements from the dashboard plugin
		try {
			BundleContext context = OfysClientPlugin.getInstance().getBundleContext();
			
			//Important to get our serverResources folder and serve our client thru the Jetty server
			HtmlBrowserTools.getClasspathHandler().addClassLoader("/dashboard/resources/*", context);
			
			// A disposal failure is logged and does not prevent the new components from being
			// created.
			if(webComponents!=null) {
				try {
					webComponents.dispose();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Error disposing web components",e);
				}
			}
			
			webComponents = new WebComponents(context, SonarDispatcher.getInstance());
			
			// send a ping pulse to all web socket clients every second (one timer: the previous start's is stopped)
			stopPingPulse();
			// A new scheduler each time, because shutdownNow leaves the old one unusable.
			executorService = Executors.newSingleThreadScheduledExecutor();
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					// The filter returns the channel stream unchanged, so every connected
					// web-socket client gets the ping.
					WebApplication.get().getWebSocketDelegate().send(stream-> stream ,new WebSocketResponse("ping.pulse",PROP_CHAT_MESSAGE_NOTIFICATION));
				}
			};
			
			// First ping after 5 seconds, then one each second.
			executorService.scheduleAtFixedRate(run, 5,1,TimeUnit.SECONDS);
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Dashboard start error.",e);
		}
		
		
	}
	
	public PatientController getPatientControllerWeb() {
		// Valid only after startControllers has created webComponents.
		return webComponents.getWebControllers().getPatientController();
	}


	protected void stopControllers() {
		try {
			ClasspathResourceHandler classpathHandler = HtmlBrowserTools.getClasspathHandler();
			if(classpathHandler!=null)classpathHandler.removeClassLoader("/dashboard/resources/*");
			
			if(webComponents!=null) {
				try {
					webComponents.dispose();
				} catch (Exception e) {
					logger.log(Level.SEVERE, "Error disposing web components",e);
				}
			}
			
			stopPingPulse();
			SonarDispatcher.getInstance().stopSonar();
			hasOpenedDashboard = false;
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Dashboard start error.",e);
		}
		
	}
	
	private void stopPingPulse() {
		if (executorService != null) {
			// shutdownNow cancels the pending repeats of the ping task.
			executorService.shutdownNow();
		}
	}

	private void sendLoggedOutToClient() {
		Application.get().getWebApplication().getWebSocketDelegate().send(new IWebSocketFilter() {
			@Override
			public Stream<? extends IWebSocketChannel> apply(Stream<? extends IWebSocketChannel> stream) {
				// Identity filter: every channel receives session.loggedout.
				return stream;
			}}, new WebSocketResponse("session.loggedout", "true"));
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// Controllers stop while the singleton is still set; the singleton is cleared before
		// super.stop, and browser processes are destroyed last.
		stopControllers();
		
		plugin = null;
		super.stop(context);
		shutdownCefChromeService();
	}

	private void shutdownCefChromeService() throws InterruptedException, ExecutionException {
		if (executorCefChromeService != null && !executorCefChromeService.isShutdown()) {
			
			for (Future<Process> future : ofysChromeService) {
				
					// get() blocks until the launch task returns, and a launch that failed yields
					// null, which is skipped. An interruption or an ExecutionException propagates
					// out of stop.
					Process process = future.get();
					if (process != null)
						process.destroy();
			

		}
		// shutdown lets queued launches finish but accepts no new ones.
		executorCefChromeService.shutdown();
		}
	}
	
	/**
	 * Path of the external browser executable, set by setExeOfysChromeBrowser; nothing launches
	 * while it is null.
	 */
	protected String exeAppFile =null;
	
	public void openOfysChromeBrowser() {
		
		if(Application.get().getGlobalInstances().isDashboardVisible() && exeAppFile !=null){
			boolean hasMaxOpened = hasMAxOfysChromeOpened();
			if (hasMaxOpened == false) {
				hasOpenedDashboard = true; //simple marqueur si on a deja ouvert dashboard sans fermer Jetty
				Future<Process> process = executorCefChromeService.submit(new Callable<Process>() {
					@Override
					public Process call() throws Exception {
						try {
							// The arguments are the executable, the dashboard home URL, media
							// streams enabled and a two-letter language code. For example, the
							// locale language "fr" gives --lang=fr.
							String cmds[] =  new String[] { exeAppFile ,"--url=" + HtmlBrowserTools.getUrl("/dashboard#/Home",null),"--enable-media-stream","--lang="+LocaleProvider.getLocale().getLanguage().toLowerCase().substring(0,2)};
											
							ProcessBuilder processBuilder = new ProcessBuilder(cmds);
							// Because stderr is merged into stdout, all child output is read by
							// the OUTPUT gobbler. Draining it keeps the child from blocking on a
							// full pipe.
							processBuilder.redirectErrorStream(true);
							Process proc = processBuilder.start();

							// then retreive output for user (this follows the process until it stops...)
							StreamGobbler errorGobbler = new StreamGobbler(proc.getErrorStream(), "ERROR");
							StreamGobbler outputGobbler = new StreamGobbler(proc.getInputStream(), "OUTPUT");

							// kick them off
							errorGobbler.start();
							outputGobbler.start();

							return proc;
						} catch (IOException e) {
							// A failed launch returns null, which the cap check treats as ended
							// and removes.
							e.printStackTrace();
						}
						return null;
					}
				});
				ofysChromeService.add(process);
			}
		}
		
	}

	/**
	 * Launches through the workbench CefHandler command rather than starting a process directly,
	 * and does nothing once five browsers are live.
	 */
	public void openOfysChrome() {
		//just run the command...
		if(!hasMAxOfysChromeOpened()) {
		
		ICommandService service = PlatformUI.getWorkbench().getService(ICommandService.class);

        Command command = service.getCommand("ca.ralvivio.ofys.ui.dashboard.CefHandler");
        ExecutionEvent event;
		try {
			// The event has empty parameters, no trigger and no application context.
			event = new ExecutionEvent( command, new HashMap<>(), null, null);
			command.executeWithChecks(event);
		} catch (org.eclipse.core.commands.ExecutionException | NotDefinedException | NotEnabledException | NotHandledException e) {
           logger.log(Level.SEVERE, "ERROR Command ca.ralvivio.ofys.ui.dashboard.CefHandler",e);
		} 
		}
		
		
	}
	
	private boolean hasMAxOfysChromeOpened(){
		boolean hasMaxOpened = false;
		// Returns false without checking once the pool is shut down.
		if (executorCefChromeService != null && !executorCefChromeService.isShutdown()) {
			// only 5 ofysChrome may be opened at once
			
			// put a list to hold Future<Process> that needs to be removed from list ofysChromeService
			int nbProcess = 0;
			List<Future<Process>> lstToRemove = new ArrayList<>();
			for (Future<Process> future : ofysChromeService) {
				Process process = null;
				try {
					// Blocks until each launch task finishes. An interrupted or failed wait leaves
					// process null, and that future is removed.
					process = future.get();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
				if (process != null) {
					try {
						// exitValue() throws IllegalThreadStateException while the process runs,
						// so a returned value means it has ended.
						int exitValue = process.exitValue();
						// the process has ended
						System.out.println("exitValue=" + exitValue);
						lstToRemove.add(future);

					} catch (IllegalThreadStateException e) {
						// means our process hasnt ended yet...
						System.out.println("IllegalThreadStateException: " + e.getMessage());
						nbProcess++;

					}
				}else {
					lstToRemove.add(future);
				}

			}
			// remove ended ones
			ofysChromeService.removeAll(lstToRemove);
			// The cap is five: with 5 live processes nbProcess > 4 gives true, and with 4 it gives
			// false.
			if (nbProcess > 4) {
				hasMaxOpened = true;
			}
		}
		return hasMaxOpened;
	}
	
	
	 /**
	  * Prints each line of a process stream, prefixed with its type, until the stream ends. It
	  * runs on its own thread so the launching task can return at once.
	  */
	 private static class StreamGobbler extends Thread {
	        InputStream is;
	        String type;

	        StreamGobbler(InputStream is, String type) {
	            this.is = is;
	            this.type = type;
	        }

	        @Override
	        public void run() {
	            try {
	            InputStreamReader isr = new InputStreamReader(is);
	            BufferedReader br = new BufferedReader(isr);
	            String line = null;
	            while ((line = br.readLine()) != null) {
	            	System.out.println(type + ">" + line);
	            }

	        } catch (IOException ioe) {
	            ioe.printStackTrace();
	        }
	    }
	}


	/**
	 * Returns the shared instance
	 * 
	 * @return the shared instance
	 */
	public static DashboardPlugin getDefault() {
		// Null before start and after stop.
		return plugin;
	}

	public void setExeOfysChromeBrowser(String absolutePath) {
		exeAppFile = absolutePath;		
	}

	/**
	 * Scheduler for the ping pulse; replaced by each startControllers and shut down by
	 * stopPingPulse.
	 */
	private ScheduledExecutorService executorService;
	
}
