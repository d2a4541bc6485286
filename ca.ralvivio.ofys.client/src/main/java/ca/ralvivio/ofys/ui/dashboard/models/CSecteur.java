/*
 * Client-side editable model of a sector with bilingual names, a note, a deleted flag and a
 * creation time. convertc casts the service object and calls init to copy every field, and
 * convertx builds a new XSecteur after the superclass fills its base fields. equals and hashCode
 * both rest on the id, and toString shows the name in the language LocaleProvider reports.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.CEditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.service.XSecteur;
import ca.ralvivio.util1.date.LocaleProvider;

public final class CSecteur extends CEditableDataObject implements IName {
    private static final long serialVersionUID = 1L;

    public Integer id;
    public String nameFr;
    public String nameEn;
    public String note;
    public Boolean isDeleted;
    public Long createdDatetime;


    public CSecteur() {
    }

    /**
     * Sets only the id, which is enough for equals and hashCode to match another sector with that
     * id.
     */
    public CSecteur(Integer id) {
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
    public final String getName(String langue) {
        // Only the exact string "fr" returns the French name; any other value, null included,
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



    public final String getNote() {
        return this.note;
    }

    public final void setNote(String n) {
        this.note = n;
    }

    // +
    // -----------------------------------------------------------------------
    // Util
    // ------------------------------------------------------------------------
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else {
            // Equality is decided by hashCode alone, so two sectors with the same non-null id are
            // equal.
            return this.hashCode() == obj.hashCode();
        }
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        if (this.getId() == null) {
            hashCode = super.hashCode();
        } else {
            // Uses the service class's simple name with the id, e.g. id 7 hashes the string
            // "XSecteur7"; a sector without an id falls back to the superclass hash.
            hashCode = (XSecteur.class.getSimpleName() + this.getId().hashCode()).hashCode();
        }
        return hashCode;
    }
    
    @Override
    public String toString() {
        // Returns the French name when LocaleProvider reports French and the English name
        // otherwise; either may be null.
        if (LocaleProvider.isFrench()) {
            return this.getNameFr();
        } else {
            return this.getNameEn();
        }
    }

    // +
    // -----------------------------------------------------------------------
    // CRUD
    // ------------------------------------------------------------------------
    public void init(XSecteur x) {
        super.init(x);
        this.id = x.id;
        this.nameFr = x.nameFr;
        this.nameEn = x.nameEn;
        this.note = x.note;
        this.isDeleted = x.isDeleted;
        this.createdDatetime = x.createdDatetime;
    }
    
    @Override
    public <T> CEditableDataObject convertc(T t) {
        // Throws ClassCastException if the argument is not an XSecteur.
        XSecteur x = XSecteur.class.cast(t);
        this.init(x);
        return this;
    }
    
    @Override
    public XSecteur convertx() {
        XSecteur c = new XSecteur();
        super.x(c);
        c.id = this.id;
        c.nameFr = this.nameFr;
        c.nameEn = this.nameEn;
        c.note = this.note;
        c.isDeleted = this.isDeleted;
        c.createdDatetime = this.createdDatetime;
        return c;
    }

}
