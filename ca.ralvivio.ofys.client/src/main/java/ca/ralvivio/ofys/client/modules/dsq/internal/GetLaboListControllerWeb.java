/*
 * Connects GetLaboListController to a web client over a WebSocket channel. list() checks that the
 * request is for this controller's patient, copies its dates into the wrapped controller and
 * validates them. It then either starts the job or sends the validation errors back. An anonymous
 * subclass routes the controller's callbacks to callback(), which builds a ReturnObject holding
 * the criteria, headers sorted by collection date and a MultiStatus, and sends it on a single
 * channel. sendDsqListLabo sends an already-obtained result the same way without querying.
 * callback() reads dsqRequest, so list() must have stored a request first.
 */
package ca.ralvivio.ofys.client.modules.dsq.internal;

import ca.ralvivio.dsq.domain.labo.getreport.pdf.LaboReportHeaderFlat;
import ca.ralvivio.dsq.service.dm.DMQRYCSvc.QueryContinuationResult;
import ca.ralvivio.ofys.client.modules.dsq.DsqCallback;
import ca.ralvivio.ofys.client.web.core.IWebSocketChannel;
import ca.ralvivio.ofys.client.web.core.ServerResponses;
import ca.ralvivio.ofys.data.middle.dataobjects.CDsqDmeObjectList;
import ca.ralvivio.ofys.data.middle.dataobjects.Messages;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.Status;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dashboard.models.CDSQResult;
import ca.ralvivio.ofys.ui.dashboard.models.CDsqRequest;
import ca.ralvivio.ofys.ui.dashboard.models.CLaboReportHeaderFlat;
import ca.ralvivio.ofys.ui.dashboard.models.Utils;
import ca.ralvivio.util1.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GetLaboListControllerWeb {
    private static final Logger logger = Logger.getLogger(GetLaboListController.class.getName());
    /**
     * Every response, success or error, is sent under this channel name.
     */
    private static final String channelName = "dsq.lab.search";
    private final GetLaboListController controller;
    private final Integer idPatient;
    /**
     * The last request given to list(); callback() rebuilds the criteria from its dates.
     */
    private CDsqRequest dsqRequest;
    private IWebSocketChannel wsChannel;

    public GetLaboListControllerWeb(Integer idPatient, IWebSocketChannel channel,
            GetCandidateController findCandidateController) {
        this.idPatient = idPatient;
        this.wsChannel = channel;
        // Overrides the empty hook so outcomes from the job, or the "in progress" notice, reach
        // this class.
        this.controller = new GetLaboListController(idPatient, findCandidateController) {
            @Override
            public void callback(DsqCallback<QueryContinuationResult> dsqCallback) {
                GetLaboListControllerWeb.this.callback(dsqCallback);
            }
        };
    }

    /**
     * A null request or patientId throws NullPointerException, and another patient's id throws
     * IllegalArgumentException, before anything is sent. Later failures are logged and answered
     * with a generic localized error on the channel.
     */
    public void list(CDsqRequest dsqRequest) {
        if (dsqRequest == null)
            throw new NullPointerException("dsqRequest");
        if (dsqRequest.patientId == null)
            throw new NullPointerException("dsqRequest.patientId");
        if (!dsqRequest.patientId.equals(idPatient))
            throw new IllegalArgumentException("dsqRequest.patientId != controller.patient.id");
        try {
            this.dsqRequest = dsqRequest;
            // Each setter clears the controller's cached result, so every request queries again
            // even when the dates are unchanged.
            this.controller.setStart(CDsqRequest.parseLocalDateSafe(dsqRequest.start));
            this.controller.setEnd(CDsqRequest.parseLocalDateSafe(dsqRequest.end));
            // Invalid criteria never start the job; the status listing every error goes straight
            // back.
            final MultiStatus status = controller.valid();
            if (status.isOK()) {
                this.controller.list();
            } else {
                ServerResponses.sendJsonToClient(this.wsChannel, channelName, new ReturnObject(status));
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while getting labo list", e);
            final Status status = new Status(IStatus.Severity.ERROR, Messages.getString("UNE_ERREUR_INNATENDUE_EST_SURVENUE", new String[0]));
            ServerResponses.sendJsonToClient(wsChannel, channelName, new ReturnObject(status));
        }
    }

    /**
     * Called either by the job with its outcome or synchronously from list() when a job is already
     * running.
     */
    protected void callback(DsqCallback<QueryContinuationResult> callback) {
        final CDsqDmeObjectList ol = new CDsqDmeObjectList.Builder().setIdPatient(dsqRequest.patientId)
                .setStartdate(CDsqRequest.parseLocalDateSafe(dsqRequest.start).dayFrom1970)
                .setEnddate(CDsqRequest.parseLocalDateSafe(dsqRequest.end).dayFrom1970)
                .setMethod(CDsqDmeObjectList.METHODS.getLaboList)
                .setResult(callback.result)
                .build();

        ReturnObject ro = new ReturnObject();
        MultiStatus ms = new MultiStatus();
        CDSQResult<CLaboReportHeaderFlat> r = new CDSQResult<CLaboReportHeaderFlat>();
        r.setCriteria(ol);
        // A null result, whether from a failure, a validation message or the in-progress notice,
        // sends the criteria with no list.
        if( ol.result != null)
        {
            // Each warning returned with the results becomes a WARNING child of the status.
            for (String warning : ol.result.laboResultsWarnings)
                ms.add(new Status(IStatus.Severity.WARNING,
                        warning));

            List<LaboReportHeaderFlat> list = orderLaboReportSearchResults(ol.result);
            String timeOfRequest = null; 
            // A value of zero or less means no request time is known, and each header keeps its
            // own timeOfDsqRequest.
            if( ol.timeOfDsqRequest > 0)
                timeOfRequest = Utils.longTodateStr(ol.timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss");
            r.setList( toCLaboReportHeaderFlat(list, timeOfRequest));
        }
        ro.setObj(r);

        // The message is chosen in order: the callback's own message, then the exception's
        // message, then the exception's simple class name.
        String message = callback.message;
        if (callback.exception != null) {
            if (StringUtils.isBlank(message)) {
                if (StringUtils.isNotBlank(callback.exception.getMessage())) {
                    message = callback.exception.getMessage();
                } else {
                    message = callback.exception.getClass().getSimpleName();
                }
            }

            // A StatusException keeps its own severity and any other exception is ERROR. No
            // exception means OK, even when only a message such as "Opération en cours..." was
            // set.
            if (callback.exception instanceof StatusException) {
                StatusException statusException = (StatusException) callback.exception;
                ms.setSeverity(statusException.getStatus().getSeverity());
            } else
                ms.setSeverity(IStatus.Severity.ERROR);
        } else {
            ms.setSeverity(IStatus.Severity.OK);
        }

        if (StringUtils.isNotBlank(message))
            ms.setMessage(message);
        ro.setStatus(ms);
        ServerResponses.sendJsonToClient(wsChannel, channelName, ro);
    }

    /**
     * Sends nothing when the list or its result is null; otherwise it sends the warnings with an
     * overall OK severity.
     */
    public void sendDsqListLabo(IWebSocketChannel wsChannel, CDsqDmeObjectList ol) {
        if (ol == null || ol.result == null)
            return;
        ReturnObject ro = new ReturnObject();
        MultiStatus ms = new MultiStatus();
        for (String warning : ol.result.laboResultsWarnings)
            ms.add(new Status(IStatus.Severity.WARNING, warning));
        List<LaboReportHeaderFlat> list = orderLaboReportSearchResults(ol.result);
        String timeOfRequest = null; 
        if( ol.timeOfDsqRequest > 0)
            timeOfRequest = Utils.longTodateStr(ol.timeOfDsqRequest, "yyyy-MM-dd HH:mm:ss");
        CDSQResult<CLaboReportHeaderFlat> r = new CDSQResult<CLaboReportHeaderFlat>();
        r.setCriteria(ol);
        r.setList(toCLaboReportHeaderFlat(list, timeOfRequest));
        ro.setObj(r);
        ms.setSeverity(IStatus.Severity.OK);
        ro.setStatus(ms);
        ServerResponses.sendJsonToClient(wsChannel, channelName, ro);
    }


    /**
     * Wraps each header in order. A non-null timeOfRequest overwrites the wrapped item's request
     * time; a null one leaves it unchanged.
     */
    private List<CLaboReportHeaderFlat> toCLaboReportHeaderFlat(List<LaboReportHeaderFlat> l, String timeOfRequest) {
        List<CLaboReportHeaderFlat> cl = new ArrayList<CLaboReportHeaderFlat>();
        for(LaboReportHeaderFlat i : l)
        {
            CLaboReportHeaderFlat res = new CLaboReportHeaderFlat(i);
            if( timeOfRequest != null)
                res.timeOfDsqRequest = timeOfRequest;
            cl.add(res);
        }
        return cl;
    }
    /**
     * A null result or null laboResults gives an empty list. The negated compareTo reverses the
     * order, so headers collected on 2 March sort before those collected on 5 January.
     */
    private List<LaboReportHeaderFlat> orderLaboReportSearchResults( final QueryContinuationResult result) {
        final List<LaboReportHeaderFlat> list = (result == null || result.laboResults == null) ? new ArrayList<LaboReportHeaderFlat>() : LaboReportHeaderFlat.from(result.laboResults);
        // most recent specimen collection first
        Collections.sort(list, new Comparator<LaboReportHeaderFlat>() {
            @Override
            public int compare(final LaboReportHeaderFlat o1, final LaboReportHeaderFlat o2) {
                return -o1.laboReportHeader.specimenCollectionStartDatetime.compareTo(o2.laboReportHeader.specimenCollectionStartDatetime);
            }
        });
        return list;
    }

}
