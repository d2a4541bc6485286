/*
 * Holds the filter criteria for a laboratory result search: idProfessionnal, idDispensateur and
 * idPatient, status codes, a name, a result flag, an extreme-value switch and four pairs of date
 * bounds. Every field uses a wrapper type, so any criterion can be left null. The fields are
 * public and also reachable through matching getters and setters, so a caller can fill the query
 * field by field or all at once through the full constructor.
 */
package ca.ralvivio.ofys.ui.dashboard.models;

public class CLaboResultSearchQuery {
	public Integer idProfessionnal;
	public Integer idDispensateur;
	public Integer idPatient;
		
		public Integer status;
		
		/**
		 * Date bounds come in after/before pairs for four events: request, seen, service and sign.
		 * Each bound is stored as given, with no check that an after bound comes before its
		 * matching before bound.
		 */
		public Long labRequestAfterDate;
		public Long labRequestBeforeDate;
		public Long labSeenAfterDate;
		public Long labSeenBeforeDate;
		public Long labServiceAfterDate;
		public Long labServiceBeforeDate;
		public Long labSignAfterDate;
		public Long labSignBeforeDate;
		public String name;
		public Integer resultFlag;
		/**
		 * Boolean wrapper, so this criterion has three states: true, false or null.
		 */
		public Boolean hasExtremeValue;
		public Integer orderStatus;
		
		/**
		 * Each accessor below only reads or writes its public field, with no validation or
		 * conversion.
		 */
		public Integer getIdProfessionnal() {
			return idProfessionnal;
		}
	
		public void setIdProfessionnal(Integer idProfessionnal) {
			this.idProfessionnal = idProfessionnal;
		}
	
		public Integer getIdDispensateur() {
			return idDispensateur;
		}
	
		public void setIdDispensateur(Integer idDispensateur) {
			this.idDispensateur = idDispensateur;
		}
	
		public Integer getIdPatient() {
			return idPatient;
		}
	
		public void setIdPatient(Integer idPatient) {
			this.idPatient = idPatient;
		}
	
		public Integer getStatus() {
			return status;
		}
	
		public void setStatus(Integer status) {
			this.status = status;
		}
	
		public Long getLabRequestAfterDate() {
			return labRequestAfterDate;
		}
	
		public void setLabRequestAfterDate(Long labRequestAfterDate) {
			this.labRequestAfterDate = labRequestAfterDate;
		}
	
		public Long getLabRequestBeforeDate() {
			return labRequestBeforeDate;
		}
	
		public void setLabRequestBeforeDate(Long labRequestBeforeDate) {
			this.labRequestBeforeDate = labRequestBeforeDate;
		}
	
		public Long getLabSeenAfterDate() {
			return labSeenAfterDate;
		}
	
		public void setLabSeenAfterDate(Long labSeenAfterDate) {
			this.labSeenAfterDate = labSeenAfterDate;
		}
	
		public Long getLabSeenBeforeDate() {
			return labSeenBeforeDate;
		}
	
		public void setLabSeenBeforeDate(Long labSeenBeforeDate) {
			this.labSeenBeforeDate = labSeenBeforeDate;
		}
	
		public Long getLabServiceAfterDate() {
			return labServiceAfterDate;
		}
	
		public void setLabServiceAfterDate(Long labServiceAfterDate) {
			this.labServiceAfterDate = labServiceAfterDate;
		}
	
		public Long getLabServiceBeforeDate() {
			return labServiceBeforeDate;
		}
	
		public void setLabServiceBeforeDate(Long labServiceBeforeDate) {
			this.labServiceBeforeDate = labServiceBeforeDate;
		}
	
		public Long getLabSignAfterDate() {
			return labSignAfterDate;
		}
	
		public void setLabSignAfterDate(Long labSignAfterDate) {
			this.labSignAfterDate = labSignAfterDate;
		}
	
		public Long getLabSignBeforeDate() {
			return labSignBeforeDate;
		}
	
		public void setLabSignBeforeDate(Long labSignBeforeDate) {
			this.labSignBeforeDate = labSignBeforeDate;
		}
	
		
		public String getName() {
			return name;
		}
	
		public void setName(String name) {
			this.name = name;
		}
	
		public Integer getResultFlag() {
			return resultFlag;
		}
	
		public void setResultFlag(Integer resultFlag) {
			this.resultFlag = resultFlag;
		}
	
		public Boolean getHasExtremeValue() {
			return hasExtremeValue;
		}
	
		public void setHasExtremeValue(Boolean hasExtremeValue) {
			this.hasExtremeValue = hasExtremeValue;
		}
	
		
		
		public Integer getOrderStatus() {
			return orderStatus;
		}
	
		public void setOrderStatus(Integer orderStatus) {
			this.orderStatus = orderStatus;
		}

		/**
		 * Sets all sixteen criteria in one call, by position: the three identifiers and status,
		 * then the four after/before date pairs, then name, result flag, extreme-value switch and
		 * order status. Several neighbouring parameters share the Long type, so swapping two date
		 * bounds still compiles.
		 */
		public CLaboResultSearchQuery(Integer idProfessionnal, Integer idDispensateur, Integer idPatient, Integer status,
				Long labRequestAfterDate, Long labRequestBeforeDate, Long labSeenAfterDate, Long labSeenBeforeDate,
				Long labServiceAfterDate, Long labServiceBeforeDate, Long labSignAfterDate, Long labSignBeforeDate, 
				String name, Integer resultFlag, Boolean hasExtremeValue,Integer orderStatus) {
			super();
			this.idProfessionnal = idProfessionnal;
			this.idDispensateur = idDispensateur;
			this.idPatient = idPatient;
			this.status = status;
			this.labRequestAfterDate = labRequestAfterDate;
			this.labRequestBeforeDate = labRequestBeforeDate;
			this.labSeenAfterDate = labSeenAfterDate;
			this.labSeenBeforeDate = labSeenBeforeDate;
			this.labServiceAfterDate = labServiceAfterDate;
			this.labServiceBeforeDate = labServiceBeforeDate;
			this.labSignAfterDate = labSignAfterDate;
			this.labSignBeforeDate = labSignBeforeDate;

			this.name = name;
			this.resultFlag = resultFlag;
			this.hasExtremeValue = hasExtremeValue;
			this.orderStatus = orderStatus;
		}

		/**
		 * Leaves every criterion null, for callers that fill the query afterwards through setters
		 * or the public fields.
		 */
		public CLaboResultSearchQuery() {
			super();
			
		}
		
	
}
