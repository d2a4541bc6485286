/*
 * Wraps a mutable list of XBasePatientImage so the list can travel as an EditableDataObject,
 * calling setUpdated when the list is replaced and setNew on initialize. Its id is fixed at 0.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.scan;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;

import java.util.ArrayList;
import java.util.List;

public class XBasePatientImageContainer extends EditableDataObject {

	private static final long serialVersionUID = 1L;

	private List<XBasePatientImage> listPatientImage = new ArrayList<>();

	/**
	 * Returns the live list, so edits made through it change this container without a setUpdated
	 * call.
	 */
	public List<XBasePatientImage> getPatientImageList() {
		return this.listPatientImage;
	}
	
	public void setPatientImageList(List<XBasePatientImage> statusList) {
		this.listPatientImage = statusList;
		this.setUpdated();
	}	
	
	@Override
	public Integer getId() {
		return new Integer(0);
	}
	
	@Override
	public void initialize() {
		this.setNew();
	}
	
	@Override
	public boolean isDirty() {
		return super.isDirty();
	}
	
	/**
	 * The argument is discarded; only the setUpdated call takes effect.
	 */
	@Override
	public void setId(Integer id) {
		this.setUpdated();
	}

	@Override
	public XBasePatientImageContainer clone() {
		XBasePatientImageContainer c = (XBasePatientImageContainer)super.clone();

		if(this.listPatientImage != null) {
			c.listPatientImage = new ArrayList<>();
			for(XBasePatientImage item : this.listPatientImage) {
				c.listPatientImage.add(item);
			}
		}
		return c;
	}
	
	/**
	 * Because getId is always 0, every container hashes the text XPatientImageContainer0, and any
	 * two containers compare equal.
	 */
	@Override
	public int hashCode() {
		int hashCode = 0;
		if(this.getId() == null) {
			hashCode = super.hashCode();
		} else {
			hashCode = ("XPatientImageContainer" + this.getId().hashCode()).hashCode();
		}
		return hashCode;
	}

	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if(obj instanceof XBasePatientImageContainer) {
			if(this.getId() == null) {
				equals = super.equals(obj);
			} else {
				equals = this.hashCode() == obj.hashCode();
			}
		}
		return equals;
	}
}
