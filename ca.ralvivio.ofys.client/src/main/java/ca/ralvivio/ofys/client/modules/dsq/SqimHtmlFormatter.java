/*
 * Renders French HTML fragments for records of types from the dsq domain package: consent
 * refusals, dispense lists, drug and device prescription summaries and details, and other
 * medications. Each public entry point either creates a StringWriter with a JATL Html builder and
 * returns its text after endAll, or appends to a builder the caller passes in. Row writing is
 * delegated to private helpers (tr, trbold, medicationGood, dosageInstructions2, issues,
 * annotations) and to the text builders formatCode, formatAuthor, formatLocation and
 * formatDuration. Summary lines emit a clickable head table followed by a hidden panel. That panel
 * holds tab links and "En chargement ..." placeholders, which carry idObj-style attributes and the
 * ids that the head line's script calls refer to. The only shared mutable state is a static
 * counter used to make panel ids distinct.
 */
package ca.ralvivio.ofys.client.modules.dsq;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.Annotation;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.College;
import ca.ralvivio.dsq.domain.DetectedIssueEvent;
import ca.ralvivio.dsq.domain.DetectedIssueManagement;
import ca.ralvivio.dsq.domain.Device;
import ca.ralvivio.dsq.domain.DispenseDetails;
import ca.ralvivio.dsq.domain.DispenseStatusChange;
import ca.ralvivio.dsq.domain.DispenseSummary;
import ca.ralvivio.dsq.domain.DosageInstruction;
import ca.ralvivio.dsq.domain.Duration;
import ca.ralvivio.dsq.domain.HistoryStatusChange;
import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.dsq.domain.IPrescriptionSummary;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.Ingredient;
import ca.ralvivio.dsq.domain.Medication;
import ca.ralvivio.dsq.domain.MedicationDispense;
import ca.ralvivio.dsq.domain.NIU;
import ca.ralvivio.dsq.domain.NIU_COLLEGE;
import ca.ralvivio.dsq.domain.OtherMedicationDetail;
import ca.ralvivio.dsq.domain.OtherMedicationSummary;
import ca.ralvivio.dsq.domain.PrescriptionDeviceDetails;
import ca.ralvivio.dsq.domain.PrescriptionDeviceSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
import ca.ralvivio.dsq.domain.ReferenceProtocol;
import ca.ralvivio.dsq.domain.Refusal;
import ca.ralvivio.dsq.domain.RefusalReason;
import ca.ralvivio.dsq.domain.SubstanceAdministration;
import ca.ralvivio.dsq.domain.SubstitutionMade;
import ca.ralvivio.dsq.domain.SupplyEventSummary;
import ca.ralvivio.dsq.domain.SupplyRequestItem;
import ca.ralvivio.dsq.domain.TherapeuticIntent;
import ca.ralvivio.dsq.domain.ValueWithUnit;
import ca.ralvivio.dsq.domain.fco.CandidateConsentDirective;
import ca.ralvivio.dsq.domain.fco.CandidateConsentRefusalEvent;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyRouteOfAdministration;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;

import com.googlecode.jatl.Html;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.time.FastDateFormat;

/**
 * Every member is static. The Html builder tracks nesting: each end() closes the innermost open
 * element, so one missing or extra end() moves every later row into a different parent element.
 */
public class SqimHtmlFormatter {
    /**
     * Used by getDispenseSummaryDrugLine, which appends its value to panel ids so two lines for
     * the same dispense id still get distinct ids. It starts at 0 and is never reset, so the
     * numbers keep rising across renders for the life of the class.
     */
    private static long counter = 0;
    
    /**
     * Post-increment: the first call returns 0 and leaves the counter at 1, the next call returns
     * 1, and so on.
     */
    static private long getNextCount() {
        return counter++;
    }

    /**
     * Orders the mixed list built in getDMMedicationSummary by each object's sequence field, so
     * drug summaries and other medications interleave by their sequence numbers instead of being
     * grouped by type.
     */
    private static final class ComparatorImplementation implements
            Comparator<Object> {
        public int compare(final Object o1, final Object o2) {
            // A negative result puts o1 first: sequences 3 and 7 give -4, so the object with 3
            // comes first. Equal sequences give 0 and keep their relative order, because
            // Collections.sort is stable.
            return getSeq(o1) - getSeq(o2);
        }

        /**
         * Tests the known summary and detail types in turn and reads the sequence of the first
         * match. Any other object, null included, gets 9999999 and therefore sorts after every
         * object with a smaller sequence.
         */
        private int getSeq(final Object o) {
            if (o instanceof DispenseSummary) {
                return ((DispenseSummary) o).sequence;
            } else if (o instanceof PrescriptionDeviceSummary) {
                return ((PrescriptionDeviceSummary) o).sequence;
            } else if (o instanceof PrescriptionDrugSummary) {
                return ((PrescriptionDrugSummary) o).sequence;
            } else if (o instanceof OtherMedicationSummary) {
                return ((OtherMedicationSummary) o).sequence;
            } else if (o instanceof OtherMedicationDetail) {
                return ((OtherMedicationDetail) o).sequence;
            }

            return 9999999;
        }
    }

    /**
     * ComparatorImplementation has no fields, so this one instance serves every sort in
     * getDMMedicationSummary.
     */
    private static final Comparator<Object> sequenceSorter = new ComparatorImplementation();

    /**
     * These labels are looked up in Messages once, when the class is initialised, and the same
     * strings are reused by every call afterwards.
     */
    private static final String DEBUT = Messages.getString("DEBUT");
    private static final String FIN = Messages.getString("FIN");
    private static final String STATUS = Messages.getString("STATUS");
    private static final String RAISON = Messages.getString("RAISON");
    private static final String LIST_REFUS_CONS = Messages
            .getString("LIST_REFUS_CONS");
    /**
     * Unlike the labels around it, this warning text is written into the code.
     * formatConsentRefusal shows it only when the refusal list has at least one entry.
     */
    private static final String LIST_REFUS_CONS_WARN = "Lorsqu'une directive de refus est trouvée dans le passé, bien qu'il puisse exister des ordonnaces au DSQ avant cette date, seules celles postérieures à la date de fin de refus seront affichées.";
    private static final String AUCUN_REFUS_CONS = Messages
            .getString("AUCUN_REFUS_CONS");
    private static final String ORDONNANCE = Messages.getString("ORDONNANCE");
    private static final String SOMMAIRE_ORD_DEL = Messages
            .getString("SOMMAIRE_ORD_DEL");
    private static final String NUMERO = Messages.getString("NUMERO");
    /**
     * NOM, FORMAT and DESCRIPTION carry their trailing separator because each is written in bold
     * directly before its value in the same cell.
     */
    private static final String NOM = Messages.getString("NOM") + " : ";
    private static final String FORMAT = Messages.getString("FORMAT") + " ";
    private static final String DESCRIPTION = Messages.getString("DESCRIPTION")
            + " : ";
    private static final String INSTRUCTIONS = Messages
            .getString("INSTRUCTIONS");
    private static final String DATE_ORDONNANCE = Messages
            .getString("DATE_ORDONNANCE");
    private static final String DATE_RAMASSAGE = Messages
            .getString("DATE_RAMASSAGE");
    private static final String AUTEUR = Messages.getString("AUTEUR");
    private static final String DISP_TOTAL = Messages.getString("DISP_TOTAL");
    private static final String QTE = Messages.getString("QTE");
    private static final String DUREE_PREVU = Messages
            .getString("DUREE_PREVU");
    private static final String PERFORMER = Messages.getString("PERFORMER");
    private static final String LOCATION = Messages.getString("LOCATION");

    private static final String CONTIENT_EVENTS = Messages
            .getString("CONTIENT_EVENTS");
    private static final String CONTIENT_ANNOT = Messages
            .getString("CONTIENT_ANNOT");

    // codes couleurs.
    static final String red = "#FF3300";
    /**
     * These hex values go into the bgcolor attribute of the rows built by
     * formatListPrescriptionsDispensed, which picks red, yellow, orange, blue or white by
     * priority.
     */
    static final String yellow = "#FFFF00";
    static final String orange = "#FF9900";
    static final String bleu = "#99FFFF";
    static final String white = "#FFFFFF";

    /**
     * These rgb(...) values go into inline background-color styles in the head-line builders.
     * NORMAL also paints the flag cell, so the lettered badges inside it keep their own colors.
     */
    private static final String RED = "rgb(255,0,0)";
    private static final String YELLOW = "rgb(255,255,0)";
    private static final String ORANGE = "rgb(235,144,16)";
    private static final String BLUE = "rgb(0,122,209)";
    private static final String NORMAL = "rgb(255,255,255)";

    /**
     * Returns null, not an empty string, when either the result or its dispense list is missing. A
     * present but empty list still goes through formatListPrescriptionsDispensed.
     */
    public static String formatDispenseSummaryQuery(final QueryContinuationResult qcr) {
        if ((qcr != null) && (qcr.dispenses != null)) {

            return formatListPrescriptionsDispensed(qcr.dispenses);
        } else {
            return null;
        }
    }

    /**
     * Builds one four-column bordered table with these rows, in order: a title row; the warning
     * row when refusals exist; a header row; then either one row per refusal (start, end, status,
     * reason) or a single placeholder row when there are none.
     */
    public static String formatConsentRefusal(
            final List<CandidateConsentRefusalEvent> refusals) {
        // A new formatter is made on each call, fixed to UTC with minute precision, so the times
        // do not follow the server's time zone. An epoch value of 0 prints as 1970-01-01 00:00.
        final FastDateFormat sdf = FastDateFormat.getInstance(
                "yyyy-MM-dd HH:mm", TimeZone.getTimeZone("UTC"));
        final StringWriter writer = new StringWriter();
        final Html html = new Html(writer);
        html.table();
        html.width("100%");
        html.border("1");
        html.cellpadding("5px");
        html.tbody();

        // Each row is opened by tr(), its cells close themselves through text(...).end(), and the
        // bare end() after the cells closes the row.
        html.tr();

        html.th();
        html.classAttr("refusal-header");
        html.colspan("4");
        html.text(LIST_REFUS_CONS).end();

        html.end();

        if (refusals != null && refusals.size() > 0) {
            html.tr();

            html.th();
            html.classAttr("refusal-header");
            html.style("background-color: white; font-style: italic; color: rgb(99,2,2);");
            html.colspan("4");
            html.text(LIST_REFUS_CONS_WARN).end();

            html.end();
        }

        html.tr();

        html.th();
        html.align("left");
        html.width("20%");
        html.font().text(DEBUT).end();

        html.th();
        html.align("left");
        html.width("20%");
        html.text(FIN).end();

        html.th();
        html.align("left");
        html.width("20%");
        html.text(STATUS).end();

        html.th();
        html.align("left");
        html.width("40%");
        html.text(RAISON).end();

        html.end();

        // Set inside the loop, so it ends true exactly when the list has at least one element. A
        // null or empty list leaves it false, which triggers the placeholder row.
        boolean foundOne = false;

        if (refusals != null) {
            for (final CandidateConsentRefusalEvent ref : refusals) {
                foundOne = true;

                html.tr();
                html.td();
                // The times are epoch milliseconds held as Long. A null bound leaves its cell
                // empty instead of printing a date.
                html.text((ref.effectiveTimeLow == null) ? "" : sdf
                        .format(new Date(ref.effectiveTimeLow)));
                html.end();

                html.td();
                html.text((ref.effectiveTimeHigh == null) ? "" : sdf
                        .format(new Date(ref.effectiveTimeHigh)));
                html.end();

                html.td();
                // formatCode turns a null status or reason into an empty string and hides
                // PORX-prefixed codes, so these cells can be blank.
                html.text(SqimHtmlFormatter.formatCode(ref.statusCode)).end();

                html.td();
                html.text(SqimHtmlFormatter.formatCode(ref.reasonCode)).end();
                html.end();
            }
        }

        // Placeholder row whose single cell spans all four columns and holds the heading saying no
        // refusal was found.
        if (!foundOne) {
            html.tr();
            html.td();
            html.colspan("4");
            html.h3().text(AUCUN_REFUS_CONS).end();
            html.end();
            html.end();
            html.end();
        }

        // endAll closes whatever is still open, including the tbody and table, before the writer
        // is read.
        html.endAll();

        return writer.toString();
    }

