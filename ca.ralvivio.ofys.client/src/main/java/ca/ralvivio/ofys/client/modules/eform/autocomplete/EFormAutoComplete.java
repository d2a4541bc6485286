/*
 * Fills a map of eform properties. For each key, autoComplete finds the first registered
 * AutoComplete whose toComplete accepts the key and overwrites the value with its text; otherwise
 * it tries the first accepting IComplexAutoComplete, which gets the whole map to edit. Subclasses
 * call initAutoCompleteList to reset the lists and load the patient, professional and supervisor,
 * and then register autocompleters; setProperties must be called before autoComplete. The OnTheFly
 * fields hold patient data that is loaded on first use and then shared by all autocompleters.
 */
package ca.ralvivio.ofys.client.modules.eform.autocomplete;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.modules.eform.autocomplete.input.ICrds;
import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.XPerson;
import ca.ralvivio.ofys.data.middle.dataobjects.XProfessionnal;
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
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPatient;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.PreviousLabResults;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.core.runtime.Platform;

public abstract class EFormAutoComplete {
	protected static final Logger logger = Logger.getLogger(EFormAutoComplete.class.getName());
	public XPatient patient;
	public XProfessionnal professionnal;
	public XBaseProfessionnal superviseur;
	/**
	 * Keys are the names to complete; autoComplete replaces the values of matched keys with
	 * strings.
	 */
	public Map<String, Object> properties;
	
	/**
	 * Order matters, because findAutoComplete returns the first entry that accepts a key.
	 */
	public ArrayList<AutoComplete> autoCompletes;
	/**
	 * Consulted only for keys with no matching simple autocompleter, or whose simple autocompleter
	 * threw.
	 */
	public ArrayList<IComplexAutoComplete> complexAutoCompletes;

	/**
	 * Each lazily loaded value is computed at most once per instance, so several autocompleters
	 * needing the same data cause a single load.
	 */
	public OnTheFly<HashMap<String, Integer>> creatinine;
	public OnTheFly<List<PreviousLabResults>> rnis;
	public OnTheFly<List<PreviousLabResults>> creatinines;
	public OnTheFly<List<PreviousLabResults>> clearance;
	public OnTheFly<List<PreviousLabResults>> ca_ionises;
	public OnTheFly<List<PreviousLabResults>> ca_totals;
	public OnTheFly<List<PreviousLabResults>> ferritines;
	public OnTheFly<List<PreviousLabResults>> glycemies;
	public OnTheFly<List<PreviousLabResults>> hbs;
	public OnTheFly<List<PreviousLabResults>> kals;
	public OnTheFly<List<PreviousLabResults>> mags;
	public OnTheFly<List<PreviousLabResults>> nats;
	public OnTheFly<List<PreviousLabResults>> seds;
	public OnTheFly<List<PreviousLabResults>> urees;
	public OnTheFly<List<PreviousLabResults>> cholt;
	public OnTheFly<List<PreviousLabResults>> hdls;
	public OnTheFly<List<PreviousLabResults>> ldls;
	public OnTheFly<XEncounter> encounter;
	public OnTheFly<List<XAllergy>> allergies;
	public OnTheFly<List<XDiagnostic>> diagnostics;
	public OnTheFly<List<XPrevent>> prevents;
	public OnTheFly<List<XBloodPressure>> bloodPressures;
	public OnTheFly<List<XFrequency>> frenquencies;
	public OnTheFly<List<XDocuments>> documents;
	public OnTheFly<List<XCustomMeasure>> customMeasures;
	public OnTheFly<List<XImmunization>> immunizations;
	public OnTheFly<List<XIntervention>> interventions;
	public OnTheFly<List<XLifeHabit>> lifeHabits;
	public OnTheFly<List<XMeasurement>> measurements;
	public OnTheFly<List<XPlan>> plans;
	public OnTheFly<List<XRappel>> rappels;
	public OnTheFly<List<XPhysicalExamination>> physicalExaminations;
	public OnTheFly<List<XBodyTemperature>> bodyTemperatures;

	public OnTheFly<List<XPatientIdentifier>> patientIdentifiers;
	public OnTheFly<List<XPrescription>> prescriptions;

	public OnTheFly<List<XSite>> drugStores;
	
	protected void initAutoCompleteList() {
		autoCompletes = new ArrayList<AutoComplete>();
		complexAutoCompletes = new ArrayList<IComplexAutoComplete>();

		patient = getXPatient();
		// Professional and supervisor come from the session only when they are not already set, so
		// values set beforehand are kept.
		if (professionnal == null) {
			professionnal = Application.get().getPersonPluginController().getSessionXProfessionnal();
		}
		if (superviseur == null) {
			superviseur = Application.get().getPersonPluginController().getSessionSuperviseur();
		}
	}
	
	private void complete(String key, Object value) {
		// A null result is stored as an empty string, and every value written here is a String.
		if (value == null)
			value = "";
		properties.put(key, String.valueOf(value));
	}
	
	private AutoComplete findAutoComplete(String key) {
		// The first match wins, so a broad prefix or suffix autocompleter registered early hides a
		// more specific one registered later.
		for (AutoComplete auto : autoCompletes) {
			if (auto.toComplete(key)) {
				return auto;
			}
		}
		return null;
	}
	
	private IComplexAutoComplete findComplexAutoComplete(String key) {
		for (IComplexAutoComplete auto : complexAutoCompletes) {
			if (auto.toComplete(key)) {
				return auto;
			}
		}
		return null;
	}
	
