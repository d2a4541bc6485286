/*
 * Contract for a drug reference service. It covers lookups by DIN, ATC codes and AHFS therapeutic
 * classes, drug searches, interaction and allergy warnings, pediatric and renal dosing data, and
 * recording of saved prescriptions. Results come mostly as generic maps and vectors rather than
 * typed objects. The interface also provides a shared logger and two default endpoint constants.
 */
package ca.ralvivio.rxdrugref;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.AHFS;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Logger;

public interface IRxDrugRefAccessor {
	
	/**
	 * Interface fields are implicitly public static final, so every implementation shares this
	 * logger.
	 */
	static final Logger logger = Logger.getLogger("ca.ralvivio.rxdrugref");

	final static String DEFAULT_DRUG_REF2_URL = "https://www.rxservice.example/drugref2/DrugrefService";
	final static String DEFAULT_MY_DRUG_REF_URL = "https://mydrugref.org/backend/api";

	public Map<String, Object> getByDin(String din);

	public DIN getDinByDin(String din);
	
	public Set<String> getAhfsFromDin(Integer din);

	public Vector<Map<String, Object>> getPedDosingInformation(String drugName, String strength);

	/**
	 * Overloaded with a List form below; a call passing a value typed as both Set and List would
	 * be ambiguous.
	 */
	public List<String> getAtcsFromDins(Set<String> dins);

	public List<Map<String, Object>> getInteractions(List<String> atcs);

	public Vector<Map<String, Object>> listTeneursForIngredient(String searchStr, String commercialName);

	/**
	 * searchInType limits which element categories the name is matched against.
	 */
	public List<RxElement> searchElements(String name, Set<SEARCH_ELEMENT_TYPECODE> searchInType);

	/**
	 * age, sexe, isBlack, weight, sCr and dxCim10 are the patient values the renal dosing lookup
	 * is computed from.
	 */
	public List<Map<Integer, Object>> getRenalDosingInformation(String din_or_atc, int age, String sexe, boolean isBlack, double weight, double sCr, String dxCim10);

	public List<String> getAtcsFromDins(List<String> dins);

	public List<Map<String, Object>> getAllergyWarnings(String drugs, List<RxElement> allergies);

	public Map<String, Object> getDrug(String code);

	public Vector<Map<String, Object>> getDrugsFromTherapeuticClass(String name);

	public Vector<Map<String, Object>> searchDrugs(String searchStr);

	public List<XDrugStrength> findDrugs(String name);
	
	/**
	 * The arguments correspond to the fields of RxPrescribed, apart from its date.
	 */
	public void putSavedPrescription(Integer din, String posologie, String frequence, Integer jrs, Integer qte, Integer repetator);
	
	/**
	 * Result keyed by the requested class ids.
	 */
	public Map<String, List<RxTC>> getTherapeuticClassFromDrugs(List<String> drugClasseIds);

	public List<AHFS> listClassAHFS_an();
	
	public List<AHFS> listClassAHFS_fr();

	/**
	 * Batch form of getAhfsFromDin, keyed by DIN.
	 */
	public Map<Integer, Set<String>> getAhfsFromDins(Collection<Integer> mapDins);
	
	public List<DIN> findDins(String name);
	
	public void validThatDrugRefServerIsAccessible();

	public List<Map<String, Object>> getTreatments(String treatment);
	
	
}
