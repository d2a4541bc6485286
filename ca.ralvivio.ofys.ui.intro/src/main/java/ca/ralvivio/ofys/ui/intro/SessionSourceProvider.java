/*
 * Publishes the client's login, site, module, role and debug state as named workbench variables
 * for Eclipse expressions. Every value is the string "t" or "f" except USER_ROLE. getCurrentState
 * builds the whole map on demand by calling one private probe per key. refresh reruns the same
 * probes and pushes each result through fireSourceChanged so listeners re-evaluate. Every probe
 * reads live state from Application.get() and nothing is cached here, so refresh has to be called
 * after the session changes for enablement to follow.
 */
package ca.ralvivio.ofys.ui.intro;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.data.middle.dataobjects.XModule;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.StringUtils;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import org.eclipse.ui.AbstractSourceProvider;
import org.eclipse.ui.ISources;

/**
 * Gives access in eclipse expressions to session variables: login state, sites
 * loaded, user and session roles, modules and debug mode. Boolean values are
 * given as "t" or "f".
 */
public class SessionSourceProvider extends AbstractSourceProvider {

	private static final Logger logger = Logger.getLogger(SessionSourceProvider.class.getName());

	/**
	 * Unlike the other keys, this one carries the logged-in user's role set as text (the EnumSet's
	 * toString), or null when there is no session or the lookup fails.
	 */
	public static final String USER_ROLE = "ca.ralvivio.ofys.ui.userRole";
	public static final String USER_ROLE_IS_HEALTCARE = "ca.ralvivio.ofys.ui.userRole.healtcare";
	public static final String USER_ROLE_IS_ADMIN = "ca.ralvivio.ofys.ui.userRole.admin";
	public static final String USER_ROLE_IS_INFODATA = "ca.ralvivio.ofys.ui.userRole.infodata";
	public static final String USER_ROLE_IS_SECMED = "ca.ralvivio.ofys.ui.userRole.secmed";
	public static final String USER_ROLE_IS_SEC = "ca.ralvivio.ofys.ui.userRole.sec";
	public static final String SESSION_ROLE_IS_SECMED = "ca.ralvivio.ofys.ui.sessionRole.secmed";
	public static final String SESSION_ROLE_IS_ADMIN = "ca.ralvivio.ofys.ui.sessionRole.admin";
	public static final String SESSION_ROLE_IS_BILLING = "ca.ralvivio.ofys.ui.sessionRole.billing";
	public static final String LOGGED_IN = "ca.ralvivio.ofys.ui.loggedIn";
	public static final String SITES_LOADED = "ca.ralvivio.ofys.ui.sitesLoaded";
	public static final String HAS_MODULE_LABO = "ca.ralvivio.ofys.ui.hasModuleLabo";
	public static final String HAS_MODULE_SCAN = "ca.ralvivio.ofys.ui.hasModuleScan";
	public static final String HAS_MODULE_ENCOUNTER = "ca.ralvivio.ofys.ui.hasModuleEncounter";
	public static final String HAS_MODULE_APPOINTMENT = "ca.ralvivio.ofys.ui.hasModuleAppointment";
	public static final String HAS_MODULE_DSQ = "ca.ralvivio.ofys.ui.hasModuleDsq";
	public static final String HAS_MODULE_BILLING = "ca.ralvivio.ofys.ui.hasModuleBilling";
	public static final String HAS_MODULE_INDEX = "ca.ralvivio.ofys.ui.hasModuleIndex";
	public static final String DEBUG_MODE_ON = "ca.ralvivio.ofys.ui.debugModeOn";

