/*
 * Runs six unrelated client checks, and each test builds its own objects, so no state is shared
 * between them. The job test uses an executor whose submit runs the task on the calling thread, so
 * the job's status can be read right after schedule without waiting. The lab completer test reuses
 * one e-form and gives each lab list its own value, while a creatinine value stays set the whole
 * time. The routing test builds its requests from a dynamic proxy instead of a real server
 * request.
 */
package ca.ralvivio.ofys.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobExecutorImpl;
import ca.ralvivio.ofys.client.job.JobStatus;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.AutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.EFormAutoComplete;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboCalciumIoniseListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboFerritineListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboHbListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboKaliemieListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboMagnesiumListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboNatremieListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboSedimentationListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboUreeListAJSonAC;
import ca.ralvivio.ofys.client.modules.template.DField;
import ca.ralvivio.ofys.client.modules.template.DNum;
import ca.ralvivio.ofys.client.modules.template.TemplateDefinitionParser;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.routes.Handler;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.client.web.core.routes.ServerRequestContext;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;
import ca.ralvivio.ofys.mb.listener.object.IObjectListener;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointmentType;
import ca.ralvivio.ofys.ui.dashboard.models.CFavPrescription;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ScheduledThreadPoolExecutor;

import org.junit.Test;

/**
 * Jobs, e-form lab completers, nested routes and the appointment type model of the client plug-in.
 */
public class ClientJobTest {

	/**
	 * The work has already finished by the time schedule gets the future back. For the test to
	 * pass, any status the executor records after that point must leave DONE in place.
	 */
	@Test
	public void jobThatEndsBeforeSubmitReturnsStaysDone() throws Exception {
		// A pool thread may run a short job before submit returns: here it runs inside submit.
		final ScheduledThreadPoolExecutor runsAtOnce = new ScheduledThreadPoolExecutor(1) {
			// Only the Callable overload of submit is overridden, so the synchronous run happens
			// only if JobExecutorImpl submits the job through this overload.
			@Override
			public <T> Future<T> submit(Callable<T> task) {
				final FutureTask<T> f = new FutureTask<>(task);
				// Running the FutureTask here completes the task before the Future is returned,
				// which is the ordering this test needs.
				f.run();
				return f;
			}
		};
		final Job job = new Job("short");
		new JobExecutorImpl(runsAtOnce).schedule(job);
		// The task has already run inside submit, so the status can be asserted right after
		// shutdown without waiting for termination.
		runsAtOnce.shutdown();
		assertEquals(JobStatus.DONE, job.getStatus());
	}

	/**
	 * OnTheFly is created as an inner instance of the given e-form. Its loadObject returns a
	 * one-element list whose PreviousLabResults carries value as its second constructor argument.
	 */
	private static EFormAutoComplete.OnTheFly<List<PreviousLabResults>> results(final EFormAutoComplete eform, final String value) {
		return eform.new OnTheFly<List<PreviousLabResults>>() {
			@Override
			public List<PreviousLabResults> loadObject() {
				return Arrays.asList(new PreviousLabResults(null, value, ""));
			}
		};
	}

	private static void assertFilledWith(final AutoComplete completer, final String value) {
		final String json = completer.complete();
		// This passes only when the JSON contains the quoted value and not the quoted "210", which
		// is the creatinine value. A completer that reads creatinines instead of its own list
		// therefore fails, with the JSON as the failure message.
		assertTrue(json, json.contains("\"" + value + "\"") && !json.contains("\"210\""));
	}

	@Test
	public void labInputsTakeTheirOwnResultsNotCreatinine() {
		final EFormAutoComplete eform = new EFormAutoComplete() {
		};
		// Creatinine stays set for every check below, so each completer must pick its own value.
		// For example, the ionised calcium completer must produce "1.21" and not "210".
		eform.creatinines = results(eform, "210");
		eform.ca_ionises = results(eform, "1.21");
		assertFilledWith(new LaboCalciumIoniseListAJSonAC(eform), "1.21");
		eform.ferritines = results(eform, "85");
		assertFilledWith(new LaboFerritineListAJSonAC(eform), "85");
		eform.urees = results(eform, "6.4");
		assertFilledWith(new LaboUreeListAJSonAC(eform), "6.4");
		eform.hbs = results(eform, "131");
		assertFilledWith(new LaboHbListAJSonAC(eform), "131");
		eform.kals = results(eform, "4.2");
		assertFilledWith(new LaboKaliemieListAJSonAC(eform), "4.2");
		eform.mags = results(eform, "0.85");
		assertFilledWith(new LaboMagnesiumListAJSonAC(eform), "0.85");
		eform.nats = results(eform, "139");
		assertFilledWith(new LaboNatremieListAJSonAC(eform), "139");
		eform.seds = results(eform, "12");
		assertFilledWith(new LaboSedimentationListAJSonAC(eform), "12");
	}

