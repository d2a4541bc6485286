/*
 * Drives the workbench life cycle: each window gets an IntroWindowAdvisor, and the first
 * perspective comes from PerspectiveManager. Startup sets the application locale from the platform
 * language and empties the temp folder. Shutdown logs out, disposes shared resources and empties
 * the temp folder again.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.ui.library.ResourceGetter;
import ca.ralvivio.ofys.ui.library.file.FileUtil;
import ca.ralvivio.util1.date.DateUtil;

import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.application.IWorkbenchConfigurer;
import org.eclipse.ui.application.IWorkbenchWindowConfigurer;
import org.eclipse.ui.application.WorkbenchAdvisor;
import org.eclipse.ui.application.WorkbenchWindowAdvisor;

public class IntroAdvisor extends WorkbenchAdvisor {
	private static final Logger logger = Logger.getLogger(IntroAdvisor.class.getName());

	@Override
	public WorkbenchWindowAdvisor createWorkbenchWindowAdvisor(IWorkbenchWindowConfigurer configurer) {
		return new IntroWindowAdvisor(configurer);
	}

	@Override
	public String getInitialWindowPerspectiveId() {
		return PerspectiveManager.getInitialPerspective().id;
	}
	  
	@Override
	public void postStartup() {
		super.postStartup();
		Application.get().getGlobalInstances().setLocale(getPlatformLocale());
		// The folder is cleared at startup as well as at shutdown, so files left by a run that
		// ended without postShutdown are removed too.
		FileUtil.deleteTempFolder();
	}

	private static Locale getPlatformLocale() {
		String nl = Platform.getNL();
		Locale locale = DateUtil.parseLocale(nl);
		// An unparsable platform language is only logged; the null locale is still passed to
		// setLocale.
		if (locale == null) {
			logger.log(Level.WARNING, nl + " is not a valid iso locale");
		}

		return locale;
	}
	@Override
	public boolean preShutdown() {
		// Returning true lets every shutdown request proceed.
		return true;
	}

	@Override
	public void postShutdown() {
		Application.get().getGlobalInstances().logout();
		ResourceGetter.disposeAllResouces();
		FileUtil.deleteTempFolder();
	}

	public void postWindowClose() {
		// nothing to do.
	}

	@Override
	public void initialize(IWorkbenchConfigurer configurer) {
		super.initialize(configurer);
	}
}
