/*
 * Turns a patient summary (CSummary) into a set of plain strings and renders them as French
 * Markdown-style text through toTextForLLM. The constructor reads each record group from the
 * summary, wraps every record in one of the nested Z* formatter classes and keeps only that
 * class's toString result, so the public fields hold finished text rather than objects. The nested
 * classes share ZObjectDate as their base: it stores a date and a note cleaned by removeMarkdown,
 * and each subclass picks which parts to print. ZLabResult is separate; it is built from raw
 * string values and converts its own epoch-millisecond date. Because the output is String lists,
 * the class and its fields serialize without the source summary.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.encounter;

import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.date.LocalDate;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Serializable snapshot whose public list and text fields stay null when the matching source group
 * is null or empty; toTextForLLM relies on that null-or-empty test to decide whether to print
 * placeholder lines or skip sections.
 */
public final class ZSumMedFile4Ai implements Serializable {
   private static final long serialVersionUID = 189796554L;
   public String language;
   public String familyHistory;
   public String medicalHistory;
   public String socialHistory;
   public String ongoingConcerns;
   public String otherMedications;
   public List<String> allergies;
   public List<String> intolerances;
   public List<String> interventions;
   public List<String> lifeHabits;
   public List<String> immunizations;
   public List<String> bloodPressures;
   public List<String> temperatures;
   public List<String> respiratory_frequencies;
   public List<String> measurements;
   public List<String> prescriptions;
   public List<String> diagnostics;
   public List<String> problems;

