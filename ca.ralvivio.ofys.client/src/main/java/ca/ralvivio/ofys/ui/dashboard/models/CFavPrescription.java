/*
 * Holds one favorite prescription as a flat client model and converts it to and from the X data
 * objects. It can be loaded from a live XPrescription, from a stored XFavPrescription through
 * init, or from another favorite through useInformationFrom, and x() builds a fresh
 * XFavPrescription from it. Route, format and site are each kept three ways, as an integer id, a
 * display string and an enum object, and their setters keep the three in step. The baseDrugType
 * value decides whether the favorite is treated as a device (FOURNITURE) or as a drug strength,
 * both in toString and when x() picks which child object to build. The nested CDrugStrength and
 * CDevice models use the same c(), init, convertc and x() conversion pattern for their own X
 * types.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.encounter.XEncounterLabel;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDevice;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugStrength;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XDrugType;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XFavPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyHumanSubstanceAdministrationSite;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyOrderableDrugForm;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XMyRouteOfAdministration;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescriptionDrugNameFormat;
import ca.ralvivio.ofys.mb.listener.object.ObjectListenerManager;
import ca.ralvivio.util1.JoinList;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/*
 * Represent a favorite prescription
 */
public class CFavPrescription extends CEditableDataObject {

	private static final long serialVersionUID = 1L;

	// Base drug
	public Integer din;

	// Prescription
	public Integer quantity;

	public Integer treatmentDuration;

	public String name;
	public String baseDrugName;
	public String strength;

	/**
	 * Route id. It is kept in step with routeString and routeObj by setRoute (lookup by id) and
	 * setRouteObj (derived from the enum). format and site follow the same pattern.
	 */
	public Integer route;
	public String routeString;


	public Integer format;
	public String formatString;

	public Integer site;
	public String siteString;

	/**
	 * Numeric drug type value. When it equals the value of XDrugType.FOURNITURE, the favorite is
	 * handled as a device in toString and x(), and otherwise as a drug strength. toString unboxes
	 * it, so it must be set before toString runs.
	 */
	public Integer baseDrugType;
	// helper vars for manipulation
	public XMyRouteOfAdministration routeObj;
	
	public XMyOrderableDrugForm formatObj;

	public XMyHumanSubstanceAdministrationSite siteObj;

	public Integer rx;

	public String posology;

	public Boolean noSubstitution;

	/**
	 * deviceObj and strengthObj are not read by x(). It writes idDevice and idStrength into the
	 * child objects it builds.
	 */
	public CDevice deviceObj;
	public Integer idDevice;
	
	public CDrugStrength strengthObj;
	public Integer idStrength;
	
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
	public String noteDsq;

	public Integer professionnal;

	/**
	 * Starts as an empty set. The loading constructors, init and clone replace it with a clone of
	 * the source set, so adding or removing labels here leaves the source set unchanged.
	 */
	public EnumSet<XEncounterLabel> encLabel = EnumSet.noneOf(XEncounterLabel.class);
	
	/**
	 * Hash code of toString() taken at the end of each bulk load: the XPrescription constructor,
	 * init and useInformationFrom. Single setters do not refresh it.
	 */
	public int hash;
	
	
	/**
	 * @return the encLabel
	 */
	public EnumSet<XEncounterLabel> getEncLabel() {
		return encLabel;
	}

	/**
	 * @param status the encLabel to set
	 */
	public void setEncLabel(EnumSet<XEncounterLabel> status) {
		this.encLabel = status;
	}
	
	public void removeXEncounterLabel(XEncounterLabel x) {
		encLabel.remove(x);
	}
	
	public void addXEncounterLabel(XEncounterLabel x) {
		encLabel.add(x);
	}
	
	
	public String bgStatusColor = "white";     // CSS color name or value
	
	public CFavPrescription() {		
	}
	
	/**
	 * Builds a favorite from a live prescription. A missing route, site or format falls back to
	 * the SO_NA entry's id and description. A device takes priority and types the favorite
	 * FOURNITURE under the device's name. Otherwise a strength supplies name, base name, strength
	 * text and DIN, replacing the din copied first. The id and the helper enum fields are not set
	 * here.
	 */
	public CFavPrescription(XPrescription x) {
		
		this.din = x.din;
		this.quantity = x.quantity;
		this.treatmentDuration = x.treatmentDuration;

		if (x.route != null) {
			this.route = x.route.getId();
			this.routeString = x.route.description();
		} else {
			this.route = XMyRouteOfAdministration.SO_NA.getId();
			this.routeString = XMyRouteOfAdministration.SO_NA.description();
		}

		if (x.site != null) {
			this.site = x.site.getId();
			this.siteString = x.site.toString();
		} else {
			this.site = XMyHumanSubstanceAdministrationSite.SO_NA.getId();
			this.siteString = XMyHumanSubstanceAdministrationSite.SO_NA.description();
		}

		if (x.format != null) {
			this.format = x.format.getId();
			this.formatString = x.format.description();
		} else {
			this.format = XMyOrderableDrugForm.SO_NA.getId();
			this.formatString = XMyOrderableDrugForm.SO_NA.description();
		}

		this.rx = x.rx;
		this.posology = x.posology;

		
		// A favorite built from a prescription always starts as not deleted.
		this.isDeleted = false;
		this.toReprescribeB = x.toReprescribe;
		
		if (x.getDevice() != null) {
			this.name = x.getDevice().getName();		
			this.baseDrugType = XDrugType.FOURNITURE.getValue();
		}
		else if(x.getStrength() != null) {
			this.strength=x.strength.strength;
			this.baseDrugName = x.strength.baseName ;
			this.name = x.strength.name;
			this.din = x.strength.din;
			
			// A strength without a drug type is stored with type value 0.
			this.baseDrugType = x.strength.drugType==null?0:x.strength.drugType.getValue();
		}

		this.frequency = x.frequency;
		this.note = x.note;
		
		this.dsqIt1 = x.dsqIt1;
		this.dsqIt2 = x.dsqIt2;
		this.dsqIt3 = x.dsqIt3;
		this.dsqIt4 = x.dsqIt4;
		this.dsqIt5 = x.dsqIt5;
		this.encLabel = x.encLabel.clone();
		// Taken last so the snapshot reflects every field that toString reads.
		this.hash = toString().hashCode();

	}
	