	/**
	 * Nothing is registered or allocated by this provider, so there is nothing to release.
	 */
	@Override
	public void dispose() {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public Map<String, String> getCurrentState() {
		// A new map is built on every call, so each caller gets a snapshot of the state at that
		// moment.
		Map<String, String> currentState = new HashMap<>(1);

		currentState.put(LOGGED_IN, isLoggedIn());
		currentState.put(SITES_LOADED, sitesLoaded());

		currentState.put(HAS_MODULE_APPOINTMENT, hasModule(XModule.APPOINTMENT));
		currentState.put(HAS_MODULE_BILLING, hasModule(XModule.BILLING));
		currentState.put(HAS_MODULE_DSQ, hasModule(XModule.DSQ));
		currentState.put(HAS_MODULE_ENCOUNTER, hasModule(XModule.ENCOUNTER));
		currentState.put(HAS_MODULE_INDEX, hasModule(XModule.INDEX));
		currentState.put(HAS_MODULE_LABO, hasModule(XModule.LABO));
		currentState.put(HAS_MODULE_SCAN, hasModule(XModule.SCAN));

		currentState.put(USER_ROLE, getUserRole());
		currentState.put(USER_ROLE_IS_ADMIN, getUserRoleAdmin());
		currentState.put(USER_ROLE_IS_INFODATA, getUserRoleInfodata());

		currentState.put(USER_ROLE_IS_SEC, getUserRoleSec());
		currentState.put(USER_ROLE_IS_SECMED, getUserRoleMedSec());
		currentState.put(USER_ROLE_IS_HEALTCARE, getUserRoleProf());

		currentState.put(SESSION_ROLE_IS_SECMED, getSessionRoleSecMed());
		currentState.put(SESSION_ROLE_IS_ADMIN, getSessionRoleAdmin());
		currentState.put(SESSION_ROLE_IS_BILLING, getSessionRoleBilling());

		currentState.put(DEBUG_MODE_ON, getDebugModeOn());

		return currentState;
	}

	/**
	 * Gives "t" only when the site plugin controller returns a non-null stream holding at least
	 * one site. findAny consumes the stream, which is fetched fresh on each call. Any exception is
	 * logged and reported as "f".
	 */
	private String sitesLoaded() {
		boolean b = false;
		try {
			Stream<XSite> sites = Application.get().getSitePluginController().getSites();
			b = sites != null && sites.findAny().isPresent();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to get sitesLoaded.=", e);
		}
		return b ? "t" : "f";
	}

	private static String hasModule(XModule m) {
		// Only checks that a session exists; the module itself is not checked.
		boolean b = false;

		try {
			XSession session = Application.get().getGlobalInstances().getSession();
			b = session != null;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to get hasModule. default to false. module=" + m, e);
		}
		return b ? "t" : "f";
	}

	/**
	 * A non-null session counts as logged in, and any failure reaching the global instances is
	 * logged and reported as logged out.
	 */
	private static String isLoggedIn() {
		boolean b = false;
		try {
			XSession session = Application.get().getGlobalInstances().getSession();
			b = session != null;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to get isLoggedIn. default to false.", e);
		}
		return b ? "t" : "f";
	}

	/**
	 * The session is checked first so hasOneOfRoles is only asked when someone is logged in. With
	 * no session the answer is "f" without a role lookup, and every role probe below follows this
	 * pattern.
	 */
	private static String getUserRoleAdmin() {
		if (Application.get().getGlobalInstances().getSession() == null) {
			return "f";
		} else {
			return Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.ADMIN) ? "t" : "f";
		}
	}

