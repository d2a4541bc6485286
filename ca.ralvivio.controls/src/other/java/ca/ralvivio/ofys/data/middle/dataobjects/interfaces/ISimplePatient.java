/*
 * Patient contract built on ISimplePerson with get/set pairs for insurance and record numbers,
 * ExpirationCAM, the treating professional and an appointment message.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.interfaces;

public interface ISimplePatient extends ISimplePerson {

	/**
	 * Unlike IPatient, every property declared here has a setter as well as a getter.
	 */
	public Integer getId();
	public void setId(final Integer value);
	public String getHealthInsuranceNumber();
	public void setHealthInsuranceNumber(final String value);
	public String getPatientRecordNumber();
	public void setPatientRecordNumber(final String value);
	public String getExpirationCAM();
	public void setExpirationCAM(final String value);
	public IProfessionnal getTreatingProfessionnal();
	public void setTreatingProfessionnal(final IProfessionnal value);
	public String getMessageAppointment();
	public void setMessageAppointment(final String value);

	
}
