/* Stand-in for the maker's outside library ca.ralvivio.factramq (not published): only what this program calls. */
package ca.ralvivio.factramq;

import java.util.ArrayList;
import java.util.List;

/** A bill of one appointment: the patient, the diagnosis and the billed codes. dateFact is the day of the appointment in days from 1970-01-01; birthDay is in milliseconds (UTC); toComplete is 1 when the bill is still to be completed, else 0. */
public class FacturationP implements java.io.Serializable {

	private static final long serialVersionUID = 1L;

	private Integer idAppointment;
	private Integer dateFact;
	private String dxCode;
	private String dxDescr;
	private String firstName;
	private String lastName;
	private String gender;
	private String nam;
	private Integer toComplete;
	private Long birthDay;
	private String adresse1;
	private String adresse2;
	private String cp;
	private String noteFact;
	private List<FacturationE> lstFacturationE = new ArrayList<FacturationE>();

	public Integer getIdAppointment() {
		return this.idAppointment;
	}

	public void setIdAppointment(final Integer idAppointment) {
		this.idAppointment = idAppointment;
	}

	public Integer getDateFact() {
		return this.dateFact;
	}

	public void setDateFact(final Integer dateFact) {
		this.dateFact = dateFact;
	}

	public String getDxCode() {
		return this.dxCode;
	}

	public void setDxCode(final String dxCode) {
		this.dxCode = dxCode;
	}

	public String getDxDescr() {
		return this.dxDescr;
	}

	public void setDxDescr(final String dxDescr) {
		this.dxDescr = dxDescr;
	}

	public String getFirstName() {
		return this.firstName;
	}

	public void setFirstName(final String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return this.lastName;
	}

	public void setLastName(final String lastName) {
		this.lastName = lastName;
	}

	public String getGender() {
		return this.gender;
	}

	public void setGender(final String gender) {
		this.gender = gender;
	}

	public String getNam() {
		return this.nam;
	}

	public void setNam(final String nam) {
		this.nam = nam;
	}

	public Integer getToComplete() {
		return this.toComplete;
	}

	public void setToComplete(final Integer toComplete) {
		this.toComplete = toComplete;
	}

	public Long getBirthDay() {
		return this.birthDay;
	}

	public void setBirthDay(final Long birthDay) {
		this.birthDay = birthDay;
	}

	public String getAdresse1() {
		return this.adresse1;
	}

	public void setAdresse1(final String adresse1) {
		this.adresse1 = adresse1;
	}

	public String getAdresse2() {
		return this.adresse2;
	}

	public void setAdresse2(final String adresse2) {
		this.adresse2 = adresse2;
	}

	public String getCp() {
		return this.cp;
	}

	public void setCp(final String cp) {
		this.cp = cp;
	}

	public String getNoteFact() {
		return this.noteFact;
	}

	public void setNoteFact(final String noteFact) {
		this.noteFact = noteFact;
	}

	public List<FacturationE> getLstFacturationE() {
		return this.lstFacturationE;
	}

	public void setLstFacturationE(final List<FacturationE> lstFacturationE) {
		this.lstFacturationE = lstFacturationE;
	}

}
