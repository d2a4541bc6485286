package ca.ralvivio.ofys.client.modules.dsq;

import ca.ralvivio.dsq.domain.Address;
import ca.ralvivio.dsq.domain.Annotation;
import ca.ralvivio.dsq.domain.Code;
import ca.ralvivio.dsq.domain.DetectedIssueEvent;
import ca.ralvivio.dsq.domain.DosageInstruction;
import ca.ralvivio.dsq.domain.ILocation;
import ca.ralvivio.dsq.domain.IProvider;
import ca.ralvivio.dsq.domain.Ingredient;
import ca.ralvivio.dsq.domain.Medication;
import ca.ralvivio.dsq.domain.PrescriptionDeviceDetails;
import ca.ralvivio.dsq.domain.PrescriptionDeviceSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
import ca.ralvivio.dsq.domain.QuantityObservation;
import ca.ralvivio.dsq.domain.ReferenceProtocol;
import ca.ralvivio.dsq.domain.Refusal;
import ca.ralvivio.dsq.domain.RefusalReason;
import ca.ralvivio.dsq.domain.SupplyRequestItem;
import ca.ralvivio.dsq.domain.TherapeuticIntent;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.DateUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Builds French plain-text views of DSQ prescriptions and their supply details. Every method is
 * static and returns a new String.
 */
public final class DsqFormatter
{
  /**
   * Returns a tag for a prescription row, ending in a space so it can sit directly before the
   * text. It is empty when no DSQ identifier is set.
   */
  public static String formatDsqPrefix(final XPrescription prescription)
  {
    // The checks run from the dispense id down to the transaction id. When several ids are set,
    // the first one found decides the tag, so reordering the checks changes the tag shown.
    if (prescription.getDsqPrescriptionDispenseId() != null)
    {
      return "[I.dsq] ";
    }
    else if (prescription.getDsqPrescriptionId() != null)
    {
      // With a prescription id but no dispense id, the tag depends on whether sending to DSQ is
      // still in progress.
      if (prescription.isStillInSendingToDsqState())
      {
        return "[A.dsq] ";
      }
      else
      {
        return "[E.dsq] ";
      }
    }
    else if (prescription.getDsqTransactionId() != null)
    {
      return "[X.dsq] ";
    }
    return "";
  }

  /**
   * Renders "First Last(college)", with no space before the parenthesis. A null provider gives an
   * empty string, but a null first or last name is concatenated as "null".
   */
  private static String formatAuthor(final IProvider p)
  {
    if (p == null) return "";
    if (p.getNIU_COLLEGE() == null) return p.getFirstName() + " " + p.getLastName();
    return p.getFirstName() + " " + p.getLastName() + "(" + p.getNIU_COLLEGE().value() + ")";
  }

