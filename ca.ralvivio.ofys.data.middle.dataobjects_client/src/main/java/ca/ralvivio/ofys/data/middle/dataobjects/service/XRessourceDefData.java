/*
 * Describes one priced entry of a resource definition: bilingual names, base price, price per
 * unit, maximum discount, a unit and unit time, a status and a recycle time. It also links to a
 * parent XRessourceDef, a sector and a professional. Each link is held both as an object and as a
 * separate id field. The object setters copy the id across, but the id setters change only the id,
 * so the two can differ if set separately. Every setter calls setUpdated, and through the parent's
 * list this reaches the parent's isDirty.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.XBaseProfessionnal;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocaleProvider;

import java.math.BigDecimal;
import java.util.Locale;

public final class XRessourceDefData extends EditableDataObject implements IEditableDataObjectDeleted {
	private static final long serialVersionUID = 1L;
	public Integer id;
	public String nameFr;
	public String nameEn;
	public BigDecimal prixBaseInitial;
	public BigDecimal prixParUnit;
	public BigDecimal escompteMax;
	/**
	 * Starts at 0 even before initialize runs, while the price fields and recycleTime start null.
	 */
	public Integer unitTime = new Integer(0);
	public Boolean isDeleted;
	public XRessourceStatus status;
	public XRessourceUnit unit;
	public Integer recycleTime; // delai entre les utilisations
	public Long createdDatetime;
	public Integer idProfessionnalAnchor;
	public Integer idRessourceDef;
	public Integer idSecteur;
	public XRessourceDef ressourceDef;
	public XSecteur secteur;
	public XBaseProfessionnal professionnal;

	public XRessourceDefData() {
	}

	@Override
	public XRessourceDefData clone() {
		// super.clone gives the base copy. Names, prices and numbers are then shared by reference;
		// since String, BigDecimal and Integer are immutable, the copy shares no mutable state
		// through them.
		XRessourceDefData c = (XRessourceDefData) super.clone();
		c.id = this.id;
		c.nameFr = this.nameFr;
		c.nameEn = this.nameEn;
		c.prixBaseInitial = this.prixBaseInitial;
		c.prixParUnit = this.prixParUnit;
		c.escompteMax = this.escompteMax;
		c.unitTime = this.unitTime;
		c.recycleTime = this.recycleTime;
		c.idProfessionnalAnchor = this.idProfessionnalAnchor;
		if (status != null) {
			c.status = this.status;
		}
		if (unit != null) {
			c.unit = this.unit;
		}
		if (this.ressourceDef != null) {
			// The parent and sector are shared, not cloned. Their ids are re-read from the linked
			// objects so that in the copy each id matches its object.
			c.ressourceDef = this.ressourceDef;
			c.idRessourceDef = this.ressourceDef.getId();
		}
		if (this.secteur != null) {
			c.secteur = this.secteur;
			c.idSecteur = this.secteur.getId();
		}
		c.isDeleted = this.isDeleted;
		c.createdDatetime = this.createdDatetime;
		return c;
	}

	@Override
	public XRessourceDefData cloneSetIdNull() {
		// Unlike XRessourceDef.cloneSetIdNull, nothing is re-parented here, so the copy still
		// points at the same ressourceDef.
		XRessourceDefData c = clone();
		c.id = null;
		c.setNew();
		return c;
	}

	@Override
	public void initialize() {
		// setNew comes first, and every default below then goes through a setter and therefore
		// through setUpdated.
		setNew();
		setNameFr("");
		setNameEn("");
		setPrixBaseInitial(new BigDecimal(0));
		// new BigDecimal(1.0) is exactly 1, because 1.0 is represented exactly as a double. The
		// base price and the maximum discount start at 0.
		setPrixParUnit(new BigDecimal(1.0));
		setUnitTime(new Integer(0));
		// A new entry defaults to a per-item unit, for which getDureeInMs gives 0, and to the
		// DISPONIBLE status.
		setUnit(XRessourceUnit.ITEM);
		setStatus(XRessourceStatus.DISPONIBLE);
		setRecycleTime(new Integer(0));
		setEscompteMax(new BigDecimal(0));
		setIsDeleted(false);
		setCreatedDatetime(DateUtil.now());
	}

	public XRessourceDefData(Integer id) {
		// setId does not call setUpdated, so this constructor builds an entry known only by its id
		// without marking it updated.
		setId(id);
	}

	@Override
	public Integer getId() {
		return id;
	}

	@Override
	public void setId(Integer id) {
		this.id = id;
	}

	public final String getNameLocal() {
		Locale local = LocaleProvider.getLocale();
		// A null locale counts as French.
		String langue = "fr";
		if (local != null) {
			// Takes the first two letters of the language's display name in lower case. A display
			// name of "French" gives "fr" and selects nameFr; any other result falls through to
			// nameEn.
			langue = local.getDisplayLanguage().substring(0, 2).toLowerCase();
		}
		return getName(langue);
	}

	public final String getName(String langue) {
		if ("fr".equals(langue)) { //$NON-NLS-1$
			return nameFr;
		}
		return nameEn;
	}

	public final String getNameFr() {
		return this.nameFr;
	}

	public final void setNameFr(String aname) {
		this.nameFr = aname;
		setUpdated();
	}

	public final String getNameEn() {
		return this.nameEn;
	}

	public final void setNameEn(String aname) {
		this.nameEn = aname;
		setUpdated();
	}

	public final BigDecimal getPrixBaseInitial() {
		return prixBaseInitial;
	}

	public final void setPrixBaseInitial(BigDecimal prixBaseInitial) {
		this.prixBaseInitial = prixBaseInitial;
		setUpdated();
	}

	public final BigDecimal getPrixParUnit() {
		return prixParUnit;
	}

	public final void setPrixParUnit(BigDecimal prixParUnit) {
		this.prixParUnit = prixParUnit;
		setUpdated();
	}

	public final BigDecimal getEscompteMax() {
		return escompteMax;
	}

	public final void setEscompteMax(BigDecimal escompteMax) {
		this.escompteMax = escompteMax;
		setUpdated();
	}

	public final Integer getUnitTime() {
		return unitTime;
	}

	public final void setUnitTime(Integer unitTime) {
		this.unitTime = unitTime;
		setUpdated();
	}

	public final XRessourceUnit getUnit() {
		return unit;
	}

	public final void setUnit(XRessourceUnit unit) {
		this.unit = unit;
		setUpdated();
	}

	public final XRessourceStatus getStatus() {
		return status;
	}

	public final void setStatus(XRessourceStatus status) {
		this.status = status;
		setUpdated();
	}

	public final Integer getRecycleTime() {
		return recycleTime;
	}

	public final void setRecycleTime(Integer recycleTime) {
		this.recycleTime = recycleTime;
		setUpdated();
	}

	public final Integer getIdProfessionnalAnchor() {
		return idProfessionnalAnchor;
	}

	/**
	 * Writes the same field as setIdProfessionnalAnchor and leaves professionnal untouched.
	 */
	public final void setProfessionnalAnchor(Integer professionnalAnchor) {
		this.idProfessionnalAnchor = professionnalAnchor;
		setUpdated();
	}

	public final XRessourceDef getRessourceDef() {
		return this.ressourceDef;
	}

	public final void setRessourceDef(XRessourceDef ressourceDef) {
		this.ressourceDef = ressourceDef;
		// Keeps idRessourceDef in step with the object. A parent that has no id yet gives a null
		// id here.
		this.idRessourceDef = ressourceDef == null ? null : ressourceDef.getId();
		setUpdated();
	}

	public final XSecteur getSecteur() {
		return this.secteur;
	}

	public final void setSecteur(XSecteur secteur) {
		this.secteur = secteur;
		this.idSecteur = secteur == null ? null : secteur.getId();
		setUpdated();
	}

	public Integer getIdRessourceDef() {
		return idRessourceDef;
	}

	public void setIdRessourceDef(Integer idRessourceDef) {
		// Only the id changes and ressourceDef keeps its value, so the id and the object may then
		// name different parents.
		this.idRessourceDef = idRessourceDef;
		setUpdated();
	}

	public Integer getIdSecteur() {
		return idSecteur;
	}

	public void setIdSecteur(Integer idSecteur) {
		this.idSecteur = idSecteur;
		setUpdated();
	}

	public void setIdProfessionnalAnchor(Integer idProfessionnalAnchor) {
		this.idProfessionnalAnchor = idProfessionnalAnchor;
		setUpdated();
	}

	@Override
	public final Boolean getIsDeleted() {
		return this.isDeleted;
	}

	@Override
	public final void setIsDeleted(Boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}

	public final Long getCreatedDatetime() {
		return this.createdDatetime;
	}

	public final void setCreatedDatetime(Long createdDatetime) {
		this.createdDatetime = createdDatetime;
		setUpdated();
	}

	public final XBaseProfessionnal getProfessionnal() {
		return this.professionnal;
	}

	public final void setProfessionnal(XBaseProfessionnal professionnal) {
		// Null clears both the object and idProfessionnalAnchor; otherwise the anchor id is taken
		// from the professional.
		if (professionnal == null) {
			this.idProfessionnalAnchor = null;
			this.professionnal = null;
		} else {
			this.idProfessionnalAnchor = professionnal.getId();
			this.professionnal = professionnal;
		}
		setUpdated();
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null)
			return false;
		else
			return hashCode() == obj.hashCode();
	}

	@Override
	public int hashCode() {
		int hashCode = 0;
		if (getId() == null) {
			hashCode = super.hashCode();
		} else {
			// Id 7 hashes the string "XRessourceDefData7", which differs from the parent's
			// "XRessourceDef7". As with the parent, equals compares these hash codes.
			hashCode = ("XRessourceDefData" + getId().hashCode()).hashCode(); //$NON-NLS-1$
		}
		return hashCode;
	}
}
