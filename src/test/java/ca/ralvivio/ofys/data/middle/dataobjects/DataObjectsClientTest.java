/*
 * Runs independent data object checks, each building its input, applying one operation and
 * comparing the outcome. Wire round trips go through LZMAClientSerialiser.serialize then
 * deserialize on the same object. The growth chart test first writes one-page template PDFs next
 * to the test classes, then renders a chart from two measurements. It then walks every content
 * stream operator by operator to check where path operators appear.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointment;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentDateTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.appointment.XAppointmentWeekTemplate;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart.MeasurementGraph;
import ca.ralvivio.ofys.data.middle.dataobjects.ia.XIaDataCriteria;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.MedCalc;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTask;
import ca.ralvivio.ofys.data.middle.dataobjects.task.XTaskCriteria;
import ca.ralvivio.ofys.util.LZMAClientSerialiser;
import ca.ralvivio.util1.date.LocalDate;

import com.lowagie.text.Document;
import com.lowagie.text.Paragraph;
import com.lowagie.text.pdf.PRTokeniser;
import com.lowagie.text.pdf.PdfContentParser;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

import org.junit.Test;

/**
 * Data objects of the client: copies own what they hold, what is sent comes back whole, and
 * lookups and criteria answer for the input they are given.
 */
public class DataObjectsClientTest {

	@Test
	public void professionalCloneOwnsItsDecorators() {
		final XBaseProfessionnal original = new XBaseProfessionnal();
		original.setDecorators(new XImageDecorator("urgent", null, null, null));
		// The copy's decorator is changed after cloning, so "urgent" survives in the original only
		// if clone gives the copy its own XImageDecorator instead of sharing one.
		final XBaseProfessionnal copy = original.clone();
		copy.getDecorators().setTopRightImageName("absent");
		assertEquals("urgent", original.getDecorators().getTopRightImageName());
	}

	@Test
	public void appointmentEncounterLabelsSurviveTheWire() {
		final XAppointment sent = new XAppointment();
		sent.setEncLabel(EnumSet.of(XEncounterLabel.PSY, XEncounterLabel.CARDIOVASC));
		sent.setListenerEnabled(true);
		// An EnumSet with two labels is sent, and the set read back must hold exactly those two:
		// no more and no fewer.
		final XAppointment read = (XAppointment) LZMAClientSerialiser.deserialize(LZMAClientSerialiser.serialize(sent, true));
		assertEquals(EnumSet.of(XEncounterLabel.PSY, XEncounterLabel.CARDIOVASC), read.getEncLabel());
	}

	@Test
	public void contactOriginSurvivesTheWire() {
		final XContactInformation sent = new XContactInformation();
		sent.initialize();
		sent.setOrigin(XContactInformationOrigin.HUB);
		final XContactInformation read = (XContactInformation) LZMAClientSerialiser.deserialize(LZMAClientSerialiser.serialize(sent, true));
		assertEquals(XContactInformationOrigin.HUB, read.getOrigin());
	}

	@Test
	public void ldlFromLipidsInMmolPerLitre() {
		// Index 2 of the "trig" units list must be "mmol/L". LDL with the three arguments 5.2, 1.3
		// and 1.7 must give 3.1 within 0.001.
		assertEquals("mmol/L", MedCalc.units.get("trig").get(2));
		assertEquals(3.1, MedCalc.LDL(5.2, 1.3, 1.7), 0.001);
	}

	@Test
	public void weekTemplateDaysTakeTheWeeksTag() {
		final XAppointmentWeekTemplate week = new XAppointmentWeekTemplate();
		// Monday is attached before the week's tag is set, so the tag must reach a day the week
		// already holds.
		week.setMonday(new XAppointmentDateTemplate());
		week.setTag(Integer.valueOf(4711));
		assertEquals(Integer.valueOf(4711), week.getMonday().getTag());
	}

	@Test
	public void iaCriteriaForOtherLinkOrIdsAreNotEqual() {
		// Three criteria share patient 1 and differ either in link (10 vs 11) or in ids ([1, 2] vs
		// [3]). Each difference alone must break equality, while equal fields must give equal
		// objects and equal hash codes.
		final XIaDataCriteria first = new XIaDataCriteria().setIdPatient(1);
		first.setIdLink(10);
		first.setIds(Arrays.asList(1, 2));
		final XIaDataCriteria otherLink = new XIaDataCriteria().setIdPatient(1);
		otherLink.setIdLink(11);
		otherLink.setIds(Arrays.asList(1, 2));
		final XIaDataCriteria otherIds = new XIaDataCriteria().setIdPatient(1);
		otherIds.setIdLink(10);
		otherIds.setIds(Arrays.asList(3));
		assertNotEquals(first, otherLink);
		assertNotEquals(first, otherIds);
		final XIaDataCriteria same = new XIaDataCriteria().setIdPatient(1);
		same.setIdLink(10);
		same.setIds(Arrays.asList(1, 2));
		assertEquals(first, same);
		assertEquals(first.hashCode(), same.hashCode());
	}