  /**
   * Full view of a device prescription. Each "\n" appended before a "\n"-prefixed label produces
   * an empty line between sections.
   */
  public static String format(final PrescriptionDeviceDetails d)
  {
    final StringBuilder b = new StringBuilder(500);

    b.append("Prescription de fourniture");
    b.append("\n");

    /** The unique prescription order number. */
    b.append("\nNuméro ").append(d.id).append(" ").append("Version ").append(d.version);

    // The replaced prescription is shown only when both its id and its version are known.
    if (d.previousPrescriptionId != null && d.previousPrescriptionVersion != null)
    {
      b.append("\nEn remplacement de la prescription numéro ").append(d.previousPrescriptionId).append(" ").append("Version ").append(d.previousPrescriptionVersion);
    }

    /** prescription status. */
    b.append("\nStatut : ").append(d.status);

    /** prescription datetime */
    b.append("\nDate : ").append(nvld(d.datetime));
    b.append("\n");

    /** Provider who created the prescription order. */
    b.append("\nAuteur : ").append(formatAuthor(d.prescriber));

    b.append("\n");

    /** The location where the prescription created. */
    b.append("\nLieu d'origine : ").append(formatLocation(d.location));

    b.append("\n");

    // is a physical version has the same authority as the electronic one?
    b.append("\nAutorité de la version électronique ? : ").append(nvlb(d.electronicVersionHasAuthority));

    // Only the first reason is tested for "N/A". If it is "N/A", the whole section is dropped even
    // when later reasons hold text; reasons() still skips any later "N/A" entries one by one.
    if (d.reasons != null && d.reasons.size() > 0 && !"N/A".equals(d.reasons.get(0).otherIndicationText))
    {
      b.append("\n");

      /** reasons or indications of the prescription fulfillment or filling. */
      b.append("\nIntentions thérapeutiques : ").append(reasons(d.reasons));
    }

    b.append("\n");
    b.append("\nFourniture : ");
    // Name and description each carry their own trailing space, so a missing one leaves no double
    // space. A null device leaves the label empty.
    b.append(d.device == null ? "" : (d.device.name == null ? "" : d.device.name + " ") + (d.device.desc == null ? "" : d.device.desc + " "));

    b.append("\nInstructions : ").append(nvl(d.usageInstructions));

    b.append("\n");
    b.append("\nDétails de délivrance");
    b.append("\n");

    /** The total amount prescribed from the supply request. */
    if (d.supplyRequestTotalQuantity != null)
    {
      b.append("\nQuantité totale : ").append(nvl(d.supplyRequestTotalQuantity));
    }

    if (d.supplyRequestTotalDaysSupply != null)
    {
      /** The total period prescribed from the supply request. */
      b.append("\nDurée totale : ").append(nvl(d.supplyRequestTotalDaysSupply)).append("(jrs)");
    }

    /** The number of times the supply request may be filled / fulfilled. */
    if (d.supplyRequestNumberOfFills != null)
    {
      // The count is the number of fills minus one, since the first fill is not a renewal: 3 fills
      // print "2".
      b.append("\nNombre de renouvellements : ").append(d.supplyRequestNumberOfFills.intValue() - 1);
    }

    /** The amount prescribed per fill. */
    b.append("\nQuantité par renouvellement : ").append(d.supplyRequestFillQuantity);
    b.append("\n");

    if (d.supplyRequestLocation != null)
    {
      /** The pickup location prescribed in the supply request. */
      b.append("\nLieu de ramassage : ").append(formatLocation(d.supplyRequestLocation));
    }

    if (d.supplyRequestLocationPickupDate != null)
    {
      b.append("\nDate du ramassage : ").append(nvld(d.supplyRequestLocationPickupDate));
    }

    b.append("\n");

    if (d.refusalsToFill != null && d.refusalsToFill.size() > 0)
    {
      /** Traversing all the disponible refusals to fill. */
      b.append("\nRefus de délivrance : ").append(refusal(d.refusalsToFill));
    }

    if (d.detectedIssueEvents != null && d.detectedIssueEvents.size() > 0)
    {
      /** Contains a list of issues. */
      b.append("\nÉvénements : ").append(issues(d.detectedIssueEvents));
    }

    if (d.annotations != null && d.annotations.size() > 0)
    {
      /** Annotations. */
      b.append("\nAnnotations : ").append(annotations(d.annotations));
    }

    return b.toString();
  }

