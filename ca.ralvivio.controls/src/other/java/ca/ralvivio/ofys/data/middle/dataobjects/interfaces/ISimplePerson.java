/*
 * Describes a person as one flat record: id, name parts, gender, birth date, note and age, then
 * the fields of a single address and of two contact slots, each slot with id, type, value, note
 * and a first flag. Address and contact parts can also be read as ICountry, ICity, IProvince and
 * IContactInformation objects, or cleared through the delete methods. A group of boolean queries
 * such as isNew and isStatusDeleted sits beside getModificationStatus.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.util1.date.LocalDate;

public interface ISimplePerson {

	public ModificationStatusManager.ModificationStatus getModificationStatus();
			
	public Integer getIdPerson();

	public void setIdPerson(Integer idPerson);
	
	/**
	 * getName has no setter, so only last and first name can be set.
	 */
	public String getName();
	
	public String getLastName();

	public void setLastName(String lastName);
	
	public String getFirstName();

	public void setFirstName(String firstName);

	public String getGender();
	
	public void setGender(String gender);

	public LocalDate getBirthDate();

	public void setBirthDate(LocalDate birthDate);

	public Boolean getIsDeleted();

	public void setIsDeleted(Boolean isDeleted);
	
	public String getNote();
	
	public void setNote(String note);
	
	/**
	 * Read-only here, since no setter for age is declared.
	 */
	public Integer getAge();
	
	
	/**
	 * Takes no argument, so it acts on the one address whose fields follow.
	 */
	public void deleteFirstAddress();
	/**
	 * Address
	 */
	public Integer getIdAddress();
	
	public void setIdAddress(Integer idAddress);

	public String getStreet();

	public void setStreet(String street);

	public String getPostalCode();
	
	public void setPostalCode(String postalCode);

	public Boolean getIsFirstAddress();
	
	public void setIsFirstAddress(Boolean isFirstAddress);
		
	public String getNoteAddress();
	
	public void setNoteAddress(String noteAddress);
	
	public ICountry getCountry();

	public void setCountry(ICountry country);
	
	public ICity getCity();

	public void setCity(ICity city);
	
	public IProvince getProvince();
	
	public void setProvince(IProvince province);
	
	/**
	 * first contact info
	 */
	public IContactInformation getFirstContactInformation();
	
	public void deleteFirstContact();

	/**
	 * Contact slot 1; slot 2 below repeats the same five properties with suffix 2.
	 */
	public Integer getIdContact1();

	public void setIdContact1(Integer idContact1);
	
	public Integer getTypeContact1();

	public void setTypeContact1(Integer typeContact1);
	
	public String getContact1();

	public void setContact1(String contact1);
	
	public String getNoteContact1();

	public void setNoteContact1(String noteContact1);

	public Boolean getIsFirstContact1();

	public void setIsFirstContact1(Boolean isFirstContact1);
	
	/**
	 * second contact info
	 */
	public IContactInformation getSecondContactInformation();
	
	public void deleteSecondContact();

	public Integer getIdContact2();
	
	public void setIdContact2(Integer idContact2);
	
	public Integer getTypeContact2();
	
	public void setTypeContact2(Integer typeContact2);	
	
	public String getContact2();

	public void setContact2(String contact2);
	
	public String getNoteContact2();
	
	public void setNoteContact2(String noteContact2);
	
	public Boolean getIsFirstContact2();
	
	public void setIsFirstContact2(Boolean isFirstContact2);

	
	/**
	 * status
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
