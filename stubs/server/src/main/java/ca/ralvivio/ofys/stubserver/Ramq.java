/*
 * Stand-in for an outside service (not part of this program): the RAMQ registration service
 * (B2B), a government service that cannot be had here, answered through the records server as
 * the program calls it. It keeps in memory, per client, the registrations RAMQ holds (seeded from
 * the seed file's "ramq") by health number: status, category, dates, end reason, professional,
 * resident and site followed. Sending a patient's changes (B2BAccessorRs/execute) validates them,
 * asks RAMQ's question when another professional holds the registration, then stores the
 * registration and the patient's RAMQ information. The site's synchronisation (the task
 * "synchronizeB2B") reads back the registrations of each site with a RAMQ account into the
 * patients' records and keeps a log per site (FacilityAccessor findSiteB2bLogHeaders,
 * readB2bSyncLog). The checks by health number (verify, getInscriptionBasicInfos) answer from
 * the registrations held, with the name of the clinic's patient who has that number.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.isBlank;
import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;
import static ca.ralvivio.ofys.stubserver.Records.plain;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.XVulnerability;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModif;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifAction;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifActionType;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XPatientB2bModifResponse;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XQuestion;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2bLog;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2bLogHeader;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2bLogStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XVerifyInscriptionResult;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.util1.date.LocalDate;

/**
 * Answers the program's RAMQ calls from in-memory maps keyed by client code, with health numbers
 * normalised by nam() (plain form, spaces removed) so that seeded and sent numbers match.
 * Registrations and log headers are kept per client, while log texts share one map whose ids come
 * from a single counter, so a log id is unique across clients. execute, save and the
 * synchronisation each lock the patient object while they read and write its RAMQ information, and
 * every write bumps the patient's version. A transfer question stops execute before anything is
 * stored, and only a resend whose action of the same type has every question answered "O" goes
 * through.
 */
final class Ramq implements Part
{
	/** The seed file's "ramq": the registrations RAMQ holds at start. */
	static final class Seed
	{
		List<SeedRegistration> registrations = new ArrayList<>();
	}

	/** One registration: health number, professional, site followed, status and category by name, start (yyyy-MM-dd). */
	static final class SeedRegistration
	{
		String client;
		String nam;
		int professional;
		Integer site;
		String status;
		String category;
		String start;
	}

	/** A registration as RAMQ holds it. */
	private static final class Registration
	{
		Integer professional;
		Integer resident;
		Integer site;
		LocalDate siteStart;
		XInscriptionStatus status;
		XInscriptionCategory category;
		LocalDate start;
		LocalDate end;
		ca.ralvivio.ofys.data.middle.dataobjects.b2b.XInscriptionEndReason endReason;
	}

	/** The task the site editor's manual synchronisation asks for. */
	static final String SYNC_TASK = "synchronizeB2B";
	private static final String YES = "O";

	private final Patients patients;
	private final Sites sites;
	private final Part professionals;
	/** Per client code: the registrations by plain health number; the sites' logs (headers and texts) by id. */
	private final Map<String, Map<String, Registration>> registrations = new ConcurrentHashMap<>();
	private final Map<String, Map<Integer, XSiteB2bLogHeader>> headers = new ConcurrentHashMap<>();
	private final Map<Integer, XSiteB2bLog> logs = new ConcurrentHashMap<>();
	private final AtomicInteger nextLogId = new AtomicInteger(1);

