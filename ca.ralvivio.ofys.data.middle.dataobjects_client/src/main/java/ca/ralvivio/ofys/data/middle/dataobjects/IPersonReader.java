/*
 * Defines read access to one person's record: the linked user account, age, birth date, gender,
 * names with their search forms, roles such as patient, employee or professional, and deleted and
 * dirty state. It also exposes editable lists of addresses, contact information and site links.
 * Shortcut getters return a single address field, a specific contact entry, or that entry's
 * contact text, type or note. Every member is a getter or query, so implementations decide how the
 * shortcuts pick among the listed entries, and isAssociatedWithSite answers membership for a given
 * XSite.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IEditableDataObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XPersonSite;
import ca.ralvivio.ofys.data.middle.dataobjects.site.XSite;
import ca.ralvivio.util1.date.LocalDate;

public interface IPersonReader {
	boolean isDirty();
	XUser getUser();
	Integer getIdPerson();
	Short getAge();
	boolean isPatient();
	boolean isEmployee();
	boolean isProfessionnal();
	String getName();
	String getLastName();
	String getSearchLastName();
	String getMidInitial();
	String getFirstName();
	String getSearchFirstName();
	String getGender();
	Short getRace();
	Short getLanguageCode();
	Short getMaritalStatus();
	LocalDate getBirthDate();
	Boolean getIsUser();
	String getNote();
	String getTitle();
	Boolean getIsDeleted();
	XCitizenship getCitizenship();
	IEditableDataObjectList<XAddress> getLstAddress();
	IEditableDataObjectList<XContactInformation> getLstContactInformation();
	XImageDecorator getDecorators();
	String getNameBirthdateSex();
	IEditableDataObjectList<XPersonSite> getLstSites();
	boolean isAssociatedWithSite(XSite site);
	XAddress getAddress1();
	String getStreet();
	XCity getCity();
	XProvince getProvince();
	XCountry getCountry();
	String getPostalCode();
	String getNoteAddress();
	XContactInformation getContactInformation(int typePhysicalFax);	
	XContactInformation getFirstContactInformation();
	XContactInformation getSecondContactInformation();
	XContactInformation getContactInformation1();
	String getFirstContactInformationContact();
	XContactInformation getContactInformation2();
	String getSecondContactInformationContact();
	Integer getTypeContact1();
	String getFirstContactInformationNote();
	Integer getSecondContactInformationType();
	String getSecondContactInformationNote();
	String getEmailPrincContact();
	XContactInformation getEmailPrinc();
	String getCell();
	XContactInformation getContactInformationCellPrinc();
	XContactInformation getContactInformationCellAutre();
	String getFirstPhoneNumberContact();
	String getFirstPhoneNumberContactNote();
	Integer getIdEmailPrinc();
	String getEmailPrincNote();
	Integer getIdCell();
	String getCellNote();
}