	private static String getUserRoleInfodata() {
		if (Application.get().getGlobalInstances().getSession() == null) {
			return "f";
		} else {
			return Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.INFODATA) ? "t" : "f";
		}
	}

	private static String getUserRoleProf() {
		if (Application.get().getGlobalInstances().getSession() == null) {
			return "f";
		} else {
			return Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.HEALTHCARE_PROVIDER) ? "t" : "f";
		}
	}

	private static String getUserRoleMedSec() {
		if (Application.get().getGlobalInstances().getSession() == null) {
			return "f";
		} else {
			return Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.MEDICAL_SECRETARY) ? "t" : "f";
		}
	}

	private static String getUserRoleSec() {
		if (Application.get().getGlobalInstances().getSession() == null) {
			return "f";
		} else {
			return Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.SECRETARY) ? "t" : "f";
		}
	}

	/**
	 * Uses the same hasOneOfRoles lookup on the global instances as the user-role probes, here for
	 * MEDICAL_SECRETARY.
	 */
	private static String getSessionRoleSecMed() {
		if (Application.get().getGlobalInstances().getSession() == null) {
			return "f";
		} else {
			return Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.MEDICAL_SECRETARY) ? "t" : "f";
		}
	}

	private static String getSessionRoleAdmin() {
		if (Application.get().getGlobalInstances().getSession() == null) {
			return "f";
		} else {
			return Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.ADMIN) ? "t" : "f";
		}
	}

	private static String getSessionRoleBilling() {
		if (Application.get().getGlobalInstances().getSession() == null) {
			return "f";
		} else {
			return Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.BILLING) ? "t" : "f";
		}
	}

	/**
	 * The debug flag is read without a session check, so it can be "t" even before login.
	 */
	private static String getDebugModeOn() {
		if (Application.get().getGlobalInstances().inDebugMode()) {
			return "t";
		} else {
			return "f";
		}
	}

	/**
	 * Returns the crisis-managed role set's toString, e.g. "[ADMIN]" for a one-role set, and null
	 * when there is no session. A blank text is thrown inside the try so it takes the same logged
	 * path as any other failure and yields null.
	 */
	private static String getUserRole() {
		String stringRole = null;
		try {
			XSession session = Application.get().getGlobalInstances().getSession();
			if (session == null) {
				return null;
			}
			EnumSet<XUserRole> roles = session.getUser().getCrisisManagedRole();
			stringRole = roles.toString();
			logger.log(Level.INFO, "User session roles: " + stringRole);
			if (StringUtils.isBlank(stringRole)) {
				throw new RuntimeException("user roles not in switch : " + roles);
			}
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to get user role. default to null.", e);
			stringRole = null;
		}
		return stringRole;
	}

	/**
	 * Names the variables declared to the workbench: debug mode, login, user role and the seven
	 * module flags.
	 */
	@Override
	public String[] getProvidedSourceNames() {
		return new String[] {

				DEBUG_MODE_ON,

				LOGGED_IN, USER_ROLE,

				HAS_MODULE_APPOINTMENT, HAS_MODULE_BILLING, HAS_MODULE_DSQ, HAS_MODULE_ENCOUNTER, HAS_MODULE_INDEX,
				HAS_MODULE_LABO, HAS_MODULE_SCAN

		};
	}

	/**
	 * This is to force refresh of command state.
	 */
	public void refresh() {
		// trigger change for the session sources.
		fireSourceChanged(ISources.WORKBENCH, LOGGED_IN, SessionSourceProvider.isLoggedIn());
		// Each fireSourceChanged evaluates its probe at this moment and notifies listeners with
		// the ISources.WORKBENCH priority. The sequence covers the same keys as getCurrentState.
		fireSourceChanged(ISources.WORKBENCH, USER_ROLE, getUserRole());

		fireSourceChanged(ISources.WORKBENCH, USER_ROLE_IS_INFODATA, getUserRoleInfodata());
		fireSourceChanged(ISources.WORKBENCH, USER_ROLE_IS_ADMIN, getUserRoleAdmin());
		fireSourceChanged(ISources.WORKBENCH, USER_ROLE_IS_HEALTCARE, getUserRoleProf());

		fireSourceChanged(ISources.WORKBENCH, USER_ROLE_IS_SECMED, getUserRoleMedSec());
		fireSourceChanged(ISources.WORKBENCH, USER_ROLE_IS_SEC, getUserRoleSec());

		fireSourceChanged(ISources.WORKBENCH, SESSION_ROLE_IS_SECMED, getSessionRoleSecMed());
		fireSourceChanged(ISources.WORKBENCH, SESSION_ROLE_IS_ADMIN, getSessionRoleAdmin());
		fireSourceChanged(ISources.WORKBENCH, SESSION_ROLE_IS_BILLING, getSessionRoleBilling());

		// Module flags are fired after the roles, and each depends only on whether a session
		// currently exists.
		fireSourceChanged(ISources.WORKBENCH, HAS_MODULE_APPOINTMENT, SessionSourceProvider.hasModule(XModule.APPOINTMENT));
		fireSourceChanged(ISources.WORKBENCH, HAS_MODULE_BILLING, SessionSourceProvider.hasModule(XModule.BILLING));
		fireSourceChanged(ISources.WORKBENCH, HAS_MODULE_DSQ, SessionSourceProvider.hasModule(XModule.DSQ));
		fireSourceChanged(ISources.WORKBENCH, HAS_MODULE_ENCOUNTER, SessionSourceProvider.hasModule(XModule.ENCOUNTER));
		fireSourceChanged(ISources.WORKBENCH, HAS_MODULE_INDEX, SessionSourceProvider.hasModule(XModule.INDEX));
		fireSourceChanged(ISources.WORKBENCH, HAS_MODULE_LABO, SessionSourceProvider.hasModule(XModule.LABO));
		fireSourceChanged(ISources.WORKBENCH, HAS_MODULE_SCAN, SessionSourceProvider.hasModule(XModule.SCAN));

		// Debug mode goes last and is fired whether or not anyone is logged in.
		fireSourceChanged(ISources.WORKBENCH, DEBUG_MODE_ON, getDebugModeOn());

	}
}