   /**
    * Reads the summary group by group. A list field is created only when its source list is
    * non-null and non-empty, so an empty source leaves the field null rather than an empty list.
    * The descr arrays are indexed directly at fixed positions, so each record must carry at least
    * that many entries. The lists for temperatures, respiratory frequencies and measurements, and
    * the language and otherMedications fields, are not touched here and keep whatever a caller
    * assigns to these public fields.
    */
   public ZSumMedFile4Ai(CSummary summary) {
       if (summary.socialHistoryObj != null) {
           this.socialHistory = removeMarkdown(summary.socialHistoryObj.note);
       }

       if (summary.getLstLifeHabit() != null && summary.getLstLifeHabit().size() > 0) {
           lifeHabits = new ArrayList<String>(summary.getLstLifeHabit().size());
           for (CEncounter.LifeHabits habit : summary.getLstLifeHabit()) {
               // The first three descr entries are joined with a space; the string is built from
               // JoinList's toString.
               this.lifeHabits.add(new JoinList(" ", habit.descr[0], habit.descr[1], habit.descr[2]).toString());
           }
       }
       if (summary.ongoingConcernsObj != null) {
           this.ongoingConcerns = removeMarkdown(summary.ongoingConcernsObj.note);
       }
       if (summary.familyHistoryObj != null) {
           this.familyHistory = removeMarkdown(summary.familyHistoryObj.note);
       }
       if (summary.medicalHistoryObj != null) {
           this.medicalHistory = removeMarkdown(summary.medicalHistoryObj.note);
       }
       if (summary.getLstAllergy() != null && summary.getLstAllergy().size() > 0) {
           allergies = new ArrayList<String>(summary.getLstAllergy().size());
           for (CEncounter.Allergies allergy : summary.getLstAllergy()) {
               // A no-known-allergy record adds the bilingual sentence and stops the loop. Entries
               // added before it are kept, and any after it are ignored: for example, records
               // [peanut, noKnownAllergy, latex] give two lines, the peanut line and the sentence.
               if (Boolean.TRUE.equals(allergy.noKnownAllergy)) {
                   allergies.add("Aucune allergie connue / No known allergy");
                   break;
               } else {
                   // Uses descr positions 1 to 3, skipping position 0, joined by single spaces; a
                   // null entry is concatenated as the text "null".
                   allergies.add(allergy.descr[1] + " " + allergy.descr[2] + " " + allergy.descr[3]);
               }
           }
       }
       if (summary.getLstIntolerance() != null && summary.getLstIntolerance().size() > 0) {
           intolerances = new ArrayList<String>(summary.getLstIntolerance().size());
           for (CEncounter.Intolerances intolerance : summary.getLstIntolerance()) {
               this.intolerances.add(intolerance.descr[1] + " " + intolerance.descr[2] + " " + intolerance.descr[3]);
           }
       }
       if (summary.getLstImmunization() != null && summary.getLstImmunization().size() > 0) {
           immunizations = new ArrayList<String>(summary.getLstImmunization().size());
           for (CEncounter.Immunizations immunization : summary.getLstImmunization()) {
               // Refused immunizations are left out. A null refused flag counts as not refused,
               // because only Boolean.TRUE matches.
               if (!Boolean.TRUE.equals(immunization.refused)) {
                   this.immunizations.add(new ZImmunization(immunization.descr[0], immunization.descr[1], null).toString());
               }
           }
       }
       if (summary.getLstBloodPres() != null && summary.getLstBloodPres().size() > 0) {
           // most recent first
           Collections.sort(summary.getLstBloodPres(), new Comparator<CEncounter.BloodPres>() {
               @Override
               public int compare(CEncounter.BloodPres o1, CEncounter.BloodPres o2) {
                   return o2.getTimeVitalSign().compareTo(o1.getTimeVitalSign());
               }
           });
           bloodPressures = new ArrayList<String>(summary.getLstBloodPres().size());
           // The braces hold a single if, not a loop, so at most one reading, the most recent
           // after the sort, is added. bloodPressures therefore has size 0 or 1 even though it is
           // sized for the whole list.
           Iterator<CEncounter.BloodPres> iterator = summary.getLstBloodPres().iterator();
           {
               if (iterator.hasNext()) {
                   CEncounter.BloodPres bloodPres = iterator.next();
                   this.bloodPressures.add(new ZBloodPres(bloodPres.timeVitalSignS, bloodPres.note, bloodPres.systolic, bloodPres.diastolic, bloodPres.pulse, bloodPres.saturation).toString());
               }
           }
       }
       if (summary.getLstDx() != null && summary.getLstDx().size() > 0) {
           diagnostics = new ArrayList<String>(summary.getLstDx().size());
           for (CEncounter.Dx dx : summary.getLstDx()) {
               this.diagnostics.add(new ZDiagnostic(dx.descr[0], dx.descr[1], dx.note).toString());
           }
       }
       if (summary.getLstProb() != null && summary.getLstProb().size() > 0) {
           problems = new ArrayList<String>(summary.getLstProb().size());
           for (CEncounter.Prob prob : summary.getLstProb()) {
               this.problems.add(new ZProblem(prob.descr[0], prob.descr[1], prob.note).toString());
           }
       }
       if (summary.getLstIntervention() != null && summary.getLstIntervention().size() > 0) {
           interventions = new ArrayList<String>(summary.getLstIntervention().size());
           for (CEncounter.Interventions intervention : summary.getLstIntervention()) {
               this.interventions.add(new ZIntervention(intervention.descr[0], intervention.descr[1], intervention.note).toString());
           }
       }
       if (summary.getLstAllPrescription() != null && summary.getLstAllPrescription().size() > 0) {
           prescriptions = new ArrayList<String>(summary.getLstAllPrescription().size());
           for (CEncounter.Prescription prescription : summary.getLstAllPrescription()) {
               // The drug name is formatted with commercial and generic names, passing 200 to the
               // formatter. Posology is descr[2] and descr[3] joined by a space, and ZPrescription
               // later strips the "sig : " prefix from it.
               this.prescriptions.add(new ZPrescription(prescription.startDateSD, CPrescriptionFormatter.formatDrugNameWithBrackets(prescription, XPrescriptionDrugNameFormat.COMMERCIAL_AND_GENERIC, 200), prescription.strength, prescription.descr[2] + " " + prescription.descr[3]).toString());
           }
       }
   }