	@Test
	public void siteWithTheSideAsASeparateWordKeepsTheSide() {
		// The side appears as its own word, in English first and then in French. The lookup must
		// still return the sided site, RUA or RE.
		assertEquals(XMyHumanSubstanceAdministrationSite.RUA, XMyHumanSubstanceAdministrationSite.getSite("right upper arm"));
		assertEquals(XMyHumanSubstanceAdministrationSite.RE, XMyHumanSubstanceAdministrationSite.getSite("oreille droite"));
	}

	@Test
	public void taskOutsideTheDueRangeOrIdsDoesNotMatch() {
		final XTask task = new XTask();
		task.setId(7);
		task.setDueDatetime(1000L);
		final XTaskCriteria range = new XTaskCriteria();
		// The task is due at 1000. A start of 2000 lies after the due time, and the range 500 to
		// 900 ends before it, so both fail. Setting the start to 500 replaces 2000 on the same
		// criteria.
		range.setDueStart(2000L);
		assertFalse(range.evaluate(task));
		range.setDueStart(500L);
		range.setDueEnd(900L);
		assertFalse(range.evaluate(task));
		final XTaskCriteria ids = new XTaskCriteria();
		// An id filter without 7, such as [8, 9], rejects the task, while [7] accepts it.
		ids.ids = Arrays.asList(8, 9);
		assertFalse(ids.evaluate(task));
		ids.ids = Arrays.asList(7);
		assertTrue(ids.evaluate(task));
	}

	@Test
	public void growthChartCurvesAreDrawnOutsideTheTextObject() throws Exception {
		// The chart templates are not shipped: a blank page stands in for each, beside the test classes.
		final File dir = new File(new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI()), "pdf");
		dir.mkdirs();
		for (final String chart : new String[] { "LFA-WFA_Birth-24", "HC-WFL_Birth-24", "HFA-WFA_2-19", "BMI_2-19" }) {
			final Document template = new Document();
			// Each template is named after its chart with a "_GIRLS_FR.pdf" suffix and holds one
			// blank paragraph, so it has a single page.
			PdfWriter.getInstance(template, new FileOutputStream(new File(dir, chart + "_GIRLS_FR.pdf")));
			template.open();
			template.add(new Paragraph(" "));
			template.close();
		}
		final XPatient girl = new XPatient();
		girl.setLastName("Roy");
		girl.setFirstName("Léa");
		girl.setBirthDate(LocalDate.from(1, 1, 2020));
		final List<XMeasurement> measures = new ArrayList<>();
		for (final LocalDate day : new LocalDate[] { LocalDate.from(1, 1, 2021), LocalDate.from(1, 7, 2022) }) {
			final XMeasurement m = new XMeasurement();
			m.setTimeVitalSign(day.getTimeInMillis());
			// There are two measurements, each with weight, height and head circumference, one for
			// each year in the list.
			m.setWeight(day.getYear() == 2021 ? 9.5f : 13f);
			m.setHeight(day.getYear() == 2021 ? 74f : 92f);
			m.setHeadCirc(45f);
			measures.add(m);
		}
		final byte[] pdf = MeasurementGraph.getGrowChart219_024Pdf(XPerson.Gender.FEMININ, girl, 30, measures, false);
		assertNotNull(pdf);
		final PdfReader reader = new PdfReader(pdf);
		// PdfReader numbers pages from 1, so the loop runs up to and including getNumberOfPages.
		for (int page = 1; page <= reader.getNumberOfPages(); page++) {
			final PdfContentParser parser = new PdfContentParser(new PRTokeniser(reader.getPageContent(page)));
			final ArrayList<Object> operands = new ArrayList<>();
			boolean inText = false;
			// parse fills operands with a single operation's operands and puts the operator last.
			// It returns an empty list once the page stream ends, which stops the loop.
			while (!parser.parse(operands).isEmpty()) {
				final String operator = operands.get(operands.size() - 1).toString();
				// inText becomes true at BT and stays true until ET, and on the ET operator itself
				// it is false. For example, the sequence BT, Tf, m fails at m, while m after ET
				// passes.
				inText = "BT".equals(operator) || inText && !"ET".equals(operator);
				// The pattern matches exactly one of the path operators m, l, c or S. Only these
				// count as drawing inside a text object.
				assertFalse("page " + page + ": " + operator + " inside BT/ET", inText && operator.matches("[mlcS]"));
			}
		}
	}
}