	Ramq(final JsonObject seed, final Patients patients, final Sites sites, final Part professionals)
	{
		this.patients = patients;
		this.sites = sites;
		this.professionals = professionals;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		for (final SeedRegistration r : s.registrations)
		{
			final Registration g = new Registration();
			g.professional = r.professional;
			g.site = r.site;
			g.status = XInscriptionStatus.valueOf(r.status);
			g.category = r.category == null ? null : XInscriptionCategory.valueOf(r.category);
			g.start = r.start == null ? null : LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(r.start).toEpochDay());
			g.siteStart = g.start;
			registrations(r.client).put(nam(r.nam), g);
		}
	}

	/** B2BAccessorRs calls, the sites' RAMQ logs and the synchronisation task; null for any other call. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "B2BAccessorRs/execute":
				return execute(session, (XPatientB2bModif) Records.object(body, "dataObject"));
			case "B2BAccessorRs/save":
				return save(session, (XPatientB2b) Records.object(body, "dataObject"));
			case "B2BAccessorRs/verify":
			case "B2BAccessorRs/getInscriptionBasicInfos":
				final String asked = Records.string(body, "nam");
				final XPatient person = patients.byNam(session, asked);
				final Registration held = registrations(session).get(nam(asked));
				if (person == null && held == null)
				{
					return error("Numéro d'assurance maladie inconnu de la RAMQ : " + asked);
				}
				return ok(endpoint.endsWith("verify") ? verified(asked, person, held) : basicInfos(person, held));
			case "FacilityAccessor/findSiteB2bLogHeaders":
				final Integer idSite = Records.integer(body, "idSite");
				final Integer limit = Records.integer(body, "limit");
				final List<XSiteB2bLogHeader> found = new ArrayList<>();
				for (final XSiteB2bLogHeader h : headers(session).values())
				{
					if (h.idSite.equals(idSite))
					{
						found.add(h.clone());
					}
				}
				found.sort(Comparator.comparing((XSiteB2bLogHeader h) -> h.id).reversed());
				return ok(new ArrayList<>(limit == null || found.size() <= limit ? found : found.subList(0, limit)));
			case "FacilityAccessor/readB2bSyncLog":
				return read(session, Records.integer(body, "id"));
			case "PreferencesAccessor/executeTask":
				// Other tasks belong to other parts.
				return SYNC_TASK.equals(Records.string(body, "taskName")) ? synchronize(session) : null;
			default:
				return null;
		}
	}

	/**
	 * The changes of the patient's registration, sent to RAMQ: first their validation, then one
	 * action per change. When another professional holds the registration, the registration action
	 * asks RAMQ's question and nothing is stored until the question comes back answered yes. The
	 * response carries the patient as stored after the changes.
	 */
	private ReturnObject execute(final XSession session, final XPatientB2bModif modif)
	{
		final XPatient patient = modif == null ? null : patients.byId(session, modif.getIdPatient());
		if (patient == null)
		{
			return error("No patient " + (modif == null ? null : modif.getIdPatient()));
		}
		synchronized (patient)
		{
			final XPatientB2b was = patient.b2bInformation == null ? new XPatientB2b() : patient.b2bInformation;
			final Registration held = registrations(session).get(nam(patient.healthInsuranceNumber));
			final XPatientB2bModifResponse response = new XPatientB2bModifResponse();
			response.patient = patient;
			response.actions = new ArrayList<>();
			final XPatientB2bModifAction validation = action(XPatientB2bModifActionType.VALIDATION, response);
			final List<String> errors = validate(patient, was, modif);
			final List<XPatientB2bModifAction> changes = changes(was, patient, modif);
			if (!errors.isEmpty())
			{
				validation.errorMessage = String.join(" / ", errors);
				changes.forEach(a -> a.executed = false);
				response.actions.addAll(changes);
				return ok(response);
			}
			validation.success = true;
			response.actions.addAll(changes);
			for (final XPatientB2bModifAction a : changes)
			{
				if ((a.type == XPatientB2bModifActionType.INSCRIPTION || a.type == XPatientB2bModifActionType.PRE_INSCRIPTION) && held != null
						&& held.status != XInscriptionStatus.NON_INSCRIT && !Objects.equals(held.professional, modif.getIdTreatingProfessionnal()) && !answeredYes(modif, a.type))
				{
					// RAMQ's question; the program asks it and sends the same changes again with the answer.
					final XQuestion q = new XQuestion();
					q.seq = 1;
					q.message = "Ce patient est inscrit auprès de " + name(session, held.professional) + (held.start == null ? "" : " depuis le " + held.start.formatHyphen())
							+ ". Voulez-vous transférer son inscription à " + name(session, modif.getIdTreatingProfessionnal()) + " ?";
					a.questions = new ArrayList<>(List.of(q));
					return ok(response);
				}
			}
			final Registration now = held == null ? new Registration() : held;
			now.professional = modif.getIdTreatingProfessionnal();
			now.resident = modif.getIdProfessionnalResident();
			now.site = modif.getIdSiteFollow();
			now.siteStart = modif.getSiteFollowStartDate();
			now.status = modif.getStatus();
			now.category = modif.getCategory();
			now.start = modif.getStartDate();
			now.end = modif.getEndDate();
			now.endReason = modif.getEndReason();
			registrations(session).put(nam(patient.healthInsuranceNumber), now);
			for (final XPatientB2bModifAction a : changes)
			{
				a.success = true;
				a.infos = new ArrayList<>(List.of(describe(session, now)));
			}
			store(patient, modif);
			return ok(response);
		}
	}

	/** The patient's RAMQ information kept as sent, on the patient (nothing goes to RAMQ); answers the patient. */
	private ReturnObject save(final XSession session, final XPatientB2b b2b)
	{
		final XPatient patient = b2b == null ? null : patients.byId(session, b2b.idPatient);
		if (patient == null)
		{
			return error("No patient " + (b2b == null ? null : b2b.idPatient));
		}
		synchronized (patient)
		{
			b2b.setNeutral();
			patient.b2bInformation = b2b;
			patient.setVersion(patient.getVersion() == null ? 1 : patient.getVersion() + 1);
			return ok(patient);
		}
	}

	/**
	 * The health number with the category of its registration (none: not registered) and, when
	 * the clinic has the patient, the person's name, birth date and sex.
	 */
	private static XVerifyInscriptionResult verified(final String nam, final XPatient person, final Registration held)
	{
		final XVerifyInscriptionResult r = new XVerifyInscriptionResult();
		r.nam = nam;
		if (person != null)
		{
			r.nom = person.lastName;
			r.prenom = person.firstName;
			r.datNaiss = person.birthDate == null ? null : person.birthDate.formatHyphen();
			r.codSexe = person.gender;
		}
		r.category = held != null && registered(held.status) ? held.category : null;
		return r;
	}

	/** The registration RAMQ holds for the health number (not registered when none), checked today; the clinic's patient by id. */
	private static XPatientB2b basicInfos(final XPatient person, final Registration held)
	{
		final XPatientB2b b = new XPatientB2b();
		b.idPatient = person == null ? null : person.id;
		b.status = held == null ? XInscriptionStatus.NON_INSCRIT : held.status;
		if (held != null)
		{
			b.category = held.category;
			b.startDate = held.start;
			b.endDate = held.end;
			b.endReason = held.endReason;
			b.idSiteFollow = held.site;
			b.siteFollowStartDate = held.siteStart;
			b.idProfessionnalResident = held.resident;
		}
		b.verificationDate = LocalDate.today();
		b.setNeutral();
		return b;
	}

	/** What RAMQ refuses: no health number; a registration without professional, category or start date, or starting later than today; an end without its date and reason. */
	private static List<String> validate(final XPatient patient, final XPatientB2b was, final XPatientB2bModif modif)
	{
		final List<String> errors = new ArrayList<>();
		if (isBlank(patient.healthInsuranceNumber))
		{
			errors.add("Le patient n'a pas de numéro d'assurance maladie");
		}
		if (registered(modif.getStatus()))
		{
			if (modif.getIdTreatingProfessionnal() == null)
			{
				errors.add("Le professionnel traitant est requis");
			}
			if (modif.getCategory() == null)
			{
				errors.add("La catégorie d'inscription est requise");
			}
			if (modif.getStartDate() == null)
			{
				errors.add("La date de début est requise");
			}
			else if (modif.getStartDate().compareTo(LocalDate.today()) > 0)
			{
				errors.add("La date de début ne peut pas être future");
			}
		}
		else if (registered(was.status) && (modif.getEndDate() == null || modif.getEndReason() == null))
		{
			errors.add("La date et la raison de fin sont requises pour cesser l'inscription");
		}
		return errors;
	}

	/** One action per change from the patient's registration as stored. */
	private static List<XPatientB2bModifAction> changes(final XPatientB2b was, final XPatient patient, final XPatientB2bModif modif)
	{
		final List<XPatientB2bModifAction> actions = new ArrayList<>();
		final XInscriptionStatus from = was.status == null ? XInscriptionStatus.NON_INSCRIT : was.status;
		final XInscriptionStatus to = modif.getStatus() == null ? XInscriptionStatus.NON_INSCRIT : modif.getStatus();
		if (from != to || registered(to) && !Objects.equals(patient.treatingProfessionnal, modif.getIdTreatingProfessionnal()))
		{
			actions.add(action(to == XInscriptionStatus.INSCRIT_CONFIRME ? from == XInscriptionStatus.INSCRIT_NON_CONFIRME && Objects.equals(patient.treatingProfessionnal, modif.getIdTreatingProfessionnal())
					? XPatientB2bModifActionType.CONFIRMER_PRE_INSCRIPTION : XPatientB2bModifActionType.INSCRIPTION
					: to == XInscriptionStatus.INSCRIT_NON_CONFIRME ? XPatientB2bModifActionType.PRE_INSCRIPTION
							: from == XInscriptionStatus.INSCRIT_NON_CONFIRME ? XPatientB2bModifActionType.ANNULER_PRE_INSCRIPTION : XPatientB2bModifActionType.CESSER_INSCRIPTION, null));
		}
		else if (!Objects.equals(was.startDate, modif.getStartDate()) || !Objects.equals(was.category, modif.getCategory()))
		{
			actions.add(action(XPatientB2bModifActionType.CHANGER_DATE, null));
		}
		if (!Objects.equals(was.idSiteFollow, modif.getIdSiteFollow()) || !Objects.equals(was.siteFollowStartDate, modif.getSiteFollowStartDate()))
		{
			actions.add(action(was.idSiteFollow == null ? XPatientB2bModifActionType.AJOUTER_LIEU_SUIVI
					: modif.getIdSiteFollow() == null ? XPatientB2bModifActionType.SUPPRIMER_LIEU_SUIVI : XPatientB2bModifActionType.MODIFIER_LIEU_SUIVI, null));
		}
		if (!Objects.equals(was.idProfessionnalResident, modif.getIdProfessionnalResident()))
		{
			actions.add(action(modif.getIdProfessionnalResident() == null ? XPatientB2bModifActionType.SUPPRIMER_RESIDENT : XPatientB2bModifActionType.MODIFIER_RESIDENT, null));
		}
		if (!Objects.equals(was.idPatientRepresentative, modif.getIdPatientRepresentative()) || !Objects.equals(was.repNam, modif.getRepNam())
				|| !Objects.equals(was.repLastName, modif.getRepLastName()) || !Objects.equals(was.patientRepresentativeType, modif.getPatientRepresentativeType()))
		{
			actions.add(action(modif.getIdPatientRepresentative() == null && isBlank(modif.getRepNam()) && isBlank(modif.getRepLastName())
					? XPatientB2bModifActionType.SUPPRIMER_REPRESENTANT : XPatientB2bModifActionType.MODIFIER_REPRESENTANT, null));
		}
		return actions;
	}

	/** The patient's RAMQ information (and treating professional) as sent, checked today. */
	private static void store(final XPatient patient, final XPatientB2bModif modif)
	{
		final XPatientB2b b = patient.b2bInformation == null ? new XPatientB2b() : patient.b2bInformation;
		b.idPatient = patient.id;
		b.idPatientRepresentative = modif.getIdPatientRepresentative();
		b.patientRepresentativeType = modif.getPatientRepresentativeType();
		b.repLastName = modif.getRepLastName();
		b.repFirstName = modif.getRepFirstName();
		b.repNam = modif.getRepNam();
		b.idProfessionnalResident = modif.getIdProfessionnalResident();
		b.idSiteFollow = modif.getIdSiteFollow();
		b.siteFollowStartDate = modif.getSiteFollowStartDate();
		b.status = modif.getStatus();
		b.category = modif.getCategory();
		b.startDate = modif.getStartDate();
		b.endDate = modif.getEndDate();
		b.endReason = modif.getEndReason();
		b.verificationDate = LocalDate.today();
		if (modif.getVulnerabilities() != null)
		{
			b.vulnerabilities = new EditableDataObjectList<>();
			for (final XVulnerability v : modif.getVulnerabilities())
			{
				if (v != null && v.getDate() != null)
				{
					b.vulnerabilities.add(v);
				}
			}
		}
		b.setNeutral();
		patient.b2bInformation = b;
		patient.treatingProfessionnal = modif.getIdTreatingProfessionnal();
		patient.setVersion(patient.getVersion() == null ? 1 : patient.getVersion() + 1);
	}

	/**
	 * The manual (or automatic) synchronisation: for each site with a RAMQ account, the
	 * registrations RAMQ holds for it go into the patients' records (the patient found by health
	 * number), and a log says what was done. A site whose account lacks its user, machine or
	 * password fails.
	 */
	private ReturnObject synchronize(final XSession session)
	{
		final List<XSite> withAccount = new ArrayList<>();
		for (final XSite s : sites.of(session))
		{
			final XSiteB2b b = s.getB2bInformations();
			if (!Boolean.TRUE.equals(s.isDeleted) && b != null && (!isBlank(b.getUserId()) || !isBlank(b.getMachineId())))
			{
				withAccount.add(s);
			}
		}
		if (withAccount.isEmpty())
		{
			return error("Aucun site n'a de compte RAMQ");
		}
		final MultiStatus all = new MultiStatus();
		for (final XSite s : withAccount)
		{
			final XSiteB2b b = s.getB2bInformations();
			final EnumSet<XSiteB2bLogStatus> status = EnumSet.noneOf(XSiteB2bLogStatus.class);
			final StringBuilder text = new StringBuilder("Synchronisation RAMQ du site " + s.nameCommon + " (GMF " + (b.getNoGmf() == null ? "" : b.getNoGmf()) + ")\n");
			if (isBlank(b.getUserId()) || isBlank(b.getMachineId()) || isBlank(b.getMachinePassword()))
			{
				status.add(XSiteB2bLogStatus.FAIL);
				text.append("Échec : le compte RAMQ du site est incomplet (identifiant, machine et mot de passe sont requis)\n");
			}
			else
			{
				int updated = 0;
				int same = 0;
				for (final Map.Entry<String, Registration> e : registrations(session).entrySet())
				{
					final Registration r = e.getValue();
					if (!s.id.equals(r.site))
					{
						continue;
					}
					final XPatient p = patients.byNam(session, e.getKey());
					if (p == null)
					{
						status.add(XSiteB2bLogStatus.WARNING);
						text.append(e.getKey().toUpperCase()).append(" : inscrit à la RAMQ, absent du fichier de la clinique\n");
						continue;
					}
					synchronized (p)
					{
						final XPatientB2b was = p.b2bInformation == null ? new XPatientB2b() : p.b2bInformation;
						final boolean differs = was.status != r.status || !Objects.equals(was.category, r.category) || !Objects.equals(was.startDate, r.start)
								|| !Objects.equals(was.endDate, r.end) || !Objects.equals(p.treatingProfessionnal, r.professional) || !Objects.equals(was.idSiteFollow, r.site);
						final XPatientB2bModif m = new XPatientB2bModif(p);
						m.setIdTreatingProfessionnal(r.professional);
						m.setIdProfessionnalResident(r.resident);
						m.setIdSiteFollow(r.site);
						m.setSiteFollowStartDate(r.siteStart);
						m.setStatus(r.status);
						m.setCategory(r.category);
						m.setStartDate(r.start);
						m.setEndDate(r.end);
						m.setEndReason(r.endReason);
						store(p, m);
						text.append(p.getName()).append(" : ").append(describe(session, r)).append(differs ? " (mis à jour)" : " (à jour)").append('\n');
						if (differs)
						{
							updated++;
						}
						else
						{
							same++;
						}
					}
				}
				text.append(updated).append(" dossier(s) mis à jour, ").append(same).append(" à jour\n");
				status.add(XSiteB2bLogStatus.SUCCESS);
			}
			final XSiteB2bLogHeader h = new XSiteB2bLogHeader();
			h.id = nextLogId.getAndIncrement();
			h.idSite = s.id;
			h.createDatetime = System.currentTimeMillis();
			h.status = status;
			h.setNeutral();
			final XSiteB2bLog log = new XSiteB2bLog();
			log.id = h.id;
			log.data = text.toString();
			log.setNeutral();
			headers(session).put(h.id, h);
			logs.put(h.id, log);
			all.add(new Status(status.contains(XSiteB2bLogStatus.FAIL) ? IStatus.Severity.WARNING : IStatus.Severity.INFO, s.nameCommon + " : " + status));
		}
		final ReturnObject answer = new ReturnObject(all);
		answer.setObj(new Status(IStatus.Severity.OK, withAccount.size() + " site(s) synchronisé(s)"));
		return answer;
	}

	/** The log's text; reading it marks the log read by the user. */
	private ReturnObject read(final XSession session, final Integer id)
	{
		final XSiteB2bLogHeader h = id == null ? null : headers(session).get(id);
		if (h == null)
		{
			return error("No log " + id);
		}
		if (h.readDatetime == null)
		{
			h.readDatetime = System.currentTimeMillis();
			h.readIdUser = session.getUser().getId();
		}
		return ok(logs.get(id).clone());
	}

	private String describe(final XSession session, final Registration r)
	{
		return r.status + (r.category == null ? "" : ", " + r.category) + (r.professional == null ? "" : ", " + name(session, r.professional))
				+ (r.start == null ? "" : ", depuis le " + r.start.formatHyphen()) + (r.end == null ? "" : ", fin le " + r.end.formatHyphen());
	}

	private static boolean answeredYes(final XPatientB2bModif modif, final XPatientB2bModifActionType type)
	{
		if (modif.actions != null)
		{
			for (final XPatientB2bModifAction a : modif.actions)
			{
				if (a.type == type && a.questions != null && !a.questions.isEmpty() && a.questions.stream().allMatch(q -> YES.equals(q.response)))
				{
					return true;
				}
			}
		}
		return false;
	}

	private static XPatientB2bModifAction action(final XPatientB2bModifActionType type, final XPatientB2bModifResponse response)
	{
		final XPatientB2bModifAction a = new XPatientB2bModifAction();
		a.type = type;
		a.executed = true;
		if (response != null)
		{
			response.actions.add(a);
		}
		return a;
	}

	private static boolean registered(final XInscriptionStatus status)
	{
		return status == XInscriptionStatus.INSCRIT_CONFIRME || status == XInscriptionStatus.INSCRIT_NON_CONFIRME;
	}

	/** The professional's name, as the professionals answer it. */
	private String name(final XSession session, final Integer id)
	{
		final JsonObject q = new JsonObject();
		q.addProperty("id", id);
		q.addProperty("xbase", true);
		final ReturnObject answer = id == null ? null : professionals.call("ProfessionnalAccessor/getProfessionnal", session, q);
		return answer != null && answer.getObj() instanceof XBaseProfessionnal ? ((XBaseProfessionnal) answer.getObj()).getName() : "professionnel " + id;
	}

	private static String nam(final String nam)
	{
		return plain(nam).replace(" ", "");
	}

	private Map<String, Registration> registrations(final XSession session)
	{
		return registrations(session.getClient().getClientCode());
	}

	private Map<String, Registration> registrations(final String client)
	{
		return registrations.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}

	private Map<Integer, XSiteB2bLogHeader> headers(final XSession session)
	{
		return headers.computeIfAbsent(session.getClient().getClientCode(), c -> new ConcurrentHashMap<>());
	}
}