   /**
    * Returns null for null, empty or whitespace-only input, so callers can use a null check to
    * mean "nothing to show". Otherwise it removes a single leading U+2256 character, if present,
    * and returns the rest unchanged. A value that is only that character becomes an empty string,
    * not null.
    */
   private static String removeMarkdown(String value) {
       if (StringUtils.isBlank(value)) {
           return null;
       }

       if (value.startsWith("\u2256")) {
           value = value.substring(1);
       }
       return value;
   }

    /**
     * Renders as "date:" plus the date, then name and note joined by ", ". The date is always
     * printed, so a null date gives "date:null".
     */
    public static final class ZIntervention extends ZObject implements Serializable {
        private static final long serialVersionUID = 1L;

        public ZIntervention(String date, String name, String note) {
            super(date, name, note);
        }

        @Override
        public String toString() {
            JoinList sb = new JoinList(", ");
            if (name != null) {
                sb.add(name);
            }
            if (note != null) {
                sb.add(note);
            }
            return "date:" + date + ", " + sb.toString();
        }
    }

    /**
     * Formatted the same way as ZIntervention. The constructor above always passes a null note, so
     * in that path only the date and name appear.
     */
    public static final class ZImmunization extends ZObject implements Serializable {
        private static final long serialVersionUID = 1L;

        public ZImmunization(String date, String name, String note) {
            super(date, name, note);
        }

        @Override
        public String toString() {
            JoinList sb = new JoinList(", ");
            if (name != null) {
                sb.add(name);
            }
            if (note != null) {
                sb.add(note);
            }
            return "date:" + date + ", " + sb.toString();
        }
    }

    /**
     * A blood pressure reading. Its toString leaves out the date and prints only the values that
     * are present.
     */
    public static final class ZBloodPres extends ZObjectDate implements Serializable {
        private static final long serialVersionUID = 1L;
        public final Integer systolic;
        public final Integer diastolic;
        public final Integer pulse;
        public final Integer saturation;

        public ZBloodPres(String date, String note, Integer systolic, Integer diastolic, Integer pulse, Integer saturation) {
            super(date, note);
            // Zero is treated like null for all four values, so a stored 0 never prints as a
            // reading. For example, systolic 120, diastolic 0 and pulse 72 give "BP:120/-,
            // pulse:72".
            this.systolic = (systolic == null || systolic == 0) ? null : systolic;
            this.diastolic = (diastolic == null || diastolic == 0) ? null : diastolic;
            this.pulse = (pulse == null || pulse == 0) ? null : pulse;
            this.saturation = (saturation == null || saturation == 0) ? null : saturation;
        }

        @Override
        public String toString() {
            JoinList sb = new JoinList(", ");
            if (this.systolic != null) {
                // The BP entry depends only on systolic: without systolic, the diastolic value is
                // dropped entirely. With systolic but no diastolic, "-" takes its place.
                sb.add("BP:" + systolic + "/" + (diastolic != null ? diastolic : "-"));
            }
            if (pulse != null) {
                sb.add("pulse:" + pulse);
            }
            if (saturation != null) {
                sb.add("saturation:" + saturation);
            }
            if (note != null) {
                sb.add(note);
            }
            return sb.toString();
        }
    }

    /**
     * Keeps type and date, but toString prints only the temperature and note, e.g. 37.2 with no
     * note gives "37.2".
     */
    public static final class ZBodyTemp extends ZObjectDate implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String type;
        public final Double temperature;

        public ZBodyTemp(String date, String type, Double temperature, String note) {
            super(date, note);
            this.type = type;
            this.temperature = temperature;
        }

