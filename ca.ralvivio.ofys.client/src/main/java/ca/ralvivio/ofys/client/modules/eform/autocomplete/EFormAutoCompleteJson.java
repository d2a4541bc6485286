/*
 * Collects a patient's lab results, encounter records, identifiers, prescriptions and drug-store
 * sites for electronic-form autocompletion, wrapping each query in an OnTheFly object whose
 * loadObject body performs the data-access call. The constructor stores the patient, registers the
 * autocomplete providers through initAutoCompleteList, and then assigns the OnTheFly fields; each
 * provider receives this object so it can later read those fields. Most loaders share one pattern:
 * call an accessor with the patient id, check the ReturnObject payload type, cast it, and on any
 * exception log a warning and return null. The clearance loader instead derives its value from the
 * creatinines loader and the patient's birth date, gender and race, using MedCalc.MDRD.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterAllergyListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterBloodPressureListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterBodyTemperaturesListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterCustomMeasuresListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterDiagnosticListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterDocumentsListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterFrequencyListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterImmunizationsListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterInterventionsListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterLifeHabitsListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterMeasurementsListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPhysicalExaminationsListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPlansListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPrescriptionListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterPreventListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.EncounterRappelsListAJsonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboCalciumIoniseListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboCalciumTotalListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboCholHdlListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboCholLdlListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboCholTotalListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboClairanceListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboCreatinineListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboFerritineListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboGlycemieListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboHbListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboKaliemieListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboMagnesiumListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboNatremieListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboRniListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboSedimentationListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.LaboUreeListAJSonAC;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.PatientIdentifierListAJsonAC;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XAllergy;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBloodPressure;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XBodyTemperature;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XCustomMeasure;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDiagnostic;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XDocuments;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounter;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XFrequency;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XImmunization;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XIntervention;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XLifeHabit;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XMeasurement;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPhysicalExamination;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPlan;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XPrevent;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XRappel;
import ca.ralvivio.ofys.data.middle.dataobjects.identifiers.XPatientIdentifier;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.MedCalc;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.site.SiteAddedAs;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.ofys.util.math.NumberUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.lang3.time.DateUtils;

/**
 * Abstract, so a subclass supplies whatever EFormAutoComplete still leaves abstract. The fields
 * assigned in the constructor (patient, creatinine, rnis and the rest), the logger and the
 * autoCompletes list are not declared in this class and so come from the superclass chain. The
 * class's behaviour consists of one constructor that wires up loaders and one override that
 * registers the providers reading them.
 */
