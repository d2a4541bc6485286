/*
 * Replays the dashboard's web routes through the same WebControllers the page dispatcher uses,
 * building a SonarRequest from a "METHOD path?query" string and taking the first controller's
 * answer. The setup installs the processors, a proxy for the desktop plug-in, the cache and the
 * drug reference URL, then logs in and builds the controllers once. The read test checks that each
 * listed route answers and never logs a server call ending in 404 or the program's
 * unexpected-error text. The later tests each perform writes and then read them back through their
 * routes, swapping plug-in controllers in for the duration of the test. Every test except the read
 * test relies on seeded ids and on earlier writes to the shared server.
 */
package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.time.ZoneId;
import java.util.EnumSet;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import ca.ralvivio.ofys.client.IApplicationUiPlugin;
import ca.ralvivio.ofys.client.modules.person.IPersonPluginController;
import ca.ralvivio.ofys.client.base64.DefaultBase64Processor;
import ca.ralvivio.ofys.client.convert.ConvertProcessor;
import ca.ralvivio.ofys.client.gson.impl.BrowserGson;
import ca.ralvivio.ofys.client.web.controller.IWebController;
import ca.ralvivio.ofys.client.web.controller.WebControllers;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateDeGardeType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateMessageType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageAnnotation;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.browser.sonar.SonarDispatcher.SonarRequest;
import ca.ralvivio.ofys.ui.dashboard.ApplicationCacheImpl;
import ca.ralvivio.ofys.ui.dashboard.models.CScanImageNumberContainer;
import static org.junit.Assert.assertFalse;
import java.util.UUID;
import ca.ralvivio.ofys.client.modules.site.ISitePluginController;
import ca.ralvivio.ofys.client.uniqueValue.LocalAtomicUniqueValueGenerator;
import ca.ralvivio.ofys.client.gson.impl.CUidObjectTypeAdapter;
import ca.ralvivio.ofys.client.gson.impl.JsonAsMapTypeAdapter;
import ca.ralvivio.ofys.client.web.controller.EncounterController;
import ca.ralvivio.ofys.client.web.core.IWebApplication;
import ca.ralvivio.ofys.client.web.core.JsonAsMap;
import ca.ralvivio.ofys.client.web.core.WebApplication;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CEncounter;
import ca.ralvivio.ofys.ui.dashboard.models.CAttenteResultats;
import ca.ralvivio.ofys.ui.dashboard.models.CFavPrescription;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import com.google.gson.JsonParser;
import ca.ralvivio.ofys.client.job.JobExecutorImpl;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.IWebSocketRequest;
import ca.ralvivio.ofys.ui.dsq.DSQPlugin;
import ca.ralvivio.ofys.ui.dsq.DSQPluginController;
import ca.ralvivio.util1.ProviderR;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XFaxStatus;
import ca.ralvivio.ofys.ui.dashboard.models.CFaxSend;
import ca.ralvivio.ofys.ui.dashboard.models.CBasePatientImage;

/**
 * The read routes of the dashboard's web controllers (the page's HTTP and /lidiws calls), one call
 * each with ids and search text of the seed, as SonarDispatcher hands them to the controllers: each
 * answers with data or with the program's own error (made-up ids: 999), never the unexpected error
 * that a call the stand-in server does not know (404) ends in. Left out: the routes that write, and
 * those that read the desktop's caches (person, site, appointment and preferences plug-ins), a
 * websocket channel or the OSGi preferences, which only the running program has (the patient's
 * documents, lab results, faxes and tasks, the user lists).
 */
