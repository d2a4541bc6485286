/*
 * Wraps two XML-RPC drug-reference services behind IRxDrugRefAccessor: a DrugRef2 service under
 * the configured server address and a MyDrugRef backend at a fixed endpoint. Each public method
 * builds a Vector of parameters and passes it to callDrugRef2Webservice or
 * callMyDrugRefWebservice. Those helpers run the call asynchronously, wait up to the provider's
 * timeout, and return null on a timeout or error. Callers then check the untyped result's runtime
 * type (Vector, Hashtable, Object[], XmlRpcException) and turn it into maps, strings, DIN or
 * XDrugStrength objects. The name searches chain calls: each search hit is fetched again through
 * getDrug and then converted.
 */
package ca.ralvivio.rxdrugref.impl;

import ca.ralvivio.ofys.data.dataaccess.IConnectionInfoProvider;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.AHFS;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.DIN;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.util.math.NumberUtils;
import ca.ralvivio.rxdrugref.IRxDrugRefAccessor;
import ca.ralvivio.rxdrugref.Messages;
import ca.ralvivio.rxdrugref.RxDrufRefUtils;
import ca.ralvivio.rxdrugref.RxElement;
import ca.ralvivio.rxdrugref.RxTC;
import ca.ralvivio.rxdrugref.SEARCH_ELEMENT_TYPECODE;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;

import org.apache.xmlrpc.XmlRpcClient;
import org.apache.xmlrpc.XmlRpcClientLite;
import org.apache.xmlrpc.XmlRpcException;

public class RxDrugRefAccessor implements IRxDrugRefAccessor {
	/**
	 * Queried on every request for the timeout and server address, so changes in the provider
	 * apply to the next call; the constructor guarantees it is non-null.
	 */
	private IConnectionInfoProvider connectionInfoProvider;
	/**
	 * Lazily filled by getMyDrugRefUrl on first use and reused afterwards.
	 */
	private String myDrugRefUrl;

	public RxDrugRefAccessor(IConnectionInfoProvider connectionInfoProvider) {
		// Rejecting null here makes getTimeout and getDrugRef2Url fail at construction instead of
		// deep inside a web-service call.
		if (connectionInfoProvider == null) {
			throw new NullPointerException("connectionProvider is required");
		}
		this.connectionInfoProvider = connectionInfoProvider;
	}

	private long getTimeout() {

		// Passed to TimingOutCallback as the maximum wait, in milliseconds, for each asynchronous
		// call.
		return connectionInfoProvider.get().getTimeoutInMillis();
	}

	private String getDrugRef2Url() {
		// Rebuilt on each call by appending the service path to the provider's current server
		// address.
		return connectionInfoProvider.get().getServerAddress() + "/drugref2/DrugrefService";
	}

	private String getMyDrugRefUrl() {
		// TODO is the url configurable
		if (myDrugRefUrl == null) {
			// Assigned once on the first call; later calls return the cached value.
			myDrugRefUrl = "https://mydrugref.org/backend/api";
		}
		return myDrugRefUrl;
	}

	/**
	 * Looks up one drug through get_drug_2 using a "DIN;"-prefixed key. A failed call, an
	 * XmlRpcException, an Object[] result or an empty Vector all leave the freshly created empty
	 * Hashtable as the result. getDinByDin relies on that empty map meaning "not found".
	 */
	@Override
	public Map<String, Object> getByDin(String din) {

		Object obj = null;
		Map<String, Object> drug = new Hashtable<String, Object>();
		// Call and display the response.
		try {
			Vector params = new Vector();
			// For example, din "123" is sent as the single key string "DIN;123".
			params.addElement("DIN;" + din);
			params.addElement(false);
			obj = callDrugRef2Webservice("get_drug_2", params);

		} catch (Exception e1) {
			logger.log(Level.WARNING, "", e1);
		}

		// XML-RPC returns an untyped Object, so the shape is tested at run time; Object[] results
		// are only logged and are not returned.
		if (obj == null) {
			// handled below
		} else if (obj instanceof XmlRpcException) {
			XmlRpcException xmle = (XmlRpcException) obj;
			xmle.printStackTrace();
			logger.log(Level.WARNING, "", obj);

		} else if (obj instanceof Object[]) {
			Object[] vec = (Object[]) obj;
			for (Object m : vec) {
				Map<String, Object> mm = (Map<String, Object>) m;
				debug(mm.toString());
			}

		} else if (obj instanceof Hashtable) {
			drug = (Map<String, Object>) obj;

		} else if (obj instanceof Vector) {
			// Only the first record of a Vector result is used; an empty Vector keeps the empty
			// map.
			Vector<Map<String, Object>> vector = (Vector) obj;
			if (vector.size() > 0) {
				drug = vector.get(0);
			}
		}

		return drug;
	}

	@Override
	public DIN getDinByDin(String din) {

		Map<String, Object> rxDrug = getByDin(din);
		// getByDin returns an empty map when nothing is found, so both tests are needed before
		// converting.
		if (rxDrug == null || rxDrug.isEmpty()) {
			return null;
		} else {
			return fromRxDrugToDIN2(rxDrug);
		}

	}

