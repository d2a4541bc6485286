/*
 * Stand-in for the clinic's records server (not part of this program): the prevention follow-ups
 * (SuiviPrevAccessor). The programs (a screening or vaccine, for whom, how often) come from the
 * seed file's "prevention"; a professional's own settings of a program, a patient's, the
 * follow-ups done and the clinic's reminder texts are stored per client as saved. A patient's
 * summary lists the programs that apply to the patient (sex and age, or the patient's own), with the
 * last one done and the next date.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CSummarySuiviPrev;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrev;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevPat;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevPatDone;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XSuiviPrevProf;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.preferences.XClientSuiviPrevText;
import ca.ralvivio.util1.date.LocalDate;

final class Prevention implements Part
{
	/** The seed file's "prevention". */
	static final class Seed
	{
		List<SeedProgram> programs = new ArrayList<>();
		List<SeedDone> done = new ArrayList<>();
	}

	/** A program; sex 1 men, 2 women, absent both; ages in years (absent: no bound). */
	static final class SeedProgram
	{
		int id;
		String titreFr;
		String titreEn;
		String descFr;
		String descEn;
		Short sex;
		Short fromAge;
		Short toAge;
		Short months;
	}

	/** A follow-up done: client, patient, program, professional and day (yyyy-MM-dd). */
	static final class SeedDone
	{
		String client;
		int patient;
		int program;
		int professional;
		String date;
		String note;
	}

	private final Patients patients;
	private final List<XSuiviPrev> programs = new ArrayList<>();
	/** Per client code: what was saved, by kind then id. */
	private final Map<String, Map<Class<?>, Map<Integer, EditableDataObject>>> stored = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	Prevention(final JsonObject seed, final Patients patients)
	{
		this.patients = patients;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		for (final SeedProgram p : s.programs)
		{
			final XSuiviPrev x = new XSuiviPrev();
			x.id = p.id;
			x.titreFr = p.titreFr;
			x.titreEn = p.titreEn;
			// Every field is sent (the client's serialiser takes no nulls): 0 is no bound.
			x.descFr = p.descFr == null ? "" : p.descFr;
			x.descEn = p.descEn == null ? "" : p.descEn;
			x.targetSex = p.sex == null ? 0 : p.sex;
			x.targetRace = 0;
			x.targetGtAge = x.targetGtAgeWithRiskFact = p.fromAge == null ? 0 : p.fromAge;
			x.targetLtAge = x.targetLtAgeWithRiskFact = p.toAge == null ? 0 : p.toAge;
			x.folMonths = x.folMonthsWithRiskFact = p.months;
			x.activatedDate = day("2020-01-01");
			x.canSendRappelAuto = true;
			programs.add(x);
		}
		for (final SeedDone d : s.done)
		{
			final XSuiviPrevPatDone x = new XSuiviPrevPatDone();
			x.idPatient = d.patient;
			x.idSuiviPrev = d.program;
			x.idProfessionnal = d.professional;
			x.doneDate = day(d.date);
			x.note = d.note;
			x.isDeleted = false;
			store(d.client, x);
		}
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "SuiviPrevAccessor/getAllSuiviPrev":
				return ok(new ArrayList<>(programs));
			case "SuiviPrevAccessor/getAllClientSuiviPrevText":
				return ok(list(session, XClientSuiviPrevText.class, x -> true));
			case "SuiviPrevAccessor/getAllSuiviPrevProf":
				final Integer prof = Records.integer(body, "id");
				return ok(list(session, XSuiviPrevProf.class, x -> prof.equals(x.idProfessionnal)));
			case "SuiviPrevAccessor/getAllSuiviPrevPat":
				final Integer patient = Records.integer(body, "id");
				return ok(list(session, XSuiviPrevPat.class, x -> patient.equals(x.idPatient)));
			case "SuiviPrevAccessor/getAllSuiviPrevPatDone":
				final Integer done = Records.integer(body, "id");
				return ok(list(session, XSuiviPrevPatDone.class, x -> done.equals(x.idPatient) && !Boolean.TRUE.equals(x.isDeleted)));
			case "SuiviPrevAccessor/getSuiviPrevDoneByPatient":
				final Integer p = Records.integer(body, "idPatient");
				final Integer program = Records.integer(body, "idSuiviPrev");
				return ok(list(session, XSuiviPrevPatDone.class, x -> p.equals(x.idPatient) && program.equals(x.idSuiviPrev) && !Boolean.TRUE.equals(x.isDeleted)));
			case "SuiviPrevAccessor/findSuivPrevByPatientAndProf":
				return ok(summary(session, Records.integer(body, "idPatient"), Records.integer(body, "idProfessionnal")));
			case "SuiviPrevAccessor/save":
				final EditableDataObject saved = (EditableDataObject) Records.object(body, "dataObject");
				store(session.getClient().getClientCode(), saved);
				return ok(saved);
			case "SuiviPrevAccessor/delete":
				final EditableDataObject deleted = (EditableDataObject) Records.object(body, "dataObject");
				stored(session.getClient().getClientCode(), deleted.getClass()).remove(idOf(deleted));
				return ok(null);
			default:
				return null;
		}
	}

	/**
	 * The programs that apply to the patient: the patient's own settings, else the professional's
	 * (unless marked not used), else the program's sex and ages; each with the last one done, the
	 * next date (yyyyMMdd) and whether it is due.
	 */
	private ArrayList<CSummarySuiviPrev> summary(final XSession session, final Integer idPatient, final Integer idProf)
	{
		final ArrayList<CSummarySuiviPrev> lines = new ArrayList<>();
		final XPatient patient = patients.byId(session, idPatient);
		if (patient == null)
		{
			return lines;
		}
		final java.time.LocalDate today = java.time.LocalDate.now();
		final int age = patient.birthDate == null ? -1 : java.time.Period.between(java.time.LocalDate.ofEpochDay(patient.birthDate.dayFrom1970), today).getYears();
		for (final XSuiviPrev program : programs)
		{
			final XSuiviPrevPat own = list(session, XSuiviPrevPat.class, x -> idPatient.equals(x.idPatient) && program.id.equals(x.idSuiviPrev)).stream().findFirst().orElse(null);
			final XSuiviPrevProf profs = list(session, XSuiviPrevProf.class, x -> idProf != null && idProf.equals(x.idProfessionnal) && program.id.equals(x.idSuiviPrev)).stream().findFirst().orElse(null);
			final Short from = own != null && own.targetGtAge != null ? own.targetGtAge : profs != null && profs.targetGtAge != null ? profs.targetGtAge : program.targetGtAge;
			final Short to = own != null && own.targetLtAge != null ? own.targetLtAge : profs != null && profs.targetLtAge != null ? profs.targetLtAge : program.targetLtAge;
			final Short months = own != null && own.specFolMonths != null ? own.specFolMonths : profs != null && profs.folMonths != null ? profs.folMonths : program.folMonths;
			final boolean sexFits = program.targetSex == null || program.targetSex == 0 || "M".equals(patient.gender) == (program.targetSex == 1);
			if (own == null && (profs != null && Boolean.TRUE.equals(profs.doNotUse) || !sexFits || from != null && age < from || to != null && to > 0 && age > to))
			{
				continue;
			}
			final CSummarySuiviPrev line = new CSummarySuiviPrev();
			line.uid = program.id;
			line.idPatient = idPatient;
			line.idSuiviPrev = program.id;
			line.idSuiviPrevProf = profs == null ? null : profs.id;
			line.idSuiviPrevPat = own == null ? null : own.id;
			line.titreFr = program.titreFr;
			line.titreEn = program.titreEn;
			line.targetGtAge = from;
			line.targetLtAge = to;
			line.folMonths = months;
			line.idProfessionnal = idProf;
			final XSuiviPrevPatDone last = list(session, XSuiviPrevPatDone.class, x -> idPatient.equals(x.idPatient) && program.id.equals(x.idSuiviPrev) && !Boolean.TRUE.equals(x.isDeleted) && x.doneDate != null)
					.stream().max(Comparator.comparing(x -> x.doneDate.dayFrom1970)).orElse(null);
			java.time.LocalDate next = today;
			if (last != null)
			{
				line.idSuiviPrevPatDone = last.id;
				line.doneIdSuiviPrev = last.idSuiviPrev;
				line.doneDate = last.doneDate;
				line.note = last.note;
				next = java.time.LocalDate.ofEpochDay(last.doneDate.dayFrom1970).plusMonths(months == null ? 0 : months);
			}
			line.nextScheduledDate = next.getYear() * 10000 + next.getMonthValue() * 100 + next.getDayOfMonth();
			line.toDo = !next.isAfter(today);
			lines.add(line);
		}
		return lines;
	}

	@SuppressWarnings("unchecked")
	private <T extends EditableDataObject> ArrayList<T> list(final XSession session, final Class<T> kind, final Predicate<T> filter)
	{
		final ArrayList<T> found = new ArrayList<>();
		for (final EditableDataObject x : stored(session.getClient().getClientCode(), kind).values())
		{
			if (filter.test((T) x))
			{
				found.add((T) x);
			}
		}
		return found;
	}

	/** Stores the object, giving a new one its id. */
	private void store(final String client, final EditableDataObject x)
	{
		Integer id = idOf(x);
		if (id == null)
		{
			id = nextId.getAndIncrement();
			setId(x, id);
		}
		x.setNeutral();
		stored(client, x.getClass()).put(id, x);
	}

	private Map<Integer, EditableDataObject> stored(final String client, final Class<?> kind)
	{
		return stored.computeIfAbsent(client, c -> new ConcurrentHashMap<>()).computeIfAbsent(kind, k -> new ConcurrentHashMap<>());
	}

	private static Integer idOf(final EditableDataObject x)
	{
		return x instanceof XSuiviPrevProf ? ((XSuiviPrevProf) x).id : x instanceof XSuiviPrevPat ? ((XSuiviPrevPat) x).id
				: x instanceof XSuiviPrevPatDone ? ((XSuiviPrevPatDone) x).id : ((XClientSuiviPrevText) x).id;
	}

	private static void setId(final EditableDataObject x, final int id)
	{
		if (x instanceof XSuiviPrevProf)
		{
			((XSuiviPrevProf) x).id = id;
		}
		else if (x instanceof XSuiviPrevPat)
		{
			((XSuiviPrevPat) x).id = id;
		}
		else if (x instanceof XSuiviPrevPatDone)
		{
			((XSuiviPrevPatDone) x).id = id;
		}
		else
		{
			((XClientSuiviPrevText) x).id = id;
		}
	}

	private static LocalDate day(final String date)
	{
		return date == null ? null : LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(date).toEpochDay());
	}
}
