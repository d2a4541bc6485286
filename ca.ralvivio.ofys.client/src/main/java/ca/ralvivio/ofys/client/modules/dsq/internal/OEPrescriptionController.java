/*
 * Fetches a patient's prescriptions from the DSQ in the background and reports the results through
 * an OEPrescriptionControllerCallback. listSummary, getDrugDetail and getDeviceDetail each
 * schedule one reusable Job, whose run calls the matching *2 method. That method uses data already
 * held when it can, and otherwise calls the *3 method, which gathers signatures and queries
 * IDSQAccessor. The summary list and the last continuation result are shared state: the date and
 * active-only setters drop them so the next listSummary starts over, while repeated calls page
 * through the remaining results. Drug and device details stay cached per prescription identifier
 * until clear().
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.IPrescriptionSummary;
import ca.ralvivio.dsq.domain.NIU_PRESCRIPTION;
import ca.ralvivio.dsq.domain.PrescriptionDeviceDetails;
import ca.ralvivio.dsq.domain.PrescriptionDrugDetails;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.dsq.signature.XmlSignatureI;
import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.job.IProgressMonitor;
import ca.ralvivio.ofys.client.job.Job;
import ca.ralvivio.ofys.client.job.JobStatus;
import ca.ralvivio.ofys.client.modules.dsq.AbortException;
import ca.ralvivio.ofys.client.modules.dsq.Alias;
import ca.ralvivio.ofys.client.modules.dsq.CancelException;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.modules.dsq.IDSQPluginController;
import ca.ralvivio.ofys.data.dataaccess.CannotConnectToServerException;
import ca.ralvivio.ofys.data.dataaccess.IDSQAccessor;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.util1.StringUtils;
import ca.ralvivio.util1.date.LocalDate;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OEPrescriptionController extends QueryContinuationController {
    /**
     * Earliest start date the summary query accepts; listSummary3 answers an earlier start with a
     * message instead of querying.
     */
    private static final LocalDate MINIMALDATE = LocalDate.from(1, 1, 2007);
    private static final String OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_EN_ATTENTE = Messages
            .getString("GetPrescriptionsNeverDispensedAction.OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_EN_ATTENTE");
    private static final String OBTENTION_DE_L_ORDONNANCE_DETAILLEE = Messages.getString(
            "GetPrescriptionDispensedDetailsAction.OBTENTION_DE_L_ORDONNANCE_DETAILLEE");
    private static final Logger logger = Logger.getLogger(OEPrescriptionController.class.getName());

    /**
     * Receives the outcome of each request, failures included; the constructor refuses null so the
     * job methods can call it without checking.
     */
    private final OEPrescriptionControllerCallback callback;

    private final IDSQPluginController dsq;
    private final IDSQAccessor dsqAccessor;
    private final Integer idPatient;

    /**
     * Job that fetches one drug prescription's details; the identifier is set just before each
     * schedule, and the job passes itself to getDrugDetail2 as the progress monitor.
     */
    final class JobDrugExtension extends Job {
        private NIU_PRESCRIPTION id;

        public void setId(NIU_PRESCRIPTION id) {
            this.id = id;
        }

        private JobDrugExtension(String name) {
            super(name);
        }

        @Override
        public void runWithException() {
            getDrugDetail2(id, this);
        }
    }

    final class JobDeviceExtension extends Job {
        private NIU_PRESCRIPTION id;

        public void setId(NIU_PRESCRIPTION id) {
            this.id = id;
        }

        private JobDeviceExtension(String name) {
            super(name);
        }

        @Override
        public void runWithException() {
            getDeviceDetail2(id, this);
        }
    }

    /**
     * The default search window runs from one year ago to today; changing it through a setter
     * discards the held list.
     */
    private LocalDate start = LocalDate.today().plusYear(-1);
    private LocalDate end = LocalDate.today();
    private boolean onlyActive = false;
    /**
     * Page size handed to continueQuery when the server reports more results than are held.
     */
    private int limit = 20;

    /**
     * Summaries gathered so far; null until a first query succeeds, and assigned only together
     * with lastQCR.
     */
    private List<IPrescriptionSummary> list;
    /**
     * Last server answer; its query id drives the next continuation and its original total decides
     * whether another page exists.
     */
    private QueryContinuationResult lastQCR;

    /**
     * Detail caches keyed by prescription identifier; only successful results are stored, so a
     * failed lookup is retried on the next request, and ConcurrentHashMap rejects a null
     * identifier.
     */
    private Map<NIU_PRESCRIPTION, PrescriptionDrugDetails> drugMapDetail;
    private Map<NIU_PRESCRIPTION, PrescriptionDeviceDetails> deviceMapDetail;

    private GetCandidateController findCandidateAction;

    private Job listSummaryJob;
    private JobDeviceExtension getDeviceDetailJob;
    private JobDrugExtension getDrugDetailJob;

    public OEPrescriptionController(final Integer idPatient, final OEPrescriptionControllerCallback callback,
            final GetCandidateController findCandidateAction) {
        if (callback == null) {
            throw new NullPointerException("callback");
        }
        if (findCandidateAction == null) {
            throw new NullPointerException("findCandidateAction");
        }
        this.idPatient = idPatient;
        this.callback = callback;

        this.findCandidateAction = findCandidateAction;

        // Both are looked up once through Application.get(), so the application must be set up
        // before this controller is built.
        this.dsq = Application.get().getDsqPluginController();
        this.dsqAccessor = Application.get().getDataAccessors().getDSQAccessor();

        this.drugMapDetail = new ConcurrentHashMap<>();
        this.deviceMapDetail = new ConcurrentHashMap<>();
    }

    /**
     * A single Job is created on first use and then reused. If it is still running, the callback
     * is told at once that an operation is in progress and no second run is queued; otherwise the
     * job is scheduled and listSummary2 reports the outcome later.
     */
    public void listSummary() throws Exception {
        if (this.listSummaryJob == null) {
            this.listSummaryJob = new Job("Sommaire des délivrances", this::listSummary2);
        }
        if (this.listSummaryJob.getState() == JobStatus.RUNNING) {
            this.callback.listSummary(new DsqCallback<QueryContinuationResult>(null, "Opération en cours...", null));
        } else {
            this.listSummaryJob.schedule();
        }
    }

    /**
     * Takes one of three paths. With no list yet, it fetches the first page. With a list shorter
     * than the server total, it fetches the next page of up to limit items. With a complete list,
     * it resends that list without a server call. Example: with a total of 45 and 20 held, a page
     * of 20 brings the report to 40 current and 5 remaining; once all 45 are held, later calls
     * only resend the list.
     */
    public void listSummary2(IProgressMonitor monitor) {
        // A criteria change made while the server answers makes the answer stale: it is then kept
        // nowhere and reported as a cancel would be.
        final Object[] asked = { start, end, onlyActive };
        if (list == null) {
            // On failure r.result is null, so list stays null and the next call tries the first
            // page again.
            DsqCallback<QueryContinuationResult> r = listSummary3(monitor);
            if (!Arrays.equals(asked, new Object[] { start, end, onlyActive }))
                r = new DsqCallback<QueryContinuationResult>();
            this.lastQCR = r.result;
            if (r.result != null) {
                // A copy is kept so later pages can be appended without touching the list inside
                // the server's result object.
                this.list = new ArrayList<>(r.result.prescriptions);
            }
            this.callback.listSummary(r);
        } else {
            if (lastQCR != null && list.size() < lastQCR.originalTotalQuantity) {
                DsqCallback<QueryContinuationResult> r = continueQuery(idPatient, lastQCR, limit, monitor);
                if (!Arrays.equals(asked, new Object[] { start, end, onlyActive }))
                    r = new DsqCallback<QueryContinuationResult>();
                if (r.result != null) {
                    lastQCR = r.result;
                    list.addAll(r.result.prescriptions);

                    // The callback receives a combined result built from the whole accumulated
                    // list, not just the page fetched now. Its prescriptions field is the
                    // controller's own list, so later pages grow it in place. lastQCR now carries
                    // this page's query id for the next continuation.
                    QueryContinuationResult r2 = new QueryContinuationResult();
                    r2.originalTotalQuantity = lastQCR.originalTotalQuantity;
                    r2.prescriptions = list;
                    r2.queryId = r.result.queryId;
                    r2.resultTotalQuantity = r2.originalTotalQuantity;
                    r2.resultCurrentQuantity = r2.prescriptions.size();
                    r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
                    this.callback.listSummary(new DsqCallback<>(r2));
                } else {
                    // A failed or stale page leaves list and lastQCR unchanged, so the same page
                    // is requested again on the next call.
                    this.callback.listSummary(r);
                }
            } else {
                // Nothing more to fetch: the held list is reported again, with remaining computed
                // as total minus held, which is 0 when they match.
                QueryContinuationResult r2 = new QueryContinuationResult();
                r2.originalTotalQuantity = lastQCR.originalTotalQuantity;
                r2.prescriptions = list;
                r2.queryId = lastQCR.queryId;
                r2.resultTotalQuantity = r2.originalTotalQuantity;
                r2.resultCurrentQuantity = r2.prescriptions.size();
                r2.resultRemainingQuantity = r2.resultTotalQuantity - r2.resultCurrentQuantity;
                this.callback.listSummary(new DsqCallback<>(r2));
            }
        }
    }

    /**
     * Runs the first-page query and turns any Exception raised in the try block into fields of the
     * returned callback instead of throwing. It checks for missing dates, then an end before the
     * start, then a start before MINIMALDATE, in that order and before any server work. Unexpected
     * failures also carry the exception and are logged with the search criteria.
     */
    protected DsqCallback<QueryContinuationResult> listSummary3(IProgressMonitor monitor) {
        DsqCallback<QueryContinuationResult> callback = new DsqCallback<>();
        try {
            if (end == null || start == null) {
                callback.message = "Une date de début et une date de fin est requise";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }
            if (end.before(start)) {
                callback.message = "La date de début doit être avant la date de fin";
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }
            if (start.before(MINIMALDATE)) {
                callback.message = "La date de début ne peut être avant " + MINIMALDATE.formatSlash();
                if (monitor != null) {
                    monitor.done();
                }
                return callback;
            }

            if (monitor != null) {
                // Two units of work: one is handed to the identifier lookup as a sub-monitor, and
                // the other is marked by worked(1) once signatures are settled.
                monitor.beginTask(OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_EN_ATTENTE, 2);
            }

            XmlSignatureI signatureI = null;
            XmlSignatureI xmlSignatureI = null;
            // When the plugin holds no signatures for this patient, they are built here, which is
            // allowed only on a Windows desktop. Otherwise both stay null and the accessor is
            // called without them. The check before each step lets a cancel requested during one
            // step stop the chain before the next.
            if (!dsq.hasSignatures(idPatient)) {
                if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                    throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
                }

                dsq.checkIfActionWasCanceled(monitor);
                Alias alias = dsq.getAlias(monitor);

                dsq.checkIfActionWasCanceled(monitor);
                String niu = findCandidateAction.getNiu(monitor == null ? null : monitor.subMonitor(1));

                dsq.checkIfActionWasCanceled(monitor);
                signatureI = dsq.getSignatureI(monitor, alias);

                dsq.checkIfActionWasCanceled(monitor);
                xmlSignatureI = dsq.getXmlSignatureI(monitor, alias, niu);
                dsq.checkIfActionWasCanceled(monitor);
            }
            if (monitor != null) {
                monitor.worked(1);
            }
            dsq.checkIfActionWasCanceled(monitor);

            if (monitor != null) {
                monitor.subTask("Recherche");
            }

            // The query uses the date window and active-only flag as they stand at this moment;
            // listSummary2 compares them again after the answer arrives.
            ReturnObject r = dsqAccessor.getPrescriptionOrderSummaryServiceOE(signatureI,
                    xmlSignatureI, idPatient, start, end, onlyActive);

            // A null answer becomes an AbortException so that it lands in the message-only catch
            // below.
            if (r == null) {
                throw new AbortException("Erreur lors de l'" + OBTENTION_DE_LA_LISTE_DES_ORDONNANCES_EN_ATTENTE.toLowerCase());
            }
            dsq.manageDsqStatus(r.getStatus());
            // The payload is read only after the status has been handled; a StatusException thrown
            // there ends up as the callback message.
            callback.result = (QueryContinuationResult) r.getObj();

            dsq.checkIfActionWasCanceled(monitor);

        } catch (StatusException | AbortException | CancelException | CannotConnectToServerException e) {
            callback.message = e.getMessage();
        } catch (Exception e) {
            callback.exception = e;
            callback.message = StringUtils.isBlank(e.getMessage())
                    ? Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")
                    : e.getMessage();
            logger.log(Level.SEVERE, String.format("Failed to list oe prescriptions list %s, %s, %s, %s", idPatient,
                    start, end, onlyActive), e);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }

        if (callback.result != null && callback.result.prescriptions != null) {
            // Newest first: negating the comparison puts later datetimes ahead. listSummary2
            // appends later pages without sorting again.
            Collections.sort(callback.result.prescriptions, new Comparator<IPrescriptionSummary>() {
                @Override
                public int compare(IPrescriptionSummary o1, IPrescriptionSummary o2) {
                    return -o1.getDatetime().compareTo(o2.getDatetime());
                }
            });
        }
        return callback;
    }

    /**
     * Finds a held summary by matching both identifier value and version, so two versions of one
     * prescription are told apart. Returns null when the id is null, no list is loaded, or nothing
     * matches; the search is a linear scan.
     */
    public IPrescriptionSummary get(NIU_PRESCRIPTION id) {
        if (id == null) {
            return null;
        }
        if (list == null) {
            return null;
        }
        for (IPrescriptionSummary s : list) {
            if (s.getId().equals(id.value()) && s.getVersion().equals(id.version())) {

                return s;
            }
        }
        return null;
    }

    /**
     * Same single-job pattern as listSummary: while the job runs, the new id is not queued and the
     * callback gets an in-progress message for it. Otherwise the id is stored on the job before
     * scheduling.
     */
    public void getDrugDetail(NIU_PRESCRIPTION id) throws Exception {
        if (this.getDrugDetailJob == null) {
            this.getDrugDetailJob = new JobDrugExtension(OBTENTION_DE_L_ORDONNANCE_DETAILLEE);
        }
        if (this.getDrugDetailJob.getState() == JobStatus.RUNNING) {
            this.callback.getDrugDetail(id,
                    new DsqCallback<PrescriptionDrugDetails>(null, "Opération en cours...", null));
        } else {
            this.getDrugDetailJob.setId(id);
            this.getDrugDetailJob.schedule();
        }
    }

    /**
     * Cached details are returned without a server call; a fetched result is cached only when
     * present, and both paths call the callback with the same id.
     */
    protected void getDrugDetail2(NIU_PRESCRIPTION id, IProgressMonitor monitor) {
        PrescriptionDrugDetails d = this.drugMapDetail.get(id);
        if (d == null) {
            DsqCallback<PrescriptionDrugDetails> c = getDrugDetail3(id, monitor);
            if (c.result != null) {
                this.drugMapDetail.put(id, c.result);
            }
            this.callback.getDrugDetail(id, c);
        } else {
            this.callback.getDrugDetail(id, new DsqCallback<PrescriptionDrugDetails>(d));
        }
    }

    /**
     * Gathers signatures the same way listSummary3 does, but with no cancellation checks between
     * steps. Interrupted and cancelled requests return with neither result nor message set here. A
     * lost connection gets a fixed message instead of the exception text.
     */
    protected DsqCallback<PrescriptionDrugDetails> getDrugDetail3(NIU_PRESCRIPTION id, IProgressMonitor monitor) {
        DsqCallback<PrescriptionDrugDetails> callback = new DsqCallback<>();

        if (monitor != null) {
            monitor.beginTask(OBTENTION_DE_L_ORDONNANCE_DETAILLEE, 3);
        }
        try {
            XmlSignatureI signatureI = null;
            XmlSignatureI xmlSignatureI = null;
            if (!dsq.hasSignatures(idPatient)) {

                if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                    throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
                }
                Alias alias = dsq.getAlias(monitor);

                String niu = findCandidateAction.getNiu(monitor == null ? null : monitor.subMonitor(1));

                signatureI = dsq.getSignatureI(monitor, alias);

                xmlSignatureI = dsq.getXmlSignatureI(monitor, alias, niu);
            }

            ReturnObject r = dsqAccessor.getDrugPrescriptionDetailsOE(signatureI,
                    xmlSignatureI, idPatient, id.value(), id.version());
            if (r == null) {
                throw new AbortException("Erreur lors de l'" + OBTENTION_DE_L_ORDONNANCE_DETAILLEE.toLowerCase());
            }
            dsq.manageDsqStatus(r.getStatus());
            callback.result = (PrescriptionDrugDetails) r.getObj();

        } catch (CannotConnectToServerException e) {
            callback.message = Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA");
        } catch (InterruptedException e) {
            // interrupted: return without a message
        } catch (StatusException | AbortException e) {
            callback.message = e.getMessage();
        } catch (CancelException e) {
            // cancelled: return without a message
        } catch (Exception e) {
            callback.exception = e;
            callback.message = StringUtils.isBlank(e.getMessage())
                    ? Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")
                    : e.getMessage();
            logger.log(Level.SEVERE, "Failed to get prescription drug details with niu=" + id + ", patient=" + idPatient,
                    e);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }

        return callback;
    }

    /**
     * Device counterpart of getDrugDetail with its own job, so a running drug lookup does not
     * trigger the in-progress reply for a device lookup.
     */
    public void getDeviceDetail(NIU_PRESCRIPTION id) throws Exception {
        if (this.getDeviceDetailJob == null) {
            this.getDeviceDetailJob = new JobDeviceExtension(OBTENTION_DE_L_ORDONNANCE_DETAILLEE);
        }
        if (this.getDeviceDetailJob.getState() == JobStatus.RUNNING) {
            this.callback.getDeviceDetail(id,
                    new DsqCallback<PrescriptionDeviceDetails>(null, "Opération en cours...", null));
        } else {
            this.getDeviceDetailJob.setId(id);
            this.getDeviceDetailJob.schedule();
        }
    }

    /**
     * Mirrors getDrugDetail2 with deviceMapDetail: a cache hit skips the server, and a failure is
     * not cached.
     */
    protected void getDeviceDetail2(NIU_PRESCRIPTION id, IProgressMonitor monitor) {
        PrescriptionDeviceDetails d = this.deviceMapDetail.get(id);
        if (d == null) {
            DsqCallback<PrescriptionDeviceDetails> c = getDeviceDetail3(id, monitor);
            if (c.result != null) {
                this.deviceMapDetail.put(id, c.result);
            }
            this.callback.getDeviceDetail(id, c);
        } else {
            this.callback.getDeviceDetail(id, new DsqCallback<PrescriptionDeviceDetails>(d));
        }
    }

    /**
     * Same flow as getDrugDetail3; only the accessor call and the result type differ, so a change
     * to one usually belongs in the other too.
     */
    protected DsqCallback<PrescriptionDeviceDetails> getDeviceDetail3(NIU_PRESCRIPTION id, IProgressMonitor monitor) {
        DsqCallback<PrescriptionDeviceDetails> callback = new DsqCallback<>();

        if (monitor != null) {
            monitor.beginTask(OBTENTION_DE_L_ORDONNANCE_DETAILLEE, 3);
        }
        try {

            XmlSignatureI signatureI = null;
            XmlSignatureI xmlSignatureI = null;
            if (!dsq.hasSignatures(idPatient)) {
                if (!Application.get().getApplicationUiPlugin().isWindowsDesktop()) {
                    throw new AbortException(Messages.getString("ABSENCE_SIGN_DSQ"));
                }
                Alias alias = dsq.getAlias(monitor);

                String niu = findCandidateAction.getNiu(monitor == null ? null : monitor.subMonitor(1));

                signatureI = dsq.getSignatureI(monitor, alias);

                xmlSignatureI = dsq.getXmlSignatureI(monitor, alias, niu);
            }

            ReturnObject r = dsqAccessor.getDevicePrescriptionDetailsOE(signatureI,
                    xmlSignatureI, idPatient, id.value(), id.version());
            if (r == null) {
                throw new AbortException("Erreur lors de l'" + OBTENTION_DE_L_ORDONNANCE_DETAILLEE.toLowerCase());
            }
            dsq.manageDsqStatus(r.getStatus());
            callback.result = (PrescriptionDeviceDetails) r.getObj();

        } catch (CannotConnectToServerException e) {
            callback.message = Messages.getString("IMPOSSIBLE_DACCEDER_AU_SERVEUR_DE_LOGICIELS_INFODATA");
        } catch (InterruptedException e) {
            // interrupted: return without a message
        } catch (StatusException | AbortException e) {
            callback.message = e.getMessage();
        } catch (CancelException e) {
            // cancelled: return without a message
        } catch (Exception e) {
            callback.exception = e;
            callback.message = StringUtils.isBlank(e.getMessage())
                    ? Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE")
                    : e.getMessage();
            logger.log(Level.SEVERE,
                    "Failed to get prescription device details with niu=" + id + ", patient=" + idPatient, e);
        } finally {
            if (monitor != null) {
                monitor.done();
            }
        }

        return callback;
    }

    /**
     * Full reset: unlike the setters, it also empties both detail caches, so the next detail
     * request goes back to the server.
     */
    public void clear() {
        this.list = null;
        this.lastQCR = null;
        this.drugMapDetail.clear();
        this.deviceMapDetail.clear();
    }

    public LocalDate getStart() {
        return start;
    }

    /**
     * A criteria change discards the held list and last result so the next listSummary starts from
     * the first page. A job already running sees the change through its own before-and-after
     * comparison. Cached details are kept.
     */
    public void setStart(LocalDate start) {
        this.start = start;
        this.list = null;
        this.lastQCR = null;
    }

    public LocalDate getEnd() {
        return end;
    }

    /**
     * Same reset as setStart: the next listSummary queries the first page again with the new end
     * date.
     */
    public void setEnd(LocalDate end) {
        this.end = end;
        this.list = null;
        this.lastQCR = null;
    }

    public boolean isOnlyActive() {
        return onlyActive;
    }

    /**
     * Same reset as setStart, since the active-only filter changes which prescriptions the server
     * returns.
     */
    public void setOnlyActive(boolean onlyActive) {
        this.onlyActive = onlyActive;
        this.list = null;
        this.lastQCR = null;
    }

    public OEPrescriptionControllerCallback getCallback() {
        return callback;
    }
}