	/**
	 * Converts a drug record into a DIN. "name" becomes the generic name, "product" the commercial
	 * name and "regional_identifier" the DIN number. The strength comes from the optional
	 * "components" list. fromRxDrugToDIN also uses this method on records fetched through getDrug.
	 */
	private DIN fromRxDrugToDIN2(Map<String, Object> rxDrug) {
		String strength = "";

		List<Map<String, Object>> component = (List<Map<String, Object>>) rxDrug.get("components");
		String genericName = (String) rxDrug.get("name");
		String commercialName = (String) rxDrug.get("product");
		Integer din = NumberUtils.failsafeParseInt((String) rxDrug.get("regional_identifier"));

		// for each active ingredient will have, generic name, strength and unit
		if (component != null) { // a compount
			if (component.size() == 1) {
				for (Map<String, Object> map : component) {

					// Each component must carry its strength as a Double; unboxing it on the next
					// line needs a non-null value.
					Double fStrength = (Double) map.get("strength");
					double strengthDouble = fStrength;
					int strengthInt = fStrength.intValue();
					// Whole values drop the decimal part: 500.0 with unit "mg" gives "500mg",
					// while 2.5 gives "2.5mg".
					if (strengthDouble == strengthInt) {
						strength = String.valueOf(strengthInt);
					} else {
						strength = String.valueOf(strengthDouble);
					}
					strength += map.get("unit");
				}

			} else { // this is a compound drugs, strength needs to be separated by -
				// and generic name with separed by /

				genericName = "";
				// With several components, the strengths are joined by "-" and the names by " / ".
				// For example, (A, 5.0, mg) and (B, 12.5, mg) give "5mg-12.5mg" and "A / B". An
				// empty components list also lands here and clears the generic name to "".
				String totalStr = "";
				for (Map<String, Object> map : component) {

					Double fStrength = (Double) map.get("strength");
					double strengthDouble = fStrength;
					int strengthInt = fStrength.intValue();
					if (strengthDouble == strengthInt) {
						strength = String.valueOf(strengthInt);
					} else {
						strength = String.valueOf(strengthDouble);
					}
					totalStr += strength + map.get("unit") + "-";
					genericName += (String) map.get("name") + " / ";
				}
				// Strips the separator appended after the last component, which the loop always
				// adds.
				strength = RxDrufRefUtils.removeEnd(totalStr, "-");
				genericName = RxDrufRefUtils.removeEnd(genericName, " / ");

			}
		}
		// Transform the drug into a DIN
		DIN dinObject = new DIN();
		// When "components" is absent, strength stays "" and the generic name is the record's own
		// "name".
		dinObject.din = din;
		dinObject.commercialName = commercialName;
		dinObject.genericName = genericName;
		dinObject.strength = strength;

		return dinObject;
	}

	@Override
	public Set<String> getAhfsFromDin(Integer din) {
		// Reuses the batch lookup with a one-element list. A DIN missing from the returned map
		// yields an immutable empty set.
		List<Integer> dins = Arrays.asList(din);
		Map<Integer, Set<String>> map = getAhfsFromDins(dins);
		if (map.containsKey(din)) {
			return map.get(din);
		}
		return Collections.emptySet();
	}

	@Override
	public Vector<Map<String, Object>> getPedDosingInformation(String drugName, String strength) {
		// A blank drug name or strength returns null without contacting the server.
		if (StringUtils.isEmpty(drugName) || StringUtils.isEmpty(strength)) {
			return null;
		}
		Vector params = new Vector();
		// Both values travel as one "name;strength" string. The returned Vector is passed back as
		// is, and is null when the call failed or timed out.
		params.addElement(drugName + ";" + strength);
		Vector vec = (Vector) callDrugRef2Webservice("get_ped_dosage_reco", params);
		return vec;
	}

