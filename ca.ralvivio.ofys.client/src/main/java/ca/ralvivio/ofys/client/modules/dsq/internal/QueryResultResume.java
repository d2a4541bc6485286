/*
 * Copies a query continuation result into the lists that match the call type, along with four
 * quantity counters.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.DispenseSummary;
import ca.ralvivio.dsq.domain.OtherMedicationSummary;
import ca.ralvivio.dsq.domain.PrescriptionDeviceSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DSQcallType;

import java.util.List;

public class QueryResultResume {

	/**
	 * When qcr is non-null, these counters are copied for every call type. When it is null, all of
	 * them stay null.
	 */
	Integer originalTotalQuantity;
	Integer resultCurrentQuantity;
	Integer resultRemainingQuantity;
	Integer resultTotalQuantity;

	List<PrescriptionDrugSummary> lstDm;
	List<PrescriptionDrugSummary> lstOeRx;
	List<PrescriptionDeviceSummary> lstOeDev;
	List<OtherMedicationSummary> lstDmOtherRx;
	List<DispenseSummary> lstDisp;

	/**
	 * Dispensed fills lstDisp. DMMedication fills lstDm, plus the other medications when there are
	 * any. OEPrescription fills the drug and device lists. Any other type fills no list.
	 */
	public QueryResultResume(QueryContinuationResult qcr, DSQcallType dsqCallType) {
		super();
		if (qcr != null) {
			if (DSQcallType.Dispensed.equals(dsqCallType)) {
				this.lstDisp = qcr.dispenses;
			} else if (DSQcallType.DMMedication.equals(dsqCallType)) {
				this.lstDm = qcr.drugs;
				// A null or empty other-medications list leaves lstDmOtherRx null rather than
				// empty.
				if (qcr.otherMedications != null && qcr.otherMedications.size() > 0)
					this.lstDmOtherRx = qcr.otherMedications;
			} else if (DSQcallType.DMPrescription.equals(dsqCallType)) {
				new Exception(dsqCallType.name()).printStackTrace();
			} else if (DSQcallType.OEPrescription.equals(dsqCallType)) {
				this.lstOeRx = qcr.drugs;
				this.lstOeDev = qcr.devices;
			}

			this.originalTotalQuantity = qcr.originalTotalQuantity;
			this.resultCurrentQuantity = qcr.resultCurrentQuantity;
			this.resultRemainingQuantity = qcr.resultRemainingQuantity;
			this.resultTotalQuantity = qcr.resultTotalQuantity;
		}
	}
}