  /**
   * Full view of a drug prescription. The header blocks match the device view and are followed by
   * drug-specific sections.
   */
  public static String format(final PrescriptionDrugDetails d)
  {
    final StringBuilder b = new StringBuilder(500);

    b.append("Prescription de médicament");
    b.append("\n");

    /** The unique prescription order number. */
    b.append("\nNuméro ").append(d.id).append(" ").append("Version ").append(d.version);

    if (d.previousPrescriptionId != null && d.previousPrescriptionVersion != null)
    {
      b.append("\nEn remplacement de la prescription numéro ").append(d.previousPrescriptionId).append(" ").append("Version ").append(d.previousPrescriptionVersion);
    }

    /** prescription status. */
    b.append("\nStatut : ").append(d.status);

    /** prescription datetime */
    b.append("\nDate : ").append(nvld(d.datetime));
    b.append("\n");

    /** Provider who created the prescription order. */
    b.append("\nAuteur : ").append(formatAuthor(d.prescriber));

    b.append("\n");

    /** The location where the prescription created. */
    b.append("\nLieu d'origine : ").append(formatLocation(d.location));

    b.append("\n");

    // is a physical version has the same authority as the electronic one?
    b.append("\nAutorité de la version électronique ? : ").append(nvlb(d.electronicVersionHasAuthority));

    if (d.reasons != null && d.reasons.size() > 0 && !"N/A".equals(d.reasons.get(0).otherIndicationText))
    {
      b.append("\n");

      /** reasons or indications of the prescription fulfillment or filling. */
      b.append("\nIntentions thérapeutiques : ").append(reasons(d.reasons));
    }

    if (d.treatmentTypeCode != null)
    {
      /** The type of prescription. */
      b.append("\nType de traitement : ").append(formatCode(d.treatmentTypeCode));
    }

    if (d.patientMesures != null && d.patientMesures.size() > 0)
    {
      /** Contains a list of patient measures and/or observations. */
      b.append("\nObservations : ");
      for (final QuantityObservation q : d.patientMesures)
      {
        // The "Observation - " label appears only when there are several measures. A single
        // measure follows "Observations : " on the same line.
        if (d.patientMesures.size() > 1) b.append("\nObservation - ");
        b.append("Date :").append(nvlt(q.date));
        b.append(" ").append(formatCode(q.code));
        b.append(" ").append(nvl(q.quantity));
      }
    }

    b.append("\n");

    b.append("\nMédicament : ").append(medication(d.medication));

    if (d.referenceProtocols != null)
    {
      for (final ReferenceProtocol r : d.referenceProtocols)
      {
        b.append("\nProtocol de référence : ").append(formatCode(r.code));
      }
    }

    // The flag is inverted for display: a null or false notEligibleForTrial prints "oui", and only
    // TRUE prints "non".
    b.append("\nÉligible pour des échantillons ? : ").append(nvlb(!Boolean.TRUE.equals(d.notEligibleForTrial)));

    // Refused substitution takes precedence: the permission code is shown only when substitution
    // is not marked as refused.
    if (Boolean.TRUE.equals(d.substitutionNotAllowedIndicator))
    {
      /** substitutionNotAllowedIndicator set to false when substitution allowed. */
      b.append("\nPas de substitution");
      if (d.substitutionNotAllowedReasonCode != null)
      {
        b.append("\n").append(formatCode(d.substitutionNotAllowedReasonCode));
      }
    }
    else if (d.substitutionPermissionCode != null)
    {
      /** code for the reason to allow a substitution. */
      b.append("\nSustitution permise");
      b.append("\n").append(formatCode(d.substitutionPermissionCode));
    }

    b.append("\n");
    b.append("\nInstructions : ");

    if (d.dosageInstructions != null)
    {
      b.append(dosageInstructions(d.dosageInstructions));
    }

    b.append("\n");
    b.append("\nDétails de délivrance");
    b.append("\n");

    if (d.supplyRequestStatusCode != null)
    {
      b.append("\nStatut : ").append(d.supplyRequestStatusCode);
    }

    // The validity period is printed when any one of its three parts is set. A missing date leaves
    // one side of " - " empty.
    if (d.supplyRequestAllowedPeriodDuration != null || d.supplyRequestAllowedPeriodLowDate != null || d.supplyRequestAllowedPeriodHighDate != null)
    {
      b.append("\nPériode de validité : ");

      b.append(nvlt(d.supplyRequestAllowedPeriodLowDate)).append(" - ").append(nvlt(d.supplyRequestAllowedPeriodHighDate));
      if (d.supplyRequestAllowedPeriodDuration != null)
      {
        b.append(" ").append(d.supplyRequestAllowedPeriodDuration);
      }
    }

    // The items list is iterated without a null check, so it must not be null.
    b.append(SupplyRequestItems(d.supplyRequestItems));

    b.append("\n");

    if (d.supplyRequestLocation != null)
    {
      /** Location provided at the request moment to indicate where the supply occurs most likely. */
      b.append("\nLieu de ramassage : ").append(formatLocation(d.supplyRequestLocation));

      if (d.supplyRequestLocationSubstitutionConditionCode != null)
      {
        b.append("\nCondition de substitution du lieu de ramassage : ").append(formatCode(d.supplyRequestLocationSubstitutionConditionCode));
      }
    }

    if (d.supplyRequestLocationPickupDate != null)
    {
      /** The date provided at the request moment as most likely moment the pickup occurs. */
      b.append("\nDate du ramassage : ").append(nvld(d.supplyRequestLocationPickupDate));
    }

    b.append("\n");

    if (d.refusalsToFill != null && d.refusalsToFill.size() > 0)
    {
      /** Traversing all the disponible refusals to fill. */
      b.append("\nRefus de délivrance : ").append(refusal(d.refusalsToFill));
    }

    if (d.detectedIssueEvents != null && d.detectedIssueEvents.size() > 0)
    {
      /** Contains a list of issues. */
      b.append("\nÉvénements : ").append(issues(d.detectedIssueEvents));
    }

    if (d.annotations != null && d.annotations.size() > 0)
    {
      /** Annotations. */
      b.append("\nAnnotations : ").append(annotations(d.annotations));
    }

    return b.toString();
  }