    /**
     * Null input returns an empty string. For each dispense it writes three table rows. The first
     * is visible and holds the date and a clickable drug name. The second holds the empty DDS<id>
     * div that the detail request fills. The third holds the hidden DS<id> panel with the summary
     * fields.
     */
    public static String formatListPrescriptionsDispensed(
            final List<DispenseSummary> r) {
        if (r == null) {

            return "";
        }

        final StringWriter writer = new StringWriter();
        final Html html = new Html(writer);

        html.table();
        html.classAttr("dsq-list-table");
        html.width("100%");
        html.border("0");
        html.cellspacing("2px");
        html.cellpadding("2px");

        html.tbody();

        // The header row is written lazily on the first iteration, so an empty list produces a
        // table with no header at all.
        boolean firstDrugs = true;

        final Iterator<DispenseSummary> iterator = r.iterator();

        while (iterator.hasNext()) {
            if (firstDrugs) {
                firstDrugs = false;
                html.tr();
                html.classAttr("dsq-list-th");

                html.th();
                html.align("left");
                html.width("80px");
                html.text("Date").end();

                html.th();
                html.align("left");
                html.width("80px");
                html.text("Statut").end();

                html.th();
                html.align("left");
                html.width("80px");
                html.text("Re-Rx").end();

                html.th();
                html.align("left");
                html.text(ORDONNANCE).end();

                html.end();
            }

            final DispenseSummary s = iterator.next();

            // Both comparisons ignore case and treat null as a mismatch. A null status therefore
            // counts as not completed and a null prescription status as inactive, which gives such
            // rows red or yellow.
            final boolean notCompleted = !"completed"
                    .equalsIgnoreCase(s.status);
            final boolean inactive = !"active"
                    .equalsIgnoreCase(s.prescriptionStatus);
            // Boolean.TRUE.equals treats null the same as false, so a missing flag never colors a
            // row.
            final boolean hasEvent = Boolean.TRUE.equals(s.hasIssues);
            final boolean hasAnnotation = Boolean.TRUE
                    .equals(s.hasAnnotations);
            String availableOverAuth = "";

            StringUtils.removeAccents(s.drugName);
            StringUtils.removeAccent(StringUtils
                    .defaultString(s.drugDescription));
            String dosage = "";
            final String dosageInstructions = StringUtils
                    .defaultString(s.dosageInstructions);
            // The dosage text can pack two parts joined by ":::". For "A:::B", A goes in the
            // availability row (DISP_TOTAL) and B in the instructions row. Without the separator
            // the whole text is the dosage and availability stays empty. With three or more parts
            // only the first two are shown. An empty string splits into one empty part.
            final String[] dd = dosageInstructions.split(":::");

            if (dd.length > 1) {
                availableOverAuth = dd[0];
                dosage = dd[1];
            } else {
                dosage = dosageInstructions;
            }

            dosage = StringUtils.removeAccents(dosage);

            html.tr();
            // The first matching flag wins: not completed gives red, otherwise an inactive
            // prescription gives yellow, then issues orange, then annotations blue, else white. A
            // completed dispense of an active prescription with both issues and annotations is
            // therefore orange.
            html.bgcolor(notCompleted ? red : inactive ? yellow : hasEvent ? orange
                    : hasAnnotation ? bleu : white);

            // Colonne Date.
            html.td();
            html.text(DateUtil.format(s.date, "yyyy-MM-dd"));
            html.end();

            // Colonne nom du médicament.
            html.td();
            html.a();
            html.href("javascript:void(0);");
            // Clicking the name calls showHideDiv on both panels. For id 42 the handler is
            // "showHideDiv('DS42');showHideDiv('DDS42')", so the rows below must use exactly these
            // ids.
            html.onclick("showHideDiv('DS" + s.id
                    + "');showHideDiv('DDS" + s.id + "')");
            html.text(s.drugName).end();
            html.end();

            html.end();
            // Second row: a hidden, empty DDS<id> div spanning all four columns. The "Voir
            // détails" link inside the panel passes this id as the target of
            // getDrugDispensedDetail.
            html.tr();
            html.td();
            html.colspan("4");

            html.div();
            html.id("DDS" + s.id);
            html.style("display:none; border:2px outset red;");
            html.end();

            html.end();

            html.end();

            // Third row: the hidden DS<id> panel. The cell, div, table and tbody opened here stay
            // open until the five end() calls after the last detail row.
            html.tr();
            html.td();
            html.colspan("4");

            // Volet personnalisé pour les détails d'un DispenseSummary
            html.div();
            html.id("DS" + s.id);
            html.style("display:none; border:2px outset blue;");

            // Table
            html.table();
            html.width("100%");
            html.border("0");
            html.cellpadding("1px");
            html.style("background-color:#F0F0F0; color: black; text-align: left;");

            html.tbody();
            // Ligne de titre
            html.tr();
            // These two empty header cells only fix the panel table at two 50% columns.
            html.th();
            html.align("left");
            html.width("50%");
            html.end();
            html.th();
            html.align("left");
            html.width("50%");
            html.end();
            html.end();

            // Sommaire au DSQ
            // DDS<id> spécifique pour les details

            html.tr();
            html.td();
            html.b().text(SOMMAIRE_ORD_DEL).end();
            html.end();
            html.td();
            html.align("right");

            html.a();
            html.href("javascript:void(0);");
            // For id 42 the handler reads
            // "showDsqQuestion('DDS42');getDrugDispensedDetail('42','DDS42')". The first call
            // targets the detail div from the second row; the second passes the dispense id
            // together with that same div id.
            html.onclick("showDsqQuestion('DDS" + s.id
                    + "');getDrugDispensedDetail('" + s.id + "','DDS"
                    + s.id + "')");
            html.text("Voir détails");
            html.end();

            html.text("-");
            html.a();
            html.href("javascript:void(0);");
            // The "X" link calls hideDsqQuestion with the panel's own DS<id>.
            html.onclick("hideDsqQuestion('DS" + s.id + "');");
            html.text("X");

            html.end();
            html.end();
            html.end();

            html.tr();
            html.end();

            // *** Le coeur du détails à proprement dit...

            html.tr();
            html.td();
            html.b().text(NUMERO).end();
            // The text(...).end() chain closes the cell itself, so the next td() starts a sibling
            // cell in the same row.
            html.text(StringUtils.defaultString(formatCode(s.drugCode))).end();

            html.td();
            html.b().text(NOM).end();
            html.u().text(StringUtils.defaultString(s.drugName)).end();
            html.end();
            html.end();

            // *** Prescription originale
            html.tr();
            html.td();
            html.b().text(FORMAT).end();
            // Prints formatCode's text, which is empty for a missing or PORX-prefixed form code.
            html.text(formatCode(s.drugFormCode)).end();

            html.td();
            html.b().text(DESCRIPTION).end();
            html.text(StringUtils.defaultString(s.drugDescription)).end();
            html.end();

            // Adds two rows per ingredient between the format row and the instructions row, still
            // inside the panel table. Nothing is added when the ingredient list is null.
            medicationDispensed(s, html);

            html.tr();
            html.end();

            // Ligne instructions
            html.tr();
            html.td();
            html.colspan("2");
            html.b().text(INSTRUCTIONS).end();
            // Uses the dosage part split off above rather than the raw field, so the text before
            // ":::" never shows here.
            html.u().text(dosage).end();
            html.end();
            html.end();

            html.tr();
            html.end();

            html.tr();
            html.td();
            html.b().text(DATE_ORDONNANCE).end();
            html.text(DateUtil.format(s.date, "yyyy-MM-dd")).end();
            html.td();
            html.b().text("Statut ").end();
            html.text(s.status).end();
            html.end();

            // Ligne date ramassage
            html.tr();
            html.td();
            html.b().text(DATE_RAMASSAGE).end();
            // A missing prescription date is passed to DateUtil.dtoc as 0 instead of null.
            html.text(StringUtils.defaultString(DateUtil
                    .dtoc(s.prescriptionDate == null ? 0
                            : s.prescriptionDate))).end();
            html.td();
            html.text("Rx").text(" " + s.prescriptionStatus).end();
            html.end();

            // *** Auteur
            html.tr();
            html.td();
            html.colspan("2");
            html.b().text(AUTEUR).end();
            html.text(formatAuthor(s.prescriber)).end();
            html.end();

            html.tr();
            html.end();

            // *** Disponibilité globale
            html.tr();
            html.td();
            html.b().text(DISP_TOTAL).end();
            // The availability part split off the dosage field; it stays empty when the field had
            // no ":::".
            html.text(availableOverAuth).end();
            html.td();
            html.text("ID ").text(
                    StringUtils.defaultString(s.prescriptionId)).end();

            html.end();

            // *** Consommation hypothétique
            html.tr();
            html.td();
            html.b().text(QTE).end();
            html.text(StringUtils.defaultString(s.quantity == null ? "" : s.quantity.toString())).end();
            html.td();
            html.b().text(DUREE_PREVU).end();
            // With no dates, formatDuration yields "Pour <duration>", or null when expectedUseTime
            // is null.
            html.text(
                    formatDuration(null, null, s.expectedUseTime)).end();
            html.end();

            // *** Proposant...
            html.tr();
            html.td();
            html.colspan("2");
            html.b().text(PERFORMER).end();
            // The ternary covers the whole concatenation, so a missing performer gives "" and a
            // present one gives "first last".
            html.text(
                    StringUtils.defaultString(
                        s.performer == null ? "" : s.performer.getFirstName()
                            + " " + s.performer.getLastName())).end();
            html.end();

            // *** Lieu...
            html.tr();
            html.td();
            html.colspan("2");
            html.b().text(LOCATION).end();
            html.text(
                    StringUtils.defaultString(s.location == null ? "" : s.location
                            .getName())).end();
            html.end();

            // *** Informations complémentaires
            html.tr();
            // nvlb delegates to DsqFormatter to turn the flag, null included, into text.
            html.td().text(CONTIENT_EVENTS).text(nvlb(s.hasIssues))
                    .end();

            html.td().text(CONTIENT_ANNOT)
                    .text(nvlb(s.hasAnnotations)).end();
            html.end();

            // *** Fermeture des sous-volets...
            html.end();
            html.end();
            html.end();
            html.end();
            html.end();
        }

        // Closes the outer tbody and table of the list.
        html.endAll();

        return writer.toString();
    }

    /**
     * A null prescription gives an empty string. The builder overload reads d.id and
     * d.prescriptionId at once, so d must be non-null whenever s is.
     */
    public static String formatGetPrescriptionsDispensedDetails(
            final DispenseDetails d, final XPrescription s) {
        if (s == null) {

            return "";
        }
        final StringWriter writer = new StringWriter();
        final Html h = new Html(writer);

        formatGetPrescriptionsDispensedDetails(d, s, h);

        h.endAll();

        return writer.toString();
    }

    /**
     * Writes a two-part detail box. The first part comes from the local XPrescription: dispense
     * id, names, start date, strength, quantity, duration, site, route, frequency and note. After
     * a separator comes the posology, printed only if the dispense details carry dosage
     * instructions. The box table is left open: the String overload closes it with endAll, and a
     * caller passing its own builder must close it.
     */
    public static void formatGetPrescriptionsDispensedDetails(
            final DispenseDetails d, final XPrescription s, final Html h) {
        if (s != null) {

            h.table();
            h.classAttr("dsq-detail-box");
            // Name/value pairs become custom attributes on the table. d.id + "" turns the id into
            // text, which prints "null" if the id is null.
            h.attr("idObj", d.id + "", "idRx", d.prescriptionId);

            // Titre
            h.style("width:100%;");
            h.tr();
            h.td();
            h.b().text(s.getDsqPrescriptionDispenseId()).end();
            h.end();
            h.end();

            // Item commun, le médicament.
            medicationGood(h, d.medication, s);

            // Date de prescription.
            h.tr();

            h.td();
            h.b().text("Prescrit le: ").end();
            // A missing start date prints " - ".
            h.text(
                    s.getStartDate() != null ? s.getStartDate().formatSlash()
                            : " - ").end();

            h.end();

            // force, qté, durée.
            h.tr();
            // Each of the three cells appears only when its value is present, and each takes a
            // third of the width, so the row may hold fewer than three cells.
            if (s.getStrength() != null) {
                h.td();
                h.style("width:33%;");
                h.b().text("Force: ").end();
                h.text(s.getStrength().strength).end();
            }

            if (s.getQuantity() != null) {
                h.td();
                h.style("width:33%;");
                h.b().text("Qté.: ").end();
                h.text(s.getQuantity().toString() + " unité(s)").end();
            }

            if (s.getTreatmentDuration() != null) {
                h.td();
                h.style("width:33%;");
                h.b().text("Durée: ").end();
                h.text(s.getTreatmentDuration().toString() + " jour(s)").end();
            }
            h.end();

            // Site
            if (s.getSite() != XMyHumanSubstanceAdministrationSite.SO_NA) {
                h.tr();

                h.td();
                h.colspan("3");

                h.style("width:100%;");

                h.b().text("Site: ").end();
                h.text(s.getSite().name() + " - " + s.getSite().description())
                        .end();

                h.end();
            }

            // Route
            if (s.getRoute() != XMyRouteOfAdministration.SO_NA) {
                h.tr();

                h.td();
                h.colspan("3");

                h.style("width:100%;");

                h.b().text("Route: ").end();
                h.text(s.getRoute().name() + " - "
                        + s.getRoute().description()).end();

                h.end();
            }

            if (s.getFrequency() != null) {
                h.tr();

                h.td();
                h.colspan("3");

                h.style("width:100%;");

                h.b().text("Fréquence: ").end();
                h.text(s.getFrequency()).end();

                h.end();
            }

            // Ligne de séparation des item commun et du spécifique DSQ

            h.tr();
            // Empty full-width cell whose bottom border separates the local prescription fields
            // from the posology section below.
            h.td();

            h.colspan("3");
            h.style("width:100%;");
            h.style("border-bottom: 1px solid rgb(200,200,200);");

            h.end();

            h.end();

            h.tr();
            h.td();

            h.colspan("3");
            h.style("width:100%;");
            h.b().text("Posologie").end();

            h.end();

            h.end();

            // The XPrescription overload prints the local posology text, and only when the
            // dispense list is non-empty and the posology is non-blank. The dispense instructions
            // themselves are not listed.
            dosageInstructions2(d.dosageInstructions, s, h);

            // The note block (separator, heading and escaped text) appears only for a non-blank
            // note.
            if (StringUtils.isNotBlank(s.getNote())) {
                h.tr();
                h.td();
                h.colspan("3");
                h.style("width:100%;");
                h.style("border-bottom: 1px solid rgb(200,200,200);");
                h.end();
                h.end();

                h.tr();
                h.td();
                h.colspan("3");
                h.style("width:100%;");
                h.b().text("Note").end();
                h.end();
                h.end();

                h.tr();
                h.td();
                h.style("width:100%;");
                h.colspan("3");
                // The note is HTML-escaped first and only then given <br/> and &nbsp; markup,
                // because h.raw writes it unescaped. Reversing the order would print the tags as
                // text. For example "a<b\n\tc" becomes "a&lt;b<br/>&nbsp;&nbsp;&nbsp;&nbsp;c".
                final String t = StringEscapeUtils.escapeHtml4(s.getNote()).replaceAll("\n", "<br/>")
                        .replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");

                h.raw(t).end();
                h.end();
            }
        }
    }

    /**
     * Renders a dispense from DispenseDetails alone into a two-column detail box. It writes
     * identifiers, type, performer and date, place, medication, status and quantity, and dosage.
     * Then come optional annotations and issues, the prescription's own fields, substitution and
     * status changes. Like the overload above, it leaves the table open for the caller to close.
     */
    public static void formatGetPrescriptionsDispensedDetails(
            final DispenseDetails s, final Html h) {
        if (s != null) {
            h.table();
            h.classAttr("dsq-detail-box");
            // Only idObj is set here; unlike the XPrescription version, this box gets no idRx
            // attribute.
            h.attr("idObj", s.id + "");

            // Titre
            h.tr();
            h.td();
            h.b().text("Détails d'une délivrance de médicament").end();
            h.end();
            h.td();
            // The "X" cell is plain text; no handler is attached to it here.
            h.text("X").end();
            h.end();

            h.tr();
            h.td();
            h.b().text(s.id).end();
            h.end();
            h.td();
            h.b().text("Rx. No.: ").end();
            h.text(s.prescriptionId).end();
            h.end();

            // Type de dispense
            h.tr();
            h.td();
            h.colspan("2");
            h.b().text("Type: ").end();
            h.text(s.type != null ? formatCode(s.type) : " - ")
                    .end();
            h.end();

            // Par.
            h.tr();
            h.td();
            h.b().text("Fournisseur: ").end();
            h.text(s.performer != null ? formatAuthor(s.performer) : " - ")
                    .end();
            h.td();
            h.b().text("Date: ").end();
            // Dates are converted in the local time zone through LocalDate, unlike the UTC times
            // of formatConsentRefusal. A null date prints " - ".
            h.text(
                    s.date != null ? LocalDate.fromTimeInMillisLOCAL(
                            s.date.longValue()).formatSlash() : " - ").end();
            h.end();

            // Au.
            h.tr();
            h.td();
            h.colspan("2");
            h.b().text("Lieu: ").end();
            // With a null builder, formatLocation returns its text instead of writing it.
            h.text(s.location != null ? formatLocation(
                    s.location, null) : " - ").end();
            h.end();

            h.tr();
            h.td();
            h.colspan("2");
            h.style("border-bottom: 1px solid rgb(200,200,200);");
            h.end();
            h.end();

            // Ligne commune : médicament
            medicationGood(h, s.medication);

            // Status.
            h.tr();
            h.td();
            h.b().text("Status: ").end();
            h.text(s.status != null ? s.status : " - ").end();
            // Qté.
            h.td();
            h.b().text("Qté.: ").end();
            h.text(s.quantity != null ? s.quantity.toString() : " - ").end();
            h.end();

            // Posologies
            dosageInstructions2(s.dosageInstructions, h);

            // Annotations
            if ((s.annotations != null) && (s.annotations.size() > 0)) {

                h.tr();
                h.td();
                h.colspan("2");
                h.b().text("Annotations : ").end();
                h.end();
                h.end();
                annotations(s.annotations, h);
            }

            // The events block needs a non-empty list and gets its own separator row before its
            // heading.
            if ((s.detectedIssueEvents != null)
                    && (s.detectedIssueEvents.size() > 0)) {

                h.tr();
                h.td();
                h.colspan("2");
                h.style("border-bottom: 1px solid rgb(200,200,200);");
                h.end();
                h.end();

                h.tr();
                h.td();
                h.colspan("2");
                h.b().text("Événements : ").end();
                h.end();
                h.end();
                issues(s.detectedIssueEvents, h);
            }

            // Ligne prescription
            h.tr();
            h.td();
            h.colspan("2");
            h.style("border-bottom: 1px solid rgb(200,200,200);");
            h.end();
            h.end();

            // Ligne Prescripteur
            h.tr();
            h.td();
            h.b().text("Prescripteur: ").end();
            h.text(
                    s.prescriptionPrescriber != null ? formatAuthor(s.prescriptionPrescriber)
                            : " - ").end();
            // Date.
            h.td();
            h.b().text("Date: ").end();
            h.text(
                    s.prescriptionDate != null ? LocalDate.fromTimeInMillisLOCAL(
                            s.prescriptionDate.longValue()).formatSlash()
                            : " - ").end();
            h.end();

            // Ligne Prec.
            h.tr();
            h.td();
            h.b().text("Code: ").end();
            h.text(
                    s.prescriptionCode != null ? formatCode(s.prescriptionCode)
                            : " - ").end();
            // Version
            h.td();
            h.b().text("Version: ").end();
            h.text(s.prescriptionVersion != null ? s.prescriptionVersion : " - ")
                    .end();
            h.end();

            // Status.
            h.tr();
            h.td();
            h.b().text("Status: ").end();
            h.text(
                    s.prescriptionStatus != null ? s.prescriptionStatus : " - ")
                    .end();
            // Durée
            h.td();
            h.b().text("Durée: ").end();
            h.text(
                    s.expectedUseTime != null ? formatDuration(null, null,
                            s.expectedUseTime) : " - ").end();
            h.end();

            // Substitution si présente
            if (s.substitutionMade != null) {
                h.tr();
                h.td();
                h.colspan("2");
                h.style("border-bottom: 1px solid rgb(200,200,200);");

                h.end();
                h.end();
                h.tr();
                h.td();
                h.colspan("2");
                h.b().text("Substitution : ").end();
                h.end();
                h.end();
                substitutionMadeFormat(h, s.substitutionMade);
            }

            // Changement de status
            if (s.dispenseStatusChanges != null) {
                h.tr();
                h.td();
                h.colspan("2");
                h.style("border-bottom: 1px solid rgb(200,200,200);");
                h.end();
                h.end();
                h.tr();
                h.td();
                h.colspan("2");
                h.b().text("Changement de status : ").end();
                h.end();
                h.end();
                dispensedStatusChanges(s.dispenseStatusChanges, h);
            }
        }
    }

