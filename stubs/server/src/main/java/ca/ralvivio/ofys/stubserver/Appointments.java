/*
 * Stand-in for the clinic's records server (not part of this program): the appointments. Held in
 * memory per client: the professionals' days (with their day template: hours, scale, periods),
 * the appointments, the reusable day and week templates and the short holds on a time slot taken
 * while an appointment is being booked. Seeded from the seed file's "appointments" on the first
 * call of a client, on days counted from the server's start (0 that day, 1 the next, in the
 * client's time zone); saves store (new objects get ids), the finds and the agenda blocks read
 * what is stored. The seed's "preferences" give each client its appointment hours, colours, types
 * and period types (preferences()). Also kept here: the patients' recalls (seeded from "recalls",
 * due a number of days after the server's start), the free-space search in the stored days
 * (freeSpaces()) and each appointment's history of changes, which answers CommonAccessor
 * findModificationEntries for the type "appointment", the text messages and appointment
 * confirmations sent to a patient (sendTexto, sendEmails; no SMS or mail gateway: only kept) and
 * the e-mails sent to a patient by the other parts (keepSent; no mail is sent), its history for the
 * type "patient", and what is put on a professional's days (a message with its absence, for one or
 * for all, and the parts on call), which the days' base dates carry.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.today;
import static ca.ralvivio.ofys.stubserver.Records.zone;
import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;

import java.time.Instant;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XModificationEntry;
import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSearchPeriodWebResult;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateDeGardeType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateMessageType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateStatistics2;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentObjects;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPreferredTime;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XSearchPeriodResult;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientHaveAppRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.util1.date.IRelativeDate;
import ca.ralvivio.util1.date.LocalDate;

final class Appointments implements Part
{
	/** The seed file's "appointments". */
	static final class Seed
	{
		List<SeedPreferences> preferences = new ArrayList<>();
		List<SeedDay> days = new ArrayList<>();
		List<SeedAppointment> appointments = new ArrayList<>();
		List<SeedRecall> recalls = new ArrayList<>();
	}

	/**
	 * A client's appointment preferences: the default day hours and scale, the agenda's colours
	 * (by the preferences' field name, e.g. colorDayBackground), the types and period types.
	 */
	static final class SeedPreferences
	{
		String client;
		int startHour;
		int endHour;
		int scale;
		Map<String, int[]> colors = new HashMap<>();
		List<SeedType> types = new ArrayList<>();
		List<SeedType> periodTypes = new ArrayList<>();
	}

	/** An appointment type or a period type. */
	static final class SeedType
	{
		int id;
		String code;
		String french;
		String english;
		int[] color;
		int length;
		boolean isDefault;
		boolean canHaveAppointment = true;
	}

	/** A working day of a professional, day 0 being the day of the client's first call. */
	static final class SeedDay
	{
		String client;
		int professional;
		int day;
		int startHour;
		int endHour;
		int scale;
		List<SeedPeriod> periods = new ArrayList<>();
	}

	/** A period of a seeded day: "HH:mm" to "HH:mm", its period type, site and appointment length. */
	static final class SeedPeriod
	{
		String start;
		String end;
		int type;
		int site;
		int length;
		String name;
	}

	/** An appointment of a seeded patient; start "HH:mm", length in minutes. */
	static final class SeedAppointment
	{
		String client;
		int professional;
		int patient;
		int day;
		String start;
		int length;
		int type;
		int site;
		String note;
	}

	/**
	 * A recall of a seeded patient, due day days after the server's start; priority, preferred
	 * time and status by their names (XPriority, XPreferredTime, XStatus).
	 */
	static final class SeedRecall
	{
		String client;
		int patient;
		int professional;
		int day;
		String reason;
		String priority = "NORMAL";
		String preferredTime = "NONE";
		String status = "NORMAL";
	}

	/** One client's appointments, days, reusable templates, holds and recalls, by id. */
	private static final class Store
	{
		final Map<Integer, XAppointment> appointments = new ConcurrentHashMap<>();
		final Map<Integer, XAppointmentDate> dates = new ConcurrentHashMap<>();
		final Map<Integer, XAppointmentDateTemplate> dateTemplates = new ConcurrentHashMap<>();
		final Map<Integer, XAppointmentWeekTemplate> weekTemplates = new ConcurrentHashMap<>();
		final Map<Integer, XReservedAppointment> reserved = new ConcurrentHashMap<>();
		final Map<Integer, XPatientRecall> recalls = new ConcurrentHashMap<>();
		/** Per appointment id: its creation and changes, oldest first. */
		final Map<Integer, List<XModificationEntry>> history = new ConcurrentHashMap<>();
		/** Per patient id: the text messages and e-mails sent to the patient, oldest first. */
		final Map<Integer, List<XModificationEntry>> texts = new ConcurrentHashMap<>();
		/** Per "day:professional" (professional 0: all of them): the day's message, absences and on-call parts. */
		final Map<String, DayMark> marks = new ConcurrentHashMap<>();
	}

	/** What is put on a professional's day (or everyone's): a message with its absence, the parts of the day on call. */
	private static final class DayMark
	{
		String message;
		EnumSet<XAppointmentDateMessageType> messageTypes = EnumSet.noneOf(XAppointmentDateMessageType.class);
		EnumSet<XAppointmentDateDeGardeType> deGardeTypes = EnumSet.noneOf(XAppointmentDateDeGardeType.class);
	}

	private final Seed seed;
	private final Patients patients;
	private final Map<String, Store> byClient = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	/** The server's start: the seed's days count from its date. */
	private final Instant start = Instant.now();

	Appointments(final JsonObject seed, final Patients patients)
	{
		this.seed = new Gson().fromJson(seed, Seed.class);
		this.patients = patients;
	}

	/**
	 * The client's appointment hours, scale, colours, types and period types from the seed, into
	 * its preferences (what the appointment plugin and the agenda read from the session).
	 */
	XClientPreferences preferences(final String client, final XClientPreferences p)
	{
		for (final SeedPreferences s : seed.preferences)
		{
			if (s.client.equals(client))
			{
				p.appointmentStartHour = s.startHour;
				p.appointmentEndHour = s.endHour;
				p.appointmentBaseTime = s.scale;
				for (final Map.Entry<String, int[]> color : s.colors.entrySet())
				{
					try
					{
						XClientPreferences.class.getField(color.getKey()).set(p, color.getValue());
					}
					catch (final ReflectiveOperationException e)
					{
						throw new IllegalArgumentException("No colour " + color.getKey() + " in the client preferences", e);
					}
				}
				p.appointmentTypes = new EditableDataObjectList<>();
				for (final SeedType t : s.types)
				{
					final XAppointmentType x = new XAppointmentType();
					x.id = t.id;
					x.code = t.code;
					x.french = t.french;
					x.english = t.english;
					x.espanol = t.english;
					x.color = t.color == null ? XAppointmentType.DEFAULT_COLOR : t.color;
					x.duree = (short) t.length;
					x.isDefault = t.isDefault;
					x.setNeutral();
					p.appointmentTypes.add(x);
				}
				p.appointmentPeriodTypes = new EditableDataObjectList<>();
				for (final SeedType t : s.periodTypes)
				{
					final XAppointmentPeriodType x = new XAppointmentPeriodType();
					x.id = t.id;
					x.code = t.code;
					x.french = t.french;
					x.english = t.english;
					x.spanish = t.english;
					x.color = t.color;
					x.duration = t.length;
					x.isDefault = t.isDefault;
					x.canHaveAppointment = t.canHaveAppointment;
					x.setNeutral();
					p.appointmentPeriodTypes.add(x);
				}
			}
		}
		return p;
	}

	/**
	 * One call of AppointmentAccessor, or CommonAccessor findModificationEntries of an
	 * appointment; null when the endpoint (or the history's type) is unknown here.
	 */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "AppointmentAccessor/getAppointmentCompleteDateContainer":
				return ok(block(session, body, true, true));
			case "AppointmentAccessor/getAppointmentAppointmentDates":
				return ok(block(session, body, true, false));
			case "AppointmentAccessor/getAppointmentBaseAppointmentDates":
				return ok(block(session, body, false, false));
			case "AppointmentAccessor/getAppointmentAppointmentDatesDeGarde":
				return ok(onCallDays(session, Records.integer(body, "cacheStart")));
			case "AppointmentAccessor/changeAppointmentDateMessage":
				final XAppointmentDateMessageType messageType = XAppointmentDateMessageType.from(Records.integer(body, "messageType"));
				return mark(session, Records.string(body, "dates"), Records.string(body, "profs"), true, m ->
				{
					m.message = Records.isBlank(Records.string(body, "message")) ? null : Records.string(body, "message");
					m.messageTypes = messageType == null ? EnumSet.noneOf(XAppointmentDateMessageType.class) : EnumSet.of(messageType);
				});
			case "AppointmentAccessor/changeAppointmentDateDeGardeTypes":
			case "AppointmentAccessor/changeAppointmentDateDeGardeType":
				final EnumSet<XAppointmentDateDeGardeType> onCall = EnumSet.noneOf(XAppointmentDateDeGardeType.class);
				for (final Integer value : endpoint.endsWith("Types") ? ids(Records.string(body, "deGardeTypes")) : ids(Records.string(body, "deGardeType")))
				{
					if (XAppointmentDateDeGardeType.from(value) == null)
					{
						return error("No on-call type " + value);
					}
					onCall.add(XAppointmentDateDeGardeType.from(value));
				}
				return mark(session, Records.string(body, "dates"), Records.string(body, "profs"), false, m -> m.deGardeTypes = onCall);
			case "AppointmentAccessor/sendEmails":
				return sendEmails(session, (Map<?, ?>) Records.object(body, "dataObject"));
			case "AppointmentAccessor/getProfessionalsWithSchedule":
				return ok(professionalsWithSchedule(session, Records.integer(body, "thedate")));
			case "AppointmentAccessor/findAppointmentsByProfessional":
				return ok(find(session, a -> !deleted(a) && a.getIdProfessionals().contains(Records.integer(body, "id"))
						&& a.getDate().dayFrom1970 == Records.integer(body, "date1970"), null));
			case "AppointmentAccessor/findTodayAppointmentsByPatient":
				return ok(find(session, a -> !deleted(a) && hasPatient(a, Records.integer(body, "id")) && a.getDate().dayFrom1970 == today(session), null));
			case "AppointmentAccessor/findFutureAppointmentsByPatient":
				return ok(find(session, a -> hasPatient(a, Records.integer(body, "id")) && future(session, a), Records.integer(body, "limit")));
			case "AppointmentAccessor/findPastAppointmentsByPatient":
				final ArrayList<XAppointment> past = find(session, a -> hasPatient(a, Records.integer(body, "id")) && !future(session, a), null);
				past.sort(Comparator.comparing((XAppointment a) -> a.getDate()).thenComparing(a -> a.getStartTime()).reversed());
				final Integer limit = Records.integer(body, "limit");
				return ok(limit == null || past.size() <= limit ? past : new ArrayList<>(past.subList(0, limit)));
			case "AppointmentAccessor/findAllAppointmentsByPatient":
				return ok(find(session, a -> hasPatient(a, Records.integer(body, "id")), null));
			case "AppointmentAccessor/findFutureFamillyAppointmentsByPatient":
				// No families are kept: nobody else's appointments belong to the patient's family.
				return ok(new ArrayList<XAppointment>());
			case "AppointmentAccessor/countPatientRecallAndFutureAppointment":
				return ok(new XPatientHaveAppRecall(!find(session, a -> !deleted(a) && hasPatient(a, Records.integer(body, "id")) && future(session, a), null).isEmpty(),
						stored(session).recalls.values().stream().anyMatch(r -> open(r) && ofPatient(r, Records.integer(body, "id")))));
			case "AppointmentAccessor/suppressPatientRecallAndFutureAppointment":
				// A patient deleted with its future appointments and its open recalls.
				for (final XAppointment a : find(session, a -> !deleted(a) && hasPatient(a, Records.integer(body, "id")) && future(session, a), null))
				{
					changed(session, a.getId(), x -> x.isDeleted.plain_set(Boolean.TRUE));
				}
				stored(session).recalls.values().removeIf(r -> open(r) && ofPatient(r, Records.integer(body, "id")));
				return ok(null);
			case "AppointmentAccessor/findPatientRecall":
				return ok(recalls(session, (XPatientRecallSearchCriteria) Records.object(body, "dataObject")));
			case "AppointmentAccessor/changePatientRecallStatus":
				final XStatus newStatus = XStatus.from(Records.integer(body, "newStatus"));
				return newStatus == null ? error(new Status(IStatus.Severity.ERROR, "No recall status " + Records.integer(body, "newStatus")))
						: recallChanged(session, Records.integer(body, "id"), r -> r.status = newStatus);
			case "AppointmentAccessor/setPatientRecallNote":
				return recallChanged(session, Records.integer(body, "id"), r -> r.reason = Records.string(body, "note") == null ? "" : Records.string(body, "note"));
			case "AppointmentAccessor/delete":
				final Object gone = Records.object(body, "dataObject");
				if (!(gone instanceof XPatientRecall) || ((XPatientRecall) gone).getId() == null || stored(session).recalls.remove(((XPatientRecall) gone).getId()) == null)
				{
					return error(new Status(IStatus.Severity.ERROR, "Not kept here: " + gone));
				}
				return ok(null);
			case "AppointmentAccessor/findAvailableAppointmentSpaces":
				return freeSpaces(session, (XSearchPeriodCriteria) Records.object(body, "dataObject"));
			case "AppointmentAccessor/sendTexto":
				return sendText(session, (Map<?, ?>) Records.object(body, "dataObject"));
			case "CommonAccessor/findModificationEntries":
				if (!"appointment".equals(Records.string(body, "type")) && !"patient".equals(Records.string(body, "type")))
				{
					return null;
				}
				final List<XModificationEntry> entries = ("patient".equals(Records.string(body, "type")) ? stored(session).texts : stored(session).history).get(Records.integer(body, "id"));
				return ok(entries == null ? new ArrayList<XModificationEntry>() : new ArrayList<>(entries));
			case "AppointmentAccessor/getAppointmentObjects":
				return ok(objects(session, (XAppointmentObjects) Records.object(body, "dataObject")));
			case "AppointmentAccessor/save":
				return save(session, Records.object(body, "dataObject"));
			case "AppointmentAccessor/setPatientStatus":
				return changed(session, Records.integer(body, "appointmentId"), a -> patientStatus(session, a, XPatientStatus.from(Records.integer(body, "statusId"))));
			case "AppointmentAccessor/setAppointmentStatus":
				return changed(session, Records.integer(body, "appointmentId"), a -> a.status.plain_set(XAppointmentStatus.from(Records.integer(body, "statusId"))));
			case "AppointmentAccessor/setPatientArrived":
				return changed(session, Records.integer(body, "id"), a -> patientStatus(session, a, XPatientStatus.ARRIVED));
			case "AppointmentAccessor/setPatientSeen":
				return changed(session, Records.integer(body, "id"), a -> patientStatus(session, a, XPatientStatus.SEEN));
			case "AppointmentAccessor/saveReservedAppt":
			case "AppointmentAccessor/extendsReservedAppt":
				return ok(hold(session, (List<?>) Records.object(body, "dataObject")));
			case "AppointmentAccessor/deleteReservedAppt":
				for (final Object o : (List<?>) Records.object(body, "dataObject"))
				{
					if (o instanceof XReservedAppointment && ((XReservedAppointment) o).id != null)
					{
						stored(session).reserved.remove(((XReservedAppointment) o).id);
					}
				}
				return ok(null);
			default:
				return null;
		}
	}

	/**
	 * The days, templates, appointments and holds of the professionals sent (none: all) from
	 * cacheStart to cacheEnd; only the days' base dates (with their statistics) unless dates.
	 */
	private XAppointmentCompleteDataContainer block(final XSession session, final JsonObject body, final boolean dates, final boolean templates)
	{
		final Store store = stored(session);
		final XAppointmentCompleteDataContainer c = new XAppointmentCompleteDataContainer();
		c.cacheStart = Records.integer(body, "cacheStart");
		c.cacheEnd = Records.integer(body, "cacheEnd");
		final Set<Integer> professionals = ids(Records.string(body, "professionalIds"));
		for (final XAppointmentDate d : store.dates.values())
		{
			if (!Boolean.TRUE.equals(d.isDeleted()) && in(c, d.getDate()) && (professionals.isEmpty() || professionals.contains(d.getProfessional())))
			{
				if (dates)
				{
					c.appointmentDates.add(d);
				}
				c.baseAppointmentDates.add(base(store, d));
			}
		}
		if (dates)
		{
			for (final XAppointment a : store.appointments.values())
			{
				if (in(c, a.getDate()) && (professionals.isEmpty() || a.getIdProfessionals().stream().anyMatch(professionals::contains)))
				{
					c.appointments.add(a);
				}
			}
			for (final Iterator<XReservedAppointment> i = store.reserved.values().iterator(); i.hasNext();)
			{
				final XReservedAppointment r = i.next();
				if (r.isExpired())
				{
					i.remove();
				}
				else if (in(c, r.date) && (professionals.isEmpty() || professionals.contains(r.idProfessional)))
				{
					c.reservedAppointments.add(r);
				}
			}
		}
		if (templates)
		{
			for (final XAppointmentDateTemplate t : store.dateTemplates.values())
			{
				if (t.getProfessionnal() == null || professionals.isEmpty() || professionals.contains(t.getProfessionnal()))
				{
					c.appointmentDateTemplates.add(t);
				}
			}
			for (final XAppointmentWeekTemplate t : store.weekTemplates.values())
			{
				c.appointmentWeekTemplates.add(t);
			}
		}
		return c;
	}

	/** The day's base date, with the statistics of its open periods and its appointments. */
	private static XBaseAppointmentDate base(final Store store, final XAppointmentDate d)
	{
		final XBaseAppointmentDate base = new XBaseAppointmentDate(d);
		final List<XAppointmentDateStatistics2.Period> periods = new ArrayList<>();
		if (d.getDateTemplate() != null)
		{
			for (final XAppointmentPeriod p : d.getDateTemplate().getPeriods())
			{
				final XAppointmentDateStatistics2.Period s = new XAppointmentDateStatistics2.Period();
				s.id = p.getId() == null ? 0 : p.getId();
				s.startTime = p.getStartTime();
				s.endTime = p.getEndTime();
				s.defaultAppointmentLength = p.getDefaultLength() == null ? 0 : p.getDefaultLength();
				s.idType = p.getAppointmentPeriodType() == null ? 0 : p.getAppointmentPeriodType();
				s.isClosed = p.isClosed();
				periods.add(s);
			}
		}
		final List<XAppointmentDateStatistics2.Appointment> appointments = new ArrayList<>();
		for (final XAppointment a : store.appointments.values())
		{
			if (!deleted(a) && a.getDate().equals(d.getDate()) && a.getIdProfessionals().contains(d.getProfessional()))
			{
				final XAppointmentDateStatistics2.Appointment s = new XAppointmentDateStatistics2.Appointment();
				s.id = a.getId();
				s.startTime = a.getStartTime();
				s.endTime = a.getEndTime();
				s.status = a.getStatus();
				s.patientStatus = a.getPatientStatus();
				appointments.add(s);
			}
		}
		base.setStatistic(new XAppointmentDateStatistics2(d.getProfessional(), d.getId(), d.getDate(), appointments, periods));
		final DayMark own = store.marks.get(d.getDate().dayFrom1970 + ":" + d.getProfessional());
		final DayMark all = store.marks.get(d.getDate().dayFrom1970 + ":0");
		if (own != null)
		{
			base.setMessage(own.message);
			base.setMessageTypes(EnumSet.copyOf(own.messageTypes));
			base.setDeGardeTypes(EnumSet.copyOf(own.deGardeTypes));
		}
		if (all != null)
		{
			base.setMessageAll(all.message);
			base.setMessageTypesAll(EnumSet.copyOf(all.messageTypes));
		}
		return base;
	}

	private ArrayList<Integer> professionalsWithSchedule(final XSession session, final Integer day)
	{
		final Set<Integer> found = new HashSet<>();
		for (final XAppointmentDate d : stored(session).dates.values())
		{
			if (!Boolean.TRUE.equals(d.isDeleted()) && day != null && d.getDate().dayFrom1970 == day)
			{
				found.add(d.getProfessional());
			}
		}
		return new ArrayList<>(found);
	}

	/**
	 * The free spaces the agenda's searches ask for, earliest first, at most limit of them (all
	 * when none). Looked for in the stored days of the professionals asked for (all when none),
	 * from fromDate (on that day from fromDateAfterHour; datePrecision days either side of it when
	 * set) to toDate (on that day until toDateBeforeHour), never before now; on the days of the
	 * week asked for (1 Sunday to 7 Saturday); from afterHour to beforeHour (minutes of the day);
	 * in the open periods of a type that takes appointments, of the types and at the sites asked
	 * for (a period of no site: any site; web searches: its web booking on); a day without periods
	 * (e.g. one made for a day message) has none open. A space lasts spaceLength minutes (else the
	 * period's appointment length, else the day's scale), starts on the period's grid and overlaps
	 * no absence put on the day (absent()), no appointment of the professional (neither deleted
	 * nor cancelled) nor an unexpired hold.
	 * No families are kept: a family search looks for one space. The professional groups are not
	 * known here: asking for one is refused.
	 */
	private ReturnObject freeSpaces(final XSession session, final XSearchPeriodCriteria c)
	{
		if (c == null)
		{
			return error(new Status(IStatus.Severity.ERROR, "No search criteria"));
		}
		if (c.professionnalGroups != null && !c.professionnalGroups.isEmpty())
		{
			return error(new Status(IStatus.Severity.ERROR, "The professional groups are not kept with the appointments"));
		}
		final Store store = stored(session);
		final int today = today(session);
		final LocalTime clock = LocalTime.now(zone(session));
		final int now = clock.getHour() * 60 + clock.getMinute();
		final int precision = c.datePrecision == null ? 0 : c.datePrecision;
		final Integer first = c.fromDate == null ? null : c.fromDate.dayFrom1970 - precision;
		final Integer last = c.toDate != null ? Integer.valueOf(c.toDate.dayFrom1970) : c.fromDate != null && c.datePrecision != null ? c.fromDate.dayFrom1970 + precision : null;
		final Map<Integer, XAppointmentPeriodType> types = new HashMap<>();
		if (session.getClientPreferences().appointmentPeriodTypes != null)
		{
			for (final XAppointmentPeriodType t : session.getClientPreferences().appointmentPeriodTypes)
			{
				types.put(t.getId(), t);
			}
		}
		final List<XSearchPeriodWebResult> found = new ArrayList<>();
		for (final XAppointmentDate d : store.dates.values())
		{
			final int day = d.getDate().dayFrom1970;
			if (Boolean.TRUE.equals(d.isDeleted()) || d.getDateTemplate() == null || day < today || first != null && day < first || last != null && day > last
					|| c.professionnals != null && !c.professionnals.isEmpty() && !c.professionnals.contains(d.getProfessional())
					|| c.dayOfWeeks != null && !c.dayOfWeeks.isEmpty() && !c.dayOfWeeks.contains((int) d.getDate().dayOfWeek))
			{
				continue;
			}
			final XAppointmentDateTemplate t = d.getDateTemplate();
			for (final XAppointmentPeriod p : t.getPeriods())
			{
				final XAppointmentPeriodType type = p.getAppointmentPeriodType() == null ? null : types.get(p.getAppointmentPeriodType());
				if (p.isClosed() || type != null && Boolean.FALSE.equals(type.getCanHaveAppointment())
						|| c.periodTypes != null && !c.periodTypes.isEmpty() && !c.periodTypes.contains(p.getAppointmentPeriodType())
						|| c.sites != null && !c.sites.isEmpty() && p.getIdSite() != null && !c.sites.contains(p.getIdSite())
						|| Boolean.TRUE.equals(c.sofyEnabled) && !p.isSofyEnabled())
				{
					continue;
				}
				final int step = p.getDefaultLength() != null && p.getDefaultLength() > 0 ? p.getDefaultLength() : t.getScale();
				final int length = c.spaceLength != null && c.spaceLength > 0 ? c.spaceLength : step;
				for (int start = p.getStartTime(); start + length <= p.getEndTime(); start += step)
				{
					final int end = start + length;
					if (day == today && start < now
							|| c.fromDate != null && day == c.fromDate.dayFrom1970 && c.fromDateAfterHour != null && start < c.fromDateAfterHour
							|| c.toDate != null && day == c.toDate.dayFrom1970 && c.toDateBeforeHour != null && end > c.toDateBeforeHour
							|| c.afterHour != null && start < c.afterHour || c.beforeHour != null && end > c.beforeHour
							|| absent(store, d, start, end) || taken(store, d, start, end))
					{
						continue;
					}
					final XSearchPeriodWebResult r = new XSearchPeriodWebResult();
					r.date = day;
					r.startTime = (short) start;
					r.endTime = (short) end;
					r.idProfessionnal = d.getProfessional();
					r.idAppointmentDateAnchor = d.getId();
					r.idSite = p.getIdSite() == null ? 0 : p.getIdSite();
					r.appPerType = p.getAppointmentPeriodType() == null ? 0 : p.getAppointmentPeriodType();
					r.idPeriodType = r.appPerType;
					r.appPerTypeNameFr = type == null ? null : type.getFrench();
					r.appPerTypeNameEn = type == null ? null : type.getEnglish();
					r.name = p.getNomPeriod();
					found.add(r);
				}
			}
		}
		found.sort(Comparator.comparingInt((XSearchPeriodResult r) -> r.date).thenComparingInt(r -> r.startTime).thenComparingInt(r -> r.idProfessionnal));
		return ok(new ArrayList<XSearchPeriodResult>(c.limit == null || found.size() <= c.limit ? found : found.subList(0, c.limit)));
	}

	/**
	 * An absence put on the day (DayMark, the professional's or everyone's) over the time: all day,
	 * the morning (before noon), the afternoon (noon to 18:00) or the evening (from 18:00), the
	 * parts the program's day lists split the day in.
	 */
	private static boolean absent(final Store store, final XAppointmentDate d, final int start, final int end)
	{
		final EnumSet<XAppointmentDateMessageType> types = EnumSet.noneOf(XAppointmentDateMessageType.class);
		for (final String key : List.of(d.getDate().dayFrom1970 + ":" + d.getProfessional(), d.getDate().dayFrom1970 + ":0"))
		{
			if (store.marks.containsKey(key))
			{
				types.addAll(store.marks.get(key).messageTypes);
			}
		}
		return types.contains(XAppointmentDateMessageType.ABSENT_ALL_DAY) || types.contains(XAppointmentDateMessageType.ABSENT_AM) && start < 720
				|| types.contains(XAppointmentDateMessageType.ABSENT_PM) && start < 1080 && end > 720 || types.contains(XAppointmentDateMessageType.ABSENT_EVE) && end > 1080;
	}

	/** An appointment of the day's professional (neither deleted nor cancelled) or a hold over the time. */
	private static boolean taken(final Store store, final XAppointmentDate d, final int start, final int end)
	{
		for (final XAppointment a : store.appointments.values())
		{
			if (!deleted(a) && !Boolean.TRUE.equals(a.getCancelled()) && d.getDate().equals(a.getDate()) && a.getIdProfessionals().contains(d.getProfessional())
					&& a.getStartTime() < end && start < a.getEndTime())
			{
				return true;
			}
		}
		for (final XReservedAppointment r : store.reserved.values())
		{
			if (!r.isExpired() && d.getProfessional().equals(r.idProfessional) && d.getDate().equals(r.date) && r.startTime < end && start < r.endTime)
			{
				return true;
			}
		}
		return false;
	}

	/** The stored appointments that meet the test, by date and start; at most limit of them. */
	private ArrayList<XAppointment> find(final XSession session, final java.util.function.Predicate<XAppointment> test, final Integer limit)
	{
		final ArrayList<XAppointment> found = new ArrayList<>();
		for (final XAppointment a : stored(session).appointments.values())
		{
			if (test.test(a))
			{
				found.add(a);
			}
		}
		found.sort(Comparator.comparing((XAppointment a) -> a.getDate()).thenComparing(a -> a.getStartTime()).thenComparing(a -> a.getId()));
		return limit == null || found.size() <= limit ? found : new ArrayList<>(found.subList(0, limit));
	}

	/** The patient's stored appointments, not deleted, by date (the advanced search reads them). */
	List<XAppointment> ofPatient(final XSession session, final Integer patient)
	{
		return find(session, a -> !deleted(a) && hasPatient(a, patient), null);
	}

	/** The stored versions of the appointments and days asked for (by id). */
	private XAppointmentObjects objects(final XSession session, final XAppointmentObjects asked)
	{
		final Store store = stored(session);
		final XAppointmentObjects found = new XAppointmentObjects();
		for (final XAppointment a : asked.getAppointments())
		{
			if (a.getId() != null && store.appointments.containsKey(a.getId()))
			{
				found.getAppointments().add(store.appointments.get(a.getId()));
			}
		}
		for (final XAppointmentDate d : asked.getAppointmentDates())
		{
			if (d.getId() != null && store.dates.containsKey(d.getId()))
			{
				found.getAppointmentDates().add(store.dates.get(d.getId()));
			}
		}
		for (final XAppointmentDateTemplate t : asked.getAppointmentDateTemplates())
		{
			if (t.getId() != null && store.dateTemplates.containsKey(t.getId()))
			{
				found.getAppointmentDateTemplates().add(store.dateTemplates.get(t.getId()));
			}
		}
		for (final XAppointmentWeekTemplate t : asked.getAppointmentWeekTemplates())
		{
			if (t.getId() != null && store.weekTemplates.containsKey(t.getId()))
			{
				found.getAppointmentWeekTemplates().add(store.weekTemplates.get(t.getId()));
			}
		}
		return found;
	}

	/**
	 * Stores what the agenda saves: a list (answered with an XObjectContainer of the objects sent,
	 * as stored; nothing else goes in: the dashboard casts each to XAppointment), one appointment
	 * or one recall (the recall editor).
	 */
	private ReturnObject save(final XSession session, final Object sent)
	{
		final Store store = stored(session);
		synchronized (store)
		{
			if (sent instanceof XAppointment)
			{
				final XObjectContainer saved = new XObjectContainer();
				final IStatus status = saveAppointment(session, store, (XAppointment) sent, saved);
				return status != null ? error(status) : ok((XAppointment) sent);
			}
			if (sent instanceof XPatientRecall)
			{
				return saveRecall(session, store, (XPatientRecall) sent);
			}
			if (!(sent instanceof List))
			{
				return error(new Status(IStatus.Severity.ERROR, "Not kept here: " + (sent == null ? null : sent.getClass().getSimpleName())));
			}
			final XObjectContainer saved = new XObjectContainer();
			// The days first: the appointments sent with them point at them.
			for (final Object o : (List<?>) sent)
			{
				if (o instanceof XAppointmentDate)
				{
					final XAppointmentDate d = (XAppointmentDate) o;
					if (d.getId() == null)
					{
						d.setId(nextId.getAndIncrement());
					}
					settleTemplate(d.getDateTemplate());
					store.dates.put(d.getId(), settle(d));
					saved.add(d);
				}
				else if (o instanceof XAppointmentDateTemplate)
				{
					final XAppointmentDateTemplate t = (XAppointmentDateTemplate) o;
					settleTemplate(t);
					if (t.getIsDeleted())
					{
						store.dateTemplates.remove(t.getId());
					}
					else
					{
						store.dateTemplates.put(t.getId(), t);
					}
					saved.add(t);
				}
				else if (o instanceof XAppointmentWeekTemplate)
				{
					final XAppointmentWeekTemplate t = (XAppointmentWeekTemplate) o;
					if (t.getId() == null)
					{
						// Kryo leaves a received week's properties without their owner: set it plain.
						t.id.plain_set(nextId.getAndIncrement());
					}
					for (final XAppointmentDateTemplate day : t.getWeek())
					{
						settleTemplate(day);
					}
					if (t.getIsDeleted())
					{
						store.weekTemplates.remove(t.getId());
					}
					else
					{
						store.weekTemplates.put(t.getId(), settle(t));
					}
					saved.add(t);
				}
			}
			for (final Object o : (List<?>) sent)
			{
				if (o instanceof XAppointment)
				{
					final IStatus status = saveAppointment(session, store, (XAppointment) o, saved);
					if (status != null)
					{
						return error(status);
					}
				}
				else if (o instanceof XReservedAppointment)
				{
					for (final IMinimalEditableDataObject r : hold(session, List.of(o)))
					{
						saved.add(r);
					}
				}
			}
			return ok(saved);
		}
	}

	/**
	 * Stores one appointment (a new one gets an id) on the stored day of its date and
	 * professional, made from the client's default hours when there is none; the patients are
	 * the stored ones. Null when stored, else what stopped it.
	 */
	private IStatus saveAppointment(final XSession session, final Store store, final XAppointment a, final XObjectContainer saved)
	{
		if (a.getDate() == null || a.getIdProfessionals().isEmpty() && a.getIdProfessional() == null)
		{
			return new Status(IStatus.Severity.ERROR, "An appointment needs a date and a professional");
		}
		if (a.getId() == null)
		{
			a.id.plain_set(nextId.getAndIncrement());
			a.setDateCreated(System.currentTimeMillis());
		}
		else if (!store.appointments.containsKey(a.getId()))
		{
			return new Status(IStatus.Severity.ERROR, "No appointment " + a.getId());
		}
		final XAppointment before = store.appointments.get(a.getId());
		final Map<String, String> old = before == null ? null : fields(before);
		if (a.getIdProfessional() == null)
		{
			a.idProfessional.plain_set(a.getIdProfessionals().iterator().next());
		}
		a.getIdProfessionals().add(a.getIdProfessional());
		final XAppointmentDate day = day(session, store, a.getDate(), a.getIdProfessional());
		a.idAppointmentDate.plain_set(day.getId());
		final List<XPatient> people = a.getPatients();
		for (int i = 0; i < people.size(); i++)
		{
			final XPatient known = patients.byId(session, people.get(i).getId());
			if (known != null)
			{
				people.set(i, known);
			}
			else
			{
				people.get(i).setNeutral();
			}
		}
		a.nameUser.plain_set(session.getUser().name);
		a.dateEntryLast.plain_set(System.currentTimeMillis());
		// The holds taken on its time while it was being booked have served.
		store.reserved.values().removeIf(r -> a.getIdProfessionals().contains(r.idProfessional) && a.getDate().equals(r.date)
				&& r.startTime < a.getEndTime() && a.getStartTime() < r.endTime);
		store.appointments.put(a.getId(), settle(a));
		noteChange(session, store, a, old);
		saved.add(a);
		return null;
	}

	/**
	 * Stores one recall (a new one gets an id) of a stored patient, answered with the recall as
	 * stored.
	 */
	private ReturnObject saveRecall(final XSession session, final Store store, final XPatientRecall r)
	{
		final XPatient patient = r.getPatient() == null ? null : patients.byId(session, r.getPatient().getId());
		if (patient == null)
		{
			return error(new Status(IStatus.Severity.ERROR, "A recall needs a stored patient"));
		}
		if (r.getId() == null)
		{
			r.id = nextId.getAndIncrement();
		}
		else if (!store.recalls.containsKey(r.getId()))
		{
			return error(new Status(IStatus.Severity.ERROR, "No recall " + r.getId()));
		}
		r.patient = patient;
		store.recalls.put(r.getId(), settle(r));
		return ok(r);
	}

	/** The change made to the stored recall, answered with the recall. */
	private ReturnObject recallChanged(final XSession session, final Integer id, final java.util.function.Consumer<XPatientRecall> change)
	{
		final XPatientRecall r = id == null ? null : stored(session).recalls.get(id);
		if (r == null)
		{
			return error(new Status(IStatus.Severity.ERROR, "No recall " + id));
		}
		synchronized (r)
		{
			change.accept(r);
			settle(r);
		}
		return ok(r);
	}

	/**
	 * The stored recalls that meet every criterion set (dates inclusive; the note is found in the
	 * reason; labels: any of them, or all when mustHaveAllLabels), by recall date then creation.
	 */
	private ArrayList<XPatientRecall> recalls(final XSession session, final XPatientRecallSearchCriteria c)
	{
		final ArrayList<XPatientRecall> found = new ArrayList<>();
		for (final XPatientRecall r : stored(session).recalls.values())
		{
			if ((c.professionnalId == null || c.professionnalId.equals(r.getProfessionnal()))
					&& (c.patientId == null || ofPatient(r, c.patientId))
					&& within(r.getDateCreated(), c.dateCreatedStart, c.dateCreatedEnd)
					&& within(r.getDateRecall(), c.dateRecallStart, c.dateRecallEnd)
					&& (c.note == null || c.note.isBlank() || r.getReason() != null && r.getReason().toLowerCase().contains(c.note.trim().toLowerCase()))
					&& (c.priority == null || c.priority == r.getPriority())
					&& (c.status == null || c.status.isEmpty() || c.status.contains(r.getStatus()))
					&& (c.preferredTime == null || c.preferredTime == r.getPreferredTime())
					&& hasLabels(r, c.labels, Boolean.TRUE.equals(c.mustHaveAllLabels)))
			{
				found.add(r);
			}
		}
		java.util.Collections.sort(found);
		return found;
	}

	/** No bound set, or the date set and within the bounds given. */
	private static boolean within(final LocalDate date, final IRelativeDate from, final IRelativeDate to)
	{
		if (from == null && to == null)
		{
			return true;
		}
		return date != null && (from == null || date.afterOrEquals(from.toAbsoluteDate())) && (to == null || date.beforeOrEquals(to.toAbsoluteDate()));
	}

	private static boolean hasLabels(final XPatientRecall r, final List<XLabelDef> wanted, final boolean all)
	{
		if (wanted == null || wanted.isEmpty())
		{
			return true;
		}
		final Set<Integer> has = new HashSet<>();
		if (r.getLabels() != null)
		{
			for (final XLabelDef l : r.getLabels())
			{
				has.add(l.getId());
			}
		}
		return all ? wanted.stream().allMatch(l -> has.contains(l.getId())) : wanted.stream().anyMatch(l -> has.contains(l.getId()));
	}

	/** Still to be acted on: neither cancelled nor answered by an appointment. */
	private static boolean open(final XPatientRecall r)
	{
		return r.getStatus() == XStatus.NORMAL || r.getStatus() == XStatus.CLIENT_NOT_REACHED;
	}

	private static boolean ofPatient(final XPatientRecall r, final Integer patient)
	{
		return patient != null && r.getPatient() != null && patient.equals(r.getPatient().getId());
	}

	/** The stored day of the professional, made when there is none. */
	private XAppointmentDate day(final XSession session, final Store store, final LocalDate date, final Integer professional)
	{
		for (final XAppointmentDate d : store.dates.values())
		{
			if (!Boolean.TRUE.equals(d.isDeleted()) && d.getDate().equals(date) && d.getProfessional().equals(professional))
			{
				return d;
			}
		}
		final XClientPreferences p = session.getClientPreferences();
		final XAppointmentDate d = newDay(date, professional, hour(p.appointmentStartHour, 8), hour(p.appointmentEndHour, 17), hour(p.appointmentBaseTime, 15));
		store.dates.put(d.getId(), d);
		return d;
	}

	private static int hour(final Integer value, final int otherwise)
	{
		return value == null ? otherwise : value;
	}

	private XAppointmentDate newDay(final LocalDate date, final Integer professional, final int startHour, final int endHour, final int scale)
	{
		final XAppointmentDateTemplate t = new XAppointmentDateTemplate();
		t.id.plain_set(nextId.getAndIncrement());
		t.professionnal.plain_set(professional);
		t.isReusable.plain_set(false);
		t.startHour.plain_set((short) startHour);
		t.endHour.plain_set((short) endHour);
		t.scale.plain_set((short) scale);
		t.setNeutral();
		final XAppointmentDate d = new XAppointmentDate();
		d.id.plain_set(nextId.getAndIncrement());
		d.date.plain_set(date);
		d.professionnal.plain_set(professional);
		d.dateTemplate.plain_set(t);
		d.setVersion(1);
		d.setNeutral();
		return d;
	}

	/** A template as stored: its id, its periods without the removed ones, new periods with ids. */
	private void settleTemplate(final XAppointmentDateTemplate t)
	{
		if (t == null)
		{
			return;
		}
		if (t.getId() == null)
		{
			t.setId(nextId.getAndIncrement());
		}
		for (final Iterator<XAppointmentPeriod> i = t.getPeriods().iterator(); i.hasNext();)
		{
			final XAppointmentPeriod p = i.next();
			if (ModificationStatusManager.deleted.contains(p.getModificationStatus()))
			{
				i.remove();
				continue;
			}
			if (p.getId() == null)
			{
				p.setId(nextId.getAndIncrement());
			}
			p.setNeutral();
		}
		settle(t);
	}

	/** Unchanged again, one version further. */
	private static <T extends EditableDataObject> T settle(final T o)
	{
		o.setVersion(o.getVersion() == null ? 1 : o.getVersion() + 1);
		o.setNeutral();
		return o;
	}

	/** The change made to the stored appointment, answered with the appointment. */
	private ReturnObject changed(final XSession session, final Integer id, final java.util.function.Consumer<XAppointment> change)
	{
		final XAppointment a = id == null ? null : stored(session).appointments.get(id);
		if (a == null)
		{
			return error(new Status(IStatus.Severity.ERROR, "No appointment " + id));
		}
		final Store store = stored(session);
		synchronized (a)
		{
			final Map<String, String> old = fields(a);
			change.accept(a);
			a.dateEntryLast.plain_set(System.currentTimeMillis());
			settle(a);
			noteChange(session, store, a, old);
		}
		return ok(a);
	}

	/**
	 * The appointment's fields the booking window's history shows, by the names it knows (times in
	 * minutes, flags 1 or 0, statuses and types by their number, the day as yyyy-MM-dd); null
	 * for a field not set.
	 */
	private static Map<String, String> fields(final XAppointment a)
	{
		final Map<String, String> f = new java.util.LinkedHashMap<>();
		f.put("date", a.getDate() == null ? null : java.time.LocalDate.ofEpochDay(a.getDate().dayFrom1970).toString());
		f.put("start_time", text(a.getStartTime()));
		f.put("end_time", text(a.getEndTime()));
		f.put("arrived_time", text(a.getArrivedTime()));
		f.put("seen_time", text(a.getSeenTime()));
		f.put("status", a.getStatus() == null ? null : String.valueOf(a.getStatus().getValue()));
		f.put("patient_status", a.getPatientStatus() == null ? null : String.valueOf(a.getPatientStatus().getValue()));
		f.put("id_appointment_type", text(a.getTypeAppointment()));
		f.put("consultation_reason", a.getConsultationReason());
		f.put("note", a.getNote());
		f.put("id_professionnal_referer_anchor", text(a.getProfessionnalReferer()));
		f.put("was_prof_name_hidden", flag(a.getWasProfNameHidden()));
		f.put("is_deleted", flag(a.getIsDeleted()));
		f.put("is_annual_exam", flag(a.getIsAnnualExam()));
		f.put("is_confidential", flag(a.getIsConfidential()));
		f.put("cancelled", flag(a.getCancelled()));
		f.put("cancelled_by", a.getCancelledBy() == null ? null : String.valueOf(a.getCancelledBy().getValue()));
		f.put("cancelled_date", text(a.getCancelledDate()));
		return f;
	}

	private static String text(final Object value)
	{
		return value == null ? null : String.valueOf(value);
	}

	private static String flag(final Boolean value)
	{
		return value == null ? null : value ? "1" : "0";
	}

	/**
	 * Adds to the appointment's history who changed it and when: its creation (no fields) when
	 * old is null, else each field changed as "old~>new" (the window shows the part after "~>";
	 * a field emptied is left out, it would show nothing).
	 */
	private void noteChange(final XSession session, final Store store, final XAppointment a, final Map<String, String> old)
	{
		final JsonObject entry = new JsonObject();
		entry.addProperty("id", nextId.getAndIncrement());
		entry.addProperty("type", "appointment");
		entry.addProperty("idObject", a.getId());
		entry.addProperty("idUser", session.getUser().getId());
		entry.addProperty("datetime", System.currentTimeMillis());
		if (old != null)
		{
			final JsonObject changes = new JsonObject();
			for (final Map.Entry<String, String> now : fields(a).entrySet())
			{
				final String was = old.get(now.getKey());
				if (now.getValue() != null && !now.getValue().isEmpty() && !now.getValue().equals(was))
				{
					changes.addProperty(now.getKey(), (was == null ? "" : was) + "~>" + now.getValue());
				}
			}
			if (changes.size() == 0)
			{
				return;
			}
			entry.addProperty("updatedData", changes.toString());
		}
		store.history.computeIfAbsent(a.getId(), k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(new Gson().fromJson(entry, XModificationEntry.class));
	}

	/**
	 * A text message to the patient's cell number: there is no SMS gateway here, so it is only kept
	 * as sent in the patient's history (findModificationEntries of type "patient").
	 */
	private ReturnObject sendText(final XSession session, final Map<?, ?> text)
	{
		final Integer id = text == null ? null : (Integer) text.get("id");
		final String number = text == null ? null : (String) text.get("no");
		final String message = text == null ? null : (String) text.get("txt");
		if (patients.byId(session, id) == null || Records.isBlank(number) || Records.isBlank(message))
		{
			return error("Texto non envoyé : patient, numéro de cellulaire et message sont requis");
		}
		keepSent(session, id, "texto", number + " : " + message);
		return ok(null);
	}

	/** What was sent to the patient (what: "texto", "courriel"), kept in the patient's history by the session's user, now. */
	void keepSent(final XSession session, final Integer patient, final String what, final String text)
	{
		final JsonObject entry = new JsonObject();
		entry.addProperty("id", nextId.getAndIncrement());
		entry.addProperty("type", "patient");
		entry.addProperty("idObject", patient);
		entry.addProperty("idUser", session.getUser().getId());
		entry.addProperty("datetime", System.currentTimeMillis());
		final JsonObject sent = new JsonObject();
		sent.addProperty(what, text);
		entry.addProperty("updatedData", sent.toString());
		stored(session).texts.computeIfAbsent(patient, k -> new java.util.concurrent.CopyOnWriteArrayList<>()).add(new Gson().fromJson(entry, XModificationEntry.class));
	}

	/**
	 * Puts on each day (days since 1970, comma-joined) of each professional (comma-joined; none:
	 * everyone's day, for messages only) what change sets; a professional's day is made, from the
	 * client's hours, when there is none. Answers the days' base dates as they now stand.
	 */
	private ReturnObject mark(final XSession session, final String days, final String profs, final boolean forAll, final java.util.function.Consumer<DayMark> change)
	{
		final Store store = stored(session);
		final Set<Integer> dates = ids(days);
		final Set<Integer> professionals = ids(profs);
		if (dates.isEmpty() || professionals.isEmpty() && !forAll)
		{
			return error("Days and professionals are needed");
		}
		final ArrayList<XBaseAppointmentDate> changed = new ArrayList<>();
		synchronized (store)
		{
			for (final Integer day : dates)
			{
				for (final Integer professional : professionals.isEmpty() ? Set.of(0) : professionals)
				{
					change.accept(store.marks.computeIfAbsent(day + ":" + professional, k -> new DayMark()));
					if (professional != 0)
					{
						day(session, store, LocalDate.fromDayFrom1970(day), professional);
					}
				}
				for (final XAppointmentDate d : store.dates.values())
				{
					if (!Boolean.TRUE.equals(d.isDeleted()) && d.getDate().dayFrom1970 == day && (professionals.isEmpty() || professionals.contains(d.getProfessional())))
					{
						changed.add(base(store, d));
					}
				}
			}
		}
		return ok(changed);
	}

	/** The base dates of the professionals' days on call, from the day given (all when none), by date. */
	private ArrayList<XBaseAppointmentDate> onCallDays(final XSession session, final Integer from)
	{
		final Store store = stored(session);
		final ArrayList<XBaseAppointmentDate> found = new ArrayList<>();
		for (final XAppointmentDate d : store.dates.values())
		{
			final DayMark m = store.marks.get(d.getDate().dayFrom1970 + ":" + d.getProfessional());
			if (!Boolean.TRUE.equals(d.isDeleted()) && (from == null || d.getDate().dayFrom1970 >= from) && m != null && !m.deGardeTypes.isEmpty())
			{
				found.add(base(store, d));
			}
		}
		found.sort(Comparator.comparing((XBaseAppointmentDate b) -> b.getDate()).thenComparing(b -> b.getProfessional()));
		return found;
	}

	/**
	 * The confirmations of appointments, one per contact ("contact~Name~patient id" to the
	 * appointment's id, date, start, length, site and professionals): no mail is sent, each is kept
	 * as sent in the patient's history (an e-mail address, else a cell number, as a text message)
	 * and the appointment notes when its confirmation went out. Answers the appointments so noted.
	 */
	private ReturnObject sendEmails(final XSession session, final Map<?, ?> mails)
	{
		final Store store = stored(session);
		final XObjectContainer sent = new XObjectContainer();
		for (final Map.Entry<?, ?> mail : (mails == null ? Map.of() : mails).entrySet())
		{
			final String[] to = String.valueOf(mail.getKey()).split("~");
			final Map<?, ?> what = (Map<?, ?>) mail.getValue();
			final Integer patient = to.length == 3 && to[2].matches("\\d+") ? Integer.valueOf(to[2]) : null;
			final XAppointment a = what == null || !(what.get("id") instanceof Integer) ? null : store.appointments.get((Integer) what.get("id"));
			if (patients.byId(session, patient) == null || Records.isBlank(to[0]) || a == null || !hasPatient(a, patient))
			{
				return error("Confirmation non envoyée : " + mail.getKey());
			}
			final int start = what.get("start") instanceof Number ? ((Number) what.get("start")).intValue() : a.getStartTime();
			keepSent(session, patient, to[0].contains("@") ? "courriel" : "texto", to[0] + " : Rendez-vous le " + what.get("date") + " à " + String.format("%dh%02d", start / 60, start % 60)
					+ (Records.isBlank((String) what.get("prof")) ? "" : " avec " + what.get("prof")) + (Records.isBlank((String) what.get("site")) ? "" : ", " + what.get("site")));
			sent.add((XAppointment) changed(session, a.getId(), x -> x.timeReminderDone.plain_set(System.currentTimeMillis())).getObj());
		}
		return sent.getObjects().isEmpty() ? error("Aucune confirmation à envoyer") : ok(sent);
	}

	/** The patient's status; arriving and being seen note the time (minutes of the day). */
	private static void patientStatus(final XSession session, final XAppointment a, final XPatientStatus status)
	{
		a.patientStatus.plain_set(status);
		final LocalTime now = LocalTime.now(zone(session));
		final short minutes = (short) (now.getHour() * 60 + now.getMinute());
		if (status == XPatientStatus.ARRIVED || status == XPatientStatus.ARRIVED_LATE)
		{
			a.arrivedTime.plain_set(minutes);
		}
		else if (status == XPatientStatus.SEEN)
		{
			a.seenTime.plain_set(minutes);
		}
	}

	/** Takes or extends the holds on time slots (new ones get ids), for their number of seconds. */
	private ArrayList<IMinimalEditableDataObject> hold(final XSession session, final List<?> sent)
	{
		final Store store = stored(session);
		final ArrayList<IMinimalEditableDataObject> held = new ArrayList<>();
		for (final Object o : sent)
		{
			if (o instanceof XReservedAppointment)
			{
				final XReservedAppointment r = (XReservedAppointment) o;
				if (r.id == null)
				{
					r.id = nextId.getAndIncrement();
				}
				if (r.numberOfSecToExpire != null)
				{
					r.timeOfExpiration = System.currentTimeMillis() + r.numberOfSecToExpire * 1000L;
				}
				store.reserved.put(r.id, r);
				held.add(r);
			}
		}
		return held;
	}

	private static boolean deleted(final XAppointment a)
	{
		return Boolean.TRUE.equals(a.getIsDeleted());
	}

	private static boolean hasPatient(final XAppointment a, final Integer patient)
	{
		return patient != null && a.getPatients().stream().anyMatch(p -> patient.equals(p.getId()));
	}

	/** Later today (not yet started) or on a later day, in the client's time zone. */
	private static boolean future(final XSession session, final XAppointment a)
	{
		final int today = today(session);
		final LocalTime now = LocalTime.now(zone(session));
		return a.getDate().dayFrom1970 > today || a.getDate().dayFrom1970 == today && a.getStartTime() >= now.getHour() * 60 + now.getMinute();
	}

	private static boolean in(final XAppointmentCompleteDataContainer c, final LocalDate date)
	{
		return date != null && c.cacheStart <= date.dayFrom1970 && date.dayFrom1970 <= c.cacheEnd;
	}

	/** The ids of a comma-joined list; words that are no number (a "null") are left out. */
	private static Set<Integer> ids(final String joined)
	{
		final Set<Integer> ids = new HashSet<>();
		if (joined != null)
		{
			for (final String word : joined.split(","))
			{
				if (word.trim().matches("-?\\d+"))
				{
					ids.add(Integer.valueOf(word.trim()));
				}
			}
		}
		return ids;
	}

	/** The client's store, seeded on its first use, days counted from that day. */
	/** A merge or its undoing: the patient's appointments (only those ids, when given) go to another patient; answers the ids moved. */
	List<Integer> movePatient(final XSession session, final int from, final int to, final List<Integer> only)
	{
		final List<Integer> moved = new ArrayList<>();
		for (final XAppointment a : stored(session).appointments.values())
		{
			final List<XPatient> people = a.getPatients();
			for (int i = 0; people != null && i < people.size(); i++)
			{
				if (people.get(i) != null && Integer.valueOf(from).equals(people.get(i).getId()) && (only == null || only.contains(a.getId())))
				{
					people.set(i, patients.byId(session, to));
					moved.add(a.getId());
				}
			}
		}
		return moved;
	}

	private Store stored(final XSession session)
	{
		final String client = session.getClient().getClientCode();
		final Store existing = byClient.get(client);
		if (existing != null)
		{
			return existing;
		}
		synchronized (byClient)
		{
			if (!byClient.containsKey(client))
			{
				byClient.put(client, seeded(session, client));
			}
			return byClient.get(client);
		}
	}

	private Store seeded(final XSession session, final String client)
	{
		final Store store = new Store();
		final int today = (int) start.atZone(zone(session)).toLocalDate().toEpochDay();
		for (final SeedDay s : seed.days)
		{
			if (s.client.equals(client))
			{
				final XAppointmentDate d = newDay(LocalDate.fromDayFrom1970(today + s.day), s.professional, s.startHour, s.endHour, s.scale);
				for (final SeedPeriod sp : s.periods)
				{
					final XAppointmentPeriod p = new XAppointmentPeriod();
					p.startTime = minutes(sp.start);
					p.endTime = minutes(sp.end);
					p.appointmentPeriodType = sp.type;
					p.idSite = sp.site;
					p.defaultLength = sp.length;
					p.nomPeriod = sp.name == null ? "" : sp.name;
					d.getDateTemplate().getPeriods().add(p);
				}
				settleTemplate(d.getDateTemplate());
				store.dates.put(d.getId(), d);
			}
		}
		for (final SeedAppointment s : seed.appointments)
		{
			if (s.client.equals(client))
			{
				final LocalDate date = LocalDate.fromDayFrom1970(today + s.day);
				final LocalTime start = LocalTime.parse(s.start);
				final XAppointment a = new XAppointment();
				a.id.plain_set(nextId.getAndIncrement());
				a.date.plain_set(date);
				a.startTime.plain_set((short) (start.getHour() * 60 + start.getMinute()));
				a.endTime.plain_set((short) (start.getHour() * 60 + start.getMinute() + s.length));
				a.idProfessional.plain_set(s.professional);
				a.getIdProfessionals().add(s.professional);
				a.idAppointmentDate.plain_set(day(session, store, date, s.professional).getId());
				final XPatient p = patients.byId(session, s.patient);
				if (p != null)
				{
					a.getPatients().add(p);
				}
				a.typeAppointment.plain_set(s.type);
				a.idSite.plain_set(s.site);
				a.note.plain_set(s.note == null ? "" : s.note);
				a.setVersion(1);
				a.setNeutral();
				store.appointments.put(a.getId(), a);
			}
		}
		for (final SeedRecall s : seed.recalls)
		{
			if (s.client.equals(client))
			{
				final XPatientRecall r = new XPatientRecall();
				r.id = nextId.getAndIncrement();
				r.patient = patients.byId(session, s.patient);
				r.professionnal = s.professional;
				r.dateRecall = LocalDate.fromDayFrom1970(today + s.day);
				r.dateCreated = LocalDate.fromDayFrom1970(today);
				r.reason = s.reason == null ? "" : s.reason;
				r.priority = XPriority.valueOf(s.priority);
				r.preferredTime = XPreferredTime.valueOf(s.preferredTime);
				r.status = XStatus.valueOf(s.status);
				store.recalls.put(r.id, settle(r));
			}
		}
		return store;
	}

	/** "HH:mm" in minutes of the day. */
	private static int minutes(final String time)
	{
		final LocalTime t = LocalTime.parse(time);
		return t.getHour() * 60 + t.getMinute();
	}
}