  /**
   * Lists each supply request item. Items are numbered from 1, and the "Détails - n" header is
   * written only when there is more than one item; a single item's fields follow directly.
   */
  private static String SupplyRequestItems(final ArrayList<SupplyRequestItem> supplyRequestItems)
  {
    final StringBuilder b = new StringBuilder();

    int i = 0;
    for (final SupplyRequestItem d : supplyRequestItems)
    {
      i++;
      /** Contains a list of supply request item details. */
      if (supplyRequestItems.size() > 1) b.append("\nDétails - ").append(i);

      /** The total amount prescribed from the supply request. */
      if (d.totalQuantity != null)
      {
        b.append("\nQuantité totale : ").append(nvl(d.totalQuantity));
      }

      if (d.totalDaysSupply != null)
      {
        /** The total period prescribed from the supply request. */
        b.append("\nDurée totale : ").append(nvl(d.totalDaysSupply)).append("(jrs)");
      }

      /** The number of times the supply request may be filled / fulfilled. */
      if (d.numberOfFills != null)
      {
        b.append("\nNombre de renouvellements : ").append(d.numberOfFills.intValue() - 1);
      }

      /** The amount prescribed per fill. */
      if (d.fillQuantity != null)
      {
        b.append("\nQuantité par renouvellement : ").append(d.fillQuantity);
      }

      /** Period expected for the usage of the fill. */
      if (d.fillExpectedUseTime != null)
      {
        b.append("\nDurée du renouvellement : ").append(d.fillExpectedUseTime);
      }

      /** Interval between fills. */
      if (d.dispenseInterval != null)
      {
        b.append("\nIntervale entre les renouvellements : ").append(d.dispenseInterval);
      }
      // The first-fill block, with its header, appears when any of its three fields is set.
      if (d.firstFillExpectedUseTime != null || d.firstFillQuantity != null || d.firstFillExpiryDate != null)
      {
        b.append("\nCas particulier, Renouvellement initial");
        if (d.firstFillQuantity != null)
        {
          /** The particular case for the first fill to be different from the others. */
          b.append("\nQuantité : ").append(d.firstFillQuantity);
        }

        /** The particular case for the first fill. */
        if (d.firstFillExpectedUseTime != null)
        {
          /** The period expected for the usage of the fill. */
          b.append("\nDurée : ").append(d.firstFillExpectedUseTime);
        }

        if (d.firstFillExpiryDate != null)
        {
          /** The expiration date of the fill. */
          b.append("\nDate d'expiration : ").append(d.firstFillExpiryDate);
        }
      }

    }

    return b.toString();
  }

