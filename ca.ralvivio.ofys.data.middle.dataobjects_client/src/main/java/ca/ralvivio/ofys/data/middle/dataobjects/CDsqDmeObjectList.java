/*
 * Carries the parameters of one request, selected by a METHODS constant, together with the
 * containers for its response. Builder collects the optional filters, where null means the filter
 * was never given, and build passes them to the protected constructor. The constructor also stamps
 * timeOfDsqRequest with DateUtil.now(). The request fields are final, while result, the timestamp
 * and the byte-array and list fields stay public and mutable so they can be filled after
 * construction.
 */
package ca.ralvivio.ofys.data.middle.dataobjects;

import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.data.middle.dataobjects.laboresults.XLaboFile;
import ca.ralvivio.ofys.data.middle.dataobjects.scan.XBasePatientImage;
import ca.ralvivio.util1.date.DateUtil;

import java.util.ArrayList;
import java.util.List;

public final class CDsqDmeObjectList {

	/**
	 * Picks which kind of query this object describes. The filter fields that follow are boxed, so
	 * each one is null when the builder never set it.
	 */
	public final CDsqDmeObjectList.METHODS method;
	public final int idPatient;
	public final String username;
	public final Integer startdate;
	public final Integer enddate;
	public final Integer limit;
	public final Boolean onlyActive;
	public final Boolean mostRecentDispenseForEachRxIndicator;
	public final Boolean onlyThoseWithIssue;
	public final Boolean includeCompletlyDispensed;
	public final Boolean includePartiallyDispensed;
	public final Boolean includeNeverDispensed;
	public final Boolean mostRecentByTypeIndicator;

	/**
	 * Set in the constructor to the current time from DateUtil.now(). It is not final, so callers
	 * may overwrite it later.
	 */
	public long timeOfDsqRequest;

	/**
	 * Starts as whatever was given to the builder, which may be null, and can be replaced after
	 * construction.
	 */
	public QueryContinuationResult result;
	
	public byte[] lstLaboFileBA;
	
	/**
	 * Each setter returns the builder so calls can be chained. Unset fields stay null and
	 * idPatient stays 0. Every build call creates a new object with its own timestamp, so one
	 * builder can produce several requests that differ only in timeOfDsqRequest.
	 */
	public static class Builder {
		public CDsqDmeObjectList.METHODS method;
		public QueryContinuationResult result;
		public int idPatient;
		public String username;
		public Integer startdate;
		public Integer enddate;
		public Integer limit;
		public Boolean onlyActive;
		public Boolean mostRecentDispenseForEachRxIndicator;
		public Boolean onlyThoseWithIssue;
		public Boolean includeCompletlyDispensed;
		public Boolean includePartiallyDispensed;
		public Boolean includeNeverDispensed;
		public Boolean mostRecentByTypeIndicator;
		
		public Builder setMethod(CDsqDmeObjectList.METHODS method) {
			this.method = method;
			return this;
		}

		public Builder setResult(QueryContinuationResult result) {
			this.result = result;
			return this;
		}
		
		public Builder setIdPatient(int idPatient) {
			this.idPatient = idPatient;
			return this;
		}

		public Builder setUsername(String username) {
			this.username = username;
			return this;
		}

		public Builder setStartdate(Integer startdate) {
			this.startdate = startdate;
			return this;
		}

		public Builder setEnddate(Integer enddate) {
			this.enddate = enddate;
			return this;
		}

		public Builder setLimit(Integer limit) {
			this.limit = limit;
			return this;
		}

		public Builder setOnlyActive(Boolean onlyActive) {
			this.onlyActive = onlyActive;
			return this;
		}

		public Builder setMostRecentDispenseForEachRxIndicator(Boolean mostRecentDispenseForEachRxIndicator) {
			this.mostRecentDispenseForEachRxIndicator = mostRecentDispenseForEachRxIndicator;
			return this;
		}

		public Builder setOnlyThoseWithIssue(Boolean onlyThoseWithIssue) {
			this.onlyThoseWithIssue = onlyThoseWithIssue;
			return this;
		}

		public Builder setIncludeCompletlyDispensed(Boolean includeCompletlyDispensed) {
			this.includeCompletlyDispensed = includeCompletlyDispensed;
			return this;
		}

		public Builder setIncludePartiallyDispensed(Boolean includePartiallyDispensed) {
			this.includePartiallyDispensed = includePartiallyDispensed;
			return this;
		}

		public Builder setIncludeNeverDispensed(Boolean includeNeverDispensed) {
			this.includeNeverDispensed = includeNeverDispensed;
			return this;
		}

		public Builder setMostRecentByTypeIndicator(Boolean mostRecentByTypeIndicator) {
			this.mostRecentByTypeIndicator = mostRecentByTypeIndicator;
			return this;
		}
		
		public CDsqDmeObjectList build() {
			return new CDsqDmeObjectList(this.method, this.result, this.idPatient, this.username, this.startdate, this.enddate, this.limit, this.onlyActive, this.mostRecentDispenseForEachRxIndicator, this.onlyThoseWithIssue, this.includeCompletlyDispensed, this.includePartiallyDispensed, this.includeNeverDispensed, this.mostRecentByTypeIndicator);
		}
		
	}
	
	/**
	 * Protected, so code outside the package or its subclasses goes through Builder. No argument
	 * is checked for null.
	 */
	protected CDsqDmeObjectList(CDsqDmeObjectList.METHODS method, QueryContinuationResult result, int idPatient,
			String username, Integer startdate, Integer enddate, Integer limit, Boolean onlyActive,
			Boolean mostRecentDispenseForEachRxIndicator, Boolean onlyThoseWithIssue,
			Boolean includeCompletlyDispensed, Boolean includePartiallyDispensed, Boolean includeNeverDispensed,
			Boolean mostRecentByTypeIndicator) {
		super();
		this.method = method;
		this.result = result;
		this.idPatient = idPatient;
		this.username = username;
		this.startdate = startdate;
		this.enddate = enddate;
		this.limit = limit;
		this.onlyActive = onlyActive;
		this.mostRecentDispenseForEachRxIndicator = mostRecentDispenseForEachRxIndicator;
		this.onlyThoseWithIssue = onlyThoseWithIssue;
		this.includeCompletlyDispensed = includeCompletlyDispensed;
		this.includePartiallyDispensed = includePartiallyDispensed;
		this.includeNeverDispensed = includeNeverDispensed;
		this.mostRecentByTypeIndicator = mostRecentByTypeIndicator;
		this.timeOfDsqRequest=DateUtil.now();
	}


	public static enum METHODS {
		getDrugDispensesSummary, getMedicationSummaryServiceDM, getPrescriptionOrderSummaryServiceOE, getLaboList, listImagingExam, listPatientDischargeCareSummary, listPatientImage, listLaboFile
	}

	/**
	 * Both typed lists start empty rather than null. The byte arrays and the two Object lists
	 * below start null until something assigns them.
	 */
	public List<XLaboFile> lstLaboFile = new ArrayList<>();

	public byte[] lstPatientImageBA;
	
	
	public List<XBasePatientImage> lstPatientImage = new ArrayList<>();
	
	public byte[] lstLaboFilterBA;
	public java.util.List<Object> lstLaboFilter;
	
	public byte[] lstLaboFollowBA;
	public java.util.List<Object> lstLaboFollow;

}
