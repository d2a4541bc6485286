/*
 * Translates stored prescription codes into drug form, route of administration and administration
 * site enum constants. Legacy codes below 30 are first replaced through the two static maps, which
 * are filled once at class load; larger ids pass through unchanged. getIdOfType then splits a
 * composite id into three-digit groups and returns the part asked for. The public getOnly methods
 * scan the matching enum's values() for a constant whose id equals that part, and
 * getOnlyRouteAndSiteDesc joins the route and site found this way into one text.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public final class XPrescriptionDomains
{
	/**
	 * Keys are legacy drug form codes from -1 to 24 and values are new ids; the entry for 21 adds
	 * a route id to a form id, so it decodes to both.
	 */
	private static final Map<Integer, Integer> mapFMT = new HashMap<Integer, Integer>();
	/**
	 * Keys are legacy route codes from 0 to 18 and values are route ids; entries 6 to 11 add a
	 * site id, and entry 14 maps to 0.
	 */
	private static final Map<Integer, Integer> mapROA = new HashMap<Integer, Integer>();

	/**
	 * Part selectors for getIdOfType: the drug form selector translates through mapFMT, and any
	 * other selector translates through mapROA.
	 */
	private static final int orderableDrugForm = 0;
	private static final int routeOfAdministration = 1;
	private static final int humanSubstanceAdministrationSite = 2;

	// Old drug form codes mapped to drug form ids, some combined with a route id.
	static
	{
		mapFMT.put(new Integer(-1), new Integer(XMyOrderableDrugForm.SO_NA.getId()));
		mapFMT.put(new Integer(0), new Integer(XMyOrderableDrugForm.PILL.getId()));
		mapFMT.put(new Integer(1), new Integer(XMyOrderableDrugForm.ECTAB.getId()));
		mapFMT.put(new Integer(2), new Integer(XMyOrderableDrugForm.CHEWTAB.getId()));
		mapFMT.put(new Integer(3), new Integer(XMyOrderableDrugForm.DISINTAB.getId()));
		mapFMT.put(new Integer(4), new Integer(XMyOrderableDrugForm.PILL.getId()));
		mapFMT.put(new Integer(5), new Integer(XMyOrderableDrugForm.PILL.getId()));
		mapFMT.put(new Integer(6), new Integer(XMyOrderableDrugForm.PILL.getId()));
		mapFMT.put(new Integer(7), new Integer(XMyOrderableDrugForm.CAP.getId()));
		mapFMT.put(new Integer(8), new Integer(XMyOrderableDrugForm.CAP.getId()));
		mapFMT.put(new Integer(9), new Integer(XMyOrderableDrugForm.ERCAP.getId()));
		mapFMT.put(new Integer(10), new Integer(XMyOrderableDrugForm.VAGSUPP.getId()));
		mapFMT.put(new Integer(11), new Integer(XMyOrderableDrugForm.SUPP.getId()));
		mapFMT.put(new Integer(12), new Integer(XMyOrderableDrugForm.SUSP.getId()));
		mapFMT.put(new Integer(13), new Integer(XMyOrderableDrugForm.SOL.getId()));
		mapFMT.put(new Integer(14), new Integer(XMyOrderableDrugForm.CRM.getId()));
		mapFMT.put(new Integer(15), new Integer(XMyOrderableDrugForm.OINT.getId()));
		mapFMT.put(new Integer(16), new Integer(XMyOrderableDrugForm.LTN.getId()));
		mapFMT.put(new Integer(17), new Integer(XMyOrderableDrugForm.TPATCH.getId()));
		mapFMT.put(new Integer(18), new Integer(XMyOrderableDrugForm.MDINHL.getId()));
		mapFMT.put(new Integer(19), new Integer(XMyOrderableDrugForm.INHL.getId()));
		mapFMT.put(new Integer(20), new Integer(XMyOrderableDrugForm.INHLPWD.getId()));
		mapFMT.put(new Integer(21), new Integer(XMyOrderableDrugForm.SPRYADAPT.getId() + XMyRouteOfAdministration.TRNSLING.getId()));
		mapFMT.put(new Integer(22), new Integer(XMyOrderableDrugForm.SPRYADAPT.getId()));
		mapFMT.put(new Integer(23), new Integer(XMyOrderableDrugForm.PILL.getId()));
		mapFMT.put(new Integer(24), new Integer(XMyOrderableDrugForm.SWAB.getId()));
	}

	// Old route codes mapped to route ids, some combined with a site id.
	static
	{
		mapROA.put(new Integer(0), new Integer(XMyRouteOfAdministration.PO.getId()));
		mapROA.put(new Integer(1), new Integer(XMyRouteOfAdministration.PR.getId()));
		mapROA.put(new Integer(2), new Integer(XMyRouteOfAdministration.VAGINS.getId()));
		mapROA.put(new Integer(3), new Integer(XMyRouteOfAdministration.TOPICAL.getId()));
		mapROA.put(new Integer(4), new Integer(XMyRouteOfAdministration.NASAL.getId()));
		mapROA.put(new Integer(5), new Integer(XMyRouteOfAdministration.SL.getId()));
		mapROA.put(new Integer(6), new Integer(XMyRouteOfAdministration.IOTOP.getId() + XMyHumanSubstanceAdministrationSite.OS.getId()));
		mapROA.put(new Integer(7), new Integer(XMyRouteOfAdministration.IOTOP.getId() + XMyHumanSubstanceAdministrationSite.OD.getId()));
		mapROA.put(new Integer(8), new Integer(XMyRouteOfAdministration.IOTOP.getId() + XMyHumanSubstanceAdministrationSite.OU.getId()));
		mapROA.put(new Integer(9), new Integer(XMyRouteOfAdministration.OT.getId() + XMyHumanSubstanceAdministrationSite.LE.getId()));
		mapROA.put(new Integer(10), new Integer(XMyRouteOfAdministration.OT.getId() + XMyHumanSubstanceAdministrationSite.RE.getId()));
		mapROA.put(new Integer(11), new Integer(XMyRouteOfAdministration.OT.getId() + XMyHumanSubstanceAdministrationSite.BE.getId()));
		mapROA.put(new Integer(12), new Integer(XMyRouteOfAdministration.SQ.getId()));
		mapROA.put(new Integer(13), new Integer(XMyRouteOfAdministration.IM.getId()));
		mapROA.put(new Integer(14), new Integer(0));
		mapROA.put(new Integer(15), new Integer(XMyRouteOfAdministration.IV.getId()));
		mapROA.put(new Integer(16), new Integer(XMyRouteOfAdministration.IT.getId()));
		mapROA.put(new Integer(17), new Integer(XMyRouteOfAdministration.IVESINJ.getId()));
		mapROA.put(new Integer(18), new Integer(XMyRouteOfAdministration.ILESINJ.getId()));
	}

	// Ids of 1000 and more hold the site, route and drug form parts as groups of three digits.
	private static int getIdOfType(int id, int type)
	{
		// Stays 0 when the requested part is absent, for example a route or site asked of an id
		// below 1000.
		int result = 0;

		if (type == orderableDrugForm)
			id = getNewFormatId(id);
		else
			id = getNewRouteId(id);

		int drugFormId = 0;
		int routeId = 0;
		int siteId = 0;

		// Below 1000 the id is a bare drug form id, so the route and site parts count as absent.
		if (id < 1000)
		{
			if (type == orderableDrugForm)
				result = id;
		}
		else
		{
			// Worked example: 2005003 gives drug form 3 from the last three digits and leaves
			// 2005, which then gives route 5 times 1000 = 5000 and site 2 times 1000000 = 2000000.
			String digits = String.valueOf(id);

			drugFormId = Integer.parseInt(StringUtils.right(digits, 3));
			digits = digits.substring(0, digits.length() - 3);

			id = Integer.parseInt(digits);

			// A leftover under 999 has at most three digits, so it is the route alone and there is
			// no site part.
			if (id < 999)
			{
				routeId = id * 1000;
			}
			else
			{
				routeId = Integer.parseInt(StringUtils.right(digits, 3)) * 1000;
				digits = digits.substring(0, digits.length() - 3);

				// Route and site are scaled back to the place values they had in the composite id,
				// so they can be compared with enum ids directly.
				siteId = Integer.parseInt(digits) * 1000 * 1000;
			}

			if (type == orderableDrugForm)
				result = drugFormId;
			else if (type == routeOfAdministration)
				result = routeId;
			else if (type == humanSubstanceAdministrationSite)
				result = siteId;
		}
		return result;
	}

	/**
	 * Code 0 is kept as is rather than looked up, codes from 1 to 29 are replaced by their mapROA
	 * value, and 30 or more pass through as new ids.
	 */
	private static int getNewRouteId(int id)
	{
		if (id != 0 && id < 30)
			id = mapROA.get(new Integer(id)).intValue();
		return id;
	}

	/**
	 * Unlike the route lookup, 0 and negative codes are translated too, so -1 becomes the SO_NA
	 * form id.
	 */
	private static int getNewFormatId(int id)
	{
		if (id < 30)
			id = mapFMT.get(new Integer(id)).intValue();
		return id;
	}

	public static XMyOrderableDrugForm getOnlyDrugForm(Integer i)
	{
		if (i != null)
		{
			// The loop returns the first constant whose id equals the decoded part; a null
			// argument or no match yields null.
			int typeId = getIdOfType(getNewFormatId(i), orderableDrugForm);
			for (XMyOrderableDrugForm value : XMyOrderableDrugForm.values())
			{
				if (value.getId() == typeId)
					return value;
			}
		}
		return null;
	}

	public static String getOnlyRouteAndSiteDesc(Integer i)
	{
		StringBuilder desc = new StringBuilder();
		if (i != null)
		{
			// The route comes from the translated code, while the site is decoded from the raw
			// code, which getIdOfType translates itself.
			int routeId = getOnlyRoute(getNewRouteId(i)).getId();
			int siteId = getOnlySite(i).getId();
			desc.append(XMyRouteOfAdministration.getRoute(routeId).description());
			// A site part of 0 means no site, so only the route description is added; a null
			// argument yields an empty string.
			if (siteId > 0)
			{
				desc.append(" ").append(XMyHumanSubstanceAdministrationSite.getSite(siteId).description());
			}
		}
		return desc.toString();
	}

	public static XMyRouteOfAdministration getOnlyRoute(Integer i)
	{
		if (i != null)
		{
			int typeId = getIdOfType(getNewRouteId(i), routeOfAdministration);
			for (XMyRouteOfAdministration value : XMyRouteOfAdministration.values())
			{
				if (value.getId() == typeId)
					return value;
			}
		}
		return null;
	}

	public static XMyHumanSubstanceAdministrationSite getOnlySite(Integer i)
	{
		if (i != null)
		{
			// Passed untranslated because getIdOfType maps legacy route codes itself, so the site
			// part of codes such as 6 comes from their mapROA value.
			int typeId = getIdOfType(i, humanSubstanceAdministrationSite);
			for (XMyHumanSubstanceAdministrationSite value : XMyHumanSubstanceAdministrationSite.values())
			{
				if (value.getId() == typeId)
					return value;
			}
		}
		return null;
	}
}
