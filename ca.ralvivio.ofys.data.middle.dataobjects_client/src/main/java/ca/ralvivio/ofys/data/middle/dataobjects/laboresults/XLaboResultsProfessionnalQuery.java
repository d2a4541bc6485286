/*
 * Holds the filter criteria for a lookup of lab results by professional. The criteria are ids for
 * professionnal, dispensateur and patient, one or several statuses, a year, a modified value, some
 * flags, a name, an order status, a result flag and four optional date ranges. Callers fill it
 * through setters and read it back through getters. Statuses can come from the deprecated single
 * field, from the set, or from both, and getStatusSet merges them. equals and hashCode look at
 * only some of the fields.
 */
package ca.ralvivio.ofys.data.middle.dataobjects.laboresults;

import ca.ralvivio.util1.date.LocalDateRange;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public final class XLaboResultsProfessionnalQuery implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private Integer professionnal;
	private Integer dispensateur;
	private Integer patient;
	
	/**
	 * The single status is kept next to statusSet. getStatusSet folds it into the set, and it is
	 * the only status that equals and hashCode compare.
	 */
	@Deprecated
	private XLaboResultsProfessionnalStatus status;
	
	/**
	 * Stored exactly as passed to setStatusSet, so getStatusSet may add the single status into the
	 * caller's own set object.
	 */
	private Set<XLaboResultsProfessionnalStatus> statusSet;
	
	private Integer year;
	
	/**
	 * Defaults to 0 rather than null, so queries built without setting it compare equal on this
	 * field.
	 */
	private Integer modified = new Integer(0);
	
	/**
	 * noBodySee and hasExtremeValues start as FALSE, not null.
	 */
	private Boolean noBodySee = Boolean.FALSE;
	private String name;
	private Integer orderStatus;
	private XLaboResultsFlag resultFlag;
	
	private Boolean hasExtremeValues = Boolean.FALSE;
	
	private LocalDateRange dateRangeRequest;
	private LocalDateRange dateRangeService;
	private LocalDateRange dateRangeSeen;
	private LocalDateRange dateRangeSigned;
	
	
	

	public Integer getIdProfessionnal() {
		return professionnal;
	}

	public void setIdProfessionnal(Integer professionnal) {
		this.professionnal = professionnal;
	}
	
	public Integer getIdDispensateur(){
		return this.dispensateur;
	}
	
	public void setIdDispensateur(Integer dispensateur){
		this.dispensateur = dispensateur;
	}

	public Integer getIdPatient() {
		return patient;
	}

	public void setIdPatient(Integer patient) {
		this.patient = patient;
	}

	public XLaboResultsProfessionnalStatus getStatus() {
		return status;
	}

	public void setStatus(XLaboResultsProfessionnalStatus status) {
		this.status = status;
	}
	
	/**
	 * If neither source is set, it returns null. If only status is set, it creates and keeps a
	 * one-element set, so later calls return that same set. If both are set, status is added to
	 * the existing set, for example {SEEN} with status TO_RESOLVE becomes {SEEN, TO_RESOLVE}.
	 */
	public Set<XLaboResultsProfessionnalStatus> getStatusSet(){

		if( statusSet == null ){
			if( status == null ){
				return null;
			}
			
			statusSet = new HashSet<XLaboResultsProfessionnalStatus>();
			statusSet.add(status);
		}else if(status != null){
			statusSet.add(status);
		}
		
		return statusSet;
	}
	
	public void setStatusSet( Set<XLaboResultsProfessionnalStatus> statusSet ){
		this.statusSet = statusSet;
	}

	public Integer getYear() {
		return year;
	}

	public void setYear(Integer year) {
		this.year = year;
	}

	public Integer getModified() {
		return modified;
	}

	public void setModified(Integer modified) {
		this.modified = modified;
	}

	/**
	 * Hashes patient, professionnal, status, year and modified. equals compares all of these, so
	 * equal queries get equal hashes; resultFlag takes part only in equals.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((patient == null) ? 0 : patient.hashCode());
		result = prime * result
				+ ((professionnal == null) ? 0 : professionnal.hashCode());
		result = prime * result + ((status == null) ? 0 : status.hashCode());
		result = prime * result + ((year == null) ? 0 : year.hashCode());
		result = prime * result
				+ ((modified == null) ? 0 : modified.hashCode());
		return result;
	}

	/**
	 * Compares patient, professionnal, status, year, modified and resultFlag. statusSet,
	 * dispensateur, name, noBodySee, orderStatus, hasExtremeValues and the date ranges are
	 * ignored, so two queries that differ only in a date range are equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if ( ! (obj instanceof XLaboResultsProfessionnalQuery) )
			return false;
		XLaboResultsProfessionnalQuery other = (XLaboResultsProfessionnalQuery) obj;
		if (patient == null) {
			if (other.patient != null)
				return false;
		} else if (!patient.equals(other.patient))
			return false;
		if (professionnal == null) {
			if (other.professionnal != null)
				return false;
		} else if (!professionnal.equals(other.professionnal))
			return false;
		// Enum constants are singletons, so a reference check is enough and handles null on either
		// side.
		if (status != other.status)
			return false;
		if (year == null) {
			if (other.year != null)
				return false;
		} else if (!year.equals(other.year))
			return false;
		if (modified == null) {
			if (other.modified != null)
				return false;
		} else if (!modified.equals(other.modified))
			return false;
		if (resultFlag == null) {
			if (other.resultFlag != null)
				return false;
		} else if (!resultFlag.equals(other.resultFlag))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return String
				.format("XLaboResultsContainer [professionnal=%s, patient=%s, status=%s, year=%s]",
						professionnal, patient, status, year);
	}

	public Boolean getNoBodySee() {
		return noBodySee;
	}

	public void setNoBodySee(Boolean noBodySee) {
		this.noBodySee = noBodySee;
	}

	public final String getName() {
		return name;
	}

	public final void setName(String name) {
		this.name = name;
	}

	public final LocalDateRange getDateRangeSeen() {
		return dateRangeSeen;
	}

	public final void setDateRangeSeen(LocalDateRange dateRangeSeen) {
		this.dateRangeSeen = dateRangeSeen;
	}

	public final LocalDateRange getDateRangeSigned() {
		return dateRangeSigned;
	}

	public final void setDateRangeSigned(LocalDateRange dateRangeSigned) {
		this.dateRangeSigned = dateRangeSigned;
	}

	public LocalDateRange getDateRangeRequest() {
		return dateRangeRequest;
	}

	public void setDateRangeRequest(LocalDateRange dateRangeRequest) {
		this.dateRangeRequest = dateRangeRequest;
	}
	
	public LocalDateRange getDateRangeService() {
		return dateRangeService;
	}

	public void setDateRangeService(LocalDateRange dateRangeService) {
		this.dateRangeService = dateRangeService;
	}

	public final Integer getOrderStatus() {
		return orderStatus;
	}

	public final void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

	public final XLaboResultsFlag getResultFlag() {
		return resultFlag;
	}

	public final void setResultFlag(XLaboResultsFlag resultFlag) {
		this.resultFlag = resultFlag;
	}

	public final Boolean getHasExtremeValues() {
		return hasExtremeValues;
	}

	public final void setHasExtremeValues(Boolean hasExtremeValues) {
		this.hasExtremeValues = hasExtremeValues;
	}
	

	
}
