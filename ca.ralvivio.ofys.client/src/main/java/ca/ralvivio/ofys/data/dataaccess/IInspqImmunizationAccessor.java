/*
 * Declares calls in two groups. Immunization, condition and refusal calls take a record or String
 * id plus an Integer patient id, while medication, location, practitioner and value-set lookups
 * take no patient. A patient's profile is fetched through one argument object. Each call returns a
 * ReturnObject, and String ids are used throughout for fetched records.
 */
package ca.ralvivio.ofys.data.dataaccess;

import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqCondition;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunization;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationDelete;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationOverride;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationProfileArg;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqImmunizationSettoforecaststatus;
import ca.ralvivio.ofys.data.middle.dataobjects.inspq.immunization.XInspqRefusal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;

import java.util.Map;
import java.util.stream.Stream;

public interface IInspqImmunizationAccessor {
	ReturnObject patientImmunizationProfile(XInspqImmunizationProfileArg params);
	
	ReturnObject medicationGet(String id);
	
	/**
	 * Each parameter is a separate String.
	 */
	ReturnObject locationSearch(String name, String addressCity);
	ReturnObject locationGet(String id);
	
	ReturnObject practitionerSearch(String name, String role, String identifier);
	ReturnObject practitionerGet(String id);
	
	/**
	 * A Stream can be traversed only once, so each call needs its own fresh stream of String
	 * entries.
	 */
	ReturnObject valueSetGet(String domain, Stream<Map.Entry<String, String>> params);
	
	ReturnObject immunizationGet(String id, Integer patientId);
	ReturnObject immunizationAdd(XInspqImmunization immunization, Integer patientId);
	ReturnObject immunizationModify(XInspqImmunization immunization, Integer patientId);
	/**
	 * Delete and override take their own data types, not the XInspqImmunization used by add and
	 * modify.
	 */
	ReturnObject immunizationDelete(XInspqImmunizationDelete data, Integer patientId);
	ReturnObject immunizationOverride(XInspqImmunizationOverride data, Integer patientId);
	
	ReturnObject immunizationSettoforecast(XInspqImmunizationSettoforecaststatus data, Integer patientId);
	
	ReturnObject conditionGet(String id, Integer patientId);
	ReturnObject conditionAdd(XInspqCondition condition, Integer patientId);
	ReturnObject conditionModify(XInspqCondition condition, Integer patientId);
	
	/**
	 * Refusals, like conditions, offer get, add and modify but no delete here.
	 */
	ReturnObject refusalGet(String id, Integer patientId);
	ReturnObject refusalAdd(XInspqRefusal refusal, Integer patientId); 
	ReturnObject refusalModify(XInspqRefusal refusal, Integer patientId); 
}