    /**
     * Null details give an empty string. Otherwise the box is written and endAll closes it.
     */
    public static String formatGetPrescriptionsDispensedDetails(
            final DispenseDetails s) {
        if (s != null) {

            final StringWriter writer = new StringWriter();
            final Html h = new Html(writer);

            formatGetPrescriptionsDispensedDetails(s, h);

            h.endAll();

            return writer.toString();
        } else {
            return "";
        }
    }

    /**
     * Writes one row whose two-column cell holds a nested one-row table: a colored status, then
     * code, name, quantity and protocol id. drugDoesNotContains is read three ways: null gives
     * orange "Peu contenir", true gives green "Ne contient pas", false gives red "Contient". The
     * last four end() calls close the inner row, the inner table, the outer cell and the outer
     * row.
     */
    public static void formatIngredient(final Html h, final Ingredient ing) {
        h.tr().td().colspan("2");
            h.table();

                h.tr();
                    h.td();
                    h.style("font-weigth: bold; color: " +
                            (ing.drugDoesNotContains == null ? "orange" : ing.drugDoesNotContains
                            ? "green" : "red") + ";");
                    h.text(ing.drugDoesNotContains == null ? "Peu contenir"
                            : ing.drugDoesNotContains ? "Ne contient pas"
                                    : "Contient");
                    h.end();
                    h.td().text(SqimHtmlFormatter.formatCode(ing.code)).end();
                    h.td().text(ing.name == null ? "" : ing.name).end();
                    h.td().text(ing.quantity == null ? ""
                            : ing.quantity.toString()).end();
                    h.td().text(
                            ing.referenceProtocolId == null ? ""
                                    : ing.referenceProtocolId).end();
                h.end();

            h.end();
        h.end();
        h.end();
    }

    /**
     * Writes nothing, not even an empty cell, when the flag or either label is null, so a row
     * built from two calls can end up with one cell or none. A null style becomes an empty style
     * attribute.
     */
    public static void tdBoolean(final Html h, final Boolean bool,
            final String strue, final String sfalse, final String styleTrue,
            final String styleFalse) {
        if ((bool != null) && (strue != null) && (sfalse != null)) {
            h.td();
            if (bool) {
                h.style(styleTrue == null ? "" : styleTrue);
                h.text(strue);
            } else {
                h.style(styleFalse == null ? "" : styleFalse);
                h.text(sfalse);
            }
            h.end();
        }
    }

    /**
     * The div id "summary-dispense-<id>" is the target of the "Sommaire" tab link written by
     * getDispenseSummaryDrugLine. The tr and trbold helpers skip blank values, so absent fields
     * simply leave out their rows.
     */
    public static void formatDrugDispenseSummary(final DispenseSummary s, final Html h) {
        h.div().id("summary-dispense-" + s.id);
        h.table().width("100%").border("0").cellpadding("2px")
                .bgcolor("#F0F0F0").color("#000000");

        // Nom du médicament s'il est présent
        trbold(h, s.drugName);

        // Description si presente
        tr(h, s.drugDescription);

        // Code du médicament s'il est présent
        tr(h, formatCode(s.drugCode));

        // The two-string tr writes the row only when the value is non-blank, so a label with no
        // value is dropped.
        tr(h, "Version", s.prescriptionVersion);

        // Format du médicament
        if (s.drugFormCode != null) {
            tr(h, formatCode(s.drugFormCode));
        }

        // formatAuthor returns "" for a null prescriber, so the author row is skipped.
        tr(h, "Auteur", formatAuthor(s.prescriber));

        if (s.prescriptionDate != null) {
            tr(h, "Date de prescription",
                    LocalDate.fromTimeInMillisLOCAL(s.prescriptionDate.longValue()).formatSlash());
        }
        tr(h, "No. identification prescription", s.prescriptionId);
        tr(h, "Status prescription", s.prescriptionStatus);
        tr(h, "Durée d'usage prévu", formatDuration(null, null,
                s.expectedUseTime));
        // A null quantity passes null, which the two-string tr treats as blank.
        tr(h, "Quantité", s.quantity == null ? null : s.quantity.toString());
        tr(h, "Instruction de dosage", s.dosageInstructions);

        if (s.drugIngredients != null && s.drugIngredients.size() > 0) {
            trbold(h, "Ingrédients");
            for (final Ingredient ing : s.drugIngredients) {
                formatIngredient(h, ing);
            }
        }
        // The outer check ensures the row gets at least one cell. Each tdBoolean call still skips
        // itself when its own flag is null.
        if (s.hasAnnotations != null || s.hasIssues != null) {
            h.tr();
            if (s.hasAnnotations != null) {
                tdBoolean(h, s.hasAnnotations, "Avec annotations",
                        "Sans annotation", "color: orange;", "color: green;");
            }
            if (s.hasIssues != null) {
                tdBoolean(h, s.hasIssues, "Avec problémes",
                        "Sans probléme", "color: orange;", "color: green;");
            }
            h.end();
        }
        tr(h, "Exécutant", formatAuthor(s.performer));
        tr(h, "Lieu de délivrance", formatLocation(s.location, null));
        tr(h, "Date de délivrance", s.date == null ? null : LocalDate
                .fromTimeInMillisLOCAL(s.date.longValue()).formatSlash());

        h.end(); // Table volet 1
        h.end(); // Div volet 1
    }

    /**
     * Dispatches on the runtime type. Any other IPrescriptionSummary, or null, writes nothing.
     */
    public static void formatPrescriptionSummary(final IPrescriptionSummary d, final Html h) {
        if (d instanceof PrescriptionDeviceSummary) {
            formatPrescriptionDeviceSummary((PrescriptionDeviceSummary) d, h);
        } else if (d instanceof PrescriptionDrugSummary) {
            formatPrescriptionDrugSummary((PrescriptionDrugSummary) d, h);
        }
    }

    /**
     * Uses the same "summary-oe-<id>" div id as drug prescriptions, which is what the tab links of
     * getOESummaryDeviceLine point to. The refusal table, when present, is written inside that
     * div, and the final end() closes the div.
     */
    public static void formatPrescriptionDeviceSummary(final PrescriptionDeviceSummary s, final Html h) {
        h.hr();
        h.div().id("summary-oe-" + s.id);
        h.table().width("100%").border("0").cellpadding("2px")
                .bgcolor("#F0F0F0").color("#000000");

        device(h, s.device);

        tr(h, "Date", DateUtil.format(s.datetime, "yyyy-MM-dd"));
        tr(h, "Statut", formatCode(s.status));
        if (Boolean.TRUE.equals(s.hasIssues)) {
            tr(h, "Contient des événements", "oui");
        }
        if (Boolean.TRUE.equals(s.hasAnnotations)) {
            tr(h, "Contient des annotations", "oui");
        }
        tr(h, "Auteur", formatAuthor(s.prescriber));
        // Id and version are concatenated, so a null part prints as "null".
        tr(h, "Numéro", s.id + ", " + s.version);
        tr(h, "Autorité de la version électronique",
                nvlb(s.electronicVersionHasAuthority));

        formatIntentionsTherapeuticsTR(s.reasons, h);

        if ((s.usageInstructions != null) && !s.usageInstructions.isEmpty()) {
            tr(h, "Usage instruction", s.usageInstructions);
        }
        h.end(); // Table volet 1

        // Refusal
        if ((s.refusalsToFill != null) && (s.refusalsToFill.size() > 0)) {
            h.table().width("100%").border("0").cellpadding("5px")
                    .bgcolor("#F0F0F0").color("#000000");
            // The three chained end() calls close the bold text, the header cell and the row.
            h.tr().th().colspan("2").align("left").b().text("Refus de délivrance").end().end().end();
            // Sorts the summary's own refusal list in place, oldest date first, so the object
            // keeps that order afterwards. Each refusal needs a non-null date for compareTo.
            Collections.sort(s.refusalsToFill, new Comparator<Refusal>() {
                @Override
                public int compare(final Refusal o1, final Refusal o2) {
                    return o1.date.compareTo(o2.date);
                }
            });
            // Each refusal becomes a row whose cell holds a nested table: date and author, then
            // place, then one row per reason. The three end() calls close that nested table, its
            // cell and its row. r.reasons must not be null.
            for (final Refusal r : s.refusalsToFill) {
                h.tr().td().colspan("2");
                h.table().border("0").cellpadding("2px").bgcolor("#A0F0F0")
                        .color("#000000");
                h.tr().td().text("Date : ").text(nvlt(r.date)).end().td()
                        .text("Auteur : ").text(formatAuthor(r.author)).end()
                        .end();
                h.tr().td().colspan("2").text("Lieu : ")
                        .text(formatLocation(r.location, null)).end().end();
                for (final RefusalReason reason : r.reasons) {
                    h.tr();
                    // The code text comes first, then the free text if any. A code "A1" shown as
                    // "A1 - Motif" with reason text "note" gives "A1 - Motif - note"; without
                    // reason text it stays "A1 - Motif".
                    String text = formatCode(reason.code);
                    if (StringUtils.isNotBlank(reason.text)) {
                        text = text + " - " + reason.text;
                    }
                    h.td().colspan("2").text(text).end();
                    h.end();
                }
                h.end(); // Volet refus
                h.end();
                h.end();
            }
            h.end(); // Table volet 1
        }
        h.end(); // Div volet 1
    }

    /**
     * The DM and OE wrappers differ only in the div id prefix, "summary-dm-" versus "summary-oe-",
     * which matches the tab links written by their line builders.
     */
    public static void formatPrescriptionDrugSummaryDM(final PrescriptionDrugSummary s, final Html h) {
        h.div().id("summary-dm-" + s.id);
        formatPrescriptionDrugSummary(s, h);
        h.end();

    }

    public static void formatPrescriptionDrugSummaryOE(final PrescriptionDrugSummary s, final Html h) {
        h.div().id("summary-oe-" + s.id);
        formatPrescriptionDrugSummary(s, h);
        h.end();

    }

    /**
     * Writes up to four sibling tables with no wrapping element: the main fields, the supply
     * request, the supply event summary and, when present, the refusals. The DM and OE wrappers
     * and getDMSummaryDrugLineMed place it inside a div.
     */
    public static void formatPrescriptionDrugSummary(final PrescriptionDrugSummary s, final Html h) {

        h.table().width("100%").border("0").cellpadding("2px")
                .bgcolor("#F0F0F0").color("#000000");
        medicationGood(h, s.medication);
        tr(h, "Date", DateUtil.format(s.datetime, "yyyy-MM-dd"));
        tr(h, "Statut", formatCode(s.status));
        if (Boolean.TRUE.equals(s.hasIssues)) {
            tr(h, "Contient des événements", "oui");
        }
        if (Boolean.TRUE.equals(s.hasAnnotations)) {
            tr(h, "Contient des annotations", "oui");
        }
        tr(h, "Auteur", formatAuthor(s.prescriber));
        tr(h, "Numéro", s.id + ", " + s.version);
        tr(h, "Autorité de la version électronique",
                nvlb(s.electronicVersionHasAuthority));

        formatIntentionsTherapeuticsTR(s.reasons, h);

        if (s.treatmentTypeCode != null) {
            tr(h, "Type de traitement", formatCode(s.treatmentTypeCode));
        }
        // The heading is always written, even when the dosage text and code below are both blank
        // and their rows are skipped.
        trbold(h, "Instruction de dosage");
        tr(h, s.dosageText);
        // A single string argument resolves to the one-column tr, so a blank code adds no row.
        tr(h, formatCode(s.dosageCode));

        h.end(); // Table volet 1

        // Table volet 1
        h.table().width("100%").border("0").cellpadding("2px")
                .bgcolor("#F0F0F0").color("#000000");

        // The chained end() calls close the bold text, the header cell and the row, in that order.
        h.tr().th().colspan("2").align("left").b().text("Demandes de délivrance").end().end().end();

        tr(h, "Statut", formatCode(s.supplyRequestStatusCode));
        if (s.supplyRequestQuantity != null) {
            tr(h, "Quantité", s.supplyRequestQuantity.toString());
        }

        tr(h, "Lieu de ramassage", formatLocation(s.supplyRequestLocation, null));
        tr(h, "Condition de substitution du lieu de ramassage",
                formatCode(s.supplyRequestSubstitutionConditionCode));

        h.end(); // Table volet 1

        supplyEventSummary(s.supplyEventSummary, h);

        // Refusal
        if ((s.refusalsToFill != null) && (s.refusalsToFill.size() > 0)) {
            h.table().width("100%").border("0").cellpadding("5px")
                    .bgcolor("#F0F0F0").color("#000000");
            h.tr().th().colspan("2").align("left").b()
                    .text("Refus de délivrance").end().end().end();
            Collections.sort(s.refusalsToFill, new Comparator<Refusal>() {
                @Override
                public int compare(final Refusal o1, final Refusal o2) {
                    return o1.date.compareTo(o2.date);
                }
            });

            for (final Refusal r : s.refusalsToFill) {
                h.tr().td().colspan("2");
                h.table().border("0").cellpadding("2px").bgcolor("#A0F0F0")
                        .color("#000000");
                h.tr().td().text("Date : ").text(nvlt(r.date)).end().td()
                        .text("Auteur : ").text(formatAuthor(r.author)).end()
                        .end();
                h.tr().td().colspan("2").text("Lieu : ")
                        .text(formatLocation(r.location, null)).end().end();
                for (final RefusalReason reason : r.reasons) {
                    h.tr();
                    String text = formatCode(reason.code);
                    if (StringUtils.isNotBlank(reason.text)) {
                        text = text + " - " + reason.text;
                    }
                    h.td().colspan("2").text(text).end();
                    h.end();
                }
                h.end(); // Volet refus
                h.end();
                h.end();
            }
            h.end(); // Table volet 1
        }

    }

    /**
     * Prints the table only when at least one of the eight counters or dates is set. Each row
     * pairs two values with JoinList, using " le " between quantity and date and " totalisant "
     * between count and total. A row is skipped when both of its values are null.
     */
    private static void supplyEventSummary(final SupplyEventSummary ses, final Html h) {
        if (ses != null
                && (ses.firstDispensedQuantity != null
                        || ses.firstDispensePickupDate != null
                        || ses.lastDispensedQuantity != null
                        || ses.lastDispensePickupDate != null
                        || ses.numberOfFillMadeAgainstRx != null
                        || ses.totalSuppliedAmount != null
                        || ses.fillsRemaining != null || ses.remainingTotalQuantity != null)) {
            h.table().width("100%").border("0").cellpadding("2px")
                    .bgcolor("#F0F0F0").color("#000000");
            h.tr().th().colspan("2").align("left").b()
                    .text("Sommaire des délivrances").end().end().end();
            
            if (ses.firstDispensedQuantity != null || ses.firstDispensePickupDate != null) {
                tr(h, "Première délivrance", new JoinList(" le ", new Object[]{ses.firstDispensedQuantity, date(ses.firstDispensePickupDate)}).toString());
            }
            if (ses.lastDispensedQuantity != null || ses.lastDispensePickupDate != null) {    
                tr(h, "Dernière délivrance", new JoinList(" le ", new Object[]{ses.lastDispensedQuantity, date(ses.lastDispensePickupDate)}).toString());
            }
            if (ses.numberOfFillMadeAgainstRx != null || ses.totalSuppliedAmount != null) {    
                tr(h, "Nombre délivrances faites", 
                        new JoinList(" totalisant ", new Object[]{ses.numberOfFillMadeAgainstRx, ses.totalSuppliedAmount}).toString());
            }
            if (ses.fillsRemaining != null || ses.remainingTotalQuantity != null) {
                tr(h, "Nombre délivrances restantes", 
                        new JoinList(" totalisant ", new Object[]{ses.fillsRemaining, ses.remainingTotalQuantity}).toString());
            }

            h.end(); // Table volet 1

        }
    }

