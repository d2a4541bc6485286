/*
 * Flat, settable person record. It holds names, gender, birth date, a deletion flag and a note,
 * and one address split into id, street, postal code, city, province and country. It also has two
 * contact slots, each with id, type, value and note, plus a main email and a cell phone. The
 * ModificationStatus is exposed with a boolean test for each status. Unlike IPerson, it declares
 * no supertype, and its age is an Integer rather than a Short.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.XCity;
import ca.ralvivio.ofys.data.middle.dataobjects.XContactInformation;
import ca.ralvivio.ofys.data.middle.dataobjects.XCountry;
import ca.ralvivio.ofys.data.middle.dataobjects.XProvince;
import ca.ralvivio.util1.date.LocalDate;

public interface ISimplePerson {
	ModificationStatus getModificationStatus();
	Integer getIdPerson();
	void setIdPerson(Integer idPerson);
	public String getName();
	String getLastName();
	void setLastName(String lastName);
	String getFirstName();
	void setFirstName(String firstName);
	String getGender();
	void setGender(String gender);
	public LocalDate getBirthDate();
	void setBirthDate(LocalDate birthDate);
	public Boolean getIsDeleted();
	void setIsDeleted(Boolean isDeleted);
	public String getNote();
	void setNote(String note);
	/**
	 * No setAge is declared, unlike most fields in this interface.
	 */
	public Integer getAge();
	Integer getIdAddress();
	void setIdAddress(Integer idAddress);
	String getStreet();
	void setStreet(String street);
	String getPostalCode();
	void setPostalCode(String postalCode);
	/**
	 * Boolean, so a null value throws NullPointerException if it is unboxed without a check.
	 */
	Boolean getIsFirstAddress();
	void setIsFirstAddress(Boolean isFirstAddress);
	public String getNoteAddress();
	void setNoteAddress(String noteAddress);
	public XCountry getCountry();
	void setCountry(XCountry country);
	public XCity getCity();
	void setCity(XCity city);
	public XProvince getProvince();
	void setProvince(XProvince province);
	public XContactInformation getFirstContactInformation();
	void deleteFirstContact();
	Integer getIdContact1();
	void setIdContact1(Integer idContact1);
	/**
	 * The first contact's type accessors are named TypeContact1, while the second contact's are
	 * named SecondContactInformationType; both hold an Integer.
	 */
	Integer getTypeContact1();
	void setTypeContact1(Integer typeContact1);
	void setFirstContactInformationContact(String fcc);
	String getFirstContactInformationContact();
	void setFirstContactInformationNote(String note);
	String getFirstContactInformationNote();
	Boolean getIsFirstContact1();
	void setIsFirstContact1(Boolean isFirstContact1);
	public XContactInformation getSecondContactInformation();
	void deleteSecondContact();
	Integer getIdContact2();
	void setIdContact2(Integer idContact2);
	Integer getSecondContactInformationType();
	void setSecondContactInformationType(Integer secondContactInformationType);
	String getSecondContactInformationContact();
	void setSecondContactInformationContact(String secondContactInformationContact);
	String getSecondContactInformationNote();
	void setSecondContactInformationNote(String secondContactInformationNote);
	Boolean getIsFirstContact2();
	void setIsFirstContact2(Boolean isFirstContact2);
	public Integer getIdEmailPrinc();
	void setIdEmailPrinc(Integer idEmailPrinc);
	String getEmailPrincContact();
	/**
	 * The main email's getter is getEmailPrincContact, but its setter is setEmailPrinc.
	 */
	void setEmailPrinc(String emailPrinc);
	String getEmailPrincNote();
	void setEmailPrincNote(String emailPrincNote);
	Integer getIdCell();
	void setIdCell(Integer idCell);
	public String getCell();
	void setCell(String cell);
	String getCellNote();
	/**
	 * The setter is named setNoteCell, while the getter is getCellNote.
	 */
	void setNoteCell(String cellNote);
	/**
	 * Boolean status tests to use alongside getModificationStatus; this interface declares no
	 * setter for that status.
	 */
	public boolean isNew();
	public boolean isNewUpdated();
	public boolean isNewOrNewUpdated();
	public boolean isUpdated();
	public boolean isUpdatedOrder();
	public boolean isStatusDeleted();
	public boolean isNeutral();
	public void setTitle(String title);
	public String getTitle();
	public boolean isNonExisting();
}