        @Override
        public String toString() {
            JoinList sb = new JoinList(", ");
            if (this.temperature != null) {
                sb.add(temperature + "");
            }
            if (note != null) {
                sb.add(note);
            }
            return sb.toString();
        }
    }

    public static final class ZRespFreq extends ZObjectDate implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Primitive int, so it is always printed, including 0; no zero-to-null mapping happens
         * here, unlike ZBloodPres.
         */
        public final int frequency;

        public ZRespFreq(String date, int frequency, String note) {
            super(date, note);
            this.frequency = frequency;
        }

        @Override
        public String toString() {
            JoinList sb = new JoinList(", ");
            sb.add("frequency:" + frequency);
            if (note != null) {
                sb.add("note:" + note);
            }
            return sb.toString();
        }
    }

    public static final class ZMeasurement extends ZObjectDate implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String height;
        public final String weight;
        public final String waist;
        public final String headCirc;
        public final Double IMC;

        /**
         * Appends units at construction, so the fields already hold text such as "172 cm" or "70
         * kg". The inputs are not checked, so any non-null string gets a unit.
         */
        public ZMeasurement(String date, String height, String weight, String waist, String headCirc, Double IMC, String note) {
            super(date, note);
            this.height = (height == null) ? null : height + " cm";
            this.weight = (weight == null) ? null : weight + " kg";
            this.waist = (waist == null) ? null : waist + " cm";
            this.headCirc = (headCirc == null) ? null : headCirc + " cm";
            this.IMC = IMC;
        }

        @Override
        public String toString() {
            JoinList sb = new JoinList(", ");
            if (height != null) {
                sb.add("height:" + height);
            }
            if (weight != null) {
                sb.add("weight:" + weight);
            }
            if (waist != null) {
                sb.add("waist:" + waist);
            }
            if (headCirc != null) {
                sb.add("headCirc:" + headCirc);
            }
            if (IMC != null) {
                sb.add("IMC:" + String.format("%.1f", IMC));
            }
            return sb.toString();
        }
    }

    public static final class ZPhysicalExam extends ZObjectDate implements Serializable {
        private static final long serialVersionUID = 1L;

        public ZPhysicalExam(String date, String note) {
            super(date, note);
        }

        /**
         * The result is exactly the cleaned note; the date is not included.
         */
        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("");
            sb.append(this.note);
            return sb.toString();
        }
    }

    public static final class ZPrescription extends ZObject implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String strength;
        public final String posology;

        public ZPrescription(String date, String name, String strength, String posology) {
            // Prescriptions carry no note, so the base note is always null here.
            super(date, name, null);
            this.strength = strength;
            this.posology = posology;

        }

        @Override
        public String toString() {
            JoinList sb = new JoinList(", ");
            if (name != null) {
                sb.add(name);
            }
            if (strength != null) {
                sb.add(strength);
            }
            if (posology != null) {
                // String.replace removes every occurrence of "sig : ", not only a leading one. For
                // example, "sig : 1 co die" becomes "1 co die".
                sb.add(posology.replace("sig : ", ""));
            }
            return sb.toString();
        }
    }

    /**
     * Prints the name, then ", note" when a note exists. The date passed in is stored but not
     * printed.
     */
    public static final class ZDiagnostic extends ZObject implements Serializable {
        private static final long serialVersionUID = 1L;

        public ZDiagnostic(String date, String name, String note) {
            super(date, name, note);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("");
            sb.append(this.name);
            if (note != null) {
                sb.append(", " + this.note);
            }
            return sb.toString();
        }
    }

    /**
     * Same format as ZDiagnostic: name, then ", note" only when a note is present.
     */
    public static final class ZProblem extends ZObject implements Serializable {
        private static final long serialVersionUID = 1L;

        public ZProblem(String date, String name, String note) {
            super(date, name, note);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder("");
            sb.append(this.name);
            if (note != null) {
                sb.append(", " + this.note);
            }
            return sb.toString();
        }
    }

    /**
     * Adds a name to the dated note. Its default toString always prints the date label and name,
     * but each subclass shown here replaces it with its own format.
     */
    public static abstract class ZObject extends ZObjectDate {
        public final String name;

        public ZObject(String date, String name, String note) {
            super(date, note);
            this.name = name;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("date:" + date);
            sb.append(", " + name);
            if (note != null) {
                sb.append(", " + this.note);
            }
            return sb.toString();
        }
    }

    public static abstract class ZObjectDate {
        public final String date;
        public final String note;

        /**
         * Every subclass note passes through removeMarkdown. Blank notes therefore become null,
         * which lets the subclasses' note != null checks also skip whitespace-only notes.
         */
        public ZObjectDate(String date, String note) {
            this.date = date;
            this.note = ZSumMedFile4Ai.removeMarkdown(note);
        }

        @Override
        public String toString() {
            // With a null date but a note present, the output starts with ", ".
            StringBuilder sb = new StringBuilder(30);
            if (date != null) {
                sb.append("date:" + date);
            }
            if (note != null) {
                sb.append(", " + this.note);
            }
            return sb.toString();
        }
    }

    /**
     * One lab value. It is self-contained and not linked to the summary fields; its date comes
     * from an epoch-millisecond string.
     */
    public static class ZLabResult implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String name;
        public final String unite;
        public final String value;
        public final String upper_limit;
        public final String lower_limit;
        public final String flag;
        public String date;

        public ZLabResult(String name, String unit, String val, String inf, String sup, String date, int flag) {
            this.name = name;
            this.unite = unit;
            this.value = val;
            // A limit of exactly "0" is treated as absent. Strings such as "0.0" are kept as they
            // are.
            this.lower_limit = (inf == null || inf.equals("0")) ? null : inf;
            this.upper_limit = (sup == null || sup.equals("0")) ? null : sup;
            // Severity codes: 2 maps to "critique", 1 to "anormal", and any other value, including
            // 0 or negative numbers, to "normal". The flag therefore always has a value.
            if (flag == 2) {
                this.flag = "critique";
            } else if (flag == 1) {
                this.flag = "anormal";
            } else{
                this.flag = "normal";
            }
            // "-1" marks no date, and date stays null. A null date also goes into the try, because
            // "-1".equals(null) is false and Long.parseLong(null) throws NumberFormatException.
            // Both that case and a non-numeric string are caught, logged, and leave date null.
            if (!"-1".equals(date)) {
                try {
                    long l = Long.parseLong(date);
                    // The millisecond value is read as a UTC day, then written in hyphenated form.
                    LocalDate ld = LocalDate.fromTimeInMillisUTC(l);
                    this.date = ld.formatHyphen();
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(40);
            sb.append("date:" + date + ", ");
            // Runs of spaces in the test name are collapsed to one; a null name would throw here.
            sb.append("labTest:" + name.replaceAll("[ ]+", " "));
            sb.append(", value:" + value).append(", unit:" + unite);
            // The flag is never null, so the severity always appears in parentheses, e.g.
            // "value:5.2, unit:mmol/L (anormal)".
            if (flag != null) {
                sb.append(" (" + flag + ")");
            }
            if (lower_limit != null) {
                // The range is printed only when a lower limit exists, and the upper limit is
                // printed as stored in that case. A result with only an upper limit shows no
                // range.
                sb.append(", normalRange: {minValue:" + lower_limit + ", maxValue:" + upper_limit + "}");
            }
            return sb.toString();
        }
    }

    /**
     * Convertit le sommaire médical en format texte structuré pour le LLM.
     */
    public String toTextForLLM() {
        // The sections always follow this fixed order. Allergies, problems and medications always
        // appear, with a placeholder line when empty. Every other section is left out entirely
        // when its field is null or empty.
        StringBuilder sb = new StringBuilder();
        sb.append("# SOMMAIRE MÉDICAL DU PATIENT\n\n");

        // Allergies
        sb.append("## Allergies\n");
        if (allergies != null && !allergies.isEmpty()) {
            for (String allergy : allergies) {
                sb.append("- ").append(allergy).append("\n");
            }
        } else {
            sb.append("- Aucune allergie documentée\n");
        }
        sb.append("\n");

        // Intolérances
        if (intolerances != null && !intolerances.isEmpty()) {
            sb.append("## Intolérances\n");
            for (String i : intolerances) {
                sb.append("- ").append(i).append("\n");
            }
            sb.append("\n");
        }

        // Problèmes
        sb.append("## Problèmes actifs\n");
        if (problems != null && !problems.isEmpty()) {
            for (String p : problems) {
                sb.append("- ").append(p).append("\n");
            }
        } else {
            sb.append("- Aucun problème actif documenté\n");
        }
        sb.append("\n");

        // Diagnostics
        if (diagnostics != null && !diagnostics.isEmpty()) {
            sb.append("## Diagnostics\n");
            for (String dx : diagnostics) {
                sb.append("- ").append(dx).append("\n");
            }
            sb.append("\n");
        }

        // Médicaments
        sb.append("## Médicaments actifs\n");
        if (prescriptions != null && !prescriptions.isEmpty()) {
            for (String rx : prescriptions) {
                sb.append("- ").append(rx).append("\n");
            }
        } else {
            sb.append("- Aucun médicament documenté\n");
        }
        sb.append("\n");

        // Autres médicaments
        if (otherMedications != null && !otherMedications.isEmpty()) {
            sb.append("## Autres médicaments\n");
            // Free-text sections are added as one block each and end with a blank line, while list
            // sections get one "- " line per entry.
            sb.append(otherMedications).append("\n\n");
        }

        // Antécédents médicaux
        if (medicalHistory != null && !medicalHistory.isEmpty()) {
            sb.append("## Antécédents médicaux\n");
            sb.append(medicalHistory).append("\n\n");
        }

        // Antécédents familiaux
        if (familyHistory != null && !familyHistory.isEmpty()) {
            sb.append("## Antécédents familiaux\n");
            sb.append(familyHistory).append("\n\n");
        }

        // Interventions
        if (interventions != null && !interventions.isEmpty()) {
            sb.append("## Interventions/Chirurgies\n");
            for (String intv : interventions) {
                sb.append("- ").append(intv).append("\n");
            }
            sb.append("\n");
        }

        // Habitudes de vie
        if (lifeHabits != null && !lifeHabits.isEmpty()) {
            sb.append("## Habitudes de vie\n");
            for (String lh : lifeHabits) {
                sb.append("- ").append(lh).append("\n");
            }
            sb.append("\n");
        }

        // Social
        if (socialHistory != null && !socialHistory.isEmpty()) {
            sb.append("## Histoire sociale\n");
            sb.append(socialHistory).append("\n\n");
        }

        // Préoccupations en cours
        if (ongoingConcerns != null && !ongoingConcerns.isEmpty()) {
            sb.append("## Préoccupations en cours\n");
            sb.append(ongoingConcerns).append("\n\n");
        }

        // Immunisations
        if (immunizations != null && !immunizations.isEmpty()) {
            sb.append("## Immunisations\n");
            for (String imm : immunizations) {
                sb.append("- ").append(imm).append("\n");
            }
            sb.append("\n");
        }

        // Signes vitaux récents
        boolean hasVitals = (bloodPressures != null && !bloodPressures.isEmpty())
                || (temperatures != null && !temperatures.isEmpty())
                || (respiratory_frequencies != null && !respiratory_frequencies.isEmpty())
                || (measurements != null && !measurements.isEmpty());

        if (hasVitals) {
            sb.append("## Derniers signes vitaux\n");
            if (bloodPressures != null && !bloodPressures.isEmpty()) {
                // Only the first element of each vitals list is shown. For blood pressure that is
                // the newest reading, because of the descending sort in the constructor. The other
                // lists are shown in whatever order the caller gave.
                sb.append("- TA: ").append(bloodPressures.get(0)).append("\n");
            }
            if (temperatures != null && !temperatures.isEmpty()) {
                sb.append("- Température: ").append(temperatures.get(0)).append("\n");
            }
            if (respiratory_frequencies != null && !respiratory_frequencies.isEmpty()) {
                sb.append("- FR: ").append(respiratory_frequencies.get(0)).append("\n");
            }
            if (measurements != null && !measurements.isEmpty()) {
                sb.append("- Mesures: ").append(measurements.get(0)).append("\n");
            }
            sb.append("\n");
        }

        // trim removes the trailing blank line left after the last section.
        return sb.toString().trim();
    }
}
