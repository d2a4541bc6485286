/*
 * Holds a favourite prescription template: drug identity, strength, device, dosing fields, a note,
 * five free-text items and a set of encounter labels. Most setters call setUpdated, so the change
 * tracking inherited from EditableDataObject sees each edit; setToReprescribeB and setSite do not.
 * A favourite can be built from an XPrescription or copied field by field from another favourite,
 * with object listeners disabled during that bulk copy. isDirty also looks at the nested strength
 * and device, and childModified clears the dosing fields once the strength's drug type is
 * FOURNITURE. Once an id is set, equals and hashCode rest on that id.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.medication;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.util1.JoinList;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public final class XFavPrescription extends EditableDataObject
{
	private static final long serialVersionUID = 1L;

	public Integer din;
	public Integer quantity;
	public Integer treatmentDuration;

	public XMyRouteOfAdministration route;
	public XMyOrderableDrugForm format;
	public XMyHumanSubstanceAdministrationSite site;

	public Integer rx;
	public String posology;

	public Boolean noSubstitution;

	public XDevice device;
	public XDrugStrength strength;
	public String frequency;

	public Boolean toReprescribeB;

	public Integer id;

	public String note;

	public Boolean isDeleted;

	public String dsqIt1;
	public String dsqIt2;
	public String dsqIt3;
	public String dsqIt4;
	public String dsqIt5;

	public Integer professionnal;
	/**
	 * Starts as an empty set. The prescription constructor and clone replace it with a copy, but
	 * setEncLabel stores the caller's set itself, so later changes the caller makes to that set
	 * show here without setUpdated being called.
	 */
	public java.util.EnumSet<ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel> encLabel = EnumSet.noneOf(ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel.class);
	public java.util.EnumSet<ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel> getEncLabel() {return encLabel;}
	public void setEncLabel(java.util.EnumSet<ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel> status) { 	encLabel = status; setUpdated(); }
	/**
	 * Both label methods change the set in place and then mark the object updated.
	 */
	public void removeXEncounterLabel(ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel x) { encLabel.remove(x); setUpdated(); }
	public void addXEncounterLabel(ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel x) { encLabel.add(x); setUpdated(); }



	/**
	 * Leaves every field null except encLabel and, unlike the copying constructor, does not call
	 * setNew.
	 */
	public XFavPrescription() {}



	/**
	 * Copies the template fields straight into the fields, not through setters. noSubstitution,
	 * professionnal and id are not copied, and isDeleted is forced to FALSE. prescription.encLabel
	 * must be non-null because it is cloned.
	 */
	public XFavPrescription(final XPrescription prescription) {
		din = prescription.din;
		quantity = prescription.quantity;
		treatmentDuration = prescription.treatmentDuration;
		route = prescription.route;
		site = prescription.site;
		format = prescription.format;
		rx = prescription.rx;
		posology = prescription.posology;
		isDeleted = Boolean.FALSE;
		toReprescribeB = prescription.toReprescribe;
		// Device and strength are cloned so that later edits to the nested objects of either side
		// do not reach the other.
		device = prescription.device == null ? null : prescription.device.clone();
		strength = prescription.strength == null ? null : prescription.strength.clone();
		frequency = prescription.frequency;
		note = prescription.note;
        dsqIt1 = prescription.dsqIt1;
        dsqIt2 = prescription.dsqIt2;
        dsqIt3 = prescription.dsqIt3;
        dsqIt4 = prescription.dsqIt4;
        dsqIt5 = prescription.dsqIt5;
		//Pour le label
		encLabel = prescription.encLabel.clone();

        // Marks the object new only after all assignments. Because no setter ran, no setUpdated
        // was raised during the copy.
        setNew();
	}

	@Override
	@Deprecated
	public void initialize() {
	}

	@Override
	public boolean isDirty() {
		// A change inside the nested strength or device counts as a change to the favourite even
		// when no setter on this object ran.
		final boolean dirty = super.isDirty() || (strength != null && strength.isDirty()) || (device != null && device.isDirty());
		return dirty;
	}

	/**
	 * Collects the strength's generic name (only when a strength exists) and the posology, then
	 * joins them through JoinList with a single space as separator.
	 */
	public String getGenericDrugNameStrengthPosol()
	{
		final java.util.List<String> lst = new ArrayList<String>();
		if (this.getStrength() != null)
			lst.add(this.getStrength().getGenericName());
		lst.add(this.getPosology());
		return new JoinList(" ", lst).toString();
	}

	/**
	 * Cache for getCompleteNameForFavorites. It is filled on the first call and no setter resets
	 * it, so later edits do not change the returned name.
	 */
	private String completeNameForFavorites;

	public final String getCompleteNameForFavorites()
	{
		// Concatenates the parts with no separators. getFormat() and getRx() must be non-null on
		// the first call or a NullPointerException is thrown; a null frequency is appended as the
		// text null.
		if (completeNameForFavorites == null)
			completeNameForFavorites = this.getGenericDrugNameStrengthPosol() + this.getFormat().value() + this.getFrequency() + this.getRx().toString();
		return completeNameForFavorites;
	}

	/**
	 * Same assembly as the generic variant, using the strength's commercial name instead.
	 */
	public String getCommercialDrugNameStrengthPosol()
	{
		final java.util.List<String> lst = new ArrayList<String>();
		if (this.getStrength() != null)
			lst.add(this.getStrength().getCommercialName());
		lst.add(this.getPosology());
		return new JoinList(" ", lst).toString();
	}

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(final Integer quantity) {
		this.quantity = quantity;
		setUpdated();
	}

	public Integer getTreatmentDuration() {
		return treatmentDuration;
	}

	public void setTreatmentDuration(final Integer treatmentDuration) {
		this.treatmentDuration = treatmentDuration;
		setUpdated();
	}

	public XMyRouteOfAdministration getRoute() {
		return route;
	}

	public void setRoute(final XMyRouteOfAdministration route) {
		this.route = route;
		setUpdated();
	}

	public XMyOrderableDrugForm getFormat() {
		return format;
	}

	public void setFormat(final XMyOrderableDrugForm format) {
		this.format = format;
		setUpdated();
	}

	public Integer getRx() {
		return rx;
	}

	public void setRx(final Integer rx) {
		this.rx = rx;
		setUpdated();
	}

	public String getPosology() {
		return posology;
	}

	public void setPosology(final String posology) {
		this.posology = posology;
		setUpdated();
	}

	public Boolean getNoSubstitution() {
		return noSubstitution;
	}

	public void setNoSubstitution(final Boolean noSubstitution) {
		this.noSubstitution = noSubstitution;
		setUpdated();
	}

	public Integer getProfessionnal() {
		return professionnal;
	}

	public void setProfessionnal(final Integer professionnal) {
		this.professionnal = professionnal;
		setUpdated();
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(final Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	public XDevice getDevice() {
		return device;
	}

	public void setDevice(final XDevice d) {
		device = d;
		setUpdated();
	}

	public XDrugStrength getStrength() {
		return strength;
	}

	public void setStrength(final XDrugStrength strength) {
		this.strength = strength;
		setUpdated();
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(final String frequency) {
		this.frequency = frequency;
		setUpdated();
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(final Integer id) {
		this.id = id;
		setUpdated();
	}

	/**
	 * Copy the properties of the prescription passed as parameter
	 */
	public void useInformationFrom(final XFavPrescription prescription)
	{
		// Rejects null up front. The copy goes through the setters; din, site, noSubstitution,
		// professionnal, id and encLabel are not copied.
		if (prescription == null)
			throw new NullPointerException("prescription");
		// Listeners are disabled around the run of setters and re-enabled only after the last
		// field is set.
		ObjectListenerManager.disable(this);
		setQuantity(prescription.getQuantity());
		setTreatmentDuration(prescription.getTreatmentDuration());
		setRoute(prescription.getRoute());
		setFormat(prescription.getFormat());
		setRx(prescription.getRx());
		setPosology(prescription.getPosology());
		setIsDeleted(prescription.getIsDeleted());
		// Device and strength are shared by reference here, unlike the cloning done in the
		// constructor and in clone(), so an edit to either nested object affects both favourites.
		setDevice(prescription.getDevice());
		setStrength(prescription.getStrength());
		setFrequency(prescription.getFrequency());
		setToReprescribeB(prescription.getToReprescribeB());
		setNote(prescription.getNote());
        setDsqIt1(prescription.getDsqIt1());
        setDsqIt2(prescription.getDsqIt2());
        setDsqIt3(prescription.getDsqIt3());
        setDsqIt4(prescription.getDsqIt4());
        setDsqIt5(prescription.getDsqIt5());
		ObjectListenerManager.enable(this, true);
	}

	@Override
	public XFavPrescription clone() {
		// Starts from super.clone, then reassigns each field explicitly.
		final XFavPrescription c = (XFavPrescription) super.clone();
		c.id = id;
		c.din = din;
		c.quantity = quantity;
		c.treatmentDuration = treatmentDuration;
		c.route = route;
		c.site = site;
		c.format = format;
		c.rx = rx;
		c.posology = posology;
		c.isDeleted = isDeleted;
		c.toReprescribeB = toReprescribeB;
		// Device, strength and, below, encLabel are given their own clones so the copy's nested
		// objects can be edited apart from this object.
		c.device = device == null ? null : device.clone();
		c.strength = strength == null ? null : strength.clone();
		c.frequency = frequency;
		c.note = note;
        c.dsqIt1 = dsqIt1;
        c.dsqIt2 = dsqIt2;
        c.dsqIt3 = dsqIt3;
        c.dsqIt4 = dsqIt4;
        c.dsqIt5 = dsqIt5;
		//Pour le label
		c.encLabel = encLabel.clone();
		return c;
	}

	public Boolean getToReprescribeB() {
		return toReprescribeB;
	}

	/**
	 * Does not call setUpdated, so changing only this flag does not mark the object updated.
	 */
	public void setToReprescribeB(final Boolean toReprescribe) {
		toReprescribeB = toReprescribe;
	}

	public XMyHumanSubstanceAdministrationSite getSite() {
		return site;
	}

	/**
	 * Like setToReprescribeB, this setter does not call setUpdated.
	 */
	public void setSite(final XMyHumanSubstanceAdministrationSite site) {
		this.site = site;
	}

	@Override
	public String toString() {
		// din, device, note, the five text items and encLabel are left out of this text.
		return String.format("XPrescription [id=%s, quantity=%s, treatmentDuration=%s, route=%s, format=%s, site=%s, rx=%s, posology=%s, isDeleted=%s, strength=%s, frequency=%s, toReprescribeB=%s]"
				, getId(), quantity, treatmentDuration, route, format, site, rx, posology, isDeleted, strength, frequency, toReprescribeB);
	}

	@Override
	protected void childModified(final Object object) {
		// Runs on every child change. When the strength's drug type is FOURNITURE, the strength
		// itself is cleared first, so later child changes no longer enter this branch.
		if (getStrength() != null && getStrength().getDrugType() == XDrugType.FOURNITURE) {
			//on doit enlever ce qui n'a pas beaucoup de sens pour une fourniture.
			ObjectListenerManager.disable(this);
			// The clearing happens with listeners disabled, and they are re-enabled after the
			// fifth field is nulled.
			setStrength(null);
			setFormat(null);
			setSite(null);
			setFrequency(null);
			setRoute(null);
			ObjectListenerManager.enable(this, false);
		}
		// The parent handler runs in both cases, after any clearing.
		super.childModified(object);
	}

	@Override
	public boolean equals(final Object obj) {
		// Without an id, this falls back to the inherited equals. With an id, it compares hash
		// codes, so another favourite with the same id is equal whatever its other fields hold.
		boolean equals = false;
		if (obj instanceof XFavPrescription)
			if (getId() == null)
				equals = super.equals(obj);
			else
				equals = hashCode() == obj.hashCode();
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null)
			hashCode = super.hashCode();
		else
			hashCode = ("XPrescription" + getId().hashCode()).hashCode();
		return hashCode;
	}

	public Integer getDin() {
		return din;
	}

	public void setDin(final Integer din) {
		this.din = din;
		setUpdated();
	}

	public String getNote() {
		return note;
	}

	public void setNote(final String note) {
		this.note = note;
		setUpdated();
	}

    public String getDsqIt1() {
        return dsqIt1;
    }

    public void setDsqIt1(String dsqIt1) {
        this.dsqIt1 = dsqIt1;
        setUpdated();
    }

    public String getDsqIt2() {
        return dsqIt2;
    }

    public void setDsqIt2(String dsqIt2) {
        this.dsqIt2 = dsqIt2;
        setUpdated();
    }

    public String getDsqIt3() {
        return dsqIt3;
    }

    public void setDsqIt3(String dsqIt3) {
        this.dsqIt3 = dsqIt3;
        setUpdated();
    }

    public String getDsqIt4() {
        return dsqIt4;
    }

    public void setDsqIt4(String dsqIt4) {
        this.dsqIt4 = dsqIt4;
        setUpdated();
    }

    public String getDsqIt5() {
        return dsqIt5;
    }

    public void setDsqIt5(String dsqIt5) {
        this.dsqIt5 = dsqIt5;
        setUpdated();
    }

    /**
     * Each of the four named formats needs a non-null strength. f must not be null, since
     * switching on a null enum throws NullPointerException.
     */
    public String formatName(XPrescriptionDrugNameFormat f)
    {
        final StringBuilder ret = new StringBuilder(30);

        switch (f)
        {
            // With generic name A and commercial name B, this case yields "A (B)" and
            // COMMERCIAL_AND_GENERIC yields "B (A)".
            case GENERIC_AND_COMMERCIAL:
                ret.append(this.getStrength().getGenericName());
                ret.append(" (");
                ret.append(this.getStrength().getCommercialName());
                ret.append(")");
                break;
            case COMMERCIAL_AND_GENERIC:
                ret.append(this.getStrength().getCommercialName());
                ret.append(" (");
                ret.append(this.getStrength().getGenericName());
                ret.append(")");
                break;
            case COMMERCIAL:
                ret.append(this.getStrength().getCommercialName());
                break;
            case GENERIC:
                ret.append(this.getStrength().getGenericName());
                break;
            // Any other format value returns an empty string.
            default:
                break;
        }

        return ret.toString();
    }

    /**
     * Each non-blank item is trimmed and tagged with its own position, P1 to P5, so a skipped
     * blank item does not shift the tags of the others.
     */
    public String getDsqIt()
    {
        final List<String> lst = new ArrayList<String>();
        // For example, item 1 " a " with item 3 "b" and the rest blank produces the parts "P1:a"
        // and "P3:b", which are joined through JoinList with ", ".
        if (StringUtils.isNotBlank(getDsqIt1()))
            lst.add("P1:" + this.getDsqIt1().trim());
        if (StringUtils.isNotBlank(getDsqIt2()))
            lst.add("P2:" + this.getDsqIt2().trim());
        if (StringUtils.isNotBlank(getDsqIt3()))
            lst.add("P3:" + this.getDsqIt3().trim());
        if (StringUtils.isNotBlank(getDsqIt4()))
            lst.add("P4:" + this.getDsqIt4().trim());
        if (StringUtils.isNotBlank(getDsqIt5()))
            lst.add("P5:" + this.getDsqIt5().trim());

        // When every item is blank or null, an empty string is returned without calling JoinList.
        return (lst.size() == 0) ? "" : new JoinList(", ", lst).toString();
    }
}