	/**
	 * Joins the DINs with commas into one argument for get_atcs_from_dins. Every value of every
	 * returned map is taken as an ATC string and flattened into one list. When the call fails or
	 * the result is not a Vector, the list is empty.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public List<String> getAtcsFromDins(Set<String> dins) {

		// For example, the set {"1","2"} becomes "1,2", in the set's iteration order.
		final String argument = new JoinList(",", dins).toString();

		Vector<Map<String, Object>> result = new Vector<Map<String, Object>>();
		Object obj = null;
		try {
			Vector params = new Vector();
			params.addElement(argument);
			obj = callDrugRef2Webservice("get_atcs_from_dins", params);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception calling get_atcs_from_dins(" + argument + ")", e);
		}

		if (obj == null) {
			// handled below

		} else if (obj instanceof Vector) {
			result = (Vector) obj;
			for (Map<String, Object> map : result) {
				debug(map.toString());
			}
		} else {

			// callDrugRef2Webservice already catches its own failures and returns null, so a
			// Throwable here is one the service returned as a value; it is logged with its stack
			// trace.
			if (obj instanceof Throwable) {
				logger.log(Level.WARNING,
						"Received unexpected object from get_atcs_from_dins(" + argument + ") --> " + obj, (Throwable) obj);

			} else {

				logger.log(Level.WARNING,
						"Received unexpected object from get_atcs_from_dins(" + argument + ") --> " + obj);
			}

		}

		List<String> atcs = new ArrayList<String>();

		if (result != null) {
			for (Map<String, Object> r : result) {
				for (Object e : r.values()) {
					// Map keys are ignored; each value must be a String or the cast fails.
					atcs.add((String) e);
				}
			}
		}

		return atcs;
	}

	/**
	 * Collects MyDrugRef Fetch results and check_duplicates results for the given codes, drops
	 * entries equal to ones already collected, sorts them with MyDrugrefComparator, and adds an
	 * "interactStr" display text to each. Any exception outside the per-command block makes the
	 * method return null instead of a partial list.
	 */
	@Override
	public List<Map<String, Object>> getInteractions(final List<String> atcs) {
		logger.entering("RxDrugRef", "getInteractions", atcs);

		try {
			final long start = System.currentTimeMillis();
			final List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();

			final String[] commands = { "warnings_byATC,bulletins_byATC,interactions_byATC,get_guidelines" };
			final String myDrugrefId = "rx.user@mail.example";
			// Hashtable equality compares entries, so identical records returned more than once
			// are added to the result only once.
			Set<Object> setInfo = new HashSet<Object>();
			for (String command : commands) {

				// Each command has its own try so that a failing command is logged without
				// dropping the results of the others.
				try {
					// here call and set the list
					List list = getMyDrugrefInfo(command, atcs, myDrugrefId);
					if (list != null && list.size() > 0) {
						for (Object object : list) {
							Map<String, Object> map = (Map<String, Object>) object;
							if (!setInfo.contains(map)) {
								all.add(map);
								setInfo.add(map);
							}

						}

					}
					debug("command " + command + " executed successfully");
				} catch (Exception e) {
					logger.log(Level.WARNING, "Failed to execute command " + command, e);
				}
			}

			// device codes are left out of the duplicate check
			final List<String> allCodesForDuplicates = new ArrayList<String>(atcs.size());
			// When atcs is mutable, getMyDrugrefInfo has already removed its null entries in
			// place, so equals is called only on real codes here.
			for (String code : atcs) {
				if (code.equals("DEVICE")) {
					continue;
				}
				allCodesForDuplicates.add(code);
			}

			// Duplicate-check results are deduplicated only among themselves, not against the
			// Fetch results in setInfo.
			Set setDupl = new HashSet();
			if (allCodesForDuplicates.size() > 0) {
				// check_duplicates runs only when at least one non-DEVICE code remains, since
				// checkDuplicate with an empty list would make no call anyway.
				final List<Map<String, Object>> vec = checkDuplicate(allCodesForDuplicates);
				if (vec != null) {
					for (Map<String, Object> map : vec) {
						if (!setDupl.contains(map)) {
							all.add(map);
							setDupl.add(map);
						}

					}

				}
			}

			// sort them before returning
			Collections.sort(all, new MyDrugrefComparator());
			debug(all.toString());

			try {
				for (int i = 0; i < all.size(); i++) {
					// Each entry must be a Hashtable (an XML-RPC struct); any other type throws
					// ClassCastException, which the outer catch turns into a null return.
					Hashtable ht = (Hashtable) all.get(i);
					debug("**ht=" + ht);

					String effect = (String) ht.get("effect");
					debug("**effect=" + effect);
					String interactStr = "";

					if (effect != null) {

						// Single-letter effect codes are replaced by localized texts from
						// Messages, and "D" by a fixed duplication marker. Codes not listed here
						// stay unchanged.
						if (effect.equals("a")) {
							effect = Messages.getString("oscarRx.interactions.msgAugmentsNoClinical");
						} else if (effect.equals("A")) {
							effect = Messages.getString("oscarRx.interactions.msgAugments");
						} else if (effect.equals("i")) {
							effect = Messages.getString("oscarRx.interactions.msgInhibitsNoClinical");
						} else if (effect.equals("I")) {
							effect = Messages.getString("oscarRx.interactions.msgInhibits");
						} else if (effect.equals("n")) {
							effect = Messages.getString("oscarRx.interactions.msgNoEffect");
						} else if (effect.equals("N")) {
							effect = Messages.getString("oscarRx.interactions.msgNoEffect");
						} else if (effect.equals("D")) {
							effect = " -DUPLICATION- ";
						} else if (effect.equals(" ")) {
							effect = Messages.getString("oscarRx.interactions.msgUnknownEffect");
						}

						// For example, name "X" and drug2 "Y" give "X <effect text> Y". When
						// "effect" is missing, interactStr stays "".
						interactStr = ht.get("name") + " " + effect + " " + ht.get("drug2");
					}

					// add this string to the ht
					ht.put("interactStr", interactStr);
					debug("ineractStr=" + interactStr);
				}
			} catch (NullPointerException npe) {
				// A NullPointerException ends the labelling loop early, so later entries keep no
				// interactStr; the list is still returned.
				logger.log(Level.WARNING, "Error", npe);
			}

			// collects the warnings without duplicate ids
			Vector allRetVec = new Vector();
			// The key combines the entry id with its update time in milliseconds, or the current
			// time when "updated_at" is absent. For example, id 7 updated at 1000 ms gives
			// "7.1000".
			Vector currentIdWarnings = new Vector();
			for (int j = 0; j < all.size(); j++) {
				Hashtable ht = (Hashtable) all.get(j);
				Date dt = (Date) ht.get("updated_at");
				Long time = null;
				if (dt != null) {
					time = dt.getTime();
				} else {
					Calendar c = Calendar.getInstance();
					time = c.getTimeInMillis();
				}

				String idWarning = ht.get("id") + "." + time;
				if (!currentIdWarnings.contains(idWarning)) {
					currentIdWarnings.add(idWarning);
					allRetVec.add(ht);
				}
			}

			debug("currentIdWarnings is  " + currentIdWarnings);
			debug("MyDrugref return time " + (System.currentTimeMillis() - start));

			// Returns the sorted and labelled list built above.
			return all;
		} catch (Exception e) {
			logger.log(Level.WARNING, "Failed to getInteractions for atcs " + atcs, e);
		}
		return null;
	}

	/**
	 * Wraps each code in single quotes and joins them with commas, so ["A","B"] is sent as
	 * "'A','B'". A null list throws at once; an empty list returns an empty Vector without a call.
	 * A failed call returns null.
	 */
	@SuppressWarnings("unchecked")
	private List<Map<String, Object>> checkDuplicate(final List<String> atcs) {
		if (atcs == null) {
			throw new NullPointerException("atcs");
		}
		Vector vec = new Vector();

		if (atcs.size() > 0) {

			final String s = "'" + new JoinList("','", atcs).toString() + "'";

			Vector v = new Vector();
			v.addElement(s);
			vec = (Vector) callDrugRef2Webservice("check_duplicates", v);
		}
		return vec;
	}

	/**
	 * Calls the MyDrugRef "Fetch" procedure. A Vector response is returned directly. From a
	 * Hashtable response, only the Vector under "Holbrook Drug Interactions" is kept, and the
	 * other keys are just logged. Any other response, including null, gives an empty Vector.
	 */
	private List getMyDrugrefInfo(String command, List<String> atcNumbers, String myDrugrefId) throws Exception {

		// Mutates the caller's list: getInteractions sees the same list with its nulls removed.
		removeNullFromVector(atcNumbers);
		Vector params = new Vector();
		params.addElement(command);
		params.addElement(new Vector(atcNumbers));
		// The id is appended as a third parameter only when it is non-blank; otherwise the request
		// carries only two parameters.
		if (myDrugrefId != null && !myDrugrefId.trim().equals("")) {
			debug("putting >" + myDrugrefId + "< in the request");
			params.addElement(myDrugrefId);
		}

		Vector vec = new Vector();
		Object obj = callMyDrugRefWebservice("Fetch", params);
		debug("RETURNED " + obj);

		if (obj instanceof Vector) {
			vec = (Vector) obj;
		} else if (obj instanceof Hashtable) {
			Object holbrook = ((Hashtable) obj).get("Holbrook Drug Interactions");
			if (holbrook instanceof Vector) {
				vec = (Vector) holbrook;
			}
			Enumeration e = ((Hashtable) obj).keys();
			while (e.hasMoreElements()) {
				String s = (String) e.nextElement();
				// Debug listing of every key with its value and runtime class; a key with a null
				// value would throw here.
				debug(s + " " + ((Hashtable) obj).get(s) + " " + ((Hashtable) obj).get(s).getClass().getName());
			}
		}
		return vec;
	}