    /**
     * Returns null, not an empty string, for null input. It builds a div carrying idObj, then
     * several parts in order: the detail box table and the supply request table with one block per
     * request item. After those come the dispense summary, refusals, events, annotations, the last
     * dispense and the history.
     */
    public static String formatPrescriptionDrugDetails(
            final PrescriptionDrugDetails s) {

        if (s == null) {

            return null;
        }

        final StringWriter writer = new StringWriter();
        final Html h = new Html(writer);

        h.div().attr("idObj", s.id + "");
        h.table().classAttr("dsq-detail-box");

        medicationGood(h, s.medication);
        tr(h, "Date", DateUtil.format(s.datetime, "yyyy-MM-dd"));
        tr(h, "Statut", formatCode(s.status));
        tr(h, "Auteur", formatAuthor(s.prescriber));
        tr(h, "Numéro", s.id + ", " + s.version);
        tr(h, "Autorité de la version électronique",
                nvlb(s.electronicVersionHasAuthority));

        if ((s.previousPrescriptionId != null)
                && (s.previousPrescriptionVersion != null)) {
            tr(h, "Remplace la prescr. no ", s.previousPrescriptionId + ", "
                    + s.previousPrescriptionVersion);
        }

        // The origin place row is added only when a location exists.
        if (s.location != null) {
            tr(h, "Lieu d'origine", formatLocation(s.location, null));
        }

        formatIntentionsTherapeuticsTR(s.reasons, h);

        if (s.treatmentTypeCode != null) {
            tr(h, "Type de traitement", formatCode(s.treatmentTypeCode));
        }

        if (s.referenceProtocols != null) {
            for (final ReferenceProtocol ref : s.referenceProtocols) {
                tr(h, "Protocol de référence", formatReferenceProtocole(ref));
            }
        }
        // isEligibleForTrial is true when the not-eligible flag is null or false, and in that case
        // the trial supply permission code follows. A null flag gives nvlb(true) + ", " + code; a
        // TRUE flag gives nvlb(false) alone.
        boolean isEligibleForTrial = !Boolean.TRUE
                .equals(s.notEligibleForTrial);
        if (!Boolean.TRUE.equals(s.notEligibleForTrial)) {
            tr(h, "Éligible pour des échantillons ?", nvlb(isEligibleForTrial)
                    + ", " + formatCode(s.trialSupplyPermissionCode));
        } else {
            tr(h, "Éligible pour des échantillons ?",
                    nvlb(isEligibleForTrial));
        }
        // A set not-allowed flag wins and shows its reason. Otherwise the permission code is shown
        // if present; with neither, no substitution row appears.
        if (Boolean.TRUE.equals(s.substitutionNotAllowedIndicator)) {
            tr(h, "Pas de substitution",
                    formatCode(s.substitutionNotAllowedReasonCode));
        } else if (s.substitutionPermissionCode != null) {
            tr(h, "Substitution permise",
                    formatCode(s.substitutionPermissionCode));
        }

        dosageInstructions2(s.dosageInstructions, h);

        h.end(); // Table volet 1

        // Table volet 1
        h.table().width("100%").border("0").cellpadding("5px")
                .bgcolor("#F0F0F0").color("#000000");

        h.tr().th().colspan("2").align("left").b().text("Demandes de délivrance").end().end().end();

        // The status is written as it is, without going through formatCode.
        tr(h, "Statut", s.supplyRequestStatusCode);
        // Shows the validity period if any of its three parts is set; formatDuration chooses the
        // wording.
        if ((s.supplyRequestAllowedPeriodDuration != null)
                || (s.supplyRequestAllowedPeriodLowDate != null)
                || (s.supplyRequestAllowedPeriodHighDate != null)) {
            tr(h, "Période de validité",
                    formatDuration(s.supplyRequestAllowedPeriodLowDate,
                            s.supplyRequestAllowedPeriodHighDate,
                            s.supplyRequestAllowedPeriodDuration));
        }

        // All request items go in one floated nested table inside a single row. The three end()
        // calls after the loop close that table, its cell and its row.
        if ((s.supplyRequestItems != null) && (s.supplyRequestItems.size() > 0)) {
            h.tr().td().colspan("2");
            h.table().style("float:left;").border("0").cellpadding("1px")
                    .bgcolor("#F0F0F0").color("#000000");
            int i = 0;
            for (final SupplyRequestItem d : s.supplyRequestItems) {
                // Numbering starts at 1 because ++i increments before use.
                trbold(h, "Demande " + (++i));
                if (d.totalDaysSupply != null) {
                    tr(h, "Durée totale prescrite", nvl(d.totalDaysSupply)
                            + " (jrs)");
                }
                tr(h, "Quantité totale prescrite", nvl(d.totalQuantity));
                if (d.numberOfFills != null) {
                    // The shown count is one less than numberOfFills: 4 prints "3".
                    tr(h, "Nombre de délivrances", String.valueOf(d.numberOfFills - 1));
                }
                if (d.fillQuantity != null) {
                    tr(h, "Quantité d'une délivrance", String.valueOf(d.fillQuantity));
                }
                if (d.fillExpectedUseTime != null) {
                    tr(h, "Durée d'une délivrance", String.valueOf(d.fillExpectedUseTime));
                }
                if (d.dispenseInterval != null) {
                    tr(h, "Intervalle entre les délivrance", String.valueOf(d.dispenseInterval));
                }
                if ((d.firstFillExpectedUseTime != null)
                        || (d.firstFillQuantity != null)
                        || (d.firstFillExpiryDate != null)) {
                    if (d.firstFillQuantity != null) {
                        tr(h, "Quantité de la première délivrance", String.valueOf(d.firstFillQuantity));
                    }
                    if (d.firstFillExpectedUseTime != null) {
                        tr(h, "Durée de la première délivrance", String.valueOf(d.firstFillExpectedUseTime));
                    }
                    if (d.firstFillExpiryDate != null) {
                        tr(h, "Date d'expiration de l'ordonnance", nvld(d.firstFillExpiryDate));
                    }
                }
                if (d.medication != null) {
                    trbold(h, "Médication");
                    medicationGood(h, d.medication);
                }
            }

            h.end(); // Table volet interne
            h.end();
            h.end();
        }

        // These rows follow the request items, inside the same supply request table.
        tr(h, "Lieu de ramassage", formatLocation(s.supplyRequestLocation, null));
        tr(h, "Condition de substitution du lieu de ramassage", formatCode(s.supplyRequestLocationSubstitutionConditionCode));
        tr(h, "Date du ramassage", nvld(s.supplyRequestLocationPickupDate));

        h.end(); // Table volet interne

        // Sommaire des délivrances
        supplyEventSummary(s.supplyEventSummary, h);

        // Refusal
        if ((s.refusalsToFill != null) && (s.refusalsToFill.size() > 0)) {
            h.table().width("100%").border("0").cellpadding("5px")
                    .bgcolor("#F0F0F0").color("#000000");
            h.tr().th().colspan("2").align("left").b()
                    .text("Refus de délivrance").end().end().end();
            Collections.sort(s.refusalsToFill, new Comparator<Refusal>() {
                @Override
                public int compare(final Refusal o1, final Refusal o2) {
                    return o1.date.compareTo(o2.date);
                }
            });

            for (final Refusal r : s.refusalsToFill) {
                h.tr().td().colspan("2");
                h.table().border("0").cellpadding("2px").bgcolor("#A0F0F0")
                        .color("#000000");
                h.tr().td().text("Date : ").text(nvlt(r.date)).end().td()
                        .text("Auteur : ").text(formatAuthor(r.author)).end()
                        .end();
                h.tr().td().colspan("2").text("Lieu : ")
                        .text(formatLocation(r.location, null)).end().end();
                for (final RefusalReason reason : r.reasons) {
                    h.tr();
                    String text = formatCode(reason.code);
                    if (StringUtils.isNotBlank(reason.text)) {
                        text = text + " - " + reason.text;
                    }
                    h.td().colspan("2").text(text).end();
                    h.end();
                }
                h.end(); // Volet refus
                h.end();
                h.end();
            }
            h.end(); // Table volet 1
        }

        // issues checks for null and empty itself, so no guard is needed here.
        issues(s.detectedIssueEvents, h);

        if ((s.annotations != null) && (s.annotations.size() > 0)) {

            annotations(s.annotations, h);
        }

        // The last recorded dispense goes in a nested table inside a row under its own heading.
        // Its substitution, medication and dosage blocks reuse the shared helpers.
        if (s.medicationDispense != null) {
            h.table().width("100%").border("0").cellpadding("5px")
                    .bgcolor("#F0F0F0").color("#000000");

            h.tr().th().colspan("2").align("left").b()
                    .text("Dernière médication délivrée").end().end().end();

            final MedicationDispense md = s.medicationDispense;
            h.tr().td().colspan("2");
            h.table().border("0").cellpadding("2px").bgcolor("#F0F0F0")
                    .color("#000000");

            tr(h, "Numéro de délivrance", md.dispenseNumber);
            tr(h, "Date", date(md.dispenseProcessingAndPickupDate));
            tr(h, "Exécutant", formatAuthor(md.performer));
            tr(h, "Lieu", formatLocation(md.location, null));
            tr(h, "Type", formatCode(md.dispenseType));
            tr(h, "Quantité", nvl(md.dispensedQuantity));
            tr(h, "Durée", nvl(md.dispensedDaysSupply));
            if (md.substitutionMade != null) {
                substitutionMadeFormat(h, md.substitutionMade);
            }

            medicationGood(h, md.medication);
            dosageInstructions2(md.dosageInstructions, h);

            h.end();
            h.end();

            h.end();
        }

        if ((s.historyStatusChanges != null)
                && (s.historyStatusChanges.size() > 0)) {
            h.table().width("100%").border("0").cellpadding("5px")
                    .bgcolor("#F0F0F0").color("#000000");

            h.tr().th().colspan("2").align("left").b()
                    .text("Historique des événements").end().end().end();

            // Negating compareTo sorts newest first: timestamps 100 and 200 put 200 first. The
            // sort changes the list in place and needs non-null timestamps.
            Collections.sort(s.historyStatusChanges, new Comparator<HistoryStatusChange>() {
                @Override
                public int compare(final HistoryStatusChange o1, final HistoryStatusChange o2) {
                    return -o1.changeTimestamp.compareTo(o2.changeTimestamp);
                }
            });
            for (final HistoryStatusChange e : s.historyStatusChanges) {
                h.tr().td().colspan("2").border("1");
                h.table().border("0").cellpadding("2px").bgcolor("#A0A0A0")
                        .color("#000000");

                tr(h, "Date", datetime(e.changeTimestamp));
                // Only start and end are given, so the text is "a au b", "À partir du a",
                // "Jusqu'au b" or null, and a null skips the row.
                tr(h, "Période d'effet", formatDuration(e.changeEffectivePeriodStart, e.changeEffectivePeriodEnd, null));
                tr(h, "Type", formatCode(e.changeType));
                tr(h, "Raison", formatCode(e.changeReason));
                tr(h, "Auteur", formatAuthor(e.changeBy));
                tr(h, "Application", e.applicationName);

                h.end();
                h.end();
            }
            h.end(); // Table volet 1
        }

        h.end();

        return writer.toString();
    }

    /**
     * Builds "id - code": id "P12" with a code shown as "X - Texte" gives "P12 - X - Texte". A
     * code whose value is "DRUG" is left out, leaving just "P12", and a null id leaves just the
     * code. A null protocol returns an empty string; a non-null protocol must have a non-null id.
     */
    public static String formatReferenceProtocole(final ReferenceProtocol referenceProtocol) {
        String s = "";
        if (referenceProtocol != null) {
            String c = null;
            if (referenceProtocol.code != null && !"DRUG".equals(referenceProtocol.code.code)) {
                c = formatCode(referenceProtocol.code);
            }
            final String id = referenceProtocol.id.extension;
            if (id != null) {
                s += id;
                if (c != null) {
                    s += " - ";
                }
            }
            if (c != null) {
                s += c;
            }
        }
        return s;
    }

    /**
     * Writes three rows: the substitution code, the selection reason if present, and who
     * substituted. The substituter is derived from which party is set: a candidate gives
     * "Patient", a provider gives a role from its college, and an identifier with neither gives
     * "non-résolu" plus the identifier value. Codes here go through DsqFormatter.formatCode, not
     * the local formatCode.
     */
    private static void substitutionMadeFormat(final Html h, final SubstitutionMade substitutionMade) {
        tr(h, "Substitution", substitutionMade.substitutionCode == null ? "" : DsqFormatter.formatCode(substitutionMade.substitutionCode));
        if (substitutionMade.productSelectionReasonCode != null) {
            tr(h, "Raison", substitutionMade.productSelectionReasonCode == null ? "" : DsqFormatter.formatCode(substitutionMade.productSelectionReasonCode));
        }
        if (substitutionMade.substitutingPersonIdentifier != null) {
            if (substitutionMade.substitutingCandidate != null) {
                tr(h, "Auteur", "Patient");
            } else if (substitutionMade.substitutingProvider != null) {
                final IProvider provider = substitutionMade.substitutingProvider;
                // Only NIU_COLLEGE identifiers carry a college. The two named colleges map to
                // "Médecin" and "Pharmacien"; any other college or identifier type maps to "Autre
                // intervenant".
                final NIU niu = provider.getNIU_COLLEGE();
                if (niu instanceof NIU_COLLEGE) {
                    final NIU_COLLEGE niu_COLLEGE = (NIU_COLLEGE) niu;
                    if ((niu_COLLEGE).college() == College.College_de_medecins_du_Quebec) {
                        tr(h, "Auteur", "Médecin");
                    } else if ((niu_COLLEGE).college() == College.Ordre_des_pharmaciens_du_Quebec) {
                        tr(h, "Auteur", "Pharmacien");
                    } else {
                        tr(h, "Auteur", "Autre intervenant");
                    }
                } else {
                    tr(h, "Auteur", "Autre intervenant");
                }
            } else {
                tr(h, "Auteur", "non-résolu (" + substitutionMade.substitutingPersonIdentifier.value() + ")");
            }
        }
    }

    /**
     * Prints the local posology, escaped and converted like the note, only when the dispense has
     * at least one dosage instruction. The instruction objects serve only that presence check; s
     * must be non-null.
     */
    private static void dosageInstructions2(final ArrayList<DosageInstruction> dosageInstructions,
            final XPrescription s, final Html h) {

        if ((dosageInstructions != null)
                && (dosageInstructions.size() > 0) && StringUtils.isNotBlank(s.getPosology())) {
            h.tr();

            final String p = StringEscapeUtils.escapeHtml4(s.getPosology()).replaceAll("\n", "<br/>")
                    .replaceAll("\t", "&nbsp;&nbsp;&nbsp;&nbsp;");
            h.td().colspan("3").raw(p).end();
            h.end();
        }
    }

