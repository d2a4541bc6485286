/*
 * Patient view combining IDataObject and IPerson. It holds record and insurance numbers, a
 * treating professional, the birth date in two forms, an age and an address. Two contact slots
 * each expose an id, a type and the full IContactInformation.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.interfaces.IAdresse;
import ca.ralvivio.util1.date.LocalDate;

import java.util.Calendar;
import java.util.List;

public interface IPatient extends IDataObject, IPerson
{

	public Integer getId();
	/**
	 * getAllIds returns a list alongside the single getId, so one patient may carry several ids.
	 */
	public List<Integer> getAllIds();
	public String getFirstName();
	public String getLastName();
	public String getName();
	public String getNameBirthdateSex();
	public String getPatientRecordNumber();
	public String getHealthInsuranceNumber();
	public String getExpirationCAM();
	public IProfessionnal getTreatingProfessionnal();
	public LocalDate getLDBirthDate();
	public Calendar getBirthDate();
	public String getGender();
	public Integer getNaissanceOrder();
	public void setNaissanceOrder(final Integer value);
	public Integer getRace();
	public String getNiu();
	/**
	 * getAge returns a primitive int and can never be null.
	 */
	public int getAge();
	public Integer getIdPerson();
	public void setIdPerson(final Integer value) ;
	/**
	 * clone is narrowed to IPatient, which satisfies the Object clone declared by IDataObject.
	 */
	public IPatient clone();
	/**
	 * There are exactly two contact slots. Each is reachable by id and type, or as a whole
	 * IContactInformation.
	 */
	public Integer getIdContact1();
	public Integer getTypeContact1();
	public IContactInformation getFirstContactInformation();
	public Integer getIdContact2();
	public Integer getTypeContact2();
	public IContactInformation getSecondContactInformation();
	public Integer getIsInscritGMF();
	public void setIsInscritGMF(final Integer value);
	public IAdresse getAdresse();
	public void setAdresse(final IAdresse adresse);

}