public class DashboardRoutesJobTest extends StubServerTest
{
	/** Method, path and query; ids and text from stubs/server/seed.json. */
	static final String[] ROUTES = {
		"GET /dashboard/apps/ws/getAppointmentDateDeGardeType?day=2026-12-14",
		"GET /dashboard/apps/ws/getCompleteDate?day=2026-12-14&end=2026-12-15&idProf=1&start=2026-12-14",
		"GET /dashboard/apps/ws/getDate?day=2026-12-14&end=2026-12-15&idProf=1&start=2026-12-14",
		"GET /dashboard/apps/ws/getBaseDates?end=2026-12-15&idProf=1&start=2026-12-14",
		"GET /dashboard/apps/ws/profIsAbsent?end=2026-12-15&idProf=1&start=2026-12-14",
		"GET /dashboard/apps/ws/getAppointment?id=1",
		"GET /dashboard/apps/ws/getProfessionalsWithSchedule",
		"GET /dashboard/common/ws/findModificationEntries?id=1&type=patient",
		"GET /dashboard/common/ws/findModificationEntries?id=1&type=task",
		"POST /dashboard/apps/ws/searchperiod",
		"GET /dashboard/Complete/ws/data?type=patient",
		"GET /dashboard/Complete/ws/city?limit=10&q=Tremblay",
		"GET /dashboard/courriel/ws/findIds",
		"GET /dashboard/courriel/ws/list/bypat?id=1",
		"GET /dashboard/courriel/ws/list/frompat?patId=1",
		"GET /dashboard/courriel/ws/byIds?ids=1",
		"GET /dashboard/courriel/ws/responses?id=1",
		"GET /dashboard/courriel/ws/previous?id=1",
		"GET /dashboard/crds/ws/getRequest?requestId=1",
		"GET /dashboard/crds/ws/listRequestByPatient?patientId=1",
		"GET /dashboard/crds/ws/listForm",
		"GET /dashboard/crds/ws/getForm?formId=1",
		"GET /dashboard/docs/ws/labels",
		"GET /dashboard/site/ws/get?id=1",
		"GET /dashboard/site/ws/findSiteB2bLogHeaders?idSite=1&limit=10",
		"GET /dashboard/site/ws/readB2bSyncLog?idB2bSiteLog=1",
		"GET /dashboard/forms/ws/getCnesstDV",
		"GET /dashboard/inspq/immunization/medicationGet?code=x",
		"GET /dashboard/inspq/immunization/locationSearch?city=Montreal&identifier=1",
		"GET /dashboard/inspq/immunization/locationGet?id=1",
		"GET /dashboard/inspq/immunization/practitionerSearch?identifier=1&postalCode=1&qualification=1",
		"GET /dashboard/inspq/immunization/practitionerGet?id=1",
		"GET /dashboard/inspq/immunization/valueSetGet?domain=x",
		"GET /dashboard/Labo/ws/findPartialLaboResultsText?idPatient=1&labNo=1",
		"GET /dashboard/Labo/ws/labVersions?idPatient=1&initial=1&labNo=1",
		"GET /dashboard/Patients/ws/get?idPatient=1",
		"GET /dashboard/Patients/ws/getCreatinine?idPatient=1",
		"GET /dashboard/Patients/ws/getFusionPatient?idPatient=1",
		"GET /dashboard/Patients/ws/lastseen",
		"GET /dashboard/Patients/ws/identifiers",
		"GET /dashboard/Patients/ws/search?q=Tremblay",
		"GET /dashboard/Patients/ws/patientDependents?idPatient=1",
		"GET /dashboard/Patients/ws/findPatientExactNoDossier?noDossier=1",
		"GET /dashboard/PatientSurvey/ws/getPatientSurveysByIdPatient?idPatient=1",
		"GET /dashboard/PatientSurvey/ws/getPatientSurveysByIdPatientIdApt?idApt=1&idPatient=1",
		"GET /dashboard/PatientSurvey/ws/getListOfPatientSurveysForClient",
		"GET /dashboard/PatientSurvey/ws/getResponsePatientSurveys?idQuest=1&idResp=1",
		"GET /dashboard/Prof/ws/prof/typesinuse",
		"GET /dashboard/oauth/rtss/getAuthUrl",
		"GET /dashboard/ress/ws/secteur/list?withDeleted=false",
		"GET /dashboard/ress/ws/defData/list",
		"GET /dashboard/ress/ws/tax/list?withDeleted=false",
		"GET /dashboard/ress/ws/billingDefData/list?idSecteur=1",
		"GET /dashboard/ress/ws/billingDefDataIdPts/list?idPts=1",
		"GET /dashboard/ress/ws/list/bypat?id=1",
		"GET /dashboard/ress/ws/billedDefIdPat/list?id=1",
		"GET /dashboard/suiviprev/ws/baseSuiviPrev",
		"GET /dashboard/suiviprev/ws/clientSuiviPrevText",
		"GET /dashboard/suiviprev/ws/profSuiviPrev?idProf=1",
		"GET /dashboard/suiviprev/ws/patSuiviPrev?idPat=1",
		"GET /dashboard/suiviprev/ws/patDoneSuiviPrev?idPat=1",
		"GET /dashboard/suiviprev/ws/suiviPrevPatProf?idPat=1&idProf=1",
		"GET /dashboard/tasks/ws/modifEntry?id=1",
		"GET /dashboard/User/ws/lang",
		"GET /dashboard/User/ws/metabasequestion",
		"GET /dashboard/User/ws/rxvigilancetoken",
		"GET /dashboard/User/ws/newrxvigilancetoken",
		"GET /dashboard/User/ws/userDashboardDocsLabosOnlyCounts?excludeMySeen=false&idProf=1",
		"GET /dashboard/User/ws/userDashboardCountsSafir",
		"GET /dashboard/User/ws/searchProfiles",
		"GET /dashboard/User/ws/employee/typesinuse",
		"GET /dashboard/docs/ws/alllabels?type=PATIENT_IMAGE",
		"GET /dashboard/Patients/ws/getCreatinine?idPatient=999",
		"GET /dashboard/PatientSurvey/ws/getResponsePatientSurveys?idQuest=1&idResp=999",
		"GET /dashboard/suiviprev/ws/suiviPrevPatProf?idPat=999&idProf=1",
		"GET /dashboard/inspq/immunization/immunizationGet?id=1&idPatient=1",
		"GET /dashboard/User/ws/getSearchProfilesPage?referenceId=made-up&pageNumber=0&nbItemsPerPage=10",
		"GET /dashboard/apps/ws/listPeriodTypes?id=1",
		"GET /dashboard/apps/ws/listAppointmentTypes?id=1",
		"GET /dashboard/courriel/ws/findIdsPerFolder?idPerson=1&folderId=1",
		"GET /dashboard/docs/ws/reviewCount?idProf=1",
		"GET /dashboard/docs/ws/annotations?patientImageId=2",
		"GET /dashboard/docs/ws/annotations?patientImageId=999",
		"GET /dashboard/encs/ws/list?idPt=1",
		"GET /dashboard/encs/ws/listLast5Last3y?idPt=1",
		"GET /dashboard/encs/ws/listOnDate?modOnDate=20711",
		"GET /dashboard/encs/ws/listStatusFactureOnDate?modOnDate=20711&modToDate=20801",
		"GET /dashboard/encs/ws/listStatusFacture?factUid=made-up",
		"GET /dashboard/encs/ws/favPrescription?idProf=1",
		"GET /dashboard/encs/ws/enc/favrx/get?idProf=1",
		"GET /dashboard/encs/ws/findDxCodeByCode?class=1&code=466",
		"GET /dashboard/encs/ws/searchDx?q=YnJvbg==&code=1",
		"GET /dashboard/encs/ws/searchDevices?q=YW1veA==",
		"GET /dashboard/encs/ws/findAllNotesIncludingRevisionsAndDeletedByEncounterAnchor?idAnchor=1",
		"GET /dashboard/encs/ws/searchRxForce?q=YW1veA==&n=10",
		"GET /dashboard/encs/ws/searchInactiveRx?idPt=1",
		"GET /dashboard/encs/ws/sumnotess",
		"GET /dashboard/encs/ws/enctypes",
		"GET /dashboard/encs/ws/enc/presave/get?idPt=1",
		"GET /dashboard/encs/ws/drugByDin?din=02238830",
		"GET /dashboard/encs/ws/followUpChartRx?patId=1&start=2025-01-01&end=2026-12-31",
		"GET /dashboard/encs/ws/followups",
		"GET /dashboard/encs/ws/prescriptor/searchDrug?q=YW1veA==",
		"GET /dashboard/site/ws/findFixedPharmacies?searchString=Centrale",
		"GET /dashboard/fax/ws/listOnDate?d=2026-12-14&idUser=1",
		"GET /dashboard/fax/ws/faxResend?id=999",
		"GET /dashboard/forms/ws/patientFormData?patientId=1",
		"GET /dashboard/forms/ws/availablesList",
		"GET /dashboard/forms/ws/favoritesList",
		"GET /dashboard/Labo/ws/reviewCount?idProf=1",
		"GET /dashboard/Labo/ws/getHl7ByIdText?idText=1",
		"GET /dashboard/Patients/ws/getByIds?ids=1,4",
		"GET /dashboard/Prof/ws/findProfById?id=1",
		"GET /dashboard/Prof/ws/getNbPatientToReplaceProv?from=3",
		"GET /dashboard/template/ws/getAssistText?txt=allergie&idType=1",
		"GET /dashboard/template/ws/getMostUsedUser?txt=allergie&idType=1&offset=0",
		"GET /dashboard/template/ws/getMostUsedClientAndGlobal?txt=allergie&idType=1&offset=0",
		"GET /dashboard/template/ws/getAll?type=1",
		"GET /dashboard/template/ws/find?type=1&txt=allergie",
	};

