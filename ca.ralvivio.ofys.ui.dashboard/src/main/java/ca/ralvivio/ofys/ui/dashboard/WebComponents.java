/*
 * Builds the table that maps URL patterns to web controllers and registers one ComponentLoader per
 * pattern with the SonarDispatcher. Which routes exist depends on whether the application had a
 * session when the constructor ran. Login routes are always mapped; with a session the whole
 * dashboard set is added, and without one "/dashboard" itself goes to the login controller.
 * dispose disposes the controllers and then unregisters the same loaders from the dispatcher.
 */
package ca.ralvivio.ofys.ui.dashboard;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.controller.IWebController;
import ca.ralvivio.ofys.client.web.controller.WebControllers;
import ca.ralvivio.ofys.ui.browser.sonar.ComponentLoader;
import ca.ralvivio.ofys.ui.browser.sonar.SonarDispatcher;
import ca.ralvivio.ofys.ui.dashboard.controller.LoginController;
import ca.ralvivio.ofys.util.IDisposeable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osgi.framework.BundleContext;

public class WebComponents implements IDisposeable {

	/**
	 * Source of the controllers routed below; disposed together with this object.
	 */
	private final WebControllers webControllers;
	/**
	 * Pattern to controller; keys are unique, so a repeated put would replace the earlier
	 * controller.
	 */
	private final Map<String, IWebController> patternMapController;
	/**
	 * Loaders registered with the dispatcher; dispose unregisters this same list.
	 */
	private final List<ComponentLoader> components;
	private final SonarDispatcher dispatcher;

	public WebComponents(final BundleContext context, final SonarDispatcher dispatcher) {
		this.dispatcher = dispatcher;

		this.webControllers = new WebControllers();
		this.patternMapController = new HashMap<>();

		// One LoginController instance serves every login-related pattern.
		final LoginController login = new LoginController();
		this.patternMapController.put("/j_security_check/login", login);
		this.patternMapController.put("/j_security_check/respAcceptance", login);
		this.patternMapController.put("/j_security_check/aiRespAcceptance", login);
		this.patternMapController.put("/j_security_check/worksiteSelection", login);
		this.patternMapController.put("/j_security_check/loginfo", login);
		this.patternMapController.put("/dashboard/Login/ws/logout", login);
		this.patternMapController.put("/dashboard/Login/ws/isWeb", login);
		this.patternMapController.put("/dashboard/Login/ws/assist", login);
		this.patternMapController.put("/dashboard/Login/ws/saveConfigEmail", login);
		this.patternMapController.put("/dashboard/Login/ws/sendCodeToEmail", login);
		this.patternMapController.put("/login.html", login);

		// The session is checked only here, at construction; the set of routes is fixed by that
		// check.
		if (Application.get().getGlobalInstances().getSession() != null) {
			this.patternMapController.put("/dashboard/Login/*", login);
			// The dashboard root and "/quickView" both go to the same home controller.
			this.patternMapController.put("/dashboard", this.webControllers.getHomeController());
			this.patternMapController.put("/quickView", this.webControllers.getHomeController());
			this.patternMapController.put("/dashboard/debug/*", this.webControllers.getDebugController());
			this.patternMapController.put("/dashboard/User/*", this.webControllers.getUserController());
			this.patternMapController.put("/dashboard/Prof/*", this.webControllers.getProfessionalController());
			this.patternMapController.put("/dashboard/Complete/*", this.webControllers.getCompletionController());
			this.patternMapController.put("/dashboard/common/*", this.webControllers.getCommonController());
			this.patternMapController.put("/dashboard/apps/*", this.webControllers.getAppointmentController());
			this.patternMapController.put("/dashboard/ress/*", this.webControllers.getRessourceController());
			this.patternMapController.put("/dashboard/encs/*", this.webControllers.getEncounterController());
			this.patternMapController.put("/dashboard/template/*", this.webControllers.getTemplateAssistController());
			this.patternMapController.put("/dashboard/tasks/*", this.webControllers.getTaskController());
			this.patternMapController.put("/dashboard/courriel/*", this.webControllers.getCourrielController());
			this.patternMapController.put("/dashboard/docs/*", this.webControllers.getDocumentsController());
			this.patternMapController.put("/dashboard/forms/*", this.webControllers.getFormController());
			this.patternMapController.put("/dashboard/dsq/*", this.webControllers.getDsqController());
			this.patternMapController.put("/dashboard/crds/*", this.webControllers.getCrdsController());
			this.patternMapController.put("/dashboard/pref/*", this.webControllers.getPrefController());
			this.patternMapController.put("/dashboard/Labo/*", this.webControllers.getLaboratoryController());
			this.patternMapController.put("/dashboard/site/*", this.webControllers.getFacilityController());
			this.patternMapController.put("/dashboard/fax/*", this.webControllers.getFaxController());
			this.patternMapController.put("/dashboard/suiviprev/*", this.webControllers.getSuiviPrevController());
			this.patternMapController.put("/dashboard/ia/*", this.webControllers.getIaController());
			this.patternMapController.put("/dashboard/b2b/*", this.webControllers.getB2bController());
			this.patternMapController.put("/dashboard/Patients/*", this.webControllers.getPatientController());
			this.patternMapController.put("/dashboard/PatientSurvey/*", this.webControllers.getPatientSurveyController());
			this.patternMapController.put("/dashboard/print/*", this.webControllers.getPrintController());
			this.patternMapController.put("/dashboard/inspq/immunization/*", this.webControllers.getInspqImmunizationController());
			// Three patterns, two of them callback paths, share the same controller.
			this.patternMapController.put("/dashboard/oauth/rtss/*", webControllers.getRtssoAuthController());
			this.patternMapController.put("/AuthorizationCallback/Ramq", webControllers.getRtssoAuthController());
			this.patternMapController.put("/AuthorizationCallback/Ramq/OfflineToken", webControllers.getRtssoAuthController());
		} else {
			// Without a session, the dashboard root is served by the login controller.
			this.patternMapController.put("/dashboard", login);
		}

		// One loader per mapped pattern: 43 with a session, 12 without. Their order follows the
		// HashMap's iteration order, which is unspecified.
		this.components = new ArrayList<>(this.patternMapController.size());
		for (final Map.Entry<String, IWebController> e : this.patternMapController.entrySet()) {
			final String pattern = e.getKey();
			final IWebController controller = e.getValue();
			// Every pattern, login ones included, receives the same "/dashboard" argument and the
			// bundle context.
			this.components.add(new ComponentLoader(pattern, controller, context, "/dashboard"));
		}

		// Registration starts only after all loaders are built.
		for (final ComponentLoader c : this.components) {
			this.dispatcher.registerComponent(c);
		}
	}

	public WebControllers getWebControllers() {
		return this.webControllers;
	}

	/**
	 * Returns the live list rather than a copy, so callers see and share the registered loaders.
	 */
	public List<ComponentLoader> list() {
		return this.components;
	}

	@Override
	public void dispose() throws Exception {
		// If disposing the controllers throws, the exception propagates and the loaders stay
		// registered.
		this.webControllers.dispose();
		for (final ComponentLoader c : this.components) {
			this.dispatcher.unregisterComponent(c);
		}
	}

}