	@Override
	public boolean isDirty() {
		return super.isDirty();
	}
	
	public Integer getIdDevice() {
		return idDevice;
	}

	public void setIdDevice(Integer idDevice) {
		this.idDevice = idDevice;
	}

	public Integer getIdStrength() {
		return idStrength;
	}

	public void setIdStrength(Integer idStrength) {
		this.idStrength = idStrength;
	}

	/**
	 * Collects base name and strength only when non-null, always adds the posology, and joins the
	 * list with single spaces through JoinList. For example, base "B", strength "5 mg" and
	 * posology "1 tab" give "B 5 mg 1 tab".
	 */
	public String getGenericDrugNameStrengthPosol() {
		List<String> lst = new ArrayList<String>();
		if (this.baseDrugName != null) {
			lst.add(this.baseDrugName);
		}
		if (this.strength != null) {
			lst.add(this.strength);
		}
		lst.add (getPosology());
		
		return new JoinList(" ", lst).toString();		
	}
		
	private String completeNameForFavorites;
	
	/**
	 * Computed on the first call by concatenating the generic name/strength/posology text,
	 * formatString, frequency and rx with no separators. The result is then cached, so later
	 * changes to those fields do not change what this returns.
	 */
	public final String getCompleteNameForFavorites() {
		if (completeNameForFavorites == null) {
			completeNameForFavorites =
					getGenericDrugNameStrengthPosol() + 	formatString + getFrequency() +	getRx().toString();
		}
		return completeNameForFavorites;
	}
	
	
	/**
	 * Same as the generic variant but leads with the commercial name. For example, name "N",
	 * strength "5 mg" and posology "1 tab" give "N 5 mg 1 tab".
	 */
	public String getCommercialDrugNameStrengthPosol() {
		List<String> lst = new ArrayList<String>();
		if (this.name != null) {
			lst.add(this.name);
		}
		if (this.strength != null) {
			lst.add(this.strength);
		}
		lst.add (getPosology());
		
		return new JoinList(" ", lst).toString();
	}

	
	
	// get/set and clone useful methods

	public Integer getQuantity() {
		return quantity;
	}

	public void setQuantity(Integer quantity) {
		this.quantity = quantity;
	}

	public Integer getTreatmentDuration() {
		return treatmentDuration;
	}

	public void setTreatmentDuration(Integer treatmentDuration) {
		this.treatmentDuration = treatmentDuration;
	}

	public XMyRouteOfAdministration getRouteObj() {
		return this.routeObj;
	}
	
	/**
	 * Stores the enum and derives the id and description from it. A null argument stores the SO_NA
	 * entry's id and description, while routeObj itself stays null.
	 */
	public void setRouteObj(XMyRouteOfAdministration route) {
		this.routeObj = route;
		if (route != null) {
			this.route = route.getId();
			this.routeString = route.description();
		} else {
			this.route = XMyRouteOfAdministration.SO_NA.getId();
			this.routeString = XMyRouteOfAdministration.SO_NA.description();
		}
	}

	public XMyOrderableDrugForm getFormatObj() {
		return formatObj;
	}

	/**
	 * Same rule as setRouteObj: a null format maps the id and string to SO_NA and leaves formatObj
	 * null.
	 */
	public void setFormatObj(XMyOrderableDrugForm format) {
		this.formatObj = format;
		if (format != null) {
			this.format = format.getId();
			this.formatString = format.description();
		} else {
			this.format = XMyOrderableDrugForm.SO_NA.getId();
			this.formatString = XMyOrderableDrugForm.SO_NA.description();
		}
	}

	public Integer getRx() {
		return this.rx;
	}

	public void setRx(Integer rx) {
		this.rx = rx;
	}
	
	
	public String getPosology() {
		return posology;
	}

	public void setPosology(String posology) {
		this.posology = posology;
	}

