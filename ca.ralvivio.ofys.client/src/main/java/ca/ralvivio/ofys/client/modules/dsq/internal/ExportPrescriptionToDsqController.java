/*
 * Exports a patient's local prescriptions to the DSQ in ordered stages. It selects which
 * prescriptions to send, checks the NIU through the candidate controller, gets the signing alias
 * and, when needed, a signature, and retracts earlier DSQ versions. It then sends a first request
 * that returns a hash per prescription, signs each hash, and sends the signed hashes in a second
 * request. ExportData entries hold the per-prescription progress shared by all stages, and
 * ExportResult records those entries and the first stage failure. Each stage runs only while
 * failed is still null; retraction is the exception, since its errors are only logged.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.NullProgressMonitor;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.client.modules.encounter.XPrescriptionFormatter;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.encounter.CPrescriptionFormatter;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.data.middle.dataobjects.medication.XPrescription;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ExportPrescriptionToDsqController {
    /**
     * failed is set by the first stage that fails and stays null on success. exported lists the
     * selected entries, and each entry's status1 carries its own outcome.
     */
    static class ExportResult {
        IStatus                failed;
        List<ExportData>                exported = new ArrayList<>();
    }

    private static final Logger logger = Logger.getLogger(ExportData.class.getName());

    private final OERetractController retractController;
    private final IDSQPluginController dsq;
    private final IDSQAccessor dsqAccessor;
    private final GetCandidateController findCandidateController;
    private final Integer idPatient;

    /**
     * State of one prescription across the stages. export1 sets toBeApprovedHash and status1,
     * signToBeApprovedRequest sets approvedHash or replaces status1 with an error, and retract
     * sets retractData when a previous DSQ version exists.
     */
    static class ExportData {
        XPrescription prescription;
        String toBeApprovedHash;
        Signature approvedHash;
        IStatus status1;
        OERetractController.RetractData retractData;
        int number;

    	/**
    	 * Equality and hash depend only on the prescription, so entries for equal prescriptions
    	 * compare equal whatever their stage data.
    	 */
    	@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result
					+ ((prescription == null) ? 0 : prescription.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) return true;
			if (obj == null) return false;
			if (getClass() != obj.getClass()) return false;
			ExportData other = (ExportData) obj;
			if (prescription == null) {
				if (other.prescription != null) return false;
			} else if (!prescription.equals(other.prescription)) return false;
			return true;
		}

		@Override
		public String toString() {
			return String.format("ExportData [prescription=%s]", prescription);
		}
    }

    public ExportPrescriptionToDsqController(Integer idPatient,
            GetCandidateController findCandidateController,
            OERetractController retractController) {
        this.findCandidateController = findCandidateController;
        this.retractController = retractController;
        this.idPatient = idPatient;
        this.dsq = Application.get().getDsqPluginController();
        this.dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
    }

    public ExportResult export(List<XPrescription> prescriptions) {
        //no progress monitor is used here
        IProgressMonitor monitor = NullProgressMonitor.INSTANCE;
        boolean isWindows = Application.get().getApplicationUiPlugin().isWindowsDesktop();
        // A null list throws. An empty list returns a result with no entries and no failure, and
        // no later stage runs.
        if (prescriptions == null) throw new NullPointerException("prescriptions");
        ExportResult result = new ExportResult();
        if (prescriptions.isEmpty()) return result;
        try {
            for (XPrescription prescription: prescriptions) {
            	Integer prevPrescriptionId = prescription.getPrevPrescriptionId();
            	boolean doInclude = true;
            	// An inactive prescription with a previous id is left out when another
            	// prescription in the list has the same previous id. Example: A is inactive with
            	// previous id 5 and B is active with previous id 5, so only B is sent. If B were
            	// inactive too, each would exclude the other and neither would be sent.
            	if (!prescription.isActiveNow() && prevPrescriptionId != null) {
            		for (XPrescription p: prescriptions) {
            			if (p.equals(prescription)) continue;
            			if (prevPrescriptionId.equals(p.getPrevPrescriptionId())) {
            				doInclude = false;
            				break;
            			}
            		}
            	}
            	if (!doInclude) continue;
                ExportData data = new ExportData();
                data.prescription = prescription;
                result.exported.add(data);
            }
        } catch (Exception e) {
            result.failed = new Status(IStatus.Severity.BUG, e);
        }
        if (result.failed != null) return result;
        if (result.exported.isEmpty()) return result;

        //Check for NIU
        try {
            // Most stages map exceptions the same way: a StatusException keeps its own status, an
            // abort or cancel becomes an ERROR status, and anything else becomes a BUG status.
            findCandidateController.getNiu(monitor);
        } catch (StatusException e) {
            result.failed = e.getStatus();
        } catch (AbortException | CancelException e) {
            result.failed = new Status(IStatus.Severity.ERROR, e);
        } catch (Exception e) {
            result.failed = new Status(IStatus.Severity.BUG, e);
        }
        if (result.failed != null) return result;

        XmlSignatureI signature = null;
        Alias alias = null;

        // Signature check
        try {
            // On anything but a Windows desktop, the export stops here with an ERROR status
            // carrying the ABSENCE_SIGN_DSQ message.
            if (!isWindows) {
                throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
            }
            alias = dsq.getAlias(monitor);
            // The alias is always fetched, because the later hash signing needs it. A signature is
            // requested only when dsq.hasSignatures reports none for the patient; otherwise
            // signature stays null and null is passed to both export requests.
            if (!dsq.hasSignatures(idPatient)) {
                signature = dsq.getSignatureI(monitor, alias);
            }
            monitor.worked(1);
        } catch (StatusException e) {
            result.failed = e.getStatus();
        } catch (AbortException | CancelException e) {
            result.failed = new Status(IStatus.Severity.ERROR, e);
        } catch (Exception e) {
            result.failed = new Status(IStatus.Severity.BUG, e);
        }
        if (result.failed != null) return result;

        //retract the previous versions before exporting the new ones
        try {
            // Retraction runs before the first export request. Any exception from it is logged
            // without setting failed, so the export goes on.
            retract(idPatient, result.exported);
        }
        catch (Exception e) {
            //a failed retraction does not interrupt the export
            logger.log(Level.SEVERE, "Error retracting prescriptions before sending new ones", e);
        }

        //Send data1 to dsq
        try {
            export1(signature, result.exported);
        } catch (StatusException e) {
            result.failed = e.getStatus();
        } catch (Exception e) {
            result.failed = new Status(IStatus.Severity.BUG, e);
        }
        if (result.failed != null) return result;

        //Signature2 check
        try {
            // An abort or cancel escapes this stage and sets failed. Other errors are caught per
            // entry and stored in that entry's status1.
            signToBeApprovedRequest(signature, alias, result.exported);
        } catch (StatusException e) {
            result.failed = e.getStatus();
        } catch (AbortException | CancelException e) {
            result.failed = new Status(IStatus.Severity.ERROR, e);
        } catch (Exception e) {
            result.failed = new Status(IStatus.Severity.BUG, e);
        }
        if (result.failed != null) return result;

        //Send data2 to dsq
        try {
            export2(signature, result.exported);
        } catch (StatusException e) {
            result.failed = e.getStatus();
        } catch (AbortException | CancelException e) {
            result.failed = new Status(IStatus.Severity.ERROR, e);
        } catch (Exception e) {
            result.failed = new Status(IStatus.Severity.BUG, e);
        }
        return result;
    }

    /**
     * Builds retract data, with the prescription formatted in full detail, for each entry whose
     * prescription has both a previous DSQ id and a previous version. It then hands the collected
     * list to retract4, which is called even when the list is empty.
     */
    private void retract(Integer idPatient, List<ExportData> exported) throws Exception{
        exported.forEach(data -> {
            String dsqPrevPrescriptionId = data.prescription.getDsqPrevPrescriptionId();
            String dsqPrevPrescriptionVersion = data.prescription.getDsqPrevPrescriptionVersion();
            if (dsqPrevPrescriptionId != null && dsqPrevPrescriptionVersion != null) {

                data.retractData = new OERetractController.RetractData();
                data.retractData.prescriptionFormat = XPrescriptionFormatter
                    .getFormattedText(data.prescription, data.prescription.isActiveNow(), CPrescriptionFormatter.ShowMedFileDetail.MAXIMUM);

                data.retractData.prescriptionId = data.prescription.getDsqPrevPrescriptionId();

                data.retractData.prescriptionVersion = data.prescription.getDsqPrevPrescriptionVersion();
            }
        });
        List<OERetractController.RetractData> retractDatas = exported.stream()
            .filter(data -> data.retractData != null)
            .map(data -> data.retractData)
            .collect(Collectors.toList());

        retractController.retract4(retractDatas, null);
    }

    /**
     * Signs each entry's toBeApprovedHash with the alias and skips entries whose status1 is not OK
     * or that have no hash. An entry with no status1, or whose signing throws, gets an ERROR
     * status1 and the loop continues. An abort or cancel stops the loop and propagates, leaving
     * later entries unsigned.
     */
    private void signToBeApprovedRequest(Signature signature, Alias alias, List<ExportData> exportDatas) throws CancelException, AbortException {
        for (ExportData data: exportDatas) {
            try {
                if (data.status1 != null) {
                    // Si il y a une erreur au retour, il n'y a rien a signer
                    if (data.status1.isOK() && data.toBeApprovedHash != null) {
                        data.approvedHash = this.dsq.getSignatureS(NullProgressMonitor.INSTANCE, alias, data.toBeApprovedHash);
                    }
                } else {
                    throw new RuntimeException("no status1 set in data " + data);
                }
            }catch (CancelException | AbortException e){
                throw e;
            } catch (Exception e) {
                data.status1 = new Status(IStatus.Severity.ERROR, e);
            }
        }
    }

    private void export1(Signature signature, List<ExportData> datas) throws Exception{
        // Only the list and its first entry are checked up front. A null id on a later entry is
        // sent as is, and that entry then gets a BUG status1 during matching.
        if (datas == null || datas.size() == 0) throw new NullPointerException("ExportData data");
        if (datas.get(0).prescription == null) throw new NullPointerException("datas.get(0).prescription");
        if (datas.get(0).prescription.getId() == null) throw new NullPointerException("datas.get(0).prescription.getId()");

        List<Integer> localPrescriptionIds = datas.stream().map(d -> d.prescription.getId()).collect(Collectors.toList());
        ReturnObject response = dsqAccessor.exportLocalPrescriptionsToDsq1(signature, this.idPatient, localPrescriptionIds);
        dsq.manageDsqStatus(response.getStatus());
        Status status = (Status) response.getObj();
        // The response object is a Status whose data maps each local prescription id to the hash
        // that must be signed for it.
        Map<Integer, String> idPrescriptionMapHash = (Map<Integer, String>) status.getData();

        //add the results to their data1
        for (Map.Entry<Integer, String> entry: idPrescriptionMapHash.entrySet()) {
            Integer idPrescription = entry.getKey();
            String hash = entry.getValue();
            for (ExportData exportData : datas) {
                try {
                    // Every entry whose id matches is updated, so duplicate ids in the list all
                    // receive the same hash.
                    if (exportData.prescription.getId().equals(idPrescription)) {
                        exportData.toBeApprovedHash = hash;
                        exportData.status1 = Status.OK_STATUS;
                    }
                } catch (Exception e2) {
                    exportData.status1 = new Status(IStatus.Severity.BUG, "Failed to export", e2);
                }
            }
        }

        //data left without a status gets an error status
        for (ExportData exportData : datas) {
            // Entries that the returned map never matched are marked BUG here. Example: with ids
            // 10 and 11 and a map holding only 10, entry 10 ends up OK with its hash and entry 11
            // gets this unprocessed status.
            if (exportData.status1 == null) {
                exportData.status1 = new Status(IStatus.Severity.BUG, "Unprocessed export data " + exportData);
            }
        }
    }

    /**
     * Sends every entry's id with its approvedHash, which is null for entries that were not
     * signed. When ids repeat, the last entry's value wins in the map.
     */
    private void export2(Signature signature, List<ExportData> exportDatas) throws StatusException, Exception{
        HashMap<Integer, Signature> mapApprovedRequests = new HashMap<Integer, Signature>(exportDatas.size());
        for (ExportData ed:exportDatas) {
            mapApprovedRequests.put(ed.prescription.getId(), ed.approvedHash);
        }
        ReturnObject response = dsqAccessor.exportLocalPrescriptionsToDsq2(signature, this.idPatient, mapApprovedRequests);
        dsq.manageDsqStatus(response.getStatus());
    }
}
