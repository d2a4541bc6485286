/* Stand-in for the maker's provincial health record library ca.ralvivio.dsq (not published): only what this program calls. */
package ca.ralvivio.dsq.service.dm;

import ca.ralvivio.dsq.domain.DispenseSummary;
import ca.ralvivio.dsq.domain.IPrescriptionSummary;
import ca.ralvivio.dsq.domain.OtherMedicationDetail;
import ca.ralvivio.dsq.domain.OtherMedicationSummary;
import ca.ralvivio.dsq.domain.PrescriptionDeviceSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
import ca.ralvivio.dsq.domain.imaging.ImagingResultExam;
import ca.ralvivio.dsq.domain.labo.getlist.LaboReportHeader;
import ca.ralvivio.dsq.service.sommhosp.list.PatientDischargeCareSummary;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DMQRYCSvc {

	/** One page of a query's results, with the counts a caller needs to ask for the next page. */
	public static class QueryContinuationResult implements Serializable {
		public String queryId;
		public Integer originalTotalQuantity;
		public Integer resultTotalQuantity;
		public Integer resultCurrentQuantity;
		public Integer resultRemainingQuantity;
		public List<DispenseSummary> dispenses;
		public List<PrescriptionDrugSummary> drugs;
		public List<PrescriptionDeviceSummary> devices;
		public List<OtherMedicationSummary> otherMedications;
		public List<OtherMedicationDetail> otherMedicationsDetails;
		public List<IPrescriptionSummary> prescriptions;
		public List<PatientDischargeCareSummary> dischargeCareSummaries;
		public List<String> dischargeCareSummariesWarnings;
		public List<ImagingResultExam> imagingResults;
		public List<String> imagingResultsWarnings;
		public List<LaboReportHeader> laboResults;
		public List<String> laboResultsWarnings;
	}

	/** Asks for the rows after those a result already holds. */
	public static class QueryContinuationCriteria implements Serializable {
		public final String queryId;
		public final int startPosition;
		public final int quantity;

		public QueryContinuationCriteria(QueryContinuationResult qcr, int continuationQuantity) {
			if (qcr == null || qcr.queryId == null) {
				throw new IllegalArgumentException("no query to continue");
			}
			if (continuationQuantity <= 0) {
				throw new IllegalArgumentException("continuation quantity must be positive: " + continuationQuantity);
			}
			this.queryId = qcr.queryId;
			this.startPosition = qcr.resultCurrentQuantity == null ? 0 : qcr.resultCurrentQuantity;
			this.quantity = continuationQuantity;
		}
	}

	/** Which list of a result a query fills. */
	public enum Kind {
		DISPENSES, DRUGS, MEDICATIONS, DEVICES, OTHER_MEDICATIONS, OTHER_MEDICATION_DETAILS, PRESCRIPTIONS, DISCHARGE_CARE_SUMMARIES, IMAGING, LABO
	}

	private static final class Query {
		final Kind kind;
		final List<? extends Serializable> rows;

		Query(Kind kind, List<? extends Serializable> rows) {
			this.kind = kind;
			this.rows = rows;
		}
	}

	private final Map<String, Query> queries = new ConcurrentHashMap<>();

	/** Keeps every row of a new query and answers its first page of at most pageSize rows. */
	public QueryContinuationResult start(Kind kind, List<? extends Serializable> rows, int pageSize) {
		String queryId = UUID.randomUUID().toString();
		queries.put(queryId, new Query(kind, new ArrayList<>(rows)));
		return page(queryId, 0, pageSize);
	}

	/** The next page of a query started here; an unknown query id is refused. */
	public QueryContinuationResult continueQuery(QueryContinuationCriteria criteria) {
		return page(criteria.queryId, criteria.startPosition, criteria.quantity);
	}

	@SuppressWarnings("unchecked")
	private QueryContinuationResult page(String queryId, int from, int quantity) {
		Query q = queries.get(queryId);
		if (q == null) {
			throw new IllegalArgumentException("unknown query " + queryId);
		}
		int total = q.rows.size();
		int start = Math.min(Math.max(from, 0), total);
		int end = Math.min(start + Math.max(quantity, 0), total);
		List rows = new ArrayList<>(q.rows.subList(start, end));
		QueryContinuationResult r = new QueryContinuationResult();
		r.queryId = queryId;
		r.originalTotalQuantity = total;
		r.resultTotalQuantity = total;
		r.resultCurrentQuantity = end;
		r.resultRemainingQuantity = total - end;
		switch (q.kind) {
		case DISPENSES: r.dispenses = rows; break;
		case DRUGS: r.drugs = rows; r.otherMedications = new ArrayList<>(); break;
		case MEDICATIONS: r.drugs = new ArrayList<>(); r.otherMedications = new ArrayList<>(); for (Object o : rows) { ((List) (o instanceof OtherMedicationSummary ? r.otherMedications : r.drugs)).add(o); } break;
		case DEVICES: r.devices = rows; break;
		case OTHER_MEDICATIONS: r.otherMedications = rows; r.drugs = new ArrayList<>(); break;
		case OTHER_MEDICATION_DETAILS: r.otherMedicationsDetails = rows; break;
		case PRESCRIPTIONS: r.prescriptions = rows; break;
		case DISCHARGE_CARE_SUMMARIES: r.dischargeCareSummaries = rows; r.dischargeCareSummariesWarnings = new ArrayList<>(); break;
		case IMAGING: r.imagingResults = rows; r.imagingResultsWarnings = new ArrayList<>(); break;
		case LABO: r.laboResults = rows; r.laboResultsWarnings = new ArrayList<>(); break;
		}
		return r;
	}
}
