/*
 * Person record extending IPersonDsq. It holds names with separate search and Dsq forms, and
 * gender, race, language and marital status codes. It also covers user and deleted flags,
 * citizenship, note, title and a protected-document password, with save, delete and age helpers.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.dossier.lib.dsq.IPersonDsq;
import ca.ralvivio.ofys.status.MultiStatus;

import java.util.Calendar;

public interface IPerson extends IPersonDsq
{

	public Integer getId();
	public void setId(final Integer value);
	public String getLastName();
	public void setLastName(final String value);
	/**
	 * The search forms of last and first name are separate properties with their own setters, so
	 * each can be set independently of the name.
	 */
	public String getSearchLastName();
	public void setSearchLastName(final String value);
	public String getMidInitial();
	public void setMidInitial(final String value);
	public String getFirstName();
	public void setFirstName(final String value);
	public String getSearchFirstName();
	public void setSearchFirstName(final String value);
	public String getGender();
	public void setGender(final String value);
	public Integer getRace();
	public void setRace(final Integer value);
	public Integer getLanguageCode();
	public void setLanguageCode(final Integer value);
	public Integer getMaritalStatus();
	public void setMaritalStatus(final Integer value);
	/**
	 * getAge takes no argument here, while the later overloads take an explicit birth date.
	 * getAgeEnMois returns a double, so it can express a fraction.
	 */
	public int getAge();
	/**
	 * The birth date has only a setter here. IPatient and IProfessionnal declare getBirthDate
	 * returning a Calendar.
	 */
	public void setBirthDate(final Calendar value);
	public Boolean getIsUser();
	public void setIsUser(final Boolean value);
	public String getNote();
	public void setNote(final String value);
	public String getTitle();
	public void setTitle(final String value);
	/**
	 * isDeleted and isUser are boxed Boolean and may be null.
	 */
	public Boolean getIsDeleted();
	public void setIsDeleted(final Boolean value);
	public ICitizenship getCitizenship();
	public void setCitizenship(final ICitizenship value);
	public String getPswdForProtectedDoc();
	public void setPswdForProtectedDoc(final String value);
	public Integer getScanned();
	public void setScanned(final Integer value);
	public String getNiu();
	public void setNiu(final String value);
	public String getAliasSk();
	public void setAliasSk(final String value);	
	/**
	 * The Dsq name forms are separate properties from the plain and search names.
	 */
	public String getLastNameDsq();
	public void setLastNameDsq(final String value);
	public String getFirstNameDsq();
	public void setFirstNameDsq(final String value);
	/**
	 * save returns a MultiStatus with the outcome, while delete returns nothing and reports no
	 * result to the caller.
	 */
	public MultiStatus save();

	public void delete();

	public String getName();

	public int getAge(final Calendar birthDate);
	
	public double getAgeEnMois(final Calendar birthDate);
	
}
