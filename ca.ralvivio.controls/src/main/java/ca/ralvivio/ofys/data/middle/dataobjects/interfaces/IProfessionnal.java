/*
 * A professional as an editable data object. It holds codes and Integer settings for type, on-call
 * location, treating status and appointment handling, plus an encounter header and links to an
 * IPerson, an ISpeciality and an IProfessionnalFacturation. Person-style values are exposed
 * through read-only getters.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.util1.date.LocalDate;

import java.util.Calendar;

public interface IProfessionnal extends IEditableDataObject
{

	/**
	 * clone is narrowed to return IProfessionnal, which also satisfies the Object clone of
	 * IEditableDataObject.
	 */
	public IProfessionnal clone();

	public Integer getId();
	public void setId(final Integer value);
	public String getCode();
	public void setCode(final String value);
	/**
	 * The getter here is getTypeProfessionnal, but the setter beside it is setType; getType,
	 * declared further down, is a separate read-only getter.
	 */
	public Integer getTypeProfessionnal();
	public void setType(final Integer value);
	public Integer getOnCallLocation();
	public void setOnCallLocation(final Integer value);
	public Integer getIsTreatingProfessionnal();
	public void setIsTreatingProfessionnal(final Integer value);
	public Integer getGestionAppointment();
	public void setGestionAppointment(final Integer value);
	public String getEncounterHeader();
	public void setEncounterHeader(final String value);
	public IPerson getPerson();
	public void setPerson(final IPerson value);
	public ISpeciality getSpeciality();
	public void setSpeciality(final ISpeciality value);
	public IProfessionnalFacturation getProfessionnalFacturation();
	public void setProfessionnalFacturation(final IProfessionnalFacturation value);
	/**
	 * From getName onward, every member is a getter with no setter for name, gender, birth date,
	 * person id and deletion.
	 */
	public String getName();

	public String getText();

	public Integer getType();

	public String getFirstName();

	public String getLastName();

	public String getGender();

	public Calendar getBirthDate();

	public Integer getIdPerson();

	/**
	 * The birth date comes in two forms, as a Calendar and as the util1 LocalDate.
	 */
	public LocalDate getLDBirthDate();

	public Boolean getIsDeleted();

}