  /**
   * A single instruction is returned bare, with no prefix or newline, so it stays on the
   * "Instructions : " line. Several instructions each go on their own tabbed line, and an empty
   * list gives "".
   */
  private static String dosageInstructions(final ArrayList<DosageInstruction> dosageInstructions)
  {
    if (dosageInstructions.size() == 1) return dosageInstructions.get(0).text;
    final StringBuilder b = new StringBuilder();
    for (final DosageInstruction d : dosageInstructions)
    {
      /** multi instructions. */
      b.append("\n\tInstruction - ").append(d.text);
    }
    return b.toString();
  }

  /**
   * Summary view of a device prescription. Issues and annotations are reduced to yes/no flags
   * instead of being listed.
   */
  public static String format(final PrescriptionDeviceSummary s)
  {
    final StringBuilder b = new StringBuilder(500);

    b.append("Prescription de fourniture");
    b.append("\n");

    /** The unique prescription order number. */
    b.append("\nNuméro ").append(s.id).append(" ").append("Version ").append(s.version);

    /** prescription status. */
    b.append("\nStatut : ").append(s.status);

    /** prescription datetime */
    b.append("\nDate : ").append(nvld(s.datetime));
    b.append("\n");

    /** Provider who created the prescription order. */
    b.append("\nAuteur : ").append(formatAuthor(s.prescriber));

    b.append("\n");

    // is a physical version has the same authority as the electronic one?
    b.append("\nAutorité de la version électronique ? : ").append(nvlb(s.electronicVersionHasAuthority));

    if (s.reasons != null && s.reasons.size() > 0 && !"N/A".equals(s.reasons.get(0).otherIndicationText))
    {
      b.append("\n");

      /** reasons or indications of the prescription fulfillment or filling. */
      b.append("\nIntentions thérapeutiques : ").append(reasons(s.reasons));
    }

    b.append("\n");
    b.append("\nFourniture : ");

    b.append(s.device == null ? "" : (s.device.name == null ? "" : s.device.name + " ") + (s.device.desc == null ? "" : s.device.desc + " "));

    // Unlike the details view, the quantity line is always written, and it is empty when no total
    // is set.
    b.append("\nQuantité : ").append(nvl(s.supplyRequestTotalQuantity));

    /** The usage instruction of the device. */
    if (StringUtils.isNotBlank(s.usageInstructions))
    {
      b.append("\nInstructions : ").append(nvl(s.usageInstructions));
    }

    b.append("\n");

    if (s.supplyRequestLocation != null)
    {
      /** The pickup location prescribed in the supply request. */
      b.append("\nLieu de ramassage : ").append(formatLocation(s.supplyRequestLocation));
    }

    if (s.supplyRequestLocationPickupDate != null)
    {
      /** The date provided at the request moment as most likely moment the pickup occurs. */
      b.append("\nDate du ramassage : ").append(nvld(s.supplyRequestLocationPickupDate));
    }

    if (s.refusalsToFill != null && s.refusalsToFill.size() > 0)
    {
      /** The refusals to fill list. */
      b.append("\nRefus de d'élivrance : ").append(refusal(s.refusalsToFill));
    }

    /** Indicates that the prescription contains one or many issue events. */
    b.append("\nContient des événements ? : ").append(nvlb(s.hasIssues));

    /** Indicates that the prescription contains one or many annotations. */
    b.append("\nContient des annotations ? : ").append(nvlb(s.hasAnnotations));

    return b.toString();

  }

