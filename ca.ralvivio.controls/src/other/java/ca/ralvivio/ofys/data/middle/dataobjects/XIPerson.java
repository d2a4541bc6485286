/*
 * Implements IPerson but keeps only a last name and a first name, in fields. Every other property
 * reads back as null or zero, and its setter drops the argument. The names can be passed to the
 * constructor or set later, and getName joins them for display. save and delete touch no storage,
 * so an instance lives only in memory.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.dossier.lib.dsq.IAdresseDsq;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ICitizenship;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson;
import ca.ralvivio.ofys.status.MultiStatus;

import java.util.Calendar;

public class XIPerson implements IPerson {
	/**
	 * Backs getLastName and setLastName and forms the first part of getName.
	 */
	private String lastName;

	/**
	 * Backs getFirstName and setFirstName and follows the space in getName.
	 */
	private String firstName;

	/**
	 * Stores both names exactly as given, null included, with no trimming or checks.
	 */
	public XIPerson(final String lastName, final String firstName) {
		this.lastName = lastName;
		this.firstName = firstName;
	}

	/**
	 * Leaves both names null until the setters run, so getName then yields "null null".
	 */
	public XIPerson() {
	}

	@Override
	public Calendar getBirthDate() {
		return null;
	}

	/**
	 * Not marked as an override, and returns null like the other properties this class does not
	 * keep.
	 */
	public IAdresseDsq getAddressDsq() {
		return null;
	}

	@Override
	public Integer getId() {
		return null;
	}

	/**
	 * Keeps nothing, so getId still returns null after any call.
	 */
	@Override
	public void setId(final Integer id) {
	}

	@Override
	public String getLastName() {
		return lastName;
	}

	@Override
	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	/**
	 * The search variants are not derived from lastName or firstName and stay null whatever the
	 * names hold.
	 */
	@Override
	public String getSearchLastName() {
		return null;
	}

	@Override
	public void setSearchLastName(final String searchLastName) {
	}

	@Override
	public String getMidInitial() {
		return null;
	}

	@Override
	public void setMidInitial(final String midInitial) {
	}

	@Override
	public String getFirstName() {
		return firstName;
	}

	@Override
	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	@Override
	public String getSearchFirstName() {
		return null;
	}

	@Override
	public void setSearchFirstName(final String searchFirstName) {
	}

	@Override
	public String getGender() {
		return null;
	}

	@Override
	public void setGender(final String gender) {
	}

	@Override
	public Integer getRace() {
		return null;
	}

	@Override
	public void setRace(final Integer race) {
	}

	@Override
	public Integer getLanguageCode() {
		return null;
	}

	@Override
	public void setLanguageCode(final Integer languageCode) {
	}

	@Override
	public Integer getMaritalStatus() {
		return null;
	}

	@Override
	public void setMaritalStatus(final Integer maritalStatus) {
	}

	/**
	 * @return zero all the time
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson#getAge()
	 */
	@Override
	public int getAge() {
		return 0;
	}

	/**
	 * Drops the date, so getBirthDate stays null and both getAge overloads stay zero whatever is
	 * set here.
	 */
	@Override
	public void setBirthDate(final Calendar birthDate) {
	}

	@Override
	public Boolean getIsUser() {
		return null;
	}

	@Override
	public void setIsUser(final Boolean isUser) {
	}

	@Override
	public String getNote() {
		return null;
	}

	@Override
	public void setNote(final String note) {
	}

	@Override
	public String getTitle() {
		return null;
	}

	@Override
	public void setTitle(final String title) {
	}

	@Override
	public Boolean getIsDeleted() {
		return null;
	}

	@Override
	public void setIsDeleted(final Boolean isDeleted) {
	}

	@Override
	public ICitizenship getCitizenship() {
		return null;
	}

	@Override
	public void setCitizenship(final ICitizenship citizenship) {
	}

	@Override
	public String getPswdForProtectedDoc() {
		return null;
	}

	@Override
	public void setPswdForProtectedDoc(final String pswdForProtectedDoc) {
	}

	@Override
	public Integer getScanned() {
		return null;
	}

	@Override
	public void setScanned(final Integer scanned) {
	}

	@Override
	public String getNiu() {
		return null;
	}

	@Override
	public void setNiu(final String niu) {
	}

	@Override
	public String getAliasSk() {
		return null;
	}

	@Override
	public void setAliasSk(final String aliasSk) {
	}

	@Override
	public String getLastNameDsq() {
		return null;
	}

	@Override
	public void setLastNameDsq(final String lastNameDsq) {
	}

	@Override
	public String getFirstNameDsq() {
		return null;
	}

	@Override
	public void setFirstNameDsq(final String firstNameDsq) {
	}

	/**
	 * @return null all the time
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson#save()
	 */
	@Override
	public MultiStatus save() {
		return null;
	}

	/**
	 * Do nothing.
	 * 
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson#delete()
	 */
	@Override
	public void delete() {
	}

	/**
	 * @return a concatenation of lastName and firstName
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson#getName()
	 */
	@Override
	public String getName() {
		// String.valueOf turns a null lastName into "null", and StringBuilder.append does the same
		// for a null firstName, so the result is never null: lastName "L" with firstName "F" gives
		// "L F".
		return new StringBuilder(String.valueOf(lastName)).append(" ").append(firstName)
				.toString();
	}

	/**
	 * @return zero all the time
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson#getAge(java.util.Calendar)
	 */
	@Override
	public int getAge(final Calendar currentCalendar) {
		return 0;
	}

	/**
	 * @return zero all the time
	 * @see ca.ralvivio.ofys.data.middle.dataobjects.interfaces.IPerson#getAgeEnMois(java.util.Calendar)
	 */
	@Override
	public double getAgeEnMois(Calendar now) {
		// Returns 0.0 as a double, the same zero the int age methods give.
		return 0;
	}

}