public abstract class EFormAutoCompleteJson extends EFormAutoComplete {
    /**
     * The order of steps matters. Patient is set first because the providers and every loader read
     * it through EFormAutoCompleteJson.this.patient. Providers are created before any OnTheFly
     * field is assigned, so a provider constructor that read those fields would not yet see the
     * loaders built below.
     */
    public EFormAutoCompleteJson(XPatient patient) {
        this.patient = patient;
        // This is the overridden method further down. Calling it here means the provider list is
        // filled as part of construction, before any loader exists.
        initAutoCompleteList();
        // Unlike the list loaders, this one asks the lab accessor to compute a creatinine
        // clearance and expects a HashMap from String keys to Integer values. It is separate from
        // the clearance loader below, which computes its own value locally.
        this.creatinine = new OnTheFly<HashMap<String, Integer>>() {

            @SuppressWarnings("unchecked")
            @Override
            public HashMap<String, Integer> loadObject() {
                try {
                    // The patient id is read from the enclosing instance, so a null patient throws
                    // here, and the catch below turns that into a logged warning and a null
                    // result.
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().computePatientCreatinineClearance(EFormAutoCompleteJson.this.patient.getId());
                    // instanceof is false for null, so this single test covers both a missing
                    // payload and one of the wrong type.
                    if (!(o.getObj() instanceof HashMap)) {
                        return null;
                    }

                    // The cast checks only HashMap, not its key and value types, which is why the
                    // unchecked warning is suppressed. Mismatched entries would surface only when
                    // a caller reads them.
                    return (HashMap<String, Integer>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Fetches the patient's results for the "~~ZCREA" lab code. The clearance loader depends
        // on this list and uses only its first element, so the accessor's ordering decides which
        // result feeds the calculation.
        this.creatinines = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZCREA");
                    // The explicit null test duplicates what instanceof already rejects; either
                    // way a null or non-List payload yields null rather than an empty list.
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    // The list is returned as the accessor supplied it, with no filtering or
                    // sorting here.
                    return (List<PreviousLabResults>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Builds a one-element list holding a clearance computed locally from the first creatinine
        // result. It returns null whenever an input is missing or unusable, so callers never
        // receive an empty list from it.
        this.clearance = new OnTheFly<List<PreviousLabResults>>() {
            @Override
            public List<PreviousLabResults> loadObject() {
                PreviousLabResults labResult = null;
                // Reads the creatinines loader through get(), so this computation relies on that
                // loader's lab query and inherits its null on failure or absence.
                List<PreviousLabResults> creats = creatinines.get();
                if (creats != null && (!creats.isEmpty())) {
                    PreviousLabResults creat = creats.get(0);
                    // Only a non-null first result whose value NumberUtils.isNumber accepts
                    // reaches the parse below; any other first entry ends the computation with a
                    // null result.
                    if (creat != null && NumberUtils.isNumber(creat.getVal())) {
                        // The value is parsed as a double and then truncated toward zero rather
                        // than rounded: "87.9" becomes 87. MDRD therefore always receives a whole
                        // number.
                        int creatinineVal = new Double(Double.parseDouble(creat.getVal())).intValue();
                        Double clearance = null;
                        // The patient comes from getPatient() here, not from the patient field
                        // read by the other loaders; a null patient skips the calculation.
                        IPatient p = EFormAutoCompleteJson.this.getPatient();
                        if (p != null) {
                            // Age is measured at the result's date when that date parses,
                            // otherwise at today's date. An older creatinine value is thus paired
                            // with the patient's age at the time of the test.
                            LocalDate valDate = LocalDate.today();
                            if (creat.getDate() != null) {
                                try {
                                    // Two date formats are tried, one with dash separators and one
                                    // with slash separators. Text in any other form throws, and
                                    // the empty catch leaves valDate at today. A null from
                                    // parseDate would set valDate to null, which is then passed to
                                    // getAgeAtASpecificDate as is.
                                    Date date = DateUtils.parseDate(creat.getDate(), new String[]{"yyyy-MM-dd", "yyyy/MM/dd"});
                                    valDate = date == null ? null : LocalDate.fromTimeInMillisLOCAL(date.getTime());
                                } catch (Exception e) {
                                    // unparsable date: keep today's date
                                }
                            }
                            // A null age, a null gender or INCONNU leaves labResult null, so the
                            // loader returns null instead of a value computed from incomplete
                            // demographics.
                            Integer age = EFormAutoComplete.getAgeAtASpecificDate(p.getBirthDate(), valDate);
                            XPerson.Gender gender = XPerson.Gender.from(p.getGender());
                            Short race = p.getRace();
                            if (age != null && gender != null && gender != XPerson.Gender.INCONNU) {
                                // MDRD receives 1 for FEMININ and 0 for every other known gender.
                                // A race value of 2 is the only one that sets isBlack, and a null
                                // race counts as false.
                                int sex = gender == XPerson.Gender.FEMININ ? 1 : 0;
                                boolean isBlack = race != null && race == 2;
                                clearance = MedCalc.MDRD(sex, age, isBlack, creatinineVal);
                                // String.format uses the default locale, which can print a comma
                                // as decimal separator, and the replace always yields a dot. For
                                // example, 63.456 formats as "63,46" and ends as "63.46". The new
                                // result keeps the creatinine's original date string and passes an
                                // empty string as third argument; a null clearance passes null to
                                // valueOf.
                                labResult = new PreviousLabResults(creat.getDate(), EFormAutoComplete.valueOf(clearance == null ? null : String.format("%.2f", clearance).replace(',', '.')), "");
                            }
                        }
                    }
                }
                // Wraps the single computed result in a fresh list. With no result, null is
                // returned, matching the other lab loaders' convention for missing data.
                if (labResult != null) {
                    List<PreviousLabResults> prevLabResult = new ArrayList<PreviousLabResults>();
                    prevLabResult.add(labResult);
                    return prevLabResult;
                }
                return null;
            }
        };
        // Same fetch pattern as creatinines, differing only in the "~~WINR" code and the field it
        // fills. Each lab loader below follows this template, so a change to the checks or the
        // logging must be repeated in every copy.
        this.rnis = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~WINR");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    // Returned unmodified. Providers reading this field must accept null for both
                    // a missing payload and a failed query.
                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZCAI" code with the same null and type checks and the same
        // swallow-and-log handling.
        this.ca_ionises = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZCAI");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZCA" code. This string is a prefix of "~~ZCAI" and "~~ZCREA";
        // whether the accessor matches codes exactly is decided outside this class, so this loader
        // passes the string unchanged.
        this.ca_totals = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZCA");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZFERR" code; a non-List payload or any exception yields null.
        this.ferritines = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZFERR");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZGLU" code under the same template; nothing here limits how
        // many results the list holds.
        this.glycemies = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZGLU");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZHB" code with the same handling as the other lab loaders.
        this.hbs = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZHB");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZK" code; the list is cast without checking element types,
        // like every lab loader here.
        this.kals = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZK");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~MG" code, the one lab code here without the Z or Y letter
        // that follows the tildes in the others; it is passed through unchanged.
        this.mags = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~MG");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZNA" code under the same template.
        this.nats = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZNA");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~YSEDI" code; failures are logged at WARNING and produce null.
        this.seds = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~YSEDI");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZUREE" code with the shared null and type checks.
        this.urees = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZUREE");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the creatinine for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZCHOL" code; its warning names this specific query, unlike
        // the shared text used by the earlier lab loaders.
        this.cholt = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZCHOL");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the CHOL TOTAL for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZHDL" code, logging a query-specific warning on failure.
        this.hdls = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZHDL");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the HDL CHOL for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches results for the "~~ZLDL" code, the last of the lab-code loaders; the loaders
        // after it query the patient and encounter accessors instead.
        this.ldls = new OnTheFly<List<PreviousLabResults>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<PreviousLabResults> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getLaboResultsAccessor().getPatientLastSpecificResults(EFormAutoCompleteJson.this.patient.getId(), "~~ZLDL");
                    if (o.getObj() == null || (!(o.getObj() instanceof List))) {
                        return null;
                    }

                    List<PreviousLabResults> prevLabResult = (List<PreviousLabResults>) o.getObj();
                    return prevLabResult;
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the LDL CHOL for autocompleteEform.", e);
                }
                return null;
            }
        };


        // Uses the patient accessor rather than the lab or encounter accessor. As with the other
        // loaders, a non-List payload, including null, yields null.
        this.patientIdentifiers = new OnTheFly<List<XPatientIdentifier>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XPatientIdentifier> loadObject() {
                try {
                    // Only the patient id is passed, so identifiers are looked up fresh from the
                    // accessor rather than read from the patient object held here.
                    ReturnObject o = Application.get().getDataAccessors().getPatientAccessor().findPatientIdentifiers(EFormAutoCompleteJson.this.patient.getId());
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XPatientIdentifier>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the identifier for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Prescriptions come from the encounter accessor, called with the same true second
        // argument as the other find...ByPatient queries below.
        this.prescriptions = new OnTheFly<List<XPrescription>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XPrescription> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findPrescriptionsByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XPrescription>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the identifier for autocompleteEform.", e);
                }
                return null;
            }
        };

        // The only loader that yields a single object rather than a list: the patient's most
        // recent encounter as chosen by the accessor, or null when the payload is not an
        // XEncounter.
        this.encounter = new OnTheFly<XEncounter>() {
            @Override
            public XEncounter loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().getMostRecentEncounterByPatient(EFormAutoCompleteJson.this.patient.getId());
                    // The instanceof test also rejects a null payload, so a patient with no
                    // encounter produces null here without an exception.
                    if (!(o.getObj() instanceof XEncounter)) {
                        return null;
                    }

                    return (XEncounter) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the encounter for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Allergies and intolerances are fetched together in one accessor call; the loader does
        // not separate them.
        this.allergies = new OnTheFly<List<XAllergy>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XAllergy> loadObject() {
                try {
                    // The second argument true is the same for every find...ByPatient call in this
                    // constructor, so all these encounter loaders query with the same option.
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findAllergyAndIntoleranceByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XAllergy>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Body temperatures, fetched with the shared encounter-loader pattern: a non-List payload
        // or an exception gives null.
        this.bodyTemperatures = new OnTheFly<List<XBodyTemperature>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XBodyTemperature> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findBodyTemperatureByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XBodyTemperature>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Diagnostics for the patient, returned as the accessor supplied them.
        this.diagnostics = new OnTheFly<List<XDiagnostic>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XDiagnostic> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findDiagnosticByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XDiagnostic>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Fetches XPrevent records with the same type check and error handling as its neighbours.
        this.prevents = new OnTheFly<List<XPrevent>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XPrevent> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findPreventByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XPrevent>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };
        // Blood pressure records, returned unfiltered; any selection of which readings to show is
        // left to the provider that reads this field.
        this.bloodPressures = new OnTheFly<List<XBloodPressure>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XBloodPressure> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findBloodPressureByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XBloodPressure>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Frequency records; the field name frenquencies is used as it stands, and providers reach
        // this loader through that name.
        this.frenquencies = new OnTheFly<List<XFrequency>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XFrequency> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findFrequencyByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XFrequency>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Document records for the patient, fetched through the encounter accessor.
        this.documents = new OnTheFly<List<XDocuments>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XDocuments> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findDocumentsByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XDocuments>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Custom measures, under the same fetch, cast and log-and-null pattern.
        this.customMeasures = new OnTheFly<List<XCustomMeasure>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XCustomMeasure> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findCustomMeasureByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XCustomMeasure>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Immunization records; as with the others, an exception is logged at WARNING and the
        // loader returns null.
        this.immunizations = new OnTheFly<List<XImmunization>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XImmunization> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findImmunizationByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XImmunization>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Intervention records for the patient under the shared encounter-loader template.
        this.interventions = new OnTheFly<List<XIntervention>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XIntervention> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findInterventionByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XIntervention>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };


        // Life-habit records, fetched and cast the same way as the other encounter lists.
        this.lifeHabits = new OnTheFly<List<XLifeHabit>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XLifeHabit> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findLifeHabitByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XLifeHabit>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Measurement records; these are distinct from the custom measures loaded above and come
        // from a separate accessor method.
        this.measurements = new OnTheFly<List<XMeasurement>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XMeasurement> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findMeasurementByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XMeasurement>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Plan records for the patient, returned as supplied.
        this.plans = new OnTheFly<List<XPlan>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XPlan> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findPlanByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XPlan>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Fetches XRappel records with the same checks and error handling.
        this.rappels = new OnTheFly<List<XRappel>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XRappel> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findRappelByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XRappel>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Physical examination records, the last accessor-backed loader; the drug-store loader
        // after it works from data already on the patient object.
        this.physicalExaminations = new OnTheFly<List<XPhysicalExamination>>() {
            @SuppressWarnings("unchecked")
            @Override
            public List<XPhysicalExamination> loadObject() {
                try {
                    ReturnObject o = Application.get().getDataAccessors().getEncounterAccessor().findPhysicalExaminationByPatient(EFormAutoCompleteJson.this.patient.getId(), true);
                    if (!(o.getObj() instanceof List)) {
                        return null;
                    }

                    return (List<XPhysicalExamination>) o.getObj();
                } catch (Exception e) {
                    logger.log(Level.WARNING, "unable to get the allergies for autocompleteEform.", e);
                }
                return null;
            }
        };

        // Works from the patient object already held rather than a data-access query: it keeps
        // only site links marked DRUG_STORE and resolves each one through the site plugin
        // controller.
        this.drugStores = new OnTheFly<List<XSite>>() {
            @Override
            public List<XSite> loadObject() {
                // A null site list yields null, while a list without drug stores yields an empty
                // list, so callers must handle both results.
                IEditableDataObjectList<XPersonSite> lstSites = EFormAutoCompleteJson.this.patient.getLstSites();
                if (lstSites != null) {
                    // The capacity is the total site count, an upper bound because entries not
                    // marked DRUG_STORE are skipped.
                    ArrayList<XSite> list = new ArrayList<XSite>(lstSites.size());
                    for (XPersonSite ps : lstSites) {
                        if (ps.addedAs != SiteAddedAs.DRUG_STORE) {
                            continue;
                        }
                        // Sites the controller cannot resolve are dropped without notice. There is
                        // no try/catch in this loader, so an exception from getSite, or from
                        // reading the patient's sites, propagates out of loadObject instead of
                        // becoming null.
                        XSite site = Application.get().getSitePluginController().getSite(ps.idSite);
                        if (site != null) {
                            list.add(site);
                        }
                    }
                    return list;
                }
                return null;
            }
        };
    }

    /**
     * Runs from the constructor before any OnTheFly field is assigned. Calling super first keeps
     * the superclass's providers ahead of the ones appended here.
     */
    @Override
    protected void initAutoCompleteList() {
        super.initAutoCompleteList();
        // Each provider receives this object and reaches the loaders above through it, so it must
        // only read them after construction has finished. Providers are appended in the order
        // shown, with the clearance provider last.
        autoCompletes.add(new PatientIdentifierListAJsonAC(this));
        autoCompletes.add(new EncounterAllergyListAJsonAC(this));
        autoCompletes.add(new EncounterBloodPressureListAJsonAC(this));
        autoCompletes.add(new EncounterBodyTemperaturesListAJsonAC(this));
        autoCompletes.add(new EncounterCustomMeasuresListAJsonAC(this));
        autoCompletes.add(new EncounterDiagnosticListAJsonAC(this));
        autoCompletes.add(new EncounterDocumentsListAJsonAC(this));
        autoCompletes.add(new EncounterFrequencyListAJsonAC(this));
        autoCompletes.add(new EncounterImmunizationsListAJsonAC(this));
        autoCompletes.add(new EncounterInterventionsListAJsonAC(this));
        autoCompletes.add(new EncounterLifeHabitsListAJsonAC(this));
        autoCompletes.add(new EncounterMeasurementsListAJsonAC(this));
        autoCompletes.add(new EncounterPhysicalExaminationsListAJsonAC(this));
        autoCompletes.add(new EncounterPlansListAJsonAC(this));
        autoCompletes.add(new EncounterPrescriptionListAJsonAC(this));
        autoCompletes.add(new EncounterPreventListAJsonAC(this));
        autoCompletes.add(new EncounterRappelsListAJsonAC(this));
        autoCompletes.add(new LaboCalciumIoniseListAJSonAC(this));
        autoCompletes.add(new LaboCalciumTotalListAJSonAC(this));
        autoCompletes.add(new LaboCreatinineListAJSonAC(this));
        autoCompletes.add(new LaboFerritineListAJSonAC(this));
        autoCompletes.add(new LaboGlycemieListAJSonAC(this));
        autoCompletes.add(new LaboHbListAJSonAC(this));
        autoCompletes.add(new LaboKaliemieListAJSonAC(this));
        autoCompletes.add(new LaboMagnesiumListAJSonAC(this));
        autoCompletes.add(new LaboNatremieListAJSonAC(this));
        autoCompletes.add(new LaboRniListAJSonAC(this));
        autoCompletes.add(new LaboSedimentationListAJSonAC(this));
        autoCompletes.add(new LaboUreeListAJSonAC(this));
        autoCompletes.add(new LaboCholTotalListAJSonAC(this));
        autoCompletes.add(new LaboCholHdlListAJSonAC(this));
        autoCompletes.add(new LaboCholLdlListAJSonAC(this));
        autoCompletes.add(new LaboClairanceListAJSonAC(this));

    }
}