    /**
     * Writes one row whose cell holds one small floated table per instruction, numbered from 1, so
     * several instructions can sit side by side. Null or empty input writes nothing. The last two
     * end() calls close the shared cell and row.
     */
    private static void dosageInstructions2(final ArrayList<DosageInstruction> dosageInstructions,
            final Html h) {
        if ((dosageInstructions != null) && (dosageInstructions.size() > 0)) {
            h.tr().td().colspan("2");

            int i = 0;
            for (final DosageInstruction di : dosageInstructions) {
                h.table().style("float:left; margin: 2px;").border("0")
                        .cellpadding("0px").bgcolor("#F0F0F0")
                        .color("#000000");
                trbold(h, "Instruction " + (++i));
                // When additional instructions exist, the main text goes in a plain row and the
                // additional text in the bordered row. Otherwise the main text, if any, takes the
                // bordered row.
                if (StringUtils.isNotBlank(di.additionnalInstructions)) {
                    tr(h, di.text);
                    h.tr().td().colspan("2")
                            .style("border-bottom:1px solid black;")
                            .text(di.additionnalInstructions).end().end();
                } else if (StringUtils.isNotBlank(di.text)) {
                    h.tr();
                    h.td().colspan("2").style("border-bottom:1px solid black;")
                            .text(di.text).end();
                    h.end();
                }
                if ((di.fromDate != null) || (di.toDate != null)
                        || (di.duration != null)) {
                    tr(h, formatDuration(di.fromDate, di.toDate, di.duration));
                }

                if (di.administrationUnitCode != null) {
                    tr(h, formatCode(di.administrationUnitCode));
                }

                if (di.routeCode != null) {
                    tr(h, formatCode(di.routeCode));
                }

                // Numerators and denominators are paired by position, and the loop stops at the
                // shorter list. Three numerators and two denominators give two "n / d" rows, each
                // built from ValueWithUnit's toString.
                if ((di.maxDoseNumerators != null)
                        && (di.maxDoseDenominators != null)) {
                    Iterator<ValueWithUnit> dose1 = di.maxDoseNumerators
                            .iterator();
                    Iterator<ValueWithUnit> dose2 = di.maxDoseDenominators
                            .iterator();
                    while (dose1.hasNext() && dose2.hasNext()) {
                        tr(h, "Dose maximale", dose1.next() + " / "
                                + dose2.next());
                    }
                }

                if ((di.approachSiteCodes != null)
                        && (di.approachSiteCodes.size() > 0)) {
                    for (final Code code : di.approachSiteCodes) {
                        tr(h, "Site", formatCode(code));
                    }
                }
                // The consumable medication is written inside a cell of this instruction's table,
                // so its rows nest there.
                if (di.consumable != null) {
                    h.tr();
                    h.td().style("border-top: 1px solid black;").colspan("2");
                    medicationGood(h, di.consumable);
                    h.end();
                    h.end();
                }
                h.end(); // Table volet interne
            }
            h.end();
            h.end();
        }
    }

    /**
     * Picks the first case that applies. Both dates give "a au b"; start and duration give "Pour d
     * à partir du a". A duration alone, or a duration with only an end date, gives "Pour d" and
     * drops the end date. A lone start or end date gives "À partir du a" or "Jusqu'au b". With
     * nothing set it returns null, which the tr helpers treat as blank and skip.
     */
    public static String formatDuration(final Long fromDate, final Long toDate, final Duration duration) {

        if ((fromDate != null) && (toDate != null)) {
            return DateUtil.format(fromDate, "yyyy-MM-dd") + " au "
                    + DateUtil.format(toDate, "yyyy-MM-dd");
        } else if ((fromDate != null) && (duration != null)) {
            return "Pour " + duration + " à partir du "
                    + DateUtil.format(fromDate, "yyyy-MM-dd");
        } else if (duration != null) {
            return "Pour " + duration;
        } else if (fromDate != null) {
            return "À partir du " + DateUtil.format(fromDate, "yyyy-MM-dd");
        } else if (toDate != null) {
            return "Jusqu'au " + DateUtil.format(toDate, "yyyy-MM-dd");
        }

        return null;
    }

    /**
     * Makes the same choices as formatDuration, but the dates arrive already formatted and are
     * inserted unchanged.
     */
    public static String formatDuration2(final String fromDate, final String toDate, final Duration duration) {

        if ((fromDate != null) && (toDate != null)) {
            return fromDate + " au " + toDate;
        } else if ((fromDate != null) && (duration != null)) {
            return "Pour " + duration + " à partir du " + fromDate;
        } else if (duration != null) {
            return "Pour " + duration;
        } else if (fromDate != null) {
            return "À partir du " + fromDate;
        } else if (toDate != null) {
            return "Jusqu'au " + toDate;
        }

        return null;
    }

    // Helpers...
    private static void tr(final Html h, final String col) {
        // One cell spanning both columns; null or blank text adds nothing.
        if (StringUtils.isNotBlank(col)) {
            h.tr().td().colspan("2").text(col).end().end();
        }
    }

    private static void trbold(final Html h, final String col) {
        // Like the one-column tr but with the text in bold; a blank label adds nothing.
        if (StringUtils.isNotBlank(col)) {
            h.tr().td().colspan("2").b().text(col).end().end().end();
        }
    }

    /**
     * Writes one left-aligned cell per value, the first in bold. Null values become empty cells;
     * only a null or empty array writes nothing.
     */
    private static void trboldFirstOnly(final Html h, final String... cols) {
        if (cols != null && cols.length > 0) {
            h.tr();
            for (int i = 0; i < cols.length; i++) {
                final String c = cols[i];
                if (i == 0) {
                    h.td().align("left").b().text(c == null ? "" : c).end().end();
                } else {
                    h.td().align("left").text(c == null ? "" : c).end();
                }
            }
            h.end();
        }
    }

    /**
     * For exactly two strings Java picks this overload over the varargs one, so a blank value
     * drops the whole row, label included.
     */
    private static void tr(final Html h, final String col1, final String col2) {
        if (StringUtils.isNotBlank(col2)) {
            h.tr();
            h.td().align("left").text(col1).end();
            h.td().align("left").text(col2).end();
            h.end();
        }
    }

    /**
     * Reached with three or more strings, or an explicit array: one cell per value, with null
     * shown as empty. Unlike the two-string version, it never skips a row for blank values.
     */
    private static void tr(final Html h, final String... cols) {
        if (cols != null && cols.length > 0) {
            h.tr();
            for (final String c : cols) {
                h.td().text(c == null ? "" : c).end();
            }
            h.end();
        }
    }

    /**
     * Takes the commercial name, generic name, DIN and format from the local prescription; the
     * Medication argument only selects the layout and gates the rows. With more than one
     * ingredient, the DIN row is omitted and the format appears only when formatCode of the form
     * code is non-empty. With zero or one ingredient, the DIN appears and the format shows
     * whenever a form code exists. s.getStrength() must be non-null.
     */
    private static void medicationGood(final Html h, final Medication m, final XPrescription s) {

        if (m != null) {
            final String commercialName = s.getStrength().getCommercialName();
            final String genericName = s.getStrength().getGenericName();
            final String din = s.getDin() == null ? null : s.getDin().toString();

            if (m.ingredients != null && m.ingredients.size() > 1) {
                h.tr();
                h.td().colspan("2").b().text(commercialName).end().i()
                        .text(" (commercial)").end().end();
                h.end();

                h.tr();
                h.td().colspan("2").text(genericName).i()
                        .text(" (générique)").end().end();
                h.end();

                if (m.formCode != null && !formatCode(m.formCode).isEmpty()) {
                    h.tr();
                    final String text = new StringBuilder().append(s.getFormat().name())
                            .append(" - ").append(s.getFormat().description())
                            .toString();

                    h.td().colspan("2").text(text).i().text(" (format)").end()
                            .end();

                    h.end();
                }

            } else {

                h.tr();
                h.td().colspan("2").b().text(commercialName).end().i()
                        .text(" (commercial)").end().end();
                h.end();

                h.tr();
                h.td().colspan("2").text(genericName).i()
                        .text(" (générique)").end().end();
                h.end();

                h.tr();
                h.td().colspan("2").text(din).i().text(" (din)").end().end();
                h.end();

                if (m.formCode != null) {
                    h.tr();
                    final String text = new StringBuilder().append(s.getFormat().name())
                            .append(" - ").append(s.getFormat().description())
                            .toString();

                    h.td().colspan("2").text(text).i().text(" (format)").end()
                            .end();

                    h.end();

                }
            }
        }
    }

    /**
     * With no ingredients the medication is treated as single: bold name, code, form, package and
     * description rows. Otherwise it is compound: a title ("Magistrale" when unnamed),
     * description, form and package, then a nested numbered ingredient table. Lot number and
     * expiry rows follow in both cases and drop out when blank.
     */
    private static void medicationGood(final Html h, final Medication m) {

        if (m != null) {
            if ((m.ingredients == null) || (m.ingredients.size() == 0)) {// Médication unique
                trbold(h, m.name);
                tr(h, formatCode(m.code));

                if (m.formCode != null) {
                    tr(h, formatCode(m.formCode));
                }
                if (m.packageContainerFormCode != null && m.packageQuantity != null) {
                        tr(h, formatCode(m.packageContainerFormCode) + ", " + m.packageQuantity); 
                }
                if ((m.description != null) && !m.description.isEmpty()) {
                    tr(h, m.description);
                }
            } else { // Médication multiple.
                if (StringUtils.isBlank(m.name)) {
                    // Version magistrale.
                    trbold(h, "Magistrale");
                } else {
                    // Version inconnue,
                    // médication ne faisant pas partie du catalogue DIN.
                    trbold(h, m.name);
                }
                if (m.description != null && !m.description.isEmpty()) {
                    tr(h, "Description", m.description);
                }
                if (m.formCode != null && !formatCode(m.formCode).isEmpty()) {
                    tr(h, "Format", formatCode(m.formCode));
                }
                if (m.packageContainerFormCode != null && m.packageQuantity != null) {
                        tr(h, formatCode(m.packageContainerFormCode) + ", " + m.packageQuantity); 
                }

                // Sorts the ingredient list in place: ingredients with no Code first, then those
                // whose code value is null, then by code value. Identical references return 0 at
                // once; distinct but equal strings reach compareTo, which also returns 0.
                Collections.sort(m.ingredients, new Comparator<Ingredient>() {
                    public int compare(final Ingredient o1, final Ingredient o2) {
                        if (o1.code == o2.code) {
                            return 0;
                        } else if (o1.code == null) {
                            return -1;
                        } else if (o2.code == null) {
                            return 1;
                        } else if (o1.code.code == o2.code.code) {
                            return 0;
                        } else if (o1.code.code == null) {
                            return -1;
                        } else if (o2.code.code == null) {
                            return 1;
                        } else {
                            return o1.code.code.compareTo(o2.code.code);
                        }
                    }
                });
                h.tr().td().colspan("2");
                h.table().border("0").cellpadding("2px").bgcolor("#F0F0F0")
                        .color("#000000");
                int i = 0;
                for (final Ingredient e : m.ingredients) {
                    // Example: a second ingredient "B" whose code formats as "C2 - Txt" gives "2.
                    // B  (C2 - Txt)". A null quantity prints as empty, and a protocol id gets a
                    // leading space.
                    final String name = (++i) + ".  " + e.name
                            + (e.code == null ? "" : "  (" + formatCode(e.code) + ")");
                    final String qty = (e.quantity == null ? "" : e.quantity).toString();
                    final String protocol = e.referenceProtocolId == null ? ""
                            : (" " + e.referenceProtocolId);
                    tr(h, name, qty, protocol);
                }
                h.end();
                h.end();
                h.end();
            }
            tr(h, "Numéro de lot", m.lotNumberText);
            tr(h, "Date d'expiration", m.expirationTime);
        }
    }

    /**
     * Writes name, quantity, code and description rows for a device, each only when present; a
     * null device writes nothing.
     */
    private static void device(final Html h, final Device d) {

        if (d != null) {
            if (d.name != null) {
                trbold(h, d.name);
            }
            if (d.devicePackageQuantity != null) {
                h.tr().td().colspan("2").b().text("Qté.:").end()
                        .text("" + d.devicePackageQuantity).end().end();
            }

            if ((formatCode(d.code) != null) && !formatCode(d.code).isEmpty()) {
                tr(h, formatCode(d.code));
            }

            if ((d.desc != null) && !d.desc.isEmpty()) {
                tr(h, d.desc);
            }
        }
    }

    /**
     * Null details give an empty string. The header chain writes two empty 50% header cells, a
     * title row, an empty row and the number/version row; each end() in it closes the element
     * opened just before.
     */
    public static String formatGetDevicePrescriptionDetails(
            final PrescriptionDeviceDetails s) {
        final StringWriter writer = new StringWriter();
        final Html html = new Html(writer);
        if (s == null) {
            return "";
        }
        html.table().attr("idObj", s.id).classAttr("dsq-detail-box").tr().th()
                .align("left").width("50%").end().th().align("left")
                .width("50%").end().end().tr().td().b()
                .text("Détails - Prescription de Fourniture").end().end().end()
                .tr().end().tr().td().b().text("Numéro ").end()
                .text(s.id).end().td().b().text("Version ").end()
                .text(s.version).end().end();

        if ((s.previousPrescriptionId != null)
                && (s.previousPrescriptionVersion != null)) {
            html.tr()
                    .td()
                    .colspan("2")
                    .text("En remplacement de la prescription numéro ")
                    .text(s.previousPrescriptionId).text(", ")
                    .text("version ").text(s.previousPrescriptionVersion)
                    .end()
                    .end();
        }
        // The cell stays open while formatLocation, given the builder, writes the place text into
        // it. The following end() calls close the cell and its row.
        html.tr().td().colspan("2").b().text("Lieu d'origine : ").end();
        formatLocation(s.location, html);
        html.end().end();

        html.tr().td().colspan("2").b()
                .text("Autorité de la version électronique : ").end()
                .text(nvlb(s.electronicVersionHasAuthority)).end()
                .end();

        html.tr().end();

        // Each therapeutic intent is its own paragraph inside one cell. The two end() calls after
        // the loop close that cell and its row.
        html.tr().td().colspan("2").b()
                .text("Intentions thérapeutiques : ").end();
        final List<String> reasons = formatIntentionsTherapeutics(s.reasons);
        for (final String reason : reasons) {
            html.p().style("margin: 0px; text-indent: 1em;");
            html.text(reason);
            html.end();
        }
        html.end();

        html.end();

        // The supply rows come from device() directly after this heading.
        html.tr().td().colspan("2").b().text("Fourniture : ").end().end().end();
        device(html, s.device);

        if (s.usageInstructions != null) {
            html.tr().td().colspan("2").b().text("Instructions : ").end()
                    .text(s.usageInstructions).end().end();
        }

        if (s.supplyRequestLocation != null) {
            html.tr().td().colspan("2").b().text("Lieu de ramassage : ").end()
                    .text(formatLocation(s.supplyRequestLocation, null)).end()
                    .end();
        }
        if (s.supplyRequestLocationPickupDate != null) {
            html.tr()
                    .td()
                    .colspan("2")
                    .b()
                    .text("Date du ramassage : ")
                    .end()
                    .text(nvld(s.supplyRequestLocationPickupDate))
                    .end()
                    .end();
        }
        if (s.supplyRequestFillQuantity != null) {
            html.tr().td().colspan("2").b().text("Qté. ramassage : ").end()
                    .text(s.supplyRequestFillQuantity.toString()).end().end();
        }
        if (s.supplyRequestTotalQuantity != null) {
            html.tr().td().colspan("2").b()
                    .text("Qté. total de ramassage : ").end()
                    .text(s.supplyRequestTotalQuantity.toString()).end().end();
        }
        if (s.supplyRequestNumberOfFills != null) {
            html.tr().td().colspan("2").b().text("Nb. ramassage : ").end()
                    .text(s.supplyRequestNumberOfFills + "").end().end();
        }
        if (s.supplyRequestTotalDaysSupply != null) {
            html.tr()
                    .td()
                    .colspan("2")
                    .b()
                    .text("Nb. jour total de ramassage : ")
                    .end()
                    .text(
                            formatDuration(null, null,
                                    s.supplyRequestTotalDaysSupply)).end()
                    .end();
        }

        if ((s.refusalsToFill != null) && (s.refusalsToFill.size() > 0)) {
            html.tr().td().colspan("2").b().text("Refus de délivrance : ").end().end().end();
            refusal(s.refusalsToFill, html);
        }
        if ((s.detectedIssueEvents != null)
                && (s.detectedIssueEvents.size() > 0)) {
            html.tr().td().colspan("2").b().text("Événements : ").end()
                    .end().end();
            issues(s.detectedIssueEvents, html);
        }
        if ((s.annotations != null) && (s.annotations.size() > 0)) {
            html.tr().td().colspan("2").text("Annotations : ").end().end();

            annotations(s.annotations, html);
        }
        // Closes the table and anything still open before the text is taken.
        html.endAll();
        return writer.toString();
    }