  /**
   * Summary view of a drug prescription, with the same yes/no flags for issues and annotations.
   */
  public static String format(final PrescriptionDrugSummary s)
  {
    final StringBuilder b = new StringBuilder(500);

    b.append("Prescription de médicament");
    b.append("\n");

    /** The unique prescription order number. */
    b.append("\nNuméro ").append(s.id).append(" ").append("Version ").append(s.version);

    /** prescription status. */
    b.append("\nStatut : ").append(s.status);

    /** prescription datetime */
    b.append("\nDate : ").append(nvld(s.datetime));
    b.append("\n");

    /** Provider who created the prescription order. */
    b.append("\nAuteur : ").append(formatAuthor(s.prescriber));

    b.append("\n");

    // is a physical version has the same authority as the electronic one?
    b.append("\nAutorité de la version électronique ? : ").append(nvlb(s.electronicVersionHasAuthority));

    if (s.reasons != null && s.reasons.size() > 0 && !"N/A".equals(s.reasons.get(0).otherIndicationText))
    {
      b.append("\n");

      /** reasons or indications of the prescription fulfillment or filling. */
      b.append("\nIntentions thérapeutiques : ").append(reasons(s.reasons));
    }

    b.append("\n");

    b.append("\nMédicament : ").append(medication(s.medication));

    b.append("\nQuantité totale : ").append(nvl(s.supplyRequestQuantity));

    b.append("\nInstructions : ").append(nvl(s.dosageText));

    b.append("\n");

    if (s.supplyRequestLocation != null)
    {
      /** The location where the supply requests occurs. */
      b.append("\nLieu de ramassage : ").append(formatLocation(s.supplyRequestLocation));

      if (s.supplyRequestSubstitutionConditionCode != null)
      {
        /** may be empty. */
        b.append("\nCondition de substitution du lieu de ramassage : ").append(formatCode(s.supplyRequestSubstitutionConditionCode));
      }
    }

    if (s.refusalsToFill != null && s.refusalsToFill.size() > 0)
    {
      /** The refusals to fill list. */
      b.append("\nRefus de d'élivrance : ").append(refusal(s.refusalsToFill));
    }

    /** Indicates that the prescription contains one or many issue events. */
    b.append("\nContient des événements ? : ").append(nvlb(s.hasIssues));

    /** Indicates that the prescription contains one or many annotations. */
    b.append("\nContient des annotations ? : ").append(nvlb(s.hasAnnotations));

    return b.toString();
  }

  /**
   * Joins code, name and address parts with ", ". Code and name go through nvl, so null becomes an
   * empty string; address parts are passed as they are. A null location gives "".
   */
  public static String formatLocation(final ILocation location)
  {
    if (location == null) return "";

    final JoinList list = new JoinList(", ");
    list.setTrim(true);
    list.add(nvl(location.getCode()));
    list.add(nvl(location.getName()));

    final Address address = location.getAddress();
    if (address != null)
    {
      list.add(address.street);
      list.add(address.city);
      list.add(address.state);
      list.add(address.country);
      list.add(address.postalCode);
      list.add(address.telecom);
    }
    return list.toString();

  }

  private static String medication(final Medication m)
  {
    final StringBuilder s = new StringBuilder();
    if (m == null) return "";
    /** The medication captured at the moment of the prescription. */
    s.append(m.name == null ? "" : m.name);
    // Each ingredient line ends with a marker: a null drugDoesNotContains prints "(peut
    // contenir)", TRUE prints "(ne contient pas)", and FALSE prints nothing.
    if (m.ingredients != null)
    {
      for (final Ingredient i : m.ingredients)
      {
        /** A drug product ingredient. */
        s.append("\n\tIngrédient " + (i.code == null ? "" : i.code + " ")).append(i.name).append(" " + (i.quantity == null ? "" : i.quantity)).append(i.referenceProtocolId == null ? "" : " " + i.referenceProtocolId)
            .append(i.drugDoesNotContains == null ? "(peut contenir)" : i.drugDoesNotContains.booleanValue() ? "(ne contient pas)" : "");
      }
    }
    return s.toString();
  }

  /**
   * A null list gives "". Each refusal takes one tabbed line, followed by its reasons indented one
   * tab deeper.
   */
  private static String refusal(final List<Refusal> list)
  {
    if (list == null) return "";

    final StringBuilder b = new StringBuilder(100);

    for (final Refusal r : list)
    {
      /** The list of refusal to fill. */
      b.append("\n\tRefus - ").append("Date : ").append(nvlt(r.date)).append(", Auteur : ").append(formatAuthor(r.author)).append(", Lieu : ").append(formatLocation(r.location)).append(", Raisons : ").append(refusalReason(r.reasons));
    }

    return b.toString();
  }

