/*
 * Holds a clinic or pharmacy site's editable record: names, contact and fax details, address
 * parts, identifiers, business-to-business settings and patient-facing options. initialize() fills
 * a new record with empty defaults and then resets the modification status to neutral. isDirty()
 * adds the dirty state of the nested country, city, province and b2b objects to this object's own
 * state. clone() copies the fields and clones the nested objects. The ICompletionComboItem methods
 * supply a type key, the common name as display text and an active flag taken from isDeleted.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.site;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.ofys.data.middle.dataobjects.b2b.XSiteB2b;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICompletionComboItem;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;

import com.esotericsoftware.kryo.serializers.FieldSerializer;

import java.util.Arrays;
import java.util.List;

public final class XSite extends EditableDataObject implements ICompletionComboItem {
    
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every instance and returned by getType().
     */
    public static String type ="site"; //$NON-NLS-1$

    public Integer id;
    
    /**
     * The Kryo FieldSerializer writes this field without a null marker, so it must be non-null
     * when serialized; initialize() sets it to an empty string.
     */
    @FieldSerializer.NotNull
    public String nameOfficial;

    public String nameCommon;

    /**
     * Marked transient, so Java serialization skips it; clone() does not copy it.
     */
    public transient List<String> searchWord;
    
    
    public String code;
             
    /**
     * Mutable array, so clone() copies it rather than sharing it; setColor and getColor pass the
     * caller's array through without copying.
     */
    public int[] color;

    public Boolean isDeleted;
    
    public Boolean isDrugStore;
    
    public Boolean isWorkSite;
    
    public String phonenumber1;
    public String phonenumber2;
    public String street;
    public String postalCode;
    public String note;
    
    public String faxAccount;
    public String faxUser;
    public String faxPasswd;
    public String faxNumber;
    
    public XCountry country;

    public XCity city;

    public XProvince province;

    public String dsqNiu;
    public String rrssNiu;
    
    public XSiteB2b b2bInformations;
    
    public Boolean patientCanSetArrived;
    public Boolean patientCanCancelAppointment;
    public Integer survey2Q;
    public String aptMsgFr;
    public String aptMsgEn;


    /**
     * Order matters: the setters below each call setUpdated(), so the status resets come after
     * them and override whatever those calls recorded.
     */
    @Override
    public void initialize() {
        setNew(); 
        
        setNameOfficial("");
        setNameCommon("");
        setCode("");
        setPhonenumber1("");
        setPhonenumber2("");
        setStreet("");
        setPostalCode("");
        setNote("");
        setIsDeleted(false);
        setIsDrugStore(false);
        setIsWorkSite(false);
        // Each address part is created, initialized, then set back to neutral, so a fresh site
        // does not report it as dirty through isDirty().
        setCity(new XCity());
        getCity().initialize();
        getCity().modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
        setProvince(new XProvince());
        getProvince().initialize();
        getProvince().modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
        setCountry(new XCountry());
        getCountry().initialize();
        getCountry().modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
        // The b2b object is created here but gets neither initialize() nor a status reset in this
        // method.
        setB2bInformations(new XSiteB2b());
        
        // Last step: resets this object's own status after all the setter calls above.
        modificationStatus.plain_set(ModificationStatus.STATUS_NEUTRAL);
    }
    
    
    /**
     * Null nested objects are skipped. For example, a site with a dirty city and a null country
     * returns true, and one with all four nested objects null returns super.isDirty().
     */
    @Override
    public boolean isDirty() {
        boolean dirty = 
                super.isDirty() 
                || (country != null && country.isDirty())
                || (city != null && city.isDirty())
                || (province != null && province.isDirty())
                || (b2bInformations != null && b2bInformations.isDirty())
                ;

        return dirty;
    }
    
    /**
     * Each setX in this class stores its argument and calls setUpdated(), without validation; null
     * is accepted for every field.
     */
    public Boolean getIsDrugStore() {
        return isDrugStore;
    }
    public void setIsDrugStore(Boolean isDrugStore) {
        this.isDrugStore = isDrugStore;
        setUpdated();
    }
    public String getPhonenumber1() {
        return phonenumber1;
    }
    public void setPhonenumber1(String phonenumber1) {
        this.phonenumber1 = phonenumber1;
        setUpdated();
    }
    public String getPhonenumber2() {
        return phonenumber2;
    }
    public void setPhonenumber2(String phonenumber2) {
        this.phonenumber2 = phonenumber2;
        setUpdated();
    }
    public String getStreet() {
        return street;
    }
    public void setStreet(String street) {
        this.street = street;
        setUpdated();
    }
    public String getPostalCode() {
        return postalCode;
    }
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
        setUpdated();
    }
    public String getNote() {
        return note;
    }
    public void setNote(String note) {
        this.note = note;
        setUpdated();
    }

    public String getFaxAccount() {
        return faxAccount;
    }
    public void setFaxAccount(String faxAccount) {
        this.faxAccount = faxAccount;
        setUpdated();
    }
    public String getFaxUser() {
        return faxUser;
    }
    public void setFaxUser(String faxUser) {
        this.faxUser = faxUser;
        setUpdated();
    }
    public String getFaxPasswd() {
        return faxPasswd;
    }
    public void setFaxPasswd(String faxPasswd) {
        this.faxPasswd = faxPasswd;
        setUpdated();
    }
    public String getFaxNumber() {
        return faxNumber;
    }
    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
        setUpdated();
    }
    
    public XCountry getCountry() {
        return country;
    }

    public void setCountry(XCountry country) {
        this.country = country;
        setUpdated();
    }

    public XCity getCity() {
        return city;
    }

    public void setCity(XCity city) {
        this.city = city;
        setUpdated();
    }

    public XProvince getProvince() {
        return province;
    }

    public void setProvince(XProvince province) {
        this.province = province;
        setUpdated();
    }

    /**
     * Builds on super.clone(). The address parts and b2b object are cloned only when non-null, and
     * color gets a fresh array. Strings and wrapper values are shared, which is harmless because
     * they are immutable.
     */
    @Override
    public XSite clone() {
        XSite c = (XSite)super.clone();
        
        c.id = this.id;
        c.code = this.code;
        c.isDrugStore = this.isDrugStore;
        c.isWorkSite = this.isWorkSite;
        c.phonenumber1 = this.phonenumber1;
        c.phonenumber2 = this.phonenumber2;
        c.faxAccount = this.faxAccount;
        c.faxUser = this.faxUser;
        c.faxPasswd = this.faxPasswd;
        c.faxNumber = this.faxNumber;
        c.street = this.street;
        c.postalCode = this.postalCode;
        c.note = this.note;
        c.isDeleted = this.isDeleted;
        c.nameCommon = this.nameCommon;
        c.nameOfficial = this.nameOfficial;
        // Arrays.copyOf with the full length gives an independent copy, so editing the clone's
        // colors leaves this site unchanged.
        c.color = this.color == null ? null : Arrays.copyOf(this.color, color.length);
        
        if(country != null)
            c.country = country.clone();
        if(city != null)
            c.city = city.clone();
        if(province != null)
            c.province = province.clone();
        
        c.dsqNiu = dsqNiu;
        c.rrssNiu = rrssNiu;
        
        if(b2bInformations != null)
            c.b2bInformations = (XSiteB2b)b2bInformations.clone();
        c.patientCanCancelAppointment = this.patientCanCancelAppointment;
        c.patientCanSetArrived = this.patientCanSetArrived;
        c.survey2Q = this.survey2Q;
        c.aptMsgFr = this.aptMsgFr;
        c.aptMsgEn = this.aptMsgEn;

        return c;
    }
    
    public String getDsqNiu() {
        return dsqNiu;
    }

    public void setDsqNiu(String dsqNiu) {
        this.dsqNiu = dsqNiu;
        setUpdated();
    }

    @Override
    public Integer getId() {
        return id;
    }

    @Override
    public void setId(Integer id) {
        this.id = id;
        setUpdated();
    }

    public String getNameOfficial() {
        return nameOfficial;
    }

    public void setNameOfficial(String nameOfficial) {
        this.nameOfficial = nameOfficial;
        setUpdated();
    }

    public String getNameCommon() {
        return nameCommon;
    }

    public void setNameCommon(String nameCommon) {
        this.nameCommon = nameCommon;
        setUpdated();
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
        setUpdated();
    }

    public int[] getColor() {
        return color;
    }

    public void setColor(int[] color) {
        this.color = color;
        setUpdated();
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
        setUpdated();
    }

    @Override
    public String getType() {
        return type;
    }

    /**
     * The completion text is the common name, not the official one.
     */
    @Override
    public String getText() {
        return getNameCommon();
    }

    /**
     * A site is active unless isDeleted is exactly TRUE, so a null isDeleted counts as active:
     * null gives true, false gives true, true gives false.
     */
    @Override
    public boolean isActive() {
        return ! Boolean.TRUE.equals(getIsDeleted());
    }

    @Override
    public String toString() {
        // Covers only some fields; the fax, b2b and patient-option fields do not appear in this
        // output.
        return String.format("XSite [id=%s, nameOfficial=%s, nameCommon=%s, code=%s, color=%s, isDeleted=%s, isDrugStore=%s, phonenumber1=%s, phonenumber2=%s, street=%s, postalCode=%s, note=%s, country=%s, city=%s, province=%s, dsqNiu=%s]",
                id, nameOfficial, nameCommon, code, Arrays.toString(color), isDeleted, isDrugStore, phonenumber1,
                phonenumber2, street, postalCode, note, country, city, province, dsqNiu);
    }

    public XSiteB2b getB2bInformations() {
        return b2bInformations;
    }

    public void setB2bInformations(XSiteB2b b2bInformations) {
        this.b2bInformations = b2bInformations;
        setUpdated();
    }

    public Boolean getIsWorkSite() {
        return isWorkSite;
    }

    public void setIsWorkSite(Boolean isWorkSite) {
        this.isWorkSite = isWorkSite;
        setUpdated();
    }

    public String getRrssNiu() {
        return rrssNiu;
    }

    public void setRrssNiu(String rrssNiu) {
        this.rrssNiu = rrssNiu;
        setUpdated();
    }

    public Boolean getPatientCanSetArrived() {
        return patientCanSetArrived;
    }

    public void setPatientCanSetArrived(Boolean b) {
        this.patientCanSetArrived = b;
        setUpdated();
    }

    public Boolean getPatientCanCancelAppointment() {
        return patientCanCancelAppointment;
    }

    public void setPatientCanCancelAppointment(Boolean b) {
        this.patientCanCancelAppointment = b;
        setUpdated();
    }

    public Integer getSurvey2Q() {
        return survey2Q;
    }

    public void setSurvey2Q(Integer survey2q) {
        this.survey2Q = survey2q;
        setUpdated();
    }

    public String getAptMsgFr() {
        return aptMsgFr;
    }

    public void setAptMsgFr(String aptMsgFr) {
        this.aptMsgFr = aptMsgFr;
        setUpdated();
    }

    public String getAptMsgEn() {
        return aptMsgEn;
    }

    public void setAptMsgEn(String aptMsgEn) {
        this.aptMsgEn = aptMsgEn;
        setUpdated();
    }
    
    /**
     * Clears the fax account, user, password and number without marking the site as updated.
     */
    public void hideFaxCredentials() {
        faxAccount = null;
        faxUser = null;
        faxPasswd = null;
        faxNumber = null;
    }
    
}