	public Boolean getNoSubstitution() {
		return noSubstitution;
	}

	public void setNoSubstitution(Boolean noSubstitution) {
		this.noSubstitution = noSubstitution;
	}

	public Integer getProfessionnal() {
		return professionnal;
	}

	public void setProfessionnal(Integer professionnal) {
		this.professionnal = professionnal;
	}

	public Boolean getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getFrequency() {
		return frequency;
	}

	public void setFrequency(String frequency) {
		this.frequency = frequency;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	/**
	 * Copies the editable content of another favorite into this one between
	 * ObjectListenerManager.disable and enable(this, true). Route and format go through setRoute
	 * and setFormat, so their enum objects and strings are rebuilt from the copied ids. Site, id,
	 * encLabel, noSubstitution and the device and strength ids are not copied. A null argument
	 * throws NullPointerException carrying the message "prescription".
	 */
	public void useInformationFrom(CFavPrescription prescription) {
		
		if (prescription == null) {
			throw new NullPointerException("prescription");
		}

		ObjectListenerManager.disable(this);
		
		setQuantity(prescription.getQuantity());
		setTreatmentDuration(prescription.getTreatmentDuration());

		setRoute(prescription.getRoute());
		setFormat(prescription.getFormat());
		setRx(prescription.getRx());
		setPosology(prescription.getPosology());
		setIsDeleted(prescription.getIsDeleted());

		setStrength(prescription.getStrength());
		setName(prescription.getName());
		setBaseDrugName(prescription.getBaseDrugName());
		setBaseDrugType(prescription.getBaseDrugType());
		setDin(prescription.getDin()) ;
		setFrequency(prescription.getFrequency());
		setToReprescribe(prescription.getToReprescribe());
		setNote(prescription.getNote());
		 
		setDsqIt1(prescription.getDsqIt1());
		setDsqIt2(prescription.getDsqIt2());
		setDsqIt3(prescription.getDsqIt3());
		setDsqIt4(prescription.getDsqIt4());
		setDsqIt5(prescription.getDsqIt5());
		// The snapshot is refreshed after all copies and before listeners are re-enabled.
		this.hash = toString().hashCode();
		ObjectListenerManager.enable(this, true);
	}

	@Override
	public CFavPrescription clone() {

		CFavPrescription c = new CFavPrescription();
		c.id = this.id;
		c.din = this.din;
		c.quantity = quantity;
		c.treatmentDuration = treatmentDuration;
		c.setRoute(this.route);
		c.setSite(this.site);
		c.setFormat(this.format);
		c.rx = this.rx;
		c.posology = this.posology;
		c.isDeleted = this.isDeleted;
		c.toReprescribeB = this.toReprescribeB;
		c.baseDrugType = baseDrugType;
		c.name= this.name;
		c.baseDrugName = this.baseDrugName;
		c.strength = this.strength==null?null:this.strength;
		c.frequency = this.frequency;
		c.note= this.note;
		
		c.dsqIt1 = this.dsqIt1;
		c.dsqIt2 = this.dsqIt2;
		c.dsqIt3 = this.dsqIt3;
		c.dsqIt4 = this.dsqIt4;
		c.dsqIt5 = this.dsqIt5;

		c.encLabel = this.encLabel.clone();
		return c;
	}

	/**
	 * @return the toReprescribeB
	 */
	public Boolean getToReprescribe() {
		return toReprescribeB;
	}

	/**
	 * @param toReprescribe the toReprescribeB to set
	 */
	public void setToReprescribe(Boolean toReprescribe) {
		this.toReprescribeB = toReprescribe;
	}

	public XMyHumanSubstanceAdministrationSite getSiteObj() {
		return siteObj;
	}

	/**
	 * Same rule as setRouteObj: a null site maps the id and string to SO_NA and leaves siteObj
	 * null.
	 */
	public void setSiteObj(XMyHumanSubstanceAdministrationSite site) {
		this.siteObj = site;
		if (site != null) {
			this.site = site.getId();
			this.siteString = site.description();
		} else {
			this.site= XMyHumanSubstanceAdministrationSite.SO_NA.getId();
			this.siteString = XMyHumanSubstanceAdministrationSite.SO_NA.description();
		}
	}

	
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the baseDrugName
	 */
	public String getBaseDrugName() {
		return baseDrugName;
	}

	/**
	 * @param baseDrugName the baseDrugName to set
	 */
	public void setBaseDrugName(String baseDrugName) {
		this.baseDrugName = baseDrugName;
	}

	/**
	 * @return the strength
	 */
	public String getStrength() {
		return strength;
	}

	/**
	 * @param strength the strength to set
	 */
	public void setStrength(String strength) {
		this.strength = strength;
	}

	
	public Integer getRoute() {
		return route;
	}

	/**
	 * Looks the enum up by id. When XMyRouteOfAdministration.getRoute returns null, routeString is
	 * set to null; setRouteObj instead falls back to SO_NA.
	 */
	public void setRoute(Integer route) {
		this.route = route;

		this.routeObj = XMyRouteOfAdministration.getRoute(route);
		this.routeString = (this.routeObj==null)?null:this.routeObj.description();
	}

	/**
	 * @return the routeString
	 */
	public String getRouteString() {
		return routeString;
	}

	/**
	 * @param routeString the routeString to set
	 */
	public void setRouteString(String routeString) {
		this.routeString = routeString;
	}

	public Integer getFormat() {
		return format;
	}

	/**
	 * Same lookup pattern as setRoute, using XMyOrderableDrugForm.getDrugForm. A null lookup
	 * result nulls formatString.
	 */
	public void setFormat(Integer format) {
		this.format = format;

		this.formatObj = XMyOrderableDrugForm.getDrugForm(this.format);
		this.formatString = (formatObj==null)?null:this.formatObj.description();
	}

	/**
	 * @return the formatString
	 */
	public String getFormatString() {
		return this.formatString;
	}

	/**
	 * @param formatString the formatString to set
	 */
	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}

	
	/**
	 * @return the site
	 */
	public Integer getSite() {
		return site;
	}