  /**
   * The set must not be null. Because it is a HashSet, the reasons print in no fixed order.
   */
  private static String refusalReason(final HashSet<RefusalReason> list)
  {
    final StringBuilder b = new StringBuilder();
    for (final RefusalReason r : list)
    {
      /** The reason for refusal. */
      b.append("\n\t\t").append(formatCode(r.code) + " - " + nvl(r.text));
    }
    return b.toString();
  }

  /**
   * Null entries and "N/A" texts are skipped. A priority, when present, prefixes the text, as in
   * "1. ".
   */
  private static String reasons(final List<TherapeuticIntent> list)
  {
    final StringBuilder b = new StringBuilder();
    for (final TherapeuticIntent reason : list)
    {
      if (reason == null || "N/A".equals(reason.otherIndicationText)) continue;
      b.append("\n\t");
      if (reason.priority != null)
      {
        b.append(reason.priority).append(". ");
      }
      b.append(reason.otherIndicationText);
    }
    return b.toString();
  }

  /**
   * A null list gives "". The language code, when present, is shown in parentheses before the
   * text.
   */
  private static String annotations(final ArrayList<Annotation> annotations)
  {
    final StringBuilder b = new StringBuilder();
    if (annotations != null)
    {
      for (final Annotation a : annotations)
      {
        b.append("\n\tA - ");
        b.append("Date : ").append(nvlt(a.time));
        b.append(", Auteur : ").append(formatAuthor(a.author));
        b.append(", Texte : ");
        if (a.languageCode != null && a.languageCode.code != null)
        {
          b.append("(").append(a.languageCode.code).append(") ");
        }
        b.append(nvl(a.text));
      }
    }
    return b.toString();
  }

  private static String issues(final ArrayList<DetectedIssueEvent> detectedIssueEvents)
  {
    final StringBuilder b = new StringBuilder();
    if (detectedIssueEvents != null)
    {
      for (final DetectedIssueEvent a : detectedIssueEvents)
      {
        // Each event is rendered through its own toString.
        b.append("\n\tE - ").append(a.toString());
      }
    }
    return b.toString();
  }

  /**
   * Null gives ""; otherwise the value is formatted by DateUtil.ttoc.
   */
  public static String nvlt(final Long s)
  {
    return (s == null ? "" : DateUtil.ttoc(s.longValue()));
  }

  /**
   * Null gives ""; otherwise the value is formatted by DateUtil.dtoc.
   */
  public static String nvld(final Long s)
  {
    return (s == null ? "" : DateUtil.dtoc(s.longValue()));
  }

  /**
   * Null and false both print "non"; only TRUE prints "oui".
   */
  public static String nvlb(final Boolean s)
  {
    return (Boolean.TRUE.equals(s) ? "oui" : "non");
  }

  /**
   * Strings and Longs go to their typed overloads with "" as the default. Any other value uses
   * toString, and null gives "".
   */
  public static String nvl(final Object s)
  {
    if (s instanceof String)
      return nvl((String) s, "");
    else if (s instanceof Long)
      return nvl((Long) s, "");
    else if (s == null) return "";
    return s.toString();
  }

  public static String nvl(final String s, final String df)
  {
    return (s == null ? df : s);
  }

  public static String nvl(final Long s, final String df)
  {
    return (s == null ? df : String.valueOf(s));
  }

  /**
   * Text is preferred over the raw code. A blank value counts as missing, so a code with both
   * fields blank gives "".
   */
  public static String formatCode(final Code code)
  {
    if (code == null) return "";
    if (!StringUtils.isBlank(code.text)) return code.text;
    if (!StringUtils.isBlank(code.code)) return code.code;
    return "";
  }

}
