/*
 * Builds growth-chart PDFs for one patient from a list of vital-sign measurements. Each public
 * method first checks the gender and the birth date. It then calls one or more private render
 * methods and joins their pages with PdfUtil.joinPdfs. Each render method filters the measurements
 * by age, merges those falling on the same calendar day into one data point, sets patient identity
 * and sex on a chart object and renders it to bytes. Any exception along the way, including a
 * missing birth date, is logged and returned as null.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter.growthChart;

import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;
import ca.ralvivio.ofys.data.middle.dataobjects.pdf.PdfUtil;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MeasurementGraph {
  private static final Logger logger = java.util.logging.Logger.getLogger(MeasurementGraph.class.getName());
  
  /**
   * Renders the 2-to-19-year height/weight chart followed by the BMI chart. A chart whose age
   * range holds no measurement comes back as null from its render method before the join.
   */
  public static byte[] getGrowChart219Pdf(final XPerson.Gender gender, final XPatient pat, final List<XMeasurement> measurementsForGraph, final boolean blackAndWhite) {
    try {
      // getBirthdate throws instead of returning null, so a patient without a birth date ends in
      // the catch below and yields a null PDF, with the French message logged.
      final LocalDate birthdate = getBirthdate(pat);
      if (gender == null || birthdate == null)
        return null; 
      final byte[] hfa_wfa219 = renderHFA_WFA219(gender, pat, measurementsForGraph, blackAndWhite);
      final byte[] bmi_219 = renderBMI_219(gender, pat, measurementsForGraph, blackAndWhite);
      final byte[] pdf = PdfUtil.joinPdfs(new byte[][] { hfa_wfa219, bmi_219 });
      return pdf;
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to show growChart219", e);
      return null;
    } 
  }
  
  /**
   * Renders both the 2-to-19 charts and the 0-to-24-month charts. ageMois only decides the page
   * order and whether the extra Fenton page is added; all four charts are rendered even when their
   * range holds no data.
   */
  public static byte[] getGrowChart219_024Pdf(final XPerson.Gender gender, final XPatient pat, final int ageMois, final List<XMeasurement> measurementsForGraph, final boolean blackAndWhite) {
    try {
      final LocalDate birthdate = getBirthdate(pat);
      if (gender == null || birthdate == null)
        return null; 
      final byte[] hfa_wfa219 = renderHFA_WFA219(gender, pat, measurementsForGraph, blackAndWhite);
      final byte[] bmi_219 = renderBMI_219(gender, pat, measurementsForGraph, blackAndWhite);
      final byte[] lfa_WFA024Rendered = renderLFA_WFA024(gender, pat, measurementsForGraph, blackAndWhite);
      final byte[] hc_WFL024Rendered = renderHC_WFL024(gender, pat, measurementsForGraph, blackAndWhite);
      byte[] pdf;
      // Example: ageMois 30 gives length/weight, head circumference, Fenton, then the two 2-to-19
      // charts. ageMois 60 or more drops Fenton and puts the 2-to-19 charts first.
      if (ageMois < 60) {
        final byte[] fenton = renderFenton_060(gender, pat, measurementsForGraph);
        pdf = PdfUtil.joinPdfs(new byte[][] { lfa_WFA024Rendered, hc_WFL024Rendered, fenton, hfa_wfa219, bmi_219 });
      } else {
        pdf = PdfUtil.joinPdfs(new byte[][] { hfa_wfa219, bmi_219, lfa_WFA024Rendered, hc_WFL024Rendered });
      } 
      return pdf;
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to show growChart219", e);
      return null;
    } 
  }
  
  /**
   * Rejects a patient with no birth date using a French message meant for the user; a null patient
   * fails earlier with a NullPointerException.
   */
  private static LocalDate getBirthdate(final XPatient pat) throws IllegalArgumentException {
    LocalDate birthDate = pat.getBirthDate();
    if (birthDate == null)
      throw new IllegalArgumentException("Date de naissance inconnue. Il vous faut renseigner la Date de naissance du patient et Réouvrir l'éditeur des rencontres."); 
    return birthDate;
  }
  
  /**
   * Keeps measurements aged 24 to 228 months inclusive, one data point per calendar day ordered by
   * the TreeMap key, and renders the chart. Returns null without building a chart when nothing
   * falls in range.
   */
  private static byte[] renderHFA_WFA219(final XPerson.Gender gender, final XPatient patient, final List<XMeasurement> list, final boolean blackAndWhite) throws Exception {
    final String recordNumber = StringUtils.defaultString(patient.getPatientRecordNumber());
    final String name = patient.getName();
    TreeMap<LocalDate, HFA_WFA219.DATA> datas = new TreeMap<>();
    for (XMeasurement e : list) {
      // A null time stamp throws here; the public callers' catch turns that into a null PDF.
      LocalDate date = LocalDate.fromTimeInMillisLOCAL(e.getTimeVitalSign().longValue());
      if (date == null || Boolean.TRUE.equals(e.getIsDeleted()))
        continue; 
      // Age is counted from the uncorrected birth date, unlike the 0-to-24-month charts, which
      // shift it by the premature days.
      final int ageInMonths = date.getMonthDiff(patient.getBirthDate());
      // Example: 23 months is skipped, 24 and 228 are kept, and 229 is skipped.
      if (ageInMonths < 24 || ageInMonths > 228)
        continue; 
      // Later measurements on the same day only fill fields that are still null, so the first
      // non-null weight or height in list order wins. Notes are appended with a space through a
      // JoinList set to refuse blanks and duplicates.
      if (datas.containsKey(date)) {
        final HFA_WFA219.DATA data = datas.get(date);
        if (e.getWeight() != null && data.weight == null)
          data.weight = e.getWeight().floatValue() * 1000.0F; 
        if (e.getHeight() != null && data.height == null)
          data.height = e.getHeight(); 
        JoinList joinList = new JoinList(" ");
        joinList.setAllowBlank(false);
        joinList.setNoDuplicate(true);
        joinList.add(data.comments).add(e.getNote());
        data.comments = joinList.toString();
        continue;
      } 
      HFA_WFA219.DATA data = new HFA_WFA219.DATA(date, e.getHeight(), (e.getWeight() == null) ? null : Float.valueOf(e.getWeight().floatValue() * 1000.0F), e.getNote());
      datas.put(date, data);
    } 
    if (!datas.isEmpty()) {
      HFA_WFA219 hfa_WFA219 = new HFA_WFA219();
      hfa_WFA219.setBlackAndWhite(blackAndWhite);
      hfa_WFA219.setLanguage(Language.FR);
      // gender is known to be non-null here; any value other than FEMININ is drawn on the boys'
      // curves.
      hfa_WFA219.setSex((gender == XPerson.Gender.FEMININ) ? Sex.GIRLS : Sex.BOYS);
      hfa_WFA219.setBirthdate(LocalDate.fromDayFrom1970(patient.getBirthDate().dayFrom1970));
      hfa_WFA219.setRecordnumber(recordNumber);
      hfa_WFA219.setFullname(name);

      // TreeMap values come out in ascending date order, so the chart receives its points sorted
      // by day.
      hfa_WFA219.setDatas(new ArrayList(datas.values()));
      return hfa_WFA219.render();
    } 
    return null;
  }
  
  /**
   * Uses the same 24-to-228-month filter and same-day merge as renderHFA_WFA219, plus the stored
   * IMC value as a third field. The first non-null IMC of a day is kept, and no BMI is computed
   * here.
   */
  private static byte[] renderBMI_219(final XPerson.Gender gender, final XPatient patient, final List<XMeasurement> list, final boolean blackAndWhite) throws Exception {
    final String recordNumber = StringUtils.defaultString(patient.getPatientRecordNumber());
    final String name = patient.getName();
    TreeMap<LocalDate, BMI_219.Data> datas = new TreeMap<>();
    for (XMeasurement e : list) {
      LocalDate date = LocalDate.fromTimeInMillisLOCAL(e.getTimeVitalSign().longValue());
      if (date == null || Boolean.TRUE.equals(e.getIsDeleted()))
        continue; 
      int ageInMonths = date.getMonthDiff(patient.getBirthDate());
      if (ageInMonths < 24 || ageInMonths > 228)
        continue; 
      if (datas.containsKey(date)) {
        BMI_219.Data data = datas.get(date);
        if (e.getWeight() != null && data.weight == null)
          data.weight = e.getWeight().floatValue() * 1000.0F; 
        if (e.getHeight() != null && data.height == null)
          data.height = e.getHeight(); 
        if (e.getIMC() != null && data.imc == null)
          data.imc = e.getIMC().floatValue(); 
        JoinList joinList = new JoinList(" ");
        joinList.setAllowBlank(false);
        joinList.setNoDuplicate(true);
        joinList.add(data.comments).add(e.getNote());
        data.comments = joinList.toString();
        continue;
      } 
      BMI_219.Data data = new BMI_219.Data(date, (e.getWeight() == null) ? null : Float.valueOf(e.getWeight().floatValue() * 1000.0F), e.getHeight(), (e.getIMC() == null) ? null : Float.valueOf(e.getIMC().floatValue()), e.getNote());
      datas.put(date, data);
    } 
    if (!datas.isEmpty()) {
      BMI_219 bmi_219 = new BMI_219();
      bmi_219.setBlackAndWhite(blackAndWhite);
      bmi_219.setLanguage(Language.FR);
      bmi_219.setSex((gender == XPerson.Gender.FEMININ) ? Sex.GIRLS : Sex.BOYS);
      bmi_219.setBirthdate(LocalDate.fromDayFrom1970(patient.getBirthDate().dayFrom1970));
      bmi_219.setRecordnumber(recordNumber);
      bmi_219.setFullname(name);
      bmi_219.setDatas(new ArrayList(datas.values()));
      return bmi_219.render();
    } 
    return null;
  }
  
  /**
   * Renders only the 0-to-24-month pages: length/weight first, then head circumference.
   */
  public static byte[] getChart024Pdf(final XPerson.Gender gender, final XPatient pat, final List<XMeasurement> measurementsForGraph, final boolean blackAndWhite) {
    try {
      final LocalDate birthdate = getBirthdate(pat);
      if (gender == null || birthdate == null)
        return null; 
      final byte[] lfa_WFA024Rendered = renderLFA_WFA024(gender, pat, measurementsForGraph, blackAndWhite);
      final byte[] hc_WFL024Rendered = renderHC_WFL024(gender, pat, measurementsForGraph, blackAndWhite);
      final byte[] pdf = PdfUtil.joinPdfs(new byte[][] { lfa_WFA024Rendered, hc_WFL024Rendered });
      return pdf;
    } catch (Exception e) {
      logger.log(Level.SEVERE, "Failed to show growChart024", e);
      return null;
    } 
  }
  
  /**
   * Builds the 0-to-24-month length/weight chart with ages corrected for prematurity: the birth
   * date is moved later by the premature days before age is measured.
   */
  private static byte[] renderLFA_WFA024(final XPerson.Gender gender, final XPatient patient, final List<XMeasurement> measurementsForGraph, final boolean blackAndWhite) throws Exception {
    final String recordNumber = StringUtils.defaultString(patient.getPatientRecordNumber());
    final String name = patient.getName();
    TreeMap<LocalDate, LFA_WFA024.Data> datas = new TreeMap<>();
    int nbJrsPremature = 0;
    int nbMoisPremature = 0;
    // Takes nbJrsPremature from the first measurement in list order that has a positive value. If
    // no measurement has one, the correction stays 0.
    for (XMeasurement e : measurementsForGraph) {
      if (e.nbJrsPremature != null && e.nbJrsPremature.intValue() > 0) {
        nbJrsPremature = e.nbJrsPremature.intValue();
        nbMoisPremature = Math.round((nbJrsPremature / 30.0F));
        break;
      } 
    } 
    final LocalDate birthDate = patient.getBirthDate();
    for (XMeasurement e : measurementsForGraph) {
      LocalDate date = LocalDate.fromTimeInMillisLOCAL(e.getTimeVitalSign().longValue());
      if (date == null || Boolean.TRUE.equals(e.getIsDeleted()))
        continue; 
      // Example: with 28 premature days, a measurement is aged from the birth date plus 28 days,
      // so it stays on the chart up to 24 months after that shifted date.
      int ageInMonths = date.getMonthDiff(birthDate.plusDay(nbJrsPremature));
      // Only an upper bound applies here, with no lower age limit as in the 2-to-19 charts.
      if (ageInMonths > 24)
        continue; 
      if (datas.containsKey(date)) {
        LFA_WFA024.Data data = datas.get(date);
        if (e.getWeight() != null && data.weight == null)
          data.weight = e.getWeight().floatValue() * 1000.0F; 
        if (e.getHeight() != null && data.height == null)
          data.height = e.getHeight(); 
        JoinList joinList = new JoinList(" ");
        joinList.setAllowBlank(false);
        joinList.setNoDuplicate(true);
        joinList.add(data.comments).add(e.getNote());
        data.comments = joinList.toString();
        continue;
      } 
      LFA_WFA024.Data data = new LFA_WFA024.Data(date, (e.getWeight() == null) ? null : Float.valueOf(e.getWeight().floatValue() * 1000.0F), e.getHeight(), e.getNote());
      datas.put(date, data);
    } 
    if (!datas.isEmpty()) {
      LFA_WFA024 lfa_WFA024 = new LFA_WFA024();
      lfa_WFA024.setBlackAndWhite(blackAndWhite);
      lfa_WFA024.setLanguage(Language.FR);
      lfa_WFA024.setSex((gender == XPerson.Gender.FEMININ) ? Sex.GIRLS : Sex.BOYS);
      lfa_WFA024.setBirthdate(LocalDate.fromDayFrom1970(birthDate.dayFrom1970));
      // Gestational age is 40 minus the premature days divided by 7, rounded, sent as text. For
      // example, 21 days gives "37" and 0 days gives "40".
      lfa_WFA024.setGestionalAgeAtBirth((40 - Math.round(nbJrsPremature / 7.0F)) + "");
      lfa_WFA024.setNbJrsPremature(nbJrsPremature);
      lfa_WFA024.setRecordnumber(recordNumber);
      lfa_WFA024.setFullname(name);
      lfa_WFA024.setDatas(new ArrayList(datas.values()));
      return lfa_WFA024.render();
    } 
    return null;
  }
  
  /**
   * Builds the 0-to-24-month head-circumference chart. The prematurity correction is found as in
   * renderLFA_WFA024, but the age limit is tested with a DateDiff instead of a month count.
   */
  private static byte[] renderHC_WFL024(final XPerson.Gender gender, final XPatient patient, final List<XMeasurement> measurementsForGraph, final boolean blackAndWhite) throws Exception {
    final String recordNumber = StringUtils.defaultString(patient.getPatientRecordNumber());
    final String name = patient.getName();
    TreeMap<LocalDate, HC_WFL024.DATA> datas = new TreeMap<>();
    int nbJrsPremature = 0;
    for (XMeasurement e : measurementsForGraph) {
      if (e.nbJrsPremature != null && e.nbJrsPremature.intValue() > 0) {
        nbJrsPremature = e.nbJrsPremature.intValue();
        break;
      } 
    } 
    for (XMeasurement e : measurementsForGraph) {
      LocalDate date = LocalDate.fromTimeInMillisLOCAL(e.getTimeVitalSign().longValue());
      if (date == null || Boolean.TRUE.equals(e.getIsDeleted()))
        continue; 
      LocalDate.DateDiff diff = date.getDiff(patient.getBirthDate().plusDay(nbJrsPremature));
      // Only the years field is compared, so a difference whose years field is 2 still passes
      // whatever its months. The length/weight chart cuts off by total months instead.
      if (diff.years > 2)
        continue; 
      if (datas.containsKey(date)) {
        HC_WFL024.DATA data = datas.get(date);
        if (e.getWeight() != null && data.weight == null)
          data.weight = e.getWeight().floatValue() * 1000.0F; 
        // The measurement's height is stored as the chart's length.
        if (e.getHeight() != null && data.length == null)
          data.length = e.getHeight(); 
        if (e.getHeadCirc() != null && data.headCirc == null)
          data.headCirc = e.getHeadCirc(); 
        JoinList joinList = new JoinList(" ");
        joinList.setAllowBlank(false);
        joinList.setNoDuplicate(true);
        joinList.add(data.comments).add(e.getNote());
        data.comments = joinList.toString();
        continue;
      } 
      // The data point gets a date rebuilt from its day count, while the map key stays the
      // original date.
      HC_WFL024.DATA data = new HC_WFL024.DATA(LocalDate.fromDayFrom1970(date.dayFrom1970), e.getHeadCirc(), (e.getWeight() == null) ? null : Float.valueOf(e.getWeight().floatValue() * 1000.0F), e.getHeight(), e.getNote());
      datas.put(date, data);
    } 
    if (!datas.isEmpty()) {
      HC_WFL024 hc_WFL024 = new HC_WFL024();
      hc_WFL024.setBlackAndWhite(blackAndWhite);
      hc_WFL024.setLanguage(Language.FR);
      hc_WFL024.setSex((gender == XPerson.Gender.FEMININ) ? Sex.GIRLS : Sex.BOYS);
      hc_WFL024.setBirthdate(LocalDate.fromDayFrom1970(patient.getBirthDate().dayFrom1970));
      hc_WFL024.setGestionalAgeAtBirth((40 - Math.round(nbJrsPremature / 7.0F)) + "");
      hc_WFL024.setNbJrsPremature(nbJrsPremature);
      hc_WFL024.setRecordnumber(recordNumber);
      hc_WFL024.setFullname(name);
      hc_WFL024.setDatas(new ArrayList(datas.values()));
      return hc_WFL024.render();
    } 
    return null;
  }
  
  /**
   * Produces the Fenton page with the same HC_WFL024 chart class, prematurity lookup, two-year
   * filter and same-day merge as renderHC_WFL024. Unlike the other render methods, it takes no
   * black-and-white flag and never sets one.
   */
  private static byte[] renderFenton_060(final XPerson.Gender gender, final XPatient patient, final List<XMeasurement> measurementsForGraph) throws Exception {
    final String recordNumber = StringUtils.defaultString(patient.getPatientRecordNumber());
    final String name = patient.getName();
    TreeMap<LocalDate, HC_WFL024.DATA> datas = new TreeMap<>();
    int nbJrsPremature = 0;
    for (XMeasurement e : measurementsForGraph) {
      if (e.nbJrsPremature != null && e.nbJrsPremature.intValue() > 0) {
        nbJrsPremature = e.nbJrsPremature.intValue();
        break;
      } 
    } 
    for (XMeasurement e : measurementsForGraph) {
      LocalDate date = LocalDate.fromTimeInMillisLOCAL(e.getTimeVitalSign().longValue());
      if (date == null || Boolean.TRUE.equals(e.getIsDeleted()))
        continue; 
      LocalDate.DateDiff diff = date.getDiff(patient.getBirthDate().plusDay(nbJrsPremature));
      if (diff.years > 2)
        continue; 
      if (datas.containsKey(date)) {
        HC_WFL024.DATA data = datas.get(date);
        if (e.getWeight() != null && data.weight == null)
          data.weight = e.getWeight().floatValue() * 1000.0F; 
        if (e.getHeight() != null && data.length == null)
          data.length = e.getHeight(); 
        if (e.getHeadCirc() != null && data.headCirc == null)
          data.headCirc = e.getHeadCirc(); 
        JoinList joinList = new JoinList(" ");
        joinList.setAllowBlank(false);
        joinList.setNoDuplicate(true);
        joinList.add(data.comments).add(e.getNote());
        data.comments = joinList.toString();
        continue;
      } 
      HC_WFL024.DATA data = new HC_WFL024.DATA(LocalDate.fromDayFrom1970(date.dayFrom1970), e.getHeadCirc(), (e.getWeight() == null) ? null : Float.valueOf(e.getWeight().floatValue() * 1000.0F), e.getHeight(), e.getNote());
      datas.put(date, data);
    } 
    if (!datas.isEmpty()) {
      HC_WFL024 hc_WFL024 = new HC_WFL024();
      hc_WFL024.setLanguage(Language.FR);
      hc_WFL024.setSex((gender == XPerson.Gender.FEMININ) ? Sex.GIRLS : Sex.BOYS);
      hc_WFL024.setBirthdate(LocalDate.fromDayFrom1970(patient.getBirthDate().dayFrom1970));
      hc_WFL024.setGestionalAgeAtBirth((40 - Math.round(nbJrsPremature / 7.0F)) + "");
      hc_WFL024.setNbJrsPremature(nbJrsPremature);
      hc_WFL024.setRecordnumber(recordNumber);
      hc_WFL024.setFullname(name);
      hc_WFL024.setDatas(new ArrayList(datas.values()));
      return hc_WFL024.render();
    } 
    return null;
  }
}
