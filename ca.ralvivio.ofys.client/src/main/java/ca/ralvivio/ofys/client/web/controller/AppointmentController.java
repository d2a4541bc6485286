/*
 * Exposes the dashboard's appointment and scheduling operations as web routes under
 * "/dashboard/apps/ws", and pushes updated data objects to the browser as JSON messages. Each
 * route handler reads query parameters or a JSON post body, converts client C* models to X* data
 * objects where needed, calls one of the two accessors, and wraps the result with ServerResponses.
 * The constructor hooks handleNotification into the notification system, so change notifications
 * flow from there to a single client as typed messages. Appointment lists sent to the client are
 * first sorted in place by start time through orderByStartTime.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.web.core.ActionResult;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.dataaccess.IAppointmentAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateKey;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentObjects;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.notification.DataObjectUpdatedNotification;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientHaveAppRecall;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.ui.dashboard.accessor.AppointmentSyncAccessorClient;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointment;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointmentDateMessage;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointmentDateTemplate;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointmentDeGarde;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointmentEmailMapping;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointmentPeriodType;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointmentType;
import ca.ralvivio.ofys.ui.dashboard.models.CAppointmentWeekTemplate;
import ca.ralvivio.ofys.ui.dashboard.models.CEditableDataObjectList;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientRecall;
import ca.ralvivio.ofys.ui.dashboard.models.CPatientRecallSearchCriteria;
import ca.ralvivio.ofys.ui.dashboard.models.CScheduleSaveContainer;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class AppointmentController extends AbstractWebController {
	/**
	 * Used only by handleNotification to trace which object types it handled, keyed by this
	 * instance's identity hash.
	 */
	private static final Logger logger = Logger.getLogger(AppointmentController.class.getName());
	/**
	 * Sync accessor client used for appointment saves, patient and appointment status changes,
	 * patient recalls, period search, patient appointment lookups and email sending.
	 */
	private final AppointmentSyncAccessorClient appointmentAccessor = new AppointmentSyncAccessorClient();
	/**
	 * Resolved from the application's data accessors when the controller is built, so
	 * Application.get() must already be set up by then; serves the date, schedule, reservation and
	 * de garde operations.
	 */
	private final IAppointmentAccessor appointmentAccessor2 = Application.get().getDataAccessors().getAppointmentAccessor();

	/**
	 * Without this registration no update notification reaches handleNotification, and the client
	 * gets no push messages.
	 */
	public AppointmentController() {
		getNotificationSystemConsumer().setHandleMethod(this::handleNotification);
	}

	/**
	 * Chooses a message topic from the runtime type of the updated object and sends it only to the
	 * client id carried by the notification. Appointments, date templates, week templates and
	 * period types are wrapped in their C* models first; reserved appointments, base dates, dates
	 * and date keys are sent as the raw X* object. The first matching instanceof branch wins, so
	 * if one of these types subclasses another, reordering the branches changes the topic sent.
	 */
	private void handleNotification(DataObjectUpdatedNotification notification) throws Exception {
		IDataObject object = notification.getObject();
		if (object instanceof XAppointment) {
			CAppointment jMsg = new CAppointment((XAppointment) object);
			ServerResponses.sendJsonToClient(notification.getClientId(), "app.update", jMsg);
		} else if (object instanceof XReservedAppointment) {
			ServerResponses.sendJsonToClient(notification.getClientId(), "app.reserved", object);
		} else if (object instanceof XBaseAppointmentDate) {
			logger.info("Model" + System.identityHashCode(this) + " handle XBaseAppointmentDate " + object);
			XBaseAppointmentDate xdate = (XBaseAppointmentDate) object;
			ServerResponses.sendJsonToClient(notification.getClientId(), "schdl.baseappointmentdate.update", xdate);
		} else if (object instanceof XAppointmentDate) {
			logger.info("Model" + System.identityHashCode(this) + " handle XAppointmentDate " + object);
			ServerResponses.sendJsonToClient(notification.getClientId(), "app.date", object);
		} else if (object instanceof XAppointmentDateKey) {
			logger.info("Model" + System.identityHashCode(this) + " handle XAppointmentDateKey " + object);
			XAppointmentDateKey xdatekey = (XAppointmentDateKey) object;
			ServerResponses.sendJsonToClient(notification.getClientId(), "schdl.datekey.update", xdatekey);
		} else if (object instanceof XAppointmentDateTemplate) {
			CAppointmentDateTemplate jMsg = new CAppointmentDateTemplate((XAppointmentDateTemplate) object);
			ServerResponses.sendJsonToClient(notification.getClientId(), "schdl.datetemplate.update", jMsg);
		} else if (object instanceof XAppointmentWeekTemplate) {
			CAppointmentWeekTemplate jMsg = new CAppointmentWeekTemplate((XAppointmentWeekTemplate) object);
			ServerResponses.sendJsonToClient(notification.getClientId(), "schdl.weektemplate.update", jMsg);
		} else if (object instanceof XAppointmentPeriodType) {
			logger.info("Model" + System.identityHashCode(this) + " handle XAppointmentPeriodType " + object);
			CAppointmentPeriodType jMsg = new CAppointmentPeriodType((XAppointmentPeriodType) object);
			ServerResponses.sendJsonToClient(notification.getClientId(), "schdl.appointmentperiodtype.update", jMsg);
		} else {
			// Object types with no branch above are only logged; nothing is sent to the client.
			logger.info("Model" + System.identityHashCode(this) + " handle XXXX " + object);
		}
	}

	@Override
	public RouterFunction<?> getRoutes() {
		// Each path is relative to the "/dashboard/apps/ws" prefix. routeAction handlers produce
		// an ActionResult themselves, while routeReturnObject handlers return a ReturnObject for
		// the router to serialize.
		return RouterFunctions.routes("/dashboard/apps/ws",
				RouterFunctions.routeAction("/list", this::handleList),
				RouterFunctions.routeAction("/patientStatusColor", this::handleListPatientStatusColor),
				RouterFunctions.routeAction("/setPatientStatus", this::handleSetPatientStatus),
				RouterFunctions.routeAction("/setAppointmentStatus", this::handleSetAppointmentStatus),
				RouterFunctions.routeAction("/deleteappointment", this::deleteappointment), RouterFunctions.routeAction("/saveappointment", this::saveAppointment),
				RouterFunctions.routeAction("/saveschedule", this::saveSchedule),
				RouterFunctions.routeAction("/reserveappointment", this::reserveAppointment),

				RouterFunctions.routeAction("/extendReservation", this::extendReservation),
				RouterFunctions.routeAction("/deleteReservation", this::deleteReservation),

				RouterFunctions.routeAction("/searchperiod", this::searchPeriod),
				RouterFunctions.routeAction("/save", this::save),
				RouterFunctions.routeAction("/edit", (req) -> {
					// The required "id" is a professional id handed to openAppointmentEditor, so
					// -1, 0 and other values pick different editors; a false result becomes an
					// error response.
					Integer id = req.getRequiredQueryParam("id", Integer.class);
					return openAppointmentEditor(id) ? ServerResponses.SUCCESS() : ServerResponses.ERROR("Could not open view");
				}), RouterFunctions.routeAction("/recall/list", req -> {
					// The post body is turned into data-layer criteria by getXRecall before the
					// search runs.
					XPatientRecallSearchCriteria criteria = getXRecall(req.getPostBody(CPatientRecallSearchCriteria.class));
					return findPatientRecall(criteria);
				}),
				RouterFunctions.routeAction("/changeAppointmentDateMessage", this::changeAppointmentDateMessage),
				RouterFunctions.routeAction("/changeAppointmentDateDeGardeType", this::changeAppointmentDateDeGardeTypes),
				RouterFunctions.routeAction("/deleteAppointmentDateDeGardeType", this::deleteAppointmentDateDeGardeTypes),
				RouterFunctions.routeReturnObject("/getAppointmentDateDeGardeType", this::getAppointmentDateDeGardeTypes),
				RouterFunctions.routeReturnObject("/listPeriodTypes", this::handleListPeriodTypes),
				RouterFunctions.routeReturnObject("/listAppointmentTypes", this::handleListAppointmentTypes),
				RouterFunctions.routeReturnObject("/getCompleteDate", this::handleGetCompleteDate),
				RouterFunctions.routeReturnObject("/getDate", this::handleGetDate), RouterFunctions.routeReturnObject("/getBaseDates", this::handleGetBaseDates),
				RouterFunctions.routeReturnObject("/profIsAbsent", this::handleProfIsAbsent),
				RouterFunctions.routeReturnObject("/getAppointment", this::handleGetAppointment),
				RouterFunctions.routeAction("/getProfessionalsWithSchedule", (req) -> ServerResponses.toJsonActionResult(handleGetProfessionalsWithSchedule(req))),
				RouterFunctions.routeAction("/findFuturAppointmentPatient", this::findFuturAppointmentPatient),
				RouterFunctions.routeAction("/findPastAppointmentPatient", this::findPastAppointmentPatient),
				RouterFunctions.routeReturnObject("/sendEmails", this::sendEmails)
		);
	}

	/**
	 * When the client criteria name a patient, only patientId is copied and every other criterion
	 * is dropped; otherwise the whole criteria set is converted by toX. For example, a body with
	 * patientId 42 and a date range searches by patient 42 alone.
	 */
	private XPatientRecallSearchCriteria getXRecall(CPatientRecallSearchCriteria cCriteria) {
		XPatientRecallSearchCriteria xCriteria = new XPatientRecallSearchCriteria();
		if (cCriteria.patientId != null) {
			xCriteria.patientId = cCriteria.patientId;
		} else {
			xCriteria = cCriteria.toX();
		}
		return xCriteria;
	}

	/**
	 * Without "id", lists every period type cached for the session's client; with "id", returns a
	 * list holding that one type, or an empty list when the cache has no entry for it. Both cases
	 * answer OK, so an unknown id is not an error.
	 */
	private ReturnObject handleListPeriodTypes(IServerRequest request) {
		Integer id = request.getQueryParam("id", Integer.class);
		CEditableDataObjectList<CAppointmentPeriodType> result;
		if (id == null) {
			Integer idClient = Application.get().getGlobalInstances().getSession().getClient().getId();
			Stream<XAppointmentPeriodType> stream = Application.get().getCache().getAppointmentPeriodTypeCache().getList(idClient);
			result = new CEditableDataObjectList<CAppointmentPeriodType>(stream, CAppointmentPeriodType.class);
		} else {
			XAppointmentPeriodType type = Application.get().getCache().getAppointmentPeriodTypeCache().get(id);
			result = new CEditableDataObjectList<CAppointmentPeriodType>();
			if (type != null) {
				result.add(new CAppointmentPeriodType(type));
			}
		}
		return ServerResponses.OKReturnObject(result);

	}

	/**
	 * Same lookup pattern as handleListPeriodTypes, applied to the appointment type cache: all
	 * types of the session's client, or a zero-or-one element list for a given id.
	 */
	private ReturnObject handleListAppointmentTypes(IServerRequest request) {
		Integer id = request.getQueryParam("id", Integer.class);
		CEditableDataObjectList<CAppointmentType> result;
		if (id == null) {
			Integer idClient = Application.get().getGlobalInstances().getSession().getClient().getId();
			Stream<XAppointmentType> stream = Application.get().getCache().getAppointmentTypeCache().getList(idClient);
			result = new CEditableDataObjectList<CAppointmentType>(stream, CAppointmentType.class);
		} else {
			XAppointmentType type = Application.get().getCache().getAppointmentTypeCache().get(id);
			result = new CEditableDataObjectList<CAppointmentType>();
			if (type != null) {
				result.add(new CAppointmentType(type));
			}
		}
		return ServerResponses.OKReturnObject(result);
	}

	/**
	 * Builds the date range from "day" when present, else from "start" and "end"; for example
	 * day=X with start and end also set queries X to X only. With none of them the request fails
	 * with an exception. The accessor's result object is cast to a complete data container before
	 * being returned as OK.
	 */
	private ReturnObject handleGetDate(IServerRequest request) throws Exception {
		Integer idProf = request.getQueryParam("idProf", Integer.class);
		LocalDate day = request.getQueryParam("day", LocalDate.class);
		LocalDate start = request.getQueryParam("start", LocalDate.class);
		LocalDate end = request.getQueryParam("end", LocalDate.class);
		LocalDate cacheStart;
		LocalDate cacheEnd;
		if (day != null) {
			cacheStart = day;
			cacheEnd = day;
		} else if (start != null && end != null) {
			cacheStart = start;
			cacheEnd = end;
		} else {
			throw new Exception("Either the day date or start and end dates must be provided");
		}
		// "idProf" is optional; when it is missing, the list passed on holds a single null entry.
		List<Integer> professionalIds = Arrays.asList(idProf);
		ReturnObject r = appointmentAccessor2.getAppointmentAppointmentDates(cacheStart, cacheEnd, professionalIds);
		XAppointmentCompleteDataContainer c = (XAppointmentCompleteDataContainer) r.getObj();
		return ServerResponses.OKReturnObject(c);

	}

	/**
	 * The accessor's ReturnObject is returned as is; the route wraps it in a JSON action result.
	 */
	private ReturnObject handleGetProfessionalsWithSchedule(IServerRequest request) throws Exception {
		LocalDate day = request.getQueryParam("day", LocalDate.class);
		ReturnObject r = appointmentAccessor2.getProfessionalsWithSchedule(day);
		return r;
	}

	/**
	 * Same range rules as handleGetDate ("day" first, then "start" and "end"), but asks the
	 * accessor for the complete date container rather than the appointment dates only.
	 */
	private ReturnObject handleGetCompleteDate(IServerRequest request) throws Exception {
		Integer idProf = request.getQueryParam("idProf", Integer.class);
		LocalDate day = request.getQueryParam("day", LocalDate.class);
		LocalDate start = request.getQueryParam("start", LocalDate.class);
		LocalDate end = request.getQueryParam("end", LocalDate.class);
		LocalDate cacheStart;
		LocalDate cacheEnd;
		if (day != null) {
			cacheStart = day;
			cacheEnd = day;
		} else if (start != null && end != null) {
			cacheStart = start;
			cacheEnd = end;
		} else {
			throw new Exception("Either the day date or start and end dates must be provided");
		}
		List<Integer> professionalIds = Arrays.asList(idProf);
		ReturnObject r = appointmentAccessor2.getAppointmentCompleteDateContainer(cacheStart, cacheEnd, professionalIds);
		XAppointmentCompleteDataContainer c = (XAppointmentCompleteDataContainer) r.getObj();
		return ServerResponses.OKReturnObject(c);
	}

	/**
	 * Unlike the two handlers above, "start" and "end" are required here and there is no
	 * single-day shortcut; "idProf" stays optional.
	 */
	private ReturnObject handleGetBaseDates(IServerRequest request) {
		LocalDate start = request.getRequiredQueryParam("start", LocalDate.class);
		LocalDate end = request.getRequiredQueryParam("end", LocalDate.class);
		Integer idProf = request.getQueryParam("idProf", Integer.class);
		ReturnObject r = appointmentAccessor2.getAppointmentBaseAppointmentDates(start, end, Arrays.asList(idProf));
		XAppointmentCompleteDataContainer c = (XAppointmentCompleteDataContainer) r.getObj();
		return ServerResponses.OKReturnObject(c);
	}

	/**
	 * Shares the accessor call of handleGetBaseDates but accepts several professionals at once, so
	 * the client can check absences for a group over one range.
	 */
	private ReturnObject handleProfIsAbsent(IServerRequest request) {
		LocalDate start = request.getRequiredQueryParam("start", LocalDate.class);
		LocalDate end = request.getRequiredQueryParam("end", LocalDate.class);
		// idProf holds a comma-separated list of professional ids
		String csvProfId = request.getQueryParam("idProf", String.class);
		// For example "3,7" becomes [3, 7]. The parameter must be present and each entry must be a
		// plain integer, since parseInt rejects spaces and empty entries.
		List<Integer> idProf = Arrays.stream(csvProfId.split(",")).map(Integer::parseInt).collect(Collectors.toList());
		ReturnObject r = appointmentAccessor2.getAppointmentBaseAppointmentDates(start, end, idProf);
		XAppointmentCompleteDataContainer c = (XAppointmentCompleteDataContainer) r.getObj();
		return ServerResponses.OKReturnObject(c);
	}

	/**
	 * Loads one appointment by id: it builds a probe container holding a single appointment that
	 * carries only the id, asks the accessor to fill the container, then keeps only the
	 * appointments whose id matches. The answer is a list with zero or more entries. A null
	 * result, or a result whose object is not a container, is passed back unchanged.
	 */
	private ReturnObject handleGetAppointment(IServerRequest request) {
		Integer id = request.getRequiredQueryParam("id", Integer.class);
		XAppointmentObjects container = new XAppointmentObjects();
		XAppointment a = new XAppointment();
		a.id.plain_set(id);
		container.getAppointments().add(a);
		ReturnObject ret = appointmentAccessor2.getAppointmentObjects(container);
		if (ret == null) {
			return ret;
		}
		if (ret.getObj() instanceof XAppointmentObjects) {
			XAppointmentObjects xAppointmentObjects = (XAppointmentObjects) ret.getObj();
			return ServerResponses.OKReturnObject(xAppointmentObjects.getAppointments().stream().filter(a2 -> id.equals(a2.getId())).collect(Collectors.toList()));
		} else {
			return ret;
		}
	}

	/**
	 * "apptId" is required; a missing "statusId" falls back to XPatientStatus.NONE. A null status
	 * from the accessor yields a null ActionResult instead of a JSON response.
	 */
	private ActionResult handleSetPatientStatus(IServerRequest req) {
		Integer apptId = req.getRequiredQueryParam("apptId", Integer.class);
		XPatientStatus statusId = req.getQueryParam("statusId", XPatientStatus.NONE, XPatientStatus.class);

		final IStatus iStatus = setPatientStatus(apptId, statusId);

		return iStatus == null ? null : ServerResponses.toJsonActionResult(iStatus);
	}

	/**
	 * Same flow as handleSetPatientStatus, with XAppointmentStatus.NORMAL as the default when
	 * "statusId" is absent.
	 */
	private ActionResult handleSetAppointmentStatus(IServerRequest req) {
		Integer apptId = req.getRequiredQueryParam("apptId", Integer.class);
		XAppointmentStatus statusId = req.getQueryParam("statusId", XAppointmentStatus.NORMAL, XAppointmentStatus.class);

		final IStatus iStatus = setAppointmentStatus(apptId, statusId);

		return iStatus == null ? null : ServerResponses.toJsonActionResult(iStatus);
	}

	private ActionResult handleListPatientStatusColor(IServerRequest req) {
		Map<String, int[]> mapPtSt = listPatientStatusColor();

		return ServerResponses.toJsonActionResult(mapPtSt);
	}

	/**
	 * Chooses the query by the parameters present: "day" takes precedence over "patient" when both
	 * are sent. For a patient, type "FF" returns future family appointments, "CFA" returns the
	 * recall and future appointment counts, and any other or missing type returns all of the
	 * patient's appointments.
	 */
	private ActionResult handleList(IServerRequest req) {

		if (req.hasQueryParam("day")) {
			LocalDate day = req.getRequiredQueryParam("day", LocalDate.class);
			Integer idProf = req.getQueryParam("idProf", Integer.class);

			return findAppointmentsByProfessional(day, idProf);

		} else if (req.hasQueryParam("patient")) {
			Integer id = req.getRequiredQueryParam("patient", Integer.class);
			String type = req.getQueryParam("type");

			if ("FF".equals(type)) {
				return findFutureFamillyAppointmentsByPatient(id);

			} else if ("CFA".equals(type)) {
				return countPatientRecallAndFutureAppointment(id);

			} else {
				return getAllAppointmentsByPatient(id);
			}
		} else {
			return ServerResponses.ERROR("Invalid arguments. Missing required parameters.");
		}
	}

	private ActionResult changeAppointmentDateMessage(IServerRequest req) {
		CAppointmentDateMessage criteria = req.getPostBody(CAppointmentDateMessage.class);
		// The post body's dates, professionals, message text and message type are forwarded
		// unchanged to the accessor.
		return ServerResponses
				.toJsonActionResult(appointmentAccessor2.changeAppointmentDateMessage(criteria.getLocalDates(), criteria.profs, criteria.message, criteria.getAppoitmentDateMessageType()));
	}

	private ActionResult changeAppointmentDateDeGardeTypes(IServerRequest req) {
		CAppointmentDeGarde criteria = req.getPostBody(CAppointmentDeGarde.class);
		return ServerResponses.toJsonActionResult(appointmentAccessor2.changeAppointmentDateDeGardeTypes(criteria.getLocalDates(), criteria.profs, criteria.getAppoitmentDeGardeTypes()));
	}

	private ActionResult deleteAppointmentDateDeGardeTypes(IServerRequest req) {
		CAppointmentDeGarde criteria = req.getPostBody(CAppointmentDeGarde.class);
		// Deletion reuses the singular change call, passing null in place of the de garde types
		// for the given dates and professionals.
		return ServerResponses.toJsonActionResult(appointmentAccessor2.changeAppointmentDateDeGardeType(criteria.getLocalDates(), criteria.profs, null));
	}

	/**
	 * "day" is optional and is forwarded as is; the accessor's ReturnObject is returned without
	 * conversion.
	 */
	private ReturnObject getAppointmentDateDeGardeTypes(IServerRequest req) {
		LocalDate day = req.getQueryParam("day", LocalDate.class);
		return appointmentAccessor2.getAppointmentAppointmentDatesDeGarde(day);
	}

	private ActionResult searchPeriod(IServerRequest req) {
		// The body is read directly as data-layer criteria, with no C* model conversion step.
		XSearchPeriodCriteria criteria = req.getPostBody(XSearchPeriodCriteria.class);
		return ServerResponses.toJsonActionResult(appointmentAccessor.findPeriod(criteria));
	}

	/**
	 * The accessor works on collections, so the single posted reservation is wrapped in a
	 * one-element list; deleteReservation and extendReservation follow the same pattern.
	 */
	private ActionResult reserveAppointment(IServerRequest req) {
		XReservedAppointment reservedAppointment = req.getPostBody(XReservedAppointment.class);
		ArrayList<Serializable> container = new ArrayList<Serializable>();
		container.add(reservedAppointment);
		return ServerResponses.toJsonActionResult(appointmentAccessor2.saveReservedAppt(container));
	}

	private ActionResult deleteReservation(IServerRequest req) {
		XReservedAppointment reservedAppointment = req.getPostBody(XReservedAppointment.class);
		ArrayList<Serializable> container = new ArrayList<Serializable>();
		container.add(reservedAppointment);
		return ServerResponses.toJsonActionResult(appointmentAccessor2.deleteReservedAppt(container));
	}

	private ActionResult extendReservation(IServerRequest req) {
		XReservedAppointment reservedAppointment = req.getPostBody(XReservedAppointment.class);
		ArrayList<Serializable> container = new ArrayList<Serializable>();
		container.add(reservedAppointment);
		return ServerResponses.toJsonActionResult(appointmentAccessor2.extendsReservedAppt(container));
	}

	/**
	 * Deletion is carried out as a save of the converted appointment with isDeleted set to true. A
	 * tag is assigned first when the posted appointment has none.
	 */
	private ActionResult deleteappointment(IServerRequest req) {
		CAppointment c = req.getPostBody(CAppointment.class);
		XAppointment x = c.x();
		x.setIsDeleted(Boolean.TRUE);
		if (x.getTag() == null) {
			x.setTag();
		}
		ArrayList<XAppointment> xlist = new ArrayList<>(1);
		xlist.add(x);
		return ServerResponses.toJsonActionResult(appointmentAccessor.saveAppointment(xlist));
	}

	/**
	 * Converts each posted CAppointment to its X form in array order and saves the whole batch in
	 * one accessor call.
	 */
	private ActionResult saveAppointment(IServerRequest req) {
		CAppointment[] clist = req.getPostBody(CAppointment[].class);
		ArrayList<XAppointment> xlist = new ArrayList<>(clist.length);
		for (CAppointment c : clist) {
			xlist.add(c.x());
		}
		return ServerResponses.toJsonActionResult(appointmentAccessor.saveAppointment(xlist));
	}

	private ActionResult saveSchedule(IServerRequest req) {
		CScheduleSaveContainer schedule = req.getPostBody(CScheduleSaveContainer.class);
		// The schedule container supplies its savable objects, and the second argument passed to
		// the accessor's save is always false on this route.
		return ServerResponses.toJsonActionResult(appointmentAccessor2.save(schedule.savable(), false));
	}

	/**
	 * A null criteria set is answered with an error. When the criteria name no patient, the
	 * results span several patients, so every recall is flagged isShowPatient for the client to
	 * display whose recall it is.
	 */
	private ActionResult findPatientRecall(XPatientRecallSearchCriteria criteria) {
		if (criteria != null) {
			List<CPatientRecall> list = CPatientRecall.xToCList(appointmentAccessor.findPatientRecall(criteria));
			if (criteria.patientId == null) {
				for (CPatientRecall x : list) {
					x.isShowPatient = Boolean.TRUE;
				}
			}
			return ServerResponses.toJsonActionResult(list);
		}
		return ServerResponses.ERROR("Invalid arguments");
	}

	private IStatus setPatientStatus(Integer apptId, XPatientStatus status) {
		final IStatus iStatus = appointmentAccessor.setPatientStatus(apptId, status);

		return iStatus;
	}

	private IStatus setAppointmentStatus(Integer apptId, XAppointmentStatus status) {

		final IStatus iStatus = appointmentAccessor.setAppointmentStatus(apptId, status);

		return iStatus;
	}

	/**
	 * Builds one entry for each XPatientStatus value, keyed by the enum name, holding the color
	 * array that the appointment plugin controller returns for that status. The initial capacity
	 * of 8 only sizes the map and does not limit the number of entries.
	 */
	private Map<String, int[]> listPatientStatusColor() {

		final Map<String, int[]> mapPtSt = new HashMap<>(8);

		for (final XPatientStatus ps : XPatientStatus.values()) {
			final int[] color = Application.get().getAppointmentPluginController().getColorByPatientStatus(ps);
			mapPtSt.put(ps.name(), color);
		}

		return mapPtSt;
	}

	/**
	 * Returns every appointment of the patient in the order the accessor gives, with no sorting,
	 * wrapped as an editable list of CAppointment.
	 */
	private ActionResult getAllAppointmentsByPatient(Integer idPatient) {

		final List<XAppointment> res = appointmentAccessor.getAllAppointmentsByPatient(idPatient);
		final CEditableDataObjectList<CAppointment> appList = new CEditableDataObjectList<CAppointment>(res, CAppointment.class);
		return ServerResponses.toJsonActionResult(appList);
	}

	/**
	 * Same wrapping as getAllAppointmentsByPatient, over the accessor's future family appointments
	 * for the patient.
	 */
	private ActionResult findFutureFamillyAppointmentsByPatient(Integer idPatient) {

		final List<XAppointment> res = appointmentAccessor.findFutureFamillyAppointmentsByPatient(idPatient);
		final CEditableDataObjectList<CAppointment> appList = new CEditableDataObjectList<CAppointment>(res, CAppointment.class);
		return ServerResponses.toJsonActionResult(appList);
	}

	/**
	 * Returns the accessor's count object for the patient directly as JSON, with no model
	 * conversion.
	 */
	private ActionResult countPatientRecallAndFutureAppointment(Integer idPatient) {

		final XPatientHaveAppRecall res = appointmentAccessor.countPatientRecallAndFutureAppointment(idPatient);
		return ServerResponses.toJsonActionResult(res);
	}

	private ActionResult findAppointmentsByProfessional(LocalDate day, Integer idProf) {
		// Without an explicit professional, fall back to the session's professional
		if (idProf == null) {
			XBaseProfessionnal sessionProfessionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
			if (sessionProfessionnal == null) {
				return ServerResponses.ERROR("invalid arguments");
			}
			idProf = sessionProfessionnal.getId();
		}

		// Sorting by start time happens in place on the accessor's list before it is wrapped for
		// the client.
		final List<XAppointment> lstAppt = appointmentAccessor.findAppointmentsByProfessional(idProf, day);
		return ServerResponses.toJsonActionResult(new CEditableDataObjectList<CAppointment>(AppointmentController.orderByStartTime(lstAppt), CAppointment.class));
	}

	/**
	 * Returns the UI plugin's result; the /edit route turns false into an error response.
	 */
	public boolean openAppointmentEditor(Integer idProfessionnal) {
		// -1 opens the multi-professional editor, null or 0 the session professional's editor
		if (Integer.valueOf(-1).equals(idProfessionnal)) {
			return Application.get().getApplicationUiPlugin().openAppointmentMultiProfEditor();
		} else if (idProfessionnal == null || idProfessionnal == 0) {
			final XBaseProfessionnal sessionProfessionnal = Application.get().getPersonPluginController().getSessionProfessionnal();
			return Application.get().getApplicationUiPlugin().openAppointmentEditor(sessionProfessionnal);
		} else {
			final XBaseProfessionnal professionnal = Application.get().getPersonPluginController().getBaseProfessionnal(idProfessionnal);
			return Application.get().getApplicationUiPlugin().openAppointmentEditor(professionnal);
		}
	}

	/**
	 * A post body and a "type" query parameter are both required. Only type "CPatientRecall" is
	 * handled: the body is converted to its X form, saved, and the saved object in the result is
	 * replaced by a CPatientRecall so the client gets its own model back. Any other type gets an
	 * error response.
	 */
	public ActionResult save(IServerRequest req) {
		if (req.hasPostBody() && req.hasQueryParam("type")) {

			if ("CPatientRecall".equals(req.getQueryParam("type"))) {
				CPatientRecall data = req.getPostBody(CPatientRecall.class);
				ReturnObject obj = appointmentAccessor.save(data.x());
				obj.setObj(new CPatientRecall((XPatientRecall) obj.getObj()));
				return ServerResponses.toJsonActionResult(obj);
			} else {
				return ServerResponses.ERROR("Sauvegarde non implementer");
			}

		}
		return ServerResponses.ERROR("Invalid arguments");
	}

	/**
	 * "idPatient" is required; the future appointments are sorted in place by start time before
	 * conversion.
	 */
	public ActionResult findFuturAppointmentPatient(IServerRequest req) {
		Integer id = req.getRequiredQueryParam("idPatient", Integer.class);
		final List<XAppointment> lstAppt = appointmentAccessor.findFutureAppointmentsByPatient(id);
		return ServerResponses.toJsonActionResult(new CEditableDataObjectList<CAppointment>(AppointmentController.orderByStartTime(lstAppt), CAppointment.class));
	}

	/**
	 * Mirrors findFuturAppointmentPatient for past appointments, with the same required
	 * "idPatient" and sorting.
	 */
	public ActionResult findPastAppointmentPatient(IServerRequest req) {
		Integer id = req.getRequiredQueryParam("idPatient", Integer.class);
		final List<XAppointment> lstAppt = appointmentAccessor.findPastAppointmentsByPatient(id);
		return ServerResponses.toJsonActionResult(new CEditableDataObjectList<CAppointment>(AppointmentController.orderByStartTime(lstAppt), CAppointment.class));
	}

	/**
	 * Maps each posted entry's key to its data map; a key that appears twice keeps the later
	 * entry. When the accessor answers with a list, it is read as appointments, sorted by start
	 * time and converted to CAppointment models. Any other result is returned untouched.
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	public ReturnObject sendEmails(IServerRequest req) {
		CAppointmentEmailMapping[] data = req.getPostBody(CAppointmentEmailMapping[].class);
		HashMap<String, Map<String, Serializable>> params = new HashMap(data.length);
		for (CAppointmentEmailMapping map : data) {
			params.put(map.key, map.getDataMap());
		}
		ReturnObject ret = appointmentAccessor.sendEmails(params);
		if (ret.getObj() instanceof List) {
			List<XAppointment> lstAppt = (List<XAppointment>) ret.getObj();
			return ServerResponses.OKReturnObject(new CEditableDataObjectList<CAppointment>(AppointmentController.orderByStartTime(lstAppt), CAppointment.class));
		} else {
			return ret;
		}
	}

	/**
	 * Sorts the given list in place and returns that same list; Collections.sort is stable, so
	 * appointments with equal start times keep their relative order. Start times compare as Short
	 * values; for example 900 and 1030 give a negative result, so 900 comes first.
	 */
	public static List<XAppointment> orderByStartTime(List<XAppointment> list) {
		Collections.sort(list, new Comparator<XAppointment>() {
			@Override
			public int compare(final XAppointment o1, final XAppointment o2) {
				int i = 0;
				// If either start time is null, compareTo throws inside the try; the stack trace
				// is printed and the pair is treated as equal because i keeps its value 0.
				try {
					final Short d1 = o1.getStartTime();
					final Short d2 = o2.getStartTime();
					i = d1.compareTo(d2);
				} catch (final Exception e) {
					e.printStackTrace();
				}
				return i;

			}
		});
		return list;
	}

}
