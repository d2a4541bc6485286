/*
 * Withdraws a patient's prescription in a background Job. retract schedules the job, which looks
 * up the prescription summary in the shared OEPrescriptionController. The job then runs a two-step
 * signed exchange through the DSQ accessor and reports a Boolean through
 * OERetractControllerCallback. Step one sends each prescription's id and version and receives a
 * hash per prescription, which is then signed; step two sends the resulting approved requests.
 * RetractData holds each prescription's outcome, with status1 and status2 recording the two steps.
 * One job instance is reused per controller, so a new retract is refused while the previous one is
 * submitted or running.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.ApprovedRequest;
import ca.ralvivio.dsq.domain.IPrescriptionSummary;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDeviceSummary;
import ca.ralvivio.dsq.domain.PrescriptionDrugSummary;
import ca.ralvivio.dsq.domain.ToBeApprovedRequest;
import ca.ralvivio.dsq.service.oe.OEC1701Svc.RetractRequestCriteria;
import ca.ralvivio.dsq.signature.Signature;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobStatus;
import ca.ralvivio.ofys.client.job.NullProgressMonitor;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.util1.Pair;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OERetractController {

    private static final Logger logger = Logger.getLogger("ca.ralvivio.ofys.ui.encounter.dsq.controller.RetractOEController");

    private static final String RETRAIT_D_UNE_ORDONNANCE = "Retrait d'une ordonnance";

    private Integer idPatient;

    private OEPrescriptionController oePrescriptionController;

    /**
     * Created lazily on the first retract and then reused, so its state tells whether a previous
     * retract is still pending.
     */
    private JobExtension job;

    private OERetractControllerCallback callback;

    private final IDSQPluginController dsq;

    private final IDSQAccessor dsqAccessor;

    /**
     * Runs retract2 on whatever id was last set, so setId must be called before schedule, as
     * retract does.
     */
    final class JobExtension extends Job {

        private NIU_PRESCRIPTION id;

        public void setId(NIU_PRESCRIPTION id) {
            this.id = id;
        }

        private JobExtension(String name) {
            super(name);
        }

        @Override
        protected void runWithException() throws Exception {
            retract2(id, this);
        }
    }

    /**
     * Carries one prescription through both steps. Its inputs are the display text, id and
     * version; it then holds the unsigned request from step one, its signed form for step two, and
     * the status of each step.
     */
    static class RetractData {

        String prescriptionFormat;

        String prescriptionId;

        String prescriptionVersion;

        ToBeApprovedRequest toBeApprovedRequest;

        ApprovedRequest<RetractRequestCriteria> approvedRequest;

        IStatus status1;

        IStatus status2;

        /**
         * Only prescriptionId and prescriptionVersion enter the hash, using the usual multiplier
         * of 31, and a null field contributes 0.
         */
        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + ((prescriptionId == null) ? 0 : prescriptionId.hashCode());
            result = prime * result + ((prescriptionVersion == null) ? 0 : prescriptionVersion.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj)
                return true;
            if (obj == null)
                return false;
            if (getClass() != obj.getClass())
                return false;
            RetractData other = (RetractData) obj;
            return (this.hashCode() == other.hashCode());
        }

    }

    public OERetractController(Integer idPatient, OERetractControllerCallback callback, OEPrescriptionController oePrescriptionController) {
        this.idPatient = idPatient;
        this.callback = callback;
        this.oePrescriptionController = oePrescriptionController;
        // The DSQ plugin controller and accessor are fetched once from the application singleton,
        // at construction.
        this.dsq = Application.get().getDsqPluginController();
        this.dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();
    }

    /**
     * If the job is SUBMITED or RUNNING, the callback is answered at once with a null result and
     * an in-progress message, and the new id is dropped. Otherwise the id replaces the previous
     * one and the job is scheduled. A scheduled job's result arrives later through the callback,
     * not from this method.
     */
    public void retract(NIU_PRESCRIPTION id) throws Exception {
        if (job == null) {
            job = new JobExtension(RETRAIT_D_UNE_ORDONNANCE);
        }

        if (job.getState() == JobStatus.SUBMITED || job.getState() == JobStatus.RUNNING) {
            callback.retract(id, new DsqCallback<>(null, "Opération en cours...", null));
        }
        else {
            job.setId(id);
            job.schedule();
        }
    }

    /**
     * Runs on the job thread. The callback gets a DsqCallback in every outcome, because retract3
     * turns any Exception into a message.
     */
    protected void retract2(NIU_PRESCRIPTION id, IProgressMonitor monitor) {
        callback.retract(id, retract3(id, monitor));
    }

    private DsqCallback<Boolean> retract3(NIU_PRESCRIPTION id, IProgressMonitor monitor) {
        DsqCallback<Boolean> callback = new DsqCallback<>();
        try {

            // The prescription is looked up by id in the shared prescription controller. A null
            // means not found, which yields only a message and leaves the result unset here.
            IPrescriptionSummary prescription = oePrescriptionController.get(id);
            if (prescription != null) {

                OERetractController.RetractData data = retract4(prescription, monitor);

                // True only when both step statuses exist and are OK. If step two never ran,
                // status2 stays null and the result is false.
                callback.result = (data.status1 != null && data.status1.isOK() && data.status2 != null && data.status2.isOK());
            }
            else {
                callback.message = "La prescription n'a pu ètre trouvé";
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error", e);
            // Uses the exception's own message unless it is blank, and otherwise falls back to the
            // localized generic text.
            callback.message = StringUtils.isBlank(e.getMessage()) ? Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE") : e.getMessage();
            callback.exception = e;
        } finally {
            // done runs in finally so progress ends even when the retract fails.
            monitor.done();
        }
        return callback;
    }

    /**
     * Wraps one summary in a single-element list so the list-based retract4 can be reused. The
     * same RetractData object is returned after that call has filled in its statuses.
     */
    private RetractData retract4(IPrescriptionSummary prescription, IProgressMonitor monitor) {
        if (prescription == null)
            throw new NullPointerException("prescription");

        OERetractController.RetractData data = new OERetractController.RetractData();

        data.prescriptionFormat = format4(prescription);
        data.prescriptionId = prescription.getId();
        data.prescriptionVersion = prescription.getVersion();

        ArrayList<RetractData> datas = new ArrayList<>();
        datas.add(data);

        retract4(datas, monitor);
        return data;
    }

    /**
     * Builds "name: instructions" text from a drug or device summary. Any other summary type
     * throws IllegalArgumentException, which propagates to retract3 and becomes the callback
     * message.
     */
    private String format4(IPrescriptionSummary prescription) {
        String prescriptionText;

        if (prescription instanceof PrescriptionDrugSummary) {
            prescriptionText = ((PrescriptionDrugSummary) prescription).medication.name + ": " + ((PrescriptionDrugSummary) prescription).dosageText;
        }
        else if (prescription instanceof PrescriptionDeviceSummary) {
            prescriptionText = ((PrescriptionDeviceSummary) prescription).device.name + ": " + ((PrescriptionDeviceSummary) prescription).usageInstructions;
        }
        else {
            throw new IllegalArgumentException("unsupported prescription class type " + prescription.getClass().getSimpleName());
        }
        return prescriptionText;
    }

    /**
     * Processes a batch in three phases: a signing preflight, step one, then step two. Each step's
     * status is written into every item, so all items share one outcome per step, except an item
     * left without a to-be-approved request in step one.
     */
    public void retract4(List<RetractData> datas, IProgressMonitor monitor) {
        // The sub-monitor is created with 3 units, and steps one and two each report one of them.
        IProgressMonitor subMonitor = monitor == null ? NullProgressMonitor.INSTANCE : monitor.subMonitor(3);

        // The preflight status starts as OK and is replaced only if the preflight throws.
        datas.forEach(item -> item.status1 = Status.OK_STATUS);

        XmlSignatureI signatureI = null;
        Alias alias = null;
        try {

            // Signing is attempted only on a Windows desktop UI. Elsewhere an AbortException marks
            // every item with an ERROR status.
            if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
            }

            alias = dsq.getAlias(monitor);
            // A signature object is requested only when hasSignatures reports none for the
            // patient. Otherwise signatureI stays null and step one is skipped.
            if (!dsq.hasSignatures(idPatient)) {
                signatureI = dsq.getSignatureI(monitor, alias);
            }

            monitor.worked(1);
        } catch (AbortException | CancelException e) {
            datas.forEach(item -> item.status1 = new Status(IStatus.Severity.ERROR, e));
        } catch (Exception e) {
            datas.forEach(item -> item.status1 = new Status(IStatus.Severity.BUG, e));
        }

        IStatus status1 = Status.OK_STATUS;

        // Step one needs both an alias and a signature object. If either is missing, the local
        // status1 stays OK.
        if (alias != null && signatureI != null) {
            // step 1
            try {

                // Maps each prescription id to its version, so a duplicate id keeps the last
                // version seen.
                Map<String, String /* version */> map = new HashMap<>(1);
                datas.forEach(item -> map.put(item.prescriptionId, item.prescriptionVersion));

                ReturnObject response = dsqAccessor.retractPrescriptions1(signatureI, idPatient, map);

                // The accessor returns its status inside the ReturnObject, and that status is
                // copied to every item.
                status1 = (Status) response.getObj();
                for (RetractData data : datas) {
                    data.status1 = status1;
                }

                // When the server allows proceeding, its data is a list of (prescription id, hash)
                // pairs. Each pair is matched to the items with that id and gives them an unsigned
                // request.
                if (status1.isOkToProceed()) {
                    // list<idPrescription, toBeApprovedHash>
                    List<Pair<String, String /* toBeApprovedHash */>> pairs = (List<Pair<String, String>>) status1.getData();

                    for (Pair<String, String /* toBeApprovedHash */> pair : pairs) {
                        datas.stream()
                            .filter(item -> item.prescriptionId.equals(pair.getFirst()))
                            .forEach(item -> item.toBeApprovedRequest = new ToBeApprovedRequest(null, pair.getFirst(), 0L, pair.getSecond(), null, null));
                    }

                    // Each hash is signed with the alias, turning the unsigned request into an
                    // approved one. Items without a matching pair get a BUG status instead.
                    for (RetractData data : datas) {
                        if (data.toBeApprovedRequest != null) {
                            Signature signatureS = dsq.getSignatureS(monitor, alias, data.toBeApprovedRequest.hash);
                            data.approvedRequest = data.toBeApprovedRequest.toApprovedRequest(signatureS);
                        }
                        else {
                            data.status1
                                = data.status1 = new Status(IStatus.Severity.BUG, "no toBeApprovedRequest present for data " + data);
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in step one, including a signing failure, replaces every item's
                // status with the same BUG status.
                logger.log(Level.SEVERE, "Error on retract1 for datas " + datas, e);
                status1 = new Status(IStatus.Severity.BUG, e);
                for (RetractData data : datas) {
                    data.status1 = status1;
                }
            }

            subMonitor.worked(1);
        }

        // Step 2
        IStatus status2 = Status.OK_STATUS;

        // Step two runs whenever the local status1 is OK, which also holds when step one was
        // skipped for lack of an alias or signature object. The items' own status1 values are not
        // consulted here.
        if (status1.isOK()) {
            try {

                // Approved requests are keyed by prescription id, and an item without one
                // contributes a null value.
                HashMap<String, ApprovedRequest<RetractRequestCriteria>> mapApprovedRequests = new HashMap<>();
                datas.forEach(item -> mapApprovedRequests.put(item.prescriptionId, item.approvedRequest));

                ReturnObject response = dsqAccessor.retractPrescriptions2(signatureI, idPatient, mapApprovedRequests);

                // The server status is copied into every item's status2, which retract3 checks to
                // compute the Boolean result.
                status2 = (Status) response.getObj();
                for (RetractData data : datas) {
                    data.status2 = status2;
                }

            } catch (Exception e) {
                // A failure in step two gives every item the same BUG status2, so retract3 reports
                // false.
                logger.log(Level.SEVERE, "Error on retract2 for datas " + datas, e);
                status2 = new Status(IStatus.Severity.BUG, e);
                for (RetractData data : datas) {
                    data.status2 = status2;
                }
            }

            subMonitor.worked(1);
        }

    }

    public OERetractControllerCallback getCallback() {
        return callback;
    }
}