    // ---HELPERS---
    private static String formatCode(final String code) {
        // Null and PORX-prefixed codes become an empty string; anything else is returned
        // unchanged.
        if (code == null) {
            return "";
        }

        // Les valeurs "proxy" (PORX) ne sont pas affichées.
        if (code.startsWith("PORX")) {
            return "";
        }

        return code;
    }

    /**
     * Gives "code - text" when both are non-blank and the code is not PORX-prefixed. Otherwise it
     * returns the text if non-blank, else the code unless it is blank or PORX-prefixed, else "".
     * Examples: ("A", "Alpha") gives "A - Alpha", ("PORX1", "Alpha") gives "Alpha", ("A", blank)
     * gives "A", and ("PORX1", blank) gives "". It never returns null, so callers can test
     * isEmpty() directly.
     */
    public static String formatCode(final Code code) {
        if (code == null) {
            return "";
        }

        if (StringUtils.isBlank(code.code) || StringUtils.isBlank(code.text)
                || code.code.startsWith("PORX")) {
            // Les valeurs "proxy" (PORX) ne sont pas affichées.
            if (!StringUtils.isBlank(code.text)) {
                return code.text;
            } else {
                if (StringUtils.isBlank(code.code) || code.code.startsWith("PORX")) {
                    return "";
                } else {
                    return code.code;
                }
            }
        }

        return code.code + " - " + code.text;
    }

    /**
     * These wrappers delegate unchanged to DsqFormatter so calls within this class stay short.
     */
    protected static String nvlt(final Long s) {
        return DsqFormatter.nvlt(s);
    }

    protected static String nvld(final Long s) {
        return DsqFormatter.nvld(s);
    }

    protected static String nvlb(final Boolean s) {
        return DsqFormatter.nvlb(s);
    }

    protected static String nvl(final Object s) {
        return DsqFormatter.nvl(s);
    }

    protected static String nvl(final String s, final String df) {
        return DsqFormatter.nvl(s, df);
    }

    protected static String nvl(final Long s, final String df) {
        return DsqFormatter.nvl(s, df);
    }

    /**
     * Builds "first last (code - college NIU - NIU_I)", leaving out missing parts with their
     * separators, and the parentheses when all three are missing. Example: no code, college NIU
     * "C1" and NIU_I "N2" give "A B (C1 - N2)". A null provider gives an empty string; a null
     * first or last name is concatenated as the text "null".
     */
    private static String formatAuthor(final IProvider p) {
        if (p == null) {
            return "";
        }
        String s = p.getFirstName() + " " + p.getLastName();
        if (!(p.getNIU_COLLEGE() == null && p.getCode() == null && p.getNIU_I() == null)) {
            s += " (";
            if (p.getCode() != null) {
                s += formatCode(p.getCode());
                if (p.getNIU_COLLEGE() != null || p.getNIU_I() != null) {
                    s += " - ";
                }
            }
            if (p.getNIU_COLLEGE() != null) {
                s += p.getNIU_COLLEGE().value();
                if (p.getNIU_I() != null) {
                    s += " - ";
                }
            }
            if (p.getNIU_I() != null) {
                s += p.getNIU_I().value();
            }
            s += ")";
        }
        return s;
    }

    /**
     * Adds one row with a label cell and a cell listing the formatted intents separated by <br>.
     * Nothing is written when formatIntentionsTherapeutics returns an empty list.
     */
    private static void formatIntentionsTherapeuticsTR(final ArrayList<TherapeuticIntent> list, final Html h) {
        final List<String> reasons = formatIntentionsTherapeutics(list);
        if (reasons.size() > 0) {
            h.tr().td().text("Intentions thérapeutiques").end();
            h.td();
            boolean first = true;
            for (final String reason : reasons) {
                if (first) {
                    first = false;
                } else {
                    h.br();
                }
                h.text(reason);
            }
            h.end();
            h.end();
        }
    }

