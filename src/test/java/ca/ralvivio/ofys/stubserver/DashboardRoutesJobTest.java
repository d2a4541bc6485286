package ca.ralvivio.ofys.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

import com.google.gson.JsonParser;

import ca.ralvivio.ofys.client.IApplicationUiPlugin;
import ca.ralvivio.ofys.client.base64.DefaultBase64Processor;
import ca.ralvivio.ofys.client.convert.ConvertProcessor;
import ca.ralvivio.ofys.client.gson.impl.BrowserGson;
import ca.ralvivio.ofys.client.job.JobExecutorImpl;
import ca.ralvivio.ofys.client.web.controller.IWebController;
import ca.ralvivio.ofys.client.web.controller.WebControllers;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.IWebSocketRequest;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.ui.browser.sonar.SonarDispatcher.SonarRequest;
import ca.ralvivio.ofys.ui.dashboard.ApplicationCacheImpl;
import ca.ralvivio.ofys.ui.dsq.DSQPlugin;
import ca.ralvivio.ofys.ui.dsq.DSQPluginController;
import ca.ralvivio.util1.ProviderR;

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

	static WebControllers controllers;

	@BeforeClass
	public static void logInAndBuildControllers() throws Exception
	{
		application.setBase64Processor(new DefaultBase64Processor());
		application.setConvertProcessor(new ConvertProcessor());
		application.setGsonProcessor(new BrowserGson());
		application.setApplicationUiPlugin((IApplicationUiPlugin) Proxy.newProxyInstance(DashboardRoutesJobTest.class.getClassLoader(), new Class<?>[] { IApplicationUiPlugin.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null));
		application.setCache(new ApplicationCacheImpl());
		System.setProperty("ca.ralvivio.ofys.drugref.url", "http://127.0.0.1:" + server.getPort());
		logInAsAdmin();
		controllers = new WebControllers();
	}

	/** The route's answer as the dispatcher gets it (null: no route). */
	static ActionResult call(final String route)
	{
		final String[] parts = route.split(" ", 2);
		final SonarRequest req = new SonarRequest();
		req.method = parts[0];
		final int q = parts[1].indexOf('?');
		req.path = q < 0 ? parts[1] : parts[1].substring(0, q);
		if (q >= 0)
		{
			for (final String pair : parts[1].substring(q + 1).split("&"))
			{
				req.params.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
			}
		}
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

	/** The error text of an answer: the "ms" of ServerResponses.ERROR or the status of a ReturnObject. */
	static String error(final ActionResult result)
	{
		final Map<String, Object> response = result.getResponse();
		if (Boolean.FALSE.equals(response.get("success")))
		{
			return String.valueOf(response.get("ms"));
		}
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
		final String unexpected = Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE");
		final List<String> failures = new ArrayList<>();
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
				System.setOut(out);
			}
			final String text = log.toString();
			out.print(text);
			final String error = result == null ? "no route" : error(result);
			final String missing = text.lines().filter(l -> l.endsWith("-> 404")).reduce("", String::concat);
			if (result == null || !missing.isEmpty() || unexpected.equals(error))
			{
				failures.add(route + ": " + error + " " + missing);
			}
		}
		assertEquals(String.join("\n", failures), 0, failures.size());
	}

	// --- DSQ panel: its write routes, each followed by the read that shows it ---

	/** A websocket message to a route of the DSQ panel, on the given channel, as SonarWS hands it to the controllers. */
	static ActionResult ws(final IWebSocketChannel channel, final String path, final String json)
	{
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
				return application.getGsonProcessor().fromJson(JsonParser.parseString(json), clazz);
			}
		};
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
		final long end = System.currentTimeMillis() + 20000;
		for (String m = ""; m != null; m = channel.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS))
		{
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
		application.setApplicationUiPlugin((IApplicationUiPlugin) Proxy.newProxyInstance(DashboardRoutesJobTest.class.getClassLoader(), new Class<?>[] { IApplicationUiPlugin.class },
				(proxy, method, args) -> method.getReturnType() == boolean.class ? !method.getName().equals("isWindowsDesktop") : null));
		application.setDsqPluginController(new DSQPluginController(new DSQPlugin()));
		application.setJobExecutor(new JobExecutorImpl());
		final BlockingQueue<String> messages = new LinkedBlockingQueue<>();
		final IWebSocketChannel channel = (IWebSocketChannel) Proxy.newProxyInstance(DashboardRoutesJobTest.class.getClassLoader(), new Class<?>[] { IWebSocketChannel.class },
				(proxy, method, args) -> switch (method.getName())
				{
					case "send" -> messages.add(args[0] instanceof ProviderR ? ((ProviderR<?>) args[0]).get().toString() : String.valueOf(args[0]));
					case "getId" -> "dsq-routes-test";
					case "isOpen" -> true;
					case "hashCode" -> 1;
					case "equals" -> proxy == args[0];
					default -> null;
				});
		try
		{
			ws(channel, "/dashboard/dsq/ws/request", "{\"patientId\":1,\"method\":\"listPrescriptionsOE\"}");
			assertNotNull(pushed(messages, "Ramipril"));
			ws(channel, "/dashboard/dsq/ws/request", "{\"patientId\":1,\"method\":\"retractDrug\",\"value\":\"RX-0002\",\"version\":\"1\"}");
			assertNotNull(pushed(messages, "\"retract\""));
			ws(channel, "/dashboard/dsq/ws/request", "{\"patientId\":1,\"method\":\"GDDrugOE\",\"value\":\"RX-0002\",\"version\":\"1\"}");
			assertTrue(pushed(messages, "getDrugDetailOE").contains("nullified - Retir&eacute;e"));
		}
		finally
		{
			application.setApplicationUiPlugin(desktop);
			application.setDsqPluginController(null);
			application.setJobExecutor(null);
		}
	}
}
