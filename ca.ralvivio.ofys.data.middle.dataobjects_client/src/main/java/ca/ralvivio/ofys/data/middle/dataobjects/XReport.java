/*
 * Editable report definition with an id, labels in French, English and Spanish, a deletion flag, a
 * client string, a renderer map, a category and a print mode. Most setters mark the object updated
 * through the base class. clone gives a copy whose category is cloned but whose renderer map is
 * shared.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.EditableDataObject;
import ca.ralvivio.ofys.data.middle.dataobjects.properties.report.PrintMode;

import java.util.Map;

public class XReport extends EditableDataObject {
	
	/**
	 * @return the printMode
	 */
	public PrintMode getPrintMode() {
		return printMode;
	}
	/**
	 * @param printMode the printMode to set
	 */
	public void setPrintMode(PrintMode printMode) {
		this.printMode = printMode;
		setUpdated();
	}
	private static final long serialVersionUID = 2788408409721461579L;
	public Integer id;
	public String french;
	public String english;
	public String spanish;
	public boolean isDeleted;
	public String client;
	public Map<String, String> renderer;
	public XReportCategory category;
	public PrintMode printMode;
	
	/**
	 * Starts the three labels as empty strings rather than null; all other fields stay unset.
	 */
	public XReport() {
		this.spanish = "";
		this.english = "";
		this.french = "";
	}
	
	/**
	 * Leaves client, renderer and printMode null.
	 */
	public XReport( Integer _id, String _french, String _english, String _espanol, boolean _isDeleted, XReportCategory category) {
		this.id = _id;
		this.french = _french;
		this.english = _english;
		this.spanish = _espanol;
		this.isDeleted = _isDeleted;
		this.category = category;
	}

	@Deprecated
	public void initialize() { }
	

	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
		setUpdated();
	}

	public String getFrench() {
		return french;
	}
	
	public void setFrench(String french) {
		this.french = french;
		setUpdated();
	}

	public String getEnglish() {
		return english;
	}
	
	public void setEnglish(String english) {
		this.english = english;
		setUpdated();
	}
	
	public String getSpanish() {
		return spanish;
	}
	
	public void setSpanish(String spanish) {
		this.spanish = spanish;
		setUpdated();
	}

	public boolean getIsDeleted() {
		return isDeleted;
	}
	
	public void setIsDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
		setUpdated();
	}
	
	public String getClient() {
		return client;
	}
	
	public void setClient(String client) {
		this.client = client;
		setUpdated();
	}

	public Map<String, String> getRenderer() {
		return renderer;
	}
	
	public void setRenderer(Map<String, String> renderer) {
		this.renderer = renderer;
		setUpdated();
	}

	public XReportCategory getCategory() {
		return category;
	}

	/**
	 * Unlike the other setters, this one does not call setUpdated.
	 */
	public void setCategory(XReportCategory category) {
		this.category = category;
	}
	
	@Override
	public XReport clone() {
		XReport  _clone = (XReport)super.clone();
		_clone.id = this.id;
		_clone.french = this.french;
		_clone.english = this.english;
		_clone.spanish = this.spanish;
		_clone.isDeleted = this.isDeleted;
		_clone.client = this.client;
		// Copies the map reference, so a change to the map's entries shows in both the clone and
		// the original.
		_clone.renderer = this.renderer;
		_clone.printMode = this.printMode;
		// The category is cloned only when present, so a null category stays null in the copy.
		if (this.category != null) _clone.category  = this.category.clone();
		return _clone;
	}
}
