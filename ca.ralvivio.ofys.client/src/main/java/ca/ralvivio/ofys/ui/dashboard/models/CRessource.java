/*
 * Client-side editable model of a resource that carries bilingual names, a code, a set of
 * payment-responsibility values and a list of resource definitions. convertc casts an incoming
 * service object and hands it to init, which copies every field and rebuilds the definition list
 * as CRessourceDef elements. convertx goes the other way, building a fresh XRessource after the
 * superclass copies its own base fields into it. The responsablePmt set is assigned by reference
 * in both directions, so the model and the service object hold the same EnumSet after either call.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XResponsablePmt;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessource;

import java.util.EnumSet;
import java.util.List;

public class CRessource extends CEditableDataObject implements IName {
    private static final long serialVersionUID = 1L;
    public Integer id;
    public String nameFr;
    public String nameEn;
    public String code;
    /**
     * Starts as an empty set rather than null, but init and setResponsablePmt replace it with
     * whatever the caller supplies, including null.
     */
    public EnumSet<XResponsablePmt> responsablePmt = EnumSet.noneOf(XResponsablePmt.class);
    public Boolean isDeleted;
    public Long createdDatetime;
    public CEditableDataObjectList<CRessourceDef> lstRessourceDef = new CEditableDataObjectList<>();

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

    /**
     * @return the code
     */
    public String getCode() {
        return this.code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(final String code) {
        this.code = code;
    }

    /**
     * @return the responsablePmt
     */
    public EnumSet<XResponsablePmt> getResponsablePmt() {
        return this.responsablePmt;
    }

    /**
     * @param responsablePmt the responsablePmt to set
     */
    public void setResponsablePmt(final EnumSet<XResponsablePmt> responsablePmt) {
        this.responsablePmt = responsablePmt;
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

    /**
     * @return the lstRessourceDef
     */
    public CEditableDataObjectList<CRessourceDef> getLstRessourceDef() {
        return this.lstRessourceDef;
    }

    public void setLstRessourceDef(CEditableDataObjectList<CRessourceDef> lstRessourceDef) {
        this.lstRessourceDef = lstRessourceDef;
    }

    public void init(XRessource x) {
        super.init(x);
        this.id = x.id;
        this.nameFr = x.nameFr;
        this.nameEn = x.nameEn;
        this.code = x.code;
        this.responsablePmt = x.responsablePmt;
        this.isDeleted = x.isDeleted;
        this.createdDatetime = x.createdDatetime;
        // The raw List cast lets the service list be wrapped as a list of CRessourceDef; a null
        // source list leaves this field null instead of an empty list.
        this.lstRessourceDef = x.lstRessourceDef == null ? null : new CEditableDataObjectList<>((List) x.lstRessourceDef, CRessourceDef.class);
    }

    @Override
    public <T> CEditableDataObject convertc(T type) {
        // Class.cast throws ClassCastException when the argument is not an XRessource, so callers
        // must pass the matching service type.
        XRessource x = XRessource.class.cast(type);
        this.init(x);
        return this;
    }

    @Override
    public XRessource convertx() {
        XRessource x = new XRessource();
        super.x(x);
        x.id = this.id;
        x.nameFr = this.nameFr;
        x.nameEn = this.nameEn;
        x.code = this.code;
        x.responsablePmt = this.responsablePmt;
        x.isDeleted = this.isDeleted;
        x.createdDatetime = this.createdDatetime;
        // When the model list is null the setter is not called, so the service object keeps
        // whatever definition list it was constructed with.
        if (lstRessourceDef != null) {
            x.setRessourceDef(CEditableDataObjectList.x(lstRessourceDef));
        }
        return x;
    }

}
