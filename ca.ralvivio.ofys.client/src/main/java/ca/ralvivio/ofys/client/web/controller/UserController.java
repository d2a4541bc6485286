/*
 * Serves session, user, employee, professional, site and dashboard data to the web dashboard as
 * JSON actions under "/dashboard/User/ws", and pushes session-lock and user-update events back to
 * connected clients. getRoutes maps each path to a lambda that reads query parameters or a posted
 * body, calls one of the public methods, and wraps the result with
 * ServerResponses.toJsonActionResult. Most methods fetch X* data objects through the application's
 * person, site or pre-save controllers or through the accessor fields, then wrap each one in the
 * matching C* model for the client. The session held by Application's global instances is shared
 * state: the RxVigilance token is cached on it and reused until a route clears it. The
 * notification handler is registered in the constructor, so it is active as soon as an instance
 * exists.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.base64.Base64DecodedString;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XBasePerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XEmployee;
import ca.ralvivio.ofys.data.middle.dataobjects.XMetabaseToken;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XResearchActivityCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XResearchType;
import ca.ralvivio.ofys.data.middle.dataobjects.XRxVigilanceToken;
import ca.ralvivio.ofys.data.middle.dataobjects.XSearchPersonProfileCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XUser;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserDashboardCounts;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserForSelection;
import ca.ralvivio.ofys.data.middle.dataobjects.XUserRole;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.Notification;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.SessionLockedNotification;
import ca.ralvivio.ofys.ui.dashboard.accessor.EmployeeSyncAccessor;
import ca.ralvivio.ofys.ui.dashboard.accessor.MetabaseSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.RxVigilanceSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.accessor.UserSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CBaseEmployee;
import ca.ralvivio.ofys.ui.dashboard.models.CBasePerson;
import ca.ralvivio.ofys.ui.dashboard.models.CBaseProfessionnal;
import ca.ralvivio.ofys.ui.dashboard.models.CBaseUser;
import ca.ralvivio.ofys.ui.dashboard.models.CEmployee;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboFilter;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboFollow;
import ca.ralvivio.ofys.ui.dashboard.models.CPersonGroup;
import ca.ralvivio.ofys.ui.dashboard.models.CProfessional;
import ca.ralvivio.ofys.ui.dashboard.models.CResearchActivityQuery;
import ca.ralvivio.ofys.ui.dashboard.models.CSession;
import ca.ralvivio.ofys.ui.dashboard.models.CSite;
import ca.ralvivio.ofys.ui.dashboard.models.CUser;
import ca.ralvivio.ofys.ui.dashboard.models.CUserForSelection;
import ca.ralvivio.ofys.ui.dashboard.models.Utils;
import ca.ralvivio.util1.ProviderAR;
import ca.ralvivio.util1.RangeNotation;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;
import ca.ralvivio.util1.date.LocaleProvider;
import ca.ralvivio.util1.encryption.DesEncrypter;
import ca.ralvivio.util1.encryption.EncryptionException;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class UserController extends AbstractWebController {

	private static final Logger logger = Logger.getLogger(UserController.class.getName());

	/**
	 * One accessor per back-end service, created with the controller and shared by all its routes;
	 * employeeAccessor is also called directly by the "/employee/typesinuse" route.
	 */
	private EmployeeSyncAccessor employeeAccessor = new EmployeeSyncAccessor();
	private UserSyncAccessorClient userAccessor = new UserSyncAccessorClient();
	private RxVigilanceSyncAccessorClient rxvigilanceAccessor = new RxVigilanceSyncAccessorClient();
	private MetabaseSyncAccessorClient metabaseAccessor = new MetabaseSyncAccessorClient();

	public UserController() {
		super();
		// Hooks handleNotification into the notification consumer inherited from
		// AbstractWebController, so lock and update events reach this controller.
		this.getNotificationSystemConsumer().setHandleOtherMethod(this::handleNotification);
	}

	/**
	 * A session lock becomes a "session.update" message sent to that session, and an updated XUser
	 * becomes a "user.update" message sent to the notification's client; any other notification
	 * type, or an update of any other object type, is ignored.
	 */
	private void handleNotification(Notification notification) throws Exception {
		if (notification instanceof SessionLockedNotification) {
			// Only the id and the locked flag are set, so the client receives a lock signal rather
			// than a full session.
			XSession x = new XSession();
			x.setId(notification.getSessionId());
			x.setLocked(true);

			CSession jMsg = new CSession(x);
			ServerResponses.sendJsonToSessionId(notification.getSessionId(), "session.update", jMsg);
		} else if (notification instanceof DataObjectUpdatedNotification) {
			DataObjectUpdatedNotification doun = (DataObjectUpdatedNotification) notification;
			if (doun.getObject() instanceof XUser) {
				CUser jMsg = new CUser((XUser) doun.getObject());
				ServerResponses.sendJsonToClient(notification.getClientId(), "user.update", jMsg);
			}
		}
	}

	@Override
	public RouterFunction<?> getRoutes() {
		// Every path below is relative to this prefix, e.g. "/profil" answers at
		// "/dashboard/User/ws/profil".
		return RouterFunctions.routes("/dashboard/User/ws",
				RouterFunctions.routeAction("/profil", req -> ServerResponses.toJsonActionResult(getProfil())),
				RouterFunctions.routeAction("/lang", req -> ServerResponses.toJsonActionResult(getLang())),
				RouterFunctions.routeAction("/getSession", req -> ServerResponses.toJsonActionResult(getCSession())),
				RouterFunctions.routeAction("/getSessionUser", req -> ServerResponses.toJsonActionResult(getSessionUser())),
				RouterFunctions.routeAction("/get", req -> {
					// The id is optional; without it the session user's id is used, so a bare
					// "/get" returns the logged-in user.
					Integer id = req.getQueryParam("id", Integer.class);
					return ServerResponses
							.toJsonActionResult(getUser((id != null) ? id : Application.get().getGlobalInstances().getSessionIdUser()));
				}),
				RouterFunctions.routeAction("/list", req -> ServerResponses.toJsonActionResult(getUsers())),
				RouterFunctions.routeAction("/listUsersForSelection", req -> ServerResponses.toJsonActionResult(listUsersForSelection())),
				RouterFunctions.routeAction("/sites", req -> ServerResponses.toJsonActionResult(getSites())),
				RouterFunctions.routeAction("/groups", req -> { return ServerResponses.toJsonActionResult(getUserGroup()); }),
				RouterFunctions.routeAction("/metabasetoken", req -> {
					// Passed through as given, including null when the parameter is absent.
					Integer q = req.getQueryParam("idQuestion", Integer.class);
					return ServerResponses.toJsonActionResult(getMetabaseToken(q));
				}),
				RouterFunctions.routeAction("/metabasequestion", req -> ServerResponses.toJsonActionResult(getMetabaseQuestion())),
				RouterFunctions.routeAction("/rxvigilancetoken", req -> ServerResponses.toJsonActionResult(getRxVigilanceToken())),
				RouterFunctions.routeAction("/newrxvigilancetoken", req -> {					
					// Clearing the cached token first makes getRxVigilanceToken request a fresh
					// one instead of returning the session's copy.
					Application.get().getGlobalInstances().getSession().rxVigToken = null;
					return ServerResponses.toJsonActionResult(getRxVigilanceToken());}),
				RouterFunctions.routeAction("/userDashboardDocsLabosOnlyCounts", req -> {
					Integer idProf = req.getQueryParam("idProf", Integer.class);
					// excludeMySeen defaults to false when absent, while idProf has no default.
					Boolean excludeMySeen = req.getQueryParam("excludeMySeen", Boolean.FALSE, Boolean.class);
					// Without idProf the lambda returns null rather than an error response.
					if (idProf != null) {
						XUserDashboardCounts labosDocsCount = getUserDashboardDocsLabosOnlyCounts(idProf, excludeMySeen);
						return ServerResponses.toJsonActionResult(labosDocsCount);
					}

					return null;
				}),
				RouterFunctions.routeAction("/userDashboardCountsAllButSafir", req -> {
					Integer idProf = req.getQueryParam("idProf", Integer.class);
					Boolean excludeMySeen = req.getQueryParam("excludeMySeen", Boolean.FALSE, Boolean.class);
					// Same parameter handling as the docs-and-labos route above.
					if (idProf != null) {
						XUserDashboardCounts allButSafir = getUserDashboardCountsAllButSafir(idProf, excludeMySeen);
						return ServerResponses.toJsonActionResult(allButSafir);
					}
					return null;
				}),
				RouterFunctions.routeAction("/userDashboardCountsSafir", req -> ServerResponses.toJsonActionResult(getUserDashboardCountsSafir())),
				RouterFunctions.routeAction("/searchProfiles", req -> ServerResponses.toJsonActionResult(searchProfiles(req))),
				RouterFunctions.routeAction("/getSearchProfilesPage", req -> ServerResponses.toJsonActionResult(getSearchProfilesPage(req))),
				RouterFunctions.routeAction("/employee", req -> {
					Integer id = req.getQueryParam("idPerson", Integer.class);

					// Only a non-null idPerson reaches getEmployee; a missing one yields an error
					// response.
					if (id != null) {
						return ServerResponses
								.toJsonActionResult(getEmployee((id != null) ? id : Application.get().getGlobalInstances().getSessionIdUser()));
					} else {
						return ServerResponses.ERROR("An idPerson is required to fulfil the request.");
					}
				}),
				RouterFunctions.routeAction("/allemployees", req -> {
					// Defaults to false, so deleted employees are hidden unless the client asks
					// for them.
					Boolean getDeleted = req.getQueryParam("getDeleted", Boolean.class);
					getDeleted = (getDeleted == null) ? false : getDeleted;
					return ServerResponses.toJsonActionResult(ServerResponses.OKReturnObject(getAllEmployees(getDeleted)));
				}),
				RouterFunctions.routeAction("/replacements", req -> {
					// This route reads the parameter as "id_prof"; when it is absent
					// getReplacements returns an empty list.
					Integer idProf = req.getQueryParam("id_prof", Integer.class);
					return ServerResponses.toJsonActionResult(ServerResponses.OKReturnObject(getReplacements(idProf)));
				}),
				RouterFunctions.routeAction("/person", req -> {
					Integer id = req.getQueryParam("idPerson", Integer.class);

					if (id != null) {
						return ServerResponses
								.toJsonActionResult(getPerson((id != null) ? id : Application.get().getGlobalInstances().getSessionIdUser()));
					} else {
						return ServerResponses.ERROR("An idPerson is required to fulfil the request.");
					}
				}),
				RouterFunctions.routeAction("/employee/typesinuse",
						req -> ServerResponses.toJsonActionResult(employeeAccessor.findEmployeeTypeInUse())),
				RouterFunctions.routeAction("/employee/save", req -> {
					// Password fields in the posted employee arrive Base64-encoded and are
					// encrypted by saveEmployee before saving.
					CEmployee employee = req.getPostBody(CEmployee.class);

					return ServerResponses.toJsonActionResult(saveEmployee(employee));
				}),
				RouterFunctions.routeAction("/unblockUser", req -> {
					Integer idUserAnchor = req.getQueryParam("idUserAnchor", Integer.class);
					return ServerResponses.toJsonActionResult(unblockUser(idUserAnchor));
				}),
				RouterFunctions.routeAction("/prof", req -> {
					Integer id = req.getQueryParam("id", Integer.class);

					if (id != null) {
						return ServerResponses.toJsonActionResult(getProf(id));
					} else {
						return ServerResponses.ERROR("An idPerson is required to fulfil the request.");
					}
				}),
				RouterFunctions.routeAction("/researchActivities", req -> {
					// The posted query is turned into criteria first; a ParseException from that
					// step propagates out of the lambda.
					CResearchActivityQuery query = req.getPostBody(CResearchActivityQuery.class);
					XResearchActivityCriteria criteria = getResearchCriteria(query);
					return ServerResponses.toJsonActionResult(getResearchActivities(criteria));
				})

		);
	}

	/**
	 * A present dateRange is a UTC millisecond timestamp turned into a closed range that starts
	 * and ends on that one day. Each integer in the query's research type list is mapped with
	 * XResearchType.from into an EnumSet, so repeated codes collapse into one entry and an empty
	 * list gives an empty set.
	 */
	private XResearchActivityCriteria getResearchCriteria(CResearchActivityQuery query) throws ParseException {
		XResearchActivityCriteria criteria = new XResearchActivityCriteria();
		if (query.dateRange != null) {
			LocalDate date = LocalDate.fromTimeInMillisUTC(query.dateRange);
			criteria.setDateRange(new LocalDateRange(date, date, RangeNotation.CLOSED));
		}
		criteria.setIdProfessionnal(query.getIdProfessionnal());
		EnumSet<XResearchType> temp = EnumSet.noneOf(XResearchType.class);
		for (Integer typeInt : query.getResearchType()) {
			temp.add(XResearchType.from(typeInt));
		}
		criteria.setResearchType(temp);
		return criteria;
	}

	public ReturnObject unblockUser(Integer idUserAnchor) {
		return userAccessor.unblockUser(idUserAnchor);
	}

	/**
	 * When the user part asks for a password change, both the new password and its confirmation
	 * are Base64-decoded and encrypted with DesEncrypter, and the user is flagged to change the
	 * password. An encryption failure returns an error ReturnObject without saving. The save
	 * result may hold one XEmployee or an array; both are turned into a list of CEmployee placed
	 * back into the same ReturnObject.
	 */
	public ReturnObject saveEmployee(CEmployee employee) {
		if (employee.user != null && employee.user.changePassword) {
			try {
				employee.user.encryptedPassword = DesEncrypter.encryptMe(new Base64DecodedString(employee.user.newPassword).getDecoded());
				employee.user.encryptedPasswordConfirm = DesEncrypter
						.encryptMe(new Base64DecodedString(employee.user.newPasswordConfirm).getDecoded());
				// Set on every password change made through this method.
				employee.user.mustChangePassword = true;
			} catch (EncryptionException e) {
				logger.log(Level.SEVERE, "password encryption error", e);
				return ServerResponses
						.ErrorReturnObject("Erreur de sauvegarde du professionel, format du mot de pass invalide");
			}
		}

		XEmployee xemployee = employee.x();
		ReturnObject answer = employeeAccessor.save(xemployee, true);
		XEmployee[] res;
		// A single saved employee is wrapped in a one-element array so the loop below handles both
		// result shapes.
		if (answer.getObj() instanceof XEmployee) {
			res = new XEmployee[] { (XEmployee) answer.getObj() };
		} else {
			res = (XEmployee[]) answer.getObj();
		}
		// A null result object, such as from a failed save, leaves the answer untouched.
		if (res != null) {
			ArrayList<CEmployee> retour = new ArrayList<>();
			for (XEmployee i : res) {
				retour.add(new CEmployee(i));
			}
			answer.setObj(retour);
		}
		return answer;
	}

	/**
	 * Fetches one page of an earlier search identified by referenceId; all three parameters are
	 * required. Each item becomes a CEmployee or a CProfessional, with XEmployee tested first;
	 * items of any other type are dropped, so the returned list can be shorter than
	 * nbItemsPerPage.
	 */
	private ReturnObject getSearchProfilesPage(IServerRequest req) {
		String referenceId = req.getRequiredQueryParam("referenceId");
		int pageNumber = req.getRequiredQueryParam("pageNumber", Integer.class);
		int nbItemsPerPage = req.getRequiredQueryParam("nbItemsPerPage", Integer.class);
		ReturnObject ret = Application.get().getDataAccessors().getSearchAccessor().getPage(referenceId, pageNumber, nbItemsPerPage);
		ArrayList<Serializable> res = (ArrayList<Serializable>) ret.getObj();
		if (res != null) {
			ArrayList<Object> profiles = new ArrayList<>();
			for (int i = 0; i < res.size(); i++) {
				if (res.get(i) instanceof XEmployee) {
					profiles.add(new CEmployee((XEmployee) res.get(i)));
				} else if (res.get(i) instanceof XProfessionnal) {
					profiles.add(new CProfessional((XProfessionnal) res.get(i)));
				}
			}
			ret.setObj(profiles);
		}
		return ret;
	}

	/**
	 * Unlike getSearchProfilesPage, the accessor's result is returned without converting its
	 * contents to client models.
	 */
	private Object searchProfiles(IServerRequest req) {
		XSearchPersonProfileCriteria criteria = req.getPostBody(XSearchPersonProfileCriteria.class);
		ReturnObject ret = Application.get().getDataAccessors().getSearchAccessor().search(criteria);
		return ret;
	}

	/**
	 * The user from the person plugin controller is wrapped as returned, with no null check here.
	 */
	public CBaseUser getUser(int id) {
		XBaseUser user = Application.get().getPersonPluginController().getUser(id);

		return new CBaseUser(user);
	}

	/**
	 * Returns null when there is no current session.
	 */
	public CSession getCSession() {
		CSession cSession = null;
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			cSession = new CSession(session);
		}
		return cSession;
	}

	@SuppressWarnings("null")
	public CUser getSessionUser() {
		// Stays null when there is no session or the session has no user.
		CUser sessionUser = null;
		XSession session = Application.get().getGlobalInstances().getSession();
		if (session != null) {
			XUser user = session.getUser();
			if (user != null) {
				sessionUser = new CUser(user);
			}
		}
		return sessionUser;
	}

	public CBaseUser getUserByIdPerson(int id) {
		XBaseUser user = Application.get().getPersonPluginController().getUserByIdPerson(id);

		return new CBaseUser(user);
	}

	/**
	 * Keeps the order in which the person plugin controller returns its users.
	 */
	public List<CBaseUser> getUsers() {
		List<CBaseUser> users = new ArrayList<>();
		for (XBaseUser user : Application.get().getPersonPluginController().getUsers()) {
			users.add(new CBaseUser(user));
		}

		return users;
	}

	public List<CUserForSelection> listUsersForSelection() {
		List<CUserForSelection> res = new ArrayList<>();

		for (XUserForSelection user : userAccessor.listUsersForSelection()) {
			res.add(new CUserForSelection(user));
		}

		return res;
	}

	/**
	 * Only groups the plugin controller reports as active are included.
	 */
	public List<CPersonGroup> getUserGroup() {
		List<CPersonGroup> res = Application.get().getPersonPluginController().getActivePersonGroups().map(e -> new CPersonGroup(e))
				.collect(Collectors.toList());

		return res;
	}

	/**
	 * A token is returned only when the accessor answers with a String object; any other answer
	 * gives null. Nothing is cached, so each call requests a new token.
	 */
	public XMetabaseToken getMetabaseToken(Integer q) {
		XMetabaseToken metabaseToken = null;

		ReturnObject newMetabaseToken = metabaseAccessor.newMetabaseToken(q);
		if (newMetabaseToken != null && newMetabaseToken.getObj() != null && newMetabaseToken.getObj() instanceof String) {
			String token = (String) newMetabaseToken.getObj();
			metabaseToken = new XMetabaseToken(token);
		} else {
			metabaseToken = null;
		}

		return metabaseToken;
	}

	public ReturnObject getMetabaseQuestion() {
		return metabaseAccessor.metabaseQuestion();
	}

	/**
	 * Returns the session's RxVigilance token, requesting a new one when none is cached.
	 */
	public XRxVigilanceToken getRxVigilanceToken() {
		XRxVigilanceToken rxVigToken = Application.get().getGlobalInstances().getSession().rxVigToken;
		// A token object whose inner token is null counts as missing too. If the request fails,
		// null is returned and the session's cached value is left as it was.
		if (rxVigToken == null || rxVigToken.getToken() == null) {
			ReturnObject newRxVigilanceToken = rxvigilanceAccessor.newRxVigilanceToken();
			if (newRxVigilanceToken != null && newRxVigilanceToken.getObj() != null && newRxVigilanceToken.getObj() instanceof String) {
				String token = (String) newRxVigilanceToken.getObj();
				// Stored on the session so later calls reuse it until "/newrxvigilancetoken"
				// clears it.
				Application.get().getGlobalInstances().getSession().rxVigToken = new XRxVigilanceToken(token);
				rxVigToken = Application.get().getGlobalInstances().getSession().rxVigToken;
			} else {
				rxVigToken = null;
			}
		}
		return rxVigToken;
	}

	public XUserDashboardCounts getUserDashboardDocsLabosOnlyCounts(Integer idProf, Boolean excludeMySeen) {

		XUserDashboardCounts udc = null;

		// Passed straight to the accessor with no extra fields added, unlike
		// getUserDashboardCountsAllButSafir.
		udc = userAccessor.getUserDashboardDocsLabosOnlyCounts(idProf, excludeMySeen);

		return udc;
	}

	/**
	 * The accessor's counts are enriched with the session professional's RxVigilance licence
	 * value, the RxVigilance server address and the encounters currently in edit.
	 */
	public XUserDashboardCounts getUserDashboardCountsAllButSafir(Integer idProf, Boolean excludeMySeen) {

		XUserDashboardCounts udc = null;

		udc = userAccessor.getUserDashboardCountsAllButSafir(idProf, excludeMySeen);
		XBaseProfessionnal prof = Application.get().getPersonPluginController().getSessionProfessionnal();
		// The licence value falls back to 0 when there is no session professional or it has no
		// licence.
		udc.rxvLicence = ((prof != null) && (prof.getRxvLicence() != null)) ? prof.getRxvLicence().getValue() : 0;
		udc.rxvUrl = Application.get().getGlobalInstances().getRxVigilanceConnectionInfo().getServerAddress();

		List<CLaboFilter> lstLaboFilter = new ArrayList<CLaboFilter>();
		CLaboFilter.getListFromArrayString(lstLaboFilter, udc.laboFilter);

		List<CLaboFollow> lstLaboFollow = new ArrayList<CLaboFollow>();
		CLaboFollow.getListFromArrayString(lstLaboFollow, udc.laboFollow);

		// addEncounterInEdit fills the same object and returns it.
		return addEncounterInEdit(udc);
	}

	public XUserDashboardCounts getUserDashboardCountsSafir() {

		XUserDashboardCounts udc = null;

		// Returned as the accessor gives it, with no licence, address or in-edit fields added.
		udc = userAccessor.getUserDashboardCountsSafir();

		return udc;
	}

	/**
	 * Copies the patient ids of all encounters held by the pre-save controller into the counts;
	 * e.g. ids [12, 40] give enc_edits 2 and enc_edits_id {12, 40}, and an empty list gives 0 and
	 * an empty array.
	 */
	private XUserDashboardCounts addEncounterInEdit(XUserDashboardCounts c) {
		List<Integer> li = Application.get().getPreSaveController().getAllEncountersPatientId();
		Integer[] edits = new Integer[li.size()];
		li.toArray(edits);
		c.enc_edits = li.size();
		c.enc_edits_id = edits;
		return c;
	}

	public List<CSite> getSites() {
		// Admin status needs both a session and the ADMIN role; without a session every caller is
		// treated as non-admin.
		boolean isAdmin = Application.get().getGlobalInstances().getSession() != null &&
				Application.get().getGlobalInstances().hasOneOfRoles(XUserRole.ADMIN);
		return Application.get().getSitePluginController().getSites().map(site -> {
			// Boolean.TRUE.equals treats a null isWorkSite as not a work site. For non-admins a
			// work site is cloned and its fax credentials are hidden on the clone, not on the
			// object returned by the site controller.
			if(!isAdmin && Boolean.TRUE.equals(site.isWorkSite)) {
				site = site.clone();
				site.hideFaxCredentials();
			}
			return new CSite(site);
		}).collect(Collectors.toList());
	}

	/**
	 * Locales are tested in the order French, English, Spanish, and "fr" is returned when none
	 * matches.
	 */
	public String getLang() {
		if (LocaleProvider.isFrench()) {
			return "fr";
		}
		if (LocaleProvider.isEnglish()) {
			return "en";
		}
		if (LocaleProvider.isSpanish()) {
			return "es";
		}
		return "fr";
	}

	/**
	 * Builds the base employee record of each user, looked up by the user's idPerson; users
	 * without an employee record are skipped.
	 */
	public List<Object> allprofiles() {
		List<Object> users = new ArrayList<>();

		for (XBaseUser user : Application.get().getPersonPluginController().getUsers()) {

			XBaseEmployee e = Application.get().getPersonPluginController().getBaseEmployeeByIdPerson(user.idPerson);
			if (e != null) {
				users.add(e);
			}
		}

		return users;
	}

	public CBaseEmployee getEmployee(int id) {
		XBaseEmployee emp = Application.get().getPersonPluginController().getBaseEmployeeByIdPerson(id);
		// Null when no employee exists for that person id.
		return (emp == null) ? null : new CBaseEmployee(emp);
	}

	/**
	 * distinct drops repeated employees by equals before filtering. getDeleted is unboxed, so it
	 * must not be null; the "/allemployees" route always supplies a value.
	 */
	public List<CBaseEmployee> getAllEmployees(Boolean getDeleted) {
		List<XBaseEmployee> emp = Application.get().getPersonPluginController().getAllBaseEmployees().stream().distinct()
				.collect(Collectors.toList());
		List<CBaseEmployee> res = new ArrayList<CBaseEmployee>();
		for (int i = 0; i < emp.size(); i++) {
			if (getDeleted || !emp.get(i).isDeleted) {
				res.add(new CBaseEmployee(emp.get(i)));
			}
		}
		return res;
	}

	/**
	 * Lists the professionals returned by getWhoProfReplace for idProf and today's date, without
	 * duplicates; a null idProf gives an empty list.
	 */
	public List<CBaseProfessionnal> getReplacements(Integer idProf) {
		List<XBaseProfessionnal> emp = new ArrayList<XBaseProfessionnal>();
		if (idProf != null) {
			emp = Application.get().getPersonPluginController().getWhoProfReplace(idProf, LocalDate.today()).distinct()
					.collect(Collectors.toList());
		}
		List<CBaseProfessionnal> res = new ArrayList<CBaseProfessionnal>();
		for (int i = 0; i < emp.size(); i++) {
			res.add(new CBaseProfessionnal(emp.get(i)));
		}
		return res;
	}

	public CBasePerson getPerson(int id) {
		XBasePerson person = Application.get().getPersonPluginController().getBasePersonByIdPerson(id);
		// Null when no person exists for that id.
		return (person == null) ? null : new CBasePerson(person);
	}

	/**
	 * The session professional is preferred; when there is none the session employee is returned,
	 * and the CBasePerson return type covers both cases.
	 */
	public CBasePerson getProfil() {
		XBaseProfessionnal prof = Application.get().getPersonPluginController().getSessionProfessionnal();
		if (prof == null) {
			XBaseEmployee employee = Application.get().getPersonPluginController().getSessionEmployee();
			return new CBaseEmployee(employee);
		}

		return new CBaseProfessionnal(prof);

	}

	public CBaseProfessionnal getProf(int id) {
		// The professional is wrapped as returned, with no null check here.
		XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(id);
		return new CBaseProfessionnal(prof);

	}

	/**
	 * The accessor returns the criteria filled with results, which are wrapped as a
	 * CResearchActivityQuery. Each encounter gets a new uid, is flagged as coming from a search
	 * and is mapped with a resolver that turns professional ids into display names. Notes anchored
	 * to a user are then treated as private.
	 */
	public Object getResearchActivities(XResearchActivityCriteria criteria) {
		XResearchActivityCriteria research = userAccessor.getResearchActivities(criteria);
		CResearchActivityQuery re = new CResearchActivityQuery(research);
		if (re.getLstCEncounter() != null) {
			Integer sessionIdUser = Application.get().getGlobalInstances().getSessionIdUser();
			CEncounter.CEncounterMapArg arg = new CEncounter.CEncounterMapArg();
			// Lets CEncounter.map resolve professional ids to names through getProfName.
			arg.profNameResolver = new ProviderAR<Integer, String>() {
				@Override
				public String get(Integer idProf) {
					return UserController.getProfName(idProf);
				}
			};
			for (CEncounter x : re.getLstCEncounter()) {
				// A fresh uid from Utils.getNewAtomicInteger is given to every encounter mapped
				// here.
				x.uid = Utils.getNewAtomicInteger();
				x.fromSearch = true;
				x.map(arg);
				if (x.getLstNote() != null) {
					// Private notes of other users are masked and made read-only
					for(CEncounter.EncounterNote p: x.getLstNote()) {
						// Any anchored note is flagged private, including the session user's own;
						// only notes of other users lose their text and become read-only.
						if (p.getIdUserAnchor() != null) {
							p.isPrivate = Boolean.TRUE;
							if (!sessionIdUser.equals(p.getIdUserAnchor())) {
								// The note text is replaced by a marker around the localized
								// "PrivateNoteOf" message.
								p.note = "\u2256*" + Messages.getString("PrivateNoteOf") + "*";
								p.isReadOnly = Boolean.TRUE;
							}
						}
					}
				}
			}
		}
		return re;
	}

	/**
	 * Formats a professional as name then code in parentheses, e.g. name "Lee" and code "42" give
	 * "Lee (42)". Returns null for a null id or when no professional is found.
	 */
	private static String getProfName(Integer idProf) {
		if (idProf != null) {
			XBaseProfessionnal prof = Application.get().getPersonPluginController().getBaseProfessionnal(idProf);
			if (prof != null) {
				return String.format("%s (%s)", prof.getName(), prof.getCode());
			}
		}
		return null;
	}

}
