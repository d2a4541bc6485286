/*
 * Stand-in for the clinic's records server (not part of this program): the scanned documents
 * (PatientImageAccessor) and their labels, the document types (CommonAccessor findLabelDef). Held
 * in memory per client, seeded from the seed file's "scans": each seeded document's page is drawn
 * here, as a one-page PDF or a PNG, from the lines the seed gives. Save stores, delete removes,
 * the counts and the lists read what is stored; opening a document marks it seen by the user's
 * professional, and one filed as the response to a professional's request answers it. A
 * document's pages carry the notes professionals put on them (seeded; put, moved, changed and
 * deleted from the web page's document panel, which also sets statuses in bulk).
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.plain;
import static ca.ralvivio.ofys.stubserver.Records.ok;
import static ca.ralvivio.ofys.stubserver.Records.error;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatientListText;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.chat.LINK_TYPE;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatusManager;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelDef;
import ca.ralvivio.ofys.data.middle.dataobjects.label.XLabelResType;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageAnnotation;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageProfessionnalStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImageResultType;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XScanImageNumberContainer;
import ca.ralvivio.ofys.util.EnumWithValueFactory;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskPriority;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskProgress;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateRange;

final class Scans implements Part
{
	/** The seed file's "scans". */
	static final class Seed
	{
		List<SeedLabel> labels = new ArrayList<>();
		List<SeedDocument> documents = new ArrayList<>();
	}

	/** A document type (label of PATIENT_IMAGE); fusions are the ids it replaces. */
	static final class SeedLabel
	{
		int id;
		String client;
		String name;
		List<Integer> fusions = new ArrayList<>();
	}

	static final class SeedDocument
	{
		int id;
		String client;
		int patient;
		String name;
		List<Integer> labels = new ArrayList<>();
		String result = "SO";
		String documentDate;
		/** ISO date-time with offset. */
		String scanned;
		Integer user;
		String userName;
		List<SeedAssignment> professionnals = new ArrayList<>();
		SeedPage page;
		List<SeedAnnotation> annotations = new ArrayList<>();
	}

	/** A note a professional put on a page of the document (position in points from the page's top left). */
	static final class SeedAnnotation
	{
		int id;
		int professionnal;
		String professionnalName;
		int page;
		double x;
		double y;
		String text;
		/** ISO date-time with offset. */
		String created;
	}

	/** A professional the document is assigned to, and where that professional stands with it. */
	static final class SeedAssignment
	{
		int professionnal;
		List<String> status = new ArrayList<>();
	}

	/** The scanned page: "pdf" or "png", and its lines of text. */
	static final class SeedPage
	{
		String format = "pdf";
		List<String> lines = new ArrayList<>();
	}

	private final Part patients;
	private final Professionals professionals;
	/** Per client code: the documents by id, and the labels. */
	private final Map<String, Map<Integer, XPatientImage>> byClient = new ConcurrentHashMap<>();
	private final Map<String, List<XLabelDef>> labels = new ConcurrentHashMap<>();
	private final AtomicInteger nextId = new AtomicInteger(1);
	/** Per document id: the notes put on its pages. */
	private final Map<Integer, List<XPatientImageAnnotation>> annotations = new ConcurrentHashMap<>();
	/** Ids of the professionals' entries on the documents. */
	private final AtomicInteger nextPartId = new AtomicInteger(1);
	/** Ids of the notes put on the documents' pages. */
	private final AtomicInteger nextAnnotationId = new AtomicInteger(1);

	Scans(final JsonObject seed, final Part patients, final Professionals professionals)
	{
		this.patients = patients;
		this.professionals = professionals;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		for (final SeedLabel l : s.labels)
		{
			final XLabelDef label = new XLabelDef();
			label.setId(l.id);
			label.setName(l.name);
			label.setType(XLabelResType.PATIENT_IMAGE);
			label.setIsDeleted(false);
			label.setFusions(new HashSet<>(l.fusions));
			label.setNeutral();
			labels(l.client).add(label);
		}
		for (final SeedDocument d : s.documents)
		{
			final XPatientImage image = fromSeed(d);
			settle(image);
			stored(d.client).put(image.id, image);
			nextId.set(Math.max(nextId.get(), d.id + 1));
			for (final SeedAnnotation a : d.annotations)
			{
				final XPatientImageAnnotation n = new XPatientImageAnnotation();
				n.id = a.id;
				n.patientImageId = d.id;
				n.professionnalId = a.professionnal;
				n.professionnalName = a.professionnalName;
				n.pageNumber = a.page;
				n.positionX = a.x;
				n.positionY = a.y;
				n.textContent = a.text;
				n.createdDatetime = OffsetDateTime.parse(a.created).toInstant().toEpochMilli();
				nextAnnotationId.set(Math.max(nextAnnotationId.get(), a.id + 1));
				annotations.computeIfAbsent(d.id, k -> new CopyOnWriteArrayList<>()).add(n);
			}
		}
	}

	/** One call of PatientImageAccessor, or CommonAccessor findLabelDef; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "PatientImageAccessor/getNumber":
				return ok(count(session, (XScanImageNumberContainer) Records.object(body, "dataObject")));
			case "PatientImageAccessor/findPatientImageByPatient":
				// The patient's documents, as the one list of the web page's documents panel.
				final int ofPatient = Records.integer(body, "id");
				final XScanImageContainer all = new XScanImageContainer(0);
				all.setIdPatient(ofPatient);
				find(session, all);
				final CDsqDmeObjectList list = new CDsqDmeObjectList.Builder().setMethod(CDsqDmeObjectList.METHODS.listPatientImage).setIdPatient(ofPatient).build();
				list.lstPatientImage = new ArrayList<>(Arrays.asList(all.getBaseImages()));
				return ok(new ArrayList<>(List.of(list)));
			case "PatientImageAccessor/byIds":
				// The documents of those ids (the web page's documents panel), in that order, with their patient when asked.
				final boolean withPatient = Boolean.TRUE.equals(bool(body, "fillPatient"));
				final Map<Integer, XPatient> owners = withPatient ? patients(session) : Map.of();
				final ArrayList<XBasePatientImage> asked = new ArrayList<>();
				for (final Integer one : Records.ints(body, "ids"))
				{
					final XPatientImage d = stored(session).get(one);
					if (d != null)
					{
						final XPatientImage copy = d.clone();
						copy.patient = owners.get(d.idPatient);
						asked.add(copy.toXBase(copy.patient != null));
					}
				}
				return ok(asked);
			case "PatientImageAccessor/findBasePatientImage":
				return ok(find(session, (XScanImageContainer) Records.object(body, "dataObject")));
			case "PatientImageAccessor/getPatientImageAndSetSeenStatus":
				return open(session, Records.integer(body, "id"), !Boolean.FALSE.equals(bool(body, "getImage")));
			case "PatientImageAccessor/save":
				return save(session, Records.object(body, "dataObject"));
			case "PatientImageAccessor/delete":
				// The viewer's delete: the document goes, whichever form of it is sent.
				final Object sent = Records.object(body, "dataObject");
				final Integer id = sent instanceof IDataObject ? ((IDataObject) sent).getId() : null;
				return id != null && stored(session).remove(id) != null ? ok(null) : error("No document " + id);
			case "PatientImageAccessor/getAnnotations":
				// The notes on the document's pages, by page then as put; the deleted ones only when asked.
				final Integer image = Records.integer(body, "patientImageId");
				if (image == null || !stored(session).containsKey(image))
				{
					return error("No document " + image);
				}
				final boolean withDeleted = Boolean.TRUE.equals(bool(body, "includeDeleted"));
				final List<XPatientImageAnnotation> notes = new ArrayList<>();
				annotations.getOrDefault(image, List.of()).stream().filter(n -> withDeleted || !Boolean.TRUE.equals(n.deleted)).forEach(notes::add);
				notes.sort(Comparator.comparing((XPatientImageAnnotation n) -> n.pageNumber).thenComparing(n -> n.createdDatetime));
				return ok(notes);
			case "PatientImageAccessor/createAnnotation":
				return annotate(session, (XPatientImageAnnotation) Records.object(body, "dataObject"));
			case "PatientImageAccessor/updateAnnotation":
				return annotationChanged(session, Records.integer(body, "annotationId"), n -> n.textContent = Records.string(body, "textContent"));
			case "PatientImageAccessor/moveAnnotation":
				return annotationChanged(session, Records.integer(body, "annotationId"), n ->
				{
					n.pageNumber = Records.integer(body, "pageNumber");
					n.positionX = body.get("positionX").getAsDouble();
					n.positionY = body.get("positionY").getAsDouble();
				});
			case "PatientImageAccessor/deleteAnnotation":
				return annotationChanged(session, Records.integer(body, "annotationId"), n ->
				{
					n.deleted = true;
					n.deletedDatetime = System.currentTimeMillis();
					n.deletedByProfessionnalId = professionals.sessionProfessionnal(session);
					n.deletedByName = professionalName(session, n.deletedByProfessionnalId);
				});
			case "PatientImageAccessor/setPatientImageProfessionnalEnumSetStatus":
				return statusChanged(session, Records.ints(body, "ids"), Records.integer(body, "status"), true);
			case "PatientImageAccessor/delAllDocProfStatus":
				return statusChanged(session, Records.ints(body, "ids"), Records.integer(body, "status"), false);
			case "CommonAccessor/findLabelDef":
				return ok(findLabels(session, Records.object(body, "dataObject")));
			default:
				return null;
		}
	}

	/**
	 * The counts of the documents of a patient (or, without a patient, of those assigned to the
	 * professional): all, per label, and per status. A status is the professional's own when one is
	 * given (documents not assigned to it are not counted), else that of all the professionals
	 * together.
	 */
	private XScanImageNumberContainer count(final XSession session, final XScanImageNumberContainer q)
	{
		final List<XPatientImage> documents = select(session, q.idPatient, q.idProfessionnal);
		q.countAll = q.doCountAll ? documents.size() : null;
		q.countByLabel = new HashMap<>();
		q.countByStatus = new HashMap<>();
		for (final XPatientImage d : documents)
		{
			if (q.doCountByLabel && d.labels != null)
			{
				for (final XLabelDef l : d.labels)
				{
					q.countByLabel.merge(l.getId(), 1, Integer::sum);
				}
			}
			final Set<XPatientImageProfessionnalStatus> status = statusOf(d, q.idProfessionnal);
			if (q.doCountByStatus && status != null)
			{
				for (final XPatientImageProfessionnalStatus s : status)
				{
					q.countByStatus.merge(s, 1, Integer::sum);
				}
			}
		}
		return q;
	}

	/**
	 * One page of the documents that meet the criteria, newest document date first. Empty sets
	 * and null criteria do not filter; a page size of 0 or less gives them all. Patient names go
	 * into the texts only when the list is not limited to one patient.
	 */
	private XScanImageContainer find(final XSession session, final XScanImageContainer c)
	{
		final Set<Integer> wantedLabels = wantedLabels(session, c.getLabelDefs());
		final String name = plain(c.getName());
		final TimeZone zone = session.getClientPreferences().timeZone == null ? TimeZone.getDefault() : session.getClientPreferences().timeZone;
		final List<XPatientImage> found = new ArrayList<>();
		for (final XPatientImage d : select(session, c.getIdPatient(), c.getIdProfessionnal()))
		{
			final Set<XPatientImageProfessionnalStatus> status = statusOf(d, c.getIdProfessionnal());
			if ((c.getIdProfessionnal() == null || status != null)
					&& (isEmpty(c.getStatus()) || status != null && status.stream().anyMatch(c.getStatus()::contains))
					&& (isEmpty(c.getResults()) || c.getResults().contains(d.result))
					&& (wantedLabels.isEmpty() || d.labels != null && d.labels.stream().anyMatch(l -> wantedLabels.contains(l.getId())))
					&& inRange(c.getDocumentDateRange(), d.documentDate)
					&& inRange(c.getCreationDateRange(), d.datetimeScanned == null ? null : day(d.datetimeScanned, zone))
					&& (c.getIdUser() == null || c.getIdUser().equals(d.idUserAnchor))
					&& (name.isEmpty() || plain(d.name).contains(name)))
			{
				found.add(d);
			}
		}
		found.sort(Comparator.comparing((XPatientImage d) -> d.documentDate.dayFrom1970).thenComparing(d -> d.datetimeScanned == null ? 0L : d.datetimeScanned).thenComparing(d -> d.id).reversed());
		final int size = c.getNbResultByPage() == null ? 0 : c.getNbResultByPage();
		final int from = size <= 0 ? 0 : Math.min(found.size(), Math.max(0, c.getOffsetPage() == null ? 0 : c.getOffsetPage()) * size);
		final int to = size <= 0 ? found.size() : Math.min(found.size(), from + size);
		final Map<Integer, XPatient> people = c.getIdPatient() == null ? patients(session) : Map.of();
		final XBasePatientImage[] page = new XBasePatientImage[to - from];
		for (int i = from; i < to; i++)
		{
			final XPatientImage d = found.get(i).clone();
			d.patient = people.get(d.idPatient);
			page[i - from] = d.toXBase(d.patient != null);
		}
		c.setBaseImages(page);
		c.hasNextPage = to < found.size();
		return c;
	}

	/** The ids of the documents assigned to the professional that are in this status (the dashboard's counts). */
	Integer[] idsInStatus(final XSession session, final Integer idProfessionnal, final XPatientImageProfessionnalStatus wanted)
	{
		return select(session, null, idProfessionnal).stream().filter(d -> statusOf(d, idProfessionnal).contains(wanted)).map(d -> d.id).toArray(Integer[]::new);
	}

	/** The client's documents of the patient, or without a patient those assigned to the professional (all when neither). */
	private List<XPatientImage> select(final XSession session, final Integer idPatient, final Integer idProfessionnal)
	{
		final List<XPatientImage> documents = new ArrayList<>();
		for (final XPatientImage d : stored(session).values())
		{
			if (idPatient != null ? idPatient.equals(d.idPatient) : idProfessionnal == null || statusOf(d, idProfessionnal) != null)
			{
				documents.add(d);
			}
		}
		return documents;
	}

	/**
	 * Where the professional stands with the document (null when it is not assigned to it), or
	 * without a professional all of them together: UNSEEN as long as nobody has seen it.
	 */
	private static Set<XPatientImageProfessionnalStatus> statusOf(final XPatientImage d, final Integer idProfessionnal)
	{
		final EnumSet<XPatientImageProfessionnalStatus> status = EnumSet.noneOf(XPatientImageProfessionnalStatus.class);
		boolean assigned = false;
		for (final XPatientImageProfessionnal p : d.getProfessionnals())
		{
			if (idProfessionnal == null || idProfessionnal.equals(p.professionnal))
			{
				assigned = true;
				status.addAll(p.status);
			}
		}
		if (idProfessionnal != null && !assigned)
		{
			return null;
		}
		if (status.contains(XPatientImageProfessionnalStatus.SEEN))
		{
			status.remove(XPatientImageProfessionnalStatus.UNSEEN);
		}
		else
		{
			status.add(XPatientImageProfessionnalStatus.UNSEEN);
		}
		return status;
	}

	/** The ids asked for, with the ids each of them replaces (the label's fusions). */
	private Set<Integer> wantedLabels(final XSession session, final List<XLabelDef> asked)
	{
		final Set<Integer> ids = new HashSet<>();
		for (final XLabelDef a : asked == null ? List.<XLabelDef>of() : asked)
		{
			if (a == null || a.getId() == null)
			{
				continue;
			}
			ids.add(a.getId());
			for (final XLabelDef l : labels(session.getClient().getClientCode()))
			{
				if (a.getId().equals(l.getId()))
				{
					ids.addAll(l.getFusions());
				}
			}
		}
		return ids;
	}

	/**
	 * The document as the viewer opens it, with its patient and, when asked, its page. The
	 * user's professional, when it is one of those the document is assigned to, has now seen it.
	 */
	private ReturnObject open(final XSession session, final Integer id, final boolean withPage)
	{
		final XPatientImage d = id == null ? null : stored(session).get(id);
		if (d == null)
		{
			return error("No document " + id);
		}
		final Integer professionnal = professionals.sessionProfessionnal(session);
		synchronized (d)
		{
			for (final XPatientImageProfessionnal p : d.getProfessionnals())
			{
				if (professionnal != null && professionnal.equals(p.professionnal) && !p.status.contains(XPatientImageProfessionnalStatus.SEEN))
				{
					p.status.remove(XPatientImageProfessionnalStatus.UNSEEN);
					p.status.add(XPatientImageProfessionnalStatus.SEEN);
					p.seenDatetime = System.currentTimeMillis();
				}
			}
		}
		final XPatientImage copy = reply(session, d);
		if (!withPage)
		{
			copy.picture = null;
		}
		return ok(copy);
	}

	/**
	 * Stores one document (XPatientImage) or the documents of a scan (XPatientImageContainer) and
	 * answers them as stored. A new document gets an id, its scan time, date and user; one sent
	 * without its page keeps the stored page.
	 */
	/** The tasks part, where a document saved with "create a task" makes its tasks (Records joins it). */
	private Part tasks;

	void tasksIn(final Part tasks)
	{
		this.tasks = tasks;
	}

	private ReturnObject save(final XSession session, final Object sent)
	{
		if (sent instanceof XPatientImageContainer)
		{
			final XPatientImageContainer container = (XPatientImageContainer) sent;
			for (final XPatientImage d : container.getImages())
			{
				if (d.id != null && !stored(session).containsKey(d.id))
				{
					return error("No document " + d.id);
				}
				if (!requestKnown(session, d))
				{
					return error("No request " + d.orderId + " of the patient");
				}
			}
			final List<XPatientImage> saved = new ArrayList<>();
			for (final XPatientImage d : container.getImages())
			{
				saved.add(store(session, d));
			}
			container.getImages().clear();
			container.getImages().addAll(saved);
			container.setNeutral();
			return ok(container);
		}
		if (sent instanceof XPatientImage)
		{
			final XPatientImage d = (XPatientImage) sent;
			if (d.id != null && !stored(session).containsKey(d.id))
			{
				return error("No document " + d.id);
			}
			if (!requestKnown(session, d))
			{
				return error("No request " + d.orderId + " of the patient");
			}
			return ok(store(session, d));
		}
		return error("Not a document: " + sent);
	}

	/** A document filed as the response to a request (the scan editor's order response) names one of its patient's. */
	private boolean requestKnown(final XSession session, final XPatientImage d)
	{
		return d.orderId == null || professionals.requestOf(session, d.orderId, d.patient != null && d.patient.getId() != null ? d.patient.getId() : d.idPatient) != null;
	}

	/**
	 * The scan editor's "create a task": one task (normal priority, received) to the user of each
	 * professional of the document, about its patient, linked to the document.
	 */
	private void createTasks(final XSession session, final XPatientImage d)
	{
		for (final XPatientImageProfessionnal p : d.getProfessionnals())
		{
			final XProfessionnal professional = (XProfessionnal) Patients.ask(professionals, "ProfessionnalAccessor/getProfessionnal", session, "id", p.getProfessionnal());
			if (professional == null || professional.user == null)
			{
				continue;
			}
			final XTask task = new XTask();
			task.setNote(Messages.getString("LogTypeData.DOCUMENT_NUMERISE") + " : " + (d.name == null ? d.id : d.name));
			task.setPriority(XTaskPriority.NORMAL);
			task.setProgress(XTaskProgress.RECU);
			task.setToUser(professional.user.getId());
			task.setIdPatient(d.idPatient);
			task.setLinkType(LINK_TYPE.SCAN);
			task.setIdLink(d.id);
			task.setIsDeleted(false);
			Patients.ask(tasks, "TaskAccessor/save", session, "dataObject", task);
		}
	}

	private XPatientImage store(final XSession session, final XPatientImage d)
	{
		final Map<Integer, XPatientImage> documents = stored(session);
		final XPatientImage before = d.id == null ? null : documents.get(d.id);
		if (d.id == null)
		{
			d.id = nextId.getAndIncrement();
		}
		if (d.patient != null && d.patient.getId() != null)
		{
			d.idPatient = d.patient.getId();
		}
		if ((d.picture == null || d.picture.length == 0) && before != null)
		{
			d.picture = before.picture;
		}
		if (d.datetimeScanned == null)
		{
			d.datetimeScanned = before == null ? System.currentTimeMillis() : before.datetimeScanned;
		}
		if (d.documentDate == null)
		{
			d.documentDate = before == null ? LocalDate.today() : before.documentDate;
		}
		if (d.idUserAnchor == null)
		{
			d.idUserAnchor = before == null ? session.getUser().getId() : before.idUserAnchor;
			d.userName = before == null ? session.getUser().name : before.userName;
		}
		final XPatientImage kept = d.clone();
		// Only the patient's id is kept: the patient as it stands is read again on each reply.
		kept.patient = null;
		// The request to make a task is this save's, not the document's.
		kept.doCreateTaskOnSave = false;
		settle(kept);
		documents.put(kept.id, kept);
		if (kept.orderId != null)
		{
			// Filed as the response to the request: it is answered, so no longer offered.
			professionals.answer(professionals.requestOf(session, kept.orderId, kept.idPatient), kept.id, kept.name, kept.orderWasRejected);
		}
		if (d.doCreateTaskOnSave)
		{
			createTasks(session, kept);
		}
		return reply(session, kept);
	}

	/**
	 * As stored: the professionals removed are dropped, new entries get ids and their assignment
	 * time, and the document and its parts are unchanged (neutral) again.
	 */
	private void settle(final XPatientImage d)
	{
		for (final Iterator<XPatientImageProfessionnal> i = d.getProfessionnals().iterator(); i.hasNext();)
		{
			final XPatientImageProfessionnal p = i.next();
			if (ModificationStatusManager.deleted.contains(p.getModificationStatus()))
			{
				i.remove();
				continue;
			}
			if (p.id == null)
			{
				p.id = nextPartId.getAndIncrement();
			}
			if (p.dateAssigned == null)
			{
				p.dateAssigned = d.datetimeScanned;
			}
			p.setNeutral();
		}
		if (d.labels == null)
		{
			d.labels = new ArrayList<>();
		}
		d.labels.removeIf(l -> l == null || ModificationStatusManager.deleted.contains(l.getModificationStatus()));
		d.labels.forEach(EditableDataObject::setNeutral);
		d.setNeutral();
	}

	/** A copy of the stored document with its patient; no notes yet: the history the editor's notes section shows is empty. */
	private XPatientImage reply(final XSession session, final XPatientImage d)
	{
		final XPatientImage copy;
		synchronized (d)
		{
			copy = d.clone();
		}
		copy.patient = patients(session).get(d.idPatient);
		copy.notesHistory = copy.notesHistory == null ? "" : copy.notesHistory;
		copy.setNeutral();
		return copy;
	}

	/** The labels of the type asked for (every type when none), the deleted ones only with all. */
	private ArrayList<XLabelDef> findLabels(final XSession session, final Object parameters)
	{
		final Map<?, ?> p = parameters instanceof Map ? (Map<?, ?>) parameters : Map.of();
		final Object type = p.get("type");
		final boolean all = Boolean.TRUE.equals(p.get("all"));
		final ArrayList<XLabelDef> found = new ArrayList<>();
		for (final XLabelDef l : labels(session.getClient().getClientCode()))
		{
			if ((type == null || type == l.getType()) && (all || !Boolean.TRUE.equals(l.getIsDeleted())))
			{
				found.add(l.clone());
			}
		}
		return found;
	}

	/** The client's patients by id, read from the patients' own search (every patient, no limit). */
	private Map<Integer, XPatient> patients(final XSession session)
	{
		final JsonObject everyone = new JsonObject();
		everyone.addProperty("no_limit", true);
		final ReturnObject answer = patients.call("PatientAccessor/findPatient", session, everyone);
		final Map<Integer, XPatient> byId = new HashMap<>();
		if (answer != null && answer.getObj() instanceof XPatientListText[])
		{
			for (final XPatientListText t : (XPatientListText[]) answer.getObj())
			{
				byId.put(t.getId(), t.getPatient());
			}
		}
		return byId;
	}

	private XPatientImage fromSeed(final SeedDocument s)
	{
		final XPatientImage d = new XPatientImage();
		d.initialize();
		d.id = s.id;
		d.idPatient = s.patient;
		d.name = s.name;
		d.result = XPatientImageResultType.valueOf(s.result);
		d.documentDate = LocalDate.fromDayFrom1970((int) java.time.LocalDate.parse(s.documentDate).toEpochDay());
		d.datetimeScanned = OffsetDateTime.parse(s.scanned).toInstant().toEpochMilli();
		d.idUserAnchor = s.user;
		d.userName = s.userName;
		for (final Integer id : s.labels)
		{
			labels(s.client).stream().filter(l -> id.equals(l.getId())).findFirst().ifPresent(l -> d.labels.add(l.clone()));
		}
		for (final SeedAssignment a : s.professionnals)
		{
			final XPatientImageProfessionnal p = new XPatientImageProfessionnal();
			p.initialize();
			p.professionnal = a.professionnal;
			p.status.clear();
			a.status.forEach(st -> p.status.add(XPatientImageProfessionnalStatus.valueOf(st)));
			d.getProfessionnals().add(p);
		}
		d.picture = s.page == null ? new byte[0] : "png".equalsIgnoreCase(s.page.format) ? png(s.page.lines) : pdf(s.page.lines);
		return d;
	}

	/** A one-page letter-size PDF holding the lines. */
	static byte[] pdf(final List<String> lines)
	{
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream())
		{
			final PDPage page = new PDPage(PDRectangle.LETTER);
			document.addPage(page);
			try (PDPageContentStream text = new PDPageContentStream(document, page))
			{
				text.beginText();
				text.setFont(PDType1Font.HELVETICA, 12);
				text.setLeading(18);
				text.newLineAtOffset(72, PDRectangle.LETTER.getHeight() - 72);
				for (final String line : lines)
				{
					text.showText(line);
					text.newLine();
				}
				text.endText();
			}
			document.save(out);
			return out.toByteArray();
		}
		catch (final IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** A small grey-scale PNG holding the lines, as a scanner gives a page. */
	private static byte[] png(final List<String> lines)
	{
		final BufferedImage image = new BufferedImage(480, 40 + 22 * lines.size(), BufferedImage.TYPE_BYTE_GRAY);
		final Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.setColor(Color.BLACK);
		g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
		for (int i = 0; i < lines.size(); i++)
		{
			g.drawString(lines.get(i), 20, 30 + 22 * i);
		}
		g.dispose();
		try (ByteArrayOutputStream out = new ByteArrayOutputStream())
		{
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		}
		catch (final IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	private static boolean inRange(final LocalDateRange range, final LocalDate date)
	{
		if (range == null || range.notation == null || range.start == null && range.end == null)
		{
			return true;
		}
		return date != null && range.contains(date);
	}

	private static LocalDate day(final long millis, final TimeZone zone)
	{
		return LocalDate.fromDayFrom1970((int) Instant.ofEpochMilli(millis).atZone(zone.toZoneId()).toLocalDate().toEpochDay());
	}

	private static boolean isEmpty(final Set<?> set)
	{
		return set == null || set.isEmpty();
	}

	/** A new note on a page of a stored document, by the session's professional, answered as stored. */
	private ReturnObject annotate(final XSession session, final XPatientImageAnnotation n)
	{
		if (n == null || n.patientImageId == null || !stored(session).containsKey(n.patientImageId) || n.pageNumber == null || Records.isBlank(n.textContent))
		{
			return error("A note needs a document, a page and a text");
		}
		n.id = nextAnnotationId.getAndIncrement();
		n.professionnalId = professionals.sessionProfessionnal(session);
		n.professionnalName = professionalName(session, n.professionnalId);
		n.createdDatetime = System.currentTimeMillis();
		n.deleted = false;
		n.deletedDatetime = null;
		n.deletedByProfessionnalId = null;
		n.deletedByName = null;
		annotations.computeIfAbsent(n.patientImageId, k -> new CopyOnWriteArrayList<>()).add(n);
		return ok(n);
	}

	/** The change made to a note (not deleted) of one of the client's documents, answered with the note. */
	private ReturnObject annotationChanged(final XSession session, final Integer id, final java.util.function.Consumer<XPatientImageAnnotation> change)
	{
		for (final Map.Entry<Integer, List<XPatientImageAnnotation>> notes : annotations.entrySet())
		{
			for (final XPatientImageAnnotation n : notes.getValue())
			{
				if (n.id != null && n.id.equals(id) && stored(session).containsKey(notes.getKey()) && !Boolean.TRUE.equals(n.deleted))
				{
					synchronized (n)
					{
						change.accept(n);
					}
					return ok(n);
				}
			}
		}
		return error("No note " + id);
	}

	/**
	 * Where the professionals stand with the documents (their entries, by id): set to the
	 * statuses of the value (a sum of status values) or, unless set, those statuses taken off.
	 * Seen stays once seen; taking everything off leaves the document unseen.
	 */
	private ReturnObject statusChanged(final XSession session, final List<Integer> ids, final Integer value, final boolean set)
	{
		final EnumSet<XPatientImageProfessionnalStatus> given = value == null ? null : EnumWithValueFactory.fromSet(XPatientImageProfessionnalStatus.class, value);
		final Map<Integer, XPatientImageProfessionnal> entries = new HashMap<>();
		for (final XPatientImage d : stored(session).values())
		{
			for (final XPatientImageProfessionnal p : d.getProfessionnals())
			{
				entries.put(p.id, p);
			}
		}
		if (given == null || ids.isEmpty() || !entries.keySet().containsAll(ids))
		{
			return error("No documents " + ids + " or no status " + value);
		}
		for (final Integer id : ids)
		{
			final XPatientImageProfessionnal p = entries.get(id);
			synchronized (p)
			{
				final boolean seen = p.status.contains(XPatientImageProfessionnalStatus.SEEN);
				if (set)
				{
					p.status.clear();
					p.status.addAll(given);
				}
				else
				{
					p.status.removeAll(given);
				}
				if (seen || p.status.contains(XPatientImageProfessionnalStatus.SEEN))
				{
					p.status.remove(XPatientImageProfessionnalStatus.UNSEEN);
					p.status.add(XPatientImageProfessionnalStatus.SEEN);
					p.seenDatetime = seen ? p.seenDatetime : Long.valueOf(System.currentTimeMillis());
				}
				else
				{
					p.status.add(XPatientImageProfessionnalStatus.UNSEEN);
				}
			}
		}
		return ok(new ArrayList<>(stored(session).values().stream().filter(d -> d.getProfessionnals().stream().anyMatch(p -> ids.contains(p.id))).map(d -> reply(session, d)).toList()));
	}

	/** The professional's name as the professionals give it; null when unknown. */
	private String professionalName(final XSession session, final Integer id)
	{
		final JsonObject q = new JsonObject();
		q.addProperty("id", id);
		q.addProperty("xbase", true);
		final ReturnObject answer = id == null ? null : professionals.call("ProfessionnalAccessor/getProfessionnal", session, q);
		return answer != null && answer.getObj() instanceof XBaseProfessionnal ? ((XBaseProfessionnal) answer.getObj()).getName() : null;
	}

	/** A merge or its undoing: the patient's documents (only those ids, when given) go to another patient; answers the ids moved. */
	List<Integer> movePatient(final XSession session, final int from, final int to, final List<Integer> only)
	{
		final List<Integer> moved = new ArrayList<>();
		for (final XPatientImage d : stored(session).values())
		{
			if (Integer.valueOf(from).equals(d.idPatient) && (only == null || only.contains(d.id)))
			{
				d.idPatient = to;
				moved.add(d.id);
			}
		}
		return moved;
	}

	private Map<Integer, XPatientImage> stored(final XSession session)
	{
		return stored(session.getClient().getClientCode());
	}

	private Map<Integer, XPatientImage> stored(final String client)
	{
		return byClient.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}

	/** The client's label definitions (Settings stores those the keywords editor saves). */
	List<XLabelDef> labels(final String client)
	{
		return labels.computeIfAbsent(client, c -> new CopyOnWriteArrayList<>());
	}


	private static Boolean bool(final JsonObject body, final String key)
	{
		return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsBoolean() : null;
	}


}
