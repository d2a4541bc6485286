/*
 * Stand-in for the clinic's records server (not part of this program): the patients. Held in
 * memory per client, seeded from the seed file's "patients"; save stores (a new patient gets an id,
 * an existing one is replaced), the finds read what is stored, and each user's use of a patient
 * (its record opened, or set as used) feeds the last and most used lists. A merge (save of an
 * XFusionPatient) moves the merged patients' appointments, lab results, documents and tasks to the
 * kept (root) patient and marks them merged (deleted, their id among the root's ids); taking one
 * out of the merge gives it back what was moved. The flags shown beside a patient are computed from
 * what the other parts store (lab results and documents to see or to resolve for the session's
 * professional, allergies, recalls, appointments, the creatinine clearance); an e-mail to a patient
 * sends nothing, it is kept in the patient's history.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.startsAPart;
import static ca.ralvivio.ofys.stubserver.Records.bool;
import static ca.ralvivio.ofys.stubserver.Records.plain;
import static ca.ralvivio.ofys.stubserver.Records.isBlank;
import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.PatientFlag;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientFlags;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecall;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientRecallSearchCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XPatientStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XNumberByLaboResultsProfessionnalQuery;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XFusionPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientValue;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.date.LocalDate;

import it.unimi.dsi.fastutil.ints.IntAVLTreeSet;

final class Patients implements Part
{
	/** A patient of the seed file. */
	static final class SeedPatient
	{
		int id;
		String client;
		String recordNumber;
		String lastName;
		String firstName;
		String sex;
		String birthDate;
		/** The patient's mother, a patient id (her dependents). */
		Integer mother;
		/** The treating professional's id. */
		Integer treating;
		String nam;
		String street;
		String city;
		String province;
		String postalCode;
		String phone;
		int site;
	}

	/** Another part's records of a patient moved to another patient (only those ids, when given); answers the ids moved. */
	interface PatientRecords
	{
		List<Integer> move(XSession session, int from, int to, List<Integer> only);
	}

	/** A patient merged into a root patient, and the ids of its records moved, per part (in the order of the parts). */
	private static final class Merge
	{
		final int root;
		final List<List<Integer>> moved = new ArrayList<>();

		Merge(final int root)
		{
			this.root = root;
		}
	}

	/** Person ids of patients follow this base (the users' persons are below it). */
	private static final int PERSON_BASE = 1000;
	private static final int LAST_USED_LENGTH = 20;
	/** What ask tells of the records an asked part stored or deleted (Records sets it). */
	static Notifications notifications;

	/** Per client code: the stored patients by id. */
	private final Map<String, Map<Integer, XPatient>> byClient = new ConcurrentHashMap<>();
	/** Per user id: the ids of the patients used, most recent first, and how often each. */
	private final Map<Integer, List<Integer>> lastUsed = new ConcurrentHashMap<>();
	private final Map<Integer, Map<Integer, Integer>> useCounts = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	/** The parts whose records follow a merge, and per client the merged patients by id. */
	private final List<PatientRecords> records = new ArrayList<>();
	private final Map<String, Map<Integer, Merge>> merges = new ConcurrentHashMap<>();
	/** The parts whose records raise the flags. */
	private LaboResults labos;
	private Part documents;
	private Appointments appointments;
	private Part encounters;
	private Professionals professionals;
	/** Ids of addresses, contacts, sites and the other parts of a patient. */
	private final AtomicInteger nextPartId = new AtomicInteger(1);

	Patients(final List<SeedPatient> seed)
	{
		for (final SeedPatient s : seed)
		{
			final XPatient p = fromSeed(s);
			settle(p);
			stored(s.client).put(p.id, p);
			nextId.set(Math.max(nextId.get(), s.id + 1));
		}
	}

	/** One call of PatientAccessor or ObjectUsageAccessor; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "PatientAccessor/findPatient":
				return ok(find(session, body));
			case "PatientAccessor/getPatient":
				// The record opened: what the Last seen and most used lists show.
				return ok(used(session, Records.integer(body, "id")));
			case "PatientAccessor/save":
				final Object sent = Records.object(body, "dataObject");
				return sent instanceof XFusionPatient ? merge(session, (XFusionPatient) sent) : save(session, (XPatient) sent, bool(body, "askQuestion"));
			case "PatientAccessor/delete":
				// The merge editor's File > Delete: the merge goes, each patient merged into the root is a patient again.
				final Object gone = Records.object(body, "dataObject");
				if (!(gone instanceof XFusionPatient))
				{
					return null;
				}
				((XFusionPatient) gone).getTargetPatients().clear();
				return merge(session, (XFusionPatient) gone);
			case "PatientAccessor/getFusionPatient":
				final XPatient root = patient(session, Records.integer(body, "id"));
				return root == null ? Records.error("No patient " + Records.integer(body, "id")) : ok(fusion(session, root));
			case "PatientAccessor/findPatientExactNoDossier":
				// The barcode of a document: the file number as printed, leading zeros optional; merged patients are not found.
				final String noDossier = stripZeros(plain(Records.string(body, "noDossier")));
				return ok(noDossier.isEmpty() ? null : stored(session).values().stream()
						.filter(x -> !Boolean.TRUE.equals(x.isDeleted) && stripZeros(plain(x.patientRecordNumber)).equals(noDossier)).findFirst().orElse(null));
			case "PatientAccessor/setAsUsed":
				return ok(used(session, Records.integer(body, "id")));
			case "ObjectUsageAccessor/setObjectUsed":
				final Object used = Records.object(body, "dataObject");
				return ok(used instanceof XPatient ? used(session, ((XPatient) used).getId()) : null);
			case "PatientAccessor/findLastUsed":
				return ok(patients(session, lastUsed.getOrDefault(session.getUser().getId(), List.of())));
			case "PatientAccessor/findMostUsed":
				return ok(patients(session, mostUsed(session)));
			case "PatientAccessor/getPatientFlags":
				return ok(flags(session, patient(session, Records.integer(body, "id"))));
			case "PatientAccessor/getPatientFlagDetail":
				// The text the flag's dialog (and the dashboard's creatinine) shows.
				final XPatient flagged = patient(session, Records.integer(body, "id"));
				return flagged == null ? Records.error("No patient " + Records.integer(body, "id")) : ok(detail(session, flagged, PatientFlag.from(Records.integer(body, "flagValue"))));
			case "PatientAccessor/getBasePatient":
				// The patient fields' form of a stored patient (name, file and health numbers, birth date).
				final XPatient base = patient(session, Records.integer(body, "id"));
				if (base == null)
				{
					return Records.error("No patient " + Records.integer(body, "id"));
				}
				final XPatientListText listed = new XPatientListText();
				listed.setPatient(base);
				return ok(listed.getBasePatient());
			case "PatientAccessor/getSimplePatient":
				final XPatient simple = patient(session, Records.integer(body, "id"));
				return simple == null ? Records.error("No patient " + Records.integer(body, "id")) : ok(simple);
			case "PatientAccessor/sendEmails":
				return sendEmail(session, (Map<?, ?>) Records.object(body, "dataObject"));
			case "PatientAccessor/sendTexto":
				// The dashboard's text message (same map as the appointments' one): kept in the patient's history.
				return appointments.call("AppointmentAccessor/sendTexto", session, body);
			case "PatientAccessor/findPatientDependents":
				// The patients whose mother, father or tutor is this patient.
				final Integer parent = Records.integer(body, "id");
				return ok(stored(session).values().stream().filter(x -> !Boolean.TRUE.equals(x.isDeleted) && parent != null
						&& (parent.equals(x.motherId) || parent.equals(x.fatherId) || parent.equals(x.tutorId))).toArray(XPatient[]::new));
			case "PatientAccessor/getPatientsByIds":
				// The ids as text ("1,4"): the stored patients among them, in that order.
				final List<XPatientListText> byIds = new ArrayList<>();
				for (final String one : String.valueOf(Records.string(body, "ids")).split("\\D+"))
				{
					final XPatient x = one.isEmpty() ? null : patient(session, Integer.valueOf(one));
					if (x != null)
					{
						byIds.add(new XPatientListText());
						byIds.get(byIds.size() - 1).setPatient(x);
					}
				}
				return ok(byIds.toArray(new XPatientListText[0]));
			case "ProfessionnalAccessor/getNbPatientToReplaceProv":
				// The patients (not deleted) whose treating professional is this one, whom a replacement would take.
				final Integer from = Records.integer(body, "id");
				return ok((int) stored(session).values().stream().filter(x -> !Boolean.TRUE.equals(x.isDeleted) && from != null && from.equals(x.treatingProfessionnal)).count());
			case "PatientValueAccessor/save":
				// The alerts flag's dialog saves the alerts left as the flag's one value.
				final Object alerts = Records.object(body, "dataObject");
				return alerts instanceof XPatientValue ? saveAlerts(session, (XPatientValue) alerts) : null;
			case "PatientAccessor/findPatientIdentifiers":
				final XPatient p = patient(session, Records.integer(body, "id"));
				return ok(p == null || p.lstPatientIdentifier == null ? new ArrayList<>() : new ArrayList<>(p.lstPatientIdentifier));
			default:
				return null;
		}
	}

	/**
	 * The stored patients that meet every criterion sent, by last then first name; at most the
	 * client's return list length unless no_limit.
	 */
	private XPatientListText[] find(final XSession session, final JsonObject body)
	{
		final String nameDossier = Records.string(body, "nameDossier");
		final String nam = Records.string(body, "nam");
		final String noDossierHopital = Records.string(body, "noDossierHopital");
		final String phone = Records.string(body, "noTelephone");
		final String note = Records.string(body, "note");
		final List<String> activity = strings(body, "dateDernActivite");
		final List<String> recalls = strings(body, "dateRapp");
		final Integer professionnal = Records.integer(body, "idProfessionnal");
		final Integer intervenant = Records.integer(body, "idIntervenant");
		final List<String> sites = strings(body, "idSites");
		final JsonElement deleted = body.get("deleted");
		final List<Integer> usedIds = lastUsed.getOrDefault(session.getUser().getId(), List.of());
		final List<XPatient> found = new ArrayList<>();
		for (final XPatient p : stored(session).values())
		{
			final boolean isDeleted = Boolean.TRUE.equals(p.isDeleted);
			if ((deleted == null || deleted.isJsonNull() || deleted.getAsBoolean() == isDeleted)
					&& matchesNameOrFile(p, nameDossier)
					&& (isBlank(nam) || plain(p.healthInsuranceNumber).replace(" ", "").startsWith(plain(nam).replace(" ", "")))
					&& (isBlank(noDossierHopital) || hasIdentifier(p, noDossierHopital))
					&& (isBlank(phone) || hasContact(p, phone))
					&& (isBlank(note) || plain(p.note).contains(plain(note)))
					&& inDates(p.lastActivityDate, activity)
					// No recalls and no appointments are kept here: asking for them finds nobody.
					&& recalls.isEmpty() && !bool(body, "rdvsToMove")
					&& (!bool(body, "inObjectUsage") || usedIds.contains(p.id))
					&& (professionnal == null || professionnal == -1 || professionnal.equals(p.treatingProfessionnal))
					&& (intervenant == null || intervenant == -1 || hasProfessionnal(p, intervenant))
					&& (sites.isEmpty() || p.lstSites != null && p.lstSites.stream().anyMatch(s -> sites.contains(String.valueOf(s.idSite)))))
			{
				found.add(p);
			}
		}
		found.sort(Comparator.comparing((XPatient p) -> plain(p.lastName)).thenComparing(p -> plain(p.firstName)).thenComparing(p -> p.id));
		if (bool(body, "returnOneOrNull") && found.size() != 1)
		{
			found.clear();
		}
		final Integer limit = session.getClientPreferences().returnListLength;
		final int count = bool(body, "no_limit") || limit == null || limit <= 0 ? found.size() : Math.min(limit, found.size());
		final XPatientListText[] list = new XPatientListText[count];
		for (int i = 0; i < count; i++)
		{
			list[i] = new XPatientListText();
			list[i].setPatient(found.get(i));
		}
		return list;
	}

	/**
	 * The search field: each word starts the last or the first name, or, when it holds a digit,
	 * is the file number (leading zeros optional) or starts the health number.
	 */
	private static boolean matchesNameOrFile(final XPatient p, final String text)
	{
		if (isBlank(text))
		{
			return true;
		}
		for (final String word : plain(text).split("[\\s,]+"))
		{
			if (word.isEmpty())
			{
				continue;
			}
			final boolean ok = word.matches(".*\\d.*")
					? stripZeros(plain(p.patientRecordNumber)).equals(stripZeros(word)) || plain(p.healthInsuranceNumber).replace(" ", "").startsWith(word)
					: startsAPart(plain(p.lastName), word) || startsAPart(plain(p.firstName), word);
			if (!ok)
			{
				return false;
			}
		}
		return true;
	}

	private static boolean hasContact(final XPatient p, final String text)
	{
		final String digits = text.replaceAll("\\D", "");
		for (final XContactInformation c : p.lstContactInformation == null ? List.<XContactInformation>of() : p.lstContactInformation)
		{
			if (plain(c.contact).contains(plain(text)) || !digits.isEmpty() && String.valueOf(c.contact).replaceAll("\\D", "").contains(digits))
			{
				return true;
			}
		}
		return false;
	}

	private static boolean hasIdentifier(final XPatient p, final String text)
	{
		return p.lstPatientIdentifier != null && p.lstPatientIdentifier.stream().anyMatch(i -> plain(i.identifier).equals(plain(text)));
	}

	private static boolean hasProfessionnal(final XPatient p, final int id)
	{
		if (p.lstPatientProfessionnal == null)
		{
			return false;
		}
		for (final XPatientProfessionnal pp : p.lstPatientProfessionnal)
		{
			if (Integer.valueOf(id).equals(pp.getIdProfessionnal()))
			{
				return true;
			}
		}
		return false;
	}

	/** One yyyyMMdd date: that day; two: from the first to the second. */
	private static boolean inDates(final LocalDate date, final List<String> dates)
	{
		if (dates.isEmpty())
		{
			return true;
		}
		if (date == null)
		{
			return false;
		}
		final int day = date.dayFrom1970;
		final int from = day(dates.get(0));
		final int to = dates.size() > 1 ? day(dates.get(1)) : from;
		return from <= day && day <= to;
	}

	private static int day(final String yyyyMMdd)
	{
		return (int) java.time.LocalDate.parse(yyyyMMdd, java.time.format.DateTimeFormatter.BASIC_ISO_DATE).toEpochDay();
	}

	/**
	 * Stores the patient. With askQuestion, another patient of the client with the same health
	 * number stops the save with DUPLICATE_PATIENT (NEED_MORE_INFO), whose data lists them; the
	 * client asks the user and posts again without the question.
	 */
	private ReturnObject save(final XSession session, final XPatient patient, final boolean askQuestion)
	{
		final Map<Integer, XPatient> patients = stored(session);
		synchronized (patients)
		{
			if (askQuestion && !isBlank(patient.healthInsuranceNumber))
			{
				final ArrayList<XPatient> same = new ArrayList<>();
				for (final XPatient p : patients.values())
				{
					if (!p.id.equals(patient.id) && !Boolean.TRUE.equals(p.isDeleted)
							&& plain(p.healthInsuranceNumber).replace(" ", "").equals(plain(patient.healthInsuranceNumber).replace(" ", "")))
					{
						same.add(p);
					}
				}
				if (!same.isEmpty())
				{
					final MultiStatus status = new MultiStatus();
					status.add(new Status("DUPLICATE_PATIENT", IStatus.Severity.NEED_MORE_INFO, Messages.getString("ShowPossibleDuplicatePatientDialog.PATIENT_EXISTANT"), null, same));
					return new ReturnObject(status);
				}
			}
			if (patient.id == null)
			{
				patient.id = nextId.getAndIncrement();
				patient.idPerson = PERSON_BASE + patient.id;
			}
			else if (!patients.containsKey(patient.id))
			{
				final MultiStatus status = new MultiStatus();
				status.add(new Status(IStatus.Severity.ERROR, "No patient " + patient.id));
				return new ReturnObject(status);
			}
			if (stripZeros(plain(patient.patientRecordNumber)).isEmpty() && Integer.valueOf(1).equals(session.getClientPreferences().patientRecordNumberAuto))
			{
				patient.patientRecordNumber = nextRecordNumber(patients.values(), session.getClientPreferences().patientRecordNumberLength);
			}
			patient.setVersion(patient.getVersion() == null ? 1 : patient.getVersion() + 1);
			settle(patient);
			patients.put(patient.id, patient);
			return ok(patient);
		}
	}

	/** The patient's alerts are those the value (its first character the separator) still lists. */
	private ReturnObject saveAlerts(final XSession session, final XPatientValue alerts)
	{
		final XPatient p = patient(session, alerts.getIdPatientAnchor());
		if (p == null)
		{
			return Records.error("No patient " + alerts.getIdPatientAnchor());
		}
		final String value = alerts.getValue() == null ? "" : alerts.getValue();
		final List<String> left = value.isEmpty() ? new ArrayList<>() : new ArrayList<>(List.of(value.substring(1).split(Pattern.quote(value.substring(0, 1)))));
		list(p.lstPatientAlerts).removeIf(a -> !left.remove(a.getValue()));
		p.setVersion(p.getVersion() + 1);
		// Not an editor's save: the editor that last saved it must not take it for the echo of its own (its tag).
		p.setTag(null);
		return ok(p);
	}

	/** The parts whose records follow a merge (Records joins them once all are made). */
	void moveWith(final PatientRecords... parts)
	{
		records.addAll(List.of(parts));
	}

	/** The root patient and the patients merged into it, as the merge editor shows them. */
	private XFusionPatient fusion(final XSession session, final XPatient root)
	{
		final XFusionPatient fusion = new XFusionPatient();
		fusion.setRootPatient(root);
		merges(session).forEach((id, m) -> {
			if (m.root == root.id)
			{
				fusion.getTargetPatients().add(patient(session, id));
			}
		});
		fusion.setNeutral();
		return fusion;
	}

	/**
	 * The merge as the editor saves it: each target patient not yet merged into the root is merged
	 * (its records move to the root, it is marked merged); each patient merged into the root and no
	 * longer a target is taken out (its records come back, it is a patient again). A root that is
	 * itself merged, a target that is the root or is merged into another patient are refused.
	 */
	private ReturnObject merge(final XSession session, final XFusionPatient fusion)
	{
		final XPatient root = fusion.getRootPatient() == null ? null : patient(session, fusion.getRootPatient().getId());
		if (root == null)
		{
			return Records.error(Messages.getString("FusionPatientEditor.PATIENT_RACINE") + " ?");
		}
		final Map<Integer, Merge> merged = merges(session);
		synchronized (merged)
		{
			final List<Integer> targets = new ArrayList<>();
			for (final IPatient t : fusion.getTargetPatients())
			{
				final Merge m = merged.get(t.getId());
				if (t.getId().equals(root.id) || merged.containsKey(root.id) || m != null && m.root != root.id || patient(session, t.getId()) == null)
				{
					return Records.error("Fusion refusée : " + t.getName() + (t.getId().equals(root.id) ? " est le patient racine" : " ne peut être fusionné à " + root.getName()));
				}
				targets.add(t.getId());
			}
			for (final Map.Entry<Integer, Merge> e : new ArrayList<>(merged.entrySet()))
			{
				if (e.getValue().root == root.id && !targets.contains(e.getKey()))
				{
					for (int i = 0; i < records.size(); i++)
					{
						records.get(i).move(session, root.id, e.getKey(), e.getValue().moved.get(i));
					}
					merged.remove(e.getKey());
					final XPatient back = patient(session, e.getKey());
					back.isDeleted = false;
					root.allIds.remove(back.id.intValue());
					back.setVersion(back.getVersion() + 1);
				}
			}
			for (final Integer id : targets)
			{
				if (!merged.containsKey(id))
				{
					final Merge m = new Merge(root.id);
					for (final PatientRecords part : records)
					{
						m.moved.add(part.move(session, id, root.id, null));
					}
					merged.put(id, m);
					final XPatient gone = patient(session, id);
					gone.isDeleted = true;
					root.allIds.add(id.intValue());
					gone.setVersion(gone.getVersion() + 1);
				}
			}
			root.setVersion(root.getVersion() + 1);
			return ok(fusion(session, root));
		}
	}

	private Map<Integer, Merge> merges(final XSession session)
	{
		return merges.computeIfAbsent(session.getClient().getClientCode(), c -> new ConcurrentHashMap<>());
	}

	/** One more than the highest numeric file number, zero-padded to the client's length. */
	private static String nextRecordNumber(final Iterable<XPatient> patients, final Integer length)
	{
		long max = 0;
		for (final XPatient p : patients)
		{
			final String n = String.valueOf(p.patientRecordNumber).trim();
			if (n.matches("\\d{1,18}"))
			{
				max = Math.max(max, Long.parseLong(n));
			}
		}
		return String.format("%0" + (length == null || length <= 0 ? 1 : length) + "d", max + 1);
	}

	/**
	 * As stored: the parts the user removed are dropped, new parts get ids, and the patient and
	 * its parts are unchanged (neutral) again; the search names are the plain names.
	 */
	private void settle(final XPatient p)
	{
		p.searchLastName = plain(p.lastName);
		p.searchFirstName = plain(p.firstName);
		if (p.allIds == null)
		{
			p.allIds = new IntAVLTreeSet();
		}
		p.allIds.add(p.id.intValue());
		for (final List<? extends EditableDataObject> parts : List.<List<? extends EditableDataObject>>of(list(p.lstAddress), list(p.lstContactInformation), list(p.lstSites),
				list(p.lstConsentement), list(p.lstPatientIdentifier), list(p.lstPatientProfessionnal), list(p.lstPatientAlerts),
				p.b2bInformation == null ? List.of() : list(p.b2bInformation.vulnerabilities)))
		{
			for (final Iterator<? extends EditableDataObject> i = parts.iterator(); i.hasNext();)
			{
				final EditableDataObject part = i.next();
				if (ModificationStatusManager.deleted.contains(part.getModificationStatus()))
				{
					i.remove();
					continue;
				}
				if (part.getId() == null)
				{
					((IDataObject) part).setId(nextPartId.getAndIncrement());
				}
				part.setNeutral();
			}
		}
		for (final XAddress a : list(p.lstAddress))
		{
			for (final EditableDataObject place : new EditableDataObject[] { a.city, a.province, a.country })
			{
				if (place != null)
				{
					place.setNeutral();
				}
			}
		}
		if (p.b2bInformation != null)
		{
			p.b2bInformation.setNeutral();
		}
		p.setNeutral();
	}

	private static <E> List<E> list(final List<E> l)
	{
		return l == null ? new ArrayList<>() : l;
	}

	private XPatient used(final XSession session, final Integer id)
	{
		final XPatient p = patient(session, id);
		if (p != null)
		{
			final Integer user = session.getUser().getId();
			final List<Integer> last = lastUsed.computeIfAbsent(user, u -> new ArrayList<>());
			synchronized (last)
			{
				last.remove(id);
				last.add(0, id);
				while (last.size() > LAST_USED_LENGTH)
				{
					last.remove(last.size() - 1);
				}
			}
			useCounts.computeIfAbsent(user, u -> new ConcurrentHashMap<>()).merge(id, 1, Integer::sum);
		}
		return p;
	}

	private List<Integer> mostUsed(final XSession session)
	{
		final Map<Integer, Integer> counts = useCounts.getOrDefault(session.getUser().getId(), Map.of());
		final List<Integer> ids = new ArrayList<>(counts.keySet());
		ids.sort(Comparator.comparing((Integer id) -> -counts.get(id)).thenComparing(id -> id));
		return ids.size() > LAST_USED_LENGTH ? ids.subList(0, LAST_USED_LENGTH) : ids;
	}

	private XPatient[] patients(final XSession session, final List<Integer> ids)
	{
		final Map<Integer, XPatient> patients = stored(session);
		synchronized (ids)
		{
			return ids.stream().map(patients::get).filter(p -> p != null).toArray(XPatient[]::new);
		}
	}

	/** The parts whose records raise a patient's flags (Records joins them once all are made). */
	void flagsFrom(final LaboResults labos, final Part documents, final Appointments appointments, final Part encounters, final Professionals professionals)
	{
		this.labos = labos;
		this.documents = documents;
		this.appointments = appointments;
		this.encounters = encounters;
		this.professionals = professionals;
	}

	/**
	 * The flags of the stored records: the lab results and documents of the patient to see and to
	 * resolve for the session's professional (all professionals' for a user who is none), allergies
	 * (or only "no known allergy"), a recall whose day has passed still to do, an appointment
	 * within a month, one of today whose hour has passed without the patient arrived, a
	 * creatinine clearance, and the patient's alerts. No encounter is kept to review or complete,
	 * and no clinical reminder.
	 */
	private XPatientFlags flags(final XSession session, final XPatient p)
	{
		if (p == null)
		{
			return null;
		}
		final XPatientFlags flags = new XPatientFlags();
		flags.flags = EnumSet.noneOf(PatientFlag.class);
		final Integer professionnal = professionals.sessionProfessionnal(session);
		final XLaboResultsProfessionnalQuery labQuery = new XLaboResultsProfessionnalQuery();
		labQuery.setIdPatient(p.id);
		labQuery.setIdProfessionnal(professionnal);
		final XNumberByLaboResultsProfessionnalQuery labs = (XNumberByLaboResultsProfessionnalQuery) ask(labos, "LaboResultsAccessor/countLaboResultsProfessionnal", session, "dataObject", labQuery);
		flags.laboToSee = labs.numberUnseen;
		flags.laboToResolve = labs.numberToResolve;
		final XScanImageNumberContainer docQuery = new XScanImageNumberContainer();
		docQuery.idPatient = p.id;
		docQuery.idProfessionnal = professionnal;
		docQuery.doCountByStatus = true;
		final Map<XPatientImageProfessionnalStatus, Integer> docs = ((XScanImageNumberContainer) ask(documents, "PatientImageAccessor/getNumber", session, "dataObject", docQuery)).countByStatus;
		flags.scanToSee = docs.getOrDefault(XPatientImageProfessionnalStatus.UNSEEN, 0);
		flags.scanToResolve = docs.getOrDefault(XPatientImageProfessionnalStatus.TO_RESOLVE, 0);
		final List<XAllergy> allergies = allergies(session, p);
		if (allergies.stream().anyMatch(a -> !Boolean.TRUE.equals(a.getNoKnownAllergy())))
		{
			flags.flags.add(PatientFlag.ALLERGIE);
		}
		else if (!allergies.isEmpty())
		{
			flags.flags.add(PatientFlag.NO_KNOWN_ALLERGY);
		}
		if (!pastRecalls(session, p).isEmpty())
		{
			flags.flags.add(PatientFlag.PAST_RECALL);
		}
		if (!nextAppointments(session, p).isEmpty())
		{
			flags.flags.add(PatientFlag.NEXT_RDV_IN_NEXT_MONTH);
		}
		if (!lateAppointments(session, p).isEmpty())
		{
			flags.flags.add(PatientFlag.RDV_LATE);
		}
		if (labos.creatinineClearance(session, p.id) != null)
		{
			flags.flags.add(PatientFlag.CREAT_CLEARANCE);
		}
		if (p.lstPatientAlerts != null && !p.lstPatientAlerts.isEmpty())
		{
			// One value, as the alerts flag reads it: its first character separates the alerts that follow (each one line).
			flags.patientAlert = new XPatientValue("patient_alert", p.lstPatientAlerts.stream().map(a -> "\n" + a.getValue()).collect(Collectors.joining()));
			flags.patientAlert.setIdPatientAnchor(p.id);
		}
		return flags;
	}

	/** The text of a flag the patient carries (one line per record); null when it does not carry it. */
	private String detail(final XSession session, final XPatient p, final PatientFlag flag)
	{
		final List<String> lines = new ArrayList<>();
		final ZoneId zone = Records.zone(session);
		switch (flag == null ? PatientFlag.ENCOUNTER_TO_COMPLETE : flag)
		{
			case ALLERGIE:
				allergies(session, p).stream().filter(a -> !Boolean.TRUE.equals(a.getNoKnownAllergy()))
						.forEach(a -> lines.add(String.join(" - ", List.of(first(a.getDrugrefDesc(), a.getNote(), "?"), first(a.getReaction(), "")).stream().filter(x -> !x.isEmpty()).toList())));
				break;
			case PAST_RECALL:
				pastRecalls(session, p).forEach(r -> lines.add(day(r.getDateRecall()) + " " + first(r.getReason(), "")));
				break;
			case NEXT_RDV_IN_NEXT_MONTH:
				nextAppointments(session, p).forEach(a -> lines.add(day(a.getDate()) + " " + hour(a.startTime.get())));
				break;
			case RDV_LATE:
				lateAppointments(session, p).forEach(a -> lines.add(day(a.getDate()) + " " + hour(a.startTime.get())));
				break;
			case CREAT_CLEARANCE:
				final Map<String, Integer> c = labos.creatinineClearance(session, p.id);
				if (c != null)
				{
					lines.add(Messages.getString("CLAIRANCE_CREATININE") + " (MDRD) : " + c.get("clearance") + " mL/min/1.73m2 ("
							+ c.get("creatinine") + " umol/L, " + java.time.LocalDate.ofEpochDay(c.get("day")) + ")");
				}
				break;
			default:
				break;
		}
		return lines.isEmpty() ? null : String.join("\n", lines);
	}

	/** The patient's allergies not solved (Encounters). */
	@SuppressWarnings("unchecked")
	private List<XAllergy> allergies(final XSession session, final XPatient p)
	{
		return (List<XAllergy>) ask(encounters, "EncounterAccessor/findAllergyAndIntoleranceByPatient", session, "id", p.id, "onlyActive", true);
	}

	/** The patient's recalls still to do (normal, patient not reached) whose day is before today. */
	@SuppressWarnings("unchecked")
	private List<XPatientRecall> pastRecalls(final XSession session, final XPatient p)
	{
		final XPatientRecallSearchCriteria c = new XPatientRecallSearchCriteria();
		c.patientId = p.id;
		final int today = Records.today(session);
		return ((List<XPatientRecall>) ask(appointments, "AppointmentAccessor/findPatientRecall", session, "dataObject", c)).stream()
				.filter(r -> (r.getStatus() == XStatus.NORMAL || r.getStatus() == XStatus.CLIENT_NOT_REACHED) && r.getDateRecall() != null && r.getDateRecall().dayFrom1970 < today).toList();
	}

	/** The patient's appointments (not deleted nor cancelled) from now to a month from today, soonest first. */
	private List<XAppointment> nextAppointments(final XSession session, final XPatient p)
	{
		final int today = Records.today(session);
		final int now = minutes(session);
		return kept(session, p).filter(a -> a.getDate().dayFrom1970 > today && a.getDate().dayFrom1970 <= today + 30 || a.getDate().dayFrom1970 == today && a.startTime.get() >= now).toList();
	}

	/** The patient's appointments of today whose hour has passed, the patient not arrived (nor seen, absent, ...). */
	private List<XAppointment> lateAppointments(final XSession session, final XPatient p)
	{
		final int today = Records.today(session);
		final int now = minutes(session);
		return kept(session, p).filter(a -> a.getDate().dayFrom1970 == today && a.startTime.get() < now
				&& (a.patientStatus.get() == null || a.patientStatus.get() == XPatientStatus.NONE)).toList();
	}

	private java.util.stream.Stream<XAppointment> kept(final XSession session, final XPatient p)
	{
		return appointments.ofPatient(session, p.id).stream().filter(a -> !Boolean.TRUE.equals(a.isDeleted.get()) && a.patientStatus.get() != XPatientStatus.CANCEL
				&& a.patientStatus.get() != XPatientStatus.CANCEL_LESS_24H).sorted(Comparator.comparing((XAppointment a) -> a.getDate().dayFrom1970).thenComparing(a -> a.startTime.get()));
	}

	private static int minutes(final XSession session)
	{
		final java.time.LocalTime t = java.time.LocalTime.now(Records.zone(session));
		return t.getHour() * 60 + t.getMinute();
	}

	private static String day(final LocalDate d)
	{
		return java.time.LocalDate.ofEpochDay(d.dayFrom1970).toString();
	}

	private static String hour(final Short minutes)
	{
		return minutes == null ? "" : String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	private static String first(final String... texts)
	{
		for (final String t : texts)
		{
			if (!isBlank(t))
			{
				return t.trim();
			}
		}
		return "";
	}

	/**
	 * What another part answers to one of its calls, the keys and values given as the client sends
	 * them (numbers, booleans and texts as they are, other objects serialised); an error answer
	 * gives null. What it stores or deletes is published as the program's own calls are.
	 */
	static Object ask(final Part part, final String endpoint, final XSession session, final Object... keysAndValues)
	{
		final JsonObject body = new JsonObject();
		for (int i = 0; i < keysAndValues.length; i += 2)
		{
			final String key = (String) keysAndValues[i];
			final Object value = keysAndValues[i + 1];
			if (value instanceof Number)
			{
				body.addProperty(key, (Number) value);
			}
			else if (value instanceof Boolean)
			{
				body.addProperty(key, (Boolean) value);
			}
			else if (value instanceof String)
			{
				body.addProperty(key, (String) value);
			}
			else if (value != null)
			{
				body.addProperty(key, java.util.Base64.getEncoder().encodeToString(LZMAClientSerialiser.serialize(value)));
			}
		}
		final ReturnObject answer = part.call(endpoint, session, body);
		if (answer == null)
		{
			return null;
		}
		notifications.answered(endpoint, session, body, answer);
		return answer.getStatus().isOkToProceed() ? answer.getObj() : null;
	}

	/**
	 * An e-mail to a patient (the dashboard's TelMed link): no mail is sent, it is kept in the
	 * patient's history as a text message is.
	 */
	private ReturnObject sendEmail(final XSession session, final Map<?, ?> mail)
	{
		final Object id = mail == null ? null : mail.get("idPatient");
		final String to = mail == null ? null : (String) mail.get("email");
		final String text = mail == null ? null : (String) mail.get("txt");
		if (!(id instanceof Integer) || patient(session, (Integer) id) == null || isBlank(to) || isBlank(text))
		{
			return Records.error("Courriel non envoyé : patient, courriel et message sont requis");
		}
		appointments.keepSent(session, (Integer) id, "courriel", to + " : " + text);
		return ok(null);
	}

	private static XPatient fromSeed(final SeedPatient s)
	{
		final XPatient p = new XPatient();
		p.initialize();
		p.id = s.id;
		p.idPerson = PERSON_BASE + s.id;
		p.patientRecordNumber = s.recordNumber;
		p.lastName = s.lastName;
		p.firstName = s.firstName;
		p.gender = s.sex;
		p.birthDate = LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(s.birthDate).toEpochDay());
		p.healthInsuranceNumber = s.nam;
		p.motherId = s.mother;
		p.treatingProfessionnal = s.treating;
		p.languageCode = 0;
		p.maritalStatus = 0;
		p.isSensible = false;
		p.isScanned = false;
		p.setVersion(1);
		final XAddress address = new XAddress();
		address.initialize();
		address.street = s.street;
		address.city = new XCity(null, s.city);
		address.province = new XProvince(null, s.province);
		address.postalCode = s.postalCode;
		p.lstAddress.add(address);
		final XContactInformation phone = new XContactInformation();
		phone.initialize();
		phone.typeContact = XContactInformation.CONTACT_TYPE_PHONE;
		phone.contact = s.phone;
		phone.importance = 0;
		p.lstContactInformation.add(phone);
		final XPersonSite site = new XPersonSite();
		site.idSite = s.site;
		site.addedAs = SiteAddedAs.WORK_SITE;
		p.lstSites.add(site);
		return p;
	}

	/** The stored patient of the session's client with this id, or null (the DSQ part reads its health number and keeps its NIU). */
	XPatient byId(final XSession session, final Integer id)
	{
		return patient(session, id);
	}

	/** The client's patient (not merged) with this health number, or null (RAMQ's registrations are by health number). */
	XPatient byNam(final XSession session, final String nam)
	{
		return stored(session).values().stream().filter(p -> !Boolean.TRUE.equals(p.isDeleted) && !isBlank(nam)
				&& plain(p.healthInsuranceNumber).replace(" ", "").equals(plain(nam).replace(" ", ""))).findFirst().orElse(null);
	}

	/** The stored patients of the session's client (the advanced search reads them). */
	java.util.Collection<XPatient> all(final XSession session)
	{
		return stored(session).values();
	}

	private XPatient patient(final XSession session, final Integer id)
	{
		return id == null ? null : stored(session).get(id);
	}

	private Map<Integer, XPatient> stored(final XSession session)
	{
		return stored(session.getClient().getClientCode());
	}

	private Map<Integer, XPatient> stored(final String client)
	{
		return byClient.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}


	private static String stripZeros(final String s)
	{
		return s.replaceFirst("^0+", "");
	}


	/** A JSON array (of strings or numbers) as strings; null or absent gives an empty list. */
	private static List<String> strings(final JsonObject body, final String key)
	{
		final JsonElement e = body.get(key);
		final List<String> values = new ArrayList<>();
		if (e != null && e.isJsonArray())
		{
			for (final JsonElement v : (JsonArray) e)
			{
				values.add(v.getAsString());
			}
		}
		return values;
	}

}