	public static XContactInformation findFirstContact(XPerson person, List<Integer> contactTypes, XContactInformation... excluding) {
		XContactInformation contact = null;
		for (XContactInformation c : person.getLstContactInformation()) {
			// A contact must have a type in contactTypes and must not equal any of excluding; with
			// no excluding arguments only the type is checked. Returns null when none fits.
			if (contactTypes.contains(c.getTypeContact()) && !ArrayUtils.contains(excluding, c)) {
				contact = c;
				break;
			}
		}
		return contact;
	}

	public static XContactInformation findExactSequenceContact(XPatient patient, List<Integer> contactTypes, int sequenceNumber) {
		XContactInformation contact = null;
		// Counts only contacts of the listed types, starting at 1: with types [home] and contacts
		// home A, work B, home C, sequence 2 returns C. A sequence below 1 or beyond the count
		// gives null.
		int i = 1;
		for (XContactInformation c : patient.getLstContactInformation()) {
			if (!contactTypes.contains(c.getTypeContact())) {
				continue;
			}
			if (sequenceNumber == i) {
				contact = c;
				break;
			}
			i++;
		}
		return contact;
	}
	
	protected XPatient getXPatient() {
		XPatient pat;
		if (patient != null) {
			pat = patient;
		} else {
			// Outside a running Eclipse platform the current patient is not requested, and null is
			// returned.
			if (!Platform.isRunning())
				return null;
			pat = Application.get().getPersonPluginController().getCurrentPatient();
		}
		return pat;
	}
	
	public IPatient getPatient() {
		return patient;
	}
	
	public void setPatient(XPatient patient) {
		this.patient = patient;
	}
	
	public XProfessionnal getProfessionnal() {
		return professionnal;
	}
	
	public void setProfessionnal(XProfessionnal professionnal) {
		this.professionnal = professionnal;
	}
	
	public Map<String, Object> getProperties() {
		return properties;
	}

	public void setProperties(Map<String, Object> properties) {
		this.properties = properties;
	}
	
	public void autoComplete() {
		// The loop below reads and writes this map, so it must be set first.
		if (properties == null)
			throw new IllegalStateException("properties not been setted");

		long l1 = System.currentTimeMillis();
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, "* * * START * * * autoComplete time");
		// Iterates a copy of the keys because complex autocompleters receive the map itself and
		// may add or remove entries during the loop.
		for (String key : new ArrayList<String>(properties.keySet())) {
			try {
				AutoComplete ac = findAutoComplete(key);
				if (ac != null) {
					// ICrds autocompleters return parts: a single part is written alone, exactly
					// two are joined, and any other count keeps only the first. A null array
					// leaves the key's value unchanged.
					if (ac instanceof ICrds) {
						String []crds = ((ICrds) ac).completeCrds();
						if (crds != null) {
							// the two CRDS parts are joined with a dotless i separator
							complete(key, crds[0] + (crds.length == 2 ? "\u0131" + crds[1] : ""));
						}
					} else {
						complete(key, ac.complete());
					}
					// Skips the complex lookup once a simple autocompleter has handled the key; if
					// it threw, control falls through to the complex lookup below.
					continue;
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to complete eform autocomplete field " + key + ". This is not a blocking error.", e);
			}
			try {
				IComplexAutoComplete ac = findComplexAutoComplete(key);
				if (ac != null) {
					ac.complete(properties);
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, "Failed to complete eform autocomplete field " + key + ". This is not a blocking error.", e);
			}
		}
		long l2 = System.currentTimeMillis();
		if (logger.isLoggable(Level.INFO))
			logger.log(Level.INFO, "* * * END * * * autoComplete time : " + (l2 - l1) + " ns * * * * *");
	}
	
	/**
	 * Inner class, so each instance belongs to one EFormAutoComplete; subclasses supply
	 * loadObject.
	 */
	public abstract class OnTheFly<E> {
		private E object = null;
		private boolean tried = false;

		public abstract E loadObject();

		public E get() {
			// tried makes a null load final: loadObject runs at most once even when it returns
			// null, and later calls return null without retrying.
			if (object == null && !tried) {
				tried = true;
				object = loadObject();
			}
			return object;
		}
	}
	
	/**
	 * Right-pads with spaces up to l characters and returns longer strings as they are: ("ab", 4)
	 * gives "ab  ".
	 */
	protected static String normalizedString(String s, int l) {
		while (s.length() < l) 
			s = s + " ";
		return s;
	}
	
	protected static String valueOf(Object o) {
		if (o == null)
			return "";
		// Null becomes an empty string; any other value becomes its toString with surrounding
		// whitespace trimmed.
		return StringUtils.defaultString(o.toString()).trim();
	}
	
	protected static Integer getAgeAtASpecificDate(LocalDate birthdate, LocalDate base) {
		// base is required, and its absence throws NullPointerException naming it; a missing
		// birthdate just yields null.
		if (base == null)
			throw new NullPointerException("base");
		if (birthdate == null)
			return null;
		LocalDate today = base;
        // For someone born in June and a base in March 24 years later, this gives 24. The birthday
        // in base's year has not come yet, so the result drops to 23.
        int age = today.year - birthdate.year;
        if (today.before(birthdate.withYear(today.year))) {
          age--;
        }
        return age;
	}
}