	/**
	 * @param site the site to set
	 */
	public void setSite(Integer site) {
		this.site = site;

		this.siteObj = XMyHumanSubstanceAdministrationSite.getSite(this.site);
		this.siteString = (this.siteObj==null)?null:this.siteObj.description();
	}

	/**
	 * @return the siteString
	 */
	public String getSiteString() {
		return siteString;
	}

	/**
	 * @param siteString the siteString to set
	 */
	public void setSiteString(String siteString) {
		this.siteString = siteString;
	}

	/**
	 * @return the baseDrugType
	 */
	public Integer getBaseDrugType() {
		return baseDrugType;
	}

	/**
	 * @param baseDrugType the baseDrugType to set
	 */
	public void setBaseDrugType(Integer baseDrugType) {
		this.baseDrugType = baseDrugType;
	}

	/**
	 * @return the deviceObj
	 */
	public CDevice getDeviceObj() {
		return this.deviceObj;
	}

	/**
	 * @param device the deviceObj to set
	 */
	public void setDeviceObj(CDevice device) {
		this.deviceObj = device;
	}

	/**
	 * @return the strengthObj
	 */
	public CDrugStrength getStrengthObj() {
		return strengthObj;
	}

	/**
	 * @param strengthObj the strengthObj to set
	 */
	public void setStrengthObj(CDrugStrength strengthObj) {
		this.strengthObj = strengthObj;
		
		if (this.strengthObj != null) {

			this.name = this.strengthObj.getCommercialName();
			this.baseDrugName= this.strengthObj.getGenericName();
			this.baseDrugType = this.strengthObj.drugType!=null?this.strengthObj.drugType.getValue():0;
			this.strength = this.strengthObj.getStrength();
			this.din = this.strengthObj.getDin();
		}
	}
		