    /**
     * Returns an empty list for null or empty input, and also when the element at index 0 before
     * sorting has the text "N/A". Otherwise it sorts the caller's list in place by priority. Each
     * non-null, non-"N/A" intent becomes "priority. " followed by its three codes and free text
     * joined by ", ".
     */
    private static List<String> formatIntentionsTherapeutics(final ArrayList<TherapeuticIntent> reasons) {
        final List<String> list = new ArrayList<String>();
        if ((reasons != null) && (reasons.size() > 0) && !"N/A".equals(reasons.get(0).otherIndicationText)) {
            Collections.sort(reasons, new Comparator<TherapeuticIntent>() {
                public int compare(final TherapeuticIntent a,
                        final TherapeuticIntent b) {
                    // Nulls sort first, then intents without a priority, then ascending priority.
                    if (a == null && b == null) {
                        return 0;
                    } else if (a == null) {
                        return -1;
                    } else if (b == null) {
                        return 1;
                    } else if (a.priority == null && b.priority == null) {
                        return 0;
                    } else if (a.priority == null) {
                        return -1;
                    } else if (b.priority == null) {
                        return 1;
                    } else {
                        // Ascending by difference: priorities 1 and 3 give -2, so priority 1 comes
                        // first.
                        return a.priority.intValue() - b.priority.intValue();
                    }
                }
            });
            for (final TherapeuticIntent reason : reasons) {
                if (reason != null && !"N/A".equals(reason.otherIndicationText)) {

                    String s = "";
                    if (reason.priority != null) {
                        s += reason.priority.toString() + ". ";
                    }
                    s += new JoinList(
                            ", ",
                            new Object[] {
                                    formatCode(reason.observationProblemType),
                                    formatCode(reason.observationProblemCode),
                                    formatCode(reason.otherIndicationCode),
                                    reason.otherIndicationText}).toString();
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * Writes two rows per ingredient: a label with the formatted code, then name, quantity,
     * protocol id and a containment note. The note is "(peut contenir)" for a null flag, "(ne
     * contient pas)" for true, and nothing for false. A null summary or ingredient list writes
     * nothing.
     */
    private static void medicationDispensed(
            final DispenseSummary m,
            final Html html) {
        
        if (m != null && m.drugIngredients != null) {

            for (final Ingredient i : m.drugIngredients) {
                html.tr().td().colspan("2").text("Ingrédient " + (i.code == null ? "" : formatCode(i.code) + " "))
                        .end()
                        .end()
                        .tr().td().colspan("2")
                        .text(i.name)
                        .text(" " + (i.quantity == null ? "" : i.quantity))
                        .text(i.referenceProtocolId == null ? "" : (" " + i.referenceProtocolId))
                        .text(i.drugDoesNotContains == null ? "(peut contenir)" : (i.drugDoesNotContains ? "(ne contient pas)" : ""))
                        .end()
                        .end();
            }
        }
    }

    /**
     * Joins code, name, address parts, a reformatted phone number and an NIU note with ", ", with
     * trimming on. A null location gives "". With no builder the joined text is returned; with
     * one, the text is written into the open element and "" is returned.
     */
    public static String formatLocation(final ILocation location, final Html html) {
        if (location != null) {
            final JoinList list = new JoinList(", ");
            list.setTrim(true);
            list.add(nvl(location.getCode()));
            list.add(nvl(location.getName()));
            final Address address = location.getAddress();
            if (address != null) {

                list.add(address.street);
                list.add(address.city);
                list.add(address.state);
                list.add(address.country);
                list.add(address.postalCode);
                String telecom = address.telecom;
                if (telecom != null) {
                    // Keeps only the digits, then regroups them by count. 11 digits "12345678901"
                    // become "1 (234) 5678-901", 10 digits "1234567890" become "(123) 4567-890",
                    // and 7 digits "1234567" become "1234-567". Any other count keeps the text as
                    // given.
                    final String lookfor = "0123456789";
                    String c;
                    String newNum = "";
                    // Removes one character at a time from the front until the working copy is
                    // empty.
                    while (telecom.length() > 0) {
                        c = telecom.substring(0, 1);
                        telecom = telecom.substring(1);
                        if (lookfor.indexOf(c) >= 0) {
                            newNum += c;
                        }
                    }
                    if (newNum.length() == 11) {
                        telecom = newNum.substring(0, 1) + " (" + newNum.substring(1, 4) + ") " + newNum.substring(4, 8) + "-" + newNum.substring(8);
                    } else if (newNum.length() == 10) {
                        telecom = "(" + newNum.substring(0, 3) + ") " + newNum.substring(3, 7) + "-" + newNum.substring(7);
                    } else if (newNum.length() == 7) {
                        telecom = newNum.substring(0, 4) + "-" + newNum.substring(4);
                    } else {
                        telecom = address.telecom;
                    }
                    list.add(telecom);
                }
                
                // This NIU note is built only inside the address branch, so a location without an
                // address shows no NIU. Each of the two fixed NIU values gets its own label. Any
                // other NIU gets the out-of-Québec label when the upper-cased state is present and
                // not "QUEBEC".
                final JoinList list21 = new JoinList(" ");
                if (location.getNIU() != null) {
                    list21.add(location.getNIU().value());
                    
                    if (location.getNIU().value().equals("8888888888")) {
                        list21.add("(Lieu inconnu au Québec)");
                    } else if (location.getNIU().value().equals("9999999999")) {
                        list21.add("(Lieu inconnu hors Québec)");
                    } else if (address != null) {
                        final String state = StringUtils.NormalizeToUppercase(address.state);
                        if (state != null && !"QUEBEC".equals(state)) {
                            list21.add("(Lieu hors Québec)");
                        }
                    }
                    list.add(list21.toString());
                }

            }
            if (html == null) {
                return list.toString();
            } else {
                html.text(list.toString());
            }
        }
        return "";
    }
    
    /**
     * Each refusal becomes three rows: date and author, place, and a bold reasons cell built by
     * refusalReason. The list is written in the order given, unlike the sorted refusal tables
     * above.
     */
    private static void refusal(final List<Refusal> list, final Html html) {
        if (list != null) {
            for (final Refusal r : list) {
                html.tr().td().text("Refus")
                        .text(" - ")
                        .text("Date : ").text(nvlt(r.date)).end()
                        .td().text("Auteur : ").text(formatAuthor(r.author)).end()
                        .end()
                        .tr().td().colspan("2").text("Lieu : ").text(formatLocation(r.location, null)).end()
                        .end()
                        .tr().td().colspan("2").b().text("Raisons : ").text(refusalReason(r.reasons)).end()
                        .end()
                        .end();
            }
        }
    }

    /**
     * Each change gets a row with the author and start date, plus " au <end>" when an end date
     * exists. A second row with code and reason follows only when at least one of them is set; the
     * continue skips it otherwise.
     */
    private static void dispensedStatusChanges(final List<DispenseStatusChange> list,
            final Html html) {
        if (list != null) {
            for (final DispenseStatusChange r : list) {
                // This cell stays open here; both branches below add the closing parenthesis and
                // then close the cell and the row.
                html.tr().td().colspan("2").text("Auteur ").text(formatAuthor(r.author)).text(" (").text(DateUtil.format(r.startdate, "yyyy-MM-dd"));
                if (r.enddate != null) {
                    html.text(" au ").text(DateUtil.format(r.enddate, "yyyy-MM-dd")).text(")")
                        .end()
                        .end();
                } else {
                    html.text(")")
                        .end()
                        .end();
                }
                if (r.code == null && r.reasonCode == null) {
                    continue;
                }
                html.tr().td().colspan("2");
                if (r.code != null) {
                    html.text("Code : ").text(formatCode(r.code));
                }
                if (r.reasonCode != null) {
                    html.text(" - Raison : ").text(formatCode(r.reasonCode));
                }
                html.end().end();
            }
        }
    }
    
    /**
     * Each reason adds a newline, a tab and "code - text". An empty collection gives "", and the
     * collection must not be null.
     */
    private static String refusalReason(final Collection<RefusalReason> list) {
        final StringBuilder b = new StringBuilder();
        for (final RefusalReason r : list) {
            b.append("\n\t").append(formatCode(r.code) + " - " + nvl(r.text));
        }
        return b.toString();
    }

    /**
     * Writes one table. Each event gets a bold numbered heading with its code, priority and
     * severity. Then comes a "> Géré par" row per management and a "> Ordonnance en conflit" row
     * per related substance administration, each of the latter holding a nested table. Null or
     * empty input writes nothing.
     */
    private static void issues(
            final ArrayList<DetectedIssueEvent> detectedIssueEvents,
            final Html h) {
        if (detectedIssueEvents != null && detectedIssueEvents.size() > 0) {
            h.table()
                    .width("100%")
                    .border("0")
                    .cellpadding("5px")
                    .bgcolor("#F0F0F0")
                    .color("#000000");
            int number = 1;
            for (final DetectedIssueEvent a : detectedIssueEvents) {
                final JoinList line1 = new JoinList(
                        ", ",
                        new Object[]{
                                formatCode(a.code),
                                formatCode(a.priority),
                                formatCode(a.severityObeservationValue)});

                // number++ returns the old value, so the first event is "Événement 1".
                trboldFirstOnly(h, "Événement " + number++, line1.toString());

                if (a.managements != null && a.managements.size() > 0) {

                    for (final DetectedIssueManagement m : a.managements) {
                        final JoinList line = new JoinList(", ", new Object[] {
                                formatCode(m.code), m.text});
                        final JoinList line2 = new JoinList(", ", new Object[] {
                                DateUtil.format(m.time, "yyyy-MM-dd"), formatAuthor(m.author)});
                        h.tr();
                        h.td().align("left").text("> Géré par").end();
                        // The management code and text are bold italic, followed by a line break
                        // and then the date and author.
                        h.td().align("left").i().b().text(line.toString()).end().end().br().text(line2.toString()).end();
                        h.end();
                    }
                }

                if (a.relatedSubstanceAdministrations != null && a.relatedSubstanceAdministrations.size() > 0) {

                    for (final SubstanceAdministration sa : a.relatedSubstanceAdministrations) {
                        h.tr();
                        h.td().text("> Ordonnance en conflit").end();
                        h.td();

                        h.table().cellpadding("2px").bgcolor("#D0D0D0").color("#000000");

                        // sa.niu must not be null.
                        tr(h, "Numéro", sa.niu.value());
                        tr(h, "Statut", formatCode(sa.status));
                        tr(h, "Dates", formatDuration2(sa.effectiveTimeStart, sa.effectiveTimeEnd, null));
                        // Same layout as medicationGood, except that a single medication's name is
                        // not bold.
                        formatMedicationForDetectedIssueEvent(h, sa.medication);
                        // Closes the nested table, its cell and its row.
                        h.end();
                        h.end();
                        h.end();
                    }
                }

            }
            h.end();
        }
    }

    private static void formatMedicationForDetectedIssueEvent(final Html h, final Medication m) {
        if (m != null) {
            if ((m.ingredients == null) || (m.ingredients.size() == 0)) {// Médication unique
                tr(h, m.name);
                tr(h, formatCode(m.code));

                if (m.formCode != null) {
                    tr(h, formatCode(m.formCode));
                }
                if (m.packageContainerFormCode != null && m.packageQuantity != null) {
                        tr(h, formatCode(m.packageContainerFormCode) + ", " + m.packageQuantity); 
                }
                if ((m.description != null) && !m.description.isEmpty()) {
                    tr(h, m.description);
                }
            } else { // Médication multiple.
                if (StringUtils.isBlank(m.name)) {
                    // Version magistrale.
                    trbold(h, "Magistrale");
                } else {
                    // Version inconnue,
                    // médication ne faisant pas partie du catalogue DIN.
                    trbold(h, m.name);
                }
                if (m.description != null && !m.description.isEmpty()) {
                    tr(h, "Description", m.description);
                }
                if (m.formCode != null && !formatCode(m.formCode).isEmpty()) {
                    tr(h, "Format", formatCode(m.formCode));
                }
                if (m.packageContainerFormCode != null && m.packageQuantity != null) {
                        tr(h, formatCode(m.packageContainerFormCode) + ", " + m.packageQuantity); 
                }

                Collections.sort(m.ingredients, new Comparator<Ingredient>() {
                    public int compare(final Ingredient o1, final Ingredient o2) {
                        if (o1.code == o2.code) {
                            return 0;
                        } else if (o1.code == null) {
                            return -1;
                        } else if (o2.code == null) {
                            return 1;
                        } else if (o1.code.code == o2.code.code) {
                            return 0;
                        } else if (o1.code.code == null) {
                            return -1;
                        } else if (o2.code.code == null) {
                            return 1;
                        } else {
                            return o1.code.code.compareTo(o2.code.code);
                        }
                    }
                });
                h.tr().td().colspan("2");
                h.table().border("0").cellpadding("2px").bgcolor("#F0F0F0")
                        .color("#000000");
                int i = 0;
                for (final Ingredient e : m.ingredients) {
                    final String name = (++i) + ".  " + e.name
                            + (e.code == null ? "" : "  (" + formatCode(e.code) + ")");
                    final String qty = (e.quantity == null ? "" : e.quantity).toString();
                    final String protocol = e.referenceProtocolId == null ? ""
                            : (" " + e.referenceProtocolId);
                    tr(h, name, qty, protocol);
                }
                h.end();
                h.end();
                h.end();
            }
            tr(h, "Numéro de lot", m.lotNumberText);
            tr(h, "Date d'expiration", m.expirationTime);
        }
    }

    /**
     * Writes a table with an "Annotations" heading and two rows per annotation: date and author,
     * then the text with its language code in parentheses, so "x" in "fr" gives "x (fr)". Null
     * input writes nothing; an empty list still writes the heading.
     */
    private static void annotations(
            final ArrayList<Annotation> annotations,
            final Html h) {
        if (annotations != null) {
            h.table()
                    .width("100%")
                    .border("0")
                    .cellpadding("5px")
                    .bgcolor("#F0F0F0")
                    .color("#000000");
            h.tr().th().colspan("2").align("left").b().text("Annotations").end().end().end();
            for (final Annotation a : annotations) {
                h.tr().td().text("Date : ").text(nvlt(a.time)).end()
                        .td().text("Auteur : ").text(formatAuthor(a.author)).end()
                        .end();
                String text = nvl(a.text);
                if (a.languageCode != null && a.languageCode.code != null) {
                    text += " (" + a.languageCode.code + ")";
                }
                h.tr().td().colspan("2").text(text).end().end();
            }
        }
    }

    /**
     * Both return null for a missing date, which tr treats as blank, skipping the row.
     */
    private static String date(final Long date) {
        return date == null ? null : DateUtil.format(date, "yyyy-MM-dd");
    }

    private static String datetime(final Long date) {
        return date == null ? null : DateUtil.format(date, "yyyy-MM-dd HH:mm");
    }

    /**
     * Returns null for a null result. Splits the prescriptions into drugs and devices, keeping
     * their order. When either list has entries, both sections are written with their headings,
     * drugs before devices. qcr.prescriptions must not be null.
     */
    public static String getOESummary(final QueryContinuationResult qcr) {
        final StringWriter writer = new StringWriter();
        final Html html = new Html(writer);

        if (qcr == null) {
            return null;
        }

        final List<IPrescriptionSummary> list = qcr.prescriptions;

        final List<PrescriptionDeviceSummary> subListDev = new ArrayList<PrescriptionDeviceSummary>();
        final List<PrescriptionDrugSummary> subListDrug = new ArrayList<PrescriptionDrugSummary>();
        for (final IPrescriptionSummary ips : list) {
            if (ips instanceof PrescriptionDeviceSummary) {
                subListDev.add((PrescriptionDeviceSummary) ips);
            } else if (ips instanceof PrescriptionDrugSummary) {
                subListDrug.add((PrescriptionDrugSummary) ips);
            }
        }

        if ((subListDev.size() == 0) && (subListDrug.size() == 0)) {
            // The heading is left open here and closed by endAll.
            html.h3().text("Dossier vide.");
        } else {
            html.h4().text("Prescription(s)").end();
            for (final PrescriptionDrugSummary pds : subListDrug) {
                getOESummaryDrugLine(html, pds);
            }

            html.h4().text("Fourniture(s)").end();
            for (final PrescriptionDeviceSummary pds : subListDev) {
                getOESummaryDeviceLine(html, pds);
            }
        }
        html.endAll();
        return writer.toString();
    }

    /**
     * The "Dossier vide." heading depends on the reported result count, not on the list, and the
     * loop still runs afterwards. Only drug prescriptions are rendered; devices are skipped.
     */
    public static String getDMPrescriptionSummary(final QueryContinuationResult qcr) {
        final StringWriter writer = new StringWriter();
        final Html html = new Html(writer);

        if (qcr == null) {
            return null;
        }

        if ((qcr.resultCurrentQuantity == null)
                || qcr.resultCurrentQuantity.equals(0)) {
            html.h3().text("Dossier vide.");
        }

        for (final IPrescriptionSummary e : qcr.prescriptions) {
            if (e instanceof PrescriptionDrugSummary) {
                final PrescriptionDrugSummary pds = (PrescriptionDrugSummary) e;
                getDMSummaryDrugLine(html, pds);
            }
        }

        html.endAll();

        System.out.println(writer.toString());

        return writer.toString();
    }

    // Pour afficher un sommaire de consommation de médication
    public static String getDispenseSummary(final QueryContinuationResult qcr) {
        final StringWriter writer = new StringWriter();
        final Html html = new Html(writer);

        if (qcr == null) {
            return null;
        }

        final List<DispenseSummary> list = qcr.dispenses;

        if (list.size() == 0) {
            html.h3().text("Dossier vide.");
        } else {
            for (final DispenseSummary pds : list) {
                getDispenseSummaryDrugLine(html, pds);
            }
        }

        html.endAll();
        return writer.toString();
    }

    /**
     * Writes a margin div holding the head line, then a hidden panel with id "<id>-<counter>" and
     * class "dispense-rx-<prescriptionId>", which groups the panels of one prescription. Inside
     * the panel, tab links point to the summary div and to a "detail-dispense-<id>" placeholder
     * whose idObj carries the dispense id. Example: id "D1" with counter 5 gives panel id "D1-5",
     * the same id the head line's link toggles.
     */
    private static void getDispenseSummaryDrugLine(final Html h, final DispenseSummary s) {
        final long distinctId = getNextCount();

        h.div().style("margin: 5px 0px;");
        getDispenseSummaryDrugHeadLine(h, s, distinctId);
        // Closes the margin div, which wraps only the head line; the hidden panel that follows is
        // its sibling.
        h.end(); // Table head summary
        h.div().id(s.id + "-" + distinctId).classAttr("dispense-rx-" + s.prescriptionId).style("display: none;");

        h.div().classAttr("to-tabulate to-tabulate-" + s.id);
        h.ul();

        h.li().a().href("#summary-dispense-" + s.id).text("Sommaire").end().end();
        h.li().a().href("#detail-dispense-" + s.id).text("Détails").end().end();
        h.end();

        formatDrugDispenseSummary(s, h);

        h.div().id("detail-dispense-" + s.id)
                .attr("idObj", s.id)
                .style("margin: 2px 0px;");
        h.p().text("En chargement ...").end();
        // These three calls close the detail placeholder, the tab container and the hidden panel.
        h.end();
        h.end();
        h.end();
    }

    /**
     * With an empty context, the panel id is the plain prescription id, which matches the head
     * line's showHideDiv call. The three tabs point to the summary, a "detail-dm-" placeholder and
     * a "dispense-dm-" placeholder. Both placeholders carry idObj, idVersion, the context and a
     * flag (isDetail or isDispense). The dispense placeholder also holds an empty table with class
     * "div-list table-list-dispenses2".
     */
    private static void getDMSummaryDrugLine(final Html h, final PrescriptionDrugSummary s) {
        final String context = "";

        h.div().style("margin: 5px 0px;");
        getDMSummaryDrugHeadLine(h, context, s);
        h.end(); // Table head summary
        h.div().id(s.id).style("display: none;");
        h.div().classAttr("to-tabulate to-tabulate-" + s.id);
        h.ul();
        h.li().a().href("#summary-dm-" + s.id).text("Sommaire").end().end();
        h.li().a().href("#detail-dm-" + s.id).text("Détails").end().end();
        h.li().a().href("#dispense-dm-" + s.id).text("Délivrances").end().end();
        h.end();

        formatPrescriptionDrugSummaryDM(s, h);

        h.div().id("detail-dm-" + s.id)
                .attr("idObj", s.id,
                      "idVersion", s.version,
                      "isDetail", "1",
                      "context", context)
                .style("margin: 2px 0px;");
        h.p().text("En chargement ...").end();
        h.end();
        h.div().id("dispense-dm-" + s.id)
                .attr("idObj", s.id,
                      "idVersion", s.version,
                      "isDispense", "1",
                      "context", context)
                .style("margin: 2px 0px;");
        h.p().text("En chargement ...").end();
        h.table().classAttr("div-list table-list-dispenses2").end();

        h.end();

        h.end();
        h.end();
    }

    /**
     * Same structure as getDMSummaryDrugLine but with context "med" prefixed to every id, so these
     * ids differ from that method's. The summary div is written here because
     * formatPrescriptionDrugSummaryDM would not add the prefix. The wrapper's data-ng-show value
     * is "true||dsqEle.showAllActive" for an active status and "false||dsqEle.showAllActive"
     * otherwise; s.getStatus() must not be null.
     */
    private static void getDMSummaryDrugLineMed(final Html h, final PrescriptionDrugSummary s) {

        h.div().attr("data-ng-show",
                "active".equalsIgnoreCase(s.getStatus().code) + "||dsqEle.showAllActive")
               .style("margin: 5px 0px;");
        final String context = "med";
        final String id = context + s.id;
        getDMSummaryDrugHeadLine(h, context, s);
        h.end(); // Table head summary
        h.div().id(id).style("display: none;");
        h.div().classAttr("to-tabulate to-tabulate-" + s.id);
        h.ul();
        h.li().a().href("#summary-dm-" + id).text("Sommaire").end().end();
        h.li().a().href("#detail-dm-" + id).text("Détails").end().end();
        h.li().a().href("#dispense-dm-" + id).text("Délivrances").end().end();
        h.end();
        h.div().id("summary-dm-" + id);
        formatPrescriptionDrugSummary(s, h);
        h.end();
        h.div().id("detail-dm-" + id)
                .attr("idObj", s.id,
                      "idVersion", s.version,
                      "isDetail", "1",
                      "context", context)
                .style("margin: 2px 0px;");
        h.p().text("En chargement ...").end();
        h.end();
        h.div().id("dispense-dm-" + id)
                .attr("idObj", s.id,
                      "idVersion", s.version,
                      "isDispense", "1",
                      "context", context)
                .style("margin: 2px 0px;");
        h.p().text("En chargement ...").end();
        h.table().classAttr("div-list table-list-dispenses2").end();

        h.end();
        h.end();
        h.end();
    }

    /**
     * Returns null for a null result and shows "Dossier vide." when the count is null or zero.
     * Otherwise it merges drug summaries and other medications into one list, sorts it by sequence
     * and renders each element with the matching line builder; elements of other types are
     * skipped. The count only sets the list's initial capacity, and qcr.drugs and
     * qcr.otherMedications must not be null.
     */
    public static String getDMMedicationSummary(final QueryContinuationResult qcr) {
        final StringWriter writer = new StringWriter();
        final Html html = new Html(writer);

        if (qcr == null) {
            return null;
        }

        if ((qcr.resultCurrentQuantity == null)
                || qcr.resultCurrentQuantity.equals(0)) {
            html.h3().text("Dossier vide.");
        } else {

            final List<Object> list = new ArrayList<Object>(
                    qcr.resultCurrentQuantity);
            list.addAll(qcr.drugs);
            list.addAll(qcr.otherMedications);

            Collections.sort(list, sequenceSorter);

            for (final Object e : list) {
                if (e instanceof PrescriptionDrugSummary) {
                    final PrescriptionDrugSummary pds = (PrescriptionDrugSummary) e;
                    getDMSummaryDrugLineMed(html, pds);
                }
                if (e instanceof OtherMedicationSummary) {
                    final OtherMedicationSummary oms = (OtherMedicationSummary) e;
                    getDMOtherMedicationSummaryDrugLine(html, oms);
                }
            }
        }

        html.endAll();
        return writer.toString();
    }

    /**
     * Other medications are keyed by their NIU value instead of an id. The panel, the tab targets
     * and the "detail-med-" placeholder all use it, and the placeholder carries idObj, idVersion
     * and isMed.
     */
    private static void getDMOtherMedicationSummaryDrugLine(final Html h, final OtherMedicationSummary s) {

        h.div().style("margin: 5px 0px;");
        getDMOtherMedicationSummaryDrugHeadLine(h, s);
        h.end(); // Table head summary
        h.div().id(s.niu.value()).style("display: none;");
        h.div().classAttr("to-tabulate to-tabulate-" + s.niu.value());
        h.ul();
        h.li().a().href("#summary-med-" + s.niu.value()).text("Sommaire")
                .end().end();
        h.li().a().href("#detail-med-" + s.niu.value()).text("Détails").end()
                .end();
        h.end();

        formatOtherMedicationSummaryDM(s, h);

        h.div().id("detail-med-" + s.niu.value())
                .attr("idObj", s.niu.value(),
                      "idVersion", s.niu.version(),
                      "isMed", "1")
                .style("margin: 2px 0px;");
        h.p().text("En chargement ...").end();
        h.end();

        h.end();
        h.end();
    }

    /**
     * Only the event flag is shown. With events, the date and name cells are orange and an "E"
     * badge appears; otherwise they are white. The checkbox shares the "chkdm~" prefix and
     * "chk-dm" class of the drug lines.
     */
    private static void getDMOtherMedicationSummaryDrugHeadLine(final Html h, final OtherMedicationSummary s) {
        final boolean hasEvent = Boolean.TRUE.equals(s.hasIssues);
        final String bgcolor = hasEvent ? ORANGE : NORMAL;

        h.table().style("width: 100%;");

        h.tr();
        h.td().style("width: 2ch;").checkbox().style("margin:0px;cursor:pointer;")
                .id("chkdm~" + s.niu.value()).classAttr("chk-dm").end();
        h.end();
        h.td().style("width: 10ch; background-color: " + bgcolor + ";");
        if (s.drugActivePeriodStart != null) {
            h.text(LocalDate.fromTimeInMillisLOCAL(s.drugActivePeriodStart)
                    .formatSlash());
        }
        h.end();

        h.td().style("width: 4ch; text-align: center; background-color: " + NORMAL + ";");
        if (hasEvent) {
            h.span().style("cursor: help; background-color: " + ORANGE + ";")
                             .title("Avec évènements").text("E")
                             .end();
        }
        h.end();

        h.td().style("background-color: " + bgcolor + ";");
        h.a().href("javascript:showHideDiv('" + s.niu.value() + "')");
            h.text(s.consumable != null && s.consumable.name != null ? s.consumable.name : "");
        h.end();
        h.end();

        h.end();
        h.end();
    }

    /**
     * A single table inside the "summary-med-<NIU>" div that the tab link points to. The two end()
     * calls close the table and then the div.
     */
    private static void formatOtherMedicationSummaryDM(final OtherMedicationSummary s, final Html h) {

        h.div().id("summary-med-" + s.niu.value());
        h.table().width("100%").border("0").cellpadding("2px")
                .bgcolor("#F0F0F0")
                .color("#000000");

        medicationGood(h, s.consumable);
        tr(h, "Date", DateUtil.format(s.drugActivePeriodStart, "yyyy-MM-dd"));
        if (s.drugActivePeriodEnd != null) {
            tr(h, "Fin", DateUtil.format(s.drugActivePeriodEnd, "yyyy-MM-dd"));
        }
        if (s.drugActivePeriodDuration != null) {
            tr(h, "Durée", s.drugActivePeriodDuration.toString());
        }
        tr(h, "Statut", formatCode(s.status));
        if (Boolean.TRUE.equals(s.hasIssues)) {
            tr(h, "Contient des événements", "oui");
        }
        tr(h, "Auteur", formatAuthor(s.author));
        tr(h, "Numéro", s.niu.value() + ", " + s.niu.version());
        tr(h, "Lieu d'origine", formatLocation(s.location, null));

        h.end();
        h.end();
    }

    /**
     * Returns null for null input. Writes a div with idObj, then the detail box with medication,
     * dates, status, author, number, place and dosage. After it come the optional events and
     * history tables.
     */
    public static String formatOtherMedicationDetails(final OtherMedicationDetail s) {

        if (s == null) {

            return null;
        }

        final StringWriter writer = new StringWriter();
        final Html h = new Html(writer);

        h.div().attr("idObj", s.niu.value() + "");
        h.table().classAttr("dsq-detail-box");

        medicationGood(h, s.consumable);
        tr(h, "Date", DateUtil.format(s.drugActivePeriodStart, "yyyy-MM-dd"));
        if (s.drugActivePeriodEnd != null) {
            tr(h, "Fin", DateUtil.format(s.drugActivePeriodEnd, "yyyy-MM-dd"));
        }
        if (s.drugActivePeriodDuration != null) {
            tr(h, "Durée", s.drugActivePeriodDuration.toString());
        }
        tr(h, "Statut", formatCode(s.status));
        tr(h, "Auteur", formatAuthor(s.author));
        tr(h, "Numéro", s.niu.value() + ", " + s.niu.version());

        if (s.location != null) {
            tr(h, "Lieu d'origine", formatLocation(s.location, null));
        }

        dosageInstructions2(s.dosageInstructions, h);

        h.end(); // Table volet 1

        if ((s.detectedIssueEvents != null)
                && (s.detectedIssueEvents.size() > 0)) {
            h.table().width("100%").border("0").cellpadding("5px")
                    .bgcolor("#F0F0F0").color("#000000");
            h.tr().th().colspan("2").align("left").b().text("Événements").end().end().end();
            for (final DetectedIssueEvent a : s.detectedIssueEvents) {
                // Four cells per event through the varargs tr; a.priority and a.status must not be
                // null.
                tr(h, formatCode(a.code), a.text, a.priority.text, a.status.text);
            }
            h.end();
        }

        if ((s.historyStatusChanges != null)
                && (s.historyStatusChanges.size() > 0)) {
            h.table().width("100%").border("0").cellpadding("5px")
                    .bgcolor("#F0F0F0").color("#000000");
            h.tr().th().colspan("2").align("left").b()
                    .text("Historique des événements").end().end().end();

            // Newest first, as in formatPrescriptionDrugDetails.
            Collections.sort(s.historyStatusChanges, new Comparator<HistoryStatusChange>() {
                @Override
                public int compare(final HistoryStatusChange o1, final HistoryStatusChange o2) {
                    return -o1.changeTimestamp.compareTo(o2.changeTimestamp);
                }
            });
            for (final HistoryStatusChange e : s.historyStatusChanges) {
                h.tr().td().colspan("2").border("1");
                h.table().border("0").cellpadding("2px").bgcolor("#A0A0A0")
                        .color("#000000");
                tr(h, "Date", datetime(e.changeTimestamp));
                tr(h, "Période d'effet", formatDuration(e.changeEffectivePeriodStart, e.changeEffectivePeriodEnd, null));
                tr(h, "Type", formatCode(e.changeType));
                tr(h, "Raison", formatCode(e.changeReason));
                tr(h, "Auteur", formatAuthor(e.changeBy));
                tr(h, "Application", e.applicationName);
                h.end();
                h.end();
            }
            h.end();
        }

        h.end();

        return writer.toString();
    }

    /**
     * The panel id is the prescription id, and the tabs point to "summary-oe-" and "detail-oe-".
     * The detail placeholder's objType "drug" distinguishes it from the device line below, which
     * uses the same id scheme.
     */
    private static void getOESummaryDrugLine(final Html h, final PrescriptionDrugSummary s) {

        h.div().style("margin: 5px 0px;");
        getOESummaryDrugHeadLine(h, s);
        h.end(); // Table head summary
        h.div().id(s.id).style("display: none;");
        h.div().classAttr("to-tabulate to-tabulate-" + s.id);
        h.ul();
        h.li().a().href("#summary-oe-" + s.id).text("Sommaire")
                .end().end();
        h.li().a().href("#detail-oe-" + s.id).text("Détails").end()
                .end();
        h.end();

        formatPrescriptionDrugSummaryOE(s, h);

        h.div().id("detail-oe-" + s.id)
                .attr("idObj", s.id,
                        "objType", "drug",
                        "idVersion", s.version)
                .style("margin: 2px 0px;");
        h.p().text("En chargement ...").end();
        h.end();

        h.end();
        h.end();
    }

    /**
     * Same layout as the drug line, with objType "device" and the device summary.
     */
    private static void getOESummaryDeviceLine(final Html h, final PrescriptionDeviceSummary s) {

        h.div().style("margin: 5px 0px;");
        getOESummaryDeviceHeadLine(h, s);
        h.end(); // Table head summary
        h.div().id(s.id).style("display: none;");
        h.div().classAttr("to-tabulate to-tabulate-" + s.id);
        h.ul();
        h.li().a().href("#summary-oe-" + s.id).text("Sommaire").end()
                .end();
        h.li().a().href("#detail-oe-" + s.id).text("Détails").end()
                .end();
        h.end();

        formatPrescriptionDeviceSummary(s, h);

        h.div().id("detail-oe-" + s.id)
                .attr("idObj", s.id,
                      "objType", "device",
                      "idVersion", s.version)
                .style("margin: 2px 0px;");
        h.p().text("En chargement ...").end();
        h.end();

        h.end();
        h.end();
    }

    /**
     * Row color follows refusal (red), then inactive (yellow), then events (orange), then
     * annotations (blue), else white. The badges are set independently, so an inactive
     * prescription with refusals has a red row and shows both "I" and "R". s.getStatus() must not
     * be null.
     */
    private static void getOESummaryDrugHeadLine(final Html h, final PrescriptionDrugSummary s) {
        final boolean inactive = !"active".equalsIgnoreCase(s.getStatus().code);
        final boolean hasEvent = Boolean.TRUE.equals(s.getHasIssues());
        final boolean hasAnnotation = Boolean.TRUE.equals(s.getHasAnnotations());
        final boolean hasRefusal = s.getRefusalsToFill() != null && s.getRefusalsToFill().size() > 0;

        final String bgcolor = hasRefusal ? RED : inactive ? YELLOW : hasEvent ? ORANGE : hasAnnotation ? BLUE : NORMAL;

        h.table().style("width: 100%;");

        h.tr();
        h.td().style("width: 2ch;").checkbox().style("margin:0px;cursor:pointer;").id("chkoerx~" + s.id)
                .classAttr("chk-oe-rx").end();
        h.end();

        h.td().style("width: 10ch; background-color: " + bgcolor + ";");
        if (s.datetime != null) {
            h.text(LocalDate.fromTimeInMillisLOCAL(s.datetime).formatSlash());
        }
        h.end();

        h.td().style("width: 4ch; text-align: center; background-color: " + NORMAL + ";");
        if (inactive) {
            h.span().style("cursor: help; background-color: " + YELLOW + ";")
                    .title("Inactif").text("I")
                    .end();
        }
        if (hasEvent) {
            h.span().style("cursor: help; background-color: " + ORANGE + ";")
                    .title("Avec évènements").text("E")
                    .end();
        }
        if (hasAnnotation) {
            h.span().style("cursor: help; background-color: " + BLUE + ";")
                    .title("Avec annotations").text("A")
                    .end();
        }
        if (hasRefusal) {
            h.span().style("cursor: help; background-color: " + RED + ";")
                    .title("A des refus").text("R")
                    .end();
        }
        h.end();

        h.td().style("text-decoartion: underline; cursor: pointer; width: 30px; text-align: center; background-color: "
                + bgcolor + ";");
        // The "X" cell calls retract with id, version and the detail placeholder id. Id "P9" with
        // version "2" gives "retract('P9','2','detail-oe-P9')".
        h.onclick("retract('" + s.id + "','"
                + s.version + "','detail-oe-" + s.id + "')");
        h.title("Annuler cette ordonnance").text("X");
        h.end();

        h.td().style("background-color: " + bgcolor + ";");
        // Toggles the panel that getOESummaryDrugLine gave the plain prescription id.
        h.a().href("javascript:showHideDiv('" + s.id + "')");
            h.text(s.medication != null && s.medication.name != null ? s.medication.name : "");
        h.end();
        h.end();

        h.end();
        h.end();
    }

    /**
     * Same as the drug head line, but with the device name, the "chkOEDev~" checkbox id and the
     * class "chk-oe-dev".
     */
    private static void getOESummaryDeviceHeadLine(final Html h, final PrescriptionDeviceSummary s) {
        final boolean inactive = !"active".equalsIgnoreCase(s.getStatus().code);
        final boolean hasEvent = Boolean.TRUE.equals(s.getHasIssues());
        final boolean hasAnnotation = Boolean.TRUE.equals(s.getHasAnnotations());
        final boolean hasRefusal = s.getRefusalsToFill() != null && s.getRefusalsToFill().size() > 0;

        final String bgcolor = hasRefusal ? RED : inactive ? YELLOW : hasEvent ? ORANGE : hasAnnotation ? BLUE : NORMAL;

        h.table().style("width: 100%;");

        h.tr();
        h.td().style("width: 2ch;").checkbox().style("margin:0px;cursor:pointer;").id("chkOEDev~" + s.id)
                    .classAttr("chk-oe-dev").end();
        h.end();
        
        h.td().style("width: 10ch; background-color: " + bgcolor + ";");
            if (s.datetime != null) {
                h.text(LocalDate.fromTimeInMillisLOCAL(s.datetime).formatSlash());
            }
        h.end();

        h.td().style("width: 4ch; text-align: center; background-color: " + NORMAL + ";");
        if (inactive) {
            h.span().style("cursor: help; background-color: " + YELLOW + ";")
                    .title("Inactif").text("I")
                    .end();
        }
        if (hasEvent) {
            h.span().style("cursor: help; background-color: " + ORANGE + ";")
                    .title("Avec évènements").text("E")
                    .end();
        }
        if (hasAnnotation) {
            h.span().style("cursor: help; background-color: " + BLUE + ";")
                    .title("Avec annotations").text("A")
                    .end();
        }
        if (hasRefusal) {
            h.span().style("cursor: help; background-color: " + RED + ";")
                    .title("A des refus").text("R")
                    .end();
        }
        h.end();

        h.td()
            .style("text-decoartion: underline; cursor: pointer; width: 30px; text-align: center; background-color: "
                    + bgcolor + ";");
        h.onclick("retract('" + s.id + "','"
                + s.version + "','detail-oe-" + s.id + "')");
        h.title("Annuler cette ordonnance").text("X");
        h.end();

        h.td().style("background-color: " + bgcolor + ";");
        h.a().href("javascript:showHideDiv('" + s.id + "')");
        h.text(s.device != null && s.device.name != null ? s.device.name : "");
        h.end();
        
        h.end();

        h.end();
        h.end();
    }

    /**
     * Same flags and colors as the OE head lines, but without the retract cell. The link prefixes
     * the context, so context "med" and id "P9" toggle "medP9", the panel id written by
     * getDMSummaryDrugLineMed.
     */
    private static void getDMSummaryDrugHeadLine(final Html h, final String context, final PrescriptionDrugSummary s) {
        final boolean inactive = !"active".equalsIgnoreCase(s.getStatus().code);
        final boolean hasEvent = Boolean.TRUE.equals(s.getHasIssues());
        final boolean hasAnnotation = Boolean.TRUE.equals(s.getHasAnnotations());
        final boolean hasRefusal = s.getRefusalsToFill() != null && s.getRefusalsToFill().size() > 0;

        final String bgcolor = hasRefusal ? RED : inactive ? YELLOW : hasEvent ? ORANGE : hasAnnotation ? BLUE : NORMAL;

        h.table().style("width: 100%;");

        h.tr();
        h.td().style("width: 2ch;").checkbox().style("margin:0px;cursor:pointer;").id("chkdm~" + s.id)
                .classAttr("chk-dm").end();
        h.end();

        h.td().style("width: 10ch; background-color: " + bgcolor + ";");
        if (s.datetime != null) {
            h.text(LocalDate.fromTimeInMillisLOCAL(s.datetime).formatSlash());
        }
        h.end();

        h.td().style("width: 4ch; text-align: center; background-color: " + NORMAL + ";");
        if (inactive) {
            h.span().style("cursor: help; background-color: " + YELLOW + ";")
                    .title("Inactif").text("I")
                    .end();
        }
        if (hasEvent) {
            h.span().style("cursor: help; background-color: " + ORANGE + ";")
                    .title("Avec évènements").text("E")
                    .end();
        }
        if (hasAnnotation) {
            h.span().style("cursor: help; background-color: " + BLUE + ";")
                    .title("Avec annotations").text("A")
                    .end();
        }
        if (hasRefusal) {
            h.span().style("cursor: help; background-color: " + RED + ";")
                    .title("A des refus").text("R")
                    .end();
        }
        h.end();

        h.td().style("background-color: " + bgcolor + ";");
        h.a().href("javascript:showHideDiv('" + context + s.id + "')");
        h.text(s.medication != null && s.medication.name != null ? s.medication.name : "");
        h.end();

        h.end();

        h.end();
        h.end();
    }

    /**
     * Not completed takes the red slot and a "C" badge in place of refusals; otherwise the color
     * chain and badges match the other head lines. The link toggles "<id>-<distinctId>", the panel
     * id written by getDispenseSummaryDrugLine with the same counter value.
     */
    private static void getDispenseSummaryDrugHeadLine(final Html h, final DispenseSummary s, final long distinctId) {
        final boolean notCompleted = !"completed".equalsIgnoreCase(s.status);
        final boolean inactive = !"active".equalsIgnoreCase(s.prescriptionStatus);
        final boolean hasEvent = Boolean.TRUE.equals(s.hasIssues);
        final boolean hasAnnotation = Boolean.TRUE.equals(s.hasAnnotations);

        final String bgcolor = notCompleted ? RED : inactive ? YELLOW : hasEvent ? ORANGE : hasAnnotation ? BLUE : NORMAL;

        h.table().style("width: 100%;");

        h.tr();
        h.td().style("width: 2ch;").checkbox().style("margin:0px;cursor:pointer;").id("chkdisp~" + s.id)
                .classAttr("chk-disp").end();
        h.end();

        h.td().style("width: 10ch; background-color: " + bgcolor + ";");
            if (s.date != null) {
                h.text(LocalDate.fromTimeInMillisLOCAL(s.date).formatSlash());
            }
        h.end();

        h.td().style("width: 4ch; text-align: center; background-color: " + NORMAL + ";");
        if (inactive) {
            h.span().style("cursor: help; background-color: " + YELLOW + ";")
                    .title("Inactif").text("I")
                    .end();
        }
        if (hasEvent) {
            h.span().style("cursor: help; background-color: " + ORANGE + ";")
                    .title("Avec évènements").text("E")
                    .end();
        }
        if (hasAnnotation) {
            h.span().style("cursor: help; background-color: " + BLUE + ";")
                    .title("Avec annotations").text("A")
                    .end();
        }
        if (notCompleted) {
            h.span().style("cursor: help; background-color: " + RED + ";")
                    .title("Non complété").text("C")
                    .end();
        }
        h.end();

        h.td().style("background-color: " + bgcolor + ";");
        h.a().href("javascript:showHideDiv('" + s.id + "-" + distinctId + "')");
        h.text(s.drugName != null ? s.drugName : "");
        h.end();

        h.end();

        h.end();
        h.end();
    }

    /**
     * Returns "" unless the directive records a past refusal with a start time. Otherwise it
     * writes a one-cell table saying that records older than that date, formatted by
     * DsqFormatter.nvld, are not available.
     */
    public static String formatPastConsentRefusal(final CandidateConsentDirective consent) {

        if (consent == null || !consent.hasPastConsentRefusal() || consent.getEffectiveStartTime() == null) {
            return "";
        }
        final StringWriter writer = new StringWriter();
        final Html h = new Html(writer);
        h.table().style("width: 100%;");
        h.tr();
        h.td().style("width: 150px;");
        h.text("Le patient a déjà refusé par le passé, les informations plus anciennes que "
                + DsqFormatter.nvld(consent.getEffectiveStartTime()) + " ne sont pas disponibles.");
        h.end();
        h.endAll();
        return writer.toString();

    }

}
