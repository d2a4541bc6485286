/*
 * Client-side editable model of a resource definition: bilingual names, start and end tariff
 * strings, a set of service types, a list of CRessourceDefData entries and an optional tax
 * definition. convertc casts the service object and calls init, which copies scalars, wraps the
 * data list and builds a new CTaxDef through that class's own init. convertx reverses this,
 * converting the list through CEditableDataObjectList.x and the tax definition through its
 * convertx. The serviceType EnumSet is assigned by reference in both directions.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDef;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;

import java.util.EnumSet;
import java.util.List;

public class CRessourceDef extends CEditableDataObject implements IName {
    private static final long serialVersionUID = 1L;
    public Integer id;
    public String nameFr;
    public String nameEn;
    public Boolean isDeleted;
    public Long createdDatetime;
    /**
     * Tariff bounds are kept as strings and passed through init and convertx unchanged, with no
     * parsing here.
     */
    public String tarifDebut;
    public String tarifFin;
    /**
     * Starts empty; init and convertx assign the same set instance across, so changing it on one
     * side changes it on the other.
     */
    public EnumSet<XServiceType> serviceType = EnumSet.noneOf(XServiceType.class);
    public CEditableDataObjectList<CRessourceDefData> lstRessourceDefData = new CEditableDataObjectList<>();
    public CTaxDef taxeDef;

    /**
     * @return the id
     */
    public Integer getId() {
        return this.id;
    }

    /**
     * @param id the id to set
     */
    public void setId(final Integer id) {
        this.id = id;
    }

    /**
     * @return the nameFr
     */
    @Override
    public String getNameFr() {
        return this.nameFr;
    }

    /**
     * @param nameFr the nameFr to set
     */
    public void setNameFr(final String nameFr) {
        this.nameFr = nameFr;
    }

    /**
     * @return the nameEn
     */
    @Override
    public String getNameEn() {
        return this.nameEn;
    }

    /**
     * @param nameEn the nameEn to set
     */
    public void setNameEn(final String nameEn) {
        this.nameEn = nameEn;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Long getCreatedDatetime() {
        return createdDatetime;
    }

    public void setCreatedDatetime(Long createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public String getTarifDebut() {
        return this.tarifDebut;
    }

    public void setTarifDebut(String tarifDebut) {
        this.tarifDebut = tarifDebut;
    }

    public String getTarifFin() {
        return this.tarifFin;
    }

    public void setTarifFin(String tarifFin) {
        this.tarifFin = tarifFin;
    }

    public EnumSet<XServiceType> getServiceType() {
        return serviceType;
    }

    public void setServiceType(EnumSet<XServiceType> serviceType) {
        this.serviceType = serviceType;
    }

    /**
     * @return the lstRessourceDefData
     */
    public CEditableDataObjectList<CRessourceDefData> getLstRessourceDefData() {
        return this.lstRessourceDefData;
    }

    public void setLstRessourceDefData(CEditableDataObjectList<CRessourceDefData> lstRessourceDefData) {
        this.lstRessourceDefData = lstRessourceDefData;
    }

    /**
     * @return the taxeDef
     */
    public CTaxDef getTaxeDef() {
        return this.taxeDef;
    }

    /**
     * @param taxeDef the taxeDef to set
     */
    public void setTaxeDef(final CTaxDef taxeDef) {
        this.taxeDef = taxeDef;
    }

    public void init(XRessourceDef x) {
        super.init(x);
        this.id = x.id;
        this.nameFr = x.nameFr;
        this.nameEn = x.nameEn;
        this.isDeleted = x.isDeleted;
        this.createdDatetime = x.createdDatetime;
        this.tarifDebut = x.tarifDebut;
        this.tarifFin = x.tarifFin;
        this.serviceType = x.serviceType;
        // A null list in the service object makes this field null, which convertx then skips
        // rather than sending an empty list.
        this.lstRessourceDefData = x.lstRessourceDefData == null ? null : new CEditableDataObjectList<>((List) x.lstRessourceDefData, CRessourceDefData.class);
        // Without a tax definition in the source the previous taxeDef is kept, so re-initialising
        // an existing model does not clear it.
        if (x.taxeDef != null) {
            this.taxeDef = new CTaxDef();
            this.taxeDef.init(x.taxeDef);
        }
    }

    @Override
    public <T> CEditableDataObject convertc(T type) {
        // Throws ClassCastException if the argument is not an XRessourceDef.
        XRessourceDef x = XRessourceDef.class.cast(type);
        this.init(x);
        return this;
    }

    @Override
    public XRessourceDef convertx() {
        XRessourceDef x = new XRessourceDef();
        super.x(x);
        x.id = this.id;
        x.nameFr = this.nameFr;
        x.nameEn = this.nameEn;
        x.isDeleted = this.isDeleted;
        x.createdDatetime = this.createdDatetime;
        x.tarifDebut = this.tarifDebut;
        x.tarifFin = this.tarifFin;
        x.serviceType = this.serviceType;
        if (lstRessourceDefData != null) {
            x.setRessourceDefData(CEditableDataObjectList.x(lstRessourceDefData));
        }
        // The tax definition is converted only when set, leaving the service object's taxeDef at
        // its default otherwise.
        if (taxeDef != null) {
            x.taxeDef = taxeDef.convertx();
        }
        return x;
    }

}
