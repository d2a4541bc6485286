/*
 * Client-side editable model of one priced entry under a resource definition. It holds names, base
 * and per-unit prices, a maximum discount, time units, status and unit, plus links to a
 * professional, sector, definition and tax. init fills it from an XRessourceDefData, preferring
 * ids taken from nested definition and sector objects over the flat id fields, and convertx builds
 * a new service object from the flat ids alone. equals and hashCode both derive from the id, so
 * two instances with the same non-null id compare equal. initialize sets defaults for a brand new
 * entry, and the two clone methods copy scalar fields only.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceDefData;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceStatus;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XRessourceUnit;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XServiceType;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocaleProvider;

import java.math.BigDecimal;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;

public final class CRessourceDefData extends CEditableDataObject implements IName {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String nameFr;
    public String nameEn;
    public BigDecimal prixBaseInitial;
    public BigDecimal prixParUnit;
    public BigDecimal escompteMax;
    /**
     * Zero before initialize runs; clone and init overwrite it with the source value, which may be
     * null.
     */
    public Integer unitTime = new Integer(0);
    public Boolean isDeleted;
    public XRessourceStatus status;
    public XRessourceUnit unit;
    public Integer recycleTime;
    public Long createdDatetime;
    public List<CPatient> patients;
    public Integer idProfessionnalAnchor;
    public Integer idRessourceDef;
    public Integer idSecteur;
    public Integer idTax;

    /**
     * The full professional object; setProfessionnal keeps idProfessionnalAnchor aligned with it,
     * but init and convertx only move the id.
     */
    public XBaseProfessionnal professionnal;
    public EnumSet<XServiceType> serviceType = EnumSet.noneOf(XServiceType.class);


    public CRessourceDefData() {
    }

    /**
     * Non recursive clone
     */
    @Override
    public CRessourceDefData clone() {
        // Copies scalar fields plus status and unit. patients, professionnal and idTax stay null
        // and serviceType stays the empty set from the field initialiser, because none of these
        // are copied.
        CRessourceDefData c = new CRessourceDefData();
        c.id = id;
        c.nameFr = nameFr;
        c.nameEn = nameEn;
        c.prixBaseInitial = prixBaseInitial;
        c.prixParUnit = prixParUnit;
        c.escompteMax = escompteMax;
        c.unitTime = unitTime;
        c.recycleTime = recycleTime;
        c.idProfessionnalAnchor = idProfessionnalAnchor;

        if (this.status != null) {
            c.status = this.status;
        }
        if (this.unit != null) {
            c.unit = this.unit;
        }
        c.idRessourceDef = this.idRessourceDef;
        c.idSecteur = this.idSecteur;
        c.isDeleted = isDeleted;
        c.createdDatetime = createdDatetime;
        return c;
    }

    public CRessourceDefData cloneSetIdNull() {
        CRessourceDefData c = this.clone();
        // Clearing the id makes hashCode fall back to the superclass hash, so the copy no longer
        // compares equal to the original.
        c.id = null;
        return c;
    }

    public void initialize() {
        // Defaults for a new entry: base price and maximum discount 0, price per unit 1 (new
        // BigDecimal(1.0d) gives exactly 1 with scale 0), unit ITEM, status DISPONIBLE, both times
        // 0, not deleted, and creation time from DateUtil.now().
        this.setNameFr("");
        this.setNameEn("");
        this.setPrixBaseInitial(new BigDecimal(0));
        this.setPrixParUnit(new BigDecimal(1.0d));
        this.setUnitTime(new Integer(0));
        this.setUnit(XRessourceUnit.ITEM);
        this.setStatus(XRessourceStatus.DISPONIBLE);
        this.setRecycleTime(new Integer(0));
        this.setEscompteMax(new BigDecimal(0));
        this.setIsDeleted(false);
        this.setCreatedDatetime(DateUtil.now());
    }

    public CRessourceDefData(Integer id) {
        this.setId(id);
    }

    // +
    // -----------------------------------------------------------------------
    // Id
    // ------------------------------------------------------------------------
    public Integer getId() {
        return this.id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    // +
    // -----------------------------------------------------------------------
    // Client setNames
    // ------------------------------------------------------------------------
    public final String getNameLocal() {
        String langue;
        // With no locale the French name is used. Otherwise the first two letters of the
        // language's display name are lowercased, e.g. a display name of "English" gives "en", and
        // getName then returns nameEn.
        Locale local = LocaleProvider.getLocale();
        if (local == null) {
            langue = "fr";
        } else {
            langue = local.getDisplayLanguage().substring(0, 2).toLowerCase();
        }

        return this.getName(langue);
    }

    public final String getName(String langue) {
        // Only the exact string "fr" selects the French name; any other value, including null,
        // returns nameEn.
        if ("fr".equals(langue)) {
            return this.nameFr;
        } else {
            return this.nameEn;
        }
    }

    @Override
    public final String getNameFr() {
        return this.nameFr;
    }

    public final void setNameFr(String aname) {
        this.nameFr = aname;
    }

    @Override
    public final String getNameEn() {
        return this.nameEn;
    }

    public final void setNameEn(String aname) {
        this.nameEn = aname;
    }

    public final BigDecimal getPrixBaseInitial() {
        return prixBaseInitial;
    }

    public final void setPrixBaseInitial(BigDecimal prixbaseinitial) {
        this.prixBaseInitial = prixbaseinitial;
    }

    public final BigDecimal getPrixParUnit() {
        return prixParUnit;
    }

    public final void setPrixParUnit(BigDecimal prixparunit) {
        this.prixParUnit = prixparunit;
    }

    public final BigDecimal getEscompteMax() {
        return escompteMax;
    }

    public final void setEscompteMax(BigDecimal escomptemax) {
        this.escompteMax = escomptemax;
    }

    public final Integer getUnitTime() {
        return unitTime;
    }

    public final void setUnitTime(Integer unitetemps) {
        this.unitTime = unitetemps;
    }

    public final XRessourceUnit getUnit() {
        return unit;
    }

    public final void setUnit(XRessourceUnit unit) {
        this.unit = unit;
    }

    public final XRessourceStatus getStatus() {
        return status;
    }

    public final void setStatus(XRessourceStatus status) {
        this.status = status;
    }

    public final Integer getRecycleTime() {
        return recycleTime;
    }

    public final void setRecycleTime(Integer recycleTime) {
        this.recycleTime = recycleTime;
    }

    public final Integer getIdProfessionnalAnchor() {
        return this.idProfessionnalAnchor;
    }

    /**
     * Sets only the id and leaves the professionnal field as it is, unlike setProfessionnal, which
     * updates both.
     */
    public final void setProfessionnalAnchor(Integer professionnalAnchor) {
        this.idProfessionnalAnchor = professionnalAnchor;
    }

    public final Integer getIdSecteur() {
        return this.idSecteur;
    }

    public final void setIdSecteur(Integer secteur) {
        this.idSecteur = secteur;
    }

    public final Boolean getIsDeleted() {
        return isDeleted;
    }

    public final void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    /**
     * @return the createdDatetime
     */
    public final Long getCreatedDatetime() {
        return this.createdDatetime;
    }

    /**
     * @param createdDatetime the createdDatetime to set
     */
    public final void setCreatedDatetime(final Long createdDatetime) {
        this.createdDatetime = createdDatetime;
    }

    public final XBaseProfessionnal getProfessionnal() {
        return professionnal;
    }

    public final void setProfessionnal(XBaseProfessionnal professionnal) {
        // A null argument clears both the object and its id; otherwise the id is read from the
        // object so the two stay consistent.
        if (professionnal == null) {
            this.idProfessionnalAnchor = null;
            this.professionnal = null;
        } else {
            this.idProfessionnalAnchor = professionnal.getId();
            this.professionnal = professionnal;
        }
    }

    // +
    // -----------------------------------------------------------------------
    // util
    // ------------------------------------------------------------------------ 
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            // Equality is decided by hashCode alone: when ids are set, two instances with the same
            // id are equal.
            return this.hashCode() == obj.hashCode();
        }
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (this.getId() == null) {
            hashCode = super.hashCode();
        } else {
            // Hashes the class name joined with the id, e.g. id 42 gives the hash of
            // "CRessourceDefData42"; without an id the superclass hash is used.
            hashCode = (CRessourceDefData.class.getSimpleName() + this.getId().hashCode()).hashCode();
        }
        return hashCode;
    }

    // +
    // -----------------------------------------------------------------------
    // CRUD
    // ------------------------------------------------------------------------
    public void init(XRessourceDefData x) {
        // A null source leaves the object unchanged, so convertc(null) returns this as it was,
        // since Class.cast passes null through.
        if (x == null) {
            return;
        }
        super.init(x);
        this.id = x.id;
        this.nameFr = x.nameFr;
        this.nameEn = x.nameEn;
        this.prixBaseInitial = x.prixBaseInitial;
        this.prixParUnit = x.prixParUnit;
        this.escompteMax = x.escompteMax;
        this.unitTime = x.unitTime;
        this.recycleTime = x.recycleTime;
        this.idProfessionnalAnchor = x.idProfessionnalAnchor;
        // Status and unit are only overwritten when the source has them, so existing values
        // survive a source with nulls.
        if (x.status != null) {
            this.status = x.status;
        }
        if (x.unit != null) {
            this.unit = x.unit;
        }
        // Prefers the id of the nested definition object and falls back to the flat idRessourceDef
        // when no object is attached; idSecteur is resolved the same way below.
        this.idRessourceDef = x.getRessourceDef() == null ? x.getIdRessourceDef() : x.getRessourceDef().getId();
        
        // Service types come only from the nested definition; without it the field becomes null,
        // replacing the empty default set.
        this.serviceType = x.getRessourceDef() == null ? null : x.getRessourceDef().getServiceType();
        
        this.idSecteur = x.getSecteur()==null?x.getIdSecteur():x.getSecteur().getId();
        this.isDeleted = x.isDeleted;
        this.createdDatetime = x.createdDatetime;
        
        // Save Taxe
        if (x.getRessourceDef() != null && x.getRessourceDef().getTaxeDef() != null) {
            // idTax is set only when the nested definition carries a tax definition; otherwise the
            // previous value remains.
            this.idTax = x.getRessourceDef().getTaxeDef().getId();
        }
        
    }
    
    @Override
    public <T> CEditableDataObject convertc(T t) {
        // Throws ClassCastException for an argument that is not an XRessourceDefData.
        XRessourceDefData x = XRessourceDefData.class.cast(t);
        this.init(x);
        return this;
    }
    
    @Override
    public XRessourceDefData convertx() {
        XRessourceDefData x = new XRessourceDefData();
        super.x(x);
        x.id = this.id;
        x.nameFr = this.nameFr;
        x.nameEn = this.nameEn;
        x.prixBaseInitial = this.prixBaseInitial;
        x.prixParUnit = this.prixParUnit;
        x.escompteMax = this.escompteMax;
        x.unitTime = this.unitTime;
        x.recycleTime = this.recycleTime;
        x.idProfessionnalAnchor = this.idProfessionnalAnchor;
        if (this.status != null) {
            x.status = this.status;
        }
        if (this.unit != null) {
            x.unit = this.unit;
        }
        // The sector id goes through the setter only when present. serviceType, idTax, patients
        // and professionnal are not carried over, so the links travel only as
        // idProfessionnalAnchor, idSecteur and idRessourceDef.
        if (this.idSecteur != null) {
            x.setIdSecteur(this.idSecteur);
        }
        x.isDeleted = this.isDeleted;
        x.createdDatetime = this.createdDatetime;
        x.idRessourceDef = this.idRessourceDef;
        return x;
    }
    
    

}