	/**
	 * The proxy answers getMethod with "GET" and getPath with the given path, and returns null for
	 * every other method. Calling a primitive-returning method on it would throw
	 * NullPointerException.
	 */
	private static ServerRequestContext get(final String path) {
		final IServerRequest request = (IServerRequest) Proxy.newProxyInstance(IServerRequest.class.getClassLoader(), new Class<?>[] { IServerRequest.class },
				(proxy, method, args) -> "getMethod".equals(method.getName()) ? "GET" : "getPath".equals(method.getName()) ? path : null);
		return new ServerRequestContext(request);
	}

	@Test
	public void routeAfterAGroupWhosePrefixMatchedIsStillFound() {
		final RouterFunction<?> editor = RouterFunctions.routeAction("/docs/editor", req -> null);
		// In this tree, the "/docs" group matches the request's prefix, but its only route,
		// "/ws/review", does not. Routing must then go on to the editor route that follows the
		// group.
		final RouterFunction<?> routes = RouterFunctions.routes("/dashboard",
				RouterFunctions.routes("/docs", RouterFunctions.routeAction("/ws/review", req -> null)),
				editor);
		final Handler<?> found = routes.route(get("/dashboard/docs/editor"));
		// The expected handler is the editor's own answer for its path relative to "/dashboard".
		// assertSame requires that exact instance.
		assertSame(editor.route(get("/docs/editor")), found);
	}

	@Test
	public void appointmentTypeKeepsItsVersionAndStatusThroughTheModel() {
		final XAppointmentType source = new XAppointmentType();
		source.setVersion(7);
		source.setTag(3);
		source.setModificationStatus(ModificationStatus.STATUS_UPDATED);
		// The values are copied into the CAppointmentType model and read back through x(). Version
		// 7, tag 3 and the UPDATED status must each come out unchanged.
		final XAppointmentType back = new CAppointmentType(source).x();
		assertEquals(Integer.valueOf(7), back.getVersion());
		assertEquals(Integer.valueOf(3), back.getTag());
		assertEquals(ModificationStatus.STATUS_UPDATED, back.getModificationStatus());
	}

	@Test
	public void favouriteStillNotifiesAfterTakingAnothersInformation() {
		final CFavPrescription other = new CFavPrescription();
		other.setBaseDrugType(0);
		other.setPosology("1 co");
		final CFavPrescription favourite = new CFavPrescription();
		// The listener is registered after useInformationFrom, so the test checks that copying
		// information does not stop notification. assertEquals(1) fails on zero calls and on
		// duplicate calls.
		favourite.useInformationFrom(other);
		final List<Object> seen = new ArrayList<>();
		final IObjectListener<Object> listener = seen::add;
		ObjectListenerManager.addListener(favourite, listener);
		ObjectListenerManager.fireObjectModified(favourite);
		assertEquals(1, seen.size());
	}

	@Test
	public void numberFieldWithoutMaxStaysANumberInTheOldFormat() {
		final TemplateDefinitionParser parser = new TemplateDefinitionParser();
		// The two fields differ only in the third argument, 2 versus null. Each is formatted with
		// formatMedo and parsed back, and the first parsed field must still be a DNum; the
		// formatted text serves as the failure message.
		for (final DNum field : new DNum[] { new DNum("dose", null, 2, null, false), new DNum("dose", null, null, null, false) }) {
			final List<DField> back = parser.parseMedo(field.formatMedo());
			assertTrue(field.formatMedo(), back.get(0) instanceof DNum);
		}
	}
}
