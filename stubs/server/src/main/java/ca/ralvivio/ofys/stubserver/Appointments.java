/*
 * Stand-in for the clinic's records server (not part of this program): the appointments. Held in
 * memory per client: the professionals' days (with their day template: hours, scale, periods),
 * the appointments, the reusable day and week templates and the short holds on a time slot taken
 * while an appointment is being booked. Seeded from the seed file's "appointments" on the first
 * call of a client, on days counted from the server's start (0 that day, 1 the next, in the
 * client's time zone); saves store (new objects get ids), the finds and the agenda blocks read
 * what is stored. The seed's "preferences" give each client its appointment hours, colours, types
 * and period types (preferences()).
 */
package ca.ralvivio.ofys.stubserver;

import java.io.Serializable;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XObjectContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentCompleteDataContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateStatistics2;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentObjects;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriod;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentPeriodType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentType;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XReservedAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IMinimalEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientHaveAppRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientPreferences;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.util1.date.LocalDate;

final class Appointments implements Part
{
	/** The seed file's "appointments". */
	static final class Seed
	{
		List<SeedPreferences> preferences = new ArrayList<>();
		List<SeedDay> days = new ArrayList<>();
		List<SeedAppointment> appointments = new ArrayList<>();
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

	/** One client's appointments, days, reusable templates and holds, by id. */
	private static final class Store
	{
		final Map<Integer, XAppointment> appointments = new ConcurrentHashMap<>();
		final Map<Integer, XAppointmentDate> dates = new ConcurrentHashMap<>();
		final Map<Integer, XAppointmentDateTemplate> dateTemplates = new ConcurrentHashMap<>();
		final Map<Integer, XAppointmentWeekTemplate> weekTemplates = new ConcurrentHashMap<>();
		final Map<Integer, XReservedAppointment> reserved = new ConcurrentHashMap<>();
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

	/** One call of AppointmentAccessor; null when the endpoint is unknown. */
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
				// No on-duty days are kept: the days' base dates carry no on-duty types.
				return ok(new ArrayList<XBaseAppointmentDate>());
			case "AppointmentAccessor/getProfessionalsWithSchedule":
				return ok(professionalsWithSchedule(session, Records.integer(body, "thedate")));
			case "AppointmentAccessor/findAppointmentsByProfessional":
				return ok(find(session, a -> !deleted(a) && a.getIdProfessionals().contains(Records.integer(body, "id"))
						&& a.getDate().dayFrom1970 == Records.integer(body, "date1970"), null));
			case "AppointmentAccessor/findTodayAppointmentsByPatient":
				return ok(find(session, a -> !deleted(a) && hasPatient(a, Records.integer(body, "id")) && a.getDate().dayFrom1970 == today(session), null));
			case "AppointmentAccessor/findFutureAppointmentsByPatient":
				return ok(find(session, a -> !deleted(a) && hasPatient(a, Records.integer(body, "id")) && future(session, a), Records.integer(body, "limit")));
			case "AppointmentAccessor/findPastAppointmentsByPatient":
				final ArrayList<XAppointment> past = find(session, a -> !deleted(a) && hasPatient(a, Records.integer(body, "id")) && !future(session, a), null);
				past.sort(Comparator.comparing((XAppointment a) -> a.getDate()).thenComparing(a -> a.getStartTime()).reversed());
				final Integer limit = Records.integer(body, "limit");
				return ok(limit == null || past.size() <= limit ? past : new ArrayList<>(past.subList(0, limit)));
			case "AppointmentAccessor/findAllAppointmentsByPatient":
				return ok(find(session, a -> hasPatient(a, Records.integer(body, "id")), null));
			case "AppointmentAccessor/findFutureFamillyAppointmentsByPatient":
				// No families are kept: nobody else's appointments belong to the patient's family.
				return ok(new ArrayList<XAppointment>());
			case "AppointmentAccessor/countPatientRecallAndFutureAppointment":
				// No recalls are kept.
				return ok(new XPatientHaveAppRecall(!find(session, a -> !deleted(a) && hasPatient(a, Records.integer(body, "id")) && future(session, a), null).isEmpty(), false));
			case "AppointmentAccessor/suppressPatientRecallAndFutureAppointment":
				// A patient deleted with its future appointments (no recalls are kept).
				for (final XAppointment a : find(session, a -> !deleted(a) && hasPatient(a, Records.integer(body, "id")) && future(session, a), null))
				{
					changed(session, a.getId(), x -> x.isDeleted.plain_set(Boolean.TRUE));
				}
				return ok(null);
			case "AppointmentAccessor/findPatientRecall":
				// No recalls are kept.
				return ok(new ArrayList<>());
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
	 * as stored; nothing else goes in: the dashboard casts each to XAppointment) or one appointment.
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
						t.setId(nextId.getAndIncrement());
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
		saved.add(a);
		return null;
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
		synchronized (a)
		{
			change.accept(a);
			a.dateEntryLast.plain_set(System.currentTimeMillis());
			settle(a);
		}
		return ok(a);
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

	private static int today(final XSession session)
	{
		return (int) java.time.LocalDate.now(zone(session)).toEpochDay();
	}

	private static ZoneId zone(final XSession session)
	{
		final TimeZone zone = session.getClientPreferences() == null ? null : session.getClientPreferences().timeZone;
		return zone == null ? ZoneId.systemDefault() : zone.toZoneId();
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
		return store;
	}

	private static ReturnObject ok(final Serializable obj)
	{
		final ReturnObject answer = new ReturnObject(new MultiStatus());
		answer.setObj(obj);
		return answer;
	}

	private static ReturnObject error(final IStatus status)
	{
		final MultiStatus multi = new MultiStatus();
		multi.add(status);
		return new ReturnObject(multi);
	}
}
