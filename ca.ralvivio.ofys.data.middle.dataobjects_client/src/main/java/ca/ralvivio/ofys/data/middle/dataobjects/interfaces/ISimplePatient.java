/*
 * Mutable patient contract over ISimplePerson. It covers the id, health insurance number with
 * formatted form, record number, expiration, treating professional id and appointment message. The
 * scanned flag, inactive date and inactive reason are read-only.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

import ca.ralvivio.ofys.data.middle.dataobjects.patient.XPatientInactiveRaison;

public interface ISimplePatient extends ISimplePerson {
	public Integer getId();
	public void setId(Integer id);
	public String getHealthInsuranceNumber();
	public String getFormatedHealthInsuranceNumber();
	public void setHealthInsuranceNumber(String healthInsuranceNumber);
	public String getPatientRecordNumber();
	public void setPatientRecordNumber(String patientRecordNumber);
	public String getExpirationCAM();
	public void setExpirationCAM(String expirationCAM);
	public Integer getTreatingProfessionnal();
	public void setTreatingProfessionnal(Integer treatingProfessionnal);
  	public String getMessageAppointment();
  	public void setMessageAppointment(String messageAppointment);
  	public Boolean getIsScanned();
	/**
	 * The inactive date is a Long here, whereas IPatient exposes it as an IPartialDate.
	 */
	public Long getInactiveDate();
	public XPatientInactiveRaison getInactiveRaison();
}
