/*
 * Stand-in for the clinic's records server (not part of this program): the reports that the print
 * dialogs list and print, and the patient label types. The clinic's report definitions come from
 * the seed file's "reports" (categories, each for one kind of printed object); the label types
 * ("labels") are held in memory per client, saved and deleted as the label editor asks. A finished
 * report is a PDF drawn with PDFBox from the object sent and the stored records (the patient, its
 * appointments, the professional's day, the lab result, the scanned document, a filled e-form) that
 * the other parts answer with; a DSQ lab report is drawn for printing from the provincial registry, as the viewer does.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.error;
import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.dsq.domain.Candidate;
import ca.ralvivio.ofys.data.middle.dataobjects.dsq.imaging.XImagingResultExamWrapper;
import ca.ralvivio.dsq.domain.VIEW_MODE;
import ca.ralvivio.dsq.domain.labo.getreport.LaboReport;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportPdf;
import ca.ralvivio.ofys.data.middle.dataobjects.LightweightReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XAddress;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseGenericReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XFinishedReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XGenericReport;
import ca.ralvivio.ofys.data.middle.dataobjects.XGenericReportColumn;
import ca.ralvivio.ofys.data.middle.dataobjects.XGenericReportColumns;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XReportReturnContainer;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.IAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XBaseAppointmentDate;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReport;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IReportCategory;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XBaseLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboResultsProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XPatientImage;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.ByteSerialiser;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

final class Reports implements Part
{
	/** The seed file's "reports". */
	static final class Seed
	{
		List<SeedCategory> categories = new ArrayList<>();
		List<SeedLabel> labels = new ArrayList<>();
	}

	/**
	 * A category of the print dialog for one kind of object (subject: patient, patients,
	 * appointment, agenda, laboResult, document); with labels, its reports are the client's
	 * label types.
	 */
	static final class SeedCategory
	{
		String id;
		String french;
		String english;
		String subject;
		boolean labels;
		List<SeedReport> reports = new ArrayList<>();
	}

	/** A report; its id names what is drawn (patientSheet, patientAppointments, patientList, appointment, agenda, laboResult, document). */
	static final class SeedReport
	{
		String id;
		String french;
		String english;
	}

	/** A label type: size in points (XGenericReport.SIZE_LIST), the columns' text with [tokens]. */
	static final class SeedLabel
	{
		int id;
		String client;
		String french;
		String english;
		String spanish;
		int width;
		int height;
		List<String> columns = new ArrayList<>();
	}

	/** A category as the print dialog lists it. */
	static final class Category implements IReportCategory, Serializable
	{
		private static final long serialVersionUID = 1L;
		private final String id;
		private final String name;
		private final List<IReport> reports = new ArrayList<>();

		Category(final String id, final String name)
		{
			this.id = id;
			this.name = name;
		}

		@Override
		public String getId()
		{
			return id;
		}

		@Override
		public String getName()
		{
			return name;
		}

		@Override
		public List<IReport> getReports()
		{
			return reports;
		}
	}

	private static final String LABEL = "label:";
	private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

	private final Seed seed;
	private final Patients patients;
	private final Part appointments;
	private final Part laboResults;
	private final Part scans;
	private final Part professionals;
	private final Part dsq;
	/** Per client code: the label types by id. */
	private final Map<String, Map<Integer, XGenericReport>> labelsByClient = new ConcurrentHashMap<>();
	private final AtomicInteger nextLabelId = new AtomicInteger(1);

	Reports(final JsonObject seed, final Patients patients, final Part appointments, final Part laboResults, final Part scans, final Part professionals, final Part dsq)
	{
		this.seed = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		this.patients = patients;
		this.appointments = appointments;
		this.laboResults = laboResults;
		this.scans = scans;
		this.professionals = professionals;
		this.dsq = dsq;
		for (final SeedLabel s : this.seed.labels)
		{
			labels(s.client).put(s.id, fromSeed(s));
			nextLabelId.set(Math.max(nextLabelId.get(), s.id + 1));
		}
	}

	/** One call of ReportAccessor or GenericReportAccessor; null when the endpoint is unknown. */
	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "ReportAccessor/getReports":
				return ok(reports(session, Records.object(body, "dataObject")));
			case "ReportAccessor/getFinishedReports":
				return finished(session, Records.object(body, "dataObject"), (XReportContainer) Records.object(body, "criteria"));
			case "ReportAccessor/reset":
				// Nothing is cached between requests: every report is drawn anew.
				return ok(null);
			case "GenericReportAccessor/findAllBase":
				return ok(baseLabels(session));
			case "GenericReportAccessor/getGenericReport":
				final XGenericReport label = labels(session).get(Records.integer(body, "id"));
				return label == null || label.isDeleted ? error("No label " + Records.integer(body, "id")) : ok(label.clone());
			case "GenericReportAccessor/save":
				return save(session, (XGenericReport) Records.object(body, "dataObject"));
			case "GenericReportAccessor/delete":
				final Object sent = Records.object(body, "dataObject");
				final XGenericReport deleted = sent instanceof XGenericReport ? labels(session).get(((XGenericReport) sent).getId()) : null;
				if (deleted == null)
				{
					return error("No label");
				}
				deleted.isDeleted = true;
				return ok(null);
			default:
				return null;
		}
	}

	/** The categories for the kind of object printed, with their reports; none for other objects. */
	private XReportContainer reports(final XSession session, final Object printed)
	{
		final String subject = subject(printed);
		final boolean french = french(session);
		final List<Category> categories = new ArrayList<>();
		for (final SeedCategory c : seed.categories)
		{
			if (!c.subject.equals(subject))
			{
				continue;
			}
			final Category category = new Category(c.id, french ? c.french : c.english);
			for (final SeedReport r : c.reports)
			{
				category.reports.add(new LightweightReport(r.id, french ? r.french : r.english, PrintMode.ACTUAL_SIZE));
			}
			if (c.labels)
			{
				for (final XBaseGenericReport l : baseLabels(session))
				{
					category.reports.add(new LightweightReport(LABEL + l.getId(), l.getName(), PrintMode.ACTUAL_SIZE));
				}
			}
			categories.add(category);
		}
		final XReportContainer container = new XReportContainer();
		container.setCategories(categories);
		return container;
	}

	/** Each report asked for, drawn from the object printed, with the properties it came with. */
	private ReturnObject finished(final XSession session, final Object printed, final XReportContainer asked)
	{
		final Map<IReport, XFinishedReport> done = new LinkedHashMap<>();
		for (final IReport report : asked.getLstReport())
		{
			final byte[] pdf = draw(session, report.getId(), printed);
			if (pdf == null)
			{
				return error("No report " + report.getId() + " for " + printed);
			}
			done.put(report, new XFinishedReport(pdf, report.getProperties()));
		}
		final XReportReturnContainer container = new XReportReturnContainer();
		container.setReports(done);
		return ok(container);
	}

	private byte[] draw(final XSession session, final String id, final Object printed)
	{
		if (id.startsWith(LABEL))
		{
			final XGenericReport label = labels(session).get(Integer.valueOf(id.substring(LABEL.length())));
			final XPatient p = patient(session, printed);
			return label == null || p == null ? null : label(label, p);
		}
		switch (id)
		{
			case "patientSheet":
				final XPatient p = patient(session, printed);
				return p == null ? null : pdf(french(session) ? "Fiche du patient" : "Patient sheet", patientLines(p));
			case "patientAppointments":
				return patientAppointments(session, patient(session, printed));
			case "patientList":
				return patientList(session, printed);
			case "appointment":
				return printed instanceof IAppointment ? appointment(session, (IAppointment) printed) : null;
			case "agenda":
				return agenda(session, printed);
			case "laboResult":
				return printed instanceof XBaseLaboResultsProfessionnal ? laboResult(session, ((XBaseLaboResultsProfessionnal) printed).id) : null;
			case "document":
				return document(session, printed);
			case "imaging_result_exam":
				return printed instanceof XImagingResultExamWrapper ? imaging(session, (XImagingResultExamWrapper) printed) : null;
			case "form":
				return printed instanceof XEformData ? form(session, (XEformData) printed) : null;
			default:
				return null;
		}
	}

	private static String subject(final Object printed)
	{
		if (printed instanceof IPatient)
		{
			return "patient";
		}
		if (printed instanceof IAppointment)
		{
			return "appointment";
		}
		if (printed instanceof XBaseAppointmentDate)
		{
			return "agenda";
		}
		if (printed instanceof XBaseLaboResultsProfessionnal || printed instanceof XLaboResultsProfessionnal)
		{
			return "laboResult";
		}
		if (printed instanceof XBasePatientImage || printed instanceof XPatientImage)
		{
			return "document";
		}
		if (printed instanceof XImagingResultExamWrapper)
		{
			return "imaging";
		}
		if (printed instanceof XEformData)
		{
			return "form";
		}
		if (printed instanceof Collection && !((Collection<?>) printed).isEmpty())
		{
			final Object first = ((Collection<?>) printed).iterator().next();
			return first instanceof IPatient ? "patients" : first instanceof XBaseAppointmentDate ? "agenda" : null;
		}
		return null;
	}

	/** The stored patient of the printed patient. */
	private XPatient patient(final XSession session, final Object printed)
	{
		return printed instanceof IPatient ? patients.byId(session, ((IPatient) printed).getId()) : null;
	}

	private static List<String> patientLines(final XPatient p)
	{
		final List<String> lines = new ArrayList<>();
		lines.add("Nom : " + p.lastName + ", " + p.firstName);
		lines.add("No de dossier : " + text(p.patientRecordNumber));
		lines.add("Date de naissance : " + day(p.birthDate) + "   Sexe : " + text(p.gender));
		lines.add("Assurance maladie (NAM) : " + text(p.healthInsuranceNumber));
		for (final XAddress a : p.lstAddress)
		{
			lines.add("Adresse : " + address(a));
		}
		for (final XContactInformation c : p.lstContactInformation)
		{
			lines.add("Téléphone : " + text(c.contact));
		}
		return lines;
	}

	private byte[] patientAppointments(final XSession session, final XPatient p)
	{
		if (p == null)
		{
			return null;
		}
		final JsonObject q = new JsonObject();
		q.addProperty("id", p.getId());
		final List<String> lines = new ArrayList<>();
		lines.add(p.lastName + ", " + p.firstName + " - dossier " + text(p.patientRecordNumber));
		lines.add("");
		for (final Object o : (List<?>) appointments.call("AppointmentAccessor/findAllAppointmentsByPatient", session, q).getObj())
		{
			final XAppointment a = (XAppointment) o;
			lines.add(day(a.getDate()) + "  " + time(a) + "  " + professionalNames(session, a) + (Boolean.TRUE.equals(a.getIsDeleted()) ? "  (annulé)" : "") + "  " + text(a.getNote()));
		}
		return pdf(french(session) ? "Rendez-vous du patient" : "Patient's appointments", lines);
	}

	private byte[] patientList(final XSession session, final Object printed)
	{
		final List<String> lines = new ArrayList<>();
		for (final Object o : (Collection<?>) printed)
		{
			final XPatient p = patient(session, o);
			if (p != null)
			{
				lines.add(text(p.patientRecordNumber) + "  " + p.lastName + ", " + p.firstName + "  " + day(p.birthDate) + "  " + text(p.healthInsuranceNumber)
						+ "  " + (p.lstContactInformation.isEmpty() ? "" : text(p.lstContactInformation.get(0).contact)));
			}
		}
		return pdf(french(session) ? "Liste des patients" : "Patient list", lines);
	}

	/** The stored appointment (found in its professional's day) with its patient. */
	private byte[] appointment(final XSession session, final IAppointment sent)
	{
		final XAppointment a = day(session, sent.getIdProfessional(), sent.getDate()).stream().filter(x -> x.getId().equals(sent.getId())).findFirst().orElse(null);
		if (a == null)
		{
			return null;
		}
		final List<String> lines = new ArrayList<>();
		lines.add("Date : " + day(a.getDate()) + "   Heure : " + time(a));
		lines.add("Avec : " + professionalNames(session, a));
		lines.add("");
		final XPatient p = a.getPatient() == null ? null : patients.byId(session, a.getPatient().getId());
		if (p != null)
		{
			lines.addAll(patientLines(p));
		}
		lines.add("Note : " + text(a.getNote()));
		return pdf(french(session) ? "Rendez-vous" : "Appointment", lines);
	}

	/** Each day printed: the professional's stored appointments of that day. */
	private byte[] agenda(final XSession session, final Object printed)
	{
		final List<XBaseAppointmentDate> days = new ArrayList<>();
		if (printed instanceof XBaseAppointmentDate)
		{
			days.add((XBaseAppointmentDate) printed);
		}
		else
		{
			((Collection<?>) printed).forEach(d -> days.add((XBaseAppointmentDate) d));
		}
		final List<String> lines = new ArrayList<>();
		for (final XBaseAppointmentDate d : days)
		{
			lines.add(day(d.getDate()) + " - " + text(professionalName(session, d.getProfessional())));
			for (final XAppointment a : day(session, d.getProfessional(), d.getDate()))
			{
				final XPatient p = a.getPatient() == null ? null : patients.byId(session, a.getPatient().getId());
				lines.add("   " + time(a) + "  " + (p == null ? "" : p.lastName + ", " + p.firstName + "  " + text(p.healthInsuranceNumber) + "  "
						+ (p.lstContactInformation.isEmpty() ? "" : text(p.lstContactInformation.get(0).contact))) + "  " + text(a.getNote()));
			}
			lines.add("");
		}
		return pdf(french(session) ? "Horaire de la journée" : "Day schedule", lines);
	}

	/** The lab result as stored: its patient, number, requester and the values of its message (OBX). */
	private byte[] laboResult(final XSession session, final int id)
	{
		final JsonObject q = new JsonObject();
		q.addProperty("id", id);
		q.addProperty("showAllLabo", false);
		final Object answer = laboResults.call("LaboResultsAccessor/getLaboResultsProfessionnal", session, q).getObj();
		if (!(answer instanceof XLaboResultsProfessionnal))
		{
			return null;
		}
		final XLaboResultsProfessionnal r = (XLaboResultsProfessionnal) answer;
		final XPatient p = r.laboResults.patient == null ? null : patients.byId(session, r.laboResults.patient.getId());
		final List<String> lines = new ArrayList<>();
		if (p != null)
		{
			lines.add(p.lastName + ", " + p.firstName + " - dossier " + text(p.patientRecordNumber) + " - NAM " + text(p.healthInsuranceNumber));
		}
		lines.add("No de laboratoire : " + text(r.laboResults.labNo) + "   Demandé par : " + text(r.laboResults.professionnal == null ? null : r.laboResults.professionnal.toString()));
		lines.add("Analyses : " + text(r.laboResults.requestTypes));
		lines.add("");
		final String hl7 = (String) ByteSerialiser.deserialize(r.laboResults.hl7ValueCompressed);
		for (final String segment : hl7.split("[\r\n]+"))
		{
			final String[] f = segment.split("\\|", -1);
			if (f[0].equals("OBX") && f.length > 5)
			{
				final String name = f[3].contains("^") ? f[3].split("\\^")[1] : f[3];
				lines.add(name + " : " + f[5] + " " + (f.length > 6 ? f[6] : "") + (f.length > 7 && !f[7].isEmpty() ? "  (" + f[7] + ")" : "")
						+ (f.length > 8 && !f[8].isEmpty() ? "  " + f[8] : ""));
			}
		}
		return pdf(french(session) ? "Résultat de laboratoire" : "Lab result", lines);
	}

	/**
	 * The scanned document as stored (a PDF as it is, a page image on a letter page); a document
	 * the viewer made for printing (a DSQ lab report) as sent; a DSQ lab report (saved or not) drawn
	 * for printing from its header.
	 */
	private byte[] document(final XSession session, final Object printed)
	{
		if (printed instanceof XPatientImage && ((XPatientImage) printed).pictureToPrint != null)
		{
			return ((XPatientImage) printed).pictureToPrint;
		}
		final LaboReportHeaderFlat header = printed instanceof XBasePatientImage ? ((XBasePatientImage) printed).valDsq : printed instanceof XPatientImage ? ((XPatientImage) printed).valDsq : null;
		if (header != null)
		{
			return dsqLaboReport(session, printed instanceof XBasePatientImage ? ((XBasePatientImage) printed).idPatient : ((XPatientImage) printed).idPatient, header);
		}
		final Integer id = printed instanceof XBasePatientImage ? ((XBasePatientImage) printed).id : printed instanceof XPatientImage ? ((XPatientImage) printed).getId() : null;
		final JsonObject q = new JsonObject();
		q.addProperty("id", id);
		q.addProperty("getImage", true);
		final Object answer = id == null ? null : scans.call("PatientImageAccessor/getPatientImageAndSetSeenStatus", session, q).getObj();
		if (!(answer instanceof XPatientImage) || ((XPatientImage) answer).getPicture() == null)
		{
			return null;
		}
		final byte[] picture = ((XPatientImage) answer).getPicture();
		return picture.length > 4 && new String(picture, 0, 4).equals("%PDF") ? picture : imagePdf(picture);
	}

	/** The report of the wrapper's index of the DSQ imaging exam, for the registry's patient of the clinic patient. */
	/**
	 * A filled e-form as the editor holds it: its name, the patient, the date, then each field
	 * with its value (properties text, as the editor holds it or Base64 as stored), by field name.
	 */
	private byte[] form(final XSession session, final XEformData data)
	{
		final List<String> lines = new ArrayList<>();
		final XPatient p = patients.byId(session, data.getIdPatient());
		lines.add((french(session) ? "Patient : " : "Patient: ") + (p == null ? "" : p.getName() + " (" + text(p.patientRecordNumber) + ")"));
		if (data.getDatetime() != null)
		{
			lines.add("Date : " + DAY.format(data.getDatetime().toInstant().atZone(Records.zone(session))));
		}
		lines.add("");
		final java.util.Properties values = new java.util.Properties();
		if (data.getData() != null && !data.getData().isEmpty())
		{
			String text;
			try
			{
				text = new String(Base64.getDecoder().decode(data.getData()), java.nio.charset.StandardCharsets.UTF_8);
			}
			catch (final IllegalArgumentException e)
			{
				// The editor holds the properties text itself (EFormPrepare).
				text = data.getData();
			}
			try
			{
				values.load(new java.io.StringReader(text));
			}
			catch (final IOException e)
			{
				return null;
			}
		}
		for (final String k : new java.util.TreeSet<>(values.stringPropertyNames()))
		{
			// A text area's value keeps its lines, under the field's name.
			final String[] parts = values.getProperty(k).split("\\R");
			lines.add(k + " : " + (parts.length == 0 ? "" : parts[0]));
			for (int i = 1; i < parts.length; i++)
			{
				lines.add("    " + parts[i]);
			}
		}
		return pdf(data.getForm() == null || data.getForm().getName() == null ? (french(session) ? "Formulaire" : "Form") : data.getForm().getName(), lines);
	}

	private byte[] imaging(final XSession session, final XImagingResultExamWrapper w)
	{
		final JsonObject q = new JsonObject();
		q.addProperty("id", w.idPatient);
		final Object candidate = dsq.call("DSQAccessor/findCandidateById", session, q).getObj();
		return candidate instanceof Candidate && w.reportIndex < w.imagingResultExam.report.size() ? Dsq.pdf((Candidate) candidate, w.imagingResultExam, w.imagingResultExam.report.get(w.reportIndex)) : null;
	}

	/** The patient's DSQ lab report of the header's request, asked of the DSQ part, in the viewer's print layout. */
	private byte[] dsqLaboReport(final XSession session, final Integer idPatient, final LaboReportHeaderFlat header)
	{
		final JsonObject q = new JsonObject();
		q.addProperty("id", idPatient);
		q.addProperty("criteria", Base64.getEncoder().encodeToString(LZMAClientSerialiser.serialize(header.laboRequest.id)));
		final Object report = dsq.call("DSQAccessor/getLaboReport", session, q).getObj();
		final Object candidate = dsq.call("DSQAccessor/findCandidateById", session, q).getObj();
		if (!(report instanceof LaboReport))
		{
			return null;
		}
		final LaboReportPdf pdf = new LaboReportPdf(candidate instanceof Candidate ? (Candidate) candidate : null, (LaboReport) report, header);
		pdf.setViewMode(VIEW_MODE.PRINT);
		if (session.getClientPreferences().timeZone != null)
		{
			pdf.setTimeZone(session.getClientPreferences().timeZone);
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			pdf.getPicture(out);
		}
		catch (final Exception e)
		{
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	/** The professional's stored appointments of the day, not deleted. */
	private List<XAppointment> day(final XSession session, final Integer professional, final LocalDate date)
	{
		final JsonObject q = new JsonObject();
		q.addProperty("id", professional);
		q.addProperty("date1970", date.dayFrom1970);
		final List<XAppointment> found = new ArrayList<>();
		((List<?>) appointments.call("AppointmentAccessor/findAppointmentsByProfessional", session, q).getObj()).forEach(a -> found.add((XAppointment) a));
		found.sort(Comparator.comparing(XAppointment::getStartTime));
		return found;
	}

	private String professionalNames(final XSession session, final XAppointment a)
	{
		final List<String> names = new ArrayList<>();
		a.getIdProfessionals().forEach(id -> names.add(text(professionalName(session, id))));
		return String.join(", ", names);
	}

	private String professionalName(final XSession session, final Integer id)
	{
		final JsonObject q = new JsonObject();
		q.addProperty("id", id);
		q.addProperty("xbase", true);
		final ReturnObject answer = professionals.call("ProfessionnalAccessor/getProfessionnal", session, q);
		return answer == null || answer.getObj() == null ? null : answer.getObj().toString();
	}

	/** One label of the label type's size, its columns side by side, tokens replaced from the patient. */
	private static byte[] label(final XGenericReport label, final XPatient p)
	{
		final XGenericReportColumn[] columns = { label.columnOne, label.columnTwo, label.columnThree };
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream())
		{
			final PDPage page = new PDPage(new PDRectangle(label.horizontalSize, label.verticalSize));
			document.addPage(page);
			final float width = (float) label.horizontalSize / label.nbColumns;
			try (PDPageContentStream text = new PDPageContentStream(document, page))
			{
				for (int i = 0; i < label.nbColumns; i++)
				{
					final String[] lines = fill(columns[i] == null ? "" : columns[i].content, p).split("\n");
					final float size = Math.min(9f, (label.verticalSize - 6f) / Math.max(1, lines.length) / 1.2f);
					text.beginText();
					text.setFont(PDType1Font.HELVETICA, size);
					text.setLeading(size * 1.2f);
					text.newLineAtOffset(4 + i * width, label.verticalSize - 3 - size);
					for (final String line : lines)
					{
						text.showText(printable(line));
						text.newLine();
					}
					text.endText();
				}
			}
			document.save(out);
			return out.toByteArray();
		}
		catch (final IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** The column's text with each token of XGenericReportColumns replaced by the patient's value (those not kept here by nothing). */
	private static String fill(final String content, final XPatient p)
	{
		final XAddress a = p.lstAddress.isEmpty() ? null : p.lstAddress.get(0);
		final LocalDateTime now = LocalDateTime.now();
		String s = text(content);
		for (final XGenericReportColumns token : XGenericReportColumns.values())
		{
			final String value;
			switch (token)
			{
				case DATE_AAAAMMJJ_SLASH -> value = now.format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
				case HEURE_HHMM -> value = now.format(DateTimeFormatter.ofPattern("HH:mm"));
				case NOM -> value = p.lastName + ", " + p.firstName;
				case PRENOM -> value = p.firstName;
				case NOM_FAMILLE -> value = p.lastName;
				case AGE -> value = p.birthDate == null ? "" : String.valueOf(Period.between(java.time.LocalDate.ofEpochDay(p.birthDate.dayFrom1970), now.toLocalDate()).getYears());
				case SEXE -> value = text(p.gender);
				case NAM -> value = text(p.healthInsuranceNumber);
				case NO_DOSSIER -> value = text(p.patientRecordNumber);
				case DATE_NAISSANCE -> value = day(p.birthDate);
				case ADDR -> value = a == null ? "" : address(a);
				case ADDR_RUE -> value = a == null ? "" : text(a.street);
				case ADDR_VILLE -> value = a == null || a.city == null ? "" : text(a.city.getName());
				case ADDR_PROVINCE -> value = a == null || a.province == null ? "" : text(a.province.getName());
				case ADDR_CODE_POSTAL -> value = a == null ? "" : text(a.postalCode);
				case TELEPHONE -> value = p.lstContactInformation.isEmpty() ? "" : text(p.lstContactInformation.get(0).contact);
				default -> value = "";
			}
			s = s.replace(token.value, value);
		}
		return s;
	}

	/** Letter pages: the title, then the lines, 50 to a page. */
	private static byte[] pdf(final String title, final List<String> lines)
	{
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream())
		{
			for (int first = 0; first == 0 || first < lines.size(); first += 50)
			{
				final PDPage page = new PDPage(PDRectangle.LETTER);
				document.addPage(page);
				try (PDPageContentStream text = new PDPageContentStream(document, page))
				{
					text.beginText();
					text.setFont(PDType1Font.HELVETICA_BOLD, 14);
					text.newLineAtOffset(54, PDRectangle.LETTER.getHeight() - 60);
					text.showText(printable(title));
					text.setFont(PDType1Font.HELVETICA, 10);
					text.setLeading(13);
					text.newLineAtOffset(0, -24);
					for (final String line : lines.subList(first, Math.min(lines.size(), first + 50)))
					{
						text.showText(printable(line));
						text.newLine();
					}
					text.endText();
				}
			}
			document.save(out);
			return out.toByteArray();
		}
		catch (final IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** A page image on a letter page, shrunk to fit within the margins. */
	private static byte[] imagePdf(final byte[] picture)
	{
		try (PDDocument document = new PDDocument(); ByteArrayOutputStream out = new ByteArrayOutputStream())
		{
			final BufferedImage image = ImageIO.read(new ByteArrayInputStream(picture));
			final PDPage page = new PDPage(PDRectangle.LETTER);
			document.addPage(page);
			final PDImageXObject x = LosslessFactory.createFromImage(document, image);
			final float scale = Math.min(1f, Math.min((PDRectangle.LETTER.getWidth() - 72) / image.getWidth(), (PDRectangle.LETTER.getHeight() - 72) / image.getHeight()));
			try (PDPageContentStream content = new PDPageContentStream(document, page))
			{
				content.drawImage(x, 36, PDRectangle.LETTER.getHeight() - 36 - image.getHeight() * scale, image.getWidth() * scale, image.getHeight() * scale);
			}
			document.save(out);
			return out.toByteArray();
		}
		catch (final IOException e)
		{
			throw new UncheckedIOException(e);
		}
	}

	/** The text with the characters the standard PDF font cannot show replaced by "?". */
	private static String printable(final String s)
	{
		final StringBuilder b = new StringBuilder();
		for (final char c : s.replace('\t', ' ').toCharArray())
		{
			try
			{
				PDType1Font.HELVETICA.encode(String.valueOf(c));
				b.append(c);
			}
			catch (final IllegalArgumentException | IOException e)
			{
				b.append('?');
			}
		}
		return b.toString();
	}

	private static String time(final XAppointment a)
	{
		return DateUtil.convertTimeToString(a.getStartTime(), ':') + (a.getLength() == null ? "" : " (" + a.getLength() + " min)");
	}

	private static String day(final LocalDate d)
	{
		return d == null ? "" : java.time.LocalDate.ofEpochDay(d.dayFrom1970).format(DAY);
	}

	private static String address(final XAddress a)
	{
		return text(a.street) + ", " + (a.city == null ? "" : text(a.city.getName())) + " " + (a.province == null ? "" : text(a.province.getName())) + " " + text(a.postalCode);
	}

	private static String text(final String s)
	{
		return s == null ? "" : s;
	}

	private static boolean french(final XSession session)
	{
		return session.getLocale() == null || session.getLocale().getLanguage().equals(Locale.FRENCH.getLanguage());
	}

	/** The client's label types, not deleted, by name. */
	private XBaseGenericReport[] baseLabels(final XSession session)
	{
		final boolean french = french(session);
		final List<XBaseGenericReport> found = new ArrayList<>();
		for (final XGenericReport l : labels(session).values())
		{
			if (!l.isDeleted)
			{
				final XBaseGenericReport b = new XBaseGenericReport();
				b.initialize();
				b.setId(l.getId());
				b.setText(french ? l.getFrench() : l.getEnglish());
				found.add(b);
			}
		}
		found.sort(Comparator.comparing(XBaseGenericReport::getName));
		return found.toArray(new XBaseGenericReport[0]);
	}

	/** Stores the label type as the editor sends it: a new one gets an id, an existing one is replaced. */
	private ReturnObject save(final XSession session, final XGenericReport label)
	{
		final Map<Integer, XGenericReport> labels = labels(session);
		synchronized (labels)
		{
			if (label.getId() == null)
			{
				label.id = nextLabelId.getAndIncrement();
			}
			else if (!labels.containsKey(label.getId()))
			{
				return error("No label " + label.getId());
			}
			label.client = session.getClient().getClientCode();
			for (final XGenericReportColumn c : new XGenericReportColumn[] { label.columnOne, label.columnTwo, label.columnThree })
			{
				if (c != null)
				{
					c.setNeutral();
				}
			}
			label.setVersion(label.getVersion() == null ? 1 : label.getVersion() + 1);
			label.setNeutral();
			labels.put(label.getId(), label);
			return ok(label.clone());
		}
	}

	private static XGenericReport fromSeed(final SeedLabel s)
	{
		final XGenericReport l = new XGenericReport();
		l.initialize();
		l.id = s.id;
		l.client = s.client;
		l.french = s.french;
		l.english = s.english;
		l.spanish = s.spanish;
		l.horizontalSize = s.width;
		l.verticalSize = s.height;
		l.nbColumns = s.columns.size();
		final XGenericReportColumn[] columns = { l.columnOne, l.columnTwo, l.columnThree };
		for (int i = 0; i < s.columns.size(); i++)
		{
			columns[i].content = s.columns.get(i);
		}
		for (final XGenericReportColumn c : columns)
		{
			c.setNeutral();
		}
		l.setVersion(1);
		l.setNeutral();
		return l;
	}

	private Map<Integer, XGenericReport> labels(final XSession session)
	{
		return labels(session.getClient().getClientCode());
	}

	private Map<Integer, XGenericReport> labels(final String client)
	{
		return labelsByClient.computeIfAbsent(client, c -> new ConcurrentHashMap<>());
	}
}
