/*
 * Web endpoints under /dashboard/crds/ws for APSS requests and the e-forms attached to them. Every
 * handler builds its own ReturnObject and calls ApssAccessorClient (mostly through getAccessor())
 * or EFormAccessorClient. Any exception is caught and turned into an ERROR MultiStatus with the
 * exception's message, so no handler throws to the router. manageNonOkResponse is the shared guard
 * that turns a null, status-less or not-ok-to-proceed response into an exception, which the same
 * handler's catch then reports.
 */
package ca.ralvivio.ofys.client.web.controller;

import ca.ralvivio.ofys.client.Application;
import ca.ralvivio.ofys.client.util.ExceptionUtils;
import ca.ralvivio.ofys.client.web.core.IServerRequest;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunction;
import ca.ralvivio.ofys.client.web.core.routes.RouterFunctions;
import ca.ralvivio.ofys.data.dataaccess.client.ApssAccessorClient;
import ca.ralvivio.ofys.data.dataaccess.client.EFormAccessorClient;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssFormId;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssRequestJson;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.ApssRequestOperation;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEform;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XBaseEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.eform.XEformData;
import ca.ralvivio.ofys.data.middle.dataobjects.interfaces.ReturnObject;
import ca.ralvivio.ofys.status.IStatus;
import ca.ralvivio.ofys.status.MultiStatus;
import ca.ralvivio.ofys.status.StatusException;
import ca.ralvivio.ofys.ui.dashboard.models.CForm;
import ca.ralvivio.ofys.ui.dashboard.models.CFormData;
import ca.ralvivio.ofys.ui.dashboard.models.CSearchCRDSCriteria;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CrdsController extends AbstractWebController {
	private static final Logger logger = Logger.getLogger(CrdsController.class.getName());

	private ApssAccessorClient accessor;
	private final EFormAccessorClient eFormAccessorClient;

	public CrdsController() {
		this.accessor = new ApssAccessorClient();
		this.eFormAccessorClient = new EFormAccessorClient();
	}

	@Override
	public RouterFunction<?> getRoutes() {
		return RouterFunctions.routes("/dashboard/crds/ws",
				RouterFunctions.routeReturnObject("/getRequest", this::getRequest),
				RouterFunctions.routeReturnObject("/updateRequest", this::updateRequest),
				RouterFunctions.routeReturnObject("/listRequestByPatient", this::listRequestByPatient),
				RouterFunctions.routeReturnObject("/listForm", this::listForm),
				RouterFunctions.routeReturnObject("/getForm", this::getForm),
				RouterFunctions.routeReturnObject("/saveAddedFiles", this::saveAddedFiles),
				RouterFunctions.routeReturnObject("/sendAddedFilesToCrds", this::sendAddedFilesToCrds),
				RouterFunctions.routeReturnObject("/findCrdsForms", this::findCrdsForms));
	}


	/**
	 * Converts each XBaseEform from the accessor into a CForm. On success, no status is set on the
	 * returned object. A null list throws on size() and is reported through the catch as an error.
	 */
	private ReturnObject listForm(final IServerRequest req) {
		final ReturnObject ro = new ReturnObject();
		try {
			final ReturnObject ret = this.accessor.getAccessor().listFormId();
			this.manageNonOkResponse(ret);
			@SuppressWarnings("unchecked") final List<XBaseEform> list = (List<XBaseEform>) ret.getObj();
			final ArrayList<CForm> clist = new ArrayList<>(list.size());
			for (final XBaseEform xBaseEform : list) {
				clist.add(new CForm(xBaseEform));
			}
			ro.setObj(clist);
			return ro;
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to get apss request as json", e);
			final MultiStatus ms = new MultiStatus();
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
			return ro;
		}
	}

	/**
	 * Returns the accessor's own ReturnObject when the call succeeds. If getForm throws, the
	 * assignment never happens and the error status goes on the fresh object made above. The form
	 * id is read as a raw string.
	 */
	private ReturnObject getForm(final IServerRequest req) {
		ReturnObject ro;
		ro = new ReturnObject();
		try {
			final ApssFormId formId = new ApssFormId();
			formId.id = req.getQueryParam("formId");
			ro = this.accessor.getAccessor().getForm(formId);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to get apss request as json", e);
			final MultiStatus ms = new MultiStatus();
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * Saves the form data, then copies the saved id and idAnchor back into the posted model so the
	 * client can refer to the stored row.
	 */
	private ReturnObject saveAddedFiles(final IServerRequest req) {
		final ReturnObject ro = new ReturnObject();
		try {
			final CFormData cData = req.getPostBody(CFormData.class);
			final XEformData xData = cData.toXEformData();
			final XEformData savedData = this.eFormAccessorClient.saveData(xData);
			cData.id = savedData.getId();
			cData.idAnchor = savedData.getIdAnchor();
			// For forms whose type is not 2, the pending pre-save entry tagged "XFORM" with this
			// form's tag is removed. For type 2, the attente object, when present, instead
			// receives the newly saved id.
			if (cData.form.type != 2) {
				Application.get().getPreSaveController().removeByTag("XFORM", cData.tag);
			}else{
				if (cData.attente != null){
					cData.attente.setId(cData.id);
				}
			}
			ro.setObj(cData);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to save eform data", e);
			final MultiStatus ms = new MultiStatus();
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * Asks APSS to apply the join_files operation to the posted request id. On success the
	 * response carries neither an object nor a status; only failures set a status.
	 */
	private ReturnObject sendAddedFilesToCrds(final IServerRequest req) {
		final ReturnObject ro = new ReturnObject();
		try {
			final CFormData cData = req.getPostBody(CFormData.class);
			final String requestId = cData.crdsRequestId;
			final ApssRequestOperation operation = ApssRequestOperation.join_files;
			final ReturnObject ret = this.accessor.getAccessor().updateRequest(requestId, operation);
			this.manageNonOkResponse(ret);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to get apss request as json", e);
			final MultiStatus ms = new MultiStatus();
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * The status is explicitly OK on success, even when the accessor returns no list, in which
	 * case no object is set. Each form data is wrapped together with its own form.
	 */
	private ReturnObject findCrdsForms(final IServerRequest req) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			final CSearchCRDSCriteria criteria = req.getPostBody(CSearchCRDSCriteria.class);
			final ReturnObject ret = this.accessor.getAccessor().findCrdsForms(criteria);
			this.manageNonOkResponse(ret);
			if (ret.getObj() != null) {
				@SuppressWarnings("unchecked") final List<XBaseEformData> lst = (List<XBaseEformData>) ret.getObj();
				final List<CFormData> cfd = new ArrayList<CFormData>(lst.size());
				for (final XBaseEformData x : lst) {
					cfd.add(new CFormData(x, x.getForm()));
				}
				ro.setObj(cfd);
			}
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to find apss forms", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * This handler does not call manageNonOkResponse. The accessor's object, message and severity
	 * are copied as they are, so a failed APSS status is passed on rather than thrown. The status
	 * is set after the try, so both paths attach it.
	 */
	private ReturnObject updateRequest(final IServerRequest req) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			final String requestId = req.getQueryParam("requestId");
			final ApssRequestOperation operation = req.getRequiredQueryParam("operation", ApssRequestOperation.class);
			final ReturnObject ret = this.accessor.getAccessor().updateRequest(requestId, operation);
			ro.setObj(ret.getObj());
			ms.setMessage(ret.getStatus().getMessage());
			ms.setSeverity(ret.getStatus().getSeverity());
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to get apss request as json", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
		}
		ro.setStatus(ms);
		return ro;
	}

	/**
	 * Calls getRequest on ApssAccessorClient itself rather than getAccessor(), which yields an
	 * ApssRequestJson directly instead of a ReturnObject.
	 */
	private ReturnObject getRequest(final IServerRequest req) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		try {
			final Integer requestId = req.getQueryParam("requestId", Integer.class);
			final ApssRequestJson request = this.accessor.getRequest(requestId);
			ro.setObj(request);
			ms.setSeverity(IStatus.Severity.OK);
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to get apss request as json", e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	private ReturnObject listRequestByPatient(final IServerRequest req) {
		final ReturnObject ro = new ReturnObject();
		final MultiStatus ms = new MultiStatus();
		// Declared outside the try so the log message can name the patient. It stays null when
		// reading the required parameter is what failed.
		Integer patientId = null;
		try {
			patientId = req.getRequiredQueryParam("patientId", Integer.class);
			final ReturnObject ret = this.accessor.getAccessor().listRequestByPatient(patientId);
			ro.setObj(ret.getObj());
			ms.setMessage(ret.getStatus().getMessage());
			ms.setSeverity(ret.getStatus().getSeverity());
			ro.setStatus(ms);
		} catch (final Exception e) {
			logger.log(Level.SEVERE, "Failed to list crds request for patient " + patientId, e);
			ms.setSeverity(IStatus.Severity.ERROR);
			ms.setMessage(ExceptionUtils.getMessage(e));
			ro.setStatus(ms);
		}
		return ro;
	}

	/**
	 * The checks must run in this order, since a null response has no status to read. A response
	 * that is not ok to proceed is raised as a StatusException carrying that status.
	 */
	private void manageNonOkResponse(final ReturnObject r) throws Exception {
		if (r == null) {
			throw new Exception("Null response");
		}
		if (r.getStatus() == null) {
			throw new Exception("No status response");
		}
		if (!r.getStatus().isOkToProceed()) {
			throw new StatusException(r.getStatus());
		}
	}
}