	@Override
	public String toString() {
		if (!(XDrugType.FOURNITURE.getValue()==this.baseDrugType.intValue())) {
			return String.format("FavRx [din=%s, n=%s, qty=%s, dur=%s, rte=%s, frm=%s, st=%s, rx=%s, pos=%s, str=%s, frq=%s, tor=%s]",
					din == null ? "d0" : din, name, (quantity == null) ? 0 : quantity,
					(treatmentDuration == null) ? 0 : treatmentDuration, (route == null) ? 0 : route,
					(format == null) ? 0 : format, (site == null) ? 0 : site, (rx == null) ? 0 : rx,
					posology, strength, frequency == null ? "" : frequency, Boolean.TRUE.equals(toReprescribeB) ? 1 : 0);
		}
		// Device favorite
		else {
			return String.format("FavDev [n=%s, qty=%s, dur=%s, rx=%s, pos=%s, frq=%s, tor=%s]",
					name, (quantity == null) ? 0 : quantity, (treatmentDuration == null) ? 0 : treatmentDuration, 
					rx==null?0:rx, posology, frequency==null?"":frequency, Boolean.TRUE.equals(toReprescribeB) ? 1 : 0);
		}
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;

		if (obj instanceof CFavPrescription) {
			if (this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}

	@Override
	public int hashCode() {
		int hashCode = 0;

		if (this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode =
				("CPrescription" + this.getId().hashCode()).hashCode();
		}

		return hashCode;
	}

	/**
	 * @return the din
	 */
	public Integer getDin() {
		return din;
	}

	/**
	 * @param din the din to set
	 */
	public void setDin(Integer din) {
		this.din = din;
	}

	/**
	 * @return the note
	 */
	public String getNote() {
		return note;
	}

	/**
	 * @param note the note to set
	 */
	public void setNote(String note) {
		this.note = note;
	}

	
	public String getDsqIt1() {
		return dsqIt1;
	}

	public void setDsqIt1(String dsqIt1) {
		this.dsqIt1 = dsqIt1;
	}

	public String getDsqIt2() {
		return dsqIt2;
	}

	public void setDsqIt2(String dsqIt2) {
		this.dsqIt2 = dsqIt2;
	}

	public String getDsqIt3() {
		return dsqIt3;
	}

	public void setDsqIt3(String dsqIt3) {
		this.dsqIt3 = dsqIt3;
	}

	public String getDsqIt4() {
		return dsqIt4;
	}

	public void setDsqIt4(String dsqIt4) {
		this.dsqIt4 = dsqIt4;
	}

	public String getDsqIt5() {
		return dsqIt5;
	}

	public void setDsqIt5(String dsqIt5) {
		this.dsqIt5 = dsqIt5;
	}

	/**
	 * Appends the base name, the commercial name, or both in the order the format names, with the
	 * second name in parentheses. For example, base "B" and name "N" under GENERIC_AND_COMMERCIAL
	 * give "B (N)", and under COMMERCIAL_AND_GENERIC give "N (B)".
	 */
	public String formatName(final XPrescriptionDrugNameFormat format) {
		final StringBuilder ret = new StringBuilder(30);

		switch (format) {
			case GENERIC_AND_COMMERCIAL:
				ret.append(this.getBaseDrugName());
				ret.append(" (");
				ret.append(this.getName());
				ret.append(")");
				break;

			case COMMERCIAL_AND_GENERIC:
				ret.append(this.getName());
				ret.append(" (");
				ret.append(this.getBaseDrugName());
				ret.append(")");
				break;

			case COMMERCIAL:
				ret.append(this.getName());
				break;

			case GENERIC:
				ret.append(this.getBaseDrugName());
				break;		
		}	
		return ret.toString();
	}

	
	/**
	 * Trims each non-blank dsqIt field and prefixes it with P1: to P5: by its field position, then
	 * joins the parts with ", ". Blank fields are skipped without renumbering. For example, dsqIt1
	 * " a " and dsqIt3 "b" give "P1:a, P3:b". When every field is blank, the result is an empty
	 * string.
	 */
	public String getDsqIt(){
		final List<String> lst = new ArrayList<>();
		if (StringUtils.isNotBlank(this.getDsqIt1())) {
			lst.add("P1:" + this.getDsqIt1().trim()); 
		}

		if (StringUtils.isNotBlank(this.getDsqIt2())) {
			lst.add("P2:" + this.getDsqIt2().trim()); 
		}

		if (StringUtils.isNotBlank(this.getDsqIt3())) {
			lst.add("P3:" + this.getDsqIt3().trim()); 
		}

		if (StringUtils.isNotBlank(this.getDsqIt4())) {
			lst.add("P4:" + this.getDsqIt4().trim()); 
		}

		if (StringUtils.isNotBlank(this.getDsqIt5())) {
			lst.add("P5:" + this.getDsqIt5().trim()); 
		}

		final String ss = (lst.size()==0)?"":new JoinList(", ", lst).toString(); 
		return ss;
	}
	
	
	// Create as database object CFavPrescription
	public CFavPrescription(XFavPrescription x) {
		init(x);
	}
	
	/**
	 * Fills this model from a stored favorite; both the XFavPrescription constructor and convertc
	 * run it. treatmentDuration is copied only when quantity is null or 0. A strength takes
	 * priority over a device, the reverse of the XPrescription constructor. A strength without a
	 * drug type gets the REGULAR value. Route, site and format go through the enum setters, so
	 * null entries become SO_NA ids and descriptions.
	 */
	private void init(XFavPrescription x) {
		super.init(x);
		
		this.id = x.id;
		this.din = x.din;
		this.quantity = x.quantity;
		
		if (this.quantity == null || this.quantity == 0) {
			this.treatmentDuration = x.treatmentDuration;
		}
		
		if (x.getStrength() != null) {
			this.name = x.getStrength().getName();
			this.baseDrugName = x.getStrength().getBaseName();
			setBaseDrugType((x.getStrength().getDrugType()==null)?XDrugType.REGULAR.value:x.getStrength().getDrugType().getValue());
			this.strength = x.strength.strength;
			this.idStrength = x.getStrength().getId();
		}
		else if (x.getDevice() != null){
			this.name = x.getDevice().getName();
			setBaseDrugType(XDrugType.FOURNITURE.value);
			this.idDevice = x.getDevice().getId();
		}

		setRouteObj(x.route);
		setSiteObj(x.site);
		setFormatObj(x.format);
		this.rx = x.rx;
		this.posology = x.posology;

		
		this.isDeleted = x.isDeleted;
		this.toReprescribeB = x.toReprescribeB;

		this.frequency = x.frequency;
		this.note = x.note;

		this.dsqIt1 = x.dsqIt1;
		this.dsqIt2 = x.dsqIt2;
		this.dsqIt3 = x.dsqIt3;
		this.dsqIt4 = x.dsqIt4; 
		this.dsqIt5 = x.dsqIt5;
		this.encLabel = x.encLabel.clone();
		// The status is kept as the enum's string form, and x() maps it back with
		// ModificationStatus.from.
		this.modificationStatus = x.getModificationStatus().toString() ;
		this.version = x.getVersion();
		// The snapshot is taken after version and status are set, at the very end of loading.
		this.hash = toString().hashCode();
	}
	
	@Override
	public <T> CEditableDataObject convertc(T type) {
		XFavPrescription x = XFavPrescription.class.cast(type);
		init(x);
		return this;
	}

	@Override
	public XFavPrescription convertx() {
		return x();
	}
	
	/**
	 * Null-safe factory: null in gives null out, and otherwise it builds through init.
	 */
	public static CFavPrescription c(XFavPrescription x) {
		return x == null ? null : new CFavPrescription(x);
	}
	
	/**
	 * Builds a new XFavPrescription, applying the same rule as init: treatmentDuration is written
	 * only when quantity is null or 0. Route, site and format come from the enum fields, not from
	 * the ids. The child object is chosen from baseDrugType: a device for FOURNITURE, and a drug
	 * strength for any other value, including null.
	 */
	public XFavPrescription x() {
		XFavPrescription x = new XFavPrescription();
		super.x(x);
		
		x.id = this.id;
		x.din = this.din;
		x.quantity = quantity;
		
		if (quantity == null || quantity == 0) {
			x.treatmentDuration = this.treatmentDuration;
		}
		x.route = this.routeObj;
		x.site = this.siteObj;
		x.format = this.formatObj;
		x.rx = this.rx;
		x.posology = this.posology;

		
		x.isDeleted = this.isDeleted;
		x.toReprescribeB = this.toReprescribeB;

		// The null check keeps a favorite with no type from being unboxed here; such a favorite
		// falls through to the drug-strength branch.
		if (this.baseDrugType != null && XDrugType.FOURNITURE.value==this.baseDrugType.intValue()) {
			XDevice xv = new XDevice();
			xv.setId(this.getIdDevice());
			xv.setName(this.name);
			x.device = xv;
		} else {
			XDrugStrength xd = new XDrugStrength();
			xd.setBaseName(this.baseDrugName);
			xd.setName(this.name);
			xd.setDin(this.din);
			// The integer type is turned back into the enum through XDrugType.from.
			xd.setDrugType(XDrugType.from(this.baseDrugType));
			xd.setStrength(this.strength);
			xd.setId(this.getIdStrength());
			
			x.strength = xd;
		}
		
		x.frequency = this.frequency;
		x.note = this.note;
		
		x.dsqIt1 = this.dsqIt1;
		x.dsqIt2 = this.dsqIt2;
		x.dsqIt3 = this.dsqIt3 ;
		x.dsqIt4 = this.dsqIt4; 
		x.dsqIt5 = this.dsqIt5;
		x.encLabel = this.encLabel.clone();
		
		// Version and status are written through the plain_set holders on the new object, with the
		// status string turned back into the enum.
		x.version.plain_set(this.version);
		x.modificationStatus.plain_set(ModificationStatus.from(this.modificationStatus));
	
		return x;
	}

   /**
    * Client model of one drug strength entry, converted to and from XDrugStrength with the same
    * init and x() pair as the outer class. Equality and hashing depend on the id.
    */
   public static class CDrugStrength extends CEditableDataObject {
		private static final long serialVersionUID = 1L;

		/**
		 * Constant returned by getType for every instance.
		 */
		public static final String type = "drugstrength";
		
		public Integer id;
		public String strength; 
		
		public Integer din;
		
		public  Set<String> ahfs;
		
		public Boolean isDeleted;
		
		public String name;
		
		public String searchName;
	
		public String baseName;
		
		public XDrugType drugType;
			
		public String searchBaseName;
		
		/**
		 * A default strength starts with empty strength text and not deleted.
		 */
		public CDrugStrength() {
			this.strength = "";
			this.isDeleted=false;
		}
		
		/**
		 * The single argument is stored as the strength text, not as the name.
		 */
		public CDrugStrength(String name) {
			this.strength = name;
			this.isDeleted = false;
		}
		
		/**
		 * Returns the name, else the base name, else an empty string when both are null.
		 */
		public String getText() {
			final String n = getName();
			final String err = (n == null) ? getBaseName() : n;
			return (err == null) ? "" : err;
		}

		/**
		 * Only an explicit TRUE counts as deleted, so a null isDeleted is treated as active.
		 */
		public boolean isActive() {
			return !Boolean.TRUE.equals(getIsDeleted());
		}
		
		public Integer getId() {
			return id;
		}
		
		public void setId(Integer id) {
			this.id = id;
		}

		@Override
		public boolean equals(Object obj) {
			boolean equals = false;

			if (obj instanceof CDrugStrength) {
				if (this.getId() == null) {
					equals = super.equals(obj);
				} else {
					equals = this.hashCode() == obj.hashCode();
				}
			}
			return equals;
		}
		
		@Override
		public int hashCode() {
			int hashCode = 0;

			if (this.getId() == null) {
				hashCode = super.hashCode();
			} else {
				// For example, id 7 hashes the string "XDrugStrength7". The "XDrugStrength" prefix
				// differs from the outer class's "CPrescription" prefix.
				hashCode =
					("XDrugStrength" + this.getId().hashCode()).hashCode();
			}

			return hashCode;
		}
		
		@Override
		public CDrugStrength clone() {
			CDrugStrength c = new CDrugStrength();
			c.id = this.id;
			c.din = this.din;
			c.strength = this.strength;
			c.isDeleted = this.isDeleted;
			c.name = this.name;
			c.baseName = this.baseName;
			c.searchName = this.searchName ; 
			c.searchBaseName = this.searchBaseName ; 
			// ahfs is copied into a new LinkedHashSet, which keeps the original order, so the
			// clone does not share the set.
			c.ahfs = new LinkedHashSet<>(this.ahfs);
			return c;
		}

		/**
		 * <p>
		 * <em>This field duplicates {@link #getName()}.</em>
		 * </p>
		 */
		public String getCommercialName() {
			return name;
		}

		/**
		 * <p>
		 * <em>This field is duplicated by {@link #getCommercialName()}.</em>
		 * </p>
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param name the name to set
		 */
		public void setName(String name) {
			this.name = name;
		}

		public Boolean getIsDeleted() {
			return isDeleted;
		}

		public void setIsDeleted(Boolean isDeleted) {
			this.isDeleted = isDeleted;
		}
		
		public String getType() {
			return type;
		}

		public Integer getDin() {
			return this.din;
		}

		public void setDin(Integer din) {
			this.din = din;
		}

		public XDrugType getDrugType() {
			return drugType;
		}

		public void setDrugType(XDrugType drugType) {
			this.drugType = drugType;
		}

		/**
		 * @return the strength
		 */
		public String getStrength() {
			return strength;
		}

		/**
		 * @param strength the strength to set
		 */
		public void setStrength(String strength) {
			this.strength = strength;
		}
		
		public String getSearchName() {
			return searchName;
		}

		public void setSearchName(String searchName) {
			this.searchName = searchName;
		}

		/**
		 * <p>
		 * <em>This field duplicates {@link #getBaseName()}.</em>
		 * </p>
		 * 
		 * @return Base form generic drug name.
		 */
		public String getGenericName() {
			return baseName;
		}

		/**
		 * <p>
		 * <em>This field is duplicated by {@link #getGenericName()}.</em>
		 * </p>
		 * 
		 * @return Base form generic drug name.
		 */
		public String getBaseName() {
			return baseName;
		}
		
		/**
		 * @param baseName the baseName to set
		 */
		public void setBaseName(String baseName) {
			this.baseName = baseName;
		}

		public String getSearchBaseName() {
			return searchBaseName;
		}

		public void setSearchBaseName(String searchBaseName) {
			this.searchBaseName = searchBaseName;
		}

		@Override
		public String toString() {
			return String.format("CDrugStrength [id=%s, name=%s, din=%s, ahfs=%s, isDeleted=%s, drug=%s]",
					id, strength, din, ahfs, isDeleted, name);
		}
		
		public Set<String>getAhfs() { 
			return ahfs; 
		} 

		public void setAhfs(Set<String> ahfs) {
			this.ahfs = ahfs;
		}

		/**
		 * Cache filled by getCompleteName, or set directly through setCompleteName.
		 */
		private String completeName;
		
		
		/**
		 * <p>
		 * <ul>
		 * <li>Returns the {@link #name} if {@link #baseName} is undefined.</li>
		 * <li>Returns the {@link #baseName} if {@link #name} is undefined.</li>
		 * <li>Returns the {@link #baseName} if it matches the {@link #name} as uppercase.</li>
		 * <li>Otherwise returns the list of {@link #name} and {@link #baseName} joined by a "<i>, </i>".</li>
		 * </ul>
		 * </p>
		 */
		public String getCompleteName() {
			// Only the joined two-part result is stored in completeName. The single-name result
			// and the case-insensitive match result are returned without caching, so they are
			// rebuilt on each call. When both names are blank, the method returns the current
			// cached value, which is null unless setCompleteName set it.
			if(completeName == null) {
				final List<String> list = new ArrayList<>(2);
				if(!StringUtils.isBlank(name)) {
					list.add(name);
				}
				if(!StringUtils.isBlank(baseName)) {
					list.add(baseName);
				}

				if(list.size() == 1) {
					return list.get(0);
				} else if(list.size() == 2) {
					if(baseName.toUpperCase().equals(name.toUpperCase())) {
						return baseName;
					}
					completeName = StringUtils.join(list, ", ");
				}
			}
			return completeName;
		}

		/**
		 * @see #setName(String)
		 * 
		 * @param commercial
		 */
		public void setCommercialName(String commercial) {
			this.setName(commercial);
		}

		/**
		 * @see #setBaseName(String)
		 * 
		 * @param generic
		 */
		public void setGenericName(String generic) {
			this.setBaseName(generic);
		}

		/** 
		 * @param completeName the completeName to set
		 */
		public void setCompleteName(final String completeName) {
			this.completeName = completeName;
		}
		
		// Create as database object
		public CDrugStrength(XDrugStrength x) {
			init(x);
		}
		
		/**
		 * Copies every field from the stored strength, giving ahfs its own LinkedHashSet. Version
		 * and modification status come last, with the status kept as its string form.
		 */
		private void init(XDrugStrength x) {
			super.init(x);
			
			this.id = x.id ;
			this.din = x.din ;
			this.strength = x.strength ;
			this.isDeleted = x.isDeleted ;
			this.name = x.name ;
			this.baseName = x.baseName ;
			this.searchName = x.searchName;
			this.searchBaseName = x.searchBaseName ;
			this.ahfs = new LinkedHashSet<String>(x.ahfs);

			this.version = x.getVersion(); 
			this.modificationStatus = x.getModificationStatus().toString() ;
		}
		
		@Override
		public <T> CEditableDataObject convertc(T type) {
			XDrugStrength x = XDrugStrength.class.cast(type);
			init(x);
			return this;
		}

		@Override
		public XDrugStrength convertx() {
			return x();
		}
		
		/**
		 * Null-safe factory: null in gives null out.
		 */
		public static CDrugStrength c(XDrugStrength x) {
			return x == null ? null : new CDrugStrength(x);
		}
		
		/**
		 * Builds a new XDrugStrength from the fields, copying ahfs into a fresh LinkedHashSet.
		 * Version and status are written through plain_set, with the status string mapped back
		 * with ModificationStatus.from.
		 */
		public XDrugStrength x() {
			XDrugStrength x = new XDrugStrength();
			super.x(x);
			
			x.id = id ;
			x.din = din ;
			x.strength = strength ;
			x.isDeleted = isDeleted ;
			x.name = name ;
			x.baseName = baseName ;
			x.searchName =  searchName; 
			x.searchBaseName = searchBaseName ;
			x.ahfs = new LinkedHashSet<String>(this.ahfs);
			x.version.plain_set(version);
			x.modificationStatus.plain_set(ModificationStatus.from(modificationStatus));
		
			
			return x;
		}
	}
   
   /**
    * Client model of a device, with private fields, the same conversion pattern, and hash-based
    * equality.
    */
   public static class CDevice extends CEditableDataObject {

		private static final long serialVersionUID = 1L;
		
		private Integer id;
		private String name;
		private Boolean isDeleted;
		
		
		public CDevice() {
			
		}
		
		public Integer getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public void setId(Integer id) {
			this.id = id;
		}

		/**
		 * @return the name
		 */
		public String getName() {
			return name;
		}

		/**
		 * @param n the name to set
		 */
		public void setName(String n) {
			this.name = n;
		}

		/**
		 * @return the isDeleted
		 */
		public Boolean getIsDeleted() {
			return isDeleted;
		}

		/**
		 * @param isDeleted the isDeleted to set
		 */
		public void setIsDeleted(Boolean isDeleted) {
			this.isDeleted = isDeleted;
		}
	
		@Override
		public CDevice clone() {
			CDevice c = new CDevice();
			c.id = this.id;
			c.isDeleted = this.isDeleted;
			c.name = this.name;
			return c;
		}
			
		
		@Override
		public boolean equals(final Object obj) {
			boolean equals = false;
			if (this == obj) {
				equals = true;
			} else if (obj instanceof CDevice) {
				equals = this.hashCode() == obj.hashCode();
			}
			return equals;
		}
		
		@Override
		public int hashCode() {
			int hashCode = 0;
			if (this.getId() == null) {
				hashCode = super.hashCode();
			} else {
				// Hashes the class name followed by the id. For example, id 5 on this class hashes
				// "ca.ralvivio.ofys.ui.dashboard.models.CFavPrescription$CDevice5".
				hashCode = ((this.getClass().getName() + this.getId()).hashCode());
			}
			return hashCode;
		}

		
		public String getCompleteName(){
			return name;
		}
		
		
		@Override
		public String toString() {
			return String.format("XDevice [id=%s, name=%s, isDeleted=%s]", id, name, isDeleted);
		}

		// Create as database object
		public CDevice(XDevice x) {
			init(x);
		}
		
		/**
		 * Copies id, name and deletion flag through the getters, then stores the modification
		 * status as its string form along with the version.
		 */
		private void init(XDevice x) {
			super.init(x);
			
			this.id = x.getId();
			this.name = x.getName();
			this.isDeleted = x.getIsDeleted();
			this.modificationStatus = x.getModificationStatus().toString() ;
			this.version = x.getVersion();
		}
		
		@Override
		public <T> CEditableDataObject convertc(T type) {
			XDevice x = XDevice.class.cast(type);
			init(x);
			return this;
		}

		@Override
		public XDevice convertx() {
			return x();
		}
		
		/**
		 * Null-safe factory: null in gives null out.
		 */
		public static CDevice c(XDevice x) {
			return x == null ? null : new CDevice(x);
		}
		
		public XDevice x() {
			XDevice x = new XDevice();
			super.x(x);
			
			// Both a null id and an id of 0 are written as null. For example, a device created
			// with setId(0) produces an XDevice whose id is null.
			x.id =  (this.id == null || this.id==0)?null:this.id;
			x.isDeleted = this.isDeleted;
			x.name = this.name;
			x.version.plain_set(this.version);
			x.modificationStatus.plain_set(ModificationStatus.from(this.modificationStatus));
			return x;
		}
		
	}
}
