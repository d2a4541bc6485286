/*
 * Holds one alert that links up to two references, each a drug, an allergy or an intolerance,
 * together with a numeric alert type. The two reference-type codes decide which reference field is
 * read: 0xA reads the drug, 0xC the allergy, 0x10 the intolerance. getDrugAlertLevel matches those
 * reference names against a given drug and returns per-category levels. getFormattedToString
 * builds a label through XAlertItemType. Both methods need the reference field that matches each
 * type code to be set.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.sxapi;

import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.util1.StringUtils;

import java.io.Serializable;

public class XAlertItem implements Serializable {
	private static final long serialVersionUID = 1L;

	private String category;
	private String description;
	private long reference1Type;
	private long reference2Type;
	/**
	 * Used both as the key for XAlertItemType.getAlertItemTypeText and as the level value placed
	 * into XAlertItemLevel.
	 */
	private long type;
	private XDrugItem reference1Drug;
	private XDrugItem reference2Drug;
	private XAllergyItem reference1Allergy;
	private XAllergyItem reference2Allergy;
	private XIntoleranceItem reference1Intolerance;
	private XIntoleranceItem reference2Intolerance;

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public long getReference1Type() {
		return this.reference1Type;
	}

	public void setReference1Type(long reference1Type) {
		this.reference1Type = reference1Type;
	}

	public long getReference2Type() {
		return this.reference2Type;
	}

	public void setReference2Type(long reference2Type) {
		this.reference2Type = reference2Type;
	}

	public long getType() {
		return this.type;
	}

	public void setType(long type) {
		this.type = type;
	}

	public XDrugItem getReference1Drug() {
		return this.reference1Drug;
	}

	public void setReference1Drug(XDrugItem reference1Drug) {
		this.reference1Drug = reference1Drug;
	}

	public XDrugItem getReference2Drug() {
		return this.reference2Drug;
	}

	public void setReference2Drug(XDrugItem reference2Drug) {
		this.reference2Drug = reference2Drug;
	}

	public XAllergyItem getReference1Allergy() {
		return this.reference1Allergy;
	}

	public void setReference1Allergy(XAllergyItem reference1Allergy) {
		this.reference1Allergy = reference1Allergy;
	}

	public XAllergyItem getReference2Allergy() {
		return this.reference2Allergy;
	}

	public void setReference2Allergy(XAllergyItem reference2Allergy) {
		this.reference2Allergy = reference2Allergy;
	}

	public XIntoleranceItem getReference1Intolerance() {
		return this.reference1Intolerance;
	}

	public void setReference1Intolerance(XIntoleranceItem reference1Intolerance) {
		this.reference1Intolerance = reference1Intolerance;
	}

	public XIntoleranceItem getReference2Intolerance() {
		return this.reference2Intolerance;
	}

	public void setReference2Intolerance(XIntoleranceItem reference2Intolerance) {
		this.reference2Intolerance = reference2Intolerance;
	}

	@Override
	public String toString() {
		return String.format("XAlertItem [category=%s, description=%s, reference1Type=%s, reference2Type=%s, type=%s, reference1Drug=%s, reference2Drug=%s, reference1Allergy=%s, reference2Allergy=%s, reference1Intolerance=%s, reference2Intolerance=%s]", this.category, this.description, this.reference1Type,
				this.reference2Type, this.type, this.reference1Drug, this.reference2Drug, this.reference1Allergy, this.reference2Allergy, this.reference1Intolerance, this.reference2Intolerance);
	}

	/**
	 * Returns null when drug is null or when neither reference name is found in the drug's name. A
	 * reference type outside 0xA, 0xC and 0x10 leaves its name empty, so that reference can never
	 * match.
	 */
	public XAlertItemLevel getDrugAlertLevel(XDrugStrength drug)
	{
		XAlertItemLevel drugAlertLevel = null;
		if (null != drug)
		{
			String drugName = drug.getGenericName() + " " + drug.getCommercialName();
			// The generic and commercial names are joined with a space before the non-ASCII
			// conversion, so a reference name can match inside either part.
			drugName = StringUtils.convertNonAscii(drugName);
			String ref1name = "";
			switch ((int) getReference1Type())
			{
			case 0xA:
				ref1name = getReference1Drug().getCommercialName();
				break;
			case 0xC:
				ref1name = getReference1Allergy().getName();
				break;
			case 0x10:
				ref1name = getReference1Intolerance().getName();
				break;
			}
			String ref2name = "";
			switch ((int) getReference2Type())
			{
			case 0xA:
				ref2name = getReference2Drug().getCommercialName();
				break;
			case 0xC:
				ref2name = getReference2Allergy().getName();
				break;
			case 0x10:
				ref2name = getReference2Intolerance().getName();
				break;
			}

			// Only the reference name is uppercased, and drugName is not. For example, a
			// reference-1 drug named "Abc" matches only if drugName contains "ABC".
			if ((!ref1name.isEmpty() && drugName.contains(ref1name.toUpperCase())) || (!ref2name.isEmpty() && drugName.contains(ref2name.toUpperCase())))
			{
				int alertLevel = (int) getType();
				// All four levels start at 100, and only one of them is replaced by the alert
				// type. For example, type 3 with ref1name "ALCOHOL X" gives XAlertItemLevel(100,
				// 100, 3, 100).
				int alc = 100;
				int food = 100;
				int interact = 100;
				int gf = 100;
				// The category is chosen from ref1name alone, even when the match came through
				// ref2name. The prefix tests compare against the name as stored, without
				// uppercasing it, and an empty ref1name falls through to interaction.
				if (ref1name.startsWith("ALCOOL") || ref1name.startsWith("ALCOHOL"))
				{
					alc = alertLevel;
				}
				else if (ref1name.startsWith("GRAPEFRUIT") || ref1name.contains("PAMPLEMOUSSE"))
				{
					gf = alertLevel;
				}
				else if (ref1name.startsWith("FOOD") || ref1name.startsWith("NOURRITURE"))
				{
					food = alertLevel;
				}
				else
				{
					interact = alertLevel;
				}

				// The argument order (interaction, food, alcohol, grapefruit) follows the
				// XAlertItemLevel constructor parameters (ia, f, a, g).
				drugAlertLevel = new XAlertItemLevel(interact, food, alc, gf);
			}
		}
		return drugAlertLevel;
	}

	/**
	 * The text is the type label, then " :  ", then reference 1 and then reference 2. A
	 * reference-2 drug is prefixed with "--> " and a reference-2 allergy with ";" and the allergy
	 * label.
	 */
	public String getFormattedToString()
	{
		final String _ALLERGIE__ = Messages.getString("JavaSxApiSearchService._ALLERGIE__");
		final String _PATHOLOGIE__ = Messages.getString("JavaSxApiSearchService._PATHOLOGIE__");
		StringBuilder text = new StringBuilder(500);
		text.append(XAlertItemType.getAlertItemTypeText((int) getType())).append(" :  ");

		switch ((int) getReference1Type())
		{
		case 0xA:
			text.append(getReference1Drug().getCommercialName()).append(" ");
			break;
		case 0xC:
			text.append(_ALLERGIE__).append(getReference1Allergy().getName()).append(" ");
			break;
		case 0x10:
			// An intolerance name is printed to standard output and is not appended to the
			// returned text.
			System.out.println(getReference1Intolerance().getName());
			break;
		}

		switch ((int) getReference2Type())
		{
		case 0xA:
			text.append("--> ").append(getReference2Drug().getCommercialName()).append(" ");
			break;
		case 0xC:
			text.append(";").append(_ALLERGIE__).append(getReference2Allergy().getName()).append(" ");
			break;
		case 0x10:
			System.out.println(getReference2Intolerance().getName());
			break;
		}

		return text.toString();
	}

}