	/**
	 * Built once, after login, and scanned in order for every call.
	 */
	static WebControllers controllers;

	@BeforeClass
	public static void logInAndBuildControllers() throws Exception
	{
		// The page's bodies and answers are encoded and converted through these processors, so
		// they must be set before any route runs.
		application.setBase64Processor(new DefaultBase64Processor());
		application.setConvertProcessor(new ConvertProcessor());
		application.setGsonProcessor(new BrowserGson());
		// Boolean methods answer TRUE and all others null; a null for a primitive boolean return
		// would make the proxy throw a NullPointerException.
		application.setApplicationUiPlugin((IApplicationUiPlugin) Proxy.newProxyInstance(DashboardRoutesJobTest.class.getClassLoader(), new Class<?>[] { IApplicationUiPlugin.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null));
		application.setCache(new ApplicationCacheImpl());
		// The drug routes reach the drug reference through this property, pointed at the stub
		// server's port.
		System.setProperty("ca.ralvivio.ofys.drugref.url", "http://127.0.0.1:" + server.getPort());
		logInAsAdmin();
		// Controllers are created after login and after the processors are in place.
		controllers = new WebControllers();
	}

	/** The route's answer as the dispatcher gets it (null: no route). */
	static ActionResult call(final String route)
	{
		// A call without a body.
		return call(route, null);
	}

	/** The same with a JSON body (jsonData, as the page posts it) when one is given. */
	static ActionResult call(final String route, final String json)
	{
		// Splitting into at most two parts keeps any later spaces in the path and query.
		final String[] parts = route.split(" ", 2);
		final SonarRequest req = new SonarRequest();
		req.method = parts[0];
		final int q = parts[1].indexOf('?');
		// The path stops at the first '?', and the rest is the query.
		req.path = q < 0 ? parts[1] : parts[1].substring(0, q);
		if (q >= 0)
		{
			// Query pairs are split on '&' and on each pair's first '='; values are not
			// URL-decoded, so "q=YW1veA==" keeps "YW1veA==" whole, and every pair must hold an
			// '='.
			for (final String pair : parts[1].substring(q + 1).split("&"))
			{
				req.params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
		if (json != null)
		{
			// A given body overrides any jsonData already taken from the query.
			req.params.put("jsonData", json);
		}
		// The first controller that returns an answer wins, so controller order decides which one
		// serves a path.
		for (final IWebController c : controllers.getAll())
		{
			final ActionResult result = c.getAction(req);
			if (result != null)
			{
				return result;
			}
		}
		// No controller took the request.
		return null;
	}

	/** The error text of an answer: the "ms" of ServerResponses.ERROR or the status of a ReturnObject. */
	static String error(final ActionResult result)
	{
		final Map<String, Object> response = result.getResponse();
		// An answer whose success is FALSE carries its error in "ms".
		if (Boolean.FALSE.equals(response.get("success")))
		{
			return String.valueOf(response.get("ms"));
		}
		// Otherwise the error may sit in a ReturnObject under the data key with a status that is
		// not ok; anything else counts as no error.
		final Object data = response.get(ActionResult.API_DATA_KEY);
		if (data instanceof ReturnObject && !((ReturnObject) data).getStatus().isOkToProceed())
		{
			return ((ReturnObject) data).getStatus().getMessage();
		}
		return null;
	}

	@Test
	public void everyReadRouteAnswersFromTheStandIn() throws Exception
	{
		// The program's generic error text, which marks a route that failed in an unexpected way.
		final String unexpected = Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE");
		final List<String> failures = new ArrayList<>();
		// Standard output is swapped for each route so that the server call lines printed during
		// the call can be searched.
		final PrintStream out = System.out;
		for (final String route : ROUTES)
		{
			final ByteArrayOutputStream log = new ByteArrayOutputStream();
			System.setOut(new PrintStream(log, true));
			final ActionResult result;
			try
			{
				result = call(route);
			}
			finally
			{
				// Restored in finally, so a throwing route cannot leave output captured.
				System.setOut(out);
			}
			final String text = log.toString();
			// The captured lines are echoed so the log still shows them.
			out.print(text);
			final String error = result == null ? "no route" : error(result);
			// Any logged server call ending in "-> 404" is one the stub server does not know, and
			// such lines are gathered for the report.
			final String missing = text.lines().filter(l -> l.endsWith("-> 404")).reduce("", String::concat);
			// A route fails when no controller took it, when it hit a 404, or when it answered the
			// unexpected error; its own errors for unknown ids such as 999 pass.
			if (result == null || !missing.isEmpty() || unexpected.equals(error))
			{
				failures.add(route + ": " + error + " " + missing);
			}
		}
		// All failures are listed in one message, one route per line, rather than stopping at the
		// first.
		assertEquals(String.join("\n", failures), 0, failures.size());
	}

	// --- The agenda's day marks and confirmations, the lab panel's and the document panel's writes, each then read back. ---

	/** The data a route answers (a ReturnObject's object), after checking it answered no error. */
	static Object data(final String route)
	{
		// The route must answer with no error, and the route becomes the assertion message.
		final ActionResult result = call(route);
		assertNull(route, error(result));
		final Object data = result.getResponse().get(ActionResult.API_DATA_KEY);
		// A ReturnObject is unwrapped to its object, and other data is returned as is.
		return data instanceof ReturnObject ? ((ReturnObject) data).getObj() : data;
	}

	/** The number of the patient's lab results of Alice (professional 1) in that status, as the lab panel's review lists them. */
	static int labsOfAlice(final String status)
	{
		// The review list for patient 1 and professional 1 in one status, counted.
		return ((List<?>) data("GET /dashboard/Labo/ws/review?status=" + status + "&patientId=1&idProf=1")).size();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void appointmentLabAndDocumentWriteRoutesAreSeenByTheirReads()
	{
		final XBaseProfessionnal alice = new XBaseProfessionnal();
		alice.setId(1);
		// Only getSessionProfessionnal answers, with professional 1, for the routes that need the
		// session's professional.
		application.setPersonPluginController((IPersonPluginController) Proxy.newProxyInstance(DashboardRoutesJobTest.class.getClassLoader(), new Class<?>[] { IPersonPluginController.class },
				(proxy, method, args) -> "getSessionProfessionnal".equals(method.getName()) ? alice : null));
		// Today in a fixed zone, so all the day routes below use the same calendar day.
		final java.time.LocalDate today = java.time.LocalDate.now(ZoneId.of("America/Montreal"));
		// Noon of that day as epoch milliseconds in the JVM's zone; noon leaves room for the
		// offset between the two zones before the instant would fall on another day.
		final long noon = today.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		final String days = "start=" + today + "&end=" + today + "&idProf=1";

		// The JSON body rides in the query as jsonData; it holds no '&', so the query split keeps
		// it whole.
		data("POST /dashboard/apps/ws/changeAppointmentDateMessage?jsonData={\"dates\":[" + noon + "],\"profs\":[1],\"message\":\"Formation\",\"messageType\":1}");
		// The first base date of that day for professional 1 reads back the message and the
		// message type just written.
		final XBaseAppointmentDate day = ((XAppointmentCompleteDataContainer) data("GET /dashboard/apps/ws/getBaseDates?" + days)).baseAppointmentDates.get(0);
		assertEquals("Formation", day.getMessage());
		assertEquals(EnumSet.of(XAppointmentDateMessageType.ABSENT_ALL_DAY), day.getMessageTypes());
		// The on-call type is set for the same instant, read back by day, then deleted so that the
		// day's list is empty again.
		data("POST /dashboard/apps/ws/changeAppointmentDateDeGardeType?jsonData={\"dates\":[" + noon + "],\"profs\":[1],\"gardeTypes\":[2]}");
		final List<XBaseAppointmentDate> onCall = (List<XBaseAppointmentDate>) data("GET /dashboard/apps/ws/getAppointmentDateDeGardeType?day=" + today);
		assertEquals(EnumSet.of(XAppointmentDateDeGardeType.PM), onCall.get(0).getDeGardeTypes());
		data("POST /dashboard/apps/ws/deleteAppointmentDateDeGardeType?jsonData={\"dates\":[" + noon + "],\"profs\":[1]}");
		assertTrue(((List<?>) data("GET /dashboard/apps/ws/getAppointmentDateDeGardeType?day=" + today)).isEmpty());
		// The first future appointment of patient 1 supplies the date, start and id that the
		// e-mail's data needs.
		final XAppointment marie = ((List<XAppointment>) application.getDataAccessors().getAppointmentAccessor().findFutureAppointmentsByPatient(1, null, null).getObj()).get(0);
		// The key packs three '~'-separated parts, and the data carries the appointment fields
		// read just above.
		data("POST /dashboard/apps/ws/sendEmails?jsonData=[{\"key\":\"marie@example.com~Marie Tremblay~1\",\"data\":{\"date\":\"" + marie.getDate().formatSlash()
				+ "\",\"site\":\"\",\"start\":" + marie.getStartTime() + ",\"id\":" + marie.getId() + ",\"prof\":\"Alice Admin\"}}]");
		// The e-mail is recorded in patient 1's history, searched in the JSON of the entries.
		assertTrue(application.getGsonProcessor().toJson(data("GET /dashboard/common/ws/findModificationEntries?id=1&type=patient")).contains("marie@example.com : Rendez-vous le "));

		// Alice's lipid panel of Marie (assignment 4, result 3): to resolve; the note resets it, then open with the file and off again.
		assertEquals(1, labsOfAlice("TO_RESOLVE"));
		// The note on lab assignment 4 takes it out of TO_RESOLVE, the save sets open-with-file,
		// and delAllAutoOpen clears it; each step is checked by the review count.
		data("POST /dashboard/Labo/ws/saveEnumSet?jsonData={\"idPatient\":1,\"labNotes\":[{\"id\":4}]}");
		assertEquals(0, labsOfAlice("TO_RESOLVE"));
		data("POST /dashboard/Labo/ws/save?jsonData={\"id\":4,\"idPatient\":1,\"openWithFile\":true}");
		assertEquals(1, labsOfAlice("OPEN_WITH_FILE"));
		data("POST /dashboard/Labo/ws/delAllAutoOpen?jsonData={\"idPatient\":1,\"labNotes\":[{\"id\":4}]}");
		assertEquals(0, labsOfAlice("OPEN_WITH_FILE"));
		assertNotNull(data("GET /dashboard/Labo/ws/labview?idText=3&idPatient=1"));
		// byIds returns one lab result per listed id, and searchLabo returns all five of patient
		// 1's results.
		assertEquals(2, ((List<?>) data("POST /dashboard/Labo/ws/byIds?jsonData={\"ids\":[2,5]}")).size());
		assertEquals(5, ((List<?>) data("POST /dashboard/Labo/ws/searchLabo?jsonData={\"idPatient\":1}")).size());
		// The PDF is drawn (the page's web resources, which only the running program has, then serve it).
		final PrintStream out = System.out;
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		// The PDF route's answer is not checked; only the server call line logged while it ran
		// shows the PDF was fetched, so output is captured around it.
		System.setOut(new PrintStream(log, true));
		try
		{
			call("POST /dashboard/Labo/ws/openDocPdf?jsonData={\"idPatient\":1,\"year\":2025,\"labNo\":\"L25-0903\"}");
		}
		finally
		{
			// Restored in finally, so an exception in the route cannot leave output captured.
			System.setOut(out);
		}
		assertTrue(log.toString(), log.toString().contains("LaboResultsAccessor/getDocPdf: OK"));
		// Adding a follow-up fills the slot at index 7 of the patient's lab list with one entry,
		// and deleting it leaves that slot null rather than empty.
		data("GET /dashboard/Labo/ws/addLaboFollow?code=HBA1C&loinc=4548-4&patientId=1&profId=1");
		assertEquals(1, ((List<?>) ((List<?>) data("GET /dashboard/Labo/ws/bypat?id=1")).get(7)).size());
		data("GET /dashboard/Labo/ws/delLaboFollow?code=HBA1C&loinc=4548-4&patientId=1&profId=1");
		assertNull(((List<?>) data("GET /dashboard/Labo/ws/bypat?id=1")).get(7));

		// A note on the chest X-ray (document 2, two seeded notes), moved, changed, deleted.
		final XPatientImageAnnotation note = (XPatientImageAnnotation) data("POST /dashboard/docs/ws/annotations?jsonData={\"patientImageId\":2,\"pageNumber\":1,\"positionX\":10,\"positionY\":20,\"textContent\":\"Vu\"}");
		data("GET /dashboard/docs/ws/annotations/move?id=" + note.id + "&pageNumber=1&positionX=30.5&positionY=40.5");
		data("GET /dashboard/docs/ws/annotations/update?id=" + note.id + "&textContent=Revu");
		final List<XPatientImageAnnotation> notes = (List<XPatientImageAnnotation>) data("GET /dashboard/docs/ws/annotations?patientImageId=2");
		// Two seeded notes plus the new one make three, and the new one shows the moved position
		// and the new text.
		assertEquals(3, notes.size());
		assertTrue(notes.stream().anyMatch(n -> n.id.equals(note.id) && "Revu".equals(n.textContent) && n.positionX == 30.5));
		data("GET /dashboard/docs/ws/annotations/delete?id=" + note.id);
		// After the delete, the count is back to the two seeded notes.
		assertEquals(2, ((List<?>) data("GET /dashboard/docs/ws/annotations?patientImageId=2")).size());
		// Alice's entry on the X-ray (to resolve): reset to seen, then open with the file (set here) taken off.
		final int entry = ((XPatientImage) application.getDataAccessors().getPatientImageAccessor().getPatientImageAndSetSeenStatus(2, false).getObj()).getProfessionnals().get(0).getId();
		assertEquals(Integer.valueOf(1), ((CScanImageNumberContainer) data("GET /dashboard/docs/ws/reviewCount?idProf=1")).countByStatus.get("TO_RESOLVE"));
		data("POST /dashboard/docs/ws/saveEnumSet?jsonData={\"idPatient\":1,\"docNotes\":[{\"id\":" + entry + "}]}");
		// Once the status is reset, TO_RESOLVE disappears from the count map instead of reading
		// zero.
		assertNull(((CScanImageNumberContainer) data("GET /dashboard/docs/ws/reviewCount?idProf=1")).countByStatus.get("TO_RESOLVE"));
		application.getDataAccessors().getPatientImageAccessor().setPatientImageProfessionnalEnumSetStatus(new int[] { entry }, 9, 1);
		// The status set directly through the accessor shows up as one OPEN_WITH_FILE, which
		// delAllAutoOpen then removes.
		assertEquals(Integer.valueOf(1), ((CScanImageNumberContainer) data("GET /dashboard/docs/ws/reviewCount?idProf=1")).countByStatus.get("OPEN_WITH_FILE"));
		data("POST /dashboard/docs/ws/delAllAutoOpen?jsonData={\"idPatient\":1,\"docNotes\":[{\"id\":" + entry + "}]}");
		assertNull(((CScanImageNumberContainer) data("GET /dashboard/docs/ws/reviewCount?idProf=1")).countByStatus.get("OPEN_WITH_FILE"));
		// The person plug-in is cleared so later tests start without it.
		application.setPersonPluginController(null);
	}

	// ---------------------------------------------------------------- professionals, users, resources, RAMQ

	@Test
	public void taskHistoryRouteAnswersTheTaskChanges()
	{
		// A task saved, then its note changed: the task panel's history (tasks modifEntry) lists its changes.
		final ca.ralvivio.ofys.data.middle.dataobjects.task.XTask task = new ca.ralvivio.ofys.data.middle.dataobjects.task.XTask();
		// The task is saved twice, once new and once with a changed note, and its history route
		// must list two entries.
		task.setFromUser(current.getUser().getId());
		task.setNote("Rappeler la patiente");
		final ca.ralvivio.ofys.data.middle.dataobjects.task.XTask saved = (ca.ralvivio.ofys.data.middle.dataobjects.task.XTask) application.getDataAccessors().getTaskAccessor().save(task, true).getObj();
		saved.setNote("Rappeler la patiente demain");
		application.getDataAccessors().getTaskAccessor().save(saved, true);
		assertEquals(2, ((List<?>) data("GET /dashboard/tasks/ws/modifEntry?id=" + saved.getId())).size());
	}

	/** The data of a route's answer as JSON (a ReturnObject's object), after checking that it is no error. */
	private static String json(final String route)
	{
		// Uses a plain Gson rather than the application's processor, so the expected JSON strings
		// compare against its default output.
		return new com.google.gson.Gson().toJson(data(route));
	}

	@Test
	public void replacementBilledEmailReportsActivitiesAndRamqRoutes()
	{
		// The replacement takes Gagné, Robert's patient: none left to take.
		assertEquals("1", json("GET /dashboard/Prof/ws/doPatientToReplaceProv?from=3&to=1"));
		assertEquals("0", json("GET /dashboard/Prof/ws/getNbPatientToReplaceProv?from=3"));

		// Bill no 1 sent by e-mail to Tremblay, Marie: kept in her history.
		final java.util.Set<Object> selected = new java.util.HashSet<>();
		// The print factory's dispose answers null, and every other factory method answers a print
		// controller proxy whose getSelection returns the empty set above.
		application.setPrintControllerFactory((ca.ralvivio.ofys.client.IPrintControllerFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ca.ralvivio.ofys.client.IPrintControllerFactory.class }, (factory, m, a) -> "dispose".equals(m.getName()) ? null
						: Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ca.ralvivio.ofys.client.IPrintController.class },
								(ctrl, cm, ca) -> "getSelection".equals(cm.getName()) ? selected : null)));
		json("POST /dashboard/ress/ws/billed/sendByEmail?jsonData={\"email\":\"marie.tremblay@example.com\",\"idPat\":1,\"idSite\":1,\"type\":\"billedRessource\","
				+ "\"billed\":[{\"id\":41,\"noFacture\":1,\"idPatientAnchor\":1}],\"report\":{\"id\":\"bill\",\"name\":\"Facture\",\"properties\":{}}}");
		// The e-mailed bill is recorded in patient 1's history with the address and the bill
		// number.
		assertTrue(json("GET /dashboard/common/ws/findModificationEntries?id=1&type=patient").contains("marie.tremblay@example.com : facture 1"));

		// The reads: products billed on December 1st, Admin, Alice's documents of October 22, RAMQ's checks.
		assertTrue(json("POST /dashboard/ress/ws/getFinancialReport?jsonData={\"type\":\"product\",\"startDate\":1796083200000,\"endDate\":1796083200000}").contains("Consultation privée"));
		assertTrue(json("POST /dashboard/User/ws/researchActivities?jsonData={\"idProfessionnal\":1,\"researchType\":[1],\"dateRange\":1792627200000}").contains("Consultation en cardiologie"));
		assertTrue(json("GET /dashboard/b2b/verifyInscription?nam=LAVA68092214").contains("MF"));
		assertTrue(json("GET /dashboard/b2b/getInscriptionBasicInfos?nam=TREM75531410").contains("NON_INSCRIT"));
		// Roy, Émile's RAMQ information: the site that follows him, kept on the patient.
		json("POST /dashboard/b2b/save?jsonData={\"idPatient\":4,\"idSiteFollow\":2,\"siteFollowStartDate\":\"2026-12-01\"}");
		assertTrue(json("GET /dashboard/Patients/ws/get?idPatient=4").contains("\"idSiteFollow\":2"));

		// The provincial requests and CNESST are not reachable from here: their writes say so.
		for (final String write : new String[] { "GET /dashboard/crds/ws/updateRequest?requestId=1&operation=cancel", "GET /dashboard/forms/ws/toCnesst?eformDataId=1" })
		{
			final String answer = new com.google.gson.Gson().toJson(call(write).getResponse());
			assertTrue(answer, answer.contains("pas disponible"));
		}
	}

	// Encounters and e-forms: each write route once, then the read that shows the write.

	/** A route called with a JSON body (jsonData, as the page posts it); fails on a call the stand-in does not know. */
	static ActionResult post(final String route, final String json)
	{
		// Like the read test, the route's output is captured so that server calls ending in 404
		// can be detected.
		final PrintStream out = System.out;
		final ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		final ActionResult result;
		try
		{
			result = call(route, json);
		}
		finally
		{
			System.setOut(out);
		}
		// The captured output is replayed to the real stream.
		out.print(log);
		// Any 404 line fails with the route as the message, and so does a route no controller
		// took.
		assertEquals(route, "", log.toString().lines().filter(l -> l.endsWith("-> 404")).reduce("", String::concat));
		assertNotNull(route, result);
		return result;
	}

	/** The answer's data as the page gets it (JSON). */
	static String json(final ActionResult result)
	{
		// The whole response through the application's processor, as the page receives it.
		return application.getGsonProcessor().toJson(result.getResponse());
	}

	@Test
	public void encounterAndFormWritesAreSeenByTheirReads() throws Exception
	{
		// The page's bodies read as OfysClientPlugin.start wires them; the professionals' names of the lists: none known here.
		application.setAtomicUniqueValueGenerator(new LocalAtomicUniqueValueGenerator());
		application.getGsonProcessor().modifyGson(b -> b.registerTypeAdapter(EncounterController.CUidObject.class, new CUidObjectTypeAdapter()).registerTypeAdapter(JsonAsMap.class, new JsonAsMapTypeAdapter()));
		// The web application proxy answers only getConvertProcessor; the site and person plug-ins
		// answer null to everything.
		WebApplication.set((IWebApplication) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IWebApplication.class },
				(proxy, method, args) -> "getConvertProcessor".equals(method.getName()) ? application.getConvertProcessor() : null));
		application.setSitePluginController((ISitePluginController) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ISitePluginController.class }, (proxy, method, args) -> null));
		application.setPersonPluginController((IPersonPluginController) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPersonPluginController.class }, (proxy, method, args) -> null));
		// The finally block clears the swapped plug-ins and the web application even if an
		// assertion fails.
		try
		{
			// A favourite is added by drug id, counted at one, deleted by the returned id, and
			// counted at zero.
			final ActionResult added = post("GET /dashboard/encs/ws/addFavIdRx/get?idProf=1&idRx=3", null);
			assertNull(error(added));
			final Integer favorite = ((CFavPrescription) ((ReturnObject) added.getResponse().get(ActionResult.API_DATA_KEY)).getObj()).id;
			assertEquals(1, ((List<?>) ((ReturnObject) post("GET /dashboard/encs/ws/enc/favrx/get?idProf=1", null).getResponse().get(ActionResult.API_DATA_KEY)).getObj()).size());
			assertNull(error(post("GET /dashboard/encs/ws/delFavIdRx/get?idRx=" + favorite, null)));
			assertEquals(0, ((List<?>) ((ReturnObject) post("GET /dashboard/encs/ws/enc/favrx/get?idProf=1", null).getResponse().get(ActionResult.API_DATA_KEY)).getObj()).size());
			// The body is a typed wrapper: "t" names the class and "o" holds that object's JSON
			// with single quotes.
			assertNull(error(post("POST /dashboard/encs/ws/addFavRx/post", "{\"t\":\"" + CEncounter.Prescription.class.getCanonicalName()
					+ "\",\"o\":\"{'idProfessionnalAnchor':2,'name':'Amoxicilline','posology':'1 caps','frequency':'TID'}\"}")));
			assertTrue(json(post("GET /dashboard/encs/ws/favPrescription?idProf=2", null)).contains("1 caps"));

			// The importance set on the summary item reads back in the patient's summary.
			assertNull(error(post("POST /dashboard/encs/ws/sum/importance/post", "{\"o\":\"[{'id':3,'idPatient':1,'importance':2,'type':'lstProb'}]\"}")));
			assertTrue(json(post("GET /dashboard/encs/ws/sum?idPt=1", null)).contains("\"importance\":2"));

			// A random invoice id means the list can only contain it because of this save.
			final String invoice = UUID.randomUUID().toString();
			assertNull(error(post("GET /dashboard/encs/ws/enc/saveFactType?idEncAnc=3&idProf=1&idPat=1&idFactType=2&factUid=" + invoice, null)));
			assertTrue(json(post("GET /dashboard/encs/ws/list?idPt=1", null)).contains(invoice));

			// The encounter save's own answer is not checked; the note showing in patient 4's list
			// is the proof.
			post("POST /dashboard/encs/ws/enc/save/post", "{\"o\":\"{'encounter':{'idPatientAnchor':4,'idProfAnchor':1,'idSite':1,'encounterType':11,'lstNote':[{'note':'Otalgie droite depuis hier.','noteType':10,'modificationStatus':'STATUS_NEW'}]}}\"}");
			assertTrue(json(post("GET /dashboard/encs/ws/list?idPt=4", null)).contains("Otalgie droite depuis hier."));

			// A plan comes back saved (with its id); the e-form completion reads it (EncounterJobTest).
			assertTrue(json(post("POST /dashboard/encs/ws/plan/post", "{\"o\":\"{'idPatientAnchor':4,'note':'Audiogramme à prévoir'}\"}")).matches(".*\"id\":\\d+.*Audiogramme.*|.*Audiogramme.*\"id\":\\d+.*"));

			// The summary route answers its own error for an empty encounter.
			assertEquals("Sommaire vide", error(post("POST /dashboard/encs/ws/aiGenEncSum/post?idEncAnc=3&idPat=1&encInJsonString=e30=", "{\"o\":\"{}\"}")));

			// A waiting result is saved with its form data, shows in the patient's forms, and is
			// deleted by the id the save returned.
			final ActionResult waiting = post("POST /dashboard/forms/ws/saveAttenteResultats", "{\"idPatient\":1,\"idProf\":1,\"note\":\"FSC à recevoir\",\"status\":0,\"formData\":{\"id\":1,\"idForm\":1,\"form\":{\"id\":1,\"idAnchor\":1}}}");
			assertNull(error(waiting));
			assertTrue(json(post("GET /dashboard/forms/ws/patientFormData?patientId=1", null)).contains("FSC à recevoir"));
			final Integer wait = ((CAttenteResultats) ((ReturnObject) waiting.getResponse().get(ActionResult.API_DATA_KEY)).getObj()).getId();
			assertNull(error(post("POST /dashboard/forms/ws/delAttenteResultats", "{\"id\":\"" + wait + "\"}")));
			assertFalse(json(post("GET /dashboard/forms/ws/patientFormData?patientId=1", null)).contains("FSC à recevoir"));
		}
		finally
		{
			application.setPersonPluginController(null);
			application.setSitePluginController(null);
			WebApplication.set(null);
		}
	}

	// --- DSQ panel: its write routes, each followed by the read that shows it ---

	/** A websocket message to a route of the DSQ panel, on the given channel, as SonarWS hands it to the controllers. */
	static ActionResult ws(final IWebSocketChannel channel, final String path, final String json)
	{
		// WS requests carry no query parameters; the body is read through the websocket request.
		final SonarRequest req = new SonarRequest();
		req.method = "WS";
		req.path = path;
		req.webSocketRequest = new IWebSocketRequest()
		{
			@Override
			public String getUrl()
			{
				return path;
			}

			@Override
			public IWebSocketChannel getChannel()
			{
				return channel;
			}

			@Override
			public <T> T getJsonData(final Class<T> clazz) throws Exception
			{
				// The JSON is parsed again on each call and converted with the application's
				// processor into the class the controller asks for.
				return application.getGsonProcessor().fromJson(JsonParser.parseString(json), clazz);
			}
		};
		// The same first-answer-wins scan as the HTTP calls.
		for (final IWebController c : controllers.getAll())
		{
			final ActionResult result = c.getAction(req);
			if (result != null)
			{
				return result;
			}
		}
		return null;
	}

	/** The first message pushed within 20 s on the channel that holds the text, or null. */
	static String pushed(final BlockingQueue<String> channel, final String text) throws InterruptedException
	{
		// The deadline is fixed once, and each poll waits for the time that is left, never less
		// than 1 ms.
		final long end = System.currentTimeMillis() + 20000;
		// The loop starts from an empty string, so the first real test is on the first polled
		// message; a poll that times out gives null and ends the loop.
		for (String m = ""; m != null; m = channel.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS))
		{
			// Messages without the text are consumed and dropped, so a later call cannot see them.
			if (m.contains(text))
			{
				return m;
			}
		}
		return null;
	}

	/** The panel's retraction of an electronic prescription (held signatures, as off Windows), then its detail showing it retracted. */
	@Test
	public void dsqPanelRetractionShowsInThePrescriptionsDetail() throws Exception
	{
		// Off Windows, as on this machine: the program signs nothing and the server's held signatures serve.
		final IApplicationUiPlugin desktop = application.getApplicationUiPlugin();
		// isWindowsDesktop answers false and every other boolean method true, so the program's
		// held-signature path serves instead of local signing.
		application.setApplicationUiPlugin((IApplicationUiPlugin) Proxy.newProxyInstance(DashboardRoutesJobTest.class.getClassLoader(), new Class<?>[] { IApplicationUiPlugin.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? !method.getName().equals("isWindowsDesktop") : null));
		application.setDsqPluginController(new DSQPluginController(new DSQPlugin()));
		// A real job executor runs the DSQ work, whose results arrive later as pushes on the
		// channel.
		application.setJobExecutor(new JobExecutorImpl());
		final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		final IWebSocketChannel channel = (IWebSocketChannel) Proxy.newProxyInstance(DashboardRoutesJobTest.class.getClassLoader(), new Class<?>[] { IWebSocketChannel.class },
				(proxy, method, args) -> switch (method.getName())
				{
					// A ProviderR is resolved through get before queuing, and anything else is
					// queued as its string.
					case "send" -> messages.add(args[0] instanceof ProviderR ? ((ProviderR<?>) args[0]).get().toString() : String.valueOf(args[0]));
					case "getId" -> "dsq-routes-test";
					case "isOpen" -> true;
					// hashCode and equals are answered, since a null from a proxy for a primitive
					// return would throw, and the channel may be used as a map key.
					case "hashCode" -> 1;
					case "equals" -> proxy == args[0];
					default -> null;
				});
		try
		{
			// Each request's answer is only pushed on the channel, so each step waits for its
			// message before the next one is sent.
			ws(channel, "/dashboard/dsq/ws/request", "{\"patientId\":1,\"method\":\"listPrescriptionsOE\"}");
			assertNotNull(pushed(messages, "Ramipril"));
			ws(channel, "/dashboard/dsq/ws/request", "{\"patientId\":1,\"method\":\"retractDrug\",\"value\":\"RX-0002\",\"version\":\"1\"}");
			assertNotNull(pushed(messages, "\"retract\""));
			ws(channel, "/dashboard/dsq/ws/request", "{\"patientId\":1,\"method\":\"GDDrugOE\",\"value\":\"RX-0002\",\"version\":\"1\"}");
			// The drug detail answer must show the retraction made two steps earlier.
			assertTrue(pushed(messages, "getDrugDetailOE").contains("nullified - Retir&eacute;e"));
		}
		finally
		{
			// The desktop proxy from the class setup is put back and the DSQ controller and
			// executor cleared, even on failure.
			application.setApplicationUiPlugin(desktop);
			application.setDsqPluginController(null);
			application.setJobExecutor(null);
		}
	}

	// --- The document and fax panels: documents by ids; a fax saved, then read by its id. ---

	@Test
	@SuppressWarnings("unchecked")
	public void documentsByIdsAndFaxSavedThenReadByItsId()
	{
		application.setPersonPluginController((IPersonPluginController) Proxy.newProxyInstance(DashboardRoutesJobTest.class.getClassLoader(), new Class<?>[] { IPersonPluginController.class },
				(proxy, method, args) -> null));
		// The unknown id 999 is dropped, and the others come back in the order they were asked
		// for.
		final List<CBasePatientImage> docs = (List<CBasePatientImage>) data("POST /dashboard/docs/ws/byIds?jsonData={\"ids\":[2,999,1]}");
		assertEquals(List.of(2, 1), docs.stream().map(d -> d.id).toList());

		final CFaxSend saved = (CFaxSend) data("POST /dashboard/fax/ws/save?jsonData={\"idPatient\":2,\"destination\":\"514-555-0188\",\"fileName\":\"Lettre Gagnon\",\"stamp\":\"2026-12-14 09:30\"}");
		// A new fax is saved as WAITING, and reading it back by id keeps its file name, stamp and
		// patient.
		assertEquals(XFaxStatus.WAITING, saved.status);
		final List<CFaxSend> read = (List<CFaxSend>) data("POST /dashboard/fax/ws/byIds?jsonData={\"ids\":[" + saved.id + "]}");
		assertEquals("Lettre Gagnon", read.get(0).fileName);
		assertEquals("2026-12-14 09:30", read.get(0).stamp);
		assertEquals("Gagnon", read.get(0).patient.lastName);
	}

	// --- The prescription's strengths of an ingredient (RxDrugRefAccessor.listTeneursForIngredient). ---

	@Test
	public void strengthsOfAnIngredientAndOfItsCommercialName()
	{
		// "AMOX" (q, base64), then with the commercial name "Amoxil" (n), then "Lipitor", which is not amoxicillin.
		assertEquals("[{\"name\":\"AMOXIL (Amoxicilline) 500 mg\",\"id\":3}]", json("GET /dashboard/encs/ws/searchRxForce?q=QU1PWA=="));
		// The extra n parameter narrows the strengths to a commercial name; a name that does not
		// match gives an empty list.
		assertEquals("[{\"name\":\"AMOXIL (Amoxicilline) 500 mg\",\"id\":3}]", json("GET /dashboard/encs/ws/searchRxForce?q=QU1PWA==&n=QW1veGls"));
		assertEquals("[]", json("GET /dashboard/encs/ws/searchRxForce?q=QU1PWA==&n=TGlwaXRvcg=="));
		// The prescription's proposals, strengths only (s): metformin's; two letters are too few to ask.
		assertEquals("[{\"name\":\"GLUCOPHAGE (Metformine) 500 mg\",\"id\":1}]", json("GET /dashboard/encs/ws/prescriptor/searchDrug?q=bWV0Zg==&s=true"));
		// A query that is too short gives an empty list rather than an error.
		assertEquals("[]", json("GET /dashboard/encs/ws/prescriptor/searchDrug?q=YW0=&s=true"));
	}

	// --- The allergy search (RxDrugRefAccessor.searchElements) by each type. ---

	@Test
	public void allergySearchListsTheSeededElementsOfEachTypeAndRefusesAnUnknownType()
	{
		// All four element types are asked for at once, and narrower searches pass a single type.
		final String all = "&types=DRUG_CLASSES,GENERIC_NAMES,BRAND_NAMES,INGREDIENTS";
		// "metf": metformin as generic drug and as ingredient; "lipitor": the product; "hmg": the class of HMG-CoA reductase inhibitors; "zzzz": nothing.
		assertEquals("[{\"id\":\"1\",\"category\":12,\"name\":\"Metformine 500 mg\",\"din\":2242705,\"atc\":\"A10BA02\"},{\"id\":\"1\",\"category\":14,\"name\":\"Metformine\",\"atc\":\"A10BA02\"}]",
				json("GET /dashboard/encs/ws/searchAllergy?q=bWV0Zg==" + all));
		// One type keeps only the matching category from the combined result.
		assertEquals("[{\"id\":\"1\",\"category\":14,\"name\":\"Metformine\",\"atc\":\"A10BA02\"}]", json("GET /dashboard/encs/ws/searchAllergy?q=bWV0Zg==&types=INGREDIENTS"));
		assertEquals("[{\"id\":\"4\",\"category\":13,\"name\":\"Lipitor\",\"din\":2246714,\"atc\":\"C10AA05\"}]", json("GET /dashboard/encs/ws/searchAllergy?q=bGlwaXRvcg==" + all));
		assertEquals("[]", json("GET /dashboard/encs/ws/searchAllergy?q=bGlwaXRvcg==&types=GENERIC_NAMES"));
		assertEquals("[{\"id\":\"C10AA\",\"category\":10,\"name\":\"Inhibiteurs de la HMG-CoA réductase\",\"atc\":\"C10AA\"}]", json("GET /dashboard/encs/ws/searchAllergy?q=aG1n&types=DRUG_CLASSES"));
		assertEquals("[]", json("GET /dashboard/encs/ws/searchAllergy?q=enp6eg==" + all));
		// A type outside the four named above ends in the program's unexpected-error text, read
		// through error.
		assertEquals(Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE"), error(call("GET /dashboard/encs/ws/searchAllergy?q=bWV0Zg==&types=ALLERGENS")));
	}
}
