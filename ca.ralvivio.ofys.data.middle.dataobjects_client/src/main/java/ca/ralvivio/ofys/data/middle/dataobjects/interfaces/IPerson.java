/*
 * Read contract for a person: name forms, gender, birth date and age, title, race, deletion flag,
 * image decorators and site links, with clone narrowed to return IPerson.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.XImageDecorator;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.util1.date.LocalDate;

public interface IPerson extends IDataObject {
	@Override
	public IPerson clone();
	public Integer getIdPerson();
	public String getName();
	public String getFirstAndLastName();
	public String getLastName();
	public String getFirstName();
	public String getGender();
	public LocalDate getBirthDate();
	public Boolean getIsDeleted();
	public Short getAge();
	public String getTitle();
	public String getMidInitial();
	public Short getRace();
	public XImageDecorator getDecorators();
	public String getNameBirthdateSex();
	/**
	 * Unlike IPatient's child collections, the sites come back as an editable
	 * IEditableDataObjectList.
	 */
	public IEditableDataObjectList<XPersonSite> getLstSites();
}
