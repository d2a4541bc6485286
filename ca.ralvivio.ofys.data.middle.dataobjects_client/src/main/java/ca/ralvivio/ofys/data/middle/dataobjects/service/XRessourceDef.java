/*
 * Holds one resource definition: French and English names, a tariff start and end held as strings,
 * a set of service types, an optional tax definition and resource, and a list of XRessourceDefData
 * children. Each setter stores its value and calls setUpdated. isDirty also asks the child list,
 * so a change recorded only among the children still makes the definition dirty. Children are
 * linked both ways: addRessourceDef and removeRessourceDef set each child's back-reference, and
 * setNew and cloneSetIdNull walk the list so that the children's ids and new status follow the
 * parent's.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.service;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ModificationStatus;
import ca.ralvivio.util1.date.DateUtil;
import ca.ralvivio.util1.date.LocalDate;
import ca.ralvivio.util1.date.LocalDateFormat;

import java.util.EnumSet;

public final class XRessourceDef extends EditableDataObject implements IEditableDataObjectDeleted {
		private static final long serialVersionUID = 1L;
		public Integer id;
		public String nameFr;
		public String nameEn;
		public Boolean isDeleted;
		public Long createdDatetime;
		public String tarifDebut;
		public String tarifFin;
		public EnumSet<XServiceType> serviceType = EnumSet.noneOf(XServiceType.class);
		/**
		 * Starts as an empty list, so isDirty and the add and remove methods work on a freshly
		 * built object. setRessourceDefData can still store null, and only setNew and clone check
		 * for that.
		 */
		public IEditableDataObjectList<XRessourceDefData> lstRessourceDefData = new EditableDataObjectList<>();
		public XTaxeDef taxeDef;
		public XRessource ressource;

		@Override
		public void initialize() {
			// setNew runs before the list is replaced below, so its loop resets the children of
			// the old list. Only the fields assigned here are reset; serviceType, taxeDef and
			// ressource keep what they held.
			setNew();
			nameFr = "";
			nameEn = "";
			// The start is today's date formatted as an eight-character yyyyMMdd string, so
			// comparing two such strings gives the same order as comparing the dates.
			tarifDebut = LocalDateFormat.format(LocalDate.today(), "yyyyMMdd"); // $NON-NLS-1$
			tarifFin = "99999999";
			isDeleted = Boolean.FALSE;
			createdDatetime = DateUtil.now();
			lstRessourceDefData = new EditableDataObjectList<XRessourceDefData>(); // careful not to reuse the existing list
		}

		@Override
		public boolean isDirty() {
			boolean dirty = super.isDirty();

			// Short-circuits: the list is consulted only when the object itself is not already
			// dirty.
			dirty = dirty || lstRessourceDefData.isDirty();

			return dirty;
		}

		@Override
		public XRessourceDef clone() {
			// super.clone gives the base copy, and the assignments below then choose, field by
			// field, how deep the copy goes.
			XRessourceDef c = (XRessourceDef) super.clone();
			c.id = this.id;
			c.nameFr = this.nameFr;
			c.nameEn = this.nameEn;
			c.tarifDebut = this.tarifDebut;
			c.tarifFin = this.tarifFin;
			if (serviceType != null) {
				// EnumSet.clone makes an independent set, so adding a service type to the copy
				// leaves the original's set unchanged.
				c.serviceType = this.serviceType.clone();
			}
			if (this.lstRessourceDefData != null) {
				c.lstRessourceDefData = this.lstRessourceDefData.deepClone();
			}
			if (this.taxeDef != null) {
				// The tax definition gets its own copy, while ressource below stays shared between
				// the original and the clone.
				c.taxeDef = this.taxeDef.clone();
			}
			if (this.ressource != null) {
				c.ressource = this.ressource; // keep same reference
			}
			c.isDeleted = this.isDeleted;
			c.createdDatetime = this.createdDatetime;

			return c;
		}

		@Override
		public XRessourceDef cloneSetIdNull() {
			XRessourceDef c = clone();
			// Clearing the id and calling setNew turn the copy into a new record. setNew already
			// nulls the children's ids and marks them new; the loop adds the re-parenting step.
			c.id = null;
			c.setNew();
			for (XRessourceDefData rDefData : c.lstRessourceDefData) {
				rDefData.id = null;
				// Points each copied child at the new parent, so its ressourceDef refers to the
				// copy. Its idRessourceDef becomes null because c.id is null at this point.
				rDefData.setRessourceDef(c);
				rDefData.setNew();
			}
			return c;
		}

		@Override
		public Integer getId() {
			return id;
		}

		@Override
		public void setId(Integer id) {
			this.id = id;
		}

		public final String getNameFr() {
			return this.nameFr;
		}

		public final void setNameFr(String aname) {
			this.nameFr = aname;
			setUpdated();
		}

		public final String getName(String langue) {
			if ("fr".equals(langue)) { //$NON-NLS-1$
				return nameFr;
			}
			return nameEn;
		}

		public final String getNameEn() {
			return this.nameEn;
		}

		public final void setNameEn(String aname) {
			this.nameEn = aname;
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

		public final String getTarifDebut() {
			return tarifDebut;
		}

		public final void setTarifDebut(String tarifDebut) {
			this.tarifDebut = tarifDebut;
			setUpdated();
		}

		public final String getTarifFin() {
			return tarifFin;
		}

		public final void setTarifFin(String tarifFin) {
			this.tarifFin = tarifFin;
			setUpdated();
		}

		public final EnumSet<XServiceType> getServiceType() {
			return this.serviceType;
		}

		public final void setServiceType(EnumSet<XServiceType> serviceType) {
			this.serviceType = serviceType;
			setUpdated();
		}

		public final IEditableDataObjectList<XRessourceDefData> getRessourceDefData() {
			return lstRessourceDefData;
		}

		public final void setRessourceDefData(IEditableDataObjectList<XRessourceDefData> lstRessourceDefData) {
			this.lstRessourceDefData = lstRessourceDefData;
			setUpdated();
		}

		public final XTaxeDef getTaxeDef() {
			return this.taxeDef;
		}

		public final void setTaxeDef(XTaxeDef taxe) {
			this.taxeDef = taxe;
			setUpdated();
		}

		public final XRessource getRessource() {
			return this.ressource;
		}

		public final void setRessource(XRessource ressource) {
			this.ressource = ressource;
			setUpdated();
		}

		@Override
		public String toString() {
			return String.format("XRessourceDef [id=%s, name=%s, debut=%s, fin=%s]", id, nameFr, tarifDebut, tarifFin); //$NON-NLS-1$
		}

		@Override
		public boolean equals(Object obj) {
			// Two objects count as equal when their hash codes match. With an id set, that
			// comparison rests on the id-derived hash below; without one, it rests on
			// super.hashCode.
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
				// Integer.hashCode is the value itself, so id 42 hashes the string
				// "XRessourceDef42". Putting the type name in the string means an XSecteur with id
				// 42 hashes a different string.
				hashCode = ("XRessourceDef" + getId().hashCode()).hashCode(); //$NON-NLS-1$
			}
			return hashCode;
		}

		public final void addRessourceDef(XRessourceDefData x) {
			// Adds the child and links it back to this definition. setRessourceDef also copies
			// this object's id into the child's idRessourceDef, and that id is null while this
			// definition has none.
			this.lstRessourceDefData.add(x);
			x.setRessourceDef(this);
			x.setUpdated();
		}

		public final void removeRessourceDef(XRessourceDefData x) {
			// Removal clears the child's back-link and idRessourceDef. Once out of the list, the
			// detached child no longer counts toward this definition's isDirty.
			this.lstRessourceDefData.remove(x);
			x.setRessourceDef(null);
			x.setUpdated();
		}

		@Override
		public void setNew() {
			super.setNew();
			this.id = null;
			// The status is forced to new after super.setNew. The loop then passes the new state
			// down to each child and clears its id.
			setModificationStatus(ModificationStatus.STATUS_NEW);
			if (lstRessourceDefData != null) {
				for (XRessourceDefData x : lstRessourceDefData) {
					x.id = null;
					x.setNew();
				}
			}
		}
	}