	private void removeNullFromVector(Collection v) {
		// Collection.remove(null) removes one occurrence at a time, so the loop repeats until none
		// is left; a null collection is ignored.
		while (v != null && v.contains(null)) {
			v.remove(null);
		}
	}

	/**
	 * Returns the Vector of proposals only when the service answered with a Vector. Hashtable,
	 * Object[] and exception results are just logged, and failures leave an empty Vector.
	 */
	@Override
	public Vector<Map<String, Object>> listTeneursForIngredient(String searchStr, String commercialName) {
		Object obj = null;
		Vector<Map<String, Object>> arrProposals = new Vector<Map<String, Object>>();
		try {
			obj = list_teneurs_for_ingredient(searchStr, commercialName);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (obj == null) {
			// handled below

		} else if (obj instanceof XmlRpcException) {
			XmlRpcException xmle = (XmlRpcException) obj;
			xmle.printStackTrace();
			debug("PROB with ");
		} else if (obj instanceof Object[]) {

			Object[] vec = (Object[]) obj;
			for (Object m : vec) {
				Map<String, Object> mm = (Map<String, Object>) m;
				debug(mm.toString());

			}
		} else if (obj instanceof Hashtable) {
			Hashtable vec = (Hashtable) obj;

			Enumeration<String> iter = vec.keys();
			while (iter.hasMoreElements()) {
				Object oo = iter.nextElement();
				debug(oo.toString() + ": " + vec.get(oo.toString()));
			}
		} else if (obj instanceof Vector) {
			arrProposals = (Vector) obj;
			for (Map<String, Object> map : arrProposals) {
				debug(map.toString());
			}
		}
		return arrProposals;
	}

	private Vector list_teneurs_for_ingredient(String searchStr, String commercialName) throws Exception {
		Vector params = new Vector();
		// For example, "X" with commercial name "Y" is sent as "X~Y". A null commercial name sends
		// "X" alone.
		params.addElement(searchStr + (commercialName == null ? "" : "~" + commercialName));
		Vector vec = (Vector) callDrugRef2Webservice("list_teneurs_for_ingredient", params);
		return vec;

	}

	/**
	 * Translates the requested element types into category codes and searches
	 * list_search_element_select_categories. Each returned struct becomes an RxElement, with its
	 * DIN and ATC filled in when present.
	 */
	@Override
	public List<RxElement> searchElements(String text, Set<SEARCH_ELEMENT_TYPECODE> searchInType) {
		List<RxElement> allergies = new ArrayList<RxElement>();

		Vector catVec = new Vector();

		if (searchInType.contains(SEARCH_ELEMENT_TYPECODE.BRAND_NAMES)) {
			catVec.add("13"); // Commercial names*
		}
		if (searchInType.contains(SEARCH_ELEMENT_TYPECODE.DRUG_CLASSES)) {
			catVec.add("10"); // General*
		}
		if (searchInType.contains(SEARCH_ELEMENT_TYPECODE.GENERIC_NAMES)) {
			// GENERIC_NAMES adds two categories to the request, while each other type adds one.
			catVec.add("11"); // Combination products*
			catVec.add("12"); // Drugs*
		}
		if (searchInType.contains(SEARCH_ELEMENT_TYPECODE.INGREDIENTS)) {
			catVec.add("14"); // "Ingredients*"); Search drugs by Ingredients
		}

		if (catVec.isEmpty()) {
			// Thrown when none of the four handled types is requested, including when the set is
			// empty.
			throw new IllegalArgumentException("search types not supported " + searchInType);
		}

		Vector params = new Vector();
		params.addElement(text);
		params.addElement(catVec);
		Vector<Hashtable<String, Object>> vec = (Vector) callDrugRef2Webservice("list_search_element_select_categories", params);

		// This code assumes already than all keys exists and are of correct types.
		if (vec != null) {
			for (Hashtable hash : vec) {
				// If we find none found, we exit
				if ("None found".equals(hash.get("name"))) {
					// A "None found" placeholder ends the scan and returns the elements collected
					// before it, normally none.
					IRxDrugRefAccessor.logger.fine("IM FLAGGING IT AS NOT FOUND");
					return allergies;
				}
				// "category" must be an Integer; "id" may be any type because only its toString is
				// used.
				int category = (Integer) hash.get("category");
				String id = hash.get("id").toString();
				String name = (String) hash.get("name");
				RxElement rxe = new RxElement(id, category, name);
				Object din = hash.get("din");
				if (din != null) {
					// The DIN arrives as a String and must be numeric, or Integer.valueOf throws
					// NumberFormatException.
					rxe.din = Integer.valueOf((String) din);
				}
				Object atc = hash.get("atc");
				if (atc != null) {
					rxe.atc = (String) atc;
				}
				allergies.add(rxe);

			}
			return allergies;
		}

		// A null response, from a failure or timeout, yields the empty list.
		return allergies;
	}

	/***
	 * <code>
	 * age = integer
	 * sexe = 'M' or 'F'
	 * If din_or_atc is a number we consider it to be a din, if it is a string it's an atc
	 * isblack= boolean
	 * weight = in kg (double)
	 * serum_creatinine = in uMol/l (double)
	 * dxcim10 = the icd code which is related to the disease
	 * 	
	 * Output (String)
	 * atc – the atc or din
	 * name - the drug name
	 * unit – mg or ml (unit for calculating the dose)
	 * dosing adj – N (no change), A (change), D (dialysis change),unknown (not found)
	 * substance - generic name
	 * start - in case of dosing adjustment, the range
	 * stop – in case of dosing adjustment, the range
	 * route - always IV
	 * freq - name
	 * rec - recommended dosage
	 * route - same thing
	 * </code>
	 */
	@Override
	public List<Map<Integer, Object>> getRenalDosingInformation(String din_or_atc, int age, String sexe,
			boolean isBlack, double weight, double sCr, String dxCim10) {
		// Sends all patient values as one struct. The boolean travels as "1" or "0", and the
		// "dxcim10" key is left out when the code is blank. The returned Vector is passed back as
		// is, or null on failure.
		Vector params = new Vector();

		Hashtable hh = new Hashtable();
		hh.put("din_or_atc", din_or_atc);
		hh.put("isblack", isBlack ? "1" : "0");
		hh.put("age", new Integer(age));
		hh.put("sexe", sexe);
		hh.put("weight", new Double(weight));
		hh.put("sCr", new Double(sCr));
		if(StringUtils.isNotBlank(dxCim10)) {
		hh.put("dxcim10",dxCim10);
		}

		params.addElement(hh);

		Vector vec = (Vector) callDrugRef2Webservice("get_renal_dosing_information", params);
		return vec;
	}

	/**
	 * Same flow as the Set overload: comma-join the DINs, call get_atcs_from_dins, and flatten
	 * each returned map's values into the list. Here the argument order follows the list order.
	 */
	@Override
	public List<String> getAtcsFromDins(final List<String> dins) {
		final String argument = new JoinList(",", dins).toString();

		Vector<Map<String, Object>> result = new Vector<Map<String, Object>>();
		Object obj = null;
		try {
			Vector params = new Vector();
			params.addElement(argument);
			obj = callDrugRef2Webservice("get_atcs_from_dins", params);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception calling get_atcs_from_dins(" + argument + ")", e);
		}

		if (obj == null) {
			// handled below

		} else if (obj instanceof Vector) {
			result = (Vector) obj;
			for (Map<String, Object> map : result) {
				debug(map.toString());
			}
		} else {

			if (obj instanceof Throwable) {
				logger.log(Level.WARNING,
						"Received unexpected object from get_atcs_from_dins(" + argument + ") --> " + obj, (Throwable) obj);

			} else {

				logger.log(Level.WARNING,
						"Received unexpected object from get_atcs_from_dins(" + argument + ") --> " + obj);
			}

		}

		List<String> atcs = new ArrayList<String>();

		if (result != null) {
			for (Map<String, Object> r : result) {
				for (Object e : r.values()) {
					atcs.add((String) e);
				}
			}
		}

		return atcs;
	}

	/**
	 * An empty allergy list returns an immutable empty list without calling the server. Each
	 * allergy becomes a string struct with "description", "type", "atc" (empty when null) and,
	 * when present, "id".
	 */
	@Override
	public List<Map<String, Object>> getAllergyWarnings(final String drugs, final List<RxElement> allergies) {
		if (allergies.isEmpty()) {
			return Collections.emptyList();
		}

		Vector<Hashtable<String, String>> pAllergies = new Vector<Hashtable<String, String>>(allergies.size());
		for (RxElement allergy : allergies) {
			Hashtable<String, String> map = new Hashtable<String, String>(3);
			if (allergy.id != null) {
				map.put("id", allergy.id.toString());
			}
			// Hashtable rejects null values, so each allergy must have a non-null name and
			// category.
			map.put("description", allergy.name);
			map.put("type", allergy.category.toString());
			map.put("atc", allergy.atc == null ? "" : allergy.atc);
			pAllergies.add(map);
		}
		Vector params = new Vector();
		params.addElement(drugs);
		params.addElement(pAllergies);

		Vector vec = (Vector) callDrugRef2Webservice("get_allergy_warnings", params);
		return vec;
	}

	/**
	 * Fetches one record by its primary key through getDrug2. Only a Hashtable result is returned;
	 * a failure, a null or any other type gives an empty Hashtable. fromRxDrugToXDrug and
	 * fromRxDrugToDIN then read that map.
	 */
	@Override
	public Map<String, Object> getDrug(String pkey) {
		Object obj = null;
		Map<String, Object> drug = new Hashtable<String, Object>();
		// Call and display the response.
		try {
			obj = getDrug2(pkey, Boolean.FALSE);
		} catch (Exception e1) {
			logger.log(Level.WARNING, "", e1);
		}

		if (obj == null) {
			// handled below
		} else if (obj instanceof XmlRpcException) {
			XmlRpcException xmle = (XmlRpcException) obj;
			xmle.printStackTrace();
			logger.log(Level.WARNING, "", obj);

		} else if (obj instanceof Object[]) {
			Object[] vec = (Object[]) obj;
			for (Object m : vec) {
				Map<String, Object> mm = (Map<String, Object>) m;
				debug(mm.toString());
			}

		} else if (obj instanceof Hashtable) {
			drug = (Map<String, Object>) obj;
		}
		return drug;
	}

	/**
	 * Returns the first record of the get_drug_2 Vector, or null when the response is null or
	 * empty.
	 */
	private Hashtable getDrug2(String pKey, Boolean boolVal) throws Exception {

		Hashtable returnVal = null;
		Vector params = new Vector();
		params.addElement(pKey);
		params.addElement(boolVal);

		Vector vec = (Vector) callDrugRef2Webservice("get_drug_2", params);
		if (vec != null) {
			if (vec.size() > 0) {
				returnVal = (Hashtable) vec.get(0);
			}
		}

		return returnVal;
	}

	/**
	 * Same result handling as listTeneursForIngredient: only a Vector response is returned, and
	 * everything else leaves an empty Vector.
	 */
	@Override
	public Vector<Map<String, Object>> getDrugsFromTherapeuticClass(String searchStr) {
		Object obj = null;
		Vector<Map<String, Object>> arrProposals = new Vector<Map<String, Object>>();
		try {
			obj = getDrugsFromTC(searchStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (obj == null) {
			// handled below
		} else if (obj instanceof XmlRpcException) {
			XmlRpcException xmle = (XmlRpcException) obj;
			xmle.printStackTrace();
			debug("PROB with ");
		} else if (obj instanceof Object[]) {
			Object[] vec = (Object[]) obj;
			for (Object m : vec) {
				Map<String, Object> mm = (Map<String, Object>) m;
				debug(mm.toString());

			}
		} else if (obj instanceof Hashtable) {
			Hashtable vec = (Hashtable) obj;

			Enumeration<String> iter = vec.keys();
			while (iter.hasMoreElements()) {
				Object oo = iter.nextElement();
				debug(oo.toString() + ": " + vec.get(oo.toString()));
			}
		} else if (obj instanceof Vector) {
			arrProposals = (Vector) obj;
			for (Map<String, Object> map : arrProposals) {
				debug(map.toString());
			}
		}
		return arrProposals;
	}

	private Vector getDrugsFromTC(String searchStr) throws Exception {

		Vector params = new Vector();
		params.addElement(searchStr);
		Vector vec = (Vector) callDrugRef2Webservice("get_drugs_from_therapeutic_class", params);
		return vec;

	}

	/**
	 * Searches with list_search_element3. Only a Vector response is returned; other shapes are
	 * just logged, and failures leave an empty Vector.
	 */
	@Override
	public Vector<Map<String, Object>> searchDrugs(String searchStr) {
		Object obj = null;
		Vector<Map<String, Object>> arrProposals = new Vector<Map<String, Object>>();
		try {
			obj = list_drug_element(searchStr);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		if (obj == null) {
			// handled below

		} else if (obj instanceof XmlRpcException) {
			XmlRpcException xmle = (XmlRpcException) obj;
			xmle.printStackTrace();
			debug("PROB with ");
		} else if (obj instanceof Object[]) {
			Object[] vec = (Object[]) obj;
			for (Object m : vec) {
				Map<String, Object> mm = (Map<String, Object>) m;
				debug(mm.toString());

			}
		} else if (obj instanceof Hashtable) {
			Hashtable vec = (Hashtable) obj;

			Enumeration<String> iter = vec.keys();
			while (iter.hasMoreElements()) {
				Object oo = iter.nextElement();
				debug(oo.toString() + ": " + vec.get(oo.toString()));
			}
		} else if (obj instanceof Vector) {
			arrProposals = (Vector) obj;
			for (Map<String, Object> map : arrProposals) {
				debug(map.toString());
			}
		}
		return arrProposals;
	}

	private Vector list_drug_element(String searchStr) throws Exception {

		Vector params = new Vector();
		params.addElement(searchStr);
		Vector vec = (Vector) callDrugRef2Webservice("list_search_element3", params);
		return vec;
	}

	/**
	 * Names of four or more characters after trimming are upper-cased and stripped of accents,
	 * then searched; shorter or null names give an empty list without any call. Every search hit
	 * triggers one more getDrug call in fromRxDrugToXDrug, so n hits cost n + 1 service calls.
	 */
	@Override
	public List<XDrugStrength> findDrugs(String name) {
		validThatDrugRefServerIsAccessible();

		Vector<Map<String, Object>> rxdrugs = null;

		// The length test uses the trimmed name, but med keeps any leading spaces. So " +abc"
		// passes the test yet does not start with '+' and goes to searchDrugs.
		if (name != null && name.trim().length() > 3) {
			String med = StringUtils.removeAccent(name.toUpperCase());
			debug("chercher " + med);

			// if name begin with "+", we'll search in the therapeutic classes
			if (med.charAt(0) == '+') {

				// For example, "+abcd" becomes "ABCD;fr" for the therapeutic-class search.
				rxdrugs = getDrugsFromTherapeuticClass(med.substring(1) + ";fr");
			} else {
				rxdrugs = searchDrugs(med);

			}
		}

		List<XDrugStrength> drugs = new ArrayList<XDrugStrength>(rxdrugs == null ? 0 : rxdrugs.size());
		if (rxdrugs != null) {
			for (Map<String, Object> rxdrug : rxdrugs) {
				XDrugStrength drug = fromRxDrugToXDrug(rxdrug);
				if (drug != null) {
					drugs.add(drug);
				}
			}
		}

		return drugs;
	}

	/**
	 * Returns null for a null map or a "None found" placeholder, and the caller skips such
	 * entries. Otherwise it fetches the full record and builds an XDrugStrength. Strength and
	 * generic name follow the same formatting as fromRxDrugToDIN2, and the complete name is
	 * "generic, commercial".
	 */
	private XDrugStrength fromRxDrugToXDrug(Map<String, Object> ref) {

		XDrugStrength drug = null;
		if (ref != null) {
			// The search result's "id" must be an Integer, or the cast throws.
			String pkey = ((Integer) ref.get("id")).toString();
			if (!StringUtils.isBlank(pkey) && !"None found".equals(ref.get("name"))) {
				Map<String, Object> selectedDrug = getDrug(pkey);

				String strength = "";

				List<Map<String, Object>> component = (List<Map<String, Object>>) selectedDrug.get("components");

				String genericName = (String) selectedDrug.get("name");
				String commercialName = (String) selectedDrug.get("product");
				String dinS = (String) selectedDrug.get("regional_identifier");
				Integer din = null;
				// The DIN is parsed only when it is numeric; otherwise it stays null.
				if (dinS != null && NumberUtils.isNumber(dinS)) {
					try {
						din = Integer.parseInt(dinS);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}

				XMyOrderableDrugForm format = XMyOrderableDrugForm.getDrugForm((String) selectedDrug.get("drugForm"));

				if (format == null) {
					format = XMyOrderableDrugForm.PILL;
				}
				List<XDrugStrength> lstXDrugStrength = new ArrayList<XDrugStrength>();
				// cas normal
				if (component != null) { // a compound
					if (component.size() == 1) {
						for (Map<String, Object> map : component) {
							debug("Component:" + map.toString() + " --> ");

							// A single component gives number plus unit with no separator, whole
							// numbers without decimals: 10.0 and "mg" give "10mg".
							Double fStrength = (Double) map.get("strength");
							double strengthDouble = fStrength;
							int strengthInt = fStrength.intValue();
							if (strengthDouble == strengthInt) {
								strength = String.valueOf(strengthInt);
							} else {
								strength = String.valueOf(strengthDouble);
							}
							strength += map.get("unit");
						}

					} else { // cas avec combinaisons
						genericName = "";
						String totalStr = "";
						for (Map<String, Object> map : component) {
							debug("Component:" + map.toString() + " --> ");
							debug(map.get("name") + ", " + map.get("strength") + ", " + map.get("unit"));

							// Several components give dash-joined strengths and slash-joined
							// names, as in fromRxDrugToDIN2.
							Double fStrength = (Double) map.get("strength");
							double strengthDouble = fStrength;
							int strengthInt = fStrength.intValue();
							if (strengthDouble == strengthInt) {
								strength = String.valueOf(strengthInt);
							} else {
								strength = String.valueOf(strengthDouble);
							}
							totalStr += strength + map.get("unit") + "-";
							genericName += (String) map.get("name") + " / ";
						}
						strength = RxDrufRefUtils.removeEnd(totalStr, "-");
						genericName = RxDrufRefUtils.removeEnd(genericName, " / ");

					}
					XDrugStrength xDS = new XDrugStrength();
					xDS.setStrength(strength);
					lstXDrugStrength.add(xDS);

				}

				drug = new XDrugStrength();
				drug.setStrength(strength);
				drug.setDin(din);
				drug.setName(commercialName);
				drug.setGenericName(genericName);
				drug.setCompleteName(genericName + ", " + commercialName);
				drug.setDrugType(XDrugType.REGULAR);

			}

		}
		return drug;
	}

	/**
	 * Sends one struct to put_rx_prescribed and ignores the reply; failures are only logged by the
	 * call helper. Null counts are sent as 0.
	 */
	@Override
	public void putSavedPrescription(Integer din, String posologie, String frequence, Integer jrs, Integer qte,
			Integer repetator) {
		Vector params = new Vector();

		Hashtable hh = new Hashtable();
		// Hashtable rejects null values, so din, posologie and frequence must be non-null.
		hh.put("din", din);
		hh.put("pos", posologie);
		hh.put("freq", frequence);
		hh.put("jrs", jrs == null ? 0 : jrs.intValue());
		hh.put("qte", qte == null ? 0 : qte.intValue());
		hh.put("rep", repetator == null ? 0 : repetator.intValue());

		params.addElement(hh);

		callDrugRef2Webservice("put_rx_prescribed", params);
	}

	/**
	 * Groups the list_drug_class rows by "id_drug". Each row adds an RxTC built from the class id,
	 * the name and the DIN text ("" when absent). An empty id list returns an empty map without a
	 * call.
	 */
	@Override
	public Map<String, List<RxTC>> getTherapeuticClassFromDrugs(List<String> drugClasseIds) {

		Map<String, List<RxTC>> drugMapClasses = new HashMap<String, List<RxTC>>();
		if (drugClasseIds.size() > 0) {
			Vector params = new Vector();
			params.addElement(drugClasseIds);
			final Vector<Hashtable> response = (Vector) callDrugRef2Webservice("list_drug_class", params);

			if (response != null) {
				for (Hashtable hash : response) {
					IRxDrugRefAccessor.logger.fine("LOOPING");
					// String.valueOf turns a missing key into the text "null", so grouping still
					// works when "id_drug" is absent.
					String idDrug = String.valueOf(hash.get("id_drug"));
					String idClass = String.valueOf(hash.get("id_class"));
					String name = String.valueOf(hash.get("name"));
					Object din = hash.get("din");
					String sDin = "";
					if (din != null) {
						// When present, the DIN must be an Integer.
						sDin = ((Integer) din).toString();
					}
					IRxDrugRefAccessor.logger.fine(" idDrug " + idDrug + " idClass " + idClass + " name " + name);
					if (drugMapClasses.containsKey(idDrug)) {
						drugMapClasses.get(idDrug).add(new RxTC(idClass, name, sDin));
					} else {
						ArrayList<RxTC> list = new ArrayList<RxTC>();
						list.add(new RxTC(idClass, name, sDin));
						drugMapClasses.put(idDrug, list);
					}
				}
			}

		}
		return drugMapClasses;
	}

	@Override
	public List<AHFS> listClassAHFS_an() {
		return listClassAHFS("an");
	}

	@Override
	public List<AHFS> listClassAHFS_fr() {
		return listClassAHFS("fr");
	}

	/**
	 * Builds AHFS entries from the "a" (id) and "d" (description) keys of each row. A null
	 * response gives an empty list.
	 */
	private List<AHFS> listClassAHFS(String lang) {
		Vector params = new Vector();
		params.addElement(lang);
		final Vector<Hashtable<String, String>> vec = (Vector) callDrugRef2Webservice("list_class_ahfs", params);

		final List<AHFS> list = new ArrayList<AHFS>();
		if (vec == null) {
			return list;
		}
		for (Hashtable<String, String> e : vec) {
			final AHFS ahfs = new AHFS();
			ahfs.id = e.get("a");
			ahfs.desc = e.get("d");
			list.add(ahfs);
		}
		// Ids compare as strings, so "10" sorts before "9". Every id must be non-null for
		// compareTo.
		Collections.sort(list, new Comparator<AHFS>() {

			@Override
			public int compare(AHFS o1, AHFS o2) {
				return o1.id.compareTo(o2.id);
			}

		});

		return list;
	}

	/**
	 * Sends the DINs as one comma-joined string to get_ahfs_from_dins. Each entry of each returned
	 * map has a DIN key and a comma-joined list of codes, and the codes are merged into one set
	 * per DIN. For example, {"123":"a,b"} and {"123":"b,c"} give 123 → {a,b,c}.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Map<Integer, Set<String>> getAhfsFromDins(final Collection<Integer> dins) {

		Vector<Map<String, Object>> result = new Vector<Map<String, Object>>();
		Object obj = null;
		try {
			Vector params = new Vector();
			params.addElement(new JoinList(",", dins).toString());
			obj = callDrugRef2Webservice("get_ahfs_from_dins", params);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Exception calling get_ahfs_from_dins(" + dins + ")", e);
		}

		if (obj == null) {
			// handled below

		} else if (obj instanceof Vector) {
			result = (Vector) obj;
		} else {

			if (obj instanceof Throwable) {
				logger.log(Level.WARNING, "Received unexpected object from get_ahfs_from_dins(" + dins + ") --> " + obj,
						(Throwable) obj);

			} else {

				logger.log(Level.WARNING, "Received unexpected object from get_ahfs_from_dins(" + dins + ") --> " + obj);
			}

		}

		Map<Integer, Set<String>> dinMapAhfs = new HashMap<Integer, Set<String>>();
		if (result != null) {
			for (Map<String, Object> map : result) {
				for (Map.Entry<String, Object> e : map.entrySet()) {
					// Keys must be numeric text, or Integer.valueOf throws NumberFormatException
					// out of this method.
					Integer din = Integer.valueOf(e.getKey());
					Set<String> set = dinMapAhfs.get(din);
					if (set == null) {
						set = new HashSet<String>();
						dinMapAhfs.put(din, set);
					}
					String ahfsJoinedList = (String) e.getValue();
					final String[] ahfsSplit = ahfsJoinedList.split(",");
					for (String ahfs : ahfsSplit) {
						set.add(ahfs);
					}
				}
			}
		}
		return dinMapAhfs;
	}

	/**
	 * Same search flow as findDrugs, but each hit is converted through fromRxDrugToDIN. That
	 * method fetches the full record and hands it to fromRxDrugToDIN2.
	 */
	@Override
	public List<DIN> findDins(String name) {

		validThatDrugRefServerIsAccessible();

		Vector<Map<String, Object>> rxdrugs = null;

		if (name != null && name.trim().length() > 3) {
			String med = StringUtils.removeAccent(name.toUpperCase());
			debug("chercher " + med);

			// if name begin with "+", we'll search in the therapeutic classes
			if (med.charAt(0) == '+') {

				// For example, "+abcd" becomes "ABCD;fr" for the therapeutic-class search.
				rxdrugs = getDrugsFromTherapeuticClass(med.substring(1) + ";fr");
			} else {
				rxdrugs = searchDrugs(med);

			}
		}

		List<DIN> dins = new ArrayList<DIN>(rxdrugs == null ? 0 : rxdrugs.size());
		if (rxdrugs != null) {
			for (Map<String, Object> rxdrug : rxdrugs) {
				DIN din = fromRxDrugToDIN(rxdrug);
				if (din != null) {
					dins.add(din);
				}
			}
		}

		return dins;
	}

	/**
	 * Returns null for a null map or a "None found" placeholder. Otherwise the hit's Integer "id"
	 * is used as the key for getDrug.
	 */
	private DIN fromRxDrugToDIN(Map<String, Object> ref) {

		DIN dinObject = null;

		if (ref != null) {

			String pkey = ((Integer) ref.get("id")).toString();

			if (!StringUtils.isBlank(pkey) && !"None found".equals(ref.get("name"))) {
				Map<String, Object> selectedDrug = getDrug(pkey);
				dinObject = fromRxDrugToDIN2(selectedDrug);
			}
		}

		return dinObject;
	}

	@Override
	public void validThatDrugRefServerIsAccessible() {

	}

	/**
	 * A blank treatment returns null without a call. Otherwise the response is unwrapped the same
	 * way as in getMyDrugrefInfo, giving an empty Vector when it is neither a Vector nor a
	 * Hashtable holding one.
	 */
	@Override
	public List<Map<String, Object>> getTreatments(String treatment) {

		if (treatment == null || treatment.trim().length() == 0) {
			return null;
		}

		Vector params = new Vector();
		params.addElement(treatment);

		Vector vec = new Vector();

		Object obj = callMyDrugRefWebservice("GetTreatments", params);

		if (obj instanceof Vector) {
			vec = (Vector) obj;
		} else if (obj instanceof Hashtable) {
			Object holbrook = ((Hashtable) obj).get("Holbrook Drug Interactions");
			if (holbrook instanceof Vector) {
				vec = (Vector) holbrook;
			}
		}
		return vec;
	}

	/**
	 * Creates a new client against the current DrugRef2 address on each call and blocks until
	 * TimingOutCallback gets a response or the timeout passes. Timeouts are logged at INFO, and
	 * XML-RPC faults and any other Throwable at WARNING. In all these cases the method returns
	 * null, which callers must treat as failure.
	 */
	private Object callDrugRef2Webservice(String procedureName, Vector params) {
		debug("call DrugRef2 Webservice - " + procedureName + " with params " + params);
		Object o = null;
		TimingOutCallback callback = new TimingOutCallback(getTimeout());
		try {
			XmlRpcClient server = new XmlRpcClient(getDrugRef2Url());
			server.executeAsync(procedureName, params, callback);
			o = callback.waitForResponse();
		} catch (TimingOutCallback.TimeoutException e) {
			String log = getTextForLog(procedureName, params);

			logger.info("call Timed out. No response from server. " + log + " " + getDrugRef2Url());
		} catch (org.apache.xmlrpc.XmlRpcException e) {
			String log = getTextForLog(procedureName, params);
			logger.log(Level.WARNING, "XML-RPC Fault #" + e.code + " " + log, e);
		} catch (Throwable e) {
			String log = getTextForLog(procedureName, params);
			logger.log(Level.WARNING, "Throwing error " + log, e);
		}
		return o;
	}

	/**
	 * Same flow as callDrugRef2Webservice, but it uses XmlRpcClientLite against the cached
	 * MyDrugRef endpoint.
	 */
	private Object callMyDrugRefWebservice(String procedureName, Vector params) {
		debug("call MyDruRef Webservice - " + procedureName + " with params " + params);
		Object object = null;
		TimingOutCallback callback = new TimingOutCallback(getTimeout());
		try {
			XmlRpcClientLite server = new XmlRpcClientLite(getMyDrugRefUrl());
			server.executeAsync(procedureName, params, callback);
			object = callback.waitForResponse();
		} catch (TimingOutCallback.TimeoutException e) {
			String log = getTextForLog(procedureName, params);

			logger.info("call Timed out. No response from server. " + log + " " + getMyDrugRefUrl());
		} catch (org.apache.xmlrpc.XmlRpcException e) {
			String log = getTextForLog(procedureName, params);
			logger.log(Level.WARNING, "XML-RPC Fault #" + e.code + " " + log, e);
		} catch (Throwable e) {
			String log = getTextForLog(procedureName, params);
			logger.log(Level.WARNING, "Throwing error " + log, e);
		}
		return object;
	}

	/**
	 * Formatting the params calls toString on every element. If that throws, the text keeps only
	 * the procedure name.
	 */
	private String getTextForLog(String procedureName, Vector params) {
		String debug = "procedureName=" + procedureName;
		try {
			debug += ", params=" + String.valueOf(params);
		} catch (Exception e) {

		}
		return debug;
	}

	/**
	 * Logs at FINE only when that level is enabled; callers still build the message string first.
	 */
	private void debug(String string) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(string);
		}
	}

}
