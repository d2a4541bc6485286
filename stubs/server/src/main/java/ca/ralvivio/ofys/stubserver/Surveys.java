/*
 * Stand-in for the clinic's records server (not part of this program): the patients'
 * questionnaires (PatientSurveyAccessor). The clinic's questionnaires and the answers patients gave
 * come from the seed file's "surveys"; sending a questionnaire to a patient (no mail is sent) keeps
 * it as sent and not yet answered in the patient's list.
 */
package ca.ralvivio.ofys.stubserver;

import static ca.ralvivio.ofys.stubserver.Records.error;
import static ca.ralvivio.ofys.stubserver.Records.ok;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XSession;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XPatientSurvey;
import ca.ralvivio.ofys.data.middle.dataobjects.communication.XSurveyType;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

final class Surveys implements Part
{
	/** The seed file's "surveys". */
	static final class Seed
	{
		List<SeedSurvey> surveys = new ArrayList<>();
		List<SeedResponse> responses = new ArrayList<>();
	}

	/** A questionnaire: its questions by section. */
	static final class SeedSurvey
	{
		int id;
		String client;
		String titleFr;
		String titleEn;
		LinkedHashMap<String, List<String>> sections = new LinkedHashMap<>();
	}

	/** A patient's answers (question -> answer), given at an instant (ISO), maybe for an appointment. */
	static final class SeedResponse
	{
		int id;
		int survey;
		int patient;
		Integer appointment;
		String entry;
		Map<String, String> answers = new LinkedHashMap<>();
	}

	private final Patients patients;
	private final List<SeedSurvey> surveys;
	private final List<SeedResponse> responses = new CopyOnWriteArrayList<>();
	private final AtomicInteger nextId = new AtomicInteger(1);

	Surveys(final JsonObject seed, final Patients patients)
	{
		this.patients = patients;
		final Seed s = seed == null ? new Seed() : new Gson().fromJson(seed, Seed.class);
		this.surveys = s.surveys;
		responses.addAll(s.responses);
		s.responses.forEach(r -> nextId.set(Math.max(nextId.get(), r.id + 1)));
	}

	@Override
	public ReturnObject call(final String endpoint, final XSession session, final JsonObject body)
	{
		switch (endpoint)
		{
			case "PatientSurveyAccessor/getPatientSurveysByIdPatient":
				return ok(list(session, Records.integer(body, "id"), null));
			case "PatientSurveyAccessor/getPatientSurveysByIdPatientIdApt":
				return ok(list(session, Records.integer(body, "id"), Records.integer(body, "idApt")));
			case "PatientSurveyAccessor/getListOfPatientSurveysForClient":
				final LinkedHashMap<String, String> titles = new LinkedHashMap<>();
				surveys.stream().filter(q -> q.client.equals(session.getClient().getClientCode())).forEach(q -> titles.put(String.valueOf(q.id), q.titleFr));
				return ok(titles);
			case "PatientSurveyAccessor/getResponsePatientSurveys":
				return answers(session, Records.integer(body, "id"), Records.integer(body, "idResp"));
			case "PatientSurveyAccessor/sendSurveyToEmail":
				return send(session, Records.integer(body, "id"), Records.integer(body, "idQuest"));
			default:
				return null;
		}
	}

	/** The patient's questionnaires, answered or sent, newest first; with an appointment, those of it. */
	private ArrayList<XPatientSurvey> list(final XSession session, final Integer idPatient, final Integer idAppointment)
	{
		final ArrayList<XPatientSurvey> found = new ArrayList<>();
		for (final SeedResponse r : responses)
		{
			final SeedSurvey q = survey(session, r.survey);
			if (q != null && idPatient != null && idPatient == r.patient && (idAppointment == null || idAppointment.equals(r.appointment)))
			{
				final XPatientSurvey x = new XPatientSurvey();
				x.setId(r.id);
				x.setSurveyId(q.id);
				x.setSurveyTitleFr(q.titleFr);
				x.setSurveyTitleEn(q.titleEn);
				x.setResponseId(r.answers.isEmpty() ? null : r.id);
				x.setEntryDate(r.entry == null ? null : java.time.Instant.parse(r.entry).toEpochMilli());
				x.setIdPatient(r.patient);
				x.setIdAppointment(r.appointment);
				x.setSurveyType(r.appointment == null ? XSurveyType.AUTRE : XSurveyType.PRE_VISIT);
				found.add(x);
			}
		}
		found.sort((a, b) -> Long.compare(b.getEntryDate() == null ? 0 : b.getEntryDate(), a.getEntryDate() == null ? 0 : a.getEntryDate()));
		return found;
	}

	/** One section title -> its questions with the patient's answers ("question", "answer"), per section. */
	private ReturnObject answers(final XSession session, final Integer idSurvey, final Integer idResponse)
	{
		final SeedSurvey q = idSurvey == null ? null : survey(session, idSurvey);
		final SeedResponse r = responses.stream().filter(x -> idResponse != null && q != null && x.id == idResponse && x.survey == q.id).findFirst().orElse(null);
		if (q == null || r == null)
		{
			return error("No answers " + idResponse + " to questionnaire " + idSurvey);
		}
		final ArrayList<LinkedHashMap<String, List<LinkedHashMap<String, String>>>> sections = new ArrayList<>();
		q.sections.forEach((title, questions) -> {
			final List<LinkedHashMap<String, String>> lines = new ArrayList<>();
			for (final String question : questions)
			{
				final LinkedHashMap<String, String> line = new LinkedHashMap<>();
				line.put("question", question);
				line.put("answer", r.answers.getOrDefault(question, ""));
				lines.add(line);
			}
			final LinkedHashMap<String, List<LinkedHashMap<String, String>>> section = new LinkedHashMap<>();
			section.put(title, lines);
			sections.add(section);
		});
		return ok(sections);
	}

	/** Keeps the questionnaire as sent to the patient (no mail goes out), not yet answered. */
	private ReturnObject send(final XSession session, final Integer idPatient, final Integer idSurvey)
	{
		final XPatient patient = patients.byId(session, idPatient);
		final SeedSurvey q = idSurvey == null ? null : survey(session, idSurvey);
		if (patient == null || q == null)
		{
			return error("No patient " + idPatient + " or questionnaire " + idSurvey);
		}
		final SeedResponse sent = new SeedResponse();
		sent.id = nextId.getAndIncrement();
		sent.survey = q.id;
		sent.patient = idPatient;
		sent.entry = java.time.Instant.now().toString();
		responses.add(sent);
		return ok(null);
	}

	private SeedSurvey survey(final XSession session, final int id)
	{
		return surveys.stream().filter(q -> q.id == id && q.client.equals(session.getClient().getClientCode())).findFirst().orElse(null);
	}
}
